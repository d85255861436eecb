/*
 * Recognition state and result callbacks, each a no-op by default, so listeners override only the
 * events they handle.
 */
package com.welrolix.accessibility.voice

import com.welrolix.sdkcore.utils.NRError

interface SpeechedTextListener {

    fun onResults(text: String) {}

    fun onReady() {}

    fun onPrepared() {}

    fun onActive() {}

    fun onStart() {}

    fun onIdle() {}

    fun onStop() {}

    fun onError(error: NRError) {}
}
