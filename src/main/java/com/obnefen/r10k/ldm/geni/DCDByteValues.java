/*
 * Exposes a slice of a shared byte array, starting at a fixed offset, as a sequence of ints read
 * either signed or unsigned.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;

public class DCDByteValues extends DCDValues {

	private final boolean signed;
	private final byte[] bs;
	private final int offset;

	public DCDByteValues(int dcd, byte[] bs, int offset, int dcdLen,
			boolean signed) {
		super(dcd, dcdLen);
		this.bs = bs;
		this.signed = signed;
		this.offset = offset;
	}

	@Override
	public int getDataAt(int i) {
		try {
			// Index i counts from offset; byte 0xF0 reads as -16 when signed and 240 otherwise,
			// and an index past the array logs and returns 0.
			return (signed) ? bs[offset + i] : (bs[offset + i] & 0xFF);
		} catch (IndexOutOfBoundsException e) {
			Log.e("DCDByteValues", "" + e);

			return 0;
		}
	}

	@Override
	public int getSize() {
		return super.getLen();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, e = getLen(); i < e; i++) {
			sb.append(getDataAt(i)).append(" ");
		}
		return sb.toString();
	}

	public boolean isSigned() {
		return signed;
	}

}
