/*
 * Returns the first 30 characters of the statement text, or the whole text when shorter.
 */
@file:JvmName("FeedbackHandlerKt")

package com.welrolix.convesationui.bot

import com.welrolix.nanoengine.model.conversation.statement.StatementResponse

fun getTextStart(
    statement: StatementResponse
) =
    statement.text.substring(0, Math.min(statement.text.length, 30))
