package com.obnefen.r10k.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmUtils;

/**
 * Limits on the telegram length and on the number of items written in one
 * telegram, decided by unit family and type.
 */
public class GeniTelegramLimits {

	/**
	 * Max length specifier in request message.
	 */
	private int maxTelegramLengthSpecififer;
	
	/**
	 * Indexed by data class 0..19; any other class makes getMaxItemWrite throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] maxItemWriteAncient = new int[] { 0, 0, 0, 3, 2, 2, 0, 0, 0, 0, 0, 0, 6, 6, 0, 6, 0, 0, 0, 0 };
	private int[] maxItemWriteModern = new int[] { 0, 0, 0, 15, 15, 15, 0, 1, 0, 0, 1, 0, 15, 15, 0, 15, 15, 0, 0, 0 };
	
	/**
	 * Max setpoint values that can be sent in a telegram.
	 * Indexed by the dataclass
	 */
	private int[] maxItemWrite;
	
	public GeniTelegramLimits(boolean isRadio,
			int coarseInverterType,
			int fineGrainedTypeVersion) {
		
		maxTelegramLengthSpecififer = decideMaxTelegramLength(isRadio,
				coarseInverterType,
				fineGrainedTypeVersion);
		
		maxItemWrite = decideMaxItemWrite(isRadio,
				coarseInverterType,
				fineGrainedTypeVersion);
		
		Log.i("GeniTelegramLimits", "Using telegram length limit: " + maxTelegramLengthSpecififer);
	}
	
	private int[] decideMaxItemWrite(boolean isRadio,
			int coarseInverterType,
			int fineGrainedTypeVersion) {
		
		// Modern limits apply only to type 0x01 from version 10 and to type 0x02 from version 7;
		// every other unit gets the ancient table.
		switch(coarseInverterType) {
		case 0x01:
			if( fineGrainedTypeVersion >= 10 ){
				return maxItemWriteModern;
			} else {
				return maxItemWriteAncient;
			}
			
		case 0x02:
			if( fineGrainedTypeVersion >= 7 ){
				return maxItemWriteModern;
			} else {
				return maxItemWriteAncient;
			}
			
		default:
			return maxItemWriteAncient;
		}
	}

	/**
	 * @return The max length specifier of a telegram: 0x3C for newer units, 0x30 or 0x18 for older ones.
	 */
	private int decideMaxTelegramLength(boolean isRadio,
			int coarseInverterType,
			int fineGrainedTypeVersion) {
		
		// GEP40 products get 0x3C before the type switch is consulted.
		if (LdmUtils.isGEP40Product(coarseInverterType, fineGrainedTypeVersion)) {
			return 0x3C;
		}
		
		switch(coarseInverterType) {
		
		case 0x01:
			if( fineGrainedTypeVersion >= 10 ){
				return 0x3C;
			} else {
				return 0x30;
			}
			
		// Unlike decideMaxItemWrite, type 0x02 gets the longer limit from version 4.
		case 0x02:
			if( fineGrainedTypeVersion <= 3 ){
				return 0x30;
			} else {
				return 0x3C;
			}
			
		case 0x11: 
		case 0x13:
			return 0x3C;
			
		case 0x1C:
			return 0x18;
		
		case 0x26:
		case 0x27:
			return 0x3C;  // 60
			
		default:
			return 0x30;
		}
	}
	

	/**
	 * Will return the max amount of items that can be written in one telegram, using the 'set' function
	 */
	public int getMaxItemWrite(int dataclass) {
		return maxItemWrite[dataclass];
	}
	
	/**
	 * @return Max length specifier in request message.
	 */
	public int getMaxTelegramLengthSpecififer() {
		return maxTelegramLengthSpecififer;
	}
}
