package com.welrolix.nanoengine.model.configuration

import com.welrolix.nanoengine.AccountInfo

/**
 * Gives the source the configuration of an account is fetched from; null when there is none.
 */
interface ConfigurationSourceFactory {
    fun create(account: AccountInfo): ConfigurationSource?
}
