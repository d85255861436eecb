/*
 * Base of a singly linked chain of expression nodes joined through next. evalChain feeds each
 * node's result into the following node, and readsAdditionalAddresses and appendToStringBuilder
 * walk the same links. evalInverseChain runs the nodes from the tail back to this one, all writing
 * into the shared byte array bs. Subclasses supply eval, evalInverse and appendToString.
 */
package com.obnefen.r10k.ldm.impl.expr;

import com.obnefen.r10k.ldm.LdmValueAddress;

import java.util.Collection;

public abstract class LdmExpression {
	public LdmExpression next;
	private static final Integer ONE = 1;
	private static final Integer ZERO = 0;

	public void readsAdditionalAddresses(Collection<LdmValueAddress> additionalAddresses) {
		if (next != null) {
			next.readsAdditionalAddresses(additionalAddresses);
		}
	}

	protected abstract Object eval(Object input, EvalContext evalContext);

	protected Number coerceToNumber(Object input) {
		if (input instanceof Number) {
			return (Number) input;
		}
		if (input instanceof Boolean) {
			// Booleans become the Integer 1 or 0, so arithmetic nodes can consume comparison
			// results.
			return ((Boolean) input) ? 1 : 0;
		}

		throw new IllegalStateException("Cannot coerceToNumber: " + input);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "->" + next;
	}

	public void appendToStringBuilder(StringBuilder sb) {
		LdmExpression iter = this;
		while (iter != null) {
			iter.appendToString(sb);
			iter = iter.next;
		}
	}

	public final Object evalChain(Object input, EvalContext evalContext) {

		LdmExpression iter = this;
		while (iter != null) {

			input = iter.eval(input, evalContext);
			iter = iter.next;
		}
		// Convert booleans to ONE and ZERO return values
		if (input instanceof Boolean) {
			// Only the final value is converted, so an intermediate Boolean still reaches the next
			// node as a Boolean, as IfNumberExpr expects.
			input = (Boolean.TRUE.equals(input)) ? ONE : ZERO;
		}
		return input;
	}

	public final void evalInverseChain(byte[] tmpBytes, byte[] bs) {
		if (next != null) {
			// Recursing first makes the tail's inverse run first and this node's last.
			next.evalInverseChain(tmpBytes, bs);
		}
		evalInverse(tmpBytes, bs);
	}

	protected abstract void evalInverse(byte[] tmpBytes, byte[] bs);

	protected abstract void appendToString(StringBuilder sb);
}
