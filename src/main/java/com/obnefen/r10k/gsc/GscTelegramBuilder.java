/*
 * Builds GENI telegrams that read and write a device's stored values, class 10 data objects and
 * firmware taken from an xcbin file. The read and write methods walk data ids 0 to 255 of one
 * class and skip restricted ids. They pack up to noOfClassIds items per APDU, close a telegram
 * whenever that count is reached and build one more for any remainder. Back-end telegrams are
 * first built normally and then re-wrapped: the built telegram's hex text is sliced, prefixed with
 * FF 02 and sent as the payload of a class 9 APDU. getGscReadTelegrams also registers the
 * class-end info with the device state before it builds anything.
 */
package com.obnefen.r10k.gsc;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gsc.parser.GscClassEndType;
import com.obnefen.r10k.gsc.parser.GscDeviceState;
import com.obnefen.r10k.gsc.parser.GscFileClassEndInfo;
import com.obnefen.r10k.gsc.parser.GscGeniDataInfo;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.gsc.GscReceiveProgressWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.Class10DataObject;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public class GscTelegramBuilder
{

    private static final String LOG = "GscTelegramBuilder";

    private GscTelegramBuilder()
    {

    }

    // Keys into the segment restricted ids map
    private static final int CL_4_FE = 0;
    private static final int CL_12_FE = 1;
    private static final int CL_4_BE = 2;
    private static final int CL_12_BE = 3;
    /**
     * The keys are not in class order: key 4 is class 15 front end and key 7 is class 15 back end,
     * so the map passed in as segmentRestrictedIDs must use these same values.
     */
    private static final int CL_15_FE = 4;
    private static final int CL_10_FE = 5;
    private static final int CL_7_FE = 6;
    private static final int CL_15_BE = 7;


    /**
     * Runs the same id walk, restrictions and grouping as getGscWriteTelegrams but only counts
     * telegrams, and counts them only for the back end, so a front-end class always returns false.
     * Returns true once any back-end group fills up or a partial group is left over at the end.
     */
    public static boolean hasBackEndTelegrams(GscDeviceState gscDeviceState, byte dstHandle, int noOfClassIds, GscFileClassEndInfo gscFileClassEndInfo, Map<Integer, List<Integer>> segmentRestrictedIDs)
    {
        boolean hasBackEndTelegram = false;
        // Starts empty so that classes without a restriction key skip nothing; a map lookup can
        // replace it with null, which the loop checks before use.
        List<Integer> rIDs = new ArrayList<Integer>();

        int classId = gscFileClassEndInfo.getClassId();
        GscClassEndType gscClassEndType = gscFileClassEndInfo.getClassEndType();

        if (gscClassEndType == GscClassEndType.Front)
        {
            if (classId == 4)
            {
                rIDs = segmentRestrictedIDs.get(CL_4_FE);
            } else if (classId == 12)
            {
                rIDs = segmentRestrictedIDs.get(CL_12_FE);
            } else if (classId == 15)
            {
                rIDs = segmentRestrictedIDs.get(CL_15_FE);
            } else if (classId == 10) {
                rIDs = segmentRestrictedIDs.get(CL_10_FE);
            }else if (classId == 7) {
                rIDs = segmentRestrictedIDs.get(CL_7_FE);
            }


        }
        else {

            // The back end has restriction keys only for classes 4, 12 and 15; any other class
            // keeps the empty list.
            if(classId==4)
                rIDs = segmentRestrictedIDs.get(CL_4_BE);
            else if(classId==12)
                rIDs = segmentRestrictedIDs.get(CL_12_BE);
            else if(classId==15)
                rIDs = segmentRestrictedIDs.get(CL_15_BE);
        }


        // Class 7 items always go one per telegram, whatever count the caller asked for.
        if(gscFileClassEndInfo.getClassId()==7)
            noOfClassIds = 1;




        // Sized for noOfClassIds items, each with getByteLength(classId) value bytes plus one
        // data-id byte; e.g. a class with 2-byte values and 5 items per telegram gets (2+1)*5 = 15
        // bytes.
        byte[] apduData = new byte[(GeniValueAddress.getByteLength(classId) + 1) * noOfClassIds];


        int itemCount = 0;
        int apduIndex = 0;
        int noOfTelCreated = 0;


        // Every one-byte data id is tried; id 46 of front-end class 4 is always skipped, as are
        // the ids listed in rIDs.
        for (int i = 0; i < 256; i++)
        {
            if(gscClassEndType==GscClassEndType.Front && classId==4 && i==46)
                continue;
            if(rIDs!=null && rIDs.contains(i))
                continue;

            GeniValueAddress geniValueAddress = new GeniValueAddress((byte)classId,(byte)i);

            // A null result means the device state holds no value for this id, so nothing is
            // packed, but the group check below still runs.
            GscGeniDataInfo gscGeniDataInfo =  gscDeviceState.getGSCGeniDataInfo0(gscClassEndType, geniValueAddress);

            if (gscGeniDataInfo != null)
            {

                itemCount++;

                if(gscFileClassEndInfo.getClassId()==7)
                {
                    // Class 7 values can differ in length, so the buffer is reallocated for each
                    // item: the value, its data id and a trailing zero byte; e.g. 5 value bytes
                    // give a 7-byte buffer.
                    apduData = new byte[(gscGeniDataInfo.getBytes().length + 1+1) * noOfClassIds];
                }

                // Data Id is 1 byte hence start from 0
                apduData[apduIndex++] = geniValueAddress.getDataId();

                byte[] bytes = gscGeniDataInfo.getBytes();

                for (byte b : bytes)
                {
                    apduData[apduIndex++] = b;

                }

                if(gscFileClassEndInfo.getClassId()==7){
                    apduData[apduIndex++] = 0;
                }


            }


            // If already current itemCount reached max, a Geni telegram would be created
            if (itemCount == noOfClassIds)
            {

                // Only back-end groups are counted; front-end groups are not.
                if (gscClassEndType == GscClassEndType.Back)
                {
                    noOfTelCreated++;


                }

                // Resetting apduIndex makes the next group overwrite the same buffer from its
                // start.
                itemCount = 0; //reset item count
                apduIndex = 0; //reset index

            }

        }

        // If some Geni data there after inner LOOP is over a telegram with available data would be created
        if (itemCount > 0)
        {
            byte[] bytesToAdd = new byte[apduIndex];
            if (apduIndex >= 0)
                System.arraycopy(apduData, 0, bytesToAdd, 0, apduIndex);

            // A partial last group also counts as one back-end telegram.
            if (gscClassEndType == GscClassEndType.Back)
            {

                noOfTelCreated++;

            }
        }

        if (noOfTelCreated > 0)
        {
            hasBackEndTelegram = true;
        }

        return hasBackEndTelegram;
    }


    /**
     * Builds the write telegrams for one class and end, using the same id walk, restrictions and
     * packing as hasBackEndTelegrams. Each group becomes one telegram with an operation-2 APDU for
     * the class. Back-end groups are re-wrapped into a class 9 APDU; if wrapping throws, only that
     * group is logged and dropped, and later groups continue.
     */
    public static List<GeniTelegram> getGscWriteTelegrams(GscDeviceState gscDeviceState, byte dstHandle, int noOfClassIds, GscFileClassEndInfo gscFileClassEndInfo, Map<Integer,List<Integer>> segmentRestrictedIDs)
    {

        List<GeniTelegram> gscWriteTelegrams = new ArrayList<GeniTelegram>();
        List<Integer> rIDs = new ArrayList<Integer>();

        int classId = gscFileClassEndInfo.getClassId();
        GscClassEndType gscClassEndType = gscFileClassEndInfo.getClassEndType();

        if (gscClassEndType == GscClassEndType.Front)
        {
            if (classId == 4)
            {
                rIDs = segmentRestrictedIDs.get(CL_4_FE);
            } else if (classId == 12)
            {
                rIDs = segmentRestrictedIDs.get(CL_12_FE);
            } else if (classId == 15)
            {
                rIDs = segmentRestrictedIDs.get(CL_15_FE);
            } else if (classId == 10) {
                rIDs = segmentRestrictedIDs.get(CL_10_FE);
            }else if (classId == 7) {
                rIDs = segmentRestrictedIDs.get(CL_7_FE);
            }
        }
        else {

            if(classId==4)
                rIDs = segmentRestrictedIDs.get(CL_4_BE);
            else if(classId==12)
                rIDs = segmentRestrictedIDs.get(CL_12_BE);
            else if(classId==15)
                rIDs = segmentRestrictedIDs.get(CL_15_BE);
        }


        if(gscFileClassEndInfo.getClassId()==7)
            noOfClassIds = 1;


        byte[] apduData = new byte[(GeniValueAddress.getByteLength(classId) + 1) * noOfClassIds];

        int itemCount = 0;
        int apduIndex = 0;

        for (int i = 0; i < 256; i++)
        {
            if(gscClassEndType==GscClassEndType.Front && classId==4 && i==46)
                continue;

            if(rIDs!=null && rIDs.contains(i))
                continue;
            GeniValueAddress geniValueAddress = new GeniValueAddress((byte)classId,(byte)i);

            GscGeniDataInfo gscGeniDataInfo =  gscDeviceState.getGSCGeniDataInfo0(gscClassEndType, geniValueAddress);

            if (gscGeniDataInfo != null)
            {

                itemCount++;

                if(gscFileClassEndInfo.getClassId()==7)
                {
                    apduData = new byte[(gscGeniDataInfo.getBytes().length + 1+1) * noOfClassIds];
                }

                // Data Id is 1 byte hence start from 0
                apduData[apduIndex++] = geniValueAddress.getDataId();

                byte[] bytes = gscGeniDataInfo.getBytes();

                for (byte b : bytes)
                {
                    apduData[apduIndex++] = b;

                }

                if(gscFileClassEndInfo.getClassId()==7){
                    apduData[apduIndex++] = 0;
                }


            }

            // If already current itemCount reached max, create a Geni telegram
            if (itemCount == noOfClassIds)
            {
                // A full group sends the whole buffer, which the sizing at the top leaves exactly
                // full when every value has the class's byte length.
                if (gscClassEndType == GscClassEndType.Front)
                {
                    GeniBuilder builder = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);

                    builder.addAPDU(classId, 2, apduData);

                    gscWriteTelegrams.add(builder.close().asTelegram());

                } else if (gscClassEndType == GscClassEndType.Back)
                {

                    try
                    {

                        GeniBuilder builder = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);
                        builder.addAPDU(classId, 2, apduData);
                        // Relies on toString giving space-separated two-digit hex bytes. Words
                        // from index 4 onward, minus the last two, are copied after FF and 02;
                        // e.g. 20 words give classWordIndex 16 and copy 14 words (indexes 4 to
                        // 17), so the result has 16 words.
                        String value = builder.close().asTelegram().toString();
                        String[] words= value.split(" ");
                        int classWordIndex = words.length-4;
                        int p2aClassandDataWordIndex = classWordIndex -2;
                        int newSize = 2+p2aClassandDataWordIndex; // 2 for ff and 02 extra byte
                        int oldstartIndex = 4;
                        String[] p2aWords = new String[newSize];
                        p2aWords[0]= "FF";
                        p2aWords[1]= "02";
                        System.arraycopy(words,oldstartIndex, p2aWords, 2, p2aClassandDataWordIndex);
                        StringBuilder sb = new StringBuilder();
                        for(int index =0;index<p2aWords.length;index++)
                        {
                            sb.append(p2aWords[index]);
                        }

                        // The words are joined without spaces so hexStringToByteArray reads
                        // exactly two characters per byte.
                        String p2aTelToString = sb.toString();
                        byte[] byteArray = hexStringToByteArray(p2aTelToString);
                        GeniBuilder builder1 = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);
                        // The re-packed bytes become an operation-0 APDU of class 9 in a new
                        // telegram with the same addressing as the inner one.
                        builder1.addAPDU(0x09, 0, byteArray);
                        gscWriteTelegrams.add(builder1.close().asTelegram());

                    }catch (Exception e){
                        // Only this group is lost; itemCount and apduIndex are still reset below,
                        // so the next group starts cleanly.
                        Log.d("Backend Exception 1","Error "+e.getMessage()+"\n");
                    }
                }

                itemCount = 0; //reset item count
                apduIndex = 0; //reset index

            }

        }

        // If some Geni data there after inner LOOP is over just create a telegram with available data
        if (itemCount > 0)
        {
            // Copying into an exact-length array keeps stale bytes from an earlier, longer group
            // out of the last telegram.
            byte[] bytesToAdd = new byte[apduIndex];
            if (apduIndex >= 0)
                System.arraycopy(apduData, 0, bytesToAdd, 0, apduIndex);

            if (gscClassEndType == GscClassEndType.Front)
            {
                GeniBuilder builder = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);

                builder.addAPDU(classId, 2, bytesToAdd);

                gscWriteTelegrams.add(builder.close().asTelegram());

            } else if (gscClassEndType == GscClassEndType.Back)
            {

                try
                {

                    GeniBuilder builder = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);
                    builder.addAPDU(classId, 2, bytesToAdd);
                    // Same re-wrapping as for full back-end groups above.
                    String value = builder.close().asTelegram().toString();
                    String[] words= value.split(" ");
                    int classWordIndex = words.length-4;
                    int p2aClassandDataWordIndex = classWordIndex -2;
                    int newSize = 2+p2aClassandDataWordIndex; // 2 for ff and 02 extra byte
                    int oldstartIndex = 4;
                    String[] p2aWords = new String[newSize];
                    p2aWords[0]= "FF";
                    p2aWords[1]= "02";
                    System.arraycopy(words,oldstartIndex, p2aWords, 2, p2aClassandDataWordIndex);
                    StringBuilder sb = new StringBuilder();
                    for(int index =0;index<p2aWords.length;index++)
                    {
                        sb.append(p2aWords[index]);
                    }

                    String p2aTelToString = sb.toString();
                    byte[] byteArray = hexStringToByteArray(p2aTelToString);
                    GeniBuilder builder1 = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);
                    builder1.addAPDU(0x09, 0, byteArray);
                    gscWriteTelegrams.add(builder1.close().asTelegram());

                }catch (Exception e){
                    Log.d("Backend Exception","Error "+e.getMessage()+"\n");
                }
            }
        }

        return gscWriteTelegrams;
    }


    /*****

     * @param gscDeviceState
     * @param dstHandle
     * @return List of Geni Telegrams
     */
    public static List<GeniTelegram> getGscWriteClass10Telegrams(GscDeviceState gscDeviceState, byte dstHandle)
    {
        // Splits each non-empty class 10 data object into fragments, one telegram each, with sub
        // ids counting up from the object's own sub id. The first fragment carries a 6-byte header
        // (2-byte object type, 1-byte version, 3-byte total length) and up to 46 data bytes. Each
        // later fragment carries up to 52 data bytes, read from the offset that
        // calcClass10DataOffset derives from the sub-id distance.
        List<GeniTelegram> gscClass10Telegrams = new ArrayList<GeniTelegram>();

        // Nothing is built unless the device state flags class 10 data as available; the objects
        // themselves come from the front-end state.
        if (gscDeviceState.getClass10DataObjectAvailable())
        {
            for (Class10DataObject class10DataObject : gscDeviceState.getFrontEndGeniDeviceState().getAllClass10DataObject())
            {
                if (class10DataObject.getObjectLength() > 0)
                {
                    int objectLength = class10DataObject.getObjectLength();
                    int sub_id = class10DataObject.getSubId();
                    int fragmentByteCount = 0;

                    while (fragmentByteCount < objectLength)
                    {

                        // sub_id goes up on every pass, so this branch is taken only for the first
                        // fragment.
                        if (sub_id == class10DataObject.getSubId())
                        {
                            int dataLength = objectLength > 46 ? 46 : objectLength;
                            // main id + 2 sub id + 6 byte header + dataLength
                            byte[] class10ApduData = new byte[1 + 6 + 2 + dataLength];

                            class10ApduData[0] = (byte) class10DataObject.getDataId();
                            // The sub id is written big-endian in two bytes and the object length
                            // in three, so only the low 24 bits of a length are sent.
                            class10ApduData[1] = (byte) (sub_id >> 8);
                            class10ApduData[2] = (byte) (sub_id);
                            class10ApduData[3] = (byte) ((class10DataObject.getObjectType()) >> 8);
                            class10ApduData[4] = (byte) ((class10DataObject.getObjectType()));
                            class10ApduData[5] = (byte) (class10DataObject.getObjectVersion());
                            class10ApduData[6] = (byte) ((class10DataObject.getObjectLength()) >> 16);
                            class10ApduData[7] = (byte) ((class10DataObject.getObjectLength()) >> 8);
                            class10ApduData[8] = (byte) ((class10DataObject.getObjectLength()));
                            // Add actual data to be written : dataLength
                            System.arraycopy(class10DataObject.getObjectDataBytes(), 0, class10ApduData, 9, dataLength);

                            GeniBuilder class10GscGeniBuilder = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);
                            // int classId, int operation, byte[] apduData
                            class10GscGeniBuilder.addAPDU(10, 2, class10ApduData);

                            GeniTelegram class10GscTelegram = class10GscGeniBuilder.close().asTelegram();
                            gscClass10Telegrams.add(class10GscTelegram);

                            fragmentByteCount += dataLength;
                        } else
                        {
                            // E.g. a 120-byte object: the first fragment takes 46 bytes; the next
                            // (offset 46) takes 52; the third (offset 98) takes the last 22,
                            // making three telegrams.
                            int noOfDataByteCopied = calcClass10DataOffset(class10DataObject.getSubId(), sub_id);

                            int dataLength = objectLength - noOfDataByteCopied;
                            dataLength = dataLength > (58 - 6) ? (58 - 6) : dataLength;
                            // main id + 2 sub id + dataLength
                            byte[] class10ApduData = new byte[1 + 2 + dataLength];

                            class10ApduData[0] = (byte) class10DataObject.getDataId();
                            class10ApduData[1] = (byte) (sub_id >> 8);
                            class10ApduData[2] = (byte) (sub_id);

                            GeniBuilder class10GscGeniBuilder = new GeniBuilder((byte) 0x27, (byte) 0x01, dstHandle);
                            System.arraycopy(class10DataObject.getObjectDataBytes(), noOfDataByteCopied, class10ApduData, 1 + 2, dataLength);

                            // int classId, int operation, byte[] apduData
                            class10GscGeniBuilder.addAPDU(10, 2, class10ApduData);

                            GeniTelegram class10GscTelegram = class10GscGeniBuilder.close().asTelegram();
                            gscClass10Telegrams.add(class10GscTelegram);
                            fragmentByteCount += dataLength;

                        }

                        sub_id++;
                    }

                }
            }
        }

        return gscClass10Telegrams;
    }

    /**
     * Builds read requests for every data id of one class, with noOfClassIds ids per telegram;
     * class 7 gets one id per telegram and starts at id 1 instead of 0. Before each id it sleeps
     * in one-second steps while GscReceiveProgressWidget reports a stop, so a paused receive also
     * pauses building. Any exception, including an interrupt during the sleep, is logged, and the
     * telegrams built so far are returned.
     */
    public static List<GeniTelegram> getGscReadTelegrams(byte src, byte dstHandle, GscDeviceState gscDeviceState, int noOfClassIds, GscFileClassEndInfo gscFileClassEndInfo)
    {

        ArrayList<GeniTelegram> gscReadTelegrams = new ArrayList<GeniTelegram>();

        try
        {

            gscDeviceState.addGscFileClassEndInfo(gscFileClassEndInfo);

            int classId = gscFileClassEndInfo.getClassId();

            GscClassEndType gscClassEndType = gscFileClassEndInfo.getClassEndType();

            int count = 0;

            int startIndx = 0;

            if(gscFileClassEndInfo.getClassId()==7)
                noOfClassIds= 1;

            byte[] dataIds = new byte[noOfClassIds];

            // Class 7 data ids start at 1
            if(gscFileClassEndInfo.getClassId()==7)
                startIndx =1;

            for (int i = startIndx; i < 256; i++)
            {

                while(GscReceiveProgressWidget.isStopReceive())
                {
                    Thread.sleep(1000);
                }

                count++;

                // count-1 is the slot within the current group; dataIds is reused, and each full
                // group is handed to processReadTelegram before count restarts.
                dataIds[count - 1] = (byte) i;

                if (count == noOfClassIds)
                {
                    processReadTelegram(src, dstHandle, gscClassEndType, dataIds, gscReadTelegrams, classId);
                    count = 0;

                }



            }

            // E.g. 256 ids at 10 per telegram give 25 full groups and a last group of 6, copied
            // into an exact-size array.
            if (count > 0)
            {
                byte[] dataIdSubSet = new byte[count];
                System.arraycopy(dataIds, 0, dataIdSubSet, 0, count);
                processReadTelegram(src, dstHandle, gscClassEndType, dataIdSubSet, gscReadTelegrams, classId);
            }

        } catch (Exception e)
        {
            Log.d(LOG, e.toString());
        }

        return gscReadTelegrams;
    }

    /**
     * For the front end, one telegram holds two APDUs for the class, operation 3 and then
     * operation 0, with the same ids. For the back end, only the operation-0 APDU is built; it is
     * then re-wrapped as a class 9 APDU in an outer telegram whose builder gets 0x12 as its first
     * argument instead of 0x05.
     */
    public static void processReadTelegram(byte src, byte dstHandle, GscClassEndType gscClassEndType, byte[] dataIds, List<GeniTelegram> gscReadTelegrams, int classId)
    {
        if (gscClassEndType == GscClassEndType.Front)
        {


            GeniBuilder builder = new GeniBuilder(0x05, (byte) 0x27, src, dstHandle);
            builder.addAPDU(classId, 3, dataIds);

            builder.addAPDU(classId, 0, dataIds);
            gscReadTelegrams.add(builder.close().asTelegram());

        } else if (gscClassEndType == GscClassEndType.Back)
        {

            GeniBuilder builder = new GeniBuilder(0x05, (byte) 0x27, src, dstHandle);
            builder.addAPDU(classId, 0, dataIds);

            // Wrap the p1 telegram to p2a telegram
            String value = builder.close().asTelegram().toString();
            String[] words= value.split(" ");
            int classWordIndex = words.length-4;
            int p2aClassandDataWordIndex = classWordIndex -2;
            int newSize = 2+p2aClassandDataWordIndex; // 2 for ff and 02 extra byte
            int oldstartIndex = 4;
            String[] p2aWords = new String[newSize];
            p2aWords[0]= "FF";
            p2aWords[1]= "02";
            System.arraycopy(words,oldstartIndex, p2aWords, 2, p2aClassandDataWordIndex);
            StringBuilder sb = new StringBuilder();
            for(int index =0;index<p2aWords.length;index++)
            {
                sb.append(p2aWords[index]);
            }

            String p2aTelToString = sb.toString();
            byte[] byteArray = hexStringToByteArray(p2aTelToString);

            GeniBuilder builder1 = new GeniBuilder(0x12, (byte) 0x27, src, dstHandle);
            builder1.addAPDU(0x09, 0, byteArray);
            gscReadTelegrams.add(builder1.close().asTelegram());
        }

    }


    /**
     * Decodes pairs of hex digits into bytes, high nibble first; e.g. "FF02" gives bytes -1 and 2.
     * An odd-length string throws on its last pair, which is logged, and an empty array is
     * returned.
     */
    public static byte[] hexStringToByteArray(String s) {
        try {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }

            return data;

        }catch (Exception e){
            Log.d("RoutedTelegeram","Value "+e.toString()+"\n");
        }

        return new byte[0];
    }



    /**
     * Takes the number after the last dot once a .xcbin or .XCBIN suffix is removed; e.g.
     * "fw.1.234.xcbin" gives 234. A name with no dot is parsed whole, and any parse failure is
     * logged and gives 0.
     */
    private static int getBuildNumber(String firmwareName) {

        try 	{
            int resultVal=0;

            // remove last ".xcbin"
            firmwareName	 = firmwareName.replace(".xcbin", "");
            firmwareName = firmwareName.trim();
            // also remove an uppercase ".XCBIN"
            firmwareName = firmwareName.replace(".XCBIN", "");
            firmwareName = firmwareName.trim();

            // Extract the end part after last "." containing the buildnumber
            String startOfKey  = ".";
            int startIndex =firmwareName.lastIndexOf(startOfKey);
            String endPart  = firmwareName.substring(startIndex+1);
            int buildNumber = Integer.parseInt(endPart);
            resultVal = buildNumber;

            return resultVal;
        } catch (Exception e) {
            Log.e("getBuildNumber", "Exception : " + e.getMessage());
            return 0;
        }

    }


    /***

     *
     * @param dstHandle
     * @param filePath
     * @param ecuNumber
     * @param gc
     * @return - List Of Telegrams
     */
    public static List<GeniTelegram> getFirmwareWriteClass10Telegrams(byte dstHandle, String filePath, int ecuNumber, GuiContext gc)
    {
        // Turns an xcbin firmware file into class 10 write telegrams for data id 201. The first 37
        // file bytes go into a header APDU with sub id 0, along with the object type, version,
        // total length, ECU number, build number and file length. The rest of the file follows in
        // chunks of up to 52 bytes with sub ids from 1, packed getAPDULength chunks per telegram.
        getAPDULength(gc);

        List<GeniTelegram> gscClass10Telegrams = new ArrayList<GeniTelegram>();
        File inputFileName = new File(filePath);
        try (InputStream is = new FileInputStream(inputFileName))
        {
            // dataLength includes the 37 header bytes, so both the length written at apdu[15..17]
            // and the offsetInBinFile arithmetic count them.
            int dataLength = is.available();      // carefull with to long files
            int offsetInBinFile = 37;
            byte[] headerData = new byte[37];   // header of the xcbin file
            byte[] buffer = new byte[52];   // firmware data per APDU

            // The length sent in the header is the file length plus 9; e.g. a 1000-byte file
            // reports 1009.
            int totalLengthIncOffsets = dataLength + 9;

            // special handling of the header data
            int localOffset = 0;
            // translate xcbin name to version
            int buildNumber = getBuildNumber(inputFileName.getName());


            // For an empty file no header telegram is built, and the else branch sets
            // offsetInBinFile to 0 so the remaining-bytes arithmetic starts from the file's start.
            if (is.read(headerData) != -1)
            {
                Class10DataObject dataObject = new Class10DataObject(201, 0);

                dataObject.setObjectType(289);
                dataObject.setObjectVersion(1);

                // There are 18 fixed bytes before the 37 raw header bytes: data id, 2-byte sub id,
                // 2-byte type, version, 3-byte total length, ECU number plus three zero bytes,
                // 2-byte build number and 3-byte file length, 55 bytes in all.
                byte[] apdu = new byte[18 + headerData.length];

                apdu[0] = (byte) dataObject.getDataId();
                apdu[1] = (byte) 0; // sub_id >> 8);
                apdu[2] = (byte) 0; // sub_id);
                apdu[3] = (byte) ((dataObject.getObjectType()) >> 8);
                apdu[4] = (byte) ((dataObject.getObjectType()));
                apdu[5] = (byte) (dataObject.getObjectVersion());
                apdu[6] = (byte) ((totalLengthIncOffsets >> 16)&0xFF);
                apdu[7] = (byte) ((totalLengthIncOffsets >> 8)&0xFF);
                apdu[8] = (byte) ((totalLengthIncOffsets)&0xFF);

                // ECU number
                apdu[9] = (byte) (ecuNumber&0xFF);
                apdu[10] = (byte) 0x00;
                apdu[11] = (byte) 0x00;
                apdu[12] = (byte) 0x00;

                // build number
                apdu[13] = (byte) ((buildNumber >> 8)&0xFF);
                apdu[14] = (byte) ((buildNumber)&0xFF);

                // data length
                apdu[15] = (byte) ((dataLength >> 16)&0xFF);
                apdu[16] = (byte) ((dataLength >> 8)&0xFF);
                apdu[17] = (byte) ((dataLength)&0xFF);


                // Add the header data from the xcbin file
                System.arraycopy(headerData, 0, apdu, 18, headerData.length);

                GeniBuilder builder = new GeniBuilder((byte) 0x27, (byte) 0xF8, dstHandle);
                builder.addAPDU(10, 2, apdu);
                gscClass10Telegrams.add(builder.close().asTelegram());
                // Chunk sub ids continue from 1 after the header's sub id 0.
                localOffset = 1;
            }
            else
            {
                offsetInBinFile = 0;
            }


            // The result is always between 1 and 4 chunk APDUs per telegram.
            int noOfAPDUSupported = getAPDULength(gc);


            Log.e("TAG", "noOfAPDUSupported is " + noOfAPDUSupported);

            GeniBuilder builder = new GeniBuilder((byte) 0x27, (byte) 0xF8, dstHandle);

            int apduCounter=0;

            while (is.read(buffer) != -1)
            {

                // remaining caps each chunk at the bytes still left in the file, so the last chunk
                // is shorter; e.g. a 200-byte file gives a 37-byte header and then chunks of 52,
                // 52, 52 and 7 bytes.
                int remaining = dataLength - offsetInBinFile;

                if (remaining >= buffer.length)
                    remaining = buffer.length;

                byte[] apduData = createFirmwareObjectData(buffer,remaining, 201, localOffset);

                builder.addAPDU(10, 2, apduData);
                apduCounter++;

                // create one telegram with apdu depending on the size
                if (apduCounter >= noOfAPDUSupported)
                {
                    // When the per-telegram count is reached, the telegram is closed and a fresh
                    // builder is started; e.g. at 3 per telegram, the four chunks above give one
                    // telegram of 3 APDUs and a last one of 1.
                    final GeniTelegram telegram = builder.close().asTelegram();
                    gscClass10Telegrams.add(telegram);
                    builder = new GeniBuilder((byte) 0x27, (byte) 0xF8, dstHandle);
                    apduCounter = 0;
                }

                offsetInBinFile = offsetInBinFile + remaining;

                localOffset++;
            }
            // and one last telegram with all remaining APDUs
            if (apduCounter > 0)
            {
                gscClass10Telegrams.add(builder.close().asTelegram());
            }


        } catch (IOException e)
        {
            // An I/O failure returns an empty list, so no partial firmware is sent.
            Log.e("GscTelegramBuilder", e.toString());
            gscClass10Telegrams.clear();
        }
        return gscClass10Telegrams;
    }


    /**
     * Builds one chunk APDU: the data id, a big-endian 2-byte sub id and then the first length
     * bytes of the buffer.
     */
    private static byte[] createFirmwareObjectData(byte[] firwareData,int length,int mainId, int subId)
    {
        Class10DataObject dataObject = new Class10DataObject(mainId,subId);
        // object type for binary files
        dataObject.setObjectType(289);
        dataObject.setObjectVersion(1);

        // main id + 2 sub id + binary data
        byte[] objectData = new byte[2 + 1 + length];

        objectData[0] = (byte) dataObject.getDataId();
        objectData[1] = (byte) (subId >> 8);
        objectData[2] = (byte) (subId);

        System.arraycopy(firwareData, 0, objectData, 1+2, length);
        return objectData;
    }


    /**
     * Divides the slave buffer size by the payload size from the current measurements to get the
     * number of APDUs per telegram. Any result outside 1 to 4 becomes 1, and so does every result
     * when LdmUtils.isScala1 is true. The payload defaults to 1 when unmeasured and the buffer to
     * 0, so a missing buffer measure gives 1. E.g. buffer 200 and payload 58 give 3.
     */
    public static int getAPDULength(GuiContext gc)
    {
        LdmValues ldmValues = gc.getCurrentMeasurements();

        int payloadSynch = 1;
        LdmMeasure payloadSynchMeasure = ldmValues.getMeasure(LdmUris.APDU_PAYLOAD_SIZE);
        if (payloadSynchMeasure != null)
            payloadSynch = (int) payloadSynchMeasure.getScaledValue();

        int apduSlaveBufSizSynch = 0;
        LdmMeasure apduSlaveBufSizSynchMeasure = ldmValues.getMeasure(LdmUris.APDU_SLAVE_BUF_SIZE);
        if (apduSlaveBufSizSynchMeasure != null)
            apduSlaveBufSizSynch = (int) apduSlaveBufSizSynchMeasure.getScaledValue();

        int noOfAPDUSupported = apduSlaveBufSizSynch /payloadSynch;

        if(noOfAPDUSupported<1 || noOfAPDUSupported>4)
            noOfAPDUSupported=1;

        if(LdmUtils.isScala1(gc.getCurrentMeasurements()))
            noOfAPDUSupported=1;

        return  noOfAPDUSupported;
    }

    /**
     * Gives the data offset of the fragment at currentSubId: 0 for the first, otherwise 46 for the
     * first fragment plus 52 for each later one, written as k*52-6; e.g. the third fragment (k=2)
     * starts at 98.
     */
    private static int calcClass10DataOffset(int startSubId, int currentSubId)
    {
        if (startSubId == currentSubId)
        {
            return 0;
        } else
        {
            int secondFollwoingBlockDataStartOffet = 52;
            return (currentSubId - startSubId) * secondFollwoingBlockDataStartOffet - 6;
        }
    }


}
