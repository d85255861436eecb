/*
 * Yields true when a String input equals a constant exactly, with case and length both counted. A
 * non-String input throws, and so does the inverse.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class StringEqualExpr extends LdmExpression {
	private final String constant;

	public StringEqualExpr(final String constant) {
		this.constant = constant;
	}

	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		if (input instanceof String) {
			return ((String) input).equals(constant);
		}
		throw new IllegalStateException("Cannot handle input " + input);
	}

	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}

	@Override
	public void appendToString(final StringBuilder sb) {
		sb.append("/StringEqual(").append(constant).append(")");
	}
}
