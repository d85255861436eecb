/*
 * Model node that adds an id, a value and an optional bit position, with is_bit_op recording which
 * constructor built it.
 */
package com.obnefen.r10k.ldm.impl;

public class LdmNodeDCDImpl extends LdmNodeImpl {
	public final int dcd_id;
	public final int dcd_value;

	public int dcd_bit_position;
	public final boolean is_bit_op;

	/**
	 * Creates a DCD node without a bit position.
	 * 
	 * @param dcd_id
	 * @param dcd_value
	 */
	public LdmNodeDCDImpl(LdmNodeImpl parent, String uriWithoutParentOrType, int dcd_id, int dcd_value) {
		super(parent, uriWithoutParentOrType);
		this.dcd_id = dcd_id;
		this.dcd_value = dcd_value;
		// Without a bit position, dcd_bit_position keeps its default of 0 and is_bit_op is false.
		this.is_bit_op = false;
	}

	public LdmNodeDCDImpl(LdmNodeImpl parent, String uri, int dcd_id, int dcd_value, int dcd_bit_position) {
		super(parent, uri);
		this.dcd_id = dcd_id;
		this.dcd_value = dcd_value;
		this.dcd_bit_position = dcd_bit_position;
		this.is_bit_op = true;

	}
}
