package com.welrolix.convesationui.viewholder

import android.view.View
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder

/**
 * The holder of the loading indicator row; it has nothing to bind.
 */
class ProgressViewHolder(itemView: View) : ChatComponentViewHolder(itemView)
