/*
 * Receives one fetched page of storable elements with its position and direction.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.nanoengine.chatelement.StorableChatElement

interface HistoryCallback {

    fun onReady(from: Int, direction: Int, history: List<StorableChatElement>)

}
