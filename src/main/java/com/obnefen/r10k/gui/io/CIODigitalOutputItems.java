/*
 * Digital output items, each paired with a numeric code, with a lookup from code back to item.
 */
package com.obnefen.r10k.gui.io;

enum CIODigitalOutputItems {
    all_alarams(6), all_alarm_warning(7), all_alarm_inverted(11), high_level_alarm(384), dry_running_alarm(385), alarm_pump_1(256), alarm_pump_2(257),
    start_pump1(320), start_pump2(321), LimitExceeded1(9), LimitExceeded2(10);

    int itemOrdinal = 0;

    CIODigitalOutputItems(int ord) {
        itemOrdinal = ord;
    }

    /**
     * Scans values() comparing itemOrdinal, not ordinal(): byOrdinal(384) returns
     * high_level_alarm, whose ordinal() is 3. A code that matches no item returns null.
     */
    public static CIODigitalOutputItems byOrdinal(int ord) {
        CIODigitalOutputItems[] items = CIODigitalOutputItems.values();
        for (CIODigitalOutputItems s : items) {
            if (s.itemOrdinal == ord) {
                return s;
            }
        }
        return null;
    }
}
