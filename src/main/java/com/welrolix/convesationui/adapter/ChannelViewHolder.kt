/*
 * Binds one channel to a row by setting the channel's button text and icon on the text view whose
 * id the provider's factory reports.
 */
package com.welrolix.convesationui.adapter

import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.model.NRChannel

class ChannelViewHolder(itemView: View, private val uiProvider: QuickOptionUIProvider): OptionBaseViewHolder(itemView) {

    private var channelText: TextView = itemView.findViewById(uiProvider.overrideFactory.info().innerActiveViewId)

    fun setChanneling(channeling: NRChannel) {

        channelText.apply {
            text = channeling.buttonText
            // The icon comes from the channel's url when one is set, otherwise from the factory's
            // default image for the channel type.
            applyOptionIcon(uiProvider.overrideFactory::generateDefaultChannelImage, channeling.getChannelType(), channeling.icon,  this)
        }
    }
}
