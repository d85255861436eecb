/*
 * Holds a class-10 object that is either a received object wrapped as it is or one built here for
 * sending with type 363, version 1 and a 4-byte length. getGeniAddress reads the fourth data byte,
 * and writeAsBytes returns the data object's own encoding.
 */
package com.obnefen.r10k.ldm.geni;

import android.util.Log;

import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUri;

public class GeniClass10ValueType363 implements GeniClass10Value {
    private static final String TAG = "GeniClass10ValueType363";
    private final GeniValue mapping;
    private final Class10DataObject data;

    // Local mapping
    public GeniClass10ValueType363(GeniValue mapping, Class10DataObject data){
        Log.d(TAG, "GeniClass10ValueType363 ");
        this.mapping = mapping;
        this.data = data;
    }

    // Sender

    public GeniClass10ValueType363(GeniDevice geniDevice, LdmUri valueUri,int highByteNumberSetup1, int lowByteNumberSetup1, boolean PUGreceiveAll) {

        Log.d(TAG, "GeniClass10ValueType363 ");
        // Resolves the mapping from the device's logical registry by URI, and the cast requires
        // that node to be a GeniValue.
        this.mapping = (GeniValue) geniDevice.getGeniLogicalMappingRegistry().getNode(valueUri);
        this.data = makeDataObject(mapping);
        this.data.setObjectType(363); // Object type

        this.data.setObjectVersion(1); // Object version

        this.data.setObjectLength(4); // Object Length
        this.data.getObjectDataBytes(); // Object Data
    }

    /**
     * Make a new data object for this value
     *
     * @param mapping The mapping of this value
     * @return A data object for this value
     */
    private static Class10DataObject makeDataObject(GeniValue mapping)
    {
        Log.d(TAG, "GeniClass10ValueType363 ");
        GeniValueAddressClass10 valueAddress = (GeniValueAddressClass10) mapping.getValueAddress();
        // Addresses the new object by the mapping's data ID and first sub-ID, and the cast
        // requires a class-10 value address.
        return new Class10DataObject(valueAddress.dataId, valueAddress.getFirstSubId());
    }

    public int getGeniAddress(){
        Log.d(TAG, "GeniClass10ValueType363 ");
        // Masks the byte to 0..255, so a byte of 0xF0 gives 240 and not -16.
        return 0xFF & this.data.getObjectDataBytes()[3];
    }

    @Override
    public LdmNode getModelNode() {
        Log.d(TAG, "GeniClass10ValueType363 ");
        return this.mapping;
    }


    @Override
    public byte[] writeAsBytes() {
        Log.d(TAG, "GeniClass10ValueType363 ");
        return this.data.writeAsBytes();
    }
}
