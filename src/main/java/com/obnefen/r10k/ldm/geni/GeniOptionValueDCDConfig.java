/*
 * A fixed table from option URIs to DCD entry ids, built once in the constructor.
 * GeniOptionValueDCDFilter looks up an option's id here and uses it to pick which parsed DCD entry
 * limits that option list. Several URIs share one id, for example all three sensor Func URIs map
 * to 16, so they are filtered by the same DCD entry. Unknown URIs give -1, which the filter treats
 * as "no DCD constraint". Id 108 is not filtered like the others: the filter uses it only to
 * decide whether operating mode option 4 is kept.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.Map;

public class GeniOptionValueDCDConfig {
	/**
	 * Keys are LdmUriImpl instances. A lookup hits only when the given uri is equal to a key by
	 * equals and hashCode.
	 */
	private Map<LdmUri, Integer> uri2DCD = new HashMap<LdmUri, Integer>();
	
	public GeniOptionValueDCDConfig(){
		uri2DCD.put(new LdmUriImpl("/Operation/ControlMode"), 11);

		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Func"), 16);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Func"), 16);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Func"), 16);
		
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Source"), 17);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Source"), 17);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Source"), 17);
		
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Unit"), 18);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor2Unit"), 18);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor3Unit"), 18);

		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Type"), 19);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Type"), 19);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Type"), 19);

		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Temperature/1/Func"), 22);
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Temperature/2/Func"), 22);

		// Both digital-input timer-mode URIs share id 99, and they sit under a different path
		// prefix than the other inputs.
		uri2DCD.put(new LdmUriImpl("/Digital_input1/Input1function/dig_in_1_dur_tim_mode"), 99);
		uri2DCD.put(new LdmUriImpl("/Digital_input2/Input2function/dig_in_2_dur_tim_mode"), 99);

		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput1/Function"), 25);
		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput3/Function"), 29);
		
		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/Relay3/Function"), 30);
		
		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/Relay1/Function"), 32);
		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/Relay2/Function"), 32);
		
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Output1/Type"), 34);
		
		uri2DCD.put(new LdmUriImpl("/InputOutput/AnalogIO/Output1/Func"), 35);

		uri2DCD.put(new LdmUriImpl("/Pump/ref_att_mode"), 40);
		
		uri2DCD.put(new LdmUriImpl("/Pump/TemperatureInfluenceControl"), 46);
		
		uri2DCD.put(new LdmUriImpl("/Operation/limit_exc/1/action"), 51);
		
		uri2DCD.put(new LdmUriImpl("/Pump/LowFlowStop/lfs"), 54);

		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput2/Function"), 79);
		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/DigitalInput4/Function"), 82);
		uri2DCD.put(new LdmUriImpl("/InputOutput/Digital_IO/Relay4/Function"), 83);
		// The filter handles this id specially for operating mode, and not through the generic
		// value filtering.
		uri2DCD.put(new LdmUriImpl("/Operation/OperatingMode"), 108);
		// Shares id 51 with limit_exc/1, so both limit actions are restricted by the same DCD
		// entry.
		uri2DCD.put(new LdmUriImpl("/Operation/limit_exc/2/action"), 51);
		
		uri2DCD.put(new LdmUriImpl("/Pump/multi/sensor_to_be_used"), 132);
	}
	
	/**
	 * Returns -1 when the URI has no entry. Callers check for a non-negative result before reading
	 * the DCD.
	 */
	public int getUri2DCD(LdmUri uri){
		Integer i = uri2DCD.get(uri);
		return i == null ? -1 : i;
	}
}
