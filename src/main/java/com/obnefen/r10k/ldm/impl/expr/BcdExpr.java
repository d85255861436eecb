/*
 * Decodes the chain's incoming value from binary-coded decimal through BitMathUtils.bcd2Long.
 * Long, Integer and Byte inputs are accepted, and anything else throws.
 */
package com.obnefen.r10k.ldm.impl.expr;

import com.obnefen.r10k.ldm.impl.BitMathUtils;

public class BcdExpr extends LdmExpression {
	
	public BcdExpr() {

	}
	
	@Override
	protected Object eval(final Object input, EvalContext evalContext) {
		if (input instanceof Long) {
			return BitMathUtils.bcd2Long((Long)input);
		}
		if (input instanceof Integer) {
			return BitMathUtils.bcd2Long((Integer)input);
		}
		if (input instanceof Byte) {
			// Masking with 0xFF passes the byte as unsigned, so a byte of -1 reaches bcd2Long as
			// 255 rather than as a negative int.
			return BitMathUtils.bcd2Long((((Byte)input & 0xFF)));
		}
		
		throw new IllegalStateException("Cannot handle input " + input);
	}
	
	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException("FIXME");
	}
	
	
	@Override
	public void appendToString(StringBuilder sb) {
		sb.append("/Bcd()");
	}

	

}
