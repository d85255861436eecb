/*
 * Supplies layouts and view holders for system messages in the conversation. SystemFactory gives a
 * regular and a removable ViewInfo, both naming message_textview as the inner view, and
 * overrideFactory holds the factory in use.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.View

import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.SystemMessageViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController

class SystemElementUIProvider(context: Context) : UIProvider<SystemElementUIProvider.SystemFactory, SystemElementAdapter, Unit>() {

    override var overrideFactory: SystemFactory = SystemFactory.Defaults()

    /**
     * Wraps an already inflated system-message view in a SystemMessageViewHolder that is bound to
     * the given controller.
     */
    fun internal_getSystemViewHolder(view: View, controller: UIElementController): ChatElementViewHolder {
        return SystemMessageViewHolder(view, controller)
    }


    interface SystemFactory : UIInfoFactory {

        override fun info() = ViewInfo(R.layout.system_message_regular, R.id.message_textview)

        fun removableSystemInfo() = ViewInfo(R.layout.system_message_removable, R.id.message_textview)

        open class Defaults : SystemFactory {

            override fun info() = super.info()

            override fun removableSystemInfo() = super.removableSystemInfo()
        }
    }
}
