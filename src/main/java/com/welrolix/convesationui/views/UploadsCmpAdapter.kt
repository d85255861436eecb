/*
 * Extends the floating text adapter with notification hooks whose defaults do nothing and report
 * notifications off, while Defaults supplies an empty update.
 */
package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.configuration.StyleConfig

interface UploadsCmpAdapter : FloatingTextCmpAdapter<Unit> {

    @JvmDefault
    fun notificationsGravity(gravity: Int) {}

    @JvmDefault
    fun notificationsTextStyle(styleConfig: StyleConfig) {}

    @JvmDefault
    var showNotifications: Boolean
        get() = false
        set(value) {}

    open class Defaults : UploadsCmpAdapter {
        override fun update(data: Unit) {}
    }
}
