/*
 * Uploads a byte array as a single multipart/form-data file part under the field name file, with
 * fileParam as the filename. It reuses HttpRequest's connect, adding its own override hook, and
 * replaces write so the body is framed by a time-based boundary. The bytes are streamed in 128 KiB
 * chunks while progressBlock receives percentages from 0 to 100.
 */
package com.welrolix.sdkcore.utils.network

import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection

/**
 * The null request id makes the request uncacheable, so DataManager sends it straight to
 * NRConnection.
 */
class MultipartRequest(url: String) : HttpRequest(null, url) {

    var fileParam: String? = null

    var progressBlock: ((Int) -> Unit)? = null

    override var connect: (() -> Response<out ByteArray?>) = {

        var result: Response<out ByteArray?>? =  overrideConnect?.invoke(this)
        if (result == null){
            result = super.connect.invoke()
        }
        result
    }

    @Throws(IOException::class)
    override fun HttpURLConnection.write(body: ByteArray?) {
        body ?: return

        // Fifteen dashes plus the current time in hex.
        val boundary: String = "-".repeat(15) + java.lang.Long.toHexString(System.currentTimeMillis())
        val CRLF = "\r\n" // Line separator required by multipart/form-data.

        setRequestProperty("Connection", "Keep-Alive")
        setRequestProperty("Cache-Control", "no-cache")
        setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")

        setDoInput(true)
        setDoOutput(true)
        setUseCaches(false)
        // Runs after HttpRequest.connect set the 30% share of timeout, so uploads always get 30000
        // ms to connect.
        setConnectTimeout(30000)

        val outputStream = getOutputStream()

        val writer = PrintWriter(OutputStreamWriter(outputStream, "UTF-8"/*charset*/), true)

        writer.append(CRLF)

        addFileData("file", fileParam ?: "", body, writer, outputStream, boundary)
        addCloseDelimiter(writer, boundary)
    }

    private fun addFileData(paramName: String, filename: String, byteStream: ByteArray, body: PrintWriter,
                            directOutput: OutputStream, boundary: String) {
        body.append("--" + boundary).append(CRLF)
        body.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + filename + "\"").append(CRLF)
        body.append("Content-Transfer-Encoding: binary").append(CRLF)
        body.append(CRLF)
        // Headers must be flushed before raw bytes go directly to the underlying stream, or the
        // two would arrive out of order.
        body.flush()
        val fileLength = byteStream.size
        progressBlock?.invoke(0)

        var bytes = 0
        var progress = 0

        // Write the file in chunks, reporting the percentage sent after each one
        while (bytes < fileLength) {
            val remaining = fileLength - bytes
            val bufferSize = if (remaining >= UploadChunkSize) UploadChunkSize else remaining
            directOutput.write(byteStream, bytes, bufferSize)
            bytes += bufferSize
            // For 300000 bytes the chunks are 131072, 131072 and 37856, reporting 43, 87 and 100;
            // a zero result is skipped.
            progress = (bytes.toLong() * 100 / fileLength).toInt()
            progress.takeIf { it > 0 }?.let{progressBlock?.invoke(it)}
        }
        // Only reached for an empty array, where the loop never runs, so 100 is still reported.
        if (progress < 100){
            progressBlock?.invoke(100)
        }
        directOutput.flush()

        body.append(CRLF)
        body.flush()
    }

    private fun addCloseDelimiter(body: PrintWriter, boundary: String) {
        body.append("--" + boundary + "--").append(CRLF)
        body.flush()
    }

    override fun toString(): String {
        return super.toString() + ", fileParam:$fileParam"
    }

    companion object {
        const val CRLF = "\r\n"
        const val UploadChunkSize = 1024 * 128
        var overrideConnect:((request: MultipartRequest)->Response<ByteArray>?)? = null
    }
}
