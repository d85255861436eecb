package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldarel.blehandler.BleHandler;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 35, the dongle's radio update (as DongleFirmwareUpdateTest, in a class of its own: the app's Bluetooth singletons
 * outlive a test in its JVM): the update waits for a scan that finds the dongle late.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleRadioUpdateScanTest {

    /**
     * The dongle, out of the scan's reach when the update starts, comes back after the scan has reported twice (2 s) and
     * is found when the scan restarts (7.5 s); the OAD image then goes over.
     */
    @Test
    public void radioUpdateWaitsForAScanThatFindsTheDongleLate() throws Exception {
        AppDriver.bleDongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        for (String permission : new String[]{"BLUETOOTH_SCAN", "BLUETOOTH_CONNECT", "BLUETOOTH_ADVERTISE", "ACCESS_FINE_LOCATION"}) {
            app.grant("android.permission." + permission);
        }
        app.tap("#r10k_dialog_yes_button");
        app.wait(8000);
        app.tap(app.activity.getString(R.string.mi301v2_mandatory_update));

        Set<ScanResult> inReach = ReflectionHelpers.getField(
                Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
        List<ScanResult> dongle = new ArrayList<>(inReach);
        inReach.clear();
        int[] reports = {0};
        LocalBroadcastManager.getInstance(app.activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports[0]++;
            }
        }, new IntentFilter(BleHandler.ACTION_didUpdateGFBGatewayScanList));
        app.tap("#firmware_update_one_button");
        assertTrue(app.until(() -> reports[0] >= 2));
        inReach.addAll(dongle);

        String success = app.activity.getString(R.string.MI02_self_programming_success);
        String failure = app.activity.getString(R.string.MI02_self_programming_failed);
        assertTrue(app.until(() -> app.shows(success) || app.shows(failure)));
        assertTrue(app.texts(), app.shows(success));
    }
}
