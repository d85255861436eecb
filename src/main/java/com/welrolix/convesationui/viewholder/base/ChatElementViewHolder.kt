/*
 * Base holder for chat elements, sharing the controller with subclasses. The HTML helpers turn
 * text into Spanned and fall back to a replacement string whenever TextTagHandler returns null.
 * Subclasses must implement bind, which receives the element, its position and
 * lastUnremovablePosition.
 */
package com.welrolix.convesationui.viewholder.base

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.View

import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.getStringResource

abstract class ChatElementViewHolder(itemView: View?,
                                     protected val controller: UIElementController
) : ChatComponentViewHolder(itemView) {

    protected fun fromHtmlWithImages(text: String, placeHolder: Drawable?) : Spanned {
        return TextTagHandler.getSpannedHtmlWithImages(text, itemView.context, placeHolder) ?: getInvalidResponseReplacement()
    }

    protected fun fromHtmlWithoutImages(text: CharSequence) : Spanned {
        return TextTagHandler.getSpannedHtml(text) ?: getInvalidResponseReplacement()
    }

    // custom "no answer" text if provided, otherwise the default error response
    protected fun getInvalidResponseReplacement(): SpannableString {

        // The your_query string, or an empty string if it is missing, is passed to
        // controller.provide with the custom_no_answer_text key. A null or empty result falls back
        // to error_response, and if that is also missing, an empty SpannableString is returned.
        val text =
                (itemView.context.getStringResource("R.string.your_query")?.toString() ?: "").let {
                    controller.provide("custom_no_answer_text", it)
                }?.takeIf { it.isNotEmpty() } ?: itemView.context.getStringResource("R.string.error_response")?.toString()

        return SpannableString(text ?: "")
    }

    abstract fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int)

}
