/*
 * Declares what a conversation backend offers. Implementations must supply createConversation and
 * setEntitiesProvider, and may keep the defaults for the other two.
 */
package com.welrolix.nanoengine

import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.StatementPostStatus

interface NanoAccess {

    fun createConversation(account: BotAccount)

    /**
     * The default does nothing and never invokes configurationLoaded.
     */
    fun fetchConfiguration(configurationLoaded: ConfigurationLoaded?) {}

    /**
     * The default posts nothing and returns a newly built StatementPostStatus.
     */
    fun postStatement(statement: StatementRequest, onStatementResponse: OnStatementResponse?): StatementPostStatus = StatementPostStatus()

    fun setEntitiesProvider(provider: EntitiesProvider?)
}
