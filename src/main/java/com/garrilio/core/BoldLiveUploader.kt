/*
 * Uploads a file in three network steps on IO coroutines: it checks size and content, requests an
 * upload URL and token using session data held in the file's extra map, sends the content to that
 * URL, then registers the upload with a validation request. Each call to upload launches one
 * coroutine under the shared job, so activeUploads counts the uploads in flight and stop cancels
 * them while the job itself stays active for later uploads. Failures never throw to the caller;
 * they travel as an NRError inside the result given to uploadCompletion. Callback-based
 * DataManager requests are turned into suspending calls with suspendCancellableCoroutine.
 */
package com.garrilio.core

import android.util.Log
import com.garrilio.bold.ApiFactory
import com.garrilio.bold.boldchat.core.UploadUrlResponse
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class BoldLiveUploader : Uploader, CoroutineScope {

    /**
     * Each upload call adds one direct child, and its async runs beneath that child, so this is
     * the number of uploads not yet finished.
     */
    override fun activeUploads(): Int {
        return job.children.count()
    }

    companion object {
        const val TAG = "uploader"

        /**
         * 25 * 1024 * 1024 = 26,214,400 bytes; validateFile rejects anything larger with code
         * "413".
         */
        private const val FileSizeLimit = 25 * 1024 * 1024 // bytes
    }

    /**
     * Rebuilt on every access from Dispatchers.IO and the current job, so every launch lands on IO
     * threads under that job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private var job = Job()

    override fun stop() {
        Log.v(TAG, "job has ${job.children.count()} children. going to cancel")
        // Cancelling a child also cancels its async, so await throws and upload reports a
        // "Canceled" result for each file.
        job.cancelChildren(CancellationException("uploads were canceled"))
    }

    override fun upload(fileInfo: FileUploadInfo,
                        accountDetails: AccountDetails?,
                        onProgress: ((fileUploadProgress: Int) -> Unit)?,
                        uploadCompletion: ((UploadResult) -> Unit)?) {
        // The account map is stored on fileInfo and read back later: uploadJob takes it as session
        // info, and registerUpload reads accountId and serverSet from it; with null details
        // nothing is launched and a missing_params_error is reported at once.
        accountDetails?.let {
            fileInfo.internal_extra(it.map)
            upload(fileInfo, onProgress, uploadCompletion)
        } ?: uploadCompletion?.invoke(
            UploadResult(fileInfo, NRError("upload_error", "missing_params_error", "missing upload information")))
    }

    internal fun upload(fileInfo: FileUploadInfo,
                        onProgress: ((fileUploadProgress: Int) -> Unit)?,
                        uploadCompletion: ((UploadResult) -> Unit)?) {

        launch(coroutineContext + CoroutineName(fileInfo.name)) {
            // This local job shadows the field; the async is a child of the launch coroutine, not
            // of the class job.
            val job = async(coroutineContext) {
                uploadJob(fileInfo, onProgress)
            }

            try {
                Log.d(TAG, "waiting for upload job results...")
                // The completion runs on the IO thread that resumed, not on the main thread.
                uploadCompletion?.invoke(job.await())
                Log.d(TAG, "${Thread.currentThread().name}>> job done")
            } catch (e: CancellationException) {
                // Reports cancellation only when the inner async was cancelled, which happens when
                // stop cancels the outer coroutine.
                if (job.isCancelled) {
                    uploadCompletion?.invoke(
                        UploadResult(fileInfo, NRError("upload_error", "Canceled", "upload operation was canceled")))
                }
            }
        }
    }

    internal suspend fun uploadJob(fileInfo: FileUploadInfo,
                                   onProgress: ((fileUploadProgress: Int) -> Unit)? = null): UploadResult {

        // Validation failures return before any network request is made.
        validateFile(fileInfo)?.let { return UploadResult(fileInfo, it) }

        // If the stored extra is not a Map, this is null and getUploadUrl answers with "session
        // info is missing".
        val extra = fileInfo.internal_extra() as? Map<String, String>

        getUploadUrl(fileInfo, extra).also {
            Log.d(TAG, "${Thread.currentThread().name}: got upload url results : $it")
        }.let {

            (it.error?.let { err -> BoldUploadResults(fileInfo, null, err) }
                ?: doUpload(it, onProgress)).also { Log.d(TAG, "${Thread.currentThread().name}: got multipart upload results: $it") }
        }.apply {

            // Registration runs only when the URL request and the transfer both succeeded; its
            // error, or null, becomes the result's error.
            if (error == null) error = registerUpload(this)
            Log.d(TAG, "${Thread.currentThread().name}: invoking uploadCompletion")

            // Cleared after registerUpload, which still needs the extra map, so the result no
            // longer holds account data or file bytes.
            data?.apply {
                internal_extra(null)
                content = null
            }
        }.also {
            return it
        }
    }

    private fun validateFile(fileInfo: FileUploadInfo): NRError? {

        val size = fileInfo.size
        // Examples: size 26,214,401 gives "413"; size 0 with null content gives
        // missing_params_error; size 0 with content gives empty_response_error; any other size
        // passes.
        val errMessages: Pair<String?, String?> = when {
            size > FileSizeLimit -> {
                Pair("413", "file exceeds limit of 25MB")
            }
            size == 0 -> {
                if (fileInfo.content == null)
                    Pair("missing_params_error", "Upload file is invalid")
                else Pair("empty_response_error", "upload content is empty")
            }
            else -> Pair(null, null)
        }

        // No error code means the file is valid and null is returned.
        return errMessages.first?.let { errCode -> NRError("upload_error", errCode, errMessages.second) }
    }

    /**
     * Resumes with the same uploadResults object it was given, after setting its error field.
     */
    internal suspend fun doUpload(uploadResults: BoldUploadResults, onProgress: ((fileUploadProgress: Int) -> Unit)? = null)
            : BoldUploadResults = suspendCancellableCoroutine { continuation ->

        Log.i(TAG, "Uploading: ${Thread.currentThread().name}, uploadResults: $uploadResults}")

        val uploadData = uploadResults.data
        if (uploadData == null) {
            uploadResults.error = NRError("upload_error", "missing_params_error")
            continuation.resume(uploadResults)
        } else {

            val content = uploadData.content!!
            val url = uploadData.uploadUrl

            // A null upload URL is passed on as an empty string.
            ApiFactory.createUploadRequest(url ?: "", uploadData.name, content)
                .also { it.progressBlock = onProgress }.also {
                    Log.i(TAG, "${Thread.currentThread().name}: uploadRequest: $it")
                }.let { request ->

                    DataManager.getInstance().upload(request) {

                        // The response error replaces the field, so a successful transfer leaves
                        // it null and uploadJob goes on to registration.
                        uploadResults.error = it.error

                        Log.i(TAG, "${Thread.currentThread().name}: on upload completion, uploadResults: $uploadResults")
                        continuation.resume(uploadResults)
                    }
                }
        }
    }

    internal suspend fun getUploadUrl(fileInfo: FileUploadInfo, sessionInfo: Map<String, String>?): BoldUploadResults {

        if (sessionInfo == null) {
            return BoldUploadResults(fileInfo, null, NRError("upload_error", "missing_params_error", "session info is missing"))
        }

        return suspendCancellableCoroutine { continuation ->

            val requestParams = mutableMapOf(
                "fileName" to fileInfo.name,
                "fileSize" to fileInfo.size.toString(),
                "fileType" to fileInfo.type)

            // Added after the file fields, so a session key named fileName, fileSize or fileType
            // overrides the file's own value.
            requestParams.putAll(sessionInfo)

            ApiFactory.createUploadUrlRequest(requestParams).let {

                DataManager.getInstance()
                    .fetchData(it, object : OnDataResponse<UploadUrlResponse> {
                        override fun onResponse(response: Response<UploadUrlResponse>) {

                            // Response errors go through onError so they get the same code
                            // rewriting as transport errors.
                            response.error?.apply { onError(this); return }

                            // The URL is stored on fileInfo, where doUpload reads it, and the
                            // token travels in the results for registerUpload.
                            response.data?.also { ud ->
                                fileInfo.uploadUrl = ud.uploadUrl
                                continuation.resume(BoldUploadResults(fileInfo, ud.token))
                            } ?: onError(NRError("upload_error", "empty_response_error"))
                        }

                        override fun onError(error: NRError) {
                            Log.e(TAG, "!!! failed to get upload url: $error")
                            // The original code moves to reason, e.g. errorCode "404" becomes
                            // reason "404" with errorCode "upload_error"; any earlier reason is
                            // overwritten.
                            error.reason = error.errorCode
                            error.errorCode = "upload_error"
                            error.description = "failed to get upload url"

                            continuation.resume(BoldUploadResults(fileInfo, null, error))
                        }

                        override fun <T> getType() = UploadUrlResponse::class.java
                    })
            }
        }
    }

    internal suspend fun registerUpload(uploadResults: BoldUploadResults): NRError? = suspendCancellableCoroutine { continuation ->

        Log.d(TAG, "registerUpload:${Thread.currentThread().name}: token = ${uploadResults.token}, name = ${uploadResults.data?.name}")

        // A missing map or missing keys fall back to empty strings in the validation request.
        val accountData = (uploadResults.data?.internal_extra() as? Map<String, String>)
            ?.let { Pair(it["accountId"], it["serverSet"]) } ?: Pair("", "")
        val (accountId, serverSet) = accountData

        val uploadRequest = ApiFactory.createValidateUploadRequest(accountId ?: "", uploadResults.token ?: "", serverSet ?: "")

        // The file info's uploadUrl is replaced with the validation request's url, so the returned
        // result carries that address.
        uploadResults.data?.uploadUrl = uploadRequest.url

        DataManager.getInstance()
            .fetchData(uploadRequest, object : OnDataResponse<Unit> {
                override fun onResponse(response: Response<Unit>) {
                    // Success resumes with null from a coroutine launched in the uploader's
                    // context (IO plus job), so the resume happens on an IO thread under job.
                    GlobalScope.launch(this@BoldLiveUploader.coroutineContext) {
                        withContext(coroutineContext) {
                            continuation.resume(null)
                        }
                    }
                }

                override fun onError(error: NRError) {
                    Log.e(TAG, "!!! failed to register uploaded file: $error")
                    // Unlike getUploadUrl, an existing reason is kept and the code is used only
                    // when reason is null.
                    error.reason = error.reason ?: error.errorCode
                    error.errorCode = "upload_error"
                    error.description = "failed to register uploaded file"

                    continuation.resume(error)
                }

                override fun <T> getType() = Unit::class.java
            })
    }

    /**
     * Simulates an upload with no network: it waits one second, then on the main thread waits
     * another second and reports success.
     */
    internal suspend fun dummyUpload(fileInfo: FileUploadInfo, uploadCompletion: ((UploadResult) -> Unit)?) {

        Log.d(TAG, "starting to upload ${fileInfo.name} ...")

        delay(1000)

        withContext(Dispatchers.Main) {
            Log.d(TAG, "uploaded 50%")
            delay(1000)

            Log.d(TAG, "upload completed for ${fileInfo.name}")
            uploadCompletion?.invoke(UploadResult(fileInfo))
        }
    }

}
