package com.obnefen.r10k.ldm;

import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class LdmUris {

	/* MIXIT FE Unit Uris */

	public static final LdmUri MIXIT_APPLICATION_AREA_TYPE_PARENT     = new LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_obj/parent");
	
	public static final LdmUri HEAT_CURVE_DELTA_OFFSET = new LdmUriImpl("/mixit/outdoor_temperature_compensation_delta_configuration_obj/delta_offset");
	public static final LdmUri HEAT_CURVE_SLOPE_FACTOR = new LdmUriImpl("/mixit/outdoor_temperature_compensation_delta_configuration_obj/slope_factor");
	public static final LdmUri HEAT_CURVE_Y_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_compensation_resulting_curve_status_obj/parent");
    /**
     * This is the parent of the object that holds HEAT_CURVE_DELTA_OFFSET and
     * HEAT_CURVE_SLOPE_FACTOR. HEAT_CURVE_Y_PARENT belongs to a different, resulting-curve status
     * object.
     */
    public static final LdmUri HEAT_CURVE_DELTA_SLOPE_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_compensation_delta_configuration_obj/parent");
	
	/**
	 * Unit hours come from the /lclcd control box history. Pump hours come from the /mixit
	 * replicated pump data, so the two can differ.
	 */
	public static final LdmUri MIXIT_UNIT_OPERATING_HOURS			  = new LdmUriImpl("/lclcd/operation_history_controlbox_obj/operating_time");
	public static final LdmUri MIXIT_PUMP_DETAILS_OPERATING_HOURS     = new LdmUriImpl("/mixit/mixingloop_pump_interface_replicated_data_obj/operating_time");

	/**
	 * The enable flag and the requested opening share one manual override object.
	 */
	public static final LdmUri MIXIT_MANUAL_VALVE_CONTROL_ENABLED     = new LdmUriImpl("/mixit/mixing_loop_valve_manual_override_opening_obj/manual_control_enabled");
    public static final LdmUri MIXIT_MANUAL_REQUESTED_OPENING         = new LdmUriImpl("/mixit/mixing_loop_valve_manual_override_opening_obj/manually_requested_opening");
    public static final LdmUri MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL = new LdmUriImpl("/mixit/serial_comm_cfg_obj/protocol");
    public static final LdmUri MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY   = new LdmUriImpl("/mixit/serial_comm_cfg_obj/parity");
    public static final LdmUri MIXIT_BAUDRATE  = new LdmUriImpl("/mixit/serial_comm_cfg_obj/baudrate");
    public static final LdmUri MIXIT_MODBUS_UNITID  = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj/unit_id");
	public static final LdmUri MIXIT_BACNET_MAC_ADDRESS	   = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/mac_address");
    public static final LdmUri MIXIT_BACNET_MAX_MASTER     = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/max_master");
    /**
     * doi_no_value and doi_no_select (MIXIT_BACNET_DEVICE_NO_SELECT) are separate fields of
     * bacnet_device_cfg_obj.
     */
    public static final LdmUri MIXIT_BACNET_DEVICE_NO_VALUE = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/doi_no_value");
    public static final LdmUri MIXIT_OUTDOOR_TEMPATURE_TEMP_SOURCE = new LdmUriImpl("/mixit/mixing_loop_outdoor_temperature_configuration_obj/temperature_source");
    public static final LdmUri MIXIT_OUTDOOR_TEMPATURE_TEMP_ID = new LdmUriImpl("/mixit/mixing_loop_outdoor_temperature_configuration_obj/terminal_id");
	public static final LdmUri MIXIT_SUPPLY_FLOW_ESTIMATE   = new LdmUriImpl("/mixit/mixing_loop_control_output_obj/supply_flow_estimate");
	/**
	 * This is the status-side orientation. MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG and its _COOL
	 * twin are the writable heating and cooling settings under separate configuration objects.
	 */
	public static final LdmUri MIXIT_AB_PORT_ORIENTATION   = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/ab_port_orientation");
    public static final LdmUri MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/ab_port_orientation");
	public static final LdmUri MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG_COOL = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/ab_port_orientation");
	public static final LdmUri MIXIT_VALVE_LEFT_RIGHT_VARIANT   = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj/valve_left_right_variant");
	public static final LdmUri MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT = new LdmUriImpl("/mixit/serial_comm_cfg_obj/stopbits");
    public static final LdmUri MIXIT_BACNET_DEVICE_NO_SELECT = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/doi_no_select");
    public static final LdmUri MIXIT_BACNET_DEVICE_NAME = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/device_name");
    /**
     * The path ends in device_name_size, not a location field.
     */
    public static final LdmUri MIXIT_BACNET_DEVICE_LOCATION = new LdmUriImpl("/mixit/bacnet_device_cfg_obj/device_name_size");
	public static final LdmUri MIXIT_BACNET_CHENNEL_ID     = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/channel_id");
	public static final LdmUri MIXIT_BACNET_ENABLE  = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj/enable");
	public static final LdmUri MIXIT_MODBUS_CHENNEL_ID = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj/channel_id");
	public static final LdmUri MIXIT_MODBUS_ENABLE = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj/enable");
	public static final LdmUri MIXIT_PC_TOOL_CONFIGURATION_ENABLE = new LdmUriImpl("/mixit/pctool_configuration/pctool_enabled");
	public static final LdmUri MIXIT_AB_FLOW_BOOL_UPDATE = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/ab_port_orientation_enabled");
	public static final LdmUri MIXIT_AB_FLOW_BOOL_UPDATE_COOL = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/ab_port_orientation_enabled");
	/**
	 * This is the bare object path holding MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG and
	 * MIXIT_AB_FLOW_BOOL_UPDATE. The cooling variants belong to a different object.
	 */
	public static final LdmUri MIXIT_AB_FLOW_PARENT = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj");
	public static final LdmUri MIXIT_MODBUS_TCP_ENABLE = new LdmUriImpl("/mixit/ModbusTCP_Settings/enable");
	public static final LdmUri MIXIT_BACNET_IP_ENABLE = new LdmUriImpl("/mixit/BACnetIP_Settings/enable");
	public static final LdmUri MIXIT_APPLICATION_AREA_TYPE  = new LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_obj/thermal_application_type");
	/**
	 * Despite the name, this points at the "/parent" of the thermal application configuration
	 * status object, not at a single field.
	 */
	public static final LdmUri MIXIT_COMBINED_TYPE_SELECTED = new LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_status_obj/parent");
	public static final LdmUri MIXIT_MIXITUNIT_PRODUCTTYPE   = new LdmUriImpl("/ProductAndProductionRelated/gsc_file_description");
	public static final LdmUri MIXIT_MIXITUNIT_PRODUCTDETAILS      = new LdmUriImpl("/ProductAndProductionRelated/product_id_level_4");
	public static final LdmUri MIXIT_ACTUATOR_DETAILS      = new LdmUriImpl("/ProductAndProductionRelated/product_id_level_2");
	public static final LdmUri MIXIT_VALVE_DETAILS         = new LdmUriImpl("/ProductAndProductionRelated/product_id_level_3");
	public static final LdmUri MIXIT_VALVE_PRESSURE_SENSOR = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_serial_no_string_2");
	/**
	 * The sensor suffixes pair up. _1 is the flow sensor and _2 the pressure sensor, in both the
	 * serial and the software strings.
	 */
	public static final LdmUri MIXIT_VALVE_FLOW_SENSOR     = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_serial_no_string_1");
	public static final LdmUri MIXIT_BLE_SW         = new LdmUriImpl("/ProductAndProductionRelated/software_name_ble");
	public static final LdmUri MIXIT_APPLICATION_SW = new LdmUriImpl("/ProductAndProductionRelated/software_name1");
	public static final LdmUri MIXIT_VALVE_PRESSURE_SENSOR_SW = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_sw_string_2");
	public static final LdmUri MIXIT_VALVE_FLOW_SENSOR_SW     = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_sw_string_1");
	public static final LdmUri MIXIT_VALVE_SENSOR_TYPE = new LdmUriImpl("/ProductAndProductionRelated/gf_sensor_types_obj/gf_sensor_type");

	public static final LdmUri MIXIT_MANUAL_MODE_SERVICE_ENABLE = new LdmUriImpl("/mixit/service_concept_status_obj/manual_mode_servicing_enabled");

	public static final LdmUri MIXIT_MANUAL_VALVE_PRODUCT_NUMBER = new LdmUriImpl("/mixit/service_concept_config_obj/valve_product_number");
	public static final LdmUri MIXIT_MANUAL_VALVE_SERIAL_NUMBER = new LdmUriImpl("/mixit/service_concept_config_obj/valve_serial_number");
	public static final LdmUri MIXIT_MANUAL_VALVE_SIZE = new LdmUriImpl("/mixit/mixing_loop_valve_control_factory_configuration_obj/valve_size");
	public static final LdmUri MIXIT_MANUAL_VALVE_VARIANT = new LdmUriImpl("/mixit/mixing_loop_valve_control_factory_configuration_obj/valve_left_right_variant");


	/**
	 * These are six separate URIs with suffixes 0 to 5. Reading or writing the whole address takes
	 * all six.
	 */
	public static final LdmUri MIXIT_MAC_ADDRESS0 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address0");
	public static final LdmUri MIXIT_MAC_ADDRESS1 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address1");
	public static final LdmUri MIXIT_MAC_ADDRESS2 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address2");
	public static final LdmUri MIXIT_MAC_ADDRESS3 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address3");
	public static final LdmUri MIXIT_MAC_ADDRESS4 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address4");
	public static final LdmUri MIXIT_MAC_ADDRESS5 = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/mac_address5");


	public static final LdmUri MIXIT_GLOWPAN_ADDRESS_HI = new LdmUriImpl("/mixit/glowpan_addr_hi");
	/**
	 * The path ends in "glowpan_addr_low", while the constant ends in _LO.
	 */
	public static final LdmUri MIXIT_GLOWPAN_ADDRESS_LO = new LdmUriImpl("/mixit/glowpan_addr_low");


	/**
	 * Each period (year to date, last year, lifetime) uses the same three fields: volume,
	 * volume_heating and volume_cooling. Only the object name changes.
	 */
	public static final LdmUri MIXIT_YEAR_TO_DATE_VOLUME = new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume");
	public static final LdmUri MIXIT_YEAR_TO_DATE_HEATING = new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_heating");
	public static final LdmUri MIXIT_YEAR_TO_DATE_COOLING = new LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_cooling");

	public static final LdmUri MIXIT_LAST_YEAR_VOLUME = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume");
	public static final LdmUri MIXIT_LAST_YEAR_HEATING = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_heating");
	public static final LdmUri MIXIT_LAST_YEAR_COOLING = new LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_cooling");

	public static final LdmUri MIXIT_LIFETIME_TOTAL_VOLUME = new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume");
	public static final LdmUri MIXIT_LIFETIME_TOTAL_HEATING = new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_heating");
	public static final LdmUri MIXIT_LIFETIME_TOTAL_COOLING = new LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_cooling");

	public static final LdmUri MIXIT_CURRENT_VALUES_FLOW = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/flow");
	public static final LdmUri MIXIT_CURRENT_VALUES_POWER = new LdmUriImpl("/mixit/energy_monitoring_current_values_obj/power");
	
	/**
	 * The prefix is upper-case "/GEP40" here, unlike the lower-case "/gep40" of the external-input
	 * URIs.
	 */
	public static final LdmUri MIXIT_GEP40_ALARM_SUB_CODE = new LdmUriImpl("/GEP40/fault_status_extended/sub_alarm_code");
	public static final LdmUri MIXIT_GEP40_WARNING_SUB_CODE = new LdmUriImpl("/GEP40/fault_status_extended/sub_warning_code");
	
	/**
	 * This is the cooling pump control mode. It shares its object with the cooling head, flow and
	 * speed references below.
	 */
	public static final LdmUri MIXIT_COOLING_CONTROL_MODE = new LdmUriImpl("/mixit/mixing_loop_pump_interface_cooling_configuration_obj/pump_control_mode");
	
	/* MIXIT Primary (LOOP) Pump interface data Uris */

	public static final LdmUri MIXIT_HEAD            = new LdmUriImpl("/mixit/mixingloop_pump_interface_configuration_obj/pump_head_reference");
	/**
	 * Heating pump fields live under "mixingloop_pump_interface_configuration_obj", with no
	 * underscore in "mixingloop". Their cooling twins live under
	 * "mixing_loop_pump_interface_cooling_configuration_obj". Copy each spelling exactly when
	 * adding a pair.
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
	public static final LdmUri MIXIT_PUMP_PAIRING	 = new LdmUriImpl("/mixit/mixingloop_pump_interface_status_data_obj/pump_connection_performed");
	public static final LdmUri MIXIT_PUMP_POWER_CONSUMPTION = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_power");
	/**
	 * This is the bare object path that contains MIXIT_PUMP_PAIRING's pump_connection_performed
	 * field.
	 */
	public static final LdmUri PARENT_MIXIT_PUMP_PAIRING = new LdmUriImpl("/mixit/mixingloop_pump_interface_status_data_obj");

	/* MIXIT Primary Limits Uris */

	public static final LdmUri MIXIT_PRIMARY_FLOW_LIMIT 	    = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/primary_flow_limit");
	/**
	 * Each heating limit under mixing_loop_control_user_config_obj has a cooling twin under
	 * mixing_loop_control_cooling_user_config_obj. The return temperature field name also changes
	 * suffix, from _heating to _cooling.
	 */
	public static final LdmUri MIXIT_COOLING_PRIMARY_FLOW_LIMIT 	    = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/primary_flow_limit");
	public static final LdmUri MIXIT_RETURN_TEMP_LIMIT   		= new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/return_temperature_limit_heating");
	public static final LdmUri MIXIT_COOLING_RETURN_TEMP_LIMIT   		= new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/return_temperature_limit_cooling");
	public static final LdmUri MIXIT_THERMAL_POWER_LIMIT      	= new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/thermal_power_limit");
	public static final LdmUri MIXIT_COOLING_THERMAL_POWER_LIMIT 	= new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/thermal_power_limit");
	public static final LdmUri MIXIT_DIFFERENTIAL_TEMP_LIMIT   = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/differential_temperature_limit");
	public static final LdmUri MIXIT_COOLING_DIFFERENTIAL_TEMP_LIMIT  = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/differential_temperature_limit");
	
	/**
	 * Both fields sit in the same /lclcd io_terminals_configuration_objs_2048 object, and the
	 * object name is used as written.
	 */
	public static final LdmUri MIXIT_IOTerminalAnalogInputConfiguration_Enabled = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/enabled");
	public static final LdmUri MIXIT_IOTerminalAnalogInputConfiguration_Measurement_Type = new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2048/analog_function");
	
	
	public static final LdmUri MIXIT_SETPOINT_PARENT = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj");

	public static final LdmUri MIXIT_MAIN = new LdmUriImpl("/mixit/class10main");
	/**
	 * The path is calendar_default_action2, not a setpoint field. The same instance is element 0
	 * of MIXIT_CALENDAR_URIS.
	 */
	public static final LdmUri MIXIT_TEMPERATURE_SETPOINT = new LdmUriImpl("/mixit/calendar_default_action2");
	/**
	 * The path is under /Pump, not /mixit.
	 */
	public static final LdmUri DCD_ASSIST_DRY_RUN = new LdmUriImpl("/Pump/DryRunning/Supported_by_fe");
	/**
	 * This is a separate LdmUriImpl object from the calendar_overruled_schedule_interval1 entry in
	 * MIXIT_CALENDAR_URIS. Both carry the same path string, but they are not the same reference.
	 */
	public static final LdmUri MIXIT_CALENDAR_SHEDULE_INTERVAL1 = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval1");
	
	/*
	 *	xConnect Box 
	 */
	public static final LdmUri XCONNECT_NIGHTREDUCESTATUS 	= new LdmUriImpl("/xconnect/NightReduce_parent/NightReduce");
	
	/* MIXIT Calendar Uris */

	public static final LdmUri MIXIT_SCHEDULING_1    = new LdmUriImpl("/mixit/calendar_default_week_interval1");
	/**
	 * MIXIT_SCHEDULING_1 to _4 go into MIXIT_CALENDAR_URIS as these same instances, at indices 1
	 * to 4.
	 */
	public static final LdmUri MIXIT_SCHEDULING_2    = new LdmUriImpl("/mixit/calendar_default_week_interval2");
	public static final LdmUri MIXIT_SCHEDULING_3    = new LdmUriImpl("/mixit/calendar_default_week_interval3");
	public static final LdmUri MIXIT_SCHEDULING_4    = new LdmUriImpl("/mixit/calendar_default_week_interval4");
	
	/**
	 * Consumers index this array by position. Index 0 is MIXIT_TEMPERATURE_SETPOINT, 1 to 4 are
	 * the four default week intervals, and 5 to 24 are overruled intervals 1 to 20, so overruled
	 * interval n sits at n + 4 (interval 20 at 24). The length is 25, so inserting an entry shifts
	 * every later index.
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

  public static final LdmUri MIXIT_OPERATION_MODE = new LdmUriImpl("/mixit/clock_program_actions_obj/operation_mode");
  public static final LdmUri MIXIT_SETPOINT = new LdmUriImpl("/mixit/clock_program_actions_obj/setpoint");
  /**
   * Both this URI and MIXIT_SETPOINT name a "setpoint" field in clock_program_actions_obj. This
   * one is nested under "events".
   */
  public static final LdmUri MIXIT_SETPOINT_EVENTS = new LdmUriImpl("/mixit/clock_program_actions_obj/events/setpoint");

  /**
   * Both flags here live under /Settings, outside the /mixit tree.
   */
  public static final LdmUri CYCLING_ALARM = new LdmUriImpl("/Settings/CyclingAlarm/detection_enabled");
  public static final LdmUri AUTO_RESET = new LdmUriImpl("/Settings/AutoReset/fault_auto_reset_enabled");

  /**
   * The prefix here is lower-case "/gep40", while the sub-code URIs use "/GEP40". Each string is
   * used exactly as written.
   */
  public static final LdmUri EXTERNAL_INPUT_ENABLED = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj/stop_by_digital_input");
  /**
   * This is the object path that holds EXTERNAL_INPUT_ENABLED, RUN_ON_INPUT_ENABLED and
   * EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED.
   */
  public static final LdmUri EXTERNAL_INPUT_PARENT = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj");
  public static final LdmUri RUN_ON_INPUT_ENABLED = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj/forced_start_on_stop_release");
  public static final LdmUri EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED = new LdmUriImpl("/gep40/external_stop_by_digital_input_config_obj/stop_when_digital_input_is");

}
