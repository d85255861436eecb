package com.welrolix.sdkcore.model

/**
 * A trackable event. It is sent only while active (sampling activates it); an event that is not
 * reoccurring ([track] false) is sent once and then deactivated.
 */
class TrackEventData @JvmOverloads constructor(val eventName: String, track: Boolean = true) {
    var isActive: Boolean = false
    val isReoccurring: Boolean = track
}
