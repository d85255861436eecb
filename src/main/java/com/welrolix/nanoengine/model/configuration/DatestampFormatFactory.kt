package com.welrolix.nanoengine.model.configuration

/**
 * Formats the date headers of the chat.
 */
interface DatestampFormatFactory {
    fun formatDate(datestamp: Long): String
}
