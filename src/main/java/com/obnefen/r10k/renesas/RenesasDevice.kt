/*
 * Manages one BLE connection to a device with two services, enables notifications on the first
 * characteristic of each, and exchanges telegrams in chunks. Control moves through GATT callbacks:
 * connectDevice opens the link, onConnectionStateChange starts discovery or retries,
 * onServicesDiscovered and two onDescriptorWrite rounds enable notifications, then the listener
 * gets onDeviceReady. Outgoing data at or above a characteristic's limit is split and sent one
 * chunk per write callback. Incoming packets are joined until the header length is reached, with a
 * one-second timer that drops partial telegrams. GATT callbacks, Handler tasks and the Timer
 * thread share the state, buffers and counters.
 */
package com.obnefen.r10k.renesas

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.Log
import com.soldarel.blehandler.GFBGateway
import com.obnefen.r10k.bt.geni.BLEScanListener
import com.obnefen.r10k.bt.geni.BLEScanner
import com.obnefen.r10k.gui.GuiContext
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class RenesasDevice(private val device: BluetoothDevice, private val context: Context, private val listener: RenesasDeviceListener,private val gc:GuiContext) : BluetoothGattCallback() {

    /**
     * Guards connectDevice against repeat calls. It becomes CONNECTED only after the one-second
     * delay that follows a successful link, and DISCONNECTED whenever the GATT is closed.
     */
    private var mConnectionState: ConnectionState? = ConnectionState.DISCONNECTED
    private val mHandler = Handler()

    /**
     * Counts rescans after disconnects with status 8 or 9; at MAX_GATT_ERRORS that case reports
     * failure instead, and each successful connect resets it.
     */
    private var retryCount = 0

    /**
     * False while the GENI notification is being enabled and true once the Renesas one is;
     * onDescriptorWrite uses it to tell which setup step just finished.
     */
    private var connectingRenesas = false

    /* Services */
    private var mGENICharacteristicList: List<BluetoothGattCharacteristic>? = null
    private var mRenesasCharacteristicList: List<BluetoothGattCharacteristic>? = null

    private var mGatt: BluetoothGatt? = null


    /**
     * Counts consecutive disconnects with status GATT_ERROR; it is cleared only when the limit is
     * reached and failure is reported.
     */
    private var mGattError133counter = 0


    private var timerTask: TimerTask? = null
    /**
     * sendData copies chunked outgoing data here, so that data must fit these 259 bytes, which is
     * 4 + 255, the largest length getTgmLength can return.
     */
    private val txCompleteTgm = ByteArray(259)
    /**
     * Reassembly buffer for incoming packets. rxBytesLength is how much of the current telegram it
     * holds, and zero means the next packet starts a new telegram.
     */
    private val rxCompleteTgm = ByteArray(259)
    private var rxBytesLength: Int = 0
    private var txBytesLength: Int = 0
    /**
     * Index of the next chunk, not a byte count; sendNextData multiplies it by txMaxLength to get
     * the offset.
     */
    private var nextTxBytes: Int = 0
    /**
     * One background thread serves every receive timeout; cancelTimer purges cancelled tasks from
     * it.
     */
    private val timeout = Timer("Telegram Timeout")
    private var txCharacteristic: BluetoothGattCharacteristic? = null
    private var txMaxLength: Int = 0
    private val btAdapter: BluetoothAdapter

    private val TAG = "RenesasDevice"

    init {
       val   mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        btAdapter = mBluetoothManager.getAdapter()
    }

    fun connectDevice() {
        Log.d(TAG, "connect Device :" + mConnectionState)
        // Returning early while connecting or connected means overlapping callers, such as scan
        // results and retries, open only one GATT.
        if (mConnectionState == ConnectionState.CONNECTING) {
            return
        }

        if (mConnectionState == ConnectionState.CONNECTED) {
            return
        }

        mConnectionState = ConnectionState.CONNECTING
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // autoConnect is true; on API 23 and above the LE transport is requested explicitly.
            mGatt = device.connectGatt(context, true, this, BluetoothDevice.TRANSPORT_LE)
        } else {
            mGatt = device.connectGatt(context, true, this)
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        Log.d(TAG, "onConnectionStateChange newState:$newState status:$status")
        // The third check ignores a connected report while already CONNECTED. Discovery runs one
        // second later, and if the link drops first, disconnectNoNotification clears that task
        // from the handler.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS && mConnectionState != ConnectionState.CONNECTED) {
            mHandler.postDelayed({
                mConnectionState = ConnectionState.CONNECTED
                retryCount = 0
                startServicesDiscovery()

            }, 1000)


        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Status GATT_ERROR closes and reconnects after one second up to MAX_GATT_ERRORS times
            // in a row; the fourth such disconnect reports failure instead. Closing comes before
            // posting because closing clears the handler queue, which would otherwise drop the
            // retry.
            if (status == GATT_ERROR) {
                if (mGattError133counter < MAX_GATT_ERRORS) {
                    disconnectNoNotification()
                    mHandler.postDelayed({
                        listener.onDisconnect()
                        connectDevice()
                    }, 1000)
                    mGattError133counter++
                } else {
                    disconnectNoNotification()
                    mGattError133counter = 0
                    listener.onConnectionFailed("Connection failed")
                }
            } else if ((status == 8 || status == 9) && retryCount < MAX_GATT_ERRORS) {
                mHandler.postDelayed({
                    retryCount++
                    disconnectNoNotification()
                    mConnectionFirstTime = false
                    mHandler.postDelayed({
                        listener.onDisconnect()
                        startScan()

                    }, 1000)
                }, 1000)
            } else {
                // Any other disconnect status fails at once without retrying.
                disconnectNoNotification()
                listener.onConnectionFailed("Connection failed")
            }
        } else {
            // Reached for any other state, or for a connected report with a non-success status or
            // while already CONNECTED: it closes and rescans after one second.
            disconnectNoNotification()
            mConnectionFirstTime = false
            mHandler.postDelayed({

                startScan()

            }, 1000)
        }

    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)

        // Both services must exist with at least one characteristic, and only the first
        // characteristic of each is used. A non-success status does nothing here.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mGENICharacteristicList = gatt?.getService(SOLDAREL_GENI_SERVICE)?.characteristics
            if (mGENICharacteristicList == null) {
                Log.d(TAG, "Geni Characteristics not found")
                listener.onConnectionFailed("Geni Characteristics not found")
                return

            }
            if (mGENICharacteristicList!!.isEmpty()) {
                Log.d(TAG, "Geni Characteristics not found")
                listener.onConnectionFailed("Geni Characteristics not found")
                return

            }
            mRenesasCharacteristicList = gatt?.getService(RENESAS_SERVICE)?.characteristics
            if (mRenesasCharacteristicList == null) {
                Log.d(TAG, "Renesas Characteristics not found")
                listener.onConnectionFailed("Renesas Characteristics not found")
                return

            }
            if (mRenesasCharacteristicList!!.isEmpty()) {
                Log.d(TAG, "Renesas Characteristics not found")
                listener.onConnectionFailed("Renesas Characteristics not found")
                return

            }

            // Marks the GENI step; its descriptor-write callback then moves on to the Renesas
            // characteristic.
            connectingRenesas = false
            setCharChangeNotification(mGENICharacteristicList!![0])
        }


    }


    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        // Reports every write callback as hex text, then sends the next chunk while a chunked
        // telegram is in progress. Android's GATT client allows one pending operation, so each
        // chunk waits for this callback.
        listener.onSendingSuccess(bytesToString(characteristic!!.value))

        if (txBytesLength > 0) {
            sendNextData()
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicRead(gatt, characteristic, status)
        onReceivedData(characteristic!!.service.uuid, characteristic.value)
    }

    /**
     * Notifications and reads both go through onReceivedData, where the service UUID selects the
     * header size.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        super.onCharacteristicChanged(gatt, characteristic)

        onReceivedData(characteristic!!.service.uuid, characteristic.value)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        super.onDescriptorWrite(gatt, descriptor, status)
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The second successful descriptor write (Renesas) finishes setup: it requests a
            // 255-byte MTU and reports ready without waiting for the MTU result. The first (GENI)
            // chains the Renesas write here, since only one GATT operation can be pending. A
            // failed write ends setup silently.
            if (connectingRenesas) {
                gatt?.requestMtu(255)
                listener.onDeviceReady()
            } else {
                connectingRenesas = true
                setCharChangeNotification(mRenesasCharacteristicList!![0])
            }
        }
    }

    /**
     * Joins packets into one telegram. Example: a GENI telegram with byte 1 = 30 needs 34 bytes; a
     * 20-byte packet stores 20 and arms the timeout, and the next packet adds 14 and delivers it.
     * The listener gets the whole 259-byte buffer, so it must read the length from byte 1.
     */
    private fun onReceivedData(uuid: UUID, data: ByteArray) {
        // Every packet cancels the pending timeout; an unfinished telegram re-arms it below.
        cancelTimer()
        // A first packet needs bytes 0 and 1, since byte 1 carries the payload length.
        if (rxBytesLength == 0 && data.size < 2) {
            Log.d(TAG, "Received packet too short for telegram header: " + data.size)
            return
        }
        val tgmLength = getTgmLength(uuid, data)
        // Copies no more than the telegram still needs, so extra trailing bytes in a packet are
        // dropped.
        val copyBytes = Math.min(data.size, tgmLength - rxBytesLength)
        System.arraycopy(data, 0, rxCompleteTgm, rxBytesLength, copyBytes)
        rxBytesLength += copyBytes
        if (rxBytesLength >= tgmLength) {
            listener.onReceivedData(rxCompleteTgm)
            rxBytesLength = 0
        } else {
            // If no packet follows within one second, the Timer thread resets rxBytesLength so the
            // next packet starts a new telegram.
            scheduleTimer { rxBytesLength = 0 }
        }
    }

    private fun getTgmLength(uuid: UUID, data: ByteArray): Int {
        // Continuation packets take the length from the stored first packet, not from their own
        // bytes.
        val payloadLength = (if (rxBytesLength == 0) data[1] else rxCompleteTgm[1]).toInt() and 0xFF
        // Payload 16 gives 20 bytes for GENI and 17 for Renesas.
        val header = if (uuid == SOLDAREL_GENI_SERVICE) 4 else 1
        return header + payloadLength
    }

    private fun cancelTimer() {
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
            timeout.purge()
        }
    }

    private fun scheduleTimer(task1: () -> Unit) {
        val newTask = object : TimerTask() {
            override fun run() {
                task1 ()
            }
        }
        timerTask = newTask
        timeout.schedule(newTask, 1000)
    }

    /**
     * Formats bytes as uppercase two-digit hex separated by spaces, e.g. 0x01, 0xAB gives "01 AB".
     */
    private fun bytesToString(bs: ByteArray): String {
        val sb = StringBuilder()
        for (i in bs.indices) {
            val b = bs[i]
            if (i > 0) {
                sb.append(" ")
            }
            hex(b, sb)
        }
        return sb.toString()
    }

    private fun hex(b: Byte, sb: StringBuilder) {
        // Masking with 0xFF maps negative bytes to 0..255, e.g. -1 becomes "ff"; single digits
        // such as "a" are padded to "0A".
        val s = Integer.toHexString(b.toInt() and 0xFF)
        if (s.length < 2) {
            sb.append('0')
        }
        sb.append(s.toUpperCase(Locale.getDefault()))
    }

    /**
     * Does nothing if the GATT was already closed. A refused start is reported as failure; results
     * arrive in onServicesDiscovered.
     */
    private fun startServicesDiscovery() {
        if (mGatt != null) {
            if (!mGatt!!.discoverServices()) {
                Log.d(TAG, "Connection error: could not start service discovery")
                listener.onConnectionFailed("Connection error: could not start service discovery")
            }

        }
    }
    private var mConnectionFirstTime = false
    /**
     * On each gateway list from the scanner, reconnects if an entry has this device's address and
     * is not out of range. connectDevice's state check ignores repeated matches.
     */
    private fun  startScan() {
        BLEScanner.getInstance(context).startScan(object : BLEScanListener {
            override fun onDongleListUpdate(dongleList: ArrayList<GFBGateway>) {
                val gatewayFilteredFirstGW = dongleList.firstOrNull{
                    it.gfbGateway.address == device.address && !it.isOutOfRange}
                if (gatewayFilteredFirstGW!=null) {
                    mConnectionFirstTime = true
                    connectDevice()
                }
            }
        },gc)
    }

    private fun disconnectNoNotification() {

        if (mGatt != null) {
            reInitVariablesAndCloseGatt()
        }
    }

    /**
     * Requires a non-null mGatt. Clearing the handler cancels pending delayed discovery or retry
     * tasks, so callers post new tasks only after this.
     */
    private fun reInitVariablesAndCloseGatt() {
        mConnectionState = ConnectionState.DISCONNECTED

        mHandler.removeCallbacksAndMessages(null)
        mGENICharacteristicList = null

        mRenesasCharacteristicList = null
        mGatt!!.close()
        mGatt = null
    }

    private fun setCharChangeNotification(characteristic: BluetoothGattCharacteristic) {
        if (mGatt!!.setCharacteristicNotification(characteristic, true)) {
            // 0x2902 is the standard Client Characteristic Configuration descriptor. Writing
            // ENABLE_NOTIFICATION_VALUE turns on notifications, and the result comes back in
            // onDescriptorWrite.
            val clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
            clientConfig.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            mGatt!!.writeDescriptor(clientConfig)
        } else {
            listener.onConnectionFailed("failed setCharChangeNotification for :" + characteristic.uuid)
        }
    }

    /**
     * Both send methods need a finished discovery, since they index the characteristic lists.
     */
    fun sendGeniData(data: ByteArray) {
        sendData(mGENICharacteristicList!![0], data, GENI_CHARACTERISTIC_MAX_LEN)
    }

    fun sendRenesasData(data: ByteArray) {
        sendData(mRenesasCharacteristicList!![0], data, RENESAS_CHARACTERISTIC_MAX_LEN)

    }

    private fun sendData(characteristic: BluetoothGattCharacteristic, data: ByteArray, maxLength: Int) {
        // Data shorter than the limit goes in one write. Otherwise it is chunked: 45 bytes on GENI
        // (limit 20) go as 20, 20 and 5, each after the previous write callback.
        if (data.size < maxLength) {
            sendData(characteristic, data)
        } else {
            txBytesLength = data.size
            System.arraycopy(data, 0, txCompleteTgm, 0, data.size)
            nextTxBytes = 0
            txCharacteristic = characteristic
            txMaxLength = maxLength

            sendNextData()
        }
    }

    private fun sendNextData() {
        var toCopy = txBytesLength
        if (toCopy > txMaxLength) {
            toCopy = txMaxLength
        }
        val valueToSend = ByteArray(toCopy)
        // Chunk index times chunk size gives the offset, e.g. the third GENI chunk starts at 40.
        System.arraycopy(txCompleteTgm, txMaxLength * nextTxBytes, valueToSend, 0, toCopy)
        sendData(txCharacteristic!!, valueToSend)
        txBytesLength -= toCopy
        nextTxBytes++
    }

    /**
     * Only the start of the write is checked here; completion arrives in onCharacteristicWrite.
     */
    private fun sendData(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        characteristic.value = data
        if (!mGatt!!.writeCharacteristic(characteristic)) {
            listener.onSendingFailed(bytesToString(data))

        }
    }

    /**
     * Like disconnectNoNotification, this sets mConnectionState to DISCONNECTED and drops queued
     * handler tasks, even when no GATT is open, so a later connectDevice opens a new connection.
     */
    fun disconnect() {
        if (mGatt != null) {
            mGatt!!.close()

        }
        mGatt = null
        mConnectionState = ConnectionState.DISCONNECTED
        mHandler.removeCallbacksAndMessages(null)
    }

    private enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    companion object {

        /**
         * Limit for both GATT_ERROR reconnects and the status 8/9 rescans.
         */
        private const val MAX_GATT_ERRORS = 3

        private const val GATT_ERROR = 133

        private val SOLDAREL_GENI_SERVICE = UUID.fromString("0000fe5d-0000-1000-8000-00805f9b34fb")
        /**
         * Largest value sent in one GENI write; the Renesas limit below plays the same role.
         */
        private val GENI_CHARACTERISTIC_MAX_LEN = 20

        private val RENESAS_SERVICE = UUID.fromString("859cfe00-036e-432a-aa28-1a0085b87ba9")
        private val RENESAS_CHARACTERISTIC_MAX_LEN = 180
    }

}
