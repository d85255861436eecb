package com.obnefen.r10k;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.soldarel.blehandler.GFBGateway;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.caps.CapsProductStorage;
import com.obnefen.caps.FirstUseGuide;
import com.obnefen.caps.gui.CapsCompareWidget;
import com.obnefen.caps.gui.CapsProductCatalogueWidget;
import com.obnefen.caps.gui.CapsReplacementWidget;
import com.obnefen.caps.gui.CapsSearchWidget;
import com.obnefen.caps.gui.CapsSizingWidget;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.DutyPointWidget;
import com.obnefen.r10k.gui.FirmwareProgressUIWidget;
import com.obnefen.r10k.gui.GeniViewWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.MIFirmwareUpdateWidget;
import com.obnefen.r10k.gui.MIRenesasUpdateWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.MenuReportInfo;
import com.obnefen.r10k.gui.MotorProtectionDataSummary;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.UnderOverVoltageWidget;
import com.obnefen.r10k.gui.XconnectDashboardWidget;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.skyconappwizard.SkyconAppWizardWidget;
import com.obnefen.r10k.gui.gsc.GscProgressWidget;
import com.obnefen.r10k.gui.mixit.firmware.OfflineFirmwareUpdate;
import com.obnefen.r10k.gui.mixit.firmware.OfflineStatusHandling;
import com.obnefen.r10k.gui.mixit.license.ActivationCodeWidget;
import com.obnefen.r10k.gui.mixit.license.UnlockPackage;
import com.obnefen.r10k.gui.report.MenuReportView;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.reportv3.MixitReportWidget;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener,
        AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    public static MainWidget globalConnectPumpWidget;
    public static boolean loadSnapshotFromIntentMode;
    GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager;
    public GuiWidget globalPumpMainScreen;
    private final LdmValues currentMeasurements = new LdmValuesImpl();
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private final List<R10kDialog> currentDialogs;
    private final Timer endPumpSessionTimer;
    private final List<Runnable> backHandlers;
    private final BroadcastReceiver btDisconnectionStatus;
    private final GuiContext guiContext;
    private BluetoothAdapter bluetoothAdapter;
    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;
    private KeyboardManager keyboardManager;
    private AzureLoginProcess mAzureLoginProcess;
    private ReportStatusStorage reportStatusStorage;
    private Boolean firstUse;
    private R10kDialog systemOrPumpDialog;
    private CapsProductStorage capsProductStorage;
    private DongleRadioKeyStorage dongleRadioKeyStorage;
    boolean isFirmwareUpdateInProgress;
    private TimerTask endPumpSessionTask;
    private boolean isAppVersionDialogCalled;
    private PopupWindow pDongleInfo, pDongleUpdate;
    @Override
    protected void onPause() {

        android.util.Log.d("R10kHomeScreen", "onPause >>>> isFirmwareUpdateInProgress ::" + isFirmwareUpdateInProgress);
        AdobeTracker.getInstance().onPause();
        stopListeningForLocation();

        BTSTATE btstate = BTSTATE.CONNECTING;

        finishWidgetsThatSkipOnReturn();

        /*
         * Starts a timer, which, when it runs out will end the pump session
         * (that is, forget the pump and go back to the initial screen).
         */
        endPumpSessionTask = new TimerTask() {
            @Override
            public void run() {
                android.util.Log.d("endPumpSessionTask", "endPumpSessionTask=" + System.identityHashCode(endPumpSessionTask)
                        + ", this=" + System.identityHashCode(this));

                // Only the most recently scheduled task may end the session, in case
                // an older one still runs, for instance, after onPause+onResume+onPause
                if (endPumpSessionTask == this) {
                    // TimerTask runs on the Timer's own thread, so the session teardown is posted
                    // to the UI thread.
                    runOnUiThread(() -> {
                        // The firmware flag is read when the task fires, not when it is scheduled.
                        // An update that starts after onPause still blocks the session end.
                        if (!isFirmwareUpdateInProgress) {
                            endPumpSession();
                            disconnectDongle();
                            unbindGeniService();
                        }
                    });
                }
            }
        };
        onPauseDevice();

        try {
            int ii =guiContext.getSharedPreferences().getInt("preference.second.before.reset" ,180 );
            // The setting is in seconds, 180 by default, so the task fires after 180 × 1000 =
            // 180000 ms. The long factor keeps large settings from overflowing int. Any scheduling
            // failure is only logged, and then the session is not ended automatically.
            if (endPumpSessionTimer != null)
                endPumpSessionTimer.schedule(endPumpSessionTask, ii * 1000L);
            android.util.Log.d("endPumpSessionTask", "Scheduling endPumpSessionTask=" + System.identityHashCode(endPumpSessionTask));
        } catch (Exception e) {
            android.util.Log.d("endPumpSessionTask", "Exception ex::" + e.getMessage());
        }
        // Without a pump connection there is nothing to keep the GENI service bound for.
        if (!isConnectedToPump()) {
            unbindGeniService();
        }
        if(isMI301V2()){
            if(!isConnectedToPump()){
                guiContext.disconnectMiDongle();
            }
        }
        // super.onPause runs last, after the session timer is armed.
        super.onPause();
    }


    @Override
    public void disconnectDongle() {
        super.disconnectDongle();
    }

    /**
     * Clears the stored registration flag so initBleListActivity can register the receiver again.
     * The list-connection receiver is unregistered only when one exists.
     */
    private void unRegisterBLE(){
        if(BLEUtils.getInstance().getBleHandler(guiContext) != null) {
            if (geniDeviceManager != null && geniDeviceManager.getBleReceiver()!=null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(geniDeviceManager.getBleReceiver().getReceiver());
                R10KPreferences.setBLEReceiverRegistered(false);
                if (geniDeviceManager.getBleReceiver().getBleListConnReceiver() != null)
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(geniDeviceManager.getBleReceiver().getBleListConnReceiver());
            }
        }
    }

    /**
     * Relies on each widgetFinished call removing one widget from the stack; otherwise this loop
     * does not end.
     */
    private void finishAllWidgets(GuiWidget nextWidget) {
        while (!widgetStack.isEmpty()) {
            widgetFinished(true, false);
        }
    }

    /**
     * Supports the skipWidgetOnReturn system
     *
     * @see GuiWidget#skipWidgetOnReturn()
     */
    protected void finishWidgetsThatSkipOnReturn() {
        // Pops widgets from the top until one does not skip on return. A ConnectionProgressWidget
        // is never popped. An ActivationCodeWidget is popped only when isWidgetNeedFinish() is
        // true.
        while (!widgetStack.isEmpty()
                && widgetStack.currentWidget() != null
                && widgetStack.currentWidget().skipWidgetOnReturn()
                && !(widgetStack.currentWidget() instanceof ConnectionProgressWidget) &&
                (!(widgetStack.currentWidget() instanceof ActivationCodeWidget) || widgetStack.currentWidget().isWidgetNeedFinish())) {
            widgetFinished(true, false);
        }
    }

    /**
     * True only when a gateway is connected and reports family 0x23 with unit type 0x04. False
     * when no gateway is connected.
     */
    public boolean isMI301V2(){
        boolean flagFlow = false;
        GFBGateway gfbGateway = BLEUtils.getInstance().getConnectedGFBGateway(guiContext);
        if (gfbGateway != null) {
            GFBGateway connectedGFBGateway = BLEUtils.getInstance().getConnectedGFBGateway(guiContext);
            if (connectedGFBGateway != null) {
                byte familyType = connectedGFBGateway.getProductFamily();
                byte unitType = connectedGFBGateway.getProductUnitType();
                if ((familyType == (byte) 0x23)) {
                    if ((unitType == (byte) 0x04))
                        flagFlow = true;
                }

            }
        }

        return flagFlow;
    }

    /**
     * Disconnects the session from the pump
     */
    public void endPumpSession() {
        // Any exception is only logged, and the remaining teardown steps are skipped.
        try {
            if (mDrawerLayout != null && isDrawerVisible()) {
                mDrawerLayout.closeDrawers();
                setDisableEntireGui(false);
            }
            if (LdmUtils.isXConnect(currentMeasurements)) {

                if (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof XconnectDashboardWidget) {
                    guiContext.setPumpVentingTimeStatus(false);
                }
            }
            // Keep the pump session alive during offline firmware update and license activation.
            if ((!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof OfflineStatusHandling)
                    || (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof OfflineFirmwareUpdate
                    || (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof ActivationCodeWidget)
                    || (!widgetStack.isEmpty() && widgetStack.currentWidget() instanceof UnlockPackage))) {

                return;
            }
            AdobeTracker.getInstance().trackAdobeDisconnection();

            GscProgressWidget.isDownloadBackEnable = false;

            sendLogFileOnDisconnect();

            // The stack is emptied both before and after disconnectFromPump. This way it is empty
            // before the connect screen becomes the only widget.
            finishAllWidgets(globalConnectPumpWidget);
            disconnectFromPump();
            finishAllWidgets(globalConnectPumpWidget);

            if (widgetStack.isEmpty()) {
                widgetStack.add(globalConnectPumpWidget);
            }
            setGetRecipeResponseObj(null);

            if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                // Drop telegrams still waiting to be sent
                if (geniDeviceManager != null && geniDeviceManager.getBleReceiver() != null) {
                    geniDeviceManager.getBleReceiver().dropAllPendingTelegrams();
                }
                // MI301V2 gateways stay connected here. Other gateways are disconnected after 1000
                // ms. The gateway is looked up again then, because it may already be gone.
                if (!isMI301V2()) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
                            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                        }
                    }, 1000);
                }
            }

            buildDynamicGUI(false, false);
            keyboardManager.hideKeyboard();
            clearSerialQueue();
        } catch (Exception e) {
            android.util.Log.e("exception", String.valueOf(e.getMessage()));
        }

    }

    /*
     * Clear the send pending commands when user disconnect End pump session
     * method from application
     */
    private void clearSerialQueue() {
        GeniSerialComm serialComm = GeniServiceWorker.getGeniSerialComm();
        if (serialComm != null) {
            serialComm.clearQueue();
        }
    }

    private void resumeLogin() {
        if (mAzureLoginProcess != null && getIntent() != null && getIntent().getData() != null) {
            mAzureLoginProcess.onResult(getIntent(), null);
        }
    }

    /**
     * Login is resumed before the firmware widgets regain focus. The token refresh sits outside
     * the try, so it runs even when the block above throws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAzureLoginProcess != null) {
            mAzureLoginProcess.onResume();
        }
        guiContext.setBleOrIrConnecting(false);
        resumeLogin();
        if (widgetStack != null && widgetStack.currentWidget() != null) {
            if (widgetStack.currentWidget() instanceof MIRenesasUpdateWidget
                    || widgetStack.currentWidget() instanceof MIFirmwareUpdateWidget) {
                widgetStack.currentWidget().onGainingFocus();
            }
        }
        AdobeTracker.getInstance().onResume(getApplication());
        try {
            updatePlayServiceVersionIfNeed();
            onResume0();
            // updateLocale is called only on API level 26 and newer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                R10KApplication.updateLocale(getResources());
            }
            new DataJobUtils().startJob(getApplicationContext());
            updateDeviceSleep(R10KPreferences.getPreventDeviceSleep());
            startListeningForLocation();

        } catch
        (Exception e) {
            android.util.Log.e("R10kHomeScreen", e.getMessage(), e);
        }
        callRefreshTokenRequest();

    }

    /**
     * The flag is set before registering, so a second call never registers the same receiver
     * twice. Nothing shown here resets it.
     */
    private void registerDisconnectionStatus() {

        if (btDisconnectionStatus != null && !R10KPreferences.isBLEDisconnectReceiverRegistered()) {
            R10KPreferences.setBLEDisconnectReceiverRegistered(true);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("diconnectedstatus");
            this.registerReceiver(btDisconnectionStatus, intentFilter);
        }
    }

    /**
     * Registers the BLE receiver and starts scanning only when the device has BLE, a handler
     * exists and the adapter is enabled.
     */
    public void initBleListActivity() {
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Initializes Bluetooth adapter.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            geniDeviceManager = (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            if (BLEUtils.getInstance().getBleHandler(guiContext) != null) {
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    IntentFilter intentFilter = new IntentFilter("com.soldarel.bnp.blehandler.action.didUpdateGFBGatewayScanList");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateGFBDeviceScanList");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didConnectToGFBGateway");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didConnectToGFBDevice");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didDisconnectGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateRSSIForGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateDeviceInfoForGFPeripheral");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.errorDidOccur");
                    intentFilter.addAction("com.soldarel.bnp.blehandler.action.pairingStateChanged");

                    // The preference flag keeps the receiver from being registered twice. Scanning
                    // below still starts on every call, even when the receiver is already
                    // registered.
                    if (geniDeviceManager != null && !R10KPreferences.isBLEReceiverRegistered()) {
                        R10KPreferences.setBLEReceiverRegistered(true);
                        geniDeviceManager.setGuiContext(guiContext);
                        LocalBroadcastManager.getInstance(this).registerReceiver(geniDeviceManager.getBleReceiver().getReceiver(), intentFilter);
                    }
                    BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(guiContext);
                }
            }
        }
    }

    /**
     * All of this runs only while no pump is connected. During a firmware update the BLE receivers
     * are not set up again.
     */
    private void onResumeDevice() {


        if (!isConnectedToPump()) {
            if (!isFirmwareUpdateInProgress) {
                initBleListActivity();
                registerDisconnectionStatus();
            }
            capsProductStorage = new CapsProductStorage(this);
            dongleRadioKeyStorage = GeniServiceWorker.getDongleRadioKeyStorage();
            reportStatusStorage = new ReportStatusStorage(this);

            // True only when the activity was started with ACTION_VIEW. Back on the pump main
            // screen then finishes the activity instead of sending it to the background.
            loadSnapshotFromIntentMode = Intent.ACTION_VIEW.equals(getIntent().getAction());
            resumeDynamicGui(null);

            buildDynamicGUI();
            registerObservers();
        }
    }

    private void onResume0() {
        R10KApplication.zoomToFullScreenUsingDensityChange(this);
        android.util.Log.d("onResume", "" + System.identityHashCode(this));
        R10KApplication.zoomToFullScreenUsingDensityChange(this);
        onResumeDevice();

        // Clearing the field disarms a pending task without cancelling it. It still runs, but
        // fails its identity check and does nothing. purge() only drops cancelled tasks, so that
        // task stays queued.
        endPumpSessionTask = null;
        // The Timer is used without a null check here, though onPause checks it.
        endPumpSessionTimer.purge();

    }

    /**
     * The stored value is a widget class name. An empty or unknown name opens the product
     * catalogue, or the first-use guide exactly once.
     */
    private GuiWidget getLatestWidgetForResume() {
        String address = guiContext.getSharedPreferences().getString("RESTORE_WIDGET", "");
        if (address.equals(CapsReplacementWidget.class.getName())) {
          return   new CapsReplacementWidget(guiContext,1);
        } else if (address.equals(CapsCompareWidget.class.getName())) {
           return  new CapsCompareWidget(guiContext, "",1);
        } else if (address.equals(CapsSearchWidget.class.getName())) {
         return new CapsSearchWidget(guiContext, 1);
        } else if (address.equals(CapsSizingWidget.class.getName())) {
           return new CapsSizingWidget(guiContext, 1);
        } else if (address.equals(MainWidget.class.getName())) {

            if(isConnectedToPump()){
                return globalPumpMainScreen;
            }else return globalConnectPumpWidget;
        }else {

            // firstUse must be set before this runs; unboxing a null Boolean throws
            // NullPointerException.
            if(!firstUse)
                return new CapsProductCatalogueWidget(guiContext, 1,"",true, "");
            else {
                firstUse = false;
               return new FirstUseGuide(guiContext, "FirstUse", 1);
            }

        }

    }

    /**
     * Adds a back handler. Back-handlers override any behaviors associated with
     * back. They are implemented as a stack, where the last back handler
     * registered will be where any back press is directed.
     */
    private void addBackHandler(Runnable backhandler) {
        backHandlers.add(backhandler);
    }

    /**
     * Removes a back handler.
     */
    public void removeBackHandler(final Runnable backhandler) {
        backHandlers.remove(backhandler);

    }

    /**
     * Back is handled in a fixed order. The app-version dialog comes first, then popups, the
     * MainWidget dialog, the system/pump dialog, other dialogs, the drawer, then widget-specific
     * cases, back handlers and finally the widget itself.
     */
    @Override
    public void onBackPressed() {


        if (isAppVersionDialogCalled) {
            finish();
        }

        if (pDongleInfo != null && pDongleInfo.isShowing()) {
            pDongleInfo.dismiss();
            return;
        }

        if (pDongleUpdate != null && pDongleUpdate.isShowing()) {
            pDongleUpdate.dismiss();
            return;
        }


        GuiWidget currentWidget = widgetStack.currentWidget();

        if (currentWidget == null) {
            finish();
        }

        if (currentWidget instanceof MainWidget) {
            if (((MainWidget) currentWidget).getR10kdialogInstance() != null && ((MainWidget) currentWidget).getR10kdialogInstance().isShowing()) {
                MainWidget mainWidget = (MainWidget) currentWidget;
                mainWidget.onBackPressed();
                return;
            }
        }

        // Dismissing this dialog with back also drops an active pump connection.
        if (systemOrPumpDialog != null && systemOrPumpDialog.isShowing()) {
            systemOrPumpDialog.hide();
            if (isConnectedToPump()) {
                disconnectFromPump();
            }
            return;
        }

        // With exactly one dialog, it is hidden only when getCancelDialogOnBack() is false. With
        // several, hideDialogIfAny runs. Either way, the back press ends here.
        if (currentDialogs != null && !currentDialogs.isEmpty()) {
            if (currentDialogs.size() == 1) {
                if (!currentDialogs.get(0).getCancelDialogOnBack()) {
                    hideDialogIfAny();
                }
            } else {
                hideDialogIfAny();
            }

            return;
        }

        if (isDrawerOpen()) {
            setDisableEntireGui(false);
            return;
        }

        if (currentWidget != null) {
            // There is no return here, so the back press continues through the steps below after
            // the ignore command is sent.
            if (currentWidget instanceof DutyPointWidget && R10KApplication.sendCommandCheck) {
                DutyPointWidget dutyPointWidget = (DutyPointWidget) currentWidget;
                dutyPointWidget.sendIgnoreCommand();

            } else if (currentWidget instanceof MenuReportView || currentWidget instanceof MixitReportWidget) {
                guiContext.getKeyboardManager().destroyKeyboard();
                // Finishes one widget only if a MenuReportInfo is anywhere on the stack. Handling
                // then continues below.
                for (int index = 0; index <widgetStack.size() ; index++) {
                    if(widgetStack.getAllWidget().get(index) instanceof MenuReportInfo){
                        widgetFinished(true, true);
                        break;
                    }
                }
            } else if (currentWidget instanceof FirmwareProgressUIWidget) {
                FirmwareProgressUIWidget firmwareProgressUIWidget = (FirmwareProgressUIWidget) currentWidget;
                firmwareProgressUIWidget.showAbortUpdateDialog();
                return;
            } else if (currentWidget instanceof MotorProtectionDataSummary) {
                showMotorProtectionCancelDialog(getString(R.string.lclcd_motor_protection_alert));
                return;
            } else if (currentWidget instanceof SkyconAppWizardWidget
                    && ((SkyconAppWizardWidget) currentWidget).isCurrentWidgetTheFirst()) {
                showAppWizardCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                return;
            }
            else if (currentWidget instanceof UnderOverVoltageWidget) {
                currentWidget.onBackPressed();
                return;
            } else if (currentWidget instanceof AbstractAssistWidget) {
                AbstractAssistWidget widget = (AbstractAssistWidget) widgetStack.currentWidget();
                if (isBusConnectionWidget()) {
                    showBusConnectionCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else if (widget != null) {
                    widget.onBackPressed();
                }
                return;
            }else if(currentWidget instanceof NewFeatureWidget){
                return;
            }
        }

        // Back handlers are one-shot: the last one added is removed and then run.
        if (!backHandlers.isEmpty()) {
            backHandlers.remove(backHandlers.size() - 1).run();
        } else if (isConnectedToPump() && widgetStack.currentWidget() == globalPumpMainScreen) {
            if (loadSnapshotFromIntentMode) {
                finish();
            } else {
                moveTaskToBack(true);
            }
        }else if (currentWidget != null && !currentWidget.onBackPressed()) {
            if(currentWidget != null && currentWidget.getName() != null && currentWidget.getName().equals("TabHost")){
                ROLinkHardwareBackPress();
            }else {
                closeCurrentWidget();
                if (currentWidget instanceof MenuReportInfo) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            }

        } else if (R10KPreferences.isDirectGeniMode()
                && currentWidget != null
                && currentWidget.getClass() == GeniViewWidget.class) {
            ldmDeviceManager.clearDevices();

        }
    }

    /*
     * Finishes the current widget and leaves the app when no widget is left
     */
    private void closeCurrentWidget() {


        guiContext.getKeyboardManager().destroyKeyboard();

          widgetFinished(true, true);
            if (widgetStack.isEmpty()) {
                if (isConnectedToPump()) {
                    moveTaskToBack(true);
                } else {
                    finish();
                }
            }
    }
}
