package com.garrilio.core

import com.welrolix.sdkcore.utils.Event

open class ActionRequestEvent<Data, Results>(var action: String, var details: Data? = null, var callback: ((Results) -> Unit)? = null) :
        Event("actionRequest") {
    companion object {
        const val FeaturePermissionRequest = "featurePermissionRequest"
        /**
         * Apart from FeaturePermissionRequest, so matching on the action string tells the two
         * apart.
         */
        const val FetchRecordingsRequest = "fetchRecordingsRequest"
    }
}
