/*
 * Wraps the shared OptionsAdapter for carousel items and always passes c_item_inner_options_text
 * as the text view id, so callers give only the container, options, row layout and properties.
 */
package com.welrolix.convesationui.views.carousel

import android.widget.LinearLayout
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.OptionsAdapter
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

internal class CarouselItemOptionsAdapter : OptionsAdapter() {

    fun setOptions(layout: LinearLayout, innerOptions: List<QuickOption>?, optionLayoutRes: Int, itemProperties: OptionsProperties) {
        super.setOptions(layout, innerOptions, optionLayoutRes, R.id.c_item_inner_options_text, itemProperties)
    }

}
