package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUri;

/**
 * Encapsulates a Class10 LogicalMapping, and the actual data value.<br>
 * Also supports turning the data into GENI Class10 Data object byte form.
 */

public class GeniClass10ValueType71 implements GeniClass10Value{

	private final GeniValue mapping;
	private final Class10DataObject data;
	
	/**
	 * Create a Class10 value write by using an existing logical mapping instance. 
	 * @param mapping The mapping to write. 
	 * @param data The data object to write to. Assumed to fit the mapping.
	 */
	public GeniClass10ValueType71( GeniValue mapping, Class10DataObject data ){
		this.mapping = mapping;
		this.data = data;
	}
	
	
	/**
	 * Creates a data object for the specified value. <br>
	 * The data object type is 180 (0B4).
	 * 
	 * @param dev The device whose mapping registry holds the URI.
	 * @param uri The URI of this value. 
	 * @param subid Stored in byte 0, and subid + 1 in byte 1.
	 * @param geniAddress The GENI address, stored in byte 2.
	 * @param isRadio Selects 3 (true) or 2 (false) for byte 3.
	 */
	public GeniClass10ValueType71(GeniDevice dev, LdmUri uri, int subid, int geniAddress, boolean isRadio ) {
		// Look up the mapping 
		// - the mapping is used for the getModelNode method and also for the DataObject id.
		this.mapping = (GeniValue)dev.getGeniLogicalMappingRegistry().getNode(uri);

		// Create a DataObject instance, fill in the address stuff
		this.data = makeDataObject( mapping );
		// Type 180 with length 4 matches the four data byte slots filled below.
		data.setObjectType(180);
		data.setObjectVersion(1);
		data.setObjectLength(4);

		// The actual data content is stored in the 4 bytes
		byte[] data_bytes = data.getObjectDataBytes();
		// Each slot keeps only the low 8 bits; for example subid 255 stores 0xFF in byte 0 and
		// 0x00 in byte 1, because 256 wraps to 0.
		data_bytes[0] = (byte)subid;     
	    data_bytes[1] = (byte)(subid + 1);
	    data_bytes[2] = (byte)geniAddress;
	    data_bytes[3] = (byte)(isRadio ? 3 : 2);
	}


	/**
	 * The data object is used for ID, and for knowing the data object byte size.
	 */
	private static Class10DataObject makeDataObject(GeniValue mapping) {
		// Only Class10 addresses are accepted; any other address type makes this cast throw
		// ClassCastException.
		GeniValueAddressClass10 valueAddress = (GeniValueAddressClass10)mapping.getValueAddress();
		return new Class10DataObject(valueAddress.dataId,valueAddress.getFirstSubId());
	}
	
	public int getGeniAddress(){
		// The 0xff mask returns addresses above 127 as positive values, so a stored byte of -56
		// comes back as 200.
		return data.getObjectDataBytes()[2] & 0xff; // From byte slot 2.
	}


	@Override
	public LdmNode getModelNode() {
		return mapping;
	}


	@Override
	public byte[] writeAsBytes() {		
		return data.writeAsBytes();
	}
	
}
