package com.garrilio.core

import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

/**
 * A class presenting the upload results.
 *
 * @param uploadInfo the uploaded data
 * @param error [NRError] if an error occurred during upload
 *
 */
open class UploadResult
@JvmOverloads constructor(uploadInfo: FileUploadInfo, error: NRError? = null): DataStructure<FileUploadInfo>(uploadInfo, error){

    override fun toString(): String {
        // Prints the uploaded info and the error. The error shows as null when none was given.
        return "uploadInfo:$data, error:$error"
    }
}
