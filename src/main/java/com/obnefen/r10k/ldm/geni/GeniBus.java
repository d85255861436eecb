/*
 * Base for a GENI bus bound to a device manager: it keeps an enabled flag and a log tag and leaves
 * telegram sending, discovery, dongle control and lock queries to subclasses. In GeniBusSerial the
 * flag follows the dongle connection state, and telegrams offered while it is false are dropped.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmDeviceManager;

import java.io.IOException;

public abstract class GeniBus<A extends GeniDeviceAddress, D extends GeniDevice> {

    protected GeniDeviceManager<A, D> deviceManager;
    private String logTag;
    /**
     * Starts false, so a new bus counts as disabled until setEnable(true) is called.
     */
    private boolean enabled;

    public GeniBus(GeniDeviceManager<A, D> deviceManager) {
        this.deviceManager = deviceManager;
        // Taken from the runtime class, so each subclass logs under its own simple name.
        this.logTag = getClass().getSimpleName();
    }

    public void setEnable(boolean g) {
        Log.d(logTag, "setEnable " + g);
        enabled = g;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract void sendTelegramForNextSubID(GeniTelegram tgm);

    public abstract void startDeviceDiscovery(LdmDeviceManager.DISCOVERY_KIND kind) throws IOException;

    public abstract void reset();

    public abstract void sendTelegram(GeniTelegram tgm);

    public abstract void stopDeviceDiscovery();

    public abstract int getNumberOfOutstandingRequests();

    public abstract void dongleClearArtIR() throws IOException;

    public abstract void dongleScanRadio() throws IOException;

    public abstract void connectToUnlockedDevice(byte geniId);

    public abstract void setDeviceKey(byte geniId, byte[] key);

    public abstract void setDongleSelectedGeniAddress(byte geniId, byte geniAddr);

    public abstract boolean getLockedState(A address);

    public abstract void dropAllPendingTelegrams();

    public abstract String getBusId();

}
