package com.obnefen.r10k.gui.io;

import java.util.HashMap;

/**
 * One answer collected by the CIO setup screens: a key and display value for the summary, and the
 * values (by URI) to write to the pump.
 */
public class CIOData {
	private String key = "";
	private String value = "";
	private final HashMap<String, Float> uriKeyValue = new HashMap<>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public HashMap<String, Float> getUriKeyValue() {
		return uriKeyValue;
	}

	public void setUriKeyValue(String uri, float value) {
		uriKeyValue.put(uri, value);
	}
}
