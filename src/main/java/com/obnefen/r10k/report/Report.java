/*
 * Builds a pump service report from two sources: rows, alarms and label/value pairs that callers
 * push into the list fields, and live readings that addDynamicReportParts pulls from the
 * GuiContext's current LdmValues. Each section builder pairs a localized label with an LdmUri in
 * an insertion-ordered map. It looks each URI up, formats the measure with its unit, or "-" when
 * the measure is absent, and appends a ReportValue to a list field. The LdmUtils device checks
 * decide which builders run and which JSON keys are written into the caller's JSONObject.
 * addReportValue must be called before addDynamicReportParts, because later steps read the date
 * and setpoint strings it captures.
 */
package com.obnefen.r10k.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.gui.expr.DisplayExpressionParser;
import com.obnefen.r10k.gui.lc232.LCReportHelper;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the mutable state of one report. The builders append to list fields such as
 * operationDatalist, pumpSetDataList and historicalDatalist without clearing them, so calling
 * addDynamicReportParts twice on one instance appends the same rows a second time. Only
 * productInformation, historicalPump1DataList, historicalPump2DataList (on the isMagna1 path) and
 * pump1AlarmsList are cleared or replaced before they are refilled.
 */
public class Report {

    /**
     * Constructor GuiContext; addReportValue, checkAlreadyExist, separateScalaPumpStatusData and
     * handleScalaBannerStatus read it. Builders that take their own GuiContext parameter shadow it
     * and read the argument instead.
     */
    private final GuiContext gc;

    /**
     * Main value rows gathered by addReportValue when the isMagna1() flag is off. In the generic
     * branch of addDynamicReportParts, reportValues is appended to it and the whole list is
     * written as "values". The LC helper also receives this list for isLCLCD and isSPController
     * devices.
     */
    private final List<ReportValue> values;
    /**
     * Rows for the "PumpStatus" array. They are filled only on the isScala1 path, by
     * storeReportDetails and by handlesScalaPumpStatus, which moves date and pump-name rows here
     * out of values.
     */
    private final List<ReportValue> pumpStatus;
    /**
     * Run-time, start-count and on-time rows for the connected pump, renamed with the
     * connected-pump prefix and moved out of values. Written as "ConnectedPumpHistoricalData" when
     * non-empty.
     */
    private final List<ReportValue> connectedPumpHistoricalData;
    /**
     * Same as connectedPumpHistoricalData, but for the rows that name pump 2. Written as
     * "OtherPumpHistoricalData".
     */
    private final List<ReportValue> otherPumpHistoricalData;
    /**
     * Rows from addToScheduledValue, deduplicated by name. They are serialised only on the
     * isScala1 path, under "CalenderFunctionData".
     */
    private final List<ReportValue> scheduledData;
    /**
     * Rows collected by addReportValue while the isMagna1() flag is set. The generic branch
     * appends them to values, and the isSPController branch passes them to
     * removeDuplicateReportRows.
     */
    private final List<ReportValue> reportValues;
    /**
     * Alarms from addReportAlarm and pump2Alarms. Only one entry is kept per exact type when that
     * type is "Alarm code" or "Warning code"; any other type may repeat.
     */
    private final List<ReportAlarm> alarms;
    private final List<ReportPhoto> photos;
    /**
     * Label/value pairs written as "product_info", or as "Product_identification_info" for
     * isScala1. setProductInformation replaces the list reference. addProductInformation clears
     * and refills it. Every addReportValue row is also added here, without deduplication, while
     * addToProductInfo is true.
     */
    private List<Pair<String, String>> productInformation;
    /**
     * Category/alarm pairs supplied through setGEP40AlarmInformation. A first element of exactly
     * "Warning" sends the alarm to the warnings array; any other value sends it to alarms. Only
     * the device types tested in addDynamicReportParts read this list.
     */
    private List<Pair<String, ReportAlarm>> xConnectAlarms;
    /**
     * Pairs written as "Unique_product_info", except for isROLink. addReportValue copies every row
     * here unless the current measurements are isMP204, so repeated names can occur.
     */
    private List<Pair<String, String>> UniqueInformation;
    private String notes;
    private ReporterInformation reporterInformation;
    private final List<Report3dHistogram> histogram3dImageReferences;
    /**
     * While true, addReportValue turns rows into productInformation pairs instead of adding them
     * to values or reportValues.
     */
    private boolean addToProductInfo;
    /**
     * Final and set to true in the constructor, so the copy into UniqueInformation in
     * addReportValue depends only on the isMP204 check.
     */
    private final boolean addToUniqueProductInfo;
    /**
     * Pump 1 operating-hours, starts and energy rows from pump1Historical, written as
     * "pump1historical" in the system branch.
     */
    private final List<ReportValue> historicalPump1DataList;
    /**
     * Pump 2 counterpart filled by pump2Historical, written as "pump2historical" in the system
     * branch.
     */
    private final List<ReportValue> historicalPump2DataList;
    /**
     * Serialised as "productInformationPump1" in the system branch of addDynamicReportParts.
     */
    private final List<ReportValue> productInfoPump1;
    /**
     * Serialised as "productInformationPump2" in the system branch of addDynamicReportParts.
     */
    private final List<ReportValue> productInfoPump2;
    /**
     * Caller-set flag, independent of LdmUtils.isMagna1. It routes addReportValue rows into
     * reportValues and keeps out rows named by R.string.setpoint_actual_value.
     */
    private boolean isMagna1 = false;
    /**
     * Caller-set flag read in addProductInformation. Only while it is true can an accepted
     * software version set mSoftwareVersion. It is reset to false once both that flag and
     * mFitterModule have been set.
     */
    private boolean isMagna3;
    /**
     * Rows from systemSetup(), written as "systemsetup" in the system branch.
     */
    private final List<ReportValue> systemSetup;
    /**
     * Rows from addSystemOperationData1, written as "systemoperation" in the system branch.
     */
    private final List<ReportValue> systemOperationData;
    /**
     * Rows from IOsetup, written as "IOsetup" and, for a master pump, also as "IOsetupMaster".
     */
    private final List<ReportValue> setupIOList;
    /**
     * Rows from addHistoricalData. They go under "historical" in the single-pump view and under
     * "syshistorical" in the system view.
     */
    private final List<ReportValue> historicalDatalist;
    /**
     * Rows from addPumpset, written as "pumpsetup" whenever the isRedWolfProduct/isMagna1 path
     * runs.
     */
    private final List<ReportValue> pumpSetDataList;
    /**
     * Rows from addOperationData, written as "values" on the isRedWolfProduct/isMagna1 path.
     */
    private final List<ReportValue> operationDatalist;
    /**
     * Scratch list for pump2AlarmsForMagna1. Each call replaces it with a new list, and
     * addDynamicReportParts copies its entries into a JSON array and clears it before the next
     * call.
     */
    private List<ReportAlarm> pump1AlarmsList;
    /**
     * Pump 2 operation rows from addProduct2OperationData, written as "product2OperationData".
     */
    private final List<ReportValue> pump2OperationDataList;
    /**
     * Label-to-URI tables that their builders create anew on each call. LinkedHashMap keeps
     * insertion order, so report rows follow the order of the put calls. Putting the same label
     * twice replaces the URI but keeps the first position.
     */
    private LinkedHashMap<String, LdmUri> productInformationMap, operationData, systemOperation, systemSetupMap,
            setupIOData, historicalData, pump2OperationDataMap, pump2AlarmsMap;
    /**
     * Final and never cleared, so labels put by an earlier addPumpset call stay in the table.
     * Later calls overwrite the URIs of labels they put again.
     */
    private final LinkedHashMap<String, LdmUri> pumpSetData = new LinkedHashMap<>();
    /**
     * Holds at most one entry, the latest "Date and time" value seen by addReportValue. addPumpset
     * reads index 0 when the RTC row has no measure.
     */
    private final ArrayList<String> date = new ArrayList<>();
    /**
     * Values of rows named exactly "Setpoint, Resulting setpoint" and "Setpoint, Set setpoint",
     * captured in addReportValue. addPumpset and systemSetup use them for setpoint rows whose
     * placeholder URI yields no measure.
     */
    private String resultingSetPoint, setSetPoint;
    /**
     * Built once with gc; it writes the operation sections for isLCLCD and isSPController devices.
     */
    private final LCReportHelper lcGroupProductReport;
    /**
     * Parses boolean expressions over measurement URIs joined by AND, OR and NOT. Evaluating them
     * against the current LdmValues decides which optional rows the builders include.
     */
    private final DisplayExpressionParser displayParser = new DisplayExpressionParser();
    /**
     * Set inside addProductInformation's loop. When both are true, the current row's value becomes
     * "-" and both flags, plus isMagna3, are reset.
     */
    private boolean mSoftwareVersion, mFitterModule;
    /**
     * IO terminal groups supplied through setAddToPumpInfo. They are passed to
     * lcGroupOperationData for LC devices; the default empty list is used if the setter is never
     * called.
     */
    private ArrayList<GuiWidget.Group> tmpAvailableIOTerminalGroups = new ArrayList<>();

    /**
     * Starts every list empty. Because addToProductInfo is false, rows from addReportValue go to
     * values until setAddToProductInfo(true) is called.
     */
    public Report(GuiContext gc) {

        this.gc = gc;
        pump1AlarmsList = new ArrayList<>();
        pump2OperationDataList = new ArrayList<>();
        systemSetup = new ArrayList<>();
        systemOperationData = new ArrayList<>();
        setupIOList = new ArrayList<>();
        historicalDatalist = new ArrayList<>();
        pumpSetDataList = new ArrayList<>();
        operationDatalist = new ArrayList<>();
        values = new ArrayList<>();
        pumpStatus = new ArrayList<>();
        connectedPumpHistoricalData = new ArrayList<>();
        otherPumpHistoricalData = new ArrayList<>();
        scheduledData = new ArrayList<>();
        reportValues = new ArrayList<>();
        alarms = new ArrayList<>();
        productInformation = new ArrayList<>();
        xConnectAlarms = new ArrayList<>();
        UniqueInformation = new ArrayList<>();
        notes = "";
        reporterInformation = new ReporterInformation();
        photos = new ArrayList<>();
        histogram3dImageReferences = new ArrayList<>();
        this.addToProductInfo = false;
        this.addToUniqueProductInfo = true;
        historicalPump1DataList = new ArrayList<>();
        historicalPump2DataList = new ArrayList<>();
        productInfoPump1 = new ArrayList<>();
        productInfoPump2 = new ArrayList<>();
        // The helper receives the same GuiContext, so both read the same device and measurements.
        lcGroupProductReport = new LCReportHelper(gc);
    }

    public boolean isMagna1() {
        return isMagna1;
    }

    /**
     * Only a stored flag; it does not look at the measurements, so the caller must keep it
     * consistent with the connected device.
     */
    public void setMagna1(boolean magna1) {
        isMagna1 = magna1;
    }

    public boolean isMagna3() {
        return isMagna3;
    }

    public void setMagna3(boolean magna3) {
        isMagna3 = magna3;
    }

    /**
     * Appends to scheduledData unless checkAlreadyExist finds a row with the same trimmed name
     * ignoring case. For isMP204 measurements that check reports no duplicates, so every row is
     * appended.
     */
    public void addToScheduledValue(ReportValue reportvalue, Context context) {

        if (!checkAlreadyExist(scheduledData, reportvalue)) {
            scheduledData.add(reportvalue);
        }
    }

    /**
     * Affects only rows added after the call; rows already routed stay where they are.
     */
    public void setAddToProductInfo(boolean addToProductInfo) {
        this.addToProductInfo = addToProductInfo;
    }

    public boolean getAddToProductInfo() {
        return addToProductInfo;
    }

    /**
     * Stores the caller's list reference as is, since assignment does not copy. Later changes the
     * caller makes to that list are therefore seen when addDynamicReportParts runs.
     */
    public void setAddToPumpInfo(ArrayList<GuiWidget.Group> mTmpAvailableIOTerminalGroups) {
        tmpAvailableIOTerminalGroups = mTmpAvailableIOTerminalGroups;

    }

    /**
     * Routes one row. With addToProductInfo set, it becomes a productInformation pair with no
     * deduplication. Otherwise, if checkAlreadyExist finds no row in values with the same name,
     * the row goes to reportValues when isMagna1() is set and to values otherwise. The
     * deduplication always checks values, even for rows that land in reportValues. Whatever the
     * route, the row is also copied to UniqueInformation unless the device is isMP204.
     */
    public void addReportValue(ReportValue reportvalue, Context context) {

        if (addToProductInfo) {
            productInformation.add(new Pair<>(reportvalue.name, reportvalue.value));
        } else {
            if (!checkAlreadyExist(values, reportvalue)) {
                try {
                    if (isMagna1()) {
                        // With the isMagna1() flag set, a row named exactly like
                        // setpoint_actual_value is not kept in reportValues; the remove call is
                        // made instead of an add.
                        if (reportvalue.getJSONObject().getString("name").trim().equals(context.getString(R.string.setpoint_actual_value))) {
                            reportValues.remove(reportvalue);
                        } else {
                            reportValues.add(reportvalue);
                        }
                    } else values.add(reportvalue);
                    // These three name checks run for every new row, whichever list received it.
                    // They compare against fixed English text rather than string resources.
                    if (reportvalue.getJSONObject().get("name").toString().trim().equals("Date and time")) {
                        // Clearing first keeps date at a single entry, so the most recent "Date
                        // and time" value wins.
                        date.clear();
                        date.add("" + reportvalue.getJSONObject().get("value"));
                    }
                    if (reportvalue.getJSONObject().get("name").toString().trim().equals("Setpoint, Resulting setpoint")) {
                        resultingSetPoint = reportvalue.getJSONObject().get("value").toString();
                    }
                    if (reportvalue.getJSONObject().get("name").toString().trim().equals("Setpoint, Set setpoint")) {
                        setSetPoint = reportvalue.getJSONObject().get("value").toString();
                    }

                } catch (Exception e) {
                    // A JSONException, such as a missing "name" key, ends this block and is only
                    // logged. For a non-isMagna1 row the add has already happened by then, so only
                    // the captures are lost.
                    Log.e("Error", e.getMessage());
                }
            }
        }
        // Runs whether the row went to product info, was new, or was a duplicate, so
        // UniqueInformation can hold repeated names.
        if (addToUniqueProductInfo && !(LdmUtils.isMP204(gc.getCurrentMeasurements()))) {
            UniqueInformation.add(new Pair<>(reportvalue.name, reportvalue.value));
        }
    }

    /**
     * Returns true when any row in the given list has the same trimmed name, ignoring case. For
     * example, " speed " matches an existing "Speed". An empty list gives false. For isMP204
     * measurements the first iteration returns false, so every row counts as new. The scan runs
     * over a copy, so changing the list meanwhile does not throw ConcurrentModificationException.
     * A JSONException while reading a name is printed and yields false.
     */
    public boolean checkAlreadyExist(List<ReportValue> values, ReportValue reportValue) {
        try {
            for (ReportValue existingReportValue : new ArrayList<>(values)) {
                String name1 = reportValue.getJSONObject().getString("name").trim();
                String name2 = existingReportValue.getJSONObject().getString("name").trim();
                LdmValues currentMeasure = gc.getCurrentMeasurements();

                if (currentMeasure != null && LdmUtils.isMP204(currentMeasure)) {
                    return false;
                } else {
                    if (name1.equalsIgnoreCase(name2)) return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks if the alarm code is already exists.
     */
    public boolean checkDuplicateAlarmCode(ReportAlarm repAlarm) {
        boolean alarmCodeExists = false;

        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).type.equals(repAlarm.type)) {
                if (alarms.get(i).type.equalsIgnoreCase("Alarm code") || (alarms.get(i).type.equalsIgnoreCase("Warning code"))) {
                    alarmCodeExists = true;
                    break;
                }
            }
        }
        return alarmCodeExists;
    }

    /**
     * With no alarms, checkDuplicateAlarmCode would return false anyway, so the empty-list branch
     * gives the same result as calling it directly.
     */
    public void addReportAlarm(ReportAlarm reportAlarm) {
        if (!alarms.isEmpty()) {
            if (!checkDuplicateAlarmCode(reportAlarm)) {
                alarms.add(reportAlarm);
            }
        } else {
            alarms.add(reportAlarm);
        }
    }

    /**
     * Replaces the list reference without copying; the alarms are only read later by
     * addDynamicReportParts.
     */
    public void setGEP40AlarmInformation(List<Pair<String, ReportAlarm>> alarmInformation) {
        this.xConnectAlarms = alarmInformation;
    }

    /**
     * Replaces the whole list. A later addProductInformation call clears this same list object and
     * refills it.
     */
    public void setProductInformation(List<Pair<String, String>> productInformation) {
        this.productInformation = productInformation;
    }

    /**
     * Replaces the list reference; addReportValue then adds its copies into the caller's list.
     */
    public void setUniqueProductInformation(List<Pair<String, String>> UniqueInformation) {
        this.UniqueInformation = UniqueInformation;
    }

    /**
     * Replaces any earlier notes rather than appending to them. Only toString reads them.
     */
    public void addNotes(String notes) {
        this.notes = notes;
    }

    public void setReporterInformation(ReporterInformation reporterInformation) {
        this.reporterInformation = reporterInformation;
    }

    public void addPhoto(ReportPhoto photo) {
        this.photos.add(photo);
    }

    public void add3dHistogram(Report3dHistogram report3dHistogram) {
        this.histogram3dImageReferences.add(report3dHistogram);
    }

    /**
     * Writes the report sections into jsonObject, chosen from the current measurements. The first
     * block picks the value sections. The isRedWolfProduct/isMagna1 path runs the URI-table
     * builders and writes "values", "pumpsetup" and view-dependent history, IO and system arrays.
     * isLCLCD and isSPController delegate to lcGroupProductReport. Any other device writes values
     * merged with reportValues. The second block sorts alarms into alarm and warning arrays.
     * Product info, histograms, unique info and SetupInfo follow. put replaces any key already
     * present.
     */
    public void addDynamicReportParts(GuiContext gc, Context context, JSONObject jsonObject) throws JSONException {
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            LinkedHashMap<String, LdmUri> map = new LinkedHashMap<>();
            map.put(context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/Pump/multi/mp_flow"));
            map.put(context.getString(R.string.wn_Head), new LdmUriImpl("/Pump/multi/mp_pressure"));
            map.put(context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/Pump/multi/mp_power"));

            for (Map.Entry<String, LdmUri> entry : map.entrySet()) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    String unit = dm.displayUnit();
                    String mapUnit = mapUnitString(context, unit);
                    // The pattern comes from the display's fraction digits; 2 digits gives "%.2f",
                    // so 3.14159 becomes "3.14". String.format uses the default locale, so the
                    // decimal separator may be a comma.
                    String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                    String str = String.format(formatedDoubleStr, measure.getScaledValue()) + " " + mapUnit;
                    new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                }
            }
        }

        // An isScala1 device only needs the identification pairs here; they are written further
        // down as "Product_identification_info".
        if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            addProductInformation(gc, context);
        }

        if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()) || LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            // These builders read only measurements plus the date and setpoint strings that
            // addReportValue captured earlier, so their order among themselves does not matter.
            // Together they must run before the arrays below are built from their lists.
            addProductInformation(gc, context);
            addOperationData(gc, context);
            addPumpset(gc, context);
            addHistoricalData(gc, context);
            IOsetup(gc, context);

            // System view, or master pump viewed as a single pump
            if (((LdmUtils.isMagna3Multipump(gc) || LdmUtils.isMagna1SystemOrPump(gc)) && gc.getSwitchDevicePreference() == GuiWidget.SwitchDevicePreference.PREFER_SYSTEM)
                    || (LdmUtils.isMagna3Multi_Masterpump(gc) && gc.getSwitchDevicePreference() != GuiWidget.SwitchDevicePreference.PREFER_SYSTEM)) {
                // System view: system operation, system setup, the history of both pumps and pump
                // 2's operation rows are built only on this branch.
                addSystemOperationData1(gc, context);
                systemSetup(gc, context);
                pump1Historical(gc, context);
                pump2Historical(gc, context);
                addProduct2OperationData(gc, context);

                // The local names do not match their keys. systemOperationJson carries
                // historicalDatalist under "syshistorical", while syshistorical carries
                // systemOperationData under "systemoperation".
                JSONArray syshistorical = new JSONArray();
                JSONArray systemSetupJson = new JSONArray();
                JSONArray pump1Data = new JSONArray();
                JSONArray pump2Data = new JSONArray();
                JSONArray productInfoPump1Json = new JSONArray();
                JSONArray productInfoPump2Json = new JSONArray();
                JSONArray pump2OperationJson = new JSONArray();
                JSONArray systemOperationJson = new JSONArray();

                //system historical
                for (ReportValue systemhistorical : historicalDatalist) {
                    systemOperationJson.put(systemhistorical.getJSONObject());
                }
                jsonObject.put("syshistorical", systemOperationJson);

                //systemsetup
                for (ReportValue systemSetupData : systemSetup) {
                    systemSetupJson.put(systemSetupData.getJSONObject());
                }

                //pump1historical
                for (ReportValue pump1 : historicalPump1DataList) {
                    pump1Data.put(pump1.getJSONObject());
                }

                //pump2historical
                for (ReportValue pump2 : historicalPump2DataList) {
                    pump2Data.put(pump2.getJSONObject());
                }

                //productInfoPump1
                for (ReportValue productInfo1 : productInfoPump1) {
                    productInfoPump1Json.put(productInfo1.getJSONObject());
                }

                //productInfoPump2
                for (ReportValue productInfo2 : productInfoPump2) {
                    productInfoPump2Json.put(productInfo2.getJSONObject());
                }

                //systemoperation
                for (ReportValue system : systemOperationData) {
                    syshistorical.put(system.getJSONObject());
                }

                for (ReportValue pump : pump2OperationDataList) {
                    pump2OperationJson.put(pump.getJSONObject());
                }

                jsonObject.put("systemsetup", systemSetupJson);
                jsonObject.put("systemoperation", syshistorical);
                jsonObject.put("pump1historical", pump1Data);
                jsonObject.put("pump2historical", pump2Data);
                jsonObject.put("productInformationPump1", productInfoPump1Json);
                jsonObject.put("productInformationPump2", productInfoPump2Json);
                jsonObject.put("product2OperationData", pump2OperationJson);
            } else {
                // Single-pump view: history goes under "historical", and IO rows under "IOsetup"
                // unless isMagna1SystemOrPump.
                JSONArray historicalData = new JSONArray();
                for (ReportValue repVal : historicalDatalist) {
                    historicalData.put(repVal.getJSONObject());
                }
                jsonObject.put("historical", historicalData);
                if (!LdmUtils.isMagna1SystemOrPump(gc)) {
                    JSONArray ioData = new JSONArray();
                    for (ReportValue setUpIO : setupIOList) {
                        ioData.put(setUpIO.getJSONObject());
                    }
                    jsonObject.put("IOsetup", ioData);
                }
            }

            // Written on every device in this path. put replaces any "values" entry the caller had
            // already placed in jsonObject.
            JSONArray opData = new JSONArray();
            for (ReportValue repVal : operationDatalist) {
                opData.put(repVal.getJSONObject());
            }
            jsonObject.put("values", opData);

            // A master pump always gets its IO rows under "IOsetupMaster", whichever view branch
            // ran above.
            if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                JSONArray jsonSetupIO = new JSONArray();
                for (ReportValue repVal : setupIOList) {
                    jsonSetupIO.put(repVal.getJSONObject());
                }
                jsonObject.put("IOsetupMaster", jsonSetupIO);
            }

            // A multipump member that is not the master, viewed as a single pump, gets
            // "historical" and "IOsetup" written from the same lists here. put overwrites whatever
            // the branch above stored under those keys.
            if (LdmUtils.isMagna3Multipump(gc) && !LdmUtils.isMagna3Multi_Masterpump(gc) && gc.getSwitchDevicePreference() != GuiWidget.SwitchDevicePreference.PREFER_SYSTEM) {
                JSONArray JsonHistoricalData = new JSONArray();
                for (ReportValue repVal : historicalDatalist) {
                    JsonHistoricalData.put(repVal.getJSONObject());
                }
                jsonObject.put("historical", JsonHistoricalData);

                JSONArray jsonSetupIO = new JSONArray();
                for (ReportValue repVal : setupIOList) {
                    jsonSetupIO.put(repVal.getJSONObject());
                }
                jsonObject.put("IOsetup", jsonSetupIO);
            }
            JSONArray pumpSetupData = new JSONArray();
            for (ReportValue repVal : pumpSetDataList) {
                pumpSetupData.put(repVal.getJSONObject());
            }
            jsonObject.put("pumpsetup", pumpSetupData);

        } else {
            // LC devices: the helper writes its own sections from values and the IO groups. The
            // two empty strings are passed as they are.
            if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
                lcGroupProductReport.lcGroupOperationData(context, jsonObject, "", "", tmpAvailableIOTerminalGroups, values);
            } else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                lcGroupProductReport.lcGroupOperationData(context, jsonObject, "", "", tmpAvailableIOTerminalGroups, values);
                // Then the helper reconciles reportValues with values inside jsonObject.
                lcGroupProductReport.removeDuplicateReportRows(reportValues, jsonObject, values);
            } else {
                // The rows gathered under the isMagna1() flag join values before anything is
                // serialised, so the isScala1 split below sees them too. reportValues is not
                // emptied, so a second call appends them again.
                values.addAll(reportValues);
                // Must run before jsonValues is built, because for isScala1 it removes status,
                // run-time, start and on-time rows from values.
                separateScalaPumpStatusData(jsonObject);
                JSONArray jsonValues = new JSONArray();
                for (ReportValue repVal : values) {
                    jsonValues.put(repVal.getJSONObject());
                }
                if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
                    // The out-of-home rows are added only to the JSON array; values itself stays
                    // unchanged.
                    List<ReportValue> outOfHomeDetail = getOutOfHomeDetail(gc, context);
                    if (!outOfHomeDetail.isEmpty()) {
                        for (ReportValue repVal : outOfHomeDetail) {
                            jsonValues.put(repVal.getJSONObject());
                        }
                    }
                }
                // For isROLink the "values" key is not written at all.
                if (!LdmUtils.isROLink(gc.getCurrentMeasurements())) {
                    jsonObject.put("values", jsonValues);
                }
            }
        }

        // Alarm split for isMagna1 and isRedWolfProduct devices. Pump 1 alarms and warnings go to
        // "alarms" and "warnings"; pump 2's go to "alarms1" and "warnings1".
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements()) || LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
            JSONArray jsonAlarms = new JSONArray();
            JSONArray jsonWarnings = new JSONArray();
            JSONArray jsonAlarms1 = new JSONArray();
            JSONArray jsonWarnings1 = new JSONArray();
            // In this view the four code URIs are read one by one. Each call refills
            // pump1AlarmsList, which is copied into its array and cleared before the next call.
            if (LdmUtils.isMagna1SystemOrPump(gc) || (LdmUtils.isMagna3Multipump(gc) && gc.getSwitchDevicePreference() == GuiWidget.SwitchDevicePreference.PREFER_SYSTEM)) {
                // pump2AlarmsForMagna1 tags every entry with the ALARM category, so here the
                // target array is chosen by the call, not by category.
                pump2AlarmsForMagna1(gc, context, R.string.wn_Pump_1, R.string.wn_Alarm_code, "/multipump/pump1/alarm_code");
                for (ReportAlarm pump1Alarms : pump1AlarmsList) {
                    jsonAlarms.put(pump1Alarms.getJSONObject());
                }
                pump1AlarmsList.clear();
                pump2AlarmsForMagna1(gc, context, R.string.wn_Pump_1, R.string.wn_Warning_code, "/multipump/pump1/warning_code");
                for (ReportAlarm pump1Warnings : pump1AlarmsList) {
                    jsonWarnings.put(pump1Warnings.getJSONObject());
                }
                pump1AlarmsList.clear();
                pump2AlarmsForMagna1(gc, context, R.string.wn_Pump_2, R.string.wn_Alarm_code, "/multipump/pump2/alarm_code");
                for (ReportAlarm pump1Alarms : pump1AlarmsList) {
                    jsonAlarms1.put(pump1Alarms.getJSONObject());
                }
                pump1AlarmsList.clear();
                pump2AlarmsForMagna1(gc, context, R.string.wn_Pump_2, R.string.wn_Warning_code, "/multipump/pump2/warning_code");
                for (ReportAlarm pump1Warnings : pump1AlarmsList) {
                    jsonWarnings1.put(pump1Warnings.getJSONObject());
                }
                pump1AlarmsList.clear();
            } else if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                // Master pump: pump 2's alarm code is routed through addReportAlarm into the
                // shared alarms list, so the loop below sorts it.
                pump2Alarms(gc, context);
            }

            // Entries whose type contains "Multi-pump" are skipped. Warnings go to jsonWarnings
            // unless the type is "Pump 2, Warning code" on an isMagna1SystemOrPump or
            // isMagna3Multipump device. Alarms go to jsonAlarms unless the type is "Pump 2, Alarm
            // code" on one of those devices or a master pump. Both type tests ignore case.
            for (ReportAlarm repAlarm : alarms) {
                JSONObject jsonRepAlarm = repAlarm.getJSONObject();
                String alarmName = jsonRepAlarm.getString("type");
                String category = jsonRepAlarm.getString("category");
                // This if has no braces, but it governs the whole warning/alarm if-else that
                // follows.
                if (!alarmName.contains("Multi-pump"))
                    if (category.equalsIgnoreCase("warning")) {
                        if (alarmName.equalsIgnoreCase("Pump 2, Warning code") && (LdmUtils.isMagna1SystemOrPump(gc) || LdmUtils.isMagna3Multipump(gc))) {
                            jsonWarnings1.put(jsonRepAlarm);
                        } else jsonWarnings.put(jsonRepAlarm);
                    } else {
                        if (alarmName.equalsIgnoreCase("Pump 2, Alarm code") && (LdmUtils.isMagna1SystemOrPump(gc) || LdmUtils.isMagna3Multipump(gc) || LdmUtils.isMagna3Multi_Masterpump(gc))) {
                            jsonAlarms1.put(jsonRepAlarm);
                        } else jsonAlarms.put(jsonRepAlarm);
                    }
            }
            jsonObject.put("alarms", jsonAlarms);
            jsonObject.put("warnings", jsonWarnings);
            jsonObject.put("alarms1", jsonAlarms1);
            jsonObject.put("warnings1", jsonWarnings1);

        } else {
            // Other devices use no pump split; a category equal to "warning", ignoring case, alone
            // decides the array.
            JSONArray alarms_JSONArray = new JSONArray();
            JSONArray warnings_JSONArray = new JSONArray();
            for (ReportAlarm repAlarm : alarms) {
                JSONObject jsonRepAlarm = repAlarm.getJSONObject();
                String alarmName = jsonRepAlarm.getString("type");
                String category = jsonRepAlarm.getString("category");
                if (!alarmName.contains("Multi-pump"))
                    if (category.equalsIgnoreCase("warning")) {
                        warnings_JSONArray.put(jsonRepAlarm);
                    } else {
                        alarms_JSONArray.put(jsonRepAlarm);
                    }
            }

            // Only these device types add the alarms given through setGEP40AlarmInformation. The
            // pair's first element must equal "Warning" exactly, or the alarm lands in alarms.
            if (LdmUtils.isLCLCD(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements()) || LdmUtils.isXConnect(gc.getCurrentMeasurements()) || LdmUtils.isMixit(gc.getCurrentMeasurements()) || LdmUtils.isScala1(gc.getCurrentMeasurements())) {
                for (Pair<String, ReportAlarm> xConnectAlarm : xConnectAlarms) {
                    if (xConnectAlarm.first.equals("Warning")) {
                        warnings_JSONArray.put(xConnectAlarm.second.getJSONObject());
                    } else alarms_JSONArray.put(xConnectAlarm.second.getJSONObject());
                }
            }
            jsonObject.put("alarms", alarms_JSONArray);
            jsonObject.put("warnings", warnings_JSONArray);

        }


        // Each pair becomes a one-key object, so ("A", "1") gives {"A":"1"}. A null label makes
        // put throw a JSONException, which is logged and that pair skipped.
        JSONArray jsonProductInformation = new JSONArray();
        for (Pair<String, String> stringPair : productInformation) {
            JSONObject json = new JSONObject();
            try {
                json.put(stringPair.first, stringPair.second);
                jsonProductInformation.put(json);
            } catch (JSONException err) {
                Log.d("ProductInformation", "Problem occured when creating product information JSON");
                Log.e("Error", err.getMessage());
            }
        }
        // Written only when at least one pair converted. isScala1 uses
        // "Product_identification_info", and isROLink gets no product key at all.
        if (jsonProductInformation.length() > 0) {
            if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
                jsonObject.put("Product_identification_info", jsonProductInformation);
            } else if (!LdmUtils.isROLink(gc.getCurrentMeasurements())) {
                jsonObject.put("product_info", jsonProductInformation);
            }
        }

        // Always written, even as an empty array.
        JSONArray json3dHistogramImageReference = new JSONArray();
        for (Report3dHistogram imageReference : histogram3dImageReferences) {
            json3dHistogramImageReference.put(imageReference.getJSONObject());
        }
        jsonObject.put("histogram3d", json3dHistogramImageReference);

        // Uses the same one-key-object shape as product info, but is written even when empty,
        // except for isROLink.
        JSONArray UniqueProductInformation = new JSONArray();
        for (Pair<String, String> stringPair : UniqueInformation) {
            JSONObject json = new JSONObject();
            try {
                json.put(stringPair.first, stringPair.second);
                UniqueProductInformation.put(json);
            } catch (JSONException err) {
                Log.d("ProductInformation", "Problem occured when creating product information JSON");
                Log.e("Error", err.getMessage());
            }
        }

        if (!LdmUtils.isROLink(gc.getCurrentMeasurements()))
            jsonObject.put("Unique_product_info", UniqueProductInformation);
        // When jsonObject already holds a "SetupInfo" object, its known English keys are
        // re-emitted as one-key objects under localized labels, followed by country, postal code,
        // date and time. Without one, an empty array is written. Either way an object becomes an
        // array under the same key. If reading fails, for example because "SetupInfo" is not an
        // object, the exception is logged and the key keeps its old value.
        try {
            JSONArray setupInfoData = new JSONArray();
            if (jsonObject.has("SetupInfo")) {
                JSONObject appJsonObject = jsonObject.getJSONObject("SetupInfo");
                if (appJsonObject.has("App version")) {
                    JSONObject appVersion = new JSONObject();
                    appVersion.put(GuiWidget.mapStringKeyToString(context, "report.app.version"), appJsonObject.getString("App version"));
                    setupInfoData.put(appVersion);
                }

                if (appJsonObject.has("Device type")) {
                    JSONObject deviceType = new JSONObject();
                    deviceType.put(GuiWidget.mapStringKeyToString(context, "report.device.type"), appJsonObject.getString("Device type"));
                    setupInfoData.put(deviceType);
                }
                if (appJsonObject.has("Device OS")) {
                    JSONObject deviceOS = new JSONObject();
                    deviceOS.put(GuiWidget.mapStringKeyToString(context, "report.os.version"), appJsonObject.getString("Device OS"));
                    setupInfoData.put(deviceOS);
                }
                if (appJsonObject.has("Dongle type")) {
                    JSONObject dongleType = new JSONObject();
                    dongleType.put(GuiWidget.mapStringKeyToString(context, "report.MI.name"), appJsonObject.getString("Dongle type"));
                    setupInfoData.put(dongleType);
                }
                if (appJsonObject.has("Demo mode")) {
                    JSONObject demoMode = new JSONObject();
                    demoMode.put(GuiWidget.mapStringKeyToString(context, "connect.demomode"), appJsonObject.getString("Demo mode"));
                    setupInfoData.put(demoMode);
                }
                if (appJsonObject.has("User Level")) {
                    JSONObject userLevel = new JSONObject();
                    userLevel.put(GuiWidget.mapStringKeyToString(context, "report.user.level"), appJsonObject.getString("User Level"));
                    setupInfoData.put(userLevel);
                }

                //Country code
                JSONObject countryCode = new JSONObject();
                // Country, postal code, date and time are added whenever the incoming SetupInfo
                // exists, whichever of the six keys it had.
                countryCode.put(GuiWidget.mapStringKeyToString(context, "report.country"), R10KPreferences.getCountryCode());
                setupInfoData.put(countryCode);

                //postal code
                JSONObject postalCode = new JSONObject();
                postalCode.put(GuiWidget.mapStringKeyToString(context, "report.postal.code"), R10KPreferences.getPostalCode());
                setupInfoData.put(postalCode);

                //date
                JSONObject date = new JSONObject();
                date.put(GuiWidget.mapStringKeyToString(context, "wn.Date"), getCurrentDate());
                setupInfoData.put(date);

                //time
                JSONObject time = new JSONObject();
                time.put(GuiWidget.mapStringKeyToString(context, "report.time"), getCurrentTime());
                setupInfoData.put(time);

            }
            jsonObject.put("SetupInfo", setupInfoData);
        } catch (Exception e) {
            Log.d("SetupInfo", "SetupInfo  parsing issue :" + e.getMessage());
        }

    }

    /**
     * Acts only for isScala1. It adds banner status rows, moves matching rows from values into the
     * status and history lists, then writes each non-empty list under its own key. Removal is
     * deferred through needToRemove, so the index loop over values stays valid. removeAll then
     * drops the collected rows in one pass.
     */
    private void separateScalaPumpStatusData(JSONObject jsonObject) throws JSONException {

        if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
            List<ReportValue> needToRemove = new ArrayList<>();
            Context context = gc.getContext();
            // Banner rows are added before the loop, so in "PumpStatus" they come ahead of the
            // date and pump-name rows.
            handleScalaBannerStatus(context);

            // The size is read once, before any row is moved, and values is not changed until
            // removeAll below.
            int pumpstatussize = values.size();
            for (int i = 0; i < pumpstatussize; i++) {
                ReportValue reportValue = values.get(i);
                handlesScalaPumpStatus(context, reportValue, needToRemove);
            }

            values.removeAll(needToRemove);


            if (!pumpStatus.isEmpty()) {
                JSONArray jsonPumpStatus = new JSONArray();
                for (ReportValue pumpstatusdata : pumpStatus) {
                    // The pump-name row stays in pumpStatus but is left out of the JSON array; the
                    // comparison ignores case.
                    if (pumpstatusdata.name.equalsIgnoreCase(context.getString(R.string.wn_Pumpname))) {
                        continue;
                    } else jsonPumpStatus.put(pumpstatusdata.getJSONObject());

                }
                jsonObject.put("PumpStatus", jsonPumpStatus);
            }

            if (!connectedPumpHistoricalData.isEmpty()) {
                JSONArray jsonConnectedPumpHistorical = new JSONArray();
                for (ReportValue connectedpumphistoricaldata : connectedPumpHistoricalData) {
                    jsonConnectedPumpHistorical.put(connectedpumphistoricaldata.getJSONObject());
                }
                jsonObject.put("ConnectedPumpHistoricalData", jsonConnectedPumpHistorical);
            }

            if (!otherPumpHistoricalData.isEmpty()) {
                JSONArray jsonOtherPumpHistorical = new JSONArray();
                for (ReportValue otherpumphistoricaldata : otherPumpHistoricalData) {
                    jsonOtherPumpHistorical.put(otherpumphistoricaldata.getJSONObject());
                }
                jsonObject.put("OtherPumpHistoricalData", jsonOtherPumpHistorical);

            }

            // Scheduled rows are serialised only on this isScala1 path; on other devices
            // scheduledData is collected but not written here.
            if (!scheduledData.isEmpty()) {
                JSONArray jsonscheduledData = new JSONArray();
                for (ReportValue data : scheduledData) {
                    jsonscheduledData.put(data.getJSONObject());
                }
                jsonObject.put("CalenderFunctionData", jsonscheduledData);
            }

        }
    }

    /**
     * Adds mode and control-source rows to pumpStatus. With both measures present and an operating
     * mode of 1, a control source of 101 adds a current-status row with banner_cal_timer, and 4
     * adds one with banner_ext_input; other sources add none. The two string values follow in
     * every case. For mode 1 and source 4 that makes three rows. If either measure is missing,
     * ov_Auto and a single space are used instead.
     */
    private void handleScalaBannerStatus(Context context) {

        LdmMeasure currentOperatingModeMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_OPERATION_MODE);
        LdmMeasure currentControlSourceMeasurement = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_CONTROL_SOURCE);
        if (currentOperatingModeMeasurement != null && currentControlSourceMeasurement != null) {
            // The cast truncates, so a scaled value of 1.7 also counts as 1.
            if ((int) currentOperatingModeMeasurement.getScaledValue() == 1) {
                int controlSource = (int) currentControlSourceMeasurement.getScaledValue();
                if (controlSource == 101) {
                    storeReportDetails(context.getString(R.string.report_current_status), context.getString(R.string.banner_cal_timer));
                } else if (controlSource == 4) {
                    storeReportDetails(context.getString(R.string.report_current_status), context.getString(R.string.banner_ext_input));
                }
            }
            Log.d("OPERATION MODE", "Operation Mode" + (int) currentOperatingModeMeasurement.getScaledValue());
            String operatingMode = currentOperatingModeMeasurement.getStringValue();
            storeReportDetails(context.getString(R.string.wn_Operation_mode), operatingMode);
            String controlSource = currentControlSourceMeasurement.getStringValue();
            storeReportDetails(context.getString(R.string.helptitle_controlled_from), controlSource);

        } else {
            storeReportDetails(context.getString(R.string.wn_Operation_mode), context.getResources().getString(R.string.ov_Auto));
            // A single space rather than an empty string, so the row exists but shows blank.
            storeReportDetails(context.getString(R.string.helptitle_controlled_from), " ");
        }
    }

    /**
     * check all data is belongs to same group. make group as  Date and time, Pumpname,ConnectedPumpHistoricalData, OtherPumpHistoricalData
     *
     * @param reportValue -- passing the input data
     */
    private void handlesScalaPumpStatus(Context context, ReportValue reportValue, List<ReportValue> needToRemove) {


        // Each handler claims a row by exact, case-sensitive match against a resource name or
        // passes it to the next: run time, then starts, then on-time. A row none of them claims
        // stays in values.
        if (reportValue.name.equals(context.getString(R.string.wn_Date_and_time))
                || reportValue.name.equals(context.getString(R.string.wn_Pumpname))) {
            needToRemove.add(reportValue);
            pumpStatus.add(reportValue);
        } else {
            handlesScalaPumpRuntime(context, reportValue, needToRemove);
        }

    }

    /**
     * Pump 1 or generic run-time rows are renamed "<connected pump>, <operating hours>" and moved
     * to connectedPumpHistoricalData, while pump 2's row gets the other-pump prefix. setName
     * changes the same object that was queued in needToRemove.
     */
    private void handlesScalaPumpRuntime(Context context, ReportValue reportValue, List<ReportValue> needToRemove) {
        if (reportValue.name.equals(context.getString(R.string.wn_RunTimePump1))
                || reportValue.name.equals(context.getString(R.string.wn_Run_time))) {
            needToRemove.add(reportValue);
            reportValue.setName(context.getString(R.string.report_connected_pump) + ", " + context.getString(R.string.wn_operating_hours));
            connectedPumpHistoricalData.add(reportValue);
        } else if (reportValue.name.equals(context.getString(R.string.wn_RunTimePump2))) {
            needToRemove.add(reportValue);
            reportValue.setName(context.getString(R.string.report_other_pump) + ", " + context.getString(R.string.wn_operating_hours));
            otherPumpHistoricalData.add(reportValue);
        } else {
            handlesScalaPumpStarts(context, reportValue, needToRemove);
        }
    }

    /**
     * Start counts follow the same pattern, renamed with the wn_Number_of_starts text behind the
     * connected-pump or other-pump prefix.
     */
    private void handlesScalaPumpStarts(Context context, ReportValue reportValue, List<ReportValue> needToRemove) {
        if (reportValue.name.equals(context.getString(R.string.wn_StartsPump1))
                || reportValue.name.equals(context.getString(R.string.wn_Number_of_starts))) {
            needToRemove.add(reportValue);
            reportValue.setName(context.getString(R.string.report_connected_pump) + ", " + context.getString(R.string.wn_Number_of_starts));
            connectedPumpHistoricalData.add(reportValue);
        } else if (reportValue.name.equals(context.getString(R.string.wn_StartsPump2))) {
            needToRemove.add(reportValue);

            reportValue.setName(context.getString(R.string.report_other_pump) + ", " + context.getString(R.string.wn_Number_of_starts));
            otherPumpHistoricalData.add(reportValue);
        } else {
            handlesScalaPumpOntime(context, reportValue, needToRemove);
        }
    }

    /**
     * The last link in the chain: on-time rows are renamed and moved, and any row still unmatched
     * is left as it is in values.
     */
    private void handlesScalaPumpOntime(Context context, ReportValue reportValue, List<ReportValue> needToRemove) {
        if (reportValue.name.equals(context.getString(R.string.wn_OnTimePump1))
                || reportValue.name.equals(context.getString(R.string.wn_Total_on_time))) {
            needToRemove.add(reportValue);
            reportValue.setName(context.getString(R.string.report_connected_pump) + ", " + context.getString(R.string.wn_Total_on_time));
            connectedPumpHistoricalData.add(reportValue);


        } else if (reportValue.name.equals(context.getString(R.string.wn_OnTimePump2))) {
            needToRemove.add(reportValue);
            reportValue.setName(context.getString(R.string.report_other_pump) + ", " + context.getString(R.string.wn_Total_on_time));
            otherPumpHistoricalData.add(reportValue);


        }
    }


    /**
     * Clears productInformation and refills it from one of three per-device tables: isMagna1,
     * isScala1, or a default that adds the BLE row only for isRedWolfBLEProduct. The display value
     * of each measure becomes the pair value. A missing measure, a blank value or either of two
     * fixed strings gives "-", and "CIM_None" is replaced by localized text. Any exception is
     * logged, and the pairs added so far remain.
     */
    public void addProductInformation(GuiContext gc, Context context) {
        try {
            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                productInformation.clear();
                productInformationMap = new LinkedHashMap<>();
                productInformationMap.put(context.getString(R.string.productinfo_gsc_file_num), LdmUris.GSC_FILE_NUMBER);
                productInformationMap.put(context.getString(R.string.productinfo_gsc_file_id), LdmUris.PRODUCT_GSC_FILE_SAP_NO);
                productInformationMap.put(context.getString(R.string.productinfo_pumpname), LdmUris.USER_STRING_1);
                productInformationMap.put(context.getString(R.string.productinfo_software1_pump), new LdmUriImpl("/ProductAndProductionRelated/software_name1"));
                productInformationMap.put(context.getString(R.string.productinfo_geni_profile_version), new LdmUriImpl("/ProductAndProductionRelated/geni_profile_ver_string"));
                productInformationMap.put(context.getString(R.string.productinfo_backend_software), new LdmUriImpl("/ProductAndProductionRelated/be_sw_ver_string"));
            } else if (LdmUtils.isScala1(gc.getCurrentMeasurements())) {
                productInformation.clear();
                productInformationMap = new LinkedHashMap<>();
                productInformationMap.put(context.getString(R.string.productinfo_product_number), new LdmUriImpl("/ProductAndProductionRelated/product_number"));
                productInformationMap.put(context.getString(R.string.productinfo_devicenametype), new LdmUriImpl("/ProductAndProductionRelated/product_name"));
                productInformationMap.put(context.getString(R.string.productinfo_serial_no), new LdmUriImpl("/ProductAndProductionRelated/serial_no"));
                productInformationMap.put(context.getString(R.string.productinfo_production_code), new LdmUriImpl("/GEP40/production_code"));
                productInformationMap.put(context.getString(R.string.productinfo_pumpname), LdmUris.USER_STRING_1);
                productInformationMap.put(context.getString(R.string.productinfo_application_sw), new LdmUriImpl("/ProductAndProductionRelated/software_name1"));
                productInformationMap.put(context.getString(R.string.productinfo_ble_sw), LdmUris.PRODUCT_BLE_SW_SAP_NO_VER);
            } else {
                productInformation.clear();
                productInformationMap = new LinkedHashMap<>();
                productInformationMap.put(context.getString(R.string.productinfo_gsc_file_num), LdmUris.GSC_FILE_NUMBER);
                productInformationMap.put(context.getString(R.string.productinfo_gsc_file_id), LdmUris.PRODUCT_GSC_FILE_SAP_NO);
                productInformationMap.put(context.getString(R.string.productinfo_pumpname), LdmUris.USER_STRING_1);
                productInformationMap.put(context.getString(R.string.productinfo_software1_pump), new LdmUriImpl("/ProductAndProductionRelated/software_name1"));
                productInformationMap.put(context.getString(R.string.productinfo_geni_profile_version), new LdmUriImpl("/ProductAndProductionRelated/geni_profile_ver_string"));
                productInformationMap.put(context.getString(R.string.wn_Fitted_modules), new LdmUriImpl("/mgpe/cim_module"));
                if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements())) {
                    productInformationMap.put(context.getString(R.string.productinfo_ble_sw), LdmUris.PRODUCT_BLE_SW_SAP_NO_VER);
                }
                productInformationMap.put(context.getString(R.string.productinfo_cim_software), new LdmUriImpl("/ProductAndProductionRelated/cim_sw_ver_string"));
                productInformationMap.put(context.getString(R.string.productinfo_display_software), new LdmUriImpl("/ProductAndProductionRelated/pdm_sw_ver_string"));
                productInformationMap.put(context.getString(R.string.productinfo_backend_software), new LdmUriImpl("/ProductAndProductionRelated/be_sw_ver_string"));
                productInformationMap.put(context.getString(R.string.productinfo_sensor_software), new LdmUriImpl("/ProductAndProductionRelated/sensor_sw_string"));
            }

            for (Map.Entry<String, LdmUri> entry : productInformationMap.entrySet()) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    String value = dm.displayValue();
                    ReportValue reportValue;
                    // The values "4294967295" and "4294967" are shown as "-". They are matched as
                    // whole strings, so "4294967295.0" would pass through unchanged.
                    if (value.equals("4294967295") || value.equals("4294967")) {
                        reportValue = new ReportValue("", entry.getKey(), "-", "");
                    } else {
                        if (!TextUtils.isEmpty(value.trim())) {
                            reportValue = new ReportValue("", entry.getKey(), value, measure.getUnit().toString());
                        } else {
                            reportValue = new ReportValue("", entry.getKey(), "-", "");
                        }
                    }
                    // The version check runs on every row's value, so any row holding an accepted
                    // "FE_V" string sets the flag, but only while isMagna3 is true.
                    if (verifyPumpSoftwareVersion(reportValue.value) && isMagna3) {
                        mSoftwareVersion = true;
                    }
                    // Compares the localized row label with fixed English text, ignoring case. The
                    // flag is set only where wn_Fitted_modules reads "fitted modules".
                    if (reportValue.name.equalsIgnoreCase("fitted modules")) {
                        mFitterModule = true;
                    }
                    String modifiedvalue = "-";
                    // In the default table, software1 comes before the fitted-modules row. On an
                    // isMagna3 report whose software1 value passes verifyPumpSoftwareVersion, the
                    // fitted-modules row is then written as "-" and the flags reset, leaving later
                    // rows unaffected.
                    if (mSoftwareVersion && mFitterModule) {
                        mSoftwareVersion = false;
                        mFitterModule = false;
                        isMagna3 = false;
                    }else{
                        // Case-insensitive match; any other value is kept as shown by the display.
                        if (reportValue.value.equalsIgnoreCase("CIM_None")) {
                            modifiedvalue = context.getResources().getString(R.string.ov_CIM_None);
                        } else {
                            modifiedvalue = reportValue.value;
                        }
                    }
                    productInformation.add(new Pair<>(reportValue.name, modifiedvalue));
                } else {
                    // A missing measure still produces a "-" pair, so every table entry appears
                    // exactly once, in table order.
                    ReportValue reportValue = new ReportValue("", entry.getKey(), "-", "");
                    productInformation.add(new Pair<>(reportValue.name, reportValue.value));
                }
            }
        } catch
        (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Only when isProportionalPressure holds is the row built from SetpointLogic's current-value
     * display. It is the scaled value formatted with the display's fraction digits, followed by
     * the mapped unit; 2 digits and 1.5 give "1.50" before the unit. In every other case the value
     * is "-". The label is always wn_Setpoint and the unit field stays empty.
     */
    private ReportValue getSetpoint(GuiContext gc, Context context) {
        if (LdmUtils.isProportionalPressure(gc.getCurrentMeasurements())) {
            SetpointLogic setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
            DisplayMeasurement displayMeasurement = setpointLogic.getDisplayMeasurement_cur_val();
            displayMeasurement.displayValue();
            String unitStr = displayMeasurement.displayUnit();
            String mapUnitStr = mapUnitString(context, unitStr);
            ReportValue ressetpoint;
            String maximumFractionDigits = "%." + displayMeasurement.getMaximumFractionDigits() + "f";
            String setpoint = String.format(maximumFractionDigits, displayMeasurement.scaledValue);
            String setpointvalue = setpoint + " " + mapUnitStr;
            ressetpoint = new ReportValue("", context.getString(R.string.wn_Setpoint), setpointvalue, "");
            return ressetpoint;
        }
        return new ReportValue("", context.getString(R.string.wn_Setpoint), "-", "");
    }

    /**
     * Returns rows only when getUINT8Boolean on GEP40_SCHEDULING_MAIN with arguments 4 and 0 is
     * true; otherwise the list is empty. The value getUINT8 reads from GEP40_OUT_OF_HOME with
     * arguments 0 and 0 then selects Enabled or Disabled for the wn_summer_mode row. When it is
     * enabled, the 32-bit values read with arguments 2 and 6 are converted to date strings by
     * CalendarUtils and added as start and end rows.
     */
    public List<ReportValue> getOutOfHomeDetail(GuiContext gc, Context context) {
        List<ReportValue> outOfHomeReportDetails = new ArrayList<>();

        LdmValues ldmValues = gc.getCurrentMeasurements();
        if (LCLCDClass10Data.getUINT8Boolean(ldmValues, LdmUris.GEP40_SCHEDULING_MAIN, 4, 0)) {

            CalendarUtils calendarUtils = CalendarUtils.getInstance();
            int toggleBitValue = LCLCDClass10Data.getUINT8(ldmValues, LdmUris.GEP40_OUT_OF_HOME, 0, 0);
            Log.d("SCHEDULE"," toggleBitValue "+toggleBitValue);
            String outOfhomeMode;
            // Only exactly 1 counts as enabled; 0, 2 or any other value reports Disabled and adds
            // no date rows.
            if (toggleBitValue == 1) {
                outOfhomeMode = GuiWidget.mapOptionValueToString(context, "Enabled");
            } else {
                outOfhomeMode = GuiWidget.mapOptionValueToString(context, "Disabled");
            }

            String summerMode = context.getResources().getString(R.string.wn_summer_mode);
            ReportValue reportValue = new ReportValue("", summerMode, outOfhomeMode, "");
            outOfHomeReportDetails.add(reportValue);

            if (toggleBitValue == 1) {
                String startDate = calendarUtils.convertUnixTimeToDate(LCLCDClass10Data.getUINT32(ldmValues, LdmUris.GEP40_OUT_OF_HOME, 2, 0));
                String[] startdateValue = startDate.split("-");
                String startValue = startDate;
                String starts = context.getResources().getString(R.string.wn_Starts);
                ReportValue starttiming = new ReportValue("", starts, startValue, "");
                outOfHomeReportDetails.add(starttiming);

                String endDate = calendarUtils.convertUnixTimeToDate(LCLCDClass10Data.getUINT32(ldmValues, LdmUris.GEP40_OUT_OF_HOME, 6, 0));
                String[] endDateValue = startDate.split("-");
                String endValue = endDate;
                String ends = context.getResources().getString(R.string.wn_Ends);
                ReportValue endTiming = new ReportValue("", ends, endValue, "");
                outOfHomeReportDetails.add(endTiming);
            }
        }
        return outOfHomeReportDetails;
    }

    /**
     * Fills pumpSetDataList with setup rows. isMagna1 single pumps get setpoint, control mode and
     * digital input, and isMagna1SystemOrPump gets no new labels. A master pump gets labels
     * prefixed "<pump> 1, ", and other devices get plain labels. Optional rows appear only when
     * their support expression is true. Each measure is then formatted, and some URIs are
     * rewritten to readable text.
     */
    private void addPumpset(GuiContext gc, Context context) {
        try {

            // Evaluated once and shared by both label tables; true when either profile-selection
            // bit expression holds.
            boolean bitselectedvalue = displayParser.parse("/Pump/MultiPumpProfileSelection/Bit5_Enabled OR /Pump/MultiPumpProfileSelection/Bit6_Enabled").eval(gc.getCurrentMeasurements());

            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                if (!LdmUtils.isMagna1SystemOrPump(gc)) {
                    // An empty URI marks a row filled in the missing-measure branch below when the
                    // lookup returns null. For isMagna1 that is getSetpoint; for the other tables
                    // it is the captured setpoint strings.
                    pumpSetData.put(context.getString(R.string.wn_Setpoint), new LdmUriImpl(""));
                    pumpSetData.put(context.getString(R.string.wn_Control_Mode), new LdmUriImpl("/report/setpoint_ref_mode"));
                    pumpSetData.put(context.getString(R.string.wn_Digital_input), new LdmUriImpl("/report/dig_in"));
                }
            } else if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                String pump = context.getString(R.string.wn_pump) + " 1";

                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Controlled_from), new LdmUriImpl("/Operation/ControlledFrom"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.wn_Resulting_setpoint), new LdmUriImpl(""));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.setpoint_set_value), new LdmUriImpl(""));
                pumpSetData.put(pump + ", " + context.getString(R.string.dashboard_operating_mode), new LdmUriImpl("/Operation/OperatingMode"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Control_Mode), new LdmUriImpl("/Operation/ControlMode"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Controller) + ", " + context.getString(R.string.wn_kp), new LdmUriImpl("/PI_controller/k_p"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Controller) + ", " + context.getString(R.string.wn_ti), new LdmUriImpl("/PI_controller/t_i"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_FLOWLIMIT), new LdmUriImpl("/ProductAndProductionRelated/application_setup2/MaxFlowLimitation"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Night_duty), new LdmUriImpl("/Operation/NightReduce"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_External_setpoint_func), new LdmUriImpl("/Pump/ref_att_mode"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Temperature_influence), new LdmUriImpl("/Pump/TemperatureInfluenceControl"));
                pumpSetData.put(pump + ", " + context.getString(R.string.alarm_pumpno), new LdmUriImpl("/BusInterface/UnitAddress"));

                if (displayParser.parse("/Pump/ForcedLocalPopup/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + ", " + context.getString(R.string.wn_Forced_local_mode), new LdmUriImpl("/Operation/Pump/ForcedLocalMode"));
                }
                if (bitselectedvalue) {
                    pumpSetData.put(pump + ", " + context.getString(R.string.wn_Multi_pump_profile_selection), new LdmUriImpl("/Operation/Pump/MultiPumpProfileSelection"));
                }
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Date_and_time), new LdmUriImpl("/Operation/UnixRtc"));
                pumpSetData.put(pump + ", " + context.getString(R.string.wn_Buttons_on_pump), new LdmUriImpl("/Operation/Pump/ButtonsOnPump"));

                if (displayParser.parse("/Pump/DryRunning/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + ", " + context.getString(R.string.wn_Dry_running), new LdmUriImpl("/Alarm_Warning_Settings/Dry_Run/Application_Setup1"));
                }
                if (displayParser.parse("/Pump/InternalSensorFault/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + ", " + context.getString(R.string.wn_Internal_sensor_fault), new LdmUriImpl("/Alarm_Warning_Settings/Sensor_Fault/Alarm_Setup1"));
                }
                if (displayParser.parse("/Pump/InternalFault/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + ", " + context.getString(R.string.wn_Internal_fault), new LdmUriImpl("/Alarm_Warning_Settings/RTC_Error/Alarm_Setup1"));
                }
            } else {
                if (displayParser.parse("/Report/dcd_app_wizard").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(context.getString(R.string.ov_AppWiz), new LdmUriImpl("/Report/app_wizard"));
                }
                // The empty prefix leaves these labels equal to the unprefixed keys the fallback
                // branch compares against.
                String pump = "";
                pumpSetData.put(pump + context.getString(R.string.wn_Controlled_from), new LdmUriImpl("/Operation/ControlledFrom"));
                pumpSetData.put(pump + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.wn_Resulting_setpoint), new LdmUriImpl(""));
                pumpSetData.put(pump + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.setpoint_set_value), new LdmUriImpl(""));
                pumpSetData.put(pump + context.getString(R.string.dashboard_operating_mode), new LdmUriImpl("/Operation/OperatingMode"));
                pumpSetData.put(pump + context.getString(R.string.wn_Control_Mode), new LdmUriImpl("/Operation/ControlMode"));
                pumpSetData.put(pump + context.getString(R.string.wn_Controller) + ", " + context.getString(R.string.wn_kp), new LdmUriImpl("/PI_controller/k_p"));
                pumpSetData.put(pump + context.getString(R.string.wn_Controller) + ", " + context.getString(R.string.wn_ti), new LdmUriImpl("/PI_controller/t_i"));
                pumpSetData.put(pump + context.getString(R.string.wn_FLOWLIMIT), new LdmUriImpl("/ProductAndProductionRelated/application_setup2/MaxFlowLimitation"));
                pumpSetData.put(pump + context.getString(R.string.wn_Night_duty), new LdmUriImpl("/Operation/NightReduce"));
                pumpSetData.put(pump + context.getString(R.string.wn_External_setpoint_func), new LdmUriImpl("/Pump/ref_att_mode"));
                pumpSetData.put(pump + context.getString(R.string.wn_Temperature_influence), new LdmUriImpl("/Pump/TemperatureInfluenceControl"));
                pumpSetData.put(pump + context.getString(R.string.alarm_pumpno), new LdmUriImpl("/BusInterface/UnitAddress"));
                if (displayParser.parse("/Pump/ForcedLocalPopup/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + context.getString(R.string.wn_Forced_local_mode), new LdmUriImpl("/Operation/Pump/ForcedLocalMode"));
                }
                if (bitselectedvalue) {
                    pumpSetData.put(pump + context.getString(R.string.wn_Multi_pump_profile_selection), new LdmUriImpl("/Operation/Pump/MultiPumpProfileSelection"));
                }
                pumpSetData.put(pump + context.getString(R.string.wn_Date_and_time), new LdmUriImpl("/Operation/UnixRtc"));
                pumpSetData.put(pump + context.getString(R.string.wn_Buttons_on_pump), new LdmUriImpl("/Operation/Pump/ButtonsOnPump"));

                if (displayParser.parse("/Pump/DryRunning/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + context.getString(R.string.wn_Dry_running), new LdmUriImpl("/Alarm_Warning_Settings/Dry_Run/Application_Setup1"));
                }
                if (displayParser.parse("/Pump/InternalSensorFault/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + context.getString(R.string.wn_Internal_sensor_fault), new LdmUriImpl("/Alarm_Warning_Settings/Sensor_Fault/Alarm_Setup1"));
                }
                if (displayParser.parse("/Pump/InternalFault/Supported_by_fe").eval(gc.getCurrentMeasurements())) {
                    pumpSetData.put(pump + context.getString(R.string.wn_Internal_fault), new LdmUriImpl("/Alarm_Warning_Settings/RTC_Error/Alarm_Setup1"));
                }
            }

            // The value is chosen in steps, and later steps win: the display value; then the
            // formatted number plus unit when a unit exists; then the mapped option name; then
            // URI-specific rewrites for control mode, RTC time, the app wizard and the digital
            // input.
            for (Map.Entry<String, LdmUri> entry : pumpSetData.entrySet()) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    String value = dm.displayValue();
                    String unit = dm.displayUnit();
                    String mapUnit = mapUnitString(context, unit);
                    // One fraction digit and a scaled value of 12.34 give "12.3", followed by a
                    // space and mapUnitString's text for the unit.
                    String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                    String numericValue = String.format(formatedDoubleStr, measure.getScaledValue());
                    String str = numericValue + " " + mapUnit;
                    if (!TextUtils.isEmpty(unit)) {
                        value = str;
                    }

                    if (measure.getLdmOptionValue() != null) {
                        String optionStringKey = measure.getLdmOptionValue().getName();
                        value = GuiWidget.mapOptionValueToString(context, optionStringKey);
                    }
                    if (entry.getValue().getUri().equals("/report/setpoint_ref_mode")) {
                        // Scaled values 1, 2 and 3 map to ov_CC3, ov_CC2 and ov_CC1 in that
                        // reversed order. 4 to 6 map to ov_PP1 to ov_PP3, and 7 to 9 map to ov_CP1
                        // to ov_CP3. Other values keep the earlier text. The cast truncates, so
                        // 3.9 selects ov_CC1.
                        switch ((int) dm.scaledValue) {
                            case 1:
                                value = context.getString(R.string.ov_CC3);
                                break;
                            case 2:
                                value = context.getString(R.string.ov_CC2);
                                break;
                            case 3:
                                value = context.getString(R.string.ov_CC1);
                                break;
                            case 4:
                                value = context.getString(R.string.ov_PP1);
                                break;
                            case 5:
                                value = context.getString(R.string.ov_PP2);
                                break;
                            case 6:
                                value = context.getString(R.string.ov_PP3);
                                break;
                            case 7:
                                value = context.getString(R.string.ov_CP1);
                                break;
                            case 8:
                                value = context.getString(R.string.ov_CP2);
                                break;
                            case 9:
                                value = context.getString(R.string.ov_CP3);
                                break;
                        }
                    }
                    if (entry.getValue().getUri().equals("/Operation/UnixRtc")) {
                        // The formatted number is parsed as whole seconds. Any fraction digits,
                        // such as "12.0", make parseInt throw, and the outer catch then ends the
                        // method with the remaining rows unbuilt. The value must also fit in an
                        // int.
                        long unixSeconds = Integer.parseInt(numericValue);
                        Date date = new Date(unixSeconds * 1000L);
                        // Seconds times 1000 give milliseconds. The pattern is a 12-hour clock
                        // with an AM/PM marker, in the default time zone and locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                        value = sdf.format(date);
                    }
                    if (entry.getValue().getUri().equals("/Report/app_wizard")) {
                        if (measure.getLdmOptionValue() != null) {
                            // Shows "<option value>: <localized option name>", which overrides the
                            // plain option mapping above.
                            value = (measure.getLdmOptionValue().getValue()) + ": " + GuiWidget.mapOptionValueToString(context, measure.getLdmOptionValue().getName());
                        }
                    }

                    if (entry.getValue().getUri().equals("/report/dig_in")) {
                        //Digital input
                        if ((int) measure.getScaledValue() == 1) {
                            value = context.getString(R.string.general_stop).toUpperCase() + " " + context.getString(R.string.ov_Active);
                        } else if ((int) measure.getScaledValue() == 0) {
                            value = context.getString(R.string.general_stop).toUpperCase() + " " + context.getString(R.string.ov_inactive);
                        } else value = "-";

                    }
                    ReportValue reportValue;
                    // A blank value becomes "-" but keeps the unit string. The two fixed strings
                    // become "-" with no unit.
                    if (!TextUtils.isEmpty(value.trim())) {
                        if (value.equals("4294967295") || value.equals("4294967")) {
                            reportValue = new ReportValue("", entry.getKey(), "-", "");
                        } else {
                            // The dry-running row is kept only when the raw display value equals
                            // "Enabled", ignoring case, and it then shows that English text.
                            // Otherwise reportValue is null and no row is added.
                            if (entry.getValue().getUri().equals("/Alarm_Warning_Settings/Dry_Run/Application_Setup1")) {
                                String drExe = dm.displayValue();
                                if (drExe.equalsIgnoreCase("Enabled")) {
                                    reportValue = new ReportValue("", entry.getKey(), "Enabled", measure.getUnit().toString());
                                } else {
                                    reportValue = null;
                                }
                            } else {
                                reportValue = new ReportValue("", entry.getKey(), value, measure.getUnit().toString());
                            }
                        }
                    } else {
                        reportValue = new ReportValue("", entry.getKey(), "-", measure.getUnit().toString());
                    }
                    if (reportValue != null) pumpSetDataList.add(reportValue);
                } else {
                    // Missing measure for isMagna1: the setpoint comes from getSetpoint, but in
                    // the system-or-pump view the row is left out.
                    if (entry.getKey().equals(context.getString(R.string.wn_Setpoint)) && LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                        if (!LdmUtils.isMagna1SystemOrPump(gc)) {
                            ReportValue resSetPoint = getSetpoint(gc, context);
                            pumpSetDataList.add(resSetPoint);

                        }
                    } else {
                        ReportValue reportValue;
                        if (entry.getKey().equals(context.getString(R.string.wn_Date_and_time))) {
                            // Uses the last "Date and time" value captured by addReportValue. If
                            // none was captured, get(0) throws and the outer catch ends the
                            // method, leaving the remaining rows unbuilt.
                            reportValue = new ReportValue("", entry.getKey(), date.get(0), "");
                        } else if (entry.getKey().equals(context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.setpoint_set_value)) && !TextUtils.isEmpty(setSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), setSetPoint, "");
                        } else if (entry.getKey().equals(context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.wn_Resulting_setpoint)) && !TextUtils.isEmpty(resultingSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), resultingSetPoint, "");
                        } else if (entry.getKey().equals(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.setpoint_set_value)) && !TextUtils.isEmpty(setSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), setSetPoint, "");
                        } else if (entry.getKey().equals(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.wn_Resulting_setpoint)) && !TextUtils.isEmpty(resultingSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), resultingSetPoint, "");
                        } else {
                            reportValue = new ReportValue("", entry.getKey(), "-", "");
                        }
                        pumpSetDataList.add(reportValue);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Fills operationDatalist from one of six branches. They are isMagna1 system-or-pump (pump 1
     * fields), isMagna1 single pump, master pump outside the system view (own values with a pump-1
     * prefix), multipump in the system view (pump 1 /mp fields), any other multipump view, and
     * non-multipump devices. The last two share the same plain table.
     */
    private void addOperationData(GuiContext gc, Context context) {
        try {

            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                operationData = new LinkedHashMap<>();
                if (LdmUtils.isMagna1SystemOrPump(gc)) {
                    operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.pump_type), new LdmUriImpl("/multipump/pump1/pump_type"));
                    operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Pumpname), new LdmUriImpl("/multipump/pump1/pump_name"));
                    operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Speed), new LdmUriImpl("/multipump/pump1/speed"));
                    operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/multipump/pump1/power_consumption"));

                } else {
                    operationData.put(context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/pump/status/estimated_flow_rate/flow_16"));
                    operationData.put(context.getString(R.string.wn_Head), new LdmUriImpl("/pump/status/head/diff_press_16"));
                    operationData.put(context.getString(R.string.wn_Speed), new LdmUriImpl("/Motor/Speed"));
                    operationData.put(context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/Pump/histogram/params/p"));
                }
            } else {
                operationData = new LinkedHashMap<>();
                if (LdmUtils.isMagna3Multipump(gc)) {
                    if (LdmUtils.isMagna3Multi_Masterpump(gc) && gc.getSwitchDevicePreference() != GuiWidget.SwitchDevicePreference.PREFER_SYSTEM) {
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/Pump/q"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Head), new LdmUriImpl("/Pump/h"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_heatingcurve), new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpoint"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Motor_speed), new LdmUriImpl("/Motor/Speed"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Motor_current), new LdmUriImpl("/Motor/MotorCurrent"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/Motor/Power"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Liquid_temperature), new LdmUriImpl("/Pump/WaterTemperature"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_External_temperature), new LdmUriImpl("/report/externalTemp"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Differential_temperature), new LdmUriImpl("/Pump/HeatTransfer/heat_temp_diff"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Heat_power), new LdmUriImpl("/Pump/HeatTransfer/heat_power"));
                    }else if (gc.getSwitchDevicePreference() == GuiWidget.SwitchDevicePreference.PREFER_SYSTEM) {
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.pump_type), new LdmUriImpl("/mp/pump1/pumptype"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Pumpname), new LdmUriImpl("/mp/pump1/pumpfunction"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Operating_Mode), new LdmUriImpl("/mp/pump1/OperatingMode"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Controlled_from), new LdmUriImpl("/mp/pump1/SourceToSetMode"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Motor_speed), new LdmUriImpl("/mp/pump1/Speed"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Motor_current), new LdmUriImpl("/Pump/mp/pump1/MotorCurrent"));
                        operationData.put(context.getString(R.string.wn_pump) + " 1, " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/mp/pump1/PowerConsumption"));
                    } else {
                        operationData.put(context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/Pump/q"));
                        operationData.put(context.getString(R.string.wn_Head), new LdmUriImpl("/Pump/h"));
                        operationData.put(context.getString(R.string.wn_heatingcurve), new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpoint"));
                        operationData.put(context.getString(R.string.wn_Motor_speed), new LdmUriImpl("/Motor/Speed"));
                        operationData.put(context.getString(R.string.wn_Motor_current), new LdmUriImpl("/Motor/MotorCurrent"));
                        operationData.put(context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/Motor/Power"));
                        operationData.put(context.getString(R.string.wn_Liquid_temperature), new LdmUriImpl("/Pump/WaterTemperature"));
                        operationData.put(context.getString(R.string.wn_External_temperature), new LdmUriImpl("/report/externalTemp"));
                        operationData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Differential_temperature), new LdmUriImpl("/Pump/HeatTransfer/heat_temp_diff"));
                        operationData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Heat_power), new LdmUriImpl("/Pump/HeatTransfer/heat_power"));
                    }


                } else {
                    operationData.put(context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/Pump/q"));
                    operationData.put(context.getString(R.string.wn_Head), new LdmUriImpl("/Pump/h"));
                    operationData.put(context.getString(R.string.wn_heatingcurve), new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpoint"));
                    operationData.put(context.getString(R.string.wn_Motor_speed), new LdmUriImpl("/Motor/Speed"));
                    operationData.put(context.getString(R.string.wn_Motor_current), new LdmUriImpl("/Motor/MotorCurrent"));
                    operationData.put(context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/Motor/Power"));
                    operationData.put(context.getString(R.string.wn_Liquid_temperature), new LdmUriImpl("/Pump/WaterTemperature"));
                    operationData.put(context.getString(R.string.wn_External_temperature), new LdmUriImpl("/report/externalTemp"));
                    operationData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Differential_temperature), new LdmUriImpl("/Pump/HeatTransfer/heat_temp_diff"));
                    operationData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Heat_power), new LdmUriImpl("/Pump/HeatTransfer/heat_power"));
                }
            }

            for (Map.Entry<String, LdmUri> entry : operationData.entrySet()) {
                ReportValue reportValue;
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    String value;
                    String mapUnit, str;
                    // /Pump/q goes through getEstimatedFlowRate, which may add a "> " prefix or
                    // substitute the low-flow warning text. A non-null option value still
                    // overrides it.
                    if (entry.getValue().getUri().equals("/Pump/q")) {
                        Map<String, String> results = getEstimatedFlowRate(gc, new LdmUriImpl("/Pump/q"), context);
                        value = results.get("value");
                        mapUnit = results.get("unitStr");
                        if (measure.getLdmOptionValue() != null) {
                            value = mapOptionValueToString(context, measure.getLdmOptionValue());
                        }
                        str = value + " " + mapUnit;
                    } else {
                        value = dm.displayValue();
                        mapUnit = mapUnitString(context, dm.displayUnit());

                        if (measure.getLdmOptionValue() != null) {
                            value = mapOptionValueToString(context, measure.getLdmOptionValue());
                        }
                        String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                        String numericValue = String.format(formatedDoubleStr, dm.scaledValue);
                        // Operation rows show the display or option text, not the formatted
                        // number, followed by a space and the mapped unit.
                        str = value + " " + mapUnit;
                    }

                    // The fixed-string test looks at the display or option text; a match drops the
                    // unit as well.
                    if (value.equals("4294967295") || value.equals("4294967")) {
                        reportValue = new ReportValue("", entry.getKey(), "-", "");
                    } else {
                        reportValue = new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                    }
                    operationDatalist.add(reportValue);
                } else {
                    reportValue = new ReportValue("", entry.getKey(), "-", "");
                    operationDatalist.add(reportValue);
                }

            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());

        }
    }

    /**
     * Returns "value" and "unitStr". During high flow, with non-null display value and unit that
     * differ from the warningcode_058 text, the value gets a "> " prefix and the raw display unit,
     * so "12.5" becomes "> 12.5". Otherwise a low-flow measure truncating to 1 gives that warning
     * text and no unit. Otherwise the display value and mapped unit are returned. Text comes from
     * R10kHomeScreen's resources, and a device that is not a GeniDevice makes the cast throw
     * ClassCastException.
     */
    private Map<String, String> getEstimatedFlowRate(GuiContext gc, LdmUri ldmUri, Context context) {
        DisplayMeasurement dm = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), ldmUri);
        LdmMeasure lowFlowlimitation = ((GeniDevice) gc.getCurrentDevice()).getCurrentMeasures().getMeasure(LdmUris.PUMP_Q_LOWFLOW);
        Map<String, String> map = new HashMap<>();
        String value, mapUnitStr;
        if (LdmUtils.isHighFlowOccurs(gc) && dm.displayValue() != null && dm.displayUnit() != null && !(dm.displayValue().trim().equalsIgnoreCase(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058)))) {
            value = "> " + dm.displayValue();
            mapUnitStr = dm.displayUnit();
        } else if (lowFlowlimitation != null && (int) lowFlowlimitation.getScaledValue() == 1) {
            value = (R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058));
            mapUnitStr = "";
        } else {

            value = dm.displayValue();
            mapUnitStr = mapUnitString(context, dm.displayUnit());
        }
        map.put("value", value);
        map.put("unitStr", mapUnitStr);
        return map;
    }

    /**
     * System totals: three rows labelled with wn_Sys for isMagna1, and four labelled "<multipump>
     * <sys>, " otherwise. Each row shows the formatted number plus mapped unit, and s or min units
     * become hours text through convertToHours. The display or option text is used only for the
     * fixed-string check.
     */
    private void addSystemOperationData1(GuiContext gc, Context context) {
        try {
            systemOperation = new LinkedHashMap<>();
            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                systemOperation.put(context.getString(R.string.wn_Sys) + ", " + context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/Pump/multi/mp_flow"));
                systemOperation.put(context.getString(R.string.wn_Sys) + ", " + context.getString(R.string.wn_Head), new LdmUriImpl("/Pump/multi/mp_pressure"));
                systemOperation.put(context.getString(R.string.wn_Sys) + ", " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/Pump/multi/mp_power"));
            } else {
                systemOperation.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/Pump/multi/mp_flow"));
                systemOperation.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Head), new LdmUriImpl("/Pump/multi/mp_pressure"));
                systemOperation.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/Pump/multi/mp_power"));
                systemOperation.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Liquid_temperature), new LdmUriImpl("/Pump/multi/mp_media_temp"));
            }
            for (Map.Entry<String, LdmUri> entry : systemOperation.entrySet()) {
                ReportValue reportValue;
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    String value = dm.displayValue();
                    String mapUnit = mapUnitString(context, dm.displayUnit());
                    String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                    String numericValue = String.format(formatedDoubleStr, dm.scaledValue);
                    if (measure.getLdmOptionValue() != null) {
                        value = mapOptionValueToString(context, measure.getLdmOptionValue());
                    }
                    String str = numericValue + " " + mapUnit;
                    if (dm.getShortUnitOrNull() != null && ("s".equals(dm.getShortUnitOrNull()) || "min".equals(dm.getShortUnitOrNull()))) {
                        str = convertToHours(dm, context, gc);
                    }
                    if (value.equals("4294967295") || value.equals("4294967")) {
                        reportValue = new ReportValue("", entry.getKey(), "-", "");
                    } else {
                        reportValue = new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                    }

                    systemOperationData.add(reportValue);
                } else {
                    reportValue = new ReportValue("", entry.getKey(), "-", "");
                    systemOperationData.add(reportValue);
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());

        }
    }

    /**
     * Clears and refills historicalPump1DataList with pump 1 operating hours, starts and energy.
     * isMagna1 reads /multipump/pump1. A master pump outside the system view, or a non-multipump
     * device, reads its own /Operation values. A multipump in the system view reads /mp/pump1. A
     * multipump in neither case gets an empty table and so no rows.
     */
    private void pump1Historical(GuiContext gc, Context context) {
        LinkedHashMap<String, LdmUri> pump1Historicaldate = new LinkedHashMap<>();
        String pump = "";
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            historicalPump1DataList.clear();
            pump = context.getString(R.string.wn_pump) + " 1";
            pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/multipump/pump1/operating_hours"));
            pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/multipump/pump1/number_of_status"));
            pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/multipump/pump1/energy_consumption"));
        } else {
            historicalPump1DataList.clear();
            if (LdmUtils.isMagna3Multipump(gc)) {
               if (LdmUtils.isMagna3Multi_Masterpump(gc) && gc.getSwitchDevicePreference() != GuiWidget.SwitchDevicePreference.PREFER_SYSTEM) {
                   pump = context.getString(R.string.wn_pump) + " 1";
                    pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/Operation/OperatingHours"));
                    pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/Operation/NoOfStarts"));
                    pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/Operation/Energy"));
                } else if (gc.getSwitchDevicePreference() == GuiWidget.SwitchDevicePreference.PREFER_SYSTEM) {
                    pump = context.getString(R.string.wn_pump) + " 1";
                    pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/mp/pump1/OperatingHours"));
                    pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/Pump/mp/pump1/NoOfStarts"));
                    pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/mp/pump1/EnergyConsumption"));
                }
            } else {
                pump = context.getString(R.string.wn_pump) + " 1";
                pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/Operation/OperatingHours"));
                pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/Operation/NoOfStarts"));
                pump1Historicaldate.put(pump + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/Operation/Energy"));
            }
        }
        for (Map.Entry<String, LdmUri> entry : pump1Historicaldate.entrySet()) {
            ReportValue reportValue;
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
            if (measure != null) {
                DisplayMeasurement dm = measure.getDisplayMeasurement();
                String value = dm.displayValue();
                String mapUnit = mapUnitString(context, dm.displayUnit());
                String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                String numericValue = String.format(formatedDoubleStr, dm.scaledValue);
                String str = numericValue + " " + mapUnit;
                // Second or minute counts are shown as hours and minutes by convertToHours instead
                // of the raw number.
                if (dm.getShortUnitOrNull() != null && ("s".equals(dm.getShortUnitOrNull()) || "min".equals(dm.getShortUnitOrNull()))) {
                    str = convertToHours(dm, context, gc);
                }
                if (value.equals("4294967295") || value.equals("4294967")) {
                    reportValue = new ReportValue("", entry.getKey(), "-", "");
                } else {
                    reportValue = new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                }

                historicalPump1DataList.add(reportValue);
            } else {
                reportValue = new ReportValue("", entry.getKey(), "-", "");
                historicalPump1DataList.add(reportValue);
            }
        }
    }

    /**
     * Pump 2 history: /multipump/pump2 for isMagna1, /multi/slave for a master pump outside the
     * system view, /mp/pump2 otherwise. The list is cleared only on the isMagna1 path; the other
     * paths append to it.
     */
    private void pump2Historical(GuiContext gc, Context context) {
        LinkedHashMap<String, LdmUri> pump2Historicaldata = new LinkedHashMap<>();
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            historicalPump2DataList.clear();
            String pump = "";
            pump = context.getString(R.string.wn_pump) + " 2";
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/multipump/pump2/operating_hours"));
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/multipump/pump2/number_of_status"));
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/multipump/pump2/energy_consumption"));
        } else if(LdmUtils.isMagna3Multi_Masterpump(gc) && gc.getSwitchDevicePreference() != GuiWidget.SwitchDevicePreference.PREFER_SYSTEM) {
            String pump = context.getString(R.string.wn_pump) + " 2";
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/multi/slave/Operation/OperatingHours"));
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/multi/slave/Operation/NoOfStarts"));
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/multi/slave/Operation/Energy"));
        }else {
            String pump = context.getString(R.string.wn_pump) + " 2";
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/mp/pump2/OperatingHours"));
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/Pump/mp/pump2/NoOfStarts"));
            pump2Historicaldata.put(pump + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/mp/pump2/EnergyConsumption"));
        }

        for (Map.Entry<String, LdmUri> entry : pump2Historicaldata.entrySet()) {
            ReportValue reportValue;
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
            if (measure != null) {
                DisplayMeasurement dm = measure.getDisplayMeasurement();
                String value = dm.displayValue();
                String mapUnit = mapUnitString(context, dm.displayUnit());
                String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                String numericValue = String.format(formatedDoubleStr, dm.scaledValue);
                String str = numericValue + " " + mapUnit;
                if (dm.getShortUnitOrNull() != null && ("s".equals(dm.getShortUnitOrNull()) || "min".equals(dm.getShortUnitOrNull()))) {
                    str = convertToHours(dm, context, gc);
                }
                if (value.equals("4294967295") || value.equals("4294967")) {
                    reportValue = new ReportValue("", entry.getKey(), "-", "");
                } else {
                    reportValue = new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                }

                historicalPump2DataList.add(reportValue);
            } else {
                reportValue = new ReportValue("", entry.getKey(), "-", "");
                historicalPump2DataList.add(reportValue);
            }
        }
    }
    /**
     * Pump 2 operation rows: the /multipump/pump2 fields for isMagna1, the /multi/slave readings
     * for a master pump outside the system view, and /mp/pump2 fields otherwise. The flow URI goes
     * through getEstimatedFlowRate.
     */
    private void addProduct2OperationData(GuiContext gc, Context context) {
        try {
            String pump = "";
            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                pump2OperationDataMap = new LinkedHashMap<>();
                pump = context.getString(R.string.wn_pump) + " 2";
                pump2OperationDataMap.put(pump + ", " + context.getString(R.string.pump_type), new LdmUriImpl("/multipump/pump2/pump_type"));
                pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Pumpname), new LdmUriImpl("/multipump/pump2/pump_name"));
                pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Speed), new LdmUriImpl("/multipump/pump2/speed"));
                pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/multipump/pump2/power_consumption"));

            } else {
                pump2OperationDataMap = new LinkedHashMap<>();
                pump = context.getString(R.string.wn_pump) + " 2";
                if(LdmUtils.isMagna3Multi_Masterpump(gc) && gc.getSwitchDevicePreference() != GuiWidget.SwitchDevicePreference.PREFER_SYSTEM) {
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_estimated_flow_rate), new LdmUriImpl("/multi/slave/Pump/FlowRate"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Head), new LdmUriImpl("/multi/slave/Pump/h"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Motor_speed), new LdmUriImpl("/multi/slave/Motor/Speed"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Motor_current), new LdmUriImpl("/multi/slave/Motor/MotorCurrent"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/multi/slave/Motor/Power"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Liquid_temperature), new LdmUriImpl("/multi/slave/Pump/WaterTemperature"));

                }else {
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.pump_type), new LdmUriImpl("/mp/pump2/pumptype"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Pumpname), new LdmUriImpl("/mp/pump2/pumpfunction"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Operating_Mode), new LdmUriImpl("/mp/pump2/OperatingMode"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Controlled_from), new LdmUriImpl("/mp/pump2/SourceToSetMode"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Motor_speed), new LdmUriImpl("/mp/pump2/Speed"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Motor_current), new LdmUriImpl("/Pump/mp/pump2/MotorCurrent"));
                    pump2OperationDataMap.put(pump + ", " + context.getString(R.string.wn_Power_consumption), new LdmUriImpl("/mp/pump2/PowerConsumption"));
                }
            }

            for (Map.Entry<String, LdmUri> entry : pump2OperationDataMap.entrySet()) {
                ReportValue reportValue;
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    String value, mapUnit, str;
                    if (entry.getValue().getUri().equals("/multi/slave/Pump/FlowRate")) {
                        Map<String, String> results = getEstimatedFlowRate(gc, new LdmUriImpl("/multi/slave/Pump/FlowRate"), context);
                        value = results.get("value");
                        mapUnit = results.get("unitStr");
                        if (measure.getLdmOptionValue() != null) {
                            value = mapOptionValueToString(context, measure.getLdmOptionValue());
                        }
                        str = value + " " + mapUnit;
                    } else {
                        value = dm.displayValue();
                        mapUnit = mapUnitString(context, dm.displayUnit());

                        if (measure.getLdmOptionValue() != null) {
                            value = mapOptionValueToString(context, measure.getLdmOptionValue());
                        }
                        String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                        String numericValue = String.format(formatedDoubleStr, dm.scaledValue);
                        str = value + " " + mapUnit;
                    }
                    // Here the s/min conversion applies after the text is chosen, so any duration
                    // row shows hours text whatever the option mapping gave.
                    if (dm.getShortUnitOrNull() != null && ("s".equals(dm.getShortUnitOrNull()) || "min".equals(dm.getShortUnitOrNull()))) {
                        str = convertToHours(dm, context, gc);
                    }

                    if (value.equals("4294967295") || value.equals("4294967")) {
                        reportValue = new ReportValue("", entry.getKey(), "-", "");
                    } else {
                        reportValue = new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                    }

                    pump2OperationDataList.add(reportValue);
                } else {
                    reportValue = new ReportValue("", entry.getKey(), "-", "");
                    pump2OperationDataList.add(reportValue);
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());

        }
    }

    /**
     * Fills systemSetup. isMagna1 gets setpoint and control mode. Other devices get an optional
     * app-wizard row, then the multipump function row, plus one extra row picked by tp_mode. A
     * master pump stops there, while other devices go on with setpoint, mode, controller, limit,
     * night, external and temperature rows.
     */
    private void systemSetup(GuiContext gc, Context context) {
        try {
            systemSetupMap = new LinkedHashMap<>();
            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                systemSetupMap.put(context.getString(R.string.wn_Setpoint), new LdmUriImpl(""));
                systemSetupMap.put(context.getString(R.string.wn_Control_Mode), new LdmUriImpl("/report/setpoint_ref_mode"));
            } else {
                if (displayParser.parse("/Report/dcd_app_wizard").eval(gc.getCurrentMeasurements())) {
                    systemSetupMap.put(context.getString(R.string.ov_AppWiz), new LdmUriImpl("/Report/app_wizard"));
                }

                if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                    LdmUri uri;
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Function), new LdmUriImpl("/Pump/multi/tp_mode"));
                    LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl("/Pump/multi/tp_mode"));
                    if (measure != null) {
                        // The cast truncates the scaled value. 4 adds the test-run-time row, 1 the
                        // switch-time row and 2 the switch-interval row; any other value adds
                        // nothing, and so does a missing measure.
                        int value = (int) measure.getScaledValue();
                        if (value == 4) {
                            systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_TP_test_run_time_sys), new LdmUriImpl("/Pump/multi/tp_test_run_time"));
                        }
                        if (value == 1) {
                            uri = new LdmUriImpl("/Pump/multi/tp_switch_time");
                            systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_TP_switch_time_system), uri);

                        }
                        if (value == 2) {
                            uri = new LdmUriImpl("/Pump/multi/tp_switch_interval");
                            systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_TP_switch_interval_system), uri);
                        }
                    }


                } else {
                    LdmUri uri;
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Function), new LdmUriImpl("/Pump/multi/tp_mode"));
                    LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl("/Pump/multi/tp_mode"));
                    if (measure != null) {
                        int value = (int) measure.getScaledValue();
                        if (value == 4) {
                            systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_TP_test_run_time_sys), new LdmUriImpl("/Pump/multi/tp_test_run_time"));
                        }
                        if (value == 1) {
                            uri = new LdmUriImpl("/Pump/multi/tp_switch_time");
                            systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_TP_switch_time_system), uri);

                        }
                        if (value == 2) {
                            uri = new LdmUriImpl("/Pump/multi/tp_switch_interval");
                            systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_TP_switch_interval_system), uri);
                        }
                    }


                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.wn_Resulting_setpoint), new LdmUriImpl(""));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.setpoint_set_value), new LdmUriImpl(""));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.dashboard_operating_mode), new LdmUriImpl("/Operation/OperatingMode"));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Control_Mode), new LdmUriImpl("/Operation/ControlMode"));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Controller) + ", " + context.getString(R.string.wn_kp), new LdmUriImpl("/PI_controller/k_p"));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Controller) + ", " + context.getString(R.string.wn_ti), new LdmUriImpl("/PI_controller/t_i"));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_FLOWLIMIT), new LdmUriImpl("/ProductAndProductionRelated/application_setup2/MaxFlowLimitation"));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Night_duty), new LdmUriImpl("/Operation/NightReduce"));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_External_setpoint_func), new LdmUriImpl("/Pump/ref_att_mode"));
                    systemSetupMap.put(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Temperature_influence), new LdmUriImpl("/Pump/TemperatureInfluenceControl"));
                }
            }

            for (Map.Entry<String, LdmUri> entry : systemSetupMap.entrySet()) {
                ReportValue reportValue;
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    String value = dm.displayValue();
                    String unitStr = dm.displayUnit();
                    String mapUnitStr = mapUnitString(context, unitStr);
                    String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                    String str = String.format(formatedDoubleStr, dm.scaledValue) + " " + mapUnitStr;
                    if (measure.getLdmOptionValue() != null) {
                        value = mapOptionValueToString(context, measure.getLdmOptionValue());
                    }
                    if (dm.getShortUnitOrNull() != null && ("s".equals(dm.getShortUnitOrNull()) || "min".equals(dm.getShortUnitOrNull()))) {
                        str = convertToHours(dm, context, gc);
                    }
                    // When a unit exists, the formatted number, or the hours text, replaces the
                    // display value. For unit s and 5400, convertToHours gives 1 hour and 30
                    // minutes.
                    if (!TextUtils.isEmpty(unitStr)) {
                        value = str;
                    }
                    if (entry.getValue().getUri().equals("/report/setpoint_ref_mode")) {
                        switch ((int) dm.scaledValue) {
                            case 1:
                                value = context.getString(R.string.ov_CC3);
                                break;
                            case 2:
                                value = context.getString(R.string.ov_CC2);
                                break;
                            case 3:
                                value = context.getString(R.string.ov_CC1);
                                break;
                            case 4:
                                value = context.getString(R.string.ov_PP1);
                                break;
                            case 5:
                                value = context.getString(R.string.ov_PP2);
                                break;
                            case 6:
                                value = context.getString(R.string.ov_PP3);
                                break;
                            case 7:
                                value = context.getString(R.string.ov_CP1);
                                break;
                            case 8:
                                value = context.getString(R.string.ov_CP2);
                                break;
                            case 9:
                                value = context.getString(R.string.ov_CP3);
                                break;
                            default:
                                break;

                        }
                    }
                    if (entry.getValue().getUri().equals("/Report/app_wizard")) {
                        if (measure.getLdmOptionValue() != null) {
                            value = (measure.getLdmOptionValue().getValue()) + ": " + GuiWidget.mapOptionValueToString(context, measure.getLdmOptionValue().getName());
                        }
                    }
                    // A blank result or either fixed string becomes "-"; otherwise the value is
                    // kept with the measure's unit.
                    if (TextUtils.isEmpty(value.trim())) {
                        reportValue = new ReportValue("", entry.getKey(), "-", "");
                    } else {
                        if (value.equals("4294967295") || value.equals("4294967")) {
                            reportValue = new ReportValue("", entry.getKey(), "-", "");
                        } else {
                            reportValue = new ReportValue("", entry.getKey(), value, measure.getUnit().toString());
                        }
                    }
                    systemSetup.add(reportValue);
                } else {
                    // Missing measure: the isMagna1 setpoint row comes from getSetpoint. Other
                    // setpoint placeholders use the captured strings and match both the unprefixed
                    // and the "<multipump> <sys>, " labels.
                    if (entry.getKey().equals(context.getString(R.string.wn_Setpoint)) && LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                        ReportValue resSetPoint = getSetpoint(gc, context);
                        systemSetup.add(resSetPoint);
                    } else {
                        if (entry.getKey().equals(context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.setpoint_set_value)) && !TextUtils.isEmpty(setSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), setSetPoint, "");
                        } else if (entry.getKey().equals(context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.wn_Resulting_setpoint)) && !TextUtils.isEmpty(resultingSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), resultingSetPoint, "");
                        } else if (entry.getKey().equals(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.setpoint_set_value)) && !TextUtils.isEmpty(setSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), setSetPoint, "");
                        } else if (entry.getKey().equals(context.getString(R.string.devicelist_multipump) + " " + context.getString(R.string.wn_sys) + ", " + context.getString(R.string.wn_Setpoint) + ", " + context.getString(R.string.wn_Resulting_setpoint)) && !TextUtils.isEmpty(resultingSetPoint)) {
                            reportValue = new ReportValue("", entry.getKey(), resultingSetPoint, "");
                        } else {
                            reportValue = new ReportValue("", entry.getKey(), "-", "");
                        }
                        systemSetup.add(reportValue);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());

        }
    }


    /**
     * Replaces pump1AlarmsList with a new list holding at most one entry. The entry reads the code
     * at URI prr, is labelled "<resId1 text>, <resId2 text>" and is valued "<code>: <text>" from
     * getAlarmCodeText, so a scaled 4.0 gives "4: " plus the text. Its category is always ALARM.
     * If the measure is absent, the list stays empty.
     */
    private void pump2AlarmsForMagna1(GuiContext gc, Context context, int resId1, int resId2, String prr) {
        pump1AlarmsList = new ArrayList<>();
        try {
            pump2AlarmsMap = new LinkedHashMap<>();
            pump2AlarmsMap.put(context.getString(resId1) + ", " + context.getString(resId2), new LdmUriImpl(prr));
            for (Map.Entry<String, LdmUri> entry : pump2AlarmsMap.entrySet()) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    String name = GuiWidget.getAlarmCodeText(gc.getCurrentMeasurements(), context, entry.getValue(), true, false);
                    ReportAlarm alarm = new ReportAlarm("", entry.getKey(), (int) measure.getScaledValue() + ": " + name, "", "", ReportAlarm.ReportAlarmCategory.ALARM);
                    pump1AlarmsList.add(alarm);
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Adds pump 2's alarm code through addReportAlarm, so it is subject to the duplicate rule
     * there. That rule refuses only exact "Alarm code" or "Warning code" types.
     */
    private void pump2Alarms(GuiContext gc, Context context) {
        try {
            pump2AlarmsMap = new LinkedHashMap<>();
            pump2AlarmsMap.put(context.getString(R.string.wn_Pump_2) + ", " + context.getString(R.string.wn_Alarm_code), new LdmUriImpl("/multi/slave/Operation/Alarm/AlarmCode"));
            for (Map.Entry<String, LdmUri> entry : pump2AlarmsMap.entrySet()) {
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    String name = GuiWidget.getAlarmCodeText(gc.getCurrentMeasurements(), context, entry.getValue(), true, false);
                    addReportAlarm(new ReportAlarm("", entry.getKey(), (int) measure.getScaledValue() + ": " + name, "", "", ReportAlarm.ReportAlarmCategory.ALARM));
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }


    }

    /**
     * Computes nine flags, then picks a table. isMagna1 gets either system totals or single-pump
     * counters. Other devices get hours, starts and energy plus heat-energy rows chosen by the
     * first true flag: feature unsupported gives accumulated totals, Supported_by_fe without
     * Supported_by_pump gives rows by Last_Time_Stamp state, and both supported gives rows by
     * Counter status. If no flag holds, only the three base rows appear.
     */
    private void addHistoricalData(GuiContext gc, Context context) {

        boolean isHeatEnergyFeatureOff = displayParser.parse("NOT /Pump/HeatEnergyMonitor/Supported_by_fe").eval(gc.getCurrentMeasurements());
        boolean isHeatEnergyAllParamsEnabledCounter = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND NOT /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_active AND /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_valid) AND " +
                "(/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_active AND /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_valid)").eval(gc.getCurrentMeasurements());
        boolean isHeatEnergyOnlyCounter1 = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND NOT /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_active AND /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_valid) AND " +
                "(/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_inactive OR /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_invalid)").eval(gc.getCurrentMeasurements());
        boolean isHeatEnergyOnlyCounter2 = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND NOT /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_active AND /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_valid) AND " +
                "(/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_inactive OR /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_invalid)").eval(gc.getCurrentMeasurements());
        boolean isHeatEnergyBothCounterDeactivated = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND NOT /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_inactive OR /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1_invalid) AND " +
                "(/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_inactive OR /Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2_invalid)").eval(gc.getCurrentMeasurements());


        // These four also require Supported_by_pump and are consulted only when none of the five
        // previous flags holds.
        boolean isHeatTransferAllParamsEnabledCounter = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Counter1_Status_Valid AND /Pump/HeatTransfer/Heat_Energy/Counter2_Status_Valid)").eval(gc.getCurrentMeasurements());
        boolean isHeatTransferOnlyCounter1 = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Counter1_Status_Valid AND /Pump/HeatTransfer/Heat_Energy/Counter2_Status_Invalid)").eval(gc.getCurrentMeasurements());
        boolean isHeatTransferOnlyCounter2 = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Counter2_Status_Valid AND /Pump/HeatTransfer/Heat_Energy/Counter1_Status_Invalid)").eval(gc.getCurrentMeasurements());
        boolean isHeatTransferBothCounterDeactivated = displayParser.parse("/Pump/HeatEnergyMonitor/Supported_by_fe AND /Pump/HeatEnergyMonitor/Supported_by_pump" +
                " AND (/Pump/HeatTransfer/Heat_Energy/Counter1_Status_Invalid AND /Pump/HeatTransfer/Heat_Energy/Counter2_Status_Invalid)").eval(gc.getCurrentMeasurements());


        try {
            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                if (LdmUtils.isMagna1SystemOrPump(gc)) {
                    historicalData = new LinkedHashMap<>();
                    historicalData.put(context.getString(R.string.wn_Sys) + ", " + context.getString(R.string.wn_System_operating_hours), new LdmUriImpl("/Operation/OperatingHours"));
                    historicalData.put(context.getString(R.string.wn_Sys) + ", " + context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/Pump/multi/mp_energy"));
                } else {
                    historicalData = new LinkedHashMap<>();
                    historicalData.put(context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/pump/p0_opr_time_hi_lo"));
                    historicalData.put(context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/Operation/NoOfStarts"));
                    historicalData.put(context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/pump/status/energy_32"));
                }
            } else {
                historicalData = new LinkedHashMap<>();
                historicalData.put(context.getString(R.string.wn_Operating_hours), new LdmUriImpl("/Operation/OperatingHours"));
                historicalData.put(context.getString(R.string.wn_Number_of_starts), new LdmUriImpl("/Operation/NoOfStarts"));
                historicalData.put(context.getString(R.string.wn_Energy_consumption), new LdmUriImpl("/Operation/Energy"));
                if (isHeatEnergyFeatureOff) {
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_last_year), new LdmUriImpl("/Pump/HeatTransfer/q_acc_year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_total), new LdmUriImpl("/Pump/HeatTransfer/q_acc"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year), new LdmUriImpl("/Pump/HeatTransfer/heat_energy_acc_year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total), new LdmUriImpl("/Pump/HeatTransfer/heat_energy_acc"));
                } else if (isHeatEnergyAllParamsEnabledCounter) {
                    // Both counters active and valid: ten rows, covering last-logged time, yearly
                    // and total flow, and yearly and total energy for each counter.
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Last_logged_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_last_year_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_total_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Last_logged_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_last_year_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_total_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2"));
                } else if (isHeatEnergyOnlyCounter1) {
                    // Only counter 1 is usable: its four values appear under the generic volume
                    // and energy labels.
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1"));
                } else if (isHeatEnergyOnlyCounter2) {
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2_Year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2"));
                } else if (isHeatEnergyBothCounterDeactivated) {
                    // Both counters unusable: falls back to the accumulated totals, the same rows
                    // as the unsupported-feature case.
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_last_year), new LdmUriImpl("/Pump/HeatTransfer/q_acc_year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_total), new LdmUriImpl("/Pump/HeatTransfer/q_acc"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year), new LdmUriImpl("/Pump/HeatTransfer/heat_energy_acc_year"));
                    historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total), new LdmUriImpl("/Pump/HeatTransfer/heat_energy_acc"));
                } else {
                    if (isHeatTransferAllParamsEnabledCounter) {
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Last_logged_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_last_year_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_total_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total_Counter_1), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Last_logged_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_last_year_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Flow_total_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total_Counter_2), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2"));
                    } else if (isHeatTransferOnlyCounter1) {
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt1"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt1"));
                    } else if (isHeatTransferOnlyCounter2) {
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Volume_Cnt2"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2_Year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total), new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Heat_Energy_Cnt2"));
                    } else if (isHeatTransferBothCounterDeactivated) {
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_last_year), new LdmUriImpl("/Pump/HeatTransfer/q_acc_year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Volume_total), new LdmUriImpl("/Pump/HeatTransfer/q_acc"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_last_year), new LdmUriImpl("/Pump/HeatTransfer/heat_energy_acc_year"));
                        historicalData.put(context.getString(R.string.wn_Heat_energy_monitor) + ", " + context.getString(R.string.wn_Energy_total), new LdmUriImpl("/Pump/HeatTransfer/heat_energy_acc"));
                    }
                }
            }
            for (Map.Entry<String, LdmUri> entry : historicalData.entrySet()) {
                ReportValue reportValue;
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                if (measure != null) {
                    DisplayMeasurement dm = measure.getDisplayMeasurement();
                    // The model node's name, not the row label, identifies the timestamp rows
                    // below.
                    String key = measure.getModelNode().getName();
                    String value = dm.displayValue();
                    String unitStr = dm.displayUnit();
                    String mapUnitStr = mapUnitString(context, unitStr);
                    String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                    String str = String.format(formatedDoubleStr, dm.scaledValue) + " " + mapUnitStr;
                    if (dm.getShortUnitOrNull() != null && ("s".equals(dm.getShortUnitOrNull()) || "min".equals(dm.getShortUnitOrNull()))) {
                        str = convertToHours(dm, context, gc);
                    }
                    // A timestamp row whose unit text is exactly "Unix time" shows the date string
                    // from GuiWidget.updateDateForHeatTransfer for its counter instead of the
                    // number.
                    if (key.equals("Last_Time_Stamp_Cnt1") && unitStr.equals("Unix time")) {
                        str = GuiWidget.updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER1);
                    }
                    if (key.equals("Last_Time_Stamp_Cnt2") && unitStr.equals("Unix time")) {
                        str = GuiWidget.updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER2);
                    }
                    if (value.equals("4294967295") || value.equals("4294967")) {
                        reportValue = new ReportValue("", entry.getKey(), "-", "");
                    } else {
                        reportValue = new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                    }
                    historicalDatalist.add(reportValue);
                } else {
                    reportValue = new ReportValue("", entry.getKey(), "-", "");
                    historicalDatalist.add(reportValue);
                }
            }
        }
        catch (Exception e){
            Log.e("Error", e.getMessage());
        }
    }


        /**
         * Fills setupIOList. isMagna1 gets the relay 1 function, plus relay 2 when
         * is_relay2_activated_during is non-zero; that measure must exist, or the cast line throws
         * and no IO rows are added. A master pump gets analog input 1 and both relays with a
         * "<pump> 1, " prefix, and other devices get the same rows unprefixed.
         */
        private void IOsetup(GuiContext gc, Context context) {
            try {
                setupIOData = new LinkedHashMap<>();
                if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                    LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl("/Pump/setting/is_relay2_activated_during"));
                    setupIOData.put(context.getString(R.string.wn_Warning_77_relay_settings), new LdmUriImpl("/InputOutput/Digital_IO/DigitalOutputOne/Function"));
                    if ((int) ldmMeasure.getScaledValue() != 0) {
                        setupIOData.put(context.getString(R.string.wn_Signal_relay_2_activated_during), new LdmUriImpl("/InputOutput/Digital_IO/DigitalOutputTwo/Function"));
                    }
                } else if (LdmUtils.isMagna3Multi_Masterpump(gc)) {
                    String pump = context.getString(R.string.wn_pump) + " 1";
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_Function), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Func"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_Measured), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Source"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorSignalType), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Type"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorUnit), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Unit"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorMin), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Minimum"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorMax), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Maximum"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_Value), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Value"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Signal_relay_1_activated_during), new LdmUriImpl("/InputOutput/Digital_IO/Relay1/Function"));
                    setupIOData.put(pump + ", " + context.getString(R.string.wn_Signal_relay_2_activated_during), new LdmUriImpl("/InputOutput/Digital_IO/Relay2/Function"));
                } else {
                    setupIOData.put(context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_Function), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Func"));
                    setupIOData.put(context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_Measured), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Source"));
                    setupIOData.put(context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorSignalType), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Type"));
                    setupIOData.put(context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorUnit), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Unit"));
                    setupIOData.put(context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorMin), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Minimum"));
                    setupIOData.put(context.getString(R.string.wn_Analog_input_1)+ ", "+context.getString(R.string.wn_SensorMax), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Maximum"));
                    setupIOData.put(context.getString(R.string.wn_Analog_input_1)+", "+context.getString(R.string.wn_Value), new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Value"));
                    setupIOData.put(context.getString(R.string.wn_Signal_relay_1_activated_during), new LdmUriImpl("/InputOutput/Digital_IO/Relay1/Function"));
                    setupIOData.put(context.getString(R.string.wn_Signal_relay_2_activated_during), new LdmUriImpl("/InputOutput/Digital_IO/Relay2/Function"));
                }

                for (Map.Entry<String, LdmUri> entry : setupIOData.entrySet()) {
                    ReportValue reportValue;
                    LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(entry.getValue());
                    if (measure != null) {
                        DisplayMeasurement dm = measure.getDisplayMeasurement();
                        String value = dm.displayValue();
                        String mapUnit = mapUnitString(context, dm.displayUnit());
                        String formatedDoubleStr = "%." + dm.getMaximumFractionDigits() + "f";
                        String str = String.format(formatedDoubleStr, dm.scaledValue) + " " + mapUnit;
                        // Option values are mapped by their name string, which replaces the
                        // display value.
                        if (measure.getLdmOptionValue() != null) {
                            value = GuiWidget.mapOptionValueToString(context, measure.getLdmOptionValue().getName());
                        }
                        if (value.equals("4294967295") || value.equals("4294967")) {
                            reportValue = new ReportValue("", entry.getKey(), "-", "");
                        } else {
                            // Only the sensor-value row shows the formatted number with its unit;
                            // the others show display or option text without a unit.
                            if (entry.getValue().getUri().equals("/InputOutput/AnalogIO/Sensor1/Value")) {
                                reportValue = new ReportValue("", entry.getKey(), str, measure.getUnit().toString());
                            } else
                                reportValue = new ReportValue("", entry.getKey(), value, measure.getUnit().toString());
                        }
                        setupIOList.add(reportValue);
                    } else {
                        reportValue = new ReportValue("", entry.getKey(), "-", "");
                        setupIOList.add(reportValue);
                    }
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        }


        /**
         * Formats an s or min duration. Minutes are first turned into seconds. Above 3600 seconds
         * it shows whole hours and, below 48 hours, the remaining whole minutes, with seconds
         * dropped. Otherwise it shows whole minutes and, for s units, the leftover seconds. 125 s
         * gives "2 min" then 5 s, and 200000 s gives 55 hours with no minutes. The text ends with
         * a trailing space.
         */
        private String convertSecToHours(DisplayMeasurement dm, Context context) {
            int hours, min;
            double sec;
            double util;

            util = dm.scaledValue;
            if (dm.scaledValue == 0) {
                Log.d("CU362", "  orig " + util);
            }
            if ("min".equals(dm.getShortUnitOrNull())) {
                util = util * 60;
            }
            // Exactly 3600 seconds is not above the threshold, so it shows as 60 minutes rather
            // than 1 hour.
            if (util > (60 * 60)) {
                hours = (int) Math.floor(util / (60 * 60));
                min = (int) Math.floor((util - hours * 60 * 60) / 60);
                sec = 0;
            } else {
                hours = 0;
                min = (int) Math.floor(util / 60);
                sec = (util - min * 60);
            }
            String strh = mapUnitString(context, "h");
            String strmin = mapUnitString(context, "min");
            String strs = mapUnitString(context, "s");
            StringBuilder convertedValue = new StringBuilder();

            if (hours > 0) {
                convertedValue.append(hours).append(" ").append(strh).append(" ");
            }

            // At 48 hours or more, the minutes are left out.
            if (hours < 48 && min > 0) {
                convertedValue.append(min).append(" ").append(strmin).append(" ");
            }

            if (hours == 0) {
                if ("s".equals(dm.getShortUnitOrNull())) {
                    convertedValue.append(new DisplayMeasurement("s", sec, dm.getMaximumFractionDigits()).displayValue()).append(" ").append(strs).append(" ");
                }
                // For a minutes unit under one minute, such as 0.5 min, min is 0, and the minute
                // part is written through a DisplayMeasurement.
                if ("min".equals(dm.getShortUnitOrNull()) && min == 0) {
                    convertedValue.append(new DisplayMeasurement("min", min, dm.getMaximumFractionDigits()).displayValue()).append(" ").append(strmin).append(" ");
                }
            }
            if (convertedValue.toString() != null) {
                return convertedValue.toString();
            } else return "";
        }


        /**
         * Delegates to GuiWidget so every builder here maps option values the same way.
         */
        public static String mapOptionValueToString(Context context, LdmOptionValue optionValue) {
            return GuiWidget.mapOptionValueToString(context, optionValue);
        }

        /**
         * Delegates to GuiWidget; the builders pass either a display unit or, in the duration
         * formatters, the fixed "h", "min" and "s".
         */
        public static String mapUnitString(Context context, String shortUnit) {
            return GuiWidget.mapUnitString(context, shortUnit);
        }


        /**
         * Plain-text summary with headings for values, alarms, product info, unique info, notes
         * and reporter info. It leaves out reportValues and the device-specific lists built by
         * addDynamicReportParts.
         */
        public String toString() {
            String reportString = "";

            // values
            reportString += "Values:\n";
            for (ReportValue value : values) {
                reportString += value.toString();
            }

            // alarms
            reportString += "Alarms and Warnings:\n";
            for (ReportAlarm alarm : alarms) {
                reportString += alarm.toString();
            }

            // productinfo
            reportString += "Product Information:\n";
            for (Pair<String, String> info : productInformation) {
                reportString += info.first + " : " + info.second + "\n";
            }

            // unique product identification data
            reportString += "Unique product identification data:\n";
            for (Pair<String, String> info : UniqueInformation) {
                reportString += info.first + " : " + info.second + "\n";
            }

            // notes
            reportString += "Notes:\n";
            reportString += notes + "\n";

            // reporter information
            reportString += "Reporter Information:\n";
            reportString += reporterInformation.toString() + "\n";

            return reportString;
        }

        /**
         * Uses the same arithmetic as convertSecToHours, but returns "" for units other than s and
         * min. For isMagna1 or isRedWolfProduct it also writes the minutes part when it is zero or
         * past 48 hours. On such a device 7200 s gives hours 2, min 0, that is "2 h 0 min" in
         * mapped units; other devices get only the hours part. A trailing space remains.
         */
        public String convertToHours(DisplayMeasurement dm, Context context, GuiContext gc) {
            int hours, min;
            double sec;
            double util;
            if ((dm.getShortUnitOrNull() != null) && ("s".equals(dm.getShortUnitOrNull()) || "min".equals(dm.getShortUnitOrNull()))) {


                util = dm.scaledValue;
                if (dm.scaledValue == 0) {
                    Log.d("CU362", "  orig " + util);
                }
                if ("min".equals(dm.getShortUnitOrNull())) {
                    util = util * 60;
                }
                if (util > (60 * 60)) {
                    hours = (int) Math.floor(util / (60 * 60));
                    min = (int) Math.floor((util - hours * 60 * 60) / 60);
                    sec = 0;
                } else {
                    hours = 0;
                    min = (int) Math.floor(util / 60);
                    sec = (util - min * 60);
                }
                String strh = mapUnitString(context, "h");
                String strmin = mapUnitString(context, "min");
                String strs = mapUnitString(context, "s");
                StringBuilder convertedValue = new StringBuilder();

                if (hours > 0) {
                    convertedValue.append(hours).append(" ").append(strh).append(" ");
                }

                if ((hours < 48 && min > 0) || (LdmUtils.isMagna1(gc.getCurrentMeasurements())) || LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
                    convertedValue.append(min).append(" ").append(strmin).append(" ");
                }

                // Below one hour, a seconds unit gets the leftover seconds, while a minutes unit
                // writes an extra minute part only when the whole minutes are 0.
                if (hours == 0) {
                    if ("s".equals(dm.getShortUnitOrNull())) {
                        convertedValue.append(new DisplayMeasurement("s", sec, dm.getMaximumFractionDigits()).displayValue()).append(" ").append(strs).append(" ");
                    }
                    if ("min".equals(dm.getShortUnitOrNull()) && min == 0) {
                        convertedValue.append(new DisplayMeasurement("min", min, dm.getMaximumFractionDigits()).displayValue()).append(" ").append(strmin).append(" ");
                    }
                }
                return convertedValue.toString();
            }
            return "";
        }

    /**
     * Requires "." and "FE_V" in the string, drops its first four characters and needs exactly
     * three dot-separated integers. It accepts major ≤ 1 with minor ≤ 21, or major ≤ 1, minor ≤ 22
     * and build ≤ 10. "FE_V1.22.10" passes, while "FE_V1.22.11", "FE_V0.50.0" and the two-part
     * "FE_V1.21" fail. A part that is not a number throws, which is logged, and the method returns
     * false.
     */
    public boolean verifyPumpSoftwareVersion(String softwareVersion) {
        boolean isValidData;
        String majorVersion;
        String minorVersion;
        String buildVersion;
        try {
            if (!TextUtils.isEmpty(softwareVersion) && softwareVersion.contains(".") && softwareVersion.contains("FE_V")) {
                String[] fullVersion = (softwareVersion.substring(4)).split("\\.");
                if (fullVersion != null && fullVersion.length == 3) {
                    majorVersion = fullVersion[0];
                    minorVersion = fullVersion[1];
                    buildVersion = fullVersion[2];
                    // Three parts were already checked, so this test passes unless all three are
                    // empty. An empty part, as in "FE_V1..3", then fails parseInt and ends in
                    // false.
                    if (!TextUtils.isEmpty(minorVersion) || !TextUtils.isEmpty(buildVersion) || !TextUtils.isEmpty(majorVersion)) {
                        // FE_V1.21 or older
                        if (Integer.parseInt(majorVersion) <= 1 && Integer.parseInt(minorVersion) <= 21) {
                            isValidData = true;
                        }
                        // FE_V1.22.10 or older
                        else if (Integer.parseInt(majorVersion) <= 1 && Integer.parseInt(minorVersion) <= 22 && Integer.parseInt(buildVersion) <= 10) {
                            isValidData = true;
                        } else {
                            isValidData = false;
                        }
                        return isValidData;
                    }
                }
            }

        } catch (Exception e) {
            Log.d("verifyPumpSoftwareVersion", "" + e.toString());
        }

        return false;
    }

    /**
     * Uses the no-argument ReportValue constructor, so only the name and value are set before the
     * row joins pumpStatus.
     */
    private void storeReportDetails(String status,String controlType){
        ReportValue reportValue = new ReportValue();
        reportValue.setName(status);
        reportValue.setValue(controlType);
        pumpStatus.add(reportValue);
    }

    /**
     * Current local date, pattern "MMM dd, yyyy", with the month abbreviation in the default
     * locale.
     */
    public String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Current local time on a 12-hour clock with an AM/PM marker; the marker text follows the
     * default locale.
     */
    public String getCurrentTime() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
        Calendar calendar = Calendar.getInstance();
        return timeFormat.format(calendar.getTime());
    }
}
