/*
 * Gives read access to one APDU inside a GENI telegram without copying: an instance keeps the
 * telegram and the offset of the APDU's first byte, and each getter reads telegram.raw relative to
 * it. parseTelegram walks a telegram and creates one view per APDU; parseAllInfo and
 * parseBigDataInfo step through the data by GeniInfo.getInfoLength; writeTo copies the APDU into a
 * GeniBuilder. Byte 0 is the data class, byte 1 packs two code bits with a 6-bit data length, and
 * data starts at byte 2.
 */
package com.obnefen.r10k.geni;

import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an APDU (and its data) so its easy to navigate it, get fields, etc.
 * Every GeniTelegram contains one or more apdu's.
 * 
 */
public class GeniAPDU {

	public static final int ACK_OPERATION_ILLEGAL = 0x03;
	public static final int ACK_DATA_ITEM_ID_UNKNOWN = 0x02;
	public static final int ACK_DATA_CLASS_UNKNOWN = 0x01;
	public static final int ACK_OK = 0x00;

	/**
	 * Class 10 acknowledge codes come from the first data byte, via getAcknowledgeCodeForClass10,
	 * not from the second header byte.
	 */
	public static final int CLASS10_ACK_OPERATION_FAILED = 0x04;
	public static final int CLASS10_ACK_BUSY = 0x02;
	public static final int CLASS10_ACK_OK = 0x00;

	public static final int DC_PROTOCOL = 0x00;
	public static final int DC_BUS_DATA = 0x01;
	public static final int DC_MEASURED = 0x02;
	public static final int DC_COMMANDS = 0x03;
	public static final int DC_CONFIGURATION = 0x04;
	public static final int DC_REFERENCE = 0x05;
	public static final int DC_ASCII_STRING = 0x07;
	public static final int DC_MEMORY_BLOCK = 0x08;
	public static final int DC_EMBEDDED_PDU = 0x09;
	public static final int DC_DATA_OBJECT = 0x0A;

	// 16 and 32 bit data classes
	public static final int DC_16BIT_MEASURED = 0x0B;
	public static final int DC_16BIT_CONFIGURATION = 0x0C;
	public static final int DC_16BIT_REFERENCE = 0x0D;
	public static final int DC_32BIT_MEASURED = 0x0E;
	public static final int DC_32BIT_CONFIGURATION = 0x0F;
	public static final int DC_32BIT_REFERENCE = 0x10;

	public static final int OS_GET = 0x00;
	public static final int OS_SET = 0x02;
	public static final int OS_INFO = 0x03;

	public static final String STRING_ENCODING = "UTF-8";

	final GeniTelegram telegram;
	final int offset;

	public GeniAPDU(GeniTelegram tgm, int ix) {
		telegram = tgm;
		offset = ix;
	}

	/**
	 * Returns the whole telegram's raw array, not only this APDU's data, so indexes into it must
	 * include the APDU offset.
	 */
	public byte[] getDataBytes() {
		return this.telegram.raw;
	}

	public int getDataClass() {
		return telegram.raw[offset] & 0xff;
	}

	public int getOperationSpecifier() {
		// Top two bits of the second byte; 0xC5 gives 3, which is OS_INFO.
		return (telegram.raw[offset + 1] >> 6) & 0x3;
	}

	public int getAcknowledgeCode() {
		return (telegram.raw[offset + 1] >> 6) & 0x3;
	}

	public int getAcknowledgeCodeForClass10() {
		return telegram.raw[offset + 2] & 0xff;
	}

	public int getDataLength() {
		// Low six bits, so data is 0 to 63 bytes; 0xC5 gives 5 and an APDU length of 7.
		return telegram.raw[offset + 1] & 0x3f;
	}

	public int getAPDULength() {
		return 2 + getDataLength();
	}

	public int getDataOffset(int ix) {
		return offset + 2 + ix;
	}

	public void copyAllBytesTo(byte[] dst) {
		int dataLen = getDataLength();
		System.arraycopy(telegram.raw, offset + 2, dst, 0, dataLen);
	}

	public void copyDataBytesTo(byte[] dst, int offsetSrc, int offsetDst,
			int len) {
		// Exceptions such as bad bounds are logged and not rethrown, so a failed copy looks like a
		// successful one to the caller.
		try {
			System.arraycopy(telegram.raw, offset + 2 + offsetSrc, dst,
					offsetDst, len);
		} catch (Exception e) {
			Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
			Log.e("Exception", "Exception : " + e.getMessage());
		}

	}

	public byte getDataByte(int ix) {

		// The bound is the telegram array, not this APDU's data length, so reading past the data
		// returns following telegram bytes; only past the array end does it return 0.
		if (telegram.raw.length > getDataOffset(ix)) {
			return telegram.raw[getDataOffset(ix)];
		}

		return 0x0;
	}

	public List<GeniInfoUnit> parseAllInfo() {
		List<GeniInfoUnit> infos = new ArrayList<GeniInfoUnit>();
		int offset = 0;

		while (offset < getDataLength()) {
			int infoLenth = GeniInfo.getInfoLength(this, offset);

			// A one-byte info adds null so each list index still lines up with one info in the
			// data.
			if (infoLenth == 1) {
				infos.add(null);

			} else {
				infos.add(parseInfo(offset));
			}

			offset += infoLenth;
		}

		return infos;
	}

	public List<GeniBigDataInfo> parseBigDataInfo() {
		List<GeniBigDataInfo> infos = new ArrayList<GeniBigDataInfo>();
		int offset = 0;

		while (offset < getDataLength()) {
			int infoLenth = GeniInfo.getInfoLength(this, offset);

			if (infoLenth == 1) {
				infos.add(parseBigDataInfo(offset, 1));
			} else {
				infos.add(parseBigDataInfo(offset, 4));
			}

			offset += infoLenth;
		}

		return infos;
	}

	private GeniBigDataInfo parseBigDataInfo(int offset, int type) {

		GeniBigDataInfo bigDataInfo = new GeniBigDataInfo();

		bigDataInfo.setFirstByte(this.getDataByte(offset) & 0xFF);
		if (type == 4) {
			bigDataInfo.setSecondByte(this.getDataByte(offset + 1) & 0xFF);
			bigDataInfo.setThirdByte(this.getDataByte(offset + 2) & 0xFF);
			bigDataInfo.setFourthByte(this.getDataByte(offset + 3) & 0xFF);
		}

		return bigDataInfo;
	}

	private GeniInfoUnit parseInfo(int offset) {
		final int h = getDataByte(offset) & 0xff;
		final int sif = h & 3;
		// Bit 1 of sif must be set; otherwise the info cannot be read here and an exception is
		// thrown.
		if ((sif & 2) != 2) {
			throw new IllegalStateException("sif=" + sif);
		}

		final byte lengthAndIndex = getDataByte(offset + 1);
		final int unitIndex = lengthAndIndex & 0x7f;
		final boolean negative = (lengthAndIndex & 0x80) != 0;
		final boolean auvHighPriority = (h & 32) != 0;

		// With sif bit 0 set, bytes 2 and 3 form a big-endian value: 0x01 0x2C gives 300, or -300
		// when byte 1 has its top bit set.
		if ((sif & 1) != 0) {

			final int nextByte = (getDataByte(offset + 2) & 0xff) << 8;

			final int lastByte = getDataByte(offset + 3) & 0xff;

			final int numericValue = (nextByte | lastByte);

			return new GeniInfoUnit(unitIndex, auvHighPriority, negative ? -numericValue : numericValue);

		} else {
			final int currentValue = getDataByte(offset + 2) & 0xff;
			final int rangeValue = getDataByte(offset + 3) & 0xff;

			// Otherwise byte 2 is the current value and byte 3 the range; a zero range returns
			// GeniInfoUnit.INVALID.
			if (rangeValue != 0) {
				final int cv = negative ? -currentValue : currentValue;
				return new GeniInfoUnit(unitIndex, auvHighPriority, cv, rangeValue);

			} else {

				Log.d("GeniAPDU", "Got a range of 0 and unitIndex "
						+ unitIndex + " - not making scaled info");
				return GeniInfoUnit.INVALID;
			}
		}

	}

	protected static List<GeniAPDU> parseTelegram(GeniTelegram tgm) {
		List<GeniAPDU> apdus = new ArrayList<GeniAPDU>();

		int byteCount = tgm.getLength() + 2;

		// The scan runs from index 4 up to getLength() + 2.
		int ix = 4; // points to the first apdu byte
		while (ix < byteCount) {

			// A byte with its top bit set is skipped alone rather than read as an APDU header.
			if ((tgm.getByteAt(ix) & 0x80) != 0) {
				ix++;
				continue;
			}

			GeniAPDU apdu = new GeniAPDU(tgm, ix);
			apdus.add(apdu);

			// Advances by 2 plus the data length, so a second byte of 0x05 moves 7 bytes on.
			ix += apdu.getAPDULength();
		}

		return apdus;
	}

	private void hex(byte b, StringBuilder sb) {
		String s = Integer.toHexString(b & 0xff);
		if (s.length() < 2) {
			sb.append('0');
		}

		sb.append(s.toUpperCase());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		try {

			sb.append("apdu-");

			switch (this.getOperationSpecifier()) {
				case OS_GET:
					sb.append("get");
					break;
				case OS_SET:
					sb.append("set");
					break;
				case OS_INFO:
					sb.append("info");
					break;
				default:
					sb.append("ERR");
					break;
			}

			sb.append(" C=").append(this.getDataClass()).append(": ");

			for (int i = 0; i < this.getDataLength(); i++) {
				hex(this.getDataByte(i), sb);
				if ((i + 1) % 16 == 0) {
					sb.append('\n');
				} else {
					sb.append(' ');
				}
			}

			// Drops the separator after the last byte; with no data it drops the space after the
			// colon.
			sb.deleteCharAt(sb.length() - 1); // trailing space
		}catch (Exception e){
			sb.append("[TOSTRING ERROR]");
		}

		return sb.toString();
	}

	/**
	 * Get the value at this index as a 32 bit unsigned integer represented as a
	 * long. For 16 bit data classes index 0 returns the first two bytes and 1
	 * returns the third and fourth, while for 32 bit data classes index 0
	 * returns the whole first four bytes.
	 * 
	 * @param apdu
	 * @param index
	 * @return this index of data parsed as a 32 bit unsigned number. It is
	 *         represented by a long since Java does not have unsigned types.
	 */
	public long getExtendedValueAtIndex(GeniAPDU apdu, int index) {
		// Classes below DC_32BIT_MEASURED use 2 bytes per index, others 4; index 1 in a 16-bit
		// class reads data bytes 2 and 3, so 0x00 0x0A there gives 10.
		int stride = this.getDataClass() < DC_32BIT_MEASURED ? 2 : 4;
		index *= stride;
		long value = ((0xff & apdu.getDataByte(index)) << 8)
				| (0xff & apdu.getDataByte(index + 1));
		if (stride == 4) {
			value = (value << 8) | (0xff & apdu.getDataByte(index + 2));
			value = (value << 8) | (0xff & apdu.getDataByte(index + 3));
		}

		// The mask keeps the result within 0 to 4294967295; four 0xFF bytes give 4294967295.
		return value & 0xffffffffL;
	}

	public void writeTo(GeniBuilder builder) {

		builder.addAPDU(getDataClass(), getOperationSpecifier(),
				telegram.raw, offset + 2, getDataLength());

	}

}
