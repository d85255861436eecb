/*
 * Builds chat elements from three inputs: statement responses, chat statements and stored
 * elements. A response becomes a carousel or an options element depending on its response type. A
 * statement is matched by its concrete class, with a per-branch scope used when none is set. A
 * stored element is restored by parsing its storage key with Gson into a class chosen by its type
 * code. Its status, timestamp and feedback statement are then reattached. Anything that cannot be
 * restored falls back to a broken content element.
 */
package com.welrolix.convesationui.structure.factory

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.welrolix.convesationui.views.chatelement.UploadChatElement
import com.welrolix.convesationui.views.chatelement.UploadChatStatement
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.agentType
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.FeedbackElement
import com.welrolix.nanoengine.chatelement.LocalChatElement
import com.welrolix.nanoengine.chatelement.OptionsChatElement
import com.welrolix.nanoengine.chatelement.RemovableSystemElement
import com.welrolix.nanoengine.chatelement.StorableChatElement
import com.welrolix.nanoengine.chatelement.SystemChatElement
import com.welrolix.nanoengine.model.AgentType
import com.welrolix.nanoengine.model.CarouselChatElement
import com.welrolix.nanoengine.model.conversation.statement.FeedbackMeta
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.nanoengine.model.conversation.statement.ResponseOptionsHandler
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.RemovableSystemStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.model.StatusBroken
import com.welrolix.sdkcore.model.SystemStatement

object ChatElementFactory {

    // 3 - carousel element type, 2 - options element type
    fun getRemoteChatElementType(@StatementResponse.Companion.ResponseType responseType: String?): Int {
        // Any other value, including null, gives 2, so unknown response types are treated as
        // options.
        return when (responseType) {
            "carousel" -> 3
            else -> 2
        }
    }

    @JvmStatic
    fun create(statementResponse: StatementResponse, agentType: AgentType): OptionsChatElement {
        return when (getRemoteChatElementType(statementResponse.responseType)) {
            // Returning this as OptionsChatElement means CarouselChatElement has to be a subtype
            // of it.
            3 ->
                CarouselChatElement(statementResponse, agentType)
            else -> OptionsChatElement(statementResponse, agentType)
        }
    }

    @JvmStatic
    fun create(statement: ChatStatement): ContentChatElement {

        // This only logs; the default scope is applied in each branch below: UnknownScope for
        // incoming statements and NanoBotScope for the others.
        statement.scope ?: Log.w("ChatElement_Factory", "statement scope is not set and will be defaulted to NanoBotScope")

        // The first matching branch wins, so a statement that matches several of these types takes
        // the earliest one.
        return when (statement) {
            is UploadChatStatement -> UploadChatElement(statement)
            is RemovableSystemStatement -> RemovableSystemElement(statement.removalNotifications, statement.timestamp, statement.text, statement.scope ?: StatementScope.NanoBotScope)
            is SystemStatement -> SystemChatElement(statement.timestamp, statement.text, statement.scope ?: StatementScope.NanoBotScope)
            is StatementResponse -> create(statement, AgentType.Bot)
            is IncomingStatement -> ContentChatElement(2, statement.timestamp, statement.text, statement.scope ?: StatementScope.UnknownScope, 0L, (statement.scope ?: StatementScope.UnknownScope).agentType())
            else -> LocalChatElement(statement.timestamp, statement.text, statement.scope
                    ?: StatementScope.NanoBotScope)
        }
    }

    @JvmStatic
    fun create(storableElement: StorableChatElement): ChatElement {
        // The key's text is the JSON that Gson parses below into the class chosen by type.
        val key = String(storableElement.storageKey)

        // maps the stored element type to the class it is restored into
        val c : Class<out ChatElement> = when (storableElement.type) {
            // Type codes without a branch here, for example 4, are restored as a plain
            // ContentChatElement.
            1 -> LocalChatElement::class.java
            2 -> OptionsChatElement::class.java
            3 -> CarouselChatElement::class.java
            5 -> FeedbackElement::class.java
            9 -> UploadChatElement::class.java
            else -> ContentChatElement::class.java
        }

        // builds a failed (status -2) element from the raw storable data
        fun fallBack (element : StorableChatElement) = ContentChatElement(element).apply { setStatus(StatusBroken) }.let {
            // This looks for a constructor on the target class that takes a ContentChatElement and
            // wraps the broken element with it; if the class has none, the plain broken element is
            // returned.
            try {c.getConstructor(ContentChatElement::class.java).newInstance(it) } catch (e: NoSuchMethodException) {
                Log.e("History", "ChatElement StorableFactory: failed to create broken chat element")
                it
            }
        }

        return try {
            // A null result goes to fallBack below.
            val element = Gson().fromJson(key, c)
            // Status and timestamp are taken from the storable record, not the JSON, so they
            // replace whatever Gson restored.
            element?.apply {
                if (this is ContentChatElement) {
                    setStatus(storableElement.getStatus())
                    setTimestamp(storableElement.timestamp)
                    (this as? OptionsChatElement)?.let { options ->
                        // restores the feedback element's statement so the last feedback is shown in the restored history
                        options.feedbackMeta?.feedbackElement?.apply {
                            // The rebuilt response carries the options element's content, article
                            // id, feedback meta and persistent options, and it becomes the
                            // statement of the feedback element held in that same meta.
                            val statementResponse = StatementResponse(options.content()).also {
                                it.articleId = options.articleId
                                it.feedbackMeta = options.feedbackMeta
                                it.optionsHandler = ResponseOptionsHandler().withPersistentOptions(options.persistentOptions)
                            }
                            statement = statementResponse
                        }
                    }
                } else if (this is FeedbackElement) {
                    setTimestamp(storableElement.timestamp)
                    val selected = selectedType
                    // selectedType is read before the statement is replaced, so the new
                    // placeholder meta keeps the value held before the replacement.
                    statement = StatementResponse("@Transient")
                            .apply {
                                articleId = -1
                                feedbackMeta = FeedbackMeta(true, selected)
                            }
                }
            } ?: fallBack(storableElement)
        } catch (e: JsonSyntaxException) {
            // Only malformed JSON is caught here; the element still comes back, via fallBack, as a
            // broken content element.
            Log.e("History", "Storable element can't be parsed to chat element")
            return fallBack(storableElement)
        }
    }
}
