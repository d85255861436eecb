package com.garrilio.core

/**
 *
 * Defines a general upload mechanism in the sdk
 *
 */
interface Uploader {
    /**
     * Uploads a file.
     *
     * @param fileInfo a [FileUploadInfo] containing the path to the file being uploaded.
     * @param accountDetails optional account details to be used for the upload.
     * @param onProgress optionally receive upload progress Int value
     * @param uploadCompletion provides the results and any error via an [UploadResult] instance.
     */
    fun upload(fileInfo: FileUploadInfo, accountDetails: AccountDetails? = null, onProgress: ((Int) -> Unit)? = null, uploadCompletion: ((UploadResult) -> Unit)?)

    /**
     * Takes no parameters. What happens to uploads already started is left to each implementation.
     */
    fun stop()

    fun activeUploads():Int
}
