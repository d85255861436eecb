/*
 * Builds the indicator shown while the agent is typing. The factory creates the view, a TypingView
 * by default, and create() passes it through getConfigure(), which applies the base styling set in
 * init first.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.core.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.TypingUIAdapter
import com.welrolix.convesationui.views.TypingView
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx

class TypingUIProvider(context: Context) : UIProvider<TypingUIProvider.TypingFactory, TypingUIAdapter, TypingView>() {

    override var overrideFactory: TypingFactory = TypingFactory.Defaults()

    init {

        // Base styling: a typing drawable sized by 5.toPx(), the agent_typing string as text,
        // size-12 grey text, a left margin of 18 and bottom layout gravity.
        baseConfig = { adapter ->

            val typingSize = 5.toPx()

            var title: String = context.resources.getString(R.string.agent_typing)

            with(adapter) {

                setDrawable(ContextCompat.getDrawable(context, R.drawable.typing_drawable), typingSize)
                setText(title)
                setTextStyle(StyleConfig(12, Color.parseColor("#9b9b9b")))
                setMargin(18, 0, 0, 0)
                layoutGravity(Gravity.BOTTOM)

                adapter
            }
        }
    }

    fun create(context: Context): TypingUIAdapter {
        // A lambda given to setConfigure runs after the base styling, so it can override these
        // defaults.
        return getConfigure().invoke(overrideFactory.create(context))
    }

    interface TypingFactory {
        fun create(context: Context): TypingUIAdapter = TypingView(context)

        open class Defaults : TypingFactory {
            override fun create(context: Context) = super.create(context)
        }
    }

}
