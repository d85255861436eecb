/*
 * Decodes a sampled-data payload. An 8-byte header holds the info head, unit, zero, range, sample
 * rate, sample size and a 16-bit sample count, and count samples of sampleSize bytes each follow
 * it and are stored as floats in dataArray. Both constructors store the bytes and the length and
 * parse at once, so the getters return fixed results. Samples are big-endian: sizes 1 and 2 are
 * unsigned integers, size 4 is read as an IEEE float bit pattern, and any other size is gathered
 * into a long. toString and the static hex helpers render these values as text.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmNode;

import java.util.ArrayList;

import lombok.Getter;

public class GeniClass10ValueType305 implements GeniClass10Value
{
    private static final String TAG = "GeniClass10ValueType305";

    @Getter
    private int sampleCount;
    @Getter
    private int sampleSize;
    @Getter
    private int sampleRate;
    /**
     * Holds the byte span of the header plus the samples, computed from the header fields and not
     * from totalLength.
     */
    @Getter
    private int sampleLengeth;
    @Getter
    private ArrayList<Float> dataArray = new ArrayList<Float>();

    private byte GENI_info_head;
    private int GENI_unit;
    private int GENI_zero;
    private int GENI_Range;

    private byte[] bs;
    private int totalLength = 0;
    private GeniValue mapping;

    public GeniClass10ValueType305(GeniValue mapping, Class10DataObject data)
    {
        Log.e("GeniClass10ValueType305", "GeniClass10ValueType305");
        this.mapping = mapping;
        this.bs = data.getObjectDataBytes();
        this.totalLength = data.getObjectLength();
        parseData();
    }

    public GeniClass10ValueType305(GeniValue mapping, byte[] data, int length)
    {
        this.mapping = mapping;
        this.bs = data;
        this.totalLength = length;
        parseData();
    }

    public byte getmGENI_info_head()
    {
        return GENI_info_head;
    }

    public int getmGENI_unit()
    {
        return GENI_unit;
    }

    public int getmGENI_zero()
    {
        return GENI_zero;
    }

    public int getmGENI_Range()
    {
        return GENI_Range;
    }

    @Override
    public byte[] writeAsBytes()
    {
        return null;
    }

    @Override
    public LdmNode getModelNode()
    {
        return mapping;
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Masks the byte to 0..255 first, so (byte)-1 gives "FF" and not a negative index.
     */
    public static String bytesToHex(byte bytes)
    {
        int v = bytes & 0xFF;
        char[] hexChars = new char[2];
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];
        return new String(hexChars);
    }

    /**
     * Writes two characters per byte in order, so an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++)
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("GENI" + " info head:" + GENI_info_head + " unit:" + GENI_unit + " Range:" + GENI_Range);
        sb.append(" Sample Rate:" + sampleRate + " size:" + sampleSize + " Length:" + sampleLengeth);
        if (dataArray.size() > 0)
        {
            sb.append(" Data[");
            for (float val : dataArray)
            {
                sb.append(val + ", ");
            }
            sb.append("]");
        }
        else
        {
            sb.append("Data : Null");
        }
        Log.d(TAG, "toString sb value " + sb);
        return sb.toString();
    }

    private void parseData()
    {
        // These header reads sit outside the try, so a payload shorter than 8 bytes throws out of
        // the constructor.
        this.GENI_info_head = bs[0];
        this.GENI_unit = bs[1] & 0xFF;
        this.GENI_zero = bs[2] & 0xFF;
        this.GENI_Range = bs[3] & 0xFF;

        this.sampleRate = bs[4] & 0xFF;
        this.sampleSize = bs[5] &0xFF;
        this.sampleCount = ((bs[6] & 0xFF) << 8 | bs[7]&0xFF);
        // For example, size 2 and count 3 give 2*3+8 = 14, so the samples occupy bytes 8..13.
        this.sampleLengeth = sampleSize * sampleCount + 8;
        // If the header claims more samples than bs holds, the out-of-range read ends parsing in
        // the catch, and the samples read before it stay in dataArray.
        try
        {
            for (int i = 8; i < sampleLengeth; )
            {

                float value;
                switch (sampleSize) {
                    case 1:
                        value = (bs[i] & 0xFF);
                        break;
                    case 2:
                      value = ((bs[i] & 0xFF) << 8 | bs[i + 1] & 0xFF);

                        break;
                    case 4:
                       // Reinterprets the four bytes as float bits: 3F 80 00 00 gives 1.0.
                       value = Float.intBitsToFloat((bs[i] & 0xFF) << 24 | (bs[i + 1] & 0xFF) << 16 | (bs[i + 2] & 0xFF) << 8 | (bs[i + 3] & 0xFF));
                        break;
                    default:
                        // Folds the bytes big-endian into a long. For example, size 3 with bytes
                        // 01 02 03 gives 66051. Sizes above 8 shift the earliest bytes out.
                        long raw = 0;
                        for (int k = 0; k < sampleSize; k++)
                        {
                            raw = raw << 8 | bs[i + k] & 0xFF;
                        }
                        value = raw;

                }
                dataArray.add(value);
                // With a sample size of 0 the length is 8, so this loop never runs.
                i+=sampleSize;
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception : " + e.getMessage());
        }
    }

}
