/*
 * OR node of a display expression tree: it is true when either child evaluates true against the
 * same measure values. It forwards URI collection to both children and has no numeric value of its
 * own.
 */
package com.obnefen.r10k.gui.expr;

import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class OrNodeExpr implements DisplayExpression {

	private final DisplayExpression left;
	private final DisplayExpression right;

	public OrNodeExpr(DisplayExpression left, DisplayExpression right) {
        this.left = left;
        this.right = right;
    }
	
	@Override
	public boolean eval(LdmValues measures) {
		// The || short-circuits, so the right child is skipped once the left child is true.
		return this.left.eval(measures) || this.right.eval(measures);
	}
	
	@Override
	public String toString() {
		return "("+this.left.toString()+" OR "+this.right.toString()+")";
	}
	
	@Override
	public double rawVal(LdmValues measures) {
		// A boolean node has no number, so it returns a fixed 0, which is what a GREATER
		// comparison reads from it.
		return 0;
	}

	@Override
	public void addUris(LdmValueGroup valueGroup) {
		this.left.addUris(valueGroup);
		this.right.addUris(valueGroup);
	}

	

}
