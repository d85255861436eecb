/*
 * Yields true when a String input differs from a constant in any character or in length. A
 * non-String input throws instead of counting as different, and the inverse throws as well.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class StringNotEqualExpr extends LdmExpression {
	private final String constant;

	public StringNotEqualExpr(final String constant) {
		this.constant = constant;
	}

	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		if (input instanceof String) {
			return !((String) input).equals(constant);
		}
		throw new IllegalStateException("Cannot handle input " + input);
	}

	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}

	@Override
	public void appendToString(final StringBuilder sb) {
		sb.append("/StringNotEqual(").append(constant).append(")");
	}
}
