/*
 * Chooses the default unit label for each UnitClass, in SI or US form, as a localized string from
 * the application's resources. Both public methods narrow the given LdmDevice to a GeniDevice when
 * they can, then branch on that device's unit family, type and, for pressure, unit version. A
 * missing or non-Geni device gets a fixed fallback per class. Private helpers hold the
 * device-dependent choices: pressure has separate SI and US tables, while power and electrical
 * resistance share one helper across both systems. While SAVER_DISPLAY_PREFS is set, family 2 type
 * 7 devices instead report the unit names stored in their own display settings.
 */
package com.obnefen.r10k.gui;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Has only static members and keeps no per-call state; the SAVER_DISPLAY_PREFS flag is its only
 * mutable field.
 */
public class UnitConversionDefaults {

    /**
     * Measure URIs of the device's display unit settings, one for each unit class that
     * getSaverDisplaySettings can answer. They are read only on that path.
     */
    private final static LdmUri DISPLAY_TEMPERATURE = new LdmUriImpl("/Display/Settings/units/Temperature");
    private final static LdmUri DISPLAY_PRESSURE = new LdmUriImpl("/Display/Settings/units/Pressure");
    private final static LdmUri DISPLAY_HEAD = new LdmUriImpl("/Display/Settings/units/Head");
    private final static LdmUri DISPLAY_FLOW = new LdmUriImpl("/Display/Settings/units/Flow");
    private final static LdmUri DISPLAY_VOLUME = new LdmUriImpl("/Display/Settings/units/Volume");
    private final static LdmUri DISPLAY_ENERGY = new LdmUriImpl("/Display/Settings/units/Energy");
    private final static LdmUri DISPLAY_SPEC_ENERGY = new LdmUriImpl("/Display/Settings/units/SpecEnergy");
    private final static LdmUri DISPLAY_POWER = new LdmUriImpl("/Display/Settings/units/Power");
    /**
     * Gates the display-settings path in both public methods; while it is false, every device goes
     * through the family tables. Nothing in this class assigns it.
     */
    private static boolean SAVER_DISPLAY_PREFS = false;


    /**
     * Returns the SI default unit label for a class. A null device, or one that is not a
     * GeniDevice, leaves gd null, so each device-dependent class falls back to a fixed unit. For
     * example, PRESSURE with no Geni device yields the metre string, not bar. A null units value
     * fails at the switch with NullPointerException.
     */
    public static String getDefaultUnit_SI(UnitClass units, LdmDevice device) {

        GeniDevice gd = null;

        if (device instanceof GeniDevice) {
            gd = (GeniDevice) device;
        }

        // Take the units from the device's own display settings
        if (SAVER_DISPLAY_PREFS && gd != null && gd.getUnit_familiy() == 2 && gd.getUnit_type() == 7) {

            // Both conditions are needed: family 2 with any type other than 7 still uses the
            // tables below.
            return getSaverDisplaySettings(units, gd);
        }

        switch (units) {

            case TEMPERATURE:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius);

            case PRESSURE:
                if (gd != null) {
                    return getPressureSI(gd);
                } else {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_metre);
                }

            case HEAD_DISTANCE:
                if (gd != null) {
                    // Family 55 is the only family that switches head to centimetres; every other
                    // family, and a non-Geni device, gets metres.
                    if (gd.getUnit_familiy() == 55) {
                        return R10KApplication.getInstance().getResources().getString(R.string.unit_cm);
                    }
                }
                return R10KApplication.getInstance().getResources().getString(R.string.unit_metre);

            case FLOW:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h);

            case VOLUME:
                // Only family 6 type 1 gets litres; any other Geni device gets cubic metres, the
                // same as the non-Geni fallback.
                if (gd != null) {
                    return getVolume_SI(gd);
                } else {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_m3);

                }

            case POWER:
                // Power and resistance use the same helpers as getDefaultUnit_US, so these two
                // classes give the same unit in both systems.
                if (gd != null) {
                    return getPower_Common(gd);
                } else {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_W);
                }

            case ENERGY:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_kWh);

            case ENERGY_PER_VOLUME:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_kWh_m3);

            case ELECTRICAL_RESISTANCE:

                if (gd != null) {
                    return getElecResistance_Common(gd);
                } else {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_k_omg);
                }

            case SPECIFIC_HEAT_CAPACITY:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_J_Kg);

            case MASS_DENSITY:
                // Family 55 again departs from the default, here to the g_ml resource instead of
                // Kg_m3.
                if (gd != null && gd.getUnit_familiy() == 55) {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_g_ml);
                }
                return R10KApplication.getInstance().getResources().getString(R.string.unit_Kg_m3);

            case CONDUCTIVITY:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_us_cm);
            // CONDUCTIVITY has a case here but not in getDefaultUnit_US, where it reaches default
            // and throws IllegalStateException.
            default:
                    throw new IllegalStateException(units.toString());
        }
    }



    /**
     * Family 26 selects the unit_m_omg resource; every other family, whatever its type, gets
     * unit_k_omg.
     */
    private static String getElecResistance_Common(GeniDevice gd) {
        String resistanceStr = null;
        if (gd.getUnit_familiy() == 26) {
            resistanceStr = R10KApplication.getInstance().getResources().getString(R.string.unit_m_omg);
        } else {
            resistanceStr = R10KApplication.getInstance().getResources().getString(R.string.unit_k_omg);
        }
        return resistanceStr;
    }

    /**
     * Picks kW for three family/type cases and W otherwise, and family 26 needs no type check. For
     * example, family 47 type 2 gives kW, while family 47 type 3 or family 2 type 7 falls through
     * to W.
     */
    private static String getPower_Common(GeniDevice device) {
        String powerStr = null;

        if (device.getUnit_familiy() == 2 && device.getUnit_type() == 4) {
            powerStr = R10KApplication.getInstance().getResources().getString(R.string.unit_kW);
        }
        else if (device.getUnit_familiy() == 26) {
            powerStr = R10KApplication.getInstance().getResources().getString(R.string.unit_kW);
        } else if (device.getUnit_familiy() == 47 && device.getUnit_type() == 2) {
            powerStr = R10KApplication.getInstance().getResources().getString(R.string.unit_kW);
        } else {
            powerStr = R10KApplication.getInstance().getResources().getString(R.string.unit_W);
        }

        return powerStr;
    }

    private static String getVolume_SI(GeniDevice device) {
        String volumeString = null;

        if (device.getUnit_familiy() == 6 && device.getUnit_type() == 1) {
            volumeString = R10KApplication.getInstance().getResources().getString(R.string.unit_ltr);
        } else {
            volumeString = R10KApplication.getInstance().getResources().getString(R.string.unit_m3);
        }

        return volumeString;

    }


    /**
     * Both the SI and US pressure tables call this for family 6 type 2, so for that device the
     * unit follows the device's own selector rather than the chosen system. Only masked value 1
     * yields psi; 0, 2 and 3 all yield bar. For example, a raw byte 0b0110 masks to 2 and gives
     * bar.
     */
    private static String pressure_CU301(GeniDevice device) {
        boolean isPsiUnit = false;
        // The lowest two bits of this value select the pressure unit; 1 means psi
        int unitMixit = (device.getDeviceState().getByte((new GeniValueAddress(2,151)))&0b11);

        isPsiUnit = (unitMixit ==1);
        return R10KApplication.getInstance().getResources().getString(isPsiUnit ? R.string.unit_psi : R.string.unit_bar);
    }

    /**
     * Maps unit family to the SI pressure label. Families 3, 7, 17, 19, 39 and 55 give bar. Family
     * 2 gives metre only at unit version 5; for example, version 4 gives bar. Family 6 gives metre
     * unless its type is 2, which defers to pressure_CU301. Unknown families default to metre.
     */
    private static String getPressureSI(GeniDevice device) {
        String pressureString = null;

        switch (device.getUnit_familiy()) {
            case 6: {

                if (device.getUnit_type() == 2) {

                    pressureString = pressure_CU301(device);
                }else{
                    pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_metre);
                }

            }
            // Each case needs its break; without it the next case's assignment would overwrite the
            // value.
            break;
            case 3:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
                break;
            case 7:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
                break;
            case 17:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
                break;
            case 19:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
                break;
            case 2: {

                if (device.getUnit_version() == 5) {
                    pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_metre);
                } else {
                    pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
                }
            }
            break;
            // Families 39 and 55 get bar here, and getPressureUS gives them psi.
            case 39: {
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
            }
            break;
            case 55: {
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_bar);
            }
            break;
            default:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_metre);
        }

        return pressureString;

    }


    /**
     * US counterpart of getDefaultUnit_SI, with the same null and non-Geni handling. Only
     * pressure, power and resistance look at the device; head, flow, volume and the rest are
     * fixed, so a family 55 device still gets feet for head here. Any class without a case throws
     * IllegalStateException.
     */
    public static String getDefaultUnit_US(UnitClass units, LdmDevice device) {

        GeniDevice gd = null;

        if (device instanceof GeniDevice) {
            gd = (GeniDevice) device;
        }

        // Take the units from the device's own display settings
        if (SAVER_DISPLAY_PREFS && gd != null && gd.getUnit_familiy() == 2 && gd.getUnit_type() == 7) {
            return getSaverDisplaySettings(units, gd);
        }
        switch (units) {
            case TEMPERATURE:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat);
            case PRESSURE:
                if (gd != null) {
                    return getPressureUS(gd);
                } else {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_ft);
                }
            case HEAD_DISTANCE:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_ft);
            case FLOW:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_gpm);
            case VOLUME:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_gal);
            case POWER:
                if (gd != null) {
                    return getPower_Common(gd);
                } else {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_W);
                }
            case ENERGY:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_kWh);
            case ENERGY_PER_VOLUME:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_kWh_gal);
            case ELECTRICAL_RESISTANCE:
                if (gd != null) {
                    return getElecResistance_Common(gd);
                } else {
                    return R10KApplication.getInstance().getResources().getString(R.string.unit_k_omg);
                }
            case SPECIFIC_HEAT_CAPACITY:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_Btu_lb);
            case MASS_DENSITY:
                return R10KApplication.getInstance().getResources().getString(R.string.unit_lb_ft3);
            default:
                    throw new IllegalStateException(units.toString());
        }
    }

    /**
     * Mirrors getPressureSI, with psi in place of bar and feet in place of metre, keyed on the
     * same families, type and version. Family 6 type 2 still reads the device selector and can
     * therefore return bar.
     */
    private static String getPressureUS(GeniDevice device) {
        String pressureString = null;

        switch (device.getUnit_familiy()) {
            case 6: {
                if (device.getUnit_type() == 2) {
                    pressureString = pressure_CU301(device);

                }else {
                    pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_ft);
                }

            }
            break;
            case 3:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
                break;
            case 7:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
                break;
            case 17:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
                break;
            case 19:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
                break;
            case 2: {
                if (device.getUnit_version() == 5) {
                    pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_ft);
                } else {
                    pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
                }
            }
            break;
            case 39:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
                break;
            case 55:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_psi);
                break;
            default:
                pressureString = R10KApplication.getInstance().getResources().getString(R.string.unit_ft);
        }

        return pressureString;
    }

    /**
     * Reads the unit straight from the device's current measures through the matching
     * display-setting URI and returns the option's name, not a resource string. Only the eight
     * classes with a DISPLAY_ URI are answered. ELECTRICAL_RESISTANCE, SPECIFIC_HEAT_CAPACITY,
     * MASS_DENSITY, CONDUCTIVITY and any other class throw IllegalStateException, so with the flag
     * set those classes throw for family 2 type 7 devices.
     */
    private static String getSaverDisplaySettings(UnitClass units, GeniDevice gd) {
        LdmValues currentMeasures = gd.getCurrentMeasures();

        switch (units) {
            case TEMPERATURE:
                return currentMeasures.getMeasure(DISPLAY_TEMPERATURE).getLdmOptionValue().getName();
            case PRESSURE:
                return currentMeasures.getMeasure(DISPLAY_PRESSURE).getLdmOptionValue().getName();
            case HEAD_DISTANCE:
                return currentMeasures.getMeasure(DISPLAY_HEAD).getLdmOptionValue().getName();
            case FLOW:
                return currentMeasures.getMeasure(DISPLAY_FLOW).getLdmOptionValue().getName();
            case VOLUME:
                return currentMeasures.getMeasure(DISPLAY_VOLUME).getLdmOptionValue().getName();
            case POWER:
                return currentMeasures.getMeasure(DISPLAY_POWER).getLdmOptionValue().getName();
            case ENERGY:
                return currentMeasures.getMeasure(DISPLAY_ENERGY).getLdmOptionValue().getName();
            case ENERGY_PER_VOLUME:
                return currentMeasures.getMeasure(DISPLAY_SPEC_ENERGY).getLdmOptionValue().getName();
            default:
                    throw new IllegalStateException(units.toString());
        }
    }
}
