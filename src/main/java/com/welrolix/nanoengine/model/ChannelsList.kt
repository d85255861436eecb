/*
 * Base for Gson models whose "rechanneling" array is parsed by ChannelListDeserializer into
 * channels, which starts empty.
 */
package com.welrolix.nanoengine.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.welrolix.nanoengine.model.deserializers.ChannelListDeserializer

open class ChannelsList {
    @JsonAdapter(ChannelListDeserializer::class)
    @SerializedName("rechanneling")
    var channels: List<NRChannel> = emptyList()
}
