/*
 * Joins the options container for MultiAnswerItem with the carousel UI adapter, taking uiContext
 * from viewContext, and gives setData an empty default.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.model.MultiAnswerItem

interface CarouselItemsAdapter: OptionsContainer<MultiAnswerItem>, CarouselItemsUIAdapter {

    override val uiContext: Context
        get() = viewContext

    fun setData(dataItems: List<MultiAnswerItem>?, articleId: Long = 0L){ }

}
