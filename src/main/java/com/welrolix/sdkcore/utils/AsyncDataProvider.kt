package com.welrolix.sdkcore.utils

/**
 * Provides a result for [data] asynchronously, through [completion].
 */
interface AsyncDataProvider<Data, Result> {
    fun provide(data: Data, completion: Completion<Result>)
}
