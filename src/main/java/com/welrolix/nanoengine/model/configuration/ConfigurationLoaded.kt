package com.welrolix.nanoengine.model.configuration

import com.welrolix.sdkcore.utils.DataStructure

/**
 * Told when the chat configuration was loaded: data true on success, or the error.
 */
interface ConfigurationLoaded {
    fun onComplete(result: DataStructure<Boolean>)
}
