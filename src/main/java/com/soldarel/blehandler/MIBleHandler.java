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
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldarel.blehandler.BleHandler.ErrorCode;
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
 * This class manages the GATT connection based on Android Bluetooth API.
 * When the connection to Bluetooth is done successfully,
 * you read broadcasts coming from LocalBroadcastManager.
 * <p/>
 * Broadcasts that your application should register
 * from LocalBroadcastManager include:
 * <p/>
 * ACTION_didUpdateGFBGatewayScanList:
 * Broadcast indicating that the list of discovered GF Peripherals is up to date.
 * Use getGFBGatewayList() to get the current list of discovered GF Peripherals.
 * <p/>
 * ACTION_didUpdateGFBDeviceScanList:
 * Broadcast indicating that the list of discovered GFB Devices is up to date.
 * Use getGFBDeviceList() to get the current list of discovered GF Peripherals.
 * <p/>
 * ACTION_didConnectToGFBGateway:
 * Broadcast indicating that a connection to a GF Peripheral device has been made.
 * <p/>
 * ACTION_didConnectToGFBDevice:
 * Broadcast indicating that a connection to a GFB Device has been made.
 * <p/>
 * ACTION_didDisconnectGFPeripheral:
 * Broadcast indicating that a connection to a GF Peripheral device has been dropped
 * <p/>
 * ACTION_didReceiveDataFromGFPeripheral:
 * Broadcast indicating that BluetoothHandler has received GENI response from current connected GF Peripheral
 * <p/>
 * ACTION_pairingStateChanged:
 * Broadcast indicating that pairing state has changed.
 * <p/>
 * ACTION_didUpdateRSSIForGFPeripheral:
 * Broadcast indicating that RSSI for current GFPeripheral has been received. Use getConnectedGFBGateway()
 * or getConnectedGFBDevice() to get detailed information for the current GF Peripheral.
 * <p/>
 * ACTION_didUpdateDeviceInfoForGFPeripheral
 * Broadcast indicating that Device Information has been received for current GF Peripheral.
 * Use getConnectedGFBGateway() to get detailed information for the current GF Peripheral.
 * <p/>
 * ACTION_errorDidOccur:
 * Broadcast indicating that error has occurred in falling under following category TRANSMISSION,
 * CONNECTION, PAIRING, BLUETOOTH, DEVICE INFO. Use extras to get specific error code and description.
 */
public class MIBleHandler {
    // Intents
    public static final String ACTION_didUpdateGFBGatewayScanList = "com.soldarel.bnp.blehandler.action.didUpdateGFBGatewayScanList";
    public static final String ACTION_didUpdateGFBDeviceScanList = "com.soldarel.bnp.blehandler.action.didUpdateGFBDeviceScanList";
    public static final String ACTION_didConnectToGFBGateway = "com.soldarel.bnp.blehandler.action.didConnectToGFBGateway";
    public static final String ACTION_didConnectToGFBDevice = "com.soldarel.bnp.blehandler.action.didConnectToGFBDevice";
    public static final String ACTION_didDisconnectGFPeripheral = "com.soldarel.bnp.blehandler.action.didDisconnectGFPeripheral";
    public static final String ACTION_didReceiveDataFromGFPeripheral = "com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral";
    public static final String ACTION_pairingStateChanged = "com.soldarel.bnp.blehandler.action.pairingStateChanged";
    public static final String ACTION_didUpdateRSSIForGFPeripheral = "com.soldarel.bnp.blehandler.action.didUpdateRSSIForGFPeripheral";
    public static final String ACTION_didUpdateDeviceInfoForGFPeripheral = "com.soldarel.bnp.blehandler.action.didUpdateDeviceInfoForGFPeripheral";
    public static final String ACTION_errorDidOccur = "com.soldarel.bnp.blehandler.action.errorDidOccur";
    // Extras
    public static final String EXTRA_GENITgm = "com.soldarel.bnp.blehandler.extra.GENITgm";
    public static final String EXTRA_GENIResponseTime = "com.soldarel.bnp.blehandler.extra.GENIResponseTime";
    public static final String EXTRA_disconnectStatus = "com.soldarel.bnp.blehandler.extra.disconnectStatus";
    public static final String EXTRA_errorString = "com.soldarel.bnp.blehandler.extra.errorString";
    public static final String EXTRA_errorCode = "com.soldarel.bnp.blehandler.extra.errorCode";
    public static final String EXTRA_pairingState = "com.soldarel.bnp.blehandler.extra.pairingState";
    public static final String EXTRA_pairingString = "com.soldarel.bnp.blehandler.extra.pairingString";
    // Default Advertising string
    public static final String BROADCAST_ADVERTISENAME = "FFFF";
    // Build version
    public static final String BUILD_VERSION = "V02.01.00";
    // Disconnect status sent when the peripheral needs bonding
    public static final int BLE_DEVICE_NEED_BONDING = 5;
    public static final byte STOP_REQUESTS = 0;
    public static final byte WINK_REQUEST = 1;
    public static final byte PROVISIONING_REQUEST = 2;
    public static final byte BACKDOOR_PROVISIONING = 3;
    public static final byte CODE_PROVISIONING = 4;
    public static final byte STOP_NON_GENERIC_ADVERTISEMENT = 5;
    private static final byte DATA_TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final byte DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;
    private static final int GFBDEVICE_SERVICE_UUID_LOW_BYTE = 5;
    private static final int GFBDEVICE_SERVICE_UUID_HIGH_BYTE = 6;
    private static final int GFBDEVICE_DATA_TYPE_SERVICE_DATA_BYTE = 4;
    private static final int GFPERIPHERAL_SERVICE_UUID_LOW_BYTE = 11;
    private static final int GFPERIPHERAL_SERVICE_UUID_HIGH_BYTE = 12;
    private static final int GFBGATEWAY_ADV_DATA_START_ID = 7;
    private static final int GFBGATEWAY_ADV_DATA_LENGT_ID = 3;
    private static final int GFBGATEWAY_TYPE_ID = 3;
    // 5 second connect timeout
    private static final int INIT_CONNECT_TIMEOUT = 5000;
    // 15 second total connect timeout
    private static final int COMPLETE_CONNECT_TIMEOUT = 15000;
    // Number of update intervals without advertise before a peripheral is out of range
    private static final int GFPERIPHERAL_OUT_OF_RANGE_LIMIT = 5;
    // 1 sec timer
    private static final int GFPERIPHERAL_UPDATE_TIME_INTERVAL = 1000;
    private static final int GFPERIPHERAL_RESTART_SCAN_INTERVAL = 7500;
    // 2500 msec timer
    private static final int GFPERIPHERAL_SEND_COMMAND_TIMER = 2500;
    // 300 msec timer
    private static final int GFPERIPHERAL_SEND_COMMAND_BUGFIX_TIMER = 300;
    private static final int CODE_PROVISION_TIMEOUT = 15000;
    private static final int CODE_PROVISION_CHALLENGE_INDEX_START = 10;
    private static final int CODE_PROVISION_CHALLENGE_INDEX_END = 18;
    // Disconnect REQ: 2A 05 FF 01 03 81 81 XX XX - with CRC
    private static final byte[] GENI_CONTROL_PROTOCOL_DISCONNECT_TGM = new byte[]
            {42, 5, -1, 1, 3, (byte) 129, (byte) 129};
    private static final int GENI_START_DELIMITER_ECHO = 0x30;
    private static final int GENI_START_DELIMITER_RX = 0x24;
    // GENI Time out 1000ms
    private static final int GENI_TIMEOUT = 1000;
    private static final int MAX_GATT_ERRORS = 3;
    // Maximum bytes in one ATT packet
    private static final int CHARACTERISTIC_MAX_LEN = 20;
    private final static String TAG = "BleHandler";
    private static final int GATT_ERROR = 133;
    // Custom Soldarel UUID services
    private static final int SOLDAREL_GENI_SERVICE = 0xFE5D;
    private static final int OLD_SOLDAREL_GENI_SERVICE = 0xFFE0;
    private static final int SOLDAREL_BLUETOOTH_COMPANY_ID = 0x0328;
    private static boolean DBG = false;

    // Singleton instance variable
    private static MIBleHandler mInstance = null;

    private Context mContext = null;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    private BluetoothGatt mBluetoothGatt = null;
    private boolean mBleDeviceNeedBonding = false;
    private boolean mAdvertiseBugFix;
    // GENI
    private boolean mIsAdvertising;
    private ArrayList<GFBGateway> mGFBGateways;
    private ArrayList<GFBDevice> mGFBDevices;
    // INTERNAL RECEIVE BUFFER
    private byte[] geniRxCompleteTgm = new byte[259];
    private int geniRxBytes = 0;
    // INTERNAL TRANSMIT BUFFER
    private byte[] geniTxCompleteTgm = new byte[259];
    private int geniTxBytes = 0;
    // Characteristic for writing, reading and notifying
    private BluetoothGattCharacteristic mGENICharacteristic;
    // List of BleGATTCharacteristics
    private List<BluetoothGattCharacteristic> mGENICharacteristicList;
    private List<BluetoothGattCharacteristic> mDeviseInfoCharacteristicList;

    private connectionState mConnectionState = connectionState.DISCONNECTED;
    private GFBGateway mConnectedGFBGateway;
    private GFBDevice mConnectedGFBDevice;
    private LeScanLollipop mLeScanLollipop;
    private Handler mHandler;
    private Timer mConnectionTimeoutTimer = null;
    private Timer mAdvertiseTimeoutTimer;
    private Timer mGENITimeoutTimer;
    private boolean mGENIWaitReceive;
    private AdvertiseCallback mAdvertiseCallback;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private BluetoothLeScanner mBluetoothLeScanner;
    private boolean mScanningFlag = false;
    private boolean mParringRequest = false;
    private boolean mBroadcastReceiverRegistered = false;
    private boolean mBluetoothBroadcastReceiverRegistered = false;
    private boolean mDoDisconnect = false;
    private int nextGENITxCharacteristic;
    private int nextGENICharacteristicNotification;
    private int nextDeviceInfoRxCharacteristic;
    private int mGattError133counter;
    private long GENIResponseTimeStart;
    // Timer stuff
    private Runnable mRestartScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (DBG) Log.d(TAG, "Restart BLE scan()");

            if (isBluetoothEnabled() == false) return;

            mLeScanLollipop.stopScan();
            List<ScanFilter> filters = mLeScanLollipop.setScanFilter();
            ScanSettings settings = mLeScanLollipop.setScanSettings();
            mLeScanLollipop.startScan(filters, settings);

            mHandler.postDelayed(mRestartScanRunnable, GFPERIPHERAL_RESTART_SCAN_INTERVAL);
        }
    };
    private Runnable mUpdateGFBGatewayListRunnable = new Runnable() {
        @Override
        public void run() {
            if (DBG) Log.d(TAG, "updateGFPeripheralListAndBroadcastUpdate()");

            // Check if any GF Peripheral IS OUT OF RANGE
            updateOutOfRange();

            // Send one broadcast to vieW_controller
            didUpdateScanList();
            mHandler.postDelayed(mUpdateGFBGatewayListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
        }

        private synchronized void updateOutOfRange() {
            if ((mGFBGateways.isEmpty() == false) && (mIsAdvertising == false)) {
                GFBGateway gfPeripheral;
                int i;
                for (i = 0; i < mGFBGateways.size(); i++) {
                    gfPeripheral = mGFBGateways.get(i);

                    // Update out of range
                    if (gfPeripheral.getOutOfRangeCounter() >= GFPERIPHERAL_OUT_OF_RANGE_LIMIT) {
                        gfPeripheral.setIsOutOfRange(true);

                        if (DBG)
                            Log.d(TAG, "updateOutOfRange(): GFBGateway "
                                    + gfPeripheral.getAdvertiseName() + " out of range");
                    } else {
                        // Increment counter
                        gfPeripheral.incrementOutOfRangeCounter();
                    }

                    // Save back to list
                    mGFBGateways.set(i, gfPeripheral);
                }
            } else {
                // List empty
                if (DBG) Log.d(TAG, "updateOutOfRange(): List empty or advertising");
            }
        }
    };
    private Runnable runnableCodeProvisionTimeout = new Runnable() {
        @Override
        public void run() {
            codeProvisionSharedSecretKey = null;
        }
    };
    private Runnable mUpdateGFBDeviceListRunnable = new Runnable() {
        @Override
        public void run() {
            if (DBG) Log.d(TAG, "updateGFBDeviceListAndBroadcastUpdate()");

            // Check if any GFB Device IS OUT OF RANGE
            updateGFBDeviceOutOfRange();

            // Send one broadcast to vieW_controller
            didUpdateGFBDeviceScanList();
            mHandler.postDelayed(mUpdateGFBDeviceListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
        }

        private synchronized void updateGFBDeviceOutOfRange() {
            if ((mGFBDevices.isEmpty() == false) && (mIsAdvertising == false)) {
                GFBDevice gfbDevice;
                int i;
                for (i = 0; i < mGFBDevices.size(); i++) {
                    gfbDevice = mGFBDevices.get(i);

                    // Update out of range
                    if (gfbDevice.getOutOfRangeCounter() >= GFPERIPHERAL_OUT_OF_RANGE_LIMIT) {
                        gfbDevice.setIsOutOfRange(true);

                        if (DBG)
                            Log.d(TAG, "updateGFBDeviceOutOfRange(): GFBDevice "
                                    + gfbDevice.getGFBDevice().getAddress() + " out of range");
                    } else {
                        // Increment counter
                        gfbDevice.incrementOutOfRangeCounter();
                    }

                    // Save back to list
                    mGFBDevices.set(i, gfbDevice);
                }
            } else {
                // List empty
                if (DBG) Log.d(TAG, "updateGFBDeviceOutOfRange(): List empty or advertising");
            }
        }
    };
    private SecretKeySpec codeProvisionSharedSecretKey;

    private MIBleHandler(Context context) {
        mContext = context;
        mGFBGateways = new ArrayList<>();
        mGFBDevices = new ArrayList<>();
        mHandler = new Handler();
        mGENIHandler = new GENIHandler();
        mLeScanLollipop = new LeScanLollipop();
    }

    /**
     * Singleton to receive instance. Must be called first. Try to initialize
     * Bluetooth adapter.
     * <p/>
     * Return null if Bluetooth is not supported or not enabled
     */
    public static synchronized MIBleHandler sharedInstance(Context context) {
        if (mInstance == null) {
            // Create instance with given application context
            // Use application context to provide longer lifetime
            mInstance = new MIBleHandler(context.getApplicationContext());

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
     * Start BLE scan for  GF Peripherals
     * <p/>
     * Start BLE scan for  GF Peripherals. Scanning stops when connected or
     * when Bluetooth is turned off. If already scanning, no actions will be
     * performed.
     */
    public void startScanForGFPeripherals() {
        // Ignore if in a connection
        if (mConnectedGFBGateway != null || mConnectedGFBDevice != null) {
            if (DBG) Log.d(TAG, "startScanForGFPeripherals(): Error in a connection");
            return;
        }

        // Ignore if already scanning
        if (mScanningFlag) {
            if (DBG) Log.d(TAG, "startScanForGFPeripherals(): Error already scanning");
            return;
        }

        // Set scanning flag BEFORE calling start
        mScanningFlag = true;

        // Clear existing scan lists
        mGFBGateways.clear();
        mGFBDevices.clear();

        // Start BLE scan
        List<ScanFilter> filters = mLeScanLollipop.setScanFilter();
        ScanSettings settings = mLeScanLollipop.setScanSettings();
        mLeScanLollipop.startScan(filters, settings);

        mHandler.postDelayed(mUpdateGFBGatewayListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
        mHandler.postDelayed(mUpdateGFBDeviceListRunnable, GFPERIPHERAL_UPDATE_TIME_INTERVAL);
        mHandler.postDelayed(mRestartScanRunnable, GFPERIPHERAL_RESTART_SCAN_INTERVAL);

        if (DBG) Log.d(TAG, "startScanForGFPeripherals()");
    }

    public void startScanForGFPeripheralsForcePairingDialog() {
        // Run a short classic discovery before starting the BLE scan
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
        if (DBG) Log.d(TAG, "startScanForGFPeripheralsForcePairingDialog()");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                startScanForGFPeripherals();
            }
        }, 1000);
    }

    /**
     * Stop BLE scan for  GF Peripherals. If not scanning, no actions will be performed.
     * Removes all scan timers.
     */
    public void stopScanForGFPeripherals() {
        // Check if we are already scanning
        if (mScanningFlag) {
            if (DBG) Log.d(TAG, "stopScanForGFPeripherals()");

            // Remove all scan timer
            mHandler.removeCallbacksAndMessages(null);

            // Check if Bluetooth is On to avoid crash
            if (isBluetoothEnabled()) {
                // Stop BLE scan
                mLeScanLollipop.stopScan();
            }

            mScanningFlag = false;
        }
    }

    /**
     * Send command to a GF Peripheral during advertise.
     * <p/>
     * This method send the command to the hardware. This command is send in
     * the manufacturer data of the advertise.
     */
    // Commands
    // 0x00 Stop
    // 0x01 Wink
    // 0x02 Provisioning
    // 0x03 Backdoor provisioning
    // 0x04 Code provisioning
    public void sendCmdToGFPeripheral(String advertiseName, byte command) {
        startAdvertising(advertiseName, command);
    }

    /**
     * Send code provisioning command to a GF Peripheral during advertise
     * <p/>
     * This method send the command to the hardware. This command is send in the
     * advertise.
     */
    public void sendCmdToGFPeripheral(String advertiseName, byte command, String provisioningCode) {
        // Check if prefix is valid
        if (!BROADCAST_ADVERTISENAME.equals(advertiseName) && command == CODE_PROVISIONING) {
            startAdvertising(advertiseName, command);
            try {
                // Start timeout timer on challenge code
                if (provisioningCode != null)
                    codeProvisionSharedSecretKey = generateCodeProvisionSharedSecretKey(provisioningCode);

                mHandler.postDelayed(runnableCodeProvisionTimeout, CODE_PROVISION_TIMEOUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the list of available GF Peripherals for connection
     *
     * @return list of available GF Peripherals
     */
    public ArrayList<GFBGateway> getGFBGatewayList() {
        return mGFBGateways;
    }

    /**
     * Get the list of available GFB Devices for connection
     *
     * @return list of available GFB Devices
     */
    public ArrayList<GFBDevice> getGFBDeviceList() {
        return mGFBDevices;
    }

    /**
     * Connect to a GF Peripheral
     * <p/>
     * @param gfb Peripheral - The GFB Gateway that we want to connect to
     */
    public void connectToGFBGateway(final GFBGateway gfb) {
        // Not initialized?
        if (mBluetoothAdapter == null || gfb == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: No Bluetooth adaptor or GFBGateway");
            return;
        }

        // Ignore if in a connection
        if (mConnectionState == connectionState.CONNECTING) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: Already connecting");
            return;
        } else if (mConnectionState == connectionState.CONNECTED) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: Already connected");
            return;
        }

        // We want to directly connect to the device, so we are setting
        // the autoConnect parameter to false.
        if (mBluetoothAdapter.getRemoteDevice(gfb.getGFBGateway().getAddress()) == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: Device is not available");
            return;
        }

        // Mark as connecting right away so a second call is rejected
        mConnectionState = connectionState.CONNECTING;

        // Connect after a 100ms delay
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DBG) Log.d(TAG, "connectToGFBGateway(): connect from scratch");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mBluetoothGatt = gfb.getGFBGateway().connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    mBluetoothGatt = gfb.getGFBGateway().connectGatt(mContext, false, mBleCallback);
                }

                if (mBluetoothGatt == null) {
                    mConnectionState = connectionState.DISCONNECTED;
                    errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                            "Connection error: BluetoothGatt is null");
                    return;
                }

                // Set connection state and starts timer so we don't wait forever
                mConnectionState = connectionState.CONNECTING;
                mConnectedGFBGateway = gfb;
                startConnectTimeoutTimer(INIT_CONNECT_TIMEOUT);

                // Broadcast register
                IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
                intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                mContext.registerReceiver(mBroadcastReceiver, intentFilter);
                mBroadcastReceiverRegistered = true;
            }
        }, 100);
    }

    /**
     * Connect to a GF Peripheral
     *
     * @param gfb - The GFB Device that we want to connect to
     */
    public void connectToGFBDevice(final GFBDevice gfb) {
        // Not initialized?
        if (mBluetoothAdapter == null || gfb == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: No Bluetooth adaptor or GFBGateway");
            return;
        }

        // Ignore if in a connection
        if (mConnectionState == connectionState.CONNECTING) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: Already connecting");
            return;
        } else if (mConnectionState == connectionState.CONNECTED) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: Already connected");
            return;
        }

        // We want to directly connect to the device, so we are setting
        // the autoConnect parameter to false.
        if (mBluetoothAdapter.getRemoteDevice(gfb.getGFBDevice().getAddress()) == null) {
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: Device is not available");
            return;
        }

        if (DBG) Log.d(TAG, "connectToGFBGateway(): connect from scratch");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = gfb.getGFBDevice().connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = gfb.getGFBDevice().connectGatt(mContext, false, mBleCallback);
        }

        if (mBluetoothGatt == null) {
            return;
        }

        // Set connection state and starts timer so we don't wait forever
        mConnectionState = connectionState.CONNECTING;
        mConnectedGFBDevice = gfb;
        startConnectTimeoutTimer(INIT_CONNECT_TIMEOUT);

        // Broadcast register
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.PAIRING_REQUEST");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        mBroadcastReceiverRegistered = true;
    }

    /**
     * Try to connect to an already formerly connected Soldarel peripheral
     * <p/>
     * This function will try to connect to a unit based on a mac address saved in app shared preferences.
     * <p/>
     *
     * @return true if mac address is found in app preferences and a connect is started, otherwise false is returned.
     */
    public boolean reconnectToLastConnectedGFBGateway() {
        GFBGateway lastConnectedGFBGateway = new GFBGateway();
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String macAdress = sharedPref.getString(mContext.
                getString(R.string.last_connected_device), null);

        // check if we have a saved mac address
        if (macAdress == null) {
            return false;
        }

        // Now transfer this to a GF
        lastConnectedGFBGateway.setPeripheral(mBluetoothAdapter.getRemoteDevice(macAdress));

        // create device name based on address
        if (lastConnectedGFBGateway.getGFBGateway().getName() != null) {
            lastConnectedGFBGateway.setAdvertiseName(lastConnectedGFBGateway.getGFBGateway().getName());
        } else {
            lastConnectedGFBGateway.setAdvertiseName("Unknown Device");
        }

        // Start connection
        connectToGFBGateway(lastConnectedGFBGateway);
        return true;
    }

    /**
     * Disconnect a GF Peripheral
     * <p/>
     * If connected to a GF Peripheral then disconnect.
     */
    public void disconnectGFPeripheral() {
        // Check if a GF Peripheral is connected
        if (mBluetoothGatt != null && mGENICharacteristicList != null) {
            mDoDisconnect = true;

            // Generate GENI tgm for disconnecting from Soldarel Peripheral
            sendGENIToGFPeripheral(GENI_CONTROL_PROTOCOL_DISCONNECT_TGM, true);
        } else if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        } else {
            errorDidOccur(ErrorCode.errorDisconnectingFromGFPeripheral,
                    "Disconnecting error: Not connected to peripheral");
        }
    }

    /**
     * Send a GENI tgm to connected GF peripheral unit
     * <p/>
     * This method transmits a GENI tgm as a sequence of GENI characteristics (20 byte packets)
     * to a connected GF peripheral unit.
     * <p/>
     *
     * @param geniTgm     - The GENI tgm that we want to transmit to the connected GF Peripheral
     * @param withSTPandETB - If true, the tgm is given without CRC and the CRC is calculated before sending
     */
    public void sendGENIToGFPeripheral(byte[] geniTgm, boolean withSTPandETB) {
        if (mGENIWaitReceive == false) {
            byte[] tmpGeniTgm = geniTgm;

            if (tmpGeniTgm.length < 4) {
                if (DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: GENI tgm too short");
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: GENI tgm too short");
                return;
            } else if ((tmpGeniTgm.length == ((tmpGeniTgm[1] & 0xff) + 2)) && (withSTPandETB == true)) {
                // Create new tgm with crc
                tmpGeniTgm = mGENIHandler.CalcCRC16(tmpGeniTgm);
            } else if ((tmpGeniTgm.length != ((tmpGeniTgm[1] & 0xff) + 4)) || (withSTPandETB == true)) {
                if (DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Wrong GENI tgm length");
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Wrong GENI tgm length");
                return;
            }

            if (mDoDisconnect == false) startGENITimeoutTimer();

            GENIResponseTimeStart = SystemClock.elapsedRealtime();

            if (tmpGeniTgm.length <= CHARACTERISTIC_MAX_LEN) {
                // The tgm fits into one BLE characteristic
                if (DBG) {
                    final StringBuilder stringBuilder = new StringBuilder(tmpGeniTgm.length);
                    for (byte byteChar : tmpGeniTgm) {
                        stringBuilder.append(String.format("%02X", byteChar));
                    }

                    Log.d(TAG, "getUiGeniTgm(): " + BleNamesResolver.resolveCharacteristicName(mGENICharacteristicList.get(0).
                            getUuid().toString().toLowerCase(Locale.getDefault())) + " 0x" + stringBuilder.toString());
                    Log.d("MIHandler", "<< REQ >> 0x" + stringBuilder.toString());
                }

                if (mGENICharacteristicList != null)
                    writeDataToCharacteristic(mGENICharacteristicList.get(0), tmpGeniTgm);
            } else {
                if (mGENICharacteristicList == null) {
                    stopGENITimeoutTimer();
                    errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Not connected");
                    return;
                }

                // Special case for combined characteristics.
                if (mGENICharacteristicList.size() <= 1 && !mGENICharacteristicList.get(0).getUuid().equals(BleDefinedUUIDs.Characteristic.GENI_DATA_SINGLE)) {
                    stopGENITimeoutTimer();

                    if (DBG) Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Only 20 byte GENI tgm allowed");
                    errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Only 20 byte GENI tgm allowed");

                    stopConnectTimeoutTimer();
                    return;
                } else if ((tmpGeniTgm.length > (mGENICharacteristicList.size() * CHARACTERISTIC_MAX_LEN)) && (mGENICharacteristicList.size() > 1)) {
                    if (DBG)
                        Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Only " +
                                mGENICharacteristicList.size() * CHARACTERISTIC_MAX_LEN + " byte GENI tgm allowed");
                    errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Only " +
                            mGENICharacteristicList.size() * CHARACTERISTIC_MAX_LEN + " byte GENI tgm allowed");
                    stopGENITimeoutTimer();
                    return;
                }

                geniTxBytes = tmpGeniTgm.length;
                System.arraycopy(tmpGeniTgm, 0, geniTxCompleteTgm, 0, geniTxBytes);
                nextGENITxCharacteristic = 0;

                sendNextGeniCharacteristic();
            }
        } else {
            if (DBG)
                Log.d(TAG, "sendGENIToGFPeripheral(): Transmission error: Transmission ongoing");
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Transmission ongoing");
        }
    }

    /**
     * Get the connected GF Peripheral
     * <p/>
     *
     * @return GFPPeripheral, Currently connected GF Peripheral
     */
    public GFBGateway getConnectedGFBGateway() {
        // Check if not connected
        if (mConnectedGFBGateway != null) {
            int connectionState = mBluetoothManager.getConnectionState(mConnectedGFBGateway.getGFBGateway(), BluetoothProfile.GATT);
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                return mConnectedGFBGateway;
            } else {
                disconnectNoNotification();
            }
        }

        return null;
    }

    /**
     * Get the connected GF Peripheral
     * <p/>
     *
     * @return GFPPeripheral, Currently connected GF Peripheral
     */
    public GFBDevice getConnectedGFBDevice() {
        // Check if not connected
        if (mConnectedGFBDevice != null) {
            int connectionState = mBluetoothManager.getConnectionState(mConnectedGFBDevice.getGFBDevice(), BluetoothProfile.GATT);
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                return mConnectedGFBDevice;
            } else {
                disconnectNoNotification();
            }
        }

        return null;
    }

    /**
     * Updates the device info of the already connected GF Peripheral.
     * <p/>
     * On changes a ACTION_didUpdateDeviceInfoForGFPeripheral broadcast is sent.
     */
    public void updateDeviceInfoForGFPeripheral() {
        // Loop through Characteristic list to find device info read information.
        nextDeviceInfoRxCharacteristic = 0;
        if (readNextDeviceInfoCharacteristic() == false) {
            errorDidOccur(ErrorCode.errorReadingDeviceInfo,
                    "Device Info error: Failed to read Device Info");
        }
    }

    /**
     * Updates the RSSI of the already connected GF Peripheral.
     * <p/>
     * On changes a ACTION_didUpdateRSSIForGFPeripheral broadcast is sent.
     */
    public void updateRSSIForGFPeripheral() {
        // Provide the RSSI of connected GF Peripheral
        if (mBluetoothGatt.readRemoteRssi() == false) {
            errorDidOccur(ErrorCode.errorReadingRssi,
                    "RSSI error: Failed to read remote RSSI");
        }
    }

    /**
     * Send code to currently connected GF Peripheral
     * <p/>
     *
     * @param password must be entered by user and must be correct
     */
    public void sendCodeToGFPeripheral(String password) {
        byte[] header = {42, 21, -1, 1, 4, -112, 1};

        try {
            SecretKeySpec secretKeySpec = generateCodeProvisionSharedSecretKey(password);
            byte[] responseTgm = new byte[secretKeySpec.getEncoded().length + header.length];
            System.arraycopy(header, 0, responseTgm, 0, header.length);
            System.arraycopy(secretKeySpec.getEncoded(), 0, responseTgm, header.length, secretKeySpec.getEncoded().length);
            sendGENIToGFPeripheral(responseTgm, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestNewMtuSize(int mtuSize) {
        mBluetoothGatt.requestMtu(mtuSize);
    }

    private boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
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

        // Bluetooth Adaptor must be enabled
        if (isBluetoothEnabled() == false) {
            return false;
        }

        // Check for BLE feature
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false) {
            return false;
        }

        IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        mContext.registerReceiver(mBluetoothBroadcastReceiver, bluetoothFilter);
        mBluetoothBroadcastReceiverRegistered = true;

        // Sucessfull if it reaches this far
        return true;
    }

    /**
     * Returns true if bluetooth adapter is enabled.
     *
     * @return true if BluetoothAdapter is enabled
     */
    private boolean isBluetoothEnabled() {
        // Check if Bluetooth is enabled
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Scans for GFB Gateways
     *
     * @param device     The ble device.
     * @param rssi       The RSSI for the device.
     * @param scanRecord The scan record from the servie.
     */
    private synchronized void bleGFBGatewayFound(BluetoothDevice device, int rssi,
                                                 byte[] scanRecord, String deviceName) {
        boolean hasDeviceBeenFound = false;
        GFBGateway gfbGateway = new GFBGateway();
        int index = 0;

        // Check if the device is already in the list
        if (mGFBGateways.isEmpty() != true) {
            for (int i = 0; i < mGFBGateways.size(); i++) {
                if (mGFBGateways.get(i).getGFBGateway().equals(device)) {
                    hasDeviceBeenFound = true;
                    index = i;
                }
            }
        }

        // New device, create new entry
        if (hasDeviceBeenFound == false) {
            gfbGateway.setPeripheral(device);
        } else {
            gfbGateway = mGFBGateways.get(index);

            // We found it. Update out ot range status.
            gfbGateway.resetOutOfRangeCounter();
            gfbGateway.setIsOutOfRange(false);
        }

        // Update GF Device RSSI
        if (deviceName == null) {
            gfbGateway.setAdvertiseName("Unknown Device");
        } else {
            gfbGateway.setAdvertiseName(deviceName);
        }

        gfbGateway.setRSSI(rssi);
        gfbGateway.incrementAdvertiseCounter();

        // Update the Soldarel data and add it to the array
        if (scanRecord.length == 62) {
            for (int i = 0; i < scanRecord.length - scanRecordBytes.MR_RESET_REASON.getValue(); i++) {
                if ((scanRecord[i] == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA &&
                        scanRecord[i + scanRecordBytes.SOLDAREL_BLUETOOTH_COMPANY_ID_LOW_BYTE.getValue()] == 0x28 &&
                        scanRecord[i + scanRecordBytes.SOLDAREL_BLUETOOTH_COMPANY_ID_HIGH_BYTE.getValue()] == 0x03)) {
                    // Set GFP Device Type
                    gfbGateway.setProductFamily(scanRecord[i + scanRecordBytes.PRODUCT_FAMILY_BYTE.getValue()]);

                    // Set GFP Unit Type
                    gfbGateway.setProductUnitType(scanRecord[i + scanRecordBytes.PRODUCT_UNIT_TYPE_BYTE.getValue()]);

                    // Set GFP Version
                    gfbGateway.setProductVersion(scanRecord[i + scanRecordBytes.PRODUCT_VERSION_BYTE.getValue()]);

                    // Set GFP Operation Mode
                    gfbGateway.setOperationMode(scanRecord[i + scanRecordBytes.OPERATION_MODE_BYTE.getValue()]);

                    // Set GFP Status Flag connection
                    if ((scanRecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] &
                            statusByteFlags.CONNECTION_STATE_FLAG.getValue()) > 0) {
                        gfbGateway.setIsConnected(true);
                    } else {
                        gfbGateway.setIsConnected(false);
                    }

                    // Set GFP status Flag Alarm
                    if ((scanRecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] &
                            statusByteFlags.ALARM_FLAG.getValue()) > 0) {
                        gfbGateway.setHasAlarm(true);
                    } else {
                        gfbGateway.setHasAlarm(false);
                    }

                    // Set GFP Status Flag warning
                    if ((scanRecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] &
                            statusByteFlags.WARNING_FLAG.getValue()) > 0) {
                        gfbGateway.setHasWarning(true);
                    } else {
                        gfbGateway.setHasWarning(false);
                    }

                    // Set GFP Status Flag winking
                    if ((scanRecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] &
                            statusByteFlags.WINKING_FLAG.getValue()) > 0) {
                        gfbGateway.setIsWinking(true);
                    } else {
                        gfbGateway.setIsWinking(false);
                    }

                    // Set GFP connect button pushed
                    if ((scanRecord[i + scanRecordBytes.STATUS_FLAGS_BYTE.getValue()] &
                            statusByteFlags.CONNECT_FLAG.getValue()) > 0) {
                        gfbGateway.setIsConnectButtonPushed(true);
                    } else {
                        gfbGateway.setIsConnectButtonPushed(false);
                    }

                    // Set GFP Memory Allocate
                    gfbGateway.setActualMemAlloc((int) (scanRecord[i + scanRecordBytes.MR_MEM_ALO_HI.getValue()] & 0xff) << 8 |
                            (scanRecord[i + scanRecordBytes.MR_MEM_ALO_LO.getValue()] & 0xff));
                    // Set GFP Memory In Use
                    gfbGateway.setMaxMemAlloc((int) (scanRecord[i + scanRecordBytes.MR_MEM_UB_HI.getValue()] & 0xff) << 8 |
                            (scanRecord[i + scanRecordBytes.MR_MEM_UB_LO.getValue()] & 0xff));
                    // Set GFP Number of resets
                    gfbGateway.setNoResets(scanRecord[i + scanRecordBytes.MR_NO_RESETS.getValue()]);
                    // Set GFP Reset Reason
                    gfbGateway.setResetReason(scanRecord[i + scanRecordBytes.MR_RESET_REASON.getValue()]);
                    // Set GFP MacI Id
                    if (device.getName() != null) {
                        gfbGateway.setGFBDeviceMacId(
                                device.getName().substring(
                                        device.getName().length() - 4,
                                        device.getName().length()));
                    }

                    break;
                }
            }
        } else if (scanRecord.length >= 10) {
            // Set GFP Device Type
            gfbGateway.setProductFamily(scanRecord[GFBGatewayBytes.PRODUCT_FAMILY_BYTE.getValue()]);

            // Set GFP Unit Type
            gfbGateway.setProductUnitType(scanRecord[GFBGatewayBytes.PRODUCT_UNIT_TYPE_BYTE.getValue()]);

            // Set GFP Version
            gfbGateway.setProductVersion(scanRecord[GFBGatewayBytes.PRODUCT_VERSION_BYTE.getValue()]);

            // Set GFP Operation Mode
            gfbGateway.setOperationMode(scanRecord[GFBGatewayBytes.OPERATION_MODE_BYTE.getValue()]);

            // Set GFP Status Flag connection
            if ((scanRecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] &
                    statusByteFlags.CONNECTION_STATE_FLAG.getValue()) > 0) {
                gfbGateway.setIsConnected(true);
            } else {
                gfbGateway.setIsConnected(false);
            }

            // Set GFP status Flag Alarm
            if ((scanRecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] &
                    statusByteFlags.ALARM_FLAG.getValue()) > 0) {
                gfbGateway.setHasAlarm(true);
            } else {
                gfbGateway.setHasAlarm(false);
            }

            // Set GFP Status Flag warning
            if ((scanRecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] &
                    statusByteFlags.WARNING_FLAG.getValue()) > 0) {
                gfbGateway.setHasWarning(true);
            } else {
                gfbGateway.setHasWarning(false);
            }

            // Set GFP Status Flag winking
            if ((scanRecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] &
                    statusByteFlags.WINKING_FLAG.getValue()) > 0) {
                gfbGateway.setIsWinking(true);
            } else {
                gfbGateway.setIsWinking(false);
            }

            // Set GFP connect button pushed
            if ((scanRecord[GFBGatewayBytes.STATUS_FLAGS_BYTE.getValue()] &
                    statusByteFlags.CONNECT_FLAG.getValue()) > 0) {
                gfbGateway.setIsConnectButtonPushed(true);
            } else {
                gfbGateway.setIsConnectButtonPushed(false);
            }

            // Set GFP MacI ID
            gfbGateway.setGFBDeviceMacId(
                    String.format("%02X", scanRecord[GFBGatewayBytes.DEVICE_ID_HIGH_BYTE.getValue()]) +
                            String.format("%02X", scanRecord[GFBGatewayBytes.DEVICE_ID_LOW_BYTE.getValue()]));
        } else {
            // we have a broken or erroneous message
            return;
        }

        // Save back into the list
        if (hasDeviceBeenFound == false) {
            mGFBGateways.add(gfbGateway);

            // Send broadcast
            didUpdateScanList();

            if (DBG)
                Log.d(TAG, "bleGFBGatewayFound(): GFBGateway "
                        + gfbGateway.getAdvertiseName() + " added");
        } else {
            // Save back to list
            mGFBGateways.set(index, gfbGateway);
        }
    }

    /**
     * Scans for GFB Device
     * <p/>
     *
     * @param device     The ble device.
     * @param rssi       The RSSI for the device.
     * @param scanRecord The scan record from service.
     */
    private synchronized void bleGFBDeviceFound(BluetoothDevice device, int rssi, ScanRecord scanRecord, byte[] serviceData) {
        boolean hasDeviceBeenFound = false;
        GFBDevice gfbDevice = new GFBDevice();
        int index = 0;

        // Check if the device is already in the list
        if (mGFBDevices.isEmpty() == false) {
            for (int i = 0; i < mGFBDevices.size(); i++) {
                if (mGFBDevices.get(i).getGFBDevice().equals(device)) {
                    hasDeviceBeenFound = true;
                    index = i;
                }
            }
        }

        // New device, create new entry
        if (hasDeviceBeenFound == false) {
            gfbDevice.setGFBDevice(device);
        } else {
            gfbDevice = mGFBDevices.get(index);

            // We found it. Update out ot range status.
            gfbDevice.resetOutOfRangeCounter();
            gfbDevice.setIsOutOfRange(false);
        }

        gfbDevice.setRSSI(rssi);
        gfbDevice.incrementAdvertiseCounter();
        gfbDevice.setData(scanRecord.getServiceData(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE)));

        // Add it to the array
        if (hasDeviceBeenFound == false) {
            mGFBDevices.add(gfbDevice);
            index = mGFBDevices.size() - 1;

            // Send broadcast
            didUpdateGFBDeviceScanList();

            if (DBG)
                Log.d(TAG, "bleGFBDeviceFound(): GFBDevice "
                        + gfbDevice.getGFBDevice().getAddress() + " added");
        } else {
            // Save back to list
            mGFBDevices.set(index, gfbDevice);
        }

        if (mGFBDevices.get(index).getType() == 3) {

            switch (mGFBDevices.get(index).getVersion()) {
                case 0x01:
                    // support Gen1 Aquasense
                    bleGFBGatewayFound(device, rssi, mGFBDevices.get(index).getData(), scanRecord.getDeviceName());
                    break;

                case 0x02:
                    // Do code provisioning
                    if (codeProvisionSharedSecretKey != null)
                        startAdvertisingCodeProvisionResponse(String.format("%02X", gfbDevice.getData()[GFBGatewayBytes.DEVICE_ID_HIGH_BYTE.getValue()]) +
                                String.format("%02X", gfbDevice.getData()[GFBGatewayBytes.DEVICE_ID_LOW_BYTE.getValue()]), Arrays.copyOfRange(gfbDevice.getData(), CODE_PROVISION_CHALLENGE_INDEX_START, CODE_PROVISION_CHALLENGE_INDEX_END));
                    break;
            }
        }
    }

    private void sendCmdToGFPeripheralNotSupported(byte command) {
        switch (command) {
            case STOP_REQUESTS:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData,
                        "Transmission error: Stop not supported");
                break;

            case WINK_REQUEST:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData,
                        "Transmission error: Wink not supported");
                break;

            case PROVISIONING_REQUEST:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData,
                        "Transmission error: Provision not supported");
                break;

            case BACKDOOR_PROVISIONING:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData,
                        "Transmission error: Backdoor not supported");
                break;

            case CODE_PROVISIONING:
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData,
                        "Transmission error: Code provision not supported");
                break;
        }
    }

    /**
     * Sends command to a GF Peripheral during advertise
     * <p/>
     * This method send the command to the hardware. This command is send in the
     * manufacturer data of the advertise.
     */
    private void startAdvertising(String advertiseName, byte command) {
        // Can this device advertise
        if (!mBluetoothAdapter.isMultipleAdvertisementSupported() ||
                advertiseName.length() < 4) {
            sendCmdToGFPeripheralNotSupported(command);
            return;
        }

        // Check if Bluetooth advertise is available
        if (mBluetoothLeAdvertiser == null) {
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        // Reset all advertise variables
        mIsAdvertising = false;
        mAdvertiseBugFix = false;

        // Clear advertiser before fixing bug in advertise functionality.
        if (mAdvertiseTimeoutTimer != null) mAdvertiseTimeoutTimer.cancel();
        if (mAdvertiseCallback != null)
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);

        // Start setting up callback
        mAdvertiseCallback = new CustomAdvertiseCallback();

        // Data:
        // GF: Company ident
        // xxxx: LSB of MAC ID
        // 2 digit hex command
        String macid = advertiseName.substring(
                advertiseName.length() - 4,
                advertiseName.length());

        String hexLength = String.format("%02X", command);
        // Build the settings object
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        settingsBuilder.setConnectable(true);
        AdvertiseSettings settings = settingsBuilder.build();

        // Build the advertise data object
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        String advertiseString = "GF" + macid + hexLength;
        byte[] advertiseByteArray = advertiseString.getBytes();
        dataBuilder.addManufacturerData(SOLDAREL_BLUETOOTH_COMPANY_ID, advertiseByteArray);
        dataBuilder.setIncludeDeviceName(false);
        AdvertiseData data = dataBuilder.build();

        // Start advertising
        mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);

        if (DBG) Log.d(TAG, "startAdvertising(): Advertising: " + advertiseString);
    }

    private void startAdvertisingCodeProvisionResponse(String macid, byte[] rand) {
        SecretKeySpec sessionAesKey = null;
        byte[] encryptedData = null;

        // Can this device advertise
        if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
            sendCmdToGFPeripheralNotSupported(CODE_PROVISIONING);
            return;
        }

        // Check if Bluetooth advertise is available
        if (mBluetoothLeAdvertiser == null) {
            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        // Reset all advertise variables
        mIsAdvertising = false;
        mAdvertiseBugFix = false;

        // Clear advertiser before fixing bug in advertise functionality.
        if (mAdvertiseTimeoutTimer != null) mAdvertiseTimeoutTimer.cancel();
        if (mAdvertiseCallback != null) mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);

        // Start setting up callback
        mAdvertiseCallback = new CustomAdvertiseCallback();

        // Data:
        // GF: Company ident
        // xxxx: LSB of MAC ID
        // 2 digit hex command
        // 16 bytes of the encrypted challenge and timestamp
        byte[] data1 = new byte[16];
        System.arraycopy(rand, 0, data1, 0, 8);

        try {
            // Derive the session key from the challenge and the shared secret
            byte[] encryptedChallenge = encrypt(codeProvisionSharedSecretKey, data1);
            codeProvisionSharedSecretKey = null;
            mHandler.removeCallbacks(runnableCodeProvisionTimeout);

            byte[] aesKey = new byte[16];
            System.arraycopy(encryptedChallenge, 0, aesKey, 0, 16);
            sessionAesKey = new SecretKeySpec(aesKey, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        data1 = new byte[16];
        System.arraycopy(rand, 0, data1, 0, 8);
        byte[] longToBytes = ByteBuffer.allocate(Long.SIZE / 8).putLong(System.currentTimeMillis()).array();
        System.arraycopy(longToBytes, 0, data1, rand.length, longToBytes.length);

        try {
            encryptedData = encrypt(sessionAesKey, data1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < encryptedData.length / 2; i++) {
            encryptedData[encryptedData.length - 1 - i] = encryptedData[i];
        }

        // Build the settings object
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        settingsBuilder.setConnectable(true);
        AdvertiseSettings settings = settingsBuilder.build();

        // Build the advertise data object
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        String advertiseString = "GF" + macid + String.format("%02X", CODE_PROVISIONING);
        byte[] dataByte = new byte[advertiseString.getBytes().length + data1.length];
        System.arraycopy(advertiseString.getBytes(), 0, dataByte, 0, advertiseString.getBytes().length);
        System.arraycopy(encryptedData, data1.length, dataByte, advertiseString.getBytes().length, data1.length);

        dataBuilder.addManufacturerData(SOLDAREL_BLUETOOTH_COMPANY_ID, dataByte);
        dataBuilder.setIncludeDeviceName(false);
        AdvertiseData data = dataBuilder.build();

        if (DBG) {
            final StringBuilder stringBuilder1 = new StringBuilder(rand.length);
            for (byte byteChar : rand) {
                stringBuilder1.append(String.format("%02X", byteChar));
            }

            final StringBuilder stringBuilder2 = new StringBuilder(encryptedData.length);
            for (byte byteChar : encryptedData) {
                stringBuilder2.append(String.format("%02X", byteChar));
            }

            Log.d(TAG, "startAdvertisingCodeProvisionResponse: " + stringBuilder1.toString() + "/" + stringBuilder2.substring(0, 32));
        }

        // Start advertising
        mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
    }

    private SecretKeySpec generateCodeProvisionSharedSecretKey(String enteredPasswd) throws Exception {
        // SHA-256 digest of key
        MessageDigest messageDigestSHA256 = MessageDigest.getInstance("SHA-256");
        byte[] passwordByte = (enteredPasswd).getBytes("UTF-8");
        messageDigestSHA256.update(passwordByte, 0, passwordByte.length);
        byte[] sharedSecret = messageDigestSHA256.digest();

        // Only use 128 bit AES
        sharedSecret = Arrays.copyOfRange(sharedSecret, 0, 16);
        return new SecretKeySpec(sharedSecret, "AES");
    }

    private byte[] encrypt(SecretKeySpec key, byte[] clear) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * Starts a connection timeout
     * <p/>
     *
     * @param timeoutMillis Time in milliseconds before a time out occurs
     */
    private void startConnectTimeoutTimer(int timeoutMillis) {
        // Check if we already have started a timer
        if (mConnectionTimeoutTimer != null) {
            stopConnectTimeoutTimer();
        }

        // Start connection timeout timer.
        mConnectionTimeoutTimer = new Timer();
        mConnectionTimeoutTimer.schedule(new connectTimeout(), timeoutMillis);

        if (DBG) Log.d(TAG, "startConnectTimeoutTimer(): " + timeoutMillis);
    }

    /**
     * Stops a connection timeout
     * <p/>
     */
    private void stopConnectTimeoutTimer() {
        // Check if timer is already running
        if (mConnectionTimeoutTimer != null) {
            // Stop connection timeout timer
            mConnectionTimeoutTimer.cancel();
            mConnectionTimeoutTimer = null;

            if (DBG) Log.d(TAG, "stopConnectTimeoutTimer()");
        }
    }

    /**
     * Save last connected GFB Gateway
     * <p/>
     * This method saves the mac address to app shared preferences.
     * This is used for automatic reconnection in case of drops.
     * <p/>
     */
    private void saveLastConnectedDevice() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(mContext.getString(R.string.last_connected_device), mConnectedGFBGateway.getGFBGateway().getAddress());
        editor.apply();
    }

    /**
     * Start BLE service discovery
     * <p/>
     * This method starts discovering the services offered by the connected peripheral.
     * <p/>
     */
    private void startServicesDiscovery() {
        // Start discover new BLE service only if Bluetooth is available
        if (mBluetoothGatt != null) {
            if (!mBluetoothGatt.discoverServices()) {
                disconnectGFPeripheral();
                errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                        "Connection error: could not start service discovery");
            }
        }
    }

    /**
     * Get the current supported service on the peripheral by setting
     * the relevant GENI characteristic read and write on Rx and Tx respectively.
     * <p/>
     */
    private void getSupportedServices() {
        // Check if we have OLD_GENI_SERVICE or GATT_GENI_SERVICE.
        // The old service is checked first

        int numberOfGeniCharacteristics;
        String logMessage;

        // Check for OLD SOLDAREL GENI SERVICE
        if (mBluetoothGatt.getService(BleDefinedUUIDs.Service.OLD_SOLDAREL_GENI_SERVICE) != null) {
            mGENICharacteristicList = (List<BluetoothGattCharacteristic>)
                    mBluetoothGatt.getService(BleDefinedUUIDs.Service.OLD_SOLDAREL_GENI_SERVICE).getCharacteristics();
            if (mGENICharacteristicList.isEmpty()) {
                // Return Error
                disconnectGFPeripheral();
                errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                        "Connection error: " + "GENI Characteristic Not found");
                return;
            } else {
                numberOfGeniCharacteristics = mGENICharacteristicList.size();
                logMessage = numberOfGeniCharacteristics + " GENI Characteristic found";
            }
        } else if (mBluetoothGatt.getService(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE) != null) {
            mGENICharacteristicList = (List<BluetoothGattCharacteristic>)
                    mBluetoothGatt.getService(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE).getCharacteristics();
            if (mGENICharacteristicList.isEmpty()) {
                // Return Error
                disconnectGFPeripheral();
                errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                        "Connection error: " + "GENI Characteristic Not found");
                return;
            } else {
                numberOfGeniCharacteristics = mGENICharacteristicList.size();
                logMessage = numberOfGeniCharacteristics + " GENI Characteristic found";
            }
        } else {
            // Return Error
            disconnectGFPeripheral();
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                    "Connection error: " + "GENI Service Not found");
            return;
        }

        // Check for DEVICE INFORMATION
        if (mBluetoothGatt.getService(BleDefinedUUIDs.Service.DEVICE_INFORMATION) != null) {
            mDeviseInfoCharacteristicList = (List<BluetoothGattCharacteristic>)
                    mBluetoothGatt.getService(BleDefinedUUIDs.Service.DEVICE_INFORMATION).
                            getCharacteristics();
        }

        // Set up notifications for characteristics
        nextGENICharacteristicNotification = 0;
        setNextCharacteristicNotification();

        if (DBG) Log.d(TAG, logMessage);
    }

    /**
     * Read next GFB device characteristics
     */
    private boolean readNextDeviceInfoCharacteristic() {
        // Read the next device info characteristic; broadcast when all have been read.
        if (mDeviseInfoCharacteristicList == null) {
            return false;
        }
        if (nextDeviceInfoRxCharacteristic < mDeviseInfoCharacteristicList.size()) {
            mBluetoothGatt.readCharacteristic(
                    mDeviseInfoCharacteristicList.get(nextDeviceInfoRxCharacteristic));
            nextDeviceInfoRxCharacteristic++;
            return true;
        } else {
            didUpdateDeviceInfoForGFPeripheral();
            return false;
        }
    }

    /**
     * Enable notification for the next GENI characteristic
     */
    private boolean setNextCharacteristicNotification() {
        // Returns false when notifications are set for all characteristics.
        if (nextGENICharacteristicNotification < mGENICharacteristicList.size()) {
            // Turn on notification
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
        // Check initialized GATT
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }

        boolean success = mBluetoothGatt.setCharacteristicNotification(ch, enabled);
        if (!success) {
            Log.e("------", "Setting proper notification status for characteristic failed!");
            disconnectGFPeripheral();
            errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: " +
                    "Setting proper notification status for characteristic failed!");
            return;
        }

        // Write the Client Characteristic Configuration descriptor to enable notifications
        BluetoothGattDescriptor descriptor =
                ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

        if (descriptor != null) {
            byte[] val = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            descriptor.setValue(val);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Characteristic has new data
     * <p/>
     * This method collects the received GENI characteristic data into a complete GENI tgm,
     * checks its CRC and broadcasts it. Device information characteristics are stored
     * in the connected GFB Gateway.
     *
     * @param characteristic BluetoothGattCharacteristic Which characteristic the data is for
     */
    private void getCharacteristicValue(BluetoothGattCharacteristic characteristic) {
        // Check initialized GATT
        if (mBluetoothAdapter == null || mBluetoothGatt == null
                || characteristic == null) {
            return;
        }

        byte[] rxBytes = characteristic.getValue();

        final StringBuilder stringBuilderRx = new StringBuilder(rxBytes.length);
        for (byte byteChar : rxBytes)
            stringBuilderRx.append(String.format("%02X", byteChar));
        Log.e("Ble receive", "receive:" + stringBuilderRx.toString());

        UUID txUUID = characteristic.getUuid();

        // Check if characteristic received a GENI tgm
        if ((rxBytes != null) && (rxBytes.length > 0) && (mGENIWaitReceive == true)) {
            // Collect all GENI tgm bytes into new array
            if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_1)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_1))) {
                if ((rxBytes.length > 1) && (geniRxBytes == 0)) {
                    if (isStartDelimiterValid(rxBytes[0] & 0xff)) {
                        if (((rxBytes[1] & 0xff) + 4) > CHARACTERISTIC_MAX_LEN) {
                            if (!copyToGeniRxBuffer(rxBytes, geniRxBytes)) return;
                            geniRxBytes += rxBytes.length;
                        } else {
                            // Calculate length of tgm, byte [1]
                            if (!copyToGeniRxBuffer(rxBytes, 0)) return;
                            geniRxBytes = (rxBytes[1] & 0xff) + 4;
                        }
                    }
                } else {
                    if (!copyToGeniRxBuffer(rxBytes, geniRxBytes)) return;
                    geniRxBytes += rxBytes.length;
                }
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_2)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_2))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_3)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_3))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 2)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_4)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_4))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 3)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_5)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_5))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 4)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_6)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_6))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 5)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_7)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_7))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 6)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_8)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_8))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 7)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_9)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_9))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 8)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_10)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_10))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 9)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_11)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_11))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 10)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_12)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_12))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 11)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_13)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_13))) {
                if (!copyToGeniRxBuffer(rxBytes, CHARACTERISTIC_MAX_LEN * 12)) return;
                geniRxBytes += rxBytes.length;
            } else if ((txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_14)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_14)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.OLD_GENI_DATA_15)) ||
                    (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_15))) {
                // Not in use. Max tgm length is exeeded if these characteristics are used.
                return;
            } else if (txUUID.equals(BleDefinedUUIDs.Characteristic.GENI_DATA_SINGLE)) {
                if ((rxBytes.length > 1) && (geniRxBytes == 0)) {
                    if (isStartDelimiterValid(rxBytes[0] & 0xff)) {
                        if (((rxBytes[1] & 0xff) + 4) > CHARACTERISTIC_MAX_LEN) {
                            if (!copyToGeniRxBuffer(rxBytes, geniRxBytes)) return;
                            geniRxBytes += rxBytes.length;
                        } else {
                            // Calculate length of tgm, byte [1]
                            if (!copyToGeniRxBuffer(rxBytes, 0)) return;
                            geniRxBytes = (rxBytes[1] & 0xff) + 4;
                        }
                    }
                } else {
                    if (!copyToGeniRxBuffer(rxBytes, geniRxBytes)) return;
                    geniRxBytes += rxBytes.length;
                }
            } else {
                // Unknown characteristic
                return;
            }

            // Check if all bytes of tgm received
            if (geniRxBytes == ((geniRxCompleteTgm[1] & 0xff) + 4)) {
                stopGENITimeoutTimer();

                if (mGENIHandler.CheckCRC16(geniRxCompleteTgm) == true) {
                    // RX tgm with CRC is OK: Send processed data
                    didReceiveDataFromGFPeripheral(Arrays.copyOfRange(geniRxCompleteTgm, 0, ((geniRxCompleteTgm[1] & 0xff) + 4)),
                            (int) (SystemClock.elapsedRealtime() - GENIResponseTimeStart));
                } else {
                    if (DBG) Log.d(TAG, "getCharacteristicValue(): CRC error");
                    errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: GENI CRC error");
                }
                return;
            }
        } else if ((rxBytes != null) && (characteristic.getService().getUuid().equals(BleDefinedUUIDs.Service.DEVICE_INFORMATION))) {
            if (DBG)
                Log.d(TAG, "getCharacteristicValue(): " +
                        BleNamesResolver.resolveCharacteristicName(txUUID.toString().toLowerCase(Locale.getDefault())) +
                        ": " + new String(rxBytes));

            if (mConnectedGFBGateway != null) {
                mConnectedGFBGateway.putDeviceInformation(BleNamesResolver.resolveCharacteristicName(txUUID.toString().toLowerCase(Locale.getDefault())),
                        new String(rxBytes));
            }

            readNextDeviceInfoCharacteristic();
        }
    }

    private boolean copyToGeniRxBuffer(byte[] rxBytes, int offset) {
        if (offset < 0 || offset > geniRxCompleteTgm.length - rxBytes.length) {
            if (DBG) Log.d(TAG, "getCharacteristicValue(): GENI tgm exceeds receive buffer");
            return false;
        }
        System.arraycopy(rxBytes, 0, geniRxCompleteTgm, offset, rxBytes.length);
        return true;
    }

    /**
     * Disconnect GF Peripheral
     * <p/>
     * This method closes the connection to the current GF Peripheral and broadcasts the disconnect.
     *
     * @param disconnectStatus: This may be a status code about disconnect reason or 0.
     */
    private void disconnect(int disconnectStatus) {
        if (mBluetoothGatt != null) {
            // Special case: GFPeripheral needs bonding
            if (mBleDeviceNeedBonding == true) {
                reInitVariablesAndCloseGatt();
                didDisconnectGFPeripheral(BLE_DEVICE_NEED_BONDING);
            } else {
                // Remove all variables and close Gatt
                reInitVariablesAndCloseGatt();
                didDisconnectGFPeripheral(disconnectStatus);
            }
        }
    }

    /**
     * Disconnect GF Peripheral no notification
     * <p/>
     * This method will initiate a disconnect from current GF Peripheral.
     * The GF Peripheral must have already been disconnected
     */
    private void disconnectNoNotification() {
        // Remove all variables and close Gatt
        reInitVariablesAndCloseGatt();
    }

    /**
     * Reinitializes all save connection variables andCloses Gatt for reconnect
     * <p/>
     * Removes all connection specific variable and closes Gatt so the app is read for a future reconnect
     */
    private void reInitVariablesAndCloseGatt() {
        mConnectionState = connectionState.DISCONNECTED;
        mHandler.removeCallbacksAndMessages(null);
        mDoDisconnect = false;
        mParringRequest = false;
        mBleDeviceNeedBonding = false;
        mGENICharacteristic = null;
        mGENICharacteristicList = null;
        mDeviseInfoCharacteristicList = null;
        mConnectedGFBGateway = null;
        mConnectedGFBDevice = null;

        // Stop all variables
        stopConnectTimeoutTimer();
        stopGENITimeoutTimer();

        // Redundancy added if we are connected. To avoid crash.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Rrefresh connected device to the cache.
     * <p/>
     * This method will use reflection to call an hidden refresh method from BluetoothGatt
     * to clear cache.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                if (DBG) Log.d(TAG, "Device cache refreshed");
                return bool;
            }
        } catch (Exception localException) {
            if (DBG) Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    private void writeDataToCharacteristic(BluetoothGattCharacteristic ch_write, byte[] value) {
        // Check for initialized GATT or BT not ready for cmd
        if (mBluetoothAdapter == null || mBluetoothGatt == null
                || ch_write == null) {
            return;
        }

        ch_write.setValue(value);

        // Step 1: Write characteristic onto device
        if (mBluetoothGatt.writeCharacteristic(ch_write) == false) {
            // Log error message
            Log.e("writeDataToCh", "Error writing to " +
                    BleNamesResolver.resolveCharacteristicName(ch_write.getUuid().toString().toLowerCase(Locale.getDefault())));

            if (DBG) Log.d(TAG, "writeDataToCharacteristic(): Transmission error: Error writing to " +
                    BleNamesResolver.resolveCharacteristicName(ch_write.getUuid().toString().toLowerCase(Locale.getDefault())));
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: Error writing data to characteristic");

            stopGENITimeoutTimer();
        }
    }

    private synchronized void sendNextGeniCharacteristic() {
        // Step 4: If more than 20 bytes to send then setup next characteristic
        int charBytesToSend = 0;

        // If more than max transfer unit then send max unit
        if (geniTxBytes > CHARACTERISTIC_MAX_LEN) {
            charBytesToSend = CHARACTERISTIC_MAX_LEN;
        } else {
            charBytesToSend = geniTxBytes;
        }

        byte[] nextTgmByteToWrite = new byte[charBytesToSend];
        System.arraycopy(geniTxCompleteTgm,
                nextGENITxCharacteristic * CHARACTERISTIC_MAX_LEN,
                nextTgmByteToWrite, 0, charBytesToSend);

        // If combined geni service is used then use only big buffer
        if (mGENICharacteristicList.get(0).getUuid().equals(BleDefinedUUIDs.Characteristic.GENI_DATA_SINGLE)) {
            writeDataToCharacteristic(mGENICharacteristicList.get(0), nextTgmByteToWrite);

            if (DBG) {
                final StringBuilder stringBuilder = new StringBuilder(charBytesToSend);
                for (int i = 0; i < charBytesToSend; i++) {
                    byte byteChar = nextTgmByteToWrite[i];
                    stringBuilder.append(String.format("%02X", byteChar));
                }

                Log.d(TAG, "getUiGeniTgm(): " + BleNamesResolver.resolveCharacteristicName(mGENICharacteristicList.get(0).
                        getUuid().toString().toLowerCase(Locale.getDefault())) + " 0x" + stringBuilder.toString());
            }
        } else {
            writeDataToCharacteristic(mGENICharacteristicList.get(nextGENITxCharacteristic), nextTgmByteToWrite);

            if (DBG) {
                final StringBuilder stringBuilder = new StringBuilder(charBytesToSend);
                for (int i = 0; i < charBytesToSend; i++) {
                    byte byteChar = nextTgmByteToWrite[i];
                    stringBuilder.append(String.format("%02X", byteChar));
                }

                Log.d(TAG, "getUiGeniTgm(): " + BleNamesResolver.resolveCharacteristicName(mGENICharacteristicList.get(0).
                        getUuid().toString().toLowerCase(Locale.getDefault())) + " 0x" + stringBuilder.toString());
            }
        }

        // Well we have just written more bytes. Decrement them.
        geniTxBytes -= charBytesToSend;

        // Next characteristic index
        nextGENITxCharacteristic++;
    }

    private void startGENITimeoutTimer() {
        // Start GENI response timeout timer.
        mGENITimeoutTimer = new Timer();

        if (DBG) Log.d(TAG, "StartGENITimeoutTimer()");

        mGENITimeoutTimer.schedule(new GENITimeout(), GENI_TIMEOUT);

        // Make sure we are ready for GENI response
        mGENIWaitReceive = true;
        geniRxBytes = 0;
    }

    private void stopGENITimeoutTimer() {
        if (DBG) Log.d(TAG, "StopGENITimeoutTimer()");

        if (mGENITimeoutTimer != null) {
            // Stop GENI response timeout timer
            mGENITimeoutTimer.cancel();
        }

        // Clear Receive buffer and flag
        mGENIWaitReceive = false;
        geniRxBytes = 0;
        geniTxBytes = 0;
    }

    /**
     * This sends a broadcast to the view controller informing about updated scan list.
     * <p/>
     * Use getGFBGatewayList to fetch the list.
     */
    private void didUpdateScanList() {
        Intent intent = new Intent();
        intent.setAction(ACTION_didUpdateGFBGatewayScanList);

        // Only send broadcast if Bluetooth is on
        if (isBluetoothEnabled() == true) {

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This sends a broadcast to the view controller informing about updated scan list.
     * <p/>
     * Use getGFBDeviceList to fetch the list.
     */
    private void didUpdateGFBDeviceScanList() {
        Intent intent = new Intent();
        intent.setAction(ACTION_didUpdateGFBDeviceScanList);

        // Only send broadcast if Bluetooth is on
        if (isBluetoothEnabled() == true) {

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This sends a broadcast to the view controller informing that connection to Soldarel Peripheral
     * has been made.
     */
    private void didConnectToGFPeripheral() {
        // Stop connecttimeout timer
        stopConnectTimeoutTimer();

        // Clear scan list because it is not usable if we are connected.
        mGFBGateways.clear();
        mGattError133counter = MAX_GATT_ERRORS + 1;

        // Create broadcast
        Intent intent = new Intent();
        if (mConnectedGFBGateway != null) {
            intent.setAction(ACTION_didConnectToGFBGateway);
        } else {
            intent.setAction(ACTION_didConnectToGFBDevice);
        }

        // Send broadcast - if Bluetooth is on
        if (isBluetoothEnabled() == true) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This sends a broadcast to the view controller with a received GENI tgm and its response time.
     */
    private void didReceiveDataFromGFPeripheral(byte[] data, int responseTime) {
        Intent intent = new Intent();
        intent.setAction(ACTION_didReceiveDataFromGFPeripheral);

        intent.putExtra(EXTRA_GENITgm, data);
        intent.putExtra(EXTRA_GENIResponseTime, responseTime);

        if (DBG) {
            final StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X", byteChar));
            }

            Log.d(TAG, "didReceiveDataFromGFPeripheral(): 0x" + stringBuilder.toString());
            Log.d("MIHandler", "<< RES >> 0x" + stringBuilder.toString());
        }

        // Send broadcast - if Bluetooth is on
        if (isBluetoothEnabled() == true) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This sends a broadcast to the view controller informing about other end disconnected from
     * soldarel peripheral.
     */
    private void didDisconnectGFPeripheral(int disconnectStatus) {
        Intent intent = new Intent();
        intent.setAction(ACTION_didDisconnectGFPeripheral);

        intent.putExtra(EXTRA_disconnectStatus, disconnectStatus);

        // Send broadcast - if Bluetooth is on
        if (isBluetoothEnabled() == true) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This sends a broadcast to the view controller informing about current peripherals RSSI.
     */
    private void didUpdateRSSIForGFPeripheral() {
        Intent intent = new Intent();
        intent.setAction(ACTION_didUpdateRSSIForGFPeripheral);

        // Send broadcast - if Bluetooth is on
        if (isBluetoothEnabled() == true) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This sends a broadcast to the view controller informing about that Device information has been updated.
     */
    private void didUpdateDeviceInfoForGFPeripheral() {
        Intent intent = new Intent();
        intent.setAction(ACTION_didUpdateDeviceInfoForGFPeripheral);

        // Send broadcast - if Bluetooth is on
        if (isBluetoothEnabled() == true) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This sends a broadcast to the view controller informing about Error.
     * <p/>
     *
     * @param eCode Error code
     */
    private void errorDidOccur(ErrorCode eCode, String description) {
        Intent intent = new Intent();
        intent.setAction(ACTION_errorDidOccur);

        intent.putExtra(EXTRA_errorCode, eCode);
        intent.putExtra(EXTRA_errorString, description);

        // Send broadcast
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * This sends a broadcast to the view controller informing about pairing state change.
     * <p/>
     *
     * @param state Pairing state changed
     */
    private void pairingStateChanged(int state, String descriptionString) {
        Intent intent = new Intent();
        intent.setAction(ACTION_pairingStateChanged);

        intent.putExtra(EXTRA_pairingState, state);
        intent.putExtra(EXTRA_pairingString, descriptionString);

        // Send broadcast - if Bluetooth is on
        if (isBluetoothEnabled() == true) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * This method fetch the start delimiter for the GEN tgm. Both the ECHO and RX are
     * accepted.
     *
     * @param stpEtbFlag start delimeter in received tgm
     * @return true if OK.
     */
    private boolean isStartDelimiterValid(int stpEtbFlag) {
        boolean validStp = false;

        if (stpEtbFlag == GENI_START_DELIMITER_RX)
            validStp = true;
        if (stpEtbFlag == GENI_START_DELIMITER_ECHO)
            validStp = true;

        return validStp;
    }

    /**
     * This task reports a transmission error if no GENI response was received in time.
     */
    class GENITimeout extends TimerTask {
        @Override
        public void run() {
            mGENIWaitReceive = false;
            geniRxBytes = 0;
            if (DBG) Log.d(TAG, "Transmission error: GENITimeout()");
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData, "Transmission error: GENI Timeout");
        }
    }

    /**
     * This class stops the attempt of connection in the background.
     */
    private class connectTimeout extends TimerTask {
        @Override
        public void run() {
            if (mConnectionTimeoutTimer != null) {
                // Set mConnectionTimoutTimer to null
                mConnectionTimeoutTimer.cancel();
                mConnectionTimeoutTimer = null;

                if (mBluetoothGatt != null) {
                    // De-register to avoid errors
                    if (mBroadcastReceiverRegistered) {
                        mContext.unregisterReceiver(mBroadcastReceiver);
                        mBroadcastReceiverRegistered = false;
                    }

                    // Special case for connecting but not connected BLE device
                    if (mConnectedGFBGateway != null) {
                        int connectionState = mBluetoothManager.getConnectionState(
                                mConnectedGFBGateway.getGFBGateway(), BluetoothProfile.GATT);

                        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                            mBluetoothGatt.disconnect();
                        } else {
                            disconnectNoNotification();
                        }
                    }

                    // Special case for connecting but not connected BLE device
                    if (mConnectedGFBDevice != null) {
                        int connectionState = mBluetoothManager.getConnectionState(
                                mConnectedGFBDevice.getGFBDevice(), BluetoothProfile.GATT);

                        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                            mBluetoothGatt.disconnect();
                        } else {
                            disconnectNoNotification();
                        }
                    }

                    errorDidOccur(ErrorCode.errorConnectingToGFPeripheral, "Connection error: Connection timeout");
                }

                if (DBG) Log.d(TAG, "connectTimeout()");
            }
        }
    }

    /**
     * This class stops advertising and sets all relevant data to zero.
     * <p/>
     */
    private class advertiseTimeout extends TimerTask {
        @Override
        public void run() {
            if (mAdvertiseCallback != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            }

            // Check which advertise we have run
            // if command is advertised then start bug fix advertise
            // if bug fix advertised the clear every thing and finish.
            if (mIsAdvertising) {
                // Can this device advertise
                if (mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    // Check if Bluetooth advertise is available
                    if (mBluetoothLeAdvertiser == null) {
                        mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
                    }

                    // Start setting up callback
                    mAdvertiseCallback = new CustomAdvertiseCallback();

                    // Build the settings object
                    AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
                    settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                    settingsBuilder.setConnectable(true);
                    AdvertiseSettings settings = settingsBuilder.build();

                    // Build the advertise data object
                    AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
                    byte[] advertiseByteArray = "0".getBytes();
                    dataBuilder.addManufacturerData(SOLDAREL_BLUETOOTH_COMPANY_ID, advertiseByteArray);
                    dataBuilder.setIncludeDeviceName(false);
                    AdvertiseData data = dataBuilder.build();

                    mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);

                    mAdvertiseBugFix = true;
                }
            } else {
                // Reset all advertise variables
                mAdvertiseBugFix = false;
                mAdvertiseCallback = null;
                mAdvertiseTimeoutTimer = null;

                if (DBG) Log.d(TAG, "advertiseTimeout(): Advertising finished!");
            }
        }
    }

    private enum scanRecordBytes {
        SOLDAREL_BLUETOOTH_COMPANY_ID_LOW_BYTE(1),
        SOLDAREL_BLUETOOTH_COMPANY_ID_HIGH_BYTE(2),
        // values for Aquasense
        PRODUCT_FAMILY_BYTE(3),
        PRODUCT_UNIT_TYPE_BYTE(4),
        PRODUCT_VERSION_BYTE(5),
        OPERATION_MODE_BYTE(6),
        STATUS_FLAGS_BYTE(7),
        // Memory use
        MR_MEM_ALO_LO(8),
        MR_MEM_ALO_HI(9),
        MR_MEM_UB_LO(10),
        MR_MEM_UB_HI(11),
        MR_NO_RESETS(12),
        MR_RESET_REASON(13);

        private int value;

        scanRecordBytes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private enum GFBGatewayBytes {
        PRODUCT_FAMILY_BYTE(3),
        PRODUCT_UNIT_TYPE_BYTE(4),
        PRODUCT_VERSION_BYTE(5),
        OPERATION_MODE_BYTE(6),
        STATUS_FLAGS_BYTE(7),
        DEVICE_ID_HIGH_BYTE(8),
        DEVICE_ID_LOW_BYTE(9);
        private int value;

        GFBGatewayBytes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private enum connectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    // Sets all bits for smartphone flags
    private enum statusByteFlags {
        CONNECTION_STATE_FLAG(0x01),
        ALARM_FLAG(0x02),
        WARNING_FLAG(0x04),
        WINKING_FLAG(0x08),
        CONNECT_FLAG(0x10);

        private int value;

        statusByteFlags(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // GENI Handler
    private GENIHandler mGENIHandler;

    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
        private int status;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic characteristic;

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                            int newState) {

            // Is GENI peripheral connected?
            if ((newState == BluetoothProfile.STATE_CONNECTED) && (status == BluetoothGatt.GATT_SUCCESS)) {
                mConnectionState = connectionState.CONNECTED;

                // Restart connecttimeout timer: This is the final session connect timer.
                stopConnectTimeoutTimer();
                startConnectTimeoutTimer(COMPLETE_CONNECT_TIMEOUT);

                if (mConnectedGFBGateway != null) {
                    if (mConnectedGFBGateway.getGFBGateway().getBondState() ==
                            BluetoothDevice.BOND_BONDED) {
                        // Make sure connection dialog has been closed
                        if (mBroadcastReceiverRegistered) {
                            mContext.unregisterReceiver(mBroadcastReceiver);
                            mBroadcastReceiverRegistered = false;
                        }

                        // Bonded. Save last connected peripheral
                        saveLastConnectedDevice();

                        // Discovery services are needed before connection is finished
                        startServicesDiscovery();

                        if (DBG)
                            Log.d(TAG, "onConnectionStateChange(): no bonding needed");
                    } else {
                        if (DBG)
                            Log.d(TAG, "onConnectionStateChange(): waiting for bonding");
                        // Need bonding
                        mBleDeviceNeedBonding = true;
                    }
                } else if (mConnectedGFBDevice != null) {
                    if (mConnectedGFBDevice.getGFBDevice().getBondState() ==
                            BluetoothDevice.BOND_BONDED) {
                        // Make sure connection dialog has been closed
                        if (mBroadcastReceiverRegistered) {
                            mContext.unregisterReceiver(mBroadcastReceiver);
                            mBroadcastReceiverRegistered = false;
                        }

                        // Discovery services are needed before connection is finished
                        startServicesDiscovery();

                        if (DBG)
                            Log.d(TAG, "onConnectionStateChange(): no bonding needed");
                    } else {
                        if (DBG)
                            Log.d(TAG, "onConnectionStateChange(): waiting for bonding");
                        // Need bonding
                        mBleDeviceNeedBonding = true;
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (status == GATT_ERROR) {
                    if (DBG) Log.d(TAG, "onConnectionStateChange(): status = " + status);

                    // Stop connection timer
                    stopConnectTimeoutTimer();

                    if (mConnectedGFBGateway != null && mGattError133counter < MAX_GATT_ERRORS) {
                        final GFBGateway localGFBGat = mConnectedGFBGateway;
                        disconnectNoNotification();

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToGFBGateway(localGFBGat);
                            }
                        }, 1000);

                        // dont't tell gui we disconnected now.
                        // Signal it transparently and try to reconnect.
                        mGattError133counter++;
                    } else if (mConnectedGFBDevice != null && mGattError133counter < MAX_GATT_ERRORS) {
                        final GFBDevice gfbDevice = mConnectedGFBDevice;
                        disconnectNoNotification();

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToGFBDevice(gfbDevice);
                            }
                        }, 1000);

                        // dont't tell gui we disconnected now.
                        // Signal it transparently and try to reconnect.
                        mGattError133counter++;
                    } else {
                        disconnect(status);

                        // reset GATT error counter
                        mGattError133counter = 0;
                    }
                } else {
                    disconnect(status);

                    // reset GATT error counter
                    mGattError133counter = 0;
                }
            } else if (DBG) {
                // Intermediate states
                Log.d(TAG, "onConnectionStateChange(): " + newState);
            }
        }

        /**
         * Can be triggered by calling BluetoothGatt.discoverServices()
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                getSupportedServices();
            }
        }

        /**
         * Called after BluetoothGatt.readCharacteristic() has completed.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                getCharacteristicValue(characteristic);
            }
        }

        /**
         * Will be called when a notification has been receivec from the peripheral
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            getCharacteristicValue(characteristic);
        }

        /**
         * onCharacteristicWrite is called after characteristic has been written to the device
         * with the BluetoothGatt.writeCharacteristic procedure
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Keep GATT, characteristic and status of the last write
            this.gatt = gatt;
            this.characteristic = characteristic;
            this.status = status;

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Send next part if not all bytes have been written
                if (geniTxBytes > 0) {
                    sendNextGeniCharacteristic();
                }
            } else {
                errorDidOccur(ErrorCode.errorDuringTransmissionOfData,
                        "Transmission error: Failed to write to characteristic");
            }

            if (mDoDisconnect == true) mBluetoothGatt.disconnect();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Check if success - otherwise report error
            if (status == BluetoothGatt.GATT_SUCCESS) {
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

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // If all notifications has been set then the connection is complete
                if (!setNextCharacteristicNotification()) {
                    // Set notification completed
                    mGENICharacteristic = mGENICharacteristicList.get(0);

                    // Stop scanning
                    stopScanForGFPeripherals();

                    // Send broadcast about we are connected
                    didConnectToGFPeripheral();
                }
            } else {
                // Setup characteristic notification for GF Peripheral failed.
                errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                        "Connection error: Failed to setup characteristic notification ID: "
                                + (nextGENICharacteristicNotification - 1));
                disconnectGFPeripheral();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.v("onMtuChanged", "Mtu size changed to " + mtu + " bytes");
            }
        }
    };

    // Receives pairing and bonding events for the peripheral being connected
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                mParringRequest = true;
                if (DBG) Log.d(TAG, "Parring request");
                mHandler.removeCallbacksAndMessages(null);
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        Integer.MIN_VALUE);
                int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", Integer.MIN_VALUE);

                // Only handle events for the peripheral we are connecting to
                if (mConnectedGFBGateway == null && mConnectedGFBDevice == null) {
                    return;
                }
                if (mConnectedGFBGateway != null && !device.getAddress()
                        .equals(mConnectedGFBGateway.getGFBGateway().getAddress())) {
                    return;
                }
                if (mConnectedGFBDevice != null && !device.getAddress()
                        .equals(mConnectedGFBDevice.getGFBDevice().getAddress())) {
                    return;
                }

                if (bondState == BluetoothDevice.BOND_BONDING) {
                    mParringRequest = true;
                    if (DBG) Log.d(TAG, "Pairing Started");
                    mHandler.removeCallbacksAndMessages(null);
                    pairingStateChanged(bondState, "Pairing Started");
                } else if (bondState == BluetoothDevice.BOND_BONDED) {
                    if (DBG && mConnectedGFBGateway != null)
                        Log.d(TAG, "Device paired with GFBGateway: "
                                + mConnectedGFBGateway.getAdvertiseName());
                    if (DBG && mConnectedGFBDevice != null)
                        Log.d(TAG, "Device paired with GFBDevice: "
                                + mConnectedGFBDevice.getGFBDevice().getName());

                    pairingStateChanged(bondState, "Pairing Success");
                    mContext.unregisterReceiver(mBroadcastReceiver);
                    mBroadcastReceiverRegistered = false;
                    mHandler.removeCallbacksAndMessages(null);
                    mBleDeviceNeedBonding = false;

                    // Bonded. Save last connected peripheral
                    if (mConnectedGFBGateway != null) {
                        saveLastConnectedDevice();
                    }

                    startServicesDiscovery();
                } else if (bondState == BluetoothDevice.BOND_NONE
                        && previousBondState == BluetoothDevice.BOND_BONDING) {
                    if (DBG) Log.d(TAG, "Device pairing failed with reason: " + reason);

                    pairingStateChanged(bondState, "Pairing Failed");
                    if (mParringRequest) {
                        mContext.unregisterReceiver(mBroadcastReceiver);
                        mBroadcastReceiverRegistered = false;
                    }
                    errorDidOccur(ErrorCode.errorConnectingToGFPeripheral,
                            "Connection error: Parring failed");
                    startServicesDiscovery();
                }
            }
        }
    };

    // Receives Bluetooth adapter on/off state changes
    private BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);

                if (state == BluetoothAdapter.STATE_OFF) {
                    if (mConnectionState == connectionState.CONNECTED) {
                        disconnectNoNotification();
                    }
                    errorDidOccur(ErrorCode.errorBluetoothDisabled,
                            "Bluetooth error: Bluetooth turned OFF");
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (mScanningFlag) {
                        stopScanForGFPeripherals();
                    }
                    if (mConnectionState == connectionState.CONNECTED) {
                        disconnectGFPeripheral();
                    }
                }
            }
        }
    };

    /**
     * ScanCallback for lollipop scanning
     */
    private class LeScanLollipop {

        ScanCallback mScanCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result.getScanRecord() != null && result.getScanRecord().getBytes() != null) {
                    if (result.getScanRecord().getServiceData(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE)) != null) {
                        bleGFBDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord(), null);
                    } else if (result.getScanRecord().getDeviceName() != null
                            && result.getScanRecord().getDeviceName().length() > 4) {
                        // Test if we have an old gateway type
                        String deviceName = result.getScanRecord().getDeviceName().
                                subSequence(result.getScanRecord().getDeviceName().length() - 4,
                                        result.getScanRecord().getDeviceName().length()).toString().toUpperCase();
                        String macHex = result.getDevice().getAddress().
                                subSequence(result.getDevice().
                                        getAddress().length() - 5, result.getDevice().getAddress().length()).toString().toUpperCase();
                        String advertiseName = macHex.subSequence(0, 2).toString() +
                                macHex.subSequence(3, 5).toString();

                        if (deviceName.equals(advertiseName)) {
                            bleGFBGatewayFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(),
                                    result.getScanRecord().getDeviceName());
                        }
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                if (DBG) Log.d(TAG, "onScanFailed: error code = " + errorCode);
            }

        };

        void startScan(List<ScanFilter> filters, ScanSettings settings) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.startScan(filters, settings, mScanCallback);
            } else if (DBG) {
                Log.d(TAG, "mBluetoothLeScanner returns null");
            }
        }

        void stopScan() {
            mBluetoothLeScanner.stopScan(mScanCallback);
        }

        /**
         * Set the scan settings on devices with SDK greater or equal 21
         */
        ScanSettings setScanSettings() {
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
            }
            return builder.build();
        }

        /**
         * Set the scan filters settings on devices with SDK greater or equal 21
         */
        List<ScanFilter> setScanFilter() {
            List<ScanFilter> filters;
            filters = new ArrayList<>(3);
            filters.add(new ScanFilter.Builder().
                    setServiceUuid(new ParcelUuid(BleDefinedUUIDs.Service.OLD_SOLDAREL_GENI_SERVICE)).build());
            filters.add(new ScanFilter.Builder().
                    setServiceUuid(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE)).build());
            filters.add(new ScanFilter.Builder().
                    setServiceData(new ParcelUuid(BleDefinedUUIDs.Service.SOLDAREL_GENI_SERVICE), null).build());

            return filters;
        }
    }

    /**
     * Custom advertise callback
     * <p/>
     * Used for providing a call back to the system when advertising is started.
     * Advertise is first called to send the command to the system.
     * The second call always sends a data build with no commands in it. Then the
     * timer mAdvertiseTimeoutTimer is started. It then always creates a new call with
     * no data.
     */
    private class CustomAdvertiseCallback extends AdvertiseCallback {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);

            // Clear timer if active
            if (mAdvertiseTimeoutTimer != null) {
                mAdvertiseTimeoutTimer.cancel();
            }

            // Start timer for next call
            mAdvertiseTimeoutTimer = new Timer();

            // Check if we have a bug fix advertise
            if (mAdvertiseBugFix == true) {
                mAdvertiseTimeoutTimer.schedule(
                        new advertiseTimeout(), GFPERIPHERAL_SEND_COMMAND_BUGFIX_TIMER);

                mIsAdvertising = false;

                if (DBG) Log.d(TAG, "CustomAdvertiseCallback(): Advertising: bug fix");
            } else {
                mAdvertiseTimeoutTimer.schedule(
                        new advertiseTimeout(), GFPERIPHERAL_SEND_COMMAND_TIMER);

                mIsAdvertising = true;

                if (DBG) Log.d(TAG, "CustomAdvertiseCallback(): Advertising: command");
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);

            if (DBG)
                Log.d(TAG, "CustomAdvertiseCallback(): Error start Advertising with error code: " + errorCode);

            // Define different error:
            // ADVERTISE_FAILED_DATA_TOO_LARGE = 1;
            // ADVERTISE_FAILED_TOO_MANY_ADVERTISERS = 2;
            // ADVERTISE_FAILED_ALREADY_STARTED = 3;
            // ADVERTISE_FAILED_INTERNAL_ERROR = 4;
            // ADVERTISE_FAILED_FEATURE_UNSUPPORTED = 5;
            errorDidOccur(ErrorCode.errorDuringTransmissionOfData,
                    "Transmission error: Not able to send command");

        }
    }
}
