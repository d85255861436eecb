package com.obnefen.r10k.ldm.geni;

import android.os.SystemClock;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.bt.DongleListener;
import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.bt.geni.GeniTelegramListener;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmDeviceManager;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Sends one telegram at a time. The sender thread sends the head of the queue, then waits for a
 * reply or for RECEIVE_TIMEOUT before it sends the next.
 */
public class GeniBusSerial<A extends GeniDeviceAddress, D extends GeniDevice> extends GeniBus<A, D> {

    protected static final String LOG = "GeniBusSerial";
    /**
     * Milliseconds to wait for a reply before the next telegram may go out.
     */
    private static final long RECEIVE_TIMEOUT = 700;

    private GeniSerialComm geniBluetooth;
    /**
     * Holds at most 20 telegrams; once it is full, sendTelegramInternal throws.
     */
    private BlockingQueue<GeniTelegram> sendQueue = new ArrayBlockingQueue<GeniTelegram>(20);
    private SentState state = new SentState();
    private Thread sender;

    /**
     * Creates the wrapper and starts listening already from this point...
     */
    public GeniBusSerial(final GeniDeviceManager<A, D> deviceManager, GeniSerialComm geniSerialComm) {

        super(deviceManager);

        this.geniBluetooth = geniSerialComm;
        geniSerialComm.addListener(new GeniTelegramListener() {
            @Override
            public void onReceive(GeniTelegram tgm) {
                // A reply clears the pending state and wakes the sender thread early.
                onReceiveTgm(deviceManager, tgm);
            }

            @Override
            public void onTransmit(GeniTelegram tgm) {
                //do nothing
            }
        });

        geniSerialComm.addListener(new DongleListener() {

            @Override
            public void onStateChange(BTSTATE state) {
                // The bus is enabled only while the link is CONNECTED; any other state makes sends
                // be dropped.
                setEnable(state.equals(BTSTATE.CONNECTED));
            }
        });


        sender = new Thread("GeniBusSerial.sender") {

            @Override
            public void run() {
                // This loop never exits; the daemon flag lets the process end while it runs.
                while (true) {
                    try {

                        // internalSend calls sendQueue.wait, which requires this monitor to be
                        // held.
                        synchronized (sendQueue) {
                            internalSend();
                        }

                    } catch (Exception e) { // Catch exceptions so the sender thread keeps running
                        Log.e(LOG, e.getMessage(), e);
                    }
                }

            }
        };
        sender.setDaemon(true);
        sender.start();


    }

    /**
     * Start the device discovery and add a request on the send queue
     */
    @Override
    public void startDeviceDiscovery(LdmDeviceManager.DISCOVERY_KIND kind) throws IOException {

        Log.e("GeniBusSerial", "startDeviceDiscovery");

        GeniTelegram tgm = GeniTelegram.makeConnectionRequest((byte) 1, (byte) -2);

        // Goes through the same queue, so it is dropped while the bus is disabled.
        sendTelegramInternal(tgm);
    }

    /**
     * This method handles sending of telegrams (I/O) in a synchronized matter. You should to use it
     * to ensure that all telegrams are serialized correctly.
     */
    @Override
    public void sendTelegram(GeniTelegram tgm) {
        sendTelegramInternal(tgm);
    }

    @Override
    public void sendTelegramForNextSubID(GeniTelegram tgm) {
        sendTelegram(tgm);
    }


    private void sendTelegramInternal(GeniTelegram tgm) {
        if (!isEnabled()) {
            // Telegrams are dropped while the link is not enabled.
            return;
        }

        synchronized (sendQueue) {
            // offer does not block; a full queue throws instead of waiting.
            if (!sendQueue.offer(tgm)) {
                throw new IllegalStateException("send queue overflow");
            }
        }
    }

    @Override
    public void setEnable(boolean g) {
        super.setEnable(g); // For logging purpose only
    }

    private void internalSend() throws InterruptedException, IOException {
        long now = getNow();
        long waitFor = 0;


        synchronized (state) {
            if (state.waitingForReply) {
                long elapsed = now - state.lastSentAt;
                long leftToTimeout = RECEIVE_TIMEOUT - elapsed;

                // Example: a telegram sent at 1000 ms gives a wait of 200 at 1500 ms and 0 at 1800
                // ms.
                if (elapsed >= RECEIVE_TIMEOUT) {
                    waitFor = 0;
                } else {
                    waitFor = leftToTimeout;
                }
            } else if (state.latestSentTelegram != null && state.latestSentTelegram.isBroadcastDestinationOrConnReq()) {

                long elapsed = now - state.lastSentAt;
                long leftToTimeout = RECEIVE_TIMEOUT - elapsed;

                waitFor = leftToTimeout;
            } else {
                waitFor = 0; // Don't wait
            }

        }

        if (waitFor > 0) {
            trace("Waiting delay=" + waitFor);
            // wait releases the sendQueue monitor, so callers can queue telegrams and replies can
            // notify.
            sendQueue.wait(waitFor);
        } else {
            // If there is something to send we send it

            if (!sendQueue.isEmpty()) {
                trace("Sendqueue is not empty, holds=" + sendQueue.size());
                // The queue is not empty, and every shown access holds this lock, so take returns
                // at once.
                GeniTelegram msg = sendQueue.take(); // Takes the first message

                // The state is set before the send, so a reply that arrives during send matches
                // this telegram.
                synchronized (state) {
                    state.latestSentTelegram = msg;
                    state.waitingForReply = true;
                    state.lastSentAt = now;
                }

                geniBluetooth.send(msg);

            }

            // Schedule a wakeup in at most RECEIVE_TIMEOUT
            trace("Sendqueue.wait()");
            // Ends on a reply's notifyAll or after RECEIVE_TIMEOUT. Queuing a telegram does not
            // notify, so a new telegram waits for one of these.
            sendQueue.wait(RECEIVE_TIMEOUT);
            trace("Sendqueue.wait() done, now holds=" + sendQueue.size());
        }


    }


    // Last uptime value seen by getNow()
    private long previousNow;

    // Returns the uptime; if the clock went backwards the previous value is returned instead.
    private synchronized long getNow() {
        long now = SystemClock.uptimeMillis();
        long previous = previousNow;
        if (now < previous) {
            previousNow = SystemClock.uptimeMillis();
            now = previous;
        } else {
            previousNow = now;
        }
        return now;

    }

    /**
     * Forgets the telegram awaiting a reply and drops queued telegrams, so the next pass sends
     * without waiting.
     */
    public void reset() {
        synchronized (state) {
            state.waitingForReply = false;
            state.latestSentTelegram = null;
        }
        synchronized (sendQueue) {
            sendQueue.clear();
        }
    }

    private void onReceiveTgm(final GeniDeviceManager<A, D> deviceManager, GeniTelegram tgm) {
        GeniTelegram sentTgm;
        synchronized (state) {
            // Any reply clears waitingForReply. With no telegram sent, the reply is discarded and
            // the sender is not woken.
            state.waitingForReply = false;

            sentTgm = state.latestSentTelegram;

            if (sentTgm == null) { // no request to match the reply with
                return;
            }
        }
        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }

        // Called outside both locks, on the thread that delivered the reply.
        deviceManager.receivedTelegram(this, sentTgm, tgm);
    }

    /**
     * Counts only queued telegrams, not the one awaiting a reply.
     */
    public int getNumberOfOutstandingRequests() {

        synchronized (sendQueue) {
            return sendQueue.size();
        }
    }

    /**
     * State object to hold the state of what we're waiting for (used via 'synchronized')
     */
    private static class SentState {

        private boolean waitingForReply = false;
        private GeniTelegram latestSentTelegram;
        /**
         * Uptime in milliseconds from getNow when the telegram was taken.
         */
        private long lastSentAt;
    }


    /**
     * Does nothing; messages passed here are discarded.
     */
    private void trace(String str) {
    }

    @Override
    public void dongleClearArtIR() throws IOException {
        // Donot handle here
    }

    @Override
    public void dongleScanRadio() throws IOException {
        // Donot handle here

    }

    @Override
    public void connectToUnlockedDevice(byte geniId) {
        // Donot handle here
    }

    @Override
    public void setDeviceKey(byte geniId, byte[] key) {
        // Donot handle here
    }

    @Override
    public void setDongleSelectedGeniAddress(byte geniId, byte geniAddr) {
        // Donot handle here
    }

    @Override
    public boolean getLockedState(A address) {
        return false;
    }

    @Override
    public void dropAllPendingTelegrams() {
        // Donot handle here
    }

    @Override
    public String getBusId() {
        return "BT-Serial";
    }

    @Override
    public void stopDeviceDiscovery() {
    }


}
