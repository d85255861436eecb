/*
 * Builds one process-wide conversation engine from a bot account and hands out accessors that
 * forward statements, conversation creation and entity-provider changes to it.
 * initializeConversation must run first, because instance(), internalAccess and getAPI throw
 * NRInitilizationException until it has. Accessors hold the engine only weakly. Once the engine is
 * gone, their calls do nothing and return a default StatementPostStatus.
 */
package com.welrolix.nanoengine.bot

import com.welrolix.nanoengine.InternalNanoAccess
import com.welrolix.nanoengine.NanoAccess
import com.welrolix.nanoengine.exception.NRInitilizationException
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.nonbot.EntitiesProvider
import com.welrolix.sdkcore.model.StatementPostStatus

import java.lang.ref.WeakReference

class WelroLix private constructor(account: BotAccount) {
    internal val engine = ConversationEngine(account)

    protected var sessionId: String? = null

    open class NanoAccessImpl internal constructor(engine: ConversationEngine): NanoAccess {
        /**
         * A weak reference means this accessor does not keep the engine alive. After a later
         * initializeConversation replaces the singleton, the old engine is no longer held here.
         */
        internal var engineRef: WeakReference<ConversationEngine> = WeakReference(engine)

        override fun postStatement(statement: StatementRequest, onStatementResponse: OnStatementResponse?): StatementPostStatus {
            // Starts as the default status and is returned unchanged if the engine is gone.
            // Otherwise it is replaced by the engine's post id paired with the statement's own
            // timestamp.
            var status = StatementPostStatus()

            engineRef.get()?.let {engine ->
                val id = engine.post(statement, onStatementResponse)
                status = StatementPostStatus(id, statement.timestamp)
            }
            return status
        }

        override fun createConversation(account: BotAccount) {
            engineRef.get()?.createConversation(account.accountEntities)
        }

        override fun setEntitiesProvider(provider: EntitiesProvider?) {
            engineRef.get()?.let { it.entitiesProvider = provider }
        }
    }

    class NanoInternalAccess internal constructor(engine: ConversationEngine): NanoAccessImpl(engine), InternalNanoAccess {

        override fun postPostbackRequest(quickOption: QuickOption, onStatementResponse: OnStatementResponse?): StatementPostStatus {
            return StatementPostStatus()
        }
        override fun postArticleIdRequest(articleId: String, onStatementResponse: OnStatementResponse?): StatementPostStatus {
            return  engineRef.get()?.let {
                StatementPostStatus(it.sendArticleId(articleId, onStatementResponse))
            } ?: StatementPostStatus()
        }

        /**
         * Reads the account from the live engine, and falls back to a new BotAccount("") rather
         * than null once the engine is gone.
         */
        override val accountParams: BotAccount
            get() = engineRef.get()?.account ?: BotAccount("")
    }

    companion object Instance {
        private lateinit var welrolix: WelroLix

        @JvmStatic
        fun initializeConversation(account: BotAccount): NanoAccess {
            // Each call creates a fresh engine and drops the previous instance. The returned
            // accessor is the public NanoAccessImpl, not NanoInternalAccess.
            welrolix = WelroLix(account)
            return NanoAccessImpl(welrolix.engine)
        }

        @JvmStatic
        @Throws(NRInitilizationException::class)
        internal fun instance(): WelroLix  {
            // Reading the lateinit field before initializeConversation throws
            // UninitializedPropertyAccessException, which is rethrown as NRInitilizationException.
            try {
                return welrolix
            }
            catch (ex: UninitializedPropertyAccessException) {
                throw NRInitilizationException("Welrolix access before initialization")
            }
        }

        /**
         * Builds a new NanoInternalAccess on every read, bound to whichever engine is current at
         * that moment.
         */
        @JvmStatic
        val internalAccess: NanoInternalAccess
            get() = NanoInternalAccess(instance().engine)

        @JvmStatic
        fun getAPI(): WelrolixAPI {
            // Goes through instance(), so before initialization this throws NRInitilizationException.
            return instance().engine.api
        }
    }
}
