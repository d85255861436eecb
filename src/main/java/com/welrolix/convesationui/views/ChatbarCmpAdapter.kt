/*
 * Sets out the chatbar component contract on top of PortableCmpAdapter for ChatbarData. The config
 * hooks do nothing by default, elevation reads as null and ignores writes, and Defaults is a
 * do-nothing implementation.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Drawable
import android.view.View
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.sdkcore.utils.Notifiable

interface ChatbarCmpAdapter: PortableCmpAdapter<ChatbarData> {

    fun configAgentCmp(config: ChatbarCmpConfig) {}
    fun configEndCmp(config: ChatbarCmpConfig) {}

    var cmpElevation : Float?
        get() = null
        set(value) {}

    class Defaults: ChatbarCmpAdapter

}
