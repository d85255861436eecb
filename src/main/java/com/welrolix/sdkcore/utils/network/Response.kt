/*
 * Pairs a DataStructure result with the Request that produced it, exposing that request's id and
 * cacheable flag.
 */
package com.welrolix.sdkcore.utils.network

import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

class Response<T> : DataStructure<T> {

    val request: Request

    fun requestId(): String? {
            return request.requestId
        }

    fun isCacheable() : Boolean{
        return request.isCacheable
    }

    /**
     * Error-only form, where data is null.
     */
    internal constructor(requestInfo: Request, error: NRError) : this(requestInfo, null, error) {}

    /**
     * JvmOverloads gives Java callers versions that omit data and error, both defaulting to null.
     */
    @JvmOverloads
    constructor(request: Request, data: T? = null, error: NRError? = null) : super(data, error) {
        this.request = request
    }
}
