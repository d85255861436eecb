/*
 * Default getters expose the implementer as a View, plus its Context; an implementer that is not a
 * View must override them.
 */
package com.welrolix.convesationui.structure

import android.content.Context
import android.view.View

interface ViewContainer {

    val view: View
        get()  = this as View

    val viewContext: Context
        get() = view.context

    fun clear(){

    }
}
