/*
 * Yields true when the numeric input, truncated to long, differs from a constant, so 3.7 against 3
 * gives false. A non-number input throws, and so does the inverse.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class NotEqualExpr extends LdmExpression {
  private final long constant;

  public NotEqualExpr(long constant) {
    this.constant = constant;
  }

  @Override
  protected Object eval(Object input, EvalContext evalContext) {
    if (input instanceof Number) {
      return ((Number) input).longValue() != constant;
    }
    throw new IllegalStateException("Cannot handle input " + input);
  }

  @Override
  protected void evalInverse(byte[] tmpBytes, byte[] bs) {
    throw new IllegalStateException();
  }

  @Override
  public void appendToString(StringBuilder sb) {
    sb.append("/NotEqual(").append(constant).append(")");
  }
}
