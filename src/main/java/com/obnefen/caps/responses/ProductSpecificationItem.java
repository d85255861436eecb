/*
 * Keeps one key and value pair, serializable so it can be passed on with its group.
 */
package com.obnefen.caps.responses;

import java.io.Serializable;

/**
 * One key and value of a {@link ProductSpecificationGroup}.
 */
public class ProductSpecificationItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String key;
	private final String value;

	public ProductSpecificationItem(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString()
	{
		// Indented by two tabs with the value in single quotes: key Power and value 1 kW print as
		// Power: '1 kW'.
		return "\t\t" + key + ": '" + value + "'";
	}
}
