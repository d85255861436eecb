package com.welrolix.sdkcore.utils

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.SpannableStringBuilder
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import org.xml.sax.XMLReader

/**
 * Turns the HTML of chat texts into Spanned text. Lists (ul/ol/li), which older platforms drop,
 * are written as bulleted or numbered lines. Images are taken from the image cache; an image not
 * cached yet shows the placeholder and is downloaded into the cache.
 */
class TextTagHandler : Html.TagHandler {

    private val lists = ArrayList<Pair<String, Int>>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        when (tag.lowercase()) {
            "ul", "ol" -> if (opening) {
                lists.add(tag.lowercase() to 0)
            } else {
                lists.removeLastOrNull()
                newLine(output)
            }
            "li" -> if (opening) {
                newLine(output)
                val list = lists.lastOrNull()
                if (list?.first == "ol") {
                    lists[lists.size - 1] = list.first to list.second + 1
                    output.append("${list.second + 1}. ")
                } else {
                    output.append("\u2022 ")
                }
            }
        }
    }

    private fun newLine(output: Editable) {
        if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
    }

    private class CachedImageGetter(val context: Context?, val placeHolder: Drawable?) : Html.ImageGetter {
        override fun getDrawable(source: String?): Drawable? {
            val cached = source?.let { DataManager.getInstance().getImageById(it) }
            val drawable: Drawable? = if (cached != null) {
                BitmapDrawable(context?.resources, cached)
            } else {
                source?.takeIf { it.startsWith("http") }?.let {
                    DataManager.getInstance().downloadImage(HttpRequest(it, it, null, true)) {}
                }
                placeHolder?.constantState?.newDrawable()?.mutate() ?: placeHolder
            }
            drawable?.setBounds(0, 0, drawable.intrinsicWidth.coerceAtLeast(0), drawable.intrinsicHeight.coerceAtLeast(0))
            return drawable
        }
    }

    companion object {

        private fun fromHtml(text: String, imageGetter: Html.ImageGetter?): Spanned? {
            if (text.isBlank()) return null
            val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, TextTagHandler())
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text, imageGetter, TextTagHandler())
            }
            // trailing line breaks of block tags are dropped
            val builder = SpannableStringBuilder(spanned)
            while (builder.isNotEmpty() && builder[builder.length - 1].isWhitespace()) {
                builder.delete(builder.length - 1, builder.length)
            }
            return builder.takeIf { it.isNotBlank() || spanned.isNotBlank() }
        }

        /** The text's HTML as Spanned; null for blank text. Images are left out. */
        @JvmStatic
        fun getSpannedHtml(text: CharSequence?): Spanned? = text?.let { fromHtml(it.toString(), null) }

        /** The text's HTML as Spanned, with images; null for blank text. */
        @JvmStatic
        fun getSpannedHtmlWithImages(text: String?, context: Context?, placeHolder: Drawable?): Spanned? =
                text?.let { fromHtml(it, CachedImageGetter(context, placeHolder)) }
    }
}
