/*
 * Declares the styling calls for a chat bubble's content view, covering avatar, text, margins and
 * padding, timestamp, status view and status bar. Members with an empty body are no-ops by
 * default, so implementers override only what they support; the rest must be implemented.
 */
package com.welrolix.convesationui.views.adapters

import android.content.Context
import android.graphics.drawable.Drawable

import com.welrolix.convesationui.views.StatusIconConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface BubbleContentUIAdapter {
    fun setAvatar(avatar: Drawable?) {}
    fun setTextAlignment(hAlignment: Int, vAlignment: Int)
    fun setComponentAlignment(alignment: Int) {}
    /**
     * An override cannot redeclare default values, so callers always get StyleConfig.empty() when
     * they omit the argument.
     */
    fun setTextStyle(styleConfig: StyleConfig = StyleConfig.empty())

    fun setBackground(background: Drawable?){}
    fun setTextPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0)
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)
    fun setTextMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0)
    /**
     * Unlike the text padding, every side must be passed here.
     */
    fun setBubblePadding(left: Int, top: Int, right: Int,
                               bottom: Int)

    fun enableTimestampView(enable: Boolean)

    fun enableStatusView(enable: Boolean)
    fun enableStatusbar(enable: Boolean){}
    fun setTimestampStyle(timestampStyle: TimestampStyle = TimestampStyle.empty())

    fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int)

    fun setAvatarMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {}
    val uiContext: Context
    fun setLinkTextColor(color: Int) {}

    fun setStatusViewTextStyle(statusStyle: StyleConfig = StyleConfig.empty())
    /**
     * Two overloads take either a config object, which may be null, or a resource id, and both are
     * no-ops unless overridden.
     */
    fun setStatusIconConfig(statusIcon: StatusIconConfig?) {}
    fun setStatusIconConfig(styleIdRes:Int) {}

    fun setStatusbarAlignment(alignment: Int) {}

    fun setStatusbarComponentsAlignment(statusbarComponentsAlignment: Int) {}

    /**
     * Either argument can be omitted and is then an empty style.
     */
    fun setDefaultStyle(styleConfig: StyleConfig = StyleConfig.empty(), timestampStyle: TimestampStyle = TimestampStyle.empty())

}
