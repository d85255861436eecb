/*
 * Holds setpoint-assist state in static fields that any screen can read or write, so values chosen
 * on one screen survive until they are cleared. resetValues and resetSetpoint each clear a
 * different subset of that state. A lazily created single instance keeps only the degree-unit
 * string, which lives apart from the static fields.
 */
package com.obnefen.r10k.gui.mixit.setpoint;

import com.obnefen.r10k.ldm.LdmUri;

import java.util.HashMap;

public class SetPointUtil {

    public static float CANVAS_HEIGHT;
    public static int ANALOG_SIGNAL_TYPE;
    public static int SETPOINT_SOURCE;
    public static int REMOTE_BUS_MODE;
    public static int REMOTE_DEVICEOBJ_ADDRESS;
    public static int REMOTE_STOPBIT;
    public static int REMOTE_PARITY;
    public static int LOCAL_FIXED_SETPOINT;
    public static int OUTDOOR_TEMPERATURE_TYPE;
    public static int OUTDOOR_TEMP_BUSMODE;
    public static int OUTDOOR_TEMP_PARITY;
    public static int OUTDOOR_TEMP__DEVICEOBJ_ADDRESS;
    public static int OUTDOOR_TEMP_STOPBITS;
    public static int ADDRSTEP;
    public static boolean mTwoPointMinusGraph;
    public static boolean isEventSchedule;
    public static boolean issetpointAssist;
    public static boolean isSensorSetup;
    /**
     * The initial capacity of 6 only sizes the map at the start; the map still grows past six
     * entries.
     */
    public static HashMap<Integer, String> SETPOINT_VALUES = new HashMap<Integer, String>(6);
    protected static HashMap<Integer, String> OUTDOOR_SETPOINT_VALUES = new HashMap<Integer, String>(5);
    /**
     * ApplicationHydraulics1UI stores the preselected application row index here as a string.
     * resetValues does not clear this map.
     */
    public static HashMap<LdmUri, String> AssistUriKeyValue = new HashMap<LdmUri, String>();
    public static HashMap<LdmUri, String> AssistUriKeyValue_class10 = new HashMap<LdmUri, String>();
    public static HashMap<LdmUri, Object> AssistUri_selobj = new HashMap<LdmUri, Object>();
    public static String BAUD_RATE = "";

    private String unitDegree;
    private static SetPointUtil mInstance = null;

    /**
     * The instance is built on the first call and the same one is returned after that, so a unit
     * set through setUnitDegree stays in place for later callers.
     */
    public static SetPointUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SetPointUtil();
        }
        return mInstance;
    }

    /**
     * Clears the signal, bus, outdoor-temperature and address settings, the two value maps and the
     * selection map. It leaves CANVAS_HEIGHT, SETPOINT_SOURCE, REMOTE_BUS_MODE, the three is*
     * flags and AssistUriKeyValue unchanged.
     */
    public static void resetValues() {
        ANALOG_SIGNAL_TYPE = 0;
        BAUD_RATE = "";
        REMOTE_PARITY = 0;
        REMOTE_STOPBIT = 0;
        REMOTE_DEVICEOBJ_ADDRESS = 0;
        mTwoPointMinusGraph = false;
        LOCAL_FIXED_SETPOINT = 0;
        OUTDOOR_TEMPERATURE_TYPE = 0;
        OUTDOOR_TEMP_BUSMODE = 0;
        OUTDOOR_TEMP_PARITY = 0;
        OUTDOOR_TEMP_STOPBITS = 0;
        OUTDOOR_TEMP__DEVICEOBJ_ADDRESS = 0;
        SETPOINT_VALUES.clear();
        OUTDOOR_SETPOINT_VALUES.clear();
        AssistUri_selobj.clear();
        AssistUriKeyValue_class10.clear();
        ADDRSTEP=0;
    }

    /**
     * Clears only the two setpoint value maps and SETPOINT_SOURCE; the other static settings stay
     * as they are.
     */
    public static void resetSetpoint() {
        SETPOINT_VALUES.clear();
        OUTDOOR_SETPOINT_VALUES.clear();
        SETPOINT_SOURCE=0;
    }

    public enum OUTDOOR_TEMP {
        wn_pt1000, ov_o0_10v, wn_Fieldbus
    }

    public String getUnitDegree() {
        return unitDegree;
    }

    public void setUnitDegree(String UNIT_DEGREES) {
        unitDegree = UNIT_DEGREES;
    }
}
