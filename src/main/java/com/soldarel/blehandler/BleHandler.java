/*
 * Runs one Bluetooth LE session for the app as a process-wide singleton. It scans for two kinds of
 * peripherals, gateways and devices, and keeps de-duplicated lists of them with RSSI and
 * out-of-range ageing. It connects and bonds with one peripheral and exchanges GENI telegrams with
 * it over GATT characteristics. Events leave as LocalBroadcastManager intents named by the public
 * ACTION_ and EXTRA_ constants, so callers register receivers instead of passing listeners. A
 * connection advances through a chain of callbacks (connectGatt, optional bonding, service
 * discovery, one descriptor write per GENI characteristic, then the connected broadcast), and a
 * timer ends any stage that stalls. Commands to peripherals that aren't connected go out as
 * manufacturer-data advertisements, including an AES challenge-response for code provisioning.
 */
package com.soldarel.blehandler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldarel.go.R;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Connection fields are reset together in reInitVariablesAndCloseGatt, and the scan lists are
 * cleared when a scan starts. GATT callbacks, Timer tasks and Handler runnables all read and write
 * the same fields below.
 */
public class BleHandler {
    // Singleton instance
    private static BleHandler mInstance = null;

    // Debugging
    private static final String TAG = "BleHandler";
    /**
     * Gates the debug logs; the error-level logs in setNotificationForCharacteristic and
     * writeDataToCharacteristic are written whatever its value.
     */
    private static boolean DBG;

    // Intent errorDidOccur(ErrorCode, String) action names
    public final static String ACTION_errorDidOccur =
            "com.soldarel.bnp.blehandler.action.errorDidOccur";

    // Intent errorDidOccur(ErrorCode, String) extra data IDs
    public final static String EXTRA_errorCode =
            "com.soldarel.bnp.blehandler.extra.errorCode";
    /**
     * The error intent carries an ErrorCode enum value under EXTRA_errorCode. Enums are
     * Serializable, so receivers read it with getSerializableExtra; the message text goes under
     * this key.
     */
    public final static String EXTRA_errorString =
            "com.soldarel.bnp.blehandler.extra.errorString";

    // Intent didDisconnectGFPeripheral(int) action names
    public final static String ACTION_didDisconnectGFPeripheral =
            "com.soldarel.bnp.blehandler.action.didDisconnectGFPeripheral";

    // Intent didDisconnectGFPeripheral(int) extra data IDs
    public final static String EXTRA_disconnectStatus =
            "com.soldarel.bnp.blehandler.extra.disconnectStatus";

    /**
     * Sent from the bond-state receiver while a connection attempt is waiting for bonding, with
     * the platform bond state and a short text.
     */
    final public static String ACTION_pairingStateChanged =
            "com.soldarel.bnp.blehandler.action.pairingStateChanged";

    /**
     * An int bond state from BluetoothDevice: BOND_BONDING, BOND_BONDED or BOND_NONE in the paths
     * that send it.
     */
    final public static String EXTRA_pairingState =
            "com.soldarel.bnp.blehandler.extra.pairingState";

    final public static String EXTRA_pairingString =
            "com.soldarel.bnp.blehandler.extra.pairingString";

    // Intent didUpdateGFPeripheralScanList action names
    public final static String ACTION_didUpdateGFBGatewayScanList =
            "com.soldarel.bnp.blehandler.action.didUpdateGFBGatewayScanList";

    // Intent didConnectToGFPeripheral action names
    public final static String ACTION_didConnectToGFBGateway =
            "com.soldarel.bnp.blehandler.action.didConnectToGFBGateway";

    // Intent didReceiveDataFromGFPeripheral(byte[]) action names
    public final static String ACTION_didReceiveDataFromGFPeripheral =
            "com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral";

    // Intent didReceiveDataFromGFPeripheral(byte[]) extra data IDs
    public final static String EXTRA_GENITgm =
            "com.soldarel.bnp.blehandler.extra.GENITgm";

    /**
     * An int number of milliseconds from the send to the complete, CRC-checked reply, measured
     * with SystemClock.elapsedRealtime.
     */
    public final static String EXTRA_GENIResponseTime =
            "com.soldarel.bnp.blehandler.extra.GENIResponseTime";

    // Intent didUpdateRSSIForGFPeripheral()
    public final static String ACTION_didUpdateRSSIForGFPeripheral =
            "com.soldarel.bnp.blehandler.action.didUpdateRSSIForGFPeripheral";

    // Intent didUpdateDeviceInfoForGFPeripheral()
    public final static String ACTION_didUpdateDeviceInfoForGFPeripheral =
            "com.soldarel.bnp.blehandler.action.didUpdateDeviceInfoForGFPeripheral";

    // Intent didUpdateScanList
    public final static String ACTION_didUpdateGFBDeviceScanList =
            "com.soldarel.bnp.blehandler.action.didUpdateGFBDeviceScanList";

    // Intent didConnectToGFBDevice
    public final static String ACTION_didConnectToGFBDevice =
            "com.soldarel.bnp.blehandler.action.didConnectToGFBDevice";

    public final static String BUILD_VERSION =
            "V02.01.00";

    /**
     * DISCONNECTED until a connect call. CONNECTING from then until the GATT link is up. CONNECTED
     * from link-up onwards, even while bonding, discovery and notification setup are still
     * running. reInitVariablesAndCloseGatt returns it to DISCONNECTED.
     */
    private enum connectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    // Application context
    private Context mContext = null;

    // Standard Bluetooth objects
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Non-null from connectGatt until reInitVariablesAndCloseGatt closes it; several methods treat
     * a null value as "no link" and return early.
     */
    private BluetoothGatt mBluetoothGatt = null;

    /**
     * Set when the link came up but the peripheral isn't bonded yet, and cleared on BOND_BONDED or
     * cleanup. While it is set, disconnect() reports BLE_DEVICE_NEED_BONDING instead of the GATT
     * status.
     */
    private boolean mBleDeviceNeedBonding = false;

    // GENI tgm Rx/Tx
    private byte[] geniRxCompleteTgm = new byte[259];
    /**
     * Number of reply bytes placed in geniRxCompleteTgm so far; 0 means no telegram has been
     * started.
     */
    private int geniRxBytes = 0;
    /**
     * 259 is the largest total the length rule (byte 1 & 0xFF) + 4 can produce: 255 + 4. A
     * telegram passed without added CRC therefore always fits this buffer.
     */
    private byte[] geniTxCompleteTgm = new byte[259];
    /**
     * Bytes still to send. sendNextGeniCharacteristic lowers it by each chunk, and
     * onCharacteristicWrite keeps sending while it is above zero.
     */
    private int geniTxBytes = 0;

    // Connection Parameters
    private connectionState mConnectionState = connectionState.DISCONNECTED;
    /**
     * The one live connection timer. connectTimeout compares against this field so that a timer
     * already replaced or stopped does nothing.
     */
    private Timer mConnectionTimeoutTimer = null;
    /**
     * Bytes per characteristic write and per received chunk. It stays at 20 until onMtuChanged
     * reports a larger MTU.
     */
    private int mCharacteristicMaxLength = 20;
    /**
     * Counts automatic reconnects after status 133 in onConnectionStateChange, and is compared
     * with MAX_GATT_ERRORS there.
     */
    private int mGattError133counter;

    // Scanning Parameters
    private boolean mScanningFlag = false;
    /**
     * Set when a pairing request or BOND_BONDING is seen. It decides whether the failed-pairing
     * path unregisters the bond receiver.
     */
    private boolean mParringRequest = false;

    //Broadcast Parameters
    private boolean mBroadcastReceiverRegistered = false;
    /**
     * Set once initialize has registered the adapter-state receiver.
     */
    private boolean mBluetoothBroadcastReceiverRegistered = false;

    //Peripherals contained in this service
    private GFBGateway mConnectedGFBGateway;
    /**
     * The code checks mConnectedGFBGateway first everywhere, so if both fields are set the gateway
     * wins. Which one is set decides the connected action and where RSSI and device info are
     * stored.
     */
    private GFBDevice mConnectedGFBDevice;

    // The next GENI tgm rx/tx characteristic to read/write
    private int nextGENITxCharacteristic;
    /**
     * Index of the next GENI characteristic to enable notifications on. After a write is issued it
     * already points one past that characteristic.
     */
    private int nextGENICharacteristicNotification;
    /**
     * Index for the device-information read chain, restarted at 0 by
     * updateDeviceInfoForGFPeripheral.
     */
    private int nextDeviceInfoRxCharacteristic;

    /**
     * Filled by the scan callbacks, cleared when a scan starts and, for gateways, on a completed
     * connection. The public getters hand out these same list objects.
     */
    private ArrayList<GFBGateway> mGFBGateways; // List of GFBGateways
    /**
     * Aged and broadcast once a second by mUpdateGFBDeviceListRunnable while scanning.
     */
    private ArrayList<GFBDevice> mGFBDevices; // List of GFBDevices

    /**
     * Characteristics of whichever GENI service was discovered; index 0 is also the target for
     * single-chunk writes. A non-null value tells disconnectGFPeripheral it can send the GENI
     * disconnect telegram.
     */
    private List<BluetoothGattCharacteristic> mGENICharacteristicList; // List of GENI rx/tx characteristics
    /**
     * Stays null when the peripheral has no Device Information service, and then
     * updateDeviceInfoForGFPeripheral reports an error.
     */
    private List<BluetoothGattCharacteristic> mDeviseInfoCharacteristicList; // List of Device Info characteristics

    /**
     * Last characteristic given notifications during setup, set back to index 0 once all of them
     * are done.
     */
    private BluetoothGattCharacteristic mGENICharacteristic;

    // GENI Handler Class
    private GENIHandler mGENIHandler;

    //Handler Class
    private Handler mHandler;

    //Advertising Parameters
    private boolean mIsAdvertising;
    /**
     * False while a command payload is advertised and true while the short follow-up advertisement
     * runs. CustomAdvertiseCallback reads it to choose the timer length.
     */
    private boolean mAdvertiseBugFix;
    /**
     * Identifies the running advertisement so it can be stopped; a new instance is created for
     * every start.
     */
    private AdvertiseCallback mAdvertiseCallback;
    /**
     * One Timer per advertising phase, cancelled before a new phase or command begins.
     */
    private Timer mAdvertiseTimeoutTimer;

    //Advertising Instance
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;

    //Provision Parameters
    private Runnable runnableCodeProvisionTimeout;
    /**
     * AES key derived from the user's code. It is non-null only between sendCmdToGFPeripheral with
     * a code and either the first challenge answer or the expiry runnable.
     */
    private SecretKeySpec codeProvisionSharedSecretKey;

    //Scanning Parameters
    private Runnable mRestartScanRunnable;

    //Updating GFBGatewayList Parameters
    private Runnable mUpdateGFBGatewayListRunnable;
    /**
     * Device-list twin of mUpdateGFBGatewayListRunnable, scheduled by startScanForGFPeripherals.
     */
    private Runnable mUpdateGFBDeviceListRunnable;

    //GENI Timeout Timer
    private Timer mGENITimeoutTimer;
    /**
     * True from startGENITimeoutTimer until the reply completes, the timer is stopped or it fires.
     * While true, new sends are refused and non-empty notifications are routed into the receive
     * buffer.
     */
    private boolean mGENIWaitReceive; // true = waiting for GFPeripheral response
    /**
     * Timestamp in elapsedRealtime milliseconds taken when a reply timer is armed; the reply
     * broadcast subtracts it.
     */
    private long GENIResponseTimeStart;

    /**
     * Set by disconnectGFPeripheral before the GENI disconnect telegram is sent.
     * onCharacteristicWrite then drops the link, and no reply timer is armed for that telegram.
     */
    private boolean mDoDisconnect = false;

    /**
     * Created once in the constructor; its ScanCallback instance must stay the same so that
     * stopScan can cancel the scan startScan began.
     */
    private LeScanLollipop mLeScanLollipop;

    //LeScan for API 21 and greater
    private BluetoothLeScanner mBluetoothLeScanner;

    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
        private int status;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic characteristic;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On a successful link the 5 s initial timer is swapped for the 15 s one. That timer
            // must cover bonding, service discovery and all descriptor writes, until
            // didConnectToGFPeripheral stops it.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                mConnectionState = connectionState.CONNECTED;
                stopConnectTimeoutTimer();
                startConnectTimeoutTimer(COMPLETE_CONNECT_TIMEOUT);
                if (mConnectedGFBGateway != null) {
                    // An already bonded peripheral goes straight to discovery and the bond
                    // receiver is removed. Otherwise discovery waits for BOND_BONDED in
                    // mBroadcastReceiver, and mBleDeviceNeedBonding makes a drop in the meantime
                    // report BLE_DEVICE_NEED_BONDING.
                    if (mConnectedGFBGateway.getGFBGateway().getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (mBroadcastReceiverRegistered) {
                            mContext.unregisterReceiver(mBroadcastReceiver);
                            mBroadcastReceiverRegistered = false;
                        }
                        // Only gateways are saved here and in the bond receiver, so
                        // reconnectToLastConnectedGFBGateway can restore only a gateway.
                        saveLastConnectedDevice();
                        startServicesDiscovery();
                        if (DBG) Log.d(TAG, "onConnectionStateChange(): no bonding needed");
                    } else {
                        if (DBG) Log.d(TAG, "onConnectionStateChange(): waiting for bonding");
                        mBleDeviceNeedBonding = true;
                    }
                } else if (mConnectedGFBDevice != null){
                    if (mConnectedGFBDevice.getGFBDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (mBroadcastReceiverRegistered) {
                            mContext.unregisterReceiver(mBroadcastReceiver);
                            mBroadcastReceiverRegistered = false;
                        }
                        startServicesDiscovery();
                        if (DBG) Log.d(TAG, "onConnectionStateChange(): no bonding needed");
                    } else {
                        if (DBG) Log.d(TAG, "onConnectionStateChange(): waiting for bonding");
                        mBleDeviceNeedBonding = true;
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Status 133 (GATT_ERROR) gets up to MAX_GATT_ERRORS automatic retries. With the
                // counter at 0, 1 and 2 a reconnect is scheduled; at 3 the failure is reported and
                // the counter reset. Four failed attempts in a row therefore reach the caller.
                if(status == GATT_ERROR) {
                    if (DBG) Log.d(TAG, "onConnectionStateChange(): status = " + status);
                    stopConnectTimeoutTimer();
                    if(mConnectedGFBGateway != null && mGattError133counter < MAX_GATT_ERRORS) {
                        // The peripheral is captured first because disconnectNoNotification nulls
                        // mConnectedGFBGateway. The retry is posted after that call because the
                        // call removes every pending mHandler callback.
                        final GFBGateway tempGFBGateway = mConnectedGFBGateway;
                        disconnectNoNotification();
                        mHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on mHandler's Looper one second later. The state
                                        // checks in connectToGFBGateway pass because cleanup set
                                        // DISCONNECTED, and that method then waits another 100 ms
                                        // before connectGatt.
                                        connectToGFBGateway(tempGFBGateway);
                                    }
                                }, 1000
                        );
                        mGattError133counter++;
                    } else if(mConnectedGFBDevice != null && mGattError133counter < MAX_GATT_ERRORS) {
                        // Same retry scheme for a device: capture it, clean up, then post the
                        // reconnect.
                        final GFBDevice tempGFBDevice = mConnectedGFBDevice;
                        disconnectNoNotification();
                        mHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        connectToGFBDevice(tempGFBDevice);
                                    }
                                }, 1000
                        );
                        mGattError133counter++;
                    } else {
                        // After the retries run out, the GATT is closed and didDisconnect is
                        // broadcast with the raw status, and the counter starts again from 0.
                        disconnect(status);
                        mGattError133counter = 0;
                    }
                } else {
                    // Any other disconnect is reported the same way. disconnect() does nothing
                    // when mBluetoothGatt is already null, for example after local cleanup.
                    disconnect(status);
                    mGattError133counter = 0;
                }
            } else {
                if (DBG) Log.d(TAG, "onConnectionStateChange(): " + newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery starts nothing further, so the attempt ends when the 15 s
            // connection timer fires.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                getSupportedServices();
            }
        }

        // Reads and notifications both go through getCharacteristicValue. It tells them apart by
        // mGENIWaitReceive, the characteristic UUID and the service.
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                getCharacteristicValue(characteristic);
            }
        }

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            getCharacteristicValue(characteristic);
        }

        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            this.gatt = gatt;
            this.characteristic = characteristic;
            this.status = status;

            // Each successful write sends the next chunk while geniTxBytes is above zero, so a
            // multi-characteristic telegram goes out one write at a time. A failed write only
            // broadcasts an error; the reply timer keeps running until it fires.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (geniTxBytes > 0) {
                    sendNextGeniCharacteristic();
                }
            } else {
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Failed to write to characteristic");
            }
            // After a write callback while mDoDisconnect is set, the link is dropped. The
            // STATE_DISCONNECTED that follows runs disconnect() and the disconnect broadcast.
            if (mDoDisconnect) {
                mBluetoothGatt.disconnect();
            }
        }

        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The RSSI is stored on whichever peripheral is connected, gateway first, before
                // the update broadcast.
                if (mConnectedGFBGateway != null) {
                    mConnectedGFBGateway.setRSSI(rssi);
                } else {
                    mConnectedGFBDevice.setRSSI(rssi);
                }
                didUpdateRSSIForGFPeripheral();
            } else {
                errorDidOccur(ErrorCode.errorReadingRssi, "RSSI error: Failed to read remote RSSI");
            }
        }

        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // setNextCharacteristicNotification returns false once every characteristic has
                // had its descriptor written. Only then is the GENI characteristic reset to index
                // 0, scanning stopped and the connected broadcast sent.
                if (!setNextCharacteristicNotification()) {
                    mGENICharacteristic = mGENICharacteristicList.get(0);
                    stopScanForGFPeripherals();
                    didConnectToGFPeripheral();
                }
            } else {
                // The "- 1" is needed because the index was advanced when the failing write was
                // issued; a failure on the first characteristic reports ID 0.
                errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Failed to setup characteristic notification ID: " + (nextGENICharacteristicNotification - 1));
                disconnectGFPeripheral();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            if(status == BluetoothGatt.GATT_SUCCESS){
                // The chunk size follows the MTU minus the 3-byte ATT header: an MTU of 185 gives
                // 182-byte chunks. Any MTU up to 69 keeps the 20-byte default.
                if (mtu <= 69) {
                    mCharacteristicMaxLength = 20;
                } else {
                    mCharacteristicMaxLength = (mtu - 3);
                }
                Log.v("onMtuChanged", "Mtu size changed to " + mtu + " bytes");
            }
        }
    };

    /**
     * Registered for pairing-request and bond-state intents only during a connection attempt.
     * mBroadcastReceiverRegistered must track it, because unregistering a receiver that isn't
     * registered throws.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Clearing mHandler here also stops the scan-restart and list-refresh loops and
            // removes any pending code-provision expiry.
            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                mParringRequest = true;
                if (DBG) Log.d(TAG, "Parring request");
                // Refresh timeout
                mHandler.removeCallbacksAndMessages(null);
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                final int reason = intent.getIntExtra(BluetoothDevice.EXTRA_REASON, BluetoothDevice.ERROR);

                // Bond events are ignored when nothing is connecting, or when their address
                // differs from the peripheral being connected.
                if(mConnectedGFBGateway == null && mConnectedGFBDevice == null) {
                    return;
                }
                if(mConnectedGFBGateway != null) {
                    if (!device.getAddress().equals(mConnectedGFBGateway.getGFBGateway().getAddress())) {
                        return;
                    }
                }
                if(mConnectedGFBDevice != null) {
                    if (!device.getAddress().equals(mConnectedGFBDevice.getGFBDevice().getAddress())) {
                        return;
                    }
                }
                // Bonding has started: pending handler work is cleared and receivers are told.
                if (bondState == BluetoothDevice.BOND_BONDING) {
                    mParringRequest = true;
                    if (DBG) Log.d(TAG, "Pairing Started");
                    mHandler.removeCallbacksAndMessages(null);
                    pairingStateChanged(bondState, "Pairing Started");
                } else if (bondState == BluetoothDevice.BOND_BONDED) {
                    if (DBG && mConnectedGFBGateway != null) Log.d(TAG, "Device paired with GFBGateway: " + mConnectedGFBGateway.getAdvertiseName());
                    if (DBG && mConnectedGFBDevice != null) Log.d(TAG, "Device paired with GFBDevice: " + mConnectedGFBDevice.getGFBDevice().getName());
                    // On success the receiver is removed and pending handler work cleared. The
                    // bonding flag is dropped so a later disconnect reports its real status, and
                    // service discovery resumes the connection chain.
                    pairingStateChanged(bondState, "Pairing Success");
                    mContext.unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiverRegistered = false;
                    mHandler.removeCallbacksAndMessages(null);
                    mBleDeviceNeedBonding = false;
                    if(mConnectedGFBGateway != null) {
                        saveLastConnectedDevice();
                    }
                    startServicesDiscovery();
                } else if (bondState == BluetoothDevice.BOND_NONE) {
                    // Only a drop from BONDING to NONE counts as a failed pairing; other changes
                    // to NONE are ignored. Discovery is still started afterwards, so the chain
                    // continues without a bond.
                    if ((previousBondState == BluetoothDevice.BOND_BONDING)) {
                        if (DBG) Log.d(TAG, "Device pairing failed with reason: " + reason);
                        pairingStateChanged(bondState, "Pairing Failed");
                        // The receiver is removed here only if a pairing request or BOND_BONDING
                        // was seen; otherwise it stays registered until
                        // reInitVariablesAndCloseGatt.
                        if (mParringRequest) {
                            mContext.unregisterReceiver(mBroadcastReceiver);
                            mBroadcastReceiverRegistered = false;
                        }
                        errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Parring failed");
                        startServicesDiscovery();
                    }
                }
            }
        }
    };

    private BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // While Bluetooth is still TURNING_OFF the adapter works, so scanning is stopped and a
            // GENI or GATT disconnect is sent. By STATE_OFF only local cleanup is left, and it
            // sends no disconnect broadcast.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int mBluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (mBluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                        if (mConnectionState == connectionState.CONNECTED) {
                            disconnectNoNotification();
                        }
                        // errorDidOccur is the one broadcast that doesn't require Bluetooth to be
                        // on, so this error still reaches receivers.
                        errorDidOccur(ErrorCode.errorBluetoothDisabled, "Bluetooth error: Bluetooth turned OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (mScanningFlag) {
                            stopScanForGFPeripherals();
                        }
                        if (mConnectionState == connectionState.CONNECTED) {
                            disconnectGFPeripheral();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Wraps the API 21+ BluetoothLeScanner and the filters and settings used for every scan and
     * restart.
     */
    private class LeScanLollipop {

        ScanCallback mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Results without raw scan-record bytes are skipped before any parsing.
                if( result == null || result.getScanRecord() == null || result.getScanRecord().getBytes() == null) {
                    return;
                }
                // Service data under the GENI service UUID marks a device. Any other result counts
                // as a gateway only if its name ends in the last four hex digits of its address.
                if (result.getScanRecord().getServiceData(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE)) != null) {
                    bleGFBDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord(), null);
                } else if (result.getScanRecord().getDeviceName() != null && result.getScanRecord().getDeviceName().length() > 4) {
                    // Example: address 00:11:22:33:AB:CD gives the last five characters AB:CD,
                    // joined as ABCD. That matches a name ending in abcd after upper-casing. Names
                    // of four characters or fewer never reach this point.
                    String fourCharactersProductName = result.getScanRecord().getDeviceName().subSequence(result.getScanRecord().getDeviceName().length() - 4, result.getScanRecord().getDeviceName().length()).toString().toUpperCase();
                    CharSequence fourCharactersAddress = result.getDevice().getAddress().subSequence(result.getDevice().getAddress().length() - 5, result.getDevice().getAddress().length()).toString().toUpperCase();
                    String fourCharactersBrodCast = fourCharactersAddress.subSequence(0, 2).toString() + fourCharactersAddress.subSequence(3, 5).toString();
                    if (fourCharactersProductName.equals(fourCharactersBrodCast)) {
                        // A gateway gets the full raw record and its advertised name, which
                        // bleGFBGatewayFound stores as the display name.
                        bleGFBGatewayFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), result.getScanRecord().getDeviceName());
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                if (DBG) Log.d(TAG, "onScanFailed: error code = " + errorCode);
            }
        };

        /**
         * The scanner is fetched on every start because the adapter can hand out null while
         * Bluetooth is off; if it is still null, no scan starts and no error is raised.
         */
        void startScan(List<ScanFilter> filter, ScanSettings settings) {
            if (mBluetoothAdapter != null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.startScan(filter, settings, mScanCallback);
            }
        }

        /**
         * Stops with the same callback instance used to start, which is how the scanner identifies
         * the scan.
         */
        void stopScan() {
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        }

        /**
         * Low latency on every API level; on API 23 and above it also asks for every match,
         * aggressive matching and the most advertisements per filter.
         */
        ScanSettings setScanSettings() {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
            }
            return builder.build();
        }

        /**
         * The filters are alternatives, and a result is delivered if it matches any of them: the
         * old service UUID, the new one, or service data under the new one.
         */
        List<ScanFilter> setScanFilter() {
            List<ScanFilter> scanFilters = new ArrayList<>(3);
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleDefinedUUIDs.Service.OLD_SOLDAREL_GENI_SERVICE)).build());
            scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE)).build());
            scanFilters.add(new ScanFilter.Builder().setServiceData(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE), null).build());
            return scanFilters;
        }
    }

    // Methods

    // Constructor private because we use singleton pattern
    private BleHandler(Context context) {
        // Every GFPERIPHERAL_RESTART_SCAN_INTERVAL (7.5 s) the scan is stopped and started again.
        // The loop stops reposting once Bluetooth is off, and stopScanForGFPeripherals ends it by
        // clearing the handler.
        mRestartScanRunnable = new Runnable() {
            @Override
            public void run() {
                if (DBG) Log.d(TAG, "Restart BLE scan()");
                if (isBluetoothEnabled()) {
                    mLeScanLollipop.stopScan();
                    List<ScanFilter> mFilter = mLeScanLollipop.setScanFilter();
                    ScanSettings mScanSettings = mLeScanLollipop.setScanSettings();
                    mLeScanLollipop.startScan(mFilter, mScanSettings);
                    mHandler.postDelayed(mRestartScanRunnable, GFPERIPHERAL_RESTART_SCAN_INTERVAL);
                }
            }
        };
        // Ages the gateway list once a second and broadcasts it whether or not anything changed,
        // reposting itself until the handler is cleared.
        mUpdateGFBGatewayListRunnable = new Runnable() {
            @Override
            public void run() {
                if (DBG) Log.d(TAG, "updateGFPeripheralListAndBroadcastUpdate()");
                updateOutOfRange();
                didUpdateScanList();
                mHandler.postDelayed(mUpdateGFBGatewayListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
            }

            private synchronized void updateOutOfRange() {
                // Ageing pauses while an advertisement is running, so no entry is marked out of
                // range during that time; an empty list has nothing to age.
                if (mGFBGateways.isEmpty() || mIsAdvertising) {
                    if (DBG) Log.d(TAG, "updateOutOfRange(): List empty or advertising");
                    return;
                }

                for (int index = 0; index < mGFBGateways.size(); index++) {
                    GFBGateway gfbGateway = mGFBGateways.get(index);

                    // Update GFPeripheral Out of Range
                    if (gfbGateway.getOutOfRangeCounter() >= GFPERIPHERAL_OUT_OF_RANGE_LIMIT) {
                        // Each tick either marks an entry whose counter has reached
                        // GFPERIPHERAL_OUT_OF_RANGE_LIMIT (5) or bumps its counter.
                        // bleGFBGatewayFound resets the counter and clears the mark whenever the
                        // gateway is heard again.
                        gfbGateway.setIsOutOfRange(true);
                        if (DBG) Log.d(TAG, "updateOutOfRange(): GFBGateway " + gfbGateway.getAdvertiseName() + " out of range");
                    } else {
                        gfbGateway.incrementOutOfRangeCounter();
                    }

                    // Writes back the same object read above; the entry was changed in place.
                    mGFBGateways.set(index, gfbGateway);
                }
            }
        };
        // Same once-a-second ageing and broadcast for devices, on its own runnable so both lists
        // refresh independently.
        mUpdateGFBDeviceListRunnable = new Runnable() {
            @Override
            public void run() {
                if (DBG) Log.d(TAG, "updateGFBDeviceListAndBroadcastUpdate()");
                updateGFBDeviceOutOfRange();
                didUpdateGFBDeviceScanList();
                mHandler.postDelayed(mUpdateGFBDeviceListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
            }

            private synchronized void updateGFBDeviceOutOfRange() {
                if (mGFBDevices.isEmpty() || mIsAdvertising) {
                    if (DBG) Log.d(TAG, "updateGFBDeviceOutOfRange(): List empty or advertising");
                    return;
                }

                for (int index = 0; index < mGFBDevices.size(); index++) {
                    GFBDevice gfbDevice = mGFBDevices.get(index);

                    // Update GFPeripheral Out of Range
                    if (gfbDevice.getOutOfRangeCounter() >= GFPERIPHERAL_OUT_OF_RANGE_LIMIT) {
                        // Same limit and reset rule as for gateways, with bleGFBDeviceFound doing
                        // the reset.
                        gfbDevice.setIsOutOfRange(true);
                        if (DBG) Log.d(TAG, "updateGFBDeviceOutOfRange(): GFBDevice " + gfbDevice.getGFBDevice().getAddress() + " out of range");
                    } else {
                        gfbDevice.incrementOutOfRangeCounter();
                    }

                    mGFBDevices.set(index, gfbDevice);
                }
            }
        };
        // Posted for CODE_PROVISION_TIMEOUT (15 s) when a code-provisioning command is sent.
        // Clearing the key stops bleGFBDeviceFound from answering later challenges. Any
        // removeCallbacksAndMessages(null) removes it too, and the key then stays set.
        runnableCodeProvisionTimeout = new Runnable() {
            @Override
            public void run() {
                codeProvisionSharedSecretKey = null;
            }
        };
        mLeScanLollipop = new LeScanLollipop();
        // Delayed work runs on the Looper of the thread that creates the instance, so that thread
        // needs one. GATT, scan and Timer callbacks arrive on other threads and touch the same
        // fields.
        mHandler = new Handler(Looper.myLooper());
        // Always the application context, as passed by sharedInstance.
        mContext = context;
        mGFBGateways = new ArrayList<>();
        mGFBDevices = new ArrayList<>();
        mGENIHandler = new GENIHandler();
    }

    /*
     * Initialize a reference to the local Bluetooth adapter.
     * Return true if the initialization is successful.
     */
    private boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // Returns false, so that sharedInstance returns null, when the Bluetooth service or
            // adapter is missing, Bluetooth is off, or the device lacks BLE. The adapter-state
            // receiver is registered only on success.
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
        }
        // Make sure the device has Bluetooth enabled
        if(isBluetoothEnabled()){
            // Current device has Bluetooth hardware
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                final IntentFilter mBluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                // This registration has no matching unregister in the class, so the receiver
                // follows the singleton's lifetime.
                mContext.registerReceiver(mBluetoothBroadcastReceiver, mBluetoothStateFilter);
                mBluetoothBroadcastReceiverRegistered = true;
                // Current device support Bluetooth Low Energy
                return true;
            } else {
                return false;
            }
            // Device not enable Bluetooth
        } else {
            return false;
        }
    }

    /**
     * @return true if the Bluetooth adapter is enabled, else return false
     */
    private boolean isBluetoothEnabled(){
        // Requires mBluetoothAdapter, so it may be called only after initialize has set it.
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Merges one gateway sighting into mGFBGateways by BluetoothDevice equality. It receives
     * either a full scan record with the advertised name, or a device's service data with its
     * scan-record name.
     */
    private synchronized void bleGFBGatewayFound(BluetoothDevice mBluetoothDevice, int rssi, final byte[] scanrecord, String ProductName) {
        GFBGateway gfbGateway = new GFBGateway();
        int index = 0;
        boolean found = false;

        // Check if found GFBGateway already exist
        if (!mGFBGateways.isEmpty()) {
            for (int i = 0; i < mGFBGateways.size(); i++) {
                if (mGFBGateways.get(i).getGFBGateway().equals(mBluetoothDevice)) {
                    index = i;
                    found = true;
                }
            }
        }
        // A known gateway is updated in place and revived: its out-of-range counter and flag are
        // reset.
        if (!found) {
            gfbGateway.setPeripheral(mBluetoothDevice);
        } else {
            gfbGateway = mGFBGateways.get(index);
            gfbGateway.resetOutOfRangeCounter();
            gfbGateway.setIsOutOfRange(false);
        }

        // The display name is overwritten on every sighting, with "Unknown Device" when no name is
        // given.
        if (ProductName == null) {
            gfbGateway.setAdvertiseName("Unknown Device");
        } else {
            gfbGateway.setAdvertiseName(ProductName);
        }

        gfbGateway.setRSSI(rssi);
        gfbGateway.incrementAdvertiseCounter();

        // Check if this is a Soldarel Advertising Packet
        if (scanrecord.length == 62) {

            // A 62-byte record is searched for a manufacturer-specific structure: type byte 0xFF
            // followed by company ID 0x0328 in little-endian order (0x28, 0x03). The loop stops 13
            // bytes before the end, so every offset up to MR_RESET_REASON stays inside the array.
            for (int i = 0; i < scanrecord.length - scanRecordBytes.MR_RESET_REASON.getValue(); i++) {
                if ((scanrecord[i] == (byte) 0xff) && (scanrecord[i + scanRecordBytes.SOLDAREL_BLUETOOTH_COMPANY_ID_LOW_BYTE.getValue()] == 0x28) && (scanrecord[i + scanRecordBytes.SOLDAREL_BLUETOOTH_COMPANY_ID_HIGH_BYTE.getValue()] == 0x03)) {
                    gfbGateway.setProductFamily(scanrecord[i + scanRecordBytes.PRODUCT_FAMILY_BYTE.getValue()]);
                    gfbGateway.setProductUnitType(scanrecord[i + scanRecordBytes.PRODUCT_UNIT_TYPE_BYTE.getValue()]);
                    gfbGateway.setProductVersion(scanrecord[i + scanRecordBytes.PRODUCT_VERSION_BYTE.getValue()]);
                    gfbGateway.setOperationMode(scanrecord[i + scanRecordBytes.OPERATION_MODE_BYTE.getValue()]);

                    // Each status bit becomes a boolean. A status byte of 0x13 sets connected
                    // (0x01), alarm (0x02) and connect button (0x10), and clears warning and
                    // winking.
                    gfbGateway.setIsConnected((scanrecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.CONNECTION_STATE_FLAG.getValue()) > 0);
                    gfbGateway.setHasAlarm((scanrecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.ALARM_FLAG.getValue()) > 0);
                    gfbGateway.setHasWarning((scanrecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.WARNING_FLAG.getValue()) > 0);
                    gfbGateway.setIsWinking((scanrecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.WINKING_FLAG.getValue()) > 0);
                    gfbGateway.setIsConnectButtonPushed((scanrecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.CONNECT_FLAG.getValue()) > 0);
                    // Memory figures are 16-bit pairs, high byte first: high 0x01 and low 0x2C
                    // give 256 + 44 = 300. Masking with 0xFF stops sign extension of bytes above
                    // 0x7F.
                    gfbGateway.setActualMemAlloc(((int)(scanrecord[i + scanRecordBytes.MR_MEM_ALO_HI.getValue()]&0xFF )<<8) |(int) (scanrecord[i + scanRecordBytes.MR_MEM_ALO_LO.getValue()]&0xFF));
                    gfbGateway.setMaxMemAlloc(((int)(scanrecord[i + scanRecordBytes.MR_MEM_UB_HI.getValue()]&0xFF)<<8)|(int)(scanrecord[i + scanRecordBytes.MR_MEM_UB_LO.getValue()]&0xFF));
                    gfbGateway.setNoResets(scanrecord[i + scanRecordBytes.MR_NO_RESETS.getValue()]);
                    gfbGateway.setResetReason(scanrecord[i + scanRecordBytes.MR_RESET_REASON.getValue()]);

                    if (mBluetoothDevice.getName() != null) {
                        // In this branch the ID is the last four characters of the platform's
                        // cached device name, set only when that name is known.
                        gfbGateway.setGFBDeviceMacId(mBluetoothDevice.getName().substring(mBluetoothDevice.getName().length() - 4, mBluetoothDevice.getName().length()));
                    }
                    // Only the first matching structure in the record is used.
                    break;
                }
            }
        } else if (scanrecord.length < 10) {
            // Shorter data is ignored: a new gateway isn't added, though a known one keeps the
            // RSSI and counters already updated above.
            return;
        } else {
            // Other lengths use the fixed GFBGatewayBytes offsets 3 to 9, counted from the start
            // of the array. This is the layout of the data passed in from bleGFBDeviceFound.
            gfbGateway.setProductFamily(scanrecord[GFBGatewayBytes.PRODUCT_FAMILY_BYTE.getValue()]);
            gfbGateway.setProductUnitType(scanrecord[GFBGatewayBytes.PRODUCT_UNIT_TYPE_BYTE.getValue()]);
            gfbGateway.setProductVersion(scanrecord[GFBGatewayBytes.PRODUCT_VERSION_BYTE.getValue()]);
            gfbGateway.setOperationMode(scanrecord[GFBGatewayBytes.OPERATION_MODE_BYTE.getValue()]);
            gfbGateway.setIsConnected((scanrecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.CONNECTION_STATE_FLAG.getValue()) > 0);
            gfbGateway.setHasAlarm((scanrecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.ALARM_FLAG.getValue()) > 0);
            gfbGateway.setHasWarning((scanrecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.WARNING_FLAG.getValue()) > 0);
            gfbGateway.setIsWinking((scanrecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.WINKING_FLAG.getValue()) > 0);
            gfbGateway.setIsConnectButtonPushed((scanrecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] & statusByteFlags.CONNECT_FLAG.getValue()) > 0);

            // The ID is four hex digits, high byte first: 0xAB then 0xCD give ABCD. %02X prints a
            // negative byte as its unsigned value.
            gfbGateway.setGFBDeviceMacId(String.format("%02X", scanrecord[GFBGatewayBytes.DEVICE_ID_HIGH_BYTE.getValue()]) + String.format("%02X", scanrecord[GFBGatewayBytes.DEVICE_ID_LOW_BYTE.getValue()]));
        }
        // If new, add GFBGateway to the GFBGateway list variable
        if (!found) {
            // A new gateway triggers an immediate list broadcast; changes to known ones wait for
            // the one-second refresh.
            mGFBGateways.add(gfbGateway);
            didUpdateScanList();
            if (DBG) Log.d(TAG, "bleGFBGatewayFound(): GFBGateway " + gfbGateway.getAdvertiseName() + " added");
        } else { // If already exists, update the GFBGateway
            mGFBGateways.set(index, gfbGateway);
        }
    }

    /**
     * Merges a device sighting into mGFBDevices and stores its service data. Devices whose
     * getType() is 3 are then handled as gateways (version 1) or as code-provisioning challengers
     * (version 2).
     */
    private synchronized void bleGFBDeviceFound(BluetoothDevice mBluetoothDevice, int rssi, ScanRecord sr, byte[] serviceBytes) {
        GFBDevice gfbDevice = new GFBDevice();
        int index = 0;
        boolean found = false;

        // Check if found GFBDevice already exist
        if (!mGFBDevices.isEmpty()) {
            for (int i = 0; i < mGFBDevices.size(); i++) {
                if (mGFBDevices.get(i).getGFBDevice().equals(mBluetoothDevice)) {
                    index = i;
                    found = true;
                }
            }
        }
        // Same revive-or-create rule as for gateways, keyed by BluetoothDevice equality.
        if (!found) {
            gfbDevice.setGFBDevice(mBluetoothDevice);
        } else {
            gfbDevice = mGFBDevices.get(index);
            gfbDevice.resetOutOfRangeCounter();
            gfbDevice.setIsOutOfRange(false);
        }

        gfbDevice.setRSSI(rssi);
        gfbDevice.incrementAdvertiseCounter();
        gfbDevice.setData(sr.getServiceData(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE)));

        if (!found) {
            mGFBDevices.add(gfbDevice);
            // The index must point at the new element for the type check below.
            index = mGFBDevices.size() - 1;
            didUpdateGFBDeviceScanList();
            if (DBG) Log.d(TAG, "bleGFBDeviceFound(): GFBDevice " + gfbDevice.getGFBDevice().getAddress()+ " added");
        } else {
            mGFBDevices.set(index, gfbDevice);
        }

        // Take action if GFBDevice
        if(mGFBDevices.get(index).getType() == 3) {
            switch (mGFBDevices.get(index).getVersion()) {
                case 1:
                    // Passes the device's data, not the full record, so bleGFBGatewayFound takes
                    // its fixed-offset branch unless that data is exactly 62 bytes long.
                    bleGFBGatewayFound(mBluetoothDevice, rssi, gfbDevice.getData(), sr.getDeviceName());
                    break;
                case 2:
                    // Answers only while a provisioning key is pending. The ID comes from data
                    // bytes 8 and 9, and the 8-byte challenge from bytes 10 to 17
                    // (CODE_PROVISION_CHALLENGE_INDEX_START to _END).
                    if (codeProvisionSharedSecretKey != null)
                        startAdvertisingCodeProvisionResponse(String.format("%02X", gfbDevice.getData()[GFBGatewayBytes.DEVICE_ID_HIGH_BYTE.getValue()]) + String.format("%02X", gfbDevice.getData()[GFBGatewayBytes.DEVICE_ID_LOW_BYTE.getValue()]), Arrays.copyOfRange(gfbDevice.getData(), 10, 18));
                    break;
                default:
                    break;
            }
        }
    }

    private void sendCmdToGFPeripheralNotSupported(byte cmd) {
        // Maps a command byte to its not-supported error. Other values, such as
        // STOP_NON_GENERIC_ADVERTISEMENT, produce no broadcast.
        switch (cmd) {
            case STOP_REQUESTS:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Stop not supported");
                break;
            case WINK_REQUEST:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Wink not supported");
                break;
            case PROVISIONING_REQUEST:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Provision not supported");
                break;
            case BACKDOOR_PROVISIONING:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Backdoor not supported");
                break;
            case CODE_PROVISIONING:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Code provision not supported");
                break;
        }
    }

    private void startAdvertising(String advName, byte cmd) {
        // Falls back to the not-supported error when the adapter can't advertise or the name has
        // fewer than four characters, since the last four are embedded in the payload.
        if (!mBluetoothAdapter.isMultipleAdvertisementSupported() || advName.length() < 4) {
            sendCmdToGFPeripheralNotSupported(cmd);
            return;
        }

        if (mBluetoothLeAdvertiser == null) {
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        // Resetting both flags marks a fresh command advertisement. Any running advertisement and
        // its timer are stopped first, so the phases of two commands don't interleave.
        mIsAdvertising = false;
        mAdvertiseBugFix = false;

        if (mAdvertiseTimeoutTimer != null) {
            mAdvertiseTimeoutTimer.cancel();
        }

        if (mAdvertiseCallback != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }

        mAdvertiseCallback = new BleHandler.CustomAdvertiseCallback();

        String lastFourName = advName.substring(advName.length() - 4, advName.length());
        String cmdString = String.format("%02X", cmd);

        AdvertiseSettings.Builder advertisingSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true);
        AdvertiseSettings settings = advertisingSettings.build();

        AdvertiseData.Builder advertisingData = new AdvertiseData.Builder();

        // Payload example: a name ending in ABCD with WINK_REQUEST (0x01) gives the ASCII bytes of
        // GFABCD01, sent as manufacturer data under the company ID constant.
        String mFullAdvName = "GF" + lastFourName + cmdString;
        advertisingData.addManufacturerData(SOLDAREL_BLUETOOTH_COMPANY_ID, mFullAdvName.getBytes());
        advertisingData.setIncludeDeviceName(false);

        AdvertiseData data = advertisingData.build();

        // The outcome arrives in CustomAdvertiseCallback, which starts the 2.5 s timer that later
        // ends this advertisement.
        mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);

        if (DBG) Log.d(TAG, "startAdvertising(): Advertising: " + mFullAdvName);
    }

    /**
     * Answers an 8-byte challenge in two AES steps. First the challenge, zero-padded to 16 bytes,
     * is encrypted with the code-derived key, and the first 16 bytes of that result become a
     * session key. Then the challenge plus the current time is encrypted with the session key, and
     * part of that result is advertised.
     */
    private void startAdvertisingCodeProvisionResponse(String lastFourName, byte[] challenge) {
        if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
            sendCmdToGFPeripheralNotSupported(CODE_PROVISIONING);
            return;
        }

        if (mBluetoothLeAdvertiser == null) {
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        mIsAdvertising = false;
        mAdvertiseBugFix = false;

        if (mAdvertiseTimeoutTimer != null) {
            mAdvertiseTimeoutTimer.cancel();
        }

        if (mAdvertiseCallback != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }

        mAdvertiseCallback = new BleHandler.CustomAdvertiseCallback();

        // Bytes 8 to 15 stay zero, so the input is exactly one 16-byte block.
        byte[] challenge_to_decrypt = new byte[16];
        System.arraycopy(challenge, 0, challenge_to_decrypt, 0, 8);

        byte[] shared_secret_key;
        SecretKeySpec user_secret_key_spec = null;

        try {
            shared_secret_key = encrypt(codeProvisionSharedSecretKey, challenge_to_decrypt);
            // The code-derived key is used once: right after the first encryption returns, the key
            // is cleared and its expiry runnable removed.
            codeProvisionSharedSecretKey = null;
            mHandler.removeCallbacks(runnableCodeProvisionTimeout);

            byte[] secret_key = new byte[16];
            // The first 16 ciphertext bytes become an AES-128 session key. If the encryption
            // threw, user_secret_key_spec stays null.
            System.arraycopy(shared_secret_key, 0, secret_key, 0, 16);
            user_secret_key_spec = new SecretKeySpec(secret_key, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] challenge_to_encrypt = new byte[16];
        System.arraycopy(challenge, 0, challenge_to_encrypt, 0, 8);

        // System.currentTimeMillis() as 8 big-endian bytes, stored right after the 8 challenge
        // bytes to fill the 16-byte block.
        byte[] unix_time_byte_array = ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array();
        System.arraycopy(unix_time_byte_array, 0, challenge_to_encrypt, challenge.length, unix_time_byte_array.length);

        byte[] challenge_response = null;

        try {
            challenge_response = encrypt(user_secret_key_spec, challenge_to_encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Overwrites the upper half with the lower half in reverse. For a 32-byte result, byte 31
        // takes byte 0 and byte 16 takes byte 15, so the 16 bytes copied from offset 16 below are
        // the first 16 ciphertext bytes reversed.
        for (int i = 0; i < challenge_response.length / 2; i++) {
            challenge_response[challenge_response.length - 1 - i] = challenge_response[i];
        }

        AdvertiseSettings.Builder advertisingSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true);
        AdvertiseSettings settings = advertisingSettings.build();

        AdvertiseData.Builder advertisingData = new AdvertiseData.Builder();

        String cmdString = String.format("%02X", (byte)CODE_PROVISIONING);
        String mFullAdvName = "GF" + lastFourName + cmdString;
        // The payload is ASCII "GF", the ID and "04", followed by the 16 response bytes: 8 + 16 =
        // 24 bytes for ID ABCD.
        byte[] advName = new byte[mFullAdvName.getBytes().length + 16];
        System.arraycopy(mFullAdvName.getBytes(), 0, advName, 0, mFullAdvName.getBytes().length);
        System.arraycopy(challenge_response, 16, advName, mFullAdvName.getBytes().length, 16); // Use the upper part of the result...

        advertisingData.addManufacturerData(SOLDAREL_BLUETOOTH_COMPANY_ID, advName);
        advertisingData.setIncludeDeviceName(false);

        AdvertiseData data = advertisingData.build();

        if (DBG) {
            StringBuilder stringBuilder_challenge = new StringBuilder(challenge.length);
            for (byte byteChar : challenge)
                stringBuilder_challenge.append(String.format("%02X", byteChar));
            StringBuilder stringBuilder_response = new StringBuilder(challenge_response.length);
            for (byte byteChar : challenge_response)
                stringBuilder_response.append(String.format("%02X", byteChar));
            // The log shows the challenge and the first 32 hex digits, that is 16 bytes, of the
            // response.
            Log.d(TAG, "startAdvertisingCodeProvisionResponse: " + stringBuilder_challenge.toString() + "/" + stringBuilder_response.substring(0, 32));
        }

        mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
    }

    /**
     * SHA-256 of the UTF-8 code, truncated to its first 16 bytes, becomes an AES-128 key. The same
     * code always yields the same key, and both sendCodeToGFPeripheral and the provisioning
     * advertisement use this derivation.
     */
    private SecretKeySpec generateCodeProvisionSharedSecretKey(String secret) throws Exception {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] secret_key_data = secret.getBytes("UTF-8");
        sha256.update(secret_key_data, 0, secret_key_data.length);
        byte raw[] = sha256.digest();
        byte secret_key[] = Arrays.copyOfRange(raw, 0 , 16);
        return new SecretKeySpec(secret_key, "AES");
    }

    /**
     * Plain "AES" takes the provider's default mode and padding. With a padding that adds a full
     * block, a 16-byte message yields 32 bytes, which is the length the response path reads from.
     */
    private byte[] encrypt(SecretKeySpec keySpec, byte[] message) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(message);
    }

    /**
     * Replaces any running timer so only one connection timeout is live. The task fires on the
     * Timer's own thread and hands its work to mHandler.
     */
    private void startConnectTimeoutTimer(int time) {
        if (mConnectionTimeoutTimer != null) {
            stopConnectTimeoutTimer();
        }

        // Start a new timer
        mConnectionTimeoutTimer = new Timer();
        mConnectionTimeoutTimer.schedule(new connectTimeout(), time);

        if (DBG) Log.d(TAG, "startConnectTimeoutTimer(): " + time);
    }

    /**
     * Nulling the field is what makes an already fired connectTimeout see a mismatch and do
     * nothing.
     */
    private void stopConnectTimeoutTimer() {
        if (mConnectionTimeoutTimer != null) {
            mConnectionTimeoutTimer.cancel();
            mConnectionTimeoutTimer = null;
            if (DBG) Log.d(TAG, "stopConnectTimeoutTimer()");
        }
    }

    /**
     * Stores the gateway's MAC address under keys named by string resources; mConnectedGFBGateway
     * must be set. apply() writes in the background.
     */
    private void saveLastConnectedDevice() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mContext.getString(R.string.last_connected_device), mConnectedGFBGateway.getGFBGateway().getAddress());
        editor.apply();
    }

    private void startServicesDiscovery() {
        // With no GATT nothing happens. If the discovery request is refused, a disconnect and an
        // error follow; success is reported later through onServicesDiscovered.
        if (mBluetoothGatt != null && !mBluetoothGatt.discoverServices()) {
            disconnectGFPeripheral();
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: could not start service discovery");
        }
    }

    private void getSupportedServices() {
        String strDebug;

        // The old GENI service is preferred when both are present. An empty characteristic list or
        // a missing service ends the connection with an error.
        if (mBluetoothGatt.getService(BleDefinedUUIDs.Service.OLD_SOLDAREL_GENI_SERVICE) != null) {
            mGENICharacteristicList = mBluetoothGatt.getService(BleDefinedUUIDs.Service.OLD_SOLDAREL_GENI_SERVICE).getCharacteristics();
            if (mGENICharacteristicList.isEmpty()) {
                disconnectGFPeripheral();
                errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: " + "GENI Characteristic Not found");
                return;
            } else {
                strDebug = mGENICharacteristicList.size() + " GENI Characteristic found";
            }
        } else if (mBluetoothGatt.getService(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE) != null) {
            mGENICharacteristicList = mBluetoothGatt.getService(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE).getCharacteristics();
            if (mGENICharacteristicList.isEmpty()) {
                disconnectGFPeripheral();
                errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: " + "GENI Characteristic Not found");
                return;
            } else {
                strDebug = mGENICharacteristicList.size() + " GENI Characteristic found";
            }
        } else {
            disconnectGFPeripheral();
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: " + "GENI Service Not found");
            return;
        }

        // Device Information is optional; without it the list stays null and only device-info
        // reads fail.
        if (mBluetoothGatt.getService(BleDefinedUUIDs.Service.DEVICE_INFORMATION) != null) {
            mDeviseInfoCharacteristicList = mBluetoothGatt.getService(BleDefinedUUIDs.Service.DEVICE_INFORMATION).getCharacteristics();
        }
        // Starts the notification chain at index 0, and each successful onDescriptorWrite advances
        // it.
        nextGENICharacteristicNotification = 0;
        setNextCharacteristicNotification();

        if (DBG) Log.d(TAG, strDebug);
    }

    /**
     * Issues one read per call, driven by getCharacteristicValue after each result. Past the last
     * characteristic it broadcasts the collected info and returns false. It also returns false,
     * with no broadcast, when there is no list or GATT.
     */
    private boolean readNextDeviceInfoCharacteristic() {
        if (mDeviseInfoCharacteristicList == null || mBluetoothGatt == null) {
            return false;
        }
        if (nextDeviceInfoRxCharacteristic < mDeviseInfoCharacteristicList.size()) { // check if all characteristics have been read
            mBluetoothGatt.readCharacteristic(mDeviseInfoCharacteristicList.get(nextDeviceInfoRxCharacteristic));
            nextDeviceInfoRxCharacteristic ++;
            return true;
        } else {
            didUpdateDeviceInfoForGFPeripheral();
            return false;
        }
    }

    private boolean setNextCharacteristicNotification() {
        // Returns true while it has issued a descriptor write whose callback will call it again,
        // and false when the list is used up.
        if (nextGENICharacteristicNotification < mGENICharacteristicList.size()) {
            mGENICharacteristic = mGENICharacteristicList.get(nextGENICharacteristicNotification);
            setNotificationForCharacteristic(mGENICharacteristic, true);
            nextGENICharacteristicNotification++;
            return true;
        } else {
            if (DBG) Log.d(TAG, "Set Notification completed");
            return false;
        }
    }

    private void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Enabling locally only routes notifications to the callback. The peripheral starts
        // sending them once the descriptor write below succeeds, and that write's
        // onDescriptorWrite drives the chain.
        if (!mBluetoothGatt.setCharacteristicNotification(ch, enabled)) {
            Log.e("------", "Setting proper notification status for characteristic failed!");
            disconnectGFPeripheral();
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Setting proper notification status for characteristic failed!");
            return;
        }

        // Write the client characteristic configuration descriptor
        BluetoothGattDescriptor descriptor = ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        // Without a descriptor nothing is written, so no onDescriptorWrite follows. The chain then
        // goes no further until the connection timer ends the attempt.
        if (descriptor != null) {
            byte[] val = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            descriptor.setValue(val);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    private void getCharacteristicValue(BluetoothGattCharacteristic ch) {
        // Check adapter and gatt
        if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null) {
            return;
        }

        byte[] charValue = ch.getValue();
        UUID charUUID = ch.getUuid();

        // GENI data is accepted only while a reply is awaited. Every non-empty value arriving then
        // lands in this branch, so device-information reads made during a GENI exchange fall
        // through to its final else and are dropped.
        if (charValue != null && charValue.length > 0 && mGENIWaitReceive) { // is receive GENI tgm
            if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_1) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_1) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_SINGLE)) {
                // The first chunk of a telegram must start with '$' or '0'. An invalid start
                // leaves geniRxBytes at 0, which never equals the length check below, so the chunk
                // is discarded and the next chunk counts as a first again.
                if (charValue.length > 1 && geniRxBytes == 0) {
                    // Check that the first start delimiter is valid
                    if (isStartDelimiterValid(charValue[0] & 0xFF)) {
                        // A telegram whose declared length fits one chunk is complete at once:
                        // with the default 20, a length byte of 10 gives 14 bytes, geniRxBytes
                        // becomes 14 and the check below fires. With a length byte of 40 (44
                        // bytes), only the 20 received bytes are counted, and the rest come on
                        // later characteristics.
                        if ((charValue[1] & 0xFF) + 4 <= mCharacteristicMaxLength) {
                            if (!copyToGeniRx(charValue, 0)) return;
                            geniRxBytes = (charValue[1] & 0xFF) + 4;
                        } else {
                            if (!copyToGeniRx(charValue, geniRxBytes)) return;
                            geniRxBytes += charValue.length;
                        }
                    }
                } else {
                    // Later chunks on the first or single characteristic are appended at the
                    // running count.
                    if (!copyToGeniRx(charValue, geniRxBytes)) return;
                    geniRxBytes += charValue.length;
                }
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_2) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_2)) {
                // Numbered characteristics put their chunk at a fixed offset of 20 × (N − 1),
                // which assumes 20-byte chunks on the earlier characteristics; each still adds its
                // real length to the count.
                if (!copyToGeniRx(charValue, 20)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_3) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_3)) {
                if (!copyToGeniRx(charValue, 40)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_4) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_4)) {
                if (!copyToGeniRx(charValue, 60)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_5) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_5)) {
                if (!copyToGeniRx(charValue, 80)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_6) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_6)) {
                if (!copyToGeniRx(charValue, 100)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_7) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_7)) {
                if (!copyToGeniRx(charValue, 120)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_8) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_8)) {
                if (!copyToGeniRx(charValue, 140)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_9) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_9)) {
                if (!copyToGeniRx(charValue, 160)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_10) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_10)) {
                if (!copyToGeniRx(charValue, 180)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_11) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_11)) {
                if (!copyToGeniRx(charValue, 200)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_12) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_12)) {
                if (!copyToGeniRx(charValue, 220)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_13) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_13)) {
                // At offset 240 only 19 bytes fit in the 259-byte buffer, exactly what a
                // maximum-length telegram has left there. copyToGeniRx rejects anything longer and
                // the whole value is dropped.
                if (!copyToGeniRx(charValue, 240)) return;
                geniRxBytes += charValue.length;
            } else if (charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_14) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_14) || charUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_15) || charUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_15)) {
                // Values on characteristics 14 and 15 aren't stored or counted.
                return;
            } else {
                return;
            }
            // full GENI tgm received. Callback for the calling application
            if (geniRxBytes == ((geniRxCompleteTgm[1] & 0xFF) + 4)) {
                // Stopping the timer first clears mGENIWaitReceive and the counters, so the next
                // send is allowed. The buffer keeps its bytes, so the copy below is still whole.
                stopGENITimeoutTimer();
                if (mGENIHandler.CheckCRC16(geniRxCompleteTgm)) {
                    // The copy is cut to length byte + 4; CRC failures produce an error instead of
                    // data.
                    didReceiveDataFromGFPeripheral(Arrays.copyOfRange(geniRxCompleteTgm, 0, (geniRxCompleteTgm[1] & 0xFF) + 4), (int)(SystemClock.elapsedRealtime() - GENIResponseTimeStart));
                } else {
                    if (DBG) Log.d(TAG, "getCharacteristicValue(): CRC error");
                    errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: GENI CRC error");
                }
            }
        } else if (charValue != null && ch.getService().getUuid().equals(BleDefinedUUIDs.Service.DEVICE_INFORMATION)) {
            // Stores the value as text under the characteristic's readable name on the connected
            // peripheral, then requests the next read, so each result triggers the next.
            if (DBG) Log.d(TAG, "getCharacteristicValue(): " + BleNamesResolver.resolveCharacteristicName(charUUID.toString().toLowerCase(Locale.getDefault())) + ": " + new String(charValue));
            if(mConnectedGFBGateway != null){
                mConnectedGFBGateway.putDeviceInformation(BleNamesResolver.resolveCharacteristicName(charUUID.toString().toLowerCase(Locale.getDefault())), new String(charValue));
            }
            if(mConnectedGFBDevice != null){
                mConnectedGFBDevice.putDeviceInformation(BleNamesResolver.resolveCharacteristicName(charUUID.toString().toLowerCase(Locale.getDefault())), new String(charValue));
            }
            readNextDeviceInfoCharacteristic();
        }
    }

    private boolean isStartDelimiterValid(int geniTGMStartDelimiter) {
        // '$' opens a reply and '0' an echo; no other first byte starts a received telegram.
        if (geniTGMStartDelimiter == GENI_START_DELIMITER_RX || geniTGMStartDelimiter == GENI_START_DELIMITER_ECHO) {
            return true;
        } else {
            return false;
        }
    }

    private boolean copyToGeniRx(byte[] value, int offset) {
        // Refuses a negative offset or any chunk that would run past the 259-byte buffer. It
        // returns false so the caller drops the value without changing geniRxBytes.
        if (offset < 0 || value.length > geniRxCompleteTgm.length - offset) {
            if (DBG) Log.d(TAG, "getCharacteristicValue(): GENI tgm exceeds receive buffer");
            return false;
        }
        System.arraycopy(value, 0, geniRxCompleteTgm, offset, value.length);
        return true;
    }

    /**
     *
     * Disconnect method and send callback after disconnect is completed
     */
    private void disconnect(int s) {
        if (mBluetoothGatt != null) {
            // Both branches clean up the same way; they differ only in the status broadcast, which
            // is BLE_DEVICE_NEED_BONDING while bonding was pending.
            if (mBleDeviceNeedBonding) {
                reInitVariablesAndCloseGatt();
                // Send bonding error message to library user
                didDisconnectGFPeripheral(BLE_DEVICE_NEED_BONDING);
            } else {
                reInitVariablesAndCloseGatt();
                didDisconnectGFPeripheral(s);
            }
        }
    }

    private void disconnectNoNotification() {
        // Cleanup without a broadcast, used for retries, timeouts, Bluetooth off and stale-state
        // checks.
        reInitVariablesAndCloseGatt();
    }

    /**
     * Returns every connection field to its idle value and closes the GATT. Callers that reconnect
     * afterwards must capture the peripheral first and post delayed work after this call, since it
     * clears mHandler entirely.
     */
    private void reInitVariablesAndCloseGatt(){
        // Set mConnectionState and doDisconnect
        mConnectionState = connectionState.DISCONNECTED;
        // This also ends the scan-restart and list-refresh loops and any pending code-provision
        // expiry; mScanningFlag isn't touched here.
        mHandler.removeCallbacksAndMessages(null);
        mDoDisconnect = false;
        if (mBroadcastReceiverRegistered) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiverRegistered = false;
        }

        // Reset all parameters to default
        mParringRequest = false;
        mBleDeviceNeedBonding = false;
        mGENICharacteristic = null;
        mGENICharacteristicList = null;
        mDeviseInfoCharacteristicList = null;

        // Reset saved connected GFBGateway/Device
        mConnectedGFBGateway = null;
        mConnectedGFBDevice = null;
        stopConnectTimeoutTimer();
        stopGENITimeoutTimer();
        if (mBluetoothGatt != null) {
            // A closed BluetoothGatt can't be reused, so the field is nulled and the next connect
            // creates a new one.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Calls the BluetoothGatt method named refresh by reflection and returns its result. Any
     * exception, including a missing method, yields false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                if (DBG) Log.d(TAG, "Device cache refreshed");

                return bool;
            }
        }
        catch (Exception localException) {
            if (DBG) Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * The write request is only queued here; its result arrives in onCharacteristicWrite. A
     * refused request stops the reply timer, which also zeroes the tx and rx counters and abandons
     * a half-sent telegram.
     */
    private void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] value) {
        // Check adapter and gatt
        if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null) {
            return;
        }

        ch.setValue(value);

        if (!mBluetoothGatt.writeCharacteristic(ch)) {
            Log.e("writeDataToCh", "Error writing to " + BleNamesResolver.resolveCharacteristicName(ch.getUuid().toString().toLowerCase(Locale.getDefault())));
            if (DBG) Log.d(TAG, "writeDataToCharacteristic(): Transmission error: Error writing to " + BleNamesResolver.resolveCharacteristicName(ch.getUuid().toString().toLowerCase(Locale.getDefault())));
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Error writing data to characteristic");
            stopGENITimeoutTimer();
        }
    }

    /**
     * Sends chunk number nextGENITxCharacteristic, at offset index × mCharacteristicMaxLength and
     * sized by the smaller of that maximum and the bytes left. A 50-byte telegram in 20-byte
     * chunks goes out as bytes 0–19, then 20–39, then 10 bytes from 40; geniTxBytes is then 0 and
     * onCharacteristicWrite stops.
     */
    private synchronized void sendNextGeniCharacteristic (){
        // Size of the current Characteristic
        final int characteristicLength = geniTxBytes > mCharacteristicMaxLength ? mCharacteristicMaxLength : geniTxBytes;
        //Array to hold data to be transmitted to the GF peripheral
        final byte[] characteristicValue = new byte[characteristicLength];
        System.arraycopy(geniTxCompleteTgm,  nextGENITxCharacteristic*mCharacteristicMaxLength, characteristicValue, 0, characteristicLength);

        // A peripheral whose first characteristic is GENI_DATA_SINGLE gets every chunk on that one
        // characteristic; otherwise chunk N goes to characteristic N.
        if(mGENICharacteristicList.get(0).getUuid().equals(BleDefinedUUIDs.Characteristic.GENI_DATA_SINGLE)){
            writeDataToCharacteristic(mGENICharacteristicList.get(0), characteristicValue);
            if (DBG) {
                StringBuilder stringBuilder = new StringBuilder(characteristicLength);
                for (int i = 0; i < characteristicLength; i++) {
                    stringBuilder.append(String.format("%02X", characteristicValue[i]));
                }
                Log.d(TAG, "getUiGeniTgm(): " + BleNamesResolver.resolveCharacteristicName(mGENICharacteristicList.get(0).getUuid().toString().toLowerCase(Locale.getDefault())) + " 0x" + stringBuilder.toString());
            }
        } else {
            writeDataToCharacteristic(mGENICharacteristicList.get(nextGENITxCharacteristic), characteristicValue);
            if (DBG) {
                StringBuilder stringBuilder = new StringBuilder(characteristicLength);
                for (int i = 0; i < characteristicLength; i++) {
                    stringBuilder.append(String.format("%02X", characteristicValue[i]));
                }
                Log.d(TAG, "getUiGeniTgm(): " + BleNamesResolver.resolveCharacteristicName(mGENICharacteristicList.get(nextGENITxCharacteristic).getUuid().toString().toLowerCase(Locale.getDefault())) + " 0x" + stringBuilder.toString());
            }
        }
        // Counts are updated after the write request, so the next onCharacteristicWrite sees the
        // reduced remainder.
        geniTxBytes -= characteristicLength;
        // Set next GENI Char
        nextGENITxCharacteristic++;
    }

    /**
     * Arms the GENI_TIMEOUT (1 s) reply timer and opens the receive path. It is called before the
     * first write, so mGENIWaitReceive is already true when the reply's first notification
     * arrives.
     */
    private void startGENITimeoutTimer() {
        mGENITimeoutTimer = new Timer();
        if (DBG) Log.d(TAG, "StartGENITimeoutTimer()");
        mGENITimeoutTimer.schedule(new GENITimeout(), GENI_TIMEOUT);
        mGENIWaitReceive = true;
        geniRxBytes = 0;
    }

    /**
     * Cancels the timer if there is one and resets the receive flag and both byte counters. It is
     * used both after a complete reply and to abandon a send.
     */
    private void stopGENITimeoutTimer() {
        if (DBG) Log.d(TAG, "StopGENITimeoutTimer()");
        if(mGENITimeoutTimer != null){
            mGENITimeoutTimer.cancel();
        }
        mGENIWaitReceive = false;
        geniRxBytes = 0;
        geniTxBytes = 0;
    }



    /*
     *
     * Callback Methods
     *
     */
    /**
     * Called when GFPeripheral list are updated
     */

    private void didUpdateScanList() {
        // The broadcast carries no payload; receivers read the list with getGFBGatewayList.
        // Nothing is sent while Bluetooth is off.
        final Intent intent = new Intent();

        intent.setAction(ACTION_didUpdateGFBGatewayScanList);
        if(isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Device-list counterpart; receivers read the list with getGFBDeviceList.
     */
    private void didUpdateGFBDeviceScanList() {
        final Intent intent = new Intent();

        intent.setAction(ACTION_didUpdateGFBDeviceScanList);
        if(isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     *
     * Called if the connection to the GF Peripheral is completed and ready for
     * GENI communication
     */

    private void didConnectToGFPeripheral() {
        // Stops the 15 s timer, clears the gateway scan list and sets the 133 counter to 4, above
        // MAX_GATT_ERRORS (3). A status-133 drop of this established link is then reported instead
        // of retried.
        stopConnectTimeoutTimer();
        mGFBGateways.clear();
        mGattError133counter = 4;
        final Intent intent = new Intent();
        // The action tells receivers which kind of peripheral connected, gateway first.
        if(mConnectedGFBGateway != null) {
            intent.setAction(ACTION_didConnectToGFBGateway);
        } else {
            intent.setAction(ACTION_didConnectToGFBDevice);
        }
        if (isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Callback for the calling application
     *
     * @param tgm
     *            GENI tgm received from the GF Peripheral
     * @param elapsedRealtime
     *
     *            Time from when the tgm was sent untill an answer is returned.
     */

    private void didReceiveDataFromGFPeripheral(final byte[] tgm, int elapsedRealtime) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_didReceiveDataFromGFPeripheral);

        // The telegram is the trimmed copy made in getCharacteristicValue, CRC bytes included.
        intent.putExtra(EXTRA_GENITgm, tgm);
        intent.putExtra(EXTRA_GENIResponseTime, elapsedRealtime);

        if (DBG) {
            StringBuilder stringBuilder = new StringBuilder(tgm.length);
            for (int i = 0; i < tgm.length; i++) {
                stringBuilder.append(String.format("%02X", tgm[i]));
                // The debug dump starts a new indented line after every 20 bytes, matching the
                // default chunk size.
                if ((i > 0) && ((i + 1) % 20) == 0) {
                    stringBuilder.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t 0x");
                }
            }
            Log.d(TAG, "didReceiveDataFromGFPeripheral(): 0x" + stringBuilder.toString());
        }

        if(isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Callback for the calling application
     *
     * Called when a disconnection with the GF Peripheral is completed
     *
     * @param s
     *            GATT disconnect status, or BLE_DEVICE_NEED_BONDING if bonding was needed
     */
    private void didDisconnectGFPeripheral(int s) {
        Intent intent = new Intent();
        intent.setAction(ACTION_didDisconnectGFPeripheral);

        // The status is the GATT status from onConnectionStateChange, or BLE_DEVICE_NEED_BONDING.
        intent.putExtra(EXTRA_disconnectStatus, s);

        if(isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Callback for the calling application
     *
     *
     * Called when the RSSI is updated
     */
    private void didUpdateRSSIForGFPeripheral() {
        Intent intent = new Intent();
        // No payload; the value is on the connected peripheral object via setRSSI.
        intent.setAction(ACTION_didUpdateRSSIForGFPeripheral);

        if(isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Callback for the calling application
     *
     *
     * Called when the device info are updated
     */
    private void didUpdateDeviceInfoForGFPeripheral() {
        Intent intent = new Intent();
        // Sent after the last characteristic of the read chain; the values sit on the connected
        // peripheral object.
        intent.setAction(ACTION_didUpdateDeviceInfoForGFPeripheral);

        if(isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }




    /**
     *
     * Callback for the calling application
     *
     * Called if errors occur
     *
     * @param errorCode
     * @see ErrorCode Enumeration
     *
     * @param errorDescription
     *            Error Name
     */
    private void errorDidOccur(ErrorCode errorCode, String errorDescription) {
        // Unlike the other broadcasts, errors are sent even when Bluetooth is off. GENITimeout and
        // CustomAdvertiseCallback call this from non-main threads.
        final Intent intent = new Intent();
        intent.setAction(ACTION_errorDidOccur);

        intent.putExtra(EXTRA_errorCode, errorCode);
        intent.putExtra(EXTRA_errorString, errorDescription);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Callback for the calling application
     *
     *
     * Called when the pairing state changes
     *
     * @param pairingState bond state as defined in @see android.bluetooth.BluetoothDevice
     *
     * @param pairingString
     *            Pairing Name
     */
    private void pairingStateChanged(int pairingState, String pairingString) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_pairingStateChanged);

        // Sent only while Bluetooth is on.
        intent.putExtra(EXTRA_pairingState, pairingState);
        intent.putExtra(EXTRA_pairingString, pairingString);
        if(isBluetoothEnabled()) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /*
     *
     * Threads
     *
     */

    /**
     *
     * Thread to take care of connection timeout
     */
    private class connectTimeout extends TimerTask {
        public void run() {
            // Runs on the Timer thread and only records which timer fired. The real work is posted
            // to mHandler, where firedTimer is compared with the current field, so a timer stopped
            // or replaced in the meantime does nothing.
            final Timer firedTimer = mConnectionTimeoutTimer;
            mHandler.post(new Runnable() {
            @Override
            public void run() {
            if (firedTimer != null && firedTimer == mConnectionTimeoutTimer) {
                mConnectionTimeoutTimer.cancel();
                mConnectionTimeoutTimer = null;
                // If the link is up, a disconnect lets onConnectionStateChange report the drop. If
                // it never came up, the GATT is closed locally without a disconnect broadcast. In
                // both cases the timeout error is sent.
                if (mBluetoothGatt != null) {
                    if (mBroadcastReceiverRegistered) {
                        mContext.unregisterReceiver(mBroadcastReceiver);
                        mBroadcastReceiverRegistered = false;
                    }
                    if(mConnectedGFBGateway != null) {
                        if (mBluetoothManager.getConnectionState(mConnectedGFBGateway.getGFBGateway(), BluetoothProfile
                            .GATT) == BluetoothProfile.STATE_CONNECTED) {
                            mBluetoothGatt.disconnect();
                        } else {
                            disconnectNoNotification();
                        }
                    }
                    if(mConnectedGFBDevice != null) {
                        if (mBluetoothManager.getConnectionState(mConnectedGFBDevice.getGFBDevice(), BluetoothProfile
                                .GATT) == BluetoothProfile.STATE_CONNECTED) {
                            mBluetoothGatt.disconnect();
                        } else {
                            disconnectNoNotification();
                        }
                    }
                    // Send connection timeout error code to library user
                    errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Connection timeout");
                }
                if (DBG) Log.d(TAG, "connectTimeout()");
            }
            }
            });
        }
    }

    /**
     *
     * Thread to take care of GENI response timeout
     */
    class GENITimeout extends TimerTask {
        // Send GENI error code to library user
        public void run() {
            // Runs on the Timer thread. It clears the wait flag and the rx count but not
            // geniTxBytes, then broadcasts the timeout error.
            mGENIWaitReceive = false;
            if (DBG && geniRxBytes > 0) {
                StringBuilder stringBuilder = new StringBuilder(geniRxBytes);
                for (int i = 0; i < geniRxBytes; i++) {
                    stringBuilder.append(String.format("%02X", geniRxCompleteTgm[i]));
                    if ((i > 0) && ((i + 1) % 20) == 0) {
                        stringBuilder.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t 0x");
                    }
                }
                Log.d(TAG, "DataFromGFPeripheral @ timeout: 0x" + stringBuilder.toString());
            }
            geniRxBytes = 0;

            if (DBG) Log.d(TAG, "Transmission error: GENITimeout()");
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: GENI Timeout");
        }
    }


    /**
     *
     * Thread to take care of advertising timeout
     */
    private class advertiseTimeout extends TimerTask {
        /**
         * Each expiry stops the current advertisement. After the command phase (mIsAdvertising
         * true), a short advertisement with payload "0" is started and mAdvertiseBugFix set. After
         * that phase (mIsAdvertising false), everything is cleared and advertising ends.
         */
        public void run() {
            if (mAdvertiseCallback != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            }

            if (!mIsAdvertising) {
                mAdvertiseBugFix = false;
                mAdvertiseCallback = null;
                mAdvertiseTimeoutTimer = null;
                if (DBG) Log.d(TAG, "advertiseTimeout(): Advertising finished!");
                return;
            }

            if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                return;
            }

            if (mBluetoothLeAdvertiser == null) {
                mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            }

            mAdvertiseCallback = new BleHandler.CustomAdvertiseCallback();

            AdvertiseSettings.Builder advertisingSettings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setConnectable(true);
            AdvertiseSettings settings = advertisingSettings.build();

            AdvertiseData.Builder advertisingData = new AdvertiseData.Builder();

            String mFullAdvName = "0";
            advertisingData.addManufacturerData(SOLDAREL_BLUETOOTH_COMPANY_ID, mFullAdvName.getBytes());
            advertisingData.setIncludeDeviceName(false);

            AdvertiseData data = advertisingData.build();

            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);

            // The onStartSuccess for this advertisement reads the flag to choose the 300 ms phase
            // and clear mIsAdvertising.
            mAdvertiseBugFix = true;
        }
    }


    /**
     * The phase timer starts only after the stack confirms the start: 2500 ms for a command
     * (mIsAdvertising true) and 300 ms for the follow-up (mIsAdvertising false). A failed start
     * only reports an error, so no timer runs.
     */
    private class CustomAdvertiseCallback extends AdvertiseCallback {

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            //Cancel any pending timer to avoid overlaps
            if (mAdvertiseTimeoutTimer != null) {
                mAdvertiseTimeoutTimer.cancel();
            }
            mAdvertiseTimeoutTimer = new Timer();

            if(mAdvertiseBugFix) {
                mAdvertiseTimeoutTimer.schedule(new advertiseTimeout(), 300);
                mIsAdvertising = false;
                if (DBG) Log.d(TAG, "CustomAdvertiseCallback(): Advertising: bug fix");
            } else {
                mAdvertiseTimeoutTimer.schedule(new advertiseTimeout(), 2500);
                mIsAdvertising = true;
                if (DBG) Log.d(TAG, "CustomAdvertiseCallback(): Advertising: command");
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            if (DBG) Log.d(TAG, "CustomAdvertiseCallback(): Error start Advertising with error code: " + errorCode);
            // After a failed start mAdvertiseCallback still holds this instance, and the next
            // command stops it before starting again.
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Not able to send command");
        }
    }




    /*
     *
     * Constants
     *
     */

    // Start GENI Delimiters
    private static final int GENI_START_DELIMITER_MESSAGE = 0x26; // '&'
    /**
     * Only these two bytes may open a received telegram. A telegram sent with the '&' delimiter
     * gets no reply timer.
     */
    private static final int GENI_START_DELIMITER_RX = 0x24; // '$'
    private static final int GENI_START_DELIMITER_ECHO = 0x30; // '0'

    // Timings
    private static final int GENI_TIMEOUT = 1000;
    /**
     * Tick for both list-ageing loops; the out-of-range limit counts these ticks.
     */
    private static final int GFPERIPHERAL_UPDATE_TIME_INTERVAL = 1000;
    private static final int GFPERIPHERAL_RESTART_SCAN_INTERVAL = 7500;
    /**
     * From connectGatt until the link is up.
     */
    private static final int INIT_CONNECT_TIMEOUT = 5000;
    /**
     * From link-up until all notification descriptors are written, bonding included.
     */
    private static final int COMPLETE_CONNECT_TIMEOUT = 15000;
    private static final int GFPERIPHERAL_SEND_COMMAND_TIMER = 2500;
    private static final int GFPERIPHERAL_SEND_COMMAND_BUGFIX_TIMER = 300;
    /**
     * Counted in refresh ticks, so the time it represents scales with
     * GFPERIPHERAL_UPDATE_TIME_INTERVAL.
     */
    private static final int GFPERIPHERAL_OUT_OF_RANGE_LIMIT = 5; // 5 Seconds
    /**
     * How long a code-derived key waits for a challenge before the expiry runnable clears it.
     */
    private static final int CODE_PROVISION_TIMEOUT = 15000;

    private static final int GFBDEVICE_DATA_TYPE_SERVICE_DATA_BYTE = 0x04;
    private final static int GFBDEVICE_SERVICE_UUID_HIGH_BYTE = 0x06;
    private final static int GFBDEVICE_SERVICE_UUID_LOW_BYTE = 0x05;

    private final static int GFPERIPHERAL_SERVICE_UUID_HIGH_BYTE = 0x0C;
    private final static int GFPERIPHERAL_SERVICE_UUID_LOW_BYTE = 0x0B;

    // GFBGateway Advertising packet
    private final static int GFBGATEWAY_ADV_DATA_START_ID = 0x07;
    private final static int GFBGATEWAY_TYPE_ID = 0x03;
    private final static int GFBGATEWAY_ADV_DATA_LENGT_ID = 0x03;

    //Constants
    private static final int GATT_ERROR = 133;
    /**
     * Sent in EXTRA_disconnectStatus in place of the GATT status when the link dropped while
     * bonding was pending; receivers compare against it to tell that case apart.
     */
    public static final int BLE_DEVICE_NEED_BONDING = 5;
    /**
     * The code-provisioning overload of sendCmdToGFPeripheral refuses this name and returns
     * without advertising.
     */
    public static final String BROADCAST_ADVERTISENAME = "FFFF";
    /**
     * Manufacturer-data key for every advertisement this class sends, and the ID the 62-byte
     * record parser looks for as the bytes 0x28, 0x03.
     */
    private static final int SOLDAREL_BLUETOOTH_COMPANY_ID = 0x0328;

    private static final byte DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final byte DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;


    private static final int SOLDAREL_GENI_SERVICE = 0xFE5D;

    /**
     * The 10..18 range matches the literal slice in bleGFBDeviceFound: an 8-byte challenge.
     */
    private static final int CODE_PROVISION_CHALLENGE_INDEX_START = 10;
    private static final int CODE_PROVISION_CHALLENGE_INDEX_END = 18;

    private static final int OLD_SOLDAREL_GENI_SERVICE = 0xFFE0;

    /**
     * Number of automatic reconnects after status 133 before the failure is reported.
     */
    private static final int MAX_GATT_ERRORS = 3;

    // GENI Control Protocol Disconnect tgm
    private static final byte[] GENI_CONTROL_PROTOCOL_DISCONNECT_TGM = new byte[]{(byte) '*', (byte) 0x05, (byte) 0xFF, (byte) 0x01, (byte) 0x03, (byte) 0x81, (byte) 0x81};

    /**
     * Command bytes are advertised as two hex digits after the peripheral ID. CODE_PROVISIONING
     * also has a response path, the challenge answer.
     */
    public static final byte STOP_REQUESTS = 0x00;
    public static final byte WINK_REQUEST = 0x01;
    public static final byte PROVISIONING_REQUEST = 0x02;
    public static final byte BACKDOOR_PROVISIONING = 0x03;
    public static final byte CODE_PROVISIONING = 0x04;
    public static final byte STOP_NON_GENERIC_ADVERTISEMENT = 0x05;

    /**
     * Error code usable for errorDidOccur callback.
     */
    public enum ErrorCode {
        errorBluetoothDisabled,
        errorConnectingToGFPeripheral,
        errorDisconnectingFromGFPeripheral,
        errorDuringTransmissionOfData,
        errorReadingRssi,
        /**
         * Raised only when the device-info read chain can't start.
         */
        errorReadingDeviceInfo
    }

    /**
     * Offsets into the fixed-layout data parsed by bleGFBGatewayFound's non-62-byte branch,
     * counted from the start of the array.
     */
    private enum GFBGatewayBytes {
        //8bit, Product family
        PRODUCT_FAMILY_BYTE(3),
        //8bit
        PRODUCT_UNIT_TYPE_BYTE(4),
        //8bit
        PRODUCT_VERSION_BYTE(5),
        //8bit, Operation mode
        OPERATION_MODE_BYTE(6),
        //8bit, Status flags
        STATUS_FLAGS_BYTE(7),
        //8bit, Device ID high byte
        DEVICE_ID_HIGH_BYTE(8),
        //8bit, Device ID low byte
        DEVICE_ID_LOW_BYTE(9);

        private int value;

        /**
         * Private constructor
         *
         * @param value integer value
         */
        GFBGatewayBytes(int value) {
            this.value = value;
        }

        /**
         * Getter method for value
         *
         * @return integer value
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Offsets relative to the 0xFF type byte found in a 62-byte record. MR_RESET_REASON at 13 is
     * the largest, and it bounds the search loop.
     */
    private enum scanRecordBytes {
        SOLDAREL_BLUETOOTH_COMPANY_ID_LOW_BYTE(1),
        SOLDAREL_BLUETOOTH_COMPANY_ID_HIGH_BYTE(2),
        PRODUCT_FAMILY_BYTE(3),
        PRODUCT_UNIT_TYPE_BYTE(4),
        PRODUCT_VERSION_BYTE(5), //8bit
        OPERATION_MODE_BYTE(6), //8bit, Operation mode
        STATUS_FLAGS_BYTE(7), //8bit, Status flags
        /**
         * Low byte at the lower offset; the parser combines each HI/LO pair as high × 256 + low.
         */
        MR_MEM_ALO_LO(8), //Memory Allocation Low Byte
        MR_MEM_ALO_HI(9), //Memory Allocation High Byte
        MR_MEM_UB_LO(10), //Memory Upper Bound Low Byte
        MR_MEM_UB_HI(11), //Memory Upper Bound High Byte
        MR_NO_RESETS(12), //8bit Number Of Reset
        MR_RESET_REASON(13); //8bit Reset Reason Code

        private int value;

        /**
         * Private constructor
         *
         * @param value integer value
         */
        scanRecordBytes(int value) {
            this.value = value;
        }

        /**
         * Getter method for value
         *
         * @return integer value
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Private enumerator for GF Peripheral Status byte value maps
     */
    private enum statusByteFlags {
        //Connection state
        CONNECTION_STATE_FLAG(0x01),
        //Alarm status
        ALARM_FLAG(0x02),
        //Warning Status
        WARNING_FLAG(0x04),
        //Winking status
        WINKING_FLAG(0x08),
        //Connect button pushed
        CONNECT_FLAG(0x10);

        private int value;

        /**
         * Private constructor
         *
         * @param value integer value
         */
        statusByteFlags(int value) {
            this.value = value;
        }

        /**
         * Getter method for value
         *
         * @return integer value
         */
        public int getValue() {
            return value;
        }
    }

    /*
*
* Public Methods (API)
*/

    public static synchronized BleHandler sharedInstance(Context context) {
        // The first call creates the instance with the application context, so the singleton
        // doesn't hold on to an Activity. If initialize fails, the instance is dropped, null is
        // returned and the next call retries. Later calls return null while Bluetooth is off but
        // keep the instance.
        if (mInstance == null) {
            mInstance = new BleHandler(context.getApplicationContext());
            if (!mInstance.initialize()) {
                mInstance = null;
            }
        } else {
            if (!mInstance.isBluetoothEnabled()) {
                return null;
            }
        }

        return mInstance;
    }



    /**
     * External Method, a public way to start scanning for GFPeripherals.
     */
    public void startScanForGFPeripherals() {
        //Check if scanning possible
        if (mConnectedGFBGateway == null && mConnectedGFBDevice == null && !mScanningFlag) {
            // Starts only with no peripheral set and no scan running. Both lists are emptied, the
            // scan started, and three loops scheduled: gateway and device list refresh after 1 s,
            // and a scan restart after 7.5 s.
            mScanningFlag = true;
            mGFBGateways.clear();
            mGFBDevices.clear();
            List<ScanFilter> mFilter = mLeScanLollipop.setScanFilter();
            ScanSettings mScanSettings = mLeScanLollipop.setScanSettings();
            mLeScanLollipop.startScan(mFilter, mScanSettings);
            mHandler.postDelayed(mUpdateGFBGatewayListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
            mHandler.postDelayed(mUpdateGFBDeviceListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
            mHandler.postDelayed(mRestartScanRunnable, GFPERIPHERAL_RESTART_SCAN_INTERVAL);
            if (DBG) Log.d(TAG, "startScanForGFPeripherals()");
        } else {
            // A refused start is only logged, not broadcast.
            String errorReason = "";
            if (mConnectedGFBGateway != null || mConnectedGFBDevice != null){
                errorReason = " in a connection";
            } else if (mScanningFlag) {
                errorReason = " already scanning";
            }
            if (DBG) Log.d(TAG, "startScanForGFPeripherals(): Error" + errorReason);
        }

    }

    /**
     * External Method, a public way to start scanning for GFPeripherals.
     * The method will force the OS to bring up the pairing dialog.
     * <p/>
     * Start a discovery. Then a scan just like above is done after 1 sec.
     */
    public void startScanForGFPeripheralsForcePairingDialog() {
        // Classic discovery runs for one second and is cancelled before the BLE scan begins; that
        // scan is still refused if one is already running.
        mBluetoothAdapter.startDiscovery();
        if (DBG) Log.d(TAG, "startScanForGFPeripheralsForcePairingDialog()");
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.cancelDiscovery();
                        startScanForGFPeripherals();
                    }
                }, 1000
        );
    }

    /**
     * External Method, a public way to Stop scanning for GFPeripherals.
     */
    public void stopScanForGFPeripherals() {
        // Clearing the handler ends all three scan loops, along with other pending handler work
        // such as a code-provision expiry. The scanner is stopped only while Bluetooth is on, but
        // the flag is cleared either way.
        if (mScanningFlag) {
            if (DBG) Log.d(TAG, "stopScanForGFPeripherals()");
            mHandler.removeCallbacksAndMessages(null);
            if(isBluetoothEnabled()) {
                mLeScanLollipop.stopScan();
            }
            mScanningFlag = false;
        }
    }

    /**
     *
     * External Method that send command to GF Peripheral
     *
     * @param gfPeripheralValidLast4Chars
     *            Last 4 digits of the GF BLE Peripheral Product Name
     *
     * @param cmd
     *            Command Sent as advertise data
     */
    public void sendCmdToGFPeripheral(String gfPeripheralValidLast4Chars, byte cmd) {
        // Works without a connection because the command is advertised. The argument needs at
        // least four characters, and only its last four are used.
        startAdvertising(gfPeripheralValidLast4Chars, cmd);
    }

    /**
     *
     * External Method that send a code provisioning command to GF Peripheral
     *
     * @param gfPeripheralValidLast4Chars
     *            Last 4 digits of the GF BLE Peripheral Product Name
     *
     * @param cmd
     *            Command Sent as advertise data
     *
     * @param code
     *            Code used to derive the shared secret key
     */
    public void sendCmdToGFPeripheral(String gfPeripheralValidLast4Chars, byte cmd, final String code) {
        // Accepts only CODE_PROVISIONING addressed to one peripheral and returns silently
        // otherwise. A null code still schedules the expiry but leaves no key, so no challenge is
        // answered.
        if (BROADCAST_ADVERTISENAME.equals(gfPeripheralValidLast4Chars) || cmd != CODE_PROVISIONING) {
            return;
        }
        startAdvertising(gfPeripheralValidLast4Chars, cmd);
        try {
            if (code != null) {
                codeProvisionSharedSecretKey = generateCodeProvisionSharedSecretKey(code);
            }
            mHandler.postDelayed(runnableCodeProvisionTimeout, CODE_PROVISION_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list of found GFBGateways. This could be used by an external method
     * with the connectToGFBGateway method.
     *
     * @return ArrayList<GFBGateway>
     */
    public ArrayList<GFBGateway> getGFBGatewayList() {
        // The live list is returned, and it keeps changing while scanning.
        return mGFBGateways;
    }

    /**
     * Connect to the given GFBGateway.
     *
     * @param gfbGateway
     * @see GFBGateway
     *
     */
    public void connectToGFBGateway(final GFBGateway gfbGateway) {
        //Make sure Bluetooth adaptor is available
        if (mBluetoothAdapter == null || gfbGateway == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: No Bluetooth adaptor or GFBGateway");
            return;
        }
        // Rejects a second attempt while one is pending or established. CONNECTING is set before
        // the 100 ms delay, so a call in that window is rejected too.
        if (mConnectionState == connectionState.CONNECTING) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Already connecting");
            return;
        }
        if (mConnectionState == connectionState.CONNECTED) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Already connected");
            return;
        }
        //Make sure given address is available
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(gfbGateway.getGFBGateway().getAddress());
        // The device looked up here is only checked; the connect below uses the gateway's own
        // BluetoothDevice.
        if (device == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Device is not available");
            return;
        }

        mConnectionState = connectionState.CONNECTING;
        new Handler(Looper.myLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(DBG) Log.d(TAG,"connectToGFBGateway(): connect from scratch");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // autoConnect false makes a direct connection attempt, and on API 23+
                            // the LE transport is requested explicitly.
                            mBluetoothGatt = gfbGateway.getGFBGateway().connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE);
                        } else {
                            mBluetoothGatt = gfbGateway.getGFBGateway().connectGatt(mContext, false, mBleCallback);
                        }
                        // A null GATT returns the state to DISCONNECTED, so a later call isn't
                        // rejected as already connecting.
                        if (mBluetoothGatt == null){
                            mConnectionState = connectionState.DISCONNECTED;
                            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: BluetoothGatt is null");
                            return;
                        }
                        mConnectionState = connectionState.CONNECTING;
                        mConnectedGFBGateway = gfbGateway;
                        // The 5 s timer covers only getting the link up, and
                        // onConnectionStateChange replaces it. The bond receiver registered here
                        // is removed once bonding settles or the connection is torn down.
                        startConnectTimeoutTimer(INIT_CONNECT_TIMEOUT);
                        final IntentFilter mBroadcastFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
                        mBroadcastFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                        mContext.registerReceiver(mBroadcastReceiver, mBroadcastFilter);
                        mBroadcastReceiverRegistered = true;
                    }
                }, 100
        );
    }

    /**
     * Same checks as connectToGFBGateway, but it connects at once without the 100 ms delay. On a
     * null GATT it returns without an error broadcast and leaves the state unchanged.
     */
    public void connectToGFBDevice(final GFBDevice gfbDevice) {
        //Make sure Bluetooth adaptor is available
        if (mBluetoothAdapter == null || gfbDevice == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: No Bluetooth adaptor or GFBGateway");
            return;
        }
        if (mConnectionState == connectionState.CONNECTING) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Already connecting");
            return;
        }
        if (mConnectionState == connectionState.CONNECTED) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Already connected");
            return;
        }
        //Make sure given address is available
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(gfbDevice.getGFBDevice().getAddress());
        if (device == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Device is not available");
            return;
        }

        if(DBG) Log.d(TAG,"connectToGFBGateway(): connect from scratch");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = gfbDevice.getGFBDevice().connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = gfbDevice.getGFBDevice().connectGatt(mContext, false, mBleCallback);
        }
        if (mBluetoothGatt == null){
            return;
        }
        mConnectionState = connectionState.CONNECTING;
        mConnectedGFBDevice = gfbDevice;
        startConnectTimeoutTimer(INIT_CONNECT_TIMEOUT);
        final IntentFilter mBroadcastFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mBroadcastFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, mBroadcastFilter);
        mBroadcastReceiverRegistered = true;
    }


    /**
     * Reconnect to Saved GF Peripheral
     *
     * Connects to the last connected GFBGateway saved in the shared preferences.
     *
     * @return true if a last connected GFBGateway was found, else false
     */
    public boolean reconnectToLastConnectedGFBGateway() {
        // Returns true as soon as a saved address exists, without waiting for the connection. The
        // outcome arrives later as the usual connected, error or disconnect broadcast.
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String mLastConnectedDeviceMAC = sharedPref.getString(mContext.getString(R.string.last_connected_device), null);
        GFBGateway gfbGateway = new GFBGateway();

        if (mLastConnectedDeviceMAC == null) {
            return false;
        } else {
            // The display name comes from the platform's cached name for that address, or "Unknown
            // Device".
            gfbGateway.setPeripheral(mBluetoothAdapter.getRemoteDevice(mLastConnectedDeviceMAC));
            if (gfbGateway.getGFBGateway().getName() != null) {
                gfbGateway.setAdvertiseName(gfbGateway.getGFBGateway().getName());
            } else {
                gfbGateway.setAdvertiseName("Unknown Device");
            }
            connectToGFBGateway(gfbGateway);
        }
        return true;
    }

    /**
     * Disconnect with GF Peripheral
     *
     */
    public void disconnectGFPeripheral() {
        // Once GENI characteristics exist, the peripheral is sent the GENI disconnect telegram and
        // the link is dropped in onCharacteristicWrite; before that a plain GATT disconnect is
        // used. Either way the disconnect broadcast comes from onConnectionStateChange.
        if(mBluetoothGatt != null && mGENICharacteristicList != null) {
            mDoDisconnect = true;
            sendGENIToGFPeripheral(GENI_CONTROL_PROTOCOL_DISCONNECT_TGM, true);
        } else if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        } else {
            errorDidOccur(ErrorCode.errorDisconnectingFromGFPeripheral, "Disconnecting error: Not connected to peripheral");
        }
    }

    /**
     *
     * External Method to send a single GENI tgm to the connected GF Peripheral
     *
     *
     * @param geniTgm
     *            GENI tgm in byte format to be transmitted to the GF Peripheral
     */
    public void sendGENIToGFPeripheral(byte[] geniTgm, boolean includeCRC) {
        // Only one telegram may be outstanding; while a reply is awaited every new send is refused
        // with an error.
        if (!mGENIWaitReceive) {

            //Check that the GENI tgm length is at least 4 byte
            if (geniTgm.length < 4) {
                if (DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: GENI tgm too short");
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: GENI tgm too short");
                return;
            }

            //completeTgm is a ready-made GENI tgm that can be transmitted to the connected GF Peripheral
            byte[] completeTgm;

            //Check that the GENI tgm have valid length
            if (geniTgm.length == (geniTgm[1] &0xFF) + 2 && includeCRC) {
                // With includeCRC the caller passes length byte + 2 bytes and CalcCRC16 builds the
                // telegram to send; without it the telegram must already be length byte + 4 long.
                // A length byte of 0x05 needs 7 bytes with includeCRC, or 9 without.
                completeTgm = mGENIHandler.CalcCRC16(geniTgm);
            } else if (geniTgm.length == (geniTgm[1] & 0xFF) + 4 && !includeCRC) {
                completeTgm = geniTgm;
            } else {
                if (DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Wrong GENI tgm length");
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Wrong GENI tgm length");
                return;
            }

            if (mGENICharacteristicList == null || mGENICharacteristicList.isEmpty()) {
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Not connected to peripheral");
                return;
            }

            if(!mDoDisconnect && geniTgm[0] != GENI_START_DELIMITER_MESSAGE) {
                // No reply timer is armed for the disconnect telegram or for '&' telegrams. Every
                // other send arms it and records the start time before the first write.
                startGENITimeoutTimer();
                GENIResponseTimeStart = SystemClock.elapsedRealtime();
            }

            //Check that the completeTgm is not bigger than one mCharacteristicMaxLength.
            if (completeTgm.length <= mCharacteristicMaxLength) {
                if (DBG) {
                    StringBuilder stringBuilder = new StringBuilder(completeTgm.length);
                    for (byte byteChar : completeTgm)
                        stringBuilder.append(String.format("%02X", byteChar));
                    Log.d(TAG, "getUiGeniTgm(): " + BleNamesResolver.resolveCharacteristicName(mGENICharacteristicList.get(0).getUuid().toString().toLowerCase(Locale.getDefault())) + " 0x" + stringBuilder.toString());
                }
                // A telegram that fits one chunk goes out as a single write to the first
                // characteristic, leaving geniTxBytes at 0 so onCharacteristicWrite sends nothing
                // more.
                writeDataToCharacteristic(mGENICharacteristicList.get(0), completeTgm);
                //Check if the completeTgm is bigger than one mCharacteristicMaxLength
            } else if(mGENICharacteristicList.size() <= 1 && !mGENICharacteristicList.get(0).getUuid().equals(BleDefinedUUIDs.Characteristic.GENI_DATA_SINGLE)){
                // A single characteristic that isn't GENI_DATA_SINGLE can take only one chunk, so
                // a longer telegram is refused.
                stopGENITimeoutTimer();
                if (DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Only 20 byte GENI tgm allowed");
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Only 20 byte GENI tgm allowed");
                stopConnectTimeoutTimer();
                return;
            } else if((geniTxBytes = completeTgm.length) > mCharacteristicMaxLength*mGENICharacteristicList.size() && mGENICharacteristicList.size() > 1){
                if (DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Only " + mCharacteristicMaxLength*mGENICharacteristicList.size() + " byte GENI tgm allowed");
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Only " + mCharacteristicMaxLength*mGENICharacteristicList.size() + " byte GENI tgm allowed");
                stopGENITimeoutTimer();
                return;
            }else {
                //If large value used or GENI tgm length is bigger than mCharacteristicMaxLength
                System.arraycopy(completeTgm, 0, geniTxCompleteTgm, 0, geniTxBytes);
                // Starts at chunk 0; the remaining chunks follow from onCharacteristicWrite.
                nextGENITxCharacteristic = 0;
                sendNextGeniCharacteristic();
            }
        } else {
            if(DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Transmission ongoing");
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Transmission ongoing");
        }
    }

    /**
     *
     * External Method to get the connected GFBGateway
     *
     * @return Connected GFBGateway object, or null if not connected
     * @see GFBGateway
     */
    public GFBGateway getConnectedGFBGateway() {
        // Also reconciles state: if the manager no longer reports a GATT connection, local cleanup
        // runs without a disconnect broadcast and null is returned.
        if (mConnectedGFBGateway != null) {
            if (mBluetoothManager.getConnectionState(mConnectedGFBGateway.getGFBGateway(), BluetoothProfile
                    .GATT) == BluetoothProfile.STATE_CONNECTED) {
                return mConnectedGFBGateway;
            } else {
                disconnectNoNotification();
                return null;
            }
        }
        return null;
    }

    public GFBDevice getConnectedGFBDevice() {
        // Same reconciliation for a connected device.
        if (mConnectedGFBDevice != null) {
            if (mBluetoothManager.getConnectionState(mConnectedGFBDevice.getGFBDevice(), BluetoothProfile
                    .GATT) == BluetoothProfile.STATE_CONNECTED) {
                return mConnectedGFBDevice;
            } else {
                disconnectNoNotification();
                return null;
            }
        }
        return null;
    }

    public ArrayList<GFBDevice> getGFBDeviceList() {
        // The live device list, aged and refreshed while scanning.
        return mGFBDevices;
    }

    /**
     *
     * External Method to get the conencted GF Peripheral information.
     */
    public void updateDeviceInfoForGFPeripheral() {
        // Restarts the read chain at index 0. Only the first read is issued here; the info
        // broadcast follows the last read.
        nextDeviceInfoRxCharacteristic = 0;
        if (!readNextDeviceInfoCharacteristic()) {
            errorDidOccur(ErrorCode.errorReadingDeviceInfo, "Device Info error: Failed to read Device Info");
        }
    }

    /**
     *
     * External request of updating the RSSI
     */
    public void updateRSSIForGFPeripheral() {
        // The value arrives in onReadRemoteRssi, and a refused request is reported at once.
        if (!mBluetoothGatt.readRemoteRssi()) {
            errorDidOccur(ErrorCode.errorReadingRssi, "RSSI error: Failed to read remote RSSI");
        }
    }

    public void sendCodeToGFPeripheral(final String code) {
        // Sends the 16-byte key derived from the code, appended to a fixed header, as one GENI
        // telegram with the CRC added. It needs a connected peripheral, unlike the
        // advertising-based provisioning, and the total must satisfy the includeCRC length rule in
        // sendGENIToGFPeripheral.
        final byte[] header = { '*', (byte) 0x15, (byte) 0xFF, (byte) 0x01, (byte) 0x04, (byte) 0x90, (byte) 0x01 };
        try {
            SecretKeySpec secret_key_spec = generateCodeProvisionSharedSecretKey(code);
            byte[] challenge_dec_command = new byte[header.length + secret_key_spec.getEncoded().length];
            System.arraycopy(header, 0, challenge_dec_command, 0, header.length);
            System.arraycopy(secret_key_spec.getEncoded(), 0, challenge_dec_command, header.length, secret_key_spec.getEncoded().length);
            sendGENIToGFPeripheral(challenge_dec_command, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send a request to the BLE Stack to change the MTU configurations
     *
     */
    public void requestNewMtuSize(int size) {
        // The granted MTU arrives in onMtuChanged, which sets the chunk size; until then
        // mCharacteristicMaxLength is unchanged.
        mBluetoothGatt.requestMtu(size);
    }

}
