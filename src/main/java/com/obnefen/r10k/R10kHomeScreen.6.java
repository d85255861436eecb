package com.obnefen.r10k;

import android.view.Menu;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.azure.ArchiveWidget;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.r10k.actionbar.ActionItem;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.gui.ChatAgentAvailability;
import com.obnefen.r10k.gui.ChatWidget;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.DutyPointWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlay;
import com.obnefen.r10k.gui.ListDemoDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.MenuReportInfo;
import com.obnefen.r10k.gui.MenuReportInfoWithoutConnect;
import com.obnefen.r10k.gui.MixItDashboardWidget;
import com.obnefen.r10k.gui.OutOfHomeWidget;
import com.obnefen.r10k.gui.ProductInformationWidget;
import com.obnefen.r10k.gui.ProductSetupWidget;
import com.obnefen.r10k.gui.SetScheduleWidget;
import com.obnefen.r10k.gui.UseTemplateDialog;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.guidance.GuidanceWidget;
import com.obnefen.r10k.gui.initialsetup.scala.AbstractInitialSetupWidgetScala;
import com.obnefen.r10k.gui.initialsetup.xconnect.AbstractInitialSetupWidgetXconnect;
import com.obnefen.r10k.gui.mixit.license.MixitLicenseWidget;
import com.obnefen.r10k.gui.mixit.schedulingsettings.EcoScheduleSettings;
import com.obnefen.r10k.gui.mixit.schedulingsettings.MixitEventConstants;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventScheduleWidget;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventScheduleWidgetMixit;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventsListWidget;
import com.obnefen.r10k.gui.report.MenuJSONReportView;
import com.obnefen.r10k.gui.report.MenuReportSign;
import com.obnefen.r10k.gui.report.MenuReportView;
import com.obnefen.r10k.gui.userconfigurablelogs.AbstractUserConfigLogWidget;
import com.obnefen.r10k.gui.userconfigurablelogs.UserConfigureWidget;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.reportv3.MixitReportWidget;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Home activity that hosts the GUI widget stack and rebuilds the action bar menu for whichever
 * widget is on top. It also listens for chat sessions, Azure login results and GENI worker events.
 */
public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    private final ArrayList<String> reportTitleList;

    private ConnectionProgressWidget globalConnectionProgressWidget;
    public static MainWidget globalConnectPumpWidget;
    private GuiWidget globalReportsWizardWidget;
    private ListDemoDeviceSnapshotsWidget globalSimulatorDeviceSnapshotsWidget;
    private MenuReportInfoWithoutConnect reportInfowithoutconnect;
    private int versionCode;

    /**
     * The unique GUI context instantiated within this activity context.
     */
    private final GuiContext guiContext;

    private final LdmValues currentMeasurements = new LdmValuesImpl();

    /**
     * The currently active GUI-state. It provides the means of showing
     * different screens and views, and switching between them.
     */
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    private HelpOverlay helpOverlay;

    Map<String, String> routingInfo;

    R10kActionBar r10kActionBar;

    /**
     * This method is called when the menu is being created, as a result of
     * {@link android.app.Activity#invalidateOptionsMenu}.
     * <p>
     * It is used for updating the top-right options menu,
     * in the Android action bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            final GuiWidget widget = widgetStack.currentWidget();

            // Returning true here keeps the duty point screen's existing menu visible without
            // rebuilding it.
            if (widgetStack.currentWidget() instanceof DutyPointWidget) {
                return true;
            }
            if (widgetStack.currentWidget() instanceof GuidanceWidget) {
                return false;
            }


            // The initial setup screen shows no menu. The production setup screen shows none
            // either, unless it was opened from the advanced path.
            if (widget != null && widget.getName() != null && (widget.getName().equalsIgnoreCase("Initial_setup") ||
                    (widget.getName().equalsIgnoreCase("lclcd_production_setup") && !ProductSetupWidget.fromAdvanced))) {
                return false;
            }

            // These Mixit setup and licence flows run without an options menu.
            if (widget != null && widget.getName() != null && (LdmUtils.isMixit(currentMeasurements)) && (widget.getName().equalsIgnoreCase("setup") || widget.getName().equalsIgnoreCase("assistedsystemsetup") || widget.getName().equalsIgnoreCase("outdoorsensorsetup") || widget.getName().equalsIgnoreCase("License") || widget.getName().equalsIgnoreCase("assistedsetpointsource"))) {
                return false;
            }

            /**
             * Extract the action bar from the current widget.
             */
            menu.clear();
            // Both the Android menu and the shared action bar are emptied first, so every item
            // below is added fresh on each invalidation.
            r10kActionBar.clear();
            if (hideActionItems()) return false;
            if (widgetStack.isEmpty()) {
                return false;
            }
            if (widget != null) {
                R10kActionBar a = widget.getActionBar(r10kActionBar);
                // A widget may return its own action bar. It then replaces the field and is the
                // one reused on later passes.
                if (a != null) this.r10kActionBar = a;
            }

            if(r10kActionBar.isHidden()) {
                getSupportActionBar().hide();
            }else {
                getSupportActionBar().show();
            }


            if (widgetStack.currentWidget() instanceof NewFeatureWidget) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
            /**
             * Replace the extracted action bar with a help button, if help is
             * available for the current widget.
             */
            if (helpOverlay != null) {
                if (!helpOverlay.hasTitleHelp()) return false;
                r10kActionBar.clear();
                r10kActionBar.addItem(R10kActionBar.ActionType.HELP, 2, () -> {
                    TrackerUtils.getTrackerInstance().trackEvent("helpClicked");
                    // The overlay may have been cleared between showing the item and the tap, so
                    // it is checked again.
                    if (helpOverlay != null) {
                        helpOverlay.showTitleHelp();
                    }
                });
                R10kActionBar.install(menu, r10kActionBar);
                return true;
            }
            if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {
                if (widgetStack.currentWidget() instanceof MixItDashboardWidget) {
                    r10kActionBar.addItem(R10kActionBar.ActionType.HELP, () -> {trackHelpStarting(); showHelpOverlay();});
                    r10kActionBar.addItem(R10kActionBar.ActionType.NEW_REPORT, 0, this::showReportScreen);
                    R10kActionBar.install(menu, r10kActionBar);
                    return true;
                }
                if (widgetStack.currentWidget() instanceof MixitLicenseWidget) {
                    r10kActionBar.clear();
                    r10kActionBar.addItem(R10kActionBar.ActionType.REFRESH, 2, guiContext::refreshGUI);
                    r10kActionBar.addItem(R10kActionBar.ActionType.NEW_REPORT, 0, this::showReportScreen);
                    R10kActionBar.install(menu, r10kActionBar);
                    return true;
                }
                if (widgetStack.currentWidget() instanceof ProductInformationWidget) {
                    // On the product information screen, the refresh item is rewired to reload
                    // product info through class 9 routing, using routingInfo.
                    for (ActionItem c : r10kActionBar.getActionItems()) {
                        if (c.getType() == R10kActionBar.ActionType.REFRESH) {
                            c.setAction(() -> {
                                Class9RoutingHelper.Companion.getInstance(guiContext).setProductInfoRefresh(true);
                                Class9RoutingHelper.Companion.getInstance(guiContext).setFromScreenOption("productInfo");
                                Class9RoutingHelper.Companion.getInstance(guiContext).loadProductInfo(routingInfo);
                            });
                            break;
                        }
                    }
                } else {
                    List<ActionItem> actionItems = r10kActionBar.getActionItems();
                    for (final ActionItem item : actionItems) {
                        // Removing from the list being iterated is only followed by an immediate
                        // break, so the iterator is never advanced after the change.
                        if (item.getType() == R10kActionBar.ActionType.HELP) {
                            actionItems.remove(item);
                            break;
                        }
                    }
                }
            } else if (LdmUtils.isSPController(guiContext.getCurrentMeasurements())
                    && (widgetStack.currentWidget() instanceof UserConfigureWidget || widgetStack.currentWidget() instanceof SetScheduleWidget || widgetStack.currentWidget().getName().equals("Scheduling"))) {
                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.HELP) {
                        actionItems.remove(item);
                        break;
                    }
                }
            } else {
                if (showLiveChatIcon()) {
                    // The chat item is always offered when the icon is enabled, but a tap opens
                    // chat only while an agent is available.
                    r10kActionBar.addItem(R10kActionBar.ActionType.LIVE_CHAT, 1, () -> {
                        if (ChatAgentAvailability.chatAvailable) {
                            guiContext.enterGuiWidget(new ChatWidget(guiContext, 1));
                        }
                    });
                }

                if (!r10kActionBar.isHelpHidden()) {
                    r10kActionBar.addItem(R10kActionBar.ActionType.HELP, 0, () -> { trackHelpStarting();showHelpOverlay();});
                }
            }


            /**
             * Adding a new report requires a connection to the pump.
             */
            if (isConnectedToPump()) {

                // A new-report item is offered only when connected to a pump. It is left out on
                // the reports wizard, the connection progress screen and any screen whose name is
                // a report title.
                if (((widgetStack.currentWidget() != globalReportsWizardWidget)) &&
                        (widgetStack.currentWidget() != globalConnectionProgressWidget) &&
                        (!reportTitleList.contains(widgetStack.currentWidget().getName()))) {
                    r10kActionBar.addItem(R10kActionBar.ActionType.NEW_REPORT, 0, () -> {
                        TrackerUtils.getTrackerInstance().trackEvent("newReportClicked");
                        showReportScreen();
                    });
                }


            }


            // Report, archive, scheduling, setup and log screens take back the new-report item
            // added above.
            if (widgetStack.currentWidget() instanceof MenuReportInfo ||
                    widgetStack.currentWidget() instanceof ArchiveWidget ||
                    widgetStack.currentWidget() instanceof MenuReportView ||
                    widgetStack.currentWidget() instanceof MixitReportWidget||
                    widgetStack.currentWidget() instanceof MenuReportSign||
                    widgetStack.currentWidget() instanceof MenuJSONReportView
                    || (widgetStack.currentWidget().getName() != null && widgetStack.currentWidget().getName().equals("Scheduling")) ||
                    widgetStack.currentWidget() instanceof OutOfHomeWidget ||
                    widgetStack.currentWidget() instanceof SetScheduleWidget ||
                    widgetStack.currentWidget() instanceof AbstractInitialSetupWidgetXconnect ||
                    widgetStack.currentWidget() instanceof AbstractInitialSetupWidgetScala ||
                    widgetStack.currentWidget() instanceof AbstractUserConfigLogWidget ||
                    widgetStack.currentWidget() instanceof NewFeatureWidget ||
                    (widgetStack.currentWidget().getName() != null && widgetStack.currentWidget().getName().equals(getString(R.string.wn_Eco_schedule))) ||
                    (widgetStack.currentWidget().getTitleHelp() != null && widgetStack.currentWidget().getTitleHelp().equals("Set_weekly_schedule"))) {

                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.NEW_REPORT) {
                        actionItems.remove(item);
                        break;
                    }
                }
            }

            if (widgetStack.currentWidget().getName().equals("Scheduling") || (widgetStack.currentWidget().getName().equals(getString(R.string.wn_Eco_schedule))) ||
                    widgetStack.currentWidget() instanceof OutOfHomeWidget || widgetStack.currentWidget() instanceof SetScheduleWidget ||
                    widgetStack.currentWidget() instanceof NewFeatureWidget||widgetStack.currentWidget() instanceof EcoScheduleSettings||
                    widgetStack.currentWidget() instanceof EventScheduleWidget ) {
                // The schedule enable flag is read once per menu preparation. The schedule actions
                // below capture that value, so a change only takes effect after the menu is
                // invalidated again.
                boolean isScheduleEnabled = LCLCDClass10Data.getUINT8Boolean(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0);
                r10kActionBar.setScheduleEnable(isScheduleEnabled);

                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.REFRESH) {
                        actionItems.remove(item);
                        break;
                    }
                }
            } else if ((widgetStack.currentWidget() instanceof AbstractAssistWidget &&
                    (isBusConnectionWidget()))) {
                boolean isFirst = true;

                List<ActionItem> actionItems = r10kActionBar.getActionItems();
                for (final ActionItem item : actionItems) {
                    if (item.getType() == R10kActionBar.ActionType.REFRESH || item.getType() == R10kActionBar.ActionType.NEW_REPORT) {
                        actionItems.remove(item);
                        if (!isFirst) {
                            break;
                        }
                        isFirst = false;
                    }
                }
            }
            // A missing preference reads as 0, so any positive versionCode counts as newer when
            // nothing has been stored yet.
            int versionCode_pref = guiContext.getSharedPreferences().getInt("versionCode", 0) ;

            if (widgetStack.currentWidget() == globalConnectPumpWidget && versionCode > versionCode_pref) {
                // The new feature screen is entered from inside menu preparation when the app's
                // version code is newer than the stored one.
                enterGuiWidget(new NewFeatureWidget(guiContext, "", 124001) );
            }

            if (widgetStack.currentWidget() == globalConnectPumpWidget) {
                r10kActionBar.addItem(
                        R10kActionBar.ActionType.DEV_LIST_SIMULATOR,
                        0, () -> enterGuiWidget(globalSimulatorDeviceSnapshotsWidget));
            }

            // Summer mode and template items are for schedules on devices that are not SP
            // controllers. Both do nothing while scheduling is disabled.
            if (widgetStack.currentWidget().getName().equals("Scheduling")&& !LdmUtils.isSPController(guiContext.getCurrentMeasurements())) {
                boolean isScheduleEnabled = LCLCDClass10Data.getUINT8Boolean(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0);
                r10kActionBar.addItem(R10kActionBar.ActionType.SUMMER_MODE, 0, () -> {
                    if (isScheduleEnabled) {
                        OutOfHomeWidget event = new OutOfHomeWidget(guiContext, getResources().getString(R.string.wn_summer_mode), 1);
                        guiContext.enterGuiWidget(event);
                    }
                });
                r10kActionBar.addItem(R10kActionBar.ActionType.USE_TEMPLATE, 0, () -> {
                    if (isScheduleEnabled)
                        new UseTemplateDialog(this, guiContext).show();
                });
            } else if (widgetStack.currentWidget().getName().equals(getString(R.string.wn_Eco_schedule))) {
                boolean isScheduleEnabled = LCLCDClass10Data.getUINT8Boolean(guiContext.getCurrentMeasurements(), LdmUris.GEP40_SCHEDULING_MAIN, 4, 0);
                r10kActionBar.addItem(R10kActionBar.ActionType.SETTINGS, 0, () -> {
                    if (isScheduleEnabled) {
                        EcoScheduleSettings settings = new EcoScheduleSettings(guiContext, "Settings", 1);
                        guiContext.enterGuiWidget(settings);
                    }
                });
                r10kActionBar.addItem(R10kActionBar.ActionType.EVENTS, 0, () -> {
                    if (isScheduleEnabled) {
                        EventsListWidget event = new EventsListWidget(guiContext, "events", 2);
                        guiContext.enterGuiWidget(event);
                    }

                });

            } else if (widgetStack.currentWidget() instanceof EventScheduleWidgetMixit && (((EventScheduleWidgetMixit) widgetStack.currentWidget()).eventAction == MixitEventConstants.INSTANCE.getEDIT_EVENT_ACTION())) {
                r10kActionBar.addItem(R10kActionBar.ActionType.DELETE_PRODUCTS, 2, this::deleteEvent);
            }

            // Developer items are left out while the report info screen opened without a
            // connection is anywhere on the stack.
            if (!widgetStack.contains(reportInfowithoutconnect)) {
                addDeveloperModeItems(r10kActionBar);
            }
            // An empty action bar is not installed, and the return value then hides the menu.
            if (!r10kActionBar.getActionItems().isEmpty()) {
                R10kActionBar.install(menu, r10kActionBar);
            }
            if (!isDrawerVisible()) {
                configureFlyInMenu();
            }
        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());

        }

        // The menu is shown only when at least one action item survived the filtering above.
        return !r10kActionBar.getActionItems().isEmpty();
    }

    /**
     * Opens the new report screen only after the GENI state has been refreshed. The poll tables
     * are updated first so the refresh covers the values the report needs.
     */
    public void showReportScreen() {
        MenuReportInfo menuReportInfo = new MenuReportInfo(guiContext, "New report", 1111);
        updatePollTables();
        ReportCallBack reportCallBack = (isSuccessful, reason) -> {
            // The report screen is entered whether or not the refresh succeeded. It is not entered
            // again if it is already the current widget.
            if (widgetStack.currentWidget() != menuReportInfo) {
                enterGuiWidget(menuReportInfo, false);
            }
            buildDynamicGUI(false, false);
        };
        guiContext.doUpdateGeniState(reportCallBack);

    }

}
