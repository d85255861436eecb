/*
 * Contract for every node of a display expression tree: a boolean test, a numeric value and
 * collection of the measure URIs the node reads.
 */
package com.obnefen.r10k.gui.expr;

import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public interface DisplayExpression {

	public boolean eval(LdmValues measures);
	public void addUris(LdmValueGroup valueGroup);

	public double rawVal(LdmValues measures);
}
