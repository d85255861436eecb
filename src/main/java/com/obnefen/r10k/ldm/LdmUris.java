/*
 * Gives each data-model entry the app uses a named, shared address, so callers pass objects
 * instead of spelling paths. Each address field wraps one slash-separated path in an LdmUriImpl.
 * Java runs these initialisers once, top to bottom, when the class is first used, which is why
 * MIXIT_CALENDAR_URIS can reuse the calendar fields that appear before it. Alongside the paths sit
 * a string prefix and two rotation values, 0 and 1. The four static methods either compare an
 * address with OPERATINGHOURS or POWERONTIMECOUNTER, or read an LdmValues snapshot through
 * LdmUtils to choose a reference or setpoint address. Several paths appear under more than one
 * name, and each name holds its own instance.
 */
package com.obnefen.r10k.ldm;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Shared addresses of data-model entries. Every field is public static final and is created once,
 * when the class is initialised. Each literal is the only place its path is spelled, so editing it
 * moves every user of the constant to a different entry.
 * Holds one shared LdmUri per device path, each built once when the class loads and never
 * reassigned. Callers address values through these constants, so editing a path string changes
 * which value every user reads or writes.
 * Fixed paths into the LDM tree, one shared constant per path. Each LdmUriImpl is built once, when
 * this class is initialised, so every caller gets the same instance. A path may appear under more
 * than one name.
 * Holds the fixed LDM paths the app reads and writes, plus helpers that choose among them. It has
 * only static members and a private constructor, so it is never instantiated.
 */
public class LdmUris
{
	/**
	 * This is a compile-time constant string, so Java copies its value into every class that uses
	 * it when that class is compiled. A change here reaches those callers only after they are
	 * recompiled. SAVER_SEARCH_TIME_CMD writes the same leading text into its own literal and does
	 * not follow edits to this field.
	 */
	public static final String CSV_PREFIX = "/mobilitygrf";

	/**
	 * The motor rotates clock wise, which is often called forward direction.
	 */
	public static final int MOTOR_DIRECTION_OF_ROTATION_CW = 0;

	/**
	 * The motor rotates counter clock wise, which is often called reverse direction.
	 */
	public static final int MOTOR_DIRECTION_OF_ROTATION_CCW = 1;

	/**
	 * K0 to K5 address six sibling entries whose path suffix runs 0 to 5 in step with the name, so
	 * K3 reads qh_max_curve_3. Any code that pairs these constants with an index relies on the
	 * name digit and the path digit staying equal.
	 */
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K0 = new LdmUriImpl("/Operation/Pump/qh_max_curve_0");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K1 = new LdmUriImpl("/Operation/Pump/qh_max_curve_1");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K2 = new LdmUriImpl("/Operation/Pump/qh_max_curve_2");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K3 = new LdmUriImpl("/Operation/Pump/qh_max_curve_3");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K4 = new LdmUriImpl("/Operation/Pump/qh_max_curve_4");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K5 = new LdmUriImpl("/Operation/Pump/qh_max_curve_5");
	/**
	 * This entry lives under /Operation/Pump. H_MAX_UPE and H_MAX_PROP_MGE both use /Pump/h_max,
	 * so the three names reach two different entries, not one.
	 */
	public static final LdmUri ASSIST_PROPORTIONAL_H_MAX = new LdmUriImpl("/Operation/Pump/h_max");

	// user defined low flow stop value
	public static final LdmUri USER_DEFINED = new LdmUriImpl("/is/LowFlowStop/lfs/user_defined");
	/**
	 * The two low-flow-stop entries sit in unrelated branches, /is/LowFlowStop and
	 * /Pump/LowFlowStop, and their last segments differ as well. They are two distinct paths, not
	 * a parent and its child.
	 */
	public static final LdmUri USER_DEFINED_CUST = new LdmUriImpl("/Pump/LowFlowStop/lfs_q_lim_cust");

	/**
	 * The switch time is a leaf of /Pump/multi, the branch that also holds TPMODEURI,
	 * MASTER_GENI_ADDR and the master and slave status flags declared further down.
	 */
	public static final LdmUri ASSIST_ALTERNATING = new LdmUriImpl("/Pump/multi/tp_switch_time");

	/**
	 * This holds the same path as CONTROLMODE, /Operation/ControlMode, and MIXIT_CONTROLMODE is
	 * that path plus /Parent. Editing any one of these three literals separates it from the
	 * others, so change them together.
	 */
	public static final LdmUri HM2000_CONTROL_MODE = new LdmUriImpl("/Operation/ControlMode");

	/**
	 * Single-phase and three-phase-with-FE are two separate entries under /mp204, not one value
	 * with two states, so each carries its own value.
	 */
	public static final LdmUri MP204_IS1PHASE = new LdmUriImpl("/mp204/is1Phase");
	public static final LdmUri MP204_IS3PHASEWITHFE = new LdmUriImpl("/mp204/is3PhaseWithFE");
	/**
	 * MP204_NORM ends in v_norm, while the voltage readings further down use v_line and v_phase.
	 * These are three different entries.
	 */
	public static final LdmUri MP204_NORM = new LdmUriImpl("/mp204/v_norm");
	/**
	 * This is the only cu300 entry. The cu301 and cu36x groups use their own prefixes, so a cu300
	 * path cannot be built from theirs.
	 */
	public static final LdmUri CU300_EXT_SETPOINT = new LdmUriImpl("/cu300/contr_config/ext_setpoint_toggle");

    /**
     * The line current reading has its maximum limits named after it: i_line_max_alarm and
     * i_line_max_warn. The minimum limits drop the line part and are i_min_alarm and i_min_warn,
     * so they cannot be found by appending _min_alarm to the reading's path.
     */
    public static final LdmUri MP204_AVG_CURRENT = new LdmUriImpl("/mp204/i_line");
    public static final LdmUri MP204_MAX_ALARM = new LdmUriImpl("/mp204/i_line_max_alarm");
    public static final LdmUri MP204_MAX_WARN = new LdmUriImpl("/mp204/i_line_max_warn");

    public static final LdmUri MP204_MIN_ALARM = new LdmUriImpl("/mp204/i_min_alarm");
    public static final LdmUri MP204_MIN_WARN = new LdmUriImpl("/mp204/i_min_warn");


    
    /**
     * This shares the /Operation/limit_exc/1 branch with SAVER_EVENT_ACTIONSETUP, which sits under
     * its action child. The SP limit-exceeded entries use a separate /sp/limit_exceeded_1_conf_obj
     * branch.
     */
    public static final LdmUri LIMIT_EXE = new LdmUriImpl("/Operation/limit_exc/1/source");
    
    /**
     * The Source entries for the two Pt100 inputs pair with PT100_INPUT1_VALUE and
     * PT100_INPUT2_VALUE. Each pair differs only in the last segment, Value instead of Source.
     */
    public static final LdmUri PT100_INPUT1 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/1/Source");
    public static final LdmUri PT100_INPUT2 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/2/Source");
    
    /**
     * These are sixteen consecutive log configuration entries. Each name ends in the same number
     * as its path, from 1159 through 1174, so adding or renaming one means keeping name and path
     * number matched.
     */
    public static final LdmUri LogConfig_1159 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1159");
    public static final LdmUri LogConfig_1160 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1160");
    public static final LdmUri LogConfig_1161 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1161");
    public static final LdmUri LogConfig_1162 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1162");
    public static final LdmUri LogConfig_1163 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1163");
    public static final LdmUri LogConfig_1164 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1164");
    public static final LdmUri LogConfig_1165 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1165");
    public static final LdmUri LogConfig_1166 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1166");
    public static final LdmUri LogConfig_1167 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1167");
    public static final LdmUri LogConfig_1168 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1168");
    public static final LdmUri LogConfig_1169 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1169");
    public static final LdmUri LogConfig_1170 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1170");
    public static final LdmUri LogConfig_1171 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1171");
    public static final LdmUri LogConfig_1172 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1172");
    public static final LdmUri LogConfig_1173 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1173");
    public static final LdmUri LogConfig_1174 = new LdmUriImpl("/sp/userConfigLog/logConfigObj/1174");
    
    // Uri for logname
    public static final LdmUri LogName_1191 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1191");
    /**
     * Together with LogName_1191 above, these run in steps of two, 1191, 1193 and so on up to
     * 1231, which makes twenty-one entries. Each name suffix equals the path's last segment, and
     * the even numbers in between have no constant. log_name further down uses a different branch
     * even though its segment also contains 1191.
     */
    public static final LdmUri LogName_1193 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1193");
    public static final LdmUri LogName_1195 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1195");
    public static final LdmUri LogName_1197 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1197");
    public static final LdmUri LogName_1199 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1199");
    public static final LdmUri LogName_1201 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1201");
    public static final LdmUri LogName_1203 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1203");
    public static final LdmUri LogName_1205 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1205");
    public static final LdmUri LogName_1207 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1207");
    public static final LdmUri LogName_1209 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1209");
    public static final LdmUri LogName_1211 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1211");
    public static final LdmUri LogName_1213 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1213");
    public static final LdmUri LogName_1215 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1215");
    public static final LdmUri LogName_1217 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1217");
    public static final LdmUri LogName_1219 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1219");
    public static final LdmUri LogName_1221 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1221");
    public static final LdmUri LogName_1223 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1223");
    public static final LdmUri LogName_1225 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1225");
    public static final LdmUri LogName_1227 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1227");
    public static final LdmUri LogName_1229 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1229");
    public static final LdmUri LogName_1231 = new LdmUriImpl("/sp/userConfigLog/logNameObj/1231");
    
    /**
     * cos_phi and its four limits follow the reading_max_alarm, _max_warn, _min_alarm, _min_warn
     * pattern. For this reading, every limit path is the reading path with a suffix appended.
     */
    public static final LdmUri MP204_COSPHI = new LdmUriImpl("/mp204/cos_phi");
    public static final LdmUri MP204_COSPHI_MAX_ALARM = new LdmUriImpl("/mp204/cos_phi_max_alarm");
    public static final LdmUri MP204_COSPHI_MAX_WARN = new LdmUriImpl("/mp204/cos_phi_max_warn");
    public static final LdmUri MP204_COSPHI_MIN_ALARM = new LdmUriImpl("/mp204/cos_phi_min_alarm");
    public static final LdmUri MP204_COSPHI_MIN_WARN = new LdmUriImpl("/mp204/cos_phi_min_warn");
    /**
     * The averaged voltage v_line and the per-phase v_phase read by MP204_VOLTAGE are separate
     * entries. The voltage limits hang off v rather than v_line: v_max_alarm, v_max_warn,
     * v_min_alarm and v_min_warn.
     */
    public static final LdmUri MP204_AVG_VOLTAGE = new LdmUriImpl("/mp204/v_line");
    public static final LdmUri MP204_VOLTAGE_MAX_ALARM = new LdmUriImpl("/mp204/v_max_alarm");
    public static final LdmUri MP204_VOLTAGE_MAX_WARN = new LdmUriImpl("/mp204/v_max_warn");
    public static final LdmUri MP204_VOLTAGE_MIN_ALARM = new LdmUriImpl("/mp204/v_min_alarm");
    public static final LdmUri MP204_VOLTAGE_MIN_WARN = new LdmUriImpl("/mp204/v_min_warn");
    public static final LdmUri MP204_VOLTAGE = new LdmUriImpl("/mp204/v_phase");
    /**
     * MP204_PT_SENSOR reads t_mo2 and MP204_TEMPCON reads t_mo1. The constant names do not carry
     * the 1 and 2, so match them by path. Both temperatures have maximum limits only.
     */
    public static final LdmUri MP204_PT_SENSOR = new LdmUriImpl("/mp204/t_mo2");
    public static final LdmUri MP204_TPT_SENSOR_MAX_ALARM = new LdmUriImpl("/mp204/t_mo2_max_alarm");
    public static final LdmUri MP204_TPT_SENSOR_MAX_WARN = new LdmUriImpl("/mp204/t_mo2_max_warn");
    public static final LdmUri MP204_TEMPCON = new LdmUriImpl("/mp204/t_mo1");
    public static final LdmUri MP204_TEMPCON_MAX_ALARM = new LdmUriImpl("/mp204/t_mo1_max_alarm");
    public static final LdmUri MP204_TEMPCON_MAX_WARN = new LdmUriImpl("/mp204/t_mo1_max_warn");
    /**
     * The current unbalance reading i_asym follows the plain suffix pattern and has maximum limits
     * only.
     */
    public static final LdmUri MP204_CURRENT_UNBALANCE = new LdmUriImpl("/mp204/i_asym");
    public static final LdmUri MP204_CURRENT_UNBALANCE_MAX_ALARM = new LdmUriImpl("/mp204/i_asym_max_alarm");
    public static final LdmUri MP204_CURRENT_UNBALANCE_MAX_WARN = new LdmUriImpl("/mp204/i_asym_max_warn");
    /**
     * Both capacitor readings have only minimum limits, c_start_min_* and c_run_min_*, the mirror
     * image of the temperature entries above.
     */
    public static final LdmUri MP204_START_CAPACITOR = new LdmUriImpl("/mp204/c_start");
    public static final LdmUri MP204_START_CAPACITOR_MIN_ALARM = new LdmUriImpl("/mp204/c_start_min_alarm");
    public static final LdmUri MP204_START_CAPACITOR_MIN_WARN = new LdmUriImpl("/mp204/c_start_min_warn");
    public static final LdmUri MP204_RUN_CAPACITOR = new LdmUriImpl("/mp204/c_run");
    public static final LdmUri MP204_RUN_CAPACITOR_MIN_ALARM = new LdmUriImpl("/mp204/c_run_min_alarm");
    public static final LdmUri MP204_RUN_CAPACITOR_MIN_WARN = new LdmUriImpl("/mp204/c_run_min_warn");
   
    /**
     * Insulation resistance also has minimum limits only, under the r_insulation prefix.
     */
    public static final LdmUri MP204_INSULATION_RESISTANCE = new LdmUriImpl("/mp204/r_insulation");
    public static final LdmUri MP204_INSULATION_RESISTANCE_MIN_ALARM = new LdmUriImpl("/mp204/r_insulation_min_alarm");
    public static final LdmUri MP204_INSULATION_RESISTANCE_MIN_WARN = new LdmUriImpl("/mp204/r_insulation_min_warn");
    
    /**
     * This is the only /magna3 entry in this group. REDWOLF_FE_SOFTVER1 and GSC2_VER_SUPPORT on
     * the next lines use unrelated branches.
     */
    public static final LdmUri REDWOLF_FE_SOFTVER_POSITIVE = new LdmUriImpl("/magna3/supports_controller_params_positive");
    /**
     * This holds the same path as MAGNA1_OLD_CHECK. REDWOLF_FE_SOFTVER, declared further down,
     * drops the _gsc suffix and is a different entry.
     */
    public static final LdmUri REDWOLF_FE_SOFTVER1 = new LdmUriImpl("/ProductAndProductionRelated/software_name1_gsc");
    /**
     * GSC2_VER_SUPPORT is the only entry under /gsc.
     */
    public static final LdmUri GSC2_VER_SUPPORT = new LdmUriImpl("/gsc/ver/support");
    
    /**
     * The sqflex group mixes a volume offset, two speed entries (speed_max_read and speed_max_hi),
     * and the mainstatus entry behind IS_PUMP_RUNNING_SQFLEX. The names do not line up with the
     * path segments in order, so pair them by path.
     */
    public static final LdmUri SQFLEX_VOLUME_OFFSET = new LdmUriImpl("/sqflex/volume_offset_hi");
    public static final LdmUri SQFLEX_SPEED_MAXREAD = new LdmUriImpl("/sqflex/speed_max_read");
    public static final LdmUri IS_PUMP_RUNNING_SQFLEX = new LdmUriImpl("/sqflex/status/mainstatus");
    public static final LdmUri SQFLEX_SPEED_MAXHI = new LdmUriImpl("/sqflex/speed_max_hi");
    
    /**
     * Multi-pump slots 1 to 4 each have is_present, AlarmCode and WarningCode under /mp/pumpN. The
     * slot number appears both in the name suffix and in the path. Slots 1 and 2 also have MAGNA_
     * variants with different paths.
     */
    public static final LdmUri MULTIPUMP_AVAIABLE1 = new LdmUriImpl("/mp/pump1/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE1 = new LdmUriImpl("/mp/pump1/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE1 = new LdmUriImpl("/mp/pump1/WarningCode");
    /**
     * The MAGNA slot-1 alarm and warning entries point at the plain single-pump paths, the same
     * ones ALARM_CODE and WARNING_CODE use. Slot 2 prefixes those paths with /multi/slave, so
     * /Operation/Alarm/AlarmCode becomes /multi/slave/Operation/Alarm/AlarmCode.
     */
    public static final LdmUri MAGNA_MULTIPUMP_ALARMCODE1 = new LdmUriImpl("/Operation/Alarm/AlarmCode");
    public static final LdmUri MAGNA_MULTIPUMP_WARNINGCODE1 = new LdmUriImpl("/Operation/Warning/WarningCode");
    public static final LdmUri MULTIPUMP_AVAIABLE2 = new LdmUriImpl("/mp/pump2/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE2 = new LdmUriImpl("/mp/pump2/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE2 = new LdmUriImpl("/mp/pump2/WarningCode");
    /**
     * This path is /multi/slave followed by the ALARM_CODE path. The same prefix rule produces
     * MAGNA_MULTIPUMP_WARNINGCODE2, MAGNA_MULTIPUMP_SPEED2 and MULTIPUMP_FLOWRATE.
     */
    public static final LdmUri MAGNA_MULTIPUMP_ALARMCODE2 = new LdmUriImpl("/multi/slave/Operation/Alarm/AlarmCode");
    public static final LdmUri MAGNA_MULTIPUMP_WARNINGCODE2 = new LdmUriImpl("/multi/slave/Operation/Warning/WarningCode");
    public static final LdmUri MULTIPUMP_AVAIABLE3 = new LdmUriImpl("/mp/pump3/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE3 = new LdmUriImpl("/mp/pump3/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE3 = new LdmUriImpl("/mp/pump3/WarningCode");
    public static final LdmUri MULTIPUMP_AVAIABLE4 = new LdmUriImpl("/mp/pump4/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE4 = new LdmUriImpl("/mp/pump4/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE4 = new LdmUriImpl("/mp/pump4/WarningCode");
    
    /**
     * Speeds for /mp slots 1 to 4 end in Speed with a capital S, matching AlarmCode and
     * WarningCode in the same branch.
     */
    public static final LdmUri MULTIPUMP_SPEED1 = new LdmUriImpl("/mp/pump1/Speed");
    public static final LdmUri MULTIPUMP_SPEED2 = new LdmUriImpl("/mp/pump2/Speed");
    public static final LdmUri MULTIPUMP_SPEED3 = new LdmUriImpl("/mp/pump3/Speed");
    public static final LdmUri MULTIPUMP_SPEED4 = new LdmUriImpl("/mp/pump4/Speed");
    /**
     * This holds the same path as MOTOR_SPEED, /Motor/Speed, so slot 1 of a MAGNA pair reads the
     * pump's own motor speed entry. MAGNA_MULTIPUMP_SPEED2 is the /multi/slave copy of that path.
     */
    public static final LdmUri MAGNA_MULTIPUMP_SPEED1 = new LdmUriImpl("/Motor/Speed");
    public static final LdmUri MAGNA_MULTIPUMP_SPEED2 = new LdmUriImpl("/multi/slave/Motor/Speed");
    
    /**
     * Master and slave status are two separate tp_status leaves under /Pump/multi, so each role is
     * read from its own entry. IS_MULTI_PUMP_MEMBER further down is a third leaf of the same kind.
     */
    public static final LdmUri IS_REDWOLF_MULTIPUMP = new LdmUriImpl("/Pump/multi/tp_status_is_tp_master_pump");
    public static final LdmUri IS_REDWOLF_MULTI_SLAVE_PUMP = new LdmUriImpl("/Pump/multi/tp_status_is_tp_slave_pump");

    /**
     * The offsets for the internal and external temperature sensors are sibling leaves under
     * /temperature_offset.
     */
    public static final LdmUri INTERNAL_TEMPERATURE_OFFSET = new LdmUriImpl("/temperature_offset/internal_sensor");
    public static final LdmUri EXTERNAL_TEMPERATURE_OFFSET = new LdmUriImpl("/temperature_offset/external_sensor");
    
    /**
     * This holds the same path as MAGNA1_MAGNA3_SAVER_IS_MULTIPUMP, declared later. The two names
     * reach one entry only while their literals stay equal.
     */
    public static final LdmUri IS_MAGNA1_MAGNA3_SAVER_MULTIPUMP = new LdmUriImpl("/pump/saver_or_magna3_or_magna1/Is_multipump");
    /**
     * The MAGNA1 pair uses /multipump/pumpN with lower-case leaves (alarm_code, warning_code,
     * speed), unlike the /mp/pumpN entries above. Their paths therefore cannot be built by
     * swapping the prefix alone.
     */
    public static final LdmUri MAGNA1_MULTIPUMP_ALARMCODE1 = new LdmUriImpl("/multipump/pump1/alarm_code");
    public static final LdmUri MAGNA1_MULTIPUMP_WARNINGCODE1 = new LdmUriImpl("/multipump/pump1/warning_code");
    public static final LdmUri MAGNA1_MULTIPUMP_ALARMCODE2 = new LdmUriImpl("/multipump/pump2/alarm_code");
    public static final LdmUri MAGNA1_MULTIPUMP_WARNINGCODE2 = new LdmUriImpl("/multipump/pump2/warning_code");
    public static final LdmUri MAGNA1_MULTIPUMP_SPEED1 = new LdmUriImpl("/multipump/pump1/speed");
    public static final LdmUri MAGNA1_MULTIPUMP_SPEED2 = new LdmUriImpl("/multipump/pump2/speed");
    
    /**
     * MODULE reads mp_active_master_addr, while MASTER_GENI_ADDR reads mp_master_addr. The two
     * differ by one word and are separate entries.
     */
    public static final LdmUri MODULE = new LdmUriImpl("/Pump/multi/mp_active_master_addr");

    /**
     * CU36x pumps p1 to p6 each get is_present, pumping_mode and pump_control_source, and the
     * PUMPn in each name equals pn in the path. Only pump 1 has an alarm-status constant.
     */
    public static final LdmUri CU362_PUMP1_AVAIABLE = new LdmUriImpl("/cu36x/p1/is_present");
    public static final LdmUri CU362_PUMP2_AVAIABLE = new LdmUriImpl("/cu36x/p2/is_present");
    public static final LdmUri CU362_PUMP3_AVAIABLE = new LdmUriImpl("/cu36x/p3/is_present");
    public static final LdmUri CU362_PUMP4_AVAIABLE = new LdmUriImpl("/cu36x/p4/is_present");
    public static final LdmUri CU362_PUMP5_AVAIABLE = new LdmUriImpl("/cu36x/p5/is_present");
    public static final LdmUri CU362_PUMP6_AVAIABLE = new LdmUriImpl("/cu36x/p6/is_present");
    /**
     * The status and controlled-by entries of a pump share its mode_and_connect child. is_present
     * sits one level higher, directly under the pump.
     */
    public static final LdmUri CU362_PUMP1_STATUS = new LdmUriImpl("/cu36x/p1/mode_and_connect/pumping_mode");
    public static final LdmUri CU362_PUMP2_STATUS = new LdmUriImpl("/cu36x/p2/mode_and_connect/pumping_mode");
    public static final LdmUri CU362_PUMP3_STATUS = new LdmUriImpl("/cu36x/p3/mode_and_connect/pumping_mode");
    public static final LdmUri CU362_PUMP4_STATUS = new LdmUriImpl("/cu36x/p4/mode_and_connect/pumping_mode");
    public static final LdmUri CU362_PUMP5_STATUS = new LdmUriImpl("/cu36x/p5/mode_and_connect/pumping_mode");
    public static final LdmUri CU362_PUMP6_STATUS = new LdmUriImpl("/cu36x/p6/mode_and_connect/pumping_mode");
    public static final LdmUri CU362_PUMP1_CONTROLlEDBY = new LdmUriImpl("/cu36x/p1/mode_and_connect/pump_control_source");
    public static final LdmUri CU362_PUMP2_CONTROLlEDBY = new LdmUriImpl("/cu36x/p2/mode_and_connect/pump_control_source");
    public static final LdmUri CU362_PUMP3_CONTROLlEDBY = new LdmUriImpl("/cu36x/p3/mode_and_connect/pump_control_source");
    public static final LdmUri CU362_PUMP4_CONTROLlEDBY = new LdmUriImpl("/cu36x/p4/mode_and_connect/pump_control_source");
    public static final LdmUri CU362_PUMP5_CONTROLlEDBY = new LdmUriImpl("/cu36x/p5/mode_and_connect/pump_control_source");
    public static final LdmUri CU362_PUMP6_CONTROLlEDBY = new LdmUriImpl("/cu36x/p6/mode_and_connect/pump_control_source");
    public static final LdmUri CU362_PUMP1_ALARM_STATUS = new LdmUriImpl("/cu36x/p1/mode_and_connect/pump_alarm_status");
    /**
     * The water level and depth entries sit under /cu36x/pit, not under any pump.
     */
    public static final LdmUri CU362_ACTUAL_WATER = new LdmUriImpl("/cu36x/pit/water_level");
    public static final LdmUri CU362_PIT_DEPTH = new LdmUriImpl("/cu36x/pit/depth");
    
    /**
     * The LCLCD entries cover two pumps only. Each pump-specific path ends in pump1 or pump2, or
     * carries PUMP1 or PUMP2 in upper case as the command entries below do.
     */
    public static final LdmUri LCLCD_MOTOR_PRESENT_OBJ_PUMP1 = new LdmUriImpl("/lclcd/motors_present_obj/pump1");
    public static final LdmUri LCLCD_MOTOR_PRESENT_OBJ_PUMP2 = new LdmUriImpl("/lclcd/motors_present_obj/pump2");
    
    /**
     * Each pump has three command entries with AUTO, ON and OFF in the path. The names use START
     * and STOP for ON and OFF, so match a command by its path.
     */
    public static final LdmUri LCLCD_CMD_AUTO_P1 	= new LdmUriImpl("/lclcd/CMD_PUMP1_AUTO");
    public static final LdmUri LCLCD_CMD_AUTO_P2  	= new LdmUriImpl("/lclcd/CMD_PUMP2_AUTO");
    public static final LdmUri LCLCD_CMD_START_P1 	= new LdmUriImpl("/lclcd/CMD_PUMP1_ON");
    public static final LdmUri LCLCD_CMD_START_P2 	= new LdmUriImpl("/lclcd/CMD_PUMP2_ON");
    public static final LdmUri LCLCD_CMD_STOP_P1 	= new LdmUriImpl("/lclcd/CMD_PUMP1_OFF");
    public static final LdmUri LCLCD_CMD_STOP_P2 	= new LdmUriImpl("/lclcd/CMD_PUMP2_OFF");
    /**
     * The serviced flags follow the same upper-case path style as the commands, directly under
     * /lclcd.
     */
    public static final LdmUri LCLCD_PUMP1_SERVICED = new LdmUriImpl("/lclcd/PUMP1_SERVICED");
    public static final LdmUri LCLCD_PUMP2_SERVICED = new LdmUriImpl("/lclcd/PUMP2_SERVICED");
    
    /**
     * Manual status lives under manual_pump_status_obj/operation_mode, apart from the
     * level_control_status branch used for the alarm and running flags.
     */
    public static final LdmUri LCLCD_MANUAL_PUMP1_STATUS_OBJ = new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/pump1");
    public static final LdmUri LCLCD_MANUAL_PUMP2_STATUS_OBJ = new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/pump2");
    
    /**
     * The alarm and running flags for both pumps are four leaves of one level_control_status
     * object. That object also holds LCLCD_LEVEL_CONTROL_WATER_LEVEL and the switch states
     * declared near the end of the class.
     */
    public static final LdmUri LCLCD_PUMP1_ALARM = new LdmUriImpl("/lclcd/level_control_status/pump1_in_alarm");
    public static final LdmUri LCLCD_PUMP2_ALARM = new LdmUriImpl("/lclcd/level_control_status/pump2_in_alarm");
    public static final LdmUri LCLCD_PUMP1_RUNNING = new LdmUriImpl("/lclcd/level_control_status/pump1_running");
    public static final LdmUri LCLCD_PUMP2_RUNNING = new LdmUriImpl("/lclcd/level_control_status/pump2_running");
    
    /**
     * These three are leaves of level_control_conf_obj, the same object that holds the start, stop
     * and dry-run levels and the sensor id declared further down.
     */
    public static final LdmUri LCLCD_SENSOR_TYPE = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/sensor_kind");
    public static final LdmUri LCLCD_APPLICATION_TYPE = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/application_type");
    public static final LdmUri LCLCD_HIGH_LEVEL = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/high_level");
	// Lifetime

	/** Volume Heating, Data type:FLOAT, Unit: m3, Access: R */

	public static final LdmUri MIXIT_LIFETIME_VOL_HEATING 					= new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_heating");
	
	/** Volume Cooling, Data type:FLOAT, Unit: m3, Access: R */
	
	public static final LdmUri MIXIT_LIFETIME_VOL_COOLING 					= new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_cooling");


	// Last Year



	/** Last Year Cooling Average Outlet Temperature, Data type:FLOAT, Unit:°C, Access: R */

	public static final LdmUri MIXIT_LAST_YEAR_COOLING_VOL_OUTLET_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_outlet_temperature_cooling");
	
	/** Last Year Heating Average Outlet Temperature, Data type:FLOAT, Unit:°C, Access: R */
	
	public static final LdmUri MIXIT_LAST_YEAR_HEATING_VOL_OUTLET_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_outlet_temperature_heating");
	
	/** Last Year Heating Average Inlet Temperature, Data type:FLOAT, Unit:°C, Access: R */
	
	public static final LdmUri MIXIT_LAST_YEAR_HEATING_VOL_INLET_TEMPERATURE  = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_inlet_temperature_heating");

	/** Last Year Cooling Average Inlet Temperature, Data type:FLOAT, Unit:°C, Access: R */

	public static final LdmUri MIXIT_LAST_YEAR_COOLING_VOL_INLET_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_inlet_temperature_cooling");

	/** Last Year Heating Volume, Data type:FLOAT, Unit:m3, Access: R */
	
	public static final LdmUri MIXIT_LAST_YEAR_VOL_HEATING                    = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_heating");
	
	/** Last Year Cooling Volume, Data type:FLOAT, Unit:m3, Access: R */

	public static final LdmUri MIXIT_LAST_YEAR_VOL_COOLING                    = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_cooling");

	// Year to Date

	/** YTD Average Cooling Outlet Temperature, Data type:FLOAT, Unit: °C, Access: R */

	public static final LdmUri MIXIT_YEAR_TO_DATE_COOLING_VOL_OUTLET_TEMPERATURE 		= new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_outlet_temperature_cooling");
	
	/** YTD Average Heating Outlet Temperature, Data type:FLOAT, Unit: °C, Access: R */

	public static final LdmUri MIXIT_YEAR_TO_DATE_HEATING_VOL_OUTLET_TEMPERATURE 		= new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_outlet_temperature_heating");

	/** YTD Average Heating Inlet Temperature, Data type:FLOAT, Unit:°C, Access: R */
	
	public static final LdmUri MIXIT_YEAR_TO_DATE_HEATING_VOL_INLET_TEMPERATURE 		= new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_inlet_temperature_heating");
	
	/** YTD Average Cooling Inlet Temperature, Data type:FLOAT, Unit:°C, Access: R */

	public static final LdmUri MIXIT_YEAR_TO_DATE_COOLING_VOL_INLET_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_inlet_temperature_cooling");
	
	/** Heating Volume in the Year to Date, Data type:FLOAT, Unit: m3, Access: R */

	public static final LdmUri MIXIT_YEAR_TO_DATE_VOL_HEATING 					= new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_heating");
	
	/** Cooling Volume in the Year to Date, Data type:FLOAT, Unit: m3, Access: R */

	public static final LdmUri MIXIT_YEAR_TO_DATE_VOL_COOLING 					= new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_cooling");
	
	/** Configuration object of limit exceeded function 1. */
	public static final LdmUri SP_LIMIT_EXCEED_1_ENABLE = new LdmUriImpl("/sp/limit_exceeded_1_conf_obj");
	
	/**
	 * Unique bus address for each unit connected to the GENIbus network
	 * Data type: U_INTEGER
	 */
	public static final LdmUri UNITADDRESS = new LdmUriImpl(
			"/BusInterface/UnitAddress");

	/**
	 * Select control mode for the unit.
	 * 
	 * GEP40 xConnect populates the enum with the following mappings:
	 * 
	 * 1 = Automatic, 2 = Constant speed control, 3 = Constant pressure control
	 * 4 = Constant temperature control, 5= Proportional pressure factory settings.
	 * 6=PID_Automatic, 7=approxSpeed, 8=liveSpeed, 9=onOffControl, 10=complemantaryRadiantMode,
	 * 11=quicFillmode, 12=heatingControlForDiffPress 13= constantFlowControlMode
	 * 
	 * 
	 * Data type: ENUM [AUTOMATIC_CONTROL, CONSTANT_CURVE_CONTROL,
	 * CONSTANT_PRESSURE_CONTROL, PROPORTIONAL_PRESSURE_CONTROL,
	 * TEMPERATURE_CONTROL] MAPS TO : [1,2,3,4,5]
	 */
	public static final LdmUri CONTROLMODE = new LdmUriImpl(
			"/Operation/ControlMode");
	
	/** 
	 * The actual control mode as it is displayed, like:
	 * Constant speed, Constant pressure, Proportional pressure, Automatic, Temperature control, On/off, PID, 7 = Overtemperature protection(UPS), and 8 = UPE Enthalpy control. 
	 * 
	 * GEP40 xConnect populates the enum with the following mappings:
	 * 1 = Automatic, 2 = Constant_speed_setpoint, 3 = Constant_pressure_setpoint, 
	 * 4 = Temperature_setpoint, 5=proportional_pressure_setpoint 
	 * 6=Optimized_differential_pressure_control, 7=Approx_speed_operation, 8=Live_Speed_operation, 
	 * 9=Constant_speed_setpoint, 10=Fixed_speed_setpoint, 11=radiator_Pro
	 * 
	 * Data type: ENUM [HAND_CONTROL, MAX, MIN, REMOTE, USER_DEFINED,
	 * AUTOMATIC_CONTROL, CONSTANT_CURVE_CONTROL, CONSTANT_PRESSURE_CONTROL,
	 * PROPORTIONAL_PRESSURE_CONTROL, TEMPERATURE_CONTROL] MAPS TO : [0,1,2,3,4,5,6,7,8,9]
	 */
	public static final LdmUri MIXIT_CONTROLMODE= new LdmUriImpl(
			"/Operation/ControlMode/Parent");
	/**
	 * This is the parent of GEP40_CONSTANT_SPEED_SETPOINT. The speed max and min live under
	 * Constant_speed without the _setpoint part, so they are not children of this path.
	 */
	public static final LdmUri GEP40_CONSTANT_SPEED_SETPOINT_PARENT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed_setpoint");
	
	/**
	 * Equals GEP40_CONSTANT_SPEED_SETPOINT_PARENT's path with "/local_set_point" appended.
	 * The three GEP40 setpoints below are the only values getXconnectCurrentRef can return besides
	 * null.
	 */
	public static final LdmUri GEP40_CONSTANT_SPEED_SETPOINT = new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed_setpoint/local_set_point");

	/**
	 * Max and min for constant speed share the Constant_speed branch. The min constant is spelled
	 * MiN with a lower-case i, and references must use that spelling.
	 */
	public static final LdmUri GEP40_CONSTANT_SPEED_MAX= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed/max_set_point");
	
	public static final LdmUri GEP40_CONSTANT_SPEED_MiN= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed/min_set_point");
	/**
	 * Pressure follows the same layout as speed: a _setpoint parent with local_set_point below it,
	 * and max and min under Constant_pressure. The names spell PRESURE with one S.
	 */
	public static final LdmUri GEP40_CONSTANT_PRESURE_SETPOINT_PARENT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure_setpoint");

	/**
	 * getXconnectCurrentRef returns this address when the xConnect control mode passes the
	 * constant-pressure test and has already failed the constant-curve test.
	 */
	public static final LdmUri GEP40_CONSTANT_PRESURE_SETPOINT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure_setpoint/local_set_point");
	
	
	public static final LdmUri GEP40_CONSTANT_PRESURE_MAX= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure/max_set_point");
	
	public static final LdmUri GEP40_CONSTANT_PRESURE_MiN= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure/min_set_point");
	
	
	
	/**
	 * Proportional pressure repeats the same layout. Its paths spell propotional in lower case and
	 * its names PROPOTIONAL_PRESURE, so a search for the usual spelling finds none of them.
	 */
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_SETPOINT_PARENT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure_setpoint");
	
	/**
	 * getXconnectCurrentRef returns this address when the control mode passes the
	 * proportional-pressure test, which runs only after the constant-curve and constant-pressure
	 * tests fail.
	 */
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_SETPOINT = new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure_setpoint/local_set_point");
	
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_MAX = new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure/max_set_point");
	
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_MiN= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure/min_set_point");
	
	
	
	
	
	
	/**
	 * Select source for setpoint for current control mode, this can be Hand Setpoint or Remote setpoint.  
	 * This uri is common for mixit and GEP40; if Remote is selected as setpoint mode the value will read as
	 * 1 to 5 on analog1Source and 1 to 7 on analog2Source.
	 * Data type: ENUM [HAND_SET_POINT, ANALOG_IN, BUS, USER_DEFINED]
	 * Maps to:   [0,1,65535,5]
	 * getCurrentRef compares this value against "GENIbus" to pick REF_REM.
	 */
	public static final LdmUri SOURCETOSETMODE = new LdmUriImpl(
			"/Operation/SourceToSetMode");
	/**
	 * Define the source for setpoint remote for current control mode,
	 * values pair with sourcetosetmode set if it is Analog_IN.
	 * Data type: ENUM [Maps to Operating_mode]
	 */  
	 public static final LdmUri ANALOG_SOURCE1 = new LdmUriImpl(
			 "/InputOutput/AnalogIO/Sensor1/Source");
	 /**
	  * Define the source for setpoint remote for current control mode,
	  * values pair with sourcetosetmode set if it is Analog_IN.
	  *  Data type: ENUM [Maps to Operating_mode]
	  *  */
	 public static final LdmUri ANALOG_SOURCE2 = new LdmUriImpl(
			 "/InputOutput/AnalogIO/Sensor2/Source");
	/**
	 * Current actual operating mode of the pump, i.e hand or remote.
	 * Data type: ENUM [-,-,-,-,-,-,-,Remote]
	 * Maps to  : [-,-,-,-,-,-,-,0]
	 */
	public static final LdmUri OPERATINGMODE = new LdmUriImpl(
			"/Operation/OperatingMode");

	/*
	 * this setup-value in combination with OPERATINGMODE select the source
	 * which is used for setpoint source
	 */
	/**
	 * 
	 * Current setup of the operating mode.  This is a bitset, bit0,bit1 are used for hand,remote
	 * so hand=01, remote=02, localRemote 3.
	 * One uri is used for showing the current mode as well as sending the command.
	 * Data type:U_INTEGER
	 */
	public static final LdmUri OPERATINGMODESETUP = new LdmUriImpl(
			"/Operation/OperatingModeSetup");

	/**
	 * Number of hours that the pump has been running, i.e., CU processor on.
	 * Relates to OP.TIME in geni.  BYTE0 = lsb, BYTE3 = MSB
	 * 
	 * Data type: INTVECTOR [BYTE0, BYTE1, BYTE2, BYTE3]
	 * 
	 */
	public static final LdmUri OPERATINGHOURS = new LdmUriImpl(
			"/Operation/OperatingHours");

	/**
	 * The uptime for the inverter
	 * 
	 * Data type: INTVECTOR [BYTE0, BYTE1, BYTE2, BYTE3]
	 * 
	 */
	public static final LdmUri POWERONTIMECOUNTER = new LdmUriImpl(
			"/Operation/PowerOnTimeCounter");

	/**
	 * Current internal time for the unit.
	 * The time is represented by 32bit unsigned integer which represents
	 * Epoch time, thus the same for all units,
	 * this implies that users in different timezones will have different time represented for them for the same value of Uri
	 * 
	 * 
	 * Data type: U_INTEGER
	 * 
	 */
	public static final LdmUri UNIX_RTC = new LdmUriImpl(
			"/Operation/UnixRtc");
	
	/** Simulation start and stop of alarm, defined as a command on GEP40. */
	public static final LdmUri ALARM_SIMULATION_ENABLE= new LdmUriImpl(
			"/Alarm_Warning_Simulation/Alarm_Enable");
	
	

	// Product related URIs

	/**
	 * Production week taken from internal memory on inverter reflecting the
	 * time when the unit was manufactured.
	 * 
	 * Data type: U_INTEGER , values 1-52
	 */
	public static final LdmUri PRODUCTION_WEEK = new LdmUriImpl(
			"/ProductAndProductionRelated/bar_code_week");

	/**
	 * Production year taken from internal memory on inverter reflecting the
	 * time when the unit was manufactured, value to be added to 2000.
	 * 
	 * Data type: U_INTEGER 0-99
	 */
	public static final LdmUri PRODUCTION_YEAR = new LdmUriImpl(
			"/ProductAndProductionRelated/bar_code_year");

	/**
	 * The production entries here use /GEP40/ in upper case, while the later gep40 entries use
	 * /gep40/. These are different strings, so check which spelling a new entry needs.
	 */
	public static final LdmUri PRODUCTION_CODE = new LdmUriImpl(
			"/GEP40/production_code");

	/**
	 * The two product level entries differ only in their final digit.
	 */
	public static final LdmUri PRODUCTION_LEVEL1 = new LdmUriImpl(
			"/GEP40/product_level1"); 
	public static final LdmUri PRODUCTION_LEVEL2 = new LdmUriImpl(
			"/GEP40/product_level2");
	
	
	
	/** Alarm log 1, alarm execution and shown in format : T+time Alarm Code / Alarm logs are shown on product as in format: Alarm Code Alarm execution
	 *  time. */

	public static final LdmUri ALARM_LOG1 					= new LdmUriImpl("/Operation/Alarm/alarm_log1/alarm_log");
	
	/** Alarm log 1 time. */
	
	public static final LdmUri ALARM_LOG1_TIME 				= new LdmUriImpl("/Operation/Alarm/alarm_log1/alarm_log_time");
	
	/** Alarm log 2, alarm execution and shown in format : T+time Alarm Code / Alarm logs are shown on product as in format: Alarm Code Alarm execution 
	 *  time. */

	public static final LdmUri ALARM_LOG2 					= new LdmUriImpl("/Operation/Alarm/alarm_log2/alarm_log");
	
	/** Alarm log 2 time. */
	
	public static final LdmUri ALARM_LOG2_TIME 				= new LdmUriImpl("/Operation/Alarm/alarm_log2/alarm_log_time");
	/** Alarm log 3, alarm execution and shown in format : T+time Alarm Code / Alarm logs are shown on product as in format: Alarm Code Alarm execution 
	 *  time. */

	public static final LdmUri ALARM_LOG3 					= new LdmUriImpl("/Operation/Alarm/alarm_log3/alarm_log");
	
	/** Alarm log 3 time. */

	public static final LdmUri ALARM_LOG3_TIME 				= new LdmUriImpl("/Operation/Alarm/alarm_log3/alarm_log_time");
	/** Alarm log 4, alarm execution and shown in format : T+time Alarm Code / Alarm logs are shown on product as in format: Alarm Code Alarm execution 
	 *  time. */

	public static final LdmUri ALARM_LOG4 					= new LdmUriImpl("/Operation/Alarm/alarm_log4/alarm_log");
	
	/** Alarm log 4 time. */
	
	public static final LdmUri ALARM_LOG4_TIME 				= new LdmUriImpl("/Operation/Alarm/alarm_log4/alarm_log_time");


	/** Alarm log 5, alarm execution and shown in format : T+time Alarm Code / Alarm logs are shown on product as in format: Alarm Code Alarm execution 
	 *  time. */

	public static final LdmUri ALARM_LOG5 					= new LdmUriImpl("/Operation/Alarm/alarm_log5/alarm_log");
	
	/** Alarm log 5 time. */

	public static final LdmUri ALARM_LOG5_TIME 				= new LdmUriImpl("/Operation/Alarm/alarm_log5/alarm_log_time");
	
	/** Warning log 1 time, having set this variable to -1 will reset the warning log time. */
	public static final LdmUri WARNING_LOG1_TIME 			= new LdmUriImpl("/Operation/Warning/warn_log_1/warn_log_time");

	/** Current Alarm Code, shows current alarm code having 0 result in no alarm present. Alarm to be shown in format: A(P)(hold time)+ alarm code.
	 * Having Set this variable to 0 will reset all the alarm logs.   */

	public static final LdmUri ALARM_CODE = new LdmUriImpl(
			"/Operation/Alarm/AlarmCode");
	 /** Current Warning Code, shows the current warning present. Warning to be shown as : W(H)(hold time)+warning code.
	  * Having set this variable to 0 will remove the warning. */

	public static final LdmUri WARNING_CODE = new LdmUriImpl(
			"/Operation/Warning/WarningCode");
	
	/**
	 * this is used to get the Product Number, this also called as Product Set No. This is undefined by default, 
	 * if needed the number can be set through sap or service tool.
	 *
	 * This will be shown as label without unit.
	 * 
	 * Data type: U_INTEGER 0-4294967295.
	 */
	public static final LdmUri PRODUCT_NUMBER = new LdmUriImpl(
			"/ProductAndProductionRelated/product_number");

	/**
	 * this is used to get the Serial Number shown in the system.
	 * 
	 * The label without unit, default value is 000-00000000
	 * 
	 * Data type: U_INTEGER 0-4294967295.
	 */

	public static final LdmUri SERIAL_NO 				= new LdmUriImpl("/ProductAndProductionRelated/serial_no");

	/**
	 * This holds the same path as MIXIT_APPLICATION_SW,
	 * /ProductAndProductionRelated/software_name1. REDWOLF_FE_SOFTVER1 adds _gsc and is a
	 * different entry.
	 */
	public static final LdmUri REDWOLF_FE_SOFTVER 		= new LdmUriImpl("/ProductAndProductionRelated/software_name1");

	/** Product GSC file sap number. */
	public static final LdmUri PRODUCT_GSC_FILE_SAP_NO 		= new LdmUriImpl("/ProductAndProductionRelated/gsc_file_id_string");
	
	/**Product motor control sw sap number and version. */

	public static final LdmUri PRODUCT_MOTOR_CONTROL_SW_SAP_NO_VER 		= new LdmUriImpl("/ProductAndProductionRelated/be_sw_ver_string");
	/**Product bluetooth sw sap number and version.**/
	public static final LdmUri PRODUCT_BLE_SW_SAP_NO_VER 	= new LdmUriImpl("/ProductAndProductionRelated/software_name_ble");
	
	/** Production year used on product.**/
	public static final LdmUri GEP40_PRODUCT_YEAR 	= new LdmUriImpl("/GEP40/product_year");
	/** production week used on product.**/
	public static final LdmUri GEP40_PRODUCT_WEEK	= new LdmUriImpl("/GEP40/product_week");
	/** Show the hardware sap number and revision for the RX decoder**/
	public static final LdmUri GEP40_PRODUCT_RX_HW_SAP_NO_REV	= new LdmUriImpl("/GEP40/product_rx/hw_sap_no_rev");


	/**
	 * Name of the product. This uri is also used to retrieve product specification details.
	 */
	public static final LdmUri PRODUCT_NAME 	= new LdmUriImpl("/ProductAndProductionRelated/product_name");
	/**
	 * This is a second product name entry. Its path differs from PRODUCT_NAME only by the trailing
	 * 2.
	 */
	public static final LdmUri PRODUCT_NAME2 	= new LdmUriImpl("/ProductAndProductionRelated/product_name2");
	
	/**
	 * This holds the same path as USER_STRING_1, user_string/1, so either name reaches the entry
	 * as long as both literals stay equal.
	 */
	public static final LdmUri XCONNECT_PRODUCT_NAME 	= new LdmUriImpl("/ProductAndProductionRelated/user_string/1");

	
	
	/**
	 * Uri not open to the user.
	 * 
	 */
	public final static LdmUri PUMP_Q = new LdmUriImpl("/Pump/q"); // flow
	/**
	 * Uri not open to the user. Shows if the flow is low or high.
	 */
	public final static LdmUri PUMP_Q_LOWFLOW = new LdmUriImpl("/low_flow/act_mode4"); 
	/**
	 * mixit internal Uri to show the Q low flow in operations. -1 = unknown,
	 * 0=lowlowflow, 1= lowflow, 2=is under normal flow.
	 * 
	 */
	public final static LdmUri PUMP_Q_LOWFLOW_INDIC = new LdmUriImpl("/Operation/Pump/q_low_flow_ind"); 
	
	
	/**
	 * Uri not open to the user.
	 * 
	 */
	public final static LdmUri PUMP_H = new LdmUriImpl("/Pump/h"); // pressure

	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied) CMD_START Control Mode
	 */
	public static final LdmUri CMD_START = new LdmUriImpl("/Operation/CMD_START");

	/**
	 * type of command used only as an intention.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command: Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied) CMD_STOP
	 */
	public static final LdmUri CMD_STOP = new LdmUriImpl("/Operation/CMD_STOP");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_RESET_STOP = new LdmUriImpl("/CMD_RESET");
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_CONST_CURVE = new LdmUriImpl("/Operation/CMD_CONST_CURVE");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_CONST_PRESS = new LdmUriImpl("/Operation/CMD_CONST_PRESS");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_CONST_TEMP = new LdmUriImpl("/Operation/CMD_CONST_TEMP");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_PROP_P = new LdmUriImpl("/Operation/CMD_PROP_PRESS");
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_AUTOFLOW   				= new LdmUriImpl("/Operation/CMD_AUTO_FLOW");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_AUTOMATIC   				= new LdmUriImpl("/Operation/CMD_AUTOMATIC_CTRL");
	/**
	 * This is a root-level command: unlike most CMD_ entries it has no /Operation prefix.
	 * CMD_RESET_STOP, the key-lock commands, the protected-area commands and the duty-standby
	 * commands are root-level in the same way.
	 */
	public static final LdmUri CMD_CLOSED_LOOP   				= new LdmUriImpl("/CMD_CLOSED_LOOP");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_MAX   					= new LdmUriImpl("/Operation/CMD_MAX");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_MIN   					= new LdmUriImpl("/Operation/CMD_MIN");
	
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_HAND  				= new LdmUriImpl("/Operation/CMD_HAND");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_USER_DEF  				= new LdmUriImpl("/Operation/CMD_USER_DEF");	
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * this is used internally in the app to switch advanced views of PID. 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_RADIATOR_MODE  				= new LdmUriImpl("/xconnect/operation_parent/Controlmode");	
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied) depends on ControlMode.
	 */
	public static final LdmUri CMD_LOCAL  					= new LdmUriImpl("/Operation/CMD_LOCAL");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied) depends on ControlMode.
	 */
	public static final LdmUri CMD_REMOTE    				= new LdmUriImpl("/Operation/CMD_REMOTE");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied), Lock Keys
	 */
	public static final LdmUri CMD_LOCK_KEYS    			= new LdmUriImpl("/CMD_LOCK_KEYS");
	/**
	 * This pairs with CMD_LOCK_KEYS, and both are root-level paths. CMD_TWIN and CMD_SINGLE,
	 * declared next, reuse the CMD_MAX and CMD_MIN paths as separate instances.
	 */
	public static final LdmUri CMD_UNLOCK_KEYS    			= new LdmUriImpl("/CMD_UNLOCK_KEYS");
	
	/**
	 * type of command used only as an intention(operation) on its own.
	 * operation: intention for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER
	 * command:Return type = U_INTEGER, 0= successful,3 = Protocol Error (Access
	 * Denied)
	 */
	public static final LdmUri CMD_TWIN    					= new LdmUriImpl("/Operation/CMD_MAX");	
	
	/**
	 * type of command used only as an intention(operation) on its own operation: intention
	 * for the control over CANbus data.
	 * 
	 * Data type:U_INTEGER 
	 * command:Return type = U_INTEGER,
	 * 0 = successful, 3=Protocol Error (Access Denied)
	 */
	public static final LdmUri CMD_SINGLE  					= new LdmUriImpl("/Operation/CMD_MIN");

	// References

	/** Reference set through remote control. */
	public final static LdmUri REF_IR = new LdmUriImpl("/Operation/ref_ir");
	/**
	 * getCurrentRef returns REF_REM only when the developer feature flag is on and SOURCETOSETMODE
	 * reads GENIbus. Any other snapshot that is not in hand mode gets REF_IR.
	 */
	public final static LdmUri REF_REM = new LdmUriImpl("/Operation/RemoteReference");

	/** Reference set through hand panel. Unit: RPM */
	public final static LdmUri REF_HAND = new LdmUriImpl("/Operation/ref_hand");

	/** Actual reference set to the runner, corresponding to m^3/h */
	public final static LdmUri REF_ACT = new LdmUriImpl("/Operation/Pump/ref_act");

	/** Reference set locally. */
	public final static LdmUri REF_LOC = new LdmUriImpl("/Operation/Pump/ref_loc");

	/** Reference set by the system */
	public final static LdmUri SYS_REF = new LdmUriImpl("/Operation/sys_ref");
	
	/**
	 * Normalised reference, used internally to select
	 * the ControlMode.
	 * Reference (speed or pressure) in relation to max reference. 
	 * Data type: U_INTEGER
	 * [0-65535] 
	 * 0 represents 0%
	 * 65535 represents 100%
	 * This uri can be used to represent actual value.
	 * 
	 */
	public final static LdmUri REF_NORM = new LdmUriImpl("/Pump/ref_norm_16");	

	/**
	 * Reference steps of the pump.
	 */
	public static final LdmUri REF_STEPS = new LdmUriImpl("/Operation/Pump/ref_steps");

	/**
	 * Minimum Speed limit allowed for the system, this is set as safety check for pumping system low safety limit. 
	 * Data type:U_INTEGER
	 * Access:R/W
	 * Data Unit Speed:RPM
	 */

	public final static LdmUri F_MIN = new LdmUriImpl("/Inverter/MinimumSpeed");		
							

	/**
	 * Maximum Speed limit allowed for the system, this is set as safety check for pumping system.
	 * 
	 * Data type:U_INTEGER
	 * Access:R/W
	 * Data Unit Speed:RPM
	 */
	public final static LdmUri F_MAX = new LdmUriImpl("/Inverter/MaximumSpeed"); 
														

	/**
	 * obsolete. */
	public final static LdmUri F_LOWER = new LdmUriImpl("/Inverter/f_lower"); 

	/*
	 * Dynamic fixed Control Limit
	 * URI is returned in RPM
	 * Maximum Speed limit allowed for the system, this is set as safety check for pumping system.
	 * Data type:U_INTEGER
	 * Access:R/W
	 * Data Unit Speed:RPM
	 * */
	public final static LdmUri F_UPPER = new LdmUriImpl("/Inverter/f_upper"); 
														

	/**
	 * Rated speed of the pump set in manufacturing (RPM).
	 * 
	 * Data type: U_INTEGER
	 */
	public final static LdmUri F_NOM = new LdmUriImpl("/Inverter/f_nom"); 

	/**
	 * Rated flow of the pump in [m^3/h]. This rated flow is "nominal flow" as
	 * defined in EuP directive. Typically smaller than Q_MAX, since in that
	 * point efficiency starts to go down.
	 * 
	 * UNIT: m^3/h
	 * Data type: U_INTEGER
	 */
	public final static LdmUri Q_NOM_HI_LO = new LdmUriImpl("/q_nom_hi_lo");

	/**
	 * Permanent minimum speed limit of the CU.
	 *
	 * Data type:U_INTEGER
	 * Data unit GENI:RPM
	 */
	public final static LdmUri R_MIN_ABS = new LdmUriImpl("/Operation/Pump/r_min_abs");

	/**
	 * Permanent maximum speed limit of the CU.
	 *
	 * Data type:U_INTEGER
	 * Data unit GENI:RPM
	 */
	public final static LdmUri R_MAX_ABS = new LdmUriImpl("/Operation/Pump/r_max_abs");

	/**
	 * Lowest reference value when pump is operating under constant head control
	 * (Pmin!) UNIT: m or GENI:0.01m*/
	public final static LdmUri H_CONST_REF_MIN = new LdmUriImpl(
			"/Operation/Pump/h_const_ref_min");

	/**
	 * Highest reference value when pump is operating under constant head control
	 * (Pmax!) UNIT: m or GENI:0.01m
	 */
	public final static LdmUri H_CONST_REF_MAX = new LdmUriImpl(
			"/Operation/Pump/h_const_ref_max");

	/**
	 * Programmed factory value for variable pressure ON (PVn)
	 * 
	 * Data type: U_INTEGER
	 */
	public final static LdmUri H_PROP_REF_MIN = new LdmUriImpl(
			"/Operation/Pump/h_prop_ref_min");

	/**
	 * Programmed factory value for variable pressure OFF (PVx)
	 * Data type: U_INTEGER
	 */
	public final static LdmUri H_PROP_REF_MAX = new LdmUriImpl(
			"/Operation/Pump/h_prop_ref_max");

	/**
	 * Shift value for the control curve of the pump
	 */
	public final static LdmUri ProportionalPressureInfluence = new LdmUriImpl("/Pump/ProportionalPressure/Influence");

	//Following is for old pumps
	public final static LdmUri H_MAX_UPE                       = new LdmUriImpl("/Pump/h_max");
	
	/**
	 * This holds the same path as H_MAX_UPE, /Pump/h_max. The two names differ, but the entry is
	 * one.
	 */
	public final static LdmUri H_MAX_PROP_MGE                    = new LdmUriImpl("/Pump/h_max");
	
	/**
	 * This is the maximum flow under /Pump/ProportionalPressure. It is separate from
	 * Q_MAX_GENERAL, which sits under /Operation/Pump.
	 */
	public final static LdmUri Q_MAX_PROP                     = new LdmUriImpl("/Pump/ProportionalPressure/q_max");
	
	/**
	 * Maximum flow of the pump.
	 * Data type:U_INTEGER
	 */
public final static LdmUri Q_MAX_GENERAL                  = new LdmUriImpl("/Operation/Pump/q_max");
	
	
	/**
	 * Q_MAX_LIMIT and Q_MAX_LIMIT_UPPER are sibling leaves directly under /Pump.
	 */
	public final static LdmUri Q_MAX_LIMIT                    = new LdmUriImpl("/Pump/q_max_limit");
	public final static LdmUri Q_MAX_LIMIT_UPPER              = new LdmUriImpl("/Pump/q_max_limit_upper");
	
	/**
	 * The Sensor1 range, unit and stop flag are leaves of /InputOutput/AnalogIO. SensorStopAtMin
	 * reads the StopFromSensor leaf, so go by that path.
	 */
	public static final LdmUri Sensor1Minimum = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Minimum");
	public static final LdmUri Sensor1Maximum = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Maximum");
	public static final LdmUri Sensor1Unit = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Unit");
	public static final LdmUri SensorStopAtMin = new LdmUriImpl("/InputOutput/AnalogIO/StopFromSensor");

	/** The maximum sys_ref value. */
	public final static LdmUri CU301_sys_ref_max = new LdmUriImpl("/cu301/sys_ref_max");

	/**
	 * The product family description
	 * 
	 * Data type:ENUM
	 */
	public final static LdmUri UNIT_FAMILY = new LdmUriImpl(
			"/BusInterface/UnitFamily");

	/**
	 * The Unit type, e.g TPE
	 * 
	 * Data type:U_INTEGER
	 */
	public final static LdmUri UNIT_TYPE = new LdmUriImpl("/BusInterface/UnitType");

	/**
	 * The Unit version
	 */
	public final static LdmUri UNIT_VERSION = new LdmUriImpl(
			"/BusInterface/UnitVersion");

	/**
	 * This is not a child of UNIT_FAMILY. The suffix joins the last segment, giving the sibling
	 * /BusInterface/UnitFamily_is_MGE.
	 */
	public final static LdmUri UNIT_FAMILY_IS_MGE = new LdmUriImpl(
			"/BusInterface/UnitFamily_is_MGE");

	/**
	 * This one is a real child of UNIT_VERSION, one level below /BusInterface/UnitVersion.
	 */
	public final static LdmUri UNIT_VERSION_SKYCON = new LdmUriImpl(
			"/BusInterface/UnitVersion/skycon");

	/**
	 * SW version - IU Back End version
	 * 
	 * String format major.minor.patch.release.patch: 0.0.0.0 or 0.1.0
	 * Data type: String
	 */
	public final static LdmUri BACKEND_VERSION = new LdmUriImpl(
			"/ProductAndProductionRelated/software_name_backend_version");

	/** Menu setup items. */
	public static final LdmUri MENUITEM_ShowAlarmTimeStamp = new LdmUriImpl("/r100_menu_setup1/ShowAlarmTimeStamp");
	/**
	 * Menu setup entries are grouped by their r100_menu_setupN segment. This one is in setup2, and
	 * the epump entries are in setup3_epump.
	 */
	public static final LdmUri MENUITEM_UseEpumpMenuStructure = new LdmUriImpl("/r100_menu_setup2/UseEpumpMenuStructure");
	public static final LdmUri MENUITEM_Epump_DigitalInputCanBeErrorOrFlowSwitch = new LdmUriImpl("/r100_menu_setup3_epump/DigitalInputCanBeErrorOrFlowSwitch");
	/**
	 * The MGE AutomaticMode flag is in /r100_menu_setup1, while MENUITEM_UPE_AutomaticMode is in
	 * /upe/r100_menu_setup2. The leaf name is shared, but the paths are not.
	 */
	public static final LdmUri MENUITEM_MGE_AutomaticMode = new LdmUriImpl("/r100_menu_setup1/AutomaticMode");
	public static final LdmUri MENUITEM_epump_ControlModeControlledOrUncontrolled = new LdmUriImpl("/r100_menu_setup3_epump/ControlModeControlledOrUncontrolled");
	public static final LdmUri MENUITEM_epump_ControlModeCanBePropPressure = new LdmUriImpl("/r100_menu_setup3_epump/ControlModeCanBePropPressure");
	public static final LdmUri MENUITEM_epump_ModeConstCurvOrConstPress = new LdmUriImpl("/r100_menu_setup3_epump/ModeConstCurvOrConstPress");
	/**
	 * This is the only setup4 entry outside /upe. NightReduction and RelayHas3Options use
	 * /upe/r100_menu_setup4.
	 */
	public static final LdmUri MENUITEM_Show0_5VinExternalSetpoint = new LdmUriImpl("/r100_menu_setup4/Show0_5VinExternalSetpoint");
	public static final LdmUri MENUITEM_EnableSetupByte4 = new LdmUriImpl("/r100_menu_setup1/EnableSetupByte4");
	
	
	
		
	
	
	/**
	 * The UPE variants repeat the menu layout under a leading /upe. Enablesetup2 and Enablesetup3
	 * sit in setup1 and Enablesetup4 in setup2, so a flag's group is not the number in its name.
	 */
	public static final LdmUri MENUITEM_UPE_Enablesetup2 = new LdmUriImpl("/upe/r100_menu_setup1/EnableSetup2");
	public static final LdmUri MENUITEM_UPE_Enablesetup3 = new LdmUriImpl("/upe/r100_menu_setup1/EnableSetup3");
	public static final LdmUri MENUITEM_UPE_Enablesetup4 = new LdmUriImpl("/upe/r100_menu_setup2/EnableSetup4");
	public static final LdmUri MENUITEM_UPE_RelayHas3Options = new LdmUriImpl("/upe/r100_menu_setup4/RelayHas3Options");
	public static final LdmUri MENUITEM_UPE_ShowQHDisplay = new LdmUriImpl("/upe/r100_menu_setup3/ShowQHDisplay");
	/**
	 * Three automatic-mode flags share /upe/r100_menu_setup2: AutomaticMode, NewAutoFunction and
	 * AutomaticModeAndDb.
	 */
	public static final LdmUri MENUITEM_UPE_AutomaticMode = new LdmUriImpl("/upe/r100_menu_setup2/AutomaticMode");
	public static final LdmUri MENUITEM_UPE_AutomaticMode_new = new LdmUriImpl("/upe/r100_menu_setup2/NewAutoFunction");
	public static final LdmUri MENUITEM_UPE_AutomaticMode_TwinPump = new LdmUriImpl("/upe/r100_menu_setup2/AutomaticModeAndDb");
	public static final LdmUri MENUITEM_UPE_OperationOnlyStopAndNormal = new LdmUriImpl("/upe/r100_menu_setup3/OperationOnlyStopAndNormal");
	/**
	 * Three temperature-influence flags share /upe/r100_menu_setup1.
	 */
	public static final LdmUri MENUITEM_UPE_TemperatureInfluence = new LdmUriImpl("/upe/r100_menu_setup1/TemperatureInfluence");
	public static final LdmUri MENUITEM_UPE_TemperatureInfluenceInAutomaticMode = new LdmUriImpl("/upe/r100_menu_setup1/TemperatureInfluenceInAutomaticMode");
	public static final LdmUri MENUITEM_UPE_TemperatureInfluenceInConstantFreqMode = new LdmUriImpl("/upe/r100_menu_setup1/TemperatureInfluenceInConstantFreqMode");
	public static final LdmUri MENUITEM_UPE_LowFlowValuesIgnored = new LdmUriImpl("/upe/r100_menu_setup2/LowFlowValuesIgnored");
	
	/**
	 * The menu flag for night reduction is a setup entry. NIGHTREDUCESTATUS and
	 * XCONNECT_NIGHTREDUCESTATUS are two status entries on separate branches.
	 */
	public static final LdmUri MENUITEM_UPE_NightReduction = new LdmUriImpl("/upe/r100_menu_setup4/NightReduction");
	public static final LdmUri NIGHTREDUCESTATUS = new LdmUriImpl("/Operation/NightReduceStatus");
	public static final LdmUri TEMPERATUREINFLUENCESTATUS = new LdmUriImpl("/Pump/TemperatureInfluenceStatus");
	
	
	//Motor Current & Power Input  
	public static final LdmUri MOTOR_CURRENT = new LdmUriImpl("/Motor/MotorCurrent");         //Data type: "S_INTEGER"
	                                                                                       //UNIT A
	public static final LdmUri MOTOR_SPEED = new LdmUriImpl("/Motor/Speed");        			//Data type: "S_FLOAT"
	                                                                                       //UNIT RPM
	
	public static final LdmUri POWER_INPUT = new LdmUriImpl("/Motor/Power");  				//Data type: "S_FLOAT"
	                                                                        				//UNIT kw
	
	public static final LdmUri DIGITAL_INPUT_1_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput1Setup"); 		//Data type: "S_FLOAT"	
	public static final LdmUri DIGITAL_INPUT_2_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput2Setup"); 		//Data type: "S_FLOAT"
	public static final LdmUri DIGITAL_INPUT_3_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput3Setup"); 		//Data type: "S_FLOAT"
    /**
     * Digital inputs 1 to 4 differ only in the digit inside DigitalInputNSetup.
     */
    public static final LdmUri DIGITAL_INPUT_4_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput4Setup");
    public static final LdmUri EXTERNAL_SETPOINT_TYPE = new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpointType");
    public static final LdmUri Sensor1InputType = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1InputType");
    public static final LdmUri Relay1Setup = new LdmUriImpl("/InputOutput/Digital_IO/Relay1Setup");
    /**
     * There are three pump-count entries on different branches: /multie here,
     * /BusInterface/NoOfPumps next, and SAVER_NUMBER_OF_PUMPS under /saver.
     */
    public static final LdmUri NUMBER_OF_PUMPS = new LdmUriImpl("/multie/NumberOfPumps");;
    public static final LdmUri NUMBER_OF_MULTIPUMPS = new LdmUriImpl("/BusInterface/NoOfPumps");
    public static final LdmUri EXTERNAL_SETPOINT = new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpoint");
    /**
     * K_P, K_P_SIGN and T_I are the three leaves under /PI_controller.
     */
    public static final LdmUri K_P = new LdmUriImpl("/PI_controller/k_p");
    public static final LdmUri K_P_SIGN = new LdmUriImpl("/PI_controller/k_p_sign");
    public static final LdmUri T_I = new LdmUriImpl("/PI_controller/t_i");
    public static final LdmUri BUTTONS_ON_PUMP = new LdmUriImpl("/Operation/Pump/ButtonsOnPump");
    public static final LdmUri ENERGY = new LdmUriImpl("/Operation/Energy");
    public static final LdmUri POWER_ON_HOURS = new LdmUriImpl("/Operation/PowerOnHours");
    /**
     * The int constants MOTOR_DIRECTION_OF_ROTATION_CW and MOTOR_DIRECTION_OF_ROTATION_CCW at the
     * top of the class, 0 and 1, share this name. Because they are compile-time constants, their
     * values are copied into calling classes when those classes compile.
     */
    public static final LdmUri MOTOR_DIRECTION_OF_ROTATION = new LdmUriImpl("/Motor/DirectionOfRotation");
    /**
     * MULTI_PUMP_CASCADE_STATUS reads tp_mode_is_cascade, a sibling leaf of tp_mode, not a child
     * of it.
     */
    public static final LdmUri  TPMODEURI= new LdmUriImpl("/Pump/multi/tp_mode");
    /**
     * The Radio group holds the channel, network key entries, network id, pan id, and the MAC
     * address split into hi and lo entries. A full MAC address needs both halves.
     */
    public static final LdmUri RADIO_CHANNEL_URI = new LdmUriImpl("/Radio/geniair_radio_channel");		// The number of channel used by GENIAir
    public static final LdmUri GENIAIR_NWK_KEY_0 = new LdmUriImpl("/Radio/geniair_nwk_key/0");			// The 'secret' shared between all devices in this network
    public static final LdmUri GENIAIR_NWK_KEY_PINCODE = new LdmUriImpl("/Radio/geniair_nwk_key/pincode/hashing");		// The hashing of the pincode
    public static final LdmUri GENIAIR_NWK_ID = new LdmUriImpl("/Radio/geniair_pan_id_nwk_addr/network");	// The current network id
    /**
     * This sits beside MODULE's mp_active_master_addr under /Pump/multi and is a different entry.
     */
    public static final LdmUri MASTER_GENI_ADDR = new LdmUriImpl("/Pump/multi/mp_master_addr");
    /**
     * This holds the same path as SAVER_MP_END_MULTI_PUMP.
     */
    public static final LdmUri CMD_END_MULTI_PUMP = new LdmUriImpl("/Pump/multi/CMD_END_MULTI_PUMP");
    public static final LdmUri GENIAIR_PAN_ID = new LdmUriImpl("/Radio/geniair_pan_id_nwk_addr/panid");		// the pan-id
    public static final LdmUri GENIAIR_MAC_HI = new LdmUriImpl("/Radio/geniair_mac_addr/hi");				// the HI and LOW pieces of this pumps geniair mac address
    public static final LdmUri GENIAIR_MAC_LO = new LdmUriImpl("/Radio/geniair_mac_addr/lo");
    /**
     * The cu301 entries, this flag together with CU301_SENSOR_UNIT and CU301_sys_ref_max, share
     * the /cu301 prefix.
     */
    public static final LdmUri CU301_USING_PSI = new LdmUriImpl("/cu301/using_psi");
	/**
	 * These later control-mode commands continue the /Operation/CMD_ pattern of the documented
	 * commands above.
	 */
	public static final LdmUri CMD_CL_SENSOR_CONTR = new LdmUriImpl("/Operation/CMD_CL_SENSOR_CONTR");	
	public static final LdmUri CMD_CONST_FLOW = new LdmUriImpl("/Operation/CMD_CONST_FLOW");
	public static final LdmUri CMD_CONST_LEVEL = new LdmUriImpl("/Operation/CMD_CONST_LEVEL");
	public static final LdmUri CMD_CONST_DIFF_PRESS = new LdmUriImpl("/Operation/CMD_CONST_DIFF_PRESS");
	public static final LdmUri CMD_CONST_DIFF_TEMP = new LdmUriImpl("/Operation/CMD_CONST_DIFF_TEMP");	
	/**
	 * Membership, master and slave status are three separate tp_status leaves under /Pump/multi.
	 */
	public static final LdmUri IS_MULTI_PUMP_MEMBER = new LdmUriImpl("/Pump/multi/tp_status_is_tp_multi_pump_member");
	/**
	 * This lives in the user_configurable_log branch, not the userConfigLog branch the LogName
	 * constants use, although its segment also contains 1191.
	 */
	public static final LdmUri log_name = new LdmUriImpl("/sp/user_configurable_log/data_log_channel_name_objs_1191_child");
	/**
	 * This holds the same path as XCONNECT_PRODUCT_NAME.
	 */
	public static final LdmUri USER_STRING_1 = new LdmUriImpl("/ProductAndProductionRelated/user_string/1");
	/**
	 * This is declared as LdmUriImpl, not LdmUri, so callers see the concrete type. Changing the
	 * declared type to LdmUri would break any caller that uses LdmUriImpl-only members through
	 * this field.
	 */
	public static final LdmUriImpl DCD_URI = new LdmUriImpl("/Display/ConfigurationData");
	/**
	 * The enable and disable commands that follow are root-level paths, separate from this status
	 * entry under /Pump/DutyStandby.
	 */
	public static final LdmUri DUTY_STANDBY = new LdmUriImpl("/Pump/DutyStandby/DutyStandbyEnabled");
	public static final LdmUri DUTY_STANDBY_ENABLE = new LdmUriImpl("/CMD_DUTY_STANDBY_ENABLE");
	public static final LdmUri DUTY_STANDBY_DISABLE = new LdmUriImpl("/CMD_DUTY_STANDBY_DISABLE");
	/**
	 * This is a sibling of TPMODEURI's tp_mode under /Pump/multi.
	 */
	public static final LdmUri  MULTI_PUMP_CASCADE_STATUS = new LdmUriImpl("/Pump/multi/tp_mode_is_cascade");
	/**
	 * The two time-stamp counters share the Heat_Energy object and differ only in the trailing
	 * Cnt1 or Cnt2.
	 */
	public static final LdmUri LOGGED_DATE_COUNTER1 = new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1");
	public static final LdmUri LOGGED_DATE_COUNTER2 = new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2");
	/**
	 * This reads the CurrentConfigurationName leaf, so match it by that path.
	 */
	public static final LdmUri GSC_FILE_NUMBER = new LdmUriImpl("/ProductAndProductionRelated/CurrentConfigurationName");
	/**
	 * Forced-local popup support and forced-local mode status live on different branches, /Pump
	 * and /Operation/Pump.
	 */
	public static final LdmUri SHOW_LOCAL_POPUP = new LdmUriImpl("/Pump/ForcedLocalPopup/Supported_by_fe");
	public static final LdmUri STATUS_FORCED_MODE = new LdmUriImpl("/Operation/Pump/ForcedLocalMode");
	/**
	 * The capability entry and its _valid sibling are separate leaves under /Pump.
	 */
	public static final LdmUri MULTIPUMP_OLDER_VERSION_POPUP = new LdmUriImpl("/Pump/multi_mp_capabilities_other_pump");
	public static final LdmUri MULTIPUMP_VALID_VERSION = new LdmUriImpl("/Pump/multi_mp_capabilities_other_pump_valid");
	/**
	 * high_flow/act_mode4 mirrors PUMP_Q_LOWFLOW's low_flow/act_mode4. HIGH_FLOW and LOW_FLOW
	 * further down are /multi/slave leaves with different names.
	 */
	public static final LdmUri FLOW_SATURATION = new LdmUriImpl("/high_flow/act_mode4");
	/**
	 * The below and above estimates are sibling leaves under /Pump/Timeflow.
	 */
	public static final LdmUri TIME_FLOW_BELOW_ESTIMATION = new LdmUriImpl("/Pump/Timeflow/below");
	public static final LdmUri TIME_FLOW_ABOVE_ESTIMATION = new LdmUriImpl("/Pump/Timeflow/above");
	public static final LdmUri PT100_INPUT1_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/1/Value");
	public static final LdmUri PT100_INPUT2_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/2/Value");
	/**
	 * Analog inputs 1 to 3 have Value leaves. Only Sensor1 and Sensor2 have Source entries,
	 * ANALOG_SOURCE1 and ANALOG_SOURCE2.
	 */
	public static final LdmUri ANALOG_INPUT1_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Value");
	public static final LdmUri ANALOG_INPUT2_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Value");
	public static final LdmUri ANALOG_INPUT3_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Value");
	public static final LdmUri CMD_USER_DEFINED_SPEED = new LdmUriImpl("/Operation/CMD_USER_DEFINED_SPEED");
	/**
	 * Hour and date format are children of /saver/date_and_time/disp_misch_setup.
	 * SAVER_DISPLAY_SETUP_TYPE and SAVER_DISPLAY_SETUP_VALUE use /saver/disp_misch_setup, without
	 * date_and_time.
	 */
	public static final LdmUri SAVER_DISPLAY_SETUP_HOUR_FORMAT = new LdmUriImpl("/saver/date_and_time/disp_misch_setup/hour_format");
	public static final LdmUri SAVER_DISPLAY_SETUP_DATE_FORMAT = new LdmUriImpl("/saver/date_and_time/disp_misch_setup/date_format");
	public static final LdmUri SAVER_DISPLAY_SETUP_TYPE = new LdmUriImpl("/saver/disp_misch_setup/type");
	/**
	 * This holds the same path as MGE_MULTISTAGE_CORE_INITIALSETUP_STATUS. It is also the parent
	 * of the hour format, date format and startup guide entries.
	 */
	public static final LdmUri SAVER_DISPLAY_STARTUP_WIZARD_E_D = new LdmUriImpl("/saver/date_and_time/disp_misch_setup");
	/**
	 * The advanced and simple board flags are two leaves, has_advanced_board and
	 * not_have_advanced_board, not one value with two states.
	 */
	public static final LdmUri ADVANCED_FM_BOARD = new LdmUriImpl("/saver/has_advanced_board");;
	public static final LdmUri SIMPLE_FM_BOARD = new LdmUriImpl("/saver/not_have_advanced_board");
	public static final LdmUri SAVER_DISPLAY_SETUP_VALUE = new LdmUriImpl("/saver/disp_misch_setup/value");
	public static final LdmUri CONTROLLED_FROM = new LdmUriImpl("/Operation/ControlledFrom");
	/**
	 * The /multi/slave prefix marks the second pump's copy of an entry. HIGH_FLOW and LOW_FLOW
	 * here have no plain single-pump constant with the same leaf.
	 */
	public static final LdmUri HIGH_FLOW = new LdmUriImpl("/multi/slave/Pump/HighFlow_act_mode4");
	public static final LdmUri LOW_FLOW = new LdmUriImpl("/multi/slave/Pump/LowFlow_act_mode4");
	/**
	 * MULTIPUMP_FLOWRATE is /multi/slave followed by this path.
	 */
	public static final LdmUri FLOWRATE = new LdmUriImpl("/Pump/FlowRate");
	public static final LdmUri MULTIPUMP_FLOWRATE = new LdmUriImpl("/multi/slave/Pump/FlowRate");
	/**
	 * The selection value is under /Operation/Pump, but the Bit5 and Bit6 flags are under /Pump,
	 * so they are not its children.
	 */
	public static final LdmUri MULTIPUMP_PROFILE = new LdmUriImpl("/Operation/Pump/MultiPumpProfileSelection");
	public static final LdmUri MULTIPUMP_PROFILE_BIT5_ENABLED = new LdmUriImpl("/Pump/MultiPumpProfileSelection/Bit5_Enabled");
	public static final LdmUri MULTIPUMP_PROFILE_BIT6_ENABLED = new LdmUriImpl("/Pump/MultiPumpProfileSelection/Bit6_Enabled");
	/**
	 * The dutypoint calculator has input, output and command entries, plus two curve-limit
	 * entries, one for constant and one for proportional pressure.
	 */
	public static final LdmUri DUTYPOINT_SETPOINTCALCULATORINPUT = new LdmUriImpl("/dutypoint/SetpointCalculatorInput");
	public static final LdmUri DUTYPOINT_SETPOINTCALCULATOROUTPUT = new LdmUriImpl("/dutypoint/SetpointCalculatorOutput");
	public static final LdmUri DUTYPOINT_COMMANDFORSETPOINTCALCULATOR = new LdmUriImpl("/dutypoint/CommandForSetpointCalculator");
	public static final LdmUri DUTYPOINT_QHCURVELIMITSFORCONSTPRESS = new LdmUriImpl("/dutypoint/QHCurveLimitsForConstPress");
	public static final LdmUri DUTYPOINT_QHCURVELIMITSFORPROPPRESS = new LdmUriImpl("/dutypoint/QHCurveLimitsForPropPress");
	/**
	 * The support checks live under /Pump/dutypoint, separate from the root /dutypoint calculator
	 * entries above.
	 */
	public static final LdmUri DUTYPOINT_CHECK_DUTYPOINT_PROPORTIONAL = new LdmUriImpl("/Pump/dutypoint/Supported_by_pump_proportionalpressure");
	public static final LdmUri DUTYPOINT_CHECK_DUTYPOINT_CONSTANT = new LdmUriImpl("/Pump/dutypoint/Supported_by_pump_constantpressure");
	/**
	 * This holds the same path as MAGNA3_MULTI_FLOW, /Pump/multi/mp_flow.
	 */
	public static final LdmUri MAGNA1_FLOW = new LdmUriImpl("/Pump/multi/mp_flow");
	public static final LdmUri MAGNA1_HEAD = new LdmUriImpl("/Pump/multi/mp_pressure");
	public static final LdmUri MAGNA1_POWER = new LdmUriImpl("/Pump/multi/mp_power");
	public static final LdmUri MAGNA3_MULTI_FLOW = new LdmUriImpl("/Pump/multi/mp_flow");
	public static final LdmUri MAGNA3_MULTI_SPEED = new LdmUriImpl("/Pump/multi/mp_speed");
    public static final LdmUri MAGNA3_TEMPERATUREINFLUENCE = new LdmUriImpl("/Pump/TemperatureInfluenceControl");
    /**
     * These read dutypoint leaves: MAGNA3_SINGLE_FLOW reads flow_go and MAGNA3_SINGLE_SPEED reads
     * head_go. Match them by path, not by name.
     */
    public static final LdmUri MAGNA3_SINGLE_FLOW = new LdmUriImpl("/dutypoint/flow_go");
    public static final LdmUri MAGNA3_SINGLE_SPEED = new LdmUriImpl("/dutypoint/head_go");
	public static final LdmUri IS_MAGNA1_MULTIPUMP_MASTER_OR_SLAVE = new LdmUriImpl("/magna1/is_master_or_slave_mode");
	/**
	 * The MAGNA1 status readings sit under /pump/status with a lower-case pump segment, unlike the
	 * /Pump/ entries elsewhere. These are different strings.
	 */
	public static final LdmUri MAGNA1_ESTIMATED_FLOWRATE = new LdmUriImpl("/pump/status/estimated_flow_rate/flow_16");
	public static final LdmUri MAGNA1_HEAD_NEW = new LdmUriImpl("/pump/status/head/diff_press_16");
	/**
	 * Power reads the /Pump/histogram/params/p leaf. The energy entries read
	 * /pump/status/energy_32 and /Pump/multi/mp_energy.
	 */
	public static final LdmUri MAGNA1_POWER_CONSUMITION = new LdmUriImpl("/Pump/histogram/params/p");
	public static final LdmUri MAGNA1_ENERGY_CONSUMITION = new LdmUriImpl("/pump/status/energy_32");
	public static final LdmUri MAGNA1_SYSTEM_ENERGY_CONSUMITION = new LdmUriImpl("/Pump/multi/mp_energy");
    /**
     * MAGNA1 control mode and digital inputs both come from the /report branch.
     */
    public static final LdmUri MAGNA1_CONTROLMODE= new LdmUriImpl("/report/setpoint_ref_mode");
    public static final LdmUri MAGNA1_DI= new LdmUriImpl("/report/dig_in");
    public static final LdmUri CU301_SENSOR_UNIT= new LdmUriImpl("/cu301/sensor1_unit");
    /**
     * This holds the same path as IS_MAGNA1_MAGNA3_SAVER_MULTIPUMP.
     */
    public static final LdmUri MAGNA1_MAGNA3_SAVER_IS_MULTIPUMP= new LdmUriImpl("/pump/saver_or_magna3_or_magna1/Is_multipump");
    /**
     * This holds the same path as REDWOLF_FE_SOFTVER1.
     */
    public static final LdmUri MAGNA1_OLD_CHECK= new LdmUriImpl("/ProductAndProductionRelated/software_name1_gsc");
    /**
     * Bearing changed and lubrication done are root-level commands. The lubrication-allowed flag
     * and next service type are read from /Maintenance/Bearings.
     */
    public static final LdmUri BEARING_CHANGED= new LdmUriImpl("/CMD_BEARING_CHANGED");
    public static final LdmUri LUBRICATION_DONE= new LdmUriImpl("/CMD_LUBRICATION_DONE");
    public static final LdmUri BEARING_LUBRICATION_ALLOWED= new LdmUriImpl("/Maintenance/Bearings/LubricationAllowed");
	public static final LdmUri BEARING_NEXT_SERVICE_TYPE= new LdmUriImpl("/Maintenance/Bearings/NextServiceType");
	/**
	 * This holds the same path as MIXIT_MAIN, /mixit/class10main.
	 */
	public static final LdmUri GEP40_SCHEDULING_MAIN = new LdmUriImpl("/mixit/class10main");
	/**
	 * GEP40_SCHEDULING_1 to 4 hold the same paths as MIXIT_SCHEDULING_1 to 4 but are separate
	 * instances. GEP40_SCHEDULING_5 adds interval5, which has no MIXIT_ counterpart and is not in
	 * MIXIT_CALENDAR_URIS.
	 */
	public static final LdmUri GEP40_SCHEDULING_1 = new LdmUriImpl("/mixit/calendar_default_week_interval1");
	public static final LdmUri GEP40_SCHEDULING_2 = new LdmUriImpl("/mixit/calendar_default_week_interval2");
	public static final LdmUri GEP40_SCHEDULING_3 = new LdmUriImpl("/mixit/calendar_default_week_interval3");
	public static final LdmUri GEP40_SCHEDULING_4 = new LdmUriImpl("/mixit/calendar_default_week_interval4");
	public static final LdmUri GEP40_SCHEDULING_5 = new LdmUriImpl("/mixit/calendar_default_week_interval5");
	/**
	 * This path also appears in MIXIT_CALENDAR_SHEDULE_INTERVAL1 and as element 5 of
	 * MIXIT_CALENDAR_URIS, giving three separate instances for one path.
	 */
	public static final LdmUri GEP40_OUT_OF_HOME = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval1");
	/**
	 * These are five resulting heat-curve points, y0 to y4, read from the status object. The
	 * MIXIT_RESULTING_SETPOINT_GRAPH_Y entries use the configuration object's array node instead.
	 */
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y0 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y0");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y1 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y1");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y2 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y2");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y3 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y3");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y4 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y4");
	/**
	 * This holds the same path as MIXIT_IF_UNDER_FLOOR_HEATING. The other MIXIT_IF_ type entries
	 * are children of this path, with the type name as the last segment.
	 */
	public static final LdmUri  MIXIT_APPLICATION_TYPE = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type");
	/**
	 * Heating hydraulic configuration comes in two entries, hydraulic_configuration and
	 * hydraulic_configuration2. The cooling pair mirrors them in the cooling configuration object.
	 */
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/hydraulic_configuration");
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG2  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/hydraulic_configuration2");
	/**
	 * The limited-capacity flags sit in the heating and cooling valve control configuration
	 * objects, next to MIXIT_VALVE_CAPACITY and MIXIT_COOLING_VALVE_CAPACITY.
	 */
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG_LIMITED_CAPACITY_ENABLED = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/limited_capacity_enabled");
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG_COOLING_LIMITED_CAPACITY_ENABLED  = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/limited_capacity_enabled");
	public static final LdmUri  MIXIT_HYDRAULIC_COOL_CONFIG = new LdmUriImpl("/mixit/mixing_loop_application_support_cooling_configuration_obj/hydraulic_configuration");
	public static final LdmUri  MIXIT_HYDRAULIC_COOL_CONFIG2  = new LdmUriImpl("/mixit/mixing_loop_application_support_cooling_configuration_obj/hydraulic_configuration2");
	/**
	 * This is a leaf of the cooling setpoint object, and MIXIT_SETPOINT_SOURCE is its heating
	 * counterpart.
	 */
	public static final LdmUri MIXIT_COOLING_SETPOINT_SOURCE  = new LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/setpoint_source");
	/**
	 * This holds the same path as MIXIT_SELECT_SETPOINT_SOURCE. The two outdoor setpoint entries
	 * below are its children.
	 */
	public static final LdmUri MIXIT_SETPOINT_SOURCE  = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source");
	/**
	 * The last segment of each child spells a source option: OUTDOOR_TEMPERATURE_ANALOGUE_INPUT
	 * here, and OUTDOORTEMPERATURE_FIELDBUS, with no underscore inside, next.
	 */
	public static final LdmUri MIXIT_OUTDOOR_SETPOINT0  = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source/OUTDOOR_TEMPERATURE_ANALOGUE_INPUT");
	public static final LdmUri MIXIT_OUTDOOR_SETPOINT1 = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source/OUTDOORTEMPERATURE_FIELDBUS");
	public static final LdmUri MIXIT_IF_COOLING_COIL  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/COOLING_COIL");
	public static final LdmUri MIXIT_IF_FLOOR_HEATING  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/FLOOR_HEATING");
	public static final LdmUri MIXIT_IF_RADIATOR_HEATING  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/RADIATOR_HEATING");
	public static final LdmUri MIXIT_IF_HEATING_COIL  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/HEATING_COIL");
	public static final LdmUri MIXIT_SET_POINT_REDUCTION = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_reduction");
	/**
	 * MIXIT_DASHBOARD_BANNER reads manual_control_enabled from the valve status object.
	 * MIXIT_MANUAL_VALVE_CONTROL_ENABLED reads a leaf of the same name from the manual override
	 * object.
	 */
	public static final LdmUri MIXIT_DASHBOARD_BANNER = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/manual_control_enabled");
	/**
	 * Controlled temperature, valve supply flow, thermal power flow and the return estimate are
	 * leaves of mixing_loop_control_output_obj, the object MIXIT_CTRL_OUTPUT_PARENT names.
	 */
	public static final LdmUri MIXIT_CONTROLLED_TEMPATURE = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/controlled_temperature");
	public static final LdmUri MIXIT_DEFAULT_SETPOINT = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/default_setpoint");
	public static final LdmUri MIXIT_REQUESTED_VALVE_OPENING = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/requested_valve_opening");
	/**
	 * The measured supply, outdoor, pump flow, zone air supply and return temperatures are leaves
	 * of the object MIXIT_SUPPORT_MEASURED_PARENT names.
	 */
	public static final LdmUri MIXIT_SUPPLY_FLOW_TEMPATURE = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/supply_flow_temperature");
	public static final LdmUri MIXIT_VALVE_SUPPLY_FLOW = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/valve_supply_flow");
	public static final LdmUri MIXIT_THERMAL_POWER_FLOW = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/thermal_power_flow");
	public static final LdmUri MIXIT_RETURN_TEMP_ESTIMATE = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/return_temp_estimate");
	public static final LdmUri MIXIT_OUTDOOR_TEMPATURE = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/outdoor_temperature");
	/**
	 * This enable leaf is in the dependent-operation config object. The warm-weather and
	 * summer-mode states are leaves of the status object MIXIT_TEMP_DEPENDENT_OPERATION_PARENT
	 * names.
	 */
	public static final LdmUri MIXIT_WARM_WEATHER_MODE = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/enable");
	public static final LdmUri MIXIT_PUMP_MEDIA_TEMPERATURE = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_media_temperature");
	/**
	 * This reads the sensor object, unlike MIXIT_PUMP_MEDIA_TEMPERATURE above, which reads the
	 * pump interface measured object.
	 */
	public static final LdmUri MIXIT_PUMP_FLOW_TEMPERATURE = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/pump_flow_temperature");
	public static final LdmUri MIXIT_EFFECTIVE_TEMP_SET_POINT = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/effective_temp_set_point");
	public static final LdmUri MIXIT_ZONE_AIR_SUPPLY_TEMP = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/zone_air_supply_temperature");
	/**
	 * Reset-to-default and forced-linear are leaves of the compensation configuration object that
	 * MIXIT_FIVE_POINT_GRAPH_PARENT names.
	 */
	public static final LdmUri MIXIT_RESET_HEATCURVE_GRAPH= new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/reset_to_default");
	public static final LdmUri MIXIT_FORCED_LINEAR = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/forced_linear");
	public static final LdmUri MIXIT_PUMP_HEAD = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_head");
	public static final LdmUri MIXIT_PUMP_FLOW = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_flow");
	/**
	 * Despite the /mixit prefix, this overall_operation object is a different path from
	 * MIXIT_OVERALL_OPERATION_PARENT, which is under /gep40.
	 */
	public static final LdmUri MIXIT_EFFECTIVE_SET_POINT  = new LdmUriImpl("/mixit/overall_operation_realized_request_obj/set_point");
	public static final LdmUri MIXIT_RETURN_FLOW_TEMPERATURE  = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/return_flow_temperature");
	/**
	 * This is a leaf of the cooling setpoint object. MIXIT_COOLING_SETPOINT_PARENT, next, is that
	 * object's /parent leaf, not the object's own path.
	 */
	public static final LdmUri MIXIT_COOLING_LOCAL_SET_POINT  = new LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/local_setpoint");
	public static final LdmUri MIXIT_COOLING_SETPOINT_PARENT  = new LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/parent");

	/* MIXIT FE Unit Uris */

	public static final LdmUri MIXIT_APPLICATION_AREA_TYPE_PARENT     = new LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_obj/parent");
	
	/**
	 * Delta offset and slope factor are leaves of the delta configuration object.
	 * HEAT_CURVE_DELTA_SLOPE_PARENT is that object's /parent leaf, and HEAT_CURVE_Y_PARENT is the
	 * /parent leaf of the resulting curve status object.
	 */
	public static final LdmUri HEAT_CURVE_DELTA_OFFSET = new LdmUriImpl("/mixit/outdoor_temperature_compensation_delta_configuration_obj/delta_offset");
	public static final LdmUri HEAT_CURVE_SLOPE_FACTOR = new LdmUriImpl("/mixit/outdoor_temperature_compensation_delta_configuration_obj/slope_factor");
	public static final LdmUri HEAT_CURVE_Y_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/parent");
    public static final LdmUri HEAT_CURVE_DELTA_SLOPE_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_compensation_delta_configuration_obj/parent");
	
	/**
	 * This holds the same path as LCLCD_RUN_TIME, an /lclcd entry.
	 * MIXIT_PUMP_DETAILS_OPERATING_HOURS reads the pump's replicated operating time instead.
	 */
	public static final LdmUri MIXIT_UNIT_OPERATING_HOURS			  = new LdmUriImpl("/lclcd/operation_history_controlbox_obj/operating_time");
	public static final LdmUri MIXIT_PUMP_DETAILS_OPERATING_HOURS     = new LdmUriImpl("/mixit/mixingloop_pump_interface_replicated_data_obj/operating_time");

	/**
	 * Both the manual control flag and the requested opening are leaves of the object
	 * MIXIT_MANUAL_VALVE_CONTROL_PARENT names.
	 */
	public static final LdmUri MIXIT_MANUAL_VALVE_CONTROL_ENABLED     = new LdmUriImpl("/mixit/mixing_loop_valve_manual_override_opening_obj/manual_control_enabled");
    public static final LdmUri MIXIT_MANUAL_REQUESTED_OPENING         = new LdmUriImpl("/mixit/mixing_loop_valve_manual_override_opening_obj/manually_requested_opening");
    /**
     * Protocol, parity, baud rate and stop bits are leaves of the object
     * MIXIT_SERIAL_COMM_CFG_PARENT names. Stop bits is declared further down.
     */
    public static final LdmUri MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL = new LdmUriImpl("/mixit/serial_comm_cfg_obj/protocol");
    public static final LdmUri MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY   = new LdmUriImpl("/mixit/serial_comm_cfg_obj/parity");
    public static final LdmUri MIXIT_BAUDRATE  = new LdmUriImpl("/mixit/serial_comm_cfg_obj/baudrate");
    /**
     * Modbus RTU unit id, channel id and enable share the object MIXIT_MODBUS_RTU_PARENT names.
     */
    public static final LdmUri MIXIT_MODBUS_UNITID  = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj/unit_id");
	/**
	 * BACnet MS/TP MAC address, max master, channel id and enable share the object
	 * MIXIT_BACNET_MSTP_PARENT names.
	 */
	public static final LdmUri MIXIT_BACNET_MAC_ADDRESS	   = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/mac_address");
    public static final LdmUri MIXIT_BACNET_MAX_MASTER     = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/max_master");
    /**
     * The device object entries share bacnet_device_cfg_obj. MIXIT_BACNET_DEVICE_LOCATION reads
     * the device_name_size leaf, so match it by that path.
     */
    public static final LdmUri MIXIT_BACNET_DEVICE_NO_VALUE = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/doi_no_value");
    /**
     * Source and terminal id are leaves of the outdoor temperature configuration object, which
     * MIXIT_OUTDOORTEMP_TYPE names directly.
     */
    public static final LdmUri MIXIT_OUTDOOR_TEMPATURE_TEMP_SOURCE = new LdmUriImpl("/mixit/mixing_loop_outdoor_temperature_configuration_obj/temperature_source");
    public static final LdmUri MIXIT_OUTDOOR_TEMPATURE_TEMP_ID = new LdmUriImpl("/mixit/mixing_loop_outdoor_temperature_configuration_obj/terminal_id");
	public static final LdmUri MIXIT_SUPPLY_FLOW_ESTIMATE   = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/supply_flow_estimate");
	/**
	 * AB port orientation appears three times: as status in the valve status object, and as
	 * configuration in the heating and cooling valve control objects, each of which also has an
	 * _enabled flag.
	 */
	public static final LdmUri MIXIT_AB_PORT_ORIENTATION   = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/ab_port_orientation");
    public static final LdmUri MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/ab_port_orientation");
	public static final LdmUri MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG_COOL = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/ab_port_orientation");
	public static final LdmUri MIXIT_VALVE_LEFT_RIGHT_VARIANT   = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/valve_left_right_variant");
	public static final LdmUri MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT = new LdmUriImpl("/mixit/serial_comm_cfg_obj/stopbits");
    public static final LdmUri MIXIT_BACNET_DEVICE_NO_SELECT = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/doi_no_select");
    public static final LdmUri MIXIT_BACNET_DEVICE_NAME = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/device_name");
    public static final LdmUri MIXIT_BACNET_DEVICE_LOCATION = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/device_name_size");
	public static final LdmUri MIXIT_BACNET_CHENNEL_ID     = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/channel_id");
	public static final LdmUri MIXIT_BACNET_ENABLE  = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/enable");
	public static final LdmUri MIXIT_MODBUS_CHENNEL_ID = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj/channel_id");
	public static final LdmUri MIXIT_MODBUS_ENABLE = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj/enable");
	public static final LdmUri MIXIT_PC_TOOL_CONFIGURATION_ENABLE = new LdmUriImpl("/mixit/pctool_configuration/pctool_enabled");
	public static final LdmUri MIXIT_AB_FLOW_BOOL_UPDATE = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/ab_port_orientation_enabled");
	public static final LdmUri MIXIT_AB_FLOW_BOOL_UPDATE_COOL = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/ab_port_orientation_enabled");
	/**
	 * This is the parent path of the heating valve control configuration leaves: AB orientation,
	 * its enabled flag, limited capacity and its enabled flag. No constant names the cooling
	 * object itself.
	 */
	public static final LdmUri MIXIT_AB_FLOW_PARENT = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj");
	/**
	 * The Modbus TCP and BACnet IP enables are leaves of their settings objects, which also hold
	 * the port entries declared further down.
	 */
	public static final LdmUri MIXIT_MODBUS_TCP_ENABLE = new LdmUriImpl("/mixit/ModbusTCP_Settings/enable");
	public static final LdmUri MIXIT_BACNET_IP_ENABLE = new LdmUriImpl("/mixit/BACnetIP_Settings/enable");
	/**
	 * MIXIT_APPLICATION_AREA_TYPE_PARENT is the /parent leaf of this same thermal application
	 * object.
	 */
	public static final LdmUri MIXIT_APPLICATION_AREA_TYPE  = new LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_obj/thermal_application_type");
	public static final LdmUri MIXIT_COMBINED_TYPE_SELECTED = new LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_status_obj/parent");
	/**
	 * The product identification strings come from /ProductAndProductionRelated. Product details,
	 * actuator and valve read product_id_level_4, _2 and _3 respectively.
	 */
	public static final LdmUri MIXIT_MIXITUNIT_PRODUCTTYPE   = new LdmUriImpl("/ProductAndProductionRelated/gsc_file_description");
	public static final LdmUri MIXIT_MIXITUNIT_PRODUCTDETAILS      = new LdmUriImpl("/ProductAndProductionRelated/product_id_level_4");
	public static final LdmUri MIXIT_ACTUATOR_DETAILS      = new LdmUriImpl("/ProductAndProductionRelated/product_id_level_2");
	public static final LdmUri MIXIT_VALVE_DETAILS         = new LdmUriImpl("/ProductAndProductionRelated/product_id_level_3");
	/**
	 * The pressure and flow sensor serials use index 2 and 1 respectively, and their software
	 * strings use the same indices.
	 */
	public static final LdmUri MIXIT_VALVE_PRESSURE_SENSOR = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_serial_no_string_2");
	public static final LdmUri MIXIT_VALVE_FLOW_SENSOR     = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_serial_no_string_1");
	public static final LdmUri MIXIT_BLE_SW         = new LdmUriImpl("/ProductAndProductionRelated/software_name_ble");
	public static final LdmUri MIXIT_APPLICATION_SW = new LdmUriImpl("/ProductAndProductionRelated/software_name1");
	public static final LdmUri MIXIT_VALVE_PRESSURE_SENSOR_SW = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_sw_string_2");
	public static final LdmUri MIXIT_VALVE_FLOW_SENSOR_SW     = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_sw_string_1");
	public static final LdmUri MIXIT_VALVE_SENSOR_TYPE = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_types_obj/gf_sensor_type");

	public static final LdmUri MIXIT_MANUAL_MODE_SERVICE_ENABLE = new LdmUriImpl("/mixit/service_concept_status_obj/manual_mode_servicing_enabled");

	/**
	 * Valve product and serial number are leaves of the object MIXIT_SERVICE_TYPE_PARENT names.
	 * Size and variant come from the factory configuration object.
	 */
	public static final LdmUri MIXIT_MANUAL_VALVE_PRODUCT_NUMBER = new LdmUriImpl("/mixit/service_concept_config_obj/valve_product_number");
	public static final LdmUri MIXIT_MANUAL_VALVE_SERIAL_NUMBER = new LdmUriImpl("/mixit/service_concept_config_obj/valve_serial_number");
	public static final LdmUri MIXIT_MANUAL_VALVE_SIZE = new LdmUriImpl("/mixit/mixing_loop_valve_control_factory_configuration_obj/valve_size");
	/**
	 * MIXIT_VALVE_LEFT_RIGHT_VARIANT reads the same leaf name from the valve status object instead
	 * of the factory configuration.
	 */
	public static final LdmUri MIXIT_MANUAL_VALVE_VARIANT = new LdmUriImpl("/mixit/mixing_loop_valve_control_factory_configuration_obj/valve_left_right_variant");


	/**
	 * There are six MAC address entries, mac_address0 to mac_address5, so the full address spans
	 * all six.
	 */
	public static final LdmUri MIXIT_MAC_ADDRESS0 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address0");
	public static final LdmUri MIXIT_MAC_ADDRESS1 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address1");
	public static final LdmUri MIXIT_MAC_ADDRESS2 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address2");
	public static final LdmUri MIXIT_MAC_ADDRESS3 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address3");
	public static final LdmUri MIXIT_MAC_ADDRESS4 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address4");
	public static final LdmUri MIXIT_MAC_ADDRESS5 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address5");


	/**
	 * The glowpan address is split into hi and low entries; the path spells low, not lo.
	 */
	public static final LdmUri MIXIT_GLOWPAN_ADDRESS_HI = new LdmUriImpl("/mixit/glowpan_addr_hi");
	public static final LdmUri MIXIT_GLOWPAN_ADDRESS_LO = new LdmUriImpl("/mixit/glowpan_addr_low");


	/**
	 * Each energy period object has volume, volume_heating and volume_cooling. The heating and
	 * cooling entries here hold the same paths as MIXIT_YEAR_TO_DATE_VOL_HEATING and
	 * MIXIT_YEAR_TO_DATE_VOL_COOLING.
	 */
	public static final LdmUri MIXIT_YEAR_TO_DATE_VOLUME = new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume");
	public static final LdmUri MIXIT_YEAR_TO_DATE_HEATING = new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_heating");
	public static final LdmUri MIXIT_YEAR_TO_DATE_COOLING = new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_cooling");

	/**
	 * Last year follows the same pattern, and its heating and cooling entries match
	 * MIXIT_LAST_YEAR_VOL_HEATING and MIXIT_LAST_YEAR_VOL_COOLING.
	 */
	public static final LdmUri MIXIT_LAST_YEAR_VOLUME = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume");
	public static final LdmUri MIXIT_LAST_YEAR_HEATING = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_heating");
	public static final LdmUri MIXIT_LAST_YEAR_COOLING = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_cooling");

	/**
	 * Lifetime heating and cooling match MIXIT_LIFETIME_VOL_HEATING and
	 * MIXIT_LIFETIME_VOL_COOLING.
	 */
	public static final LdmUri MIXIT_LIFETIME_TOTAL_VOLUME = new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume");
	public static final LdmUri MIXIT_LIFETIME_TOTAL_HEATING = new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_heating");
	public static final LdmUri MIXIT_LIFETIME_TOTAL_COOLING = new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_cooling");

	/**
	 * The current inlet, outlet and delta temperatures in this same object are declared near the
	 * end of the class.
	 */
	public static final LdmUri MIXIT_CURRENT_VALUES_FLOW = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/flow");
	public static final LdmUri MIXIT_CURRENT_VALUES_POWER = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/power");
	
	/**
	 * The sub codes use the upper-case /GEP40/ branch, like PRODUCTION_CODE.
	 */
	public static final LdmUri MIXIT_GEP40_ALARM_SUB_CODE = new LdmUriImpl("/GEP40/fault_status_extended/sub_alarm_code");
	public static final LdmUri MIXIT_GEP40_WARNING_SUB_CODE = new LdmUriImpl("/GEP40/fault_status_extended/sub_warning_code");
	
	public static final LdmUri MIXIT_COOLING_CONTROL_MODE = new LdmUriImpl("/mixit/mixing_loop_pump_interface_cooling_configuration_obj/pump_control_mode");
	
	/* MIXIT Primary (LOOP) Pump interface data Uris */

	public static final LdmUri MIXIT_HEAD            = new LdmUriImpl("/mixit/mixingloop_pump_interface_configuration_obj/pump_head_reference");
	/**
	 * The heating pump interface entries use mixingloop_pump_interface_configuration_obj, with no
	 * underscore inside mixingloop. The cooling ones use
	 * mixing_loop_pump_interface_cooling_configuration_obj. Each heating reference or duty point
	 * has a cooling twin on the following line.
	 */
	public static final LdmUri MIXIT_COOLING_HEAD_SETPOINT  = new LdmUriImpl("/mixit/mixing_loop_pump_interface_cooling_configuration_obj/pump_head_reference");
	public static final LdmUri MIXIT_HEAD_DUTYPOINT  = new LdmUriImpl("/mixit/mixingloop_pump_interface_configuration_obj/pump_head_duty_point");
	public static final LdmUri MIXIT_COOLING_HEAD_DUTYPOINT  = new LdmUriImpl("/mixit/mixing_loop_pump_interface_cooling_configuration_obj/pump_head_duty_point");
	public static final LdmUri MIXIT_FLOW		     = new LdmUriImpl("/mixit/mixingloop_pump_interface_configuration_obj/pump_flow_reference");
	public static final LdmUri MIXIT_COOLING_FLOW = new LdmUriImpl("/mixit/mixing_loop_pump_interface_cooling_configuration_obj/pump_flow_reference");
	public static final LdmUri MIXIT_FLOW_DUTYPOINT  = new LdmUriImpl("/mixit/mixingloop_pump_interface_configuration_obj/pump_flow_duty_point");
	public static final LdmUri MIXIT_COOLING_FLOW_DUTYPOINT  = new LdmUriImpl("/mixit/mixing_loop_pump_interface_cooling_configuration_obj/pump_flow_duty_point");
	public static final LdmUri MIXIT_SPEED 		     = new LdmUriImpl("/mixit/mixingloop_pump_interface_configuration_obj/pump_speed_reference");
	public static final LdmUri MIXIT_COOLING_SPEED = new LdmUriImpl("/mixit/mixing_loop_pump_interface_cooling_configuration_obj/pump_speed_reference");
	/**
	 * Pairing state is a leaf of the object PARENT_MIXIT_PUMP_PAIRING names.
	 */
	public static final LdmUri MIXIT_PUMP_PAIRING	 = new LdmUriImpl("/mixit/mixingloop_pump_interface_status_data_obj/pump_connection_performed");
	public static final LdmUri MIXIT_PUMP_POWER_CONSUMPTION = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_power");
	public static final LdmUri PARENT_MIXIT_PUMP_PAIRING = new LdmUriImpl("/mixit/mixingloop_pump_interface_status_data_obj");

	/* MIXIT Primary Limits Uris */

	public static final LdmUri MIXIT_PRIMARY_FLOW_LIMIT 	    = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/primary_flow_limit");
	/**
	 * Each heating limit has a cooling twin in the cooling user config object. For return
	 * temperature the leaf name also changes, from _heating to _cooling.
	 */
	public static final LdmUri MIXIT_COOLING_PRIMARY_FLOW_LIMIT 	    = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/primary_flow_limit");
	public static final LdmUri MIXIT_RETURN_TEMP_LIMIT   		= new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/return_temperature_limit_heating");
	public static final LdmUri MIXIT_COOLING_RETURN_TEMP_LIMIT   		= new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/return_temperature_limit_cooling");
	public static final LdmUri MIXIT_THERMAL_POWER_LIMIT      	= new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/thermal_power_limit");
	public static final LdmUri MIXIT_COOLING_THERMAL_POWER_LIMIT 	= new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/thermal_power_limit");
	public static final LdmUri MIXIT_DIFFERENTIAL_TEMP_LIMIT   = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/differential_temperature_limit");
	public static final LdmUri MIXIT_COOLING_DIFFERENTIAL_TEMP_LIMIT  = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/differential_temperature_limit");
	
	/**
	 * These two use I/O terminal 2048, the same object as the LCLCD_*_2048 entries near the end of
	 * the class.
	 */
	public static final LdmUri MIXIT_IOTerminalAnalogInputConfiguration_Enabled = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/enabled");
	public static final LdmUri MIXIT_IOTerminalAnalogInputConfiguration_Measurement_Type = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/analog_function");
	
	
	/**
	 * This holds the same path as MIXIT_SETPOINT_CONFIG_PARENT. It is the parent of the setpoint
	 * source, default setpoint, reduction and setback entries.
	 */
	public static final LdmUri MIXIT_SETPOINT_PARENT = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj");

	public static final LdmUri MIXIT_MAIN = new LdmUriImpl("/mixit/class10main");
	/**
	 * This is element 0 of MIXIT_CALENDAR_URIS, and its leaf is calendar_default_action2.
	 */
	public static final LdmUri MIXIT_TEMPERATURE_SETPOINT = new LdmUriImpl("/mixit/calendar_default_action2");
	public static final LdmUri DCD_ASSIST_DRY_RUN = new LdmUriImpl("/Pump/DryRunning/Supported_by_fe");
	/**
	 * This holds the same path as GEP40_OUT_OF_HOME and as element 5 of MIXIT_CALENDAR_URIS.
	 */
	public static final LdmUri MIXIT_CALENDAR_SHEDULE_INTERVAL1 = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval1");
	
	/*
	 *	xConnect Box 
	 */
	public static final LdmUri XCONNECT_NIGHTREDUCESTATUS 	= new LdmUriImpl("/xconnect/NightReduce_parent/NightReduce");
	
	/* MIXIT Calendar Uris */

	public static final LdmUri MIXIT_SCHEDULING_1    = new LdmUriImpl("/mixit/calendar_default_week_interval1");
	public static final LdmUri MIXIT_SCHEDULING_2    = new LdmUriImpl("/mixit/calendar_default_week_interval2");
	public static final LdmUri MIXIT_SCHEDULING_3    = new LdmUriImpl("/mixit/calendar_default_week_interval3");
	public static final LdmUri MIXIT_SCHEDULING_4    = new LdmUriImpl("/mixit/calendar_default_week_interval4");
	
	/**
	 * This array must stay below MIXIT_TEMPERATURE_SETPOINT and MIXIT_SCHEDULING_1 to 4. Static
	 * fields initialise in source order, so if it moved above them those five slots would hold
	 * null. It has 25 elements: index 0 is the temperature setpoint, 1 to 4 are the default week
	 * intervals, and 5 to 24 are overruled intervals 1 to 20, built here as fresh instances.
	 */
	public static final LdmUri[] MIXIT_CALENDAR_URIS = { MIXIT_TEMPERATURE_SETPOINT,
		MIXIT_SCHEDULING_1, MIXIT_SCHEDULING_2, MIXIT_SCHEDULING_3, MIXIT_SCHEDULING_4,
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval1"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval2"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval3"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval4"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval5"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval6"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval7"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval8"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval9"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval10"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval11"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval12"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval13"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval14"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval15"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval16"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval17"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval18"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval19"),
		new LdmUriImpl("/mixit/calendar_overruled_schedule_interval20")};    

	/* MIXIT Status Uris */
	public static final LdmUri MIXIT_ALARM_CODE   = new LdmUriImpl("/mixit/status/pump_alarm_code");
	public static final LdmUri MIXIT_WARNING_CODE = new LdmUriImpl("/mixit/status/pump_warning_code");

	/* Valve Options Uris */

	public static final LdmUri MIXIT_MANUAL_VALVE_CONTROL = new LdmUriImpl("/mixit/manual_valve_control_option_status");

  /**
   * Operation mode and setpoint are leaves of the clock program object. MIXIT_SETPOINT_EVENTS sits
   * under its events node, not under setpoint.
   */
  public static final LdmUri MIXIT_OPERATION_MODE = new LdmUriImpl("/mixit/clock_program_actions_obj/operation_mode");
  public static final LdmUri MIXIT_SETPOINT = new LdmUriImpl("/mixit/clock_program_actions_obj/setpoint");
  public static final LdmUri MIXIT_SETPOINT_EVENTS = new LdmUriImpl("/mixit/clock_program_actions_obj/events/setpoint");

  /**
   * Cycling alarm detection and fault auto reset are leaves under /Settings.
   */
  public static final LdmUri CYCLING_ALARM = new LdmUriImpl("/Settings/CyclingAlarm/detection_enabled");
  public static final LdmUri AUTO_RESET = new LdmUriImpl("/Settings/AutoReset/fault_auto_reset_enabled");

  /**
   * The three external-stop leaves share the object that EXTERNAL_INPUT_PARENT names.
   */
  public static final LdmUri EXTERNAL_INPUT_ENABLED = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj/stop_by_digital_input");
  public static final LdmUri EXTERNAL_INPUT_PARENT = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj");
  public static final LdmUri RUN_ON_INPUT_ENABLED = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj/forced_start_on_stop_release");
  public static final LdmUri EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj/stop_when_digital_input_is");

    /**
     * This holds the same path as CMD_RADIATOR_MODE. getXconnectCurrentRef reads its measure to
     * choose a setpoint.
     */
    public static final LdmUri XCONNECT_CONTROLMODE = new LdmUriImpl("/xconnect/operation_parent/Controlmode");

    /**
     * The 3-phase under-voltage warning limit and both detection times are declared here. The
     * other voltage limits are grouped near the end of the class.
     */
    public static final LdmUri UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/warning_limit_3_phase");

    public static final LdmUri OVER_VOLTAGE_CONFIG_DETECTION_TIME = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/detection_time");

    public static final LdmUri UNDER_VOLTAGE_CONFIG_DETECTION_TIME = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/detection_time");

    /**
     * Supply voltage and connected phases are leaves of the mains electrical status object.
     */
    public static final LdmUri MAIN_ELECTRICAL_SUPPLY_VOLTAGE = new LdmUriImpl("/gep40/mains_electrical_status_obj/supply_voltage");

    public static final LdmUri MAIN_ELECTRICAL_CONNECTED_PHASE = new LdmUriImpl("/gep40/mains_electrical_status_obj/connected_phases");

    /**
     * Latest power and power limitation are leaves of the dry-run configuration object that
     * DRY_RUN_ENABLED also uses. Latest power sits one level deeper, under threshold.
     */
    public static final LdmUri PUMP_LATEST_KW_USAGE = new LdmUriImpl("/lclcd/dry_run_config_obj/threshold/pump_latest_power");

    public static final LdmUri PUMP_THRESHOLD = new LdmUriImpl("/lclcd/dry_run_config_obj/power_limitation");

    public static final LdmUri DRY_RUN_ENABLED = new LdmUriImpl("/lclcd/dry_run_config_obj/enabled");

    public static final LdmUri NO_FLOW_ENABLED = new LdmUriImpl("/lclcd/no_flow_config_obj/enabled");

    /**
     * Each _CHECK entry is a child of the matching enabled path, one level below it.
     */
    public static final LdmUri DRY_RUN_ENABLED_CHECK = new LdmUriImpl("/lclcd/dry_run_config_obj/enabled/check");

    public static final LdmUri NO_FLOW_ENABLED_CHECK = new LdmUriImpl("/lclcd/no_flow_config_obj/enabled/check");

    /**
     * The auto-reset flags for dry run and no flow have their own objects, separate from the
     * detection objects above.
     */
    public static final LdmUri DRY_RUN_AUTO_RESET_ENABLED = new LdmUriImpl("/lclcd/auto_reset_dry_run_config_obj/enabled");

    public static final LdmUri NO_FLOW_AUTO_RESET_ENABLED = new LdmUriImpl("/lclcd/auto_reset_no_flow_config_obj/enabled");

    public static final LdmUri DRY_RUN_AUTO_RESET_ENABLED_CHECK = new LdmUriImpl("/lclcd/auto_reset_dry_run_config_obj/enabled/check");

    public static final LdmUri NO_FLOW_AUTO_RESET_ENABLED_CHECK = new LdmUriImpl("/lclcd/auto_reset_no_flow_config_obj/enabled/check");

    /**
     * This holds the same path as MAX_RUNNNING_TIME. The name mentions pulse input volume, but the
     * path is max_running_time.
     */
    public static final LdmUri SP_PULSE_INPUT_VOLUME = new LdmUriImpl("/gep40/runtime_alternation_config_obj/max_running_time");

    /**
     * The path spells mutlicascade, so match it exactly.
     */
    public static final LdmUri SAVER_MULTI_PUMP_CASCADE_STATUS = new LdmUriImpl("/Pump/saver/mutlicascade_popup");

    /**
     * This sits under /Operation/limit_exc/1/action, next to LIMIT_EXE's source leaf.
     */
    public static final LdmUri SAVER_EVENT_ACTIONSETUP = new LdmUriImpl("/Operation/limit_exc/1/action/EventActionSetup");

    /**
     * The histogram start and time in days share /Graph.
     */
    public static final LdmUri PHOENIX_HISTOGRAM_STARTDAYS = new LdmUriImpl("/Graph/Basic_histogram_start_days");

    public static final LdmUri PHOENIX_HISTOGRAM_TIMEDAYS = new LdmUriImpl("/Graph/Basic_histogram_time_days");

    public static final LdmUri SP_LOG_OVERVIEW = new LdmUriImpl("/userConfig/DataLogOverview");

    public static final LdmUri GEP40_SOLDAREL_EYE_MODE = new LdmUriImpl("/gep40/soldarel_eye_mode_obj");

    /**
     * Link status is in EthernetStatus_obj, while the address settings below are in
     * EthernetCommunicationCfg_obj.
     */
    public static final LdmUri ETHERNET_LINK_STATUS = new LdmUriImpl("/mixit/EthernetStatus_obj/link_status");

    /**
     * Each IPv4 value is split into four entries with suffixes 0 to 3. The same holds for subnet
     * mask, gateway and both DNS servers, so a full address spans four entries.
     */
    public static final LdmUri IPADDRESS_0 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_address_0");

    public static final LdmUri IPADDRESS_1 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_address_1");

    public static final LdmUri IPADDRESS_2 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_address_2");

    public static final LdmUri IPADDRESS_3 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_address_3");

    public static final LdmUri SUBNET_MASK_0 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_subnet_mask_0");

    public static final LdmUri SUBNET_MASK_1 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_subnet_mask_1");

    public static final LdmUri SUBNET_MASK_2 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_subnet_mask_2");

    public static final LdmUri SUBNET_MASK_3 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_subnet_mask_3");

    public static final LdmUri GATEWAY_0 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_default_gateway_0");

    public static final LdmUri GATEWAY_1 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_default_gateway_1");

    public static final LdmUri GATEWAY_2 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_default_gateway_2");

    public static final LdmUri GATEWAY_3 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_default_gateway_3");

    public static final LdmUri PRIMARY_DNS_0 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_primary_dns_server_0");

    public static final LdmUri PRIMARY_DNS_1 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_primary_dns_server_1");

    public static final LdmUri PRIMARY_DNS_2 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_primary_dns_server_2");

    public static final LdmUri PRIMARY_DNS_3 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_primary_dns_server_3");

    public static final LdmUri SECONDARY_DNS_0 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_secondary_dns_server_0");

    public static final LdmUri SECONDARY_DNS_1 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_secondary_dns_server_1");

    public static final LdmUri SECONDARY_DNS_2 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_secondary_dns_server_2");

    public static final LdmUri SECONDARY_DNS_3 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_secondary_dns_server_3");

    public static final LdmUri DHCP = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_use_dhcp_server");
    
    /**
     * This holds the same path as SAVER_DISPLAY_STARTUP_WIZARD_E_D. The startup guide entry on the
     * next line is its child.
     */
    public static final LdmUri MGE_MULTISTAGE_CORE_INITIALSETUP_STATUS = new LdmUriImpl("/saver/date_and_time/disp_misch_setup");

    public static final LdmUri MGE_MULTISTAGE_CORE_STARTUP_GUIDE = new LdmUriImpl("/saver/date_and_time/disp_misch_setup/startup_guide");

    /**
     * This is the parent path of the limiter and protection flags grouped near the end of the
     * class.
     */
    public static final LdmUri MIXIT_LOOP_CTRL_PARENT = new LdmUriImpl("/mixit/mixing_loop_control_status_obj");

    /**
     * This is the parent path of MIXIT_WARM_WEATHER and MIXIT_SUMMERMODE_STATE.
     */
    public static final LdmUri MIXIT_TEMP_DEPENDENT_OPERATION_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_status_obj");

    /**
     * This is the parent path of the heating limits, the floor, coil and frost leaves, and the
     * SUB_KP and SUB_TI gains.
     */
    public static final LdmUri MIXIT_LOOP_USER_CONFIG_PARENT = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj");

    /**
     * This is a /gep40 path, and GEP40_OPERATION_MODE, GEP40_CONTROL_SOURCE and
     * MIXIT_OPERATION_OFF are its children.
     */
    public static final LdmUri MIXIT_OVERALL_OPERATION_PARENT = new LdmUriImpl("/gep40/overall_operation_realized_request_obj");

    /**
     * This is the parent path of MIXIT_MANUAL_MODE_SERVICE_ENABLE.
     */
    public static final LdmUri MIXIT_SERVICE_CONCEPT_PARENT = new LdmUriImpl("/mixit/service_concept_status_obj");

    /**
     * This is the parent path of the application type and both heating hydraulic configuration
     * entries.
     */
    public static final LdmUri MIXIT_SUPPORT_CONFIG_PARENT = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj");

    public static final LdmUri MIXIT_SUPPORT_MEASURED_PARENT = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj");

    public static final LdmUri MIXIT_CTRL_OUTPUT_PARENT = new LdmUriImpl("/mixit/mixing_loop_control_output_obj");

    /**
     * This holds the same path as MIXIT_SETPOINT_PARENT.
     */
    public static final LdmUri MIXIT_SETPOINT_CONFIG_PARENT = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj");

    public static final LdmUri MIXIT_LOOP_VALVE_STATUS_PARENT = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj");

    public static final LdmUri MIXIT_DATE_TIME_CONFIG_PARENT = new LdmUriImpl("/xconnect/datetimeconfig_parent");

    public static final LdmUri MIXIT_PUMP_INTERFACE_MEASURED_PARENT = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj");

    public static final LdmUri MIXIT_MANUAL_VALVE_CONTROL_PARENT = new LdmUriImpl("/mixit/mixing_loop_valve_manual_override_opening_obj");

    public static final LdmUri MIXIT_SERIAL_COMM_CFG_PARENT = new LdmUriImpl("/mixit/serial_comm_cfg_obj");

    public static final LdmUri MIXIT_BACNET_MSTP_PARENT = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj");

    public static final LdmUri MIXIT_MODBUS_RTU_PARENT = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj");

    public static final LdmUri MIXIT_BACNET_CFG_PARENT = new LdmUriImpl("/mixit/bacnet_device_cfg_obj");

    /**
     * This status object is under /mixit with 3076 in its name, unlike the /lclcd 3072 status
     * object that MIXIT_IO_TERMINAL_VALUE_PARENT names.
     */
    public static final LdmUri MIXIT_IO_TERMINALS_STATUS_PARENT = new LdmUriImpl("/mixit/io_terminals_status_objs_3076");

    /**
     * This is not a prefix of the ipv4 address entries, which sit directly in
     * EthernetCommunicationCfg_obj. It is a sibling leaf named ipv4_parent.
     */
    public static final LdmUri MIXIT_ETHERNET_IPV4_PARENT = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_parent");

    /**
     * This is the prefix of the resulting setpoint graph points and of the reset and forced-linear
     * leaves.
     */
    public static final LdmUri MIXIT_FIVE_POINT_GRAPH_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj");

    /**
     * DNS lookup holds a domain name and a four-part IPv4 address. MIXIT_DNS_PARENT is a sibling
     * leaf, not the object path.
     */
    public static final LdmUri MIXIT_DNS_DOMAIN_NAME = new LdmUriImpl("/mixit/DNSLookUp_obj/domain_name0");

    public static final LdmUri MIXIT_DNS_IPV4_0 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address0");

    public static final LdmUri MIXIT_DNS_IPV4_1 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address1");

    public static final LdmUri MIXIT_DNS_IPV4_2 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address2");

    public static final LdmUri MIXIT_DNS_IPV4_3 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address3");

    public static final LdmUri MIXIT_DNS_PARENT = new LdmUriImpl("/mixit/DNSLookUp_obj/domain_name_parent");

    public static final LdmUri MIXIT_VALVE_CAPACITY = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/limited_capacity");

    public static final LdmUri MIXIT_COOLING_VALVE_CAPACITY = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/limited_capacity");
    
    /**
     * Routing channel and address share device_data_sub_units_identification_obj. That is a
     * different object from MIXIT_DEVICE_DATA_SUB_UNIT's device_data_sub_unit_obj.
     */
    public static final LdmUri CHANNEL_SPECIFIER = new LdmUriImpl("/mixit/device_data_sub_units_identification_obj/routing_channel_specifier");
    
    public static final LdmUri ROUTING_ADDRESS = new LdmUriImpl("/mixit/device_data_sub_units_identification_obj/routing_address");

    /**
     * These are the configured graph points y0 to y4, under the configuration object's array node.
     */
    public static final LdmUri MIXIT_RESULTING_SETPOINT_GRAPH_Y0 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/array/y0");

    public static final LdmUri MIXIT_RESULTING_SETPOINT_GRAPH_Y1 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/array/y1");

    public static final LdmUri MIXIT_RESULTING_SETPOINT_GRAPH_Y2 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/array/y2");

    public static final LdmUri MIXIT_RESULTING_SETPOINT_GRAPH_Y3 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/array/y3");

    public static final LdmUri MIXIT_RESULTING_SETPOINT_GRAPH_Y4 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/array/y4");

    public static final LdmUri RESTART_STOP_AT_MIN_SPEED = new LdmUriImpl("/Pump/Stop_at_min_speed/restart");

    public static final LdmUri MIXIT_SERVICE_TYPE_PARENT = new LdmUriImpl("/mixit/service_concept_config_obj");

    public static final LdmUri MIXIT_SERIVICE_CONCEPT_DESIGNATION = new LdmUriImpl("/mixit/service_concept_type_designation_list_obj/parent");

    public static final LdmUri MIXIT_CONTROL_SOURCE = new LdmUriImpl("/mixit/operation_status_request/control_source");

    /**
     * This reads analog_status/value inside the 3072 status object that the next constant names.
     */
    public static final LdmUri MIXIT_IO_TERMINAL_VALUE = new LdmUriImpl("/lclcd/io_terminals_status_objs_3072/analog_status/value");

    public static final LdmUri MIXIT_IO_TERMINAL_VALUE_PARENT = new LdmUriImpl("/lclcd/io_terminals_status_objs_3072");

    /**
     * Here the parent is a child of MIXIT_MODBUS_TCP_PORT's path, one level below it.
     */
    public static final LdmUri MIXIT_MODBUS_TCP_SETTING_PARENT = new LdmUriImpl("/mixit/ModbusTCP_Settings/tcp_port/parent");

    public static final LdmUri MIXIT_MODBUS_TCP_PORT = new LdmUriImpl("/mixit/ModbusTCP_Settings/tcp_port");

    /**
     * This is a sibling of udp_port, not its prefix.
     */
    public static final LdmUri BACNETIP_SETTINGS_UDP_PARENT = new LdmUriImpl("/mixit/BACnetIP_Settings/udp_parent");

    public static final LdmUri FOREIGN_UDP_PORT_NUMBER = new LdmUriImpl("/mixit/BACnetIP_Settings/udp_port");

    /**
     * Foreign device mode and the BBMD address, port and reregister time are leaves of
     * BACnetIP_Settings. The address spans four entries, bbmd_address0 to bbmd_address3.
     */
    public static final LdmUri FOREIGN_DEVICE_SETTING_ENABLE = new LdmUriImpl("/mixit/BACnetIP_Settings/fd_mode");

    public static final LdmUri FOREIGN_IP_ADDRESS_0 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address0");

    public static final LdmUri FOREIGN_IP_ADDRESS_1 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address1");

    public static final LdmUri FOREIGN_IP_ADDRESS_2 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address2");

    public static final LdmUri FOREIGN_IP_ADDRESS_3 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address3");

    public static final LdmUri FOREIGN_UDP_PORT = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_udp_port");

    public static final LdmUri FOREIGN_REGISTER_TIME = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_reregister_time");

    /**
     * This holds the same path as MIXIT_APPLICATION_TYPE, the type itself, rather than a
     * floor-heating child like MIXIT_IF_FLOOR_HEATING.
     */
    public static final LdmUri MIXIT_IF_UNDER_FLOOR_HEATING = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type");

    /**
     * The floor, coil and frost leaves belong to the heating user config. Only frost has a cooling
     * twin, MIXIT_COOLING_FROST.
     */
    public static final LdmUri MIXIT_Max_FLow_Temp = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/floor_protect_internal");

    public static final LdmUri MIXIT_IF_COIL = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/coil_preheat_enabled");

    public static final LdmUri MIXIT_IF_FROST = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/frost_protect_internal");

    public static final LdmUri MIXIT_COOLING_FROST = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/frost_protect_internal");

    public static final LdmUri MIXIT_ENERGY_MONITORING_AVAILABILITY = new LdmUriImpl("/mixit/energy_monitoring_availability");

    /**
     * The kp and ti availability flags for heating and cooling sit beside the kp and ti entries
     * under /mixit/temp_controller.
     */
    public static final LdmUri MIXIT_HEATING_KP_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/heating/kp_availability");

    public static final LdmUri MIXIT_HEATING_TI_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/heating/ti_availability");

    public static final LdmUri MIXIT_COOLING_KP_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/cooling/kp_availability");

    public static final LdmUri MIXIT_COOLING_TI_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/cooling/ti_availability");

    public static final LdmUri MIXIT_DYNAMIC_PKG_ENABLE = new LdmUriImpl("/mixit/dynamic_package/enable");

    public static final LdmUri MIXIT_CONNECT_PKG_ENABLE = new LdmUriImpl("/mixit/connect_package/enable");
    
    /**
     * Pump type and function exist for /mp pumps 2 to 4 only.
     */
    public static final LdmUri MP_P2_PUMPTYPE = new LdmUriImpl("/mp/pump2/pumptype");
    
    public static final LdmUri MP_P2_PUMPFUNCTION = new LdmUriImpl("/mp/pump2/pumpfunction");
    
    /**
     * SAVER_START_WIRED_SEARCH_CMD is a separate search command in the same /multipump branch.
     */
    public static final LdmUri MP_START_CMD = new LdmUriImpl("/multipump/MP_START_SEARCH"); 
    
    /**
     * This holds the same path as SAVER_MP_START_MULTI_PUMP.
     */
    public static final LdmUri MP_FORM_CMD = new LdmUriImpl("/multipump/form_multi_pump");
    
    /**
     * ALARM_SIMULATION_ENABLE is a separate leaf in the same /Alarm_Warning_Simulation branch.
     */
    public static final LdmUri ALARM_SIMULATION = new LdmUriImpl("/Alarm_Warning_Simulation/Alarm");
    
    /**
     * SAVER_MP_SEARCH_TIMEOUT reads a /saver timeout, a different entry from this one.
     */
    public static final LdmUri SAVER_SEARCH_TIME_CMD = new LdmUriImpl("/mobilitygrf/mp_search_timeout");
    
    public static final LdmUri SAVER_START_WIRED_SEARCH_CMD = new LdmUriImpl("/multipump/MP_START_WIRED_SEARCH");
    
    public static final LdmUri SAVER_SEARCH_STATUS = new LdmUriImpl("/saver/mp_pump_search_status");
    
    public static final LdmUri SAVER_NUMBER_OF_PUMPS = new LdmUriImpl("/saver/mp_no_of_pumps");
    
    public static final LdmUri SAVER_MP_SEARCH_TIMEOUT = new LdmUriImpl("/saver/mp_search_timeout");
    
    /**
     * Wink commands exist for pumps 2, 3 and 4 only.
     */
    public static final LdmUri SAVER_WINK_P2 = new LdmUriImpl("/saver/WINK_P2");
    
    public static final LdmUri SAVER_WINK_P3 = new LdmUriImpl("/saver/WINK_P3");

    public static final LdmUri SAVER_WINK_P4 = new LdmUriImpl("/saver/WINK_P4");
    
    public static final LdmUri MP_P3_PUMPTYPE = new LdmUriImpl("/mp/pump3/pumptype");
    
    public static final LdmUri MP_P3_PUMPFUNCTION = new LdmUriImpl("/mp/pump3/pumpfunction");
    
    public static final LdmUri MP_P4_PUMPTYPE = new LdmUriImpl("/mp/pump4/pumptype");
    
    public static final LdmUri MP_P4_PUMPFUNCTION = new LdmUriImpl("/mp/pump4/pumpfunction");
    
    /**
     * This holds the same path as MP_FORM_CMD.
     */
    public static final LdmUri SAVER_MP_START_MULTI_PUMP = new LdmUriImpl("/multipump/form_multi_pump");
    
    /**
     * This holds the same path as CMD_END_MULTI_PUMP.
     */
    public static final LdmUri SAVER_MP_END_MULTI_PUMP = new LdmUriImpl("/Pump/multi/CMD_END_MULTI_PUMP");

	// Scala twin-pump operation and alternation (GEP40 platform objects)
	public static final LdmUri SCALA_SYSTEM_MODE = new LdmUriImpl("/gep40/system_operation_obj/system_mode");
	/**
	 * System and operating mode are in system_operation_obj. Control and multi-pump mode are in
	 * multi_pump_config_obj.
	 */
	public static final LdmUri SCALA_OPERATING_MODE = new LdmUriImpl("/gep40/system_operation_obj/operating_mode");
	public static final LdmUri SCALA_CONTROLMODE = new LdmUriImpl("/gep40/multi_pump_config_obj/control_mode");
	public static final LdmUri SCALA_MULTI_PUMP_MODE = new LdmUriImpl("/gep40/multi_pump_config_obj/multi_pump_mode");
	/**
	 * Each alternation setting that follows has its own _enabled leaf beside it.
	 */
	public static final LdmUri ALTERNATION_OPTIONS = new LdmUriImpl("/gep40/multi_pump_config_obj/alternation_type");
	public static final LdmUri ALTERNATION_RUN_TIME = new LdmUriImpl("/gep40/multi_pump_config_obj/alternation_run_time");
	public static final LdmUri ALTERNATION_RUN_TIME_ENABLED = new LdmUriImpl("/gep40/multi_pump_config_obj/alternation_run_time_enabled");
	public static final LdmUri ALTERNATION_STARTS = new LdmUriImpl("/gep40/multi_pump_config_obj/alternation_starts");
	public static final LdmUri ALTERNATION_STARTS_ENABLED = new LdmUriImpl("/gep40/multi_pump_config_obj/alternation_starts_enabled");
	/**
	 * The names spell RUNNNING with three Ns. This path is also held by SP_PULSE_INPUT_VOLUME.
	 */
	public static final LdmUri MAX_RUNNNING_TIME = new LdmUriImpl("/gep40/runtime_alternation_config_obj/max_running_time");
	public static final LdmUri MAX_RUNNNING_TIME_ENABLED = new LdmUriImpl("/gep40/runtime_alternation_config_obj/max_running_time_enabled");

	// GEP40 overall operation (control source 101 is the clock program)
	public static final LdmUri GEP40_OPERATION_MODE = new LdmUriImpl("/gep40/overall_operation_realized_request_obj/operation_mode");
	/**
	 * GEP40_CONTROL_SOURCE and MIXIT_GEP40_CONTROL_SOURCE hold the same path, as do the two
	 * operation-mode constants.
	 */
	public static final LdmUri GEP40_CONTROL_SOURCE = new LdmUriImpl("/gep40/overall_operation_realized_request_obj/control_source");
	public static final LdmUri MIXIT_GEP40_OPERATION_MODE = new LdmUriImpl("/gep40/overall_operation_realized_request_obj/operation_mode");
	public static final LdmUri MIXIT_GEP40_CONTROL_SOURCE = new LdmUriImpl("/gep40/overall_operation_realized_request_obj/control_source");
	public static final LdmUri MIXIT_OPERATION_OFF = new LdmUriImpl("/gep40/overall_operation_realized_request_obj/operation_off");

	// GEP40 date and time; the actual date and time object is the one the reports read
	public static final LdmUri GEP40_ACTUAL_DATETIME = new LdmUriImpl("/xconnect/date_and_time_actual_parent");
	/**
	 * This holds the same path as MIXIT_DATE_TIME_CONFIG_PARENT, and set_automatically is its
	 * child.
	 */
	public static final LdmUri GEP40_DATETIME = new LdmUriImpl("/xconnect/datetimeconfig_parent");
	public static final LdmUri GEP40_DATETIME_SETAUTOMATICALLY = new LdmUriImpl("/xconnect/datetimeconfig_parent/set_automatically");
	public static final LdmUri GEP40_DAYLIGHTSAVINGTIME = new LdmUriImpl("/xconnect/daylight_saving_time_parent");
	public static final LdmUri UTC_TIMESTAMP = new LdmUriImpl("/xconnect/utc_timestamp_parent");

	// GEP40 functional packages and firmware protocol
	public static final LdmUri GEP40_FP_PS = new LdmUriImpl("/gep40/functional_package_status_obj");
	/**
	 * Package status, feature status and unlock are three separate /gep40 objects.
	 */
	public static final LdmUri GEP40_FP_FS = new LdmUriImpl("/gep40/functional_feature_status_obj");
	public static final LdmUri GEP40_FP_UNLOCK = new LdmUriImpl("/gep40/functional_package_unlock_obj");
	public static final LdmUri GEP40_FIRMWARE_PROTOCOL = new LdmUriImpl("/gep40/firmware_protocol_version_obj");

	// Pulse input resulting flow (LC 2x2); the report formats this path as the pulse flow
	public static final LdmUri GEP40_RESULTING_FLOW = new LdmUriImpl("/gep40/sensor_state_obj/pulse_result_flow/value");
	/**
	 * The value, unit and presentation_unit leaves form the same trio that the 2048 and 2049
	 * terminals and the SP limit entries use.
	 */
	public static final LdmUri GEP40_RESULTING_FLOW_UNIT = new LdmUriImpl("/gep40/sensor_state_obj/pulse_result_flow/unit");
	public static final LdmUri GEP40_RESULTING_FLOW_PRESENTATION_UNIT = new LdmUriImpl("/gep40/sensor_state_obj/pulse_result_flow/presentation_unit");

	// Xconnect
	public static final LdmUri XCONNECT_OPERATION_MODE = new LdmUriImpl("/xconnect/operation_parent/Operationmode");
	public static final LdmUri XCONNECT_RESULTING_SET_POINT = new LdmUriImpl("/xconnect/operation_parent/ResultingSetpoint");
	public static final LdmUri XCONNECT_HEAD = new LdmUriImpl("/xconnect/measured_values_parent/Head");
	public static final LdmUri XCONNECT_ESTIMATE_FLOW_RATE = new LdmUriImpl("/xconnect/measured_values_parent/EstimatedFlowRate");
	/**
	 * This is the parent path of XCONNECT_POWER.
	 */
	public static final LdmUri XCONNECT_POWER_SPEED_PARENT = new LdmUriImpl("/xconnect/power_speed_parent");
	public static final LdmUri XCONNECT_POWER = new LdmUriImpl("/xconnect/power_speed_parent/Power");
	public static final LdmUri XCONNECT_INITIAL_SETUP = new LdmUriImpl("/xconnect/initial_setup_parent");
	/**
	 * There are two 3D histograms, qh and qp, each with a bin object and x and y range objects.
	 */
	public static final LdmUri XCONNECT_HISTOGRAM_3D_QH_BIN_OBJ = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qh_bin_obj");
	public static final LdmUri XCONNECT_HISTOGRAM_3D_QH_XRANGE = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qh_xrange_obj");
	public static final LdmUri XCONNECT_HISTOGRAM_3D_QH_YRANGE = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qh_yrange_obj");
	public static final LdmUri XCONNECT_HISTOGRAM_3D_QP_BIN_OBJ = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qp_bin_obj");
	public static final LdmUri XCONNECT_HISTOGRAM_3D_QP_XRANGE = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qp_xrange_obj");
	public static final LdmUri XCONNECT_HISTOGRAM_3D_QP_YRANGE = new LdmUriImpl("/xconnect/histogram/basic_histogram_3d_qp_yrange_obj");
	/**
	 * The control source is read from the status parent and written through a separate write
	 * parent, so reading and writing use different paths.
	 */
	public static final LdmUri XCONNECT_PUMP_VENTING_CONTROL = new LdmUriImpl("/xconnect/pump_venting_parent/VentingControl");
	public static final LdmUri XCONNECT_PUMP_VENTING_REMAINING_TIMEOUT = new LdmUriImpl("/xconnect/pump_venting_status_parent");
	public static final LdmUri XCONNECT_PUMP_VENTING_CONTROL_SOURCE_READ = new LdmUriImpl("/xconnect/pump_venting_status_parent/ControlSource");
	public static final LdmUri XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE_PARENT = new LdmUriImpl("/xconnect/pump_venting_control_source_parent");
	public static final LdmUri XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE = new LdmUriImpl("/xconnect/pump_venting_control_source_parent/ControlSource");

	// Bus interface
	public static final LdmUri APDU_PAYLOAD_SIZE = new LdmUriImpl("/BusInterface/ApduPayloadSize");
	public static final LdmUri APDU_SLAVE_BUF_SIZE = new LdmUriImpl("/BusInterface/ApduSlaveBufSize");

	// Commands
	public static final LdmUri CMD_LOCK_PROTECTED_AREA = new LdmUriImpl("/CMD_LOCK_PROTECTED_AREA");
	public static final LdmUri CMD_UNLOCK_PROTECTED_AREA = new LdmUriImpl("/CMD_UNLOCK_PROTECTED_AREA");

	// Magna3 and Redwolf capabilities
	public static final LdmUri CONSTANT_FLOW_CONTROL_MODE = new LdmUriImpl("/magna3/supports_constant_flow");
	/**
	 * ref_att_mode and ref_att_linear_with_stop_present are sibling leaves under /Pump.
	 */
	public static final LdmUri LINEAR_WITH_STOP_PRESENT_REFF_ATT_MODE = new LdmUriImpl("/Pump/ref_att_mode");
	public static final LdmUri LINEAR_WITH_STOP_PRESENT = new LdmUriImpl("/Pump/ref_att_linear_with_stop_present");
	public static final LdmUri PRODUCT_CODE = new LdmUriImpl("/ProductAndProductionRelated/product_code");
	public static final LdmUri ROLINK_DATE_TIME = new LdmUriImpl("/rolink/date_time");

	// CU 241/242 fitted module
	public static final LdmUri CU241_SW_VERSION = new LdmUriImpl("/lclcd/cu241_module/software_version");
	/**
	 * Software, hardware and product info are leaves of the cu241_module object under /lclcd.
	 */
	public static final LdmUri CU241_HW_VERSION = new LdmUriImpl("/lclcd/cu241_module/hardware_version");
	public static final LdmUri CU241_ALL = new LdmUriImpl("/lclcd/cu241_module/product_info");

	// LC/LCD controller: levels, float switches and level sensor
	public static final LdmUri LCLCD_START_LEVEL_P1 = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/start1_level");
	/**
	 * These join LCLCD_SENSOR_TYPE, LCLCD_APPLICATION_TYPE and LCLCD_HIGH_LEVEL in
	 * level_control_conf_obj.
	 */
	public static final LdmUri LCLCD_START_LEVEL_P2 = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/start2_level");
	public static final LdmUri LCLCD_STOP_LEVEL = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/stop_level");
	public static final LdmUri LCLCD_DRY_RUN_LEVEL = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/dry_run_level");
	public static final LdmUri LCLCD_SENSOR_ID = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/sensor_id");
	public static final LdmUri LCLCD_LEVEL_CONTROL_WATER_LEVEL = new LdmUriImpl("/lclcd/level_control_status/water_level");
	/**
	 * Each float switch has a _present flag in the digital inputs object, named _DIG here, and a
	 * _switch state in the status object, named _STATUS.
	 */
	public static final LdmUri LCLCD_HIGH_LEVEL_DIG = new LdmUriImpl("/lclcd/level_control_digital_inputs_obj/high_level_present");
	public static final LdmUri LCLCD_START_1_DIG = new LdmUriImpl("/lclcd/level_control_digital_inputs_obj/start1_present");
	public static final LdmUri LCLCD_START_2_DIG = new LdmUriImpl("/lclcd/level_control_digital_inputs_obj/start2_present");
	public static final LdmUri LCLCD_START_STOP_DIG = new LdmUriImpl("/lclcd/level_control_digital_inputs_obj/start_stop_present");
	public static final LdmUri LCLCD_STOP_LEVEL_DIG = new LdmUriImpl("/lclcd/level_control_digital_inputs_obj/stop_present");
	public static final LdmUri LCLCD_DRY_RUN_DIG = new LdmUriImpl("/lclcd/level_control_digital_inputs_obj/dry_run_present");
	public static final LdmUri LCLCD_HIGH_LEVEL_STATUS = new LdmUriImpl("/lclcd/level_control_status/high_level_switch");
	public static final LdmUri LCLCD_START_1_STATUS = new LdmUriImpl("/lclcd/level_control_status/start1_switch");
	public static final LdmUri LCLCD_START_2_STATUS = new LdmUriImpl("/lclcd/level_control_status/start2_switch");
	public static final LdmUri LCLCD_START_STOP_STATUS = new LdmUriImpl("/lclcd/level_control_status/start_stop_switch");
	public static final LdmUri LCLCD_STOP_LEVEL_STATUS = new LdmUriImpl("/lclcd/level_control_status/stop_switch");
	public static final LdmUri LCLCD_DRY_RUN_STATUS = new LdmUriImpl("/lclcd/level_control_status/dry_run_switch");
	public static final LdmUri LCLCD_PROVIDERS_OF_LEVEL_MEASURES_OBJ = new LdmUriImpl("/lclcd/providers_of_level_measures_obj");

	// LC/LCD controller: I/O terminal 2048 (first analog input), digital outputs, units
	public static final LdmUri LCLCD_ELECTRIC_CONFIG_2048 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/electrical_config");
	/**
	 * The 2048 min, max and unit entries are mirrored for terminal 2049 by the MIXIT_*_2049
	 * entries.
	 */
	public static final LdmUri LCLCD_MIN_2048 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/min");
	public static final LdmUri LCLCD_MAX_2048 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/max");
	public static final LdmUri LCLCD_BASE_UNIT_2048 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/unit");
	public static final LdmUri LCLCD_PRESENTATION_UNIT_2048 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/presentation_unit");
	public static final LdmUri LCLCD_DIGITAL_OUTPUT = new LdmUriImpl("/lclcd/available_digital_output_functions_obj");
	public static final LdmUri LCLCD_UNIT_POLICY = new LdmUriImpl("/lclcd/presentation_unit_policy_obj/presentation_unit_policy");

	// LC/LCD controller: operation, energy, security, setup and product data
	public static final LdmUri LCLCD_RUN_TIME = new LdmUriImpl("/lclcd/operation_history_controlbox_obj/operating_time");
	/**
	 * Starts in the last hour come from per-pump objects ending _1 and _2.
	 */
	public static final LdmUri LCLCD_PUMP1_STARTS_LAST_HOUR = new LdmUriImpl("/lclcd/operation_history_pump_obj_1/starts_last_hour");
	public static final LdmUri LCLCD_PUMP2_STARTS_LAST_HOUR = new LdmUriImpl("/lclcd/operation_history_pump_obj_2/starts_last_hour");
	public static final LdmUri LCLCD_ENERGY_CONSUMPTION = new LdmUriImpl("/lclcd/power_and_energy_info_obj/system_energy");
	public static final LdmUri LCLCD_UNIX_RTC = new LdmUriImpl("/lclcd/unix_rtc");
	/**
	 * HMI security, and the go-security enable and pin code, are leaves of security_on_settings.
	 */
	public static final LdmUri LCLCD_HMI_SECURITY = new LdmUriImpl("/lclcd/security_on_settings/hmi_security");
	public static final LdmUri LCLCD_GO_SECURITY_ENABLED_DISABLED = new LdmUriImpl("/lclcd/security_on_settings/go_security/enabled_disabled");
	public static final LdmUri LCLCD_GO_SECURITY_PINCODE = new LdmUriImpl("/lclcd/security_on_settings/go_security/pin_code");
	public static final LdmUri LCLCD_INITIAL_SETUP = new LdmUriImpl("/lclcd/initial_setup_obj/initial_setup_done");
	public static final LdmUri LCLCD_PRODUCTION_SETUP = new LdmUriImpl("/lclcd/production_setup_obj/device_data");
	public static final LdmUri LCLCD_PRODUCT_NAME = new LdmUriImpl("/lclcd/product_name");
	public static final LdmUri LCLCD_SERIAL_NO = new LdmUriImpl("/lclcd/serial_no");

	// LC/LCD controller: motor protection. Values written for a motor go into its configuration
	// object together with its CRC; the read-back copy the controller accepted is under readback_config.
	public static final LdmUri LCLCD_MOTOR_CONFIGURATION_COMMIT = new LdmUriImpl("/lclcd/protected_motor_configuration_commit_obj");
	/**
	 * The commit object and the limits object are separate from the per-motor configuration
	 * objects below.
	 */
	public static final LdmUri LCLCD_NOMINAL_MAX_VAL = new LdmUriImpl("/lclcd/protected_motor_limits_obj/nominal_current_max");
	/**
	 * This holds the same path as LCLCD_MOTOR_PROTECTION1_READBACK_STATE.
	 */
	public static final LdmUri LCLCD_READ_BACK_STATE_MOTOR1 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_state");
	/**
	 * This holds the same path as LCLCD_MOTOR_PROTECTION2_READBACK_STATE.
	 */
	public static final LdmUri LCLCD_READ_BACK_STATE_MOTOR2 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_state");
	/**
	 * Each motor's CRC is a leaf inside its config node.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION_CRC1 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/crc");
	public static final LdmUri LCLCD_MOTOR_PROTECTION_CRC2 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/crc");
	/**
	 * The PUMP_CURRENT entries address config/trip_current. The RECONFIG_PUMP_CURRENT entries read
	 * trip_current from readback_config.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION_PUMP1_PUMP_CURRENT = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/trip_current");
	public static final LdmUri LCLCD_MOTOR_PROTECTION_PUMP2_PUMP_CURRENT = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/trip_current");
	/**
	 * The read entries for the overheat menu sit directly in the motor object, while the write
	 * entries sit inside config.
	 */
	public static final LdmUri LCLCD_OVERHEAT_PROTECTION_MENU_PUMP1 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/overheat_protection_menu");
	public static final LdmUri LCLCD_OVERHEAT_PROTECTION_MENU_PUMP2 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/overheat_protection_menu");
	public static final LdmUri LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/overheat_protection_menu");
	public static final LdmUri LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/overheat_protection_menu");
	/**
	 * For each motor 1 config leaf, a RECONFIG_ constant reads the same leaf under
	 * readback_config, for example config/trip_curve and readback_config/trip_curve.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_PHASE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/connected_phases");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_NOMINALCURRENT = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/nominal_current_rms");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_TRIPCURVE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/trip_curve");
	/**
	 * COOL_DOWN addresses moisture_detection_qualification_time, and MOISTUREDETECTIONAVAILABLE1
	 * addresses config/protection_flags, so go by the path.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_COOL_DOWN = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/moisture_detection_qualification_time");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE1 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/config/protection_flags");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/connected_phases");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_RECONFIG_NOMINAL = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/nominal_current_rms");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/trip_curve");
	/**
	 * trip_curve_enabled exists only under readback_config.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE_PUMP = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/trip_curve_enabled");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_RECONFIG_PUMP_CURRENT = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/trip_current");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_RECONFIG_COOL_DOWN = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/moisture_detection_qualification_time");
	/**
	 * The moisture and override availability leaves exist only under readback_config.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/moisture_detection_available");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_OVERIDEPROTECTIONAVAILABLE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/override_protection_available");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_READBACK_STATE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_state");
	/**
	 * Installed, moisture and overheating temperature come from a separate detailed-state object
	 * for each motor.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_INSTALLED = new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor1_obj/installed");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_MOISTURE = new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor1_obj/moisture");
	public static final LdmUri LCLCD_MOTOR_PROTECTION1_OVERHEATING_TEMP = new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor1_obj/overheating_temperature");
	/**
	 * Motor 2 repeats motor 1's layout, with motor2 in the object names.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_PHASE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/connected_phases");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_NOMINALCURRENT = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/nominal_current_rms");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_TRIPCURVE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/trip_curve");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_COOL_DOWN = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/moisture_detection_qualification_time");
	/**
	 * As for motor 1, this addresses config/protection_flags.
	 */
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE2 = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/config/protection_flags");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/connected_phases");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_RECONFIG_NOMINAL = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/nominal_current_rms");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_RECONFIG_TRIPCURVE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/trip_curve");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_RECONFIG_TRIPCURVE_PUMP = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/trip_curve_enabled");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_RECONFIG_PUMP_CURRENT = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/trip_current");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_RECONFIG_COOL_DOWN = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/moisture_detection_qualification_time");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/moisture_detection_available");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_OVERIDEPROTECTIONAVAILABLE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/override_protection_available");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_READBACK_STATE = new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_state");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_INSTALLED = new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor2_obj/installed");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_MOISTURE = new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor2_obj/moisture");
	public static final LdmUri LCLCD_MOTOR_PROTECTION2_OVERHEATING_TEMP = new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor2_obj/overheating_temperature");

	// Mains voltage limits
	public static final LdmUri OVER_VOLTAGE_CONFIG_ALARM_ENABLED = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/alarm_enabled");
	/**
	 * Over-voltage has alarm and warning enables, limits and 3-phase limits. Its detection time
	 * was declared earlier.
	 */
	public static final LdmUri OVER_VOLTAGE_CONFIG_WARNING_ENABLED = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/warning_enabled");
	public static final LdmUri OVER_VOLTAGE_CONFIG_ALARM_LIMIT = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/alarm_limit");
	public static final LdmUri OVER_VOLTAGE_CONFIG_WARNING_LIMIT = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/warning_limit");
	public static final LdmUri OVER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/alarm_limit_3_phase");
	public static final LdmUri OVER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/warning_limit_3_phase");
	public static final LdmUri UNDER_VOLTAGE_CONFIG_ALARM_ENABLED = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/alarm_enabled");
	public static final LdmUri UNDER_VOLTAGE_CONFIG_WARNING_ENABLED = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/warning_enabled");
	public static final LdmUri UNDER_VOLTAGE_CONFIG_ALARM_LIMIT = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/alarm_limit");
	public static final LdmUri UNDER_VOLTAGE_CONFIG_WARNING_LIMIT = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/warning_limit");
	public static final LdmUri UNDER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/alarm_limit_3_phase");

	// SP controller limit exceeded functions
	public static final LdmUri SP_LIMIT_EXCEED1 = new LdmUriImpl("/sp/limit_exceeded_1_conf_obj/measurement");
	/**
	 * Each limit-exceeded object has measurement, min, max, unit, presentation unit and sensor
	 * state. SP_LIMIT_EXCEED_1_ENABLE names object 1's own path.
	 */
	public static final LdmUri SP_LIMIT_EXCEED1_MIN = new LdmUriImpl("/sp/limit_exceeded_1_conf_obj/min");
	public static final LdmUri SP_LIMIT_EXCEED1_MAX = new LdmUriImpl("/sp/limit_exceeded_1_conf_obj/max");
	public static final LdmUri SP_LIMIT_EXCEED1_BASE_UNIT = new LdmUriImpl("/sp/limit_exceeded_1_conf_obj/unit");
	public static final LdmUri SP_LIMIT_EXCEED1_PRESENTATION_UNIT = new LdmUriImpl("/sp/limit_exceeded_1_conf_obj/presentation_unit");
	public static final LdmUri SP_LIMIT_EXCEED1_SENSOR_STATE = new LdmUriImpl("/sp/limit_exceeded_1_conf_obj/sensor_state");
	public static final LdmUri SP_LIMIT_EXCEED2 = new LdmUriImpl("/sp/limit_exceeded_2_conf_obj/measurement");
	public static final LdmUri SP_LIMIT_EXCEED2_MIN = new LdmUriImpl("/sp/limit_exceeded_2_conf_obj/min");
	public static final LdmUri SP_LIMIT_EXCEED2_MAX = new LdmUriImpl("/sp/limit_exceeded_2_conf_obj/max");
	public static final LdmUri SP_LIMIT_EXCEED2_BASE_UNIT = new LdmUriImpl("/sp/limit_exceeded_2_conf_obj/unit");
	public static final LdmUri SP_LIMIT_EXCEED2_PRESENTATION_UNIT = new LdmUriImpl("/sp/limit_exceeded_2_conf_obj/presentation_unit");
	public static final LdmUri SP_LIMIT_EXCEED2_SENSOR_STATE = new LdmUriImpl("/sp/limit_exceeded_2_conf_obj/sensor_state");
	/**
	 * The two provider objects sit directly under /sp.
	 */
	public static final LdmUri SP_LIMIT_EXCEED_PROVIDERS_SENSOR_OBJ = new LdmUriImpl("/sp/limit_exceeded_providers_sensor_obj");
	public static final LdmUri SP_LIMIT_EXCEED_EXTENDED_PROVIDERS_SENSOR_OBJ = new LdmUriImpl("/sp/limit_exceeded_extended_providers_sensor_obj");

	// MIXIT: active limiters and protections shown on the dashboard
	public static final LdmUri MIXIT_APPLICATION_TYPE_COIL_FROST_RISK = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/frost_protection_active");
	/**
	 * These are leaves of the object MIXIT_LOOP_CTRL_PARENT names.
	 */
	public static final LdmUri MIXIT_APPLICATION_TYPE_FLOOR_OVERHEAT_RISK = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/floor_overheat_protection_active");
	public static final LdmUri MIXIT_APPLICATION_TYPE_COIL_PREHEAT = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/coil_preheat_active");
	public static final LdmUri MIXIT_SUPPLY_FLOW_LIMIT = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/supply_flow_limiter_active");
	/**
	 * MIXIT_RETURN_TEMPERATURE reads return_temperature_limiter_active, a limiter flag rather than
	 * a temperature.
	 */
	public static final LdmUri MIXIT_RETURN_TEMPERATURE = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/return_temperature_limiter_active");
	public static final LdmUri MIXIT_THERMAL_POWER_LIMITOR = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/thermal_power_limiter_active");
	public static final LdmUri MIXIT_DIFF_TEMP = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/differential_temperature_limiter_active");
	public static final LdmUri MIXIT_APPLICATION_STOPPED_FROM_EXTERNAL_SOURCE = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/stopped_from_external_source");
	public static final LdmUri MIXIT_AUTOTUNE_STATE = new LdmUriImpl("/mixit/mixing_loop_control_status_obj/autotune_state");
	public static final LdmUri MIXIT_WARM_WEATHER = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_status_obj/warm_weather_shutdown_active");

	// MIXIT: summer mode (warm weather shutdown) settings
	public static final LdmUri MIXIT_SUMMERMODE_STATE = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_status_obj/summer_mode_enabled");
	/**
	 * Threshold, averaging period and assist flag are in the config object, while summer-mode
	 * state is in the status object.
	 */
	public static final LdmUri MIXIT_SUMMERMODE_THRESHOLD = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/temperature_threshold");
	public static final LdmUri MIXIT_SUMMERMODE_AVGPERIOD = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/averaging_period");
	public static final LdmUri MIXIT_ASSIST_SETUP_NEEDED = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/assist_setup_needed");

	// MIXIT: temperature controller gains; the sub entries are the user configuration fields used
	// when the controller does not report the main entries as available
	public static final LdmUri MIXIT_HEATING_KP = new LdmUriImpl("/mixit/temp_controller/heating/kp");
	/**
	 * These are the main kp and ti entries. The SUB_ entries below are in the user config objects.
	 */
	public static final LdmUri MIXIT_HEATING_TI = new LdmUriImpl("/mixit/temp_controller/heating/ti");
	public static final LdmUri MIXIT_COOLING_KP = new LdmUriImpl("/mixit/temp_controller/cooling/kp");
	public static final LdmUri MIXIT_COOLING_TI = new LdmUriImpl("/mixit/temp_controller/cooling/ti");
	public static final LdmUri MIXIT_HEATING_SUB_KP = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/prop_gain_temp_controller");
	public static final LdmUri MIXIT_HEATING_SUB_TI = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/integral_time_temp_controller");
	public static final LdmUri MIXIT_COOLING_SUB_KP = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/prop_gain_temp_controller");
	public static final LdmUri MIXIT_COOLING_SUB_TI = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/integral_time_temp_controller");
	public static final LdmUri MIXIT_SETBACK_TEMP = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setback_temperature");
	public static final LdmUri MIXIT_SELECT_SETPOINT_SOURCE = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source");

	// MIXIT: energy monitoring current values
	public static final LdmUri MIXIT_CURRENT_VALUE_INLET_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/inlet_temperature");
	/**
	 * These join the current flow and power entries declared earlier in the same object.
	 */
	public static final LdmUri MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/outlet_temperature");
	public static final LdmUri MIXIT_ENERGY_MONITORING_DELTA_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/delta_temperature");
	public static final LdmUri MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/cooling_delta_temperature");

	// MIXIT: I/O terminals 2049 (feedback sensor input) and 2051
	public static final LdmUri MIXIT_ELECTRIC_CONFIG_2049 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/electrical_config");
	/**
	 * Terminal 2049 has enable, function, range and unit leaves.
	 */
	public static final LdmUri MIXIT_ELECTRIC_CONFIG_2049_ENABLE = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/enabled");
	public static final LdmUri MIXIT_FEEDBACK_SENSOR_MEASUREMENT = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/analog_function");
	public static final LdmUri MIXIT_MIN_2049 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/min");
	public static final LdmUri MIXIT_MAX_2049 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/max");
	public static final LdmUri MIXIT_BASE_UNIT_2049 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/unit");
	public static final LdmUri MIXIT_PRESENTATION_UNIT_2049 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/presentation_unit");
	/**
	 * Terminal 2051 has only its electrical config constant.
	 */
	public static final LdmUri MIXIT_ELECTRIC_CONFIG_2051 = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2051/electrical_config");

	// MIXIT: setpoint input types, initial setup, pairing and licences
	public static final LdmUri MIXIT_SETPOINTANALOG_TYPE = new LdmUriImpl("/mixit/mixing_loop_setpoint_analog_configuration_obj");
	/**
	 * These name whole configuration objects rather than leaves.
	 */
	public static final LdmUri MIXIT_OUTDOORTEMP_TYPE = new LdmUriImpl("/mixit/mixing_loop_outdoor_temperature_configuration_obj");
	/**
	 * initial_setup_obj and initial_setup_flags are sibling paths. LCLCD_INITIAL_SETUP is a
	 * different /lclcd entry.
	 */
	public static final LdmUri MIXIT_INITIAL_SETUP_VALUE = new LdmUriImpl("/mixit/initial_setup_obj");
	public static final LdmUri MIXIT_INITIAL_SETUP_UPDATE = new LdmUriImpl("/mixit/initial_setup_flags");
	public static final LdmUri MIXIT_DEVICE_DATA_SUB_UNIT = new LdmUriImpl("/mixit/device_data_sub_unit_obj");
	/**
	 * The search and unpair commands sit directly under /mixit.
	 */
	public static final LdmUri MIXIT_MP_START_SEARCH = new LdmUriImpl("/mixit/CMD_MP_START_SEARCH");
	public static final LdmUri MIXIT_UNPAIR_PUMP = new LdmUriImpl("/mixit/CMD_UNPAIR_PUMP");
	/**
	 * This license product code is a different path from PRODUCT_CODE.
	 */
	public static final LdmUri MIXIT_PACKAGE_SL_NO = new LdmUriImpl("/mixit/license_obj/serial_no");
	public static final LdmUri MIXIT_PRODUCT_CODE = new LdmUriImpl("/mixit/license_obj/product_code");

	// MIXIT: fieldbus setup
	public static final LdmUri MIXIT_GENIBUS_CONFIG = new LdmUriImpl("/mixit/genibus_cfg_obj/enable");
	/**
	 * The names carry SETPOINT_, but the paths are fieldbus_setup leaves.
	 */
	public static final LdmUri MIXIT_GENIBUS_DEVICE_ID = new LdmUriImpl("/mixit/genibus_cfg_obj/device_id");
	public static final LdmUri MIXIT_SETPOINT_FIELDBUSADDR = new LdmUriImpl("/mixit/fieldbus_setup/fieldbus_address");
	public static final LdmUri MIXIT_SETPOINT_FIELDBITRATE = new LdmUriImpl("/mixit/fieldbus_setup/bit_rate");
	public static final LdmUri MIXIT_SETPOINT_MODBUSPARITY = new LdmUriImpl("/mixit/fieldbus_setup/modbus_parity");
	public static final LdmUri MIXIT_SETPOINT_STOPBITS = new LdmUriImpl("/mixit/fieldbus_setup/stop_bits");
	public static final LdmUri MIXIT_SETPOINT_BACNET_MAXMASTER = new LdmUriImpl("/mixit/fieldbus_setup/bacnet_max_master");
	public static final LdmUri MIXIT_SETPOINT_BACNET_DOI = new LdmUriImpl("/mixit/fieldbus_setup/bacnet_device_object_instance");

    /**
     * Being the only constructor and private, it also stops other classes from extending LdmUris,
     * since a subclass constructor could not call it.
     */
    private LdmUris() {}

    /**
     * The comparison runs the constant's equals with uri as the argument, so matching follows the
     * equality LdmUriImpl defines. Another constant holding the same path matches only if that
     * equality compares paths.
     */
    public static boolean isPowerOnTimeCounterMinutes(LdmUri uri){
        return POWERONTIMECOUNTER.equals(uri);
    }

    /**
     * This works the same way as isPowerOnTimeCounterMinutes, but against OPERATINGHOURS.
     */
    public static boolean isOperatingHours(LdmUri uri){
        return OPERATINGHOURS.equals(uri);
    }

    /**
     * Picks one of three reference addresses from a measurement snapshot by applying two tests in
     * order.
     */
    public static LdmUri getCurrentRef(LdmValues measurements) {
        // Hand mode is tested first, so a hand snapshot returns REF_HAND even when SOURCETOSETMODE
        // reads GENIbus and the flag is on.
        if (LdmUtils.isHandOperMode(measurements)) {
            return REF_HAND;
        } else {
            // && short-circuits: with the flag off, hasValue is never called. For example, flag on
            // with GENIbus gives REF_REM, while flag off with the same reading gives REF_IR.
            if(R10KApplication.globalDeveloperFeatureEnable() && LdmUtils.hasValue(measurements, SOURCETOSETMODE, "GENIbus")){
                return REF_REM;
            }else{
                // This is the default for every non-hand snapshot that fails the test above. All
                // three results are constants, so this method never returns null.
                return REF_IR;
            }
        }
    }
    
    /**
     * Maps the xConnect control mode to the local setpoint address of that mode, or to null.
     */
    public static LdmUri getXconnectCurrentRef(LdmValues measurements) {        
        // getMeasure is called directly on measurements, so a null snapshot throws
        // NullPointerException here. The one measure read is passed to all three tests.
        LdmMeasure measure = measurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
        
        // The tests run in order and the first match wins. A measure that passed more than one
        // test would get the earliest address.
        if(LdmUtils.isConstantCurveMode(measure)){
            return LdmUris.GEP40_CONSTANT_SPEED_SETPOINT;
        }else if(LdmUtils.isConstantPressureMode(measure)){
            return LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT;
        }else  if(LdmUtils.isProportionalPressureMode(measure)){
            return LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT;
        }
        // This is reached for any control mode none of the three tests accepts. Callers must
        // handle null before using the result.
        return null;
    }
}
