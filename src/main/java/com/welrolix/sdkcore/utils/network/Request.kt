/*
 * Base request data that only subclasses can construct, with caching off unless requested.
 */
package com.welrolix.sdkcore.utils.network

open class Request protected constructor(val requestId: String?,
                                                                          var url: String, var isCacheable: Boolean = false)
