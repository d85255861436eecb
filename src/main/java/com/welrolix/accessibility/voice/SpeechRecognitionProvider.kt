/*
 * Declares a speech recognition engine contract in which every method has an empty default body,
 * so implementers override only what they need.
 */
package com.welrolix.accessibility.voice

import java.util.Locale

interface SpeechRecognitionProvider {

    fun registerListener(speechedTextListener: SpeechedTextListener = object : SpeechedTextListener {}) {}

    fun enable(enable: Boolean) {}

    fun start(languge: Locale = Locale.getDefault()) {}

    fun stop() {}

    fun cancel() {}

    fun release() {}
}
