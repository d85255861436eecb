/*
 * Extends the MGE family adjustments so that each proportional pressure command in a request set
 * is preceded by a constant curve command. After mapping, a separate request set holding only that
 * command is mapped by the same device, and its telegrams are placed at the head of the outgoing
 * list.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.List;

public class HM2MK2Workarounds extends MGEFamilyModelWorkarounds {
    public HM2MK2Workarounds(int unitFamily, int unitType, int unitVersion) {
        super(unitFamily, unitType, unitVersion);
    }

    @Override
    public void sendRequestSetAfterMapping(GeniDevice device, LdmRequestSet reqSet,
            List<GeniTelegram> telegrams) {
        super.sendRequestSetAfterMapping(device, reqSet, telegrams);
        handleHM2kPropP(device, reqSet, telegrams);
    }

    private void handleHM2kPropP(GeniDevice device, LdmRequestSet reqSet,
            List<GeniTelegram> telegrams) {
        // On a HM2kMK2 the const curve command is sent ahead of a proportional pressure command
        for (Object uri : reqSet.getToDoList()) {
            if (LdmUris.CMD_PROP_P.equals(uri)) {
                LdmRequestSet request = new LdmRequestSet();
                request.sendCommand(LdmUris.CMD_CONST_CURVE);
                // There is no break, so a to-do list holding CMD_PROP_P more than once gets one
                // such block inserted at index 0 per occurrence.
                telegrams.addAll(0, device.mapReqestSetToTelegrams(request)); // must be first
            }
        }
    }
}
