package com.obnefen.r10k.geni;

import java.io.UnsupportedEncodingException;

/**
 * Builds a telegram.
 * 
 * Notice that lengths are enforced.
 * 
 *
 */
public class GeniBuilder extends GeniBuffering {

	/**
	 * These bytes are always held back from getRoomLeft. reserveReplyRoom can only add to them.
	 */
	private int reservedForReply = 6;

	/**
	 * Create a frame with start delimiter and addresses, but
	 * nothing else. 4 bytes are occupied.
	 */
	public GeniBuilder(int maxLen, byte startDelim, byte sender, byte reciever) {
		super(maxLen);
		// Index 1 is left for the length byte, which is written on close.
		buffer[0] = startDelim;
		buffer[2] = reciever;
		buffer[3] = sender;
		top = 4;
		closed = false;
	}
	
	public GeniBuilder(byte startDelim, byte sender, byte reciever) {
		this(20, startDelim, sender, reciever);
	}

	/**
	 * Build an APDU frame for a single data byte.
	 */
	public GeniBuilder addAPDU(int dataClass, int opSpec, byte data) {
		checkNotClosed();
		ensureCapacityDoubling(3);
		buffer[top++] = (byte) dataClass; // set our data 
		// The operation specifier goes in the top two bits and a length of 1 in the low six.
		buffer[top++] = (byte)((opSpec << 6) | 1);
		buffer[top++] = data;
		return this;
	}


	/**
	 * Build an APDU frame for bytes from another APDU frame.
	 */
	public void addAPDU(GeniAPDU reqApdu) {
		addAPDU(reqApdu.getDataClass(), reqApdu.getOperationSpecifier(), reqApdu.telegram.raw, reqApdu.offset, reqApdu.getDataLength());
		
	}
	
	
	/**
	 * Build an APDU frame for a null terminated string.
	 */
	public GeniBuilder addAPDU(int dataClass, int opSpec, String string) {
		if (string == null) {
			// Null is sent as a single zero byte, the same as an empty string.
			return addAPDU(dataClass, opSpec, new byte[] { 0 });
		} else {
			try {
				byte[] data = string.getBytes("UTF-8");
				byte[] completeData = new byte[data.length + 1];
				System.arraycopy(data, 0, completeData, 0, data.length);
				completeData[data.length] = 0;
				return addAPDU(dataClass, opSpec, completeData);

			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Build an APDU frame for bytes.
	 */
	public GeniBuilder addAPDU(int dataClass, int opSpec, byte[] data) {
		return addAPDU(dataClass, opSpec, data, 0, data.length);
	}

	/**
	 * Adds an APDU to the builder. Length must be between 0 and 63. Length and offset
	 * specifies valid entries in data buffer
	 */
	public GeniBuilder addAPDU(int dataClass, int opSpec, byte[] data, int offset, int length) {
		checkNotClosed();
		// Checked before any capacity is claimed. 63 is the largest value the six length bits can
		// hold.
		checkValidApduDataLength(length);
		ensureCapacityDoubling(2 + length);

		buffer[top++] = (byte) dataClass;

		buffer[top++] = (byte) ((opSpec << 6) | length);

		System.arraycopy(data, offset, buffer, top, length);
		top += length;
		return this;
	}

	/**
	 * Close the current frame. Add length and CRC checksum.
	 */
	@Override
	public GeniBuilder close() {

		if (!closed) {
			calculateAndAppendCRC();
			closed = true;
		}
		return this;
	}

	private void checkValidApduDataLength(int len) {
		if (len > 63)
			throw new IllegalArgumentException("Apdu with length of " + len + " is too large. Data: " + toString());

		if (len < 0) {
			throw new IllegalArgumentException("Apdu with length of " + len + " is negative. Data: " + toString());
		}
	}

	private void calculateAndAppendCRC() {

		// Counts everything after the delimiter and length byte, without the CRC. Receiver, sender
		// and one 3-byte APDU give top 7 and length 5.
		int len = top - 2;

		if (len > 255) {
			throw new IllegalArgumentException("Telegram would getlength field of " + len + " which is too large");
		}
		buffer[1] = (byte) len; // the length specification
	
		// Claims exactly two more bytes, with no doubling.
		ensureCapacityMinimal(2);
		GeniCRC.appendTransmitterCheckValue(buffer, 1, top);
		top += 2;
	}


	/**
	 * Make sure space is left for reply. After this executed give up room for
	 * reply.
	 * 
	 * @param room
	 */
	public void reserveReplyRoom(int room) {
		reservedForReply += room;
	}

	@Override
	public int getRoomLeft() {
		int maxPossible = super.getRoomLeft();
		maxPossible -= reservedForReply;
		return maxPossible;
	}

	public void copyPayloadFrom(GeniTelegram request) {
		int len = request.byteCount();
		
		// With only the header written, this sizes the buffer to len: 4 header bytes, len - 6
		// payload bytes and 2 CRC bytes.
		ensureCapacityMinimal(len - 4); // do not add address and crc
		System.arraycopy(request.raw, 4 /* payload at 4 */, buffer, 4, len - 6);
		// close() then appends the CRC, which brings top back to len.
		top = len - 2;
		
		close();
		
	}

	public boolean isEmpty() {
		// An empty telegram is just the 4 header bytes, plus 2 CRC bytes once it is closed.
		if (closed) return top == 6;		
		else return top == 4;
	}



}
