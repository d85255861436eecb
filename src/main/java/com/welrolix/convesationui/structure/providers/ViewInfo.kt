/*
 * Pairs a layout resource with the id of its inner active view, which defaults to -1. It inflates
 * the layout without attaching it to the parent by default.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

open class ViewInfo(@LayoutRes val layoutRes: Int, @IdRes val innerActiveViewId: Int = -1) {
    fun inflate(context: Context, parent: ViewGroup, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, parent, attachToRoot)
}
