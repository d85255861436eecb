/*
 * A SpannableStringBuilder that also carries the id of the article its text belongs to.
 */
package com.welrolix.convesationui.structure.providers

import android.text.SpannableStringBuilder

class SpannedArticle(val articleId: String): SpannableStringBuilder()
