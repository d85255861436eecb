/*
 * A chat element of type 0 that holds a timestamp and is never removable.
 */
package com.welrolix.nanoengine.chatelement

class DatestampHeader(timestamp: Long, content: String = "") : ChatElement(0, timestamp, content) {

    override fun isRemovable(): Boolean {
        return false
    }
}
