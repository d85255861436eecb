/*
 * Describes the UI side that a chat handler drives. It shows and removes fragments, updates named
 * components, injects incoming, outgoing and system statements, and edits chat elements keyed by
 * timestamp. Several methods have empty default bodies, so an implementation may ignore feedback,
 * waiting state, status and stored-element calls.
 */
package com.welrolix.convesationui.structure.handlers

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.FeedbackElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.utils.Notification
import kotlin.Pair

interface ChatDelegate {

    /**
     * BaseChatUIHandler reads this and treats the delegate as absent while it is false.
     */
    val canDelegate: Boolean

    fun showFragment(fragment: Fragment, addToBackStack: Boolean = true, containerIds: Array<Int>? = null): Boolean

    fun removeFragment(fragment: Fragment)

    fun updateCmp(cmpType: String, cmpData: Any? = null)

    fun updateCmp(cmpType: String, data: Map<String, @JvmSuppressWildcards Any?>? = null)

    fun removeCmp(cmpType: String)

    fun injectIncoming(statement: ChatStatement)

    fun injectOutgoing(statement: ChatStatement)

    fun injectSystem(statement: ChatStatement)

    fun injectFeedback(feedbackElement: FeedbackElement) {}

    fun setWaiting(waiting: Boolean) {}

    fun updateElement(timestamp: Long, statement: ChatStatement? = null) {}

    fun storeElement(timestamp: Long) {}

    /**
     * Elements are identified by the same timestamp that updateElement, storeElement and
     * updateStatus take.
     */
    fun removeElement(timestamp: Long)

    fun removeElements(predicate: (ChatElement) -> Boolean)

    fun updateStatus(timestamp: Long, status: Int) {}

    fun notify(notification: Notification)

    fun injectOptions(options: List<QuickOption>, statement: ChatStatement): Long?

    fun getViewModelProvider(): Pair<ViewModelProvider, LifecycleOwner>?
}
