/*
 * The contract for persistable elements. Scope, timestamp, type and a byte storage key are
 * required. Status defaults to -1, text to empty and storage readiness to true.
 */
package com.welrolix.nanoengine.chatelement

import com.welrolix.sdkcore.model.StatementScope

interface StorableChatElement {

    val scope: StatementScope

    fun getStatus(): Int = -1

    val text: String get() = ""

    val timestamp: Long

    val storageKey: ByteArray

    val type: Int

    val isStorageReady: Boolean get() = true

    @Deprecated("This method will be removed on version 1.6",
            ReplaceWith("storageKey", "com.welrolix.nanoengine.chatelement.StorableChatElement"))
    val storableContent: String
}
