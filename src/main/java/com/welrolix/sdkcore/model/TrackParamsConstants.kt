package com.welrolix.sdkcore.model

/**
 * Markers for the strings that name tracked events.
 */
class TrackParamsConstants {

    /** A tracked event's key, e.g. "LIVECHAT - In Queue". */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
    annotation class TrackKeys

    /** An event key or key prefix used to look a tracked event up. */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
    annotation class TrackQueryParameters
}
