/*
 * Compares two nullable strings by value with ==, so two nulls count as equal.
 */
package com.obnefen.r10k

object StringUtils {
    fun isSameObj(text1: String?, text2: String?): Boolean =
        text1 == text2
}
