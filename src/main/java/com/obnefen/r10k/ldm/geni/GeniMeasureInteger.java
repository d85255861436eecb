/*
 * Measure backed by one integer raw value, scaled once at construction through GeniInfoUnit and
 * then fixed. Constructors build from bytes, from a long with or without scaling, or by reusing
 * another measure's raw value under a new mapping or info.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.impl.BitMathUtils;

public class GeniMeasureInteger extends GeniMeasure {
    private final int rawValue;
    private final double scaledValue;

    public GeniMeasureInteger(GeniDevice device, GeniValue mapping, GeniInfoUnit info, byte[] value) {
        super(device, mapping, info);

        long longValue = BitMathUtils.toLong(value); // expensive conversion done once
        GeniValueAddress valueAddress = mapping.getValueAddress();

        // The cast keeps the low 32 bits of the long.
        this.rawValue = (int) longValue;
        // The byte length comes from the received array here, not from the mapped address as in
        // the other constructors.
        this.scaledValue = info.asValue(rawValue, value.length, valueAddress.getDataClass());
    }

    public GeniMeasureInteger(GeniDevice device, GeniValue mapping, GeniInfoUnit info, long longValue) {
        super(device, mapping, info);
        this.rawValue = (int) longValue;
        GeniValueAddress valueAddress = mapping.getValueAddress();
        this.scaledValue = info.asValue(rawValue, mapping.getValueAddress().getByteLength(), valueAddress.getDataClass());
    }

    public GeniMeasureInteger(GeniDevice device, GeniValue mapping, long longValue) {
        super(device, mapping, GeniInfoUnit.UNSCALED_VI_1);
        this.rawValue = (int) longValue;
        // The raw value is treated as unsigned 32 bits, so -1 becomes 4294967295.0.
        this.scaledValue = rawValue & 0xFFFFFFFFL;
    }

    public GeniMeasureInteger(GeniMeasureInteger valueFrom, GeniValue newMapping, GeniInfoUnit info) {
        super(valueFrom.device, newMapping, info);
        GeniValueAddress valueAddress = newMapping.getValueAddress();
        int nibbleLength = newMapping.getValueAddress().getByteLength();
        // Keeps the raw value but scales it again with the new mapping and info.
        this.rawValue = valueFrom.rawValue;
        this.scaledValue = info.asValue(rawValue, nibbleLength, valueAddress.getDataClass());
    }

    public GeniMeasureInteger(GeniMeasureInteger valueFrom, GeniValue newMapping) {
        this(valueFrom, newMapping, valueFrom.info);
    }

    public GeniMeasureInteger(GeniMeasureInteger valueFrom, GeniInfoUnit newInfo) {
        this(valueFrom, valueFrom.mapping, newInfo);
    }

    /**
     * Note: Returns a SCALED value. To calculate the actual returned value,
     * multiply with metricLdmMeasureUnit.
     */
    @Override
    public double getScaledValue() {
        return scaledValue;
    }

    @Override
    public boolean isIntegerOnly() {
        GeniValueAddress valueAddress = mapping.getValueAddress();
        int nibbleLength = valueAddress.getByteLength();
        int dataClass = valueAddress.getDataClass();
        // Integer-only when one raw step moves the scaled value by 1 within 0.00001; a step of 0.1
        // gives false.
        double d0 = info.asValue(0, nibbleLength, dataClass);
        double d1 = info.asValue(1, nibbleLength, dataClass);
        final double epsilon = 0.00001;
        if (Math.abs(d1 - d0 - 1) < epsilon) {
            return true;
        }

        return false;
    }

    @Override
    public LdmOptionValue getLdmOptionValue() {
        // Options are matched against the raw value, not the scaled one.
        return getLdmOptionValueImpl(rawValue);
    }

    public String toString() {
        return super.toString() + " rawValue=" + rawValue;
    }

    @Override
    public double getRawValue() {
        return rawValue;
    }
}
