/*
 * Combines the base hooks with negative k_p handling and two receive-side rewrites. Outgoing
 * request sets go through the base pincode handling and then the k_p sign handling. Received
 * telegrams go through the base checks, then k_p, then the multi-pump profile rewrite, then the
 * temperature offset unit replacement. Each step acts on the same newMeasures map, so later steps
 * see the earlier replacements.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

public class RedwolfWorkarounds extends GeniDeviceModelWorkarounds {

    /**
     * One per instance, holding the k_p sign state shared between receiving and sending.
     */
    NegativeKPWorkaround kpFix;

    public RedwolfWorkarounds(int unitFamily, int unitType, int unitVersion) {
        super(unitFamily, unitType, unitVersion);
        kpFix = new NegativeKPWorkaround();
    }

    @Override
    public void sendRequestSetBeforeMapping(GeniDevice device, LdmRequestSet reqSet) {
        super.sendRequestSetBeforeMapping(device, reqSet);
        kpFix.sendRequestSetBeforeMapping(reqSet);
    }

    @Override
    public void receivedTelegram(GeniDevice device, GeniTelegram request, GeniTelegram reply, LdmValues newMeasures, LdmValues previousMeasures) {
        super.receivedTelegram(device, request, reply, newMeasures, previousMeasures);
        kpFix.receivedTelegram(device, newMeasures, previousMeasures);
        handleMultiPumpProfileRecv(device, newMeasures, previousMeasures);
        handleTempOffset(device, newMeasures, previousMeasures);
    }
    
    /**
     * Handles the internal and external offsets the same way. Each is rewritten only when it
     * arrived, non-null, in this telegram.
     */
    private void handleTempOffset(GeniDevice device, LdmValues newMeasures, LdmValues previousMeasures) {
        LdmUri iUri = LdmUris.INTERNAL_TEMPERATURE_OFFSET;
        LdmUri eUri = LdmUris.EXTERNAL_TEMPERATURE_OFFSET;
        if (newMeasures.containsKey(iUri) && newMeasures.getMeasure(iUri) != null) {
            GeniValueAddress valueAddr = device.getGeniLogicalMappingRegistry().get(iUri);
            GeniInfoUnit staticInfoOld = device.getDeviceState().getInfo(valueAddr);
            if (staticInfoOld != null) {
                // Builds info with unit code 111 that keeps the stored vi flag and zero. When the
                // device state holds no info for the address yet, the measure is left unchanged.
                GeniInfoUnit staticInfoNew = new GeniInfoUnit(111, staticInfoOld.isVi(), staticInfoOld.getZero());
                // Only integer measures are rewritten, and the new info is also set on their model
                // node.
                replaceInfoForMeasure(device, newMeasures, previousMeasures, staticInfoNew, iUri);
            }
        }
        if (newMeasures.containsKey(eUri) && newMeasures.getMeasure(eUri) != null) {
            GeniValueAddress valueAddr = device.getGeniLogicalMappingRegistry().get(eUri);
            GeniInfoUnit staticInfoOld = device.getDeviceState().getInfo(valueAddr);
            if (staticInfoOld != null) {
                GeniInfoUnit staticInfoNew = new GeniInfoUnit(111, staticInfoOld.isVi(), staticInfoOld.getZero());
                replaceInfoForMeasure(device, newMeasures, previousMeasures, staticInfoNew, eUri);
            }
        }
    }

    private void handleMultiPumpProfileRecv(GeniDevice device, LdmValues newMeasures, LdmValues previousMeasures) {
        LdmUri mp = LdmUris.MULTIPUMP_PROFILE;
        LdmMeasure measure = newMeasures.getMeasure(mp);
        // Only raw values from 1 to 253 are rewritten. For example, 5 becomes the named option,
        // while 0 and 254 pass through unchanged.
        if(measure != null && measure.getRawValue() > 0 && measure.getRawValue() <= 253) {
            GeniValue gv = (GeniValue) device.getGeniLogicalMappingRegistry().getNode(mp);
            // The replacement value is looked up by option name in the device's current measures,
            // not in the values of this telegram.
            GeniMeasureInteger m = new GeniMeasureInteger(device, gv, LdmUtils.getOptionValueByName(device.getCurrentMeasures(), mp, "SoldarelGenericProfile").getValue());
            newMeasures.put(mp, m);
        }
    }
}
