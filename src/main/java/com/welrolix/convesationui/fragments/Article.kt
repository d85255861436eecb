package com.welrolix.convesationui.fragments

import com.welrolix.nanoengine.model.ChannelsList

/**
 * An article shown by the article fragment.
 */
interface Article {
    val title: String?
    val body: String?
    val channels: ChannelsList?
    val id: Long
    val isFeedbackEnabled: Boolean?
}
