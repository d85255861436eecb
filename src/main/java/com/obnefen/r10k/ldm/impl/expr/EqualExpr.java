/*
 * Tests whether a numeric input, truncated to long, equals a constant and yields a Boolean. If
 * this node ends the chain, evalChain turns that Boolean into 1 or 0. A non-number input throws,
 * and so does the inverse.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class EqualExpr extends LdmExpression {
  private final long constant;

  public EqualExpr(long constant) {
    this.constant = constant;
  }

  @Override
  protected Object eval(Object input, EvalContext evalContext) {
    if (input instanceof Number) {
      // longValue truncates first, so a Double 3.7 equals a constant of 3.
      return ((Number) input).longValue() == constant;
    }
    throw new IllegalStateException("Cannot handle input " + input);
  }

  @Override
  protected void evalInverse(byte[] tmpBytes, byte[] bs) {
    throw new IllegalStateException();
  }

  @Override
  public void appendToString(StringBuilder sb) {
    sb.append("/Equal(").append(constant).append(")");
  }
}
