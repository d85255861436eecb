package com.welrolix.sdkcore.model

interface EventTracker {
    fun trackEvent(eventParams: EventParams)
}
