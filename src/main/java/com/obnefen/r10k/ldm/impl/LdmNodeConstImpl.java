package com.obnefen.r10k.ldm.impl;

public class LdmNodeConstImpl extends LdmNodeImpl {
	/**
	 * Fixed at construction. LdmConstantMeasure reads it directly.
	 */
	protected final double value;

	/**
	 * Creates a node holding a constant value.
	 */
	public LdmNodeConstImpl(LdmNodeImpl parent, String expr, double value) {
		super(parent, expr);
		this.value = value;
	}
}
