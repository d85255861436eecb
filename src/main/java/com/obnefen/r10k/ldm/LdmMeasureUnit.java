package com.obnefen.r10k.ldm;

/**
 * The unit of a measure: its short name as shown next to a value (e.g. "m3/h") and its long name,
 * the physical entity it measures (e.g. "Flow"). A unitless measure has empty names and prints as
 * "()". Two units are equal when both names match.
 */
public class LdmMeasureUnit {

	private final String shortName;
	private final String longName;

	public LdmMeasureUnit(String shortName, String longName) {
		this.shortName = shortName;
		this.longName = longName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LdmMeasureUnit)) {
			return false;
		}
		LdmMeasureUnit other = (LdmMeasureUnit) o;
		return (shortName == null ? other.shortName == null : shortName.equals(other.shortName))
				&& (longName == null ? other.longName == null : longName.equals(other.longName));
	}

	@Override
	public int hashCode() {
		return 31 * (shortName == null ? 0 : shortName.hashCode()) + (longName == null ? 0 : longName.hashCode());
	}

	@Override
	public String toString() {
		return shortName + "(" + longName + ")";
	}
}
