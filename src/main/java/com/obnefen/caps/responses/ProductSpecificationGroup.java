/*
 * A named, Serializable group of ProductSpecificationItem entries built up through addItem.
 */
package com.obnefen.caps.responses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductSpecificationGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	private List<ProductSpecificationItem> items = new ArrayList<ProductSpecificationItem>();

	public ProductSpecificationGroup(String name)
	{
		// Drops one trailing colon, so "Motor:" becomes "Motor" and "Motor::" becomes "Motor:". A
		// null name throws NullPointerException.
		if (name.endsWith(":"))
			this.name = name.substring(0, name.length() - 1);
		else
			this.name = name;
	}

	public void addItem(String key, String value)
	{
		// Items keep insertion order, and duplicate keys are kept as separate entries.
		getItems().add(new ProductSpecificationItem(key, value));
	}

	public String getName()
	{
		return name;
	}

	public List<ProductSpecificationItem> getItems()
	{
		return items;
	}

	@Override
	public String toString()
	{
		String s = "\tName: '" + name + "'";
		for (ProductSpecificationItem i : items)
		{
			// Each item is followed by a newline, but nothing separates the name from the first
			// item.
			s = s.concat(i.toString() + "\n");
		}
		return s;
	}

}
