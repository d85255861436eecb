/*
 * Replaces the chain's input with the value the context holds at a fixed address, so whatever came
 * before is discarded. The node reports that address as one it reads. Its string form is
 * GCID///class/id, built from the address's data class and data id, without a leading slash. The
 * inverse throws.
 */
package com.obnefen.r10k.ldm.impl.expr;

import com.obnefen.r10k.ldm.LdmValueAddress;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.util.Collection;

public class GcidExpr extends LdmExpression {
	
	private final LdmValueAddress valueAddress;
	
	public GcidExpr(LdmValueAddress valueAddress) {
		this.valueAddress = valueAddress;
	}
	
	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		return evalContext.getValue(valueAddress);
	}
	
	@Override
	public void readsAdditionalAddresses(Collection<LdmValueAddress> additionalAddresses) {
		super.readsAdditionalAddresses(additionalAddresses);
		additionalAddresses.add(valueAddress);
	}
	
	
	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}

	@Override
	public void appendToString(StringBuilder sb) {
		// The cast requires a GeniValueAddress, and & 0xFF keeps only the low eight bits of each
		// part, giving 0 to 255.
		GeniValueAddress geniValueAddress = (GeniValueAddress) valueAddress;
		sb.append("GCID///")
		.append(geniValueAddress.getDataClass() & 0xFF)
		.append("/")
		.append(geniValueAddress.getDataId() & 0xFF);
	}

	
}
