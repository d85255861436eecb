/*
 * Stores account info as the event's data and exposes it back typed.
 */
package com.garrilio.core

import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.Event

class AccountEvent(account: AccountInfo): Event("data", account) {
    val account: AccountInfo
        get() = data as AccountInfo
}
