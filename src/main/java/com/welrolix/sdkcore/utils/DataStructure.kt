package com.welrolix.sdkcore.utils

/**
 * A result that holds either data or an error (or both, when the error describes the data).
 */
open class DataStructure<T> @JvmOverloads constructor(var data: T? = null, var error: NRError? = null) {

    override fun toString(): String = "data:$data, error:$error"
}
