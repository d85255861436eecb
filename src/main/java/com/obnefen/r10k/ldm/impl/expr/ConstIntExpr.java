/*
 * Ignores its input and yields a fixed Integer, which replaces whatever the chain carried so far.
 * Its string form is the bare number without a leading slash, and the inverse throws.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class ConstIntExpr extends LdmExpression {
	private final Integer val;

	public ConstIntExpr(int val) {
		this.val = val;
	}

	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		return val;
	}

	@Override
	protected void appendToString(StringBuilder sb) {
		sb.append(val);
	}

	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
		throw new IllegalStateException();
	}
}
