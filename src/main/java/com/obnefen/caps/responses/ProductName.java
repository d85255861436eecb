package com.obnefen.caps.responses;

/**
 * One product name from the product names response.
 */
public class ProductName
{
	private final String productName;

	public ProductName(String productName)
	{
		this.productName = productName;
	}

	public String getProductName()
	{
		return productName;
	}
}
