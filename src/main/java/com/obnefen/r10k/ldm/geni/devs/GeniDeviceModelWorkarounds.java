/*
 * Chooses and hosts model-specific adjustments for a polled bus device. create masks the device's
 * family, type and version to their low byte, make picks a subclass by family and type, and the
 * chosen object's setupPrecision configures UnitConversion before the current measures are
 * attached. The caller then invokes the object's hooks around bus traffic: before and after a
 * request set is mapped to telegrams, on each received reply or class 10 telegram, after the
 * initial poll, and when the telegram builder and bus dongle are configured. Most hooks do nothing
 * here. The active defaults turn a network key pincode write into four raw key words, blank the
 * pincode on reads, and mark unit addresses outside 1 to 199 as invalid. The subclasses shown call
 * super first, so these defaults run before their own handling.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniTgmBuilder;
import com.obnefen.r10k.gui.mixit.MIXITFamilyModelWorkarounds;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniMeasure;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniMeasureString;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.dongle.GeniBusDongle;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueBase;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.List;
import java.util.Map;

public class GeniDeviceModelWorkarounds {
    protected int unitFamily;

    protected int unitType;

    protected int unitVersion;

    /**
     * Set only by create, so an instance built directly with the constructor keeps this null.
     */
    protected LdmValues currentMeasures;

    public GeniDeviceModelWorkarounds(int unitFamily, int unitType, int unitVersion) {
        this.unitFamily = unitFamily;
        this.unitType = unitType;
        this.unitVersion = unitVersion;
    }

    /**
     * Each id is masked with 0xff so that a negative byte-sized value, such as -1, becomes 255
     * before the family and type comparisons.
     */
    public static GeniDeviceModelWorkarounds create(GeniDevice device,
            LdmValues currentMeasures) {
        GeniDeviceModelWorkarounds workarounds = make(device.getUnit_familiy() & 0xff,
                device.getUnit_type() & 0xff, device.getUnit_version() & 0xff);
        // setupPrecision is overridable, so this call also runs any subclass additions after the
        // defaults. It must run after make has picked the class.
        workarounds.setupPrecision();
        workarounds.currentMeasures = currentMeasures;
        return workarounds;
    }
    
    /**
     * The default precision is set up first, and the family-specific set ups are applied on top of
     * it. The families tested are distinct, so at most one family branch runs. The family 2 branch
     * runs only for type 7.
     */
    protected void setupPrecision() {
        // Set up default UnitConversion precision
        UnitConversion.setupDefaultPrecision();
        if ((unitFamily == 2) && (unitType == 7)) {
            UnitConversion.setupPrecisionForSaver();
        }
        if (unitFamily == 7) {
            UnitConversion.setupMP204Precision();
        }
        if (unitFamily == 17) {
        	UnitConversion.setupMultiEPrecision();
        }
        if (unitFamily == 26) {
        	UnitConversion.setupCU36xPrecision();
        }
        if (unitFamily == 48) {
        	UnitConversion.setupLCLCDPrecision();
        }
        if (unitFamily == 55) {
            UnitConversion.setupROLINKPrecision();
        }
        if (unitFamily == 46) {
            UnitConversion.setupSPPrecision();
        }
    }

    /**
     * Families and types not listed fall back to the base class. This includes family 1 with types
     * other than 10 or 11 and family 6 with types other than 1 or 2. For example, family 2 type 5
     * gets MGEFamilyModelWorkarounds, but family 2 type 2 gets HM2MK2Workarounds.
     */
    private static GeniDeviceModelWorkarounds make(int unitFamily, int unitType, int unitVersion) {
        if (unitFamily == 1) {
            if (unitType == 10 || unitType == 11) {
                return new RedwolfWorkarounds(unitFamily, unitType, unitVersion);
            }
        } else if (unitFamily == 2) {
            if (unitType == 2) {
                return new HM2MK2Workarounds(unitFamily, unitType, unitVersion);
            } else if (unitType == 7) {
                return new SaVerFamilyModelWorkarounds(unitFamily, unitType, unitVersion);
            } else {
                return new MGEFamilyModelWorkarounds(unitFamily, unitType, unitVersion);
            }
        } else if (unitFamily == 3) {
            return new CU3Workarounds(unitFamily, unitType, unitVersion);
        } else if (unitFamily == 6) {
            if (unitType == 1) {
                return new CU300Workarounds(unitFamily, unitType, unitVersion);
            } else if (unitType == 2) {
                return new CU301Workarounds(unitFamily, unitType, unitVersion);
            }
        } else if (unitFamily == 17) {
        	return new MGEFamilyModelWorkarounds(unitFamily, unitType, unitVersion);
        } else if (unitFamily == 19) {
            return new IO351Workarounds(unitFamily, unitType, unitVersion);
        } else if (unitFamily == 28) {
            return new SEGWorkarounds(unitFamily, unitType, unitVersion);
        } else if (unitFamily == 38) {
            return new RedwolfWorkarounds(unitFamily, unitType, unitVersion);
        } else if (unitFamily == 39) {
            return new SaVerFamilyModelWorkarounds(unitFamily, unitType, unitVersion);
        } else if (unitFamily == 47) {
        	return new MIXITFamilyModelWorkarounds(unitFamily, unitType, unitVersion);
        }
        return new GeniDeviceModelWorkarounds(unitFamily, unitType, unitVersion);
    }

    public boolean skipMappingOfUri(LdmValueBase mapping) {
        return false;
    }

    public void configureGeniTgmBuilder(GeniTgmBuilder tgmBuilder) {
    }

    /**
     * Runs before the request set is turned into telegrams, so the pincode entry can be swapped
     * for raw key writes first.
     */
    public void sendRequestSetBeforeMapping(GeniDevice device, LdmRequestSet reqSet) {
        handleRadioKeyUsingPincode(device, reqSet);
    }

    /**
     * Looks for a pincode entry in the to-do list and replaces it with four raw writes of the key
     * derived from its parameter value. At most one pincode entry is handled.
     */
    protected void handleRadioKeyUsingPincode(GeniDevice device, LdmRequestSet reqSet) {
        for (Object g : reqSet.getToDoList()) {
            if (LdmUris.GENIAIR_NWK_KEY_PINCODE.equals(g) ) {
                // The pincode URI itself is taken out of the work list, and only the derived key
                // words below are written in its place.
                reqSet.getToDoList().remove(g);
                //bind the 16 byte key to the password
                byte[] key = DongleRadioKeyStorage.makeKeyFromPassword(reqSet.getParameterMap().get(g).toString());
                
                // write the key as four 32-bit words, byte order reversed
                for(int i = 0; i < 4; i++) {
                    long v = 0;

                    for (int j = 0; j < 4; j++) {
                        // Each word takes bytes in reverse order. For i = 0, j runs over key[15],
                        // key[14], key[13] and key[12], giving key[15]<<24 | key[14]<<16 |
                        // key[13]<<8 | key[12]. Word 3 is built the same way from key[3] down to
                        // key[0]. The & 0xff stops sign extension, and the long keeps the 32-bit
                        // word non-negative.
                        v = (v << 8) | (key[(3-i) * 4 + (3-j)] & 0xff);
                    }
                
                    reqSet.setRawBits(new LdmUriImpl("/Radio/geniair_nwk_key/" + i), v);
                }
                // This leaves the loop right after the list was changed under its iterator, so
                // iteration never continues over the modified list.
                break;
            }
        }
    }

    public boolean handlePollWorkaround(GeniDevice geniDevice, LdmUri ldmUri,
            Map<GeniDevice, List<GeniTelegram>> dev_tgm) {

        return false;
    }

    public LdmValues onInitialPollCompleted(GeniDevice device, LdmValues currentMeasures) {
        return null;
    }

    /**
     * Reply and class 10 telegrams get the same two checks, in the same order.
     */
    public void receivedTelegram(GeniDevice device, GeniTelegram request,
            GeniTelegram reply, LdmValues newMeasures, LdmValues previousMeasures) {
        handleUnitAddressOutOfRange(device, newMeasures);
        handleRadioKeyUsingPincodePoll(device, newMeasures);
    }

    public void receivedClass10Telegram(GeniDevice device, GeniTelegram request, LdmValues newMeasures,
            LdmValues currentMeasures) {
        handleUnitAddressOutOfRange(device, newMeasures);
        handleRadioKeyUsingPincodePoll(device, newMeasures);
    }

    private void handleRadioKeyUsingPincodePoll(GeniDevice device, LdmValues newMeasures) {
        /*
         * Handle "password set" status of radio key.
         * 
         * The actual value of the key bound to the password is not displayed; an empty string is shown instead.
         */
        LdmMeasure msr = newMeasures.getMeasure(LdmUris.GENIAIR_NWK_KEY_PINCODE);
        if (msr != null) {
            // The new string measure reuses the read measure's model node, so it stays bound to
            // the same value while carrying only an empty string.
            GeniValue modelNode = (GeniValue) msr.getModelNode();
            GeniMeasure newmeasure = new GeniMeasureString(device, modelNode, GeniInfoUnit.STRING, "");
            newMeasures.put(LdmUris.GENIAIR_NWK_KEY_PINCODE, newmeasure);
        }
    }

    protected void handleUnitAddressOutOfRange(GeniDevice device, LdmValues newMeasures) {
        /*
         * Handle unit address outside valid range 1-199 by marking the measure as invalid.
         */
        if (newMeasures.containsKey(LdmUris.UNITADDRESS)) {
            LdmMeasure msr = newMeasures.getMeasure(LdmUris.UNITADDRESS);
            if (msr instanceof GeniMeasureInteger) {
                // The scaled value is truncated to int. For example, 0 or 200 gets marked invalid,
                // while 1 and 199 are kept.
                int unitAddress = (int) msr.getScaledValue();
                if (unitAddress < 1 || 199 < unitAddress) {
                    // A copy of the measure with INVALID info replaces the original under the same
                    // URI.
                    newMeasures.put(LdmUris.UNITADDRESS, new GeniMeasureInteger((GeniMeasureInteger) msr, GeniInfoUnit.INVALID));
                }
            }
        }
    }

    public boolean replayLogIgnoreCommand(int cmd) {
        return false;
    }

    /**
     * The first matching branch sets the pause and returns. Family 1 types 10 or 11 get 600,
     * family 7 gets 1000, and every other case, family 28 included, gets 500.
     */
    public void configureGeniBusDongle(GeniBusDongle<GeniDeviceAddress, GeniDevice> dongle) {
        if (unitFamily == 1 && (unitType == 10 || unitType == 11)) {
            dongle.setAfterSetSendPause(600);
            return;
        }
        if (unitFamily == 2) {
            dongle.setAfterSetSendPause(500);
            return;
        }

        if (unitFamily == 7) {
            dongle.setAfterSetSendPause(1000);
            return;
        }
        if (unitFamily == 28) {
            dongle.setAfterSetSendPause(500);
            return;
        } else {
            dongle.setAfterSetSendPause(500);
            return;
        }
    }

    /**
     * Prefers the value from the current telegram and falls back to the previous snapshot.
     * previousMeasures must be non-null whenever the new values lack the URI. The result is null
     * if neither set holds it.
     */
    protected static LdmMeasure getLastestMeasure(LdmValues newMeasures, LdmValues previousMeasures, LdmUri ldmUri) {
        LdmMeasure lastestMeasure = newMeasures.getMeasure(ldmUri);
        if (lastestMeasure == null) {
            lastestMeasure = previousMeasures.getMeasure(ldmUri);
        }
        return lastestMeasure;
    }

    /**
     * Only acts when the latest measure, new or previous, is a GeniMeasureInteger. It changes the
     * static info on the model node itself, not just on this measure, and stores the rebuilt
     * measure in newMeasures under that node.
     */
    protected void replaceInfoForMeasure(GeniDevice device, LdmValues newMeasures, LdmValues previousMeasures, GeniInfoUnit info, LdmUri uri) {
        GeniMeasure lastestMeasure = (GeniMeasure) newMeasures.getMeasure(uri);
        if (lastestMeasure == null) {
            lastestMeasure = (GeniMeasure) previousMeasures.getMeasure(uri);
        }
        if (lastestMeasure instanceof GeniMeasureInteger) {
            GeniMeasureInteger msInt = (GeniMeasureInteger) lastestMeasure;
            GeniValue modelNode = (GeniValue) lastestMeasure.getModelNode();
            modelNode.setStaticInfo(info);
            newMeasures.put(modelNode, new GeniMeasureInteger(msInt, modelNode, info));
        }
    }

    /**
     * No-op by default. Overriders receive the already mapped telegrams and may add to or reorder
     * the list.
     */
    public void sendRequestSetAfterMapping(GeniDevice device,
            LdmRequestSet reqSet, List<GeniTelegram> telegrams) {
    }
}
