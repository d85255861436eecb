/*
 * Yields true when a String input begins with a constant; a longer constant than the input always
 * gives false. A non-String input throws, and so does the inverse.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class StringStartsWithExpr extends LdmExpression {
	private final String constant;

	public StringStartsWithExpr(final String constant) {
		this.constant = constant;
	}

	@Override
	protected Object eval(final Object input, EvalContext evalContext) {
		if (input instanceof String) {
			return ((String) input).startsWith(constant);
		}
		throw new IllegalStateException("Cannot handle input " + input);
	}

	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}

	@Override
	public void appendToString(final StringBuilder sb) {
		sb.append("/StringStartsWith(").append(constant).append(")");
	}
}
