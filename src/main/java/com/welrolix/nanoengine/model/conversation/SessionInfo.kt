package com.welrolix.nanoengine.model.conversation

import com.welrolix.sdkcore.utils.getAs

/**
 * A session info object.
 */
open class SessionInfo @JvmOverloads constructor(var id: String = "") {

    val extraData: MutableMap<String, Any> = mutableMapOf()

    internal val configurations: MutableMap<String, Any> = mutableMapOf()

    /**
     * Function to get extra data
     * @param dataKey `String` key of the extra data
     * @return `T`
     */
    fun <T> getExtraData(dataKey: String): T = extraData[dataKey].getAs<T>() as T

    /**
     * Function to get a configuration
     * @param key `String` of configuration
     * @return `T`
     */
    fun <T> getConfiguration(key: String): T = configurations[key].getAs<T>() as T

    /**
     * Function to add extra data
     * @param data `Pair`
     */
    fun addExtraData(vararg data: Pair<String, Any>){
        extraData.putAll(data)
    }

    /**
     * Function to add configurations
     * @param data `Pair`
     * @return `SessionInfo` class
     */
    fun addConfigurations(vararg data: Pair<String, Any>) = this.apply {
        configurations.putAll(data)
    }

    /**
     * Function to remove configurations
     * @param key `String` of configurations
     */
    fun removeConfiguration(key: String){
        configurations.remove(key)
    }

    /**
     * Function to remove extra data
     * @param dataKey `String` of extra data
     */
    fun removeExtraData(dataKey: String){
        extraData.remove(dataKey)
    }

    /**
     * Function to update sessionInfo
     * @param info `SessionInfo`
     */
    fun softUpdate(info: SessionInfo){
        // Updating from itself is skipped. In update, clearing first would otherwise empty the
        // very maps being copied.
        if (this == info) return
        // This is a merge: incoming keys overwrite matching ones, and other existing entries stay.
        // The id is not copied.
        extraData.putAll(info.extraData)
        configurations.putAll(info.configurations)
    }

    /**
     * Function to fully update sessionInfo
     * @param info `SessionInfo`
     */
    fun update(info: SessionInfo) {
        if (this == info) return
        // This replaces both maps fully, but the id is kept.
        extraData.clear()
        extraData.putAll(info.extraData)
        configurations.clear()
        configurations.putAll(info.configurations)
    }

    override fun toString(): String {
        // Configurations are not included in this output.
        return "SessionInfo: [id:$id], [extraData:${extraData.map { "[${it.key}, ${it.value}]" }}]"
    }

}
