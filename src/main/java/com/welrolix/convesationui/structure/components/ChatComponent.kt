/*
 * Defines a chat component contract over a data type: a component receives data through update,
 * reports CmpEvent values to a listener, and responds to pause, enable and clear. Every member has
 * a no-op or null default.
 */
package com.welrolix.convesationui.structure.components

import android.view.View
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.sdkcore.utils.Notifiable

interface ChatComponent<DATA> {

    val view: View?
        get() = null

    val notifier: Notifiable?
        get() = null

    fun setListener(listener: ((CmpEvent) -> Unit)? = null) {}

    fun update(data: DATA){}

    fun pause() {}

    fun enable(enable: Boolean) {}

    fun clear() {}

    /**
     * Defaults does not override notifier, so it inherits the interface's null value.
     */
    open class Defaults<DATA> : ChatComponent<DATA>{

        override val view: View?
            get() = null

        override fun setListener(listener: ((CmpEvent) -> Unit)?) {

        }

        override fun update(data: DATA) {

        }

        override fun pause() {

        }

        override fun enable(enable: Boolean) {

        }

        override fun clear() {

        }
    }
}
