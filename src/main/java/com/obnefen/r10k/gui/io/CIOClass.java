/*
 * Declares only nested public enum types, with no fields, methods or shared state, so each type is
 * a fixed list of choices whose declaration order sets each constant's ordinal() and its position
 * in values(). Several types come in pairs, one with an SP suffix and one without. In most pairs
 * the SP list starts with the other list's constants in the same order and then appends more, so
 * the shared constants keep equal ordinals; this does not hold for every pair. Enum.valueOf and
 * name() use the exact spellings shown, so renaming a constant changes any string form taken from
 * it.
 */
package com.obnefen.r10k.gui.io;

public class CIOClass 
{

	/* ========================================================================================= */

	public enum Names 
	{
		Application,
		Valve,
		Circuit
	};
	
	/* ========================================================================================= */
	
	public enum ValveType
	{
		o2_way_valve,
		o3_way_injection_valve,
		o3_way_mixing_valve	
	}; 
	
	/* ========================================================================================= */
    public enum SensorRange
    {
    	sensor_min_value,
    	sensor_max_value
    }; 
    /* ========================================================================================= */
    public enum SensorTemp
    {
    	temperatureOne,
    	temperatureTwo,
    	temperatureThree,
    	temperatureFour,
    	temperatureFive
    }; 
    /* ========================================================================================= */
    public enum CircuitType
    {
    	Injection_circuit,
    	Mixing_circuit,
    	/**
    	 * The trailing comma after the last constant is legal Java and adds no constant, so
    	 * CircuitType still has three values, at ordinals 0 to 2.
    	 */
    	o3_Injection_circuit,	
    };
	/* ========================================================================================= */
	
    public enum ApplicationType
    {
    	/**
    	 * The trailing numbers match each constant's ordinal(), so inserting or moving a constant
    	 * shifts the real ordinals and leaves those notes stale.
    	 */
    	radioator_heating, //0
    	underfloor_heating,//1
    	heating_coil,//2
    	cooling_coil//3	
    };
    /* ========================================================================================= */
    
    public enum ControlMode
    {
    	ConstantPressure,
    	ProportionalPressure,
    	ConstantCurve,
    	ConstantFlow,
    	/**
    	 * The semicolon after AutoAdapt only closes the constant list, with no body after it;
    	 * ControlMode has five values, ordinals 0 to 4.
    	 */
    	AutoAdapt;
    };
    
    /* ========================================================================================= */
   
    public enum SettingsOperaton
    {
    	Settings_only, //0
    	Settings_and_operation, //1
    }
    /* ========================================================================================= */
    
    public enum EnabledDisabled
    {
    	Enabled,
    	Disabled
    }
/* ========================================================================================= */
    
    
/* ========================================================================================= */
    public enum RelayOutputScreenSP
    {
    	all_alarams,
    	all_alarm_warning,
    	all_alarm_inverted,
    	high_level_alarm,
    	dry_running_alarm,
    	alarm_pump_1,
    	alarm_pump_2,
    	start_pump1,
    	start_pump2,
    	/**
    	 * The nine constants above repeat RelayOutputScreen in the same order, so they share
    	 * ordinals 0 to 8; LimitExceeded1 and LimitExceeded2 take ordinals 9 and 10, which exist
    	 * only in this list.
    	 */
    	LimitExceeded1,
    	LimitExceeded2
    	
    	
    }
    
/* ========================================================================================= */
public enum RelayOutputScreen
{
	all_alarams,
	all_alarm_warning,
	all_alarm_inverted,
	high_level_alarm,
	dry_running_alarm,
	alarm_pump_1,
	alarm_pump_2,
	start_pump1,
	start_pump2
	
	
}

    
    /* ========================================================================================= */
    public enum TemperatureInputScreen1
    {
    	pt_100_2_wires,
    	pt_1000_2_wires
    }
    
    /* ========================================================================================= */
    public enum DigitalOutputScreen1SP
    {
    	
    	all_alarms,
    	all_alarm_warning,
    	all_alarm_inverted,
    	high_level_alarm,
    	dry_running_alarm,
    	alarm_pump_1,
    	alarm_pump_2,
    	start_pump1,
    	start_pump2,
    	LimitExceeded1,
    	LimitExceeded2
    }
    /**
     * Matches the first nine constants of DigitalOutputScreen1SP by name and position; the SP list
     * adds LimitExceeded1 at 9 and LimitExceeded2 at 10.
     */
    public enum DigitalOutputScreen1
    {
    	
    	all_alarms,
    	all_alarm_warning,
    	all_alarm_inverted,
    	high_level_alarm,
    	dry_running_alarm,
    	alarm_pump_1,
    	alarm_pump_2,
    	start_pump1,
    	start_pump2
    }
    
    /* ========================================================================================= */
	public enum  OpenClosed {
        normally_open,
        normally_closed
 }
    
                /* ========================================================================================= */
	public enum DigitalInputScreen1SP {
		
		high_level,
		start_pump_2,
		start_pump_1,
		start_pump_1_stop,
		stop,
		dry_running,
		manual_stop_pump_1,
		manual_stop_pump_2,
		manual_start_pump_1,
		manual_start_pump_2,
		/**
		 * Position 10 holds flow_detection here and in DigitalInputScreenLC232, but overflow in
		 * DigitalInputScreen1 and DigitalInputScreenWallmount, so ordinal 10 names different
		 * inputs across these lists.
		 */
		flow_detection,
		alarm_reset,
		water_on_pit_floor,
		intrusion_protection,
		cable_theft,
		external_alarm_input,
		external_warning_output,
		/**
		 * running_on_battery_back_up has ordinal 17 here but 14 in DigitalInputScreen1, so a value
		 * carried between the two types by ordinal would not land on the same constant.
		 */
		running_on_battery_back_up		
	}
	/**
	 * Holds the same first seventeen constants as DigitalInputScreen1SP, at ordinals 0 to 16,
	 * without running_on_battery_back_up.
	 */
	public enum DigitalInputScreenLC232 {
		
		high_level,
		start_pump_2,
		start_pump_1,
		start_pump_1_stop,
		stop,
		dry_running,
		manual_stop_pump_1,
		manual_stop_pump_2,
		manual_start_pump_1,
		manual_start_pump_2,
		flow_detection,
		alarm_reset,
		water_on_pit_floor,
		intrusion_protection,
		cable_theft,
		external_alarm_input,
		external_warning_output
		
	}
	
	/**
	 * Holds the same first fourteen constants as DigitalInputScreen1, at ordinals 0 to 13, without
	 * running_on_battery_back_up.
	 */
	public enum DigitalInputScreenWallmount {
		
		high_level,
		start_pump_2,
		start_pump_1,
		start_pump_1_stop,
		stop,
		dry_running,
		manual_stop_pump_1,
		manual_stop_pump_2,
		manual_start_pump_1,
		manual_start_pump_2,
		overflow,
		alarm_reset,
		water_on_pit_floor,
		intrusion_protection
		
		
	}
	
	public enum DigitalInputScreen1 {
		
		high_level,
		start_pump_2,
		start_pump_1,
		start_pump_1_stop,
		stop,
		dry_running,
		manual_stop_pump_1,
		manual_stop_pump_2,
		manual_start_pump_1,
		manual_start_pump_2,
		overflow,
		alarm_reset,
		water_on_pit_floor,
		intrusion_protection,
		running_on_battery_back_up
		
		
	}
 /* ========================================================================================= */
	
	public enum AnalogOutputScreen2 {
		
		ANALOG_OUTPUT_SIGNAL0_10V,
		ANALOG_OUTPUT_SIGNAL0_20MA,
		ANALOG_OUTPUT_SIGNAL4_20MA
	}
	
	public enum AnalogOutputScreen1 {
		
		ANALOG_OUTPUT_SPEED,
		ANALOG_OUTPUT_VALUE,
		ANALOG_OUTPUT_SETPT,
		ANALOG_OUTPUT_MOTORLOAD,
		ANALOG_OUTPUT_CURRENT,
		ANALOG_OUTPUT_EXC
		
	}
	
	    /* ========================================================================================= */
	
	public enum AnalogInputScreen7 {
		
		ab_flow_left,
		ab_flow_right,
		ab_flow_up,
		ab_flow_down
		
	}
	
	public enum AnalogInputScreen6 {
		
		pt1000,
		ntc
		
	}
	
	public enum AnalogInputScreen5 {
		
		pt1000,
		o0_10v_sensor
		
	}
	
	public enum AnalogInputScreen4 {
		
		o0_10v,
		o4_20ma,
		o0_20ma,
		o0_5v,
		o05_35v
		
	}
	
	/* ========================================================================================= */
	
	public enum PulseInputScreen1SP {
		
		flow_rate,
		flow_rate_reverse
		
		
	}

    /* ========================================================================================= */
	
	public enum PulseInputScreen2SP {
		
		/**
		 * The only constant, so flow_rate has ordinal 0 and values() has length 1.
		 */
		flow_rate
		
		
	}
	
    /* ========================================================================================= */
   
	public enum  AnalogInputScreen1SP {
		level,
		flow_rate,
		pressure,
		current,
		percentage,
		temperature,
		ph,
		conductivity,
		Turbidity
	}
	
	/**
	 * Same six constants and order as the start of AnalogInputScreen1SP; the SP list adds ph,
	 * conductivity and Turbidity at ordinals 6 to 8.
	 */
	public enum  AnalogInputScreen1 {
		level,
		flow_rate,
		pressure,
		current,
		percentage,
		temperature
	} 
	 /* ========================================================================================= */
		
    
    public enum UnitClassSPPulseInput {
		/**
		 * Lines up by position with PulseInputScreen1SP, with FLOWRATE and flow_rate at 0 and
		 * REVERSEFLOWRATE and flow_rate_reverse at 1.
		 */
		FLOWRATE,
		REVERSEFLOWRATE
		
    }
     /* ========================================================================================= */
     
	public enum UnitClassSP
	  {
	    /**
	     * Same order as AnalogInputScreen1SP, so each constant here sits at the ordinal of its
	     * lower-case counterpart there; for example, PH and ph are both at 6, and TURBIDITY and
	     * Turbidity are both at 8.
	     */
	    LEVEL,
	    FLOWRATE,
	    PRESSURE,
	    CURRENT,
	    PERCENTAGE,
	    TEMPERATURE,
	    PH,
	    CONDUCTIVITY,
	    TURBIDITY
	  }
	 
	/**
	 * Same order as AnalogInputScreen1, with six constants at ordinals 0 to 5, so LEVEL and level
	 * are both 0 and TEMPERATURE and temperature are both 5.
	 */
	public enum UnitClass
	  {
	    LEVEL,
	    FLOWRATE,
	    PRESSURE,
	    CURRENT,
	    PERCENTAGE,
	    TEMPERATURE
	    
	  }
	  /* ========================================================================================= */
	
	public enum DIControlMode
	  {
		DIGITAL_INPUT,
	    PULSE_INPUT
	  }  
	
	/**
	 * Identical constants and order to DIControlMode. The same holds for the DIO, Explain242All
	 * and ExplainAll pairs below, so within any of these pairs a name or ordinal from one type
	 * matches the other directly.
	 */
	public enum DIControlModeSP
	  {
		DIGITAL_INPUT,
	    PULSE_INPUT
	  } 
	  
	   /* ========================================================================================= */
	
	  
	  
	  public enum DIOControlModeSP
	  {
		DIGITAL_INPUT,
		DIGITAL_OUTPUT,
		PULSE_INPUT
	  }  
	  public enum DIOControlMode
	  {
		DIGITAL_INPUT,
		DIGITAL_OUTPUT,
		PULSE_INPUT
	  }  
	  
	 
	 /* ========================================================================================= */
	
	public enum Explain242AllControlModeSP
	  {
		ANALOG_INPUT,
	    DIGITAL_INPUT,
	    PULSE_INPUT
	  }
	
	public enum Explain242AllControlMode
	  {
		ANALOG_INPUT,
		DIGITAL_INPUT,
	    PULSE_INPUT
	  }
	
	 /* ========================================================================================= */
   
public enum ExplainAllControlModeSP
  {
    ANALOG_INPUT,
    DIGITAL_INPUT,
    DIGITAL_OUTPUT,
    TEMPERATURE_INPUT,
    PULSE_INPUT
  }  
  
  /**
   * TEMPERATURE_INPUT sits between DIGITAL_OUTPUT and PULSE_INPUT, so PULSE_INPUT has ordinal 4
   * here but 2 in DIOControlMode and Explain242AllControlMode; ANALOG_INPUT is 0 here and in
   * Explain242AllControlMode.
   */
  public enum ExplainAllControlMode
  {
	ANALOG_INPUT,
    DIGITAL_INPUT,
    DIGITAL_OUTPUT,
    TEMPERATURE_INPUT,
    PULSE_INPUT
  }
  /* ========================================================================================= */
 
}
