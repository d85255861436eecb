/*
 * After the base handling of each received telegram, two on/off measures for the MIXIT dynamic
 * package and connect package are derived from a package check on the device and written into the
 * new measures as 1 or 0. When a check is false, the matching preference is also reset to "-".
 * sendRequestSetBeforeMapping only delegates to the base class.
 */
package com.obnefen.r10k.gui.mixit;

import com.obnefen.azure.PreferenceManager;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.devs.GeniDeviceModelWorkarounds;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class MIXITFamilyModelWorkarounds extends GeniDeviceModelWorkarounds {

    public MIXITFamilyModelWorkarounds(int unit_familiy, int unit_type, int unit_version) {
        super(unit_familiy, unit_type, unit_version);
    }

    public void sendRequestSetBeforeMapping(GeniDevice device, LdmRequestSet reqSet) {
        super.sendRequestSetBeforeMapping(device, reqSet);
    }

    /**
     * The base processing runs first, then both package measures are added. They are written on
     * every received telegram, whatever its content, so their values are refreshed each time.
     */
    public void receivedTelegram(GeniDevice device, GeniTelegram request, GeniTelegram reply, LdmValues newMeasures, LdmValues previousMeasures) {
        super.receivedTelegram(device, request, reply, newMeasures, previousMeasures);
        handleDynamicPackage(device, newMeasures);
        handleConnectPackage(device, newMeasures);
    }

    private void handleDynamicPackage(GeniDevice device, LdmValues newMeasures) {
        final LdmUriImpl uri = new LdmUriImpl(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE.getUri());
        final GeniValue node = (GeniValue) device.getGeniLogicalMappingRegistry().getNode(uri);
        GeniMeasureInteger dboardMeasure;
        // getPackageDetails is called with this fixed code. True gives the measure value 1. False
        // gives 0 and resets the stored dynamic-package preference to "-".
        if (Utils.getInstance().getPackageDetails(device, 99558420)) {
            dboardMeasure = new GeniMeasureInteger(device, node, 1L);
        } else {
            dboardMeasure = new GeniMeasureInteger(device, node, 0L);
            PreferenceManager.getInstance().setDynamicPackage("-");
        }
        newMeasures.put(uri, dboardMeasure);
    }

    private void handleConnectPackage(GeniDevice device, LdmValues newMeasures) {
        final LdmUriImpl uri = new LdmUriImpl(LdmUris.MIXIT_CONNECT_PKG_ENABLE.getUri());
        final GeniValue node = (GeniValue) device.getGeniLogicalMappingRegistry().getNode(uri);
        GeniMeasureInteger gpbmMeasure;
        // This follows the same pattern as the dynamic package, with a different code. False also
        // resets the connect-package preference to "-".
        if (Utils.getInstance().getPackageDetails(device, 99558443)) {
            gpbmMeasure = new GeniMeasureInteger(device, node, 1L);
        } else {
            gpbmMeasure = new GeniMeasureInteger(device, node, 0L);
            PreferenceManager.getInstance().setConnectPackage("-");
        }
        newMeasures.put(uri, gpbmMeasure);
    }
}
