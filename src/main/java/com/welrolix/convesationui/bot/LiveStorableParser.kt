/*
 * Turns a list of stored chat elements into one styled transcript, one block per element with a
 * speaker label. parse dispatches by element type: carousels and option elements are always
 * labelled Bot and list their items numbered from 1, while content and feedback elements take
 * their label from getLogger. Every element's text goes through parseElement, which renders the
 * HTML and applies limitLength.
 */
package com.welrolix.convesationui.bot

import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log

import com.welrolix.convesationui.structure.controller.StorableElementParser
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.FeedbackElement
import com.welrolix.nanoengine.chatelement.OptionsChatElement
import com.welrolix.nanoengine.chatelement.StorableChatElement
import com.welrolix.nanoengine.model.CarouselChatElement

internal class LiveStorableParser(var prefix: String = "", var limitLength: Int = -1) : StorableElementParser<Spanned> {

    override fun parse(elements: List<StorableChatElement>): Spanned {

        val builder = SpannableStringBuilder()

        for(element in elements) {
            when(element) {
                is CarouselChatElement -> builder.appendln(parseCarousel("Bot", element))
                is OptionsChatElement -> builder.appendln(parseIncoming("Bot", element))
                is ContentChatElement, is FeedbackElement -> {
                    // Each content or feedback block ends with an extra blank line, e.g. "Visitor:
                    // hi" followed by an empty line.
                    builder.append("${getLogger(element)}: ${parseElement(element)}\n")
                            .appendln()
                }
                else -> Log.w("ChatRecorder", "!!!!!!!!!!!! Element of type ${element.type} is missing parsing functionality")
            }
        }

        // The prefix is added only to a non-blank transcript; an empty list yields the empty
        // builder without prefix. The inner return exits parse directly.
        return builder.takeIf { !it.isBlank() }?.let {
            return SpannableString.valueOf(prefix+builder)
        } ?: builder
        }

    private fun parseCarousel(loggerName: String, carousel: CarouselChatElement): Spanned {

        val text = SpannableStringBuilder( "$loggerName: ${parseElement(carousel)}\n")

        carousel.items.forEachIndexed { index, item ->
            text.appendln("${index+1}. ${item.title}-${item.subtitle}")
        }

        return SpannableString.valueOf(text)
    }

    private fun parseIncoming(loggerName: String, element: OptionsChatElement): Spanned {

        val text = SpannableStringBuilder( "$loggerName: ${parseElement(element)}\n")

        if(element.hasPersistentOptions()) {
            element.persistentOptions?.forEachIndexed { index, option ->
                text.appendln("${index+1}. ${option.text}")
            }
        }

        return SpannableString.valueOf(text)
    }

    // types 1 and 5 are visitor elements, 4 is a system element
    private fun getLogger(element: StorableChatElement) : String =
            when(element.type) {
                1, 5 -> visitorName
                4 -> botSystem
                else -> botName
            }

    private fun parseElement(element: StorableChatElement) : CharSequence {

        val content : Spanned = Html.fromHtml(element.text)

        // A limitLength of zero or less, the default -1, disables truncation; with limit 10, a
        // 25-character text becomes its first 10 characters plus "...", 13 in all.
        val parsed : CharSequence = limitLength.takeIf { it > 0}?.let { limit ->
            content.subSequence(0, Math.min(limit, content.length))
        } ?: content
        return if (parsed.length < content.length) {
            parsed.padEnd(parsed.length + 3, '.')
        } else {
            // Untruncated text loses one trailing newline, because the caller adds its own line
            // break after each element.
            parsed.removeSuffix("\n")
        }
    }

    companion object {

        const val botName = "Bot"
        const val botSystem = "System"
        const val visitorName = "Visitor"
    }
}
