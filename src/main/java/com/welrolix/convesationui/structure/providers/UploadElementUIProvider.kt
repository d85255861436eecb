/*
 * Builds the bubble content for upload elements. The outgoing factory makes the adapter, the
 * adapter is styled as an outgoing bubble with centered text, and it is then wrapped in an
 * UploadElementViewHolder.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.view.Gravity

import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleContentHolder
import com.welrolix.convesationui.views.chatelement.UploadElementViewHolder
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.chatelement.BubbleFactory

/**
 * Provides the bubble content holder used for upload elements.
 */
class UploadElementUIProvider : OutgoingElementUIProvider() {

    init {

        // Replaces the inherited base styling: the SDK outgoing customization is applied first,
        // then the text is centered both ways.
        baseConfig = { adapter: BubbleContentUIAdapter ->

            BubbleFactory.applySDKOutgoingCustomization(adapter)

            adapter.setTextAlignment(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL)

            adapter
        }

    }

    override fun internal_getBubbleContentHolder(context: Context): BubbleContentHolder {
        // The configured adapter must be a BubbleContentAdapter, or this cast throws a
        // ClassCastException.
        val adapter = (getConfigure())(overrideFactory.createOutgoing(context)) as BubbleContentAdapter
        return UploadElementViewHolder(adapter)
    }

}
