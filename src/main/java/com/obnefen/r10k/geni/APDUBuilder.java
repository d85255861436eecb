package com.obnefen.r10k.geni;

/**
 * Used for building APDUs for use in geni protocols. Use a new Builder for
 * every apdu you want to construct. If you have more than one apdu don't reuse
 * the same builder.
 * 
 */
public class APDUBuilder {

	/**
	 * top counts the data bytes written. The buffer grows on demand, so top can pass 63 even
	 * though getRoomLeft then goes negative.
	 */
	int top = 0;
	byte[] buffer = new byte[8];

	final int dataClass;
	final int operationSpecifier;

	private int reservedForReply;

	public APDUBuilder(int dataClass, int operationSpecifier) {
		super();
		this.dataClass = dataClass;
		this.operationSpecifier = operationSpecifier;
	}

	public void addByte(byte b) {
		if (top == buffer.length) {
			byte[] b2 = new byte[top * 2];
			System.arraycopy(buffer, 0, b2, 0, top);
			buffer = b2;
		}

		buffer[top++] = b;
	}

	public void addBytes(byte[] xs) {
		int neededSpace = xs.length;
		if (top + neededSpace >= buffer.length) {
			byte[] b2 = new byte[top * 2 + neededSpace];
			System.arraycopy(buffer, 0, b2, 0, top);
			buffer = b2;
		}

		System.arraycopy(xs, 0, buffer, top, neededSpace);
		top += neededSpace;
	}

	/**
	 * The value's width follows the data class: below 7 it takes one byte, 7 to 13 two bytes, and
	 * 14 and up four bytes, high byte first. For example, 0x1234 in class 11 adds 0x12 0x34, but
	 * in class 2 it adds only 0x34.
	 */
	public void addExtendedBytes(long val) {
		if (dataClass < 7) {
			addByte((byte) val);
		} else if (dataClass < 14) {
			addByte((byte) (val >> 8));
			addByte((byte) val);
		} else {
			addByte((byte) (val >> 24));
			addByte((byte) (val >> 16));
			addByte((byte) (val >> 8));
			addByte((byte) val);
		}
	}

	public void writeTo(GeniBuilder b) {
		b.addAPDU(dataClass, operationSpecifier, buffer, 0, top);
	}

	public int getDataClass() {
		return dataClass;
	}

	public int getOperationSpecifier() {
		return operationSpecifier;
	}

	public int getRoomLeft() {
		// 63 is the largest data length an APDU can hold
		return 63 - top - reservedForReply;
	}

	public boolean isEmpty() {
		return top == 0;
	}

	public int getDataLength() {
		return top;
	}

	public byte getDataByte(int i) {
		return buffer[i];
	}

	/**
	 * Reservations add up. Each call lowers getRoomLeft by space.
	 */
	public void reserveReplyRoom(int space) {
		reservedForReply += space;
	}

}
