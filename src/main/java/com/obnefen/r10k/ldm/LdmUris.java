package com.obnefen.r10k.ldm;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Shared addresses of data-model entries. Every field is public static final and is created once,
 * when the class is initialised. Each literal is the only place its path is spelled, so editing it
 * moves every user of the constant to a different entry.
 */
public class LdmUris
{
	/**
	 * A plain String, not an LdmUri, so it cannot be passed where an LdmUri is expected.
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
	 * Six curve points, indexed 0 to 5. The suffix K0 to K5 maps one to one onto qh_max_curve_0 to
	 * qh_max_curve_5.
	 */
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K0 = new LdmUriImpl("/Operation/Pump/qh_max_curve_0");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K1 = new LdmUriImpl("/Operation/Pump/qh_max_curve_1");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K2 = new LdmUriImpl("/Operation/Pump/qh_max_curve_2");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K3 = new LdmUriImpl("/Operation/Pump/qh_max_curve_3");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K4 = new LdmUriImpl("/Operation/Pump/qh_max_curve_4");
	public static final LdmUri ASSIST_PROPORTIONAL_PRESSURE_K5 = new LdmUriImpl("/Operation/Pump/qh_max_curve_5");
	/**
	 * This entry lives beside the curve points in /Operation/Pump but is not part of the indexed
	 * series.
	 */
	public static final LdmUri ASSIST_PROPORTIONAL_H_MAX = new LdmUriImpl("/Operation/Pump/h_max");

	// user defined low flow stop value
	public static final LdmUri USER_DEFINED = new LdmUriImpl("/is/LowFlowStop/lfs/user_defined");
	/**
	 * This entry is under the /Pump root, while the previous one is under /is. The two are
	 * separate paths, not aliases.
	 */
	public static final LdmUri USER_DEFINED_CUST = new LdmUriImpl("/Pump/LowFlowStop/lfs_q_lim_cust");

	public static final LdmUri ASSIST_ALTERNATING = new LdmUriImpl("/Pump/multi/tp_switch_time");

	/**
	 * Points at the general control mode entry under /Operation.
	 */
	public static final LdmUri HM2000_CONTROL_MODE = new LdmUriImpl("/Operation/ControlMode");

	public static final LdmUri MP204_IS1PHASE = new LdmUriImpl("/mp204/is1Phase");
	public static final LdmUri MP204_IS3PHASEWITHFE = new LdmUriImpl("/mp204/is3PhaseWithFE");
	public static final LdmUri MP204_NORM = new LdmUriImpl("/mp204/v_norm");
	public static final LdmUri CU300_EXT_SETPOINT = new LdmUriImpl("/cu300/contr_config/ext_setpoint_toggle");

    /**
     * The current, voltage, cos phi and temperature groups below pair one reading with its alarm
     * and warning limits, all under /mp204.
     */
    public static final LdmUri MP204_AVG_CURRENT = new LdmUriImpl("/mp204/i_line");
    public static final LdmUri MP204_MAX_ALARM = new LdmUriImpl("/mp204/i_line_max_alarm");
    public static final LdmUri MP204_MAX_WARN = new LdmUriImpl("/mp204/i_line_max_warn");

    public static final LdmUri MP204_MIN_ALARM = new LdmUriImpl("/mp204/i_min_alarm");
    public static final LdmUri MP204_MIN_WARN = new LdmUriImpl("/mp204/i_min_warn");


    
    public static final LdmUri LIMIT_EXE = new LdmUriImpl("/Operation/limit_exc/1/source");
    
    /**
     * Inputs 1 and 2 differ only in the index segment of the path.
     */
    public static final LdmUri PT100_INPUT1 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/1/Source");
    public static final LdmUri PT100_INPUT2 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/2/Source");
    
    /**
     * Sixteen consecutive config entries, 1159 through 1174: (1174 - 1159) + 1 = 16. The number in
     * each constant's name matches the last path segment, and any new entry should keep that
     * pairing.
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
     * Log name entries step by two, from 1193 through 1231, while the log config entries below
     * step by one. From 1191 to 1231 that gives (1231 - 1191) / 2 + 1 = 21 entries.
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
    
    public static final LdmUri MP204_COSPHI = new LdmUriImpl("/mp204/cos_phi");
    public static final LdmUri MP204_COSPHI_MAX_ALARM = new LdmUriImpl("/mp204/cos_phi_max_alarm");
    public static final LdmUri MP204_COSPHI_MAX_WARN = new LdmUriImpl("/mp204/cos_phi_max_warn");
    public static final LdmUri MP204_COSPHI_MIN_ALARM = new LdmUriImpl("/mp204/cos_phi_min_alarm");
    public static final LdmUri MP204_COSPHI_MIN_WARN = new LdmUriImpl("/mp204/cos_phi_min_warn");
    public static final LdmUri MP204_AVG_VOLTAGE = new LdmUriImpl("/mp204/v_line");
    public static final LdmUri MP204_VOLTAGE_MAX_ALARM = new LdmUriImpl("/mp204/v_max_alarm");
    public static final LdmUri MP204_VOLTAGE_MAX_WARN = new LdmUriImpl("/mp204/v_max_warn");
    public static final LdmUri MP204_VOLTAGE_MIN_ALARM = new LdmUriImpl("/mp204/v_min_alarm");
    public static final LdmUri MP204_VOLTAGE_MIN_WARN = new LdmUriImpl("/mp204/v_min_warn");
    public static final LdmUri MP204_VOLTAGE = new LdmUriImpl("/mp204/v_phase");
    public static final LdmUri MP204_PT_SENSOR = new LdmUriImpl("/mp204/t_mo2");
    public static final LdmUri MP204_TPT_SENSOR_MAX_ALARM = new LdmUriImpl("/mp204/t_mo2_max_alarm");
    public static final LdmUri MP204_TPT_SENSOR_MAX_WARN = new LdmUriImpl("/mp204/t_mo2_max_warn");
    /**
     * The t_mo1 reading and its limits form a separate set from the t_mo2 set above. Keep each
     * limit with the reading that shares its prefix.
     */
    public static final LdmUri MP204_TEMPCON = new LdmUriImpl("/mp204/t_mo1");
    public static final LdmUri MP204_TEMPCON_MAX_ALARM = new LdmUriImpl("/mp204/t_mo1_max_alarm");
    public static final LdmUri MP204_TEMPCON_MAX_WARN = new LdmUriImpl("/mp204/t_mo1_max_warn");
    public static final LdmUri MP204_CURRENT_UNBALANCE = new LdmUriImpl("/mp204/i_asym");
    public static final LdmUri MP204_CURRENT_UNBALANCE_MAX_ALARM = new LdmUriImpl("/mp204/i_asym_max_alarm");
    public static final LdmUri MP204_CURRENT_UNBALANCE_MAX_WARN = new LdmUriImpl("/mp204/i_asym_max_warn");
    /**
     * Capacitor and insulation checks define only minimum limits, with no maximum entries.
     */
    public static final LdmUri MP204_START_CAPACITOR = new LdmUriImpl("/mp204/c_start");
    public static final LdmUri MP204_START_CAPACITOR_MIN_ALARM = new LdmUriImpl("/mp204/c_start_min_alarm");
    public static final LdmUri MP204_START_CAPACITOR_MIN_WARN = new LdmUriImpl("/mp204/c_start_min_warn");
    public static final LdmUri MP204_RUN_CAPACITOR = new LdmUriImpl("/mp204/c_run");
    public static final LdmUri MP204_RUN_CAPACITOR_MIN_ALARM = new LdmUriImpl("/mp204/c_run_min_alarm");
    public static final LdmUri MP204_RUN_CAPACITOR_MIN_WARN = new LdmUriImpl("/mp204/c_run_min_warn");
   
    public static final LdmUri MP204_INSULATION_RESISTANCE = new LdmUriImpl("/mp204/r_insulation");
    public static final LdmUri MP204_INSULATION_RESISTANCE_MIN_ALARM = new LdmUriImpl("/mp204/r_insulation_min_alarm");
    public static final LdmUri MP204_INSULATION_RESISTANCE_MIN_WARN = new LdmUriImpl("/mp204/r_insulation_min_warn");
    
    /**
     * This path sits under the /magna3 root, even though it is grouped with the software name
     * entries.
     */
    public static final LdmUri REDWOLF_FE_SOFTVER_POSITIVE = new LdmUriImpl("/magna3/supports_controller_params_positive");
    public static final LdmUri REDWOLF_FE_SOFTVER1 = new LdmUriImpl("/ProductAndProductionRelated/software_name1_gsc");
    public static final LdmUri GSC2_VER_SUPPORT = new LdmUriImpl("/gsc/ver/support");
    
    public static final LdmUri SQFLEX_VOLUME_OFFSET = new LdmUriImpl("/sqflex/volume_offset_hi");
    public static final LdmUri SQFLEX_SPEED_MAXREAD = new LdmUriImpl("/sqflex/speed_max_read");
    /**
     * Points at the main status entry, not at a dedicated running flag.
     */
    public static final LdmUri IS_PUMP_RUNNING_SQFLEX = new LdmUriImpl("/sqflex/status/mainstatus");
    public static final LdmUri SQFLEX_SPEED_MAXHI = new LdmUriImpl("/sqflex/speed_max_hi");
    
    /**
     * Pumps 1 to 4 have parallel presence, alarm and warning entries, and the digit in the name
     * always matches pumpN in the path.
     */
    public static final LdmUri MULTIPUMP_AVAIABLE1 = new LdmUriImpl("/mp/pump1/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE1 = new LdmUriImpl("/mp/pump1/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE1 = new LdmUriImpl("/mp/pump1/WarningCode");
    /**
     * Pump 1 alarm and warning entries sit at /Operation/..., not under a per-pump branch. A
     * per-pump pattern therefore cannot build these paths from an index.
     */
    public static final LdmUri MAGNA_MULTIPUMP_ALARMCODE1 = new LdmUriImpl("/Operation/Alarm/AlarmCode");
    public static final LdmUri MAGNA_MULTIPUMP_WARNINGCODE1 = new LdmUriImpl("/Operation/Warning/WarningCode");
    public static final LdmUri MULTIPUMP_AVAIABLE2 = new LdmUriImpl("/mp/pump2/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE2 = new LdmUriImpl("/mp/pump2/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE2 = new LdmUriImpl("/mp/pump2/WarningCode");
    /**
     * Pump 2 on this family is reached through the /multi/slave/ prefix, while pump 1 uses the
     * device's own root entries with no prefix. Mixing the two schemes for one pump reads another
     * pump's value.
     */
    public static final LdmUri MAGNA_MULTIPUMP_ALARMCODE2 = new LdmUriImpl("/multi/slave/Operation/Alarm/AlarmCode");
    public static final LdmUri MAGNA_MULTIPUMP_WARNINGCODE2 = new LdmUriImpl("/mp/pump2/WarningCode");
    public static final LdmUri MULTIPUMP_AVAIABLE3 = new LdmUriImpl("/mp/pump3/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE3 = new LdmUriImpl("/mp/pump3/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE3 = new LdmUriImpl("/mp/pump3/WarningCode");
    public static final LdmUri MULTIPUMP_AVAIABLE4 = new LdmUriImpl("/mp/pump4/is_present");
    public static final LdmUri MULTIPUMP_ALARMCODE4 = new LdmUriImpl("/mp/pump4/AlarmCode");
    public static final LdmUri MULTIPUMP_WARNINGCODE4 = new LdmUriImpl("/mp/pump4/WarningCode");
    
    /**
     * Speeds for pumps 1 to 4 follow the same /mp/pumpN/ layout as the presence and code entries
     * above.
     */
    public static final LdmUri MULTIPUMP_SPEED1 = new LdmUriImpl("/mp/pump1/Speed");
    public static final LdmUri MULTIPUMP_SPEED2 = new LdmUriImpl("/mp/pump2/Speed");
    public static final LdmUri MULTIPUMP_SPEED3 = new LdmUriImpl("/mp/pump3/Speed");
    public static final LdmUri MULTIPUMP_SPEED4 = new LdmUriImpl("/mp/pump4/Speed");
    /**
     * Pump 1 speed is the plain /Motor/Speed entry and pump 2 adds the /multi/slave/ prefix, the
     * same split as the alarm codes above.
     */
    public static final LdmUri MAGNA_MULTIPUMP_SPEED1 = new LdmUriImpl("/Motor/Speed");
    public static final LdmUri MAGNA_MULTIPUMP_SPEED2 = new LdmUriImpl("/multi/slave/Motor/Speed");
    
    /**
     * Master and slave status are two separate entries, so a pump may be checked against each one
     * on its own.
     */
    public static final LdmUri IS_REDWOLF_MULTIPUMP = new LdmUriImpl("/Pump/multi/tp_status_is_tp_master_pump");
    public static final LdmUri IS_REDWOLF_MULTI_SLAVE_PUMP = new LdmUriImpl("/Pump/multi/tp_status_is_tp_slave_pump");

    /**
     * Internal and external offsets are separate entries under the same parent.
     */
    public static final LdmUri INTERNAL_TEMPERATURE_OFFSET = new LdmUriImpl("/temperature_offset/internal_sensor");
    public static final LdmUri EXTERNAL_TEMPERATURE_OFFSET = new LdmUriImpl("/temperature_offset/external_sensor");
    
    public static final LdmUri IS_MAGNA1_MAGNA3_SAVER_MULTIPUMP = new LdmUriImpl("/pump/saver_or_magna3_or_magna1/Is_multipump");
    /**
     * This family uses a third layout, /multipump/pumpN/ with lowercase leaf names, unlike both
     * /mp/pumpN/ and the slave-prefix scheme above.
     */
    public static final LdmUri MAGNA1_MULTIPUMP_ALARMCODE1 = new LdmUriImpl("/multipump/pump1/alarm_code");
    public static final LdmUri MAGNA1_MULTIPUMP_WARNINGCODE1 = new LdmUriImpl("/multipump/pump1/warning_code");
    public static final LdmUri MAGNA1_MULTIPUMP_ALARMCODE2 = new LdmUriImpl("/multipump/pump2/alarm_code");
    public static final LdmUri MAGNA1_MULTIPUMP_WARNINGCODE2 = new LdmUriImpl("/multipump/pump2/warning_code");
    public static final LdmUri MAGNA1_MULTIPUMP_SPEED1 = new LdmUriImpl("/multipump/pump1/speed");
    public static final LdmUri MAGNA1_MULTIPUMP_SPEED2 = new LdmUriImpl("/multipump/pump2/speed");
    
    public static final LdmUri MODULE = new LdmUriImpl("/Pump/multi/mp_active_master_addr");

    /**
     * Pumps 1 to 6 each have a presence, a mode and a control source entry. Index N in the name
     * always matches pN in the path.
     */
    public static final LdmUri CU362_PUMP1_AVAIABLE = new LdmUriImpl("/cu36x/p1/is_present");
    public static final LdmUri CU362_PUMP2_AVAIABLE = new LdmUriImpl("/cu36x/p2/is_present");
    public static final LdmUri CU362_PUMP3_AVAIABLE = new LdmUriImpl("/cu36x/p3/is_present");
    public static final LdmUri CU362_PUMP4_AVAIABLE = new LdmUriImpl("/cu36x/p4/is_present");
    public static final LdmUri CU362_PUMP5_AVAIABLE = new LdmUriImpl("/cu36x/p5/is_present");
    public static final LdmUri CU362_PUMP6_AVAIABLE = new LdmUriImpl("/cu36x/p6/is_present");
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
    /**
     * Only pump 1 has an alarm status entry here. The six-pump set is complete only for presence,
     * pumping mode and control source.
     */
    public static final LdmUri CU362_PUMP1_ALARM_STATUS = new LdmUriImpl("/cu36x/p1/mode_and_connect/pump_alarm_status");
    public static final LdmUri CU362_ACTUAL_WATER = new LdmUriImpl("/cu36x/pit/water_level");
    public static final LdmUri CU362_PIT_DEPTH = new LdmUriImpl("/cu36x/pit/depth");
    
    /**
     * Presence entries exist only for pumps 1 and 2. Every LCLCD entry below is defined for those
     * two pumps only.
     */
    public static final LdmUri LCLCD_MOTOR_PRESENT_OBJ_PUMP1 = new LdmUriImpl("/lclcd/motors_present_obj/pump1");
    public static final LdmUri LCLCD_MOTOR_PRESENT_OBJ_PUMP2 = new LdmUriImpl("/lclcd/motors_present_obj/pump2");
    
    /**
     * Each pump has three separate command entries, for auto, on and off.
     */
    public static final LdmUri LCLCD_CMD_AUTO_P1 	= new LdmUriImpl("/lclcd/CMD_PUMP1_AUTO");
    public static final LdmUri LCLCD_CMD_AUTO_P2  	= new LdmUriImpl("/lclcd/CMD_PUMP2_AUTO");
    public static final LdmUri LCLCD_CMD_START_P1 	= new LdmUriImpl("/lclcd/CMD_PUMP1_ON");
    public static final LdmUri LCLCD_CMD_START_P2 	= new LdmUriImpl("/lclcd/CMD_PUMP2_ON");
    public static final LdmUri LCLCD_CMD_STOP_P1 	= new LdmUriImpl("/lclcd/CMD_PUMP1_OFF");
    public static final LdmUri LCLCD_CMD_STOP_P2 	= new LdmUriImpl("/lclcd/CMD_PUMP2_OFF");
    public static final LdmUri LCLCD_PUMP1_SERVICED = new LdmUriImpl("/lclcd/PUMP1_SERVICED");
    public static final LdmUri LCLCD_PUMP2_SERVICED = new LdmUriImpl("/lclcd/PUMP2_SERVICED");
    
    /**
     * Operation mode entries for pumps 1 and 2 share the manual_pump_status_obj/operation_mode
     * parent.
     */
    public static final LdmUri LCLCD_MANUAL_PUMP1_STATUS_OBJ = new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/pump1");
    public static final LdmUri LCLCD_MANUAL_PUMP2_STATUS_OBJ = new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/pump2");
    
    /**
     * Alarm and running flags come from the level_control_status parent, separate from the manual
     * mode entries above.
     */
    public static final LdmUri LCLCD_PUMP1_ALARM = new LdmUriImpl("/lclcd/level_control_status/pump1_in_alarm");
    public static final LdmUri LCLCD_PUMP2_ALARM = new LdmUriImpl("/lclcd/level_control_status/pump2_in_alarm");
    public static final LdmUri LCLCD_PUMP1_RUNNING = new LdmUriImpl("/lclcd/level_control_status/pump1_running");
    public static final LdmUri LCLCD_PUMP2_RUNNING = new LdmUriImpl("/lclcd/level_control_status/pump2_running");
    
    /**
     * Sensor kind, application type and high level all share the level_control_conf_obj parent.
     */
    public static final LdmUri LCLCD_SENSOR_TYPE = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/sensor_kind");
    public static final LdmUri LCLCD_APPLICATION_TYPE = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/application_type");
    public static final LdmUri LCLCD_HIGH_LEVEL = new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/high_level");
}
