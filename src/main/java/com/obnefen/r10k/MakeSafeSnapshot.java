/*
 * Captures a snapshot of one GENI device over the dongle bus on a background thread that the
 * constructor starts. The thread discovers devices and queues read requests (operation 0) for
 * every data byte of dataClasses and info requests (operation 3) for every data byte of
 * infoClasses. It then sends the queued telegrams one at a time: each reply or request timeout
 * reaching SafeSnapshotHandler triggers the next send. Replies are decoded into deviceState, and
 * classes the device rejects are pruned from the queue. Once the queue drains, the state is saved
 * as JSON unless the run was cancelled, and completed runs on every outcome.
 */
package com.obnefen.r10k;

import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.r10k.ldm.geni.GeniMeasureString;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MakeSafeSnapshot {

    /**
     * Read with operation 0. Each class is queried at all 256 data bytes, so this set yields 12 ×
     * 256 = 3072 APDUs.
     */
    private static final int[] dataClasses = {1, 2, 4, 5, 6, 7, 11, 12, 13, 14, 15, 16};
    /**
     * Queried with operation 3, giving 9 × 256 = 2304 APDUs.
     */
    private static final int[] infoClasses = {2, 4, 5, 11, 12, 13, 14, 15, 16};

    /**
     * Telegrams not yet sent, taken from the head. It is filled on the snapshot thread and drained
     * and pruned from reply callbacks, so it is a synchronized list, and any iteration over it
     * must lock on it.
     */
    private List<GeniTelegram> tgms = Collections.synchronizedList(new LinkedList<>());

    /**
     * Collects decoded values, class 7 strings and info mappings. It is returned by getDeviceState
     * and saved at the end of the run.
     */
    private GeniDeviceState deviceState;
    /**
     * Holds the telegram being filled. nextTelegram replaces it with a fresh builder each time it
     * queues the current one.
     */
    private GeniBuilder builder;
    private final GeniDeviceManager<GeniDeviceAddress, GeniDevice> devMan;
    private final byte dstDeviceHandle;
    private static final String LOG = "MakeSafeSnapshot";
    private String error = "Error:";
    private final FileManager fm;
    private final Runnable completed;
    /**
     * Set by cancel() or by a send failure. It is volatile because it is read on the snapshot
     * thread and written from other threads. It stops further sends, ends the wait loop and skips
     * the save.
     */
    private volatile boolean cancelled = false;

    /**
     * Casts devMan to GeniDeviceManager, so a manager of another type fails here with
     * ClassCastException. The snapshot thread starts before the constructor returns, so every
     * field it uses is assigned before the start.
     */
    public MakeSafeSnapshot(FileManager fm, LdmDeviceManager<GeniDeviceAddress, GeniDevice> devMan, byte dstDeviceHandle, Runnable completed) {

        this.deviceState = new GeniDeviceState();
        this.fm = fm;
        this.completed = completed;
        this.devMan = (GeniDeviceManager<GeniDeviceAddress, GeniDevice>) devMan;
        this.dstDeviceHandle = dstDeviceHandle;
        this.builder = makeBuilder();

        new Thread() {
            @Override
            public void run() {
                makeSnapshot();
            }
        }.start();

    }

    private void makeSnapshot() {


        // The finally block runs completed on every exit, including the early return after an
        // IOException and a cancelled run.
        try {


            // #1 discover bus units

            try {
                // Pauses before connecting. An interrupt is logged and the flag restored, and the
                // run carries on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.d(LOG, error + e.getMessage());
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                Log.d(LOG, error + e.getMessage());

            }

            try {

                devMan.connectBus(GeniDeviceManager.BUS.DONGLE);

                devMan.rediscoverDevices();

                // #2 generate requests


                try {
                    // Gives discovery about one second before it is stopped and the requests are
                    // built.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d(LOG, error + e.getMessage());
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Log.d(LOG, error + e.getMessage());

                }
                devMan.stopDeviceDiscovery();


                // Data reads are queued ahead of info requests, so all values are fetched before
                // any info.
                addOperForAll(dataClasses, 0);

                addOperForAll(infoClasses, 3);


                // Sends only the head of the queue. Every later send starts from the handler, so
                // the queue is drained as a chain of one-telegram requests.
                sendNextTelegram();

            } catch (IOException e) {
                Log.e(LOG, e.getMessage(), e);
                return;
            }


            // #3 wait until all telegrams have been sent


            while (!cancelled) {
                Log.d(LOG, "Tgms left=" + tgms.size());

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d(LOG, error + e.getMessage());
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Log.d(LOG, error + e.getMessage());

                }

                // An empty queue means the last telegram has been sent, not answered, so five more
                // seconds are allowed for its reply before leaving the loop.
                if (tgms.isEmpty()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Log.d(LOG, error + e.getMessage());
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        Log.d(LOG, error + e.getMessage());

                    }
                    break;
                }
            }

            if (!cancelled) {
                // Skipped when cancelled, including after a send threw, so a partial state is not
                // written.
                GeniDeviceStateJSON.saveJSONsnapshot(null, fm, deviceState);
            }

        } finally {
            completed.run();

        }
    }

    public void cancel() {
        cancelled = true;

    }

    /**
     * Appends one APDU per data byte 0..255 for each class with the given operation, starting a
     * new telegram when fewer than 3 bytes of room are left. Class 7 flushes before each of its
     * APDUs and once after its loop, so each of its 256 requests travels alone and the next class
     * starts in a new telegram. The final flush queues any partial telegram, so the next call
     * starts with an empty builder.
     */
    private void addOperForAll(int[] classes, int oper) {
        for (int i = 0; i < classes.length; i++) {

            int dataClass = classes[i];

            for (int dataByte = 0; dataByte < 256; dataByte++) {

                // class 7 requests each go in a telegram of their own
                if ((builder.getRoomLeft() < 3) || (dataClass == 7)) {
                    nextTelegram();
                }

                builder.addAPDU(dataClass, oper, (byte) dataByte);
            }
            if (dataClass == 7) {
                nextTelegram();
            }
        }
        if (!builder.isEmpty()) {
            nextTelegram();
        }
    }


    /**
     * Closes the current builder, queues its telegram at the tail and starts a new builder.
     */
    private void nextTelegram() {
        tgms.add(builder.close().asTelegram());
        builder = makeBuilder();
    }


    /**
     * Get the result of the snapshot
     *
     * @return the resulting GeniDeviceState
     */

    public GeniDeviceState getDeviceState() {
        return deviceState;
    }
    private GeniBuilder makeBuilder() {
        // Every telegram is addressed to dstDeviceHandle, while the other constructor arguments
        // and the length specifier are the same for all requests.
        GeniBuilder builder = new GeniBuilder((byte) 39, (byte) 1, dstDeviceHandle);
        builder.setMaxTelegramLengthSpecififer(10);
        return builder;
    }

    /**
     * Does nothing when the queue is empty or the run is cancelled, which ends the chain. A send
     * failure cancels the run, so the wait loop exits without saving. Each send gets its own
     * handler instance.
     */
    private void sendNextTelegram() {
        if (tgms.size() > 0) {
            if (!cancelled) {
                List<GeniTelegram> tmp = new ArrayList<>();
                GeniTelegram tgm = tgms.remove(0);
                tmp.add(tgm);
                Log.d(LOG, "Sending " + tgm);
                try {
                    devMan.sendTelegramsForSafeSnapshot(tmp, new SafeSnapshotHandler());
                } catch (IOException e) {
                    Log.e(LOG, e.getMessage(), e);
                    cancelled = true;
                }
            }
        }
    }



    /**
     * Callbacks for one sent telegram. Both a reply and a request timeout move the chain on by
     * sending the next telegram.
     */
    private class SafeSnapshotHandler implements LdmRequestSetStatusHandler {

        public void requestCompleted() {
            Log.d(LOG, "request completed");
        }

        public void requestTimedOut() {
            Log.d(LOG, "****** TIMEOUT of complete request: Safesnapshot. Sending next request.");
            // Without this call a lost reply would stop the chain, and the wait loop would keep
            // polling until cancelled.
            sendNextTelegram();
        }

        public boolean telegramTimedOut(GeniTelegram tgm) {
            return true;
        }

        public GeniTelegram geniReply(GeniTelegram requestTgm, GeniTelegram reply, LdmValues measures, boolean getNextRequest) {

            // The next request goes out before this reply is decoded, so decoding overlaps the
            // next exchange.
            sendNextTelegram();

            List<GeniAPDU> requests = requestTgm.parseAsApduList();
            List<GeniAPDU> replies = reply.parseAsApduList();

            // Request and reply APDUs are paired by position: request j is answered by reply j.
            for (int j = 0; j < requests.size(); j++) {

                GeniAPDU req = requests.get(j);
                GeniAPDU rpy = replies.get(j);

                if (rpy.getAcknowledgeCode() == 0) {


                    // The value address is built from the request APDU, from its class and first
                    // data byte.
                    GeniValueAddress gva = devMan.makeGeniValueAddress(req.getDataClass(), req.getDataByte(0));

                    if (req.getOperationSpecifier() == 0) {

                        if (req.getDataClass() == 7) {

                            // Class 7 replies hold a string. Its bytes are copied out, turned into
                            // text and stored under the data id.
                            int len = rpy.getDataLength();
                            byte[] data = new byte[len];
                            for (int i = 0; i < len; i++) {
                                data[i] = rpy.getDataByte(i);
                            }
                            String s = GeniMeasureString.makeString(data);

                            deviceState.setClass7String(gva.getDataId(), s);

                            Log.d(LOG, "At " + j + " gva=" + gva + " reply=" + s);

                        } else {

                            // Classes 11..16 are read as extended values, and classes 1..6 as a
                            // single byte, logged unsigned (0..255). Each request asks for one
                            // value, so its reply holds it first.
                            if (req.getDataClass() > 7) {
                                long value = rpy.getExtendedValueAtIndex(rpy, 0);

                                Log.d(LOG, "At " + j + " gva=" + gva + " reply=" + value);

                                deviceState.setLong(gva, value);
                            } else {

                                byte value = rpy.getDataByte(0);

                                Log.d(LOG, "At " + j + " gva=" + gva + " reply=" + (value & 0xFF));

                                deviceState.setByte(gva, value);
                            }
                        }
                    } else if (req.getOperationSpecifier() == 3) {

                        // only a reply with exactly one GeniInfoUnit is used

                        List<GeniInfoUnit> info = rpy.parseAllInfo();

                        if (info.size() == 1) {
                            GeniInfoUnit gi = info.get(0);
                            if (gi != null) {
                                deviceState.addInfoMapping(gva, gi);
                            }
                        }
                    }
                } else if (rpy.getAcknowledgeCode() == 1) {

                    // drop pending telegrams that only ask for the unsupported class

                    int offendingDataClass = req.getDataClass() & 0xFF;
                    Log.i(LOG, "Got illegal class from pump. Cleaning todo of that class: " + offendingDataClass);

                    // Locks manually because iterating a synchronized list is not atomic, and
                    // other threads may add or remove entries in the meantime.
                    synchronized (tgms) {
                    Iterator<GeniTelegram> iter = tgms.iterator();
                    while (iter.hasNext()) {
                        // A telegram is removed only when every one of its APDUs has the rejected
                        // class, so mixed telegrams stay. Class 7 telegrams hold one APDU each, so
                        // a rejected class 7 removes all remaining class 7 requests.
                        boolean remove = true;
                        GeniTelegram t = iter.next();
                        for (GeniAPDU a : t.parseAsApduList()) {
                            if (a.getDataClass() != offendingDataClass) {
                                remove = false;
                            }
                        }
                        if (remove) {
                            iter.remove();
                        }
                    }
                    }
                }
            }
            return null;
        }

        public void telegramRejected(GeniTelegram requestTgm, GeniTelegram rejectionTgm) {
        }


    }

}
