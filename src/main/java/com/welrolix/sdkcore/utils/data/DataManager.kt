/*
 * Fetches network responses on the IO dispatcher, caches them in an LRU cache keyed by request id,
 * and delivers results to OnDataResponse callbacks on the main thread. A cacheable request is
 * answered from the cache when a live entry exists. Otherwise its callback joins a per-id waiting
 * list in callbacks, and only the first waiter starts NRConnection.connect through a
 * CacheableDataResponse wrapper. That wrapper stores data that never expires, or through
 * cacheError stores certain errors for two minutes, and then drains the waiting list. Uncacheable
 * requests skip both the cache and the list.
 */
package com.welrolix.sdkcore.utils.data

import android.graphics.Bitmap
import android.util.Log
import android.util.LruCache
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.MultipartRequest
import com.welrolix.sdkcore.utils.network.NRConnection
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.toNRError
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Iterates over a snapshot copy so entries can be removed while looping; isExpired(now) also sets
 * each entry's sticky expired flag. Returns the same cache so callers can chain.
 */
fun LruCache<String, CacheableData>.clearExpired(now: Long): LruCache<String, CacheableData> {
    Log.v("coroutines", "starting clearExpired ..")

    snapshot().filterValues { it.isExpired(now) }.forEach {
        Log.d("coroutines", "clearExpired: removing = ${it.key}")
        remove(it.key)
    }
    return this
}

/**
 * Single shared instance, reached through the companion; the private constructor keeps every
 * caller on one cache and one waiting map.
 */
class DataManager private constructor(): CoroutineScope {

    /**
     * One Job is parent to every coroutine launched here, so clear can cancel the running work
     * while the scope stays usable, and destruct cancels the scope for good.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * A bitmap counts its bytes and any other entry counts as one, so this limit caps the bytes
     * of the cached images.
     */
    private val cachedItems = object : LruCache<String, CacheableData>(CacheSize) {
        // A 1000x1000 ARGB_8888 bitmap counts 4,000,000 of the 10,485,760 units, so at most two
        // such images fit beside the other entries.
        override fun sizeOf(key: String, value: CacheableData) = (value.data as? Bitmap)?.byteCount ?: 1
    }
    /**
     * Request id mapped to the callbacks waiting on one in-flight fetch; an id is present only
     * between the first request and its response or error.
     */
    internal val callbacks: ConcurrentHashMap<String, CopyOnWriteArrayList<OnDataResponse<*>?>?> = ConcurrentHashMap()
    private var lastCleanupTime : Long = 0

    /**
     * Synchronized so that concurrent callers cannot both run a sweep. The first call always
     * sweeps because lastCleanupTime starts at 0; after that, sweeps run at most once every
     * 240,000 ms.
     */
    @Synchronized
    private fun getCache(): LruCache<String, CacheableData> {
        val now = System.currentTimeMillis()

        if (now - lastCleanupTime > CacheCleanupPeriod) {
            lastCleanupTime = now
            return cachedItems.clearExpired(now)
        }
        return cachedItems
    }

    fun getImageById(imageId: String): Bitmap? {
        // Returns null both when the id is absent and when the cached data is not a Bitmap, for
        // example a cached NRError.
        return getCache()[imageId]?.data as? Bitmap
    }

    /**
     * Runs on the IO scope and returns its Job. Cacheable requests must carry a non-null
     * requestId.
     */
    fun <T> fetchData(request: HttpRequest, responseCallback: OnDataResponse<T>) = launch{
        if (!request.isCacheable) {
            launch {
                Log.i("coroutines", ">>> fetching response for uncacheable request ${request.requestId}")
                NRConnection.run { connect(request, responseCallback) }
            }
        } else {

            val urlId = request.requestId!!

            // getCached has just refreshed the expired flag; an expired entry is already out of
            // the cache and falls through to a new fetch.
            getCached(urlId)?.let { cached ->
                if (!cached.isExpired) {
                    launch(Dispatchers.Main) {

                        try {
                            val data = cached.data

                            when (data) {
                                is NRError -> {
                                    Log.d("coroutines", "** cached item is error ${request.requestId}")
                                    responseCallback.onError(data)
                                }
                                else -> {
                                    Log.d("coroutines", "** cached item is valid ${request.requestId}")
                                    responseCallback.onResponse(Response(request, data as T))
                                }
                            }
                        } catch (e: ClassCastException) {
                            e.printStackTrace()
                            responseCallback.onError(e.toNRError())
                        }

                    }

                    return@launch
                }
            }

            var isNew = false
            // compute updates the entry atomically. If A and B ask for the same id, A builds [A]
            // and starts the fetch, B finds [A, B] and only waits, and both are answered from one
            // response.
            callbacks.compute(urlId) { _, existing ->
                val list = existing ?: CopyOnWriteArrayList()
                isNew = list.isEmpty()
                list.add(responseCallback)
                list
            }

            // only the first pending callback of a request triggers the actual fetch
            if (isNew) {
                launch {
                    Log.i("coroutines", ">>> fetching response for request ${request.requestId}")
                    NRConnection.run { connect(request, CacheableDataResponse(responseCallback)) }
                }
            }
        }
    }

    /**
     * The entry is returned even when it has just expired and been removed, so callers must check
     * isExpired on the result.
     */
    internal fun getCached(urlId: String): CacheableData? {
        val value = getCache()[urlId]

        var message = value?.let {
            ">>> got cached data for: $urlId"
        }

        if (value?.isExpired(System.currentTimeMillis()) == true) {
            Log.i("coroutines", "$message. **EXPIRED**; removing from cache")
            getCache().remove(urlId)
        } else {
            Log.i("coroutines", message ?: "$urlId not in cache")
        }

        return value
    }

    /**
     * Waiters dropped here are never called back.
     */
    fun clear() {
        job.cancelChildren()
        callbacks.clear()
    }

    fun destruct() {
        job.cancel()
        callbacks.clear()
    }

    private fun getExpirationTime(): Long {
        return System.currentTimeMillis() + TimeTillExpires
    }

    /**
     * error.data is read as the request id; without it nothing is cached.
     */
    internal fun cacheError(error: NRError) {
        Log.d("coroutines", "cacheError: running on: ${Thread.currentThread()}")
        val urlId = error.data as String? ?: return

        var matching = getCached(urlId)

        // A live entry, whether data or an earlier error, is kept rather than overwritten.
        if (matching != null && !matching.isExpired) {
            Log.d("coroutines", "error on $urlId is already cached and still valid")
            return
        }

        when(error.errorCode) {
            "server_error", "empty_response_error", "client_error", "Connection_exception" -> {
                // Expires 120,000 ms from now, after which the same request hits the network
                // again.
                getCache().put(urlId, CacheableData(urlId, getExpirationTime(), error))

                Log.e("coroutines", ">>> caching error ${error.errorCode} for $urlId")
            }

            else -> Log.w("coroutines", ">>> NOT caching error ${error.errorCode}, for $urlId")
        }
    }

    /**
     * Errors reach onUpload as a Response built from the request and the error, so one lambda
     * handles both outcomes.
     */
    fun upload(request: MultipartRequest,  onUpload: ((Response<Unit>) -> Unit)? = null) = launch {

        fetchData(request, object : OnDataResponse<Unit> {
            override fun <T> getType(): Type = Unit::class.java
            override fun onResponse(response: Response<Unit>) {
                onUpload?.invoke(response)
            }

            override fun onError(error: NRError) {
                onUpload?.invoke(Response(request, error))
            }

        })

    }

    /**
     * Same wrapping as upload, for a Bitmap result.
     */
    fun downloadImage(request: HttpRequest, onDownload: (Response<Bitmap>) -> Unit) = launch {

        fetchData(request, object : OnDataResponse<Bitmap> {
            override fun <T> getType(): Type = Bitmap::class.java
            override fun onResponse(response: Response<Bitmap>) {
                onDownload(response)
            }

            override fun onError(error: NRError) {
                onDownload(Response(request, error))
            }

        })
    }

    /**
     * Wraps only the first waiter's callback to borrow its getType; results go to every callback
     * in the waiting list, including the wrapped one.
     */
    private inner class CacheableDataResponse<T>(val callback: OnDataResponse<T>) : OnDataResponse.Defaults<T>(){

        override fun <T: Any?> getType(): Type = callback.getType<T>()

        override fun onResponse(response: Response<T>) {
            Log.d("coroutines", "onResponse: running on: ${Thread.currentThread()}")

            val data = response.data
            val urlId = response.requestId()

            if (data != null) {
                // Data is stored with expiry -1, so it only leaves the cache through LRU eviction.
                getCache().put(urlId!!, CacheableData(urlId, -1, data))
            }

            callbacks.remove(urlId)?.let {
                // The list is taken out of the map and each callback is dispatched. The next
                // fetchData for this id therefore starts a new fetch.
                it.removeAll {

                    Log.v("coroutines", "callback.onResponse  = ${urlId}, ${it}")

                    launch(Dispatchers.Main) {
                        (it as OnDataResponse<T>).onResponse(response)
                    }
                    true
                }
            }
        }

        override fun onError(error: NRError) {
            Log.d("coroutines", "onError: running on: ${Thread.currentThread()}")

            // Caching runs in its own IO coroutine, so callbacks may be dispatched before the
            // error is stored.
            launch {cacheError(error)}

            val urlId = error.data as String?

            if (urlId == null) {
                // Without an id there is no waiting list to find, so only the wrapped callback
                // hears the error.
                launch(Dispatchers.Main) { callback.onError(error) }

            } else {
                callbacks.remove(urlId)?.let {
                    // Returning true empties the list while each callback is posted to the main
                    // thread.
                    it.removeAll {

                        Log.v("coroutines", "callback.onError  = ${urlId}, ${it}")

                        launch(Dispatchers.Main) {
                            (it as OnDataResponse<T>).onError(error)
                        }

                        true
                    }
                }
            }
        }
    }

    companion object {

        /**
         * 10,485,760 size units for the LRU cache, counted as described at sizeOf.
         */
        const val CacheSize = 10 * 1024 * 1024
        /**
         * 240,000 ms between expired-entry sweeps in getCache.
         */
        const val CacheCleanupPeriod = 4 *  60 * 1000
        /**
         * 120,000 ms lifetime for cached errors.
         */
        const val TimeTillExpires = 2 * 60 * 1000

        private val sharedInstance = DataManager()

        @get:JvmName("instance")
        val instance : DataManager
            get() = sharedInstance

        @JvmStatic
        fun getInstance(): DataManager = sharedInstance

    }
}
