/*
 * Wraps a class-10 data object that is either received from a device or built here for sending.
 * Each sender constructor resolves the mapping by URI and creates an object addressed by the
 * mapping's data ID and first sub-ID. It then sets the type, version and length, and fills the
 * data bytes last, so those writes rely on getObjectDataBytes giving a buffer of at least the
 * length just set. The getters read big-endian fields at fixed byte offsets and turn 32-bit fields
 * into floats by reinterpreting their bits.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUri;

public class GeniClass10ValueType47 implements GeniClass10Value {
    private GeniValue mapping;
    private Class10DataObject data;

    // Local mapping
    public GeniClass10ValueType47(GeniValue mapping, Class10DataObject data){
        this.mapping = mapping;
        this.data = data;
    }

    // Sender
    public GeniClass10ValueType47(GeniDevice geniDevice, LdmUri valueUri,float q_setpoint,float pv_setHigher, int control_mode) {

        this.mapping = (GeniValue)
                geniDevice.getGeniLogicalMappingRegistry().getNode(valueUri);

        this.data = makeDataObject(mapping);

        this.data.setObjectType(223); // Object type

        this.data.setObjectVersion(1); // Object version

        this.data.setObjectLength(9); // Object Length

        byte[] bs = data.getObjectDataBytes(); // Object Data
        // Floats are stored big-endian by their IEEE bits, so 1.0f (0x3F800000) fills bytes 0..3
        // with 3F 80 00 00, and pv_setHigher fills bytes 4..7 the same way.
        int var = Float.floatToIntBits(q_setpoint);
        bs[3] = (byte)(var&0xFF);
        bs[2] = (byte)((var>>8)&0xFF);
        bs[1] = (byte)((var>>16)&0xFF);
        bs[0] = (byte)((var>>24)&0xFF);

        var = Float.floatToIntBits(pv_setHigher);
        bs[7] = (byte)(var&0xFF);
        bs[6] = (byte)((var>>8)&0xFF);
        bs[5] = (byte)((var>>16)&0xFF);
        bs[4] = (byte)((var>>24)&0xFF);

        // Only the low 8 bits of the control mode are sent.
        bs[8] = (byte)(control_mode & 0xFF);

    }

    // Sender
    public GeniClass10ValueType47(GeniDevice geniDevice, LdmUri valueUri,int MRA_NTW_fast) {

        this.mapping = (GeniValue)
                geniDevice.getGeniLogicalMappingRegistry().getNode(valueUri);

        this.data = makeDataObject(mapping);

        this.data.setObjectType(225); // Object type

        this.data.setObjectVersion(1); // Object version

        this.data.setObjectLength(1); // Object Length


        byte[] bs = data.getObjectDataBytes(); // Object Data
        // Any value other than 1 stores 0, so an argument of 2 is sent as false.
        if(MRA_NTW_fast == 1)
            bs[0] = (byte)(1 & MRA_NTW_fast); // bit-0 => true
        else
        bs[0] = (byte)(0 & MRA_NTW_fast); // bit-0 => false

    }

    // Sender
    public GeniClass10ValueType47(GeniDevice geniDevice, LdmUri valueUri,int PowerOn, int var) {

        // With a null device nothing is built, and mapping and data stay null.
        if(geniDevice != null) {
            this.mapping = (GeniValue)
                    geniDevice.getGeniLogicalMappingRegistry().getNode(valueUri);

            this.data = makeDataObject(mapping);

            this.data.setObjectType(278); // Object type

            this.data.setObjectVersion(1); // Object version

            this.data.setObjectLength(1); // Object Length

            byte[] bs = data.getObjectDataBytes(); // Object Data
            if (PowerOn == 1)
                bs[0] = (byte) (1 & PowerOn); // bit-0 => true
            else
                bs[0] = (byte) (0 & PowerOn); // bit-0 => false

        }

    }


    /**
     * Builds a type 48, version 49 object with a 13-byte length and writes no data bytes.
     */
    public GeniClass10ValueType47(GeniDevice geniDevice, LdmUri valueUri) {
        this.mapping = (GeniValue)
                geniDevice.getGeniLogicalMappingRegistry().getNode(valueUri);

        this.data = makeDataObject(mapping);

        this.data.setObjectType(48); // Object type

        this.data.setObjectVersion(49); // Object version

        this.data.setObjectLength(13); // Object Length


    }

    /**
     * Make a new data object for this value
     *
     * @param mapping The mapping of this value
     * @return A data object for this value
     */
    private static Class10DataObject makeDataObject(GeniValue mapping)
    {
        GeniValueAddressClass10 valueAddress = (GeniValueAddressClass10) mapping.getValueAddress();
        return new Class10DataObject(valueAddress.dataId, valueAddress.getFirstSubId());
    }

    // Getters
    public int getNumberOfParameters(){
        // Reads a 32-bit value that starts at byte 2.
        int
                number_dutypoint_array
        = data.getUINT32(2);

        return number_dutypoint_array;
    }


    @Override
    public LdmNode getModelNode() {
        return this.mapping;
    }

    @Override
    public byte[] writeAsBytes() {
        return this.data.writeAsBytes();
    }

    /**
     * The getters at offsets 0..24 in steps of 4 follow one layout. The user getters reread
     * offsets 0 and 4, and the offset-9 getter and the status byte at offset 8 follow another
     * layout, so only the set that matches the received object is meaningful.
     */
    public double getH_duty_point_min () { return scaledValue32(data.getUINT32(0)); }
    public double getH_duty_point_max () { return scaledValue32(data.getUINT32(4)); }

    public double getQ_duty_point_min (){ return scaledValue32(data.getUINT32(8)); }
    public double getQ_duty_point_max (){ return scaledValue32(data.getUINT32(12)); }
    public double getQ_at_h_duty_point_max() { return scaledValue32(data.getUINT32(16)); }
    public double getH_setpoint_min (){ return scaledValue32(data.getUINT32(20)); }
    public double getH_duty_point_max_at_q_duty_point_min() { return scaledValue32(data.getUINT32(24)); }

    public double getQ_duty_point_user (){ return scaledValue32(data.getUINT32(0)); }
    public double getH_duty_point_user (){ return scaledValue32(data.getUINT32(4)); }
    public double getH_setpoint_calculated_at_q_duty_point_min (){ return scaledValue32(data.getUINT32(9)); }

    /**
     * Reinterprets the int bits as a float, so 0xBF800000 gives -1.0.
     */
    public  double scaledValue32 (int ubitVal)
    {
        return  Float.intBitsToFloat(ubitVal);
    }
    /**
     * Reads the single byte at offset 8.
     */
    public int getCalculationStatus(){ return data.getUINT8(8);}

}
