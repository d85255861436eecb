package com.obnefen.r10k;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.firmware.CallBackFirmwareResponse;
import com.obnefen.r10k.firmware.FirmwareGetRecipeAPITask;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.FirmwareDialogs;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.MenuReportInfoWithoutConnect;
import com.obnefen.r10k.gui.MenuReportLoadedWithoutConnect;
import com.obnefen.r10k.gui.PumpUtil;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kScrollView;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.WidgetConfigurationParser;
import com.obnefen.r10k.gui.initialsetup.xconnect.PumpVentingHelper;
import com.obnefen.r10k.gui.mixit.initialsetup.InitialSetupWidgetMixit;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceObserver;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueGroupObserver;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceInfoHacking;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.report.ReportBigData;
import com.obnefen.v26changes.RuntimePermissionUtil;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R10kHomeScreen extends R10KActivityBase
        implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {

    public static JSONObject currentJsonObject;
    public static MainWidget globalConnectPumpWidget;
    public static boolean mReportManualConnection;

    private GeniDevice currentDevice;
    private WidgetConfigurationParser widgetConfigurationParser;
    private final LdmValueGroup completeModelValueGroup = new LdmValueGroupImpl();
    private final LdmValueGroupObserver completeModelValueObserver = createValueObserver();

    /** Measurements from the current poll. */
    private final LdmValues currentMeasurements = new LdmValuesImpl();

    GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager;

    /** The stack currently visible to the user, including dialogs. */
    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    private ConnectionProgressWidget globalConnectionProgressWidget;

    public GuiWidget globalPumpMainScreen;

    Map<String, String> routingInfo;
    private MenuReportInfoWithoutConnect reportInfowithoutconnect;
    private Date lastPollReplytimestamp;
    private long buildDynamicGuiAt;

    protected RefreshKind currentRefreshKind;

    private final LdmDeviceObserver myDeviceObserver;
    private final GuiContext guiContext;

    class SortbySeqNo implements Comparator<Update> {

        @Override
        public int compare(Update updateOne, Update updateTwo) {
            // Updates sort by ascending numeric sequence number, so "10" comes after "9". A seqNo
            // that is not an integer throws NumberFormatException out of the sort.
            return Integer.parseInt(updateOne.getSeqNo()) - Integer.parseInt(updateTwo.getSeqNo());
        }

    }

    private LdmValueGroupObserver createValueObserver() {
        LdmValueGroupObserver observer = new LdmValueGroupObserver() {

            @Override
            public void onUpdate(final LdmValueGroup valueGroup, final LdmDevice device, final LdmValues latestMeasurements) {
                // Late notifications from a previous device are dropped, so they never overwrite
                // the current device's measurements.
                if (device != currentDevice) {
                    Log.e("Measured", "Ignoring notification on non-current device! in instance=" + System.identityHashCode(this), new Throwable().fillInStackTrace());
                    return;
                }

                lastPollReplytimestamp = new Date();

                // currentMeasurements is only touched on the UI thread. The timestamp above is set
                // on the notifying thread.
                runOnUiThread(() -> {
                    // Values are merged, not replaced. A measure missing from this poll keeps its
                    // value from an earlier poll.
                    currentMeasurements.putAll(latestMeasurements);

                    // Only background refreshes push values into the root widget. Other refresh
                    // kinds just update currentMeasurements.
                    if (currentRefreshKind == RefreshKind.BACKGROUND) {
                        // Only refresh once the root widget has been shown for more than a second
                        long diff = Math.abs(buildDynamicGuiAt - SystemClock.uptimeMillis());

                        // A refresh is also skipped while the drawer is open. The next measurement
                        // notification retries it.
                        if (!R10kScrollView.isScrolling() && diff > 1000 && !isDrawerVisible()) {
                            GuiWidget widget = widgetStack.currentWidget();
                            if (widget != null) {
                                widget.valueNotificationAsRootWidget(currentMeasurements, currentRefreshKind);
                            }
                        } else {
                            Log.d("Measured", "Skipping valueNotificationAsRootWidget due to scrolling. Will happen at next update of measures.");
                        }
                    }
                });
            }
        };
        return observer;
    }

    private void registerObservers() {
        Log.d("R10kHomeScreen", "registerObservers()");
        // Without a device manager, the flag is left unset so a later call can still register.
        if (ldmDeviceManager == null) {
            return;
        }

        // Once the flag is set, later calls add nothing, so observers are not added twice while it
        // stays true.
        if (R10KPreferences.isBLEObserversRegistered()) {
            return;
        }

        // The flag is set before the observers are added. A repeat call during registration
        // returns early.
        R10KPreferences.setBLEObserversRegistered(true);

        if (geniDeviceManager != null) {
            geniDeviceManager.setGuiContext(guiContext);
        }

        Log.d("R10kHomeScreen", "registerObservers() adding observers...");
        ldmDeviceManager.addObserver(myDeviceObserver);
        ldmDeviceManager.addGroup(completeModelValueGroup);
        completeModelValueGroup.addObserver(completeModelValueObserver);
    }

    private void initialPollTimedOut(final InitialPoll initialPoll) {
        runOnUiThread(() -> {
            // Nothing happens if the user has already left the progress widget.
            if (globalConnectionProgressWidget != widgetStack.currentWidget()) {
                return;
            }

            widgetFinished(true, isDrawerVisible());

            if (currentDevice != null) {
                currentDevice = null;
            }
        });
    }

    public void getClassIdForBigData(GeniDeviceState ds, String FileUpload) {
        try {
            String initialPollAsJSONString = GeniDeviceStateJSON.toJsonStringForBigData(ds);
            JSONObject jsonObject = new JSONObject(initialPollAsJSONString);

            if (guiContext != null) {
                try {

                    if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())) {

                        // For "OnConnect", the snapshot goes to the routing helper and no
                        // ReportBigData is created here for Mixit. FileUpload must not be null.
                        if (FileUpload.equals("OnConnect")) {

                            Class9RoutingHelper.Companion.getInstance(guiContext).setFromScreenOption("bigData");
                            Class9RoutingHelper.Companion.getInstance(guiContext).setConnectedProdObj(jsonObject);
                            Class9RoutingHelper.Companion.getInstance(guiContext).setFileMode(FileUpload);
                            //Mixit Product
                            Class9RoutingHelper.Companion.getInstance(guiContext).loadProductInfo(routingInfo);

                        } else {

                            // connected_products is added only when single-pump info exists and
                            // yields a non-empty array. Otherwise the report is sent without it.
                            if (Class9RoutingHelper.Companion.getSinglePumpInfo() != null && !Class9RoutingHelper.Companion.getSinglePumpInfo().isEmpty()
                                    && Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo()).length() != 0) {

                                if (Utils.isMultiPump(guiContext)) {

                                    JSONArray singlePumpInfoObj = Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo());

                                    // For multi-pump, the second pump's info is merged onto the
                                    // single-pump array only when it also yields entries.
                                    if (Class9RoutingHelper.Companion.getMultiPumpInfo() != null && !Class9RoutingHelper.Companion.getMultiPumpInfo().isEmpty() && Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(singlePumpInfoObj, Class9RoutingHelper.Companion.getMultiPumpInfo()).length() != 0) {

                                        jsonObject.put("connected_products", Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(singlePumpInfoObj, Class9RoutingHelper.Companion.getMultiPumpInfo()));

                                    } else {

                                        //Multi Pump without second pump

                                        jsonObject.put("connected_products", Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo()));
                                    }

                                } else {
                                    //Single Pump
                                    jsonObject.put("connected_products", Class9RoutingHelper.Companion.getInstance(guiContext).getConnectedProdObj(new JSONArray(), Class9RoutingHelper.Companion.getSinglePumpInfo()));
                                }


                            }

                            new ReportBigData(guiContext, "", 1, jsonObject, FileUpload);

                        }

                    } else {
                        // Non-Mixit products always send the plain snapshot, whatever the
                        // FileUpload mode.
                        new ReportBigData(guiContext, "", 1, jsonObject, FileUpload);
                    }

                } catch (IOException e) {
                    Log.e("Error", Objects.requireNonNull(e.getMessage()));

                }

            }

            // This is tracked even when guiContext is null and no report was sent. It is skipped
            // only on a JSONException.
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("getClassIdForBigData", "connectionStatus", FileUpload);

        } catch (JSONException e) {
            Log.e("makeJSONsnapshot", e.getMessage(), e);
        }
    }

    private void handleLocationPermission() {
        // The permission check is skipped while a permission dialog is already showing. Location
        // listening starts either way.
        if(!RuntimePermissionUtil.getInstance().isPermissionDialogOn()){
            RuntimePermissionUtil.getInstance().checkPermission
                    (R10kHomeScreen.this, 101);
        }
        startListeningForLocation();
    }

    private void initialPollCompleted(final InitialPoll initialPoll) {
        // The undo snapshot is taken first, before any step below changes device state.
        saveDeviceSnapshotForUndo();
        updateHardwareConnected();
        // Developer snapshots are never saved for demo connections.
        if (!isConnectedUsingDemo()) {
            if (R10KApplication.globalDeveloperFeatureEnable()) {
                FileManager fileManager = new FileManager(this);
                GeniDeviceStateJSON.saveJSONsnapshot(
                        guiContext, fileManager, currentDevice.getDeviceState());
            }
        }

        if (!isConnectedUsingDemo()) {

            // Every real connection gets a fresh random id and clears the guidance selection.
            R10KApplication.randomUniqueId = resetAndCreateRandomUniqueId();
            String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            R10KApplication.setStrUUID(android_id);
            R10KApplication.setStrGuidanceSelection("");

            if (currentDevice != null && currentDevice.getDeviceState() != null) {

                // The big-data report is sent only when the device state is available.
                getClassIdForBigData(currentDevice.getDeviceState() , "OnConnect");

            }

        } else {

            // Demo Mixit connections load product info but never upload big data.
            if (LdmUtils.isMixit(guiContext.getCurrentMeasurements())){

                Class9RoutingHelper.Companion.getInstance(guiContext).setFromScreenOption("bigData");
                Class9RoutingHelper.Companion.getInstance(guiContext).loadProductInfo(routingInfo);

            }

        }

        trackPumpSessionStart();

        new GeniDeviceInfoHacking(currentDevice).afterInitialPoll();

        // The parser is cleared so the retry loop below waits for the one built for this device.
        // It does not pick up a parser left from an earlier connection.
        widgetConfigurationParser = null;

        // The parser is built off the UI thread after a 100 ms pause. If the pump is no longer
        // connected, the parser stays null and the wait below times out.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                Log.e("Error", Objects.requireNonNull(e1.getMessage()));
                // The interrupt flag is restored, and the parser build still goes ahead.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                com.obnefen.r10k.Log.e("R10kHomeScreen", e.toString());
            }

            if (isConnectedToPump()) {
                String monitorFileName = null;
                if (currentMeasurements != null) {
                    monitorFileName = PumpUtil.selectMonitorFileName(currentDevice, currentMeasurements,
                            initialPoll.sdp);
                    // This field is written on the background thread and read by the main-thread
                    // runnable. The runnable checks it for null on every retry instead of assuming
                    // the build has finished.
                    widgetConfigurationParser = new WidgetConfigurationParser(guiContext, monitorFileName);
                }

            }
        }).start();
        // Retries run every 100 ms from this start time. After about 20 retries past 2000 ms the
        // wait is abandoned.
        long startedAt = SystemClock.uptimeMillis();
        Runnable o = new Runnable() {

            @Override
            public void run() {
                // A cancelled or disconnected poll also loops here until the two-second limit and
                // then ends through widgetFinished. A slow parser build ends the same way.
                if (initialPoll.cancelled ||
                        !isConnectedToPump() ||
                        widgetConfigurationParser == null || currentMeasurements.getMeasure(LdmUris.UNIT_FAMILY) == null) {
                    Log.d("R10kHomeScreen", "No measures yet, waiting for them to show up...");
                    if (SystemClock.uptimeMillis() - startedAt > 2000) {
                        // Give up after two seconds
                        widgetFinished(true, isDrawerVisible());
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(this, 100);
                    }
                } else {
                    // In the report-without-connect flow, the report widget opens instead of the
                    // main screen. Initial setup and the firmware check are skipped.
                    if (widgetStack.contains(reportInfowithoutconnect)) {
                        mReportManualConnection = true;
                        globalPumpMainScreen = widgetConfigurationParser.getRoot();
                        MenuReportLoadedWithoutConnect widget = new MenuReportLoadedWithoutConnect(guiContext,
                                "New report", 100000,
                                currentObj -> {
                                    Log.d("yyyyy", " currentObj  " + currentObj);
                                    // The latest report object is kept in a static field so it
                                    // outlives this widget.
                                    R10kHomeScreen.currentJsonObject = currentObj;
                                });
                        guiContext.enterGuiWidget(widget);


                    } else {
                        mReportManualConnection = false;
                        globalPumpMainScreen = widgetConfigurationParser.getRoot();
                        // Common widgets are added before the old-pump check, so both branches
                        // have them.
                        addCommonWidgets();
                        // When this returns true, only the popup is shown and the main-screen
                        // entry and setup flow below never run.
                        if (checkNotOldMagna1Pump()) {
                            oldPumpPopup();
                        } else {

                            // The stack is cleared down to the main screen before entering it, so
                            // back navigation cannot return to connection screens.
                            finishAllWidgets(globalPumpMainScreen);
                            enterGuiWidget(globalPumpMainScreen, true, true);

                            // Scanning stops once a pump is connected.
                            BLEUtils.getInstance().stopScanForGFPeripherals(guiContext);
                            handleLocationPermission();
                            // The production-data dialog takes priority over every other setup
                            // check for modular and SP controllers.
                            if (isProductionSetupRequired() && (LdmUtils.isLCLCDModular(currentMeasurements) || LdmUtils.isSPController(currentMeasurements))) {
                                productDataDialog();
                            } else if (LdmUtils.isLCLCDSeries(currentMeasurements)) {
                                checkForLCLCDInitialSetup();
                            } else if (LdmUtils.isMgeMultistageCore(currentMeasurements)) {
                                initialSetUpDialog();
                            } else if (LdmUtils.isSaver(currentMeasurements)) {
                                if (LdmUtils.isMgeMultistageCore(currentMeasurements)){
                                    initialSetUpDialog();
                                }else{
                                    guiContext.afterInitialSetup();
                                }
                            } else if (LdmUtils.isXConnect(currentMeasurements)
                                    || LdmUtils.isMixit(currentMeasurements)
                                    || LdmUtils.isScala1(currentMeasurements)
                                    || LdmUtils.isRedWolfBLEProduct(currentMeasurements)) {
                                if (LdmUtils.isXConnect(currentMeasurements)) {
                                    // At first time connection Initial setup
                                    TrackerUtils.getTrackerInstance().trackAdobeEndState("initialSetupDialogShown",
                                            "initialSetupAlertNavigate");
                                    int initialSetupValue = LCLCDClass10Data.getUINT8(currentMeasurements,
                                            LdmUris.XCONNECT_INITIAL_SETUP, 0, 0);
                                    PumpVentingHelper pumpVentingHelper = new PumpVentingHelper(guiContext);
                                    int pumpTypes = pumpVentingHelper.pumpVentingStatus();
                                    // Initial setup is offered only when the setup byte reads 0
                                    // and the venting status is not 111. Otherwise the normal
                                    // post-setup flow runs.
                                    if (initialSetupValue == 0 && pumpTypes != 111) {
                                        initialSetUpDialog();
                                    } else {
                                        guiContext.afterInitialSetup();
                                    }
                                } else if (LdmUtils.isMixit(currentMeasurements)) {
                                    int initialSetupValue = LCLCDClass10Data.getUINT8(currentMeasurements,
                                            LdmUris.MIXIT_INITIAL_SETUP_VALUE, 0, 0);
                                    // Mixit opens its own setup widget when the setup byte is 0.
                                    if (initialSetupValue == 0) {
                                        Utils.getInstance().setScreenOption("InitialSetupScreen");
                                        enterGuiWidget(
                                                new InitialSetupWidgetMixit(guiContext, "Initial_setup", 200000),
                                                true);
                                    } else {
                                        guiContext.afterInitialSetup();
                                    }
                                }else if (LdmUtils.isScala1(currentMeasurements)) {
                                    // At first time connection Initial setup
                                    TrackerUtils.getTrackerInstance().trackAdobeEndState("initialSetupDialogShown",
                                            "initialSetupAlertNavigate");
                                    int initialSetupValue = LCLCDClass10Data.getUINT8(currentMeasurements,
                                            LdmUris.XCONNECT_INITIAL_SETUP, 0, 0);
                                    if (initialSetupValue == 0) {
                                        initialSetUpDialog();
                                    } else {
                                        guiContext.afterInitialSetup();
                                    }
                                }


                                // The firmware recipe lookup runs only for this product group,
                                // after the initial setup decision has been made.
                                FirmwareGetRecipeAPITask fwApiTask = new FirmwareGetRecipeAPITask(guiContext,
                                        new CallBackFirmwareResponse() {

                                            @Override
                                            public void onSuccess(GetRecipeResponse updateResponse) {
                                                if (updateResponse != null) {
                                                    if (updateResponse.getStatus() != null) {
                                                        com.obnefen.r10k.firmware.response.Status status = updateResponse.getStatus();
                                                        Log.d("FirmwareUpdate", "status code  " + status.getCode());
                                                        Log.d("FirmwareUpdate", "status message " + status.getMessage());
                                                    }

                                                    // The response is stored even when it carries no
                                                    // recipe.
                                                    setGetRecipeResponseObj(updateResponse);

                                                    if (updateResponse.getRecipe() != null) {
                                                        List<Update> updateList = updateResponse.getRecipe().getUpdates();

                                                        if (updateList != null && !updateList.isEmpty()) {
                                                            Log.d("FirmwareUpdate", "Before sort Update " + updateList.get(0).getSeqNo());

                                                            // Sorting happens in place on the response's own
                                                            // list, so the stored response sees the sorted
                                                            // order.
                                                            Collections.sort(updateList, new SortbySeqNo());

                                                            Log.d("FirmwareUpdate", "After sort Update " + updateList.get(0).getSeqNo());

                                                            String rxHwSapNoRev = getRxHwSapNoRevFromResponse(updateList);
                                                            String rxHwSapNoRevFromPump = getRxHwSapNoRevFromPump();

                                                            String connectionType = null;

                                                            // The type is "RX" when the pump's number matches
                                                            // the recipe, or "BLE" for one fixed value.
                                                            // Otherwise it stays null and no dialog is shown.
                                                            if (rxHwSapNoRevFromPump.equals(rxHwSapNoRev)) {
                                                                connectionType = "RX";

                                                            } else if ("00000030R0001".equals(rxHwSapNoRev)) {

                                                                connectionType = "BLE";

                                                            }

                                                            Log.d("FirmwareUpdate", "update size" + updateList.size());
                                                            Log.d("FirmwareUpdate", "update size" + updateList);

                                                            // Mixit and RedWolf products fetch the recipe but
                                                            // never get the firmware dialog.
                                                            if (!LdmUtils.isMixit(guiContext.getCurrentMeasurements()) && !LdmUtils.isRedWolfProduct(guiContext.getCurrentMeasurements()) && (!updateList.isEmpty() && connectionType != null)) {
                                                                FirmwareDialogs firmwareDialogs = new FirmwareDialogs(
                                                                        guiContext, R10kHomeScreen.this, 1000000, connectionType);

                                                                GuiWidget currentWidget = widgetStack.currentWidget();
                                                                if (currentWidget != null) {
                                                                    // The dialog is held back while the connect-pump
                                                                    // widget is on top.
                                                                    if (currentWidget != globalConnectPumpWidget) {
                                                                        firmwareDialogs.showNewPumpUpdateFirmwareDialog(guiContext,
                                                                                guiContext.getCurrentMeasurements());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure() {
                                                Log.d("XXXYYYZZZ", "update fail");

                                            }
                                        });

                                // The task runs on the shared thread pool, so it does not wait
                                // behind other serial AsyncTasks.
                                fwApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }

                        }
                    }
                }
            }
        };

        // The first check runs after 100 ms, the same delay the parser thread sleeps before
        // building.
        new Handler(Looper.getMainLooper()).postDelayed(o, 100);

    }

}
