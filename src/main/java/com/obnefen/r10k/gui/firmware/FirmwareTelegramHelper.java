package com.obnefen.r10k.gui.firmware;

import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.geni.Class10DataObject;

import java.util.ArrayList;
import java.util.List;

public class FirmwareTelegramHelper {
    /**
     * Sender
     */
    private byte src = (byte) 0xF8;

    /**
     * Recipient
     */
    private byte dstHandle = (byte) 0x20;


    /**
     * Set the src
     */
    public void setSrc(byte src) {
        this.src = src;
    }

    /**
     * Set the recipient handle
     */
    public void setDstHandle(byte dstHandle) {
        this.dstHandle = dstHandle;
    }

    public byte getDstHandle() {
        return dstHandle;
    }

    /**
     * Telegram : Get number of ECU
     */
    public GeniTelegram getNumberofECUs() {
        GeniTelegram geniTelegram = null;
        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);

        builder.addAPDU(10, 0, new byte[]{(byte) 0xCA, 0x00, 0x08});
        geniTelegram = builder.close().asTelegram();
        return geniTelegram;
    }

    /**
     * Telegram : set ECU in focus by index
     */
    public List<GeniTelegram> setEcuInFocusByIndex(int selectedECU) {
        GeniTelegram geniTelegram = null;
        byte[] convertedBytes = new byte[4];
        convertedBytes[0] = (byte) (selectedECU >> 24);
        convertedBytes[1] = (byte) (selectedECU >> 16);
        convertedBytes[2] = (byte) (selectedECU >> 8);
        convertedBytes[3] = (byte) selectedECU;


        //build Set ECU in Focus by Index, 202, 9
        Class10DataObject set_firmware_active_dataset = new Class10DataObject(202, 9);


        set_firmware_active_dataset.setObjectType(292);// 0x124 = 292
        set_firmware_active_dataset.setObjectVersion(1);
        set_firmware_active_dataset.setObjectLength(4);

        int totalLength = 1 + 6 + set_firmware_active_dataset.getObjectLength() + 2;
        byte[] ecuFocus = new byte[totalLength];
        //Building data raw byte in a CLass10 format .

        //Dataid
        ecuFocus[0] = (byte) set_firmware_active_dataset.getDataId();

        //SubId
        ecuFocus[1] = (byte) (0);
        ecuFocus[2] = (byte) (9);

        //build data object
        ecuFocus[3] = (byte) (set_firmware_active_dataset.getObjectType() >> 8);
        ecuFocus[4] = (byte) (set_firmware_active_dataset.getObjectType());

        ecuFocus[5] = (byte) (set_firmware_active_dataset.getObjectVersion());

        //data object length
        ecuFocus[6] = (byte) (set_firmware_active_dataset.getObjectLength() >> 16);
        ecuFocus[7] = (byte) (set_firmware_active_dataset.getObjectLength() >> 8);
        ecuFocus[8] = (byte) (set_firmware_active_dataset.getObjectLength());

        //object data: the ECU index
        System.arraycopy(convertedBytes, 0, ecuFocus, 9, set_firmware_active_dataset.getObjectLength());

        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);
        builder.addAPDU(10, 2, ecuFocus);
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }

    /**
     * Telegram : set ECU in focus by ECU number
     */
    public List<GeniTelegram> setEcuInFocusByECUNumber(int selectedECU) {
        GeniTelegram geniTelegram = null;
        byte[] convertedBytes = new byte[4];
        convertedBytes[0] = (byte) (selectedECU >> 24);
        convertedBytes[1] = (byte) (selectedECU >> 16);
        convertedBytes[2] = (byte) (selectedECU >> 8);
        convertedBytes[3] = (byte) selectedECU;

        Class10DataObject set_firmware_active_dataset = new Class10DataObject(202, 99);

        //build data object
        set_firmware_active_dataset.setObjectType(292);// 0x124 = 292
        set_firmware_active_dataset.setObjectVersion(1);
        set_firmware_active_dataset.setObjectLength(4);

        int totalLength = 1 + 6 + set_firmware_active_dataset.getObjectLength() + 2;
        byte[] ecuFocus = new byte[totalLength];
        //Building data raw byte in a CLass10 format .

        //Dataid
        ecuFocus[0] = (byte) set_firmware_active_dataset.getDataId();

        //SubId
        ecuFocus[1] = (byte) (0);
        ecuFocus[2] = (byte) (99);

        //build data object
        ecuFocus[3] = (byte) (set_firmware_active_dataset.getObjectType() >> 8);
        ecuFocus[4] = (byte) (set_firmware_active_dataset.getObjectType());

        ecuFocus[5] = (byte) (set_firmware_active_dataset.getObjectVersion());

        //data object length
        ecuFocus[6] = (byte) (set_firmware_active_dataset.getObjectLength() >> 16);
        ecuFocus[7] = (byte) (set_firmware_active_dataset.getObjectLength() >> 8);
        ecuFocus[8] = (byte) (set_firmware_active_dataset.getObjectLength());


        System.arraycopy(convertedBytes, 0, ecuFocus, 9, set_firmware_active_dataset.getObjectLength());

        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);
        builder.addAPDU(10, 2, ecuFocus);
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }


    /**
     * Telegram: Get FWUP version
     */
    public List<GeniTelegram> getFWUPVersion() {

        GeniTelegram geniTelegram = null;
        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);

        builder.addAPDU(10, 0, new byte[]{});
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }


    /**
     * Telegram: Get ECU details info
     */
    public List<GeniTelegram> getECUDetailsInfo() {
        GeniTelegram geniTelegram = null;
        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);

        builder.addAPDU(10, 0, new byte[]{});
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }


    /**
     * Telegram: Get Firmware ECU over view data.
     */
    public List<GeniTelegram> getECUOverview() {
        GeniTelegram geniTelegram = null;
        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);

        builder.addAPDU(10, 0, new byte[]{});
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }


    /**
     * Telegram: Get sub ECU over view data.
     */
    public List<GeniTelegram> getECUOverviewSub() {
        GeniTelegram geniTelegram = null;
        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);

        builder.addAPDU(10, 0, new byte[]{});
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }




    /**
     * Telegram: Get sub ECU details info
     */
    public List<GeniTelegram> getSubECUDetailsInfo() {
        GeniTelegram geniTelegram = null;
        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);

        builder.addAPDU(10, 0, new byte[]{});
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }










    /**
     * Telegram: Reset product.
     */
    public List<GeniTelegram> resetProductTelegrams() {
        GeniTelegram geniTelegram = null;
        GeniBuilder builder = new GeniBuilder((byte) 0x27, src, dstHandle);

        builder.addAPDU(3, 2, new byte[]{});
        geniTelegram = builder.close().asTelegram();
        List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
        geniTelegrams.add(geniTelegram);
        return geniTelegrams;
    }
}
