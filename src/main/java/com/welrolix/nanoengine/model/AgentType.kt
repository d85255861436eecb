package com.welrolix.nanoengine.model

/**
 * Who answered an element: the bot, a live agent (handover), a Bold agent, or none.
 */
enum class AgentType {
    Bot, Live, Bold, None
}
