/*
 * Collects the non-null channels of a `QuickOption` list, in list order, into a new
 * `ChannelsList`.
 */
@file:JvmName("ResponseOptionsHandlerKt")

package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.model.ChannelsList

fun List<QuickOption>.getChannels(): ChannelsList = ChannelsList().apply {
    channels = filter { it.nRchannel != null }.map { it.nRchannel }.toList()
}
