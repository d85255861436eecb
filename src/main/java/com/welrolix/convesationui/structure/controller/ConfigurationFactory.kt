/*
 * Supplies a configuration source per account type. Bot accounts get a source that initializes a
 * conversation on the WelroLix instance when it is built, then fetches configuration from its API
 * and rewraps failures under the configuration_error code. Bold and Async accounts get a source
 * that answers at once with a default NRConfiguration, and any other account gets null.
 */
package com.welrolix.convesationui.structure.controller

import android.util.Log

import com.welrolix.convesationui.async.AsyncAccount
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.NRConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.WelroLix
import com.welrolix.nanoengine.model.configuration.ConfigurationSource
import com.welrolix.nanoengine.model.configuration.ConfigurationSourceFactory
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.OnResponse
import com.welrolix.sdkcore.utils.network.Response

object ConfigurationFactory : ConfigurationSourceFactory {

    override fun create(account: AccountInfo): ConfigurationSource? {
        return when {
            account is BotAccount -> BotConfigurationSource(account)
            account is BoldAccount || account is AsyncAccount -> BoldConfigurationSource()
            else -> null
        }
    }

    class BoldConfigurationSource : ConfigurationSource {

        override fun fetchConfiguration(response: OnResponse<NRConfiguration>) {
            response.onResponse(NRConfiguration())
        }
    }

    class BotConfigurationSource(account: BotAccount): ConfigurationSource {

        init {
            // Runs whenever create builds a source, so each create call for a bot account
            // initializes the conversation again.
            WelroLix.Instance.initializeConversation(account)
        }

        override fun fetchConfiguration(response: OnResponse<NRConfiguration>) {

            Log.d("NRConversationEngine", "fetchConfigurations ")

            WelroLix.Instance.getAPI().fetchConfiguration(object : OnDataResponse.Defaults<NRConfiguration>() {

                override fun onResponse(cnfResponse: Response<NRConfiguration>) {

                    val config = cnfResponse.data

                    // Null data is turned into an error through this object's own onError, so the
                    // caller sees it as empty_response_error.
                    if (config != null) response.onResponse(config)
                    else onError(NRError("configuration_error", "empty_response_error", "configuration data is missing from response"))
                }

                override fun onError(error: NRError) {

                    // An error not already coded configuration_error is wrapped: its code moves
                    // inside, and its description and data are kept. For example, network_timeout
                    // becomes configuration_error with network_timeout as the inner code.
                    val err =
                            if (error.errorCode != "configuration_error")
                                NRError("configuration_error", error.errorCode, error.description, error.data)
                            else error

                    response.onError(err)
                }
            })
        }
    }
}
