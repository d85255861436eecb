/*
 * Numeric comparison node: it is true when the left child's rawVal is strictly greater than the
 * right child's. A NodeExpr operand gives that measure's raw value, or -1 if the measure is
 * absent. Boolean operands give 0.
 */
package com.obnefen.r10k.gui.expr;

import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class GreaterThanExpr implements DisplayExpression {

	private final DisplayExpression left;
	private final DisplayExpression right;

	public GreaterThanExpr(DisplayExpression left, DisplayExpression right) {
        this.left = left;
        this.right = right;
    }
	
	@Override
	public boolean eval(LdmValues measures) {
		// Both sides are read through rawVal, not eval, so the measure's raw value is compared
		// rather than the truth of each side.
		return this.left.rawVal(measures) > this.right.rawVal(measures);
	}
	
	@Override
	public String toString() {
		return "("+this.left.toString()+" GREATER "+this.right.toString()+")";
	}
	
	@Override
	public double rawVal(LdmValues measures) {
		// As a boolean node it offers no number and returns 0.
		return 0;
	}

	@Override
	public void addUris(LdmValueGroup valueGroup) {
		this.left.addUris(valueGroup);
		this.right.addUris(valueGroup);
	}

	

}
