/*
 * Gson article model whose content is filled from JSON "body" or "summary"; each read of body or
 * extraData builds a new NRQueryResultBody from that content.
 */
package com.welrolix.nanoengine.model

import com.google.gson.annotations.SerializedName

class ArticleResponse : ChannelsList(){

    @SerializedName(value = "body", alternate = ["summary"])
    private var content: String? = null

    var attachments: String? = null
        private set

    /**
     * Null assignments in code are ignored, so the last non-null id is kept.
     */
    var id: String? = null
        set(value) {if (value != null) field = value}

    var title: String? = null

    var likesCount: Int = 0
        private set

    var titleAndBodyHash: Long = 0
        private set

    var text: String? = null
        private set

    private val data: NRQueryResultBody?
        get() = if (content != null) NRQueryResultBody(content!!) else null

    val body : String?
        get() = data?.body

    val extraData : String?
        get() = data?.extraData

}
