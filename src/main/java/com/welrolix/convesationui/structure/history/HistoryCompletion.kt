package com.welrolix.convesationui.structure.history

import com.welrolix.nanoengine.chatelement.ChatElement

/**
 * Receives a page of the chat's history.
 */
interface HistoryCompletion {
    fun onComplete(result: List<@JvmSuppressWildcards ChatElement>)
}
