package com.obnefen.r10k.ldm;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Fixed paths into the LDM tree, one shared constant per path. Each LdmUriImpl is built once, when
 * this class is initialised, so every caller gets the same instance. A path may appear under more
 * than one name.
 */
public class LdmUris
{
    public static final LdmUri DIGITAL_INPUT_4_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput4Setup");
    public static final LdmUri EXTERNAL_SETPOINT_TYPE = new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpointType");
    public static final LdmUri Sensor1InputType = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1InputType");
    public static final LdmUri Relay1Setup = new LdmUriImpl("/InputOutput/Digital_IO/Relay1Setup");
    /**
     * Distinct from NUMBER_OF_MULTIPUMPS, which reads a path under /BusInterface. The two counts
     * come from different objects.
     */
    public static final LdmUri NUMBER_OF_PUMPS = new LdmUriImpl("/multie/NumberOfPumps");;
    public static final LdmUri NUMBER_OF_MULTIPUMPS = new LdmUriImpl("/BusInterface/NoOfPumps");
    public static final LdmUri EXTERNAL_SETPOINT = new LdmUriImpl("/InputOutput/AnalogIO/ExternalSetpoint");
    public static final LdmUri K_P = new LdmUriImpl("/PI_controller/k_p");
    public static final LdmUri K_P_SIGN = new LdmUriImpl("/PI_controller/k_p_sign");
    public static final LdmUri T_I = new LdmUriImpl("/PI_controller/t_i");
    public static final LdmUri BUTTONS_ON_PUMP = new LdmUriImpl("/Operation/Pump/ButtonsOnPump");
    public static final LdmUri ENERGY = new LdmUriImpl("/Operation/Energy");
    public static final LdmUri POWER_ON_HOURS = new LdmUriImpl("/Operation/PowerOnHours");
    public static final LdmUri MOTOR_DIRECTION_OF_ROTATION = new LdmUriImpl("/Motor/DirectionOfRotation");
    public static final LdmUri  TPMODEURI= new LdmUriImpl("/Pump/multi/tp_mode");
    public static final LdmUri RADIO_CHANNEL_URI = new LdmUriImpl("/Radio/geniair_radio_channel");		// The number of channel used by GENIAir
    public static final LdmUri GENIAIR_NWK_KEY_0 = new LdmUriImpl("/Radio/geniair_nwk_key/0");			// The 'secret' shared between all devices in this network
    public static final LdmUri GENIAIR_NWK_KEY_PINCODE = new LdmUriImpl("/Radio/geniair_nwk_key/pincode/hashing");		// The hashing of the pincode
    public static final LdmUri GENIAIR_NWK_ID = new LdmUriImpl("/Radio/geniair_pan_id_nwk_addr/network");	// The current network id
    public static final LdmUri MASTER_GENI_ADDR = new LdmUriImpl("/Pump/multi/mp_master_addr");
    public static final LdmUri CMD_END_MULTI_PUMP = new LdmUriImpl("/Pump/multi/CMD_END_MULTI_PUMP");
    public static final LdmUri GENIAIR_PAN_ID = new LdmUriImpl("/Radio/geniair_pan_id_nwk_addr/panid");		// the pan-id
    public static final LdmUri GENIAIR_MAC_HI = new LdmUriImpl("/Radio/geniair_mac_addr/hi");				// the HI and LOW pieces of this pumps geniair mac address
    public static final LdmUri GENIAIR_MAC_LO = new LdmUriImpl("/Radio/geniair_mac_addr/lo");
    public static final LdmUri CU301_USING_PSI = new LdmUriImpl("/cu301/using_psi");
	public static final LdmUri CMD_CL_SENSOR_CONTR = new LdmUriImpl("/Operation/CMD_CL_SENSOR_CONTR");	
	public static final LdmUri CMD_CONST_FLOW = new LdmUriImpl("/Operation/CMD_CONST_FLOW");
	public static final LdmUri CMD_CONST_LEVEL = new LdmUriImpl("/Operation/CMD_CONST_LEVEL");
	public static final LdmUri CMD_CONST_DIFF_PRESS = new LdmUriImpl("/Operation/CMD_CONST_DIFF_PRESS");
	public static final LdmUri CMD_CONST_DIFF_TEMP = new LdmUriImpl("/Operation/CMD_CONST_DIFF_TEMP");	
	public static final LdmUri IS_MULTI_PUMP_MEMBER = new LdmUriImpl("/Pump/multi/tp_status_is_tp_multi_pump_member");
	public static final LdmUri log_name = new LdmUriImpl("/sp/user_configurable_log/data_log_channel_name_objs_1191_child");
	public static final LdmUri USER_STRING_1 = new LdmUriImpl("/ProductAndProductionRelated/user_string/1");
	/**
	 * Unlike the other constants, this one is typed as the concrete LdmUriImpl. Narrowing it to
	 * LdmUri would break any caller that uses members only the implementation class has.
	 */
	public static final LdmUriImpl DCD_URI = new LdmUriImpl("/Display/ConfigurationData");
	/**
	 * The status object and the two commands below sit at unrelated paths. The commands are at the
	 * root, while the status is under /Pump/DutyStandby.
	 */
	public static final LdmUri DUTY_STANDBY = new LdmUriImpl("/Pump/DutyStandby/DutyStandbyEnabled");
	public static final LdmUri DUTY_STANDBY_ENABLE = new LdmUriImpl("/CMD_DUTY_STANDBY_ENABLE");
	public static final LdmUri DUTY_STANDBY_DISABLE = new LdmUriImpl("/CMD_DUTY_STANDBY_DISABLE");
	public static final LdmUri  MULTI_PUMP_CASCADE_STATUS = new LdmUriImpl("/Pump/multi/tp_mode_is_cascade");
	public static final LdmUri LOGGED_DATE_COUNTER1 = new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt1");
	public static final LdmUri LOGGED_DATE_COUNTER2 = new LdmUriImpl("/Pump/HeatTransfer/Heat_Energy/Last_Time_Stamp_Cnt2");
	public static final LdmUri GSC_FILE_NUMBER = new LdmUriImpl("/ProductAndProductionRelated/CurrentConfigurationName");
	public static final LdmUri SHOW_LOCAL_POPUP = new LdmUriImpl("/Pump/ForcedLocalPopup/Supported_by_fe");
	public static final LdmUri STATUS_FORCED_MODE = new LdmUriImpl("/Operation/Pump/ForcedLocalMode");
	public static final LdmUri MULTIPUMP_OLDER_VERSION_POPUP = new LdmUriImpl("/Pump/multi_mp_capabilities_other_pump");
	public static final LdmUri MULTIPUMP_VALID_VERSION = new LdmUriImpl("/Pump/multi_mp_capabilities_other_pump_valid");
	public static final LdmUri FLOW_SATURATION = new LdmUriImpl("/high_flow/act_mode4");
	public static final LdmUri TIME_FLOW_BELOW_ESTIMATION = new LdmUriImpl("/Pump/Timeflow/below");
	public static final LdmUri TIME_FLOW_ABOVE_ESTIMATION = new LdmUriImpl("/Pump/Timeflow/above");
	public static final LdmUri PT100_INPUT1_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/1/Value");
	public static final LdmUri PT100_INPUT2_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/2/Value");
	public static final LdmUri ANALOG_INPUT1_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Value");
	public static final LdmUri ANALOG_INPUT2_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Value");
	public static final LdmUri ANALOG_INPUT3_VALUE = new LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Value");
	public static final LdmUri CMD_USER_DEFINED_SPEED = new LdmUriImpl("/Operation/CMD_USER_DEFINED_SPEED");
	public static final LdmUri SAVER_DISPLAY_SETUP_HOUR_FORMAT = new LdmUriImpl("/saver/date_and_time/disp_misch_setup/hour_format");
	public static final LdmUri SAVER_DISPLAY_SETUP_DATE_FORMAT = new LdmUriImpl("/saver/date_and_time/disp_misch_setup/date_format");
	public static final LdmUri SAVER_DISPLAY_SETUP_TYPE = new LdmUriImpl("/saver/disp_misch_setup/type");
	/**
	 * This path is the parent of the hour-format and date-format paths above. A change here does
	 * not carry over to those two literals.
	 */
	public static final LdmUri SAVER_DISPLAY_STARTUP_WIZARD_E_D = new LdmUriImpl("/saver/date_and_time/disp_misch_setup");
	/**
	 * The advanced and simple board checks are two separate paths. One is not derived from the
	 * other by negation here.
	 */
	public static final LdmUri ADVANCED_FM_BOARD = new LdmUriImpl("/saver/has_advanced_board");;
	public static final LdmUri SIMPLE_FM_BOARD = new LdmUriImpl("/saver/not_have_advanced_board");
	public static final LdmUri SAVER_DISPLAY_SETUP_VALUE = new LdmUriImpl("/saver/disp_misch_setup/value");
	public static final LdmUri CONTROLLED_FROM = new LdmUriImpl("/Operation/ControlledFrom");
	public static final LdmUri HIGH_FLOW = new LdmUriImpl("/multi/slave/Pump/HighFlow_act_mode4");
	public static final LdmUri LOW_FLOW = new LdmUriImpl("/multi/slave/Pump/LowFlow_act_mode4");
	public static final LdmUri FLOWRATE = new LdmUriImpl("/Pump/FlowRate");
	public static final LdmUri MULTIPUMP_FLOWRATE = new LdmUriImpl("/multi/slave/Pump/FlowRate");
	public static final LdmUri MULTIPUMP_PROFILE = new LdmUriImpl("/Operation/Pump/MultiPumpProfileSelection");
	/**
	 * Bits 5 and 6 each have their own path here. They are not computed from the MULTIPUMP_PROFILE
	 * value in this class.
	 */
	public static final LdmUri MULTIPUMP_PROFILE_BIT5_ENABLED = new LdmUriImpl("/Pump/MultiPumpProfileSelection/Bit5_Enabled");
	public static final LdmUri MULTIPUMP_PROFILE_BIT6_ENABLED = new LdmUriImpl("/Pump/MultiPumpProfileSelection/Bit6_Enabled");
	public static final LdmUri DUTYPOINT_SETPOINTCALCULATORINPUT = new LdmUriImpl("/dutypoint/SetpointCalculatorInput");
	public static final LdmUri DUTYPOINT_SETPOINTCALCULATOROUTPUT = new LdmUriImpl("/dutypoint/SetpointCalculatorOutput");
	public static final LdmUri DUTYPOINT_COMMANDFORSETPOINTCALCULATOR = new LdmUriImpl("/dutypoint/CommandForSetpointCalculator");
	public static final LdmUri DUTYPOINT_QHCURVELIMITSFORCONSTPRESS = new LdmUriImpl("/dutypoint/QHCurveLimitsForConstPress");
	public static final LdmUri DUTYPOINT_QHCURVELIMITSFORPROPPRESS = new LdmUriImpl("/dutypoint/QHCurveLimitsForPropPress");
	public static final LdmUri DUTYPOINT_CHECK_DUTYPOINT_PROPORTIONAL = new LdmUriImpl("/Pump/dutypoint/Supported_by_pump_proportionalpressure");
	public static final LdmUri DUTYPOINT_CHECK_DUTYPOINT_CONSTANT = new LdmUriImpl("/Pump/dutypoint/Supported_by_pump_constantpressure");
	public static final LdmUri MAGNA1_FLOW = new LdmUriImpl("/Pump/multi/mp_flow");
	public static final LdmUri MAGNA1_HEAD = new LdmUriImpl("/Pump/multi/mp_pressure");
	public static final LdmUri MAGNA1_POWER = new LdmUriImpl("/Pump/multi/mp_power");
	/**
	 * Same path string as MAGNA1_FLOW, held in a separate instance. Editing one literal will not
	 * change the other, so update both if the path moves.
	 */
	public static final LdmUri MAGNA3_MULTI_FLOW = new LdmUriImpl("/Pump/multi/mp_flow");
	public static final LdmUri MAGNA3_MULTI_SPEED = new LdmUriImpl("/Pump/multi/mp_speed");
    public static final LdmUri MAGNA3_TEMPERATUREINFLUENCE = new LdmUriImpl("/Pump/TemperatureInfluenceControl");
    public static final LdmUri MAGNA3_SINGLE_FLOW = new LdmUriImpl("/dutypoint/flow_go");
    public static final LdmUri MAGNA3_SINGLE_SPEED = new LdmUriImpl("/dutypoint/head_go");
	public static final LdmUri IS_MAGNA1_MULTIPUMP_MASTER_OR_SLAVE = new LdmUriImpl("/magna1/is_master_or_slave_mode");
	/**
	 * Both "/pump/..." and "/Pump/..." prefixes occur in this file. Keep each path spelled exactly
	 * as listed rather than unifying the case.
	 */
	public static final LdmUri MAGNA1_ESTIMATED_FLOWRATE = new LdmUriImpl("/pump/status/estimated_flow_rate/flow_16");
	/**
	 * Not the same path as MAGNA1_HEAD, nor MAGNA1_ESTIMATED_FLOWRATE as MAGNA1_FLOW. The two sets
	 * read different objects, so they cannot be swapped for each other.
	 */
	public static final LdmUri MAGNA1_HEAD_NEW = new LdmUriImpl("/pump/status/head/diff_press_16");
	public static final LdmUri MAGNA1_POWER_CONSUMITION = new LdmUriImpl("/Pump/histogram/params/p");
	public static final LdmUri MAGNA1_ENERGY_CONSUMITION = new LdmUriImpl("/pump/status/energy_32");
	public static final LdmUri MAGNA1_SYSTEM_ENERGY_CONSUMITION = new LdmUriImpl("/Pump/multi/mp_energy");
    public static final LdmUri MAGNA1_CONTROLMODE= new LdmUriImpl("/report/setpoint_ref_mode");
    public static final LdmUri MAGNA1_DI= new LdmUriImpl("/report/dig_in");
    public static final LdmUri CU301_SENSOR_UNIT= new LdmUriImpl("/cu301/sensor1_unit");
    public static final LdmUri MAGNA1_MAGNA3_SAVER_IS_MULTIPUMP= new LdmUriImpl("/pump/saver_or_magna3_or_magna1/Is_multipump");
    public static final LdmUri MAGNA1_OLD_CHECK= new LdmUriImpl("/ProductAndProductionRelated/software_name1_gsc");
    /**
     * This command path and LUBRICATION_DONE sit at the root, apart from the /Maintenance/Bearings
     * status paths below.
     */
    public static final LdmUri BEARING_CHANGED= new LdmUriImpl("/CMD_BEARING_CHANGED");
    public static final LdmUri LUBRICATION_DONE= new LdmUriImpl("/CMD_LUBRICATION_DONE");
    public static final LdmUri BEARING_LUBRICATION_ALLOWED= new LdmUriImpl("/Maintenance/Bearings/LubricationAllowed");
	public static final LdmUri BEARING_NEXT_SERVICE_TYPE= new LdmUriImpl("/Maintenance/Bearings/NextServiceType");
	public static final LdmUri GEP40_SCHEDULING_MAIN = new LdmUriImpl("/mixit/class10main");
	/**
	 * The week intervals are numbered 1 to 5, matching the constant suffixes. The out-of-home
	 * entry below reads a different calendar object, not a sixth interval.
	 */
	public static final LdmUri GEP40_SCHEDULING_1 = new LdmUriImpl("/mixit/calendar_default_week_interval1");
	public static final LdmUri GEP40_SCHEDULING_2 = new LdmUriImpl("/mixit/calendar_default_week_interval2");
	public static final LdmUri GEP40_SCHEDULING_3 = new LdmUriImpl("/mixit/calendar_default_week_interval3");
	public static final LdmUri GEP40_SCHEDULING_4 = new LdmUriImpl("/mixit/calendar_default_week_interval4");
	public static final LdmUri GEP40_SCHEDULING_5 = new LdmUriImpl("/mixit/calendar_default_week_interval5");
	public static final LdmUri GEP40_OUT_OF_HOME = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval1");
	/**
	 * The five curve points differ only in the final segment, y0 to y4. Code that walks them by
	 * index depends on that numbering staying contiguous.
	 */
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y0 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y0");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y1 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y1");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y2 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y2");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y3 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y3");
	public static final LdmUri MIXIT_FIVE_POINT_GRAPH_Y4 = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/resulting_heat_curve/y4");
	public static final LdmUri  MIXIT_APPLICATION_TYPE = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type");
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/hydraulic_configuration");
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG2  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/hydraulic_configuration2");
	/**
	 * This flag lives under the valve-control configuration object, not the application-support
	 * object used by MIXIT_HYDRAULIC_CONFIG. The cooling counterpart on the next line does the
	 * same.
	 */
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG_LIMITED_CAPACITY_ENABLED = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/limited_capacity_enabled");
	public static final LdmUri  MIXIT_HYDRAULIC_CONFIG_COOLING_LIMITED_CAPACITY_ENABLED  = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/limited_capacity_enabled");
	public static final LdmUri  MIXIT_HYDRAULIC_COOL_CONFIG = new LdmUriImpl("/mixit/mixing_loop_application_support_cooling_configuration_obj/hydraulic_configuration");
	public static final LdmUri  MIXIT_HYDRAULIC_COOL_CONFIG2  = new LdmUriImpl("/mixit/mixing_loop_application_support_cooling_configuration_obj/hydraulic_configuration2");
	public static final LdmUri MIXIT_COOLING_SETPOINT_SOURCE  = new LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/setpoint_source");
	public static final LdmUri MIXIT_SETPOINT_SOURCE  = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source");
	/**
	 * This path is MIXIT_SETPOINT_SOURCE's path plus one more segment, so it points one level
	 * below that object. The next constant follows the same pattern. Keep the prefixes in step if
	 * the parent path changes.
	 */
	public static final LdmUri MIXIT_OUTDOOR_SETPOINT0  = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source/OUTDOOR_TEMPERATURE_ANALOGUE_INPUT");
	public static final LdmUri MIXIT_OUTDOOR_SETPOINT1 = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source/OUTDOORTEMPERATURE_FIELDBUS");
	/**
	 * The four MIXIT_IF_* paths each add one segment to MIXIT_APPLICATION_TYPE's path. Renaming
	 * the parent path means renaming all four.
	 */
	public static final LdmUri MIXIT_IF_COOLING_COIL  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/COOLING_COIL");
	public static final LdmUri MIXIT_IF_FLOOR_HEATING  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/FLOOR_HEATING");
	public static final LdmUri MIXIT_IF_RADIATOR_HEATING  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/RADIATOR_HEATING");
	public static final LdmUri MIXIT_IF_HEATING_COIL  = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type/HEATING_COIL");
	public static final LdmUri MIXIT_SET_POINT_REDUCTION = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_reduction");
	public static final LdmUri MIXIT_DASHBOARD_BANNER = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/manual_control_enabled");
	public static final LdmUri MIXIT_CONTROLLED_TEMPATURE = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/controlled_temperature");
	public static final LdmUri MIXIT_DEFAULT_SETPOINT = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/default_setpoint");
	public static final LdmUri MIXIT_REQUESTED_VALVE_OPENING = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/requested_valve_opening");
	public static final LdmUri MIXIT_SUPPLY_FLOW_TEMPATURE = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/supply_flow_temperature");
	public static final LdmUri MIXIT_VALVE_SUPPLY_FLOW = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/valve_supply_flow");
	public static final LdmUri MIXIT_THERMAL_POWER_FLOW = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/thermal_power_flow");
	public static final LdmUri MIXIT_RETURN_TEMP_ESTIMATE = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/return_temp_estimate");
	public static final LdmUri MIXIT_OUTDOOR_TEMPATURE = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/outdoor_temperature");
	public static final LdmUri MIXIT_WARM_WEATHER_MODE = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/enable");
	public static final LdmUri MIXIT_PUMP_MEDIA_TEMPERATURE = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_media_temperature");
	public static final LdmUri MIXIT_PUMP_FLOW_TEMPERATURE = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/pump_flow_temperature");
	/**
	 * A different object from MIXIT_EFFECTIVE_SET_POINT, which reads the overall realised request
	 * rather than the control output.
	 */
	public static final LdmUri MIXIT_EFFECTIVE_TEMP_SET_POINT = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/effective_temp_set_point");
	public static final LdmUri MIXIT_ZONE_AIR_SUPPLY_TEMP = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/zone_air_supply_temperature");
	public static final LdmUri MIXIT_RESET_HEATCURVE_GRAPH= new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/reset_to_default");
	public static final LdmUri MIXIT_FORCED_LINEAR = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj/forced_linear");
	public static final LdmUri MIXIT_PUMP_HEAD = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_head");
	public static final LdmUri MIXIT_PUMP_FLOW = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_flow");
	public static final LdmUri MIXIT_EFFECTIVE_SET_POINT  = new LdmUriImpl("/mixit/overall_operation_realized_request_obj/set_point");
	public static final LdmUri MIXIT_RETURN_FLOW_TEMPERATURE  = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/return_flow_temperature");
	public static final LdmUri MIXIT_COOLING_LOCAL_SET_POINT  = new LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/local_setpoint");
	public static final LdmUri MIXIT_COOLING_SETPOINT_PARENT  = new LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/parent");
}
