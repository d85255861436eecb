/*
 * Returns a filtered copy of a channel list and leaves the input list unchanged.
 */
package com.welrolix.nanoengine.model.coremodel

private fun <T: ChannelsBase> filterChannels(channels: List<T>, channelRules: MutableMap<Int, Boolean>? = null): MutableList<T> {
    val list = channels.toMutableList()

    // A null rule map keeps every channel.
    if (channelRules != null)
        list.listIterator().also { li->
            while (li.hasNext())
                if (!li.next().isEnabled(channelRules))
                    li.remove()
        }

    return list
}
