/*
 * Base chat element holding a type code, a timestamp and a content string. Its companion defines
 * the type codes and a source-only annotation for values that carry them.
 */
package com.welrolix.nanoengine.chatelement

import android.util.Log

import com.google.gson.annotations.SerializedName

abstract class ChatElement(type: Int, timestamp: Long, content: String) {

    /**
     * Serialized under the JSON name "text", while "content" is also accepted when reading.
     */
    @SerializedName(alternate = ["content"], value = "text")
    private var content = content
    private var timestamp = timestamp
    /**
     * The annotation has source retention, so nothing checks at runtime that the value is one of
     * the codes below.
     */
    @ChatElementType
    private var type: Int = type
    fun timestamp(): Long {
        return timestamp
    }

    fun setTimestamp(value: Long) {
        Log.v("feedback", "setting timestamp to $this")

        timestamp = value
    }

    fun elementType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun content(): String {
        return content
    }

    fun setContent(content: String) {
        this.content = content
    }

    /**
     * An element implementing StorableChatElement is removable only while isStorageReady is false.
     * Every other element is always removable.
     */
    open fun isRemovable(): Boolean {
        return if (this is StorableChatElement) {
            !isStorageReady
        } else true
    }

    companion object {
        const val DatestampElement = 0
        const val IncomingElement = 2
        const val OutgoingElement = 1

        const val CarouselElement = 3
        const val SystemMessageElement = 4
        const val FeedbackElement = 5
        const val QuickOptionsElement = 6
        @Deprecated(message = "Will be removed on version 1.5.5", level = DeprecationLevel.HIDDEN)
        const val PersistentOptionsElement = 7

        @Target(

            AnnotationTarget.TYPE,
            AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.VALUE_PARAMETER,
            AnnotationTarget.FUNCTION,
            AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class ChatElementType
    }
}
