/*
 * Adds negative k_p handling to the base hooks. Each instance owns one NegativeKPWorkaround.
 * Received telegrams and outgoing request sets pass through the base handling first and then
 * through it.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

public class MGEFamilyModelWorkarounds extends GeniDeviceModelWorkarounds {

    /**
     * Keeps the last known sign measure between a read and a later write, so reads and writes for
     * a device must go through the same instance.
     */
    NegativeKPWorkaround kpFix;

    public MGEFamilyModelWorkarounds(int unit_familiy, int unit_type, int unit_version) {
        super(unit_familiy, unit_type, unit_version);
        kpFix = new NegativeKPWorkaround();
    }

    @Override
    public void receivedTelegram(GeniDevice device, GeniTelegram request, GeniTelegram reply, LdmValues newMeasures, LdmValues previousMeasures) {
        super.receivedTelegram(device, request, reply, newMeasures, previousMeasures);
        kpFix.receivedTelegram(device, newMeasures, previousMeasures);
    }

    @Override
    public void sendRequestSetBeforeMapping(GeniDevice device, LdmRequestSet reqSet) {
        super.sendRequestSetBeforeMapping(device, reqSet);
        kpFix.sendRequestSetBeforeMapping(reqSet);
    }

}
