package com.obnefen.r10k.ldm;

/**
 * One allowed value of an option measure: the option's name (e.g. "Active") and the raw value the
 * device uses for it (e.g. 1). Two option values are equal when both name and value match.
 */
public class LdmOptionValue {

	private final String name;
	private final int value;

	public LdmOptionValue(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LdmOptionValue)) {
			return false;
		}
		LdmOptionValue other = (LdmOptionValue) o;
		return value == other.value && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return 31 * value + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
