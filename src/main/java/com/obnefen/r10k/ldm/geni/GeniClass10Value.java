package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmValue;

/**
 * Interface for class 10 values.
 */
public interface GeniClass10Value extends LdmValue {
	
	/**
	 * Write the raw bytes for this message.
	 * @return array of bytes
	 */
	byte[] writeAsBytes();

}
