package com.obnefen.r10k;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.azure.AzureClient;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.azure.PreferenceManager;
import com.obnefen.caps.Backend;
import com.obnefen.caps.ImageDownloader;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.Request;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.magna.MagnaDBHelper;
import com.obnefen.magna.MagnaProductModel;
import com.obnefen.manager.WorkerManager;
import com.obnefen.r10k.bt.geni.BLECommunicationManager;
import com.obnefen.r10k.firmware.FirmwareUpdateViewModel;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gui.ChatAgentAvailability;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.SelectSnapshotOptionWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.report.ReportDataBaseHelper;
import com.obnefen.r10k.ldm.LdmDeviceAddress;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {
    /**
     * Static flags are shared by all instances and are set through the static setters.
     */
    public static boolean mHideTickIcon = false;

    public static boolean loadSnapshotFromIntentMode = false;

    public static void setmHideTickIcon(boolean mHideTickIcon) {
        R10kHomeScreen.mHideTickIcon = mHideTickIcon;
    }




    public static boolean initialSetupUnit = false;

    public static void setInitialSetupUnit(boolean initialSetupUnit) {
        R10kHomeScreen.initialSetupUnit = initialSetupUnit;
    }



    @Override
    public void chatSessionStarted() {
        Log.d("R10kHomeScreen", "chatSessionStarted");
    }

    @Override
    public void messageArrived(String sessionId, String message, Date timestamp) {
        // Static, so the dot stays set for later instances of this screen. The action bar is
        // redrawn to show it.
        SHOW_LIVE_CHAT_DOT = true;
        updateActionBar(r10kActionBar);
    }

    @Override
    public void chatSessionClosed() {
        Log.d("R10kHomeScreen", "chatSessionClosed");
    }

    @Override
    public void onLoginClicked() {
        // The whole GUI is blocked while the login flow runs.
        setDisableEntireGui(true);
    }
    /**
     * Used only to load the native library on a background thread.
     */
    private static class CRCTask extends com.obnefen.asynctask.AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            System.loadLibrary("remote-library");
            return null;
        }
    }

    GetRecipeResponse getRecipeResponseObj;
    public GetRecipeResponse getGetRecipeResponseObj() {
        return getRecipeResponseObj;
    }

    private Toolbar toolbar;
    private static Context instance;
    R10kActionBar r10kActionBar;

    public static Context getInstance() {
        return instance;
    }

    private GuiContext.CONNECT connectionType;

    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private SharedPreferences sp;
    private Boolean firstUse;
    private static boolean SHOW_LIVE_CHAT_DOT = false;
    private SharedPreferences prefs;
    private PendingIntent pendingIntent;
    public void setGetRecipeResponseObj(GetRecipeResponse getRecipeResponseObj) {
        this.getRecipeResponseObj = getRecipeResponseObj;
    }

    public static MainWidget globalConnectPumpWidget;

    private final LdmValues currentMeasurements = new LdmValuesImpl();

    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    private final GuiContext guiContext;

    private boolean isPopupShown;

    private KeyboardManager keyboardManager;

    private BluetoothDiscovery bluetoothDiscovery;

    private boolean isAppVersionDialogCalled = false;

    private ImageDownloader imageDownloader;

    /**
     * True only for user level 2000 or above, on a demo connection, before the service popup has
     * been dismissed with OK.
     */
    private boolean isDeveloperAndDemoMode() {
        if (R10KPreferences.getCurrentUserLevel() >= 2000) {
            if (isConnectedUsingDemo() && !isPopupShown) return true;
        }
        return false;
    }

    /**
     * An unknown product/production-code pair is stored with both notify and defective set and
     * reported as defective on first sight. After that, the stored notify flag alone decides, so
     * "don't show again" silences it.
     */
    private boolean isDefectiveProduct(String productNumber, String productionCode) {
        MagnaDBHelper magnaDBHelper = new MagnaDBHelper(getApplicationContext());
        MagnaProductModel magnaProductModel = magnaDBHelper.getDetails(productNumber, productionCode);
        if (magnaProductModel == null) {
            magnaProductModel = new MagnaProductModel();
            magnaProductModel.setProductionCode(productionCode);
            magnaProductModel.setProductNumber(productNumber);
            magnaProductModel.setNotify(true);
            magnaProductModel.setIsDefective(true);
            magnaDBHelper.saveProductDetails(magnaProductModel, false);
            return true;
        } else if (magnaProductModel.getNotify()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This builds a fresh model rather than reading the stored one. Saving from the second button
     * therefore writes notify=false with defective=true whatever was stored before. Tester runs
     * skip the save, so the popup keeps coming back for them.
     */
    private void showPopupMessage(String productNumber, String productionCode, final boolean isForTester) {
        MagnaProductModel magnaProductModel = new MagnaProductModel();
        magnaProductModel.setProductionCode(productionCode);
        magnaProductModel.setProductNumber(productNumber);
        magnaProductModel.setIsDefective(true);
        String languageCode = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
        String magnaSpecificCode = new Locale("de").getDisplayName();

        TrackerUtils.getTrackerInstance().trackPage("serviceAlertShown");
        final R10kDialog dialog = guiContext.createDialog();
        dialog.setTitle(R.string.popup_Magna_faulty_title);
        String message=getResources().getString(R.string.popup_Magna_faulty_message);
        // Display names are compared in the default locale. Locale("de") has no country, so a
        // country-qualified German locale gives a longer name and gets the generic message
        // instead.
        if (languageCode.equalsIgnoreCase(magnaSpecificCode)) {
            String magnaMessage="F\u00ef\u00bf\u00bdr diesen Pumpentyp liegt eine wichtige Produktinformation vor. Bitte besuchen Sie hierzu unsere Webseite www.product-notice.example";
            String underLinedMessage="www.product-notice.example";
            dialog.setLinkableText(magnaMessage,underLinedMessage);
        } else {
            dialog.setText(message);
        }

        dialog.setCenterButtonText(R.string.popup_Magna_faulty_ok_button);
        dialog.setCenterButtonListener(() -> {
                    dialog.hide();
                    // Only the OK button sets this flag. isDeveloperAndDemoMode then stops
                    // returning true for the rest of this activity's life.
                    isPopupShown = true;
                    TrackerUtils.getTrackerInstance().trackEvent("okClicked");
                });
        dialog.setCenterButton1Text(R.string.popup_Magna_faulty_dontshow_button);
        dialog.setCenterButton1Listener(() -> {
                    magnaProductModel.setNotify(false);
                    if (!isForTester) {
                        new MagnaDBHelper(getApplicationContext()).saveProductDetails(
                                magnaProductModel, true);
                    }
                    TrackerUtils.getTrackerInstance().trackEvent("doNotShowThisMessageAgainClicked");
                    dialog.hide();
                });

        dialog.show();
    }

    private void doCapsRequest(final Request req, final StatusHandler handler,
                               final GuiWidget widget, final Object key) {
        // When offline, no request is made and the GUI stays enabled. Yes retries through this
        // same method, so the network check runs again.
        if (!Utils.isNetworkConnected(guiContext.getContext())) {
            R10kDialog dialog = DialogUtils.getInstance().capsDialog(guiContext);
            dialog.setNoListener(() -> {
                handler.cancelled();
                dialog.hide();
            });
            dialog.setYesListener(() -> {
                doCapsRequest(req, handler, widget, key);
                dialog.hide();
            });
            dialog.show();
            return;
        }

		/* Create wrapper StatusHandler which catches the callbacks for all outcomes
		 * before passing them to the original StatusHandler.
		 * For blocking requests this makes sure that setDisableEntireGui(false)
		 * is invoked, regardless of the outcome.
		 */
        StatusHandler statusHandler = new StatusHandler() {

            @Override
            public void success(Object response) {
                if (handler != null) {
                    handler.success(response);
                }

                if (!req.isNonBlocking())
                    setDisableEntireGui(false);
            }

            @Override
            public void error(Exception e) {
                if (handler != null) {
                    handler.error(e);
                }

                if (!req.isNonBlocking())
                    setDisableEntireGui(false);
            }

            @Override
            public void cancelled() {
                if (handler != null) {
                    handler.cancelled();
                }

                if (!req.isNonBlocking())
                    setDisableEntireGui(false);
            }


        };

        Backend backend = Backend.getInstance();

        // The GUI is disabled before the request goes out. If the backend calls the wrapper back
        // at once, that re-enable then lands after this disable, not before it.
        if (!req.isNonBlocking()) {
            setDisableEntireGui(true);
        }

        backend.doStuff(req, statusHandler, widget, key);
    }

    /**
     * Returns null for non-Geni addresses and for bus types other than dongle or BLE. The BLE path
     * returns an empty string when the MAC values cannot be read.
     */
    protected String getDeviceMacAddress(LdmDeviceAddress deviceAddress) {
        if (deviceAddress instanceof GeniDeviceAddress) {
            GeniDeviceAddress geniAddress = (GeniDeviceAddress) deviceAddress;
            GeniBus<GeniDeviceAddress, GeniDevice> bus = ((GeniDeviceManager) ldmDeviceManager)
                    .getBusForDeviceAddress(deviceAddress);

            if (bus instanceof GeniBusDongle) {
                GeniBusDongle dongle = (GeniBusDongle) bus;
                return dongle.getDeviceMacAddr(geniAddress);
            } else if (bus instanceof BLECommunicationManager) {
                try {
                    return LdmUtils.macAddrAsString(guiContext.getCurrentMeasurements(),
                            LdmUris.GENIAIR_MAC_HI, LdmUris.GENIAIR_MAC_LO);
                } catch (Exception ex) {
                    return "";
                }
            }
        }
        return null;
    }


    /**
     * Only the first dongle bus found is asked. The loop stops there even when several buses are
     * connected.
     */
    protected int getDongleBatteryLevel() {
        if (ldmDeviceManager != null) {
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager =
                    (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;

            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress, GeniDevice>> busses =
                        geniDeviceManager.getAllBusses();
                for (GeniBus<GeniDeviceAddress, GeniDevice> bus : busses) {
                    if (bus instanceof GeniBusDongle) {
                        return ((GeniBusDongle) bus).getDongleBatteryLevel();
                    }
                }
            }
        }

        return -1; // Not supported or no bus
    }

    protected String readDongleName() {
        if (ldmDeviceManager != null) {
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager =
                    (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress, GeniDevice>> busses =
                        geniDeviceManager.getAllBusses();
                for (GeniBus<GeniDeviceAddress, GeniDevice> bus : busses) {
                    if (bus instanceof GeniBusDongle) {
                        return ((GeniBusDongle) bus).getDongleName();
                    }
                }
            }
        }
        return null; // Not supported or no bus
    }

    // Checking status of dongle Name changed.
    protected int getDongleNameChangeStatus() {
        if (ldmDeviceManager != null) {
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager =
                    (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress, GeniDevice>> busses =
                        geniDeviceManager.getAllBusses();
                for (GeniBus<GeniDeviceAddress, GeniDevice> bus : busses) {
                    if (bus instanceof GeniBusDongle) {
                        return ((GeniBusDongle) bus).getDongleNameChangedStatus();
                    }
                }
            }
        }
        return -1; // Not supported or no bus
    }


    @Override
    public void onServiceConnected(LdmDeviceManager<GeniDeviceAddress, GeniDevice> ldmDeviceManager) {
        Log.i("R10kHomeScreen", "onServiceConnected()");
        registerObservers();
        updatePollTables();

        onStateChange(getGeniBluetoothState());

        GuiWidget currentWidget = widgetStack.currentWidget();
        // Auto-connect runs only when nothing or the connect-pump widget is on top. A service
        // reconnect in the middle of a session therefore leaves the current connection alone.
        if (currentWidget == null || currentWidget == globalConnectPumpWidget) {
            GeniDeviceManager geniDeviceManager = (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) ldmDeviceManager;
            // Both BLE kinds share the BLE bus and differ only in discovery kind. Any other value,
            // including null, falls through to the dongle bus.
            if (connectionType == GuiContext.CONNECT.BLE_DIRECT || connectionType == GuiContext.CONNECT.BLE_LIST) {
                geniDeviceManager.setDiscovering(connectionType == GuiContext.CONNECT.BLE_DIRECT ?
                        LdmDeviceManager.DISCOVERY_KIND.BLE_DIRECT : LdmDeviceManager.DISCOVERY_KIND.BLE_LIST);
                geniDeviceManager.connectBus(GeniDeviceManager.BUS.BLE);
            } else if (connectionType == GuiContext.CONNECT.CLOUD) {
                geniDeviceManager.connectBus(GeniDeviceManager.BUS.CLOUD);
            } else {
                geniDeviceManager.connectBus(GeniDeviceManager.BUS.DONGLE);
            }
        }
        loadSnapshotFromIntent();
        initBleListActivity();

        // A null connection type counts as radio here. After a 5000 ms delay on the main looper, a
        // dongle connection is requested.
        if (connectionType == null || connectionType == GuiContext.CONNECT.RADIO_LIST || connectionType == GuiContext.CONNECT.RADIO_DIRECT) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(guiContext::requestDongleConnection, 5000);
        }
    }

    private void loadSnapshotFromIntent() {
        Log.d("R10kHomeScreen", "We clicked on an attached .gfpss file in an email or in the file system");
        // This acts only while the main widget is on top. Data URIs whose scheme contains the
        // app's own scheme, compared case-insensitively, are left alone.
        if (widgetStack.currentWidget() instanceof MainWidget) {
            Uri uri = getIntent().getData();
            Intent intent = getIntent();
            if (uri != null && !uri.getScheme().toLowerCase().contains("com.soldarel.r10000")) {

                // The flag is cleared before the snapshot widget is entered.
                loadSnapshotFromIntentMode = false;
                SelectSnapshotOptionWidget selectSnapshotOptionWidget = new SelectSnapshotOptionWidget(guiContext,
                        "Load", 15000, intent);

                guiContext.enterGuiWidget(selectSnapshotOptionWidget);


            }
        }
    }


    /**
     * setIntent is not called, so getIntent() still returns the launching intent. Only the login
     * process sees the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("Azure","### onNewIntent ::"+intent.toString());
        mAzureLoginProcess.onStart(intent);

    }


    private FirmwareUpdateViewModel mFirmwareModel;
    private OneTimeWorkRequest workRequest;
    private void syncFunctionalPackageData() {
        DataJobUtils dataJobUtils = new DataJobUtils();
        dataJobUtils.stopJob(getApplicationContext());
    }

    private AzureLoginProcess mAzureLoginProcess;

    private AlarmManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("onCreate", "" + System.identityHashCode(this));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Static reference to the latest created instance, handed out by getInstance().
        instance = this;
        syncFunctionalPackageData();

        mAzureLoginProcess = AzureLoginProcess.getInstance(this, guiContext);

        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(GeniServiceWorker.class)
                        .addTag("GENI_SERVICE_WORKER")
                        .build();
        // Unique work named "101" with REPLACE. Recreating the activity swaps out any pending
        // service worker instead of queueing a second one.
        WorkManager.getInstance(this).enqueueUniqueWork(
                "101", ExistingWorkPolicy.REPLACE, request);


        mFirmwareModel = new ViewModelProvider(this).get(FirmwareUpdateViewModel.class);

        PreferenceManager.getInstance().setUploadJsonFile(false);


        prefs = getSharedPreferences("com.obnefen.r10k", MODE_PRIVATE);
        String versioncode = prefs.getString("appversion", "");

         boolean isMandatory=prefs.getBoolean("updatemandatory",false);
         // The stored mandatory flag counts only when a version was saved earlier and differs from
         // "2.13.1" per checkIsVersionDiffForceToUpdate. Otherwise the Play Services check runs.
         if(!versioncode.isEmpty() && checkIsVersionDiffForceToUpdate("2.13.1", versioncode)){
             isAppVersionDialogCalled =isMandatory;
         }else {
             isAppVersionDialogCalled = false;
             updatePlayServiceVersionIfNeed();
         }
        // Request code 0 with a fixed component intent, so every creation resolves to the same
        // broadcast that startAlarm schedules.
        pendingIntent = PendingIntent.getBroadcast(R10kHomeScreen.this, 0, new Intent(
                R10kHomeScreen.this, ChatAgentAvailability.class), R10kPendingIntentUtils.getFlags(0));

        startAlarm();
        // The native library is loaded off the main thread. The task returns nothing.
        CRCTask crcTask = new CRCTask();
        crcTask.execute();

        R10KApplication.zoomToFullScreenUsingDensityChange(this);

        super.onCreate(savedInstanceState);
        R10KApplication.sendCommandCheck = false;
        R10KPreferences.setAzureToken(null);
        R10KApplication.zoomToFullScreenUsingDensityChange(this);
        R10kAndroid10.onCreate(this);

        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.homescreen_viewflipper);

        workRequest = new OneTimeWorkRequest.Builder(WorkerManager.class).build();
        sp = guiContext.getSharedPreferences();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        firstUse = sp.getBoolean("FIRST_USE", true);

        mDrawerLayout = findViewById(R.id.homescreen_outsideflipperframelayout);
        mDrawerList = findViewById(R.id.left_drawer);

        ViewGroup leftDrawer = (ViewGroup) mDrawerList
                .getChildAt(0);
        // The empty listener consumes taps so they don't fall through the drawer to the content
        // below.
        leftDrawer.setOnClickListener(view -> {
            // consume event
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {

                GuiWidget currentWidget = widgetStack.currentWidget();
                if (currentWidget != null) {
                    setTitle(currentWidget.getTopTitle(R10kHomeScreen.this));
                }

                // Force creation of new options menu
                invalidateOptionsMenu();

                setDisableEntireGui(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Force creation of new options menu
                invalidateOptionsMenu();
                hideVirtualKeyboard();
            }


            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (slideOffset > 0) {
                    View customView = getSupportActionBar().getCustomView();
                    if (customView instanceof TextView) {
                        TextView titleView = (TextView) customView;

                        // Fades the title from 1.0 when closed to 0.2 when fully open. For
                        // example, offset 0.5 gives 1 - 0.4 = 0.6.
                        float alpha = (float) (1.0 - slideOffset * (double) 0.8f);
                        R10kAndroid11.setAlpha(titleView, alpha);
                    }
                }
            }

        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawershade, Gravity.START);

        getVersionCode();
        addGlassPane();
        createGlobalWidgets();

        imageDownloader = new ImageDownloader();


        resumeDynamicGui(savedInstanceState);
        keyboardManager = new KeyboardManager((ViewFlipper) findViewById(R.id.keyboard_layer_flipper));
        bluetoothDiscovery = new BluetoothDiscovery(this, this);
        // Set standard navigation mode
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ViewGroup layoutView = ((ViewGroup) findViewById(R.id.homescreen_fly_in_menu_app_content));

        // After 1000 ms the content is enabled and the splash image is removed, if it is still
        // there.
        layoutView.postDelayed(() -> {
            layoutView.setEnabled(true);
            View viewById = layoutView.findViewById(R.id.splashscreen_imageview);
            if (viewById != null) {
                layoutView.removeView(viewById);
            }
        }, 1000);

        GscConfigurationUpdateTask gscConfigurationUpdateTask = new GscConfigurationUpdateTask(guiContext, () -> {
        });
        gscConfigurationUpdateTask.execute();


        // Everything below runs two seconds later on the same thread. An interrupt restores the
        // thread's interrupt flag.
        try {
            Thread.sleep(2000);
        }
        catch (InterruptedException e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        if (getApplicationContext() != null) {
            AzureClient.getInstance(this, guiContext);
        }
        ReportDataBaseHelper reportDataBaseHelper = new ReportDataBaseHelper(this);
        reportDataBaseHelper.open();
        reportDataBaseHelper.close();

        mustAcceptDisclaimerBeforeSet();

        includeTestFiles();

        AdobeTracker.getInstance().init(getApplication());

        // Locale refresh runs only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            R10KApplication.updateLocale(getResources());
        }
        ChatAgentAvailability.chatAvailableLiveData.observe(this, aBoolean -> updateActionBar(r10kActionBar));
        mAzureLoginProcess.onCreate(savedInstanceState);
        // A login result carried by the launching intent is handled as soon as creation finishes.
        if (getIntent() != null)
            mAzureLoginProcess.onResult(getIntent(), null);
    }

    public void updateTheme() {
        RelativeLayout magnaLayout = findViewById(R.id.go_merge_logo_bar);
        Window window = getWindow();
        // setStatusBarColor takes effect only while the window draws system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // SmartGen Gen2 gets the blue theme with the logo bar hidden. Every other product gets
        // grey with the logo bar shown again, so switching devices both ways works.
        if (LdmUtils.isSmartGen2(currentMeasurements)) {
            final int smartGenPrimaryBlueColor =
                    ContextCompat.getColor(this, R.color.smartgen_theme_primary);
            toolbar.setBackgroundColor(smartGenPrimaryBlueColor);
            window.setStatusBarColor(smartGenPrimaryBlueColor);

            magnaLayout.setVisibility(View.GONE);
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(smartGenPrimaryBlueColor));

        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black_grey));
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_grey));
            magnaLayout.setVisibility(View.VISIBLE);
            magnaLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.go_merge_logo_bar_bg));
        }
    }

}
