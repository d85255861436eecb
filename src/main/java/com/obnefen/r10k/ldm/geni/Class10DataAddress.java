/*
 * Packs a data id and a sub id into one int key and unpacks them with masks; equality and hashing
 * use only that key, so instances work as map keys.
 */
package com.obnefen.r10k.ldm.geni;

public class Class10DataAddress {
	protected final int key;

	public Class10DataAddress(int dataId, int subId) {
		// The data id goes in bits 16 and up and the sub id in the low 16 bits; for example, data
		// id 84 and sub id 3 give key 0x540003.
		this.key = (((dataId << 16) | subId));
	}

	/**
	 * @returns a (unsigned byte) value between 0,255
	 */
	public final int getDataId() {
		return (key >> 16) & 0xff;
	}

	/**
	 * @returns a (unsigned 16 bit) value between 0,65535
	 */
	public final int getSubId() {
		return (key & 0xffff);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + key;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Class10DataAddress))
			return false;

		Class10DataAddress other = (Class10DataAddress) obj;

		return (this.key == other.key);

	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Class10DataAddress [dataId=");
		builder.append(getDataId());
		builder.append(", subId=");
		builder.append(getSubId());
		builder.append("]");
		return builder.toString();
	}
}
