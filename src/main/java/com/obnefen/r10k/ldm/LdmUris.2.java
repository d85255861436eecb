package com.obnefen.r10k.ldm;

import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Holds one shared LdmUri per device path, each built once when the class loads and never
 * reassigned. Callers address values through these constants, so editing a path string changes
 * which value every user reads or writes.
 */
public class LdmUris {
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
	 * Parent node of GEP40_CONSTANT_SPEED_SETPOINT. The child path is this string plus
	 * "/local_set_point", so the two must change together.
	 */
	public static final LdmUri GEP40_CONSTANT_SPEED_SETPOINT_PARENT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed_setpoint");
	
	/**
	 * Equals GEP40_CONSTANT_SPEED_SETPOINT_PARENT's path with "/local_set_point" appended.
	 */
	public static final LdmUri GEP40_CONSTANT_SPEED_SETPOINT = new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed_setpoint/local_set_point");

	/**
	 * The speed limits sit under .../Constant_speed, not under the .../Constant_speed_setpoint
	 * parent used for the setpoint. A rename of one node does not carry over to the other.
	 */
	public static final LdmUri GEP40_CONSTANT_SPEED_MAX= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed/max_set_point");
	
	/**
	 * Sibling of GEP40_CONSTANT_SPEED_MAX under the same .../Constant_speed node. Only the last
	 * segment differs (min_set_point).
	 */
	public static final LdmUri GEP40_CONSTANT_SPEED_MiN= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_speed/min_set_point");
	/**
	 * Parent node of GEP40_CONSTANT_PRESURE_SETPOINT. It follows the same parent and child split
	 * as the constant speed entries above.
	 */
	public static final LdmUri GEP40_CONSTANT_PRESURE_SETPOINT_PARENT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure_setpoint");

	/**
	 * Equals GEP40_CONSTANT_PRESURE_SETPOINT_PARENT's path with "/local_set_point" appended.
	 */
	public static final LdmUri GEP40_CONSTANT_PRESURE_SETPOINT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure_setpoint/local_set_point");
	
	
	/**
	 * The pressure limits sit under .../Constant_pressure, not under the setpoint parent node. The
	 * min and max share this node.
	 */
	public static final LdmUri GEP40_CONSTANT_PRESURE_MAX= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure/max_set_point");
	
	/**
	 * Sibling of GEP40_CONSTANT_PRESURE_MAX. Only the last segment differs.
	 */
	public static final LdmUri GEP40_CONSTANT_PRESURE_MiN= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/Constant_pressure/min_set_point");
	
	
	
	/**
	 * The path spells "propotional" exactly as the constant name does. The string is what
	 * identifies the value, so correcting its spelling changes the address.
	 */
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_SETPOINT_PARENT= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure_setpoint");
	
	/**
	 * Equals GEP40_PROPOTIONAL_PRESURE_SETPOINT_PARENT's path with "/local_set_point" appended.
	 */
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_SETPOINT = new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure_setpoint/local_set_point");
	
	/**
	 * The limits sit under .../propotional_pressure, not under the
	 * .../propotional_pressure_setpoint parent. The same spelling must be kept in the string.
	 */
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_MAX = new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure/max_set_point");
	
	/**
	 * Sibling of GEP40_PROPOTIONAL_PRESURE_MAX under the same node.
	 */
	public static final LdmUri GEP40_PROPOTIONAL_PRESURE_MiN= new LdmUriImpl(
			"/Xconnect/ControlModeFactoryConfiguration/propotional_pressure/min_set_point");
	
	
	
	
	
	
	/**
	 * Select source for setpoint for current control mode, this can be Hand Setpoint or Remote setpoint.  
	 * This uri is common for mixit and GEP40; if Remote is selected as setpoint mode the value will read as
	 * 1 to 5 on analog1Source and 1 to 7 on analog2Source.
	 * Data type: ENUM [HAND_SET_POINT, ANALOG_IN, BUS, USER_DEFINED]
	 * Maps to:   [0,1,65535,5]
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
	 * This and the two product level entries below sit under /GEP40, not under
	 * /ProductAndProductionRelated like PRODUCTION_WEEK and PRODUCTION_YEAR.
	 */
	public static final LdmUri PRODUCTION_CODE = new LdmUriImpl(
			"/GEP40/production_code");

	/**
	 * The path segment is product_level1 (not "production"), under /GEP40.
	 */
	public static final LdmUri PRODUCTION_LEVEL1 = new LdmUriImpl(
			"/GEP40/product_level1"); 
	/**
	 * Sibling of PRODUCTION_LEVEL1; only the trailing digit differs.
	 */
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
	 * Reads software_name1 under /ProductAndProductionRelated, the same node as the other software
	 * and version strings below.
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
	 * Sibling of PRODUCT_NAME under the same node. The path differs only by the trailing "2".
	 */
	public static final LdmUri PRODUCT_NAME2 	= new LdmUriImpl("/ProductAndProductionRelated/product_name2");
	
	/**
	 * The path ends in a numeric segment "1" under user_string. Other numbers there would be
	 * distinct URIs.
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
	 * Unlike most commands here, this path sits at the root rather than under /Operation, as do
	 * CMD_RESET_STOP, CMD_LOCK_KEYS and CMD_UNLOCK_KEYS. Do not move it under /Operation to match
	 * its neighbours, since that changes which value is addressed.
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
	 * Counterpart of CMD_LOCK_KEYS. It also lives at the root, and the two paths differ only in
	 * the UNLOCK prefix.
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
	 * Remote reference under /Operation. It is distinct from REF_IR, which sits at
	 * /Operation/ref_ir.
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
	 * This path is the same string as H_MAX_UPE above, so both constants name one value. Change
	 * them together, or they will silently point at different values.
	 */
	public final static LdmUri H_MAX_PROP_MGE                    = new LdmUriImpl("/Pump/h_max");
	
	/**
	 * This lives under /Pump/ProportionalPressure next to ProportionalPressureInfluence. It is
	 * distinct from Q_MAX_GENERAL at /Operation/Pump/q_max.
	 */
	public final static LdmUri Q_MAX_PROP                     = new LdmUriImpl("/Pump/ProportionalPressure/q_max");
	
	/**
	 * Maximum flow of the pump.
	 * Data type:U_INTEGER
	 */
public final static LdmUri Q_MAX_GENERAL                  = new LdmUriImpl("/Operation/Pump/q_max");
	
	
	/**
	 * Separate from Q_MAX_GENERAL (/Operation/Pump/q_max) and Q_MAX_PROP. Each of the three paths
	 * names its own value.
	 */
	public final static LdmUri Q_MAX_LIMIT                    = new LdmUriImpl("/Pump/q_max_limit");
	/**
	 * Sibling of Q_MAX_LIMIT under /Pump, differing only by the "_upper" suffix.
	 */
	public final static LdmUri Q_MAX_LIMIT_UPPER              = new LdmUriImpl("/Pump/q_max_limit_upper");
	
	/**
	 * The sensor range entries sit flat under /InputOutput/AnalogIO. They do not sit under the
	 * Sensor1 node that ANALOG_SOURCE1 uses.
	 */
	public static final LdmUri Sensor1Minimum = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Minimum");
	/**
	 * Upper end of the same Sensor1 range as Sensor1Minimum, stored under the same parent node.
	 */
	public static final LdmUri Sensor1Maximum = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Maximum");
	/**
	 * Also flat under /InputOutput/AnalogIO, alongside the Sensor1 range entries.
	 */
	public static final LdmUri Sensor1Unit = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Unit");
	/**
	 * The path segment is StopFromSensor, not the constant's name. Search by the path string when
	 * tracing this value.
	 */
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
	 * Child of the UNIT_FAMILY path (/BusInterface/UnitFamily), so it shares that prefix.
	 */
	public final static LdmUri UNIT_FAMILY_IS_MGE = new LdmUriImpl(
			"/BusInterface/UnitFamily_is_MGE");

	/**
	 * Child of the UNIT_VERSION path, adding a "skycon" segment.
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
	 * Menu setup flags are grouped by the r100_menu_setupN segment, and that segment does not
	 * follow declaration order. Check the path, not the neighbouring constants, to know which
	 * group a flag belongs to.
	 */
	public static final LdmUri MENUITEM_UseEpumpMenuStructure = new LdmUriImpl("/r100_menu_setup2/UseEpumpMenuStructure");
	/**
	 * Belongs to the r100_menu_setup3_epump group, which is separate from r100_menu_setup3 used by
	 * the /upe entries.
	 */
	public static final LdmUri MENUITEM_Epump_DigitalInputCanBeErrorOrFlowSwitch = new LdmUriImpl("/r100_menu_setup3_epump/DigitalInputCanBeErrorOrFlowSwitch");
	/**
	 * Sits in r100_menu_setup1 with no /upe prefix. The UPE automatic mode flag is at
	 * /upe/r100_menu_setup2/AutomaticMode, a different value.
	 */
	public static final LdmUri MENUITEM_MGE_AutomaticMode = new LdmUriImpl("/r100_menu_setup1/AutomaticMode");
	/**
	 * Same r100_menu_setup3_epump group as DigitalInputCanBeErrorOrFlowSwitch.
	 */
	public static final LdmUri MENUITEM_epump_ControlModeControlledOrUncontrolled = new LdmUriImpl("/r100_menu_setup3_epump/ControlModeControlledOrUncontrolled");
	/**
	 * Same r100_menu_setup3_epump group.
	 */
	public static final LdmUri MENUITEM_epump_ControlModeCanBePropPressure = new LdmUriImpl("/r100_menu_setup3_epump/ControlModeCanBePropPressure");
	/**
	 * Same r100_menu_setup3_epump group.
	 */
	public static final LdmUri MENUITEM_epump_ModeConstCurvOrConstPress = new LdmUriImpl("/r100_menu_setup3_epump/ModeConstCurvOrConstPress");
	/**
	 * Lives in the r100_menu_setup4 group with no /upe prefix.
	 */
	public static final LdmUri MENUITEM_Show0_5VinExternalSetpoint = new LdmUriImpl("/r100_menu_setup4/Show0_5VinExternalSetpoint");
	/**
	 * Although named for byte 4, the path puts it in the r100_menu_setup1 group.
	 */
	public static final LdmUri MENUITEM_EnableSetupByte4 = new LdmUriImpl("/r100_menu_setup1/EnableSetupByte4");
	
	
	
		
	
	
	/**
	 * Every MENUITEM_UPE_ path starts with /upe. A matching segment without that prefix is a
	 * different value.
	 */
	public static final LdmUri MENUITEM_UPE_Enablesetup2 = new LdmUriImpl("/upe/r100_menu_setup1/EnableSetup2");
	/**
	 * Same /upe/r100_menu_setup1 group as EnableSetup2.
	 */
	public static final LdmUri MENUITEM_UPE_Enablesetup3 = new LdmUriImpl("/upe/r100_menu_setup1/EnableSetup3");
	/**
	 * Despite numbering in sequence with the two above, this flag sits in the r100_menu_setup2
	 * group.
	 */
	public static final LdmUri MENUITEM_UPE_Enablesetup4 = new LdmUriImpl("/upe/r100_menu_setup2/EnableSetup4");
	/**
	 * This flag lives in the /upe/r100_menu_setup4 group.
	 */
	public static final LdmUri MENUITEM_UPE_RelayHas3Options = new LdmUriImpl("/upe/r100_menu_setup4/RelayHas3Options");
	/**
	 * This flag lives in the /upe/r100_menu_setup3 group.
	 */
	public static final LdmUri MENUITEM_UPE_ShowQHDisplay = new LdmUriImpl("/upe/r100_menu_setup3/ShowQHDisplay");
	/**
	 * Three automatic mode flags share /upe/r100_menu_setup2 and differ only in the last segment:
	 * AutomaticMode, NewAutoFunction and AutomaticModeAndDb.
	 */
	public static final LdmUri MENUITEM_UPE_AutomaticMode = new LdmUriImpl("/upe/r100_menu_setup2/AutomaticMode");
	/**
	 * Path segment is NewAutoFunction, in the same group as MENUITEM_UPE_AutomaticMode.
	 */
	public static final LdmUri MENUITEM_UPE_AutomaticMode_new = new LdmUriImpl("/upe/r100_menu_setup2/NewAutoFunction");
	/**
	 * Path segment is AutomaticModeAndDb, in the same group as the two automatic mode flags above.
	 */
	public static final LdmUri MENUITEM_UPE_AutomaticMode_TwinPump = new LdmUriImpl("/upe/r100_menu_setup2/AutomaticModeAndDb");
	/**
	 * Same /upe/r100_menu_setup3 group as ShowQHDisplay.
	 */
	public static final LdmUri MENUITEM_UPE_OperationOnlyStopAndNormal = new LdmUriImpl("/upe/r100_menu_setup3/OperationOnlyStopAndNormal");
	/**
	 * The temperature influence flags all sit in /upe/r100_menu_setup1.
	 */
	public static final LdmUri MENUITEM_UPE_TemperatureInfluence = new LdmUriImpl("/upe/r100_menu_setup1/TemperatureInfluence");
	/**
	 * Same /upe/r100_menu_setup1 group as TemperatureInfluence.
	 */
	public static final LdmUri MENUITEM_UPE_TemperatureInfluenceInAutomaticMode = new LdmUriImpl("/upe/r100_menu_setup1/TemperatureInfluenceInAutomaticMode");
	/**
	 * Same /upe/r100_menu_setup1 group as TemperatureInfluence.
	 */
	public static final LdmUri MENUITEM_UPE_TemperatureInfluenceInConstantFreqMode = new LdmUriImpl("/upe/r100_menu_setup1/TemperatureInfluenceInConstantFreqMode");
	/**
	 * This flag sits in the /upe/r100_menu_setup2 group.
	 */
	public static final LdmUri MENUITEM_UPE_LowFlowValuesIgnored = new LdmUriImpl("/upe/r100_menu_setup2/LowFlowValuesIgnored");
	
	/**
	 * Setup flag in /upe/r100_menu_setup4. The runtime status is a separate value at
	 * /Operation/NightReduceStatus.
	 */
	public static final LdmUri MENUITEM_UPE_NightReduction = new LdmUriImpl("/upe/r100_menu_setup4/NightReduction");
	/**
	 * Status value under /Operation, separate from the MENUITEM_UPE_NightReduction setup flag.
	 */
	public static final LdmUri NIGHTREDUCESTATUS = new LdmUriImpl("/Operation/NightReduceStatus");
	/**
	 * Status value under /Pump, separate from the MENUITEM_UPE_TemperatureInfluence setup flags.
	 */
	public static final LdmUri TEMPERATUREINFLUENCESTATUS = new LdmUriImpl("/Pump/TemperatureInfluenceStatus");
	
	
	//Motor Current & Power Input  
	public static final LdmUri MOTOR_CURRENT = new LdmUriImpl("/Motor/MotorCurrent");         //Data type: "S_INTEGER"
	                                                                                       //UNIT A
	public static final LdmUri MOTOR_SPEED = new LdmUriImpl("/Motor/Speed");        			//Data type: "S_FLOAT"
	                                                                                       //UNIT RPM
	
	public static final LdmUri POWER_INPUT = new LdmUriImpl("/Motor/Power");  				//Data type: "S_FLOAT"
	                                                                        				//UNIT kw
	
	public static final LdmUri DIGITAL_INPUT_1_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput1Setup"); 		//Data type: "S_FLOAT"	
	/**
	 * Follows DIGITAL_INPUT_1_SETUP's path pattern; only the input digit changes.
	 */
	public static final LdmUri DIGITAL_INPUT_2_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput2Setup"); 		//Data type: "S_FLOAT"
	/**
	 * Follows the same path pattern as inputs 1 and 2, with digit 3.
	 */
	public static final LdmUri DIGITAL_INPUT_3_SETUP = new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput3Setup"); 		//Data type: "S_FLOAT"
	

}
