package com.welrolix.convesationui.views

import androidx.recyclerview.widget.RecyclerView

/**
 * The chat list as its decorations see it.
 */
fun interface RecyclerAccess {
    fun addOnItemTouchListener(listener: RecyclerView.OnItemTouchListener)
}
