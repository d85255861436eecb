package com.welrolix.convesationui.adapter

import com.welrolix.nanoengine.model.NRChannel

/**
 * Told when the user picks a channel.
 */
interface ChannelListener {
    fun onChannelSelected(channel: NRChannel)
}
