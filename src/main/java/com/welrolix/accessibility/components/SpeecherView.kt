package com.welrolix.accessibility.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.accessibility.R
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.accessibility.voice.VoiceRecognition
import com.welrolix.accessibility.voice.engines.SpeechToText
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.searchForView

/**
 * SpeecherView
 * a [ViewGroup] component used by the SDK when converting speech-to-text. Recognized text is
 * presented on a bound [TextView], which is found by the `textView` attribute ID or set by a method call.
 * The view provides methods to stop and cancel speech recording.
 * Listeners may observe state callbacks.
 *
 * @property voiceRecognition: [VoiceRecognition] provider controlling the SDK Speech-to-text process.
 */
open class SpeecherView(context: Context, attributes: AttributeSet?)
    : ViewGroup(context, attributes), SpeechedTextListener {

    protected var innerListener: SpeechedTextListener? = null

    /**
     * Built during construction with this view as both speech listener and action view, so
     * recognition callbacks arrive through the overrides below.
     */
    protected val voiceRecognition: VoiceRecognition = VoiceRecognition.create(context) {
        speechAdminister { SpeechToText(context) }
        speechListener{ this@SpeecherView }
        bindActionView { this@SpeecherView }
    }

    private var textId: Int = View.NO_ID
    private var textView: TextView? = null

    private var myClickListener: OnClickListener? = null

    init {
        attributes?.let {
            context.obtainStyledAttributes(it, R.styleable.SpeecherView, 0, 0).run {
                try {
                    textId = getResourceId(R.styleable.SpeecherView_textView, View.NO_ID)
                    // Clears this view's own id; only textId is kept from the attributes.
                    id = NO_ID
                } catch (exp: Exception){
                    textView = null
                } finally {
                    // In finally so the typed array is recycled even when reading it throws.
                    recycle()
                }
            }
        }

        // Clickable to receive taps, but kept out of focus traversal.
        isClickable = true
        isFocusable = false
        isFocusableInTouchMode = false
    }

    fun bindOutputView(textView: TextView){
        this.textView = textView
    }

    open fun registerListener(listener: SpeechedTextListener) {
        this.innerListener = listener
    }

    override fun onResults(text: String) {
        // The registered listener sees the text before the bound view shows it.
        innerListener?.onResults(text)
        textView?.text = text
    }

    override fun onActive() {
        innerListener?.onActive()
    }

    override fun onPrepared() {
        innerListener?.onPrepared()
    }

    override fun onStart() {
        innerListener?.onStart()
    }

    override fun onStop() {
        innerListener?.onStop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // the output view is looked up among the parent's views by the attribute ID
        if (textId != NO_ID)
            // Runs on attach because the parent exists only then; a found view replaces one set by
            // bindOutputView. The cast requires the parent to be a ViewGroup.
            textView = (parent as ViewGroup).searchForView(textId) as TextView?
    }

    override fun onError(error: NRError) {
        innerListener?.onError(error)
    }

    /**
     * After this no listener is called; innerListener must be registered again.
     */
    fun release() {
        isEnabled = false
        voiceRecognition.release()
        innerListener = null
    }

    fun cancelSpeech() {
        voiceRecognition.speechAdminister?.cancel()
    }

    fun stop() {
        voiceRecognition.speechAdminister?.stop()
    }

    /**
     * Keeps its own copy so getOnClickListener can return it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        myClickListener = l
    }

    fun getOnClickListener() = myClickListener

    /**
     * Children are never positioned.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

}
