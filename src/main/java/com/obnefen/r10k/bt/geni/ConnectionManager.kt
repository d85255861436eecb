package com.obnefen.r10k.bt.geni

import com.obnefen.r10k.geni.GeniTelegram

import java.io.IOException

/**
 * The intension of the connection management is to handle
 * upper interface for connect - disconnect - send states
 * and functions.
 */
interface ConnectionManager {
    /**
     * activate to provide context to calling interface if needed
     */
    fun activate()

    /**
     * used for connecting phase
     */
    fun connectTo(address: String?)

    /**
     * check for devices near by
     */
    fun discover()

    /**
     * send provided tgm
     */
    @Throws(IOException::class)
    fun send(tgm: GeniTelegram)

    /**
     * to disconnect
     */
    fun closeConnection()

    /**
     * to kill
     */
    fun destroy()
}
