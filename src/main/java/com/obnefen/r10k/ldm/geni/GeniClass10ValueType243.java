/*
 * Builds and reads a type 243 class 10 data object tied to the GeniValue node that an LdmUri
 * resolves to in the device's logical mapping registry. The constructors that take a hex string or
 * a float write that value big-endian into data bytes 1 to 4, with byte 0 set to zero. The
 * accessors read bytes back from the same data object, and writeAsBytes hands it on for sending.
 */
package com.obnefen.r10k.ldm.geni;

import android.util.Log;

import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUri;

public class GeniClass10ValueType243  implements GeniClass10Value{
	
	private final GeniValue mapping;
	private final Class10DataObject data;
	private GeniDevice device;
	
	public GeniClass10ValueType243(GeniDevice device,GeniValue mapping, Class10DataObject data) {
		this.mapping = mapping;
		this.data = data;
		this.device=device;
	}
	public GeniClass10ValueType243(GeniDevice device,LdmUri uri,String value) {
		
		// The cast assumes the URI resolves to a GeniValue node, and makeDataObject assumes its
		// address is a GeniValueAddressClass10.
		this.mapping = (GeniValue)device.getGeniLogicalMappingRegistry().getNode(uri);
		
		this.data = makeDataObject(mapping);
		data.setObjectType(243);
		data.setObjectVersion(0);
		data.setObjectLength(32);
		
		byte[] dst=data.getObjectDataBytes();//bytearray je beregnet til 8bits ad gangen
		
		// Text that fails to parse is logged and stored as 0. Integer.valueOf also rejects
		// anything above 7FFFFFFF, such as "FFFFFFFF".
		int variable=HexToInt(value);
		
		// For "1A2B" the int is 0x00001A2B, so the bytes become {0, 0, 0, 0x1A, 0x2B}.
		dst[4] = (byte)((variable >>  0) & 0xff);
		dst[3] = (byte)((variable >>  8) & 0xff);
		dst[2] = (byte)((variable >> 16) & 0xff);
		dst[1] = (byte)((variable >> 24) & 0xff);
		dst[0] = (byte)0;
	}
	
	public GeniClass10ValueType243(GeniDevice device,LdmUri uri,float value) {
		
		this.mapping = (GeniValue)device.getGeniLogicalMappingRegistry().getNode(uri);
		
		this.data = makeDataObject(mapping);
		data.setObjectType(243);
		data.setObjectVersion(0);
		data.setObjectLength(32);
		
		byte[] dst=data.getObjectDataBytes();//bytearray je beregnet til 8bits ad gangen
		
		// The raw IEEE bits are stored, so 1.0f becomes 0x3F800000 and the bytes become {0, 0x3F,
		// 0x80, 0, 0}.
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
		
		// Reads byte 3 as unsigned, which is bits 8 to 15 of the stored int. For 0x1A2B it returns
		// 26.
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
	
	
	public int getU8(int index){
		return data.getUINT8(index);
	}
	
	
	public int getFaultLogEntryFloat(int index){
		// Returns the raw 32-bit pattern. Pass it through scaledValue to get the float back.
		return data.getUINT32(index);
	}

	public int HexToInt(String hex){
		
		int i = 0;
		
		try
		{
			i = Integer.valueOf(hex,16);
		}
		catch (NumberFormatException e)
		{
			Log.e("Error", e.getMessage());
		}
		return i;
		
	}

public float scaledValue(int valueAddress) {
    	
		
		// Reinterprets the bits, so 0x3F800000 gives 1.0f.
		float i=Float.intBitsToFloat( valueAddress ); 
		
    	return i ;
	}

}
