/*
 * Formats datestamps given as epoch milliseconds, using a SimpleDateFormat built from a pattern
 * and the default locale.
 */
package com.welrolix.nanoengine.model.configuration

import java.text.SimpleDateFormat
import java.util.Locale

open class SimpleDatestampFormatFactory : DatestampFormatFactory {

    protected var dateFormatPattern: String = "EEE, d MMM, yyyy"
        set(value) {
            field = value
            datestampDateFormat = SimpleDateFormat(value, Locale.getDefault())
        }

    protected var datestampDateFormat = SimpleDateFormat(dateFormatPattern, Locale.getDefault())

    override fun formatDate(datestamp: Long): String {
        return datestampDateFormat.format(datestamp)
    }
}
