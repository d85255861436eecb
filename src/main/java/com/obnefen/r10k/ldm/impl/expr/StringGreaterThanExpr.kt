/*
 * Evaluates to whether a string input sorts after the constant, using String.compareTo; a
 * non-string input throws, and the inverse is not supported.
 */
package com.obnefen.r10k.ldm.impl.expr

class StringGreaterThanExpr(private var constant: String) : LdmExpression() {
    override fun eval(input: Any, evalContext: EvalContext?): Any {
        if (input !is String) {
            throw IllegalStateException("Cannot handle input")
        }
        // The comparison is case-sensitive and by UTF-16 code unit, so "b" > "a" is true but "B" >
        // "a" is false.
        return (input.compareTo(constant) > 0)
    }

    override fun evalInverse(tmpBytes: ByteArray?, bs: ByteArray?) {
        throw IllegalStateException()
    }

    override fun appendToString(sb: StringBuilder) {
        sb.append("/StringGreaterThan(").append(constant).append(")")
    }
}
