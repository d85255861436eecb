/*
 * Reads a GENI telegram as a self programmer telegram, with the length at byte 1 and the type at
 * byte 2. Some types are further told apart by bytes 9 to 13. applyWrapper nests the whole
 * telegram inside a new wrapper-delimited telegram and carries isLargeDelay across.
 */
package com.obnefen.r10k.geni

/**
 * Represents a Self Programmer telegram which is a GENI telegram.
 */
class SelfProgrammerTelegram(data: ByteArray, off: Int, length: Int, copy: Boolean) : GeniTelegram(data, off, length, copy) {
    var isLargeDelay = true

    constructor(data: ByteArray) : this(data, 0, data.size, true) {}

    val type: Byte
        get() = raw[2]

    private val dataLength: Int
        get() = raw[1].toInt() and 0xFF

    val isIDTelegram: Boolean
        get() = dataLength > 32 && type == 0xAA.toByte() && getByteAt(13) == 0x80.toByte() && getByteAt(9) == 0xAF.toByte() && getByteAt(10) == 0xAF.toByte() && getByteAt(11) == 0xAF.toByte() && getByteAt(12) == 0xAF.toByte()

    /**
     * Both checks need length above 32 and the same type. An ID telegram has all four bytes at
     * 0xAF; a sequence telegram has any of them differ. They never both hold.
     */
    val isSequenceTelegram: Boolean
        get() = dataLength > 32 && type == 0xAA.toByte() && (getByteAt(9) != 0xAF.toByte() || getByteAt(10) != 0xAF.toByte() || getByteAt(11) != 0xAF.toByte() || getByteAt(12) != 0xAF.toByte())

    val isProcessTelegram: Boolean
        get() = dataLength == 4 && type == 0x60.toByte()

    fun applyWrapper(sequenceNo: Byte): SelfProgrammerTelegram {
        // The capacity is 3 header bytes, 1 zero byte, the bytes themselves and 2 CRC bytes, so a
        // 10-byte telegram gives 16.
        val builder = SelfProgrammerBuilder(true, bytes.size + 6, sequenceNo)
        builder.addByte(0x00.toByte())
        builder.addBytes(bytes, bytes.size)
        val wrappedTgm = builder.close().asTelegram()
        wrappedTgm.isLargeDelay = isLargeDelay
        return wrappedTgm
    }
}
