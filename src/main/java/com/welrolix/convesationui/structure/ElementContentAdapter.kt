/*
 * The contract for a view that shows element text with a status bar. Implementers must provide
 * text and textBackground. Every function has an empty default, so an implementer overrides only
 * what its view supports.
 */
package com.welrolix.convesationui.structure

import android.graphics.drawable.Drawable
import android.text.method.MovementMethod
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface ElementContentAdapter : StatusbarAdapter {

    var text: CharSequence?

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setMovementMethod(movement: MovementMethod?) {}

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    fun setLinkTextColor(color: Int) {}

    fun setTextAlignment(alignment: Int) {}

    var textBackground: Drawable?

    fun setDefaultStyle(defaultTextStyle: StyleConfig = StyleConfig.empty(),
                        defaultTimestampStyle: TimestampStyle = TimestampStyle.empty()) {}

    /**
     * The styles default to empty configurations. The default style set above is the fallback, and
     * this call applies a style to a particular element.
     */
    fun setStyle(textStyle: StyleConfig = StyleConfig.empty(),
                 timestampStyle: TimestampStyle = TimestampStyle.empty()) {}
}
