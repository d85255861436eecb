/*
 * Holds a class 10 object: its address from the superclass, plus a type, a version, a length and
 * the payload bytes. initializeFromApdu fills the header from data bytes 1 to 6 of a reply and
 * copies the payload that follows. writeAsBytes puts the same six-byte header back in front of the
 * payload, and the typed getters read big-endian numbers from the payload. setObjectLength
 * allocates the payload array, so it has to run before any data is copied in.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniAPDU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Class10DataObject extends Class10DataAddress {

	/**
	 * A value of -1 marks a header field that is not yet set; setObjectLength ignores negative
	 * values, so the length stays -1 and the payload stays null until a length of zero or more
	 * arrives.
	 */
	private int objectType = -1;
	private int objectVersion = -1;
	private int objectLength = -1;
	private byte[] objectDataBytes;

	public Class10DataObject(int dataId, int subId) {
		super(dataId, subId);
	}

	public Class10DataObject(Class10DataObject other) {
		super(other.getDataId(), other.getSubId());
		this.setObjectLength(other.getObjectLength());
		this.setObjectType(other.getObjectType());
		this.setObjectVersion(other.getObjectVersion());
		// setObjectLength has just allocated a fresh array if the other object's length was zero
		// or more; otherwise the array stays null and nothing is copied.
		if (this.objectDataBytes != null) {
			System.arraycopy(other.getObjectDataBytes(), 0, this.objectDataBytes, 0,
					this.objectLength);
		}
	}

	public int getObjectType() {
		return objectType;
	}

	public int getObjectVersion() {
		return objectVersion;
	}

	public int getObjectLength() {
		return objectLength;
	}

	public byte[] getObjectDataBytes() {
		return objectDataBytes;
	}

	public void setObjectType(int type) {
		objectType = type;
	}

	public void setObjectVersion(int version) {
		objectVersion = version;
	}

	/**
	 * Each call replaces the payload with a new zero-filled array, dropping any bytes already
	 * stored.
	 */
	public void setObjectLength(int length) {
		if (length >= 0) {
			objectLength = length;
			objectDataBytes = new byte[length];
		}
	}

	public int getLastSubId() {
		if (objectLength > 0) {
			// Integer division; for example, a length of 100 gives (5 + 100) / 52 = 2, so the last
			// sub id is the sub id plus 2.
			return getSubId() + (5 + objectLength) / 52;
		}

		return getSubId();

	}

	// use anyone below this line, do not use setObjectDataBytes directly
	/**
	 * @return a value between 0-255.
	 */
	public int getUINT8(int byteOffset) {
		// Offsets past the end of the payload give 0 rather than an exception, and the getters
		// below behave the same way.
		if (objectDataBytes.length <= byteOffset) {
			return 0;
		}
		return (objectDataBytes[byteOffset] & 0xff);
	}

	/**
	 * @return a value between -128 and 127.
	 */
	public int getSINT8(int byteOffset) {
		if (objectDataBytes.length <= byteOffset) {
			return 0;
		}
		return objectDataBytes[byteOffset];
	}

	/**
	 * @return a value between 0 and 65535.
	 */
	public int getUINT16(int byteOffset) {
		if (objectDataBytes.length <= byteOffset + 1) {
			return 0;
		}
		return ((objectDataBytes[byteOffset] & 0xff) << 8)
				| (objectDataBytes[byteOffset + 1] & 0xff);
	}

	/**
	 * @return a value between -32768 and 32767.
	 */
	public int getSINT16(int byteOffset) {
		if (objectDataBytes.length <= byteOffset + 1) {
			return 0;
		}
		// The high byte is left unmasked so its sign extends; bytes 0xFF 0xFE give -256 | 254 =
		// -2.
		return ((objectDataBytes[byteOffset]) << 8)
				| (objectDataBytes[byteOffset + 1] & 0xff);
	}

	/**
	 * @return a value between 0 and 16777215.
	 */
	public int getUINT24(int byteOffset) {
		if (objectDataBytes.length <= byteOffset + 2) {
			return 0;
		}
		return ((objectDataBytes[byteOffset] & 0xff) << 16)
				| ((objectDataBytes[byteOffset + 1] & 0xff) << 8)
				| (objectDataBytes[byteOffset + 2] & 0xff);
	}

	/**
	 * @return the 32 bits as an int (values above 2147483647 come out negative).
	 */
	public int getUINT32(int byteOffset) {
		if (objectDataBytes.length <= byteOffset + 3) {
			return 0;
		}
		return ((objectDataBytes[byteOffset] & 0xff) << 24)
				| ((objectDataBytes[byteOffset + 1] & 0xff) << 16)
				| ((objectDataBytes[byteOffset + 2] & 0xff) << 8)
				| (objectDataBytes[byteOffset + 3] & 0xff);
	}

	public double getDouble(int byteOffset) {
		if (objectDataBytes.length <= byteOffset + 7) {
			return 0;
		}
		byte[] doubleBytes = new byte[8];
		System.arraycopy(objectDataBytes, byteOffset, doubleBytes, 0,
				doubleBytes.length);
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(doubleBytes).order(
				java.nio.ByteOrder.BIG_ENDIAN);
		return bb.getDouble();
	}

	public float getFloat(int byteOffset) {
		if (byteOffset >= objectDataBytes.length) {
			return 0;
		}
		// With fewer than four bytes left, getUINT32 returns 0, which reads as 0.0f.
		int ubitVal = getUINT32(byteOffset);
		return scaledValueFloat(ubitVal);
	}

	public float scaledValueFloat(int rawValue) {
		return Float.intBitsToFloat(rawValue);
	}

	public long getUINT64(int byteOffset) {
		if (objectDataBytes.length <= byteOffset + 7) {
			return 0;
		}
		byte[] longBytes = new byte[8];
		System.arraycopy(objectDataBytes, byteOffset, longBytes, 0,
				longBytes.length);
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(longBytes).order(
				java.nio.ByteOrder.BIG_ENDIAN);

		return bb.getLong();
	}

	public byte[] writeAsBytes() {
		// The layout is two bytes of type, one of version and three of length, all big-endian,
		// then the payload; a length of 3 gives a 9-byte array.
		byte[] data = new byte[6 + objectLength];
		data[0] = (byte) (objectType >> 8);
		data[1] = (byte) (objectType);
		data[2] = (byte) (objectVersion);

		data[3] = (byte) (objectLength >> 16);
		data[4] = (byte) (objectLength >> 8);
		data[5] = (byte) (objectLength);
		System.arraycopy(objectDataBytes, 0, data, 6, objectLength);
		return data;
	}

	public void initializeFromApdu(GeniAPDU replyApdu) {
		setObjectType(((int) replyApdu.getDataByte(1) & 0xff) << 8
				| (replyApdu.getDataByte(2) & 0xff));
		setObjectVersion((int) replyApdu.getDataByte(3) & 0xff);
		setObjectLength(((int) replyApdu.getDataByte(4) & 0xff) << 16
				| ((int) replyApdu.getDataByte(5) & 0xff) << 8
				| ((int) replyApdu.getDataByte(6) & 0xff));
		if (objectLength > 0) {
			byte[] objectDataBytes = getObjectDataBytes();
			// The payload starts at data byte 7. Copying the smaller of the bytes present and the
			// declared length leaves any missing tail as zeros; for example, a length of 10 with
			// 12 data bytes copies 5.
			int available = replyApdu.getDataLength() - 7;
			int copyLength = available > objectLength ? objectLength : available;
			replyApdu.copyDataBytesTo(objectDataBytes, 7, 0, copyLength);
		}

	}

	public void setObjectDataBytes(byte[] objectDataBytes) {
		this.objectDataBytes = objectDataBytes;
	}

}
