/*
 * A bubble content contract that also offers an options container and a read-more control, which
 * ExtendedBubbleContentHolder reaches by casting its content view.
 */
package com.welrolix.convesationui.views.chatelement

import android.view.ViewGroup

import com.welrolix.convesationui.structure.providers.ReadmoreUIProvider
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter

interface ExtendedBubbleContentAdapter : BubbleContentAdapter, ExtendedBubbleContentUIAdapter {
    fun getOptionsContainer(): ViewGroup?

    fun updateReadmore(visible: Boolean, uiConfigurations: ReadmoreUIProvider? = null, onPressed: (() -> Unit)? = null)
}
