package com.obnefen.r10k.geni;

/**
 * Builds GENI TELEGRAMS for sending back request from the dongle.
 * (i.e. used in the link-layer for bus scanning) Allows for incremental
 * changes to the telegram - you don't need to know the length of the telegram
 * upfront.
 * 
 */
public class DongleLinkBuilder extends GeniBuffering {

	/**
	 * Header layout: byte 0 is the request type (39 unless setRequestTypeByte changes it), and
	 * byte 1 is the length, written at close. Bytes 2 and 3 are zeroed, and the payload starts at
	 * index 4.
	 */
	public DongleLinkBuilder(int initialCapacity) {
		super(initialCapacity);

		buffer[0] = 39;
		buffer[2] = 0;
		buffer[3] = 0;

		top = 4;
		closed = false;
	}

	public DongleLinkBuilder() {
		this(20);
	}

	public void addByte(int b) {
		ensureCapacityDoubling(top + 1);
		buffer[top] = (byte) b;
		top++;
	}

	/**
	 * A null array appends len zero bytes. Otherwise bs.length must equal len, or
	 * IllegalStateException is thrown before anything is written.
	 */
	public void addBytes(byte[] bs, int len) {
		if (bs == null) {
			ensureCapacityDoubling(top + len);
			for (int i = 0; i < len; i++) {
				addByte((byte) 0);
			}
		} else if (bs.length == len) {
			ensureCapacityDoubling(top + len);
			for (int i = 0; i < len; i++) {
				addByte(bs[i]);
			}
		} else {
			throw new IllegalStateException("Illegal length: " + bs.length);
		}
	}

	public void setRequestTypeByte(int b) {
		buffer[0] = (byte) b;
	}

	public void addInt32Bit(int i) {
		checkNotClosed();

		ensureCapacityDoubling(4);

		addByte((byte) ((i >>> 24) & 0xff));
		addByte((byte) ((i >>> 16) & 0xff));
		addByte((byte) ((i >>> 8) & 0xff));
		addByte((byte) (i & 0xff));
	}

	public void addInt16Bit(int i) {
		checkNotClosed();

		ensureCapacityDoubling(2);

		addByte((byte) ((i >>> 8) & 0xff));
		addByte((byte) (i & 0xff));
	}

	@Override
	public DongleLinkBuilder close() {
		// Closing again does nothing, so the length and check bytes are added only once.
		if (!closed) {
			calculateAndAppendCRC();
			closed = true;
		}

		return this;
	}

	private void calculateAndAppendCRC() {

		int length = top - 2; // the length field excludes the first two
								// bytes (start delimiter and length)

		if (length > 255) {
			throw new IllegalArgumentException(
					"Telegram would getlength field of " + length
							+ " which is too large");
		}

		// Example: 4 header bytes plus 10 payload bytes give top 14 and a length byte of 12. The
		// two check bytes then raise top to 16.
		buffer[1] = (byte) length;

		ensureCapacityMinimal(2);
		GeniCRC.appendTransmitterCheckValue(buffer, 1, top);

		top += 2;
	}

	/**
	 * Takes the payload of another telegram, skipping its 4 header bytes and 2 trailing check
	 * bytes. A 16-byte telegram gives top 14 before close. Because close does nothing on a closed
	 * builder, call this only while open, or the length and check bytes will not be recomputed.
	 */
	public void copyPayloadFrom(GeniTelegram tgm) {
		int length = tgm.byteCount();
		ensureCapacityMinimal(length - 4);

		System.arraycopy(tgm.raw, 4, buffer, 4, length - 6);
		top = length - 2;

		close();
	}

	/**
	 * Empty means header only: 4 bytes while open, 6 once the check bytes are appended.
	 */
	public boolean isEmpty() {
		if (closed) {
			return top == 6;
		} else {
			return top == 4;
		}
	}

}
