/*
 * GENI bus that does nothing: every send, discovery, reset and dongle call returns at once, and
 * queries give fixed answers.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmDeviceManager;

import java.io.IOException;

public class GeniBusNullImpl<A extends GeniDeviceAddress, D extends GeniDevice> extends GeniBus<A, D> {

    public GeniBusNullImpl(GeniDeviceManager<A, D> deviceManager) {
        super(deviceManager);
    }

    @Override
    public void sendTelegramForNextSubID(GeniTelegram tgm) {
    }

    @Override
    public void dropAllPendingTelegrams() {
    }

    /**
     * Declared to throw IOException but never does.
     */
    @Override
    public void startDeviceDiscovery(LdmDeviceManager.DISCOVERY_KIND kind) throws IOException {
    }

    @Override
    public void reset() {
    }

    @Override
    public void sendTelegram(GeniTelegram tgm) {
    }

    @Override
    public void stopDeviceDiscovery() {
    }

    /**
     * Nothing is ever queued, so the outstanding count is always 0.
     */
    @Override
    public int getNumberOfOutstandingRequests() {
        return 0;
    }

    @Override
    public void dongleClearArtIR() throws IOException {
    }

    @Override
    public void dongleScanRadio() throws IOException {
    }

    @Override
    public void connectToUnlockedDevice(byte geniId) {
    }

    @Override
    public void setDeviceKey(byte geniId, byte[] key) {
    }

    @Override
    public void setDongleSelectedGeniAddress(byte geniId, byte geniAddr) {
    }

    /**
     * Every address reports as not locked.
     */
    @Override
    public boolean getLockedState(A address) {
        return false;
    }

    /**
     * Fixed id that tells this bus apart from others, such as GeniBusSerial with BT-Serial.
     */
    @Override
    public String getBusId() {
        return "bus-null";
    }

}
