package com.obnefen.r10k;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.azure.ArchiveWidget;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.FirstUseGuide;
import com.obnefen.caps.gui.CapsCompareWidget;
import com.obnefen.caps.gui.CapsFavoriteWidget;
import com.obnefen.caps.gui.CapsGuiWidget;
import com.obnefen.caps.gui.CapsProductCatalogueWidget;
import com.obnefen.caps.gui.CapsProjectOverviewWidget;
import com.obnefen.caps.gui.CapsReplacementWidget;
import com.obnefen.caps.gui.CapsSearchWidget;
import com.obnefen.caps.gui.CapsSizingWidget;
import com.obnefen.caps.responses.Product;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.ggg.ExtendedWarrantyListWidget;
import com.obnefen.r10k.ggg.db.GoGuaranteeDB;
import com.obnefen.r10k.gui.ChatAgentAvailability;
import com.obnefen.r10k.gui.ChatWidget;
import com.obnefen.r10k.gui.DashboardWidget;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ListDemoDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.ListDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.MenuReportInfo;
import com.obnefen.r10k.gui.MenuReportInfoWithoutConnect;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kSettingsWidget;
import com.obnefen.r10k.gui.WidgetConfigurationParser;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import java.util.Arrays;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener   {
    private static boolean SHOW_LIVE_CHAT_DOT;
    public static MainWidget globalConnectPumpWidget;
    public static boolean mReportManualConnection;

    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private R10kFlyInContainer reportsContainer;
    private R10kFlyInContainer prodContainer;
    private LoginFlyInContainer loginContainer;
    private R10KFlyInMainMenuContainer softwareContainer;
    private R10kFlyInContainer remoteContainer;
    private R10kFlyInContainer generalContainer;
    private SharedPreferences sp;
    private MenuReportInfoWithoutConnect reportInfowithoutconnect;
    private AzureLoginProcess mAzureLoginProcess;
    private GuiWidget browseReportsWidget;
    private GeniDevice currentDevice;
    private GroupWidget globalFactsAndDocsWidget;
    private ListDeviceSnapshotsWidget globalListDeviceSnapshotsWidget;
    private R10kSettingsWidget globalPreferencesWidget;
    private ListDemoDeviceSnapshotsWidget globalSimulatorDeviceSnapshotsWidget;
    private GuiWidget globalWritePumpWidget;
    private WidgetConfigurationParser widgetConfigurationParser;
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private Boolean firstUse;
    R10kActionBar r10kActionBar;
    private final GuiContext guiContext;


    public void configureFlyInMenu() {
        final R10kFlyInMenuAdapter adapter = new R10kFlyInMenuAdapter(this, 0);

        if(loginContainer == null){
            loginContainer = new LoginFlyInContainer(this, R.string.menu_title_products, R.drawable.menu_top_products, guiContext, mAzureLoginProcess);
        }
        if (prodContainer == null)
            prodContainer = new R10kFlyInContainer(this, R.string.menu_title_products, R.drawable.menu_top_products);
        if (remoteContainer == null)
            remoteContainer = new R10kFlyInContainer(this, R.string.menu_title_remote, R.drawable.menu_top_remote);
        if (generalContainer == null)
            generalContainer = new R10kFlyInContainer(this, R.string.menu_title_general, R.drawable.menu_top_general);
        if (softwareContainer == null) {
            softwareContainer = new R10KFlyInMainMenuContainer(this,R.string.wn_license, R.drawable.ic_upgrades, guiContext);
        }

        // These containers are kept across calls and refilled each time the menu is rebuilt.
        // Without clearing them, every rebuild would append duplicate entries.
        prodContainer.clear();
        remoteContainer.clear();
        generalContainer.clear();
        // The login container is added to the adapter before anything else, so when present it is
        // always the first section. It is never cleared here, unlike the three containers below.
        boolean loggedIn = R10KPreferences.getCurrentUserLevel() >= 2000;

        if(loggedIn)
            adapter.add(loginContainer);


        // First menu entry is the last seen product, if there is any.
        if (CapsProductOpener.getLastOpenedProduct() != null) {
            // The product is captured when the menu is built. The entry keeps opening this product
            // even if another one is opened later, until the menu is rebuilt.
            final Product lastProduct = CapsProductOpener.getLastOpenedProduct();
            R10kFlyInMenuItem lastProdItem = new R10kFlyInMenuItem(0, R.drawable.menu_prod_info_white, () -> {
                CapsProductOpener.openProductViewFor(lastProduct.getPumpSystemId(), guiContext, new CapsGuiWidget(guiContext, "caps gui widget", 1337));
                mDrawerLayout.closeDrawer(mDrawerList);
            });
            lastProdItem.setTitleString(lastProduct.getName());
            prodContainer.add(lastProdItem);
        }
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_search_title, R.drawable.menu_search_icon, new CapsSearchWidget(guiContext, 1)));
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_sizing_title, R.drawable.menu_sizing_icon, new CapsSizingWidget(guiContext, 1)));

        // On first use the catalogue entry opens the first use guide instead
        if(!firstUse) {
            prodContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_catalog, R.drawable.menu_catalog_icon,
                    new CapsProductCatalogueWidget(guiContext, 1, "", true, "")));
        }else {
            prodContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_catalog, R.drawable.menu_catalog_icon, new FirstUseGuide(guiContext, "FirstUse", 1)));
            final SharedPreferences.Editor ep = sp.edit();
            ep.putBoolean("FIRST_USE", false);
            R10KPreferences.commitPreference(ep);
        }
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_replace, R.drawable.menu_replace_icon, new CapsReplacementWidget(guiContext, 1)));
        prodContainer.add(new WidgetFlyInEntry(R.string.caps_compare_list_title, R.drawable.menu_compare_icon, new CapsCompareWidget(guiContext, "caps compare", 1)));

        adapter.add(remoteContainer);
        // If the GSW is not connected, the standard menu entry for connecting
        // is placed first.
        if (!isConnectedToPump()) {
            // Connect using radio
            remoteContainer.add(new WidgetFlyInEntry(R.string.connect_radio_connect, R.drawable.menu_connect_icon, globalConnectPumpWidget));
            remoteContainer.add(new WidgetFlyInEntry(R.string.connect_demomode, R.drawable.menu_prod_info_white, globalSimulatorDeviceSnapshotsWidget) {
                @Override
                protected void postHook() {
                    connectToDemoModePumpSnapshot();
                }
            });
        } else {
            // If there is a connection, the connection entry offers disconnecting instead
            remoteContainer.add(new WidgetFlyInEntry(R.string.connect_disconnect, R.drawable.menu_disconnect_icon, globalConnectPumpWidget) {
                @Override
                protected void postHook() {
                    // The log is sent before disconnecting, and the rebuild comes last. This way
                    // the menu is rebuilt in its disconnected form after all teardown is done.
                    sendLogFileOnDisconnect();
                    disconnectFromPump();
                    finishAllWidgets(globalConnectPumpWidget);
                    // The connect widget is only entered when it is not already on top, which
                    // avoids pushing it twice.
                    if (widgetStack.currentWidget() != globalConnectPumpWidget){
                        enterGuiWidget(globalConnectPumpWidget, false);
                    }
                    // The BLE gateway is released only if one is present, but scanning restarts in
                    // every BLE case that is not MI301V2.
                    if (!isMI301V2() && isConnectedUsingBLE()) {
                        if(BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null)
                            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
                        BLEUtils.getInstance().startScanForGFPeripheralsForcePairingDialog(guiContext);
                    }

                    buildDynamicGUI(false, false);
                }
            });

            // Widget for showing dashboard if pump has one
            addCurrentDeviceToFlyInMenu(remoteContainer);
        }

        // Both extra remote entries use the same user-level threshold as the login section, so
        // they appear and disappear together with it.
        if (loggedIn) {
            addCloudDemoWidget();
            remoteContainer.add(new WidgetFlyInEntry(R.string.wn_ReportsBrowser, R.drawable.browse_reports, browseReportsWidget));
        }

        // Browse stored files always last entry
        remoteContainer.add(new WidgetFlyInEntry(R.string.wn_Browse_pump_profile, R.drawable.browse_stored_files, globalWritePumpWidget));

        // adding reports menu item to fly in container
        if (reportsContainer == null) {
            reportsContainer = new R10kFlyInContainer(this, R.string.menu_title_reporting, R.drawable.menu_reporting_icon);
        }
        reportsContainer.clear();
        adapter.add(reportsContainer);

        // Initialize all dropdown menu item selection back to 0
        R10KPreferences.setLifeCycle(0);
        R10KPreferences.setChooseMaintence(0);
        R10KPreferences.setChooseService(0);
        R10KPreferences.setOtherParts(getInstance().getResources().getString(R.string.report_refill_enter_text_here));
        // A connected pump gets the full report widget. Otherwise a new report widget that works
        // without a connection is created on every rebuild, and the manual-connection flag is
        // reset.
        if (isConnectedToPump()) {
            final MenuReportInfo newReportWidget = new MenuReportInfo(guiContext, "New report", 1111);
            MenuReportInfo.isMenuReportInfoEnable = true;
            reportsContainer.add(new WidgetFlyInEntry(R.string.menu_subtitle_reporting, R.drawable.menu_search_icon, newReportWidget));
        } else {
            reportInfowithoutconnect = new MenuReportInfoWithoutConnect(guiContext, "New report", 1111);
            reportsContainer.add(new WidgetFlyInEntry(R.string.menu_subtitle_reporting, R.drawable.menu_search_icon, reportInfowithoutconnect));
            mReportManualConnection = false;
        }

        final ArchiveWidget archiveWidget = new ArchiveWidget(guiContext, "Archive", 1112, getApplicationContext());
        archiveWidget.setHelpId("report_archive");
        reportsContainer.add(new WidgetFlyInEntry(R.string.menu_archive, R.drawable.menu_report_archive, archiveWidget));

        // This queries the warranty database on each rebuild. The entry is shown only when there
        // is at least one eligible product.
        if(!GoGuaranteeDB.Companion.getDB(guiContext.getContext()).productInfoDao().getEligibleList().isEmpty()){
            reportsContainer.add(new R10kFlyInMenuItem(R.string.wn_goguarantee_title, R.drawable.menu_projects_icon, () -> {
                guiContext.enterGuiWidget(new ExtendedWarrantyListWidget(guiContext));
                mDrawerLayout.closeDrawer(mDrawerList);
            }));
            // This event is sent each time the entry is added during a rebuild, not when the entry
            // is tapped.
            TrackerUtils.getTrackerInstance().trackEvent("extendedWarrantyClicked");
        }

        // Sections appear in the order they are added to the adapter: login (optional), remote,
        // reports, general, products, software. The products section is filled first but placed
        // after general.
        adapter.add(generalContainer);

        adapter.add(prodContainer);
        adapter.add(softwareContainer);
        generalContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_favourites, R.drawable.menu_favorites_icon, new CapsFavoriteWidget(guiContext, 1)));
        generalContainer.add(new WidgetFlyInEntry(R.string.caps_tabbar_more_projects, R.drawable.menu_projects_icon, new CapsProjectOverviewWidget(guiContext, 1)));

        generalContainer.add(new WidgetFlyInEntry(R.string.actionbar_docs, R.drawable.menu_doc_icon, globalFactsAndDocsWidget));
        if (showLiveChatIcon()) {
            final int liveChatResource;
            // The notification dot takes precedence over the agent-availability icon.
            if (SHOW_LIVE_CHAT_DOT) {
              liveChatResource = R.drawable.menu_livechat_notifications;
            } else {
                liveChatResource = ChatAgentAvailability.chatAvailable ? R.drawable.menu_livechat_icon : R.drawable.menu_livechat_icon_off;
            }

            generalContainer.add(new R10kFlyInMenuItem(R.string.actionbar_livechat, liveChatResource, () -> {
                // Check if chat is available
                if (ChatAgentAvailability.chatAvailable) {
                    guiContext.enterGuiWidget(new ChatWidget(guiContext, 1));
                    mDrawerLayout.closeDrawer(mDrawerList);
                }

            }));
        }

        // Expert access feedback
        if (R10KPreferences.getCurrentUserLevel() >= 1500) {
            generalContainer.add(new R10kFlyInMenuItem(R.string.actionbar_feedback,
                    R.drawable.menu_feedback_icon, () -> {
                trackQuickNavigation(R.string.actionbar_feedback, null, null);
                loggerEmailTask();
            }));
        }
        generalContainer.add(new WidgetFlyInEntry(R.string.actionbar_settings, R.drawable.menu_menu_settings_icon, globalPreferencesWidget));
        // The adapter is attached only after every section is filled.
        mDrawerList.setAdapter(adapter);
    }

    /**
     * Switches the app into demo mode and tracks the demo connection.
     */
    private void connectToDemoModePumpSnapshot() {
        R10KApplication.isDemoMode = true;
        trackConnectEvent("Demo");
        AdobeTracker.getInstance().trackAdobeConnectionDemoMode();
    }

    protected void trackConnectEvent(String connectType) {
        final Track track = new Track();
        // The same value serves as the event id and as the prop and eVar slot number.
        final int IRORRADIO=1;
        track.setEventId(IRORRADIO);
        track.setProp(IRORRADIO, connectType);
        track.setEvar(IRORRADIO, connectType);
        guiContext.track(track);
    }

    private boolean showLiveChatIcon() {
        return Arrays.asList(getResources().getStringArray(R.array.Chat_countries)).contains(guiContext.getCapsContext().getDesignation());
    }

    /**
     * Connection state is derived only from whether a current device is set. Every
     * connected/disconnected branch in this class depends on this.
     */
    private boolean isConnectedToPump() { return currentDevice != null; }



    private void addCurrentDeviceToFlyInMenu(R10kFlyInContainer remoteFlyInContainer) {
        // No dashboard entry is added when no configuration has been parsed or when its root is
        // not a dashboard.
        if (widgetConfigurationParser != null) {
            GuiWidget root = widgetConfigurationParser.getRoot();
            if (root instanceof DashboardWidget) {
                remoteFlyInContainer.add(new WidgetFlyInEntry(R.string.wn_Dashboard, R.drawable.menu_dashboard, root));
            }
        }
    }

    private void addDeveloperModeItems(final R10kActionBar actionBar) {
        // Developer actions are offered only while disconnected. The snapshot list opens only from
        // the connect widget.
        if (R10KApplication.globalDeveloperFeatureEnable() && !isConnectedToPump()) {
            actionBar.addItem(R10kActionBar.ActionType.DEV_LIST_SNAPSHOTS, 0, () -> {
                if (widgetStack.currentWidget() == globalConnectPumpWidget) {
                    enterGuiWidget(globalListDeviceSnapshotsWidget);
                }
            });
            actionBar.addItem(R10kActionBar.ActionType.DEV_MAKE_SAFE_SNAPSHOT, 0, this::startSafeSnapshotTask);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the drawer indicator enabled, the home button toggles the drawer. Otherwise it acts
        // as back, but only when the widget stack has something to pop.
        if (mDrawerToggle.isDrawerIndicatorEnabled()) {
            if (mDrawerToggle.onOptionsItemSelected(new FlyInMenuItemWrapper(item))) {
                return true;
            }
        } else if (item.getItemId() == android.R.id.home) {
           if(!widgetStack.isEmpty()){
               onActionbarBackPressed();
           }
        }
        // The action bar is still consulted after a home-as-back press, unless the whole GUI is
        // disabled.
        if (isDisableEntireGui()) { return false; }
        return r10kActionBar.invoke(item);
    }



}
