/*
 * Picks one of two sub-chains by the truth of its input: any nonzero number or true selects
 * trueExpr, and zero or false selects falseExpr. The chosen sub-chain starts from 0, not from the
 * input, so the input acts only as a condition; its result then flows on to this node's next.
 * Addresses from both branches are reported, even though only one runs.
 */
package com.obnefen.r10k.ldm.impl.expr;

import com.obnefen.r10k.ldm.LdmValueAddress;

import java.util.Collection;

public class IfNumberExpr extends LdmExpression {
	
	private LdmExpression trueExpr;
	private LdmExpression falseExpr;


	public IfNumberExpr(LdmExpression trueExpr, LdmExpression falseExpr) {
		this.trueExpr = trueExpr;
		this.falseExpr = falseExpr;
	}
	
	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		boolean isTrue = false;
		if (input instanceof Number) {
			// The value is truncated before the test, so 0.5 becomes 0 and selects falseExpr.
			isTrue = ((Number) input).longValue() != 0;
		} else if (input instanceof Boolean) {
			isTrue = (Boolean) input;
		} else {
			
			throw new IllegalStateException("Cannot handle input " + input);
		}
		
		if (isTrue) {
			// Seeding with 0 means a branch that begins with an Add node adds its fetched value to
			// zero.
			return trueExpr.evalChain(0, evalContext);
		} else {
			return falseExpr.evalChain(0, evalContext);
		}
	}
	
	@Override
	public void readsAdditionalAddresses(Collection<LdmValueAddress> additionalAddresses) {
		super.readsAdditionalAddresses(additionalAddresses);
		trueExpr.readsAdditionalAddresses(additionalAddresses);
		falseExpr.readsAdditionalAddresses(additionalAddresses);
	}


	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + trueExpr +
				"," + falseExpr + ")->" + next;
	}
	
	@Override
	public void appendToString(StringBuilder sb) {
		// Only the head node of each branch is written here, because appendToString does not
		// follow next the way appendToStringBuilder does.
		sb.append("/IfNumber(");
		trueExpr.appendToString(sb);
		sb.append(",");
		falseExpr.appendToString(sb);
		sb.append(")");
	}
	
}
