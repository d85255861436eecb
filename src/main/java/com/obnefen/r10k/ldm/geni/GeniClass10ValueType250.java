/*
 * Wraps a class-10 data object whose first byte is a bit field and exposes single bits of that
 * byte. Writing hands back the wrapped object's own encoding.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmNode;

public class GeniClass10ValueType250 implements GeniClass10Value {
    private final GeniValue mapping;
    private final Class10DataObject data;
    private final GeniDevice geniDevice;

    public GeniClass10ValueType250(GeniDevice geniDevice, GeniValue mapping, Class10DataObject data) {
        this.mapping = mapping;
        this.data = data;
        this.geniDevice = geniDevice;
    }

    @Override
    public LdmNode getModelNode() {
        return this.mapping;
    }

    @Override
    public byte[] writeAsBytes() {
        return this.data.writeAsBytes();
    }

    // Getters
    public int GroundFosEyeBit(int val)
    {
       // Shifts byte 0 right by val and masks the result, so val 3 on 0x0A gives 1.
       return  (this.data.getUINT8(0) >> (val )) & 1;
    }
}
