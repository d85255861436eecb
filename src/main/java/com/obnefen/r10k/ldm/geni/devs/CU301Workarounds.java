/*
 * Adjusts measures from another controller type and shares the CU30x precision setup. After each
 * telegram it overwrites the constant reference minimum with a fixed value of 28 or 20, chosen by
 * whether the previous measures mark the psi setting. It then rebuilds the number of starts from
 * four raw bytes in the device state. Before mapping, it extends the first request group that asks
 * for the number of starts with six byte-level start and reset URIs.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniLogicalMappingRegistry;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniMeasureNoData;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class CU301Workarounds extends GeniDeviceModelWorkarounds {

	private static final LdmUri NO_OF_STARTS = new LdmUriImpl("/Operation/NoOfStarts");

	public CU301Workarounds(int unitFamily, int unitType, int unitVersion) {
		super(unitFamily, unitType, unitVersion);
	}

	@Override
	public void receivedTelegram(GeniDevice deviceAddr, GeniTelegram reqTelegram, GeniTelegram replyTelegram, LdmValues currentMeasures, LdmValues previousMeasures) {
		super.receivedTelegram(deviceAddr, reqTelegram, replyTelegram, currentMeasures, previousMeasures);

		// Fix ref min info
		GeniInfoUnit unitInfo = new GeniInfoUnit(28, false, 0);
		// The check reads previousMeasures, so a psi flag that arrives in this telegram is not yet
		// seen here.
		if(LdmUtils.isTrue(previousMeasures, LdmUris.CU301_USING_PSI)) {
			currentMeasures.put(LdmUris.H_CONST_REF_MIN, new GeniMeasureInteger(deviceAddr, (GeniValue)deviceAddr.getGeniLogicalMappingRegistry().getNode(LdmUris.H_CONST_REF_MIN), unitInfo, 28));
		} else {
			currentMeasures.put(LdmUris.H_CONST_REF_MIN, new GeniMeasureInteger(deviceAddr, (GeniValue)deviceAddr.getGeniLogicalMappingRegistry().getNode(LdmUris.H_CONST_REF_MIN), unitInfo, 20));
		}

		// Fix number of starts value
		handleNumberOfStarts(deviceAddr, currentMeasures, deviceAddr.getDeviceState());
	}

	@Override
	protected void setupPrecision() {
		super.setupPrecision();
		UnitConversion.setupCU30xPrecision();
	}

	@Override
	public void sendRequestSetBeforeMapping(GeniDevice nodeAddr, LdmRequestSet reqSet) {

		for (Object object : reqSet.getToDoList()) {

			// Only value groups are examined. A group without the start-count URI is skipped, and
			// the loop stops after the first matching group is extended.
			if (object instanceof LdmValueGroup) {
				LdmValueGroup grp = (LdmValueGroup)object;

				if(!grp.getChildren().contains(NO_OF_STARTS)) {
					continue;
				}

				grp.addChildren(
						new LdmUriImpl("/Operation/NoOfStarts/byte0"),
						new LdmUriImpl("/Operation/NoOfStarts/byte1"),
						new LdmUriImpl("/Operation/NoOfStarts/byte2"),

						new LdmUriImpl("/Operation/NoOfResets/byte0"),
						new LdmUriImpl("/Operation/NoOfResets/byte1"),
						new LdmUriImpl("/Operation/NoOfResets/byte2")
						);

				break;
			}

		}
	}

	private void handleNumberOfStarts(GeniDevice deviceAddr, LdmValues currentMeasures, GeniDeviceState deviceState) {
		int startsb1 = deviceState.getByte(new GeniValueAddress(2, 22)) & 0xFF;
		int startsb2 = deviceState.getByte(new GeniValueAddress(2, 23)) & 0xFF;

		int startsb1R = deviceState.getByte(new GeniValueAddress(2, 20)) & 0xFF;
		int startsb2R = deviceState.getByte(new GeniValueAddress(2, 21)) & 0xFF;

		long startCount = 0;
		// 0xFF in a high byte drops that pair. Example: start bytes 2 and 3 give 515, and reset
		// bytes 1 and 0 add 256, for a total of 771.
		if (startsb1 != 0xFF) {startCount += startsb2 + (startsb1*256);}

		if (startsb1R != 0xFF) {startCount += startsb2R + (startsb1R*256);}

		LdmUri uri = NO_OF_STARTS;
		GeniLogicalMappingRegistry registry = deviceAddr.getGeniLogicalMappingRegistry();
		GeniValue value = (GeniValue) registry.getNode(uri);

		// No-data is reported only when both high bytes are 0xFF; otherwise the sum is written,
		// even if it is 0.
		if (startsb1 == 0xFF && startsb1R == 0xFF) {
			currentMeasures.put(uri, new GeniMeasureNoData(deviceAddr, value, GeniInfoUnit.UNSCALED_VI_0));
		} else {
			currentMeasures.put(uri, new GeniMeasureInteger(deviceAddr, value, startCount));
		}
	}
}
