/*
 * Runs an HTTP request's connect function on the IO dispatcher inside the caller's coroutine
 * scope, then turns the raw byte body into the type the callback asks for. HandleResponse picks a
 * path from the simple class name of the callback's type: String, Boolean or Bitmap, and any other
 * type is parsed as JSON with Gson. Errors, empty bodies and decode failures all reach
 * handleResponseWithError. That method passes the error through formatError with the request
 * before calling onError. Success and error callbacks are both invoked on the Main dispatcher.
 */
package com.welrolix.sdkcore.utils.network

import android.graphics.Bitmap
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.BitmapDecoder
import com.welrolix.sdkcore.utils.data.SizingBitmapDecoder
import com.welrolix.sdkcore.utils.ifNotNull
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object NRConnection {

    @JvmStatic
    fun <T> CoroutineScope.connect(request: HttpRequest, dataResponse: OnDataResponse<T>){

        val requestId = request.requestId
        Log.d("NRConnection", "request url data: ${requestId ?: "null"}")

        // launch makes connect return at once, so the request is tied to the receiver scope's
        // lifetime. Only the blocking connect call moves to IO, and parsing then resumes on the
        // scope's own dispatcher.
        launch {

            val response = withContext(Dispatchers.IO) {request.connect.invoke()}

            Log.d("coroutines", ">>> got connection response to ${response.request.url}")

            HandleResponse(request = request, dataResponse = dataResponse).onResponse(response)
        }
    }

    private fun formatError(error: NRError, request: HttpRequest): NRError {
        // Gives the error the request id through NRError.data, and onError receives the result of
        // that call.
        return error.data(request.requestId)
    }

    private fun checkIsEmptyValidResponse(error: NRError?): Boolean {
        return error?.reason?.let { it == "Empty response" } == true
    }

    /**
     * The pool holds twice the available processor count, for example 8 threads on a 4-core
     * device.
     */
    internal val executor: ScheduledExecutorService =
        Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2)

    private class HandleResponse<T> (
            val request: HttpRequest,
            val dataResponse: OnDataResponse<T>
    ){
        // This is a var, so another decoder can be set before onResponse runs.
        var bitmapDecoder: BitmapDecoder = SizingBitmapDecoder()

        suspend fun onResponse(response: Response<out ByteArray?>) {

            Log.i("coroutines", "${Thread.currentThread()}: >>> onResponse: parsing response ${request.url}" )

            val error = response.error

            if (error!= null){
                handleResponseWithError(error)
            } else {

                val data = response.data
                // dataType is only set when the type is a plain Class. A parameterized type such
                // as List<Foo> gives null, matches no case below and is parsed as JSON.
                val type = dataResponse.getType<T>()
                val dataType = (type as? Class<*>)?.simpleName

                when {

                    // A null body is only a success for Unit or Void callbacks, and every other
                    // type is reported as an error.
                    data == null -> emptyResponse(dataType)
                    else -> {
                        var handled = false

                        when (dataType) {
                            "String" -> if (data.isNotEmpty()){
                                withContext(Dispatchers.Main) {
                                    Log.i("coroutines", "$$$ String response loading completed: ${request.url}" )
                                    dataResponse.onResponse(Response(request, String(data) as T))
                                }
                                handled = true
                            }
                            "Boolean", "boolean" ->{
                                // The body is not inspected here, so any non-null body, even an
                                // empty one, delivers true.
                                withContext(Dispatchers.Main) {
                                    Log.i("coroutines", "$$$ Boolean response loading completed: ${request.url}")
                                    dataResponse.onResponse(Response(request, true as T))
                                }
                                handled = true
                            }
                            "Bitmap" -> if (data.isNotEmpty()){
                                handleBitmapResponse(data)
                                handled = true
                            }
                        }

                        // anything not handled above is parsed as JSON into the requested type
                        if (!handled) {
                            if (data.isNotEmpty()) {
                                try {
                                    val gsonBuilder = GsonBuilder()
                                    // The custom adapter is registered only for the exact
                                    // requested type.
                                    dataResponse.typeAdapter.ifNotNull {
                                        gsonBuilder.registerTypeAdapter(
                                            type,
                                            dataResponse.typeAdapter
                                        )
                                    }

                                    val value = gsonBuilder.create().fromJson<T>(String(data), type)

                                    withContext(Dispatchers.Main) {
                                        Log.i("coroutines", "$$$ $type loading completed: ${request.url}")
                                        dataResponse.onResponse(Response(request, value))
                                    }

                                } catch (ex: JsonSyntaxException) {
                                    // On malformed JSON the body is read as an NRError sent by the
                                    // server. If that also fails, the original syntax exception is
                                    // wrapped as general_error.
                                    try {
                                        Gson().fromJson(String(data), NRError::class.java)
                                    } catch (e: Exception) {
                                        NRError("general_error", ex.message, ex)
                                    }.let { handleResponseWithError(it) }
                                }
                            } else {
                                emptyResponse(dataType)
                            }
                        }
                    }
                }
            }
        }

        private suspend fun handleBitmapResponse(data: ByteArray) {

                var bitmap: Bitmap? = null
                try {
                    Log.i("coroutines", ">>> start decoding image: ${request.url}")
                    bitmap = bitmapDecoder.decode(data)

                } catch (err: OutOfMemoryError) {
                    // Out of memory is reported at once and returns, so the null-bitmap check
                    // below does not report a second error.
                    emptyResponse("Bitmap", "OutOfMemoryError: failed to decode image")
                    return
                } catch (ex: Exception) {
                    // Any other decode exception is only printed, which leaves bitmap null and
                    // leads to the failed-to-decode error below.
                    ex.printStackTrace()
                }

                bitmap?.let {
                    withContext(Dispatchers.Main) {
                        Log.i("coroutines", "$$$ bitmap loading completed: ${request.url}" )
                        dataResponse.onResponse(Response(request, it as T))
                    }
                } ?: emptyResponse("Bitmap", "failed to decode image")

        }

        private suspend fun emptyResponse(dataType: String?, msg:String? = null) {
            when (dataType){
                "Unit", "Void" -> withContext(Dispatchers.Main) { dataResponse.onResponse(Response(request)) }

                else -> {
                    Log.e("coroutines","!!! ${msg ?: "failed to process ${dataType ?: ""} response "}for: ${request.url}")

                    // msg only reaches the log, and the error text comes from dataType, so a null
                    // type gives "got null empty content".
                    handleResponseWithError(NRError("empty_response_error", "got ${dataType} empty content", request))
                }
            }
        }

        private suspend fun handleResponseWithError(error: NRError) {
                    Log.e("coroutines", "!!! response returned with error: $error")

            // Errors switch to Main just like successes, so callers can touch UI in either
            // callback.
            withContext(Dispatchers.Main){
                Log.v("coroutines", "passing dataResponse.onError")
                dataResponse.onError(formatError(error, request))
            }
        }
    }


}
