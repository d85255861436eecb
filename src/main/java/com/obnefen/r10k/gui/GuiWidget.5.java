package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 *
 * GUI widgets.
 *
 */
public abstract class  GuiWidget {
    public final GuiContext gc;
    protected String helpId = null;
    private static GuiContext dateContext;
    /**
     * Static, so it is shared by every widget.
     */
    public static GeniDevice geni_device;

    /**
     * Every field stays -1 until it is set. This is an inner class, so it needs a GuiWidget
     * instance to be created.
     */
    public class AvailableLevelTerminalURI {
        private int TerminalId = -1;
        private int ParentUnitFamily = -1;
        private int ShortName = -1;
        private int Index = -1;

        public int getTerminalId() {
            return TerminalId;
        }

        public void setTerminalId(int terminalId) {
            TerminalId = terminalId;
        }

        public int getParentUnitFamily() {
            return ParentUnitFamily;
        }

        public void setParentUnitFamily(int parentUnitFamily) {
            ParentUnitFamily = parentUnitFamily;
        }

        public int getShortName() {
            return ShortName;
        }

        public void setShortName(int shortName) {
            ShortName = shortName;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            Index = index;
        }
    }
    /**
     * Does nothing until the static geni_device is set, and leaves the text unchanged when the
     * measure is absent. A NaN value or an empty display value shows "-" instead of a bare unit.
     */
    protected static void updateUnderOverVoltageValues(TextView v , LdmUri uri) {
        try {
            if(geni_device != null){
                LdmValues values = geni_device.getCurrentMeasures();
                LdmMeasure overMeasure = values.getMeasure(uri);// get under over voltage detection measurement

                if (overMeasure != null) {
                    DisplayMeasurement displayMeasurementVmax = overMeasure.getDisplayMeasurement();
                    if (!Double.isNaN(displayMeasurementVmax.scaledValue)) {
                        String overVOltage = displayMeasurementVmax.displayValue() + " " + displayMeasurementVmax.displayUnit();
                        String constValue = displayMeasurementVmax.displayValue();
                        if (constValue.isEmpty() && constValue.equalsIgnoreCase(""))
                            overVOltage = "-";
                        GuiWidget.setFormattedText(v, overVOltage);
                    } else {
                        GuiWidget.setFormattedText(v, "-");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
    }
    /**
     * Shows the enabled or disabled string according to LdmUtils.getDetectionStatus for the enable
     * and parent URIs.
     */
    protected static void updateDetectionStatus(Context context, LdmValues class10data, TextView v, LdmUri enableUri, LdmUri parentUri){
        try {
            if (class10data != null) {
                boolean val = LdmUtils.getDetectionStatus(class10data, enableUri, parentUri);
                Resources res = context.getResources();
                String disabledString = res.getString(R.string.ov_Disabled);
                String text = disabledString;
                if (val) {
                    text = res.getString(R.string.ov_Enabled);
                }
                GuiWidget.setFormattedText(v, text);
            } else {
                // A single space keeps the view blank while no class 10 data has arrived.
                GuiWidget.setFormattedText(v, " "); // currently no data
            }
        }catch (Exception e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
    }
    /**
     * Collects the object that actually has to be written: the parent when there is one, otherwise
     * the value itself. The map is keyed by URI string, so repeated parents collapse into one
     * entry. Values that are not class 10 are ignored.
     */
    public void getParentUris(LdmUri uri, HashMap<String, GeniClass10ValueType> parentUriMap) {
        LdmValues ldmValues = gc.getCurrentMeasurements();
        LdmValue value = ldmValues.getValue(uri);
        if(value instanceof GeniClass10ValueType) {
            GeniClass10ValueType gv = (GeniClass10ValueType) value;
            LdmUri parentUri = gv.getParentUri();
            if(parentUri != null) {
                GeniClass10ValueType parentVal = (GeniClass10ValueType) ldmValues.getValue(parentUri);
                parentUriMap.put(parentUri.getUri(), parentVal);
            }
            else{
                parentUriMap.put(uri.getUri(), gv);
            }
        }
    }
    /**
     * Builds a new list on each call, so callers may modify it.
     */
    protected List<LdmUri> refreshInfo(){
        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_CONTROLMODE); //Control Mode Index for Mixit
        uris.add(LdmUris.MIXIT_COOLING_CONTROL_MODE); //Cooling Activation
        return uris;
    }

    /**
     * A value with a parent updates the parent's data through its own expression, so several
     * children can accumulate changes into one parent object. A value without a parent updates its
     * own data. Values that are not class 10 are ignored.
     */
    public void setLdmRequest(LdmUri uri, HashMap<String, GeniClass10ValueType> parentUriMap, float actualValue) {
        LdmValues currentMeasures = gc.getCurrentMeasurements();
        LdmValue actualLdmValue = currentMeasures.getValue(uri);

        if(actualLdmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType actualGeniVal = (GeniClass10ValueType) actualLdmValue;
            LdmUri parentUri = actualGeniVal.getParentUri();
            if (parentUri != null) {
                GeniClass10ValueType parentVal = parentUriMap.get(parentUri.getUri());
                if (parentVal == null) {
                    GeniClass10ValueType pv = (GeniClass10ValueType) currentMeasures.getValue(parentUri);
                    pv.updateValueInParentUri(actualValue, actualGeniVal.getExpression());
                    parentUriMap.put(uri.getUri(), pv);
                } else {
                    parentVal.updateValueInParentUri(actualValue, actualGeniVal.getExpression());
                }
            } else {
                actualGeniVal.updateDataValue(actualValue);
                parentUriMap.put(uri.getUri(), actualGeniVal);
            }
        }
    }

    /**
     * Writes the four arguments into bytes 3 to 6 of the class 10 data object, keeping only each
     * value's low 8 bits: _1StIndex to byte 3, _2ndInt to byte 4, _3rdInt to byte 5, _4thInt to
     * byte 6. For example, _4thInt = 300 stores 300 & 0xFF = 44. Only a value without a parent is
     * put into setup; parent objects are left in temporaryParentStore for the caller.
     */
    public LdmRequestSet getDataObject(LdmRequestSet setup, HashMap<String, GeniClass10ValueType> temporaryParentStore, LdmUri uri, int _1StIndex, int _2ndInt, int _3rdInt, int _4thInt) {
        LdmValues currentMeasurements = gc.getCurrentMeasurements();
        LdmValue actualLdmValue = currentMeasurements.getValue(uri);
        if (actualLdmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType actualGeniVal = (GeniClass10ValueType) actualLdmValue;
            LdmUri parentUri = actualGeniVal.getParentUri();

            if (parentUri != null) {
                GeniClass10ValueType parentVal = temporaryParentStore.get(parentUri.getUri());
                // The first child of a parent reads the parent from the current measurements and
                // caches it by parent URI, so later children with the same parent write into that
                // same object.
                if (parentVal == null) {
                    // The ldm value of the terminal. Gather from the Ldm Measurement raw.
                    GeniClass10ValueType advanceSettingGenieVal = (GeniClass10ValueType) currentMeasurements.getValue(parentUri);
                    byte[] prevObjectData = advanceSettingGenieVal.getDataObject().getObjectDataBytes();
                    int lfb_Threshold = _4thInt & 0xFF;
                    prevObjectData[6] = (byte) (lfb_Threshold);
                    int hfb_Threshold = _3rdInt & 0xFF;
                    prevObjectData[5] = (byte) (hfb_Threshold);
                    int rising_follow_Time = _2ndInt & 0xFF;
                    prevObjectData[4] = (byte) (rising_follow_Time);
                    int falling_follow_Time = _1StIndex & 0xFF;
                    prevObjectData[3] = (byte) (falling_follow_Time);
                    // Remember the parent terminal. There may be other value which belongs to the same parent.
                    temporaryParentStore.put(parentUri.getUri(), advanceSettingGenieVal);
                } else {
                    // The terminal ldm value has been updated earlier using the same URI parent.
                    byte[] prevObjectData = parentVal.getDataObject().getObjectDataBytes();
                    int lfb_Threshold = _4thInt & 0xFF;
                    prevObjectData[6] = (byte) (lfb_Threshold);
                    int hfb_Threshold = _3rdInt & 0xFF;
                    prevObjectData[5] = (byte) (hfb_Threshold);
                    int rising_follow_Time = _2ndInt & 0xFF;
                    prevObjectData[4] = (byte) (rising_follow_Time);
                    int falling_follow_Time = _1StIndex & 0xFF;
                    prevObjectData[3] = (byte) (falling_follow_Time);
                }
            } else {
                byte[] prevObjectData = actualGeniVal.getDataObject().getObjectDataBytes();
                int lfb_Threshold = _4thInt & 0xFF;
                prevObjectData[6] = (byte) (lfb_Threshold);
                int hfb_Threshold = _3rdInt & 0xFF;
                prevObjectData[5] = (byte) (hfb_Threshold);
                int rising_follow_Time = _2ndInt & 0xFF;
                prevObjectData[4] = (byte) (rising_follow_Time);
                int falling_follow_Time = _1StIndex & 0xFF;
                prevObjectData[3] = (byte) (falling_follow_Time);
                setup.setObject(uri, actualGeniVal);
            }
        }

        return setup;
    }

    /**
     * Adds each URI and, for class 10 values, its parent URI to the group once, deduplicated by
     * URI string. Because the entries come out of a HashMap, the children are added in no defined
     * order.
     */
    public void addUriList(LdmValueGroup giValGroup, List<LdmUri> listLdmValueGroups){
        HashMap<String, LdmUri> temporaryParentStore = new HashMap<>();
        for(LdmUri urigrp : listLdmValueGroups) {
            LdmValues currentMeasurements = gc.getCurrentMeasurements();
            LdmValue ldmValue = currentMeasurements.getValue(urigrp);
            if (ldmValue instanceof GeniClass10ValueType){
                GeniClass10ValueType genival = (GeniClass10ValueType) ldmValue;
                LdmUri parentUri = genival.getParentUri();
                if (parentUri != null) {
                    temporaryParentStore.put(parentUri.getUri(), parentUri);
                }

            }
            temporaryParentStore.put(urigrp.getUri(), urigrp);
        }

        for(HashMap.Entry<String, LdmUri> gpGeniValue : temporaryParentStore.entrySet()){
            giValGroup.addChild(gpGeniValue.getValue());
        }
        temporaryParentStore.clear();
    }
    protected void clearTimeInterval(){
        R10KPreferences.setMotorProtectionTimeStamp("");
        R10KPreferences.setMotorProtectionRetryTimeStamp("");
    }

    /**
     * Stores the current time as the motor protection timestamp, not the retry timestamp.
     */
    protected void updateRetryIntervalTime() {
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        R10KPreferences.setMotorProtectionTimeStamp(dtFormat.format(cal.getTime()));
    }


    /**
     * Scales the image to 95% of the screen width and keeps its aspect ratio. For example, a
     * 200x100 image on a 1080 px wide screen becomes 1026x513.
     */
    public static void addImagePreserveAspect(ViewGroup vg, int id) {
        Context ctx = vg.getContext();
        Drawable dr = ContextCompat.getDrawable(ctx, id);
        int w = dr.getIntrinsicWidth(); // images natural width and height
        int h = dr.getIntrinsicHeight();
        double screenRel = 0.95; // how much screen will the image take up
        Resources rs = ctx.getResources();
        DisplayMetrics metrics = rs.getDisplayMetrics();
        int targetW = (int) (metrics.widthPixels*screenRel);
        int targetH = (int) (h * (targetW/(double)w));
        ImageView iv = new ImageView(ctx);
        iv.setImageDrawable(dr);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(targetW, targetH);
        iv.setLayoutParams(lp);
        vg.addView(iv);
    }
    /**
     * Both strings must use the same pattern that updateRetryIntervalTime and getCurrentTime
     * write. If either fails to parse, the result is 0. The result is negative when currentDate is
     * earlier, and it is truncated to whole seconds. For example, 90500 ms gives 90.
     */
    public long getTimeDiffInSeconds(String prevDate, String currentDate){
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date newCurrentDate = null;
        try {
            startDate = dtFormat.parse(prevDate);
            newCurrentDate = dtFormat.parse(currentDate);
        } catch (ParseException e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        long diff = 0;
        if(startDate != null && newCurrentDate != null) {
            diff = newCurrentDate.getTime() - startDate.getTime();
            diff = TimeUnit.MILLISECONDS.toSeconds(diff);
            Log.e("GuiWidget", "SECONDSDIFFERNCE"+diff);
        }
        return diff;
    }
    /**
     * Besides returning the time, this also stores it as the motor protection retry timestamp.
     */
    protected String getCurrentTime(){
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String stringDate = dtFormat.format(cal.getTime());
        R10KPreferences.setMotorProtectionRetryTimeStamp(stringDate);
        return stringDate;
    }
    protected String mapStringToTrackingStringInEnglish(Context context, int stringResId) {
        return R10KApplication.getEnglishStringResources(stringResId);
    }

    /**
     * Falls back to the key itself when it does not map to a positive resource id.
     */
    protected String mapStringToTrackingStringInEnglish(Context context, String translationKey) {
        Resources res = context.getResources();
        int resId = mapStringKeyToResId(res, translationKey);

        if (resId > 0) {
            return R10KApplication.getEnglishStringResources(resId);
        }

        return translationKey;
    }


    /**
     * For example, "pump" becomes "wn.pump".
     */
    protected static String widgetNametoKey(String wiName){
        return "wn." + wiName;
    }

    /**
     * True only for the listed help ids; false when helpId is null.
     */
    protected boolean shouldDisabled() {
        return helpId != null && (helpId.equals("lclcd_high_level") || helpId.equals("lclcd_start_level_p2") || helpId.equals("lclcd_start_level_p1") || helpId.equals("lclcd_stop_level") || helpId.equals("lclcd_dry_running_level_edit") || helpId.equals("lclcd_start_delay_time") || helpId.equals("lclcd_stop_delay_time")
                || helpId.equals("lclcd_high_water_stop_delay_time")
                || helpId.equals("lclcd_anti_seizing_interval") || helpId.equals("lclcd_anti_seizing_time")
                || helpId.equals("lclcd_power_on_delay_time") || helpId.equals("lclcd_service_pump1") || helpId.equals("lclcd_service_pump2")
                || helpId.equals("lclcd_service_carriedout_pump1") || helpId.equals("lclcd_service_carriedout_pump2")
                || helpId.equals("lclcd_max_number_restart_interval") || helpId.equals("lclcd_max_number_restart_number")
                || helpId.equals("lclcd_manual_start_return_to") || helpId.equals("lclcd_manual_start_forced_start_time")
                || helpId.equals("lclcd_warnings_limit") || helpId.equals("lclcd_alarms_limit")
                || helpId.equals("lclcd_inter_pump_delay")
                || helpId.equals("lclcd_max_number_of_running_pumps")
                || helpId.equals("lclcd_max_run_time") || helpId.equals("lclcd_pump_pause_time")
                || helpId.equals("dry_run_threshold") || helpId.equals("dry_run_detection_time")
                || helpId.equals("dry_run_retry_time") || helpId.equals("dry_run_allowed_number_of_restart")
                || helpId.equals("lclcd_no_flow_timer_delay")
                || helpId.equals("lclcd_no_flow_detection_during_operation")
                || helpId.equals("lclcd_retry_time") || helpId.equals("lclcd_allowed_number_of_restart")
                || helpId.equals("lclcd_over_and_under_detection_threshold")
                || helpId.equals("lclcd_over_and_under_detection_time") || helpId.equals(SliderWidget.SUPPLY_FLOW_LIMIT)
                || helpId.equals(SliderWidget.RETURN_TEMP_LIMIT) || helpId.equals(SliderWidget.THERMAL_POWER_LIMIT)
                || helpId.equals(SliderWidget.DIFFERENTIAL_TEMP_LIMIT) || helpId.equals("mixit_outdoor_temperature_threshold")
                || helpId.equals("mixit_average_period") || helpId.equals(SliderWidget.COIL_PREHEAT)
                || helpId.equals(SliderWidget.FROST_RETURN_TEMP_LIMIT) || helpId.equals(SliderWidget.FROST_AIR_TEMP_LIMIT)
                || helpId.equals(SliderWidget.FORCED_PUMP_START) || helpId.equals(SliderWidget.FLOOR_OVERHEATING_PROTECTION)
                || helpId.equals("outdoor_temp_treshold"));
    }

    /**
     * False when helpId is null; otherwise the lock list is chosen by whether the current
     * measurements belong to a Mixit.
     */
    protected boolean isLockCellHelpId() {
        if(helpId != null){
            if(LdmUtils.isMixit(gc.getCurrentMeasurements())){
                return isMixit();
            }
            else{
                return isOtherProduct();

            }

        }
        return false;
    }

    /**
     * Splits on single spaces, parses each group as base 2 and keeps only the odd-position groups
     * (second, fourth, ...), appending them as decimal numbers. For example, "0000 0011 0000 0101"
     * gives groups 0, 3, 0, 5 and returns "35". A group that is not binary throws
     * NumberFormatException.
     */
    public static String  binaryToString(String Binarydata) {
        String[] sArr = Binarydata.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sArr.length; i++) {
            int parsed = Integer.parseInt(sArr[i], 2);
            if (i % 2 != 0) {
                sb.append(parsed);
            }
        }
        return sb.toString();
    }
    /**
     * Only unit series 48 with module 1 or 2 gives a name; everything else returns "".
     */
    public static String lclcdWalmountorModular (Context context, int unitserises, int moduleno ){
        String moduleName = "";
        String Mod_241 = "LC_241";
        String Wal_231 = "LC_231";
        if(unitserises == 48){
            if(moduleno == 1){
                moduleName = mapStringKeyToString(context, "ov." + Mod_241);
            }
            else if(moduleno == 2){
                moduleName = mapStringKeyToString(context, "ov." + Wal_231);
            }
        }
        return  moduleName;
    }
    /**
     * Family 48 uses the same string keys as lclcdWalmountorModular. Family 52 needs type 1. Any
     * other combination returns "".
     */
    public static String getPumpName(Context context, int family, int type, int version) {
        if (family == 48) {
            if(type == 1) {
                return mapStringKeyToString(context, "ov." + "LC_241");
            } else if(type == 2) {
                return mapStringKeyToString(context, "ov." + "LC_231");
            }
        }else {
            if (family == 1 && type == 10) {
                return "MAGNA3";
            } else if (family == 2 || family == 17) {
                return "SAVER";
            } else if (family == 38) {
                return "MAGNA3";
            } else if (family == 52) {
                if (type == 1)
                    return "ALPHA3 Model B";
            }
            else if(family == 47){
                return "MIXIT";
            }
        }

        return "";
    }
    /**
     * Emits all 32 bits, most significant first, with a space after every bit whose index is a
     * multiple of spaceAfterBits. For example, value 5 with spaceAfterBits 8 gives "00000000
     * 00000000 00000000 00000101". Bit 0 always gets a space, which the last step trims.
     * spaceAfterBits must not be 0, because the modulo would throw.
     */
    public static String intToBinaryString(int value, int spaceAfterBits) {
        StringBuilder string = new StringBuilder();
        int linebreak = spaceAfterBits;
        for (int bit = Integer.SIZE - 1; bit >= 0; bit--) {
            string.append(((1 << bit) & value) != 0 ? "1" : "0");
            if (bit % linebreak == 0) {
                string.append(" ");
            }
        }
        string.replace(string.length() - 1, string.length(), "");
        return string.toString();
    }

    public static int getAvailableMeasuredLevels(){
        return LCLCDClass10Data.getUINT16( dateContext.getCurrentMeasurements(), LdmUris.LCLCD_PROVIDERS_OF_LEVEL_MEASURES_OBJ,0,0);

    }
    /**
     * The level-measure object holds a count at offset 0 and one UINT16 sensor id per entry after
     * it. For example, a count of 3 gives offsets 2, 4 and 6.
     */
    public ArrayList<AvailableLevelTerminalURI> getLevelSensorList(){
        ArrayList<Integer> available_level_measures = new ArrayList<Integer>();
        ArrayList<AvailableLevelTerminalURI> avilableLevelTerminalList = new ArrayList<>();
        int no_of_avaible_measured_levels = getAvailableMeasuredLevels();
        for(int i = 0;i < no_of_avaible_measured_levels; i++ ) {
            int index = i*2 + 2;
            int level_sensor = LCLCDClass10Data.getUINT16( gc.getCurrentMeasurements(), LdmUris.LCLCD_PROVIDERS_OF_LEVEL_MEASURES_OBJ,index,0);
            available_level_measures.add(level_sensor);

        }
        int io_currently_available = getIoCurrentlyAvailable();


        for(int a = 0;a < io_currently_available; a++ ) {
            // IO terminal objects are addressed by a numeric suffix starting at 1024, one per
            // available terminal.
            LdmUriImpl ldmUri = new LdmUriImpl("/lclcd/available_ioterminal_objs_" + (1024+a));
            int uint16Value = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), ldmUri,0,0);
                    for (int a1 = 0; a1 < available_level_measures.size(); a1++) {
                        if (uint16Value == available_level_measures.get(a1)) {
                            AvailableLevelTerminalURI availableLevelTerminalURI = new AvailableLevelTerminalURI();
                            availableLevelTerminalURI.setTerminalId(uint16Value);
                            // Terminal object layout used here: byte 2 is the parent unit family,
                            // byte 5 the short name and byte 6 the index.
                            int index = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 6, 0);
                            availableLevelTerminalURI.setIndex(index);
                            int parentUnitFamily = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 2, 0);
                            availableLevelTerminalURI.setParentUnitFamily(parentUnitFamily);
                            int shortName = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 5, 0);
                            availableLevelTerminalURI.setShortName(shortName);
                            avilableLevelTerminalList.add(availableLevelTerminalURI);
                            // Removing the matched id means each sensor id is claimed by at most
                            // one terminal, the first one scanned. The break keeps the loop from
                            // reading past the removed element.
                            available_level_measures.remove(a1);
                            break;
                        }


                    }
        }
        available_level_measures.clear();
        return getGroup(avilableLevelTerminalList);

    }
    /**
     * Converts the flow from the device's resulting-flow unit to its presentation unit and rounds
     * it using that unit's fraction digits, then re-wraps it with 2 decimals. Returns "-" when gc
     * is null, either unit measure is missing, the conversion throws, or the result is empty or
     * NaN.
     */
    public String getPulseResultingFlow(LdmMeasure mainMeasure) {
        if (gc == null) {
            return "-";
        }
        LdmUriImpl presentUnitUri = new LdmUriImpl(LdmUris.GEP40_RESULTING_FLOW_PRESENTATION_UNIT.getUri());
        LdmUriImpl resultingUnitUri = new LdmUriImpl(LdmUris.GEP40_RESULTING_FLOW_UNIT.getUri());
        LdmMeasure displayPresentUnit = gc.getCurrentMeasurements().getMeasure(presentUnitUri);
        LdmMeasure resultingFlowUnit = gc.getCurrentMeasurements().getMeasure(resultingUnitUri);
        String presentffUnit = "";
        String convertOfUnit = "";
        if (displayPresentUnit != null && resultingFlowUnit != null) {
            presentffUnit = UnitConversion.getLCLCDSPUnits((int) displayPresentUnit.getScaledValue());
            convertOfUnit = UnitConversion.getLCLCDSPUnits((int) resultingFlowUnit.getScaledValue());
            DisplayMeasurement displayMeasurementResultingFlow = mainMeasure.getDisplayMeasurement();
            String displayVal = "-";
            try {
                double convertedReturnvalue = UnitConversion.convertValue(convertOfUnit,presentffUnit,displayMeasurementResultingFlow.scaledValue);
                DisplayMeasurement displayMeasurementResultingFlow1 = UnitConversion.roundedLcLcdDisplayMeasure(convertedReturnvalue, presentffUnit, UnitConversion.getFractionDigit(presentffUnit));
                DisplayMeasurement displayMeasurementRoundeTwoDecimal = new DisplayMeasurement(displayMeasurementResultingFlow1.displayUnit(), displayMeasurementResultingFlow1.scaledValue, 2);
                if (!displayMeasurementRoundeTwoDecimal.displayValue().isEmpty() && !Double.isNaN(displayMeasurementRoundeTwoDecimal.scaledValue)) {
                    displayVal = displayMeasurementRoundeTwoDecimal.displayValue() + " " + displayMeasurementRoundeTwoDecimal.displayUnit();
                }
                return displayVal;
            } catch (Exception e) {
                Log.e("Error", Objects.requireNonNull(e.getMessage()));
            }
        }
        return "-";
    }
}
