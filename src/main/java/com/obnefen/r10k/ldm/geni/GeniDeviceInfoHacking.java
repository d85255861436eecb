/*
 * After the first poll of a UPE or UPS pump from before Redwolf, copies the info unit held for
 * PUMP_H in the device state onto other URIs' addresses, chosen by unit type, so those values
 * share PUMP_H's info.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

/** Copies info units for UPE/UPS pumps before Redwolf (unit types 2/5/6/7 get extra copies). */
public class GeniDeviceInfoHacking{

	private final GeniDevice dev;
	private LdmValues measures;
	private GeniDeviceState geniDeviceState;

	public GeniDeviceInfoHacking(GeniDevice gdi) {
		this.dev = gdi;

		if (gdi != null) {
			this.measures = gdi.getCurrentMeasures();
			this.geniDeviceState = gdi.getDeviceState();
		}
	}

	public void afterInitialPoll() {
		if (LdmUtils.isFamilyUPEorUPSBeforeRedwolf(measures)) {
			// Masking turns the signed byte into 0..255 before matching the cases.
			int unitType = dev.getUnit_type() & 0xFF;
			switch (unitType) {
			case 0x02:
				copyInfo(LdmUris.PUMP_H, LdmUris.REF_LOC, true);
				break;

			case 0x05:
			case 0x07:
			case 0x06:
				copyInfo(LdmUris.PUMP_H, LdmUris.REF_ACT, true);
				copyInfo(LdmUris.PUMP_H, LdmUris.SYS_REF, true);
				break;

			default:
				break;
			}

			// These four copies run for any unit type, but they keep an info unit already present
			// at the destination.
			copyInfo(LdmUris.PUMP_H, LdmUris.H_CONST_REF_MIN, false);
			copyInfo(LdmUris.PUMP_H, LdmUris.H_CONST_REF_MAX, false);
			copyInfo(LdmUris.PUMP_H, LdmUris.H_PROP_REF_MIN, false);
			copyInfo(LdmUris.PUMP_H, LdmUris.H_PROP_REF_MAX, false);
		}
	}

	private void copyInfo(LdmUri from, LdmUri to, boolean overwrite) {
		GeniValueAddress add_src1 = this.dev.getGeniLogicalMappingRegistry().get(from);
		GeniValueAddress add_dst1 = this.dev.getGeniLogicalMappingRegistry().get(to);

		// Nothing is copied when either URI has no address in the registry or the source has no
		// info unit yet.
		if (add_src1 != null && add_dst1 != null) {
			GeniInfoUnit unit = geniDeviceState.getInfo(add_src1);

			if (unit != null) {
				if (!overwrite && geniDeviceState.getInfo(add_dst1) != null) {
					// Don't overwrite
				} else {
					geniDeviceState.addInfoMapping(add_dst1, unit);
				}
			}
		}
	}

}
