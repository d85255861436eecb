/*
 * Models SDK errors and builds them from failures: toNRError turns a Throwable into an NRError,
 * and getError turns an HTTP error response into one. getError maps the status code to an error
 * code, reads the error body and parses it as JSON. The connection error that toNRError builds
 * uses the same code and reason that isServerConnectionNotAvailable checks.
 */
package com.welrolix.sdkcore.utils

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import kotlin.text.Charsets

/**
 * An error of the chat SDK: a code (e.g. "client_error", "upload_error"), a reason, an optional
 * human readable description and optional data (e.g. the request id or the failed request).
 * A third constructor argument that is not a String is taken as data.
 */
class NRError @JvmOverloads constructor(var errorCode: String, var reason: String? = null, details: Any? = null, data: Any? = null) {

    /**
     * Set only when details is a String, otherwise null.
     */
    var description: String? = details as? String

    /**
     * An explicit data argument wins; otherwise a non-String details becomes data, so NRError("x",
     * "r", 42) gives data 42 and a null description.
     */
    var data: Any? = data ?: details.takeIf { it !is String }

    /** Sets [data] and returns this error, e.g. to tag it with a request id. */
    fun data(data: String?): NRError = apply { this.data = data }

    /**
     * True for the error that toNRError builds from an IOException.
     */
    fun isServerConnectionNotAvailable(): Boolean =
            errorCode == "Connection_exception" || reason == "connection_not_available_error"

    /**
     * Both comparisons ignore case, and a null reason simply compares as not equal.
     */
    fun isConversationError(): Boolean =
            reason.equals("Conversation_not_found", true) || errorCode.equals("Conversation_not_found", true)

    override fun toString(): String = "NRError(errorCode=$errorCode, reason=$reason, description=$description)"

    companion object {
        @JvmStatic
        fun emptyError() = NRError("empty_response_error", "Empty response")
    }
}

/**
 * The error the connection's response status stands for, or null.
 */
@get:JvmName("readError")
val HttpURLConnection.error: NRError?
    @Throws(IOException::class)
    get() = getError()

/**
 * IOException gives the connection error, OutOfMemoryError keeps its localized message as reason,
 * and anything else becomes general_error with its message.
 */
fun Throwable.toNRError(): NRError =
    when(this) {
        is IOException -> {
            Log.e("ConnectionError","connection can't be established with destination: ${this.message}")
            NRError(errorCode = "Connection_exception", reason = "connection_not_available_error", details = "connection can't be established with destination")
        }
        is OutOfMemoryError -> {
           Log.e("Error", "<< OutOfMemory >>: ${this.localizedMessage}")
            NRError(errorCode = "OutOfMemoryError", reason = this.localizedMessage)
        }
        else -> NRError(errorCode = "general_error", reason = this.message)

    }


@Throws(IOException::class)
fun HttpURLConnection.getError() : NRError?{

    val statusCode = this.responseCode

    // Order matters: 403 and 404 match before the 400..451 range, and 504 before 500..510, so 401
    // gives client_error and 504 gives timeout_error; statuses outside these, such as 2xx, give
    // null.
    val errorCode = when (statusCode) {
        HttpURLConnection.HTTP_FORBIDDEN -> "forbidden_error"
        HttpURLConnection.HTTP_NOT_FOUND -> "not_found_error"
        in (HttpURLConnection.HTTP_BAD_REQUEST..451) -> "client_error"
        HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> "timeout_error"
        in (500..510) -> "server_error"
        else -> null
    }

    // The error body is read only for a mapped status; any other status returns null.
    errorCode?.run {
        var error: NRError?
        val os = ByteArrayOutputStream()
        try {
            var nRead: Int
            val data = ByteArray(1024)
            nRead = 0
            // Reads errorStream in 1024-byte chunks until read returns -1; a null errorStream
            // throws here and lands in the catch.
            while (nRead != -1) {
                nRead = errorStream.read(data, 0, data.size)
                if (nRead != -1) {
                    os.write(data, 0, nRead)
                }
            }
            if (os.size() > 0) {
                val jsonElement = JsonParser().parse(os.toByteArray().toString(Charsets.UTF_8))
                // Gson fills the fields from the body JSON, then errorCode and reason are
                // overwritten with the mapped code and the HTTP response message.
                error = Gson().fromJson(jsonElement, NRError::class.java)
                error.errorCode = this
                error.reason = this@getError.responseMessage

            } else {
                // An empty body puts the status as text in reason, e.g. "500".
                error = NRError(errorCode = this, reason = "$statusCode", details = "something went wrong")
            }

        } catch (e: Exception) {
            // Any read or parse failure falls back to the mapped code plus the response message.
            error = NRError(errorCode = this, reason = this@getError.responseMessage)
        } finally {
            os.flush()
            errorStream?.close()
        }
        return error

    } ?: run {
        return null
    }
}
