/*
 * Connects a speech recognition provider to an optional trigger view and an optional output text
 * view, configured through a Kotlin builder block. create runs the block on a new Builder. build
 * then fills in a SpeechToText provider and a listener that writes results to the output view when
 * none were set, registers that listener on the provider, and constructs the instance. The
 * constructor checks RECORD_AUDIO once and makes clicks on the action view start the provider.
 * release releases the provider and clears every reference.
 */
package com.welrolix.accessibility.voice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welrolix.accessibility.voice.engines.SpeechToText
import com.welrolix.sdkcore.utils.NRError

class VoiceRecognition private constructor(context: Context,
                                           var speechAdminister: SpeechRecognitionProvider? = null,
                                           var speechListener: SpeechedTextListener? = null,
                                           var actionView: View? = null,
                                           var outputView: TextView? = null) {

    /**
     * Assigned only in init from checkSelfPermission, so it is not refreshed if the grant changes
     * later.
     */
    internal var permissionStatus : Int = PackageManager.PERMISSION_DENIED


    init {
        permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)

        // The lambda reads speechAdminister on each click, so after release nulls it, clicks do
        // nothing.
        actionView?.setOnClickListener {
            speechAdminister?.start()
        }
    }

    companion object {
        /**
         * noinline is required because init is passed on to the Builder constructor as a value,
         * not invoked inline.
         */
        inline fun create(context: Context, noinline init: Builder.() -> Unit): VoiceRecognition =
                Builder(init).build(context)
    }

    fun release() {
        speechAdminister?.release()
        speechAdminister = null
        speechListener = null
        actionView = null
        outputView = null
    }

    class Builder private constructor(){

        private var speechRecognizer: SpeechRecognitionProvider? = null
        private var speechListener: SpeechedTextListener? = null
        private var actionView: View? = null
        private var outputView: TextView? = null

        fun speechAdminister(provider: SpeechRecognitionProvider) = apply { this.speechRecognizer = provider }
        fun speechAdminister(body: Builder.() -> SpeechRecognitionProvider) = apply { this.speechRecognizer = body() }

        fun speechListener(listener: SpeechedTextListener) = apply { this.speechListener = listener}
        fun speechListener(body: Builder.() -> SpeechedTextListener) = apply { this.speechListener = body()}

        fun bindActionView(body: Builder.() -> View) = apply { this.actionView = body() }
        fun bindOutputView(body: Builder.() -> TextView) = apply { this.outputView = body() }

        constructor(init: Builder.() -> Unit): this(){
            init()
        }

        fun build(context: Context): VoiceRecognition {
            speechRecognizer = speechRecognizer ?: SpeechToText(context)
            // Default listener writes recognized text into the bound output view
            speechListener = speechListener ?: object : SpeechedTextListener {
                // Reads the Builder's outputView when results arrive; if no view was bound, the
                // text is dropped.
                override fun onResults(text: String) {
                    outputView?.text = text
                }
            }
            // The !! cannot fail, because the assignment just above always leaves a non-null
            // listener.
            speechRecognizer?.registerListener(speechListener!!)

            return VoiceRecognition(context, speechRecognizer, speechListener, actionView, outputView)
        }
    }
}
