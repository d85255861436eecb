/*
 * Supplies the bot's chat events to the shared EventTrackerHandler: a companion object holds a
 * fixed table from event name to TrackEventData, and each handler instance starts its events from
 * its own copy of that table.
 */
package com.welrolix.nanoengine.bot

import com.welrolix.sdkcore.model.BaseTrackParams
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.model.TrackEventData

class BotEventTrackerHandler(baseTrackParams: BaseTrackParams): EventTrackerHandler(baseTrackParams) {

    companion object BotEventsMap {

        /**
         * Each key equals the name given to its TrackEventData, and the two KEY first-message
         * entries are the only ones built with track = false.
         */
        val botEvents = mapOf(
                "KEY - First Query to Bot Sent" to TrackEventData("KEY - First Query to Bot Sent", track = false),
                "KEY - First Message to Agent Sent" to TrackEventData("KEY - First Message to Agent Sent", track = false),
                "KEY - Channeled" to TrackEventData("KEY - Channeled"),
                "LIVECHAT - In Queue" to TrackEventData("LIVECHAT - In Queue"),
                "LIVECHAT - Pre-Chat Presented" to TrackEventData("LIVECHAT - Pre-Chat Presented"),
                "LIVECHAT - Pre-Chat Submitted" to TrackEventData("LIVECHAT - Pre-Chat Submitted"),
                "LIVECHAT - Post-Chat Presented" to TrackEventData("LIVECHAT - Post-Chat Presented"),
                "LIVECHAT - Post-Chat Submitted" to TrackEventData("LIVECHAT - Post-Chat Submitted"),
                "LIVECHAT - Unavailable" to TrackEventData("LIVECHAT - Unavailable"),
                "LIVECHAT - Agent Accepted" to TrackEventData("LIVECHAT - Agent Accepted"))
    }

    /**
     * toMutableMap makes a new map for each handler, so the shared botEvents table is left
     * unchanged.
     */
    override var events: Map<String, TrackEventData>? = botEvents.toMutableMap()
}
