/*
 * Builds HTTP request objects for a visitor file-upload flow and for fetching chat configuration,
 * but never sends them. File metadata is posted as JSON to an account's files path, the bytes go
 * as a multipart POST to a caller-supplied URL, and a PUT to that files path plus a token follows.
 * Both requests against the files path are built by getUploadUriPath, so they share one host and
 * base path.
 */
package com.garrilio.bold

import com.garrilio.bold.boldchat.visitor.api.internal.RequestUtil
import com.welrolix.sdkcore.utils.asByteArray
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.MultipartRequest

object ApiFactory {

    @Synchronized
    fun createUploadUrlRequest(params: Map<String, String?>): HttpRequest {
        // A missing accountId or serverSet becomes an empty string, so a path is still built
        // instead of failing.
        val path = getUploadUriPath(params["accountId"] ?: "", params["serverSet"] ?: "")

        return HttpRequest(requestId = null, url = path).apply {
            // personType is always VISITOR, and every other field is read from params by key, so
            // an absent key yields a null entry.
            body = mapOf(
                "chatId" to params["chatId"],
                "clientId" to params["clientId"],
                "personId" to params["visitorId"],
                "personType" to "VISITOR",
                "fileName" to params["fileName"],
                "fileSize" to params["fileSize"],
                "fileType" to params["fileType"]).asByteArray()

            method = "POST"

            headers = mutableMapOf(
                "Accept" to "application/json",
                "Content-type" to "application/json"
            )
        }
    }

    @Synchronized
    private fun getUploadUriPath(accountId: String, serverSet: String = ""): String {
        // serverSet is joined straight onto "upload" with no separator, so its value becomes part
        // of the host name (unless the chat server setting names the host).
        return "${RequestUtil.getServerUrl("upload", serverSet)}/account-id/$accountId/v1/files"
    }

    @Synchronized
    fun createValidateUploadRequest(accountId: String, token: String, serverSet: String = ""): HttpRequest {

        // The token becomes the last path segment, e.g. ".../account-id/42/v1/files/abc".
        return HttpRequest(requestId = null, url = "${getUploadUriPath(accountId, serverSet)}/$token").apply {
            method = "PUT"
        }
    }

    @Synchronized
    fun createUploadRequest(uploadUrl: String, name: String, content: ByteArray): MultipartRequest {

        return MultipartRequest(uploadUrl).apply {
            method = "POST"
            body = content
            fileParam = name
        }
    }

    fun createGetAsyncConfigRequest(accountId: Long, apiKey: String, languageCode: String? = null, getBrandings: Boolean = true): HttpRequest {
        // The Boolean renders as "true" or "false", and Language is appended only when
        // languageCode is non-null, e.g. "...IncludeBrandingValues=true&Language=en".
        var url = "${RequestUtil.getServerUrl("api-alphawd2", "")}/aid/$accountId/rest/json/v1/getAsyncChatConfig?IncludeBrandingValues=${getBrandings}"
        languageCode?.let { code -> url += "&Language=$code"}

        return HttpRequest(requestId = null, url = url).apply {
            method = "GET"

            headers = mutableMapOf(
                    "Accept" to "application/json",
                    "Content-type" to "application/json",
                    "Authorization" to RequestUtil.getAuthorizationHeader(apiKey)
            )
        }
    }
}
