package com.welrolix.nanoengine.model.configuration

const val DefaultFeedbackTimeout = 30

const val TAG = "ConversationSettings"

/**
 * Inclusive range, so both 320 and 640 are inside it.
 */
val ReadmoreThresholdRange = 320..640
