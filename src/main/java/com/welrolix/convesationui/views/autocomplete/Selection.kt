/*
 * Pairs a chosen article id and its shown text with a fetch callback.
 */
package com.welrolix.convesationui.views.autocomplete

import android.text.Spannable

import com.welrolix.nanoengine.model.ArticleFetchResult

data class Selection(val articleId: String, val selected: Spannable,
                     val getArticle: (String, (ArticleFetchResult?)->Unit)->Unit)
