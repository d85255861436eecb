/*
 * Gives read-more adapters their base style: a light sans-serif 16 text, start alignment, margins
 * and the incoming background.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.adapters.ReadmoreAdapter
import com.welrolix.nanoengine.chatelement.IncomingElementModel
import com.welrolix.nanoengine.model.configuration.StyleConfig

class ReadmoreUIProvider(context: Context) : UIProvider<Unit, ReadmoreAdapter, IncomingElementModel>() {

    init {
        baseConfig = { adapter ->
            adapter.apply {
                setReadmoreStyle(StyleConfig(16, context.resources.getColor(R.color.colorTextDark), Typeface.create("sans-serif-light", Typeface.NORMAL)))
                alignReadmore(Gravity.START)
                setReadmoreMargin(10, 6, 0,12)
                setReadmoreBackground(ColorDrawable(context.resources.getColor(R.color.incoming_back)))
            }
        }
    }

    /**
     * Unit as factory means this provider builds nothing itself; it only holds configuration.
     */
    override var overrideFactory = Unit
}
