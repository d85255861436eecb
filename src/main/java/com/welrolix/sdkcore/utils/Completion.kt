package com.welrolix.sdkcore.utils

/**
 * A single-result callback.
 */
interface Completion<T> {
    fun onComplete(result: T)
}
