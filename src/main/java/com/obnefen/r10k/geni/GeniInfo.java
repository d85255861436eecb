/*
 * Static helpers that test flag bits of the info byte at an offset in a GeniAPDU; the private
 * constructor prevents instances.
 */
package com.obnefen.r10k.geni;

public class GeniInfo {

		// Private constructor!
		//
		private GeniInfo() {
			// Do nothing
		}
		
		/*
		 * Returns the info length field length, either 1 (default) or 4.
		 */
		public static int getInfoLength( GeniAPDU data, int byteOffset ) {
			
			int infoField = data.getDataByte(byteOffset) & 0xFF;
			
			// Bit 0x02 selects the four-byte form, so 0x02 gives 4 and 0x81 gives 1.
			if ( (infoField & 0x02) != 0 ) {
				return 4;
			}
			
			return 1;
		}
		
		
		public static boolean isValueInterpretationAllValued( GeniAPDU data, int byteOffset ) {
			
			int infoField = data.getDataByte(byteOffset) & 0xFF;
			
			return ( (infoField & 0x20) != 0 );
		}

		
		public static boolean isByteOrderLowOrderByte( GeniAPDU data, int byteOffset ) {
			
			int infoField = data.getDataByte(byteOffset) & 0xFF;
			
			return ( (infoField & 0x10) != 0 );
		}
}
