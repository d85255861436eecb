/*
 * Serializable holder with one package-visible field, currentGroup, and no methods.
 */
package com.obnefen.caps.responses;

import java.io.Serializable;

public class ProductSpecification implements Serializable
{
	private static final long serialVersionUID = 1L;

	ProductSpecificationGroup currentGroup;

}
