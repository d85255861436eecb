package com.obnefen.r10k;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.soldarel.blehandler.BleHandler;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MIFirmwareUpdateWidget;
import com.obnefen.r10k.gui.MIRenesasUpdateWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.gsc.GscTransferProgressWidget;
import com.obnefen.r10k.gui.product_data.ProductionSetupDetailsWrapper;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class R10kHomeScreen extends R10KActivityBase implements
        BoldChatSessionListener, AzureLoginProcess.LoginCallBack,
        GeniWorkerListener {

    /**
     * Compared by identity in onStateChange to decide whether to re-establish the dongle
     * connection.
     */
    public static MainWidget globalConnectPumpWidget;

    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    private final GuiContext guiContext;

    private BTSTATE btState;
    private boolean connectedState;
    private boolean isDestroyed;

    /**
     * Static, so it is shared by every instance of this screen. While true, the update dialog for
     * non-V2 dongles is not opened; it is reset on disconnect.
     */
    private static boolean dongleUpdateDialog = false;
    private PopupWindow pDongleUpdate;

    private static Context instance;
    private boolean isDongleVersion;
    private View connectscreenBatteryLevel;

    /**
     * Static; true only while the battery indicator is shown for a matching firmware with a
     * positive level.
     */
    public static boolean isDongleVersion210 = false;

    private PopupWindow pDongleInfo;

    @Override
    public void onStateChange(final BTSTATE state) {
        // Callbacks that arrive after the application is killed or this activity is destroyed are
        // dropped, and btState is not updated.
        if (!R10KApplication.killed && !isDestroyed) {
            btState = state;
            // Views and the widget stack are touched below, so the work runs on the UI thread
            // whatever thread delivered the state.
            runOnUiThread(new Runnable() {
                public void run() {
                    GuiWidget currWidget = widgetStack.currentWidget();
                    // Only acts on a change away from a connected state; repeated failures while
                    // already disconnected do nothing.
                    if (state == BTSTATE.CONNECTING_FAILED && connectedState) {
                        connectedState = false;
                        updateHardwareConnected();
                        // The pump session is kept in demo mode or when the current widget can
                        // continue without a dongle.
                        if (!isConnectedUsingDemo() && currWidget != null && !currWidget.shouldContinueWithoutDongle()) {
                            endPumpSession();
                        }
                        userToast("Dongle connection lost!");
                        // An identity check, so the reconnect is only attempted while the
                        // connect-pump screen is on top.
                        if(currWidget == globalConnectPumpWidget)
                            ensureDongleConnection();
                    } else if ((state == BTSTATE.OFF || state == BTSTATE.IDLE) && connectedState) {
                        connectedState = false;
                        updateHardwareConnected();
                        if (!isConnectedUsingDemo() && currWidget != null && !currWidget.shouldContinueWithoutDongle()) {
                            endPumpSession();
                        }
                        // While an MI firmware update widget is on top, neither the delayed
                        // disconnect nor the toast runs.
                        if(currWidget instanceof MIRenesasUpdateWidget || currWidget instanceof MIFirmwareUpdateWidget){
                        }else {
                            // After one second the gateway is disconnected only if it is still
                            // reported as connected.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                 if(BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null){
                                     BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                                 }
                            }, 1000);
                            userToast("Dongle disconnected");
                        }
                    } else if (state == BTSTATE.CONNECTED) {
                        connectedState = true;
                        // connectedState is set at once, but the top bar is only redrawn two
                        // seconds later.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> updateHardwareConnected(), 2000);

                        // Dongle connected toast, only shown when developer features are enabled
                        develToast("Dongle connected");
                    }
                }

                private void develToast(String txt) {
                    if (R10KApplication.globalDeveloperFeatureEnable()) Toast.makeText(R10kHomeScreen.this, txt, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void disableDongleStatus(boolean isChange) {
        RelativeLayout dongle_status = findViewById(R.id.go_merge_logo_bar);

        // true hides the status bar; false shows it.
        if (isChange) {
            dongle_status.setVisibility(View.GONE);
        } else {
            dongle_status.setVisibility(View.VISIBLE);
        }
    }

    // Updates the dongle connection status shown in the top bar
    private void updateHardwareConnected() {
        GuiWidget widget = widgetStack.currentWidget();
        if (widget != null) {
            widget.onHardwareConnected(connectedState);

            TextView connectedTextView = ((TextView) findViewById(R.id.homescreen_top_bar_hardware_connected_text));
            ImageView connectedImageView = ((ImageView) findViewById(R.id.homescreen_top_bar_hardware_connected_icon));
            connectscreenBatteryLevel = findViewById(R.id.battery_layout);

            TextView infoText = findViewById(R.id.dongle_info_new);
                // Each refresh replaces the previous click listener, so only one is active.
                infoText.setOnClickListener(v -> {
                    showInfoDialog();
                });

            // If the top bar views are missing, only the widget is notified.
            if (connectedTextView != null && connectedImageView != null) {
                // The status is only shown for the remote app.
                if (widget.getAppKind() == GuiWidget.App.REMOTE) {
                    if (isConnectedUsingDemo()) {
                        connectedTextView.setText(R.string.dashboard_demomode);
                        connectedImageView.setImageResource(R.drawable.connect_hardware_connected_icon);
                        connectedTextView.setTypeface(null, Typeface.BOLD);
                        infoText.setVisibility(View.INVISIBLE);
                        connectedImageView.setVisibility(View.VISIBLE);
                        connectedTextView.setVisibility(View.VISIBLE);
                    } else {
                        //Track dongle icon appears in view
                        TrackerUtils.getTrackerInstance().trackPage("DongleIconShown");

                        // Set text
                        if (isConnectedUsingBLE()) {
                            connectedTextView.setText(R.string.connectscreen_BLE_interface_connected);
                        } else {
                            connectedTextView.setText(connectedState ? R.string.connectscreen_mobile_interface_connected : R.string.connectscreen_mobile_interface_disconnected);
                        }
                        // Set image
                        connectedImageView.setImageResource(connectedState ? R.drawable.connect_hardware_connected_icon : R.drawable.connect_hardware_not_connected_icon);
                        // Set font
                        connectedTextView.setTypeface(null, Typeface.NORMAL);
                        connectedImageView.setVisibility(View.VISIBLE);
                        connectedTextView.setVisibility(View.VISIBLE);

                        // The update check, version storage and battery display all depend on the
                        // connected branch.
                        if (connectedState) {
                            setConnectBusDongle(connectedState);
                            infoText.setVisibility(View.VISIBLE);
                            String dongle_version = getDongleVersionString();
                            if (isDongleUpdateAvailable()) {
                                infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dongle_red, 0);
                                // Avoid showing the update dialog every time the icon turns red
                                if ((R10KPreferences.getUpdateTimeStamp().equalsIgnoreCase("")) || dayDifferencebwTwoDate(R10KPreferences.getUpdateTimeStamp(), getCurrentTime()) >= 0) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                                    // The timestamp is written before any dialog opens, and the
                                    // order matters. showInfoDialog calls updateHardwareConnected
                                    // again, and the new stamp sits two days ahead, which gives a
                                    // day difference of -2. That stops this branch from opening
                                    // the dialog a second time.
                                    R10KPreferences.setUpdateTimeStamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
                                    if(isMI301V2()){
                                        showInfoDialog();
                                    }else{
                                        if (!dongleUpdateDialog) {
                                            showDongleUpdate();
                                        }
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(dongle_version) &&
                                        dongle_version.contains("(")) {
                                    // Drops a bracketed suffix, so "1.2.3 (x)" becomes "1.2.3". A
                                    // string starting with "(" gives an empty first part.
                                    String[] split = dongle_version.split("\\(");
                                    if (split.length > 0) {
                                        dongle_version = split[0].trim();
                                    }
                                }
                                // An empty or one-character version is never stored and leaves the
                                // icon unchanged.
                                if(dongle_version.length() > 1) {
                                    // Remember the current dongle version
                                    R10KPreferences.setUpdateDongleVersion(dongle_version);
                                    infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dongle_green, 0);
                                }
                            }

                            int batteryPercentage = getDongleBatteryLevel();

                            // When the context's version string has only one character, the
                            // trimmed local copy is matched instead.
                            if (guiContext.getDongleVersionString().length() == 1) {
                                isDongleVersion = LdmUtils.isDongleFirmwareVerionMatched(dongle_version);
                            } else {
                                isDongleVersion = LdmUtils.isDongleFirmwareVerionMatched(guiContext.getDongleVersionString());
                            }
                            // Both -1 and 0 hide the battery; it shows only for a positive level
                            // on matching firmware.
                            if (batteryPercentage != -1 && batteryPercentage > 0 && isDongleVersion) {
                                isDongleVersion210 = true;
                                connectscreenBatteryLevel.setVisibility(View.VISIBLE);
                                getBatteryLevelIndicator(batteryPercentage);
                                Log.i("R10kHomeScreen", "Dongle VERSION VISIBLE:");
                            } else {
                                isDongleVersion210 = false;
                                connectscreenBatteryLevel.setVisibility(View.GONE);
                                Log.i("R10kHomeScreen", "Dongle VERSION GONE:");
                            }
                        } else {
                            setConnectBusDongle(connectedState);
                            isDongleVersion210 = false;
                            // Cleared on disconnect so the update dialog can be offered again
                            // after the next connection. Any open update or info popup is closed.
                            dongleUpdateDialog = false;

                            connectscreenBatteryLevel.setVisibility(View.GONE);
                            infoText.setVisibility(View.INVISIBLE);
                            if (pDongleUpdate != null && pDongleUpdate.isShowing()) {
                                pDongleUpdate.dismiss();
                                pDongleUpdate = null;
                            }
                            if (pDongleInfo != null && pDongleInfo.isShowing()) {
                                pDongleInfo.dismiss();
                                pDongleInfo = null;
                            }
                            Log.i("R10kHomeScreen", "Dongle VERSION GONE:");
                        }
                    }
                } else {
                    connectedImageView.setVisibility(View.INVISIBLE);
                    connectedTextView.setVisibility(View.INVISIBLE);
                    connectscreenBatteryLevel.setVisibility(View.INVISIBLE);
                    infoText.setVisibility(View.INVISIBLE);
                    Log.i("R10kHomeScreen", "Dongle VERSION INVISIBLE:");
                }

                // For MI301 V2 the top bar is refreshed again every two seconds for as long as the
                // battery layout is not visible.
                if (isMI301V2() && connectscreenBatteryLevel.getVisibility() != View.VISIBLE) {
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            updateHardwareConnected(), 2000);
                }
            }
        }
    }

    private String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    /**
     * Both dates must use the same "yyyy-MM-dd HH:mm:ss" pattern that getCurrentTime and the
     * stored update stamp use.
     */
    public long dayDifferencebwTwoDate(String date1, String date2) {
        Date d1 = null, d2 = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d1 = format.parse(date1);
            d2 = format.parse(date2);
        } catch (ParseException e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        if (d1 != null && d2 != null) {
            long diff = d2.getTime() - d1.getTime();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms per day, which fits in an int. The result counts
            // whole days from date1 to date2, truncated toward zero, so 47 hours ago gives -1.
            long days = diff / (24 * 60 * 60 * 1000);
            long hrs = diff % (24 * 60 * 60 * 1000);
            return days;
        }
        // Returned when either string does not parse as "yyyy-MM-dd HH:mm:ss".
        return -1;
    }

    private void showErrDialogGSC(String msg, GeniTelegram lastSentTel, GeniTelegram lastReceivedTel) {

        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View viewForm = layoutInflater.inflate(R.layout.dialog_dongle_update, findViewById(R.id.r10k_dialog_background));

            pDongleInfo = new PopupWindow(
                    viewForm,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            pDongleInfo.setBackgroundDrawable(new BitmapDrawable());
            pDongleInfo.setTouchable(true);
            pDongleInfo.setFocusable(false);
            pDongleInfo.setOutsideTouchable(false);
            pDongleInfo.showAtLocation(viewForm, Gravity.CENTER, 0, 0);

            TextView title = viewForm.findViewById(R.id.r10k_dialog_title);
            title.setText(this.getResources().getString(R.string.general_error));

            TextView message = viewForm.findViewById(R.id.dongle_update_info);

            message.setText(" ");
            // Both telegrams give a full description. Only a sent telegram gives a retry message.
            // Neither gives msg alone, or an empty text when msg is empty.
            if (lastReceivedTel != null && lastSentTel != null)
                message.setText("Description: " + msg + "\nLast telegram sent: < " + lastSentTel + " > \nLast telegram received : < " + lastReceivedTel + " > ");
            else if (lastSentTel != null)
                message.setText(msg + ".\nGSC file transfer failed. Please try again.");
            else if (msg.length() > 0)
                message.setText("Description:" + msg);
            else
                message.setText("");


            Button plButt = viewForm.findViewById(R.id.r10k_ok);
            plButt.setOnClickListener(v -> {
                if (pDongleInfo != null) {
                    pDongleInfo.dismiss();
                }
                pDongleInfo = null;
                // OK always cancels the GSC transfer and clears the enable flag. The
                // production-setup path re-enables the GUI instead of finishing the widget.
                GscTransferProgressWidget.cancelTransfer = true;
                if (ProductionSetupDetailsWrapper.isFromProductionsetup()) {
                    GscTransferProgressWidget.isGSCTransferEnable = false;
                    ProductionSetupDetailsWrapper.setFromProductionsetup(false);
                    guiContext.setDisableEntireGui(false);
                } else {
                    GscTransferProgressWidget.isGSCTransferEnable = false;
                    guiContext.widgetFinished();
                }
            });
        } catch (Exception v) {
            Log.e("Error", Objects.requireNonNull(v.getMessage()));
        }
    }

    /**
     * A trimmed "-" counts as no version, the same as null.
     */
    public boolean isVersionNotNull(String version) {
        return version != null && !version.trim().equalsIgnoreCase("-");
    }

    public boolean isMI301ForceUpdate() {
        if(!isMI301V2()) {
            return false;
        }
        String current_version = getDongleVersionString();
        String current_BLE_version = getBLEVersion();
        // Both the dongle version and the BLE version are compared with "6.0.0".
        boolean isDongleDiffers = checkIsVersionDiff(current_version, "6.0.0");
        boolean isBLEDiffer = checkIsVersionDiff(current_BLE_version, "6.0.0");
        // A forced update needs a present version that checkIsVersionDiff reports as different. A
        // null or "-" version never forces one, and non-V2 dongles never do.
        if(isVersionNotNull(current_version) && isDongleDiffers) {
            return isDongleDiffers;
        } else if(isVersionNotNull(current_BLE_version) && isBLEDiffer) {
            return isBLEDiffer;
        } else {
            return false;
        }
    }

    protected void showInfoDialog(){
        TrackerUtils.getTrackerInstance().trackEvent("DongleIconClicked");
        showInfoDialog(isMI301ForceUpdate());
    }

    protected void showInfoDialog(boolean isMandatoryUpate) {
        // Runs first so isDongleVersion, the battery layout and the icon are refreshed before the
        // dialog reads them below.
        updateHardwareConnected();
        //Track Dongle information dialog appears
        TrackerUtils.getTrackerInstance().trackPage("DongleInformationDialogShown");
        try {
            // Any open popup held in pDongleInfo, including the GSC error dialog, is closed first.
            // That keeps at most one popup in this field.
            if (pDongleInfo != null) {
                pDongleInfo.dismiss();
                pDongleInfo = null;
            }
            // Always true here, because the block above nulls the field.
            if (pDongleInfo == null) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View viewForm = layoutInflater.inflate(R.layout.r10k_dialog_info, findViewById(R.id.r10k_dialog_background));

                pDongleInfo = new PopupWindow(
                        viewForm,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                pDongleInfo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pDongleInfo.setTouchable(true);
                pDongleInfo.setFocusable(false);
                pDongleInfo.setOutsideTouchable(false);
                pDongleInfo.showAtLocation(viewForm, Gravity.CENTER, 0, 0);

                TextView dongleVersion = viewForm.findViewById(R.id.dongle_version_values);
                TextView dongleName = viewForm.findViewById(R.id.dongle_name_values);
                TextView dongleBatteryPercentage = viewForm.findViewById(R.id.battery_percentage);
                String readDongleName = readDongleName();
                String version = getDongleVersionString();
                int dongleBatteryPercentage1 = getDongleBatteryLevel();
                // Hide the temporary button row
                LinearLayout ll=(LinearLayout)viewForm.findViewById(R.id.r10k_dialog_buttons_temp);
                ll.setVisibility(View.GONE);

                if (getDongleVersionString().length() == 1) {
                    dongleVersion.setText(version);

                    if (!TextUtils.isEmpty(readDongleName)) {
                        dongleName.setText("Soldarel " + readDongleName);
                    } else {
                        dongleName.setText("-");
                    }

                    // For old-format version strings the battery is only shown when the firmware
                    // matched in updateHardwareConnected.
                    if (isDongleVersion) {
                        if (!isDongleVersion210 && dongleBatteryPercentage1 != -1 && dongleBatteryPercentage1 > 0) {
                            isDongleVersion210 = true;
                            connectscreenBatteryLevel.setVisibility(View.VISIBLE);
                            getBatteryLevelIndicator(dongleBatteryPercentage1);
                            Log.i("R10kHomeScreen", "Dongle VERSION VISIBLE:");
                        }
                        // Levels above 100 are shown as "100 %".
                        if (dongleBatteryPercentage1 <= 100) {
                            dongleBatteryPercentage.setText(dongleBatteryPercentage1 + " %");
                        } else {
                            dongleBatteryPercentage.setText("100 %");
                        }
                    } else {
                        dongleBatteryPercentage.setText("-");
                    }
                } else {
                    dongleVersion.setText(getDongleVersionString());

                    //Show already existing name for dongle, if any
                    if (readDongleName() != null && readDongleName().length() > 0) {
                        dongleName.setText("Soldarel " + readDongleName());
                    } else {
                        dongleName.setText("-");
                    }

                    if (getDongleBatteryLevel() != -1 && isDongleVersion) {
                        if (getDongleBatteryLevel() <= 100) {
                            dongleBatteryPercentage.setText(getDongleBatteryLevel() + " %");
                        } else {
                            dongleBatteryPercentage.setText("100 %");
                        }

                    } else {
                        dongleBatteryPercentage.setText("-");
                    }
                }

                Button plButt = viewForm.findViewById(R.id.r10k_dialog_ok);
                plButt.setVisibility(View.VISIBLE);
                plButt.setOnClickListener(v -> {
                    //Track dongle information dialog Ok clicked
                    TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogOkClicked");
                    pDongleInfo.dismiss();
                    pDongleInfo = null;
                });
                Button updateButt = viewForm.findViewById(R.id.r10k_dialog_update);
                View spacer = viewForm.findViewById(R.id.r10k_dialog_two_button_spacer);
                if (isMI301V2()) {
                    // For MI301 V2 the name is shown without the "Soldarel " prefix, overriding
                    // the text set above.
                    if (readDongleName != null && readDongleName.length() > 0) {
                        dongleName.setText(readDongleName);
                    }
                    TextView ble_sw_version_value = viewForm.findViewById(R.id.ble_sw_version_value);
                    View ble_version_layout = viewForm.findViewById(R.id.ble_version_layout);
                    ble_version_layout.setVisibility(View.VISIBLE);
                    TextView dongle_hw_version_value = viewForm.findViewById(R.id.dongle_type_values);
                    dongle_hw_version_value.setText("MI301M02");
                    String current_BLE_version = getBLEVersion();
                    ble_sw_version_value.setText(current_BLE_version);
                    if (isBleDongleUpdateAvailable(current_BLE_version, version)) {
                        updateButt.setVisibility(View.VISIBLE);
                        spacer.setVisibility(View.VISIBLE);
                        // Change update button to Mandatory update button text and hide OK button
                        if(isMandatoryUpate) {
                            updateButt.setText(R.string.mi301v2_mandatory_update);
                            plButt.setVisibility(View.GONE);
                        }
                        updateButt.setOnClickListener(v -> {
                            //Track dongle information dialog update clicked
                            if(isMandatoryUpate) {
                                TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogMandatoryUpdateclicked");
                            }else{
                                TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogUpdateClicked");
                            }
                            pDongleInfo.dismiss();
                            pDongleInfo = null;
                            boolean renesasUpdateAvailable = isRenesasUpdateAvailable(version);
                            boolean isBleUpdateAvailable = isBleUpdateAvailable(current_BLE_version);
                            // The BLE firmware update takes priority and is told whether the
                            // Renesas update is also needed. Otherwise only the Renesas update
                            // runs.
                            if(isBleUpdateAvailable) {
                                guiContext.enterGuiWidget(new MIFirmwareUpdateWidget(guiContext, 10, BLEUtils.getInstance(), renesasUpdateAvailable));
                            } else {
                                guiContext.enterGuiWidget(new MIRenesasUpdateWidget(guiContext, 10, BLEUtils.getInstance(), isBleUpdateAvailable));
                            }
                        });
                    }
                } else if (checkIsVersionDiff(version, R10KPreferences.getUpdateDongleVersion())) {
                    updateButt.setVisibility(View.VISIBLE);
                    spacer.setVisibility(View.VISIBLE);
                    updateButt.setOnClickListener(v -> {
                        //Track dongle information dialog update clicked
                        TrackerUtils.getTrackerInstance().trackEvent("DongleInformationDialogUpdateClicked");
                        pDongleInfo.dismiss();
                        pDongleInfo = null;
                        showDongleUpdate();
                    });
                } else {
                    // The spacer is hidden with the button so the OK button stands alone.
                    updateButt.setVisibility(View.GONE);
                    spacer.setVisibility(View.GONE);
                }
            }
        } catch (Exception v) {
            Log.e("Error", Objects.requireNonNull(v.getMessage()));
        }
    }

    private void renesasUpdateClicked(View v) {
        pDongleInfo.dismiss();
        pDongleInfo = null;
        guiContext.enterGuiWidget(new MIRenesasUpdateWidget(guiContext, 10, BLEUtils.getInstance(), false));
    }

    private void firmwareUpdateClicked(View v) {
        pDongleInfo.dismiss();
        pDongleInfo = null;
        guiContext.enterGuiWidget(new MIFirmwareUpdateWidget(guiContext, 10, BLEUtils.getInstance(), false));
    }
    /**
     * True when either the BLE firmware or the Renesas version differs from "6.0.0".
     */
    private boolean isBleDongleUpdateAvailable(String ble_firmware_version, String current_dongle_version) {
        return isBleUpdateAvailable(ble_firmware_version) || isRenesasUpdateAvailable(current_dongle_version);
    }

    private boolean isBleUpdateAvailable(String ble_firmware_version) {
        return checkIsVersionDiff(ble_firmware_version, "6.0.0");
    }

    private boolean isRenesasUpdateAvailable(String current_dongle_version) {
        return checkIsVersionDiff(current_dongle_version, "6.0.0");
    }

    private String getBLEVersion() {
        BleHandler bleHandlerInstance = BLEUtils.getInstance().getBleHandler(guiContext);
        if(bleHandlerInstance != null && bleHandlerInstance.getConnectedGFBGateway() != null && bleHandlerInstance.getConnectedGFBGateway().getDeviceInformation() != null) {
            String info = (String) bleHandlerInstance.getConnectedGFBGateway().getDeviceInformation().get("Software Revision String");
            if(info != null) {
                // Keeps only the last five characters; a revision ending in "6.0.0" gives "6.0.0".
                // A string shorter than five characters throws StringIndexOutOfBoundsException.
                return info.substring(info.length() - 5);
            }
        }
        // An empty string means no gateway, no device information or no revision entry.
        return "";
    }

    /**
     * MI301 V2 compares both versions against "6.0.0". Other dongles compare against the version
     * last stored as current.
     */
    private boolean isDongleUpdateAvailable() {
        if(isMI301V2()) {
            return isBleDongleUpdateAvailable(getBLEVersion(), guiContext.getDongleVersionString());
        }
        return checkIsVersionDiff(guiContext.getDongleVersionString(), R10KPreferences.getUpdateDongleVersion());
    }
}
