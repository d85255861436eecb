/*
 * Adjusts measures decoded from one controller type, both before request sets are mapped and after
 * each received telegram. Before mapping, a queued constant-curve or constant-pressure command
 * also sets the control-mode option to open or closed loop. After each telegram, the range and
 * unit measures of two sensors are stored in fields that persist across telegrams. Once all three
 * are known for a sensor, they rebuild the unit info of that sensor's limit and value measures.
 * The number of starts is then rebuilt from six raw bytes in the device state.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniLogicalMappingRegistry;
import com.obnefen.r10k.ldm.geni.GeniMeasure;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniMeasureNoData;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class CU300Workarounds extends GeniDeviceModelWorkarounds {
	// To detect switch between closed and open mode
	private final static LdmUriImpl ctrlmode = new LdmUriImpl("/cu300/contr_config/control_mode");
	
	/**
	 * Latest range and unit measures for sensor 1; once received they stay set, so later telegrams
	 * that lack them still reuse them.
	 */
	GeniMeasure sensor1Maximum, sensor1Minimum, sensor1Unit;
	
	/**
	 * Measures whose unit info is rebuilt from sensor 1's range and unit on every telegram, once
	 * all three are known.
	 */
	LdmUri[] sensor1InfoHackUris = new LdmUri[]{new LdmUriImpl("/cu300/sensor1_min_warn"), new LdmUriImpl("/cu300/sensor1_max_warn"),
			new LdmUriImpl("/cu300/sensor1_min_alarm"), new LdmUriImpl("/cu300/sensor1_max_alarm"), 
			new LdmUriImpl("/cu300/sensor1_min_stop"), new LdmUriImpl("/cu300/sensor1_max_stop"),
			new LdmUriImpl("/InputOutput/AnalogIO/SensorValue/1")};
	
	LdmUri sensor1MinimumUri = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Minimum");
	LdmUri sensor1MaximumUri = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1Maximum");
	LdmUri sensor1UnitUri = new LdmUriImpl("/cu300/sensor1_unit");
	
	
	GeniMeasure sensor2Maximum, sensor2Minimum, sensor2Unit;
	
	LdmUri[] sensor2InfoHackUris = new LdmUri[]{new LdmUriImpl("/cu300/sensor2_min_warn"), new LdmUriImpl("/cu300/sensor2_max_warn"),
			new LdmUriImpl("/cu300/sensor2_min_alarm"), new LdmUriImpl("/cu300/sensor2_max_alarm"), 
			new LdmUriImpl("/cu300/sensor2_min_stop"), new LdmUriImpl("/cu300/sensor2_max_stop"),
			new LdmUriImpl("/InputOutput/AnalogIO/SensorValue/2")};
	
	LdmUri sensor2MinimumUri = new LdmUriImpl("/InputOutput/AnalogIO/Sensor2Minimum");
	LdmUri sensor2MaximumUri = new LdmUriImpl("/InputOutput/AnalogIO/Sensor2Maximum");
	LdmUri sensor2UnitUri = new LdmUriImpl("/cu300/sensor2_unit");
	
	// Used to hack with CU300 sensor support
	int[] units = new int[]{25, 23, 30, 54, 56};
	
	public CU300Workarounds(int unitFamily, int unitType, int unitVersion) {
		super(unitFamily, unitType, unitVersion);
	}
	
	// WORKAROUND
	@Override
	public void sendRequestSetBeforeMapping(GeniDevice nodeAddr, LdmRequestSet reqSet) {
		// Only the first constant-curve or constant-pressure command in the to-do list decides the
		// option, because the loop stops at it. The option value is looked up by name in the
		// inherited currentMeasures, not in a parameter.
		for (Object object : reqSet.getToDoList()) {
			// If the cmd is CMD_CONST_CURVE then set the option to OpenLoop
			if (LdmUris.CMD_CONST_CURVE.equals(object)) {
				reqSet.setOption(ctrlmode, LdmUtils.getOptionValueByName(currentMeasures, ctrlmode, "OpenLoop"));
				break;
			}
			// If the cmd is CMD_CONST_PRESS then set the option to ClosedLoop
			if (LdmUris.CMD_CONST_PRESS.equals(object)) {
				reqSet.setOption(ctrlmode, LdmUtils.getOptionValueByName(currentMeasures, ctrlmode, "ClosedLoop"));
				break;
			}
		}
	}
	
	@Override
	protected void setupPrecision() {
		super.setupPrecision();
		UnitConversion.setupCU30xPrecision();
	}

	@Override
	public void receivedTelegram(GeniDevice deviceAddr, GeniTelegram reqTelegram, GeniTelegram replyTelegram, LdmValues currentMeasures, LdmValues previousMeasures) {
		// Base processing runs first, so the sensor and start fixes below are applied after it and
		// their writes come last.
		super.receivedTelegram(deviceAddr, reqTelegram, replyTelegram, currentMeasures, previousMeasures);
		
		// Remember for later
		handleSensor1(deviceAddr, currentMeasures, previousMeasures);
		handleSensor2(deviceAddr, currentMeasures, previousMeasures);
		
		// Fix number of starts
		handleNumberOfStarts(deviceAddr, currentMeasures, deviceAddr.getDeviceState());
		
	}

	private void handleSensor1(GeniDevice deviceAddr, LdmValues currentMeasures, LdmValues previousMeasures) {
		// Keep the latest received sensor range and unit
		if (currentMeasures.containsKey(sensor1MinimumUri)) {
			sensor1Minimum = (GeniMeasure) currentMeasures.getMeasure(sensor1MinimumUri);
		}
		if (currentMeasures.containsKey(sensor1MaximumUri)) {
			sensor1Maximum = (GeniMeasure) currentMeasures.getMeasure(sensor1MaximumUri);
		}
		if (currentMeasures.containsKey(sensor1UnitUri)) {
			sensor1Unit = (GeniMeasure) currentMeasures.getMeasure(sensor1UnitUri);
		}
		if (sensor1Unit != null) {
			// Unit-only info with offset 0 and no range, built from the stored unit code; it is
			// applied to the constant reference min and max only when they arrived in this
			// telegram.
			GeniInfoUnit unitInfo = new GeniInfoUnit(units[(int) sensor1Unit.getScaledValue()], true, 0);
			
			if (currentMeasures.containsKey(LdmUris.H_CONST_REF_MIN)) {
				replaceInfoForMeasure(deviceAddr, currentMeasures, previousMeasures, unitInfo, LdmUris.H_CONST_REF_MIN);
			}
			if (currentMeasures.containsKey(LdmUris.H_CONST_REF_MAX)) {
				replaceInfoForMeasure(deviceAddr, currentMeasures, previousMeasures, unitInfo, LdmUris.H_CONST_REF_MAX);
			}
		}
		
		// Perform the hack on the remaining measures
		hackSensorX(deviceAddr, currentMeasures, previousMeasures, sensor1Minimum, sensor1Maximum, sensor1Unit, sensor1InfoHackUris);
	}
	
	/**
	 * Same as sensor 1, but without rewriting the constant reference min and max, which follow
	 * only sensor 1's unit.
	 */
	private void handleSensor2(GeniDevice deviceAddr, LdmValues currentMeasures, LdmValues previousMeasures) {
		// Keep the latest received sensor range and unit
		if (currentMeasures.containsKey(sensor2MinimumUri)) {
			sensor2Minimum = (GeniMeasure) currentMeasures.getMeasure(sensor2MinimumUri);
		}
		if (currentMeasures.containsKey(sensor2MaximumUri)) {
			sensor2Maximum = (GeniMeasure) currentMeasures.getMeasure(sensor2MaximumUri);
		}
		if (currentMeasures.containsKey(sensor2UnitUri)) {
			sensor2Unit = (GeniMeasure) currentMeasures.getMeasure(sensor2UnitUri);
		}
		
		// Perform the hack on the sensor measures
		hackSensorX(deviceAddr, currentMeasures, previousMeasures, sensor2Minimum, sensor2Maximum, sensor2Unit, sensor2InfoHackUris);
	}
	
	private void hackSensorX(GeniDevice deviceAddr, LdmValues currentMeasures, LdmValues previousMeasures, GeniMeasure sensorMinimumUri, GeniMeasure sensorMaximumUri, GeniMeasure sensorUnitUri, LdmUri[] infoHackUris) {
		// Nothing changes until minimum, maximum and unit have all been seen; the parameters hold
		// measures despite their names.
		if (sensorMinimumUri != null && sensorMaximumUri != null && sensorUnitUri != null) {
			
			int min = (int) sensorMinimumUri.getScaledValue();
			// max holds the span, not the upper limit: a minimum of 4 and a maximum of 20 give min
			// 4 and max 16, both truncated to int.
			int max = (int) (sensorMaximumUri.getScaledValue() - sensorMinimumUri.getScaledValue());
			
			GeniInfoUnit unitInfo;
			// A zero span, e.g. minimum and maximum both 10, gives invalid info instead of scaled
			// info, and the invalid info is still applied to every listed measure.
			if (max == 0) {
				unitInfo = GeniInfoUnit.INVALID;
				Log.e("UnitInfo", "Got a range of 0 - not making scaled info");
			} else {
				int unit = units[(int) sensorUnitUri.getScaledValue()];
				unitInfo = new GeniInfoUnit(unit, true, min, max);
			}
			
			// The same info object is applied to all seven listed measures, without checking
			// whether each one is in this telegram.
			for (LdmUri infoHackUri : infoHackUris) {
				replaceInfoForMeasure(deviceAddr, currentMeasures, previousMeasures, unitInfo, infoHackUri);
			}
		}
	}

	private void handleNumberOfStarts(GeniDevice deviceAddr, LdmValues currentMeasures, GeniDeviceState deviceState) {
		// The count is built from a high byte and a middle/low pair at three device-state
		// addresses, plus a second set at three other addresses that is added on top.
		int startsb0 = deviceState.getByte(new GeniValueAddress(2, 41)) & 0xFF;
		int startsb1 = deviceState.getByte(new GeniValueAddress(2, 22)) & 0xFF;
		int startsb2 = deviceState.getByte(new GeniValueAddress(2, 23)) & 0xFF;
		
		int startsb0R = deviceState.getByte(new GeniValueAddress(2, 40)) & 0xFF;
		int startsb1R = deviceState.getByte(new GeniValueAddress(2, 20)) & 0xFF;
		int startsb2R = deviceState.getByte(new GeniValueAddress(2, 21)) & 0xFF;
		
		long startCount = 0;
		// A byte of 0xFF marks a part as absent, and that part is skipped; the high byte counts
		// independently of the lower pair. Example: high 1, middle 2, low 3 gives 65536 + 512 + 3
		// = 66051, and the second set adds its own total.
		if (startsb1 != 0xFF) {startCount += startsb2 + (startsb1*256);}
		if (startsb0 != 0xFF) {startCount += ((long)startsb0)*65536;}
		if (startsb1R != 0xFF) {startCount += startsb2R + (startsb1R*256);}
		if (startsb0R != 0xFF) {startCount += ((long)startsb0R)*65536;}
		
		LdmUriImpl uri = new LdmUriImpl("/Operation/NoOfStarts");
		GeniLogicalMappingRegistry registry = deviceAddr.getGeniLogicalMappingRegistry();
		GeniValue value = (GeniValue) registry.getNode(uri);

		// No-data is reported only when both middle bytes are 0xFF; otherwise the summed count is
		// written, even if it is 0.
		if (startsb1 == 0xFF && startsb1R == 0xFF) {
			currentMeasures.put(uri, new GeniMeasureNoData(deviceAddr, value, GeniInfoUnit.UNSCALED_VI_0));
		} else {
			currentMeasures.put(uri, new GeniMeasureInteger(deviceAddr, value, startCount));
		}
	}
}
