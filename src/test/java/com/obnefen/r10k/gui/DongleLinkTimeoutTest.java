package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.obnefen.r10k.renesas.RenesasDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Job 35, the GENI processor's update (as DongleFirmwareUpdateTest, in a class of its own: the scan that a link timeout
 * starts leaves the app's Bluetooth singletons to the tests after it in its JVM): link timeouts of the self-programmer's link.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleLinkTimeoutTest {

    /** Each of four link timeouts, each after a connection that came up, sends the self-programmer to scan for the dongle again. */
    @Test
    public void everyLinkTimeoutAfterAConnectionReconnects() {
        List<String> heard = new ArrayList<>();
        RenesasDevice device = DongleFirmwareUpdateTest.renesasDevice(heard);
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(DongleFirmwareUpdateTest.dongle());
        for (int timeout = 1; timeout <= 4; timeout++) {
            device.connectDevice();
            device.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            device.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(timeout, Collections.frequency(heard, "onDisconnect"));
        }
    }
}
