package com.obnefen.r10k.gsc.parser;

import com.obnefen.r10k.ldm.geni.GeniValueAddress;

/**
 * This class is a container for geni data information
 * 
 */
public class GscGeniDataInfo {
	private int dataClass = 0;
	private String id = "";
	private String value = "";
	private byte[] bytes;

	/**
	 * Setting up the default value
	 * 
	 */
	public GscGeniDataInfo() {

	}

	/**
	 * Initialize the data class, id and it's value
	 * 
	 */
	public GscGeniDataInfo(int dataClass, String id, String value) {
		this.dataClass = dataClass;
		this.id = id;

		// Only this constructor trims the value. setValue stores its argument unchanged, and a
		// null value stays null.
		if (value != null) {
			this.value = value.trim();
		} else {
			this.value = value;
		}
	}

	/**
	 * Store a copy of the bytes of the data value
	 * 
	 */
	public void setBytes(byte[] data) {
		// data must not be null. A copy is stored, but getBytes returns that stored array itself,
		// and it is null until setBytes is called.
		bytes = new byte[data.length];
		System.arraycopy(data, 0, bytes, 0, data.length);
	}

	/**
	 * Return the bytes for the value
	 * 
	 * @return byte[]
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Return the Id, which is held as a HEX string
	 * 
	 * @return String
	 */
	public String ToHex() {
		return this.id;
	}

	/**
	 * Convert the Id to decimal
	 * 
	 * @return int
	 */
	public int IdToDecimal() {
		// The id is parsed as hexadecimal, so "1F" gives 31. An empty or non-hex id throws
		// NumberFormatException.
		return Integer.parseInt(this.id, 16);
	}

	/**
	 * Set Data Value
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Return the value
	 * 
	 * @return String
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Convert Value to Integer
	 * 
	 */
	public int ValueToInteger() {
		// The value is parsed as hexadecimal. Anything above 7FFFFFFF, such as "FFFFFFFF", throws
		// NumberFormatException; use ValueToLong for those.
		return Integer.parseInt(value, 16);
	}

	/**
	 * Convert Value to long
	 * 
	 * @return long
	 */
	public long ValueToLong() {
		return Long.parseLong(value, 16);
	}

	/**
	 * Set Id
	 * 
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Return Id
	 * 
	 * @return String
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Set data class
	 * 
	 */
	public void setDataClass(int dataClass) {
		this.dataClass = dataClass;
	}

	/**
	 * Return data class
	 * 
	 * @return int
	 */
	public int getDataClass() {
		return dataClass;
	}

	/**
	 * Return Id with format
	 * 
	 * @return String
	 */
	public String getIdWithFormat() {
		// %2S upper-cases the id and pads it on the left with spaces to width 2. The spaces are
		// then turned into zeros, so "a" becomes "0A". Longer ids are not shortened.
		String formatedId = String.format("%2S", id.toUpperCase());
		formatedId = formatedId.replace(' ', '0');
		return formatedId;
	}

	/**
	 * Return formatted value
	 * 
	 * @return String
	 */
	public String getValueWithFormat() {
		int numberLength = 0;
		// The value is zero-padded on the left to 2, 4 or 8 hex digits for byte lengths 1, 2 or 4.
		// For example, a 2-byte value "1f" becomes "001F". The value must not be longer than that
		// width.
		int byteLength = GeniValueAddress.getByteLength(dataClass);
		String addLength = "";
		if (byteLength == 1) {
			addLength = "00";
		} else if (byteLength == 2) {
			addLength = "0000";
		} else if (byteLength == 4) {
			addLength = "00000000";
		}
		numberLength = addLength.length();
		if (numberLength != value.length()) {
			int substring = numberLength - value.length();
			addLength = addLength.substring(0, substring);
			addLength += value.toUpperCase();
			return addLength;
		}
		return value.toUpperCase();
	}
}
