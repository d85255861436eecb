package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.model.configuration.TimestampStyle

/**
 * Shows the time of a chat element.
 */
interface TimestampAdapter {

    var time: Long

    fun setTimestampStyle(timestampStyle: TimestampStyle)

    fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle)

    fun enableTimestamp(enable: Boolean)

    fun clear()
}
