/*
 * Bridges a ChatInputViewProvider to the conversation by registering itself as the view's input
 * and autocomplete listener. Typing, upload, error and permission requests become events on
 * eventListener. Sent text is wrapped in a UserInput with a source tag recording whether it came
 * from voice results or an autocomplete selection; the tag resets to empty after each send. Speech
 * progress is shown in an optional snackView, with show and dismiss serialized on snackSync and
 * timed by a main-looper handler.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.garrilio.core.ErrorEvent
import com.garrilio.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.convesationui.structure.PermissionActionEvent
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.nanoengine.model.conversation.statement.UserInput
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.Notifiable

internal class ChatInputComponent(private val viewProvider: ChatInputViewProvider, val eventListener: EventListener? = null): ChatComponent<ChatInputData>, InputViewListener, AutocompleteListener {

    /**
     * Bound to the main looper so the timed dismiss runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Optional; while null, snack messages are not shown.
     */
    var snackView: TextView? = null

    init {
        viewProvider.inputListener = this
        viewProvider.listener = this

        // The request goes out as an actionRequest event carrying the callback for the client to
        // answer; getPermissionRequest must return a request or the !! throws, and with no
        // eventListener the callback is never invoked.
        viewProvider.requestPermissions = { permission, callback ->
            eventListener?.run {
                val request = UiConfigurations.FeaturesDefaults.getPermissionRequest("SpeechRecognition")!!
                handleEvent("actionRequest", PermissionActionEvent(request, callback))
            }
        }

        // Assigned after requestPermissions so enabling speech here already goes through the
        // event-based request.
        viewProvider.isSpeechEnabled = UiConfigurations.FeaturesDefaults.isEnabled("SpeechRecognition")
    }

    private val snackSync = Any()
    /**
     * A single shared instance lets removeCallbacks cancel a pending dismiss.
     */
    private val dismissRunnable = Runnable { dismissSnack() }

    /**
     * Prefers the snack view's context and falls back to the input view's; when both are null, the
     * built-in English texts are used.
     */
    private val context: Context?
        get() = snackView?.context ?: view?.context

    override fun enable(enable: Boolean) = viewProvider.enable(enable)

    override fun uploadTriggered() {
        eventListener?.handleEvent("user_action", UserEvent("file_upload"))
    }

    override fun typingStarted() {
        eventListener?.handleEvent("user_action", UserEvent("userTyping", true))
    }

    override fun typingEnded() {
        eventListener?.handleEvent("user_action", UserEvent("userTyping", false))
    }

    /**
     * Tag for the next UserInput: "ConversationVoice" after speech results, "BotAutoComplete" for
     * a selection, empty for typed text.
     */
    private var source = ""

    override fun update(data: ChatInputData) {
        viewProvider.update(data)
    }

    override val view: View?
        get() = viewProvider.view

    override fun sendTriggered(text: String) {

        // onSendInput takes precedence and the deprecated onSend is used only when it is null;
        // either way the text is trimmed, e.g. "  hi\n" becomes "hi", and source is reset.
        if (viewProvider.onSendInput?.let { it(UserInput(text.trim(), source)) } != null)
            source = ""
        else {
            viewProvider.onSend?.invoke(text.trim())
            source = ""
        }
    }

    override fun pause() = viewProvider.pause()

    override fun speechPreparing() {
        Log.d("autocomplete", "voice recognition prepare")

        // NO_TIMEOUT keeps the message shown until dismissSnack runs, e.g. from speechEnded.
        snackMessage(context?.getString(R.string.notify_preparing) ?: "Preparing..", NO_TIMEOUT)
    }

    override fun speechStarted() {
        Log.d("autocomplete", "voice recognition start")
        snackMessage(context?.getString(R.string.notify_recording) ?: "Recording..", NO_TIMEOUT)
    }

    override fun speechEnded(withResults: Boolean?) {
        Log.d("autocomplete", "voice recognition ended")
        dismissSnack()

        // Only an explicit true marks the next send as voice; null from stop or errors leaves
        // source unchanged.
        if (withResults == true)
            source = "ConversationVoice"
    }

    override fun onError(error: NRError) {

        Log.e("chatInput", "onError: error = $error")

        var handled = true
        // Known voice codes map to a snack message, except VOICE_ERROR_NO_RESULTS, which shows
        // nothing; any other code sets handled to false.
        val message = when(error.errorCode) {
            "VOICE_ERROR_RECORDING" -> "Recording failed, please try again"
            "VOICE_ERROR_NO_RESULTS" -> null
            "VOICE_ERROR_PERMISSIONS", "VOICE_ERROR_TIMEOUT", "VOICE_ERROR_GENERAL", "VOICE_ERROR_RECOGNIZER_BUSY", "VOICE_ERROR_NETWORK" -> "Something went wrong, please try again"
            else -> {
                handled = false
                null
            }
        }

        // A message replaces the speech snack and disappears after SNACK_TIMEOUT; without one,
        // speechEnded(null) dismisses the snack.
        if (message != null) {
            snackMessage(message, SNACK_TIMEOUT)
        } else {
            speechEnded(null)

            // only unrecognized errors are passed on to the listener
            if (handled.not())
                eventListener?.handleEvent("error", ErrorEvent(error))
        }
    }

    override val notifier: Notifiable?
        get() = viewProvider.notifier

    private fun snackMessage(msg: String, timeout: Int) = synchronized(snackSync) {
        handler.removeCallbacks(dismissRunnable)
        try {
            Log.v("input", "displaySnackMessage:$msg")
            snackView?.let {
                // Lifts the snack above the input view: margin = view height + the config's
                // margin[3], e.g. 120 + 16 = 136 px; 0 when there is no view.
                val margin: Int = view?.let { it.height + viewProvider.uiConfig.margin[3] } ?: 0
                 (it.layoutParams as? FrameLayout.LayoutParams)?.setMargins(0, 0, 0, margin)

                it.text = msg
                it.visibility = View.VISIBLE

                // Only positive timeouts schedule a dismiss, so NO_TIMEOUT (-1) leaves the message
                // visible.
                if (timeout > 0)
                    handler.postDelayed(dismissRunnable, timeout.toLong())

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissSnack() {
        handler.removeCallbacks(dismissRunnable)
        synchronized(snackSync) {
            try {
                snackView?.visibility = View.GONE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onSelection(selected: Spannable) {
        // The selection is tagged before sending; sendTriggered resets source afterwards.
        source = "BotAutoComplete"
        sendTriggered(selected.toString())
    }

    override fun clear() {
        viewProvider.clear()
    }

    override fun setListener(listener: ((CmpEvent) -> Unit)?) {
        viewProvider.setListener(listener)
    }

    companion object {
        /**
         * SNACK_TIMEOUT is in milliseconds; any non-positive value such as NO_TIMEOUT means no
         * automatic dismiss.
         */
        private const val NO_TIMEOUT = -1
        private const val SNACK_TIMEOUT = 3000
    }
}
