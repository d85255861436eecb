/*
 * Holds the icon logic shared by option rows. The option's icon is fetched through the cacheable
 * image download and set as the left compound drawable of the text view. If the fetch fails, a
 * caller-supplied default drawable for the channel type is used instead. Holders are recycled, so
 * the last requested url is kept, and a late download that belongs to an earlier binding is
 * ignored.
 */
package com.welrolix.convesationui.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest

abstract class OptionBaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Holds the url of the latest binding, and is null after an option with no icon is bound.
     */
    private var boundIconUrl: String? = null

    protected fun applyOptionIcon(getDrawableFun: ((Context, Int)-> Drawable?)? = null, channelType: Int, iconUrl: String?, container: TextView){

        boundIconUrl = iconUrl
        // without an icon url, or when the download wasn't started, the default drawable is used
        iconUrl?.let { url ->
            DataManager.getInstance().downloadImage(HttpRequest(url, url, isCacheable = true)){response ->
                // the holder may have been bound to another option meanwhile
                if (boundIconUrl != url) return@downloadImage
                val data = response?.data
                if (data != null) {
                    setOptionIcon(BitmapDrawable(itemView.resources, data), container)
                    return@downloadImage
                }
                // A failed download, or one with no data, falls back to the default drawable; an
                // error is only logged.
                if (response?.error != null) Log.e("Channeling", "image download error")
                getDrawableFun?.invoke(itemView.context, channelType)?.let {
                    setOptionIcon(it, container)
                }
            }
        } ?: getDrawableFun?.invoke(itemView.context, channelType)?.let {
            setOptionIcon(it, container)
        }
    }

    private fun setOptionIcon(drawable: Drawable, container: TextView) {
        // The bounds are fixed at 28 by 26, converted by toPx. setCompoundDrawables draws with the
        // bounds already set on the drawable.
        drawable.setBounds(0, 0, 28.toPx(), 26.toPx())
        container.setCompoundDrawables(drawable, null, null, null)
        itemView.requestLayout()
    }
}
