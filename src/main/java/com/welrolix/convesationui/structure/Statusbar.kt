package com.welrolix.convesationui.structure

/**
 * The status bar of a chat element.
 */
interface Statusbar {

    /** An element status: StatusPending, StatusBroken, StatusOk, StatusSent (StatementModels). */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
    annotation class ElementStatus
}
