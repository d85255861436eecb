/*
 * Gathers the timestamp and element-status contracts into one statusbar interface in which every
 * method has an empty default body, so an implementer overrides only the settings it supports.
 */
package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface StatusbarAdapter: TimestampAdapter, ElementStatusAdapter {

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {}

    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {}

    fun setStatusbarAlignment(alignment: Int) {}

    fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    override fun clear() {}

    fun enableStatusbar(enable: Boolean) {}

    fun setStatusTextStyle(textStyle: StyleConfig) {}

}
