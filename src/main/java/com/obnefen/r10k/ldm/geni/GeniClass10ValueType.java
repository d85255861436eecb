/*
 * Binds one mapped value to a class-10 data object's byte buffer. It decodes that buffer into a
 * scaled measurement and writes edits back into it. Writes use big-endian encoders chosen by a
 * type code: 8-byte double bits (65), 4-byte float bits (0), 32, 16 or 8-bit integers, or a single
 * bit (1). The code comes from this mapping's member expression or from a caller that supplies the
 * offsets. setValueFromExpression decodes the member, applies any chained post-expression and
 * fixes rawValue, info and unit, and the display, option and range methods read those fields
 * afterwards. getParentUri finds the sibling mapping with no member expression, whose object holds
 * the whole buffer that members can read through setScaledValueFromParentUri.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.impl.BitMathUtils;
import com.obnefen.r10k.ldm.impl.LdmValueBase;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.ldm.impl.expr.BitExpr;
import com.obnefen.r10k.ldm.impl.expr.C10MemberExpr;
import com.obnefen.r10k.ldm.impl.expr.LdmExpression;
import com.obnefen.r10k.ldm.impl.expr.ObjectAvailableCheckExpr;
import com.obnefen.r10k.ldm.impl.expr.VersionExpr;

import java.util.List;

public class GeniClass10ValueType implements GeniClass10Value, LdmMeasure {

    /**
     * Model node that supplies the member expression, value address, options and static info; it
     * is final, so each instance stays bound to one mapping.
     */
    private final GeniValue mapping;
    /**
     * Object whose byte buffer every read and write here goes through; the getters compare offsets
     * against its current array length.
     */
    private final Class10DataObject data;
    /**
     * Integer part of scaledValue, set only at the end of setValueFromExpression and used as the
     * key for option lookup.
     */
    private int rawValue;
    /**
     * Number decoded from the data bytes, possibly replaced by a post-expression result;
     * setScaledValueFromParentUri also sets it without touching rawValue.
     */
    private double scaledValue;
    /**
     * Unit resolved from info's unit index; null, or a unit with no short name, makes display fall
     * back to a bare number.
     */
    private LdmMeasureUnit metricfrom;
    /**
     * Scaling info, null until setValueFromExpression runs with a non-null expression;
     * getMinScaledValue, getMaxScaledValue and roundValue dereference it, so that call must come
     * first.
     */
    private GeniInfoUnit info;
    /**
     * Source of info lookups, logical mappings and current measures, used for the parent search
     * and for preferred-unit display.
     */
    private GeniDevice device;

    /**
     * Uses the given data object as is, unlike the URI constructor, which builds a fresh one.
     */
    public GeniClass10ValueType(GeniDevice device, GeniValue valueMappingNode, Class10DataObject data) {
        super();
        this.mapping = valueMappingNode;
        this.data = data;
        this.device = device;
    }

    /**
     * Encodes value by the member expression's type code, most significant byte at the
     * expression's byte offset. Multi-byte branches store from the highest index down, so a buffer
     * that is too short throws on the first store and stays unchanged. Exceptions are logged, not
     * rethrown.
     */
    public void updateDataValue(float value) {
        try {
            byte[] byteObjectDataBytes = data.getObjectDataBytes();
            C10MemberExpr expr = (C10MemberExpr) mapping.getLdmExpression();

            // Without a member expression there is no offset to write to, so the call does
            // nothing.
            if (expr == null)
                return;
            if (expr.getType() == 65) {
                long longValue = Double.doubleToLongBits(value);
                byteObjectDataBytes[expr.getByteOffset() + 7] = (byte) (longValue & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 6] = (byte) ((longValue >> 8) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 5] = (byte) ((longValue >> 16) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 4] = (byte) ((longValue >> 24) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 3] = (byte) ((longValue >> 32) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 2] = (byte) ((longValue >> 40) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) ((longValue >> 48) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset()] = (byte) ((longValue >> 56) & 0xFF);
            } else if (expr.getType() == 0) {
                // Stores the raw IEEE 754 bits; for example, 1.0f is 0x3F800000, giving bytes 3F
                // 80 00 00.
                int intValue = Float.floatToIntBits(value);
                byteObjectDataBytes[expr.getByteOffset() + 3] = (byte) (intValue & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 2] = (byte) ((intValue >> 8) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) ((intValue >> 16) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset()] = (byte) ((intValue >> 24) & 0xFF);
            } else if (expr.getType() == 32) {
                // The cast truncates toward zero and saturates at the int range before the four
                // bytes are split out.
                int intValue = (int) value;
                byteObjectDataBytes[expr.getByteOffset() + 3] = (byte) (intValue & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 2] = (byte) ((intValue >> 8) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) ((intValue >> 16) & 0xFF);
                byteObjectDataBytes[expr.getByteOffset()] = (byte) ((intValue >> 24) & 0xFF);
            } else if (expr.getType() == 16) {
                // The fraction is dropped by the cast; for example, 300.7 becomes 300 = 0x012C,
                // stored as 0x01 and then 0x2C.
                int intValue = (int) value;
                byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) (intValue & 0xFF);
                byteObjectDataBytes[expr.getByteOffset()] = (byte) ((intValue >> 8) & 0xFF);
            } else if (expr.getType() == 8) {
                // Keeps only the low 8 bits of the truncated value, so 257 stores 0x01.
                byteObjectDataBytes[expr.getByteOffset()] = (byte) (((int) value) & 0xFF);
            } else if (expr.getType() == 1) {
                // Clears the target bit, then ORs in the value's lowest bit; for example, byte
                // 0xA0 with bit offset 2 and value 1 gives 0xA4, while value 2 gives 0xA0 because
                // only bit 0 of the value is used.
                byteObjectDataBytes[expr.getByteOffset()] = (byte) ((byteObjectDataBytes[expr.getByteOffset()] & ~(1 << expr.getBitOffset())) | ((((int) value) & 0x01) << expr.getBitOffset()));
            }

        } catch (Exception e) {
            Log.e("GeniClass10Vtype", e.toString());
        }
    }

    /**
     * Writes value into this object's data bytes at the position described by
     * exprObj. If exprObj is followed by a BitExpr, only the bits selected by
     * it are updated.
     */
    public void updateValueInParentUri(double value, LdmExpression exprObj) {
        // Both paths cast exprObj to C10MemberExpr for the byte offset; a non-member expression
        // throws ClassCastException, which is logged and leaves the bytes untouched.
        try {
            C10MemberExpr expr = (C10MemberExpr) exprObj;
            // The bit path rewrites only the single byte at the offset, whatever the member's type
            // code.
            if (exprObj.next instanceof BitExpr) {
                BitExpr bitExpr = (BitExpr) exprObj.next;
                byte[] byteObjectDataBytes = data.getObjectDataBytes();
                // Both temporary arrays hold just the low 8 bits of their int, so only one byte
                // can be merged.
                byte[] previousValue = intToByteArray(byteObjectDataBytes[expr.getByteOffset()]);
                // evalInverse updates previousValue in place
                bitExpr.evalInverse(intToByteArray((int) value), previousValue);
                // previousValue is a temporary array, not the buffer, so the merged byte must be
                // copied back here.
                byteObjectDataBytes[expr.getByteOffset()] = (byte) (previousValue[0] & 0xFF);
            } else {
                byte[] byteObjectDataBytes = data.getObjectDataBytes();

                // Same big-endian encodings as updateDataValue, but from a double, so type 0
                // narrows to float before taking its bits.
                if (expr.getType() == 65) {
                    long longValue = Double.doubleToLongBits(value);
                    byteObjectDataBytes[expr.getByteOffset() + 7] = (byte) (longValue & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 6] = (byte) ((longValue >> 8) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 5] = (byte) ((longValue >> 16) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 4] = (byte) ((longValue >> 24) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 3] = (byte) ((longValue >> 32) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 2] = (byte) ((longValue >> 40) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) ((longValue >> 48) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset()] = (byte) ((longValue >> 56) & 0xFF);
                } else if (expr.getType() == 0) {
                    int intValue = Float.floatToIntBits((float) value);
                    byteObjectDataBytes[expr.getByteOffset() + 3] = (byte) (intValue & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 2] = (byte) ((intValue >> 8) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) ((intValue >> 16) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset()] = (byte) ((intValue >> 24) & 0xFF);
                } else if (expr.getType() == 32) {
                    int intValue = (int) value;
                    byteObjectDataBytes[expr.getByteOffset() + 3] = (byte) (intValue & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 2] = (byte) ((intValue >> 8) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) ((intValue >> 16) & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset()] = (byte) ((intValue >> 24) & 0xFF);
                } else if (expr.getType() == 16) {
                    int intValue = (int) value;
                    byteObjectDataBytes[expr.getByteOffset() + 1] = (byte) (intValue & 0xFF);
                    byteObjectDataBytes[expr.getByteOffset()] = (byte) ((intValue >> 8) & 0xFF);
                } else if (expr.getType() == 8) {
                    byteObjectDataBytes[expr.getByteOffset()] = (byte) (((int) value) & 0xFF);
                } else if (expr.getType() == 1) {
                    // Bits under the shifted mask come from value and the rest from the previous
                    // byte; value is cast to byte first, so only its low 8 bits enter the merge.
                    byte previousByteValue = byteObjectDataBytes[expr.getByteOffset()];
                    long shiftedValue = ((long) (byte) value) << expr.getBitOffset();
                    long aMask = BitMathUtils.getMask((byte) 1) << expr.getBitOffset();
                    long parentValue = (shiftedValue & aMask) | (previousByteValue & ~aMask);

                    byteObjectDataBytes[expr.getByteOffset()] = (byte) (parentValue & 0xFF);
                }
            }

        } catch (Exception e) {
            Log.e("exprObj", e.toString());
        }
    }

    /**
     * Writes at caller-given offsets and type code instead of reading them from an expression;
     * only codes 1, 0, 32, 16 and 8 write anything, and any other code leaves the bytes as they
     * were.
     */
    public void updateDataValueToParent(int byteOffset, int bitOffSet, long value, int type) {
        try {

            if (type == 1) {
                byte[] byteObjectDataBytes = data.getObjectDataBytes();
                byte previousByteValue = byteObjectDataBytes[byteOffset];
                // The value is shifted to bitOffSet and masked, so only its bit 0 lands; for
                // example, previous 0x0F with bitOffSet 1 and value 0 gives 0x0D.
                int aMask = 1 << bitOffSet;
                long parentValue = ((value << bitOffSet) & aMask) | (previousByteValue & ~aMask);

                byteObjectDataBytes[byteOffset] = (byte) (parentValue & 0xFF);

            } else {

                if (type == 0) {
                    // The long is converted to float before its bits are taken, so integers above
                    // 2^24 can lose precision; for example, value 2 stores 40 00 00 00.
                    int intValue = Float.floatToIntBits(value);
                    byte[] byteObjectDataBytes = data.getObjectDataBytes();
                    byteObjectDataBytes[byteOffset + 3] = (byte) (intValue & 0xFF);
                    byteObjectDataBytes[byteOffset + 2] = (byte) ((intValue >> 8) & 0xFF);
                    byteObjectDataBytes[byteOffset + 1] = (byte) ((intValue >> 16) & 0xFF);
                    byteObjectDataBytes[byteOffset] = (byte) ((intValue >> 24) & 0xFF);
                } else if (type == 32) {
                    byte[] byteObjectDataBytes = data.getObjectDataBytes();
                    // The shifts work on the long, so bits above the low 32 are not stored.
                    byteObjectDataBytes[byteOffset + 3] = (byte) (value & 0xFF);
                    byteObjectDataBytes[byteOffset + 2] = (byte) ((value >> 8) & 0xFF);
                    byteObjectDataBytes[byteOffset + 1] = (byte) ((value >> 16) & 0xFF);
                    byteObjectDataBytes[byteOffset] = (byte) ((value >> 24) & 0xFF);
                } else if (type == 16) {
                    byte[] byteObjectDataBytes = data.getObjectDataBytes();
                    byteObjectDataBytes[byteOffset + 1] = (byte) (value & 0xFF);
                    byteObjectDataBytes[byteOffset] = (byte) ((value >> 8) & 0xFF);
                } else if (type == 8) {
                    byte[] byteObjectDataBytes = data.getObjectDataBytes();
                    byteObjectDataBytes[byteOffset] = (byte) (value & 0xFF);
                }
            }
        } catch (Exception e) {
            Log.e("GeniClass10Vtype", e.toString());
        }
    }

    /**
     * Replaces the object's length and bytes together; an empty array is ignored and keeps the
     * current buffer, and a null array throws and is only logged.
     */
    public void updateDataObjectBytes(byte[] bytes) {
        try {
            if (bytes.length > 0) {
                data.setObjectLength(bytes.length);
                data.setObjectDataBytes(bytes);
                bytes = data.getObjectDataBytes();
            }
        } catch (Exception e) {
            Log.e("GeniClass10Vtype", e.toString());
        }
    }

    /**
     * Null when the mapping covers the whole object rather than one member, which is the case
     * getParentUri looks for.
     */
    public LdmExpression getExpression() {

        return this.mapping.getLdmExpression();

    }

    /**
     * Resolves the mapping by URI and builds a fresh data object addressed by its data id and
     * first sub id; the node must be a GeniValue with a class-10 address, or the casts throw.
     */
    public GeniClass10ValueType(GeniDevice device, LdmUri uri) {
        this.device = device;
        mapping = (GeniValue) device.getGeniLogicalMappingRegistry().getNode(uri);
        data = makeDataObject(mapping);
    }

    private static Class10DataObject makeDataObject(GeniValue valueMappingNode) {
        GeniValueAddressClass10 geniValueAddress = (GeniValueAddressClass10) valueMappingNode.getValueAddress();
        return new Class10DataObject(geniValueAddress.dataId, geniValueAddress.getFirstSubId());
    }

    /**
     * Searches the mappings registered under the same data id and first sub id, with the address
     * class fixed to 0x0a. Returns the first whose current value is a GeniClass10ValueType with no
     * expression; returns null when none matches.
     */
    public LdmUri getParentUri() {
        GeniValueAddressClass10 addr = (GeniValueAddressClass10) mapping.getValueAddress();
        for (LdmValueBase aUri : device.getLogicalMappings(new GeniValueAddressClass10((byte) 0x0a, addr.dataId, addr.getFirstSubId()))) {
            LdmValue someValue = device.getCurrentMeasures().getValue(aUri);
            if (someValue instanceof GeniClass10ValueType) {
                GeniClass10ValueType modelValue = ((GeniClass10ValueType) someValue);
                if (modelValue.getExpression() == null)
                    return aUri;
            }
        }
        return null;
    }

    /**
     * Clones the old bytes before the length changes, then writes the first min(old length,
     * objLength) of them into whatever array the data object holds afterwards; for example, 6 old
     * bytes and objLength 4 restore bytes 0 to 3.
     */
    public void updateObjLength(int objLength) {

        if (this.data.getObjectDataBytes() != null) {

            byte[] temp = this.data.getObjectDataBytes().clone();

            this.data.setObjectLength(objLength);

            for (int i = 0; i < temp.length; i++) {
                if (i < objLength)
                    this.data.getObjectDataBytes()[i] = temp[i];

            }
        } else {
            this.data.setObjectLength(objLength);
        }

    }

    public void updateObjType(int objType) {

        this.data.setObjectType(objType);
    }

    public void updateObjVersion(int objVersion) {

        this.data.setObjectVersion(objVersion);
    }

    /**
     * Only type 8 writes anything, storing the low 8 bits of the char; other type codes are
     * ignored.
     */
    public void updateCharDataValue(int byteOffset, char value, int type) {
        if (type == 8) {
            byte[] byteObjectDataBytes = data.getObjectDataBytes();
            byteObjectDataBytes[byteOffset] = (byte) (value);
        }
    }

    /**
     * Refreshes scaledValue, rawValue, info and metricfrom from the data bytes; when the mapping
     * has no member expression it returns early and all four keep their previous values.
     */
    public void setValueFromExpression() {
        C10MemberExpr expr = (C10MemberExpr) mapping.getLdmExpression();

        if (expr == null)
            return;

        // Info is resolved in order: the mapping's static info, then the device's info for the
        // address, then an unscaled default chosen by whether the mapping has options.
        info = mapping.getStaticInfo();
        if (info == null) {
            info = device.getInfo(mapping.getValueAddress());
        }

        if (info == null) {
            if (mapping.getOptions().isEmpty()) {
                info = GeniInfoUnit.UNSCALED_VI_0;
            } else {
                info = GeniInfoUnit.UNSCALED_VI_1;
            }
        }

        // Decodes the member first, because most post-expression branches take its truncated value
        // as input.
        setScaledValueFromExpression(expr, data);

        // Only the first expression after the member is inspected to choose the input; a null
        // result keeps the decoded value.
        LdmExpression postExpr = mapping.getLdmExpression().next;

        if (postExpr != null) {

            Number gii = null;
            // This branch ignores the data bytes and evaluates the object version instead.
            if (postExpr instanceof VersionExpr) {
                int main = data.getObjectVersion();
                gii = (Number) postExpr.evalChain(main, null);
            } else if (postExpr instanceof ObjectAvailableCheckExpr) {

                // Input is 1 only when the buffer is non-empty and its length equals the declared
                // object length; otherwise the truncated decoded value is passed.
                if (data.getObjectDataBytes() != null && data.getObjectDataBytes().length > 0
                        && data.getObjectDataBytes().length == data.getObjectLength()) {
                    gii = (Number) postExpr.evalChain(1, null);

                } else {
                    gii = (Number) postExpr.evalChain((int) scaledValue, null);
                }
            } else {
                gii = (Number) postExpr.evalChain((int) scaledValue, null);
            }

            if (gii != null) {
                scaledValue = gii.doubleValue();
            }
        }
        // Truncates toward zero; for example, 12.9 gives 12, and option lookup compares against
        // this integer.
        rawValue = (int) scaledValue;
        // Relies on info being set above, which the fallbacks guarantee is non-null at this point.
        metricfrom = GeniUnitTable.getLdmMeasureUnit(info.getUnitIndex());
    }

    /**
     * Reads from aData rather than the field so that a parent's buffer can be used; type 1 yields
     * 0 or 1, type 0 reinterprets the 32 bits as a float, and an unknown type leaves scaledValue
     * unchanged.
     */
    private void setScaledValueFromExpression(C10MemberExpr expr, Class10DataObject aData) {
        if (expr.getType() == 0) {
            scaledValue = scaledValueFloat(aData.getUINT32(expr.getByteOffset()));
        } else if (expr.getType() == 32) {
            scaledValue = aData.getUINT32(expr.getByteOffset());
        } else if (expr.getType() == 16) {
            scaledValue = aData.getUINT16(expr.getByteOffset());
        } else if (expr.getType() == 8) {
            scaledValue = aData.getUINT8(expr.getByteOffset());
        } else if (expr.getType() == 1) {
            scaledValue = (aData.getUINT8(expr.getByteOffset()) >> expr.getBitOffset()) & 0x01;
        } else if (expr.getType() == 65) {
            scaledValue = aData.getDouble(expr.getByteOffset());
        }
    }

    /**
     * Decodes this mapping's member from the parent's buffer instead of its own; rawValue, info
     * and unit are not refreshed, and nothing happens when the parent or its data is null.
     */
    public void setScaledValueFromParentUri(GeniClass10ValueType parentValue) {
        C10MemberExpr expr = (C10MemberExpr) mapping.getLdmExpression();
        if (parentValue != null && parentValue.getDataObject() != null)
            setScaledValueFromExpression(expr, parentValue.getDataObject());
    }

    @Override
    public LdmNode getModelNode() {
        return mapping;
    }

    @Override
    public byte[] writeAsBytes() {
        return data.writeAsBytes();
    }

    public Class10DataObject getDataObject() {
        return data;
    }

    /**
     * Returns false instead of reading when the start offset is at or past the buffer end; for
     * example, byte 0x04 with bitOffSet 2 gives true.
     */
    public boolean getUINT8Boolean(int byteOffset, int bitOffSet) {
        if (byteOffset >= data.getObjectDataBytes().length)
            return false;
        return ((data.getUINT8(byteOffset) >> bitOffSet) & 0x01) != 0;
    }

    public int getUINT8Bit(int byteOffset, int bitOffSet) {
        if (byteOffset >= data.getObjectDataBytes().length)
            return 0;

        return ((data.getUINT8(byteOffset) >> bitOffSet) & 0x01);

    }

    /**
     * bitOffSet is not used; the whole byte at the offset is returned.
     */
    public int getUINT8(int byteOffset, int bitOffSet) {
        if (byteOffset >= data.getObjectDataBytes().length)
            return 0;

        return data.getUINT8(byteOffset);

    }

    public int getUINT16Bit(int byteOffset, int bitOffSet) {
        if (byteOffset >= data.getObjectDataBytes().length)
            return 0;

        return ((data.getUINT16(byteOffset) >> bitOffSet) & 0x01);

    }

    /**
     * Returns 0 for an out-of-range start offset, and also after logging a caught
     * StackOverflowError.
     */
    public int getUINT16(int byteOffset, int bitOffSet) {
        try {
            if (byteOffset >= data.getObjectDataBytes().length)
                return 0;

            return data.getUINT16(byteOffset);
        } catch (StackOverflowError e) {
            Logger.INSTANCE.logFMUFailMessage(e.getMessage());
        }
        return 0;
    }

    /**
     * bitOffSet is not used; the four bytes at the offset come back as one int.
     */
    public int getUINT32(int byteOffset, int bitOffSet) {
        if (byteOffset >= data.getObjectDataBytes().length)
            return 0;

        return data.getUINT32(byteOffset);

    }

    /**
     * True only for a float strictly above zero, so zero, negative values and NaN give false.
     */
    public boolean getFloatBoolean(int byteOffset, int bitOffSet) {
        if (byteOffset >= data.getObjectDataBytes().length)
            return false;
        return (scaledValueFloat(data.getUINT32(byteOffset)) > 0);
    }

    /**
     * Reinterprets the four bytes as IEEE 754 float bits; bitOffSet is not used.
     */
    public float getFloat(int byteOffset, int bitOffSet) {
        if (byteOffset >= data.getObjectDataBytes().length)
            return 0.0f;
        return scaledValueFloat(data.getUINT32(byteOffset));

    }

    public float scaledValueFloat(int bits) {
        return Float.intBitsToFloat(bits);
    }

    @Override
    public LdmMeasureUnit getUnit() {
        return metricfrom;
    }

    @Override
    public boolean isOptionValue() {
        return !mapping.getOptions().isEmpty();
    }

    /**
     * Keeps only the low 8 bits; for example, 0x1234 gives {0x34}.
     */
    public final static byte[] intToByteArray(int value) {
        return new byte[] { (byte) value };
    }

    @Override
    public LdmOptionValue getLdmOptionValue() {
        // Looks up rawValue as left by the last setValueFromExpression call.
        return getLdmOptionValueImpl(rawValue);
    }

    @Override
    public List<LdmOptionValue> getAvailableOptions() {
        return mapping.getOptions();
    }

    @Override
    public double getRawValue() {
        return rawValue;
    }

    @Override
    public double getScaledValue() {
        return scaledValue;
    }

    /**
     * Converts raw bits of 0 through info, using the address width and data class, so the minimum
     * depends on the scaling.
     */
    @Override
    public double getMinScaledValue() {
        GeniValueAddress address = mapping.getValueAddress();
        int width = address.getByteLength();
        int bits = 0; // Min values are always 0.
        return info.asValue(bits, width, address.getDataClass());
    }

    @Override
    public double getMaxScaledValue() {
        // Converts the largest raw value for the address through the same info scaling that the
        // minimum uses.
        int max = GeniInfoUnit.getMaxRawValue(mapping.getValueAddress());
        GeniValueAddress address = mapping.getValueAddress();
        int width = address.getByteLength();
        return info.asValue(max, width, address.getDataClass());
    }

    /**
     * Encodes value to raw bits and decodes it again, which snaps it to a value the scaling can
     * represent; only the low byte of the data class is passed as the type.
     */
    @Override
    public double roundValue(double value) {
        GeniValueAddress address = mapping.getValueAddress();
        int dataClass = address.getDataClass();
        int type = dataClass & 0xFF;
        int width = address.getByteLength();
        int bits = (int) info.encodeValueAsBits(value, width, type);
        return info.asValue(bits, width, type);
    }

    @Override
    public boolean isIntegerOnly() {
        // Integer-only means the display measurement allows zero fraction digits; for an option
        // value, that depends on the option's display.
        return getDisplayMeasurement().getMaximumFractionDigits() == 0;
    }

    @Override
    public String getStringValue() {
        DisplayMeasurement dmi = getDisplayMeasurement();
        return dmi.displayValue() + dmi.displayUnit();
    }

    @Override
    public DisplayMeasurement getDisplayMeasurement() {
        return makeDisplayMeasurement(true);
    }

    @Override
    public DisplayMeasurement getDisplayMeasurementUnconverted() {
        return makeDisplayMeasurement(false);
    }

    /**
     * Formats otherValue with this value's unit and digits and skips option lookup. A unit short
     * name of m, in any case, forces 2 fraction digits. The unit-family measure is passed so
     * conversion can pick the preferred unit.
     */
    @Override
    public DisplayMeasurement getDisplayMeasurement(double otherValue) {
        if (info == GeniInfoUnit.INVALID) {
            return DisplayMeasurement.INVALID_DISPLAYMEASUREMENT;
        }

        if (metricfrom == null || metricfrom.getShortName() == null) {
            return new DisplayMeasurement("", otherValue);
        }

        int digits = info.getMaximumFractionDigits(mapping.getValueAddress().getByteLength());

        if (metricfrom.getShortName().equalsIgnoreCase("m")) {
            digits = 2;
        }

        LdmMeasure timeMeasure = device.getCurrentMeasures().getMeasure(LdmUris.UNIT_FAMILY);
        return UnitConversion.makeDisplayMeasurementUsingPreferredUnit(device, metricfrom, otherValue, digits, timeMeasure);
    }

    /**
     * Scans the options in order and returns the first whose value equals intValue; otherwise it
     * defers to GeniOptionValueFilter for a default built from the current measures.
     */
    private final LdmOptionValue getLdmOptionValueImpl(final int intValue) {
        List<LdmOptionValue> options = getAvailableOptions();

        for (LdmOptionValue aValue : options) {
            if (aValue.getValue() == intValue) {
                return aValue;
            }
        }
        return GeniOptionValueFilter.makedefaultOptionValue(device.getCurrentMeasures(), mapping, options, intValue);
    }

    /**
     * Checks run in order: a matching option, then the generic other-option display when options
     * exist but none came back, then invalid info, then a bare number when there is no unit, and
     * finally formatting with or without conversion to the preferred unit.
     */
    private DisplayMeasurement makeDisplayMeasurement(boolean withUnitConversion) {
        LdmOptionValue value = getLdmOptionValue();
        if (value != null) {
            return new DisplayMeasurement(value);
        }

        if (!getAvailableOptions().isEmpty()) {
            return DisplayMeasurement.OTHER_OPTION_DISPLAYMEASUREMENT;
        }

        if (info == GeniInfoUnit.INVALID) {
            return DisplayMeasurement.INVALID_DISPLAYMEASUREMENT;
        }
        double currentValue = getScaledValue();
        if (metricfrom == null || metricfrom.getShortName() == null) {
            return new DisplayMeasurement("", currentValue);
        }

        int digits = info.getMaximumFractionDigits(mapping.getValueAddress().getByteLength());

        if (withUnitConversion) {
            LdmMeasure timeMeasure = device.getCurrentMeasures().getMeasure(LdmUris.UNIT_FAMILY);
            return UnitConversion.makeDisplayMeasurementUsingPreferredUnit(device, metricfrom, currentValue, digits, timeMeasure);
        } else {
            return UnitConversion.makeDisplayMeasurementUnconverted(metricfrom, currentValue, digits);
        }
    }

}
