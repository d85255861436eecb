/*
 * Reads private fields of an AutoCompleteTextView by reflection to reach the PopupWindow inside
 * its ListPopupWindow. getProperty walks up the class hierarchy until the named field is found.
 * internalPopup then reads that object's own mPopup field and returns null when the field is
 * missing or any reflective call fails.
 */
package com.welrolix.convesationui.views.autocomplete

import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.PopupWindow

import java.lang.reflect.Field

private fun <T>  AutoCompleteTextView.getProperty(property: String) : T?  {

    // looks up the field on the class and its superclasses
    fun findField(clazz: Class<*>): Field? {
        return try {
            clazz.getDeclaredField(property)
        } catch (e: NoSuchFieldException) {
            clazz.superclass?.let { findField(it) }
        }
    }
    val mPopupField = findField(this::class.java)
    return mPopupField?.run{
        isAccessible = true
        get(this@getProperty)
    } as T
}

internal fun AutoCompleteTextView.internalPopup(): PopupWindow? {

    return try {
        val mPopup = getProperty<ListPopupWindow>("mPopup")

        mPopup?.javaClass?.getDeclaredField("mPopup")?.run {
            isAccessible = true
            get(mPopup) as? PopupWindow
        }

    } catch (e: Exception) {
        null
    }

}
