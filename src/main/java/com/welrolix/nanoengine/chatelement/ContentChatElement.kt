/*
 * Chat element that adds scope, status, agent type and article id to the base element, and
 * serializes itself with a shared Gson instance to implement StorableChatElement. Both its storage
 * key and its stored content are the element's full JSON. The interface's timestamp, text and
 * content properties read the base class fields.
 */
package com.welrolix.nanoengine.chatelement

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.google.gson.annotations.JsonAdapter
import com.welrolix.nanoengine.model.AgentType
import com.welrolix.nanoengine.model.ScopeSerializer
import com.welrolix.sdkcore.model.StatementScope

/*
    The element holds and manages the statement content and metadata.
 */
open class ContentChatElement @JvmOverloads constructor(type: Int, timestamp: Long,
                              content: String, scope: StatementScope,
                              articleId: Long = 0, agentType: AgentType = AgentType.None,
                              status: Int = -1): ChatElement(type, timestamp, content), StorableChatElement, IncomingElementModel{
    private var status: Int = status
    var agentType: AgentType = agentType
        protected set

    var articleId = articleId

    /**
     * Copies every field of the given element except the type, which is replaced by the argument.
     */
    constructor(type: Int, chatElement: ContentChatElement):
            this(type, chatElement.timestamp(), chatElement.content(),
                chatElement.scope, chatElement.articleId, chatElement.agentType, chatElement.status)

    /**
     * The content is empty, and articleId, agentType and status take their defaults of 0, None and
     * -1.
     */
    constructor(element: StorableChatElement):
            this(element.type, element.timestamp, "", element.scope)

    fun status(): Int {
        return status
    }

    @JsonAdapter(ScopeSerializer::class)
    override var scope: StatementScope = scope

    override val type: Int
        get() = elementType()
    fun setStatus(status: Int) {
        this.status = status
    }

    override fun getStatus(): Int {
        return status
    }

    /**
     * Holds the same JSON as storableContent, encoded as UTF-8 bytes. Changing any serialized
     * field, such as status or content, changes the key.
     */
    override val storageKey: ByteArray
        get() = elementGson.toJson(this).toByteArray()

    override val storableContent: String
        get() = elementGson.toJson(this)

    override val timestamp: Long
        get() = timestamp()

    override val elemTimestamp: Long
        get() = timestamp()

    override val elemContent: String
        get() = content()

    override val elemScope: StatementScope
        get() = scope

    override val text: String
        get() = content()

    companion object {
        /*
           excluding quickoptions field from the serialization process
         */
        internal val elementGson = GsonBuilder().also {
            it.addSerializationExclusionStrategy(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes?): Boolean
                {   return f?.name.equals("quickOptions", true)}

                override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                    return false
                }
            })
        }.create()
    }

}
