package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.conversation.statement.QuickOption

/**
 * Told when the user selects an option; position is the option's index.
 */
interface OptionActionListener {
    fun onSelected(option: QuickOption, position: Int)
}
