/*
 * Builds and reads a type 90 class 10 data object for the GeniValue node that an LdmUri resolves
 * to in the device's registry. The string and float constructors pack a 32-bit value big-endian
 * into data bytes 1 to 4 after a zero byte 0. The level-control readers then pull single bits or
 * decimal values out of that data object at a given offset.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUri;

public class GeniClass10ValueType90  implements GeniClass10Value{
	
	private final GeniValue mapping;
	private final Class10DataObject data;
	
	public GeniClass10ValueType90(GeniValue mapping, Class10DataObject data) {
		this.mapping = mapping;
		this.data = data;
	}
	public GeniClass10ValueType90(GeniDevice device,LdmUri uri,String value) {
		
		this.mapping = (GeniValue)device.getGeniLogicalMappingRegistry().getNode(uri);
		
		this.data = makeDataObject(mapping);
		data.setObjectType(90);
		data.setObjectVersion(0);
		data.setObjectLength(32);
		
		byte[] dst=data.getObjectDataBytes();//bytearray je beregnet til 8bits ad gangen
		
		// Unlike the type 243 parser, this one accepts the full unsigned 32-bit range.
		int variable=HexToInt(value);
		
		dst[4] = (byte)((variable >>  0) & 0xff);
		dst[3] = (byte)((variable >>  8) & 0xff);
		dst[2] = (byte)((variable >> 16) & 0xff);
		dst[1] = (byte)((variable >> 24) & 0xff);
		dst[0] = (byte)0;
	}
	
	public GeniClass10ValueType90(GeniDevice device,LdmUri uri,float value) {
		
		this.mapping = (GeniValue)device.getGeniLogicalMappingRegistry().getNode(uri);
		
		this.data = makeDataObject(mapping);
		data.setObjectType(90);
		data.setObjectVersion(0);
		data.setObjectLength(32);
		
		byte[] dst=data.getObjectDataBytes();//bytearray je beregnet til 8bits ad gangen
		
		int variable=Float.floatToIntBits(value);
		
		dst[4] = (byte)((variable >>  0) & 0xff);
		dst[3] = (byte)((variable >>  8) & 0xff);
		dst[2] = (byte)((variable >> 16) & 0xff);
		dst[1] = (byte)((variable >> 24) & 0xff);
		dst[0] = (byte)0;
	}
	
	
	private static Class10DataObject makeDataObject(GeniValue value) {
	 	GeniValueAddressClass10 addr = (GeniValueAddressClass10) value.getValueAddress();
		return new Class10DataObject(addr.dataId, addr.getFirstSubId());
	}
	
	public int getGeniAddress() {
		
		return ((int)data.getObjectDataBytes()[3]&0xFF);
	}
	
	@Override
	public LdmNode getModelNode() {
		return mapping;
	}
	
	@Override
	public byte[] writeAsBytes() {
		return data.writeAsBytes();
	}
	
	
	 /**
	  * Reads a 16-bit word at offset mask and returns bit index of it. For the word 0x0005, index
	  * 2 gives 1 and index 1 gives 0.
	  */
	 public int LevelControlBit (int mask, int index){
		 int variabel=data.getUINT16(mask);
		return (variabel >> index) & 0x01;
	 }
	
	/**
	 * A length of 4 reads the word as float bits. A length of 2 returns the raw unsigned 16-bit
	 * value. Any other length gives 0.
	 */
	public double getLevelControlDecimal(int mask,int index, int length) {
		if ( length == 4) {
			int variabel=data.getUINT32(mask);
			return	 scaledValue( variabel  );

		}
		else if (length == 2) {
			return data.getUINT16(mask);
		}
		return 0;
	}

	public int HexToInt(String hex){
		
		int i = 0;
		
		try
		{
			// Hex is parsed as a long first, so "FFFFFFFF" passes the range check and the cast
			// turns it into -1, which keeps the same bit pattern. Failures are logged and give 0.
			long l = Long.parseLong(hex,16);
			if (l < Integer.MIN_VALUE || l > 0xffffffffL)
				throw new NumberFormatException(hex);
			i = (int) l;
		}
		catch (NumberFormatException e)
		{
			Log.e("Error", e.getMessage());
		}
		return i;
	}
	public double scaledValue(int valueAddress) {
	
    	// Widens the reinterpreted float to double, so 0x3F800000 gives 1.0.
    	return (double) Float.intBitsToFloat( valueAddress );
	}
	

}
