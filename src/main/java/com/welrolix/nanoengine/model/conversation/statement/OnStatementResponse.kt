/*
 * Response callback for statement calls. It tells the network layer to parse bodies as
 * `StatementResponse` with `StatementResponseDeserializer`, and gives no-op defaults so
 * implementers override only the `onResponse` form they need.
 */
package com.welrolix.nanoengine.model.conversation.statement

import com.welrolix.nanoengine.model.deserializers.StatementResponseDeserializer
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

import java.lang.reflect.Type

interface OnStatementResponse : OnDataResponse<StatementResponse> {
    fun onResponse(response: StatementResponse) {}
    override fun onResponse(response: Response<StatementResponse>) {}
    /**
     * `T` is unused, and the returned type is always `StatementResponse`.
     */
    override fun <T> getType(): Type = StatementResponse::class.java
    override fun getTypeAdapter(): Any = StatementResponseDeserializer()

    /**
     * Concrete no-op implementation for subclassing or anonymous use, whose `onError` defers to
     * the inherited default.
     */
    open class Defaults:OnStatementResponse {

        override fun <T> getType(): Type = StatementResponse::class.java
        override fun getTypeAdapter(): Any = StatementResponseDeserializer()
        override fun onError(error: NRError) { super.onError(error) }
        override fun onResponse(response: StatementResponse) {}
        override fun onResponse(response: Response<StatementResponse>) {}
    }
}
