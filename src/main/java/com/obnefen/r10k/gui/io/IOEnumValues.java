/*
 * Holds the shared int and float codes that the CIO widgets compare with device data and write
 * back through URI keys. RelayScreenUI implements the interface so it can use them unqualified,
 * and ReconfigWrapper switches on the short-name group. As interface fields they are implicitly
 * public, static and final, and because their initialisers are constant expressions they can serve
 * as switch case labels. Values are unique only within a group. The same number often appears
 * under several names, so a bare value does not tell which group it came from.
 */
package com.obnefen.r10k.gui.io;

/**
 * Constant values used by CIO widgets
 */
public interface IOEnumValues {

	// Short Names
	int SHORT_NAME_CIO = 0;
	/**
	 * ReconfigWrapper.getNextStep compares the group short name with these six codes. Any other
	 * value falls to its default branch.
	 */
	int SHORT_NAME_AI = 1;
	int SHORT_NAME_DI = 2;
	int SHORT_NAME_DO = 3;
	int SHORT_NAME_DIO = 4;
	int SHORT_NAME_RELAY = 5;
	// I/O Staring Address
	int STARTING_AVAILABLE_IO_TERMINAL = 1024;
	/**
	 * The three starting values are exactly 1024 apart: 1024, 2048 and 3072.
	 */
	int STARTING_IO_TERMINAL_CONF_OBJ = 2048;
	int STARTING_IO_TERMINAL_STATUS = 3072;
	// Measurement Values
	int MEASUREMENT_TYPE_NOT_AVAILABLE = 255;
	/**
	 * 65535 is the largest unsigned 16-bit value, and 255 is the largest unsigned 8-bit value.
	 */
	int MEASUREMENT_TYPE_RESERVED = 65535;
	int MEASUREMENT_TYPE_POWER = 8;
	int MEASUREMENT_TYPE_SPEED = 7;
	int MEASUREMENT_TYPE_DIGITAL_STATE = 13;
	int MEASUREMENT_TYPE_SALINITY = 12;

	/** Units */
	int UNIT_DIMLESS = 1;
	/**
	 * Unit codes come in two ranges: small values, and values of 32768 (0x8000) and above, like
	 * this one.
	 */
	int UNIT_FT = 32769;
	int UNIT_M = 2;
	int UNIT_A = 5;
	int UNIT_M3 = 16;
	int UNIT_M3_S = 17;
	int UNIT_W = 11;
	int UNIT_OC = 32776;
	int UNIT_OF = 32775;
	int UNIT_K = 6;
	int UNIT_MS_CM = 32786;
	int UNIT_US_CM = 32787;
	int UNIT_PASCAL = 12;
	int UNIT_O_O = 14;
	int UNIT_PSI = 32774;
	int UNIT_KPA = 32772;
	int UNIT_M3_H = 32777;
	int UNIT_GPM = 32781;
	int UNIT_GAL_S = 32782;
	/**
	 * Written in hex, but 0x8003 is 32771, which sits between UNIT_MBAR (32770) and UNIT_KPA
	 * (32772).
	 */
	int UNIT_BAR = 0x8003;
	int UNIT_MBAR = 32770;
	int UNIT_MPA = 32773;
	int UNIT_LTR = 32783;
	int UNIT_YD3 = 32785;
	int UNIT_L_S = 32778;
	int UNIT_YD3_S = 32780;
	int UNIT_S_M = 18;
	int UNIT_NTU = 19;
	int UNIT_YD3_H = 32779;
	int UNIT_GAL = 32784;

	/**
	 * The pump 2 codes are the pump 1 codes plus 256: 2048 + 256 = 2304 and 2049 + 256 = 2305.
	 */
	int MEASURED_SYSTEM_FLOW = 1024;
	int MEASURED_SYSTEM_POWER = 1025;
	int MEASURED_CURRENT_PUMP_1 = 2048;
	int MEASURED_POWER_PUMP_1 = 2049;
	int MEASURED_CURRENT_PUMP_2 = 2304;
	int MEASURED_POWER_PUMP_2 = 2305;

	/*
	 * Relay Modes
	 */
	int RELAY_OUTPUT_10A = 0x40;

	/*
	 * Digital Outputs
	 */
	int RELAY_WARNING = 5;
	/**
	 * Each RELAY_ code has the same value as the DIGITAL_OUTPUT_ constant with the matching
	 * suffix. Either name compares equal to the same device value.
	 */
	int RELAY_ALL_ALARMS = 6;
	int RELAY_ALL_ALARM_WARNING = 7;
	int RELAY_OPERATING = 8;
	int RELAY_LIMIT_1_EXCEED = 9;
	int RELAY_LIMIT_2_EXCEED = 10;
	int RELAY_ALL_ALARM_INVERTED = 11;
	int RELAY_HIGH_LEVEL_ALARM = 384;
	int RELAY_DRY_RUNNING_ALARM = 385;
	int RELAY_ALARM_PUMP1 = 256;
	int RELAY_ALARM_PUMP2 = 257;
	int RELAY_START_PUMP1 = 320;
	int RELAY_START_PUMP2 = 321;
	/**
	 * RelayScreenUI offers these DIGITAL_OUTPUT_ codes as relay functions, in its own fixed order.
	 */
	int DIGITAL_OUTPUT_START_PUMP1 = 320;
	int DIGITAL_OUTPUT_START_PUMP2 = 321;
	int DIGITAL_OUTPUT_HIGH_LEVEL_ALARM = 384;
	int DIGITAL_OUTPUT_DRY_RUNNING_ALARM = 385;
	int DIGITAL_OUTPUT_ALARM_PUMP1 = 256;
	int DIGITAL_OUTPUT_ALARM_PUMP2 = 257;
	int DIGITAL_OUTPUT_ALL_ALARM_WARNING = 7;
	int DIGITAL_OUTPUT_ALL_ALARMS = 6;
	int DIGITAL_OUTPUT_NORMALLY_OPEN_OC = 52;
	int DIGITAL_OUTPUT_NORMALLY_CLOSED_OC = 51;
	int DIGITAL_OUTPUT_ALL_ALARM_INVERTED = 11;
	int DIGITAL_OUTPUT_LIMIT_1_EXCEED = 9;
	int DIGITAL_OUTPUT_LIMIT_2_EXCEED = 10;

	/*
	 * Digital Inputs
	 */
	int DIGITAL_INPUT_HIGH_LEVEL = 60;
	/**
	 * Digital input codes overlap other groups. For example, 10 is also
	 * DIGITAL_OUTPUT_LIMIT_2_EXCEED.
	 */
	int DIGITAL_INPUT_DRY_RUNNING = 10;
	int DIGITAL_INPUT_STOP = 61;
	int DIGITAL_INPUT_START_PUMP1 = 62;
	int DIGITAL_INPUT_START_PUMP1_STOP = 64;
	int DIGITAL_INPUT_START_PUMP2 = 63;
	int DIGITAL_INPUT_RUNNING_ON_BACKUP_BATTERY = 117;
	int DIGITAL_INPUT_NORMALLY_CLOSED_PU = 29;
	int DIGITAL_INPUT_NORMALLY_OPEN_PU = 30;
	int DIGITAL_INPUT_WATER_OVERFLOW = 65;
	int DIGITAL_INPUT_FLOW_DETECTION = 70;
	int DIGITAL_INPUT_ALARM_RESET = 100;
	int DIGITAL_INPUT_EXTERNAL_ALARM_INPUT = 101;
	int DIGITAL_INPUT_EXTERNAL_WARNING_INPUT = 102;
	int DIGITAL_INPUT_CABLE_THEFT = 103;
	int DIGITAL_INPUT_INTRUSION_PROTECTION = 104;
	int DIGITAL_INPUT_WATER_ON_PIT_FLOOR = 105;
	int DIGITAL_INPUT_MANUAL_START_PUMP1 = 106;
	int DIGITAL_INPUT_MANUAL_STOP_PUMP1 = 107;
	int DIGITAL_INPUT_MANUAL_START_PUMP2 = 108;
	int DIGITAL_INPUT_MANUAL_STOP_PUMP2 = 109;

	/*
	 * AI Sensors
	 */

	int ANALOG_INPUT_LEVEL = 0x01;
	/**
	 * These values overlap with the analog signal-range codes further down. For example, 0x01
	 * equals ANALOG_INPUT_0_10V and ANALOG_INPUT_VALUE_FALSE.
	 */
	int ANALOG_INPUT_FLOW_RATE = 0x02;
	int ANALOG_INPUT_PRESSURE = 0x03;
	int ANALOG_INPUT_CURRENT = 0x04;
	int ANALOG_INPUT_PERCENTAGE = 0x05;
	int ANALOG_INPUT_TEMPERATURE = 0x06;
	int ANALOG_INPUT_NTC = 0x08;
	int ANALOG_INPUT_PH = 0x09;

	/**
	 * Note that the TRUE name carries 0 and the FALSE name carries 1.
	 */
	int ANALOG_INPUT_VALUE_TRUE = 0x00;
	int ANALOG_INPUT_VALUE_FALSE = 0x01;

	/*
	 * CIO Measuring Points
	 */
	int MEASUREMENT_TYPE_INLET_WATER_LEVEL = 0x100;
	/**
	 * Measuring-point codes cluster by their high byte: 0x1xx, 0x2xx, 0x3xx and 0x6xx.
	 */
	int MEASUREMENT_TYPE_OUTLET_WATER_LEVEL = 0x101;
	int MEASUREMENT_TYPE_PUMP_FLOW = 0x200;
	int MEASUREMENT_TYPE_SUPPLY_FLOW = 0x201;
	int MEASUREMENT_TYPE_RESULT_FLOW = 0x204;
	int PULSE_INPUT_FLOW_RATE = 0x202;
	int PULSE_INPUT_REVERSE_FLOW_RATE = 0x0203;
	/**
	 * This one is decimal 20, unlike its hex neighbours.
	 */
	int PULSE_INPUT_10_HZ = 20;
	int MEASUREMENT_TYPE_PUMP_FLOW_TEMPERATURE = 0x601;
	int MEASUREMENT_TYPE_SUPPLY_FLOW_TEMPERATURE = 0x602;

	/*
	 * GeniBus Parity
	 */
	int NO_PARITY = 0;
	/**
	 * Parity and protocol codes both start at 0, so the two sets share values.
	 */
	int EVEN_PARITY = 1;
	int ODD_PARITY = 2;

	/*
	 * Protocol
	 */
	int GENIBUS = 0;
	int MODBUS = 1;
	int MODBUSTCP = 2;
	int BACNET = 3;
	int BACNETIP = 4;

	/**
	 * Control Modes SP
	 */
	int CONSTANT_PRESSURE = 0;
	/**
	 * The values are not contiguous: 3, 4, 6 and 7 are unused here.
	 */
	int PROPORTIONAL_PRESSURE = 1;
	int CONSTANT_SPEED = 2;
	int AUTO_ADAPT = 5;
	int CONSTANT_FLOW = 8;

	/**
	 * Cool Down Max Value
	 */
	int COOL_DOWN_MAX_VALUE = 0x80;

	/**
	 * Cool Down Min Value
	 */
	int COOL_DOWN_MIN_VALUE = 0;

	/*
	 * High water max value
	 */
	float HIGH_WATER_MAX_VALUE = (float) 655.34;

	/*
	 * High water min value
	 */
	float HIGH_WATER_MIN_VALUE = (float) 0.0;

	/**
	 * Nominal Value Max
	 */
	float NOMINAL_MAX_VALUE = (float) 12.0;

	/**
	 * Nominal Value Min
	 */
	float NOMINAL_MIN_VALUE = (float) 0.1;

	/**
	 * Nominal trip delay max
	 */
	float NOMINAL_TRIP_DELEY_MAX_VALUE = (float) 30.0;

	/**
	 * Nominal trip delay min
	 */
	float NOMINAL_TRIP_DELEY_MIN_VALUE = (float) 0.1;

	/**
	 * Temperature inputs
	 */
	int TEMPERATURE_INPUT_PT_100 = 0x06;
	/**
	 * 0x06 and 0x07 equal ANALOG_INPUT_PT100 and ANALOG_INPUT_PT1000 below, and 0x06 is also
	 * ANALOG_INPUT_TEMPERATURE.
	 */
	int TEMPERATURE_INPUT_PT_1000 = 0x07;
	int MEASUREMENT_TYPE_FORWARD_TEMPERATURE = 0x600;
	int MEASUREMENT_TYPE_RETURN_FLOW_TEMPERATURE = 0x603;
	int MEASUREMENT_TYPE_ZONE_AIR_SUPPLY_TEMPERATURE = 0x604;
	int MEASUREMENT_TYPE_OUTDOOR_TEMPERATURE = 0x605;

	/* Pressure */
	int MEASUREMENT_TYPE_PUMP_INLET_PRESSURE = 0x301;
	/**
	 * Outlet pressure takes 0x300 and inlet takes 0x301.
	 */
	int MEASUREMENT_TYPE_PUMP_OUTLET_PRESSURE = 0x300;
	int MEASUREMENT_TYPE_PUMP_DIFFERENTIAL_PRESSURE = 0x302;
	int MEASUREMENT_TYPE_SUPPLY_DIFFERENTIAL_PRESSURE = 0x303;
	int MEASUREMENT_TYPE_SHUNT_RELATIVE_PRESSURE = 0x304;
	/**
	 * Signal-range codes run from 1 to 5, with 3 declared below as ANALOG_INPUT_05_35V.
	 */
	int ANALOG_INPUT_0_10V = 1;
	int ANALOG_INPUT_0_5V = 2;
	int ANALOG_INPUT_0_20MA = 4;
	int ANALOG_INPUT_4_20MA = 5;

	/**
	 * Analog Input Type
	 */
	int ANALOG_INPUT_05_35V = 3;
	/**
	 * Turbidity is 11 and conductivity is 10. They share those values with
	 * DIGITAL_OUTPUT_ALL_ALARM_INVERTED and DIGITAL_OUTPUT_LIMIT_2_EXCEED.
	 */
	int ANALOG_INPUT_TURBIDITY = 11;
	int ANALOG_INPUT_CONDUCTIVITY = 10;
	int ANALOG_INPUT_PT100 = 6;
	int ANALOG_INPUT_PT1000 = 7;

}
