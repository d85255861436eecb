/*
 * Derives a system type option from two raw readings, and sets a shorter bus write length and
 * extra unit precision. Each received telegram first runs the base checks and then caches the
 * latest pump 3 mains relay measure in mains3. When the raw system type arrived, it then puts a
 * computed integer measure, or a no-data measure, under the SystemType URI. mains3 persists across
 * telegrams and is updated before the switch, so a raw value of 2 always uses the newest relay
 * reading seen so far, including one from the same telegram.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniTgmBuilder;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniLogicalMappingRegistry;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniMeasureNoData;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

/**
 * IO351 Workarounds
 * Handling Mains relay and System Type
 */
public class IO351Workarounds extends GeniDeviceModelWorkarounds {

    private static final LdmUri systemTypeRaw = new LdmUriImpl("/BusInterface/SystemTypeRaw");
    private static final LdmUri pump3MainsRelay = new LdmUriImpl("/io351/pump_mains_relay/3");
    private static final LdmUri systemTypeOption = new LdmUriImpl("/BusInterface/SystemType");
    /**
     * Stays null until the first telegram carrying the relay. Until then, a raw system type of 2
     * yields no data.
     */
    private LdmMeasure mains3;

    public IO351Workarounds(int unitFamily, int unitType, int unitVersion) {
        super(unitFamily, unitType, unitVersion);
    }

    @Override
    public void configureGeniTgmBuilder(GeniTgmBuilder tgmBuilder) {
        super.configureGeniTgmBuilder(tgmBuilder);
        // Keeps the base builder setup and then caps writes at 42 - 6 = 36.
        tgmBuilder.setMaxWriteLength(42 - 6);
    }

    @Override
    protected void setupPrecision() {
        super.setupPrecision();
        // Runs after the defaults and family settings, so the IO351 precision is applied last.
        UnitConversion.setupIO351Precision();
    }

    @Override
    public void receivedTelegram(GeniDevice device, GeniTelegram request, GeniTelegram reply, LdmValues newMeasures, LdmValues previousMeasures) {
        super.receivedTelegram(device, request, reply, newMeasures, previousMeasures);

        if (newMeasures.containsKey(pump3MainsRelay)) {
            mains3 = newMeasures.getMeasure(pump3MainsRelay);
        }

        LdmMeasure sysRawMeasure = newMeasures.getMeasure(systemTypeRaw);
        if (sysRawMeasure != null) {
            GeniLogicalMappingRegistry reg = device.getGeniLogicalMappingRegistry();
            GeniValue v = (GeniValue) reg.getNode(systemTypeOption);
            int srtValue = (int) sysRawMeasure.getScaledValue();
            int systemType = -1;
            // Raw 0 or 1 maps to 0 and raw 6 maps to 3. Raw 2 maps to 1 when the relay reads 0 and
            // to 2 for any other relay value. Every other raw value stays -1.
            switch (srtValue) {
            case 0:
            case 1:
                systemType = 0;
                break;
            case 2:
                if (mains3 != null) {
                    int dt = (int) mains3.getScaledValue();
                    if (dt == 0) {
                        systemType = 1;
                    } else {
                        systemType = 2;
                    }
                }
                break;
            case 6:
                systemType = 3;
                break;
            default:
                systemType = -1;
                break;
            }

            // A result of -1, from an unknown raw value or a raw 2 without a relay reading,
            // becomes a no-data measure instead of a number.
            LdmMeasure m = systemType == -1 ? //
                    new GeniMeasureNoData(device, v, GeniInfoUnit.UNSCALED_VI_0) : //
                    new GeniMeasureInteger(device, v, GeniInfoUnit.UNSCALED_VI_0, systemType);

            newMeasures.put(systemTypeOption, m);
        }
    }
}
