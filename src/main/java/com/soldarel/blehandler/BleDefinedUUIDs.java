/*
 * Holds the fixed Bluetooth LE service and characteristic UUIDs as constants, each parsed once by
 * UUID.fromString when its nested class is first loaded. Entries come in two forms: the standard
 * Bluetooth base UUID, where only the 16-bit short value in the first group changes, and a custom
 * 128-bit form sharing the tail 036e-432a-aa28-1a0085b87ba9. A mistyped string makes fromString
 * throw during class initialization, so the first access to any constant in that nested class
 * fails instead of one value simply being wrong.
 */
package com.soldarel.blehandler;

import java.util.UUID;

/**
 * Carries no state; the outer class and its two nested classes act only as namespaces, reached as
 * BleDefinedUUIDs.Service.X or BleDefinedUUIDs.Characteristic.X.
 */
public class BleDefinedUUIDs {

    /**
     * Every service here uses the base UUID form, so the services differ from one another only in
     * their first group, for example 0000fe5d versus 00001800.
     */
    public static class Service {
        /**
         * Old firmware
         */
        public final static UUID OLD_SOLDAREL_GENI_SERVICE = UUID.fromString(
                "0000ffe0-0000-1000-8000-00805f9b34fb");

        /**
         * Assigned services
         0xFE5D is Soldarel
         0x1800 Generic Access
         0x1801 Generic Attribute
         0x180a Device information
         */
        public final static UUID SOLDAREL_GENI_SERVICE = UUID.fromString(
                "0000fe5d-0000-1000-8000-00805f9b34fb");

        /**
         * Generic access
         */
        public final static UUID GENERIC_ACCESS = UUID.fromString(
                "00001800-0000-1000-8000-00805f9b34fb");

        /**
         * Generic attribute
         */
        public final static UUID GENERIC_ATTRIBUTE = UUID.fromString(
                "00001801-0000-1000-8000-00805f9b34fb");

        /**
         * Device Information
         */
        public final static UUID DEVICE_INFORMATION = UUID.fromString(
                "0000180a-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Characteristics come in two parallel numbered series, OLD_GENI_DATA_n in base UUID form and
     * GENI_DATA_n in the custom form, plus one single entry and the standard service-changed
     * entry.
     */
    public static class Characteristic {
        /**
         * Old firmware
         */
        public final static UUID OLD_GENI_DATA_1 = UUID.fromString(
                "0000ffe1-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_2 = UUID.fromString(
                "0000ffe2-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_3 = UUID.fromString(
                "0000ffe3-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_4 = UUID.fromString(
                "0000ffe4-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_5 = UUID.fromString(
                "0000ffe5-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_6 = UUID.fromString(
                "0000ffe6-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_7 = UUID.fromString(
                "0000ffe7-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_8 = UUID.fromString(
                "0000ffe8-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_9 = UUID.fromString(
                "0000ffe9-0000-1000-8000-00805f9b34fb");
        /**
         * From index 10 on, the last digit of the short value is n in hexadecimal, so 10 maps to
         * ffea and 15 to ffef; the series covers ffe1 through ffef with no gaps.
         */
        public final static UUID OLD_GENI_DATA_10 = UUID.fromString(
                "0000ffea-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_11 = UUID.fromString(
                "0000ffeb-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_12 = UUID.fromString(
                "0000ffec-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_13 = UUID.fromString(
                "0000ffed-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_14 = UUID.fromString(
                "0000ffee-0000-1000-8000-00805f9b34fb");
        public final static UUID OLD_GENI_DATA_15 = UUID.fromString(
                "0000ffef-0000-1000-8000-00805f9b34fb");

        /**
         * Replacing old firmware
         /Characteristics/
         0x2a05 is Service changed
         */
        public final static UUID GENI_DATA_1 = UUID.fromString(
                "859cffe1-036e-432a-aa28-1a0085b87ba9");
        /**
         * Each GENI_DATA_n keeps the same ffeN value as OLD_GENI_DATA_n in the low half of its
         * first group, with 859c in place of 0000 and the custom tail in place of the base tail,
         * so GENI_DATA_2 pairs with OLD_GENI_DATA_2 on ffe2.
         */
        public final static UUID GENI_DATA_2 = UUID.fromString(
                "859cffe2-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_3 = UUID.fromString(
                "859cffe3-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_4 = UUID.fromString(
                "859cffe4-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_5 = UUID.fromString(
                "859cffe5-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_6 = UUID.fromString(
                "859cffe6-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_7 = UUID.fromString(
                "859cffe7-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_8 = UUID.fromString(
                "859cffe8-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_9 = UUID.fromString(
                "859cffe9-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_10 = UUID.fromString(
                "859cffea-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_11 = UUID.fromString(
                "859cffeb-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_12 = UUID.fromString(
                "859cffec-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_13 = UUID.fromString(
                "859cffed-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_14 = UUID.fromString(
                "859cffee-036e-432a-aa28-1a0085b87ba9");
        public final static UUID GENI_DATA_15 = UUID.fromString(
                "859cffef-036e-432a-aa28-1a0085b87ba9");

        /**
         * Shares the custom tail but uses ffd1, outside the ffe1 to ffef range, so it belongs to
         * neither numbered series.
         */
        public final static UUID GENI_DATA_SINGLE = UUID.fromString(
                "859cffd1-036e-432a-aa28-1a0085b87ba9");

        /**
         * Unlike the other new entries in this class, this one is in base UUID form, with the
         * 16-bit value in its first group.
         */
        public final static UUID SERVICE_CHANGED = UUID.fromString(
                "00002a05-0000-1000-8000-00805f9b34fb");
    }
}
