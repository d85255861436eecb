/*
 * Account for the chat engine keyed by an API key: validation rejects an empty key, and the extra
 * data and skip-prechat flag are kept on the object returned by info().
 */
package com.welrolix.convesationui.bold.model

import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.model.conversation.skipPrechat
import com.welrolix.sdkcore.utils.NRError

class BoldAccount(apiKey: String = "") : Account(apiKey) {

    /**
     * With the default empty apiKey this returns the missing-params error, so a non-empty key must
     * be passed in for chat to start.
     */
    override fun validate(): NRError? {
        return if (this.apiKey().isEmpty())
            NRError("statement_error", "missing_params_error", "Chat can't be activated due to missing apiKey")
        else null
    }

    override fun toString(): String = "BoldAccount:" + info()

    fun addExtraData(vararg data: Pair<String, Any>) {
        info().addExtraData(*data)
    }

    fun<T> getExtraData(dataKey: String): T? {
        return info().getExtraData(dataKey)
    }

    fun skipPrechat() {
        val info = info()
        info.skipPrechat = true
    }

    fun removeExtraData(dataKey: String) {
        return info().removeExtraData(dataKey)
    }
}
