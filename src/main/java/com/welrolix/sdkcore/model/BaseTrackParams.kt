package com.welrolix.sdkcore.model

import android.net.Uri

/**
 * Where tracked events are sent: the base uri (its query is replaced per event) and the headers.
 */
open class BaseTrackParams {
    var baseUri: Uri.Builder? = null
    var headers: Map<String, String> = mutableMapOf()
}

/**
 * Tracking params of a bot account: its knowledge base and account name.
 */
class BotBaseTrackParams : BaseTrackParams() {
    var kbName: String? = null
    var accountName: String? = null
}
