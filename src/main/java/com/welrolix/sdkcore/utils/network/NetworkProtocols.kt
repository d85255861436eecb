/*
 * Extension helpers for raw HTTP I/O. read() checks the connection's error before reading the
 * whole body into memory, write() sends bytes and flushes, and prepareHttpRequest builds an
 * HttpRequest from a Uri builder.
 */
package com.welrolix.sdkcore.utils.network

import android.net.Uri
import android.util.Log

import com.welrolix.sdkcore.utils.ErrorException
import com.welrolix.sdkcore.utils.error

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection

@Throws(IOException::class, OutOfMemoryError::class)
fun HttpURLConnection.read(): ByteArray {

        // This is checked before touching inputStream, so a failed connection throws
        // ErrorException instead of reading a body.
        this.error?.let {
            Log.e("connect", "Got connection error: ${it.errorCode}, ${it.reason}" )
            throw ErrorException(it)
        }

        val inputStream = this.inputStream

        val stream = ByteArrayOutputStream()

        try {
            // The whole body is buffered in memory, so large responses can raise OutOfMemoryError.
            inputStream.copyTo(stream, 1024)
            stream.flush()
        } finally {
            // This runs even when copying throws.
            inputStream.close()
        }

        Log.v("connect", "passing response to output for: ${this.url}")

        return stream.toByteArray()
    }

@Throws(IOException::class)
fun ByteArray.write(outputStream: OutputStream) {
    outputStream.write(this)
    outputStream.flush()
}

fun Uri.Builder.prepareHttpRequest(headers: Map<String, String>): HttpRequest {
    return HttpRequest(null, this.build().toString(), headers)
}
