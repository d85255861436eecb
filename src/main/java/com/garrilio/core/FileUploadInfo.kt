/*
 * Describes a file to upload. Setting filePath or content fills in the name or the size
 * automatically.
 */
package com.garrilio.core

import android.graphics.drawable.Drawable

import com.garrilio.core.annotations.FileType

/**
 * Json serializable upload request object.
 */
class FileUploadInfo() {

    constructor(content: ByteArray) : this() {
        this.content = content
    }

    var name = ""
    @FileType
    var type = "DEFAULT"

    var filePath: String? = null
        set(value) {
            field = value
            if (this.name.isEmpty()) {
                // This changes only an empty name. "/a/b.png" gives "b.png", and a null path gives
                // "file_" plus the current time in milliseconds.
                this.name = field?.substringAfterLast("/") ?: "file_"+System.currentTimeMillis()
            }
        }

    /**
     * Transient, so JSON serialization leaves out the bytes, but the size taken from them is still
     * written.
     */
    @Transient
    var content: ByteArray? = null
        set(value) {
            field = value
            // Null content leaves size at its previous value.
            if (value != null){
                this.size = value.size
            }
        }

    internal var uploadUrl: String? = null

    @Transient private var extra: Any? = null
    @Transient private var icon: Drawable? = null

    var size = 0
        internal set

    fun internal_extra(): Any? = extra
    fun internal_extra(obj: Any?) {extra = obj}
    override fun toString(): String {
        return "name:$name, size:$size, uploadUrl:$uploadUrl, filePath:$filePath"
    }
}
