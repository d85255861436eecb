/*
 * Adds article id, feedback value and persistent options to ElementModel. Each one defaults to
 * null for implementers that do not provide it.
 */
package com.welrolix.nanoengine.chatelement

import com.welrolix.nanoengine.model.conversation.statement.QuickOption

interface IncomingElementModel : ElementModel {

    val elemArticleId: String? get() = null
    val elemFeedbackValue: String? get() = null
    val elemPersistentOptions: List<QuickOption>? get() = null
}
