package com.welrolix.convesationui.structure.providers

import android.util.Log
import com.welrolix.sdkcore.utils.getError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.network.read
import com.welrolix.sdkcore.utils.toNRError

private fun testOverrideRequestConnect() {
    HttpRequest.overrideConnect = overrideConnect@{
        val request = this
        Log.w("override", "overriding connect")
        try {
            // The request timeout is split 30% to connect and 70% to read, so 10000 ms gives 3000
            // and 7000. Headers are set before the body is written, because request properties
            // can't change once the connection is open.
            val connection = request.connection?.also { connection ->
                connection.connectTimeout = (request.timeout * 0.3).toInt()
                connection.readTimeout = (request.timeout * 0.7).toInt()
                connection.requestMethod = request.method
                request.headers?.let {
                    it.forEach { connection.setRequestProperty(it.key, it.value) }
                }
                request.write(connection, request.body)
            }?.takeIf { it.getError() == null }
                    ?.run { read() }



            // The response is read only if writing left no error, and any such error goes into the
            // Response instead.
            return@overrideConnect Response(request, connection, request.connection?.getError())
        } catch (ex: Exception) {
            return@overrideConnect Response(request, error = ex.toNRError())
        } catch (oom: OutOfMemoryError) {
            return@overrideConnect Response(request, error = oom.toNRError())
        }
    }
}
private fun testOverrideMultipartConnect() {
    MultipartRequest.overrideConnect = {
        val request = this
        Log.w("override", "overriding connect")
        try {
            val connection = request.connection?.also { connection ->
                connection.connectTimeout = (request.timeout * 0.3).toInt()
                connection.readTimeout = (request.timeout * 0.7).toInt()
                connection.requestMethod = request.method
                request.headers?.let {
                    it.forEach { connection.setRequestProperty(it.key, it.value) }
                }
                request.write(connection, request.body)
            }?.takeIf { it.getError() == null }
                    ?.run { read() }



            // Here the try or catch value is the lambda's result, with no labeled return.
            Response(request, connection, request.connection?.getError())
        } catch (ex: Exception) {
            Response(request, error = ex.toNRError())
        } catch (oom: OutOfMemoryError) {
            Response(request, error = oom.toNRError())
        }
    }
}
