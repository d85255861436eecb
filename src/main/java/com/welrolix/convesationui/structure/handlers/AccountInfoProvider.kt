/*
 * Declares an async provider of AccountInfo. Its only new requirement is update, and the old
 * updateAccountInfo name forwards to it.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.AsyncDataProvider
import kotlin.DeprecationLevel

interface AccountInfoProvider : AsyncDataProvider<AccountInfo, AccountInfo> {

    /**
     * Calls to this are rejected at compile time, and its body only forwards to update.
     */
    @Deprecated("Method was renamed. Please use only \"update\" method",
            level = DeprecationLevel.ERROR)
    @JvmDefault
    fun updateAccountInfo(account: AccountInfo) = update(account)

    fun update(account: AccountInfo)
}
