package com.welrolix.convesationui.viewholder.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the chat list. Rows without a chat element are bound by bind(); clear() runs when the
 * row is recycled.
 */
abstract class ChatComponentViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    open fun bind() {}

    open fun clear() {}
}
