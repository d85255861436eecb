package com.obnefen.r10k.geni;

/**
 * The Geni telegram check value: a CRC-CCITT (polynomial 0x1021, preset 0xFFFF) over the bytes
 * after the start delimiter, sent complemented and high byte first after the data.
 */
public final class GeniCRC {

	private GeniCRC() {
	}

	private static int calculate(byte[] buffer, int from, int to) {
		int crc = 0xFFFF;
		for (int i = from; i < to; i++) {
			crc ^= (buffer[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return ~crc & 0xFFFF;
	}

	/**
	 * Writes the check value of buffer[from..to) into buffer[to] and buffer[to + 1].
	 */
	public static void appendTransmitterCheckValue(byte[] buffer, int from, int to) {
		int crc = calculate(buffer, from, to);
		buffer[to] = (byte) (crc >>> 8);
		buffer[to + 1] = (byte) crc;
	}

	/**
	 * @return whether checkValue is the check value of buffer[from..to)
	 */
	public static boolean isReceivedCheckValueValid(byte[] buffer, int from, int to, int checkValue) {
		return calculate(buffer, from, to) == (checkValue & 0xFFFF);
	}
}
