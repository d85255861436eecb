package com.obnefen.r10k.bt.geni

import android.util.Log

import com.obnefen.r10k.geni.GeniTelegram

import java.io.IOException

/**
 * - the intension for this class is to serve as a bridge between the R10k application
 * and a serial comm thread
 * - its purpose is to handle all related functionality to connect, disconnect,
 * discover and send.
 */
class DongleConnectionManager(
    private val serialComm: GeniSerialComm) : ConnectionManager {
    /**
     * the repository for state functionality
     */
    private var btThread: GeniSerialCommThread =GeniSerialCommThread(serialComm)

   /**
    * The worker thread starts at construction. As a daemon it does not keep the process alive on
    * its own.
    */
   init{
        btThread.setDaemon(true)
        btThread.start()
    }

    fun setSerialAdapter(serialAdapter: GeniSerialCommAdapter?) {
        btThread.setSerialAdapter(serialAdapter)
    }

    override fun activate() {
        // Registers this manager back with serialComm, the same object the worker thread was built
        // with.
        serialComm.setConnectionManager(this)
    }

    override fun connectTo(address: String?) {
        Log.d("DON","DongleConnectionManager Connect to <<$address>>")
        btThread.connectTo(address)
    }

    @Throws(IOException::class)
    override fun send(tgm: GeniTelegram) {
        btThread.send(tgm)
    }

    override fun closeConnection() {
        btThread.closeBluetoothConnection()
    }

    override fun discover() {
        btThread.discover()
    }

    override fun destroy() {
        btThread.onDestroy()
    }
}
