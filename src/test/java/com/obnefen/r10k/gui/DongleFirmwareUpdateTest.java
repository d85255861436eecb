package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.obnefen.r10k.renesas.RenesasDevice;
import com.obnefen.r10k.renesas.RenesasDeviceListener;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Job 35: the dongle with Bluetooth LE, both of its firmwares out of date, asks for its mandatory update; the radio's
 * firmware goes first over OAD, then the GENI processor's over the Renesas self-programmer, each with its progress and its
 * success; the dongle then runs the app's images and tells their versions.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleFirmwareUpdateTest {

    /** A dongle whose discovered services lack the GENI service fails its connection to the self-programmer. */
    @Test
    public void dongleWithoutGeniServiceFailsItsConnection() {
        List<String> heard = new ArrayList<>();
        renesasDevice(heard).onServicesDiscovered(ShadowBluetoothGatt.newInstance(dongle()), BluetoothGatt.GATT_SUCCESS);
        assertTrue(heard.toString(), heard.contains("onConnectionFailed Geni Characteristics not found"));
    }

    /** A dongle that ends the link with an ordinary status (remote termination) fails the connection to the self-programmer. */
    @Test
    public void dongleEndingTheLinkFailsItsConnection() {
        List<String> heard = new ArrayList<>();
        RenesasDevice device = renesasDevice(heard);
        device.connectDevice();
        device.onConnectionStateChange(ShadowBluetoothGatt.newInstance(dongle()), 19, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(heard.toString(), heard.contains("onConnectionFailed Connection failed"));
    }

    /** A dongle that answers every connection with GATT error 133, past the retries, fails the connection to the self-programmer. */
    @Test
    public void dongleFailingEveryRetryWithError133FailsItsConnection() {
        List<String> heard = new ArrayList<>();
        RenesasDevice device = renesasDevice(heard);
        device.connectDevice();
        for (int error = 1; error <= 4; error++) {
            device.onConnectionStateChange(ShadowBluetoothGatt.newInstance(dongle()), 133, BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(heard.toString(), heard.contains("onConnectionFailed Connection failed"));
    }

    /** The self-programmer's device, let go after its link came up, opens a new connection to the dongle on its next connect. */
    @Test
    public void dongleLetGoIsConnectedAgain() {
        RenesasDevice device = renesasDevice(new ArrayList<>());
        device.connectDevice();
        device.onConnectionStateChange(ShadowBluetoothGatt.newInstance(dongle()), BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int opened = shadowOf(dongle()).getBluetoothGatts().size();
        device.disconnect();
        device.connectDevice();
        assertEquals(opened + 1, shadowOf(dongle()).getBluetoothGatts().size());
    }

    @Test
    public void bothDongleFirmwaresAreUpdatedOneAfterTheOther() throws Exception {
        AppDriver.bleDongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        for (String permission : new String[]{"BLUETOOTH_SCAN", "BLUETOOTH_CONNECT", "BLUETOOTH_ADVERTISE", "ACCESS_FINE_LOCATION"}) {
            app.grant("android.permission." + permission);
        }
        app.tap("#r10k_dialog_yes_button");
        app.wait(8000);

        // The radio's firmware (5.0.0) first: the OAD image goes over block by block and the dongle runs it.
        app.tap(app.activity.getString(R.string.mi301v2_mandatory_update));
        app.tap("#firmware_update_one_button");
        app.wait(6000);
        app.find(app.activity.getString(R.string.MI02_self_programming_success));
        app.tap(app.activity.getString(R.string.ok));
        app.wait(3000);

        // Reconnected, the dongle tells its new radio firmware; its GENI processor's goes next, through its boot loader.
        app.tap("#dongle_info_new");
        app.find("6.0.0");
        app.tap(app.activity.getString(R.string.mi301v2_mandatory_update));
        app.tap("#firmware_update_one_button");
        app.wait(15000);
        app.find(app.activity.getString(R.string.MI02_self_programming_success));
        app.tap(app.activity.getString(R.string.ok));
        app.wait(3000);

        // Reconnected, the dongle tells the version its flash now holds: nothing more to update.
        app.tap("#dongle_info_new");
        app.find("6.0.0");
        assertFalse(app.texts(), app.shows(app.activity.getString(R.string.mi301v2_mandatory_update)));
    }

    /** The dongle as the phone's Bluetooth knows it. */
    static BluetoothDevice dongle() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppDriver.DONGLE_BT_ADDRESS);
    }

    /** The self-programmer's device for the dongle; its listener adds each call it hears to heard: the method's name, then its argument. */
    static RenesasDevice renesasDevice(List<String> heard) {
        RenesasDeviceListener listener = (RenesasDeviceListener) Proxy.newProxyInstance(DongleFirmwareUpdateTest.class.getClassLoader(),
                new Class<?>[]{RenesasDeviceListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        GuiContext gc = (GuiContext) Proxy.newProxyInstance(DongleFirmwareUpdateTest.class.getClassLoader(), new Class<?>[]{GuiContext.class}, (proxy, method, args) -> null);
        return new RenesasDevice(dongle(), RuntimeEnvironment.getApplication(), listener, gc);
    }
}
