/*
 * Holds the integer channel type constants and maps a type to the NRChannel class used for it. It
 * also parses channel JSON with ChannelDeserializer registered for the whole NRChannel hierarchy.
 */
package com.welrolix.nanoengine.model

import com.google.gson.GsonBuilder
import com.welrolix.nanoengine.model.deserializers.ChannelDeserializer

object Channels {


    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
    annotation class ChannelType

    const val None = 0
    const val Ticket = 1
    const val Chat = 3
    const val PhoneNumber = 5
    const val URL = 4

    /**
     * Only Chat and PhoneNumber have subclasses; Ticket, URL, None and unknown values map to
     * NRChannel itself.
     */
    fun getClassType(channelType: Int) : Class<out NRChannel>{
        return when(channelType){
            Chat -> ChatChannel::class.java
            PhoneNumber -> PhoneChannel::class.java
            else -> NRChannel::class.java
        }
    }

    @JvmStatic
    /**
     * Deserialize string JSON into channel class
     * @param json
     * @return NRChannel
     */
    fun deserialize(json: String) : NRChannel {

        // A new Gson instance is built on every call.
        return GsonBuilder()
                .registerTypeHierarchyAdapter(NRChannel::class.java, ChannelDeserializer())
                .create().fromJson(json, NRChannel::class.java)

    }
}
