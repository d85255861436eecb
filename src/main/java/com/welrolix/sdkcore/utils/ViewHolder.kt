/*
 * Contract for objects that bind arbitrary data to a view and expose its context.
 */
package com.welrolix.sdkcore.utils

import android.content.Context
import android.view.View

interface ViewHolder {

    val view: View?

    val viewContext: Context?
        get() = view?.context

    fun update(data: Any?): Any?

    fun clear(){}
}
