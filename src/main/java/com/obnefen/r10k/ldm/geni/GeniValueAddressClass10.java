package com.obnefen.r10k.ldm.geni;

/**
 * Address of a class 10 data object: the data id plus the sub id that selects one object of that
 * id. Written objects also carry the object's type, version and data length, which the set
 * telegram sends in its header. Equality and hash include the sub id, so mappings registered for
 * one sub id are found only through an address with that sub id.
 */
public class GeniValueAddressClass10 extends GeniValueAddress {

	private final int subId;
	private final int typeValue;
	private final int versionValue;
	private final int lengthValue;

	public GeniValueAddressClass10(byte dataClass, byte dataId, int subId) {
		this(dataClass, dataId, subId, 0, 0, 0);
	}

	public GeniValueAddressClass10(byte dataClass, byte dataId, int subId, int typeValue, int versionValue,
			int lengthValue) {
		super(dataClass, dataId);
		this.subId = subId;
		this.typeValue = typeValue;
		this.versionValue = versionValue;
		this.lengthValue = lengthValue;
	}

	public int getFirstSubId() {
		return subId;
	}

	public int getTypeValue() {
		return typeValue;
	}

	public int getVersionValue() {
		return versionValue;
	}

	public int getLengthValue() {
		return lengthValue;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + subId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GeniValueAddressClass10)) {
			return false;
		}
		return super.equals(o) && subId == ((GeniValueAddressClass10) o).subId;
	}

	@Override
	public String toString() {
		// Same form as the mapping id, e.g. "10/5:3" for id 5, sub id 3.
		return (0xff & this.dataClass) + "/" + (0xff & this.dataId) + ":" + subId;
	}
}
