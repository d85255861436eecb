/*
 * Status controls for an element. Every method has an empty default body, so implementers override
 * only the ones they use.
 */
package com.welrolix.convesationui.structure

import com.welrolix.convesationui.views.StatusIconConfig

interface ElementStatusAdapter {
    fun enableStatus(enable: Boolean){}

    fun setStatusIconConfig(statusIcon: StatusIconConfig?){}

    fun setStatusIconConfig(statusIconStyle: Int){}

    /**
     * The status must be one of the Statusbar.ElementStatus values, and statusText is optional.
     */
    fun setStatus(@Statusbar.ElementStatus status: Int, statusText: String? = null){}

    fun clear(){}
}
