/*
 * Evaluates to whether a numeric input, taken as a Long, equals the constant given at
 * construction; a non-number input throws, and the inverse is not supported.
 */
package com.obnefen.r10k.ldm.impl.expr

class ObjectAvailableCheckExpr(private var constant: Long) : LdmExpression() {
    override fun eval(input: Any?, evalContext: EvalContext?): Any {
        if (input !is Number) {
            throw IllegalStateException("Cannot handle input")
        }
        // Both sides compare as Long, so a Double input of 3.9 becomes 3 and matches a constant of
        // 3.
        return input.toLong() == constant
    }

    override fun evalInverse(tmpBytes: ByteArray?, bs: ByteArray?) {
        throw IllegalStateException()
    }

    override fun appendToString(sb: StringBuilder) {
        sb.append("/ObjectAvailableCheck(").append(constant).append(")")
    }
}
