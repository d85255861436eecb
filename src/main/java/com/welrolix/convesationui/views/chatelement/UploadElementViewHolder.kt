/*
 * Renders upload chat elements as a text block made of an optional file-type icon, the file name
 * and the size in megabytes. Other content elements fall through to the base holder's text
 * preparation.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.URLSpan

import androidx.core.content.ContextCompat

import com.garrilio.core.annotations.FileType
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.chatelement.ContentChatElement

class UploadElementViewHolder(adapter:BubbleContentAdapter): BubbleContentHolder(adapter) {

    private val adapter = contentView

    override fun prepareTextContent(data: ContentChatElement): Spanned =
            if (data is UploadChatElement) {
                val uploadInfo = data.chatStatement.uploadInfo
                // The icon is resolved only when a view context is available; otherwise the text
                // starts with an empty line.
                val imageRes = viewContext?.let {
                    parseFileImage(it, uploadInfo.type)?.apply{
                        setBounds(0,0,intrinsicWidth,intrinsicHeight)}
                }
                // The ImageSpan below is drawn over this placeholder text, so its characters are
                // not shown.
                val imageData = imageRes?.let { "<icon>" } ?: ""
                // Divides the byte size by 1048576 (1024 × 1024) and keeps two decimals, so
                // 3145728 bytes gives 3.00. String.format uses the default locale, so the decimal
                // separator can be a comma.
                val sizeMB = String.format("%.2f", uploadInfo.size.toFloat()/1048576)
                val spannable = SpannableString("$imageData\n${uploadInfo.name}\n($sizeMB" + "MB)")
                // The placeholder starts the text, so indexOf finds it at index 0 and the span
                // covers exactly its length.
                imageRes?.let { ImageSpan(it, ImageSpan.ALIGN_BASELINE)}?.let { span ->
                    spannable.indexOf(imageData).let { index ->
                        if (index > -1) spannable.setSpan(span, index, (index + imageData.length), 0)
                    }
                }

                // When a file path exists, one URLSpan pointing at that path covers the whole
                // text, icon included.
                uploadInfo.filePath?.let {
                    spannable.setSpan(URLSpan(it), 0, spannable.length, 0)
                }
                spannable

            } else super.prepareTextContent(data)

    /**
     * Maps the FileType string to an icon, and any other value gets the default icon; the result
     * of getDrawable is forced non-null.
     */
    private fun parseFileImage(context: Context, @FileType fileType:String): Drawable =
        when (fileType) {
            "PICTURE" -> R.drawable.picture_ico
            "ARCHIVE" -> R.drawable.archive_ico
            "EXCEL" -> R.drawable.excel_ico
            else -> R.drawable.default_ico
        }.let {ContextCompat.getDrawable(context, it)!!}
}
