/*
 * Adds the chain's incoming value to a value read from the evaluation context at a fixed address.
 * Before the addition, the fetched value can be passed through an optional sub-chain of its own.
 * Both operands go through coerceToNumber, so a boolean counts as 1 or 0, and the sum is computed
 * in long arithmetic. The address and any addresses the sub-chain reads are reported through
 * readsAdditionalAddresses.
 */
package com.obnefen.r10k.ldm.impl.expr;

import com.obnefen.r10k.ldm.LdmValueAddress;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.util.Collection;

public class AddExpr extends LdmExpression {
	
	private final LdmValueAddress valueAddress;
	private final LdmExpression internalExpr;
	
	public AddExpr(LdmValueAddress valueAddress, LdmExpression internalExpr) {
		this.valueAddress = valueAddress;
		this.internalExpr = internalExpr;
	}
	
	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		// The input is coerced before the context is read, so a non-numeric input throws before
		// any lookup happens.
		Number number = coerceToNumber(input);
		Object value = evalContext.getValue(valueAddress);
		
		if (internalExpr != null) {
			// The sub-chain transforms the fetched value, not this node's input, and evalChain
			// turns a boolean result from it into 1 or 0.
			value = internalExpr.evalChain(value, evalContext);
		}
		
		Number n2 = coerceToNumber(value);
		
		// Both operands are truncated to long, so a Double 2.9 plus 3 gives 5, boxed as a Long.
		return number.longValue() + n2.longValue();
	}
	
	@Override
	public void readsAdditionalAddresses(Collection<LdmValueAddress> additionalAddresses) {
		super.readsAdditionalAddresses(additionalAddresses);
		additionalAddresses.add(valueAddress);
		if (internalExpr != null) {
			internalExpr.readsAdditionalAddresses(additionalAddresses);
		}
	}
	
	
	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}

	@Override
	public String toString() {
		// valueAddress must be a GeniValueAddress for either string form to work; any other
		// address type fails this cast.
		GeniValueAddress geniValueAddress = (GeniValueAddress) valueAddress;
		StringBuilder sb = new StringBuilder();
		sb.append("Add(")
		.append("GCID///")
		.append(geniValueAddress.getDataClass() & 0xFF)
		.append("/")
		.append(geniValueAddress.getDataId() & 0xFF);
		if (internalExpr != null) {
			sb.append(",").append(internalExpr);
		}
		return sb.append(")").toString();
	}
	
	@Override
	public void appendToString(StringBuilder sb) {
		GeniValueAddress geniValueAddress = (GeniValueAddress) valueAddress;
		sb.append("/Add(")
		.append("GCID///")
		.append(geniValueAddress.getDataClass() & 0xFF)
		.append("/")
		.append(geniValueAddress.getDataId() & 0xFF);
		if (internalExpr != null) {
			internalExpr.appendToStringBuilder(sb);
		}
		sb.append(")");
	}
}
