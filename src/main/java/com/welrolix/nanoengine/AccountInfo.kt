package com.welrolix.nanoengine

import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.sdkcore.utils.NRError
import kotlin.jvm.JvmDefault

/**
 * validate and updateInfo have default bodies, so implementers need only provide info, apiKey and
 * update.
 */
public interface AccountInfo {

    /**
     * @see SessionInfo
     */
    public val info : SessionInfo

    /**
     * welroLix apiKey
     */
    public val apiKey: String

    /** updates this account's info from [account] */
    public fun update(account: AccountInfo)

    /**
     * override and validate additional fields if required
     * @return optional [NRError] if validation fails and null if validation passes
     */
    fun validate() : NRError? = null

    /**
     * @see update
     */
    @kotlin.Deprecated(message = "Method was renamed. Please use only \"update\" method", level=DeprecationLevel.ERROR)
    @JvmDefault
    fun updateInfo(account: AccountInfo) {
        // ERROR level stops Kotlin callers from compiling against this; @JvmDefault keeps the body
        // available to Java implementers.
        update(account)
    }
}
