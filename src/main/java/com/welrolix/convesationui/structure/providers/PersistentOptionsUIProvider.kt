/*
 * Holds styling for persistent options. optionsStyleConfig starts as an empty StyleConfig, and
 * contentStyleConfig is a function that restyles a bubble adapter with incoming-style text and
 * bubble backgrounds plus padding.
 */
package com.welrolix.convesationui.structure.providers

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import androidx.core.content.ContextCompat

class PersistentOptionsUIProvider : UIProvider<UIInfoFactory, Unit, Unit>() {

    override var overrideFactory: UIInfoFactory = object : UIInfoFactory {}

    var optionsStyleConfig: StyleConfig = StyleConfig.empty()
    /**
     * A null adapter comes back as null. Otherwise the same instance is styled in place and
     * returned.
     */
    var contentStyleConfig: (ExtendedBubbleContentUIAdapter?) -> (ExtendedBubbleContentUIAdapter?) = { adapter ->
        adapter?.run {

            setTextBackground(ContextCompat.getDrawable(uiContext, R.drawable.incoming_text_back))
            setBackground(ContextCompat.getDrawable(uiContext, R.drawable.incoming_persistent_back))
            setTextPadding(toPx(10), toPx(10), toPx(10), toPx(10))
            setBubblePadding(0, 0, 0, toPx(5))
        }

        adapter
    }

}
