/*
 * Feeds a channel list to a RecyclerView. The provider's factory inflates each row,
 * ChannelViewHolder fills it, and a tap on the row passes that channel to the optional listener.
 */
package com.welrolix.convesationui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.nanoengine.model.NRChannel

class ChannelsAdapter(private var channels: List<NRChannel> = listOf(),
                      var uiProvider: QuickOptionUIProvider = QuickOptionUIProvider(),
                      private val listener: ChannelListener? = null
): RecyclerView.Adapter<ChannelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {

        val itemView = uiProvider.overrideFactory.create(parent.context, parent)
        return ChannelViewHolder(itemView, uiProvider)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {

        holder.setChanneling(channels[position])
        // The lambda reads channels[position] when the tap happens, so it uses whichever list is
        // current at that moment.
        holder.itemView.setOnClickListener { listener?.onChannelSelected(channels[position]) }
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = if (position == 0) uiProvider.startMargin else uiProvider.optionsMargin
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    fun setChannels(channels: List<NRChannel>) {

        // The whole list is replaced and every row is rebound, since no diff is computed.
        this.channels = channels
        notifyDataSetChanged()
    }
}
