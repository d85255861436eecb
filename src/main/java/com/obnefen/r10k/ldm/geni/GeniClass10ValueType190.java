/*
 * Parses a class-10 data object into a table of DCD entries keyed by a 16-bit ID, each entry held
 * as a DCDByteValues built from the raw payload. Both constructors store the bytes and the length,
 * then run parseDCD once, so the table is filled before any getter is used. Each record is a
 * 2-byte big-endian ID and a 2-byte length. When the length is non-zero, a type byte and the
 * values follow. removeEntry rebuilds one entry's values without a given sub-ID and replaces that
 * entry in the table, while the array returned by getAsBytes keeps the original bytes.
 */
package com.obnefen.r10k.ldm.geni;

import android.util.SparseArray;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmNode;

public class GeniClass10ValueType190 implements GeniClass10Value {
    private static final String TAG = "GeniClass10ValueType190";

    private byte[] bs;
    private int totalLength = 0;
    private GeniValue mapping;
    /**
     * SparseArray keeps its keys sorted, so toString lists entries in ascending ID order, and a
     * repeated ID in the payload replaces the earlier entry.
     */
    private SparseArray<DCDValues> parsed = new SparseArray<DCDValues>();

    public GeniClass10ValueType190(GeniValue mapping, Class10DataObject data) {

        this.mapping = mapping;
        this.bs = data.getObjectDataBytes();
        this.totalLength = data.getObjectLength();
        parseDCD();
    }

    public GeniClass10ValueType190(GeniValue mapping, byte[] data, int length) {
        this.mapping = mapping;
        this.bs = data;
        this.totalLength = length;
        parseDCD();
    }

    private void parseDCD() {
        int index = 0;

        // Iterated over the DCD values
        while (index + 4 < totalLength) {

            // Parse the DCD ID, type and length
            int dcd_id = ((bs[index + 0] & 0xFF) << 8 | (bs[index + 1] & 0xFF));
            int dcd_len = ((bs[index + 2] & 0xFF) << 8 | (bs[index + 3] & 0xFF));
            if(dcd_id==89) Log.d("","dcd_id");
            if(dcd_id==88) Log.d("","dcd_id");

            // A zero-length record has no type byte and adds no entry, but index still moves 4
            // bytes past its header.
            if (dcd_len > 0) {
                int dcd_type = (bs[index + 4] & 0xFF);
                Log.d(TAG, "Parsing DCD, got id=" + dcd_id + ", type=" + dcd_type + ", len=" + dcd_len);
                DCDValues parsedValue;

                // Depending on type, parse the DCD values differently.
                switch (dcd_type) {
                    case 0:
                    case 1:
                    case 2:
                        // One byte each value.
                        parsedValue = new DCDByteValues(dcd_id, bs, index + 5, dcd_len, dcd_type == 2);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        // One byte each value.
                        parsedValue = new DCDByteValues(dcd_id, bs, index + 5, dcd_len, dcd_type == 2);
                        break;

                    default:
                        // Any other type aborts the whole parse, so the constructor throws and no
                        // object is produced.
                        throw new IllegalStateException("Unhandled data type: " + dcd_type + ", offset=" + index);
                }

                parsed.put(dcd_id, parsedValue);
            }

            index += dcd_len + 4;
        }

    }

    @Override
    public LdmNode getModelNode() {
        return mapping;
    }

    @Override
    public byte[] writeAsBytes() {
        return null;
    }

    // Public helper methods

    public DCDValues getParsed(int dcd_id) {
        return parsed.get(dcd_id);
    }

    public byte[] getAsBytes(){
        return this.bs;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < parsed.size(); i++) {
            int key = parsed.keyAt(i);
            DCDValues value = parsed.valueAt(i);
              sb.append("DCD-").append(key).append(": ").append(value).append("\n");
        }
        Log.d(TAG, "toString sb value " + sb);
        return sb.toString();
    }

    public int getNumberOfDCDEntries() {
        return parsed.size();
    }

    public void removeEntry(int dcd_id, int subID) {

        // Copies every value that differs from subID into a buffer of the old length, then stores
        // a new DCDByteValues over the first out_i bytes with the same signedness. For example,
        // values [3,5,3] with subID 3 become [5]. An unknown dcd_id does nothing, and a non-byte
        // entry throws.
        DCDValues parsedValues = parsed.get(dcd_id);
        Log.d(TAG, "removeEntry  values  " + parsedValues);
        if (parsedValues instanceof DCDByteValues) {
            DCDByteValues values = (DCDByteValues) parsedValues;
            if (values.hasEntry(subID)) {
                byte[] newData = new byte[values.getLen()];
                int out_i = 0;
                for (int i = 0; i < values.getSize(); i++) {
                    int dataAt = values.getDataAt(i);

                    if (dataAt == subID) continue;

                    // The cast keeps only the low 8 bits of each value.
                    newData[out_i++] = (byte) dataAt;
                }

                parsed.put(dcd_id, new DCDByteValues(dcd_id, newData, 0, out_i, values.isSigned()));
            }
        } else if (parsedValues != null) {
            throw new IllegalStateException("Unhandled kind of DCD values: " + parsedValues);
        }
    }
}
