/*
 * Subclasses EventTrackerHandler without adding members, passing the given BaseTrackParams
 * straight through.
 */
package com.garrilio.bold.boldchat.core

import com.welrolix.sdkcore.model.BaseTrackParams
import com.welrolix.sdkcore.model.EventTrackerHandler

class BoldEventTrackerHandler(baseTrackParams: BaseTrackParams) : EventTrackerHandler(baseTrackParams){



}
