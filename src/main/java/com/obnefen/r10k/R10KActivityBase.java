/*
 * Base activity that attaches to the GENI serial link and device manager and offers dongle
 * connection helpers to subclasses. It reaches them either through a bound GeniService
 * (bindGeniService) or through the GeniServiceWorker it enqueues on resume. Both routes fill the
 * same two fields, geniBluetooth and ldmDeviceManager, register the sniffer and this activity as
 * listeners, and then hand the manager to the subclass through onServiceConnected. Disconnect and
 * worker-stop callbacks clear those fields again, so the helpers check for null before use.
 * makeDongleConnection picks a network simulator, BLE or classic Bluetooth route from shared
 * preferences. Pause and resume also store and compare a timestamp so that an app left in the
 * background too long is relaunched from scratch.
 */
package com.obnefen.r10k;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obnefen.appanalytics.TrackingHelper;
import com.obnefen.r10k.bt.BTSTATE;
import com.obnefen.r10k.bt.DongleListener;
import com.obnefen.r10k.bt.geni.BluetoothSerial;
import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.bt.geni.NetworkSerial;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniLocalBinder;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;

import java.util.concurrent.TimeUnit;

public abstract class R10KActivityBase extends AppCompatActivity implements DongleListener, BluetoothDiscovery.R10kDongle, GeniWorkerListener {

    /**
     * Only set by bindGeniService; unbindGeniService calls unbindService only when it is non-null,
     * so an activity that never bound does not try to unbind.
     */
    private ServiceConnection mConnection;
    /**
     * Guards onResume against enqueuing the worker again. It is set true as soon as work is
     * enqueued, not when the worker starts, and is reset by unbindGeniService and
     * onServiceDisconnected.
     */
    private boolean mBinded = false;
    /**
     * Null until the service connects or the worker starts, and null again after a disconnect or a
     * worker stop.
     */
    private GeniSerialComm geniBluetooth;
    protected LdmDeviceManager<GeniDeviceAddress, GeniDevice> ldmDeviceManager;
    /**
     * Static, so every activity instance in the process reuses one adapter of each kind; each is
     * created lazily in makeDongleConnection.
     */
    private static BluetoothSerial bluetoothSerialAdapter = null;
    private static NetworkSerial networkSerialAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingHelper.configureAppMeasurement(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!mBinded) {

            // The listener is registered before the work is enqueued so that onWorkerStart can
            // reach this activity once the worker runs.
            GeniServiceWorker.setListener(this, this);
            OneTimeWorkRequest serviceWorker = new OneTimeWorkRequest.Builder(GeniServiceWorker.class).addTag("GENI_SERVICE_WORKER").build();
            // Unique work named "101" with REPLACE: a pending or running request of that name is
            // replaced rather than run a second time.
            WorkManager.getInstance(this).enqueueUniqueWork("101", ExistingWorkPolicy.REPLACE, serviceWorker);
            mBinded = true;

        }
        TrackingHelper.startActivity(this);
        /* app resume, then check for 5mins time diff and restart the app */
        checkAppInBGTimerAndKill();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindGeniService();
        // With the stored pause time removed, the next launch reads no value and
        // checkAppInBGTimerAndKill sees a difference of 0.
        resetPauseTimePreference();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingHelper.stopActivity();
        /* app pause state, save current time in preferences */
        captureAppPauseTime();
    }

    protected void unbindGeniService() {

        // Cleared first so that the next onResume enqueues the worker again.
        mBinded = false;
        GeniServiceWorker.killWorkerTasks();

        if (geniBluetooth != null) {
            geniBluetooth.clearQueue();
        }
        ldmDeviceManager = null;
        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }
    }

    /**
     * Callbacks for the bound GeniService: on connect they take the manager and serial link from
     * the binder and register listeners; on disconnect they drop both and reset the bound flag.
     */
    private ServiceConnection makeServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                GeniLocalBinder binder = (GeniLocalBinder) service;
                ldmDeviceManager = binder.getDeviceManager();
                geniBluetooth = binder.getGeniSerialComm();
                // The sniffer is registered before this activity; onServiceDisconnected removes
                // only this activity, so the sniffer listener stays on the link.
                geniBluetooth.addListener(GeniSnifferData.getInstance());
                geniBluetooth.addListener(R10KActivityBase.this);

                R10KActivityBase.this.onServiceConnected(ldmDeviceManager);
                mBinded = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                if (geniBluetooth != null) {
                    geniBluetooth.removeListener(R10KActivityBase.this);
                    geniBluetooth = null;
                }
                ldmDeviceManager = null;
                mBinded = false;
            }
        };
    }

    protected void connectToDeviceAddress(String deviceAddress) {
        if (geniBluetooth != null) {
            geniBluetooth.connectTo(deviceAddress);
        }
    }

    /**
     * Reports OFF whenever no serial link is attached, so callers see the same value for "not
     * attached" and "adapter off".
     */
    protected BTSTATE getGeniBluetoothState() {
        if (geniBluetooth != null) {
            return geniBluetooth.getState();
        }
        return BTSTATE.OFF;
    }

    @Override
    public void disconnectDongle() {
        closeBluetoothConnection();
    }

    private void closeBluetoothConnection() {
        if (geniBluetooth != null) {
            geniBluetooth.closeBluetoothConnection();
        }
    }

    public void setSimulateOutOfRangeTesting(boolean flag) {
        if (geniBluetooth != null) {
            geniBluetooth.setSimulateOutOfRangeTesting(flag);
        }
    }

    public abstract void onServiceConnected(LdmDeviceManager<GeniDeviceAddress, GeniDevice> deviceManager);


    /**
     * Takes the link from the worker's static accessor rather than from a binder. The subclass
     * callback fires only when ldmDeviceManager is already set, which onWorkerStart ensures just
     * before calling this.
     */
    public void updateGeniBluetooth() {
        geniBluetooth = GeniServiceWorker.getGeniSerialComm();
        if (geniBluetooth != null) {
            geniBluetooth.addListener(GeniSnifferData.getInstance());
            geniBluetooth.addListener(this);
        }
        if (ldmDeviceManager != null) {
            onServiceConnected(ldmDeviceManager);
        }
    }

    /**
     * Does nothing when the default adapter is missing or off. With it on, connects only when a
     * link is attached and not CONNECTED, and in every such case turns off simulated out-of-range
     * mode.
     */
    protected void ensureDongleConnection() {
        if (isBTEnabled()) {
            if (geniBluetooth != null) {
                if (geniBluetooth.getState() != BTSTATE.CONNECTED) {
                    makeDongleConnection();
                }
            }
            setSimulateOutOfRangeTesting(false);  //auto-reenable if it was disabled
        }
    }

    private boolean isBTEnabled() {
        boolean bluetoothEnabled = false;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null && btAdapter.isEnabled()) {
            bluetoothEnabled = true;
        }
        return bluetoothEnabled;
    }

    @Override
    public void doPairing() {
        ensureDongleConnection();
    }

    private void setDongleType(LdmDeviceManager.DONGLE_TYPE dongleType) {
        if (ldmDeviceManager != null) {
            ldmDeviceManager.setDongleType(dongleType);
        }
    }

    /**
     * Chooses a route from shared preferences. With developer features on (user level of 2000 or
     * more) and a non-empty simulator.ip, the network adapter connects to that IP. Otherwise a
     * stored dongle.bt.address selects BLE when IS_BLE_DONGLE_ADDRESS is true, or else classic
     * Bluetooth with the Bluetooth serial adapter. With no stored address nothing happens.
     */
    private void makeDongleConnection() {
        SharedPreferences sharedPreferences = R10KApplication.getSharedPreferencesSingleton();

        boolean DEBUGGING_FEATURE_ENABLED = R10KApplication.globalDeveloperFeatureEnable();
        String dongleSimulatorIP = sharedPreferences.getString("simulator.ip", "");
        String bluetoothAddressKey = sharedPreferences.getString("dongle.bt.address", null);
        if (DEBUGGING_FEATURE_ENABLED && (!"".equals(dongleSimulatorIP))) {

            if (networkSerialAdapter == null) networkSerialAdapter = new NetworkSerial();

            // The simulator is a serial dongle: its connection manager takes the adapter.
            setDongleType(LdmDeviceManager.DONGLE_TYPE.BLUETOOTH);
            geniBluetooth.setSerialAdapter(networkSerialAdapter);
            connectToDeviceAddress(dongleSimulatorIP);

        } else {

            if (bluetoothAddressKey != null) {
                if (bluetoothSerialAdapter == null) bluetoothSerialAdapter = new BluetoothSerial();

                // The BLE route only sets the dongle type; no serial adapter is handed to the
                // link.
                if (sharedPreferences.getBoolean("IS_BLE_DONGLE_ADDRESS", false)) {
                    setDongleType(LdmDeviceManager.DONGLE_TYPE.BLE);
                } else {
                    setDongleType(LdmDeviceManager.DONGLE_TYPE.BLUETOOTH);
                    geniBluetooth.setSerialAdapter(bluetoothSerialAdapter);
                }
                // Skips both an empty address and the literal text "null". The address is
                // upper-cased before connecting, so "ab:cd" becomes "AB:CD".
                if(!bluetoothAddressKey.equalsIgnoreCase("null") && !bluetoothAddressKey.isEmpty()) {
                    android.util.Log.d("DON", ">>>>" + bluetoothAddressKey + "<<<");
                    // The connecting flag is raised only here, just before an actual connect
                    // attempt.
                    R10KPreferences.setIsDongleConnecting(true);
                    android.util.Log.d("DON", ">>>>setIsDongleConnecting makeDongleConnection<<<");
                    connectToDeviceAddress(bluetoothAddressKey.toUpperCase());
                }
            }
        }

    }

    /**
     * store current app paused time in preference
     */
    private void captureAppPauseTime() {
        SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();
        /*To keep track of app inBackground Time */
        editor.putLong("APP_IN_BG_TIME_COUNTER", System.currentTimeMillis());
        R10KPreferences.commitPreference(editor);

    }

    /**
     * Reset preference app paused time
     */
    private void resetPauseTimePreference() {
        SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();
        editor.remove("APP_IN_BG_TIME_COUNTER");
        R10KPreferences.commitPreference(editor);
    }

    /**
     * restart the app if it was in background for more than 5 minutes
     */
    private void checkAppInBGTimerAndKill() {

        // A missing stored time defaults to now, so on first launch or after onDestroy the
        // difference is 0 and there is no restart.
        long temp = System.currentTimeMillis();

        long appBGTimeCounter = R10KApplication.getSharedPreferencesSingleton().getLong("APP_IN_BG_TIME_COUNTER", temp);
        long diffInMilliSec = temp - appBGTimeCounter;
        // diffInSec holds whole minutes, truncated, and a restart needs more than 5. For example,
        // 6 min 10 s gives 6 and restarts, while 5 min 59 s gives 5 and does not.
        long diffInSec = TimeUnit.MILLISECONDS.toMinutes(diffInMilliSec);
        if (diffInSec > 5) {
            android.util.Log.e("Timer:diffInSec", diffInSec + "|");
            // The current task is finished and removed, then the launch intent starts the app in a
            // new task with CLEAR_TOP.
            finishAndRemoveTask();
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }


    /**
     * Only the first call per connection starts GeniService and binds with BIND_AUTO_CREATE; later
     * calls are ignored until unbindGeniService clears mConnection.
     */
    public void bindGeniService() {
        if (mConnection == null) {
            mConnection = makeServiceConnection();
            Intent intent = new Intent(this, GeniService.class);
            ServiceUtils.startService(this.getApplicationContext(), intent);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onWorkerStart() {
        // The manager is taken first so that updateGeniBluetooth can then hand it to the subclass.
        ldmDeviceManager = GeniServiceWorker.getDeviceManager();
        updateGeniBluetooth();
    }

    @Override
    public void onWorkerStop() {
        // Mirrors onServiceDisconnected but leaves mBinded true, so a later onResume does not
        // enqueue the worker again.
        if (geniBluetooth != null) {
            geniBluetooth.removeListener(R10KActivityBase.this);
            geniBluetooth = null;
        }
        ldmDeviceManager = null;
    }
}
