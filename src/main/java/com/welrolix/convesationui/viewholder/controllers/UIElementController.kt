/*
 * Defines what a conversation element view holder asks of its controller: feature flags, read-more
 * thresholds, feedback settings, string lookups, an element UI provider and date formatting. Text
 * and timestamp styles default to empty configurations, so implementers override them only when
 * needed. The nested Empty class answers every query with a neutral value and creates a fresh
 * feedback configuration and date format factory on each read.
 */
package com.welrolix.convesationui.viewholder.controllers

import android.content.Context
import com.welrolix.convesationui.structure.CustomStringProvider
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.SimpleDatestampFormatFactory
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.EventListener

interface UIElementController : EventListener, CustomStringProvider {

    fun getReadmoreThreshold(sourceLength: Int): Int

    fun isEnabled(feature: String, defaultValue: Boolean): Boolean

    val feedbackConfiguration: FeedbackConfiguration

    val elementUIProvider: ChatElementsUIProvider

    val datestampFormatFactory: DatestampFormatFactory

    val textStyleConfig: StyleConfig
        get() = StyleConfig.empty()

    val timestampStyle: TimestampStyle
        get() = TimestampStyle.empty()

    class Empty(context: Context) : UIElementController {

        // Returns false even when defaultValue is true, so every feature reads as disabled.
        override fun isEnabled(feature: String, defaultValue: Boolean) = false
        override fun getReadmoreThreshold(sourceLength: Int) = 0

        // A getter, so each read builds a new FeedbackConfiguration instead of sharing one.
        override val feedbackConfiguration: FeedbackConfiguration
            get() = FeedbackConfiguration()

        // Echoes the input unchanged; the overload below returns the id and drops formatArgs.
        override fun provide(input: String) = input

        override fun provide(id: String, vararg formatArgs: String) = id

        // Built once, when Empty is constructed, from the given context.
        override val elementUIProvider = ChatElementsUIProvider(context)

        override val datestampFormatFactory: DatestampFormatFactory
            get() = SimpleDatestampFormatFactory()
    }
}
