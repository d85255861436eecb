package com.obnefen.r10k.ldm;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Holds the fixed LDM paths the app reads and writes, plus helpers that choose among them. It has
 * only static members and a private constructor, so it is never instantiated.
 */
public class LdmUris {

    /**
     * The three GEP40 setpoints below are the only values getXconnectCurrentRef can return besides
     * null.
     */
    public static final LdmUri GEP40_CONSTANT_SPEED_SETPOINT = new LdmUriImpl("/Xconnect/ControlModeFactoryConfiguration/Constant_speed_setpoint/local_set_point");

    public static final LdmUri GEP40_CONSTANT_PRESURE_SETPOINT = new LdmUriImpl("/Xconnect/ControlModeFactoryConfiguration/Constant_pressure_setpoint/local_set_point");

    public static final LdmUri GEP40_PROPOTIONAL_PRESURE_SETPOINT = new LdmUriImpl("/Xconnect/ControlModeFactoryConfiguration/propotional_pressure_setpoint/local_set_point");

    public static final LdmUri REF_IR = new LdmUriImpl("/Operation/ref_ir");

    public static final LdmUri OPERATINGHOURS = new LdmUriImpl("/Operation/OperatingHours");
    
    public static final LdmUri POWERONTIMECOUNTER = new LdmUriImpl("/Operation/PowerOnTimeCounter");
    
    public static final LdmUri REF_REM = new LdmUriImpl("/Operation/RemoteReference");
    
    /**
     * getCurrentRef compares this value against "GENIbus" to pick REF_REM.
     */
    public static final LdmUri SOURCETOSETMODE = new LdmUriImpl("/Operation/SourceToSetMode");

    public static final LdmUri REF_HAND = new LdmUriImpl("/Operation/ref_hand");

    /**
     * This is the measure that getXconnectCurrentRef reads to choose a setpoint URI.
     */
    public static final LdmUri XCONNECT_CONTROLMODE = new LdmUriImpl("/xconnect/operation_parent/Controlmode");

    public static final LdmUri UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/warning_limit_3_phase");

    public static final LdmUri OVER_VOLTAGE_CONFIG_DETECTION_TIME = new LdmUriImpl("/lclcd/over_voltage_configuration_obj/detection_time");

    public static final LdmUri UNDER_VOLTAGE_CONFIG_DETECTION_TIME = new LdmUriImpl("/lclcd/under_voltage_configuration_obj/detection_time");

    public static final LdmUri MAIN_ELECTRICAL_SUPPLY_VOLTAGE = new LdmUriImpl("/gep40/mains_electrical_status_obj/supply_voltage");

    public static final LdmUri MAIN_ELECTRICAL_CONNECTED_PHASE = new LdmUriImpl("/gep40/mains_electrical_status_obj/connected_phases");

    public static final LdmUri PUMP_LATEST_KW_USAGE = new LdmUriImpl("/lclcd/dry_run_config_obj/threshold/pump_latest_power");

    public static final LdmUri PUMP_THRESHOLD = new LdmUriImpl("/lclcd/dry_run_config_obj/power_limitation");

    public static final LdmUri DRY_RUN_ENABLED = new LdmUriImpl("/lclcd/dry_run_config_obj/enabled");

    public static final LdmUri NO_FLOW_ENABLED = new LdmUriImpl("/lclcd/no_flow_config_obj/enabled");

    /**
     * This path extends DRY_RUN_ENABLED's path with "/check", so it names a child of that entry
     * rather than the same one. The same pattern holds for the other "_CHECK" constants below.
     */
    public static final LdmUri DRY_RUN_ENABLED_CHECK = new LdmUriImpl("/lclcd/dry_run_config_obj/enabled/check");

    public static final LdmUri NO_FLOW_ENABLED_CHECK = new LdmUriImpl("/lclcd/no_flow_config_obj/enabled/check");

    public static final LdmUri DRY_RUN_AUTO_RESET_ENABLED = new LdmUriImpl("/lclcd/auto_reset_dry_run_config_obj/enabled");

    public static final LdmUri NO_FLOW_AUTO_RESET_ENABLED = new LdmUriImpl("/lclcd/auto_reset_no_flow_config_obj/enabled");

    public static final LdmUri DRY_RUN_AUTO_RESET_ENABLED_CHECK = new LdmUriImpl("/lclcd/auto_reset_dry_run_config_obj/enabled/check");

    public static final LdmUri NO_FLOW_AUTO_RESET_ENABLED_CHECK = new LdmUriImpl("/lclcd/auto_reset_no_flow_config_obj/enabled/check");

    public static final LdmUri SP_PULSE_INPUT_VOLUME = new LdmUriImpl("/gep40/runtime_alternation_config_obj/max_running_time");

    public static final LdmUri SAVER_MULTI_PUMP_CASCADE_STATUS = new LdmUriImpl("/Pump/saver/mutlicascade_popup");

    public static final LdmUri SAVER_EVENT_ACTIONSETUP = new LdmUriImpl("/Operation/limit_exc/1/action/EventActionSetup");

    public static final LdmUri PHOENIX_HISTOGRAM_STARTDAYS = new LdmUriImpl("/Graph/Basic_histogram_start_days");

    public static final LdmUri PHOENIX_HISTOGRAM_TIMEDAYS = new LdmUriImpl("/Graph/Basic_histogram_time_days");

    public static final LdmUri SP_LOG_OVERVIEW = new LdmUriImpl("/userConfig/DataLogOverview");

    public static final LdmUri GEP40_SOLDAREL_EYE_MODE = new LdmUriImpl("/gep40/soldarel_eye_mode_obj");

    public static final LdmUri ETHERNET_LINK_STATUS = new LdmUriImpl("/mixit/EthernetStatus_obj/link_status");

    /**
     * Each IPv4 value is spread over four URIs suffixed 0 to 3. The subnet mask, gateway and DNS
     * groups below follow the same layout.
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

    /**
     * This flag sits beside the four-part address fields under the same
     * EthernetCommunicationCfg_obj.
     */
    public static final LdmUri DHCP = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_use_dhcp_server");
    
    public static final LdmUri MGE_MULTISTAGE_CORE_INITIALSETUP_STATUS = new LdmUriImpl("/saver/date_and_time/disp_misch_setup");

    /**
     * This path is a child of MGE_MULTISTAGE_CORE_INITIALSETUP_STATUS.
     */
    public static final LdmUri MGE_MULTISTAGE_CORE_STARTUP_GUIDE = new LdmUriImpl("/saver/date_and_time/disp_misch_setup/startup_guide");

    public static final LdmUri MIXIT_LOOP_CTRL_PARENT = new LdmUriImpl("/mixit/mixing_loop_control_status_obj");

    public static final LdmUri MIXIT_TEMP_DEPENDENT_OPERATION_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_status_obj");

    public static final LdmUri MIXIT_LOOP_USER_CONFIG_PARENT = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj");

    public static final LdmUri MIXIT_OVERALL_OPERATION_PARENT = new LdmUriImpl("/gep40/overall_operation_realized_request_obj");

    public static final LdmUri MIXIT_SERVICE_CONCEPT_PARENT = new LdmUriImpl("/mixit/service_concept_status_obj");

    public static final LdmUri MIXIT_SUPPORT_CONFIG_PARENT = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj");

    public static final LdmUri MIXIT_SUPPORT_MEASURED_PARENT = new LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj");

    public static final LdmUri MIXIT_CTRL_OUTPUT_PARENT = new LdmUriImpl("/mixit/mixing_loop_control_output_obj");

    public static final LdmUri MIXIT_SETPOINT_CONFIG_PARENT = new LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj");

    public static final LdmUri MIXIT_LOOP_VALVE_STATUS_PARENT = new LdmUriImpl("/mixit/mixing_loop_valve_status_obj");

    public static final LdmUri MIXIT_DATE_TIME_CONFIG_PARENT = new LdmUriImpl("/xconnect/datetimeconfig_parent");

    public static final LdmUri MIXIT_PUMP_INTERFACE_MEASURED_PARENT = new LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj");

    public static final LdmUri MIXIT_MANUAL_VALVE_CONTROL_PARENT = new LdmUriImpl("/mixit/mixing_loop_valve_manual_override_opening_obj");

    public static final LdmUri MIXIT_SERIAL_COMM_CFG_PARENT = new LdmUriImpl("/mixit/serial_comm_cfg_obj");

    public static final LdmUri MIXIT_BACNET_MSTP_PARENT = new LdmUriImpl("/mixit/bacnet_mstp_cfg_obj");

    public static final LdmUri MIXIT_MODBUS_RTU_PARENT = new LdmUriImpl("/mixit/modbus_rtu_cfg_obj");

    public static final LdmUri MIXIT_BACNET_CFG_PARENT = new LdmUriImpl("/mixit/bacnet_device_cfg_obj");

    public static final LdmUri MIXIT_IO_TERMINALS_STATUS_PARENT = new LdmUriImpl("/mixit/io_terminals_status_objs_3076");

    /**
     * This parent path sits under EthernetCommunicationCfg_obj, alongside the four-part address
     * URIs above.
     */
    public static final LdmUri MIXIT_ETHERNET_IPV4_PARENT = new LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_parent");

    public static final LdmUri MIXIT_FIVE_POINT_GRAPH_PARENT = new LdmUriImpl("/mixit/outdoor_temperature_compensation_configuration_obj");

    /**
     * The domain name and the four ipv4_address parts that follow all sit under DNSLookUp_obj,
     * with MIXIT_DNS_PARENT as their grouping path.
     */
    public static final LdmUri MIXIT_DNS_DOMAIN_NAME = new LdmUriImpl("/mixit/DNSLookUp_obj/domain_name0");

    public static final LdmUri MIXIT_DNS_IPV4_0 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address0");

    public static final LdmUri MIXIT_DNS_IPV4_1 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address1");

    public static final LdmUri MIXIT_DNS_IPV4_2 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address2");

    public static final LdmUri MIXIT_DNS_IPV4_3 = new LdmUriImpl("/mixit/DNSLookUp_obj/ipv4_address3");

    public static final LdmUri MIXIT_DNS_PARENT = new LdmUriImpl("/mixit/DNSLookUp_obj/domain_name_parent");

    public static final LdmUri MIXIT_VALVE_CAPACITY = new LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/limited_capacity");

    public static final LdmUri MIXIT_COOLING_VALVE_CAPACITY = new LdmUriImpl("/mixit/mixing_loop_valve_control_cooling_configuration_obj/limited_capacity");
    
    public static final LdmUri CHANNEL_SPECIFIER = new LdmUriImpl("/mixit/device_data_sub_units_identification_obj/routing_channel_specifier");
    
    public static final LdmUri ROUTING_ADDRESS = new LdmUriImpl("/mixit/device_data_sub_units_identification_obj/routing_address");

    /**
     * These five points, y0 to y4, live under the path of MIXIT_FIVE_POINT_GRAPH_PARENT and index
     * the array entries 0 to 4.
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
     * This is a child of MIXIT_IO_TERMINAL_VALUE_PARENT, which uses the 3072 object.
     * MIXIT_IO_TERMINALS_STATUS_PARENT uses 3076 under /mixit instead.
     */
    public static final LdmUri MIXIT_IO_TERMINAL_VALUE = new LdmUriImpl("/lclcd/io_terminals_status_objs_3072/analog_status/value");

    public static final LdmUri MIXIT_IO_TERMINAL_VALUE_PARENT = new LdmUriImpl("/lclcd/io_terminals_status_objs_3072");

    /**
     * The parent path is nested below the port path itself. MIXIT_MODBUS_TCP_PORT is therefore its
     * prefix, not a sibling.
     */
    public static final LdmUri MIXIT_MODBUS_TCP_SETTING_PARENT = new LdmUriImpl("/mixit/ModbusTCP_Settings/tcp_port/parent");

    public static final LdmUri MIXIT_MODBUS_TCP_PORT = new LdmUriImpl("/mixit/ModbusTCP_Settings/tcp_port");

    public static final LdmUri BACNETIP_SETTINGS_UDP_PARENT = new LdmUriImpl("/mixit/BACnetIP_Settings/udp_parent");

    /**
     * This is the local BACnet/IP UDP port. FOREIGN_UDP_PORT below is a different entry, the
     * bbmd_udp_port, despite the similar name.
     */
    public static final LdmUri FOREIGN_UDP_PORT_NUMBER = new LdmUriImpl("/mixit/BACnetIP_Settings/udp_port");

    public static final LdmUri FOREIGN_DEVICE_SETTING_ENABLE = new LdmUriImpl("/mixit/BACnetIP_Settings/fd_mode");

    /**
     * The four bbmd_address parts form one IPv4 address, split the same way as the Ethernet
     * settings above.
     */
    public static final LdmUri FOREIGN_IP_ADDRESS_0 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address0");

    public static final LdmUri FOREIGN_IP_ADDRESS_1 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address1");

    public static final LdmUri FOREIGN_IP_ADDRESS_2 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address2");

    public static final LdmUri FOREIGN_IP_ADDRESS_3 = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_address3");

    /**
     * This is the BBMD UDP port, not the local udp_port held by FOREIGN_UDP_PORT_NUMBER.
     */
    public static final LdmUri FOREIGN_UDP_PORT = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_udp_port");

    public static final LdmUri FOREIGN_REGISTER_TIME = new LdmUriImpl("/mixit/BACnetIP_Settings/bbmd_reregister_time");

    public static final LdmUri MIXIT_IF_UNDER_FLOOR_HEATING = new LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type");

    public static final LdmUri MIXIT_Max_FLow_Temp = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/floor_protect_internal");

    public static final LdmUri MIXIT_IF_COIL = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/coil_preheat_enabled");

    public static final LdmUri MIXIT_IF_FROST = new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/frost_protect_internal");

    public static final LdmUri MIXIT_COOLING_FROST = new LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/frost_protect_internal");

    public static final LdmUri MIXIT_ENERGY_MONITORING_AVAILABILITY = new LdmUriImpl("/mixit/energy_monitoring_availability");

    public static final LdmUri MIXIT_HEATING_KP_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/heating/kp_availability");

    public static final LdmUri MIXIT_HEATING_TI_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/cooling/kp_availability");

    public static final LdmUri MIXIT_COOLING_KP_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/heating/ti_availability");

    public static final LdmUri MIXIT_COOLING_TI_AVAILABILITY = new LdmUriImpl("/mixit/temp_controller/cooling/ti_availability");

    public static final LdmUri MIXIT_DYNAMIC_PKG_ENABLE = new LdmUriImpl("/mixit/dynamic_package/enable");

    public static final LdmUri MIXIT_CONNECT_PKG_ENABLE = new LdmUriImpl("/mixit/connect_package/enable");
    
    /**
     * Per-pump type and function entries exist here for pumps 2 to 4 only. The wink commands below
     * cover the same pump numbers.
     */
    public static final LdmUri MP_P2_PUMPTYPE = new LdmUriImpl("/mp/pump2/pumptype");
    
    public static final LdmUri MP_P2_PUMPFUNCTION = new LdmUriImpl("/mp/pump2/pumpfunction");
    
    public static final LdmUri MP_START_CMD = new LdmUriImpl("/multipump/MP_START_SEARCH"); 
    
    public static final LdmUri MP_FORM_CMD = new LdmUriImpl("/multipump/form_multi_pump");
    
    public static final LdmUri ALARM_SIMULATION = new LdmUriImpl("/Alarm_Warning_Simulation/Alarm");
    
    /**
     * This uses the same leaf name as SAVER_MP_SEARCH_TIMEOUT but sits under /mobilitygrf instead
     * of /saver, so the two URIs are distinct.
     */
    public static final LdmUri SAVER_SEARCH_TIME_CMD = new LdmUriImpl("/mobilitygrf/mp_search_timeout");
    
    public static final LdmUri SAVER_START_WIRED_SEARCH_CMD = new LdmUriImpl("/multipump/MP_START_WIRED_SEARCH");
    
    public static final LdmUri SAVER_SEARCH_STATUS = new LdmUriImpl("/saver/mp_pump_search_status");
    
    public static final LdmUri SAVER_NUMBER_OF_PUMPS = new LdmUriImpl("/saver/mp_no_of_pumps");
    
    public static final LdmUri SAVER_MP_SEARCH_TIMEOUT = new LdmUriImpl("/saver/mp_search_timeout");
    
    public static final LdmUri SAVER_WINK_P2 = new LdmUriImpl("/saver/WINK_P2");
    
    public static final LdmUri SAVER_WINK_P3 = new LdmUriImpl("/saver/WINK_P3");

    public static final LdmUri SAVER_WINK_P4 = new LdmUriImpl("/saver/WINK_P4");
    
    public static final LdmUri MP_P3_PUMPTYPE = new LdmUriImpl("/mp/pump3/pumptype");
    
    public static final LdmUri MP_P3_PUMPFUNCTION = new LdmUriImpl("/mp/pump3/pumpfunction");
    
    public static final LdmUri MP_P4_PUMPTYPE = new LdmUriImpl("/mp/pump4/pumptype");
    
    public static final LdmUri MP_P4_PUMPFUNCTION = new LdmUriImpl("/mp/pump4/pumpfunction");
    
    /**
     * This has the same path as MP_FORM_CMD. Both constants name one entry, so changing the path
     * of one without the other makes them diverge.
     */
    public static final LdmUri SAVER_MP_START_MULTI_PUMP = new LdmUriImpl("/multipump/form_multi_pump");
    
    public static final LdmUri SAVER_MP_END_MULTI_PUMP = new LdmUriImpl("/Pump/multi/CMD_END_MULTI_PUMP");

    /**
     * Blocks instantiation; all access is through the static members.
     */
    private LdmUris() {}

    /**
     * True only when uri equals POWERONTIMECOUNTER. The constant is the receiver, so uri itself is
     * never dereferenced here. No unit conversion happens in this method.
     */
    public static boolean isPowerOnTimeCounterMinutes(LdmUri uri){
        return POWERONTIMECOUNTER.equals(uri);
    }

    /**
     * True only when uri equals OPERATINGHOURS. As above, the constant is the receiver of equals.
     */
    public static boolean isOperatingHours(LdmUri uri){
        return OPERATINGHOURS.equals(uri);
    }

    /**
     * Hand mode is checked first, so REF_HAND wins even when the developer flag is on and the
     * source is GENIbus. REF_REM is returned only when both the developer feature flag is enabled
     * and SOURCETOSETMODE reads exactly "GENIbus". Every other case falls back to REF_IR, so this
     * method never returns null.
     */
    public static LdmUri getCurrentRef(LdmValues measurements) {
        if (LdmUtils.isHandOperMode(measurements)) {
            return REF_HAND;
        } else {
            if(R10KApplication.globalDeveloperFeatureEnable() && LdmUtils.hasValue(measurements, SOURCETOSETMODE, "GENIbus")){
                return REF_REM;
            }else{
                return REF_IR;
            }
        }
    }
    
    /**
     * Maps the Xconnect control mode to the setpoint URI for that mode. The checks run in order
     * and the first match wins. The result is null whenever the mode is not constant curve,
     * constant pressure or proportional pressure, so callers must handle null.
     */
    public static LdmUri getXconnectCurrentRef(LdmValues measurements) {        
        LdmMeasure measure = measurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
        
        if(LdmUtils.isConstantCurveMode(measure)){
            return LdmUris.GEP40_CONSTANT_SPEED_SETPOINT;
        }else if(LdmUtils.isConstantPressureMode(measure)){
            return LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT;
        }else  if(LdmUtils.isProportionalPressureMode(measure)){
            return LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT;
        }
        return null;
    }

 
}
