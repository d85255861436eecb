package com.welrolix.nanoengine

/**
 * Marks a feedback configuration field and says what it is used for.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class FeedbackUse(val description: String = "")
