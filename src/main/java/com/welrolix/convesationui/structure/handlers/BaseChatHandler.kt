/*
 * Holds the event listener only through a weak reference and delivers each event to it on the main
 * thread. State events are built with this handler's scope before they are passed on. isActive
 * reads chatStarted, which subclasses set. destruct clears the listener reference, so any later
 * event is dropped.
 */
package com.welrolix.convesationui.structure.handlers

import android.util.Log
import com.garrilio.core.StateEvent
import com.garrilio.core.Uploader
import com.welrolix.sdkcore.model.EventTracker
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

abstract class BaseChatHandler:  ChatHandler {

    private var wEventListener : WeakReference<EventListener>? = null

    protected val listener: EventListener?
        get()  = wEventListener?.get()

    // Named apart from setListener, which is part of the ChatHandler interface
    protected fun listener(value: EventListener?) {
        wEventListener = value?.weakRef()
    }

    protected var chatStarted = false
    override val isActive: Boolean
        get() = chatStarted

    override fun setListener(listener: EventListener?) {
        this.listener(listener)
    }

    protected fun passEvent(event: Event) {
        // If no listener was set, or it has been garbage-collected, the event is silently dropped.
        listener?.run {
            this.runMain { handleEvent(event.type, event) }
        }
    }

    protected fun passStateEvent(state: String, data: Any? = null) {
        passEvent(StateEvent(state, scope, data))
    }

    override fun destruct() {
        Log.d(TAG_BaseChatHandler, ":destruct")
        wEventListener?.clear()
    }

    open fun onPause() {
        Log.d(TAG_BaseChatHandler, ":onPause")
    }

    open fun onResume() {
        Log.d(TAG_BaseChatHandler, ":onResume")
    }

    companion object {
        const val TAG_BaseChatHandler = "BaseChatHandler"
    }

    internal open var uploader: Uploader? = null
    internal open var eventTracker: EventTracker? = null

    /**
     * Every feature reports as disabled unless a subclass overrides this.
     */
    override fun isEnabled(featureName: String): Boolean = false
}
