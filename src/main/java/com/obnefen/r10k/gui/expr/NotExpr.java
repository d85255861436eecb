/*
 * Negation node: it inverts the child's boolean result and passes URI collection to the child.
 */
package com.obnefen.r10k.gui.expr;

import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class NotExpr implements DisplayExpression {

	private final DisplayExpression child;

	public NotExpr(DisplayExpression child) {
        this.child = child;
    }
	
	@Override
	public boolean eval(LdmValues measures) {
		return !this.child.eval(measures);
	}
	
	@Override
	public void addUris(LdmValueGroup valueGroup) {
		this.child.addUris(valueGroup);
	}
	
	@Override
	public String toString() {
		return "NOT "+this.child.toString();
	}
	
	@Override
	public double rawVal(LdmValues measures) {
		// Fixed 0, as with the other boolean nodes; negation does not apply to numeric values.
		return 0;
	}

	

}
