/*
 * Reads a bit field out of a number during evaluation and writes a value back into that field for
 * the inverse. The constructor takes a from/to pair. The from value is the shift and to minus from
 * is the field width, so (4,8) selects a field that starts at bit 4 and is four bits wide. Reading
 * shifts right and masks. Writing shifts left and merges under the same shifted mask.
 */
package com.obnefen.r10k.ldm.impl.expr;

import com.obnefen.r10k.ldm.impl.BitMathUtils;

public class BitExpr extends LdmExpression {

	private final byte bitShiftRight;
	private final byte bitLen;

	public BitExpr(int[] intList) {
		if (intList.length != 2) {
			throw new IllegalStateException("Must get 2 params");
		}

		int from = intList[0];
		int to = intList[1];

		bitShiftRight = (byte) from;

		int len = to - from;

		// Widths from 0 to 63 are accepted, while a reversed pair such as from 8, to 4 throws
		// here.
		if (len < 0 || len > 63) {
			throw new IllegalStateException("Bit string error parsing from=" + from + " to=" + to);
		}

		bitLen = (byte) len;
	}

	@Override
	public Object eval(final Object input, EvalContext evalContext) {
		if (input instanceof Long) {
			return maskLongValue((Long) input);
		}
		if (input instanceof Integer) {
			return maskIntValue((Integer) input);
		}
		if (input instanceof Byte) {
			return maskByteValue(((Byte) input));
		}

		throw new IllegalStateException("Cannot handle input " + input);
	}

	@Override
	public void evalInverse(byte[] tmpBytes, byte[] bs) {

		// Writes the value of tmpBytes into the bit field, keeping the other bits of bs.
		long tmpLong = BitMathUtils.toLong(tmpBytes);
		long bsLong = BitMathUtils.toLong(bs);

		// With a shift of 4, a written value of 5 becomes 0x50; only bits under the shifted mask
		// take the new value, and all others keep their value from bsLong.
		long shifted = tmpLong << getBitShiftRight();
		long shiftedMask = getMask() << getBitShiftRight();

		BitMathUtils.toBytes(shifted & shiftedMask | bsLong & ~shiftedMask, bs);
	}

	private long getMask() {
		return BitMathUtils.getMask(bitLen);
	}

	private byte getBitShiftRight() {
		return bitShiftRight;
	}

	private byte maskByteValue(final byte data) {
		// Masking the byte with 0xFF before the unsigned shift stops sign extension, so 0x80
		// shifts as 128 and not as a negative int.
		return (byte) (((data & 0xFF) >>> getBitShiftRight()) & (int) getMask());
	}

	private int maskIntValue(int val) {
		return (val >>> getBitShiftRight()) & (int) getMask();
	}

	private long maskLongValue(long val) {
		return (val >>> getBitShiftRight()) & getMask();
	}

	@Override
	public void appendToString(StringBuilder sb) {
		sb.append("/Bit(")
				.append(bitShiftRight)
				.append(",")
				.append((bitShiftRight + bitLen))
				.append(")");
	}

	@Override
	public String toString() {
		return "Bit(" + bitShiftRight + "," + (bitShiftRight + bitLen) + ")";
	}

}
