/*
 * Holds three integers, a byte offset, a bit offset and a type, read from a three-element array
 * and exposed through getters and its string form. Its eval returns null and its inverse does
 * nothing, so in a chain this node replaces the running value with null.
 */
package com.obnefen.r10k.ldm.impl.expr;

public class C10MemberExpr extends LdmExpression {

	private final int ByteOffset;
	private final int BitOffset;
	private final int Type;

	public C10MemberExpr(int[] intList) {
		// Any array whose length is not exactly three is rejected before a field is set.
		if (intList.length != 3) {
			throw new IllegalStateException("Must get 3 params");
		}

		ByteOffset = intList[0];
		BitOffset = intList[1];
		Type = intList[2];
	}

	public int getByteOffset() {
		return ByteOffset;
	}

	public int getBitOffset() {
		return BitOffset;
	}

	public int getType() {
		return Type;
	}

	@Override
	public void appendToString(StringBuilder sb) {
		sb.append("/C10Member(")
				.append(ByteOffset)
				.append(",")
				.append(BitOffset)
				.append(",")
				.append(Type)
				.append(")");
	}

	@Override
	protected Object eval(Object input, EvalContext evalContext) {
		return null;
	}

	@Override
	protected void evalInverse(byte[] tmpBytes, byte[] bs) {
	}

}
