package com.obnefen.r10k.ldm.impl;

public class BitMathUtils {
	/**
	 * MASKS[i] has the low i+1 bits set, so masks[0] is 0x1, masks[3] is 0xf and masks[63] is all
	 * ones.
	 */
	private static final long[] MASKS = makeBitMasks();

	private static long[] makeBitMasks() {
		long[] masks = new long[64];
		long mask = 0;

		for (int i = 0; i < 64; i++) {
			// Shift then add one bit on each step: 0b1, 0b11, 0b111 and so on.
			mask = (mask << 1) + 1;
			masks[i] = mask;
		}

		// These checks run while the class loads, so a wrong table stops class loading instead of
		// producing bad masks.
		if (masks[0] != 0x0000000000000001) {
			throw new IllegalStateException("Got " + Long.toHexString(masks[0]));
		}
		if (masks[63] != 0xffffffffffffffffL) {
			throw new IllegalStateException("Got " + Long.toHexString(masks[63]));
		}

		return masks;
	}

	/**
	 * Decodes packed BCD bytes (two digits per byte, high nibble first) into a plain long.
	 */
	public static long toLongBCD(byte[] data) {
		long result = 0;
		long tmp = 0;

		for (int i = 0; i < data.length; i++) {
			int hiBCD = (data[i] & 0xf0) >> 4;
			int loBCD = data[i] & 0x0f;

			if ((hiBCD > 9) || (loBCD > 9)) {
				throw new IllegalStateException("BCD decoding error: Non bcd-byte encountered: "
						+ Integer.toHexString(data[i] & 0xff));
			}

			// Two decimal digits are added per byte, high digit first: {0x12, 0x34} gives 1234.
			tmp = tmp * 10 + hiBCD;
			tmp = tmp * 10 + loBCD;

			result = tmp;
		}

		return result;
	}

	/**
	 * Converts input byte array to a long, given the byte array is MSB (big endian). byte[0] is the
	 * MSB in this case.
	 */
	public static long toLong(byte[] data) {
		long result = 0;
		int mask = 0x000000ff;
		int len = data.length;

		for (int i = 0; i < len; i++) {
			// The 0xff mask stops a negative byte from sign-extending. For example, {0x01, 0xff}
			// gives 511. Past eight bytes, the earliest bytes are shifted out.
			result = (result << 8) | (data[i] & mask);
		}

		return result;
	}

	public static void toBytes(long in, byte[] bytes) {
		// Unsigned shift removes negative sign
		for (int i = 0; i < bytes.length; i++) {
			// The last array slot gets the lowest byte, so the layout is big-endian. The array
			// length sets how many bytes are written, and higher bytes are dropped.
			bytes[bytes.length - 1 - i] = (byte) (0xff & in);
			in = in >>> 8;
		}
	}

	/**
	 * maskIdx must be 0 to 63; a negative or larger index throws ArrayIndexOutOfBoundsException.
	 */
	public static long getMask(byte maskIdx) {
		return MASKS[maskIdx];
	}

	/**
	 * Converts an Integer value, holding a 4 byte BCD number to a long
	 */
	public static long bcd2Long(int value) {
		long result = 0;
		long pow10 = 1;

		// 4 bytes, two digits per byte
		for (int i = 0; i < 4 * 2; i++) {
			// The lowest nibble is the ones digit, so 0x1234 gives 1234.
			long digit = value & 0xf;

			if (digit > 9) {
				throw new IllegalStateException("BCD cannot have digits over 9: " + value);
			}

			result += digit * pow10;
			pow10 *= 10;
			value = value >> 4;
		}

		return result;
	}

	/**
	 * Converts a long value, holding a 8 byte BCD number to a long
	 */
	public static long bcd2Long(long value) {
		long result = 0;
		long pow10 = 1;

		// 8 bytes, two digits per byte
		for (int i = 0; i < 8 * 2; i++) {
			long digit = value & 0xf;

			if (digit > 9) {
				throw new IllegalStateException("BCD cannot have digits over 9: " + value);
			}

			result += digit * pow10;
			pow10 *= 10;
			value = value >> 4;
		}

		return result;
	}

}
