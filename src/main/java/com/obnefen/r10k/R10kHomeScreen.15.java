package com.obnefen.r10k;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.appanalytics.TrackingHelper;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.DashboardWidget;
import com.obnefen.r10k.gui.GeniViewWidget;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.ProductInformationWidget;
import com.obnefen.r10k.gui.PumpUtil;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.SettingsWidget;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSelectionWidget;
import com.obnefen.r10k.gui.assist.multipump.MultipumpHelper;
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupWidget;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageDetails;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmPollTable;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.impl.LdmPollItem;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * This home activity owns the widget stack, reacts to device discovery, and drives switching to a
 * device and the cancel flows of the setup wizards.
 */
public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    
    private LdmDeviceManager.DISCOVERY_KIND currentDiscoveryKind;
    private GeniDevice currentDevice;
    private InitialPoll initialPollStatus;
    private ActionBarDrawerToggle mDrawerToggle;
    private final GuiContext guiContext;
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private final LdmValueGroup completeModelValueGroup = new LdmValueGroupImpl();
    /**
     * This is the handle of the current one-shot poll of the complete model, kept so it can be
     * removed on the next switch.
     */
    private LdmPollItem pollItemforCompleteModelVG;
    final private LdmValues currentMeasurements = new LdmValuesImpl();
    private R10kDialog systemOrPumpDialog;
    public GuiWidget globalPumpMainScreen;
    private ConnectionProgressWidget globalConnectionProgressWidget;
    private GuiWidget.SwitchDevicePreference switchDevicePreference;
    private boolean isPopupShown;
    private boolean isAppWizardSetUp;
    private boolean isBusConnectionSetup;
    
    private void showAppWizardCancelDialog(int title, int msg) {
        
        R10kDialog mDialog = DialogUtils.getInstance().showAppWizardCancelDialog(guiContext, title, msg);
        mDialog.setYesListener(() -> {
            // The flag is cleared before the revert starts, so later code sees the wizard as no
            // longer being set up.
            isAppWizardSetUp = false;
            // In demo mode nothing is written to a device, so the wizard is just left.
            if (!isDemoMode()) {
                revertSkyConAppWizardSetup();
            } else {
                widgetFinished(true, true);
            }
        });
        
        // Show dialog on top of transparent dark bg
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
        
    }
    
    private void showBusConnectionCancelDialog(int title, int msg) {
        
        R10kDialog mDialog = DialogUtils.getInstance().showBusCancelDialog(guiContext, title, msg);
        mDialog.setYesListener(() -> {
            isBusConnectionSetup = false;
            if (widgetStack.currentWidget() instanceof AbstractAssistWidget) {
                AbstractAssistWidget widget = (AbstractAssistWidget) widgetStack.currentWidget();
                // Only when the multipump selection is the active assist step does leaving wait
                // for a command to be delivered. Every other case goes back at once.
                if (widget != null && widget.getCurrentAssistWidget() != null && widget.getCurrentAssistWidget().getWidget() instanceof MultiPumpSelectionWidget) {
                    // Quitting from the multipump selection sends a command before going back
                    GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
                        // Navigation waits for delivered(). The other outcomes keep the adapter's
                        // default behaviour.
                        @Override
                        public void delivered() {
                            handleBackPressed();
                        }
                    };
                    MultipumpHelper multipumpHelper = new MultipumpHelper();
                    multipumpHelper.sendCommand(guiContext, 93, o);
                    TrackerUtils.getTrackerInstance().trackEventWithParam("quitSetupClicked", "dashBoardWidgetNavigate");
                } else {
                    handleBackPressed();
                }
            } else {
                handleBackPressed();
            }
            
        });
        // Show dialog on top of transparent dark bg
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
        
    }
    
    /**
     * The current widget is finished first. The action-bar back runs 200 later on the main looper,
     * whatever thread called this.
     */
    private void handleBackPressed() {
        guiContext.widgetFinished();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(this::onActionbarBackPressed, 200);
    }

    private void revertSkyConAppWizardSetup() {

        // A missing delegate means there is nothing to restore, but the widget is still left.
        AssistGuiContextDelegate gcd = (AssistGuiContextDelegate) guiContext.getDelegate();
        if (gcd == null) {
            // Nothing to restore, but we still have to leave the widget
            widgetFinished(true, true);
            return;
        }
        // Restore control mode
        ModeSelectWidget.Mode restoreControlMode = gcd.getControlMode();
        if (restoreControlMode == null) {
            // Nothing to restore, but we still have to leave the widget
            widgetFinished(true, true);
        } else {
            ControlModeGridWidget controlModegridWidget = (ControlModeGridWidget) guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
            // The request carries the command of the control mode saved before the wizard changed
            // it.
            LdmRequestSet controlModeRequest = controlModegridWidget.getControlModeRequest(restoreControlMode.cmd);
            // Make sure we do not poll anything after writing this requestset
            controlModeRequest.setNoPiggyBackPoll(true);
            controlModeRequest.setTimeoutPrTelegram(1000);

            // Add initial refresh info
            controlModeRequest.setRefreshInfo(
                    LdmUris.SYS_REF,
                    LdmUris.REF_NORM,
                    LdmUris.REF_ACT,
                    LdmUris.REF_HAND,
                    LdmUris.OPERATINGMODE,
                    LdmUris.CONTROLMODE,
                    LdmUris.Q_MAX_LIMIT,
                    LdmUris.Q_MAX_GENERAL,
                    LdmUris.F_LOWER,
                    LdmUris.F_UPPER,
                    LdmUris.F_MIN,
                    LdmUris.F_MAX,
                    LdmUris.R_MIN_ABS,
                    LdmUris.R_MAX_ABS,
                    LdmUris.REF_REM,
                    LdmUris.REF_IR);

            // add status handler to kill the gui stack
            GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    // Pre-configured data is reset only after the restore is delivered, so a
                    // timed-out attempt can still read the saved control mode on retry.
                    gcd.resetPreConfiguredData();
                    widgetFinished(true, true);
                }

                @Override
                public boolean handleTimeOut() {
                    // On timeout the whole revert is retried only over radio or BLE. Each retry
                    // builds a fresh request set. True is returned in every case, whether or not a
                    // retry starts.
                    if (isConnectedUsingRadio() || isConnectedUsingBLE()) {
                        revertSkyConAppWizardSetup();
                    }
                    return true;
                }
            };

            guiContext.sendRequestSet(controlModeRequest, o);
        }
    }

    private void showDialogIPD401(int title, int msg) {

        R10kDialog mDialog = DialogUtils.getInstance().showDialogIPD401(guiContext, title, msg);
        mDialog.setYesListener(() -> {
            GeniClass10ValueType47 v = new GeniClass10ValueType47((GeniDevice) guiContext.getCurrentDevice(), LdmUris.DUTYPOINT_COMMANDFORSETPOINTCALCULATOR,0);

            LdmRequestSet r = new LdmRequestSet();
            r.setObject(v.getModelNode(), v);
            r.setNoPiggyBackPoll(true);
            GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
                // The check flag is cleared on any reply, whatever everythingOkay says. The widget
                // is finished only if the pump setup widget is still on top.
                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {
                    R10KApplication.sendCommandCheck = false;
                    if (widgetStack.currentWidget() instanceof PumpSetupWidget) {
                        ((PumpSetupWidget)widgetStack.currentWidget()).recycle();
                        widgetFinished(true, true);
                    }
                }
            };
        
            guiContext.sendRequestSet(r,o);
        });
        mDialog.showDarkBg(R.color.go_merge_dark_transparent);
    }


    /** Lets the user choose between connecting to the system or to the single pump
     * @param device the discovered device */
    protected void showSystemOrPumpDialog(final LdmDevice device) {
        // Each call replaces the stored dialog with a new one.
        systemOrPumpDialog = new R10kDialog(this);
        systemOrPumpDialog.setTitle(R.string.wn_Multi_pump);
        systemOrPumpDialog.setText(R.string.connect_choose_pump_or_system);
        systemOrPumpDialog.setYesButtonText(R.string.connect_choose_system);
        systemOrPumpDialog.setNoButtonText(R.string.connect_choose_pump);

        systemOrPumpDialog.setYesListener(() -> {
            // The device switch starts before the choice is stored, so the stored value always
            // matches the last button pressed.
            performSwitchToDevice(device, GuiWidget.SwitchDevicePreference.PREFER_SYSTEM);
            validateSystemPump(GuiWidget.SwitchDevicePreference.PREFER_SYSTEM);
        });

        systemOrPumpDialog.setNoListener(() -> {
            performSwitchToDevice(device, GuiWidget.SwitchDevicePreference.PREFER_SLAVE);
            validateSystemPump(GuiWidget.SwitchDevicePreference.PREFER_SLAVE);
        });

        systemOrPumpDialog.show();
    }

    public void validateSystemPump(GuiWidget.SwitchDevicePreference prefer) {
        SharedPreferences pref = R10KApplication.getSharedPreferencesSingleton();
        SharedPreferences.Editor prefEdit = pref.edit();
        // Concatenation stores the toString() form of the preference. A null preference would be
        // stored as the text "null".
        prefEdit.putString("SYSTEMPUMP", "" + prefer);
        R10KPreferences.commitPreference(prefEdit);
    }
    
    protected void onDeviceDiscoveryStarted() {
         
        runOnUiThread(() -> {

            GuiWidget currentWidget = widgetStack.currentWidget();
            // With no widget on the stack, the GUI disable state is left untouched.
            if (currentWidget != null) {
                // Only radio list, rescan and demo discovery disable the GUI while running. Any
                // other kind leaves it enabled.
                boolean displayProgress = currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST
                        || currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.RADIO_LIST_RESCAN
                        || currentDiscoveryKind == LdmDeviceManager.DISCOVERY_KIND.DEMO;
                setDisableEntireGui(displayProgress);
                currentWidget.onDeviceDiscoveryStarted();
            }

        });

    }
    protected void onDeviceDiscoveryStopped() {
        
        try {
            runOnUiThread(() -> {

                GuiWidget currentWidget = widgetStack.currentWidget();
                if (currentWidget != null) {
                    setDisableEntireGui(false);
                    currentWidget.onDeviceDiscoveryStopped();
                }

            });
        } catch (Exception ex) {
            android.util.Log.w("R10kHomeScreen", "Exception :" + ex.getMessage());
        }
    }

    protected void setupDirectGeniMode() {
        runOnUiThread(() -> {
            globalPumpMainScreen = new GeniViewWidget(guiContext, "Geni View", 1);
            guiContext.enterGuiWidget(globalPumpMainScreen);

            // The dongle address is set only for device handle 1. The cast requires the device
            // manager to be a GeniDeviceManager.
            if (currentDevice.getAddress().getDeviceHandle() == 1) {
                GeniDeviceManager geniDevManager = (GeniDeviceManager) ldmDeviceManager;
                geniDevManager.getBusforDevice(currentDevice).setDongleSelectedGeniAddress(((byte) 1), (byte) -1);
            }
        });

    }

    public void onDeviceAdded(final LdmDevice device) {

        try {
            // Any exception here is logged, and the device is then not switched.
            GuiWidget.SwitchDevicePreference switchDevice = widgetStack.currentWidget().shouldSwitchDevice(device);
            if (switchDevice != GuiWidget.SwitchDevicePreference.NO) {
                switchToDevice(device, switchDevice);
            }
        } catch (Exception ex) {
            android.util.Log.e("Error", Objects.requireNonNull(ex.getMessage()));
        }
    }

    private void onDeviceDiscovered(final LdmDevice device) {
        
        runOnUiThread(() -> {
            if (widgetStack != null && widgetStack.currentWidget() != null) {
                widgetStack.currentWidget().onDeviceDiscovered(device);
            }
        });
        
        
    }
    
    /** Adds the demo device after a short delay
     * @param device the demo device list entry */
    private void performDemoUnlockDevice(final LdmDevice device) {

        Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(() -> {

                // Only device list entries are turned into a GeniDevice and added. Other device
                // kinds are ignored after the delay.
                if (device instanceof GeniDeviceListEntry) {
                    GeniDeviceListEntry entry = (GeniDeviceListEntry) device;
                    GeniDevice dev = new GeniDevice(entry.getAddress(), entry.getUnit_familiy(), entry.getUnit_type(), entry.getUnit_version());
                    onDeviceAdded(dev);
                }

            }, 500);
        
    }

    private void sendRequestSetThenFinish(LdmRequestSet req, final RequestSetStatus status) {

        // This wraps the caller's status, which may be null. Rejected, timeout and cancelled
        // re-enable the GUI. Delivered leaves the GUI state alone and pops the widget only when
        // auto-back is enabled.
        RequestSetStatus statusHandler = new RequestSetStatus() {

            @Override
            public void delivered() {
                android.util.Log.d("sendRequestSetThenFinis", " delivered() ");
                if (status != null) {
                    status.delivered();
                }
                if (R10KPreferences.isAutoBackEnabled()) {
                    widgetFinished(true, isDrawerVisible());
                }
            }

            @Override
            public void rejected() {
                android.util.Log.d("sendRequestSetThenFini", " rejected() ");
                setDisableEntireGui(false);
                if (status != null) {
                    status.rejected();
                }
            }

            @Override
            public boolean handleTimeOut() {
                android.util.Log.d("sendRequestSetThenFini", " handleTimeOut() ");
                setDisableEntireGui(false);
                // With no caller status, a timeout reports false.
                return status != null && status.handleTimeOut();
            }

            @Override
            public void geniReply(

                    GeniTelegram request,
                    GeniTelegram reply,
                    LdmValues changedValues,
                    boolean timeout)
            {
                android.util.Log.d("sendRequestSetThenFini", " geniReply() ");
                if (status != null) {
                    status.geniReply(request, reply, changedValues, timeout);
                }
            }
            
            @Override
            public void cancelled() {
                android.util.Log.d("sendRequestSetThenFini", " cancelled() ");
                setDisableEntireGui(false);
                if (status != null) {
                    status.cancelled();
                }
            }

        };

        // Poll items are added to the request before it is sent, not after.
        addPollStuffIfRequired(req);
        sendRequestSetInNewthread(req, statusHandler, false);
    }

    protected void hideVirtualKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void track(Track track) {
        GuiWidget currentWidget = widgetStack.currentWidget();
        if (currentWidget == null) {
            return;
        }
        GuiWidget.App app = currentWidget.getAppKind();
        // Remote-app events are not tracked while connected to the demo.
        if (app == GuiWidget.App.REMOTE && isConnectedUsingDemo()) {
            return;
        }
        track.setApp(app);
        TrackingHelper.track(guiContext, this, track);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle must already be set by the time onPostCreate runs.
        mDrawerToggle.syncState();
         
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        android.util.Log.d("R10kHomeScreen", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    private void disconnectFromPump() {
        isPopupShown = false;
        currentDevice = null;
        if (ldmDeviceManager != null) {
            ldmDeviceManager.clearDevices();

        }

        currentMeasurements.clear();
        this.setGetRecipeResponseObj(null);
        PinDialog pd = guiContext.getPincodeDialog();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // Drop any queued polls
        clearSerialQueue();

    }

    private void performSwitchToDevice(final LdmDevice device, final GuiWidget.SwitchDevicePreference sdp) {
        switchDevicePreference = sdp;
        // The masks turn the signed unit bytes into 0..255, so a byte of -1 compares as 255.
        // Family 47 with type 1 and family 57 are matched on these unsigned values.
        int family = currentDevice.getUnit_familiy() & 0xff;
        int type = currentDevice.getUnit_type() & 0xff;
        int version = currentDevice.getUnit_version() & 0xff;
        
        if (family == 47 && type == 1) {
            final R10kDialog mDialog = DialogUtils.getInstance().notSupportedDialog(guiContext);
            mDialog.setYesListener(() -> {
                mDialog.hide();
                guiContext.leavePump();
            });
            // The dialog is shown only if it is not already visible, so repeated switches do not
            // stack it.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            if (family == 57) {
                // Clear twin mode, as we have entered a possibly new pump.
                ScalaDashboardWidget.setScalaTwinPump(false);
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            // The connect screen is built 100 later on the main looper, using the family, type and
            // version read above.
            handler.postDelayed(() -> setImageAndDisplayConnectScreen(family, type, version, sdp, device),100);
        }
    }
    
    public void setImageAndDisplayConnectScreen(int family, int type, int version, 
            GuiWidget.SwitchDevicePreference sdp, LdmDevice device) {
        int pictureId = PumpUtil.getPictureId(family, type, version, sdp);
        // The screenshot image is used only for the first loading screen, because the flag is
        // cleared right after.
        if (R10KApplication.isScreenShotHackMode() && R10KApplication.isFirstLoadingScreen()) {
                pictureId = R.drawable.pump_2_x_5_mge;
                R10KApplication.setFirstLoadingScreen(false);
        }
        globalConnectionProgressWidget.setPumpImageResource(pictureId);
        guiContext.enterGuiWidget(globalConnectionProgressWidget);
        // Rebuild the complete model value group for the device
        completeModelValueGroup.clear();
        addCompleteModelToGroup(device, completeModelValueGroup);

        currentMeasurements.clear();
        
        if (ldmDeviceManager != null) {
            
            // The group is registered with the manager before pollOnce is asked to fill it.
            ldmDeviceManager.addGroup(completeModelValueGroup);

            // The previous InitialPoll is flagged cancelled before it is replaced, so only the
            // status of the newest switch stays uncancelled.
            if (initialPollStatus != null) {
                initialPollStatus.cancelled = true;
            }

            initialPollStatus = new InitialPoll(sdp);
            // Replace any earlier poll of the complete model
            LdmPollTable pollTable = ldmDeviceManager.getPollTable();
            // This drops the previous one-shot poll of the complete model before registering a new
            // one, so two polls of the same group never run together. On the first switch the
            // stored item is still null.
            pollTable.removeItem(pollItemforCompleteModelVG);

            pollItemforCompleteModelVG = pollTable.pollOnce(
                    device,
                    completeModelValueGroup,
                    initialPollStatus);
        }
    }
    
    public void gotoDashboardWidget() {
        // Widgets are popped until a DashboardWidget is on top or the stack is empty. The loop
        // ends only because widgetFinished removes the top widget.
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            if (widgetStack.currentWidget() instanceof DashboardWidget) {
                break;
            } else {
                widgetFinished(true, true);
            }
        }
    }

    public void gotoFirmwareRemoteWidget() {
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            // The match needs both a GroupWidget and the exact, case-sensitive name "Firmware".
            if (widgetStack.currentWidget() instanceof GroupWidget && widgetStack.currentWidget().getName().equals("Firmware")) {
                break;
            } else {
                widgetFinished(true, true);
            }
        }
    }

    public void gotoFunctionalPackageDetails() {
        while (widgetStack !=null) {
            if (!widgetStack.isEmpty()) {
                android.util.Log.d("R10kHomeScreen", "FunctionalPackageDetails():->" + widgetStack.currentWidget().getName());
                if (widgetStack.currentWidget() instanceof FunctionalPackageDetails) {
                    break;
                } else {
                    widgetFinished(true, true);
                }
            } else {
                break;
            }
        }
    }

    public void refreshProductInfoValue() {
        if (!widgetStack.isEmpty()) {
            if (widgetStack.currentWidget() instanceof ProductInformationWidget) {
                ((ProductInformationWidget) widgetStack.currentWidget()).setRoutingInfo(Class9RoutingHelper.Companion.getSinglePumpInfo());
                ((ProductInformationWidget) widgetStack.currentWidget()).setProductInfoValues();
            }
        }
    }


    // Pops widgets until the connectivity widget is on top
    public void gotoFieldBusConnectionWidget() {
        GuiWidget connWidget = guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.CONNITVITY);
        // Popping stops at the first widget whose id equals that of the connectivity widget, or
        // when the stack is empty.
        while (!widgetStack.isEmpty() && widgetStack.currentWidget().getId() != connWidget.getId()) {
            widgetFinished(true, true);
        }
    }

    public void gotoSetpointSettings() {
        while (!widgetStack.isEmpty()) {
            if (!(widgetStack.currentWidget() instanceof SettingsWidget)) {
                widgetFinished(true, true);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                // Once settings are on top, the GENI state is refreshed 1500 later on the main
                // looper.
                handler.postDelayed(() -> guiContext.doUpdateGeniState(), 1500);
                break;
            }
        }
    }

    private List<AssistWidgetAbstraction> updateWidgetStackList(List<AssistWidgetAbstraction> initialWidgetStack) {
        // The list is reversed in place, and the same list object is returned.
        Collections.reverse(initialWidgetStack);
        return initialWidgetStack;
    }

    public void gotoAppWizardWidget() {
        while (!widgetStack.isEmpty()) {
            android.util.Log.d("R10kHomeScreen", "gotoStandardConfigurationWidget():->" + widgetStack.currentWidget().getName());
            // Matching is by exact, case-sensitive widget name.
            if (widgetStack.currentWidget().getName().equals("ApplicationWizard")) {
                break;
            } else {
                widgetFinished(true, true);
            }
        }
    }
}
