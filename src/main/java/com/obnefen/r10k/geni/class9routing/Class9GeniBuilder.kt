/*
 * Builds GENI telegrams carrying class 9 routing APDUs. Each one is a four-byte routing header
 * followed by the data field, appended through the base addAPDU as class 9.
 */
package com.obnefen.r10k.geni.class9routing

import com.obnefen.r10k.geni.GeniBuilder

class Class9GeniBuilder(startDelimiter: Byte, src: Byte, dst: Byte) : GeniBuilder(startDelimiter, src, dst)
{
    fun addAPDU(ra : Int, cs: Int, routingClass : Int, routingOpSpecifier : Int, apduDataField : ByteArray )
    {
        val listSize = apduDataField.size

        // The header takes four bytes. With specifier 2 and 5 data bytes, byte 3 packs to 0x85.
        val destinationArray = ByteArray(listSize + 4)
        destinationArray[0] = ra.toByte() //Routing addr
        destinationArray[1] = cs.toByte()
        destinationArray[2] = routingClass.toByte()

        //Operation specifier in the upper two bits, data length in the rest.
        destinationArray[3] = ((routingOpSpecifier shl 6) or listSize).toByte()

        System.arraycopy(apduDataField, 0, destinationArray, 4, listSize)

        addAPDU(9, 0, destinationArray)
    }

    fun addPendingReplyAPDU() {
        // An empty class 9 APDU, which Class9RoutingStatusHandler sends to poll for a pending
        // reply.
        addAPDU(9, 0, ByteArray(0))
    }
}
