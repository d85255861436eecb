/*
 * Adjusts measures from a third controller type. The telegram builder is set to send info requests
 * one at a time, and CU3 precision is set up. After each telegram, the unit info of the pulse
 * counter is chosen from the pulse-flow setting.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniTgmBuilder;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class CU3Workarounds extends GeniDeviceModelWorkarounds {
	
	private final static LdmUri flowSettingUri = new LdmUriImpl("/cu3/softset3/pulseflow");
	private final static LdmUri pulseCountUri = new LdmUriImpl("/cu3/pulse_cnt");
	
	public CU3Workarounds(int unitFamily, int unitType, int unitVersion) {
		super(unitFamily, unitType, unitVersion);
	}

	@Override
	public void configureGeniTgmBuilder(GeniTgmBuilder tgmBuilder) {
		super.configureGeniTgmBuilder(tgmBuilder);
		
		// Send info requests one by one
		tgmBuilder.setOnlyOneInfoAtATime();
	}
	
	@Override
	protected void setupPrecision() {
		super.setupPrecision();
		
		UnitConversion.setupCU3Precision();
	}
	
	@Override
	public void receivedTelegram(GeniDevice deviceAddr, GeniTelegram reqTelegram, GeniTelegram replyTelegram, LdmValues currentMeasures, LdmValues previousMeasures) {
		super.receivedTelegram(deviceAddr, reqTelegram, replyTelegram, currentMeasures, previousMeasures);
		
		// Fix flow measurement info
		fixFlowMeasurementInfo(deviceAddr, currentMeasures, previousMeasures);
	}
	
	private void fixFlowMeasurementInfo(GeniDevice deviceAddr, LdmValues currentMeasures, LdmValues previousMeasures) {
		
		// Runs only when the setting or the counter arrived in this telegram. The setting is
		// fetched through getLastestMeasure, which receives both the current and the previous
		// measures.
		if (currentMeasures.containsKey(flowSettingUri) || currentMeasures.containsKey(pulseCountUri)) {
			LdmMeasure flowSettingMeasure = getLastestMeasure(currentMeasures, previousMeasures, flowSettingUri);
			if (flowSettingMeasure != null) {
				// Settings 0, 1 and 2 select unit codes 50, 64 and 86 with offset 0, and any other
				// value leaves the counter's info unchanged; e.g. a setting of 1 gives code 64.
				int flowSetting = (int) flowSettingMeasure.getScaledValue();
				if (flowSetting == 0) {
					replaceInfoForMeasure(deviceAddr, currentMeasures, previousMeasures, new GeniInfoUnit(50, true, 0), pulseCountUri);
				} else if (flowSetting == 1) {
					replaceInfoForMeasure(deviceAddr, currentMeasures, previousMeasures, new GeniInfoUnit(64, true, 0), pulseCountUri);
				} else if (flowSetting == 2) {
					replaceInfoForMeasure(deviceAddr, currentMeasures, previousMeasures, new GeniInfoUnit(86, true, 0), pulseCountUri);
				}
			}
		}
		
	}
}
