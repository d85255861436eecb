/*
 * Returns the current time in milliseconds, but never a value equal to or earlier than the
 * previous result: a second call at 1000 gives 1001.
 */
package com.welrolix.sdkcore.utils

import java.util.Calendar

/**
 * thread-safe
 */

object SystemUtil {

    private var lastMillis : Long = 0

    fun syncedCurrentTimeMillis():Long {
        synchronized(this){
            val localCalendar = Calendar.getInstance()
            var currentTimeMillis = localCalendar.timeInMillis
            if (currentTimeMillis <= lastMillis) {
                currentTimeMillis = lastMillis + 1
            }
            lastMillis = currentTimeMillis
            return currentTimeMillis
        }
    }
}
