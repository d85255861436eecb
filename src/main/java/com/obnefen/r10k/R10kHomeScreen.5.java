package com.obnefen.r10k;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.appanalytics.Track;
import com.obnefen.appanalytics.TrackingHelper;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.r10k.ggg.ExtendedWarrantyCompanyDetailsWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyListWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyPriceWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyStatusWidget;
import com.obnefen.r10k.ggg.ExtendedWarrantyWidget;
import com.obnefen.r10k.gui.AnimationListenerAdaptor;
import com.obnefen.r10k.gui.DutyPointWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.LoggerEmailTask;
import com.obnefen.r10k.gui.MotorProtectionDataSummary;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.assist.appwizard.AppWizardAbstractWidget;
import com.obnefen.r10k.gui.assist.mixitsystemsetup.SystemSetupWidget;
import com.obnefen.r10k.gui.assist.multipump.MultiPumpSetupWidget;
import com.obnefen.r10k.gui.guidance.GuidanceWidget;
import com.obnefen.r10k.gui.initialsetup.InitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.mgemultistagecore.MgeMultistageCoreInitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupWidgetScala;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupWidgetXconnect;
import com.obnefen.r10k.gui.io.CIOWidget;
import com.obnefen.r10k.gui.mixit.MIXITAlarmWarningDescp;
import com.obnefen.r10k.gui.mixit.firmware.OfflineStatusHandling;
import com.obnefen.r10k.gui.mixit.firmware.PCToolDisconnectCable;
import com.obnefen.r10k.gui.mixit.firmware.PreparingRS485PortWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.InitialSetupWidgetMixit;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.motor_current.MotorProtectionWidget;
import com.obnefen.r10k.gui.product_data.ProductDataLauncherWidget;
import com.obnefen.r10k.gui.product_data.ProductionSetupWidget;
import com.obnefen.r10k.gui.report.MenuReportView;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigureWidget;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.impl.LdmPollItem;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.reportv3.MixitReportWidget;
import java.util.Collections;
import java.util.List;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {

    private GeniDevice currentDevice;
    private final LdmValueGroup currentPollValueGroup = new LdmValueGroupImpl();
    private final LdmValues currentMeasurements = new LdmValuesImpl();
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private final List<R10kDialog> currentDialogs;
    private final String[] widgetsToRemember;
    private final GuiContext guiContext;

    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;

    private boolean isInitialSetUp;
    private boolean isAppWizardSetUp;
    private boolean isAppVersionDialogCalled;
    boolean isMotorProtectionSummary;
    private boolean isBusConnectionSetup;

    private LdmPollItem pollItemForGroup;
    /**
     * Static, so the value is shared by every instance and lost when the process ends.
     */
    private static boolean SHOW_LIVE_CHAT_DOT;


    private void updateBattery() {
        // updateHardwareConnected runs on the main thread 100 ms later, whatever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::updateHardwareConnected, 100);
    }

    private void openDrawer() {
        // Does nothing if the drawer is already open.
        if (!isDrawerOpen()) {
            mDrawerLayout.openDrawer(mDrawerList);

        }
    }

    private boolean isDrawerVisible() {
        return mDrawerLayout.isDrawerVisible(mDrawerList);
    }

    private boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    private void rememberGuiWidget(final GuiWidget widget) {
        // The preference write runs off the calling thread. Only a class name that exactly matches
        // an entry is stored, the first match ends the loop, and with no match the stored value is
        // left as it was.
        new Thread(() -> {
            String name = widget.getClass().getName();
            for (String s : widgetsToRemember) {
                if (s.equals(name)) {
                    SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();
                    editor.putString("RESTORE_WIDGET", s);
                    R10KPreferences.commitPreference(editor);
                    break;
                }
            }
        }).start();
    }

    protected void handleWidgetOrientation() {
        try {
            GuiWidget widget = R10kHomeScreen.this.widgetStack.currentWidget();
            if (widget == null) return;
            // Enforced landscape takes precedence over allowing rotation; every other widget is
            // held in portrait. The zoom is reapplied after each orientation request.
            if (widget.isEnforceLandscapeOrientation()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                R10KApplication.zoomToFullScreenUsingDensityChange(this);
            } else if (widget.isAllowsScreenOrientationChanges()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                R10KApplication.zoomToFullScreenUsingDensityChange(this);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                R10KApplication.zoomToFullScreenUsingDensityChange(this);
            }
        } catch (Exception e) {
            // Failures are only logged, with the cause, which may be null; the orientation is left
            // as it was.
            Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
        }
    }

    @Override
    public void setRequestedOrientation(int newOrientation) {
        // Requests for the orientation already in effect are dropped without a log entry.
        if (super.getRequestedOrientation() != newOrientation) {
            Log.d("R10kHomeScreen", "setRequestedOrientation " + newOrientation);
            super.setRequestedOrientation(newOrientation);
        }
    }

    public void loggerEmailTask() {
        // The feedback event is tracked before the storage check, so it is counted even when no
        // email task starts.
        trackFeedbackRequested();
        if (FileManager.isExternalStorageAvailable()) {
            new LoggerEmailTask(this.getWindow().getDecorView().getRootView(), guiContext, currentDevice).execute();
        } else {
            FileManager.storageNotAvailableDialog(guiContext, null).show();
        }
    }

    private void trackFeedbackRequested() {
        AdobeTracker.getInstance().trackAdobeSendEmail();

        // The Adobe email event is always sent, but event 14 only when a widget is on the stack.
        if (this.widgetStack.currentWidget() != null) {
            Track t = new Track();
            t.setEventId(14);
            track(t);
        }
    }

    private void trackQuickNavigation(int menuItem, GuiWidget.App appKindSource, GuiWidget.App appKindTarget) {
        // The transition prop and eVar 9/20 are sent only when both app kinds are known and
        // differ. Event 45 with the English menu label is sent for every click.
        if (appKindSource != appKindTarget && appKindSource != null && appKindTarget != null) {
            String s = appKindSource + ":" + appKindTarget;
            Track t = new Track();
            t.setProp(9, s);
            t.setEvar(20, s);
            track(t);
        }
        Track t2 = new Track();
        t2.setEventId(45);
        String linkName = R10KApplication.getEnglishStringResources(menuItem);
        t2.setProp(19, linkName);
        t2.setEvar(19, linkName);
        track(t2);
        // The event name is the camel-cased English label followed by "Clicked".
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue(Utils.toCamelCase(linkName) + "Clicked",
                "widgetName", "slideInMenu");
    }

    private void trackCurrentWidgetStart() {
        trackPageView(Collections.emptyList());
    }

    public void trackPageView(List<String> extraPathSegments) {
        GuiWidget widget = widgetStack.currentWidget();
        if (widget != null) {
            GuiWidget.App appKind = widget.getAppKind();
            List<String> pathSegments = widget.getTrackingPath(this);
            // Extra segments are appended to the list returned by getTrackingPath, so that list
            // must be modifiable.
            pathSegments.addAll(extraPathSegments);
            trackAbsolutePageView(appKind, pathSegments);
        }
    }

    public void trackAbsolutePageView(final GuiWidget.App appKind, List<String> pathSegments) {
        // Only the first four segments are tracked. For example, [a, b, c, d, e] under REMOTE
        // gives app state "a:b:c:d", props and eVars 21 to 24 set to a to d, and hierarchy
        // "Remote/a/b/c/d".
        if (pathSegments.size() > 4) {
            // subList returns a view backed by the caller's list, so the "Remote"/"Caps"/"General"
            // prefix inserted below also lands in that list. pathSegments must be modifiable, and
            // appKind must not be null because a switch on null throws NullPointerException.
            pathSegments = pathSegments.subList(0, 4);
        }

        String appState = TrackingHelper.joinWithDelimiterFixing(pathSegments, ":");

        Track t = new Track();
        t.setAppState(appState);
        int i = 21;
        for (String seg : pathSegments) {
            t.setProp(i, seg);
            t.setEvar(i, seg);
            i++;
        }
        // The prefix is added only after the app state and props are set, so it appears in the "/"
        // hierarchy alone.
        switch (appKind) {
            case REMOTE -> pathSegments.add(0, "Remote");
            case CAPS -> pathSegments.add(0, "Caps");
            default -> pathSegments.add(0, "General");
        }
        String pathPref = TrackingHelper.joinWithDelimiterFixing(pathSegments, "/");
        t.setHier(pathPref);
        track(t);
    }

    public void trackHelpShown(int title_id) {
        // Help is tracked, as event 15 with prop/eVar 10, only while a widget is on the stack.
        if (this.widgetStack.currentWidget() != null) {
            Track t = new Track();
            String linkName = R10KApplication.getEnglishStringResources(title_id);
            t.setEventId(15);
            t.setProp(10, linkName);
            t.setEvar(10, linkName);
            track(t);
        }
    }

    private void setTitleMixit(GuiWidget widget) {
        AssistWidgetAbstraction assistWidgetAbstraction = ((InitialSetupWidgetMixit) widget).getCurrentAssistWidget();
        if (assistWidgetAbstraction != null) {
            String title = getString(assistWidgetAbstraction.widgetTitleResId(getResources()));
            // The title is overridden only when the current assist step is the pump setup report.
            // widget must be an InitialSetupWidgetMixit.
            if (title.equals(getString(R.string.report_pump_setup))) {
                setTitle(title);
            }
        }
    }


    private void updateActionBar(R10kActionBar actionBar) {
        invalidateOptionsMenu();
        // The first matching type wins, so a subtype listed after its supertype takes the
        // supertype's branch. Widgets with no branch keep the back arrow.
        if (widgetStack.hasNonSkipParent()) {
            // These flags are reset on every update with a parent, so the click listener only sees
            // the state of the current widget.
            isMotorProtectionSummary = false;
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            GuiWidget widget = widgetStack.currentWidget();
            toolbar.setNavigationIcon(R.drawable.arrow_back);
            isAppWizardSetUp = false;
            isBusConnectionSetup = false;
            if (widget instanceof MotorProtectionWidget) {
                AssistWidgetAbstraction currentAssistWidget = ((MotorProtectionWidget) widget).getCurrentAssistWidget();
                // getCurrentAssistWidget must not return null here. Only the last assist step
                // shows the close icon and marks the summary.
                if (currentAssistWidget.isLastWidget()) {
                    isMotorProtectionSummary = true;
                    toolbar.setNavigationIcon(R.drawable.actionbar_close);
                } else {
                    isMotorProtectionSummary = false;
                    toolbar.setNavigationIcon(R.drawable.arrow_back);
                }
            } else if (widget instanceof MotorProtectionDataSummary) {
                isMotorProtectionSummary = true;
                toolbar.setNavigationIcon(R.drawable.arrow_back);
            } else if (widget instanceof ProductionSetupWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof ProductDataLauncherWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof InitialSetupWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof UserConfigureWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof CIOWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof InitialSetupWidgetXconnect) {
                isInitialSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof InitialSetupWidgetMixit) {
                isInitialSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
                setTitleMixit(widget);
            } else if ((widget instanceof InitialSetupWidgetScala) || (widgetStack.currentWidget() instanceof MgeMultistageCoreInitialSetupWidget)) {
                isInitialSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof SystemSetupWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof AssistSetPointWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof MenuReportView) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof MixitReportWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof GuidanceWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof MIXITAlarmWarningDescp) {
                String currentTitle = widgetStack.currentWidget().getName();
                setTitle(currentTitle);
            } else if (widgetStack.currentWidget() instanceof AppWizardAbstractWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widget instanceof MultiPumpSetupWidget) {
                isBusConnectionSetup = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if ((widgetStack.currentWidget() instanceof PreparingRS485PortWidget) ||
                    widgetStack.currentWidget() instanceof PCToolDisconnectCable) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof OfflineStatusHandling) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyListWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyStatusWidget) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyCompanyDetailsWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof ExtendedWarrantyPriceWidget) {
                isAppWizardSetUp = true;
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
            } else if (widgetStack.currentWidget() instanceof AbstractAssistWidget && isBusConnectionWidget()) {
                toolbar.setNavigationIcon(R.drawable.actionbar_close);
                isBusConnectionSetup = true;
            }
            // Checks run in this order. The initial-setup dialog is reached only when
            // isMotorProtectionSummary is also true, because a false value goes back first.
            toolbar.setNavigationOnClickListener(view -> {
                if (isAppWizardSetUp) {
                    showAppWizardCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else if (isBusConnectionSetup) {
                    showBusConnectionCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
                } else if (!isMotorProtectionSummary) {
                    onActionbarBackPressed();
                } else if (isInitialSetUp) {
                    showInitialSetupCancelDialog(getString(R.string.xconnect_quit_setup_description));
                } else {
                    showMotorProtectionCancelDialog(getString(R.string.lclcd_motor_protection_alert));
                }
            });
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();
            toolbar.setNavigationIcon(R.drawable.ic_drawer);
            toolbar.setNavigationOnClickListener(view -> {
                // Drawer clicks are ignored while the app version dialog is up.
                if (!isAppVersionDialogCalled) {
                    if (!isDrawerOpen()) {
                        mDrawerLayout.openDrawer(mDrawerList);
                    } else {
                        mDrawerLayout.closeDrawer(mDrawerList);
                    }
                }
            });
        }
    }


    public void updatePollTables() {
        int FASTER_POLL_TIME = 5000;
        int POLL_TIME = 2000;
        GuiWidget widget = widgetStack.currentWidget();
        // The "Scheduling" widget is polled every 5000 ms, all others every 2000 ms.
        int pollTime = (widget != null && widget.getName() != null && widget.getName().equals("Scheduling")) ? FASTER_POLL_TIME : POLL_TIME;

        try {
            if (ldmDeviceManager != null) {
                // The previous group is removed first, so at most one poll group from this screen
                // is ever registered.
                if (pollItemForGroup != null) {
                    ldmDeviceManager.getPollTable().removeItem(pollItemForGroup);
                    pollItemForGroup = null;
                }
                if (isConnectedToPump()) {
                    currentPollValueGroup.clear();
                    GuiWidget topmostWidget = widgetStack.currentWidget();
                    // Radio and BLE always poll. Cloud polls only if the topmost widget allows
                    // background polling. topmostWidget must be non-null whenever a pump is
                    // connected.
                    if (isConnectedUsingRadio()
                            || isConnectedUsingBLE()
                            || (isConnectedUsingCloud() && !topmostWidget.inhibitBackgroundPoll())) {
                        topmostWidget.addUrisForRootWidget(currentPollValueGroup);
                        pollItemForGroup =
                                ldmDeviceManager.getPollTable().addGroup(currentDevice, currentPollValueGroup, pollTime);
                    }
                }
            }
            // The manual refresh runs even without a device manager or connection, using the last
            // stored measurements.
            if (widget != null && currentMeasurements != null) {
                widget.valueNotificationAsRootWidget(currentMeasurements, RefreshKind.MANUAL);
            }
        } catch (RuntimeException e) {
            // Runtime failures are rethrown only with developer features on; otherwise they are
            // logged and the screen keeps going.
            if (R10KApplication.globalDeveloperFeatureEnable()) {
                throw e;
            } else {
                Log.e("R10kHomeScreen", "updatePollTables", e);
            }
        } catch (Exception e) {
            Log.e("R10kHomeScreen", "updatePollTables", e);
        }
    }

    private void setTitle(String currentTitle) {
        // A new custom view replaces the action bar title on each call, and the built-in title is
        // hidden so the two do not overlap.
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(getResources().getInteger(R.integer.title_font_size));
        GuiWidget.setFormattedText(tv, currentTitle);
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setCustomView(tv);
        }
    }

    private void deviceOutOfRangeRetryDialog(final Runnable cancel) {
        final ViewGroup vg = (ViewGroup) findViewById(R.id.conn_lost_inner_frame);

        final ViewFlipper vf = (ViewFlipper) findViewById(R.id.conn_lost_viewflipper);

        // Starts from the first child so the showNext below always lands on the second.
        vf.setDisplayedChild(0);

        final TextView tv = (TextView) vg.findViewById(R.id.conn_lost_title);
        // Radio connections get the radio title; any other connection gets the IR title.
        tv.setText(isConnectedUsingRadio()
                ? R.string.conn_lost_radio_title
                : R.string.conn_lost_ir_title);

        // Back button handler: flips back to the previous view
        final Runnable backhandler = vf::showPrevious;

        // Listen for the end of the view-flipper's out animations
        vf.getOutAnimation().setAnimationListener(new AnimationListenerAdaptor() {
            // Counts out-animation ends. The first comes from the showNext below; the second comes
            // from the back handler flipping back, and that one removes the handler and runs
            // cancel. Later ends do nothing, and each call replaces this listener with a fresh
            // counter.
            int cnt = 0;

            @Override
            public void onAnimationEnd(Animation animation) {
                android.util.Log.d("onAnimationEnd", "cnt=" + cnt);
                if (cnt == 1) {
                    // On the second animation end, remove the back handler and call the cancel
                    removeBackHandler(backhandler);
                    cancel.run();
                }
                cnt++;
            }
        });

        vf.showNext();
        addBackHandler(backhandler);

        // Cancel behaves like back, so it also goes through the two-animation sequence before
        // cancel runs.
        vg.findViewById(R.id.conn_lost_cancel_button).setOnClickListener(
                view -> backhandler.run());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds item id 10, "Caps", except on the duty point widget. Returning true always lets the
        // menu be shown.
        if (!(widgetStack.currentWidget() instanceof DutyPointWidget))
            menu.add(Menu.NONE, 10, 10, "Caps");

        return true;
    }

    public static void setShowLiveChatDot(boolean isShowLiveChat) {
        SHOW_LIVE_CHAT_DOT = isShowLiveChat;
    }

    public static boolean showLiveChatDot() {
        return SHOW_LIVE_CHAT_DOT;
    }

    private boolean hideActionItems() {
        // Action items are hidden while any dialog is listed or the drawer is even partly visible,
        // for example mid-slide.
        return !currentDialogs.isEmpty() || isDrawerVisible();
    }
}
