package com.obnefen.r10k;
import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.caps.CapsProductStorage;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.DutyPointWidget;
import com.obnefen.r10k.gui.FirmwareProgressUIWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlay;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.MIFirmwareUpdateWidget;
import com.obnefen.r10k.gui.MIRenesasUpdateWidget;
import com.obnefen.r10k.gui.MenuReportInfo;
import com.obnefen.r10k.gui.MenuReportInfoWithoutConnect;
import com.obnefen.r10k.gui.ProductSetupWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.faultadvice.FaultAdviceWidget;
import com.obnefen.r10k.gui.assist.mixitsystemsetup.SystemSetupWidget;
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSetupWidget;
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupWidget;
import com.obnefen.r10k.gui.gsc.GscApplicationSearchResultListViewWidget;
import com.obnefen.r10k.gui.gsc.GscConfigNumberSearchWidget;
import com.obnefen.r10k.gui.gsc.GscInterruptDialogs;
import com.obnefen.r10k.gui.gsc.GscMyFileSavedSuccessWidget;
import com.obnefen.r10k.gui.gsc.GscProgressWidget;
import com.obnefen.r10k.gui.gsc.GscReceiveProgressWidget;
import com.obnefen.r10k.gui.gsc.GscTransferProgressWidget;
import com.obnefen.r10k.gui.guidance.GuidanceWidget;
import com.obnefen.r10k.gui.initialsetup.InitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.mgemultistagecore.MgeMultistageCoreInitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupWidgetScala;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupWidgetXconnect;
import com.obnefen.r10k.gui.io.AbstractCIOWidget;
import com.obnefen.r10k.gui.io.CIOWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.InitialSetupWidgetMixit;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.motor_current.MotorProtectionWidget;
import com.obnefen.r10k.gui.overheat_protection.OverheatProtectionWidget;
import com.obnefen.r10k.gui.product_data.ProductDataLauncherWidget;
import com.obnefen.r10k.gui.product_data.ProductionSetupWidget;
import com.obnefen.r10k.gui.report.MenuReportView;
import com.obnefen.r10k.gui.userconfigurablelogs.AbstractUserConfigLogWidget;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigLogGuiContextDelegate;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigureWidget;
import com.obnefen.r10k.ldm.LdmDeviceObserver;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueGroupObserver;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.impl.LdmPollItem;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.reportv3.MixitReportWidget;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * The main screen of the R10K application. R10kHomeScreen contains all main
 * components and the GuiContext for this application.
 */
public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {

    public static boolean mHideTickIcon;
    private final LdmValueGroup currentPollValueGroup = new LdmValueGroupImpl();
    private final LdmValueGroup completeModelValueGroup = new LdmValueGroupImpl();
    private final LdmValueGroupObserver completeModelValueObserver = createValueObserver();
    private final Timer endPumpSessionTimer;
    private final Runnable helpOverlayBackHandler;
    private final LdmDeviceObserver myDeviceObserver;
    private final BroadcastReceiver btDisconnectionStatus;
    private final GuiContext guiContext;
    /**
     * This is static and shared across instances. The report menu branch clears it on back.
     */
    public static JSONObject currentJsonObject;
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private ReportStatusStorage reportStatusStorage;
    private CapsProductStorage capsProductStorage;
    private KeyboardManager keyboardManager;
    private HelpOverlay helpOverlay;
    private DongleRadioKeyStorage dongleRadioKeyStorage;
    private ConnectionProgressWidget globalConnectionProgressWidget;
    private LdmPollItem pollItemForGroup;
    private LdmPollItem pollItemforCompleteModelVG;
    private DrawerLayout mDrawerLayout;
    R10kActionBar r10kActionBar;
    boolean isFirmwareUpdateInProgress;
    private TimerTask endPumpSessionTask;

    /**
     * Back is routed by the top widget and by static progress flags. The first matching branch
     * wins, so moving a branch changes which screen handles back. Several branches show a
     * confirmation dialog instead of popping.
     */
    private void onActionbarBackPressed() {

        GscInterruptDialogs dialogs = new GscInterruptDialogs(guiContext, getApplicationContext());

        GuiWidget widget;
        widget = widgetStack.currentWidget();
        if (widget != null) {
            // The ignore command is sent only while a command is pending. These side effects run
            // even when back only closes the help overlay.
            if (widget instanceof DutyPointWidget && R10KApplication.sendCommandCheck) {
                ((DutyPointWidget) widget).sendIgnoreCommand();
            } else if(widget instanceof  AssistSetPointWidget){
                SetPointUtil.issetpointAssist=false;
                SetPointUtil.isSensorSetup=false;
            }
        }
        // An open help overlay takes precedence, and back only closes it.
        if (HelpOverlay.isHelpOverlayEnable) {
            hideHelpOverLay();
        } else {
            if (widget instanceof MenuReportView||widget instanceof MixitReportWidget) {
                // The loop bound is re-read after every pop. As soon as any stack entry at index i
                // is a MenuReportInfo, one pop with the second flag true ends the back press.
                // Otherwise each pass pops the top widget with the flag false.
                for(int i = 0; widgetStack.size() > i; i++) {
                    if(widgetStack.getAllWidget().get(i) instanceof MenuReportInfo) {
                        widgetFinished(true, true);
                        return;
                    }
                    // This cancels the request of the widget that was on top when back was
                    // pressed, not the widget being popped on this pass.
                    if (widget instanceof MixitReportWidget){
                        ((MixitReportWidget) widget).cancelRequest();
                    }
                    widgetFinished(true, false);
                }
                return;
            }else if (MenuReportInfoWithoutConnect.isMyReportWithoutConnectEnable) {
                // This drops the shared report JSON and opens the fly-in menu rather than popping.
                currentJsonObject = null;
                guiContext.openFlyInMenu();

            } else if (GscProgressWidget.isDownloadBackEnable) {
                dialogs.showStopDownloadDialog();
            } else if (GscProgressWidget.isExtracting) {
                dialogs.showExtractingDataDialog();
            } else if (GscConfigNumberSearchWidget.isNumberSearch()) {
                // The search flag is cleared first. The GUI is re-enabled only when a task exists
                // to cancel, so with no task the GUI state is left as it is.
                GscConfigNumberSearchWidget.setNumberSearch(false);
                if (GscConfigNumberSearchWidget.getGscConfigNumberSearchTask() != null) {
                    guiContext.setDisableEntireGui(false);
                    GscConfigNumberSearchWidget.getGscConfigNumberSearchTask().cancel(true);
                }
                widgetFinished(true, true);

            } else if (GscApplicationSearchResultListViewWidget.isGSCAppSearchEnable()) {
                GscApplicationSearchResultListViewWidget.setGSCAppSearchEnable(false);
                if (GscApplicationSearchResultListViewWidget.getGscApplicationSearchTask() != null) {
                    guiContext.setDisableEntireGui(false);
                    GscApplicationSearchResultListViewWidget.getGscApplicationSearchTask().cancel(true);
                }
                widgetFinished(true, true);
            } else if (GscReceiveProgressWidget.isReceiveEnable()) {
                dialogs.showCancelDialogBackPressed();
            } else if (GscMyFileSavedSuccessWidget.isMyFileSavedEnable) {

                // This navigates only when the standard configuration widget exists. If it does
                // not, back does nothing and the saved flag stays set.
                final GuiWidget widget1 = guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.STANDARD_CONFIGURATION);
                if (widget1 != null) {
                    guiContext.gotoStandardConfigurationWidget();
                    guiContext.enterGuiWidget(widget1);
                    GscMyFileSavedSuccessWidget.isMyFileSavedEnable = false;

                }
            } else if (GscTransferProgressWidget.isGSCTransferEnable) {
                dialogs.showStopTransferDialog();
            } else if (globalConnectionProgressWidget == widgetStack.currentWidget()) {
                guiContext.leavePump();
            } else if (widgetStack.currentWidget() instanceof CIOWidget) {
                final AbstractCIOWidget cio = (AbstractCIOWidget) widgetStack.currentWidget();
                CIOWidget widgetSizeCheck = (CIOWidget) widgetStack.currentWidget();
                // Cancelling asks for confirmation when more than one step is stacked or
                // reconfiguration can still be sent. Otherwise the widget is recycled before it is
                // popped.
                if ((widgetSizeCheck.stepStack.size() > 1) || (cio.sendReconfig != null && cio.sendReconfig.isClickable())) {
                    showCIOCancelDialog(cio);
                } else {
                    cio.recycle();
                    widgetFinished(true, true);
                }
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidget) {
                showMotorProtectionCancelDialog(getString(R.string.lclcd_initial_setup_cancel_desc));
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidgetXconnect) {
                showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidgetScala) {
                showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
            } else if (widgetStack.currentWidget() instanceof InitialSetupWidgetMixit) {
                // The close click is tracked before the cancel dialog is shown.
                TrackerUtils.getTrackerInstance().trackEvent("closeClicked");
                initialSetupCancelDialog(guiContext);
            } else if (widgetStack.currentWidget() instanceof MgeMultistageCoreInitialSetupWidget) {
                showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
            } else if (widgetStack.currentWidget() instanceof AbstractAssistWidget) {
                if (isBusConnectionWidget()) {
                    showBusConnectionCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else {
                    widgetStack.currentWidget().recycle();
                    widgetFinished(true, true);
                }
            } else if (widgetStack.currentWidget() instanceof PumpSetupWidget || widgetStack.currentWidget() instanceof FaultAdviceWidget || widgetStack.currentWidget() instanceof MultiPumpSetupWidget) {
                if (widgetStack.currentWidget() instanceof PumpSetupWidget) {
                    // A pending command needs confirmation. Otherwise focus loss is delivered
                    // before recycle, and only then is the widget popped.
                    if (R10KApplication.sendCommandCheck) {
                        showDialogIPD401(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                    } else {
                        android.util.Log.e("GFS", "widgetFinished : " + widgetStack.currentWidget().getName());
                        widgetStack.currentWidget().onLoosingFocus();
                        widgetStack.currentWidget().recycle();
                        widgetFinished(true, true);
                    }
                } else {
                    widgetStack.currentWidget().recycle();
                    widgetFinished(true, true);
                }
            } else if (widgetStack.currentWidget() instanceof MenuReportInfo) {
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof MotorProtectionWidget) {
                ((MotorProtectionWidget) widgetStack.currentWidget()).recycle();
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof OverheatProtectionWidget) {
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof ProductOkPressConnectWidget) {
                widgetFinished(true, true);
            } else if (widgetStack.currentWidget() instanceof SystemSetupWidget) {
                DialogUtils.getInstance().showDialogSystemSetupWidget(guiContext, R.string.assist_mixit_alert_title,
                        R.string.assist_mixit_alert_description);
            } else if (widgetStack.currentWidget() instanceof FirmwareProgressUIWidget) {
                FirmwareProgressUIWidget firmwareUIWidget = (FirmwareProgressUIWidget) widgetStack.currentWidget();
                firmwareUIWidget.showAbortUpdateDialog();
            } else if (widgetStack.currentWidget() instanceof ProductDataLauncherWidget) {
                // The pop comes first. The initial setup check is skipped when the screen was
                // reached from the advanced path.
                widgetFinished(true, true);
                if (!ProductSetupWidget.fromAdvanced) {
                    checkForLCLCDInitialSetup();
                }
            } else if (widgetStack.currentWidget() instanceof ProductionSetupWidget) {
                // Popping the production setup can expose the product data launcher. That is
                // popped too, so one back leaves both screens.
                widgetFinished(true, true);
                if (widgetStack.currentWidget() instanceof ProductDataLauncherWidget) {
                    widgetFinished(true, true);
                }
                if (!ProductSetupWidget.fromAdvanced) {
                    checkForLCLCDInitialSetup();
                }
            } else if (widgetStack.currentWidget() instanceof GuidanceWidget) {
                // This widget handles back itself, and the stack is not popped here.
                final GuidanceWidget guidanceWidget = (GuidanceWidget) widgetStack.currentWidget();
                guidanceWidget.onActionbarBackPressed();
            }else if (widgetStack.currentWidget() instanceof MIRenesasUpdateWidget) {
                final MIRenesasUpdateWidget guidanceWidget = (MIRenesasUpdateWidget) widgetStack.currentWidget();
                guidanceWidget.onActionbarBackPressed();
            } else if (widgetStack.currentWidget() instanceof MIFirmwareUpdateWidget) {
                final MIFirmwareUpdateWidget guidanceWidget = (MIFirmwareUpdateWidget) widgetStack.currentWidget();
                guidanceWidget.onActionbarBackPressed();
            } else if(widgetStack.currentWidget() instanceof UserConfigureWidget){
                // For the two listed assist widget ids, the user-config delegate finishes instead
                // of the stack.
                if(guiContext.getDelegate()!=null && guiContext.getDelegate().getAssistContext().getCurrentAssistWidget().getWidget().getId()==2345678){
                    ((UserConfigLogGuiContextDelegate) guiContext.getDelegate()).widgetFinished();
                }else if (guiContext.getDelegate()!=null && guiContext.getDelegate().getAssistContext().getCurrentAssistWidget().getWidget().getId()==872356){
                    ((UserConfigLogGuiContextDelegate) guiContext.getDelegate()).widgetFinished();
                }else {
                    ((AbstractUserConfigLogWidget) widgetStack.currentWidget()).recycle();
                    widgetFinished(true, true);
                }
            }else {
                android.util.Log.e("GFS", "HelpOverlay.isHelpOverlayEnable FALSE - widgetFinished : " + widgetStack.currentWidget().getName());
                widgetFinished(true, true);
            }

        }
    }

    /**
     * The snapshot is held in a one-element array so the back handler lambda can cancel an object
     * that is built after the lambda. Back cancels the snapshot while it runs. The GUI stays
     * disabled until the completion callback runs on the UI thread, removes that handler,
     * re-enables the GUI and shows the tick toast.
     */
    private void startSafeSnapshotTask() {
        ensureDongleConnection();
        setDisableEntireGui(true);
        final MakeSafeSnapshot[] snapshots = new MakeSafeSnapshot[1];
        final Runnable runnable = () -> snapshots[0].cancel();
        snapshots[0] = new MakeSafeSnapshot(guiContext.getFileManager(), ldmDeviceManager, (byte) 1, () -> runOnUiThread(() -> {
            removeBackHandler(runnable);
            setDisableEntireGui(false);
            showSuccessToast();
        }));
        addBackHandler(runnable);
    }

    private void showSuccessToast() {
        // A set flag suppresses the success toast entirely.
        if (!mHideTickIcon) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflate the success toast layout
            View toastRoot = inflater.inflate(R.layout.toast_success, (ViewGroup) findViewById(R.id.toast_layout_root));

            // The toast shows the inflated custom layout, centred vertically.
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }
    }

    private void showSnackbar(Drawable imageDrawable, String message, int duration) {
        View snackbarRoot = findViewById(R.id.snackbar_root);
        TextView textView = findViewById(R.id.snackbar_text);
        ImageView imageView = findViewById(R.id.snackbar_image);

        imageView.setImageDrawable(imageDrawable);

        // With an empty or null message the image is still set, but the root is not made visible.
        // The hide is scheduled either way.
        if (!TextUtils.isEmpty(message)) {
            snackbarRoot.setVisibility(View.VISIBLE);
            textView.setText(message);
        }

        // The duration is in milliseconds. Posting to the main looper keeps the visibility change
        // on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> snackbarRoot.setVisibility(View.GONE), duration);
    }

    /**
     * This is safe to call with no overlay open. The action bar is refreshed either way.
     */
    public void hideHelpOverLay() {
        if (helpOverlay != null) {
            removeBackHandler(helpOverlayBackHandler);
            helpOverlay.dismiss();
            helpOverlay = null;
        }
        updateActionBar(r10kActionBar);
    }

    /**
     * Nothing is tracked when no widget is on the stack.
     */
    protected void trackHelpStarting() {
        final GuiWidget currentWidget = widgetStack.currentWidget();

        if (currentWidget != null) {
            final Track t = new Track();
            t.setEventId(45);
            t.setProp(19, "Help");
            t.setEvar(19, "Help");
            track(t);
        }
    }

    /**
     * This toggles the overlay: a second press closes it. The back handler lets back dismiss the
     * overlay.
     */
    private void showHelpOverlay() {
        if (helpOverlay != null) {
            hideHelpOverLay();
        } else {
            trackHelpShown(R.string.actionbar_help);
            addBackHandler(helpOverlayBackHandler);
            final ViewGroup rootParent = getCurrentRootViewGroup();
            ViewGroup overlayParent = (ViewGroup) findViewById(R.id.homescreen_helpoverlayframe);
            HelpOverlayContents contents = widgetStack.currentWidget().getShowAsRootHelpMap(rootParent.getContext());
            contents.removeEmptyHelpTexts(rootParent.getContext());
            List<Pair<View, HelpOverlayContents>> overlayContents = new ArrayList<>();
            overlayContents.add(new Pair<>(rootParent, contents));
            helpOverlay = new HelpOverlay(this, overlayParent, overlayContents);
            if (widgetStack.currentWidget() != null) {
                helpOverlay.addTitleInfo(widgetStack.currentWidget().getTitleHelp());
            }
        }
        // hide keyboard when help button pressed
        if (keyboardManager != null && keyboardManager.isKeyboardVisible()) {
            keyboardManager.hideKeyboard();
        }
        updateActionBar(r10kActionBar);
    }

    /**
     * This returns the flipper's currently shown child, which is assumed to be a ViewGroup.
     */
    protected ViewGroup getCurrentRootViewGroup() {
        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.homescreen_flipper);
        return (ViewGroup) flipper.getCurrentView();
    }

    /**
     * Each store is closed once and nulled, so repeated pauses are harmless.
     */
    private void onPauseStorage() {
        if (dongleRadioKeyStorage != null) {
            dongleRadioKeyStorage.close();
            dongleRadioKeyStorage = null;
        }
        if (reportStatusStorage != null) {
            reportStatusStorage.close();
            reportStatusStorage = null;
        }

        if (capsProductStorage != null) {
            capsProductStorage.close();
            capsProductStorage = null;
        }
    }

    private void onPauseCurrentWidget() {
        final GuiWidget currentWidget = widgetStack.currentWidget();
        if (currentWidget != null) {
            currentWidget.onLoosingFocus();
        }
    }

    /**
     * The observer and the poll items are removed before the value group. Each poll item field is
     * nulled so a second pause skips it.
     */
    private void onPauseLdmDeviceManager() {
        if (ldmDeviceManager != null) {
            R10KPreferences.setBLEObserversRegistered(false);
            ldmDeviceManager.removeObserver(myDeviceObserver);
            if (pollItemForGroup != null) {
                ldmDeviceManager.getPollTable().removeItem(pollItemForGroup);
                pollItemForGroup = null;
            }
            if (pollItemforCompleteModelVG != null) {
                // The observer is detached before its poll item is removed from the table.
                completeModelValueGroup.removeObserver(completeModelValueObserver);
                ldmDeviceManager.getPollTable().removeItem(pollItemforCompleteModelVG);
                pollItemforCompleteModelVG = null;
            }
            ldmDeviceManager.removeGroup(completeModelValueGroup);
            currentPollValueGroup.clear();
        }
    }

    /**
     * Closing the drawer also re-enables the GUI that the open drawer had disabled.
     */
    private void onPauseUi() {
        if (isDrawerVisible()) {
            mDrawerLayout.closeDrawers();
            setDisableEntireGui(false);
        }

    }

    /**
     * Pause teardown runs only when no pump is connected. Storage and the widget are paused before
     * the device manager and the UI.
     */
    private void onPauseDevice() {
        if (!isConnectedToPump()) {
            onPauseStorage();
            onPauseCurrentWidget();
            updateDeviceSleep(false);
            onPauseLdmDeviceManager();
            onPauseUi();
            // During a firmware update the BLE registrations stay in place. Only the session task
            // reference is dropped.
            if (!isFirmwareUpdateInProgress) {
                // Unregister broadcast receiver
                unRegisterBLE();

                // The registered flag is cleared before the local receiver is unregistered.
                if (btDisconnectionStatus != null) {
                    R10KPreferences.setBLEDisconnectReceiverRegistered(false);
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(btDisconnectionStatus);
                }
            } else {
                endPumpSessionTask = null;
                if (endPumpSessionTimer != null) {
                    // purge only discards tasks already cancelled from the timer queue.
                    endPumpSessionTimer.purge();
                }
            }
        }
    }

}
