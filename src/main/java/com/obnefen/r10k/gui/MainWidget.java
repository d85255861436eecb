/*
 * Shows the connect screen and turns each of its five buttons into a connection attempt over
 * radio, IR or BLE. Radio and IR buttons pass a numeric operation to dongleAction. That method
 * acts only when Bluetooth is on, a dongle configuration exists and hardware reports connected;
 * otherwise it prompts to enable Bluetooth, requests BLE permission, or reports no dongle. BLE
 * buttons skip the dongle check and go through a permission gate before connecting. Each BLE
 * connect arms a single 15-second timer, kept in the timer field, which reports a timeout and
 * stops discovery. Losing focus cancels that timer.
 */
package com.obnefen.r10k.gui;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.blehandler.GFBGateway;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.gui.gsc.GscTransferProgressWidget;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainWidget extends AbstractConnectWidget {
    /**
     * Used as the broadcast action and extra key in broadcastListDisconnectStatus, so any receiver
     * has to use exactly these strings, spelling included.
     */
    private static final String DISCONNECTED_STATUS = "diconnectedstatus";
    private static final String DISCONNECTED_LIST_STATUS = "diconnectedliststatus";
    FrameLayout bleConnection;
    /**
     * Holds at most one pending close-dialog task: startCloseDialogTimer cancels any previous one
     * before scheduling, and stopCloseDialogTimer clears it.
     */
    Timer timer;
    private ViewGroup outerFrame;
    private TextView geniModeTextView;
    private ArrayList<GFBGateway> mGFBGateway =  new ArrayList<GFBGateway>();

    public MainWidget(GuiContext gc, String name, int id) {
        // The name argument is not passed on; the superclass always receives "MainScreen".
        super(gc, "MainScreen", id);
    }

    public void setPreferencesWidget(GuiWidget w) {
        super.addChild(w);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        actionBar.clear();
        return actionBar;
    }

    public boolean setDeviceList(ArrayList<GFBGateway> gfbDeviceList) {
        // A null list leaves the current contents untouched, and true is returned either way; a
        // non-null list replaces the contents rather than merging with them.
        if (gfbDeviceList != null) {
            mGFBGateway.clear();
            mGFBGateway.addAll(gfbDeviceList);
        }
        return true;
    }


    /**
     * Animates the BLE connection UI element to shift it slightly for a smooth transition effect.
     * This method uses ObjectAnimator to translate the x-axis of the `bleConnection` view over 500 milliseconds.
     * It starts from an initial translation of 0 and ends at a translation of 1.
     */
    private void startSmoothTransition() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bleConnection, "translationX", 0f, 1f);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Cancelling here keeps the 15-second task from firing after the screen has gone out of
        // focus.
        stopCloseDialogTimer();
    }

    /**
     * Checks if the dongle is connected.
     * If Bluetooth is disabled, a dialog for enabling it is shown instead.
     *
     * @return true if the dongle is connected, false otherwise.
     */
    private boolean isDongleConnected(final int operation) {
        boolean isDongleConnected = false;

        // The Bluetooth-off branch shows the enable dialog itself, so dongleAction must not prompt
        // a second time when this returns false.
        if (isBluetoothEnabled()) {
            // Both conditions are required, so a configured dongle whose hardware is not connected
            // still counts as not connected.
            isDongleConnected = hasDongleConfiguration() && gc.isHardwareConnected();
        }else {
            showBluetoothEnableDialog(operation);
        }
        return isDongleConnected;
    }

    /**
     * Performs the specified operation if the dongle is connected.
     * If the dongle is not connected, it requests the BLE permission when missing,
     * otherwise it reports that no dongle is present.
     *
     * @param operation The operation to be performed.
     */
    public void dongleAction(final int operation) {
        Log.d("DON", "operation::"+operation+"");

        if (isDongleConnected(operation)) {
            R10KPreferences.setIsDongleConnecting(false);

            // A forced dongle update takes priority, and the requested operation is dropped rather
            // than queued.
            if (gc.isForceUpdateMI301V2()) {
                gc.setDisableEntireGui(false);
                gc.showDongleUpdate();
            }else {
                gc.setDisableEntireGui(false);
                doAction(operation);
            }
        } else if (isBluetoothEnabled()) {
            // Skipped when Bluetooth is off, because isDongleConnected has already handled the
            // enable prompt.
            if (!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
                RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
            }else {
                Log.d("DON", "getIsDongleConnecting::"+R10KPreferences.getIsDongleConnecting()+"");
                gc.setDisableEntireGui(false);
                noMIDongle();
            }
        }
    }

    @Override
    public void showAsRootWidget(final ViewGroup root) {
        // Entering the connect screen resets these global flags, so a demo session or a GSC
        // transfer state does not carry over.
        GscTransferProgressWidget.isGSCTransferEnable = false;
        R10KApplication.isDemoMode = false;
        outerFrame = inflateViewGroup(R.layout.connectscreenwidget, root);
        // The superclass receives the inflated frame, not the root passed in, so its views live
        // inside outerFrame.
        super.showAsRootWidget(outerFrame);

        geniModeTextView = (TextView) outerFrame.findViewById(R.id.connectscreen_demo_mode);
        bleConnection = (FrameLayout) outerFrame.findViewById(R.id.bleconnection);
        setBleConnection(bleConnection);

        try {
            // Without the BLE feature the panel is never made visible, so it keeps the visibility
            // set by the layout.
            if (root.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                R10KPreferences.setBleAvailability(true);
                bleConnection.setVisibility(View.VISIBLE);
                startSmoothTransition();
            }else {
                R10KPreferences.setBleAvailability(false);

            }

        }catch (Exception e) {
            Log.e("MainWidget", e.toString());
        }
        // The scan starts whenever the screen is shown, even when the BLE feature check failed
        // above.
        BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
        // MAIN BUTTONS
        //RADIO CONNECT BUTTON
        outerFrame.findViewById(R.id.connectscreen_radio_connect_button).setOnClickListener(view -> {
            R10KPreferences.updateGPSPermissionInfoStatus(true);
            gc.setBleOrIrConnecting(false);
            R10KApplication.setBleListConnection(false);
            // Operation 4 maps to radio direct connect in doAction, after the dongle checks pass.
            dongleAction(4);

        });

        //BLE LIST BUTTON
        outerFrame.findViewById(R.id.connectscreen_ble_list_button).
                setOnClickListener(view -> whenDongleDisconnect(() -> {
                    R10KPreferences.updateGPSPermissionInfoStatus(true);
                    gc.setBleOrIrConnecting(true);
                    // With Bluetooth on, the list opens at once, while reInitBLEConnection runs
                    // 1000 ms later; with Bluetooth off, passing false makes the dialog open the
                    // BLE list once Bluetooth is enabled.
                    if (isBluetoothEnabled()) {
                        reInitBLEConnection();
                        showDeviceListView(true);
                    }else {
                        showBluetoothEnableDialog(false);
                    }
                }));

        outerFrame.findViewById(R.id.connectscreen_radio_list_button)
                .setOnClickListener(view -> {
                    gc.setBleOrIrConnecting(false);
                    R10KPreferences.updateGPSPermissionInfoStatus(true);
                    // Operation 3 opens the radio device list without starting a BLE scan.
                    dongleAction(3);
                });

        //IR BUTTON
        outerFrame.findViewById(R.id.connectscreen_ir_button)
                .setOnClickListener(view -> {
                    gc.setBleOrIrConnecting(true);
                    R10KPreferences.updateGPSPermissionInfoStatus(true);
                    // No case in doAction handles 5, so it reaches the default IR branch.
                    dongleAction(5);
                });

        //BLE BUTTON
        outerFrame.findViewById(R.id.connectscreen_bt_button)
                .setOnClickListener(view ->
                        whenDongleDisconnect(() -> {
                            R10KPreferences.updateGPSPermissionInfoStatus(true);
                            gc.setBleOrIrConnecting(true);

                            if (isBluetoothEnabled()) {
                                reInitBLEConnection();
                                setActionBleDirect();
                            }else {
                                // Passing true makes the dialog run setActionBleDirect after
                                // Bluetooth is enabled.
                                showBluetoothEnableDialog(true);
                            }
                        }));

        // The help layout is the outer root, not outerFrame, while getShowAsRootHelpMap looks its
        // buttons up in outerFrame.
        helpRootLayout = root;
        AdobeTracker.getInstance().trackAdobeStartState("connect", "remote");
    }

    private void doAction(final int operation) {
        // Operations 1 and 3 open the BLE and radio lists, 2 starts BLE direct and 4 starts radio
        // direct; any other value, including 5, goes to IR.
        switch (operation) {
            case 1:
                showDeviceListView(true);
                break;
            case 3:
                showDeviceListView(false);
                break;
            case 4:
                trackConnectEvent("Radio-Connect");
                AdobeTracker.getInstance().trackAdobeConnectionType("radio");
                startDirectConnect();
                break;
            case 2:
                setActionBleDirect();
                break;
            default:
                //ir
                trackConnectEvent("IR");
                AdobeTracker.getInstance().trackAdobeConnectionType("ir");
                gc.enterGuiWidget(new IrConnectWidget(gc, "", getId()));
                break;
        }
    }

    /**
     * Shows a dialog for enabling Bluetooth.
     *
     * @param operation The operation to be performed if Bluetooth is successfully enabled.
     */
    private void showBluetoothEnableDialog(final int operation) {
        // Without BLE permission, only the permission request happens and no dialog is shown.
        // After Allow, the original operation is retried through dongleAction 1000 ms later, and
        // only if the adapter then reports enabled; otherwise nothing further happens.
        if (RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            final R10kDialog dialog = gc.createDialog();
            dialog.setTitle("GO Remote");
            dialog.setText("GO Remote wants to turn on Bluetooth");
            dialog.setNoButtonText("Deny");
            dialog.setYesButtonText("Allow");
            dialog.setYesListener(() -> {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    // enable() returns before the adapter is on, which is why the follow-up is
                    // delayed and the enabled state is checked again.
                    bluetoothAdapter.enable();
                    reInitBLEConnection();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isBluetoothEnabled()) {
                            dongleAction(operation);
                        }
                    }, 1000);
                }
                // The dialog closes whether or not a default adapter exists; with no adapter,
                // Allow does nothing else.
                dialog.hide();
            });
            dialog.setNoListener(dialog::hide);
            dialog.show();
        }else {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        }
    }



    /**
     * Shows a dialog for enabling Bluetooth.
     *
     * @param isConnectButton True if the "Connect" button is pressed, false if the "List" button is pressed.
     */
    private void showBluetoothEnableDialog(final boolean isConnectButton) {
        // Unlike the int overload, the delayed step runs after 1000 ms without checking that
        // Bluetooth actually came on; the connect and list methods it calls only check permission.
        if (RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            final R10kDialog dialog = gc.createDialog();
            dialog.setTitle("GO Remote");
            dialog.setText("GO Remote wants to turn on Bluetooth");
            dialog.setNoButtonText("Deny");
            dialog.setYesButtonText("Allow");
            dialog.setYesListener(() -> {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.enable();
                    reInitBLEConnection();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isConnectButton) {
                            setActionBleDirect();
                        } else {
                            showDeviceListView(true);
                        }
                    }, 1000);
                }
                dialog.hide();
            });
            dialog.setNoListener(dialog::hide);
            dialog.show();
        }else {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        }
    }


    private void reInitBLEConnection() {
        // The re-init is posted to the main looper, so anything the caller does next runs before
        // it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> gc.reInitBLE(), 1000);
    }

    private void showDeviceListView(boolean isBleList) {
        // When permission is missing, only the request is made and no list widget is opened; the
        // user has to press the button again.
        if(!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        }else {
            // Only the BLE list starts a scan and sets the list flag; the radio list opens the
            // widget directly.
            if (isBleList) {
                BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
                R10KApplication.setBleListConnection(true);
            }
            gc.enterGuiWidget(new ListRadioDevicesWidget(gc, getId(), false, isBleList));
        }

    }

    public void setActionBleDirect() {
        if(!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        }else {
            trackConnectEvent("Bluetooth");
            AdobeTracker.getInstance().trackAdobeConnectionType("bluetooth");
            connectBle();
        }
    }

    public boolean isBluetoothEnabled() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as disabled.
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    public void connectBle() {
        if(!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        }else {
            // With no BLE handler, nothing happens: no flags are set and no timeout timer is
            // started.
            if (BLEUtils.getInstance().getBleHandler(gc) != null) {
                // The flags mark this as a direct-button connection, not a list one, before the
                // scan and connect begin; the timer task clears the direct-button flag again.
                R10KApplication.setBleDirectButtonPressed(true);
                R10KApplication.setBleListDirectConnection(false);
                R10KApplication.setBleListConnection(false);
                BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
                BLEUtils.getInstance().sendCmdToGFPeripheral("FFFF", (byte) 2, gc);
                startBLEDirectConnect(GuiContext.CONNECT.BLE_DIRECT, false);

                AdobeTracker.getInstance().trackBleDirectConnect();
                startCloseDialogTimer(false);
            }
        }
    }

    public void connectBleList(String macID) {
        if(!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        }else {
            // The state goes to IDLE before the lookup, even if no gateway matches.
            setState(AbstractConnectWidget.STATE.IDLE);
            ArrayList<GFBGateway> gfbList = BLEUtils.getInstance().getGFBGatewayList(gc);
            if (gfbList != null) {
                GFBGateway gfbGateway = getGFBGateway(macID, gfbList);
                if (gfbGateway != null) {
                    R10KApplication.setBleListDirectConnection(true);
                    R10KApplication.setBleListConnection(false);

                    final String mac = gfbGateway.getGFBDeviceMacId();
                    // The gateway's own stored MAC is validated and trimmed before use. If it
                    // fails validation, no connect starts, but the disconnect broadcast is still
                    // sent.
                    if (LdmUtils.validateMacID(mac)) {
                        BLEUtils.getInstance().sendCmdToGFPeripheral(mac.trim(), (byte) 2, gc);
                        startBLEDirectConnect(GuiContext.CONNECT.BLE_LIST, false);
                    }
                    broadcastListDisconnectStatus();
                }
            }
            // The timer is armed even when the list is null or no gateway matched, so a timeout is
            // always reported or discovery stopped after 15 s.
            startCloseDialogTimer(false);
        }
    }

    /**
     * Differs from connectBleList in three ways: it restarts the scan before sending the command,
     * passes true to startBLEDirectConnect, and arms the timer as a list connection so a timeout
     * is reported under the list-direct event.
     */
    public void connectBleListMAC(String macID) {
        if(!RuntimePermissionUtil.getInstance().isBLEPermissionGranted(gc)) {
            RuntimePermissionUtil.getInstance().requestBLEPermission(gc);
        }else {
            setState(AbstractConnectWidget.STATE.IDLE);
            ArrayList<GFBGateway> gfbList = BLEUtils.getInstance().getGFBGatewayList(gc);
            if (gfbList != null) {
                GFBGateway gfbGateway = getGFBGateway(macID, gfbList);
                if (gfbGateway != null) {
                    R10KApplication.setBleListDirectConnection(true);
                    R10KApplication.setBleListConnection(false);
                    BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
                    final String mac = gfbGateway.getGFBDeviceMacId();
                    if (LdmUtils.validateMacID(mac)) {
                        BLEUtils.getInstance().sendCmdToGFPeripheral(mac.trim(), (byte) 2, gc);
                        startBLEDirectConnect(GuiContext.CONNECT.BLE_LIST, true);
                    }

                    broadcastListDisconnectStatus();
                }
            }
            startCloseDialogTimer(true);
        }
    }

    private void stopCloseDialogTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startCloseDialogTimer(final boolean isListDirectConnect) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // java.util.Timer runs tasks on its own background thread, so the body is moved to the UI
        // thread before touching views or dialogs.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                gc.runOnUiThread(() -> {
                    R10KApplication.setBleDirectButtonPressed(false);
                    // A timeout is reported only when the directConnect dialog is still visible
                    // after 15 s; onDeviceDiscoveryStopped runs in either case.
                    if (directConnect != null && directConnect.isShowing()) {
                        if (isListDirectConnect) {
                            AdobeTracker.getInstance().trackBleListDirectTimeOut();
                        } else {
                            AdobeTracker.getInstance().trackBleDirectTimeOut();
                        }
                    }
                    onDeviceDiscoveryStopped();
                });
            }
        };
        // The task fires once, 15000 ms after the last connect attempt, because any earlier timer
        // was cancelled above.
        timer.schedule(task, 15000);
    }

    /**
     * Retrieves the BLE Connection.
     *
     * @return The BLE Connection layout.
     */
    public FrameLayout getBleConnection() {
        return bleConnection;
    }

    /**
     * Sets the BLE Connection.
     *
     * @param bleConnection The BLE Connection layout.
     */
    public void setBleConnection(FrameLayout bleConnection) {
        this.bleConnection = bleConnection;
    }


    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        // outerFrame is only set in showAsRootWidget, so this must not be called before the screen
        // has been shown.
        HelpOverlayContents map = new HelpOverlayContents();

        map.put(outerFrame.findViewById(R.id.connectscreen_ir_button),
                R.string.helptitle_connect_ir, R.string.help_connect_ir);

        map.put(outerFrame.findViewById(R.id.connectscreen_radio_connect_button),
                R.string.helptitle_connect_radio, R.string.help_connect_radio);

        map.put(outerFrame.findViewById(R.id.connectscreen_radio_list_button),
                R.string.helptitle_connect_listpumps, R.string.help_connect_listpumps);

        map.put(outerFrame.findViewById(R.id.connectscreen_bt_button),
                R.string.helptitle_ble_connect, R.string.help_ble_connect);

        // The BLE list button reuses the radio list's help strings.
        map.put(outerFrame.findViewById(R.id.connectscreen_ble_list_button),
                R.string.helptitle_connect_listpumps, R.string.help_connect_listpumps);
        return map;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // The whole GUI is re-enabled on every focus gain, undoing any disable left by
        // dongleAction or dialogs.
        gc.setDisableEntireGui(false);

        if (geniModeTextView != null) {
            if (R10KPreferences.isDirectGeniMode()) {
                geniModeTextView.setVisibility(View.VISIBLE);
                geniModeTextView.setText("DIRECT GENI MODE");
            } else {
                geniModeTextView.setVisibility(View.INVISIBLE);
            }
        }
            // Stopping first makes this a restart, so every return to the screen begins a fresh
            // scan.
            BLEUtils.getInstance().stopScanForGFPeripherals(gc);
            BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(gc);
    }

    /**
     * Returns the first gateway whose own MAC passes validation and matches macID after trimming
     * both sides, ignoring case; for example, a stored " aa:bb:cc:dd:ee:ff " matches
     * "AA:BB:CC:DD:EE:FF". Gateways with an invalid MAC are skipped, and null is returned if
     * nothing matches. A null macID throws once a valid gateway MAC is reached.
     */
    public GFBGateway getGFBGateway(String macID, ArrayList<GFBGateway> gfbDeviceList) {
        for (GFBGateway gfbGateWay : gfbDeviceList) {
            final String mac = gfbGateWay.getGFBDeviceMacId();
            if (LdmUtils.validateMacID(mac)) {
                boolean matched  = (mac.trim().equalsIgnoreCase(macID.trim()));
                if (matched) {
                    return gfbGateWay;
                }
            }
        }
        return null;
    }

    public void broadcastListDisconnectStatus() {
            Intent intent = new Intent();
            intent.setAction(DISCONNECTED_LIST_STATUS);
            intent.putExtra(DISCONNECTED_STATUS, true);
            // Limiting the intent to this package keeps the broadcast from reaching other apps.
            intent.setPackage("com.soldarel.go");
            R10KApplication.getInstance().sendBroadcast(intent);
    }

}
