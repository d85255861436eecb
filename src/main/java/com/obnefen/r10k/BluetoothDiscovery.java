/*
 * Runs classic Bluetooth device discovery for dongle setup and passes the results to registered
 * observers. The constructor registers a broadcast receiver at once, so destroy must be called
 * when the object is retired to unregister it. startBluetoothDiscovery drops the current dongle
 * connection, adds the observer, switches the adapter on if needed and starts a scan. Found and
 * bond-change events reach every observer, with LE devices left out. pairWithDevice saves the
 * chosen address in shared preferences before asking the dongle to pair.
 */
package com.obnefen.r10k;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.obnefen.r10k.gui.R10KPreferences;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDiscovery {

    private static final String TAG = "BluetoothDiscovery";

    private final Context ctx;
    private final R10kDongle r10kDongle;
    private final BroadcastReceiver broadcastReceiver;
    /**
     * startBluetoothDiscovery adds each observer at most once, and stopBluetoothDiscovery removes
     * it.
     */
    private final List<R10kBluetoothDeviceObserver> observers =
            new ArrayList<BluetoothDiscovery.R10kBluetoothDeviceObserver>();

    public BluetoothDiscovery(final Context ctx, final R10kDongle r10kDongle) {
        this.ctx = ctx;
        this.r10kDongle = r10kDongle;

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                Log.d(TAG, "onReceive: action=" + action);
                if (BluetoothDevice.ACTION_FOUND.equals(action)
                        || BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    final BluetoothDevice bluetoothDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Over a copy: an observer may leave on a report (the dongle list, when its
                    // pairing is done).
                    for (final R10kBluetoothDeviceObserver observer : new ArrayList<>(observers)) {
                        R10kBluetoothDevice r10kBluetoothDevice = new R10kBluetoothDevice(
                                bluetoothDevice);
                        // Only non-LE devices are reported, and a fresh wrapper is made for each
                        // observer.
                        if (!r10kBluetoothDevice.isLE()) {
                            observer.onBluetoothDeviceDiscovered(r10kBluetoothDevice);
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    for (final R10kBluetoothDeviceObserver observer : observers) {
                        observer.onDiscoveryFinished();
                    }
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // DISCOVERY_STARTED is registered, but onReceive takes no action for it.
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        Log.d(TAG, "registerReceiver " + System.identityHashCode(broadcastReceiver));
        ctx.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Blocks the calling thread for at least 500 ms in the sleeps below when Bluetooth is already
     * on, and longer while it is being switched on.
     */
    public void startBluetoothDiscovery(final R10kBluetoothDeviceObserver observer) {
        // disable current connection
        r10kDongle.disconnectDongle();

        if (!observers.contains(observer)) {
            observers.add(observer);
        }

        enableBluetoothAndStartActualDiscovery();
    }

    /**
     * Enables Bluetooth if needed, waiting while it is off, then pauses briefly before starting discovery.
     */
    private void enableBluetoothAndStartActualDiscovery() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if(btAdapter != null) {
            // Each of the 25 passes that finds the adapter off calls enable and waits 500 ms, so a
            // slow switch-on can hold the caller for up to 12.5 s. Passes made once the adapter is
            // on return at once.
            for (int i = 0; i < 25; ++i) {
                if(!btAdapter.isEnabled()) {
                    Log.d(TAG, "doConnect:enable");
                    btAdapter.enable();
                    sleep(500);
                }
            }
            sleep(250);
            // If the adapter is still off after the wait, startDiscovery does nothing and no scan
            // begins.
            startDiscovery(btAdapter);
        }
    }

    private void sleep(final int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption;
            // the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    private void startDiscovery(final BluetoothAdapter btAdapter) {
        if (btAdapter.isEnabled()) {
            // A running scan is cancelled. After a 250 ms pause, a new scan starts only if none is
            // running then, so each call begins a fresh scan.
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }

            Log.d(TAG, "BluetoothDiscovery: start discovery");
            sleep(250);
            if (!btAdapter.isDiscovering()) {
                Log.d(TAG, "BluetoothDiscovery: start discovery, again");
                btAdapter.startDiscovery();
            }
        }
    }

    public void stopBluetoothDiscovery(final R10kBluetoothDeviceObserver observer) {
        // Removes this observer and cancels any scan, even if other observers are still
        // registered.
        observers.remove(observer);
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();

                Log.d(TAG, "BluetoothDiscovery: discovery stopped");
            }
        }
    }

    /**
     * The simulator IP is always blanked. A null device leads to a disconnect. Otherwise the
     * device's address and LE flag are saved, and pairing is requested unless the device is
     * already mid-bond.
     */
    public void pairWithDevice(R10kBluetoothDevice dongleDevice) {
        final SharedPreferences sharedPref = R10KApplication.getSharedPreferencesSingleton();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("simulator.ip", "");
        if (dongleDevice != null) {
            editor.putBoolean("IS_BLE_DONGLE_ADDRESS", dongleDevice.isLE());
            editor.putString("dongle.bt.address", dongleDevice.getAddress());
        }
        R10KPreferences.commitPreference(editor);

        if (dongleDevice == null) {
            r10kDongle.disconnectDongle();
        } else if (dongleDevice.getBondState() != BluetoothDevice.BOND_BONDING) {
            r10kDongle.doPairing();
        }
    }

    public void destroy() {
        Log.d(TAG, "unregisterReceiver " + System.identityHashCode(broadcastReceiver));
        ctx.unregisterReceiver(broadcastReceiver);
    }

    public interface R10kDongle {

        void disconnectDongle();

        void doPairing();
    }

    public interface R10kBluetoothDeviceObserver {

        void onDiscoveryFinished();

        void onBluetoothDeviceDiscovered(R10kBluetoothDevice device);
    }
}
