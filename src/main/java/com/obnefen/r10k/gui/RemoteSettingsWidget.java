/*
 * Builds a scrolling settings screen from an inflated layout and wires its toggles to
 * R10KPreferences, recording enable and disable choices through the tracker. A dongle name editor
 * and a battery indicator are shown only when the Bluetooth state is CONNECTED and the dongle
 * firmware version matches. A developer section is added in code, and a parsed value listing is
 * added when a device is present. showAsRootWidget must run first, because it assigns the views
 * that onGainingFocus and onLoosingFocus use. Gaining focus sets what is visible from the user
 * level and reloads stored values; losing focus writes the toggles and the typed key back to
 * SharedPreferences.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Hosts two PreferencesNumbersWidget children, built once in the constructor and entered from this
 * screen, whose stored values are read back by populateFields.
 */
public class RemoteSettingsWidget extends GuiWidget {

    private static final String TAG = "PreferencesWidget";
    /**
     * Kept so the child widgets get ids derived from this one: the pairing list uses id + 40, like
     * the address editor.
     */
    private final int id;
    /**
     * Opened when the Geni address field gains focus; it stores its value under
     * "preference.geni.address", which populateFields shows.
     */
    PreferencesNumbersWidget changeGeniAddrWidget;
    /**
     * Opened from the seconds-before-reset row; it stores under "preference.second.before.reset".
     */
    PreferencesNumbersWidget secondsBeforeResetWidget;
    /**
     * Assigned from the root layout in showAsRootWidget and null until then.
     */
    private Context context;
    private TextView secondsBeforeReset;
    private TextView geniAddress;

    private R10kToggle unitsToggle;
    private R10kToggle ignoreR100MenuBitsToggle;
    private R10kToggle autoBackAfterChangedSetting;


    private EditText presharedKey;
    private ViewGroup battaryLevel;
    private ViewGroup scrollView;
    private final BatteryLevelIndicator batteryLevelIndicator = new BatteryLevelIndicator();
    private BTSTATE btState;
    private RelativeLayout preferencesDongleBettryLevel;
    private LinearLayout layoutDongleName;
    private EditText dongleName;
    /**
     * Written by the name-set click handler on the UI thread just before the background task
     * starts, and read by that task's doInBackground.
     */
    public String dongleNameSet;
    private FrameLayout switchLayout;
    private ViewGroup developerWrapper;


    public static final Boolean IS_PROD = true;

    /**
     * Container holding a label and an EditText, returned by setupPreferenceField; saveFields
     * reads the typed host back out of its children.
     */
    private ViewGroup dongleEmuHostname;

    private Button snapshotButton;

    private R10kToggle serviceModeToggle;
    private R10kToggle directGeniModeToggle;

    private R10kToggle reportGeniDataToggle;

    private R10kToggle reportGeniDataCsvToggle;


    private R10kToggle switchConfigurationFromQtoTestToggle;

    public RemoteSettingsWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
        this.id = id;
        // Example: with id 10 this editor gets id 50 and the seconds editor gets id 60; the limits
        // and defaults are passed as strings through addParam.
        changeGeniAddrWidget = new PreferencesNumbersWidget(gc, R.string.prefs_geni_address, id + 40);
        changeGeniAddrWidget.addParam("min", "248");
        changeGeniAddrWidget.addParam("max", "251");
        changeGeniAddrWidget.addParam("uri", "dummy");
        changeGeniAddrWidget.addParam("##PREFERENCES_NUMBER_WIDGET_PARAM_SHAREDPREFS_KEY", "preference.geni.address");
        // Matches the fallback of 248 used by populateFields, so the editor and this screen agree
        // when nothing is stored yet.
        changeGeniAddrWidget.addParam("##DEFAULT_KEY", "248");
        secondsBeforeResetWidget = new PreferencesNumbersWidget(gc, R.string.prefs_seconds_before_reset, id + 50);
        secondsBeforeResetWidget.addParam("min", "100");
        secondsBeforeResetWidget.addParam("max", "900");
        secondsBeforeResetWidget.addParam("uri", "dummy");
        secondsBeforeResetWidget.addParam("##PREFERENCES_NUMBER_WIDGET_PARAM_SHAREDPREFS_KEY", "preference.second.before.reset");
        // Same default of 180 as the getInt fallbacks in populateFields and in the click tracking
        // below.
        secondsBeforeResetWidget.addParam("##DEFAULT_KEY", "180");
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Empties the bar it is given and returns that same instance, so this screen shows no
        // action bar items.
        defBar.clear();
        return defBar;
    }

    @Override
    public App getAppKind() {
        return App.GENERAL;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout)
    {

        // Must come first: the views created below and in setupPreferenceField are all built from
        // this context.
        this.context = rootLayout.getContext();

        // Also sets the scrollView field; renderMI301batteryLevel and renderMI301Name do nothing
        // while it is null.
        ViewGroup scroller = this.scrollView = new ScrollView(context);
        rootLayout.addView(scroller);
        this.inflateViewGroup(R.layout.preferences_widget, scroller);
        ViewGroup prefs = (ViewGroup) scroller.findViewById(R.id.preferences_wrapper);
        this.switchLayout = (FrameLayout) scroller.findViewById(R.id.switchLayout);

        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("remoteShown", "widgetName", "slideInMenu");
        final SharedPreferences sharedPreferences = gc.getSharedPreferences();

        this.unitsToggle = (R10kToggle) prefs.findViewById(R.id.preferences_units_toggle);
        this.unitsToggle.setOnCheckedChangeListener(
                checked -> R10KPreferences.setGlobalUnitIsUsUnit(sharedPreferences, checked));

        // This local looks up a different frame, found through rootLayout, and hides the
        // switchLayout field found through the scroller just above.
        final FrameLayout switchLayout = (FrameLayout) rootLayout.findViewById(R.id.include_geni_data_csv_frame);

        // Example: not isMagna1, level 1500 and isConnecttoProduct true gives a visible frame;
        // level 500 or a false isConnecttoProduct gives a hidden one.
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            switchLayout.setVisibility(View.GONE);
        } else {

            if(R10KPreferences.getCurrentUserLevel() >= 1000) {
                switchLayout.setVisibility(View.VISIBLE);

            }
            else {
                switchLayout.setVisibility(View.GONE);
            }

            // Runs after the level check, so it can hide a frame the level check just made
            // visible.
            if (!LdmUtils.isConnecttoProduct(gc.getCurrentMeasurements())) {
                switchLayout.setVisibility(View.GONE);

            }
        }
        // Use global preferences to populate units toggle on start
        String unitConversionMode = R10KPreferences.getGlobalUnitPreference(sharedPreferences);
        // Only the exact string "unitconv.defaults.us" checks the toggle; a null or any other
        // stored mode leaves it unchecked, and calling equals on the literal keeps a null from
        // throwing.
        this.unitsToggle.setChecked("unitconv.defaults.us".equals(unitConversionMode));


        ignoreR100MenuBitsToggle = (R10kToggle) prefs.findViewById(R.id.preferences_ignore_r100_bits_toggle);
        // Persists the override at once, then records which way it was switched.
        ignoreR100MenuBitsToggle.setOnCheckedChangeListener(checked -> {
            R10KPreferences.setMenuOverride(sharedPreferences, checked);
            if (checked) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("ignoreControlSourceWarningSwitchEnabled", "widgetName", "slideInMenuSettings");
            } else {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("ignoreControlSourceWarningSwitchDisabled", "widgetName", "slideInMenuSettings");
            }
        });
        ignoreR100MenuBitsToggle.setChecked(R10KPreferences.getMenuOverride());


        switchConfigurationFromQtoTestToggle = (R10kToggle) prefs.findViewById(R.id.preferences_switch_configuration_toggle);
        Log.d("Pkg","Pkg" +context.getPackageName());
        // The listener writes through setAsQEnvironment, while the initial state on the next line
        // comes from isTEnvironment.
        switchConfigurationFromQtoTestToggle.setOnCheckedChangeListener(checked -> R10KPreferences.setAsQEnvironment(sharedPreferences, checked));
        switchConfigurationFromQtoTestToggle.setChecked(R10KPreferences.isTEnvironment());


        autoBackAfterChangedSetting = (R10kToggle) prefs.findViewById(R.id.preferences_auto_back_after_changed_settings);
        autoBackAfterChangedSetting.setOnCheckedChangeListener(R10KPreferences::setAutoBackEnabled);

        autoBackAfterChangedSetting = (R10kToggle) prefs.findViewById(R.id.preferences_auto_back_after_changed_settings);
        autoBackAfterChangedSetting.setOnCheckedChangeListener(checked -> {R10KPreferences.setAutoBackEnabled(checked);
            if (checked) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("autoReturnAfterSettingSwitchEnabled", "widgetName", "slideInMenuSettings");
            } else {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("autoReturnAfterSettingSwitchDisabled", "widgetName", "slideInMenuSettings");
            }
        });
        autoBackAfterChangedSetting.setChecked(R10KPreferences.isAutoBackEnabled());

        this.geniAddress = (TextView) prefs.findViewById(R.id.preferences_geni_unit_address);
        // Reacts to focus rather than to a click, so the address editor opens as soon as the field
        // receives focus.
        this.geniAddress.setOnFocusChangeListener(
                (view, hasFocus) -> {
                    if (hasFocus) {
                        gc.enterGuiWidget(changeGeniAddrWidget);
                    }
                });

        this.presharedKey = (EditText) scroller.findViewById(R.id.personal_info_preshared_radiokey);
        // Removes both the radio and the BLE key entries, then clears the field; an empty field
        // keeps saveFields from writing a key again on focus loss.
        scroller.findViewById(R.id.personal_info_preshared_radiokey_remove).setOnClickListener(
                view -> {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("userinfo.preshared.radio.key");
                    editor.remove("userinfo.preshared.ble.key");

                    R10KPreferences.commitPreference(editor);

                    presharedKey.setText("");
                    presharedKey.setHint(R.string.personal_preshared_radiokey);
                    editor.commit();
                });
        // The stored key is never put back into the field; only the hint says whether a key is
        // set.
        presharedKey.setHint(sharedPreferences.getString("userinfo.preshared.radio.key", null) == null
                ?  R.string.personal_preshared_radiokey : R.string.personal_preshared_radiokey_is_set);

        renderMI301Name();

        View pairWithDongle = prefs.findViewById(R.id.preferences_pair_with_dongle);
        // The click does anything only while no current device exists; the button is also disabled
        // and hidden in that case below.
        pairWithDongle.setOnClickListener(view -> {
                // Enter the list dongle widget if we are not connected yet
                if (!gc.hasCurrentDevice()) {
                    gc.enterGuiWidget(new ListBluetoothDongleWidget(gc, id + 40));
                }
        });
        pairWithDongle.setEnabled(!gc.hasCurrentDevice());

        if (gc.hasCurrentDevice()) {
            pairWithDongle.setVisibility(View.GONE);
        } else {
            pairWithDongle.setVisibility(View.VISIBLE);
        }

        // Seconds before reset
        this.secondsBeforeReset = (TextView) prefs.findViewById(R.id.preferences_seconds_before_reset);
        View secondsBeforeResetFrame = prefs.findViewById(R.id.preferences_seconds_before_reset_frame);
        // Records the value currently stored (180 if none) before the editor opens.
        secondsBeforeResetFrame.setOnClickListener(
                view -> {
                    TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("secondsBeforeResetClicked", "value",
                            String.valueOf(sharedPreferences.getInt("preference.second.before.reset", 180)));
                    gc.enterGuiWidget(secondsBeforeResetWidget);
                });

        this.serviceModeToggle = (R10kToggle) prefs.findViewById(R.id.preferences_expert_mode_toggle);
        this.directGeniModeToggle = (R10kToggle) prefs.findViewById(R.id.preferences_directgeni_mode_toggle);
        this.reportGeniDataToggle = (R10kToggle) prefs.findViewById(R.id.preferences_include_geni_data_toggle);
        this.reportGeniDataCsvToggle = (R10kToggle) prefs.findViewById(R.id.preferences_include_geni_data_csv_toggle);
        this.developerWrapper = (ViewGroup) scroller.findViewById(R.id.preferences_developer_wrapper);


        // The developer section is always built; onGainingFocus shows it only at user level 2000
        // or above.
        TextView textView = new TextView(context); // A label titling the Developer settings
        textView.setText("***** Developer settings *****");
        this.developerWrapper.addView(textView);
        TextView ipAddressesView = new TextView(context);
        // The address list is read once here and is not refreshed when focus returns.
        ipAddressesView.setText(getIpAddresses());
        this.developerWrapper.addView(ipAddressesView);

        // Prefilled from the "simulator.ip" entry, or an empty string when it is absent;
        // saveFields writes it back only while the service-mode toggle is checked.
        this.dongleEmuHostname = this.setupPreferenceField(this.developerWrapper, this.context,
                R.string.prefs_simulator_ip, "simulator.ip", "", 80);

        this.addLoadSnapshotButton(this.developerWrapper, this.context);

        Button crashButton = new Button(this.context);
        crashButton.setText("Crash now!");
        crashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exception is logged first and then thrown from the click handler, so it
                // leaves the handler uncaught.
                RuntimeException exption = new RuntimeException("TESTING CRASH REPORTING");
                Logger.INSTANCE.logFMUFailMessage("Testing Crash", exption);
                throw exption;
            }
        });
        this.developerWrapper.addView(crashButton);
        // Runs after all fields above are assigned, because populateFields writes into
        // secondsBeforeReset and geniAddress.
        renderMI301batteryLevel();
        populateFields();

        //included to display DCD section
        if (gc.hasCurrentDevice()) {
            addDCDInformation();
        }
    }

    /**
     * Shows the battery row only when the state is CONNECTED, the level is above 0 and the
     * firmware version matches. Example: level 55 with a matched version shows the row and fills
     * the indicator; level 0 or -1 hides it. Exceptions are logged and swallowed, which leaves the
     * visibility as it was.
     */
    private void renderMI301batteryLevel() {

        if(this.scrollView != null) {
            ViewGroup prefs = (ViewGroup) scrollView.findViewById(R.id.preferences_wrapper);
            preferencesDongleBettryLevel = (RelativeLayout) prefs.findViewById(R.id.preferences_dongle_bettry_level);

            battaryLevel = (ViewGroup) prefs.findViewById(R.id.connectscreen_battery_level);

            preferencesDongleBettryLevel = (RelativeLayout) prefs.findViewById(R.id.preferences_dongle_bettry_level);

            // Cached in the field; valueNotificationAsRootWidget refreshes the same field.
            btState = gc.getBsate();


            try {
                if (btState == BTSTATE.CONNECTED) {

                    final int batterlevel = gc.getDongleBatteryLevel();
                    String dongleVersionString = gc.getDongleVersionString();
                    Log.i(TAG, "Dongle version String:" + dongleVersionString);
                    final boolean donglefirmwareVerion = LdmUtils.isDongleFirmwareVerionMatched(dongleVersionString);
                    Log.i(TAG, "Battery Level:" + batterlevel);
                    Log.i(TAG, "Dongle Version :" + donglefirmwareVerion);


                    if (batterlevel != -1 && batterlevel > 0 && donglefirmwareVerion == true) {

                            battaryLevel.setVisibility(View.VISIBLE);

                            preferencesDongleBettryLevel.setVisibility(View.VISIBLE);
                            // Reads the level a second time through getDongleBatteryLevel when it
                            // fills the indicator.
                            getBatteryLevelIndicator();

                    } else {

                        battaryLevel.setVisibility(View.GONE);

                        preferencesDongleBettryLevel.setVisibility(View.GONE);
                    }

                } else {
                    battaryLevel.setVisibility(View.GONE);

                    preferencesDongleBettryLevel.setVisibility(View.GONE);
                }
            } catch(NullPointerException e){
                Log.i(TAG, "Dongle battery level NullPointerException:" + e.getMessage());
            }  catch (Exception e) {
                Log.i(TAG, "Dongle battery level Exception:" + e.getMessage());
            }

        }
    }

    /**
     * Sets the length limit on the name field before the connection check, so the limit applies
     * even while the row is hidden. The row and its set button appear only when the state is
     * CONNECTED and the firmware version matches. The click listener is attached again on each
     * call, which happens from showAsRootWidget and from every onGainingFocus.
     */
    private void renderMI301Name() {

        if (this.scrollView != null) {

            ViewGroup prefs = (ViewGroup) scrollView.findViewById(R.id.preferences_wrapper);

            layoutDongleName = (LinearLayout) prefs.findViewById(R.id.layout_bluetooth_name);
            btState = gc.getBsate();

            dongleName = (EditText) scrollView.findViewById(R.id.bluetooth_device_name);
            if(R10KPreferences.isBleDongle()){
                // 18 characters when R10KPreferences.isBleDongle is true, and the txt_soldarel
                // view is hidden; otherwise 11.
                setEditTextMaxLength(dongleName, 18);
                scrollView.findViewById(R.id.txt_soldarel).setVisibility(View.GONE);


            } else {
                setEditTextMaxLength(dongleName, 11);
            }

            try {
                if (btState == BTSTATE.CONNECTED) {

                    String dongleVersionString = gc.getDongleVersionString();
                    Log.i(TAG, "Dongle version String:" + dongleVersionString);
                    final boolean donglefirmwareVerion = LdmUtils.isDongleFirmwareVerionMatched(dongleVersionString);
                    Log.i(TAG, "Dongle Version :" + donglefirmwareVerion);


                    if (donglefirmwareVerion == true) {

                        layoutDongleName.setVisibility(View.VISIBLE);
                        dongleName = (EditText) scrollView.findViewById(R.id.bluetooth_device_name);
                        String dongleName1 = gc.readDongleName();
                        // A null name read from the dongle leaves whatever text the field already
                        // holds.
                        if (dongleName1 != null) {
                            dongleName.setText(dongleName1);
                        }
                        View editDonglename = scrollView.findViewById(R.id.bluetooth_device_name_set);
                        editDonglename.setOnClickListener(view -> {
                                dongleNameSet = dongleName.getText().toString();
                                // Example: "" or a name the user erased shows the empty-name toast
                                // and starts no task; "Pump1" starts the background write.
                                if (dongleNameSet != null && !dongleNameSet.equals("")) {
                                    new asynGetDongleNameChangeStatus().execute();

                                } else {

                                    Toast.makeText(view.getContext(), view.getResources().getString(R.string.connect_donglename_editfield_text_empty_alert_message), Toast.LENGTH_SHORT).show();
                                }

                        });

                    } else {

                        layoutDongleName.setVisibility(View.GONE);
                    }
                } else {
                    layoutDongleName.setVisibility(View.GONE);

                }
            } catch(NullPointerException e){
                Log.i(TAG, "Edit Dongle name NullPointerException:" + e.getMessage());
            }  catch (Exception e) {
                Log.i(TAG, "Edit Dongle name Exception:" + e.getMessage());
            }

        }
    }

    /**
     * Replaces every filter on the field with one LengthFilter; with a limit of 11, a twelfth
     * typed character is rejected.
     */
    private void setEditTextMaxLength(EditText dongleName, int i) {

        final int maxLength = i;
        InputFilter[] fArray = new InputFilter[1];

        fArray[0] = new InputFilter.LengthFilter(maxLength);
        dongleName.setFilters(fArray);
    }

    /**
     * Writes the name on a background thread, then shows the reported status on the UI thread in
     * onPostExecute.
     */
    public class asynGetDongleNameChangeStatus extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {

            // Sends the name through getBytes() with the platform default charset, then reads the
            // status back in the same background call.
            gc.setDongleName(dongleNameSet.getBytes());
            return gc.getDongleNameChangeStatus();
        }

        @Override
        protected void onPostExecute(Integer onRevcStatus) {

            super.onPostExecute(onRevcStatus);
            {


                // Status -1 shows nothing; 1 shows the success text and 0 the timeout text; any
                // other value shows the dialog with only the title and OK button, since no text is
                // set.
                if (onRevcStatus != -1) {
                    final R10kDialog prompt = gc.createDialog();
                    if (onRevcStatus == 1) {
                        prompt.setText(R.string.connect_donglename_edit_success_alert_message);


                    } else if (onRevcStatus == 0) {
                        prompt.setText(R.string.connect_donglename_timeout_error_message);

                    }
                    prompt.setTitle(R.string.connect_donglename_edit_success_alert_title);
                    prompt.setYesButtonText(R.string.general_ok);
                    prompt.setYesListener(prompt::hide);
                    prompt.show();

                }
            }
        }

    }


    /**
     * Binds the indicator to the battery view group first, then passes it the level read now.
     */
    private void getBatteryLevelIndicator() {
        // Initialize the battery level indicator.
        this.batteryLevelIndicator.init(this.battaryLevel);

        // Initialize the battary level indicator with the latest known battary level.
        this.batteryLevelIndicator.updateBattaryLevel(gc.getDongleBatteryLevel());

    }

    /**
     * Only refreshes the cached Bluetooth state; no view changes until the next render call.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {

        btState = gc.getBsate();
    }



    /**
     * Builds one line per index from 0 to 99 whose parsed entry is non-null, such as "3: ...". If
     * the DCD value is missing or of another type, only the header line is shown.
     */
    private void addDCDInformation() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DCD Parsed as:\n");
        final LdmValue maybeDcd = gc.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
        if (maybeDcd instanceof GeniClass10ValueType190) {
            final GeniClass10ValueType190 dcd = (GeniClass10ValueType190) maybeDcd;
            for (int i = 0; i < 100; i++) {
                final DCDValues parsed = dcd.getParsed(i);
                if (parsed != null) {
                    sb.append(i).append(": ").append(parsed).append("\n");
                }
            }
            Log.d("DCD Parsed", "DCD Parsed 1 sb value " + sb);
        }
        Log.d("DCD Parsed", "DCD Parsed 2 sb value " + sb.toString());
        final TextView tv = new TextView(this.developerWrapper.getContext());
        tv.setText(sb.toString());
        this.developerWrapper.addView(tv);
    }

    /**
     * Returns versionName, then "-RC", then versionCode, for example "2.1-RC45"; returns null when
     * the package info cannot be found.
     */
    public static String getPackageVersion (final Context ctx)  {
        try {
            final PackageManager pm = ctx.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionName + "-RC" + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }


    /**
     * Joins every non-loopback address, IPv4 or IPv6, with two spaces after each one. A
     * SocketException is logged, and the text gathered so far is returned.
     */
    public String getIpAddresses() {
        StringBuilder sb = new StringBuilder();
        sb.append("IPs: ");
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        sb.append(inetAddress.getHostAddress()).append("  ");
                    }
                }
            }
        } catch (SocketException e1) {
            Log.d(TAG, "SocketException:" + e1.getMessage());
        }
        return sb.toString();
    }

    /**
     * Sets the screenshot flag before loading, and leaves it set even when the resource cannot be
     * found on the classpath.
     */
    protected void activateScreenshotSnapshot() {
        R10KApplication.setScreenShotHack(true);
        InputStream snapShot = RemoteSettingsWidget.class
                .getResourceAsStream("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-with-3d.json");
        if (snapShot != null) {
            gc.activateSnapshot(snapShot);
        } else {
            Log.e("activateSnapshot", "No such snapshot on classpath: " + "/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-with-3d.json"
            );
        }
    }

    /**
     * Reads both values as ints, with the same defaults that the child editors get through their
     * "##DEFAULT_KEY" params.
     */
    private void populateFields()

    {
        SharedPreferences sharedPreferences = this.gc.getSharedPreferences();
        secondsBeforeReset.setText("" + sharedPreferences.getInt("preference.second.before.reset", 180));
        geniAddress.setText("" + sharedPreferences.getInt("preference.geni.address", 248));

    }


    @Override
    public void onGainingFocus() {
        super.onGainingFocus();

        // Example: level 1500 shows the override, service and direct-Geni toggles but hides the
        // developer section; 2500 also shows it; 500 hides all of them.
        boolean processMenuOverrideSwitch = R10KPreferences.getCurrentUserLevel() >= 1000;
        boolean processDeveloperSettingsSwitch = R10KPreferences.getCurrentUserLevel() >= 2000;

        if (processMenuOverrideSwitch) {
            // Both branches hide the Q/T toggle and the field-level switchLayout, whatever
            // showAsRootWidget decided.
            switchConfigurationFromQtoTestToggle.setVisibility(View.GONE);
            switchLayout.setVisibility(View.GONE);
            ignoreR100MenuBitsToggle.setVisibility(View.VISIBLE);
            serviceModeToggle.setVisibility(View.VISIBLE);
            directGeniModeToggle.setVisibility(View.VISIBLE);
            if (processDeveloperSettingsSwitch) {
                developerWrapper.setVisibility(View.VISIBLE);

            } else {
                developerWrapper.setVisibility(View.GONE);

            }
        } else {

            switchLayout.setVisibility(View.GONE);
            switchConfigurationFromQtoTestToggle.setVisibility(View.GONE);
            ignoreR100MenuBitsToggle.setVisibility(View.GONE);
            serviceModeToggle.setVisibility(View.GONE);
            directGeniModeToggle.setVisibility(View.GONE);
            developerWrapper.setVisibility(View.GONE);

        }

        // Reflects the user level each time focus is gained rather than a stored flag; saveFields
        // uses this state to choose what to keep.
        serviceModeToggle.setChecked(R10KPreferences.getCurrentUserLevel() >= 1000);
        directGeniModeToggle.setChecked(R10KPreferences.isDirectGeniMode());

        reportGeniDataToggle.setChecked(R10KPreferences.isReportGeniData());

        reportGeniDataCsvToggle.setChecked(R10KPreferences.isReportGeniCSVData());

        // These listeners only record events; the toggle states are persisted by saveFields when
        // focus is lost.
        directGeniModeToggle.setOnCheckedChangeListener(checked -> {
            if (checked) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("directGeniSwitchEnabled", "widgetName", "slideInMenuSettings");
            } else {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("directGeniSwitchDisabled", "widgetName", "slideInMenuSettings");
            }
        });

        reportGeniDataToggle.setOnCheckedChangeListener(checked -> {
            if (checked) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("includeDetailedDataInReportSwitchEnabled", "widgetName", "slideInMenuSettings");
            } else {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("includeDetailedDataInReportSwitchDisabled", "widgetName", "slideInMenuSettings");
            }
        });

        reportGeniDataCsvToggle.setOnCheckedChangeListener(checked -> {
            if (checked) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("includeDetailedDataInCsvSwitchEnabled", "widgetName", "slideInMenuSettings");
            } else {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("includeDetailedDataInCsvSwitchDisabled", "widgetName", "slideInMenuSettings");
            }
        });

        // Reloads values the child editors may have changed while this screen lacked focus, then
        // re-checks the dongle rows.
        populateFields();

        renderMI301batteryLevel();

        renderMI301Name();
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        saveFields();
    }

    /**
     * With service mode checked, it keeps the simulator host and the direct-Geni state. Otherwise
     * it turns off menu override, sets the user-level password to an empty string, removes the
     * host and turns off direct-Geni mode. The report flag and any typed key follow in both cases.
     */
    private void saveFields() {
        SharedPreferences.Editor editor = this.gc.getSharedPreferences().edit();

        if (this.serviceModeToggle.isChecked()) {

            this.saveEditText(editor, "simulator.ip", this.dongleEmuHostname);
            R10KPreferences.setDirectGeniMode(editor,directGeniModeToggle.isChecked());

        } else {
            // These two writes go through the SharedPreferences object rather than this editor, so
            // editor.apply below does not carry them.
            R10KPreferences.setMenuOverride(this.gc.getSharedPreferences(), false);
            R10KPreferences.setUserLevelPassword(this.gc.getSharedPreferences(), "");
            // Passing null to putString removes the "simulator.ip" entry when the editor is
            // applied.
            editor.putString("simulator.ip", null);
            R10KPreferences.setDirectGeniMode(editor,false);
        }

        R10KPreferences.setReportGeniData(editor, reportGeniDataToggle.isChecked());

        // The CSV flag and commitPreference run only when the current measurements are not
        // isMagna1.
        if(!LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            R10KPreferences.setReportGeniCSVData(editor, reportGeniDataCsvToggle.isChecked());
            R10KPreferences.commitPreference(editor);
        }

        // An empty or null field leaves the stored keys untouched. Otherwise, the key made from
        // the typed text is Base64 encoded without line breaks and stored as the same string under
        // both the radio and the BLE entries.
        String presharedKeyStr =  this.presharedKey.getText() == null ? null : this.presharedKey.getText().toString();
        if (presharedKeyStr != null && presharedKeyStr.length() > 0) {
            byte[] pakeyraw = DongleRadioKeyStorage.makeKeyFromPassword(presharedKeyStr);
            String pakeyBase64 = Base64.encodeToString(pakeyraw, Base64.NO_WRAP);
            editor.putString("userinfo.preshared.radio.key", pakeyBase64);
            editor.putString("userinfo.preshared.ble.key", pakeyBase64);
        }

        // Writes everything still pending in this editor, in the background.
        editor.apply();

    }

    /**
     * Parses the text as a decimal int. Text such as "12a" is logged and skipped, which leaves the
     * editor unchanged for that identifier.
     */
    public static void saveInt(final SharedPreferences.Editor editor, final String identifier, TextView source) {
        if (source.getText() != null) {
            try {
                editor.putInt(identifier, Integer.parseInt(source.getText().toString()));
            } catch (Exception e) {
                Log.d(TAG, "Could not parse " + identifier + ", discarded value and did not save it.");
            }
        }
    }

    /**
     * Takes the text of the last EditText child found, or an empty string if there is none, and
     * always puts that string, even when it is empty.
     */
    private void saveEditText(final SharedPreferences.Editor editor, final String identifier, final ViewGroup vg) {
        String v = "";
        for (int i = 0; i < vg.getChildCount(); i++) {
            View w = vg.getChildAt(i);
            if (w instanceof EditText) {
                EditText ew = (EditText) w;
                if (ew.getText() != null) {
                    v = ew.getText().toString();
                }
            }
        }

        editor.putString(identifier, v);
    }

    /**
     * Appends a vertical container to rootLayout, with a label above an input prefilled from the
     * stored string or defaultvalue. A description of 0 makes the label show prefidentifier
     * itself. The container is returned so saveEditText can find the input later.
     */
    protected ViewGroup setupPreferenceField(ViewGroup rootLayout, Context context, final int description,
                                             final String prefidentifier, final String defaultvalue, int inputtype) {
        SharedPreferences sharedPreferences = this.gc.getSharedPreferences();

        TextView textlabel = new TextView(context);
        if (description != 0) {
            textlabel.setText(description);
        } else {
            textlabel.setText(prefidentifier);
        }

        EditText inputField = new EditText(context);
        inputField.setInputType(inputtype);

        inputField.setText(sharedPreferences.getString(prefidentifier, defaultvalue));

        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lay.setLayoutParams(linParams);

        rootLayout.addView(lay);

        lay.addView(textlabel);
        lay.addView(inputField);
        return lay;
    }

    /**
     * Keeps the button in snapshotButton and appends it to the given layout; a click calls
     * activateScreenshotSnapshot.
     */
    protected void addLoadSnapshotButton(ViewGroup rootLayout, Context context) {
        this.snapshotButton = new Button(context);
        this.snapshotButton.setText(R.string.prefs_load_screenshot_snapshot);
        this.snapshotButton.setOnClickListener(view -> activateScreenshotSnapshot());
        rootLayout.addView(this.snapshotButton);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean shouldContinueWithoutDongle() {
        return true;
    }

}
