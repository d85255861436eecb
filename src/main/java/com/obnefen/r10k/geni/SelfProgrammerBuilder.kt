package com.obnefen.r10k.geni

/**
 * Builder class for building self programmer telegrams.
 */
class SelfProgrammerBuilder : GeniBuffering {
    companion object {
        private const val DEFAULT_DELIMITER = 0x72.toByte()
        private const val WRAPPER_DELIMITER = 0x73.toByte()
    }

    private val startDelimiter: Byte

    /**
     * Creates a new telegram builder
     *
     * @param isWrapper Whether the wrapper start delimiter is used
     * @param initialCapacity The initial capacity of the telegram
     * @param cmdType The command type
     */
    constructor(isWrapper: Boolean, initialCapacity: Int, cmdType: Byte) : super(initialCapacity) {
        startDelimiter = if (isWrapper) WRAPPER_DELIMITER else DEFAULT_DELIMITER
        // Index 1 is left for the length byte, which close() fills in, and the payload starts at
        // index 3.
        buffer[0] = startDelimiter
        buffer[2] = cmdType
        top = 3
        closed = false
    }

    constructor(initialCapacity: Int, cmdType: Byte) : this(false, initialCapacity, cmdType)

    fun addByte(b: Byte) {
        ensureCapacityDoubling(1)
        buffer[top] = b
        top += 1
    }

    /**
     * Adds the specified bytes to the telegram, or zero bytes if the key is null
     *
     * @param key A byte array containing the bytes to add
     * @throws IllegalStateException Thrown if the key does not have the expected length
     */
    fun addBytes(key: ByteArray?, len: Int) {
        if (key == null) {
            ensureCapacityDoubling(top + len)
            for (i in 0 until len) {
                addByte(0)
            }
        }
        else {
            if (key.size != len) {
                throw IllegalStateException("Illegal length: " + key.size)
            }
            ensureCapacityDoubling(top + len)
            for (i in 0 until len) {
                addByte(key[i])
            }
        }
    }

    public override fun close(): SelfProgrammerBuilder {
        // The checksum is appended only once, so calling close() again does not add a second
        // checksum.
        if (!closed) {
            calculateAndAppendCRC()
            closed = true
        }
        return this
    }

    override fun asTelegram(): SelfProgrammerTelegram {
        ensureValidity()
        return SelfProgrammerTelegram(buffer, 0, top, false)
    }

    /**
     * Calculates the length of the telegram and the checksum
     */
    private fun calculateAndAppendCRC() {
        // The length byte is top + 1. For example, top 10 gives 11 and a 12-byte telegram once the
        // checksum is added. It must fit in one byte, so at most 255.
        val crcLen: Int = top + 1
        if (crcLen > 255) {
            throw IllegalArgumentException(
                    "Telegram would getlength field of " + crcLen + " which is too large")
        }
        buffer[1] = crcLen.toByte()
        // Room for the two checksum bytes must exist before they are written at top.
        ensureCapacityMinimal(2)
        // The checksum starts at index 1, after the start delimiter.
        GeniCRC.appendTransmitterCheckValue(buffer, 1, top)
        top += 2
    }
}
