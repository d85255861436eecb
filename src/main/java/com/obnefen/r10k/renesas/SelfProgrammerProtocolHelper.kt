/*
 * Builds the telegrams of the self-programmer protocol, one factory per command, each returning a
 * closed SelfProgrammerTelegram. Most are built with a length of 5 and only the command type. Some
 * carry two zero bytes for a length of 7, cmdProgram carries a data block and cmdVerifyInit
 * carries a checksum.
 */
package com.obnefen.r10k.renesas

import com.obnefen.r10k.geni.SelfProgrammerBuilder
import com.obnefen.r10k.geni.SelfProgrammerTelegram

object SelfProgrammerProtocolHelper {
    /* ** Self-programmer protocol helper methods ** */
    fun cmdIdRequest(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x1)
    }

    fun cmdStartApp(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x48)
    }

    fun cmdInitSequence(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x3b)
    }

    fun cmdConnect(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x0)
    }

    fun cmdSequence(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x2)
    }

    fun cmdInitClear(): SelfProgrammerTelegram {
        return getInitCommandTelegramWithType(0x3e)
    }

    fun cmdClearBlock(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x40)
    }

    fun cmdNextSequence(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x3c)
    }

    fun cmdInitProgram(): SelfProgrammerTelegram {
        return getInitCommandTelegramWithType(0x3f)
    }

    /**
     * The length is the payload size plus the 5 of a telegram with no payload, so a 256-byte block
     * gives a length of 261.
     */
    fun cmdProgram(data: ByteArray): SelfProgrammerTelegram {
        val builder = SelfProgrammerBuilder(data.size + 5, 0x41)
        builder.addBytes(data, data.size)
        return builder.close().asTelegram()
    }

    fun cmdSetBootBlock(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x42)
    }

    /**
     * Length 11 is 5 plus the six bytes added: two zero bytes, then fileSum least significant byte
     * first. For example, 0x12345678 is added as 0x78, 0x56, 0x34, 0x12.
     */
    fun cmdVerifyInit(fileSum: Int): SelfProgrammerTelegram {
        val builder = SelfProgrammerBuilder(11, 0x45)
        builder.addByte(0x00)
        builder.addByte(0x00)
        builder.addByte((fileSum and 0xFF).toByte())
        builder.addByte(((fileSum shr 8) and 0xFF).toByte())
        builder.addByte(((fileSum shr 16) and 0xFF).toByte())
        builder.addByte(((fileSum shr 24) and 0xFF).toByte())
        return builder.close().asTelegram()
    }

    fun cmdVerify(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x46)
    }

    fun cmdReset(): SelfProgrammerTelegram {
        return getInitCommandTelegramWithType(0x44)
    }

    fun cmdResume(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x4c)
    }

    fun cmdSetApplicationBlock(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x43)
    }

    fun cmdVerifyEnd(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x47)
    }

    fun cmdNull(): SelfProgrammerTelegram {
        return getSimpleCommandTelegramWithType(0x49)
    }

    /**
     * Shared by the commands with no payload; 5 is the same base length that cmdProgram and
     * cmdVerifyInit add their bytes to.
     */
    private fun getSimpleCommandTelegramWithType(cmdType: Byte): SelfProgrammerTelegram {
        return SelfProgrammerBuilder(5, cmdType).close().asTelegram()
    }

    /**
     * Length 7 is 5 plus the two zero bytes added before close.
     */
    private fun getInitCommandTelegramWithType(cmdType: Byte): SelfProgrammerTelegram {
        val builder = SelfProgrammerBuilder(7, cmdType)
        builder.addByte(0x00)
        builder.addByte(0x00)
        return builder.close().asTelegram()
    }

}
