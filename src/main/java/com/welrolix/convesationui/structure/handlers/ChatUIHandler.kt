/*
 * Adds UI wiring to a chat handler. It takes a ChatDelegate, and by default it accepts a
 * configuration provider but returns null.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.sdkcore.utils.EventListener

interface ChatUIHandler : ChatHandler, EventListener{

    fun setChatDelegate(delegate: ChatDelegate)

    @JvmDefault
    fun setConfigurationProvider(provider: ConfigurationProvider): ConfigurationLoaded? { return null }

}
