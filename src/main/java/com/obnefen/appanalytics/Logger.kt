/*
 * Records details of cloud API traffic and failures as extras on the Sentry scope, then captures
 * an event so those extras go with it. The public log methods first set extras through the private
 * setters, then capture an exception or a message. Setting before capturing is what gets the
 * values into that event. Extras stay on the scope afterwards, so later events also carry any keys
 * that were set earlier and not overwritten since. Header values go through headersToString, which
 * replaces credential values before they reach Sentry.
 */
package com.obnefen.appanalytics

import android.util.Log

import com.obnefen.cloud.CloudUtils

import io.sentry.Sentry

import java.io.IOException

import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response

import okio.Buffer

/**
 * Logger is a wrapper for Sentry logging
 *
 */
object Logger {

        /**
         * These strings are the extra keys; every method writes the same key, so each call
         * replaces the value left by an earlier call.
         */
        private const val API_URL = "API URL"
        private const val API_METHOD = "API Method"
        private const val HEADERS = "Headers"
        private const val REQ_BODY = "Body"
        private const val REQ_BODY_LEN = "Body length"
        private const val NA = "N/A"
        private const val FAIL_MSG = "Failed due to"
        private const val MSG = "Message"
        private const val RESPONSE_CONST = "HTTP Response code"
        private const val RES_HEADERS = "Response headers"
        private const val IS_PROD = "Prod Environment"
        private const val REDACTED = "<redacted>"
        /**
         * Names are compared without regard to case, so "authorization" or "COOKIE" is also
         * replaced by REDACTED.
         */
        private val CREDENTIAL_HEADERS = listOf("Authorization", "Proxy-Authorization", "Cookie", "Set-Cookie")

        /* Render headers like Headers.toString, hiding credential values */
        private fun headersToString (headers: Headers): String {
            // Builds one "name: value" line per header, keeping repeated names in their order; for
            // example Authorization: Bearer x and Accept: json give "Authorization:
            // <redacted>\nAccept: json\n", and no headers give "".
            val sb = StringBuilder()
            for (i in 0 until headers.size) {
                val name = headers.name(i)
                val value = if (CREDENTIAL_HEADERS.any { it.equals(name, ignoreCase = true) }) REDACTED else headers.value(i)
                sb.append(name).append(": ").append(value).append("\n")
            }
            return sb.toString()
        }


        /**
         * All extras are set before the capture, so this event carries the message, API info and
         * body.
         */
        fun requestLog (request: Request) {
            Sentry.setExtra(MSG, "Request information")
            setAPInfo(request)
            setRequestBody(request)
            // The Throwable is made here and not thrown, so the event's stack trace points into
            // requestLog and its caller, not at a real failure.
            Sentry.captureException(Throwable("Cloud API Request").fillInStackTrace())
        }

        /* Set relevant fields for API request info */
        private fun setAPInfo (request: Request) {
            Sentry.setExtra(API_URL, request.url.toString())
            Sentry.setExtra(API_METHOD, request.method.toString())
            Sentry.setExtra(IS_PROD, CloudUtils.IS_PROD.toString())
            if (request.headers != null) {
                Sentry.setExtra(HEADERS, headersToString(request.headers))
            } else {
                Sentry.setExtra(HEADERS, NA)
            }
        }

        /* Set relevant fields for a request body */
        private fun setRequestBody (request: Request) {
            // The length extra counts the untrimmed text but the body extra is trimmed; "  {}\n"
            // gives length 5 and body "{}". An empty or whitespace-only body is stored as N/A.
            if (request.body != null) {
                val reqBody = stringifyRequestBody(request)
                if (reqBody != null && reqBody.trim().isNotEmpty()) {
                    Sentry.setExtra(REQ_BODY_LEN, reqBody.length.toString())
                    Sentry.setExtra(REQ_BODY, reqBody.trim())
                } else {
                    setNABody()
                }
            } else {
                setNABody()
            }
        }


        /* Convert a Request body to printable string format */
        fun stringifyRequestBody (request: Request): String {
            // Stays empty when the request has no body.
            var bodyString = ""
            if (request.body != null) {
                var buffer: Buffer? = null
                try {
                    // The body is serialised into an okio Buffer and then read back as UTF-8 text.
                    val mainAuthorizedRequest = request.newBuilder().build()
                    buffer = Buffer()
                    buffer.clear()
                    mainAuthorizedRequest.body!!.writeTo(buffer)
                } catch (e: IOException) {
                    Log.w("FBLog", "Failed to stringify request body: ${e.message}")
                } finally {
                    // Whatever was written to the buffer so far is returned
                    if (buffer != null) {
                        buffer.close()
                        bodyString = buffer.readUtf8()
                    }
                }
            }
            return bodyString
        }


        /* Reset API info fields */
        private fun clearAPInfo() {
            // Puts the API fields back to N/A, but the environment flag is still written with its
            // current value.
            Sentry.setExtra(API_URL, NA)
            Sentry.setExtra(API_METHOD, NA)
            Sentry.setExtra(IS_PROD, CloudUtils.IS_PROD.toString())
            Sentry.setExtra(HEADERS, NA)
            setNABody()
        }

        /* Set request body fields as N/A */
        private fun setNABody () {
            Sentry.setExtra(REQ_BODY, NA)
            Sentry.setExtra(REQ_BODY_LEN, NA)
        }


        /* Log information relevant to failing API calls */
        fun responseLog (request: Request, throwable: Throwable?) {
            // Sets request info before the capture so the failure event includes the URL, method,
            // environment and headers.
            Sentry.setExtra(MSG, "onFailure in API request")
            setAPInfo(request)
            if (throwable != null) {
                // A throwable with a null message is stored as the text "null".
                Sentry.setExtra(FAIL_MSG, throwable.message.toString())
                // The caller's throwable is captured as it is, so its own stack trace is reported.
                Sentry.captureException(throwable)
            } else {
                Sentry.setExtra(FAIL_MSG, "-")
                Sentry.captureException(Throwable("Cloud API Failed").fillInStackTrace())
            }
        }


        /* Log invalid API responses */
        fun missingResponse (res: Response?, text: String) {

            // A null response leaves "-" in both response fields, not stale values from an earlier
            // response.
            if (res != null) {
                Sentry.setExtra(RESPONSE_CONST, res.code.toString())
                Sentry.setExtra(RES_HEADERS, headersToString(res.headers))
            } else {
                Sentry.setExtra(RESPONSE_CONST, "-")
                Sentry.setExtra(RES_HEADERS, "-")
            }
            Sentry.setExtra(MSG, text)
            // This is sent as a message event, not an exception event, with text carried in the
            // MSG extra.
            Sentry.captureMessage("Error in response")
        }


        /* Log a failure message */
        fun logFMUFailMessage (msg: String) {
            // No extras are set here, but whatever is already on the scope is still attached to
            // this message.
            Sentry.captureMessage(msg)
        }

        /* Log a failure message with an optional throwable */
        fun logFMUFailMessage (msg: String, throwable: Throwable?) {
            // MSG stays on the scope for later events. With a null throwable msg is sent as a
            // message event.
            Sentry.setExtra(MSG, msg)
            if (throwable != null) {
                Sentry.captureException(throwable)
            } else {
                Sentry.captureMessage(msg)
            }
        }

        /* Log information relevant to file upload */
        fun fileUploadLog(code : Int, filename: String, fileSize: Long, throwable: Throwable?) {
            // fileSize is written unchanged under the kB key; no unit conversion happens here.
            Sentry.setExtra(MSG, "Upload Failed")
            Sentry.setExtra("File Name", filename.toString())
            Sentry.setExtra("File size (kB)", fileSize.toString())
            // A code of 0 counts as no HTTP response and is shown as "-"; for example, 413 is
            // stored as "413".
            if (code != 0) {
                Sentry.setExtra(RESPONSE_CONST, code.toString())
            } else {
                Sentry.setExtra(RESPONSE_CONST, "-")
            }
            if (throwable != null) {
                Sentry.captureException(throwable)
            } else {
                // With no throwable a synthetic one is captured, so the upload failure still shows
                // up as an exception event.
                Sentry.captureException(Throwable("Failed in file upload").fillInStackTrace())
            }
        }
}
