/*
 * Maps a device's family, type and version numbers to a dashboard image resource and to the name
 * of a monitor file. The LdmValues overload of getPictureId reads the three numbers from
 * measurements, stores the measurements in the shared static field, and then calls the numeric
 * overload. For a few families the numeric overload also reads that stored field, so it must be
 * filled (by the first overload or by setLdmMeasurements) beforehand. selectMonitorFileName takes
 * the numbers from a GeniDevice instead and uses its own measurements argument, not the shared
 * field.
 */
package com.obnefen.r10k.gui;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiWidget.SwitchDevicePreference;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

public class PumpUtil {

    /**
     * Returned by selectMonitorFileName for every family/type combination it does not recognise,
     * so callers can test for it.
     */
    public static final String MONITORFILE_UNKNOWN_DEVICE = "monitorfile_unknown_device";

    private static final String TAG = "PumpUtil";
    /**
     * Marks a missing unit measure; only the LdmValues overload of getPictureId produces it, and
     * family -1 selects DEFAULT_IMAGE.
     */
    private static final int UNKNOWN = -1;
    private static final int DEFAULT_IMAGE = R.drawable.dashboard_pump_light;
    public static final long DBLCLICK_TIME = 300;
    /**
     * Shared state read by getPictureId(int, int, int, ...) for family 1 type 11 and families 38
     * and 46; it keeps the last values set until replaced by another call.
     */
    private static LdmValues ldmMeasurements;

    /**
     * Each unit measure is cast to int, which truncates the scaled value (e.g. 2.9 becomes 2); a
     * measure that is absent becomes UNKNOWN.
     */
    public static int getPictureId(LdmValues ldmValues, SwitchDevicePreference ssd) {
        // Must be set before delegating, because the numeric overload reads this field for some
        // families.
        ldmMeasurements = ldmValues;
        return getPictureId(
                ldmValues.getMeasure(LdmUris.UNIT_FAMILY) != null ? (int) ldmValues.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue() : UNKNOWN,
                ldmValues.getMeasure(LdmUris.UNIT_TYPE) != null ? (int) ldmValues.getMeasure(LdmUris.UNIT_TYPE).getScaledValue() : UNKNOWN,
                ldmValues.getMeasure(LdmUris.UNIT_VERSION) != null ? (int) ldmValues.getMeasure(LdmUris.UNIT_VERSION).getScaledValue() : UNKNOWN,
                ssd);
    }

    /**
     * Chooses a case by family first, then by type, and sometimes by version or by the
     * switch-device preference; unmatched combinations fall back to DEFAULT_IMAGE or to a fixed
     * image of the same family.
     */
    public static int getPictureId(int family, int type, int version, SwitchDevicePreference ssd) {
        switch (family) {
            case UNKNOWN:
                Log.d(TAG, "UNKNOWN family = " + family);
                return DEFAULT_IMAGE;
            case 1:
                switch (type) {
                    case 1:
                        return R.drawable.pump_1_1_x_cs3000;
                    case 2:
                        return R.drawable.pump_1_2_x_cs3000;
                    case 5:
                        // Type 5 has a separate image only for version 2; every other version uses
                        // the shared type 5 image.
                        if (version == 2) {
                            return R.drawable.pump_1_5_2_magna_uped32_120;
                        }
                        return R.drawable.pump_1_5_x_cs3000;
                    case 6:
                        if (version == 2) {
                            return R.drawable.pump_1_6_2_magna_uped32_120;
                        }
                        return DEFAULT_IMAGE;
                    case 7:
                        // Versions 1 and 2 have their own images; any other version is logged and
                        // shown with the version 1 image.
                        if (version == 1) {
                            return R.drawable.pump_1_7_1_cs2600_02;
                        } else if (version == 2) {
                            return R.drawable.pump_1_7_2_gr6368p_la;
                        }
                        Log.d(TAG, "family = " + family + " type: " + type + " UNKNOWN version: " + version);
                        return R.drawable.pump_1_7_1_cs2600_02;
                    // Types 3, 4 and 8 share one image.
                    case 3:
                    case 4:
                    case 8:
                        return R.drawable.pump_1_8_x_cs300;
                    case 9:
                        return R.drawable.pump_1_9_x_cs1500;
                    case 10:
                        return R.drawable.pump_1_10_1_redwolf;
                    case 11:
                        // The size comes from the stored measurements and is compared without
                        // regard to case; when no measurements are stored, or the result is
                        // neither "small" nor "large", the loading image is shown.
                        if (ldmMeasurements != null && LdmUtils.isMagna1SmallorLarge(ldmMeasurements).equalsIgnoreCase("small")) {
                            return R.drawable.magna1_small_single;
                        } else if (ldmMeasurements != null && LdmUtils.isMagna1SmallorLarge(ldmMeasurements).equalsIgnoreCase("large")) {
                            return R.drawable.pump_1_11_0_magna1;
                        } else {
                            return R.drawable.magna1_loading_single;
                        }
                    default:
                        return DEFAULT_IMAGE;
                }
            case 2:
                switch (type) {
                    case 7:
                        // Family 2 type 7 uses the same version table as family 39 under
                        // PREFER_SLAVE.
                        return handleSaverVersions(version);
                    case 8:
                        return R.drawable.pump_2_7_1;
                    default:
                        // The remaining family 2 types are picked by version alone; versions 1 to
                        // 5 have images and any other version gets DEFAULT_IMAGE.
                        if (version == 1) {
                            return R.drawable.pump_2_x_1_mge;
                        } else if (version == 2) {
                            return R.drawable.pump_2_x_2_mge;
                        } else if (version == 3) {
                            return R.drawable.pump_2_x_3_mge;
                        } else if (version == 4) {
                            return R.drawable.pump_2_x_4_mge;
                        } else if (version == 5) {
                            return R.drawable.pump_2_x_5_mge;
                        }
                        return DEFAULT_IMAGE;
                }
            case 3:
                return R.drawable.pump_3_x_x_cu3;
            case 5:
                return R.drawable.pump_1_5_x_cs3000;
            case 6:
                switch (type) {
                    case 1:
                        return R.drawable.pump_6_1_x_gr5344p_la;
                    case 2:
                        return R.drawable.pump_6_2_x_gra0955p_la;
                    default:
                        Log.d(TAG, "family = " + family + " UNKNOWN type: " + type);
                        return R.drawable.pump_6_1_x_gr5344p_la;
                }
            case 7:
                return R.drawable.pump_7_x_x_mp204;
            case 17:
                switch (type) {
                    case 1:
                        return R.drawable.pump_17_1_x_multi_e;
                    case 2:
                        return R.drawable.pump_17_2_x_multi_e;
                    default:
                        Log.d(TAG, "family = " + family + " UNKNOWN type: " + type);
                        return R.drawable.pump_17_1_x_multi_e;
                }
            case 19:
                return R.drawable.pump_19_3_x_gra0814p_la;
            case 26:
                return R.drawable.pump_26_x_x;
            case 28:
                return R.drawable.pump_28_x_x_gra8032p_la;
            case 33:
                return R.drawable.pump_33_1_x_gra8032p_la;
            case 38:
                // For any type other than 2, only PREFER_SYSTEM selects the twin image. Calling
                // equals on the constant also gives false for a null preference.
                if (type != 2) {
                    if (SwitchDevicePreference.PREFER_SYSTEM.equals(ssd)) {
                        return R.drawable.magna3_twinpump;
                    }
                    return R.drawable.pump_1_10_1_redwolf;
                }
                // Type 2 under PREFER_SYSTEM picks a twin image by size. Otherwise only a "large"
                // result gives a single-pump image; "small", no result or no stored measurements
                // all give the loading image.
                if (SwitchDevicePreference.PREFER_SYSTEM.equals(ssd)) {
                    if (ldmMeasurements != null && LdmUtils.isMagna1SmallorLarge(ldmMeasurements).equalsIgnoreCase("small")) {
                        return R.drawable.magna1_small_twin;
                    } else if (ldmMeasurements != null && LdmUtils.isMagna1SmallorLarge(ldmMeasurements).equalsIgnoreCase("large")) {
                        return R.drawable.magna1_twinpump;
                    } else {
                        return R.drawable.magna1_loading_twin;
                    }

                } else {
                    if (ldmMeasurements != null) {
                        LdmUtils.isMagna1SmallorLarge(ldmMeasurements).equalsIgnoreCase("small");
                    }
                    if (ldmMeasurements != null && LdmUtils.isMagna1SmallorLarge(ldmMeasurements).equalsIgnoreCase("large")) {
                        return R.drawable.pump_1_11_0_magna1;
                    } else {
                        return R.drawable.magna1_loading_single;
                    }
                }
            case 39:
                // Under PREFER_SLAVE the version table decides; any other preference, including
                // null, gives the family image.
                if (SwitchDevicePreference.PREFER_SLAVE.equals(ssd)) {
                    return handleSaverVersions(version);
                } else {
                    return R.drawable.pump_39_x_x;
                }
            case 46:
                if (type == 1) {
                    return R.drawable.lclcd_spcontroller;
                } else if (type == 2) {
                    // The two-pump image needs both motor-present measures to exist and both to be
                    // nonzero; if either is missing or zero, the single image is used.
                    if (ldmMeasurements != null) {
                        LdmMeasure objPump1 = ldmMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP1);
                        LdmMeasure objPump2 = ldmMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP2);
                        if (objPump1 != null && objPump2 != null && objPump1.getScaledValue() != 0 && objPump2.getScaledValue() != 0) {
                            return R.drawable.lc232_2pumps;
                        }
                    }

                    return R.drawable.lc232;
                }
                return DEFAULT_IMAGE;
            case 47:
                if (type == 2) {
                    return R.drawable.mixit_report_product_img;
                }
                return DEFAULT_IMAGE;
            case 48:
                if (type == 2) {
                    return R.drawable.lclcd_wallmount;
                } else if (type == 1) {
                    return R.drawable.lclcd_modular;
                }
                return DEFAULT_IMAGE;
            case 52:
                return R.drawable.pump_52_1_0_xconnect;
            case 57:
                // The choice comes from a static flag in ScalaDashboardWidget, not from the
                // arguments.
                if (ScalaDashboardWidget.isScalaTwinPump()) {
                    return R.drawable.pump_57_1_0_scala1_twin;
                } else {
                    return R.drawable.pump_57_1_0_scala1_single;
                }

            default:
                return DEFAULT_IMAGE;
        }
    }

    /**
     * Versions 2 and 3 share an image, as do versions 9 and 10; version 6 and any version outside
     * 1–11 get DEFAULT_IMAGE.
     */
    private static int handleSaverVersions(int version) {
        switch (version) {
            case 1:
                return R.drawable.pump_2_7_1;
            case 2:
            case 3:
                return R.drawable.pump_2_7_2;
            case 4:
                return R.drawable.pump_2_7_4;
            case 5:
                return R.drawable.pump_2_7_5;
            case 7:
                return R.drawable.pump_2_7_7;
            case 8:
                return R.drawable.pump_2_7_8;
            case 9:
            case 10:
                return R.drawable.pump_2_7_9;
            case 11:
                return R.drawable.pump_2_7_11_mge_multistage;
            default:
                return DEFAULT_IMAGE;

        }

    }

    /**
     * Uses the information in the geniDevice and ldmMeasurements objects to figure out the
     * name of the monitorfile used
     */
    public static String selectMonitorFileName(GeniDevice geniDevice, LdmValues ldmMeasurements, SwitchDevicePreference ssd) {
        // Masking with 0xff reads each id as an unsigned byte in 0–255, so a byte stored as -1
        // becomes 255 and cannot match any case.
        int unit_family = (geniDevice.getUnit_familiy() & 0xff);
        int unit_type = (geniDevice.getUnit_type() & 0xff);
        int unit_version = (geniDevice.getUnit_version() & 0xff);

        LdmMeasure value = ldmMeasurements.getMeasure(LdmUris.IS_REDWOLF_MULTIPUMP);
        // A missing multipump measure counts as 0, which selects the single-pump file below.
        int isItMultiPump = value != null ? (int) value.getScaledValue() : 0;

        switch (unit_family) {
            case 0x01:
                switch (unit_type) {
                    case 10:
                        // Only the multipump values 1, 2 and 5 select the multi file.
                        return isItMultiPump == 1 || isItMultiPump == 2 || isItMultiPump == 5 ? "monitorfile_magna3_multi" : "monitorfile_magna3";
                    default:
                        // Types below 10 share one file and type 11 has its own; types 12 and
                        // above are unknown.
                        if (unit_type < 10) {
                            return "monitorfile_upe";
                        } else if (unit_type == 11) {
                            return "monitorfile_magna1";
                        }
                        return MONITORFILE_UNKNOWN_DEVICE;
                }
            case 0x02:
                // Types up to 6 are accepted only with versions 1 to 5. A menu flag in the
                // measurements then chooses between the two files, e.g. type 3, version 2 with the
                // flag true gives "monitorfile_hm_epump".
                if (unit_type <= 6 && unit_version > 0 && unit_version < 6) {
                    if (LdmUtils.isTrue(ldmMeasurements, LdmUris.MENUITEM_UseEpumpMenuStructure)) {
                        return "monitorfile_hm_epump";
                    }
                    return "monitorfile_hm_mge";
                } else if (unit_type == 7) {
                    // This is a reference comparison, which is sound for enum constants; a null
                    // preference gives the non-system file.
                    if (ssd == SwitchDevicePreference.PREFER_SYSTEM) {
                        return "monitorfile_mge_multi";
                    }
                    return "monitorfile_mge_h";
                } else {
                    return MONITORFILE_UNKNOWN_DEVICE;
                }
            case 0x03:
                return "monitorfile_cu3";
            case 0x05:
                return "monitorfile_upe";
            case 0x06:
                // Only type 1 has its own file; every other type, including unknown ones, gets the
                // second file.
                if (unit_type == 1) {
                    return "monitorfile_cu300";
                } else {
                    return "monitorfile_cu301";
                }
            case 0x07:
                return "monitorfile_mp204";
            case 0x11:
                //Multi-E
                return "monitorfile_multi_e";
            case 0x13:
                return "monitorfile_io351";
            case 0x1A:
                return "monitorfile_cu36x";
            case 0x1C:
                return "monitorfile_ciuxx2_autoadapt";
            case 0x21:
                //SQFlex
                return "monitorfile_sqflex";
            case 0x26:
                //Red Wolf
                if (unit_type == 2) {
                    if (ssd == SwitchDevicePreference.PREFER_SYSTEM) {
                        return "monitorfile_magna1_multi";
                    } else {
                        return "monitorfile_magna1";
                    }
                } else {
                    if (ssd == SwitchDevicePreference.PREFER_SYSTEM) {
                        return "monitorfile_magna3_multi_View3";
                    } else {
                        return "monitorfile_magna3";
                    }
                }
            case 0x27:
                //Saver
                if (ssd == SwitchDevicePreference.PREFER_SYSTEM) {
                    return "monitorfile_mge_multi";
                } else {
                    return "monitorfile_mge_h";
                }
            case 0x34:
                return "monitorfile_xconnect";
            case 0x39:
                return "monitorfile_scala1";

            // Family 0x3a and the default type of family 0x2E resolve to the same file.
            case 0x3a:
                return "monitorfile_smartgen2";
            case 0x2E:
                //SmartGen2.0
                switch (unit_type) {
                    case 1:
                        return "monitorfile_spcontroller";
                    case 2:
                        return "monitorfile_LC232";
                    default:
                        return "monitorfile_smartgen2";
                }
            case 0x2F:
                //MixIt
                switch (unit_type) {
                    case 2:
                        return "monitorfile_mixit";
                    default:
                        return MONITORFILE_UNKNOWN_DEVICE;
                }
            case 0x30:
                //LC-LCD controller
                switch (unit_type) {
                    case 1:
                        return "monitorfile_lclcd_modular";
                    case 2:
                        return "monitorfile_lclcd_wallmount";
                    default:
                        return MONITORFILE_UNKNOWN_DEVICE;
                }
            default: {
                return MONITORFILE_UNKNOWN_DEVICE;
            }
        }
    }

    /**
     * Sets the shared measurements read by the numeric getPictureId; call it before that overload
     * when the LdmValues overload is not used.
     */
    public static void setLdmMeasurements(LdmValues values) {
        ldmMeasurements = values;
    }
}
