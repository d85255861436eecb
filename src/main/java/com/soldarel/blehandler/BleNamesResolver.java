package com.soldarel.blehandler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Names of the BLE characteristics the handler reads and writes, for its logs and as the keys of
 * a GF Peripheral's device information (e.g. "Software Revision String").
 * The UUID strings are lower case, as UUID.toString() gives them.
 */
public class BleNamesResolver {
    private static final HashMap<String, String> mCharacteristics = new HashMap<String, String>();

    static {
        // Device Information service (0x180a): assigned numbers in the Bluetooth base UUID
        putAssigned(0x2a23, "System ID");
        putAssigned(0x2a24, "Model Number String");
        putAssigned(0x2a25, "Serial Number String");
        putAssigned(0x2a26, "Firmware Revision String");
        putAssigned(0x2a27, "Hardware Revision String");
        putAssigned(0x2a28, "Software Revision String");
        putAssigned(0x2a29, "Manufacturer Name String");
        putAssigned(0x2a2a, "IEEE 11073-20601 Regulatory Certification Data List");
        putAssigned(0x2a50, "PnP ID");

        put(BleDefinedUUIDs.Characteristic.SERVICE_CHANGED, "Service Changed");
        put(BleDefinedUUIDs.Characteristic.GENI_DATA_SINGLE, "GENI Data");
        UUID[] oldGeniData = {
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_1, BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_2,
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_3, BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_4,
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_5, BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_6,
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_7, BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_8,
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_9, BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_10,
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_11, BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_12,
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_13, BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_14,
                BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_15};
        UUID[] geniData = {
                BleDefinedUUIDs.Characteristic.GENI_DATA_1, BleDefinedUUIDs.Characteristic.GENI_DATA_2,
                BleDefinedUUIDs.Characteristic.GENI_DATA_3, BleDefinedUUIDs.Characteristic.GENI_DATA_4,
                BleDefinedUUIDs.Characteristic.GENI_DATA_5, BleDefinedUUIDs.Characteristic.GENI_DATA_6,
                BleDefinedUUIDs.Characteristic.GENI_DATA_7, BleDefinedUUIDs.Characteristic.GENI_DATA_8,
                BleDefinedUUIDs.Characteristic.GENI_DATA_9, BleDefinedUUIDs.Characteristic.GENI_DATA_10,
                BleDefinedUUIDs.Characteristic.GENI_DATA_11, BleDefinedUUIDs.Characteristic.GENI_DATA_12,
                BleDefinedUUIDs.Characteristic.GENI_DATA_13, BleDefinedUUIDs.Characteristic.GENI_DATA_14,
                BleDefinedUUIDs.Characteristic.GENI_DATA_15};
        for (int i = 0; i < geniData.length; i++) {
            put(oldGeniData[i], "Old GENI Data " + (i + 1));
            put(geniData[i], "GENI Data " + (i + 1));
        }
    }

    private static void putAssigned(int assignedNumber, String name) {
        mCharacteristics.put(String.format("%08x-0000-1000-8000-00805f9b34fb", assignedNumber), name);
    }

    private static void put(UUID uuid, String name) {
        mCharacteristics.put(uuid.toString(), name);
    }

    /**
     * @param uuid characteristic UUID in lower case
     * @return the characteristic's name, or the UUID itself when it has none here
     */
    public static String resolveCharacteristicName(String uuid) {
        String name = mCharacteristics.get(uuid);
        return name != null ? name : uuid;
    }
}
