/*
 * Connects GeniSerialComm to a BLE gateway driven by BleHandler, so that GENI telegrams flow both
 * ways. setGuiContext has to be called first: it stores the GUI context and BLEUtils and registers
 * a local broadcast receiver, and connectTo, rescanConnect, send and closeConnection skip their
 * BLE work until BLEUtils is set. connectTo looks up an in-range gateway by address, or rescans
 * until one appears, and then starts the connection. The inner receiver turns the handler's
 * broadcasts into state changes and incoming telegrams for serialComm, and send forwards telegrams
 * only while the state is CONNECTED.
 */
package com.obnefen.r10k.bt.geni

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.soldarel.blehandler.BleHandler
import com.soldarel.blehandler.GFBGateway
import com.obnefen.r10k.Log
import com.obnefen.r10k.bt.BLEUtils
import com.obnefen.r10k.bt.BTSTATE
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext

class BLEDongleConnectionManager(
    private val serialComm: GeniSerialComm
) : ConnectionManager {
    /**
     * Created with the manager but registered only in setGuiContext; as an inner class it reads
     * and changes this manager's flags and state.
     */
    private val receiver = BLEReceiver()
    private lateinit var guiContext: GuiContext
    private lateinit var dongleDevice: BleHandler
    private lateinit var mGeniBleUtils: BLEUtils
    /**
     * Bound to the main looper, so every delayed callback below runs on the UI thread whichever
     * thread posted it.
     */
    private var handler = Handler(Looper.getMainLooper())
    private var state = BTSTATE.IDLE
    /**
     * Set by connectTo and cleared by a disconnect broadcast; while false, onReceive ignores every
     * broadcast.
     */
    private var isActive = false

    /**
     * Calling it again does not add a second registration, because the receiver keeps its own
     * isRegistered flag.
     */
    fun setGuiContext(guiContext: GuiContext, bleUtils: BLEUtils) {
        this.guiContext = guiContext
        mGeniBleUtils = bleUtils
        receiver.registerReceiver(guiContext.context)
    }

    override fun discover() {
    }

    /**
     * Only links serialComm back to this manager; no connection is started here.
     */
    override fun activate() {
        serialComm.setConnectionManager(this)
    }

    /**
     * True from the moment connectTo asks for a connection until the delayed check in
     * handleBLEConnect clears it; it decides whether a connect broadcast counts as requested.
     */
    private var isConnecting = false

    inner class BLEReceiver : BroadcastReceiver() {
        private var isRegistered = false
        internal fun registerReceiver(context: Context) {
            if (isRegistered) {
                return
            }
            // The filter lists six actions; they are delivered through LocalBroadcastManager, so
            // only broadcasts sent inside this app arrive.
            val intentFilter = IntentFilter("com.soldarel.bnp.blehandler.action.didConnectToGFBGateway")
            intentFilter.addAction("com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral")
            intentFilter.addAction("com.soldarel.bnp.blehandler.action.didDisconnectGFPeripheral")
            intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateRSSIForGFPeripheral")
            intentFilter.addAction("com.soldarel.bnp.blehandler.action.didUpdateDeviceInfoForGFPeripheral")
            intentFilter.addAction("com.soldarel.bnp.blehandler.action.errorDidOccur")
            LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter)
            isRegistered = true
        }

        /**
         * Resetting isRegistered lets a later setGuiContext register again; the catch only logs.
         */
        internal fun unregisterReceiver() {
            try {
                if (isRegistered && ::guiContext.isInitialized) {
                    LocalBroadcastManager.getInstance(guiContext.context).unregisterReceiver(this)
                    isRegistered = false
                }
            }catch (e:UninitializedPropertyAccessException)
            {
                Log.d("unregisterReceiver:",e.message.toString())
            }
        }

        /**
         * Each case hands off to a handler method; RSSI updates and unknown actions are dropped.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (!isActive) return
            when (intent.action) {
                "com.soldarel.bnp.blehandler.action.didConnectToGFBDevice" -> {
                    handleBLEConnect()
                }

                "com.soldarel.bnp.blehandler.action.didConnectToGFBGateway" -> {
                    handleBLEConnect()

                }

                "com.soldarel.bnp.blehandler.action.pairingStateChanged" -> {
                    handlePairingState()

                }

                "com.soldarel.bnp.blehandler.action.didReceiveDataFromGFPeripheral" -> {
                    handleBLEData(intent)

                }

                "com.soldarel.bnp.blehandler.action.errorDidOccur" -> {
                    handleBLEError(intent)

                }

                "com.soldarel.bnp.blehandler.action.didDisconnectGFPeripheral" -> {
                     handleBLEDisconnect()

                }

                "com.soldarel.bnp.blehandler.action.didUpdateDeviceInfoForGFPeripheral" -> {
                    handleBLEInfo()

                }

                "com.soldarel.bnp.blehandler.action.didUpdateRSSIForGFPeripheral" -> {

                }
                else -> {
                }
            }
        }

        private fun handlePairingState() {
            Log.d("DON", "Pairing state changed")
        }

        /**
         * For an unrequested connection (isConnecting false), any connected gateway is
         * disconnected after 2000 ms. For a requested one, device info is requested after 100 ms,
         * and its broadcast reaches handleBLEInfo and sets CONNECTED. At 1000 ms isConnecting is
         * cleared if a gateway is still connected.
         */
        private fun handleBLEConnect() {
            if (!isConnecting) {
                handler.postDelayed({
                    if (::mGeniBleUtils.isInitialized) {
                        if (mGeniBleUtils.getBleHandler(guiContext).connectedGFBGateway != null) {
                            mGeniBleUtils.getBleHandler(guiContext).disconnectGFPeripheral()
                        }
                    }
                }, BLE_DISCONNECT_DELAY)
            } else {
                handler.postDelayed({
                    if (::mGeniBleUtils.isInitialized) {
                        if (mGeniBleUtils.getBleHandler(guiContext).connectedGFBGateway != null) {
                            mGeniBleUtils.getBleHandler(guiContext).updateDeviceInfoForGFPeripheral()
                        }
                    }
                }, UPDATE_DEVICE_INFO_DELAY)
                handler.postDelayed({
                    if (::mGeniBleUtils.isInitialized) {
                        if (mGeniBleUtils.getBleHandler(guiContext) != null && mGeniBleUtils.getBleHandler(guiContext).connectedGFBGateway != null) {
                            isConnecting = false
                        }
                    }
                }, UPDATE_CONNECTION_DELAY)
            }
        }

        /**
         * The raw bytes of the GENITgm extra are wrapped in a GeniTelegram and passed inward to
         * serialComm.
         */
        private fun handleBLEData(intent: Intent) {
            val genitgm = intent.getByteArrayExtra("com.soldarel.bnp.blehandler.extra.GENITgm")
            val geniTelegram = GeniTelegram(genitgm)
            serialComm.incoming(geniTelegram)
        }

        private fun handleBLEError(intent: Intent) {
            val errorCode = intent.getSerializableExtra("com.soldarel.bnp.blehandler.extra.errorCode") as BleHandler.ErrorCode

            // Only connect failures are acted on: a half-open gateway is disconnected and the
            // failure is reported; any other error code is ignored.
            if (errorCode == BleHandler.ErrorCode.errorConnectingToGFPeripheral) {
                if (::mGeniBleUtils.isInitialized) {
                    if (mGeniBleUtils.getBleHandler(guiContext).connectedGFBGateway != null) {
                        mGeniBleUtils.getBleHandler(guiContext).disconnectGFPeripheral()
                    }
                }
                setState(BTSTATE.CONNECTING_FAILED)
            }
        }

        /**
         * Clearing isActive drops all later broadcasts until the next connectTo.
         */
        private fun handleBLEDisconnect() {
            setState(BTSTATE.IDLE)
            isActive = false

        }

        /**
         * A device-info update is the signal that the connection is complete, and only after it
         * will send let telegrams through.
         */
        private fun handleBLEInfo() {
            setState(BTSTATE.CONNECTED)
        }
    }

    override fun connectTo(address: String?) {
        Log.d("DON", "BLEDongleConnectionManager Connect to <<$address>>")
        try {
            // Both null and the literal text "null", in any letter case, are ignored.
            if (address != null && !address.equals("null", ignoreCase = true)) {
                if (::mGeniBleUtils.isInitialized) {
                    isActive = true
                    // Only a gateway that matches the address and is not out of range is accepted.
                    val gfbGateway =
                        mGeniBleUtils.getBleHandler(guiContext)
                            .gfbGatewayList.find { gfb ->
                                gfb.getGFBGateway().getAddress() == address && !gfb.isOutOfRange
                            }
                    if (gfbGateway != null && gfbGateway.gfbGateway != null) {
                        // Scanning is stopped before the connection attempt.
                        BLEScanner.getInstance(guiContext.context).stopScan(guiContext)
                        val theBleGateway = gfbGateway
                        isConnecting = true
                        setState(BTSTATE.CONNECTING)
                        dongleDevice =
                            mGeniBleUtils.getBleHandler(guiContext)
                        dongleDevice.connectToGFBGateway(theBleGateway)
                    } else {
                        // Gateway not known yet: scan again shortly
                        Handler(Looper.myLooper()!!).postDelayed(
                            {
                                rescanConnect(address)
                            }, 500
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("DON", "file to connect dongle :" + e.message)
        }
    }

    /**
     * The scan keeps running through list updates that lack the address. The first matching
     * in-range gateway stops the scan and is connected the same way connectTo does it.
     */
    fun rescanConnect(address: String?) {
        if (::mGeniBleUtils.isInitialized) {
            BLEScanner.getInstance(guiContext.context).startScan(object : BLEScanListener {
                override fun onDongleListUpdate(dongleList: ArrayList<GFBGateway>) {
                    val gfbGateway = dongleList.find { gfb ->
                        gfb.gfbGateway.address == address && !gfb.isOutOfRange
                    }
                    if (gfbGateway == null) return
                    BLEScanner.getInstance(guiContext.context).stopScan(guiContext)
                    val theBleGateway = gfbGateway
                    isConnecting = true
                    setState(BTSTATE.CONNECTING)
                    dongleDevice = mGeniBleUtils.getBleHandler(guiContext)
                    dongleDevice.connectToGFBGateway(theBleGateway)
                }
            }, guiContext)
        }
    }

    /**
     * Telegrams sent while not CONNECTED are silently dropped. Otherwise serialComm sees the
     * telegram as outgoing before its bytes go to the peripheral.
     */
    override fun send(tgm: GeniTelegram) {
        if (state == BTSTATE.CONNECTED) {
            serialComm.outgoing(tgm)
            if(::mGeniBleUtils.isInitialized) {
                if (mGeniBleUtils.getBleHandler(guiContext) != null) {
                    mGeniBleUtils.getBleHandler(guiContext).sendGENIToGFPeripheral(tgm.bytes, false)
                }
            }
        }
    }

    /**
     * isConnecting is always cleared, so a connect broadcast that arrives later is treated as
     * unrequested and disconnected after 2000 ms.
     */
    override fun closeConnection() {
        if (!isConnecting) {
            handler.postDelayed({
                if(::mGeniBleUtils.isInitialized) {
                    if (mGeniBleUtils.getBleHandler(guiContext) != null && ::dongleDevice.isInitialized) {
                        dongleDevice.disconnectGFPeripheral()
                    }
                }
            }, BLE_CLOSE_CONNECTION_DELAY)
        }
        isConnecting = false
    }

    override fun destroy() {
        receiver.unregisterReceiver()
    }

    /**
     * Each change is stored, set on serialComm and also passed to it as an incoming event.
     */
    private fun setState(theState: BTSTATE) {
        state = theState
        serialComm.setState(state)
        serialComm.incoming(state)
    }

    /**
     * Delays are in milliseconds. For example, on a requested connect, device info is asked for at
     * 100 ms and isConnecting is cleared at 1000 ms.
     */
    companion object {
        private const val BLE_DISCONNECT_DELAY: Long = 2000
        private const val BLE_CLOSE_CONNECTION_DELAY: Long = 1000
        private const val UPDATE_CONNECTION_DELAY: Long = 1000
        private const val UPDATE_DEVICE_INFO_DELAY: Long = 100
    }
}
