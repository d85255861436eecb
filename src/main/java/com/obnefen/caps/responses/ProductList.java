package com.obnefen.caps.responses;

import java.util.List;

/**
 * Products read from a product list response, with the first error message the service sent (null
 * when there was none).
 */
public class ProductList
{
	private final List<Product> products;
	private final String message;

	public ProductList(List<Product> products, String message)
	{
		this.products = products;
		this.message = message;
	}
}
