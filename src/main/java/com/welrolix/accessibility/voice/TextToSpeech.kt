/*
 * Wraps the Android text-to-speech engine. Construction starts engine initialization, and its
 * callback either reports an error to the listener or runs ttsReady, which marks the wrapper
 * ready, applies the language and checks engine and language support. speak() does nothing until
 * then, and onTTSReady fires only if that check passed.
 */
package com.welrolix.accessibility.voice

import android.content.Context
import android.os.Build
import com.welrolix.sdkcore.utils.NRError
import java.util.Locale

@Suppress("DEPRECATION")
class TextToSpeech(context: Context, textedListener: TextedSpeechListener? = null)
    : VoiceRecognizer(context) {

    var textedListener: TextedSpeechListener? = textedListener

    private val onInitListener = object : android.speech.tts.TextToSpeech.OnInitListener {

        override fun onInit(status: Int) {
            // Unknown statuses are treated like ERROR; only SUCCESS gives null.
            val errorReason = when (status) {
                android.speech.tts.TextToSpeech.ERROR -> "some error occurred"
                android.speech.tts.TextToSpeech.LANG_NOT_SUPPORTED -> {
                    "language not supported"
                }
                android.speech.tts.TextToSpeech.SUCCESS -> null
                else -> "some error occurred"
            }

            if (errorReason == null) {
                ttsReady()
            } else {
                textedListener?.onTTSError(NRError("TEXT_TO_VOICE_NOT_AVAILABLE", errorReason))
            }
        }
    }

    /**
     * Declared after onInitListener so that listener is already set when it is passed here.
     */
    private val innerTextToSpeech = android.speech.tts.TextToSpeech(context, onInitListener )

    private var ready = false
    private var supported = true

    private var language: Locale = Locale.getDefault()

    private fun assertServiceAvailable(context: Context) {
        // Needs an installed engine and, from Lollipop on, any listed language; older versions
        // test the chosen language instead.
        supported = innerTextToSpeech.engines?.isNullOrEmpty() == false &&
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                   innerTextToSpeech.availableLanguages?.isNullOrEmpty() == false
                else innerTextToSpeech.isLanguageAvailable(language) != android.speech.tts.TextToSpeech.LANG_NOT_SUPPORTED

    }

    private fun ttsReady() {
        // Later calls return early, so the language is applied and onTTSReady fired at most once.
        if (ready)
            return

        ready = true
        innerTextToSpeech.setLanguage(language)

        assertServiceAvailable(context)

        if(supported){
            textedListener?.onTTSReady(this)
        }
    }

    fun language(languge: Locale) = apply {
        this.language = languge
    }

    fun setListener(listener: TextedSpeechListener = object : TextedSpeechListener {}) = apply {
        this.textedListener = listener

        // Reports only a failed support check; it does not replay onTTSReady.
        if(!supported) {
            listener?.onTTSError(NRError("TEXT_TO_VOICE_NOT_AVAILABLE", "language not supported"))
        }
    }

    fun speak(text: String) {

        if(!ready){
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // QUEUE_FLUSH discards anything still speaking or queued.
            innerTextToSpeech.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            innerTextToSpeech.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null)
        }
    }
}
