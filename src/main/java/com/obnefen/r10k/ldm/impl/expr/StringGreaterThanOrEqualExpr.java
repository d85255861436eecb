/*
 * Yields true when a String input sorts at or after a constant under String.compareTo. That
 * comparison goes character by character, not numerically, so "10" sorts before "9" and gives
 * false against it. A non-String input throws, and so does the inverse.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class StringGreaterThanOrEqualExpr extends LdmExpression {
	private final String constant;

	public StringGreaterThanOrEqualExpr(final String constant) {
		this.constant = constant;
	}

	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		if (input instanceof String) {

			return ((String) input).compareTo(constant) >= 0;
		}
		throw new IllegalStateException("Cannot handle input " + input);
	}

	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}

	@Override
	public void appendToString(final StringBuilder sb) {
		sb.append("/StringGreaterThanOrEqual(").append(constant).append(")");
	}
}
