/*
 * An EventListener where onError wraps an NRError in an ErrorEvent and sends it to handleEvent
 * under the name "error". The handleEvent override only delegates to the default.
 */
package com.welrolix.convesationui.structure

import com.garrilio.core.ErrorEvent
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError

interface ComponentListener : EventListener {
    fun onError(error: NRError) = handleEvent("error", ErrorEvent(error))
    override fun handleEvent(name: String, event: Event) {
        super.handleEvent(name, event)
    }
}
