/*
 * Describes one HTTP request and performs it synchronously through the connect lambda, producing a
 * Response that holds the bytes read or an NRError. connect first gives the global overrideConnect
 * hook a chance to answer. Failing that, it opens or reuses the lazily created HttpURLConnection,
 * applies timeouts, method and headers, writes the body and checks for an error before reading.
 * Subclasses change how the body is written by overriding the write extension.
 */
package com.welrolix.sdkcore.utils.network

import android.util.Log
import com.welrolix.sdkcore.utils.ErrorException
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.toNRError
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

open class HttpRequest @JvmOverloads constructor(requestId: String?, url: String, var headers: Map<String, String>? = mutableMapOf(), isCacheable: Boolean = false)
    : Request(requestId, url, isCacheable) {

    companion object {
        /**
         * Copied into each request's timeout at construction, so a change affects only requests
         * created later.
         */
        var defaultTimeout = 15000
        /**
         * When set and returning non-null, its Response replaces the real network call.
         */
        var overrideConnect:((request: HttpRequest)->Response<ByteArray>?)? = null
    }

    var method: String = "GET"
    var timeout = defaultTimeout

    var body: ByteArray? = null

    private var connectionValue: HttpURLConnection? = null

    open var connection: HttpURLConnection?
        @Throws(IOException::class, KeyManagementException::class, NoSuchAlgorithmException::class)
        get() {
            // Opened once and reused on later reads; the setter can inject a different connection.
            if (connectionValue == null){
                connectionValue = URL(url).openConnection() as HttpURLConnection
            }
            return connectionValue
        }
        set(value) {
            connectionValue = value
        }

    open var connect: (() -> Response<out ByteArray?>) =
            {

                var result: Response<out ByteArray?>? = overrideConnect?.invoke(this)

                if (result == null){
                    try {
                        var error: NRError? = null
                        var connection = this.connection?.apply {
                            // The timeout is split 30/70: the default 15000 gives 4500 ms to
                            // connect and 10500 ms to read.
                            connectTimeout = (timeout * 0.3).toInt()
                            readTimeout = (timeout * 0.7).toInt()
                            requestMethod = this@HttpRequest.method

                            headers?.forEach {
                                this.setRequestProperty(it.key, it.value)
                            }

                            // write is virtual, so a subclass may rewrite headers or timeouts
                            // here, after the values above were set.
                            write(body)
                            error = getError()
                        }

                        // With an error, no data is read and the Response carries null data with
                        // the error.
                        if (error != null)
                            connection = null

                        val data = connection?.read()

                        if (error != null) {
                            Log.e("connect", "got error on request: $this")
                        }

                        // Any exception, including ErrorException, and OutOfMemoryError is caught
                        // below and turned into a Response with null data.
                        result =  Response(this, data, error)
                    } catch (e: ErrorException) {
                        Log.e("connect", "failed on request: $url, error: ${e.error}")

                        result = Response(this, null, e.error)
                    } catch (e: Exception) {
                        val error = e.toNRError()
                        Log.e("connect", "failed on request: $url, error: $error")
                        result = Response(this, null, error)
                    } catch (e: OutOfMemoryError) {
                        val error = e.toNRError()
                        Log.e("connect", "failed on request: $url, error: $error")
                        result = Response(this, null, error)
                    }
                }
                result!!
            }

    @Throws(IOException::class)
    open fun HttpURLConnection.write(body: ByteArray?) {
        // A null body sends no Content-Length and leaves output disabled.
        body ?: return

        setRequestProperty("Content-Length", "${body.size}")
        setDoInput(true)
        setDoOutput(true)

        val outputStream = getOutputStream()

        body.write(outputStream)
    }

    override fun toString(): String {
        return "url:$url, bodySize:${body?.size ?: 0}"
    }

}
