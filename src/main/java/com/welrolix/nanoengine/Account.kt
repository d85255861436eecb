/*
 * Holds an apiKey and a SessionInfo, and ties equality and hashing to the apiKey alone, so an
 * Account equals another Account or a plain String with the same key. update and the configuration
 * methods pass straight through to info.
 */
package com.welrolix.nanoengine

import android.util.Log
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.sdkcore.utils.NRError

public open class Account (apiKey: String): AccountInfo {

    public override var info: SessionInfo = SessionInfo()

    /**
     * The constructor argument goes straight into the backing field, so only later assignments
     * reach this setter; a blank key is logged but still stored.
     */
    public override var apiKey: String = apiKey
        set(value) {
            field = value
            if (value.isBlank())
                Log.e("Account", "apiKey must not be empty")

        }

    override fun validate(): NRError? = super.validate()

    public fun info() : SessionInfo = info

    public fun apiKey() : String= apiKey

    public override fun update(account: AccountInfo) {
        info.update(account.info)
    }

    public fun addConfiguration(key: String, value: Any?) {
        info.addConfigurations((key to value) as Pair<String, Any>)
    }

    public fun getConfiguration(key: String): Any? {
        return info.getConfiguration(key)
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Account -> this.apiKey == other.apiKey
            is String -> this.apiKey == other
            else -> false
        }
    }

    override fun hashCode(): Int {
        return apiKey.hashCode()
    }
}
