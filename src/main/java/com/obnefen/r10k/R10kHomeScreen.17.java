package com.obnefen.r10k;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.garrilio.bold.boldchat.visitor.api.Chat;
import com.garrilio.bold.boldchat.visitor.api.EndedReason;
import com.garrilio.bold.boldchat.visitor.api.PostChat;
import com.garrilio.bold.boldchat.visitor.api.PreChat;
import com.garrilio.bold.boldchat.visitor.api.UnavailableForm;
import com.garrilio.core.Chatter;
import com.garrilio.core.FormResults;
import com.garrilio.core.UnavailableReason;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.location.FetchAddressIntentJob;
import com.obnefen.r10k.ggg.ExtendedWarrantyOfflineProductWatcher;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MixItDashboardWidget;
import com.obnefen.r10k.gui.ProductSetupWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.SettingsWidget;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.multipump.BusConnectionChooserWidget;
import com.obnefen.r10k.gui.assist.multipump.ConfirmBusSelectionPumpWidget;
import com.obnefen.r10k.gui.assist.multipump.SelectBusConnectionPumpWidget;
import com.obnefen.r10k.gui.freemonitoring.FreeMonitoringSetup;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupGuiContextDelegateXconnect;
import com.obnefen.r10k.gui.io.AbstractCIOWidget;
import com.obnefen.r10k.gui.mixit.firmware.OfflineFirmwareUpdate;
import com.obnefen.r10k.gui.mixit.firmware.OfflineStatusHandling;
import com.obnefen.r10k.gui.mixit.license.ActivationCodeWidget;
import com.obnefen.r10k.gui.mixit.license.UnlockPackage;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventScheduleWidgetMixit;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.product_data.ProductDataLauncherWidget;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import java.security.SecureRandom;
import java.util.Date;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener,
        AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private GeniDevice currentDevice;
    public Location location;
    private final LocationProviderFindings locationProviderFindings;
    private final AddressResultReceiver mResultReceiver;
    private final GuiContext guiContext;
    private int versionCode;
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    private AzureLoginProcess mAzureLoginProcess;

    protected void startGeocodeIntentService(Location location) {
        Intent intent = new Intent(getApplicationContext(), FetchAddressIntentJob.class);
        // These extra keys must match the ones FetchAddressIntentJob reads, or it gets no receiver
        // or location.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", location);
        FetchAddressIntentJob.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * The fields are written only by AddressResultReceiver and stay null until the first result
     * arrives.
     */
    public static class LocationProviderFindings {
        String city;
        String street;

        public String getAddressStreet() {
            return street;
        }

        public String getAddressPostalCode() {
            return postalCode;
        }

        String postalCode;

        public String getAddressCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        String country;

        @Override
        public String toString() {
            return "LocationProviderFindings{" +
                    "city='" + city + '\'' + ", street='" + street + '\'' +
                    ", postalCode='" + postalCode + '\'' + ", country='" + country + '\'' +
                    '}';
        }
    }

    class AddressResultReceiver extends ResultReceiver {
        /**
         * The handler decides which thread onReceiveResult runs on.
         */
        private AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Bundle.getString gives null for a missing key, so any of these fields may be null.
            // The resultCode is not checked.
            String address1 = resultData.getString("STREET");
            String address2 = resultData.getString("CITY");
            String address3 = resultData.getString("POSTALCODE");
            final String address4 = resultData.getString("COUNTRY");
            android.util.Log.d("R10kHomeScreen", "onReceiveResult: location/address: " + address1 +
                    ", " + address2 + ", " + address3 + ", " + address4);
            locationProviderFindings.street = address1;
            locationProviderFindings.city = address2;
            locationProviderFindings.postalCode = address3;
            // Country and postal code are stored in preferences before the offline product scan
            // starts below.
            R10KPreferences.setCountryAndPostalCode(address4, address3);
            locationProviderFindings.country = address4;
            ExtendedWarrantyOfflineProductWatcher.Companion.getInstance(guiContext).scanForOfflineProducts();
        }
    }

    public class Pos {
        float lat;
        float lon;

        private void setLat(float lat) {
            this.lat = lat;
        }

        public void setLon(float lon) {
            this.lon = lon;
        }

    }

    public interface FirmwareCallBack {
        void onSuccess();
    }

    public void initialSetupCancelDialog(final GuiContext context) {

        TrackerUtils.getTrackerInstance().trackPage("cancelSetupAlertShown");
        final Dialog builder = new Dialog(context.getContext());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog, so every path out goes through
        // one of the buttons below.
        builder.setCancelable(false);
        builder.setContentView(R.layout.mixit_initialsetup_dialog);
        builder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView cancel = builder.findViewById(R.id.img_popup_close);
        TextView later = builder.findViewById(R.id.txt_setup_later);
        TextView textTitle = builder.findViewById(R.id.tv_popup_title);

        TextView msg = builder.findViewById(R.id.dialogMsg);
        later.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        textTitle.setText(context.getContext().getString(R.string.mixit_cancel_initial_setup_title));
        later.setText(context.getContext().getString(R.string.mixit_cancel_initial_setup_button));
        // Html collapses plain newlines, so they are turned into <br/> to keep the message's line
        // breaks.
        msg.setText(Html.fromHtml(context.getContext().getString(R.string.mixit_cancel_initial_setup_msg).replace("\n", "<br/>"), Html.FROM_HTML_MODE_COMPACT));

        Button continueSetup = builder.findViewById(R.id.dialog_yes);
        continueSetup.setText(context.getContext().getString(R.string.button_continue_setup));
        // Set up the positive button
        continueSetup.setOnClickListener(view -> {
            builder.dismiss();
        });


        View.OnClickListener positiveListener = v -> {
            TrackerUtils.getTrackerInstance().trackPage("continueSetupClicked");
            // setDeligateCall walks the delegate list without a null check, so the check has to
            // happen here.
            if (guiContext.getListDelegate() != null) {
                setDeligateCall();
            }
            Utils.getInstance().resetFromScreenOption();

            guiContext.afterInitialSetup();
            builder.dismiss();

        };
        builder.show();
        later.setOnClickListener(positiveListener);
        cancel.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackPage("cancelSetupClicked");
            Utils.getInstance().resetFromScreenOption();
            builder.dismiss();
        });
    }

    public void showInitialSetupCancelDialog(String uiString) {

        TrackerUtils.getTrackerInstance().trackPageWithParam("quiteSetupDialogShown", "quiteSetupDialogNavigate");
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setCancelable(false);
        builder.setContentView(R.layout.dialog_cancel);
        TextView messageTitle = builder.findViewById(R.id.r10k_dialog_create_pincode);
        TextView textTitle = builder.findViewById(R.id.tv_dialog_title);
        Button dialogNo = builder.findViewById(R.id.motor_dialog_no);
        Button dialogYes = builder.findViewById(R.id.motor_dialog_yes);
        ImageView cancel = builder.findViewById(R.id.r10k_dialog_dismiss);
        textTitle.setText(getResources().getString(R.string.xconnect_quit_setup));
        messageTitle.setText(uiString);
        dialogNo.setText(getResources().getString(R.string.No));
        dialogYes.setText(getResources().getString(R.string.xconnect_quit_setup));

        dialogNo.setOnClickListener(view -> {
            builder.dismiss();
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("noClicked", "widgetName", "quitSetup");
        });

        dialogYes.setOnClickListener(v -> {
            builder.dismiss();
            // The initial setup is ended before the current widget is popped and the xconnect
            // delegate is dropped.
            guiContext.afterInitialSetup();
            widgetFinished(true, true);
            if (guiContext.getListDelegate() != null) {
                for (GuiContextDelegate delegate : guiContext.getListDelegate()) {
                    if (delegate instanceof InitialSetupGuiContextDelegateXconnect) {
                        // This removes the first xconnect setup delegate and stops at once,
                        // because the loop cannot safely continue after the list has changed.
                        guiContext.getListDelegate().remove(delegate);
                        break;
                    }
                }
            }
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("quitSetupClicked", "widgetName", "quitSetup");

        });
        cancel.setOnClickListener(v -> {
            builder.dismiss();
            TrackerUtils.getTrackerInstance().trackEventWithParam("crossClicked", "quitSetupPopupClose");
        });
        builder.show();
    }

    private void ROLinkHardwareBackPress() {
        R10kDialog builder = DialogUtils.getInstance().ROLinkHardwareBackPress(guiContext);
        builder.setYesListener(() -> {

            closeCurrentWidget();
            // After the widget closes, the ROLink flag is cleared and service unlock is marked.
            // apply() writes asynchronously.
            SharedPreferences.Editor editor = getSharedPreferences("TABPREFERENCE", MODE_PRIVATE).edit();
            editor.putBoolean("ISROLINK", false);
            editor.putBoolean("IS_ROSERVICEUNLOCK", true);
            editor.apply();
            builder.hide();
        });
        builder.setNoListener(builder::hide);
        builder.showDarkBg(R.color.go_merge_dark_transparent);
    }

    public void sendLogFileOnDisconnect() {
        // Logs are sent only for a real pump connection and never in demo mode.
        if (!isConnectedUsingDemo() && isConnectedToPump()) {
            getClassIdForBigData(currentDevice.getDeviceState(), "OnDisconnect");
        }
    }

    /**
     * The shared id is cleared, but the new value is only returned and not stored. The result is 5
     * characters from a 62-symbol alphabet, which gives 62^5 = 916,132,832 possible ids.
     */
    private String resetAndCreateRandomUniqueId() {
        R10KApplication.randomUniqueId = "";
        String dictionary = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rng = new SecureRandom();
        StringBuilder sb = new StringBuilder(5);
        for (int i = 0; i < 5; i++) {
            sb.append(dictionary.charAt(rng.nextInt(dictionary.length())));
        }
        return sb.toString();
    }

    private void setDeligateCall() {
        // Only the first MixitGuiContextDelegate is handled. The break right after the remove is
        // required, because going on with a for-each after removing from a standard list throws
        // ConcurrentModificationException.
        for (GuiContextDelegate delegate : guiContext.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                MixitGuiContextDelegate guiContextDelegate = (MixitGuiContextDelegate) delegate;
                if (guiContextDelegate.isApplicationTypeWritten()) {
                    // The previous application type and control mode are written back together in
                    // one request set. If the type was never written, the widget is just closed.
                    LdmRequestSet writeSet = setLdmRequest(new LdmRequestSet(), LdmUris.MIXIT_APPLICATION_TYPE, guiContextDelegate.getPreviousValue());
                    writeSet = setLdmRequest(writeSet, LdmUris.CONTROLMODE, guiContextDelegate.getPreviouscontrolMode());
                    setClass10Value(writeSet);
                } else {
                    widgetFinished(true, true);
                }
                guiContext.getListDelegate().remove(delegate);
                break;
            }
        }
    }

    private boolean checkPumpSession() {

        // True when the top widget is any of the four offline-firmware or license screens.
        return widgetStack != null && widgetStack.currentWidget() instanceof OfflineStatusHandling ||
                widgetStack != null && widgetStack.currentWidget() instanceof OfflineFirmwareUpdate ||
                widgetStack != null && widgetStack.currentWidget() instanceof ActivationCodeWidget ||
                widgetStack != null && widgetStack.currentWidget() instanceof UnlockPackage;
    }

    public Location getLocation() {
        return location;
    }

    public void gotoSettings() {
        if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {
            // This only acts for Mixit. Widgets are popped until SettingsWidget is on top, and
            // then that widget is finished as well. If no SettingsWidget is found, the whole stack
            // is emptied. Each pass must shrink the stack, or the loop never ends.
            while (!widgetStack.isEmpty()) {
                final GuiWidget widget = widgetStack.currentWidget();
                if (widget instanceof SettingsWidget) {
                    guiContext.widgetFinished();
                    break;
                }
                widgetFinished(true, true);
            }
        }
    }

    public void startAlarm() {
        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Repeats every 10000 ms, with the first firing right away, and wakes the device because
        // it uses RTC_WAKEUP. It fires whatever pendingIntent holds at call time, and cancelAlarm
        // cancels that same intent, so pendingIntent must not be swapped between the two calls.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10000, pendingIntent);
        android.util.Log.d("chatAvailable", "Availability: Alarm started");
    }

    public void cancelAlarm() {
        // The manager is only set by startAlarm, so cancelling before any start does nothing.
        if (manager != null) {
            manager.cancel(pendingIntent);
            android.util.Log.d("chatAvailable", "Availability: Alarm Cancelled");
        }
    }

    public void gotoOtherSettings() {
        // This unwinds the same way, but stops at FreeMonitoringSetup and finishes it too.
        while (
                !widgetStack.isEmpty()) {
            final GuiWidget widget = widgetStack.currentWidget();
            if (widget instanceof FreeMonitoringSetup) {
                guiContext.finishWidget();
                break;
            }
            widgetFinished(true, true);
        }
    }

    public boolean isMixitDashboard() {
        // True only when the dashboard is the single widget on the stack, not when it sits below
        // other screens.
        return widgetStack != null && widgetStack.size() == 1 && widgetStack.currentWidget() instanceof MixItDashboardWidget;
    }

    public void gobackSettings() {
        // Unlike gotoSettings, this leaves SettingsWidget on top and does not finish it.
        while (!widgetStack.isEmpty()) {
            final GuiWidget widget = widgetStack.currentWidget();
            if (widget instanceof SettingsWidget) {
                break;
            }
            widgetFinished(true, true);
        }
    }

    private void showCIOCancelDialog(final AbstractCIOWidget cio) {
        R10kDialog dialog = DialogUtils.getInstance().showCIOCancelDialog(guiContext,
                R.string.general_cancel_setup, R.string.lclcd_cancel_setup_alert_text);
        dialog.setYesListener(() -> {
            // The CIO widget is recycled before it is taken off the stack.
            cio.recycle();
            guiContext.widgetFinished();
        });
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    private void showDialogStore() {
        R10kDialog builder = DialogUtils.getInstance().showDialogStore(guiContext);
        builder.setYesListener(() -> {

            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + appPackageName)));
            } finally {
                callFinish();
            }
        });
        builder.show();
    }

    private void productDataDialog() {
        TrackerUtils.getTrackerInstance().trackPage("productionSetUpPopupLaunched");
        android.util.Log.d("R10kHomeScreen", "TrackingPage.productionSetUpPopupLaunched : productionSetUpPopupLaunched");
        R10kDialog dialog = DialogUtils.getInstance().productDataDialog(guiContext);
        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("proceedClicked");
            android.util.Log.d("R10kHomeScreen", "TrackingEvent.proceedClicked: proceedClicked");
            dialog.hide();
            ProductSetupWidget.fromAdvanced = false;
            enterGuiWidget(new ProductDataLauncherWidget(guiContext, "lclcd_production_setup", 300000), true);
        });

        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("skipClicked");
            android.util.Log.d("R10kHomeScreen", "TrackingEvent.skipClicked: skipClicked");
            dialog.hide();
            // Skipping and closing both lead on to the LCLCD initial setup check.
            checkForLCLCDInitialSetup();
        });
        dialog.setCloseListener(() -> {
            dialog.hide();
            checkForLCLCDInitialSetup();
        });
        dialog.show();
    }

    private void deleteEvent() {
        R10kDialog dialog = DialogUtils.getInstance().deleteEvent(guiContext);
        dialog.setCenterButton1Listener(() -> {
            GuiWidget widget = widgetStack.currentWidget();
            // Events are deleted only when the schedule widget is on top. Otherwise the dialog
            // just hides.
            if (widget instanceof EventScheduleWidgetMixit) {
                ((EventScheduleWidgetMixit) widget).deleteEvents();
            }
            dialog.hide();
        });
        dialog.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The login process may not exist yet, so the start is forwarded only when it is present.
        if (mAzureLoginProcess != null) {
            mAzureLoginProcess.onStart(getIntent());
        }
    }


    private boolean isBusConnectionWidget() {
        // This cast throws ClassCastException unless the top widget is an AbstractAssistWidget, so
        // callers must only use it on assist screens.
        AbstractAssistWidget assistWidget = (AbstractAssistWidget) widgetStack.currentWidget();

        return assistWidget != null && assistWidget.getCurrentAssistWidget() != null &&
                (assistWidget.getCurrentAssistWidget().getWidget() instanceof BusConnectionChooserWidget ||
                        assistWidget.getCurrentAssistWidget().getWidget() instanceof SelectBusConnectionPumpWidget ||
                        assistWidget.getCurrentAssistWidget().getWidget() instanceof ConfirmBusSelectionPumpWidget);
    }

    private void addCloudDemoWidget() {
    }

    private void callFinish() {
        finish();
    }


    public void getVersionCode() {
        PackageManager manager = getApplicationContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            // If the lookup fails, versionCode keeps its previous value.
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.e("Error", e.getMessage());
        }

    }
    public static boolean isDifferVersion(int oV, int cV) {
        // True when oV is not greater than cV. For example (3,5) and (5,5) give true, and (6,5)
        // gives false.
        return
                oV == cV ||
                        oV < cV;
    }

    @Override
    public void chatSessionCreated(PreChat postChatDetails, Chat chat) {

    }

    @Override
    public void chatSessionUnavailable(UnavailableReason unavailableReason, UnavailableForm unavailableForm, Chat chat) {

    }

    @Override
    public void chatAccepted(long sessionId, Chatter chatter) {

    }

    @Override
    public void queuePositionUpdate(int queuePosition, boolean showPosition) {

    }

    @Override
    public void messageReceived(String sender, long sessionId, String message, Date sentTime) {

    }

    @Override
    public void chatSessionEnded(EndedReason endedAction, PostChat postChatDetails, Chat chatMessages) {

    }

    @Override
    public void chatSessionError(int errorCode, String errorMessage, Object payloadObject) {

    }

    @Override
    public void formSubmissionResult(FormResults results) {

    }

    @Override
    public void operatorChanged(Chatter operator) {

    }

    @Override
    public void operatorTyping(boolean typing) {

    }

    /**
     * For example (15,30) and (0,255) pass, while (15,45) and (16,30) fail.
     */
    private boolean isValidProductionYearAndWeek(int year, int week) {
        // Year 15 with weeks 22 to 44; 0 and 255 are accepted for both year and week
        return (
                (year == 15 || year == 0 || year == 255) &&
                        ((week >= 22 && week <= 44) || week == 0 || week == 255)
        );
    }

    @Override
    public void visitorInfoUpdated(long sessionId, Long visitorID) {

    }

    private static class CRCTask extends com.obnefen.asynctask.AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // The native library is loaded on a background thread. beefCRC is native, so calling
            // it before this load has finished throws UnsatisfiedLinkError.
            System.loadLibrary("remote-library");
            return null;
        }
    }

    private native String beefCRC(byte[] data);

    @Override
    public void onWorkerStart() {
        // An existing manager is kept. onWorkerStop clears it so that the next start fetches a
        // fresh one.
        if (ldmDeviceManager == null) {
            ldmDeviceManager = GeniServiceWorker.getDeviceManager();
        }
        updateGeniBluetooth();
    }

    @Override
    public void onWorkerStop() {
        ldmDeviceManager = null;
    }

    public void callRefreshTokenRequest() {


    }
}
