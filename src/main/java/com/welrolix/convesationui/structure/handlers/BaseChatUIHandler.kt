/*
 * Adds UI access to the base handler. The Context and the ChatDelegate are both held weakly. UI
 * changes, such as showing or removing the chat input component and adding system messages, are
 * posted to the main thread through the delegate. startChat only announces the "preparing" state.
 * destruct runs the base cleanup, marks the chat as not started and drops both references.
 */
package com.welrolix.convesationui.structure.handlers

import android.content.Context
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.model.EventParams
import com.welrolix.sdkcore.model.SystemStatement
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

abstract class BaseChatUIHandler(context: Context) : BaseChatHandler(), ChatUIHandler {

    private var wChatDelegate : WeakReference<ChatDelegate>? = null

    /**
     * Returns null when the delegate has been collected or its canDelegate is false, so each
     * delegate call in this class becomes a no-op.
     */
    val chatDelegate: ChatDelegate?
        get()  = wChatDelegate?.get()?.takeIf { it.canDelegate }

    protected fun chatDelegate(value: ChatDelegate?) {
        wChatDelegate = value?.weakRef()
    }

    private var wContext : WeakReference<Context>? = context.weakRef()

    val context : Context?
        get()  = wContext?.get()

    fun context(value: Context?) {
        wContext = value?.weakRef()
    }

    override fun setChatDelegate(delegate: ChatDelegate) {
        chatDelegate(delegate)
    }

    override fun destruct() {
        super<BaseChatHandler>.destruct()
        chatStarted = false
        wContext?.clear()
        wChatDelegate?.clear()
    }

    protected fun cleanPrevious() {
        // Removes every element the delegate holds that reports itself as removable.
        chatDelegate?.removeElements { it.isRemovable() }
    }

    override fun startChat(accountInfo: AccountInfo?) {
        passStateEvent("preparing")
    }

    fun getString(name: String, vararg formatArgs: String): String {
         // Without a context the name itself is returned.
         return context?.run {
             // With no args a missing resource falls back to the name. With args it falls back to
             // the name, a colon and the args joined by spaces, for example name "greeting" with
             // args "a" and "b" gives "greeting: a b".
             if (formatArgs.isEmpty()) getStringResource(name)?.toString() ?: name
             else getStringResource(name, *formatArgs) ?: "$name: ${formatArgs.joinToString(" ")}"
         } ?: name
    }

    /** The string resource, formatted with the args; empty without a context. */
    fun getString(resId: Int, vararg formatArgs: Any?): String =
            context?.getString(resId, *formatArgs) ?: ""

    open fun trackEvent(eventParams: EventParams?) {
        eventParams?.run { eventTracker?.trackEvent(eventParams) }
    }

    protected open fun enableChatInput(enable: Boolean = true, cmpData: ChatInputData? = null) {
        this.runMain {
            if (enable) chatDelegate?.updateCmp("chatInputCmp", cmpData)
            else chatDelegate?.removeCmp("chatInputCmp")
        }
    }

    protected fun injectSystemMessage(message: String) {
        this.runMain { chatDelegate?.injectSystem(SystemStatement(message, scope)) }
    }

    companion object {
        const val TAG_BaseChatUIHandler = "BaseChatUIHandler"
    }

}
