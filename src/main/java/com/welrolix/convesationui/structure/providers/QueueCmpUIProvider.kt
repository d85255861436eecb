/*
 * Creates and styles the queue component. create asks overrideFactory for an adapter, by default a
 * QueueViewImp, and passes it through getConfigure(). The init block sets baseConfig to a
 * light-text, system-message background style placed on top.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.QueueCmpAdapter
import com.welrolix.convesationui.views.QueueViewImp
import com.welrolix.nanoengine.model.configuration.StyleConfig

class QueueCmpUIProvider(context: Context) : UIProvider<QueueCmpUIProvider.QueueFactory, QueueCmpAdapter, Unit>() {

    override var overrideFactory: QueueFactory = QueueFactory.Default()

    init {
        baseConfig = { adapter ->
            adapter.apply {
                setBackground(ColorDrawable(context.resources.getColor(R.color.system_message_back)))
                setTextStyle(StyleConfig(12, context.resources.getColor(R.color.colorTextLight)))
                // These values go in as given, without toPx.
                setPadding(16, 5, 0, 5)

                locateOnTop()
            }
        }
    }

    fun create(context: Context): QueueCmpAdapter {
        return overrideFactory.create(context).let { getConfigure()(it) }
    }

    interface QueueFactory {
        /**
         * The default body builds a new Default. An implementer may therefore leave create out.
         */
        fun create(context: Context): QueueCmpAdapter = Default().create(context)

        open class Default : QueueFactory {
            override fun create(context: Context): QueueCmpAdapter {
                return QueueViewImp(context)
            }
        }
    }
}
