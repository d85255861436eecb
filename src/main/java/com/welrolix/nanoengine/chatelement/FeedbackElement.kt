/*
 * A storable chat element of type 5 that records a feedback choice on a statement. selectedType
 * starts as the statement's feedback type. The element counts as ready for storage only once that
 * value is non-null.
 */
package com.welrolix.nanoengine.chatelement

import com.google.gson.Gson
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

class FeedbackElement(

    @Transient
    var statement: StatementResponse,
    var positiveValue: String,
    var negativeValue: String,
    var selectedType: String? = statement.feedbackMeta?.feedbackType) :

    ChatElement(5, SystemUtil.syncedCurrentTimeMillis(), ""), StorableChatElement {

    @Suppress("unused")
    constructor() : this(StatementResponse(""), "", "")

    var displayType: Int = 1

    override val text: String
        get() = "${selectedType ?: ""} feedback"

    override val storageKey: ByteArray get() = Gson().toJson(this).toByteArray()

    override val timestamp: Long
        get() = timestamp()

    override val scope: StatementScope
        get() = StatementScope.NanoBotScope

    override val type: Int
        get() = 5

    override val isStorageReady: Boolean
        get() = this.selectedType != null

    override val storableContent: String get() = ""
}
