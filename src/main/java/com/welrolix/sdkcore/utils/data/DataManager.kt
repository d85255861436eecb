package com.welrolix.sdkcore.utils.data

import android.util.Log
import android.util.LruCache

fun LruCache<String, CacheableData>.clearExpired(now: Long): LruCache<String, CacheableData> {
    Log.v("coroutines", "starting clearExpired ..")

    // Works on a snapshot copy, so removing entries leaves the iteration undisturbed.
    snapshot().filterValues { it.isExpired(now) }.forEach {
        Log.d("coroutines", "clearExpired: removing = ${it.key}")
        remove(it.key)
    }
    return this
}
