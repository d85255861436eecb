/*
 * Turns stored chat elements into one Spanned log, with the joined element lines between the
 * configurable prefix and postfix.
 */
package com.welrolix.convesationui.structure.controller

import android.text.SpannableString
import android.text.Spanned

import com.welrolix.nanoengine.chatelement.StorableChatElement

class LogStorableParser(var prefix : String = "",
                        var postfix: String = "") : StorableElementParser<Spanned> {

    override fun parse(elements: List<StorableChatElement>): Spanned {

        return SpannableString(StringBuilder().apply {
            append(prefix)

            append(elements.map {
                // Each entry ends in a newline and entries are also joined by one, so a blank line
                // separates them.
                SpannableString("${it}${" : "}${it.text}\n")
            }.joinToString("\n"))

            append(postfix)
        })

    }
}
