/*
 * Pairs a mutable approval result with an optional new event id.
 */
package com.welrolix.nanoengine.model

data class ApprovalResponse(var result: Boolean , val newEventId: String?)
