package com.obnefen.r10k;

import com.obnefen.r10k.bt.geni.GeniTelegramListener;
import com.obnefen.r10k.geni.GeniTelegram;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class holds a ring buffer with latest geni listener events.
 * 
 * Polling
 * 
 * use getData.length and take those elements from the array.
 */
public class GeniSnifferData implements GeniTelegramListener {
    /**
     * Ring size. top is the next slot to write, which is also the oldest entry once all 100 slots
     * are full.
     */
    private static final int MAX = 100;
    private static GeniSnifferData instance = new GeniSnifferData();
    private String[] data = new String[MAX];
    private SimpleDateFormat sdf;
    private int top = 0;

    /* Constructor */
    public GeniSnifferData() {
        // SimpleDateFormat is not thread-safe; it is only used inside the synchronized insert.
        this.sdf = new SimpleDateFormat("mm:ss.SSS", Locale.US);
    }

    /** Get the actual data. With no gaps or multithreads */
    public synchronized String[] getData() {
        // Slots stay null until the ring first fills, so the result is sized to the filled count.
        int cntToUse = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                cntToUse++;
            }
        }

        String[] newData = new String[cntToUse];
        int idx = 0;
        for (int index = 0; index < data.length; index++) {
            // Newest first: data[top - 1] is the newest message, data[top] is the oldest
            int indexToUse = (top + MAX - 1 - index) % MAX;
            String str = data[indexToUse];
            if (str != null) {
                newData[idx++] = str;
            }
        }

        return newData;
    }

    /** Get instance */
    public static GeniSnifferData getInstance() {
        return instance;
    }

    /** Insert new entry */
    private synchronized void insert(final String message) {
        final String time = sdf.format(new Date());
        // Indents continuation lines so a multi-line telegram stays under its timestamp.
        String msg = message.replace("\n", "\n    ");
        String combined = time + " " + msg;
        data[top] = combined;
        top = (top + 1) % MAX;
    }

    @Override
    public void onReceive(final GeniTelegram tgm) {
        insert("In\n" + tgm.toString());
    }

    @Override
    public void onTransmit(final GeniTelegram tgm) {
        insert("Out\n" + tgm.toString());
    }
}
