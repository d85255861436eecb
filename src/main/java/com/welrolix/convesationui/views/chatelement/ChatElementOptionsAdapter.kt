/*
 * Joins a QuickOption options container and option handling into one contract for option views.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

interface ChatElementOptionsAdapter : OptionsContainer<QuickOption>, ElementOptionsHandler
