package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.R

/**
 * Names the layout a UI part is inflated from and its active inner view; by default the option
 * button layout.
 */
interface UIInfoFactory {
    fun info(): ViewInfo = ViewInfo(R.layout.incoming_quick_options, R.id.option_button)
}
