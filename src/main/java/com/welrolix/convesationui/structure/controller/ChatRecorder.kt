/*
 * Declares a chat recorder whose default members only log, so an implementer overrides just what
 * it needs.
 */
package com.welrolix.convesationui.structure.controller

import android.util.Log

import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.sdkcore.model.StatementScope

interface ChatRecorder : ChatElementListener {

    fun start(scope: StatementScope) {
        Log.d("ChatRecorder", "Dummy: start()")
    }
    fun stop() {
        Log.d("ChatRecorder", "Dummy: stop()")

    }
    fun release() {
        Log.d("ChatRecorder", "Dummy: release()")
    }
    fun clear() {
        Log.d("ChatRecorder", "Dummy: clear()")
    }

    fun <PARSER> fetch(parser: StorableElementParser<PARSER>, callback: (parsed: PARSER?) -> Unit) {
        Log.d("ChatRecorder", "Dummy: fetch()")
        // The default fetch hands the parser an empty list, so the callback receives whatever the
        // parser makes of no elements.
        callback(parser.parse(emptyList()))
    }
}
