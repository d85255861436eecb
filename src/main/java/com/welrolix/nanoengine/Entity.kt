package com.welrolix.nanoengine

/**
 * A value the bot asked the client for (a missing entity), sent back with the statement.
 */
class Entity(val name: String, val value: String)
