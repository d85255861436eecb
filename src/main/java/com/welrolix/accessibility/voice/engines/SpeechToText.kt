/*
 * Wraps the platform SpeechRecognizer so that one SpeechedTextListener receives lifecycle
 * callbacks, a single best transcript or a coded NRError. The recognizer is created only when both
 * a recognition service and a microphone exist. Otherwise, calls through speechRecognizer do
 * nothing and registerListener reports that recognition is unavailable. start builds a free-form
 * recognition intent, cancels any running session, begins listening and arms a 6000 ms coroutine
 * timeout. That timeout is cleared by onReadyForSpeech, onResults, onError, stop, cancel and
 * release.
 */
package com.welrolix.accessibility.voice.engines

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.View

import com.welrolix.accessibility.voice.SpeechRecognitionProvider
import com.welrolix.accessibility.voice.SpeechedTextListener
import com.welrolix.accessibility.voice.VoiceRecognizer
import com.welrolix.sdkcore.utils.NRError

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SpeechToText(context: Context): VoiceRecognizer(context), SpeechRecognitionProvider {

    /**
     * Set by start and cleared by onListeningEnd; stop calls stopListening and onStop only while
     * this is true.
     */
    private var listeningStarted = false
    /**
     * Handle of the pending silence timeout, replaced on every start.
     */
    private var timeoutJob: Job? = null
    /**
     * Starts as an empty anonymous listener, so callbacks have a receiver before registerListener
     * runs; calls still use ?. because the field can be set to null.
     */
    internal var speechListener: SpeechedTextListener? = object : SpeechedTextListener {}

    private val recognitionListener = object: RecognitionListener{

        override fun onReadyForSpeech(params: Bundle?) {
            // Once the recognizer is ready, the timeout is cancelled, so it only limits the wait
            // until readiness: a ready event at 2000 ms means the 6000 ms job never fires.
            cancelTimeout()
            Log.i("VoiceRecognition", "onReadyForSpeech: ready for recoding, user can start talking")
            speechListener?.onPrepared()
        }

        override fun onBeginningOfSpeech() {
            speechListener?.onActive()
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray?) {
        }

        override fun onEndOfSpeech() {
            speechListener?.onIdle()
        }

        override fun onError(error: Int) {
            cancelTimeout()

            // Maps platform codes to string codes that serve as both the code and the message of
            // the NRError; for example, ERROR_NO_MATCH becomes VOICE_ERROR_NO_RESULTS, and any
            // unlisted code becomes VOICE_ERROR_GENERAL.
            val messgae = when (error){
                SpeechRecognizer.ERROR_NETWORK,
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT,
                SpeechRecognizer.ERROR_SERVER -> "VOICE_ERROR_NETWORK"

                SpeechRecognizer.ERROR_AUDIO,
                SpeechRecognizer.ERROR_CLIENT -> "VOICE_ERROR_RECORDING"

                SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> {
                    // A busy recognizer also has its current session cancelled before the error is
                    // reported.
                    speechRecognizer?.cancel()
                    "VOICE_ERROR_RECOGNIZER_BUSY"
                }

                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "VOICE_ERROR_PERMISSIONS"

                SpeechRecognizer.ERROR_SPEECH_TIMEOUT,
                SpeechRecognizer.ERROR_NO_MATCH -> "VOICE_ERROR_NO_RESULTS"

                else -> "VOICE_ERROR_GENERAL"
            }
            speechListener?.onError(NRError(messgae, null, messgae, null))
        }

        override fun onResults(results: Bundle?) {
            cancelTimeout()
            Log.d(ContentValues.TAG, "onResults ${results}")
            val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            // Only the first of up to 3 requested matches is delivered; a missing bundle or an
            // empty list goes through onError as a no-match, so it ends up as
            // VOICE_ERROR_NO_RESULTS.
            if(!matches.isNullOrEmpty()) {
                val result = matches[0]
                Log.i("VoiceRecognition", "onReadyForSpeech: ready for recoding, user can start talking")
                speechListener?.onResults(result)
            } else onError(SpeechRecognizer.ERROR_NO_MATCH)
        }

        override fun onPartialResults(partialResults: Bundle?) {
            Log.d(ContentValues.TAG, "onPartialResults")
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
            Log.d(ContentValues.TAG, "onEvent")
        }
    }

    /**
     * Properties initialize in declaration order, so recognitionListener already exists when the
     * init block attaches it.
     */
    private val isSupported = isSpeechToTextAvailable(context)
    internal var speechRecognizer: SpeechRecognizer? = null


    init {
        if(isSupported) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
            speechRecognizer?.setRecognitionListener(recognitionListener)
        }
    }

    private fun isSpeechToTextAvailable(context: Context): Boolean =
        SpeechRecognizer.isRecognitionAvailable(context) && context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_MICROPHONE)

    /**
     * Stores the view in actionView and makes a tap call the no-argument start(); it returns this
     * for chaining.
     */
    fun bindActionView(view: View): SpeechToText {
        actionView = view
        actionView?.setOnClickListener {
            start()
        }
        return this
    }

    /**
     * Replaces any earlier listener instead of adding a second one.
     */
    override fun registerListener(speechedTextListener: SpeechedTextListener) {
        speechListener = speechedTextListener
        if(!isSupported)
            speechedTextListener.onError(NRError("VOICE_RECOGNITION_NOT_AVAILABLE", "Speech to text is not available on your device"))
    }
    override fun start(languge: Locale) {
        val sttIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        sttIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
        // The locale is passed as a BCP 47 tag, for example Locale.US gives "en-US".
        sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languge.toLanguageTag())

        speechListener?.onStart()
        speechRecognizer?.cancel()
        speechRecognizer?.startListening(sttIntent)
        onListeningStart()
    }
    private fun onListeningStart() {
        listeningStarted = true
        setSpeechSilenceTimeout()
    }
    internal fun onListeningEnd() {
        listeningStarted = false
        speechListener?.onStop()
    }

    // Reports a timeout and stops listening if no voice input arrives in time
    private fun setSpeechSilenceTimeout() {
        cancelTimeout()

        // Runs in GlobalScope, so only cancelTimeout stops it; after the delay it switches to the
        // main thread to report, cancel the recognizer and end listening.
        timeoutJob = GlobalScope.launch(Dispatchers.Default) {

            val TIMEOUT_CLOSE = 6000L

            delay(TIMEOUT_CLOSE)

            withContext(Dispatchers.Main) {
                speechListener?.onError(NRError("VOICE_ERROR_TIMEOUT", "recognizer failed to get voice input"))
                speechRecognizer?.cancel()
                onListeningEnd()
            }
        }
    }

    /**
     * stopListening ends audio capture but lets the recognizer still deliver results; when nothing
     * is listening, no onStop is sent.
     */
    override fun stop() {
        Log.i("VoiceRecognition", "stop: $speechRecognizer")

        cancelTimeout()

        if(listeningStarted) {
            speechRecognizer?.stopListening()
            onListeningEnd()
        }
    }

    /**
     * Unlike stop, this discards the session and sends onStop even when nothing was listening.
     */
    override fun cancel() {
        Log.i("VoiceRecognition", "cancel: $speechRecognizer")
        cancelTimeout()
        speechRecognizer?.cancel()
        onListeningEnd()
    }

    override fun release() {
        Log.i("VoiceRecognition", "release: $speechRecognizer")
        cancelTimeout()
        // Detaching first keeps events from the destroyed recognizer away from speechListener.
        speechRecognizer?.setRecognitionListener(null)
        speechRecognizer?.destroy()
        onListeningEnd()
    }

    private fun cancelTimeout() {
        if (timeoutJob != null) {
            if (timeoutJob!!.isActive) {
                timeoutJob?.cancel()
            }
        }
    }


    /**
     * Passing true has no effect; passing false only cancels the recognizer session, leaving
     * listeningStarted and the timeout unchanged.
     */
    override fun enable(enable: Boolean){
        if(!enable)
            speechRecognizer?.cancel()
    }
}
