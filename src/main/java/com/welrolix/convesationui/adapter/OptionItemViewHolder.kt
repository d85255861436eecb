/*
 * Row holder for quick options. It shows the option text, may add an icon through the base class,
 * and reports taps with the holder's adapter position. The secondary constructor stores the
 * default-drawable function used for icons.
 */
package com.welrolix.convesationui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.Channels
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

class OptionItemViewHolder(itemView: View, optionActionId: Int): OptionBaseViewHolder(itemView){

    private var listener: OptionActionListener? = null
    private var option: QuickOption? = null
    val textView: TextView = itemView.findViewById(optionActionId)
    private var getDrawableFun: ((Context, Int) -> Drawable?)? = null
    private var optionChannelType: Int = 0

    /**
     * The click handler is set once per holder and reads option and listener at tap time.
     * Rebinding therefore needs no new handler, and taps before the first bind do nothing.
     */
    init {
        textView.setOnClickListener {
            option?.let { listener()?.onSelected(it, adapterPosition) }
        }
    }

    constructor(itemView: View, optionActionId: Int, optionChannelType: Int, getDrawable: ((Context, Int) -> Drawable?)? = null): this(itemView, optionActionId) {
        getDrawableFun = getDrawable
        this.optionChannelType = optionChannelType
    }

    fun listener(): OptionActionListener? {
        return listener
    }

    fun listener(listener: OptionActionListener?) {
        this.listener = listener
    }

    fun bind(quickOption: QuickOption, optionChannelType: Int){

        option = quickOption
        textView.text = quickOption.text ?: ""
        // The optionChannelType parameter, not the stored field, decides this. With Channels.None
        // no icon is requested.
        if(optionChannelType != Channels.None){
            applyOptionIcon(getDrawableFun, optionChannelType, quickOption.nRchannel.icon, textView)
        }
    }
}
