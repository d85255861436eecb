package com.obnefen.r10k;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.appanalytics.Track;
import com.obnefen.appanalytics.TrackingHelper;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.firmware.FirmwareUpdateViewModel;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.gui.CimRadioKeyEditorWidget;
import com.obnefen.r10k.gui.FactoryResetWidget;
import com.obnefen.r10k.gui.FirmwareUpdateWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.StringEditorWidget;
import com.obnefen.r10k.gui.UnitPrefListWidget;
import com.obnefen.r10k.gui.initialsetup.InitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.mgemultistagecore.MgeMultistageCoreInitialSetupWidget;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupGuiContextDelegateScala;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupWidgetScala;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupGuiContextDelegateXconnect;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupWidgetXconnect;
import com.obnefen.r10k.gui.io.IOUtils;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.r10k.ldm.geni.GeniDeviceTransition;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.obnefen.r10k.report.ReportBigData;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;

public class R10kHomeScreen
	extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {


    private final GuiContext guiContext;

    private final LdmValues currentMeasurements = new LdmValuesImpl();


    private BluetoothDiscovery bluetoothDiscovery;


    private GeniDevice currentDevice;

    private boolean isDestroyed;

    private LdmDeviceManager.DISCOVERY_KIND currentDiscoveryKind;

    private GeniDeviceState deviceInitialState;
    public Handler getTokenHandler;
    private FirmwareUpdateViewModel mFirmwareModel;
    private AzureLoginProcess mAzureLoginProcess;
    boolean isFirmwareServiceBound;

    private final Timer endPumpSessionTimer;

    /**
     * Setup counts as required unless the measure exists and holds a value other than null, "" or
     * "-". A missing measure also means required.
     */
    private boolean isProductionSetupRequired() {
        boolean isProdSetupRequired = true;
        LdmMeasure measure = currentMeasurements.getMeasure(LdmUris.LCLCD_PRODUCTION_SETUP);
        if (measure != null) {
            String productionSetupStatus = measure.getStringValue();
            if (productionSetupStatus != null &&
                    !productionSetupStatus.equals("") &&
                    !productionSetupStatus.equals("-")) {
                isProdSetupRequired = false;
            }
        }
        return isProdSetupRequired;
    }
    protected String getRxHwSapNoRevFromResponse(List<Update> updateBeans) {
        String rxHwSapValue = "";
        if (!updateBeans.isEmpty()) {
            String rxHwSapNoRev = updateBeans.get(0).getHwSapNoRev();
            // Only the first update is read. The key is its first 13 characters, and a value that
            // is null or shorter than 13 gives "", as does an empty list.
            if (rxHwSapNoRev != null && rxHwSapNoRev.length() >= 13) {
                rxHwSapValue = rxHwSapNoRev.substring(0, 13);
            }
        }
        return rxHwSapValue;
    }

    protected String getRxHwSapNoRevFromPump() {
        String rxHwSapValue = "";
        LdmMeasure measure = currentMeasurements.getMeasure(LdmUris.GEP40_PRODUCT_RX_HW_SAP_NO_REV);
        if (measure != null) {
            String rxSapNoRevString = measure.getDisplayMeasurement().displayValue();
            // This is cut to the same 13-character form as getRxHwSapNoRevFromResponse so the two
            // results can be compared. A missing measure or a short display value gives "".
            if (rxSapNoRevString != null && rxSapNoRevString.length() >= 13) {
                rxHwSapValue = rxSapNoRevString.substring(0, 13);
            }
        }
        return rxHwSapValue;
    }

    protected void trackPumpSessionStart() {
        Track track = new Track();
        track.setApp(GuiWidget.App.REMOTE);
        track.setEventId(2);
        int prop = 1;
        String startPumpEvent = "Demo";
        // Slot 1 carries the same value as both prop and eVar.
        track.setProp(prop, startPumpEvent);
        track.setEvar(prop, startPumpEvent);
        TrackingHelper.track(guiContext, this, track);
    }


    private void initialSetUpDialog() {
        final DialogUtils dialogUtils = DialogUtils.getInstance();
        final R10kDialog dialog = dialogUtils.initialSetUpDialog(guiContext);
        // Scala is checked before MgeMultistageCore for the image. Products matching neither get
        // the default image.
        if (LdmUtils.isScala1(currentMeasurements)) {
            dialog.showScalaImageInitialDialog();
        } else if (LdmUtils.isMgeMultistageCore(currentMeasurements)) {
            dialog.showMgeMultistageCoreImage();
        } else {
            dialog.showImageInitialDialog();
        }
        // All wizard variants share this request code. Only MgeMultistageCore uses a path other
        // than "setup".
        int requestCode = 200000;
        String path = "setup";
        dialog.setYesListener(() -> {
            dialog.hide();
            // Products that are not XConnect, Scala or MgeMultistageCore only close the dialog on
            // Yes.
            if (LdmUtils.isXConnect(currentMeasurements)) {
                InitialSetupWidgetXconnect setup = new InitialSetupWidgetXconnect(guiContext, path, requestCode);
                enterGuiWidget(setup, true);
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("beginClicked", "widgetName", "initialSetUp");
            }
            else if (LdmUtils.isScala1(currentMeasurements)) {
                InitialSetupWidgetScala setup = new InitialSetupWidgetScala(guiContext, path, requestCode);
                enterGuiWidget(setup, true);
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("beginClicked", "widgetName", "initialSetUp");
            } else if (LdmUtils.isMgeMultistageCore(currentMeasurements)) {
                TrackerUtils.getTrackerInstance().trackAdobeStartState("beginClicked", "initialSetupWidgetNavigated");
                MgeMultistageCoreInitialSetupWidget setup = new MgeMultistageCoreInitialSetupWidget(guiContext, "multistagecore", requestCode);
                enterGuiWidget(setup, true);
            }
        });


        /**
         * Skipping the initial setup removes the product's setup delegate from the delegate list.
         */
        dialog.setNoListener(() -> {
            dialog.hide();
            if (guiContext.getListDelegate() != null) {
                for (GuiContextDelegate d : guiContext.getListDelegate()) {
                    if (LdmUtils.isMixit(currentMeasurements)) {
                        if (d instanceof MixitGuiContextDelegate) {
                            // Iteration stops right after the remove, so the loop never steps on
                            // over a list that was changed under it. Only the first matching
                            // delegate is removed.
                            guiContext.getListDelegate().remove(d);
                            break;
                        }
                    } else if (LdmUtils.isXConnect(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateXconnect) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("skipClicked", "widgetName", "initialSetUp");
                        }
                    } else if (LdmUtils.isScala1(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateScala) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("skipClicked", "widgetName", "initialSetUp");
                        }
                    }
                }
                // These calls run whether or not a delegate was removed, but only when a delegate
                // list exists.
                guiContext.afterInitialSetup();
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("skipClicked", "widgetName", "initialSetUp");
            }
        });
        dialog.setCloseListener(() -> {
            dialog.hide();
            // Closing removes the same delegate as skipping, but does not call afterInitialSetup.
            if (guiContext.getListDelegate() != null) {
                for (GuiContextDelegate d : guiContext.getListDelegate()) {
                    if (LdmUtils.isMixit(currentMeasurements)) {
                        if (d instanceof MixitGuiContextDelegate) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        }
                    } else if (LdmUtils.isXConnect(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateXconnect) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackAdobeEndState("crossClicked", "initialSetupAlertClose");
                        }
                    } else if (LdmUtils.isScala1(currentMeasurements)) {
                        if (d instanceof InitialSetupGuiContextDelegateScala) {
                            guiContext.getListDelegate().remove(d);
                            break;
                        } else {
                            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("crossClicked", "widgetName", "initialSetUp");
                        }
                    }
                }
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("crossClicked", "widgetName", "initialSetUp");
            }
        });
        dialog.show();
    }


    private void checkForLCLCDInitialSetup(){
        LdmMeasure measure = currentMeasurements.getMeasure(LdmUris.LCLCD_INITIAL_SETUP);
        if(measure != null) {
           int initialValue = (int) measure.getScaledValue();
           // The scaled value is truncated by the int cast, so 0.7 counts as 0 and opens the setup
           // wizard. Any other value continues without it, and a missing measure does neither.
           if (initialValue == 0){
               InitialSetupWidget initialSetup = new InitialSetupWidget(guiContext, "Initial_setup", 100000);
               enterGuiWidget(initialSetup, true);
           }else {
               guiContext.afterInitialSetup();
           }
        }
    }


    protected void addCommonWidgets() {
        GuiWidget settingsWidget = guiContext.findWidgetOrNullById(GuiContext.WIDGET_ID.SETTINGS_GROUP);
        LdmMeasure measure = guiContext.getCurrentMeasurements().getMeasure(LdmUris.IS_MULTI_PUMP_MEMBER);
        // A missing multi-pump measure counts as 0, which means the radio key may be shown.
        int ismultipumpmember = measure != null ? (int) measure.getScaledValue() : 0;
        if (settingsWidget != null) {
            boolean show_radiokey = ismultipumpmember == 0;

            boolean show_pumpname =
                (isConnectedUsingRadio() || isConnectedUsingDemo());

            // Product settings are shown for family 1 with type 10 or higher, or family 2 with
            // type 7 or higher. For example, family 2 type 6 gives false.
            boolean show_product_settings =
                (currentDevice.getUnit_familiy() == 1 && (currentDevice.getUnit_type() >= 10)) ||
                    (currentDevice.getUnit_familiy() == 2 && (currentDevice.getUnit_type() >= 7));


            // Families 37 and 28 turn product settings on whatever their type. The LCLCD and
            // Magna1 checks below come later and so still turn them off.
            if (currentDevice.getUnit_familiy() == 37) {
                show_product_settings = true;
            }

            if (currentDevice.getUnit_familiy() == 28) {
                show_product_settings = true;
            }


            /**
             * No pump name or product settings for LCLCD pumps
             */
            if (LdmUtils.isLCLCD(guiContext.getCurrentMeasurements())) {
                show_pumpname = false;
                show_product_settings = false;
            }

            if (LdmUtils.isMagna1(guiContext.getCurrentMeasurements())) {
                show_pumpname = false;
                show_product_settings = false;
            }

            boolean isXConnectProduct = LdmUtils.isXConnect(guiContext.getCurrentMeasurements());
            boolean isScalaProduct = LdmUtils.isScala1(guiContext.getCurrentMeasurements());
            boolean showIOWidget = isXConnectProduct || isScalaProduct;
            // Widget ids are handed out from this counter, two per entry. For an XConnect product
            // the pump name gets 2100000000 and its editor 2100000001, Firmware gets 2100000002
            // and its update widget 2100000003, Factoryreset gets 2100000004, and the unit list
            // gets 2100000005.
            int group_pumpname_id = 2100000000;

            // The pump name entry is also added for XConnect and Scala through showIOWidget, even
            // when not connected by radio or demo.
            if (show_pumpname || show_product_settings || showIOWidget) {
                MeasureWidget pumpname =
                        new MeasureWidget(guiContext, "Pumpname", group_pumpname_id);
                settingsWidget.addChild(pumpname);
                StringEditorWidget pumpname_eidt =
                        new StringEditorWidget(guiContext, "Pumpname", group_pumpname_id + 1);
                pumpname.addChild(pumpname_eidt);
                pumpname.setHelpId("edit_pumpname");
                pumpname_eidt.setHelpId("edit_pumpname");
                pumpname.addParam("uri", "/ProductAndProductionRelated/user_string/1");
                pumpname_eidt.addParam("uri", "/ProductAndProductionRelated/user_string/1");
                group_pumpname_id += 2;

                // The radio key is only reachable inside the pump name block. It is also skipped
                // for multi-pump members and for Scala, Mixit and XConnect.
                if(show_radiokey &&
                    !LdmUtils.isScala1(guiContext.getCurrentMeasurements()) &&
                    !LdmUtils.isMixit(guiContext.getCurrentMeasurements()) &&
                        !LdmUtils.isXConnect(guiContext.getCurrentMeasurements())) {
                    MeasureWidget radiokey =
                        new MeasureWidget(guiContext, "Radio key", group_pumpname_id);
                    settingsWidget.addChild(radiokey);
                    StringEditorWidget radiokey_edit;

                    // unit_family unsigned really...
                    int unit_family_enum =
                        currentDevice.getUnit_familiy() & 0xff;


                    if (unit_family_enum == 26 || unit_family_enum == 28 || unit_family_enum == 33) {
                        radiokey_edit = new CimRadioKeyEditorWidget(guiContext, "Radio key", group_pumpname_id +1);
                    }
                    else {
                        radiokey_edit = new StringEditorWidget(guiContext, "Radio key", group_pumpname_id +1);
                    }
                    radiokey.addChild(radiokey_edit);
                    radiokey.setHelpId("set_radio_key");
                    radiokey.addParam("reporting", "skip");
                    radiokey_edit.setHelpId("set_radio_key");
                    radiokey_edit.addParam("uri", "/Radio/geniair_nwk_key/pincode/hashing");
                    group_pumpname_id +=2;
                }
            }

            /**
             * Add Firmware and Factory reset entries to the settings group
             */
            if(isXConnectProduct || isScalaProduct || LdmUtils.isRedWolfBLEProduct(guiContext.getCurrentMeasurements())){
                // The first entry gets the firmware update widget and the second the factory reset
                // widget. The factory reset widget always gets id 1, not an id from the counter.
                String[] settingsEntries = {"Firmware", "Factoryreset"};
                for(String settingsEntry : settingsEntries){
                    MeasureWidget settingsMeasurementWidget =
                            new MeasureWidget(guiContext, settingsEntry, group_pumpname_id++);
                    settingsWidget.addChild(settingsMeasurementWidget);
                    if(settingsEntry.equals(settingsEntries[0])){
                        FirmwareUpdateWidget  firmwareUpdate = new FirmwareUpdateWidget(guiContext, settingsEntry, group_pumpname_id++);
                        settingsMeasurementWidget.setHelpId("firmware");
                        settingsMeasurementWidget.addChild(firmwareUpdate);
                    }else {
                        FactoryResetWidget factoryReset = new FactoryResetWidget(guiContext,
                                getResources().getString(R.string.xconnect_reset_title), 1);
                        settingsMeasurementWidget.addChild(factoryReset);
                    }
                }
            }

            // LCLCD series products get I/O terminals on the status and settings screens instead
            // of the unit conversion list.
            if(LdmUtils.isLCLCDSeries(guiContext.getCurrentMeasurements())){
                IOUtils.AvailableIOTerminal(guiContext, IOUtils.Screen.STATUS);
                IOUtils.AvailableIOTerminal(guiContext, IOUtils.Screen.SETTINGS);
            }else  if (!LdmUtils.isMagna1(guiContext.getCurrentMeasurements())
                    && !LdmUtils.isMixit(guiContext.getCurrentMeasurements())
                    && !LdmUtils.isScala1(guiContext.getCurrentMeasurements())) {
                UnitPrefListWidget unitPrefListWidget =
                        new UnitPrefListWidget(guiContext, group_pumpname_id);
                unitPrefListWidget.setHelpId("group_unit_conversion");
                settingsWidget.addChild(unitPrefListWidget);
            }
        }
    }


    protected void loadSnapshotAndAddDevice(final InputStream inputStream) {

        // Reading and parsing run off the calling thread. Any failure is only logged, and no
        // device is added.
        Thread t = new Thread(() -> {
            try {
                String str = StreamUtils.streamAsString(inputStream);
                addDeviceFromSnapshotFile(str);
            } catch (Exception e) {
                Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
                Log.e("JsonParsing", e.getMessage(), e);
            }
        });
        t.start();
    }


    protected String getDongleVersionString() {

        if (ldmDeviceManager != null) {
            @SuppressWarnings("unchecked")
            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress,GeniDevice>> allBusses = geniDeviceManager.getAllBusses();
                for  (GeniBus<GeniDeviceAddress,GeniDevice> b : allBusses) {
                    if (b instanceof GeniBusDongle) {
                        GeniBusDongle bd = (GeniBusDongle) b;
                        // The first dongle bus found decides the result. "-" is returned when
                        // there is no manager or no dongle bus.
                        return bd.getDongleFirmwareVersion();
                    }
                }
            }
        }

        return "-";
    }





    protected String getFirmwareVersionString() {

        if (ldmDeviceManager != null) {
            @SuppressWarnings("unchecked")
            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;
            if (geniDeviceManager != null) {
                Collection<GeniBus<GeniDeviceAddress,GeniDevice>> allBusses = geniDeviceManager.getAllBusses();
                for  (GeniBus<GeniDeviceAddress,GeniDevice> b : allBusses) {
                    if (b instanceof GeniBusDongle) {
                        GeniBusDongle bd = (GeniBusDongle) b;
                        return bd.getFirmwareVersionString();
                    }
                }
            }
        }

        return "-";
    }











    protected void cancelUnlockDevice(LdmDevice device) {
        if (device instanceof GeniDeviceListEntry) {
            GeniDeviceListEntry ge = (GeniDeviceListEntry) device;
            // This assumes the manager is a GeniDeviceManager. Devices on buses other than a
            // dongle are left alone.
            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;
            GeniBus<GeniDeviceAddress,GeniDevice> bus =
                geniDeviceManager.getBusforDevice(device);
            if (bus instanceof GeniBusDongle) {
                GeniBusDongle gbd = (GeniBusDongle) bus;
                gbd.cancelUnlockDevice(ge);
            }
        }
    }



    protected void addDeviceFromSnapshotFile(String fileContent) {

        try {
            // Parsing comes first, so a JSON error leaves discovery kind, buses and devices as
            // they were.
            GeniDeviceState deviceState = GeniDeviceStateJSON.parse(fileContent);
            byte unit_family = deviceState.getUnitFamily();
            byte unit_type = deviceState.getUnitType();
            byte iques_table_version = deviceState.getUnitVersion();

            // The discovery kind is set to DEMO before the snapshot bus is connected and the
            // device list changes.
            currentDiscoveryKind = LdmDeviceManager.DISCOVERY_KIND.DEMO;

            GeniDeviceManager<GeniDeviceAddress,GeniDevice> geniDeviceManager =
                (GeniDeviceManager<GeniDeviceAddress,GeniDevice>) ldmDeviceManager;

            geniDeviceManager.connectBus(GeniDeviceManager.BUS.SNAPSHOT);


            geniDeviceManager.setDemoDeviceSnapshot(deviceState);

            // The null bus is read only after the snapshot bus is connected and the snapshot is
            // set. Its id forms the demo device address.
            GeniBus<GeniDeviceAddress,GeniDevice> demoBus =
                    geniDeviceManager.getNullBus();

            byte bus_id = demoBus.getBusId();
            byte tepid = 1;
            byte dtid = 2;

            GeniDeviceAddress deviceAddress = new GeniDeviceAddress(bus_id, tepid,dtid);

            GeniDevice demoDevice =
                    new GeniDevice(
                            deviceAddress, unit_family, unit_type, iques_table_version);

            // Existing devices are cleared first, so the demo device is the only one afterwards.
            geniDeviceManager.clearDevices();
            // Fake a discovery value
            geniDeviceManager.addDevice(demoDevice);

        } catch (JSONException e) {
            Log.e("JsonParsing", e.getMessage(), e);
        }

    }

    @SuppressWarnings("unchecked")
    protected LdmRequestSet makeSessionUndoRequest(GeniDeviceState desiredState) {
        GeniDeviceTransition t =
            new GeniDeviceTransition(currentDevice);
        // A null target falls back to the state saved by saveDeviceSnapshotForUndo. That state is
        // itself null if no snapshot was ever taken.
        if (desiredState == null) {
            desiredState = deviceInitialState;
        }
        // Null is returned when no pump is connected, and also when the transition yields no
        // request.
        if (isConnectedToPump()) {
            LdmRequestSet request =
                t.prepareTransitionToRequest(desiredState, -1, makeValueGroupForAllWidgetUris());


            if (request != null) {
                // The same set of widget URIs is polled after the request, so those values are
                // read back.
                request.setPollGroup(makeValueGroupForAllWidgetUris());
            }

            return request;
        } else {
            return null;
        }
    }

    private void addCompleteModelToGroup(LdmDevice currentDevice, LdmValueGroup everyUriInUseValueGroup) {
        GeniDevice geniDevice = (GeniDevice) currentDevice;
        // Every URI in the device's complete mapping registry is added. The device must be a
        // GeniDevice.
        for (LdmUri uri : geniDevice.getGeniLogicalMappingRegistry().getCompleteRegistry().keySet()) {
            everyUriInUseValueGroup.addChild(uri);
        }
    }


    protected void saveDeviceSnapshotForUndo() {

        // The undo baseline is replaced only when both the device and its state exist. Otherwise
        // the earlier baseline stays.
        if (currentDevice != null && currentDevice.getDeviceState() != null) {
            GeniDeviceState deviceState = currentDevice.getDeviceState();
            deviceInitialState = new GeniDeviceState(deviceState);
        }
    }


    private void onDestroyDevice() {
        cancelAlarm();

        // Passing null drops every pending callback and message on this handler, not just one
        // token.
        getTokenHandler.removeCallbacksAndMessages(null);
        sendLogFileOnDisconnect();
        ReportBigData.onDestroy();
        this.bluetoothDiscovery.destroy();
        this.endPumpSessionTimer.cancel();

        // The destroyed flag is set only after the alarm, handler, discovery and session timer
        // have been stopped.
        this.isDestroyed = true;

        if (BLEUtils.getInstance().getConnectedGFBGateway(guiContext) != null) {
            BLEUtils.getInstance().disconnectGFPeripheral(guiContext);
        }
        if (mFirmwareModel != null && mFirmwareModel.getBinder() != null &&
            mFirmwareModel.getServiceConnection() != null && isFirmwareServiceBound) {
            unbindService(mFirmwareModel.getServiceConnection());
            isFirmwareServiceBound = false;
        }

        // stop periodic sync job
        DataJobUtils utils = new DataJobUtils();
        utils.stopJob(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        mAzureLoginProcess.onDestroy();
        Log.d("onDestroy", System.identityHashCode(this) + "");
        try {
            guiContext.leavePump();
            Handler handler = new Handler(Looper.getMainLooper());
            // Device teardown is posted 750 ms later on the main looper after leavePump.
            // super.onDestroy in the finally block runs at once, so this work runs after the
            // activity's own onDestroy has returned. If leavePump throws, nothing is posted and
            // only the log line remains.
            handler.postDelayed(() -> {
                onPauseDevice();
                onDestroyDevice();
            },750);
        }
        catch (Exception e) {
            Log.d("R10kHomeScreen", "Error in onDestroy " + e.getMessage());
        } finally {
            super.onDestroy();
        }
    }
}
