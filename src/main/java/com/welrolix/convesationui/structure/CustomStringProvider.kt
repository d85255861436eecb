package com.welrolix.convesationui.structure

/**
 * Gives the text to show for a string id, optionally formatted with arguments.
 */
interface CustomStringProvider {
    fun provide(id: String): String
    fun provide(id: String, vararg formatArgs: String): String
}
