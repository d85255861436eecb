/*
 * Supplies an NRConfiguration by handing it to the OnResponse callback passed to
 * fetchConfiguration.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.sdkcore.utils.network.OnResponse

interface ConfigurationSource {

    fun fetchConfiguration(response: OnResponse<NRConfiguration>)

}
