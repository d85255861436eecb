/*
 * Upload result that adds an optional token and appends it to the parent's string form.
 */
package com.garrilio.core

import com.welrolix.sdkcore.utils.NRError

class BoldUploadResults(uploadInfo: FileUploadInfo, val token: String? = null, error: NRError? = null)
    : UploadResult(uploadInfo, error) {
    override fun toString(): String {
        return "${super.toString()}, token: $token"
    }
}
