/*
 * Text-to-speech readiness and error callbacks, both no-op by default.
 */
package com.welrolix.accessibility.voice

import com.welrolix.sdkcore.utils.NRError

interface TextedSpeechListener {

    fun onTTSReady(textToSpeech: TextToSpeech) {}

    fun onTTSError(error: NRError) {}

}
