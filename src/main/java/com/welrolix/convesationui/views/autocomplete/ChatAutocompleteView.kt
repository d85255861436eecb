/*
 * Builds the chat text input by inflating an autocomplete field, a send/speech button and an
 * upload button, then turning text changes, clicks and speech callbacks into InputViewListener
 * events. A text watcher switches the send button between Send, Speech and None states. The same
 * watcher pairs typingStarted with typingEnded through the inputStarted flag, and an optional
 * runnable ends typing after TypingTimeout without edits. SendView drives speech recognition
 * through speechedTextListener, and speechStarted records whether a session is in progress.
 * update(ChatInputData) applies enablement, speech, upload, autocomplete, hint and
 * typing-monitoring settings in one pass.
 */
package com.welrolix.convesationui.views.autocomplete

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.SendView
import com.welrolix.convesationui.views.SendView.State
import com.welrolix.nanoengine.model.conversation.statement.UserInput
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.systemLineSeparator
import com.welrolix.sdkcore.utils.visibility
import kotlin.properties.Delegates

/**
 * Falls back to "\n" when the platform separator is null; the text watcher uses this to clear a
 * field that became blank through a line break.
 */
internal fun String.endsWithNewLine(): Boolean = endsWith(systemLineSeparator ?: "\n")

class ChatAutocompleteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AutocompleteView(context, attrs, defStyle), ChatInputViewProvider {

    override val vContext: Context = context
    // True between a typingStarted and its matching typingEnded; onInputStart and onInputEnd check
    // it so each event is sent once per typing run.
    private var inputStarted: Boolean = false
    // Set by the speech onStart callback and cleared on results or error; while still true, onStop
    // and a state change away from Speech report speechEnded.
    private var speechStarted: Boolean = false

    // Child views are looked up on every access rather than cached, so they resolve only once init
    // has inflated the layout.
    private val b_autocomplete: CustomedAutocompleteTextView
        get() = findViewById(R.id.b_autocomplete)

    private val input_send_view: SendView
        get() = findViewById(R.id.input_send_view)

    private val input_upload_view: AppCompatImageView
        get() = findViewById(R.id.input_upload_view)

    // The default grants every request at once by invoking the callback with true;
    // ChatInputComponent replaces it with a request routed through its event listener.
    override var requestPermissions: ((permissionType: String, callback: ((granted: Boolean) -> Unit)?) -> Unit)? =
        { _: String, function: ((granted: Boolean) -> Unit)? -> function?.invoke(true) }

    /**
     * Not supported by this view: always returns an empty Rect, set values are ignored.
     */
    override var visibleRect: Rect?
        get() = Rect()
        set(_) {
        }

    /**
     * Set the UI representation of the AutocompleteView
     */
    override var uiConfig: AutocompleteViewUIConfig = ChatAutocompleteUIConfig(context)
        set(value) {
            field = value
            // Reapplies the drawables as soon as a new config is set.
            updateUI()
        }

    /**
     * Sets the behavior of the start/end speech events
     */
    override var isSpeechEnabled: Boolean by Delegates.observable(initialValue = false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            // With a ChatAutocompleteUIConfig the change is applied only when showMic is true; any
            // other config type applies it unconditionally.
            getChatUIConfig()?.run {
                if (showMic) speechEnableChange(newValue)
            } ?: speechEnableChange(newValue)
        }
    }

    /**
     * Shows or hides the upload image and attaches its click listener. On false detaches the listener.
     */
    override var isUploadEnabled: Boolean by Delegates.observable(initialValue = false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            val config = getChatUIConfig()
            // Same rule as speech: only a ChatAutocompleteUIConfig with showUpload false blocks
            // the change.
            if (config == null || config.showUpload) {
                input_upload_view.visibility(newValue)

                when {
                    // A listener is attached only when none is set, so repeated enables keep the
                    // existing one; disabling removes it.
                    newValue && !input_upload_view.hasOnClickListeners() -> input_upload_view.setOnClickListener { inputListener?.uploadTriggered() }
                    !newValue -> input_upload_view.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * sets the [InputViewListener] input events listener  which propagates events back to the client
     */
    override var inputListener: InputViewListener? = null
        set(value) {
            field = value
            // The autocomplete field reports its errors to the same listener.
            b_autocomplete.errorListener = value
        }

    /**
     * Set the [AutocompleteListener] for autocomplete events
     */
    override var listener: AutocompleteListener? = null
        set(value) {
            field = value
            b_autocomplete.errorListener = listener
        }

    override var onSend: ((text: CharSequence) -> Unit)? = null

    /**
     * Set the onSendInput click listener
     */
    override var onSendInput: ((UserInput) -> Unit)? = null

    // Non-null only while typing monitoring is on (see update); it is reposted after each
    // non-blank edit so typingEnded fires once the user pauses.
    private var typingStoppedRunnable: Runnable? = null

    init {
        isClickable = false

        // The controls are attached under the input_views container looked up in this view's
        // hierarchy.
        LayoutInflater.from(context).inflate(R.layout.chat_autocomplete_views, findViewById<LinearLayout>(R.id.input_views), true)
        b_autocomplete.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                // Blank text, such as "  " or a lone line break, disables send and ends typing; if
                // it ends with the line separator, e.g. Enter pressed in an empty field, the field
                // is cleared.
                if (text.isBlank()) {
                    enableSend(false)
                    onInputEnd()

                    if (text.endsWithNewLine()) {
                        clearText()
                    }
                } else {
                    enableSend(true)
                    onInputStart()

                    // Each edit removes the pending timeout and posts it again, so typingEnded
                    // fires 3000 ms after the last edit rather than the first; with no handler
                    // attached, no timeout is scheduled.
                    typingStoppedRunnable?.apply {
                        Log.v("autocomplete", "setting typing timeout")

                        handler?.run {
                            removeCallbacks(this@apply)
                            postDelayed(this@apply, TypingTimeout)
                        }
                    }
                }
            }
        })

        initSendView()
        // The overrides below forward this flag to the text field, so this turns on the field's
        // saved state.
        isSaveEnabled = true
    }

    override val view: View?
        get() = this

    override fun isSaveEnabled(): Boolean {
        return b_autocomplete.isSaveEnabled
    }

    override fun setSaveEnabled(enabled: Boolean) {
        b_autocomplete.isSaveEnabled = enabled
    }

    private fun initSendView() {

        input_send_view.apply {

            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Log.d("ChatAutocompleteView", "send view was clicked")
                    // The text is read before clearing; the clear then triggers the watcher, which
                    // disables send and finds typing already ended.
                    inputListener?.sendTriggered(b_autocomplete.text.toString())
                    onInputEnd()
                    clearText()
                }
            })

            bindTextInput(b_autocomplete)

            // The speech listener is registered here only if speech is already on; otherwise
            // speechEnableChange registers it after permission is granted.
            if (this.isEnableSpeech()) {
                registerSpeechListener(speechedTextListener)
            }
        }
    }

    // Maps SendView speech callbacks to InputViewListener events: results put the recognized text
    // in the field, and stop or error end typing only if the field stayed blank.
    private val speechedTextListener = object : SpeechedTextListener {
        override fun onStart() {
            speechStarted = true
            inputListener?.speechPreparing()
        }

        override fun onResults(text: String) {
            Log.v("inputEvents", "onResults")
            speechStarted = false
            inputListener?.speechEnded(text.isNotEmpty())

            input_send_view.isEnabled = true

            // Assigning the text fires the watcher, which switches to Send and starts typing when
            // the result is non-blank.
            this@ChatAutocompleteView.text = text
            endInputOnEmpty()
        }

        override fun onError(error: NRError) {
            speechStarted = false
            inputListener?.onError(error)

            endInputOnEmpty()
            input_send_view.isEnabled = true
        }

        override fun onStop() {
            // speechEnded is reported here only for a session that started and was not already
            // ended by results or an error, so it is not sent twice.
            if(isSpeechEnabled && speechStarted) {
                Log.v("inputEvents", "onStop")
                inputListener?.speechEnded()
            }
            endInputOnEmpty()
        }

        private fun endInputOnEmpty(){
            if(b_autocomplete.text.isBlank()) {
                onInputEnd()
            }
        }

        override fun onPrepared() {
            inputListener?.speechStarted()
            onInputStart()
        }

        override fun onReady() {
            super.onReady()
        }

        override fun onActive() {
            super.onActive()
        }

        override fun onIdle() {
            super.onIdle()
        }

    }

    // Enabling asks requestPermissions for "SpeechRecognition". In its callback, a denial writes
    // false back to isSpeechEnabled, whose observer reruns this method with false. A grant enables
    // speech on the send view, registers the speech listener and applies the mic icon. With no
    // requestPermissions set, nothing happens.
    fun speechEnableChange(enabled: Boolean) {
        if (enabled) {

            Log.v("autocomplete", "requesting audio permissions")
            requestPermissions?.invoke("SpeechRecognition") { granted ->

                if (granted != enabled) isSpeechEnabled = granted

                input_send_view.run {

                    enableSpeech(granted)
                    if (granted) {
                        registerSpeechListener(speechedTextListener)
                        getChatUIConfig()?.run {
                            input_send_view.setSpeechIcon(micImage)
                        }
                    }
                }
            }

        } else {
            // Disabling only turns speech off on the send view; the registered listener stays.
            input_send_view.enableSpeech(false)
        }
    }

    private fun clearText() {
        text = ""
    }

    override fun updateUI() {

        // Drawables are applied only for a ChatAutocompleteUIConfig; the parent's updateUI runs in
        // every case.
        getChatUIConfig()?.run {
            input_upload_view.setImageDrawable(uploadImage)
            input_send_view.setSendIcon(sendImage)
            input_send_view.setSpeechIcon(micImage)
        }

        super.updateUI()
    }

    override fun enable(enable: Boolean) {
        this.visibility(enable)
    }

    fun reset() {
        clearText()
        enableSend(false)
    }

    override fun pause() {
        input_send_view.pause()
        onInputEnd()
    }

    // onInputEnd runs while inputListener is still set, so a pending typingEnded is delivered
    // before the listener is dropped.
    override fun clear() {
        input_send_view.release()
        onInputEnd()
        this.inputListener = null
        super<ChatInputViewProvider>.clear()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        b_autocomplete.isEnabled = enabled
        // Disabling forces None; enabling picks Speech or None without looking at the text, which
        // is why update calls enableSend(true) afterwards when text exists.
        updateInputState(if (enabled && isSpeechEnabled) InputViewState.Speech else InputViewState.None)
    }

    private fun enableSend(enable: Boolean) {

        // While disabled, the state setEnabled chose is kept.
        if (!this.isEnabled) return

        // Non-blank text gives Send; blank text with speech on gives Speech; blank text without
        // speech gives None.
        updateInputState(if (enable) InputViewState.Send else if (isSpeechEnabled) InputViewState.Speech else InputViewState.None)
    }

    private fun updateInputState(state: InputViewState) {

        val currentState = input_send_view.state
        // No-op when the send view already shows the target state, so IME options and speechEnded
        // change only on a real transition.
        if (currentState == state.sendViewState) return

        input_send_view.run {
            isClickable = state.clickableSend
            setState(state.sendViewState)
        }
        b_autocomplete.imeOptions = state.imeOptions

        // Leaving Speech during a session, e.g. text arriving while recording, reports
        // speechEnded.
        if (currentState == SendView.State.Speech && speechStarted) {
            inputListener?.speechEnded()
        }
    }


    private fun onInputEnd() {

        // The pending timeout is cancelled first; the timeout runnable itself calls this method.
        handler?.removeCallbacks(typingStoppedRunnable)
        if (inputStarted) {
            Log.d("userTyping", "onInputEnd: passing inputEnd event")
            inputListener?.typingEnded()
            inputStarted = false
        }
    }

    private fun onInputStart() {
        if (!inputStarted) {
            inputStarted = true
            Log.d("userTyping", "onInputStart: passing inputStart event")
            inputListener?.typingStarted()
        }
    }

    companion object {
        /**
         * Milliseconds without edits before typingEnded is sent when typing monitoring is on.
         */
        const val TypingTimeout: Long = 3000
    }

    // Each state bundles the send button's clickability, its SendView state and the text field's
    // IME options; None makes send unclickable with no IME action.
    private enum class InputViewState(
            val clickableSend: Boolean,
            val sendViewState: State,
            val imeOptions: Int
    ) {
        Send(true, State.Send, EditorInfo.IME_ACTION_SEND),
        Speech(true, State.Speech, EditorInfo.IME_FLAG_NO_ENTER_ACTION or EditorInfo.IME_ACTION_NONE),
        None(false, State.None, EditorInfo.IME_ACTION_NONE)
    }

    private fun getChatUIConfig(): ChatAutocompleteUIConfig? {
        // Null for any other config type: speech and upload changes still apply, while drawables
        // are skipped.
        return uiConfig as? ChatAutocompleteUIConfig
    }

    override fun update(data: ChatInputData) {
        // Enabled state is set first because enableSend and setEnabled's state choice depend on
        // it.
        this.isEnabled = data.inputEnabled
        this.isUploadEnabled = data.uploadEnabled
        this.isSpeechEnabled = data.voiceEnabled

        setAutocomplete(data.autocompleteProvider)
        autocompleteEnabled = data.autocompleteEnabled

        this.onSendInput = data.onSendInput
        this.b_autocomplete.hint = data.textInputHint ?: context.resources.getString(R.string.type_message_here)

        when {
            // An existing runnable is kept so later removeCallbacks calls target the same instance
            // that was posted.
            data.typingMonitoringEnabled -> typingStoppedRunnable = typingStoppedRunnable ?: object : Runnable {
                override fun run() = onInputEnd()
            }
            else -> typingStoppedRunnable = null
        }

        // Restores Send for text already present, since setEnabled above chose Speech or None
        // regardless of the text.
        if (text.isNotEmpty()) enableSend(true)
    }
}
