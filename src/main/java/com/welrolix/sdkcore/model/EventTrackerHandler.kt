/*
 * Sends one request per tracked event through DataManager, with the event name and the
 * JSON-encoded parameters as query parameters on the base URI. Each track key is looked up in the
 * events map, and the event is sent only while its entry is active. After a send, the entry stays
 * active only if it is reoccurring. A sampling roll can switch every event on at once.
 */
package com.welrolix.sdkcore.model

import android.util.Log
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.network.prepareHttpRequest
import java.lang.reflect.Type
import kotlin.random.Random

open class EventTrackerHandler(private val baseTrackParams: BaseTrackParams) : EventTracker {

    private var sessionId: String? = null

    /**
     * False when events is null or has no entry for the key.
     */
    private fun trackingIsEnabled(@TrackParamsConstants.TrackQueryParameters eventKey: String) = if (events?.get(eventKey) != null)
        events?.get(eventKey)?.isActive!!
    else false


    open var events: Map<String, TrackEventData>? = null

    fun onSamplingLevelChanged(eventTrackingSamplingLevel: Float?) {

        eventTrackingSamplingLevel?.let {
            // One roll: with level 0.3, a draw of 0.25 activates all events and a draw of 0.7
            // changes nothing. A null level does nothing.
            if(Random.nextFloat() <= eventTrackingSamplingLevel) eventTrackingSamplingLevel else null
        }?.apply {
            events?.forEach {
                it.value.isActive = true
            }
        }
    }

    /**
     * Synchronized on the handler, so two concurrent calls cannot both pass the active check for a
     * non-reoccurring event.
     */
    @Synchronized
    override fun trackEvent(eventParams: EventParams) {

        (if(trackingIsEnabled(eventParams.trackKey))
            eventParams.trackKey
        else null)?.also {
            events?.run {
                get(it)
            }?.run {

                // Deactivated before the request is made, so a non-reoccurring event is not sent
                // again on later calls, even if this request fails.
                isActive = isReoccurring

                // Nothing is sent when baseUri is null; clearQuery drops any earlier query before
                // the two parameters are appended.
                baseTrackParams.baseUri?.clearQuery()?.also { builder ->

                    (baseTrackParams as? BotBaseTrackParams)?.also {
                        eventParams.setAiAccountName(it.accountName)
                    }

                    builder.appendQueryParameter("eventName", eventName)
                    // toString also adds mobilePlatform to the params.
                    builder.appendQueryParameter("eventParams", eventParams.toString())

                    DataManager.getInstance().fetchData(builder.prepareHttpRequest(baseTrackParams.headers), object : OnDataResponse<EventResponse> {
                        override fun onResponse(response: Response<EventResponse>) {
                            // A response carrying Error text is passed to onError and logged as a
                            // failure.
                            response.data?.getError()?.also {
                                onError(it)
                            } ?: Log.i("eventTracking", "Event tracking successfully sent for $eventName")
                        }

                        override fun onError(error: NRError) {
                            Log.e("eventTracking", "Event tracking failed for $eventName. reason: ${error.description}")
                        }

                        override fun <T> getType(): Type {
                            return EventResponse::class.java
                        }
                    })
                }
            }
        }
    }
}
