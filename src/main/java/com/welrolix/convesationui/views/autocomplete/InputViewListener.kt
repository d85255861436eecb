/*
 * Callbacks for typing, speech, upload and send events. Every method has an empty default, so
 * implementers override only what they need.
 */
package com.welrolix.convesationui.views.autocomplete

import com.welrolix.nanoengine.ErrorListener
import com.welrolix.sdkcore.utils.NRError

interface InputViewListener: ErrorListener {

    fun typingStarted(){}
    fun typingEnded(){}

    fun speechStarted(){}
    fun speechPreparing(){}
    /**
     * withResults defaults to null when the caller does not say whether speech produced results.
     */
    fun speechEnded(withResults: Boolean? = null){}

    fun uploadTriggered() {}
    fun sendTriggered(text: String) {}

    override fun onError(error: NRError) {
        super.onError(error)
    }
}
