/*
 * Contract for a container showing items of type T, whose listener, notify and list hooks do
 * nothing unless overridden.
 */
package com.welrolix.convesationui.views

import com.welrolix.convesationui.structure.ViewContainer

interface OptionsContainer<T> : ViewContainer {

    fun setOptionActionListener(listener: OptionActionListener?) {}

    fun notifyChanges() {}

    @Deprecated("will be removed on version 1.5.5", level = DeprecationLevel.HIDDEN)
    fun setItems(dataItems: Array<T>?) {
        setItems(dataItems?.toList())
    }

    fun setItems(dataItems: List<T>?) {}
}
