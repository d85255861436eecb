/*
 * Shows a screen listing nearby pump devices and connects to the one the user taps. Devices come
 * either from radio discovery through a dongle or from a timed Bluetooth LE scan. Radio entries
 * reported through onDeviceDiscovered are collected while discovery runs. When it stops, they are
 * split into masters with their slaves and single devices, then drawn as rows or expandable groups
 * tracked in the devices and systemObjects maps. Tapping a radio row or group starts an unlock
 * sequence: it tries a cached key, then a pre-shared key, and finally falls back to a connect
 * dialog and a PIN prompt, with reUsingKeyInProgress shared between UI callbacks and a polling
 * background task. BLE gateways are sorted by signal strength and connected with one delayed
 * retry, while a broadcast receiver hides the spinner when a disconnect is reported.
 */
package com.obnefen.r10k.gui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.blehandler.GFBGateway;
import com.soldarel.go.R;
import com.obnefen.appanalytics.Logger;
import com.obnefen.caps.gui.CapsSpecsExpandableViewHelper;
import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kAndroid16;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.redirectapp.RedirectGo2App;
import com.obnefen.redirectapp.RedirectGo2AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListRadioDevicesWidget extends GuiWidget {

    private final static String TAG = "ListRadioDevicesWidget";

    /**
     * The first constant is the boolean extra that reports a disconnect; the second is the action
     * of the broadcast this screen listens for (see Receiver).
     */
    private static final String DISCONNECTED_STATUS = "diconnectedstatus", DISCONNECTED_LIST_STATUS = "diconnectedliststatus";

    private ProgressBar progressBar;

    /**
     * Row view for each radio entry on screen, used to refresh texts, lock and signal icons and
     * checkboxes; cleared whenever the list is rebuilt.
     */
    private Map<LdmDevice, View> devices = new HashMap<LdmDevice, View>();

    /**
     * Group header view for each master of a multi-pump set, refreshed next to the rows in
     * updateDeviceDisplay.
     */
    private Map<LdmDevice, View> systemObjects = new HashMap<LdmDevice, View>();

    private ViewGroup scrollView;


    /**
     * Filled by splitIntoMasterAndSlaves: each master maps to its slave entries, never to itself,
     * so an empty list means the master is drawn as a plain row.
     */
    protected Map<GeniDeviceListEntry, List<GeniDeviceListEntry>> masters = new HashMap<GeniDeviceListEntry, List<GeniDeviceListEntry>>();

    /**
     * Entries that report no master; drawn after all groups.
     */
    protected List<GeniDeviceListEntry> singles = new ArrayList<GeniDeviceListEntry>();


    /**
     * Key known for each entry, found in storage or reused during unlock. It is synchronized
     * because background threads in updateDeviceKeyState write it while the UI thread reads it. A
     * non-null value makes the lock icon show unlocked.
     */
    private Map<LdmDevice, byte[]> deviceKeys = Collections.synchronizedMap(new HashMap<LdmDevice, byte[]>());

    /**
     * Entries that passed filterDiscoveredDevice during the current discovery; the input to
     * sortDevices when discovery stops.
     */
    private List<GeniDeviceListEntry> filteredDiscoveredDevices = new ArrayList<GeniDeviceListEntry>();

    /**
     * Every entry seen, filtered or not; copied out by getAllUnfilteredDiscoveredDevices.
     */
    private Set<GeniDeviceListEntry> allDiscoveredDevices = new HashSet<GeniDeviceListEntry>();

    /**
     * True while this screen has focus; retryConnect reconnects only while it is set.
     */
    private boolean isListScreen = true;

    /**
     * Uptime at discovery start, used only for the elapsed-time log when discovery stops.
     */
    private long startedAtTime;

    /**
     * While true, discovered entries are only collected; once false, they refresh existing views
     * instead, and the refresh action becomes available.
     */
    private boolean isDiscovering = true;

    /**
     * Cap on selected entries; zero or below means no cap, because enforceMaximumSelected only
     * trims while the value is positive.
     */
    private int maximumSelectedDevices = -1;

    private List<GeniDeviceListEntry> selectedItems = new ArrayList<GeniDeviceListEntry>();

    /**
     * Queue consumed one entry at a time by startUnlock.
     */
    private List<GeniDeviceListEntry> devicesToUnlock = new ArrayList<GeniDeviceListEntry>();

    private R10kDialog connectingDialog;

    /**
     * Returned from shouldSwitchDevice; a group tap sets PREFER_SYSTEM and a row tap sets
     * PREFER_SLAVE just before unlocking.
     */
    private SwitchDevicePreference switchDevicePreference;

    /**
     * Entry of the current unlock, used by cancelConnect.
     */
    private GeniDeviceListEntry deviceForUnlock;

    private byte[] encKeyForUnlock;

    /**
     * Set while keys are being tried or a PIN connect is pending. It is volatile because a
     * background task in startUnlockStep1 polls it while callbacks and the focus and back handlers
     * clear it.
     */
    private volatile boolean reUsingKeyInProgress;

    private boolean isMultipump;

    private boolean isBleList;

    /**
     * Milliseconds after a wink tap before the animation is reset, for BLE gateways here and for
     * radio entries in the next constant.
     */
    private static final int MAX_ANI_TIME_BLE = 20000;

    private static final int MAX_ANI_TIME_RADIO = 30000;

    public ListRadioDevicesWidget(GuiContext gc, String titleId, int contentResourceId) {
        super(gc, titleId, contentResourceId);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Both convenience constructors use the fixed title "Device list"; when isMultipump is set,
     * onDeviceDiscoveryStopped does not show the BLE list.
     */
    public ListRadioDevicesWidget(GuiContext gc, int contentResourceId, boolean isMultipump) {
        this(gc, "Device list", contentResourceId);
        this.isMultipump = isMultipump;
    }

    /**
     * isBleList switches the end of discovery from drawing radio entries to showing BLE gateways,
     * and showBleList draws gateways only when it is set.
     */
    public ListRadioDevicesWidget(GuiContext gc, int contentResourceId, boolean isMultipump, boolean isBleList) {
        this(gc, "Device list", contentResourceId);
        this.isMultipump = isMultipump;
        this.isBleList = isBleList;
    }

    /**
     * BLE gateways last fetched for the list; cleared together with the menu.
     */
    private ArrayList<GFBGateway> mGFBGateways;

    private Receiver mReceiver;

    /**
     * Resets the visible list before a new BLE scan: shows the spinner, forgets row views and
     * gateways, and removes every child view. Each part is null-checked, so views not yet looked
     * up are skipped.
     */
    private void clearMenu() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (devices != null) {
            devices.clear();
        }
        if (mGFBGateways != null) {
            mGFBGateways.clear();
        }
        if (scrollView != null) {
            scrollView.removeAllViews();
        }
    }

    /**
     * Runs a fixed four-second BLE scan: it clears the list, starts scanning, and 4000 ms later on
     * the main thread stops the scan and draws the gateways collected so far.
     */
    private void initBLEDeviceListScan() {
        // Handle Loader for wait state
        clearMenu();
        BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
        Handler unlockHandler = new Handler(Looper.getMainLooper());
        unlockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEUtils.getInstance().stopScanForGFPeripherals(gc);
                showBleList();
            }
        }, 4000);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        // The refresh action is offered only after discovery has ended, so no scan is restarted
        // while one runs. It repeats the choice made in showAsRootWidget: radio discovery when a
        // dongle or simulator is configured and hardware is connected, otherwise a BLE scan.
        actionBar.clear();
        if (!isDiscovering) {
            actionBar.addItem(R10kActionBar.ActionType.REFRESH, 2, new Runnable() {
                @Override
                public void run() {
                    if (hasDongleConfiguration() && gc.isHardwareConnected()) {
                        resetStateAndStartScanning();
                    } else {
                        initBLEDeviceListScan();
                    }
                }
            });
        }
        return actionBar;
    }

    /**
     * Copies the selection so that removing entries from the unlock queue leaves selectedItems
     * intact, then starts unlocking the first one.
     */
    protected void onUseSelection() {
        devicesToUnlock = new ArrayList<>(selectedItems);
        startUnlock();
    }


    @Override
    public void showAsRootWidget(ViewGroup root) {
        // The list container and spinner that the other methods use are looked up in this layout
        // just below.
        ViewGroup vg = inflateViewGroup(R.layout.caps_specs_widget, root);

        // A BLE scan starts whenever the platform reports LE support, independent of the radio
        // branch below; without LE support only a failure is logged.
        if (vg.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc); // Scanning for BLE devices
        } else {
            Throwable exception = new Throwable("Not have BT Hardware");
            Logger.INSTANCE.logFMUFailMessage("Not have BT Hardware", exception);
        }


        scrollView = (ViewGroup) vg.findViewById(R.id.caps_specs_scrollview_container);
        progressBar = (ProgressBar) vg.findViewById(R.id.device_list_progressbar);

        // Radio discovery is posted 200 ms later on the main thread. The BLE branch instead marks
        // discovery as finished at once, so the refresh action appears.
        if (hasDongleConfiguration() && gc.isHardwareConnected()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDiscovering = true;
                    resetStateAndStartScanning();
                }
            }, 200);

        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            isDiscovering = false;
            initBLEDeviceListScan();
        }

        // Registered each time the screen is shown; onLoosingFocus and Receiver unregister it.
        registerReceiver();
    }

    private boolean receiverRegister;

    /**
     * Listens application-wide for the disconnect broadcast; receiverRegister records the
     * registration so bleConnectDevice does not add a second one.
     */
    private void registerReceiver() {
        receiverRegister = true;
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter(DISCONNECTED_LIST_STATUS);
        R10KApplication.getInstance().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * True when a dongle Bluetooth address or a simulator IP is stored in preferences; false only
     * when both are empty. For example, an address with no simulator IP gives true.
     */
    protected boolean hasDongleConfiguration() {
        SharedPreferences sharedPreferences = R10KApplication.getSharedPreferencesSingleton();
        final String simulatorIP = sharedPreferences.getString("simulator.ip", "");
        final String dongleAddress = sharedPreferences.getString("dongle.bt.address", "");
        return !(!(dongleAddress.length() > 0) && !(simulatorIP.length() > 0));
    }

    /**
     * Fetches the gateways collected by the scan, sorts them strongest signal first, and adds a
     * row for each one that is in range and is not a BLE dongle, but only when isBleList is set.
     * The spinner and connect dialog are dismissed only for a non-empty result; an empty result
     * leaves the spinner showing.
     */
    private void showBleList() {
        mGFBGateways = BLEUtils.getInstance().getGFBGatewayList(gc);
        if (mGFBGateways != null && mGFBGateways.size() > 0) {
            BleSignalList bleList = new BleSignalList();
            Collections.sort(mGFBGateways, bleList);

            for (int i = 0; i < mGFBGateways.size(); i++) {

                GFBGateway mGFBGateway = mGFBGateways.get(i);
                if (!mGFBGateway.getIsOutOfRange() && !isBLEDongle(mGFBGateway) && isBleList) {
                    // The index in the sorted list is passed so the gateway at index 0 gets the
                    // section header.
                    renderDevice(mGFBGateway, i);
                }
            }
            gc.updateActionBar();
            hideConnectDialog();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches one exact combination of family, unit type and version; such gateways are left out
     * of the list.
     */
    private boolean isBLEDongle(GFBGateway mGFBGateway) {
        return (mGFBGateway.getProductFamily() == 35 && mGFBGateway.getProductUnitType()
                == 4 && mGFBGateway.getProductVersion() == 0);
    }

    /**
     * Clears every per-discovery cache, including cached keys and the unlock queue, before asking
     * the context for a radio list discovery; the view maps are cleared again in
     * onDeviceDiscoveryStarted.
     */
    protected void resetStateAndStartScanning() {
        filteredDiscoveredDevices.clear();
        masters.clear();
        singles.clear();
        deviceKeys.clear();
        allDiscoveredDevices.clear();
        devicesToUnlock.clear();
        devices.clear();
        gc.discoverDevices(GuiContext.CONNECT.RADIO_LIST);
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        isDiscovering = true;
        devices.clear();
        systemObjects.clear();
        scrollView.removeAllViews();
        startedAtTime = SystemClock.uptimeMillis();
        gc.updateActionBar();
    }

    /**
     * Turns a row made by createPumpView into the header of a multi-pump group. It sets a downward
     * arrow, the multi-pump icon, a top-element background and a fixed title, and hides the wink
     * button and signal bars; the master's name goes in the subtitle through setSystemObjectTexts.
     */
    private void makeSystemItem(View pumpView) {
        ImageView drilldown = (ImageView) pumpView.findViewById(R.id.list_item_drill_down_arrow);
        drilldown.setImageResource(R.drawable.undo_item_arrow_down);

        TextView text = (TextView) pumpView.findViewById(R.id.general_listitem_text);
        ImageView pumpImage = (ImageView) pumpView.findViewById(R.id.pumplistitem_pumpimage);
        pumpImage.setImageResource(R.drawable.multi_pump_icon);
        pumpView.findViewById(R.id.pumplist_winkbutton).setVisibility(View.GONE);
        pumpView.findViewById(R.id.wireless_signal_frame).setVisibility(View.GONE);

        Drawable sytemback = ContextCompat.getDrawable(pumpView.getContext(), R.drawable.go_merge_default_dark_elem_top);
        R10kAndroid16.setBackground(pumpView.findViewById(R.id.pump_list_item_id_for_background), sytemback);

        text.setText(R.string.devicelist_multipump);
    }

    /**
     * Styles a member row inside a group as a middle element: no padding or pump image, the wink
     * button indented by the element padding, and the bottom separator shown so it divides this
     * row from the next member.
     */
    private void makeMiddleSlaveItem(View v) {
        v.setPadding(0, 0, 0, 0);
        v.findViewById(R.id.pumplistitem_pumpimage_container).setVisibility(View.GONE);

        Drawable sytemback = ContextCompat.getDrawable(v.getContext(), R.drawable.go_merge_default_grey_dark_elem_middle);
        R10kAndroid16.setBackground(v.findViewById(R.id.pump_list_item_id_for_background), sytemback);

        int width = v.getResources().getDimensionPixelSize(R.dimen.go_merge_default_elem_padding);
        v.findViewById(R.id.pumplist_winkbutton).setPadding(width, 0, 0, 0);

        v.findViewById(R.id.pump_list_item_bottom_separator).setVisibility(View.VISIBLE);
        v.findViewById(R.id.pump_list_item_middle_separator).setVisibility(View.GONE);

    }

    /**
     * Same as makeMiddleSlaveItem, but with the bottom-element background and both separators
     * hidden, which closes the group's visual block.
     */
    private void makeLastSlaveItem(View v) {
        v.setPadding(0, 0, 0, 0);
        v.findViewById(R.id.pumplistitem_pumpimage_container).setVisibility(View.GONE);

        Drawable sytemback = ContextCompat.getDrawable(v.getContext(), R.drawable.go_merge_default_grey_dark_elem_bottom);
        R10kAndroid16.setBackground(v.findViewById(R.id.pump_list_item_id_for_background), sytemback);

        int width = v.getResources().getDimensionPixelSize(R.dimen.go_merge_default_elem_padding);
        v.findViewById(R.id.pumplist_winkbutton).setPadding(width, 0, 0, 0);

        v.findViewById(R.id.pump_list_item_bottom_separator).setVisibility(View.GONE);
        v.findViewById(R.id.pump_list_item_middle_separator).setVisibility(View.GONE);

    }

    /**
     * While discovering, entries are only collected: each one goes into allDiscoveredDevices, and
     * those passing the filter go once into filteredDiscoveredDevices. After discovery, a reported
     * entry only refreshes the views already shown for it; with no view, nothing changes.
     */
    private void handleDiscovered(LdmDevice ldmDevice, GeniDeviceListEntry g) {
        if (isDiscovering) {

            allDiscoveredDevices.add(g);
            if (filterDiscoveredDevice(g)) {
                if (!filteredDiscoveredDevices.contains(ldmDevice)) {
                    filteredDiscoveredDevices.add(g);
                }
            }
        } else
            updateDeviceDisplay(g);
    }


    @Override
    public void onDeviceDiscovered(LdmDevice d) {
        if (d instanceof GeniDeviceListEntry) {
            GeniDeviceListEntry g = (GeniDeviceListEntry) d;
            Log.d(TAG, "onDeviceDiscovered: " + g.getProductText());
            handleDiscovered(d, g);

        }
    }

    protected List<GeniDeviceListEntry> getSelectedDevices() {
        return selectedItems;
    }

    @Override
    public void onDeviceDiscoveryStopped() {

        if (!isDiscovering)
            return;

        isDiscovering = false;
        super.onDeviceDiscoveryStopped();
        Log.d(TAG, "onDeviceDiscoveryStopped, since started = " + (SystemClock.uptimeMillis() - startedAtTime));
        // Rows are made again from scratch, so the map of old views is dropped first.
        devices.clear();

        if (!isBleList) {
            // Rebuilds masters and singles from the filtered entries; the two drawing loops below
            // read them.
            sortDevices(filteredDiscoveredDevices);

            // Masters (with their slaves) first, then single devices.
            for (GeniDeviceListEntry master : masters.keySet()) {
                List<GeniDeviceListEntry> childs = masters.get(master);
                // A master that had only itself as an entry has no slaves and is drawn as a plain
                // row.
                if (childs.size() == 0) {
                    renderDevice(master);
                } else {
                    renderLinkedPumps(master, childs);
                }
            }

            for (GeniDeviceListEntry single : singles) {
                renderDevice(single);
            }

        } else if (!isMultipump) {
            showBleList();
        }
    }


    /**
     * Override point for subclasses. By default, order comes only from the master and single split
     * and from HashMap iteration over masters.
     */
    protected void sortDevices(List<GeniDeviceListEntry> devices) {
        splitIntoMasterAndSlaves(devices);
    }

    /**
     * Groups entries by the object returned from getMasterDevice. An entry with isMaster set only
     * makes sure its group exists and is never added to a slave list. For example, if A and B
     * report master M and M reports itself, the result is masters {M: [A, B]}, and an entry C with
     * no master goes to singles.
     */
    protected void splitIntoMasterAndSlaves(List<GeniDeviceListEntry> devices) {
        singles.clear();
        masters.clear();
        for (GeniDeviceListEntry g : devices) {
            GeniDeviceListEntry master = g.getMasterDevice();
            if (master == null) {
                singles.add(g);
            } else {
                List<GeniDeviceListEntry> slaves = masters.get(master);
                if (slaves == null) {
                    slaves = new ArrayList<GeniDeviceListEntry>();
                    masters.put(master, slaves);
                }

                if (!g.isMaster())
                    slaves.add(g);
            }
        }
    }


    /**
     * Inflates the group header for a master, records it in systemObjects so refreshes reach it,
     * starts the key lookup and applies the header styling. The view is returned as a ViewGroup
     * because its layout holds the expandable member container.
     */
    private ViewGroup addSystemObject(ViewGroup container, final GeniDeviceListEntry master) {
        View systemObject = createPumpView(master, container, true, null);
        systemObjects.put(master, systemObject);
        updateDeviceKeyState(master);
        makeSystemItem(systemObject);
        return ((ViewGroup) systemObject);
    }

    /**
     * Lays out the group body: the master first, then every child except the last as a middle
     * item, then the last child as the bottom item. With master M and children [A, B], M and A
     * become middle rows and B the last. childs must not be empty, which the size check before
     * renderLinkedPumps ensures.
     */
    private void addChildren(final GeniDeviceListEntry master, ViewGroup sscontainer, List<GeniDeviceListEntry> childs) {
        makeMiddleSlaveItem(addMPmember(master, sscontainer)); // Master
        for (int i = 0; i < childs.size() - 1; i++)
            makeMiddleSlaveItem(addMPmember(childs.get(i), sscontainer));
        makeLastSlaveItem(addMPmember(childs.get(childs.size() - 1), sscontainer)); // last
    }


    /**
     * Builds an expandable group: the header is added to the list, members go into its inner
     * container, and the helper wires the arrow to expand and collapse it. Tapping the header
     * unlocks the master with PREFER_SYSTEM.
     */
    private void renderLinkedPumps(final GeniDeviceListEntry master, List<GeniDeviceListEntry> childs) {
        ViewGroup systemObject = addSystemObject(scrollView, master);

        ViewGroup sscontainer = (ViewGroup) systemObject.findViewById(R.id.caps_expandable_list_container);
        addChildren(master, sscontainer, childs);

        CapsSpecsExpandableViewHelper.addTreeObserver(sscontainer);
        CapsSpecsExpandableViewHelper.addClickListenerAndAnimation(sscontainer, systemObject.findViewById(R.id.list_item_drill_down_arrow),
                (systemObject.findViewById(R.id.list_item_drill_down_arrow_touch_area)));
        Log.d("MULTIPUMPLIST", "made the multi pump set up list");

        systemObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDevicePreference = SwitchDevicePreference.PREFER_SYSTEM;
                startUnlockForDevice(master);
            }
        });
    }

    // Support for multi-pump devices.
    private View addMPmember(GeniDeviceListEntry d, ViewGroup container) {
        // Each member row gets the normal row tap handler and is registered in devices, so a
        // master shows both as a group header in systemObjects and as a member row in devices.
        View pumpView = createPumpView(d, container, false, null);
        setDefaultClickListener(d, pumpView);
        devices.put(d, pumpView);
        updateDeviceKeyState(d);
        return pumpView;
    }

    /**
     * Maps the entry's alarm state onto the icon state; any state not listed shows as an alarm.
     */
    private ExpressiveIconContainer.AlarmState convertAlarmState(GeniDeviceListEntry.ALARM_STATE alarmState) {
        switch (alarmState) {
            case NORMAL:
                return ExpressiveIconContainer.AlarmState.OK;
            case WARNING:
                return ExpressiveIconContainer.AlarmState.WARNING;
            case ALARM:
                return ExpressiveIconContainer.AlarmState.ALARM;
            default:
                return ExpressiveIconContainer.AlarmState.ALARM;
        }
    }

    /**
     * Inflates one row for either a radio entry d or a BLE gateway, with the other argument null.
     * The icon shows controller or pump art. On selectable screens the arrow is replaced by a
     * checkbox. The alarm badge comes from the group rule for group headers with slaves, from the
     * entry's own state for other radio rows, and from the gateway flags for BLE. The wink button
     * toggles a wink on the device.
     */
    private View createPumpView(final GeniDeviceListEntry d, ViewGroup container, boolean isMpParent, final GFBGateway mGFBGateway) {
        View pumpView = inflateViewGroup(R.layout.pump_listitem_layout, container);

        ImageView pumpImage = (ImageView) pumpView.findViewById(R.id.pumplistitem_pumpimage);
        if (isController(d, mGFBGateway)) {
            pumpImage.setImageResource(R.drawable.single_pump_controller);
        } else {
            pumpImage.setImageResource(R.drawable.single_pump_icon);
        }

        final CheckBox c = (CheckBox) pumpView.findViewById(R.id.list_item_checkbox);
        if (selectable()) {
            pumpView.findViewById(R.id.list_item_drill_down_arrow).setVisibility(View.GONE);
            c.setVisibility(View.VISIBLE);
            // Disabled and not clickable, so the check mark changes only through updateCheckState
            // when the row is tapped.
            c.setEnabled(false);
            c.setClickable(false);
        }

        final ExpressiveIconContainer eic = new ExpressiveIconContainer();
        eic.init(pumpView);

        if (d != null) {
            List<GeniDeviceListEntry> slaves = new ArrayList<>();
            if (masters != null)
                slaves = masters.get(d);

            // Group headers with slaves combine their own state with a slave's state; every other
            // radio row shows its own state.
            if (isMpParent && slaves.size() > 0 && masters != null) {
                eic.updateStartStop(calculateAlarmWarningStateMAGNA(d), false, false);
            } else {
                eic.updateStartStop(convertAlarmState(d.getAlarmState()), false, false);
            }
        } else if (mGFBGateway != null) {
            eic.updateStartStop(calculateAlarmWarningStateLCLCD(mGFBGateway), false, false);
        }

        final View mWinkButton = pumpView.findViewById(R.id.pumplist_winkbutton);
        mWinkButton.setOnClickListener(new View.OnClickListener() {
            // Per-row toggle; each tap flips it and starts or stops the wink.
            private boolean pressed = false;

            @Override
            public void onClick(View v) {
                pressed = !pressed;
                pumpSelected(pressed, d, eic, mGFBGateway);
                // Each tap schedules its own reset, which clears the toggle and stops only the
                // animation; no wink-off command is sent from here.
                Handler unlockHandler = new Handler(Looper.getMainLooper());
                int delayDuration = 0;
                if (mGFBGateway != null)
                    delayDuration = MAX_ANI_TIME_BLE;
                else
                    delayDuration = MAX_ANI_TIME_RADIO;

                unlockHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pressed = false;
                        eic.stopPumpListWinkAnimation();
                    }
                }, delayDuration);
            }
        });
        return pumpView;
    }

    /**
     * Starts or stops the wink animation and tells the device. Radio entries go through the
     * context; BLE gateways get command byte 1 to start and 0 to stop. For BLE, nothing happens
     * without a handler, and when the MAC does not validate the animation still changes but no
     * command is sent.
     */
    private void pumpSelected(boolean pressed, GeniDeviceListEntry d, ExpressiveIconContainer eic, final GFBGateway mGFBGateway) {
        if (pressed) {
            if (d != null) {
                eic.startPumpListWinkAnimation();
                gc.sentWinkToDevice(d, true);
            } else {
                if (BLEUtils.getInstance().getBleHandler(gc) != null) {
                    eic.startPumpListWinkAnimation();
                    String macAddress = mGFBGateway.getGFBDeviceMacId();
                    if (LdmUtils.validateMacID(macAddress))
                        BLEUtils.getInstance().sendCmdToGFPeripheral(macAddress.trim(), (byte) 1, gc);
                }
            }
        } else {
            if (d != null) {
                eic.stopPumpListWinkAnimation();
                gc.sentWinkToDevice(d, false);
            } else {
                if (BLEUtils.getInstance().getBleHandler(gc) != null) {
                    eic.stopPumpListWinkAnimation();
                    String macAddress = mGFBGateway.getGFBDeviceMacId();
                    if (LdmUtils.validateMacID(macAddress))
                        BLEUtils.getInstance().sendCmdToGFPeripheral(macAddress, (byte) 0, gc);
                }
            }
        }
    }

    /**
     * Picks controller art from the radio entry's unit family or the gateway's product family,
     * each checked against a fixed list of codes; false when both arguments are null.
     */
    private boolean isController(GeniDeviceListEntry d, GFBGateway mGFBGateway) {
        boolean isController = false;
        if (d != null) {
            if (d.getUnit_familiy() == 3 || d.getUnit_familiy() == 6 || d.getUnit_familiy() == 26) {
                isController = true;
            } else {
                isController = false;
            }
        } else if (mGFBGateway != null) {
            if (mGFBGateway.getProductFamily() == 46
                    || mGFBGateway.getProductFamily() == 47
                    || mGFBGateway.getProductFamily() == 48) {
                isController = true;
            } else {
                isController = false;
            }
        }
        return isController;
    }

    /**
     * Combines the master's own alarm state with its first slave's state. Both NORMAL gives OK;
     * both ALARM, or any state outside the three listed, gives ALARM; every other mix gives
     * WARNING. For example, own ALARM with slave NORMAL gives WARNING. A null entry gives OK.
     */
    private ExpressiveIconContainer.AlarmState calculateAlarmWarningStateMAGNA(GeniDeviceListEntry d) {
        if (d != null) {
            GeniDeviceListEntry.ALARM_STATE childState = d.getAlarmState();
            GeniDeviceListEntry.ALARM_STATE parentstate = GeniDeviceListEntry.ALARM_STATE.NORMAL;
            // The only caller passes masters that already have a group here, so this list exists.
            List<GeniDeviceListEntry> slaves = masters.get(d);

            if (slaves.size() > 0) {
                parentstate = slaves.get(0).getAlarmState();
            }

            if (childState == GeniDeviceListEntry.ALARM_STATE.NORMAL && parentstate == GeniDeviceListEntry.ALARM_STATE.NORMAL) {
                Log.d("MULTIPUMPLIST", "AlarmState.OK 1:" + "");
                return ExpressiveIconContainer.AlarmState.OK;
            } else if (childState == GeniDeviceListEntry.ALARM_STATE.NORMAL && parentstate == GeniDeviceListEntry.ALARM_STATE.ALARM) {
                Log.d("MULTIPUMPLIST", "AlarmState.WARNING 1:" + "");
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else if (childState == GeniDeviceListEntry.ALARM_STATE.NORMAL && parentstate == GeniDeviceListEntry.ALARM_STATE.WARNING) {
                Log.d("MULTIPUMPLIST", "AlarmState.WARNING 1:" + "");
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else if (childState == GeniDeviceListEntry.ALARM_STATE.ALARM && parentstate == GeniDeviceListEntry.ALARM_STATE.NORMAL) {
                Log.d("MULTIPUMPLIST", "AlarmState.WARNING 1:" + "");
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else if (childState == GeniDeviceListEntry.ALARM_STATE.ALARM && parentstate == GeniDeviceListEntry.ALARM_STATE.WARNING) {
                Log.d("MULTIPUMPLIST", "AlarmState.WARNING 2:" + "");
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else if (childState == GeniDeviceListEntry.ALARM_STATE.WARNING && parentstate == GeniDeviceListEntry.ALARM_STATE.NORMAL) {
                Log.d("MULTIPUMPLIST", "AlarmState.WARNING 2:" + "");
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else if (childState == GeniDeviceListEntry.ALARM_STATE.WARNING && parentstate == GeniDeviceListEntry.ALARM_STATE.ALARM) {
                Log.d("MULTIPUMPLIST", "AlarmState.WARNING 2:" + "");
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else if (childState == GeniDeviceListEntry.ALARM_STATE.WARNING && parentstate == GeniDeviceListEntry.ALARM_STATE.WARNING) {
                Log.d("MULTIPUMPLIST", "AlarmState.WARNING 2:" + "");
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else {
                Log.d("MULTIPUMPLIST", "AlarmState.ALARM:" + "");
                return ExpressiveIconContainer.AlarmState.ALARM;
            }
        } else {
            Log.d("MULTIPUMPLIST", "AlarmState.OK 2:" + "");
            return ExpressiveIconContainer.AlarmState.OK;
        }
    }

    /**
     * Alarm takes priority over warning; a gateway with neither flag, or no gateway at all, shows
     * OK.
     */
    private ExpressiveIconContainer.AlarmState calculateAlarmWarningStateLCLCD(GFBGateway mGFBGateway) {
        if (mGFBGateway != null) {
            if (mGFBGateway.getHasAlarm()) {
                return ExpressiveIconContainer.AlarmState.ALARM;
            } else if (mGFBGateway.getHasWarning()) {
                return ExpressiveIconContainer.AlarmState.WARNING;
            } else {
                return ExpressiveIconContainer.AlarmState.OK;
            }
        } else {
            return ExpressiveIconContainer.AlarmState.OK;
        }
    }

    /**
     * Tap handler for radio rows. On non-selectable screens it unlocks this entry with
     * PREFER_SLAVE and also toggles its selection; on selectable screens it only toggles the
     * selection.
     */
    void setDefaultClickListener(final GeniDeviceListEntry d, View listitem) {
        listitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectable()) {
                    switchDevicePreference = SwitchDevicePreference.PREFER_SLAVE;
                    startUnlockForDevice(d);
                }
                toggleSelectionForDevice(d);
            }
        });
    }

    /**
     * Tap handler for BLE rows. Products handled by the other app get a redirect dialog; others
     * are connected, and 5000 ms later a retry runs if nothing is connected by then. The row's
     * signal bars are set once here from the gateway's RSSI.
     */
    void setDefaultClickListener(View listitem, final GFBGateway mGFBGateway) {
        listitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RedirectGo2App.isProductSupportedInGO2(mGFBGateway)) {
                    RedirectGo2AppUtils.redirectToGo2AppDialog(gc);
                } else {
                    // Connect, and retry once after a delay if the connection did not succeed
                    bleConnectDevice(mGFBGateway);
                    Handler unlockHandler = new Handler(Looper.getMainLooper());
                    unlockHandler.postDelayed(new Runnable() {
                        public void run() {
                            retryConnect(mGFBGateway);
                        }
                    }, 5000);
                }
            }
        });

        if (mGFBGateway != null) {
            updateBleWirelessLevel(listitem, mGFBGateway.getfRSSI());
        }
    }

    /**
     * Connection called when user is in same list screen. if connection not success then retry to
     * connect
     *
     * @param mGFBGateway
     */
    private void retryConnect(final GFBGateway mGFBGateway) {
        // Retries only if no gateway is connected and the user is still on this screen;
        // isListScreen is cleared when focus is lost.
        if (BLEUtils.getInstance().getConnectedGFBGateway(gc) == null && isListScreen) {
            Log.d(TAG, "retry connection");
            bleConnectDevice(mGFBGateway);
        }
    }

    /**
     * @param mGFBGateway when user click connect BLE gateway this methods is called
     */
    private void bleConnectDevice(final GFBGateway mGFBGateway) {
        // Nothing happens without a BLE handler. Otherwise the work runs 250 ms later on the main
        // thread: any connected gateway is disconnected, scanning restarts, application flags mark
        // a connection started from the list, and the MAC is broadcast before BLE list discovery
        // starts. The spinner stays until Receiver reports a disconnect or focus is lost.
        if (BLEUtils.getInstance().getBleHandler(gc) != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            Handler unlockHandler = new Handler(Looper.getMainLooper());
            unlockHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BLEUtils.getInstance().getConnectedGFBGateway(gc) != null) {
                        BLEUtils.getInstance().disconnectGFPeripheral(gc);
                    }
                    BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
                    R10KApplication.setBleListConnection(true);
                    R10KApplication.setBleDirectButtonPressed(false);
                    R10KApplication.setBleListDirectConnection(false);
                    //Register the broadcast receiver when user initiate in the connection success screen
                    if (!receiverRegister) {
                        registerReceiver();
                    }

                    //Broadcast mac id while Listing in listScreen.
                    String macAddr = mGFBGateway.getGFBDeviceMacId();
                    // A MAC that does not validate skips both the broadcast and the discovery.
                    if (LdmUtils.validateMacID(macAddr)) {
                        broadcastListMac(macAddr.trim());
                        gc.discoverDevices(GuiContext.CONNECT.BLE_LIST);
                    }
                }
            }, 250);
        }
    }

    /**
     * Lets the assist panel refresh its buttons; skipped when there is no delegate or no assist
     * context.
     */
    protected void selectionChanged() {
        if (gc.getDelegate() == null || gc.getDelegate().getAssistContext() == null)
            return;
        gc.getDelegate().getAssistContext().updateButtons();
    }

    /**
     * Adds one BLE gateway row wrapped in its own FrameLayout, with a "BLE devices" header before
     * position 0. Gateways that report family -1 are skipped, and any exception while building the
     * row is logged, not thrown.
     */
    private void renderDevice(GFBGateway mGFBGateway, int position) {
        try {
            if (mGFBGateway.getProductFamily() != -1) {
                final Context context = scrollView.getContext();
                ViewGroup systemObject = new FrameLayout(context);

                if (position == 0) {
                    TextView tv = new TextView(scrollView.getContext());
                    tv.setText("BLE devices");
                    tv.setPadding(0, 0, 0, 20);
                    tv.setTextColor(ContextCompat.getColor(scrollView.getContext(), R.color.textLightGrey));
                    tv.setTextSize(20);
                    scrollView.addView(tv);
                }
                View pumpView = createPumpView(null, systemObject, false, mGFBGateway);
                Drawable sytemback = ContextCompat.getDrawable(pumpView.getContext(), R.drawable.go_merge_default_dark_elem_single);
                R10kAndroid16.setBackground(pumpView.findViewById(R.id.pump_list_item_id_for_background), sytemback);
                setDefaultClickListener(pumpView, mGFBGateway);
                scrollView.addView(systemObject);
                setPumpItemTexts(systemObject.getContext(), pumpView, mGFBGateway);
                updateLockState(pumpView, mGFBGateway);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    /**
     * Uses the advertised name as the title with the product name below it. When the advertised
     * name is empty or "-", the product name (if not empty) becomes the title and the subtitle is
     * cleared.
     */
    private void setPumpItemTexts(Context context, View listitem, GFBGateway mGFBGateway) {
        if (listitem != null) {
            TextView nameView = (TextView) listitem.findViewById(R.id.general_listitem_text);
            TextView tView = (TextView) listitem.findViewById(R.id.general_listitem_subtitle_text);

            if (mGFBGateway != null) {
                Log.d("TAG", "LIST Conncet Alarm and warning::" + mGFBGateway.getHasAlarm() + "Warning::::" + mGFBGateway.getHasWarning());
                Log.d("TAG", "LIST Advertisement Size::" + mGFBGateway.getAdvertiseName().length());
                String productText = getPumpName(context, mGFBGateway.getProductFamily(), mGFBGateway.getProductUnitType(), mGFBGateway.getProductVersion());
                if (!TextUtils.isEmpty(mGFBGateway.getAdvertiseName()) && !mGFBGateway.getAdvertiseName().equals("-")) {
                    nameView.setText(mGFBGateway.getAdvertiseName());
                    tView.setText(productText);
                } else {
                    if (!TextUtils.isEmpty(productText)) {
                        nameView.setText(productText);
                    }
                    tView.setText("");
                }
            }
        }
    }

    /**
     * Adds a single pump view to the scroll-view.
     *
     * @param d - device
     */

    private void renderDevice(LdmDevice d) {
        // A row is created only once per entry; later calls only refresh it through
        // updateDeviceKeyState. The "Radio devices" header is added only while the list is still
        // empty, so it comes before the first row only when no group was drawn earlier.
        if (d instanceof GeniDeviceListEntry) {
            GeniDeviceListEntry g = (GeniDeviceListEntry) d;
            View pumpView = devices.get(g);

            if (pumpView == null) {
                final Context context = scrollView.getContext();

                ViewGroup systemObject = new FrameLayout(context);

                if (scrollView.getChildCount() == 0) {
                    TextView tv = new TextView(scrollView.getContext());
                    tv.setText("Radio devices");
                    tv.setPadding(0, 0, 0, 20);
                    tv.setTextSize(21);
                    tv.setTextColor(ContextCompat.getColor(scrollView.getContext(), R.color.textLightGrey));
                    scrollView.addView(tv);
                }

                pumpView = createPumpView(g, systemObject, false, null);
                Drawable sytemback = ContextCompat.getDrawable(pumpView.getContext(), R.drawable.go_merge_default_dark_elem_single);
                R10kAndroid16.setBackground(pumpView.findViewById(R.id.pump_list_item_id_for_background), sytemback);

                setDefaultClickListener(g, pumpView);
                scrollView.addView(systemObject);
                devices.put(g, pumpView);
            }

            updateDeviceKeyState(g);
        }
    }

    /**
     * Refreshes the entry's views and, for a locked entry with a MAC address and no cached key,
     * looks up a stored key on a background thread. When a key is found and no other thread stored
     * one first, the views are refreshed again on the UI thread so the lock icon shows unlocked. A
     * null result is stored too; get then still returns null, so a later call looks again.
     */
    protected void updateDeviceKeyState(final GeniDeviceListEntry g) {
        final String macAddr = g.getMacAddr();
        if (g != null && gc.getDongleRadioKeyStorage() != null) {
            if (g.getKeyState() == GeniDeviceListEntry.KEY_STATE.LOCKED && macAddr != null) {
                if (deviceKeys != null && deviceKeys.get(g) == null) {
                    new Thread() {
                        @Override
                        public void run() {
                            byte[] k = gc.getDongleRadioKeyStorage().findKeyForMacAddr(g.getMacAddr());

                            if (deviceKeys.put(g, k) == null && k != null) {
                                gc.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateDeviceDisplay(g);
                                    }
                                });
                            }
                        }
                    }.start(); // Lock with menulock icon or stay unlocked
                }
            }
        }
        // Runs at once, before any background lookup finishes.
        updateDeviceDisplay(g);
    }

    /**
     * Refreshes the pump item and system object views shown for the device.
     *
     * @param g - device
     */
    protected void updateDeviceDisplay(final GeniDeviceListEntry g) {
        // Either view may be absent; each update returns early for a null view.
        updatePumpItemDisplay(devices.get(g), g);
        updateSystemObjectDisplay(systemObjects.get(g), g);
    }

    private void updatePumpItemDisplay(final View pumpView, final GeniDeviceListEntry g) {
        if (pumpView == null)
            return;
        setPumpItemTexts(pumpView, g);
        updateLockState(pumpView, g);
        updateWirelessLevel(pumpView, g);
    }

    private void updateSystemObjectDisplay(final View systemObjectView, final GeniDeviceListEntry g) {
        if (systemObjectView == null)
            return;
        setSystemObjectTexts(systemObjectView, g);
        updateLockState(systemObjectView, g);
    }

    private void setPumpItemTexts(final View listitem, final GeniDeviceListEntry g) {
        if (listitem != null) {
            String userText = g.getUserText();

            TextView nameView = (TextView) listitem.findViewById(R.id.general_listitem_text);
            nameView.setText(userText);

            TextView tView = (TextView) listitem.findViewById(R.id.general_listitem_subtitle_text);
            tView.setText(g.getProductText());
        }
    }

    /**
     * Group headers keep their fixed title; only the subtitle shows the master's user text.
     */
    private void setSystemObjectTexts(final View listitem, final GeniDeviceListEntry g) {
        if (listitem != null) {
            TextView tView = (TextView) listitem.findViewById(R.id.general_listitem_subtitle_text);
            tView.setText(g.getUserText());
        }
    }

    /**
     * A cached key overrides the reported state to unlocked. Image level 0 shows locked and 1
     * unlocked; any other key state leaves the icon as it was.
     */
    private void updateLockState(final View listitem, final GeniDeviceListEntry g) {
        if (listitem == null)
            return;

        ImageView iv = (ImageView) listitem.findViewById(R.id.lock_status);
        GeniDeviceListEntry.KEY_STATE k = g.getKeyState();

        byte[] restoredKey = deviceKeys.get(g);
        if (restoredKey != null) {
            k = GeniDeviceListEntry.KEY_STATE.UNLOCKED;
        }
        switch (k) {
            case LOCKED:
                iv.setImageLevel(0);
                break;
            case UNLOCKED:
                iv.setImageLevel(1);
                break;
            default:
                break;
        }
    }

    /**
     * A BLE gateway counts as unlocked only when its Bluetooth device is bonded; in every other
     * case it shows locked.
     */
    private void updateLockState(final View listitem, GFBGateway mGFBGateway) {
        if (listitem == null)
            return;

        ImageView iv = (ImageView) listitem.findViewById(R.id.lock_status);
        GeniDeviceListEntry.KEY_STATE k = GeniDeviceListEntry.KEY_STATE.LOCKED;

        int bondstate = mGFBGateway.getGFBGateway().getBondState();
        if (bondstate == BluetoothDevice.BOND_BONDED) {
            k = GeniDeviceListEntry.KEY_STATE.UNLOCKED;
        }

        switch (k) {
            case LOCKED:
                iv.setImageLevel(0);
                break;
            case UNLOCKED:
                iv.setImageLevel(1);
                break;
            default:
                break;
        }
    }

    /**
     * Counts how many of the thresholds 1, 4, 10 and 20 the signal reaches, giving image level 0
     * to 4. For example, signal 5 passes 1 and 4 and stops at 10, giving level 2; 25 gives 4 and 0
     * gives 0.
     */
    private void updateWirelessLevel(final View listitem, final GeniDeviceListEntry g) {
        if (listitem == null)
            return;

        int[] levels = {1, 4, 10, 20};
        int signal = g.getSignalLevel();
        int level = 0;

        while (level < levels.length && signal >= levels[level])
            level++;

        ImageView iv = (ImageView) listitem.findViewById(R.id.wireless_signal);
        iv.setImageLevel(level);
    }

    /**
     * Counts how many of the descending thresholds 92, 85, 75 and 65 the absolute RSSI stays at or
     * under, so a stronger signal gets a higher level from 0 to 4. For example, RSSI -70 becomes
     * 70, passes 92, 85 and 75 and fails at 65, giving level 3; -95 gives 0 and -60 gives 4.
     */
    private void updateBleWirelessLevel(final View listitem, int rssi) {

        if (listitem == null)
            return;

        int originalValue = Math.abs(rssi); //this rssi values are negative numbers
        int[] levels = {92, 85, 75, 65};
        int level = 0;

        while (level < levels.length && originalValue <= levels[level])
            level++;

        ImageView iv = (ImageView) listitem.findViewById(R.id.wireless_signal);
        iv.setImageLevel(level);
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice ldmDevice) {
        return switchDevicePreference;
    }


    /**
     * Handles the disconnect broadcast registered in registerReceiver. When the extra is true, it
     * unregisters itself and hides the spinner; a false or missing extra changes nothing.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isdisconnect = intent.getExtras().getBoolean(DISCONNECTED_STATUS, false);
            Log.d("TAG", "LIST Conncet status" + isdisconnect);
            if (isdisconnect) {
                // The registration flag prevents a second unregister, which the platform rejects
                // with an exception.
                if (mReceiver != null && receiverRegister) {
                    R10KApplication.getInstance().unregisterReceiver(mReceiver);
                    receiverRegister = false;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

    }

    // Sorts by signal strength, strongest first.
    class BleSignalList implements Comparator<GFBGateway> {
        @Override
        public int compare(GFBGateway one, GFBGateway two) {
            // A gateway with lower RSSI sorts after the other one, which puts the strongest signal
            // first.
            if (one.getfRSSI() < two.getfRSSI()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    /**
     * Drops the row views and the list container reference; showAsRootWidget looks the container
     * up again.
     */
    @Override
    public void recycle() {
        super.recycle();
        devices.clear();
        scrollView = null;

    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Restet reuse-of-key flag
        reUsingKeyInProgress = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        isListScreen = false;
        Handler unlockHandler = new Handler(Looper.getMainLooper());
        unlockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gc.stopDeviceDiscovery();
            }
        }, 200);

        if (mReceiver != null) {
            try {
                R10KApplication.getInstance().unregisterReceiver(mReceiver);
                receiverRegister = false;
            } catch (Exception e) {
                Log.e("TAG", "Exception::::::" + e);
            }
        }

    }

    @Override
    public boolean shouldContinueWithoutDongle() {
        return true;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        // use this widget as temporary screen
        return true;
    }

    @Override
    public boolean onBackPressed() {

        // Stops discovery and ends key reuse so the polling task in startUnlockStep1 finishes.
        gc.stopDeviceDiscovery();
        // Restet reuse-of-key flag
        reUsingKeyInProgress = false;
        return false;
    }

    /**
     * Subclasses return true to show checkboxes and make row taps only change the selection.
     */
    protected boolean selectable() {
        return false;
    }

    /**
     * Unlock procedure is initialized. Checks if device is already known (key found). Don't do
     * this for the user. Let the progress bar go and make it fast.
     *
     * @param d - device
     */
    private void startUnlockStep0(LdmDevice d) {

        // Records the entry for cancelConnect and seeds the key list with its cached key, if there
        // is one, before the wildcard key is added.
        if (d instanceof GeniDeviceListEntry) {
            GeniDeviceListEntry g = (GeniDeviceListEntry) d;
            deviceForUnlock = g;
            encKeyForUnlock = deviceKeys.get(g);
            List<byte[]> potentialKeys = new ArrayList<byte[]>();
            if (encKeyForUnlock != null) {
                Log.d(TAG, "Attempting reuse of key.");
                potentialKeys.add(encKeyForUnlock);
            }
            startUnlockStep1(g, potentialKeys);
        }
    }

    /**
     * Unlock procedure is initialized. Checks if device is already known (key found). Don't do
     * this for the user. Let the progress bar go and make it fast.
     *
     * @param g             - device
     * @param potentialKeys - the possible keys for this phone.
     */
    private void startUnlockStep1(GeniDeviceListEntry g, List<byte[]> potentialKeys) {
        // Keys are tried in this order: the cached key first, then the pre-shared key. With
        // neither, the user is asked to connect right away.
        addWildcardKeys(potentialKeys);

        if (potentialKeys.isEmpty()) {
            startTouchPumpPleaseStep(g);
        } else {
            // Set before the first attempt so the timeout callbacks in tryNextKey see key reuse as
            // active.
            reUsingKeyInProgress = true;
            tryNextKey(g, potentialKeys);

            // Keeps a long-running task alive, polling the flag every 100 ms, until the flag is
            // cleared, for example by the last key's timeout in tryNextKey, onLoosingFocus or
            // onBackPressed.
            gc.longRunningTask(new R10kAsyncTask<Object>() {

                @Override
                public Object doInBackground() {
                    // We need this long running task to stay in context while re-using keys.
                    // Finally this flag will be flipped, typically by some threads started by a request in gc.
                    while (reUsingKeyInProgress) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // Restores the interrupt status and keeps polling.
                            Thread.currentThread().interrupt();
                        }
                    }
                    return null;
                }
            });
        }
    }


    /**
     * Stops collecting discoveries and unlocks only the first queued entry; the rest wait for
     * unlockRemainingDevices. An empty queue does nothing.
     */
    private void startUnlock() {
        isDiscovering = false;
        Log.d(TAG, "startUnlock. ldmDevices.size: " + devicesToUnlock.size());

        if (!devicesToUnlock.isEmpty()) {
            if (devicesToUnlock.size() > 0)
                startUnlockStep0(devicesToUnlock.remove(0));
        }
    }

    /**
     * Lets subclasses go on with the next queued entry after one is done.
     */
    protected final void unlockRemainingDevices() {
        startUnlock();
    }

    /**
     * Shows the connect prompt for an entry that no key could unlock. Both buttons cancel the
     * pending unlock; the yes button then also opens the PIN dialog.
     */
    private void connectDialog(final GeniDeviceListEntry g) {

        connectingDialog = gc.createDialog();
        connectingDialog.setTitle(R.string.pump_connection_dialog_title);
        connectingDialog.setText(R.string.pump_connection_dialog_text_new);
        connectingDialog.setYesButtonText(R.string.radio_connect_pincode_button);
        connectingDialog.showPump();
        connectingDialog.setYesListener(new Runnable() {

            @Override
            public void run() {
                cancelConnect();
                startPincodeDialog(g);
            }
        });
        connectingDialog.setNoListener(new Runnable() {

            @Override
            public void run() {
                cancelConnect();
            }
        });

        connectingDialog.show();

    }

    /**
     * Dismisses and forgets the connect dialog only if it is showing.
     */
    protected void hideConnectDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.hide();
            connectingDialog = null;
        }
    }

    /**
     * Removes the first key and tries it, with a new callback bound to the remaining list. On
     * timeout with keys left and reuse still active, it tries the next key and returns true. With
     * no keys left, it drops the cached key, falls back to the connect prompt, clears the flag and
     * returns false. For [cached, wildcard], the first timeout tries the wildcard and the second
     * falls back. The list must hold at least one key when this is called.
     */
    private void tryNextKey(final GeniDeviceListEntry g, final List<byte[]> potentialKeys) {
        GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {

            @Override
            public boolean handleTimeOut() {
                Log.d(TAG, "handleTimeOut " + "reUsingKeyInProgress:" + reUsingKeyInProgress + " potentialKeys size :" + potentialKeys.size());

                if (potentialKeys.isEmpty()) {
                    if (reUsingKeyInProgress) {
                        Log.d(TAG, "Cancel key-reuse due to timeout: " + g.getUserText());
                        deviceKeys.remove(g); // Clean up bad key.
                        startTouchPumpPleaseStep(g);
                        reUsingKeyInProgress = false;
                    }
                } else {
                    if (reUsingKeyInProgress) {
                        tryNextKey(g, potentialKeys);
                    }
                    return true;
                }

                return false;
            }
        };
        Log.d(TAG, "gc.unlockDevice");
        // remove(0) shrinks the shared list, so the timeout check sees only the keys not yet
        // tried.
        gc.unlockDevice(g, potentialKeys.remove(0), callback);
    }

    /**
     * Appends the pre-shared radio key when one is configured, so it is tried after any cached
     * key.
     */
    private void addWildcardKeys(List<byte[]> potentialKeys) {
        byte[] wKey = R10KPreferences.getPreSharedRadioKey();
        if (wKey != null) {
            potentialKeys.add(wKey);
            Log.d(TAG, "Attempting use of wildcard key.");
        }
    }

    /**
     * Asks for a PIN; confirming tries an unlock with a key derived from the entered text.
     */
    protected void startPincodeDialog(final GeniDeviceListEntry g) {

        final R10kDialog d = gc.createDialog();
        d.setTitle(R.string.radio_connect_pincode_title);
        d.setText(R.string.radio_connect_pincode_text);
        d.showInputText(0);
        d.setNoButtonDefault();
        d.setYesListener(new Runnable() {

            @Override
            public void run() {
                performPincodeConnect(g, d.getInputTextValue());
            }

        });
        d.show();
    }

    /**
     * Derives a key from the entered password and unlocks with it, marking key reuse active. On
     * timeout, the PIN dialog opens again while the flag is still set; the callback returns true
     * in every case.
     */
    protected void performPincodeConnect(final GeniDeviceListEntry g, String password) {
        GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {

            @Override
            public boolean handleTimeOut() {

                if (reUsingKeyInProgress) {
                    startPincodeDialog(g);
                }

                return true;
            }
        };
        byte[] key = DongleRadioKeyStorage.makeKeyFromPassword(password);
        reUsingKeyInProgress = true;
        gc.unlockDevice(g, key, callback);

    }

    /**
     * Cancels the unlock of the entry recorded in startUnlockStep0; before any unlock, that entry
     * is null.
     */
    protected void cancelConnect() {
        Log.d(TAG, "Stop unlock: " + deviceForUnlock);
        gc.cancelUnlockDevice(deviceForUnlock);
    }

    /**
     * Returns a copy, so callers cannot change the collected set.
     */
    protected List<GeniDeviceListEntry> getAllUnfilteredDiscoveredDevices() {

        return new ArrayList<GeniDeviceListEntry>(allDiscoveredDevices);
    }

    /**
     * Override point; by default every discovered entry is kept.
     */
    protected boolean filterDiscoveredDevice(GeniDeviceListEntry g) {
        return true;
    }


    public void startTouchPumpPleaseStep(final GeniDeviceListEntry d) {
        // Cancel any pending unlock and start a new one without a key, then ask the user to connect.
        gc.cancelUnlockDevice(d);
        gc.unlockDevice(d, null, null);
        gc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceDisplay(d);
                connectDialog(d);
            }
        });

    }

    @Override
    public void onGainingFocus() {
        isListScreen = true;
        BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
        super.onGainingFocus();
    }

    /**
     * Replaces any queued entries with this one alone and starts unlocking it.
     */
    void startUnlockForDevice(final GeniDeviceListEntry g) {
        List<GeniDeviceListEntry> devices = new ArrayList<GeniDeviceListEntry>();
        devices.add(g);
        devicesToUnlock = devices;
        startUnlock();
    }

    /**
     * @param g Device selected or unselected updated here.
     */
    void toggleSelectionForDevice(final GeniDeviceListEntry g) {
        if (!selectedItems.contains(g)) {
            selectedItems.add(g);
            updateCheckState(g, true);
            enforceMaximumSelected();
        } else {
            selectedItems.remove(g);
            updateCheckState(g, false);
        }
        selectionChanged();
        gc.updateActionBar();
    }

    /**
     * Only entries with a row in devices are updated; a row without a checkbox is left alone.
     */
    public void updateCheckState(final GeniDeviceListEntry g, boolean checked) {
        if (devices.containsKey(g)) {
            CheckBox c = (CheckBox) devices.get(g).findViewById(R.id.list_item_checkbox);
            if (c != null)
                c.setChecked(checked);
        }
    }

    /**
     * Removes the oldest selections until the cap holds. With a cap of 2 and selection [A, B],
     * selecting C gives [B, C] and unchecks A.
     */
    private void enforceMaximumSelected() {
        while (maximumSelectedDevices > 0 && selectedItems.size() > maximumSelectedDevices) {
            GeniDeviceListEntry g = selectedItems.remove(0); // Always remove the first one.
            updateCheckState(g, false);
        }
    }

    public void setMaximumSelectedDevices(int max) {
        maximumSelectedDevices = max;
    }

    public int getMaximumSelectedDevices() {
        return maximumSelectedDevices;
    }

    /**
     * Sends an application-wide broadcast whose action and extra key share the same name, carrying
     * the advertised name.
     */
    public void broadcastListName(String deviceAdvertiseName) {
        Intent intent = new Intent();
        intent.setAction("BLE AdvertiseName");
        intent.putExtra("BLE AdvertiseName", deviceAdvertiseName);
        R10KApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Same pattern for the MAC address; bleConnectDevice sends it trimmed just before starting BLE
     * list discovery.
     */
    public void broadcastListMac(String mac) {
        Intent intent = new Intent();
        intent.setAction("BLE AdvertiseMac");
        intent.putExtra("BLE AdvertiseMac", mac);
        R10KApplication.getInstance().sendBroadcast(intent);
    }
}
