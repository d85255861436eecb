/*
 * Creates and styles the strip that shows uploads at the bottom of the conversation. create() gets
 * an adapter from overrideFactory and passes it through getConfigure(), so the base styling in
 * init runs first and any lambda given to setConfigure runs after it.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.UploadsCmpAdapter
import com.welrolix.convesationui.views.UploadsStrip
import com.welrolix.nanoengine.model.configuration.StyleConfig

/**
 * Provides functions to customize the uploads bar view.
 */
class UploadsbarCmpUIProvider(context: Context): UIProvider<UploadsbarCmpUIProvider.UploadFactory, UploadsCmpAdapter, Unit>() {

    init {
        baseConfig = { adapter ->
            with(adapter){
                setBackground(ColorDrawable(context.resources.getColor(R.color.system_message_back)))
                setTextStyle(StyleConfig(12, context.resources.getColor(R.color.colorTextLight)))
                setPadding(12, 0,12,0)

                gravity(Gravity.CENTER)
                layoutGravity(Gravity.BOTTOM)

                // By default the bar does not float and shows no notifications.
                isFloating = false
                showNotifications = false

                adapter
            }
        }
    }

    override var overrideFactory: UploadFactory = UploadFactory.Default()

    fun create(context: Context) : UploadsCmpAdapter {
        return getConfigure().invoke(overrideFactory.create(context))
    }

    interface UploadFactory {
        /**
         * Implementations that do not override create still get a plain UploadsStrip through
         * Default.
         */
        fun create(context: Context): UploadsCmpAdapter {
            return Default().create(context)
        }

        open class Default: UploadFactory {
            override fun create(context: Context): UploadsCmpAdapter = UploadsStrip(context)
        }
    }
}
