/*
 * Declares the settings the conversation UI reads, on top of the engine's configuration and
 * feedback providers. Implementers must supply readmoreThreshold, and the style getters fall back
 * to empty styles.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context

import com.welrolix.convesationui.structure.FriendlyDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.FeedbackConfigurationProvider
import com.welrolix.nanoengine.model.configuration.SimpleDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface UIConfigurationProvider : ConfigurationProvider, FeedbackConfigurationProvider {

    val readmoreThreshold: Int

    /**
     * With a context, the friendly formatter is used; without one, including a call with no
     * argument, the simple formatter is returned.
     */
    fun datestampFormatFactory(context: Context? = null): DatestampFormatFactory =
        if (context != null) FriendlyDatestampFormatFactory(context) else SimpleDatestampFormatFactory()

    fun textStyle(): StyleConfig = StyleConfig.empty()

    fun timeStampStyle(): TimestampStyle = TimestampStyle.empty()

}
