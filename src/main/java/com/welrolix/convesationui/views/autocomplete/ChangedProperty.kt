/*
 * Delegate returning the last assigned value; every assignment, even of null or an equal value,
 * sets changed, which this class never clears.
 */
package com.welrolix.convesationui.views.autocomplete

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ChangedProperty<T> : ReadWriteProperty<Any?, T?> {

    var value : T? = null
    var changed = false

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        changed = true
        this.value = value
    }
}
