/*
 * Displays the QuickOption items of one ChatStatement, inflating each row from the
 * QuickOptionUIProvider's override factory layout and using the option's channel type as its view
 * type. Every holder reports taps to optionActionListener, which redraws all rows, sends a
 * "quick_option_selection" event through the EventListener and then forwards the choice to
 * listeners added with addOptionSelectedListener.
 */
package com.welrolix.convesationui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garrilio.core.IncomingElementEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.weakRef

import java.lang.ref.WeakReference

class QuickOptionsAdapter (protected var quickOptions: List<QuickOption>?, protected val chatStatement: ChatStatement,
                                protected val quickOptionUIProvider: QuickOptionUIProvider, private val eventListener: EventListener) : RecyclerView.Adapter<OptionItemViewHolder>(){

    /**
     * Created on the first registration; entries are weak, so listeners that have been collected
     * are skipped when a selection is dispatched.
     */
    private var actionListeners: ArrayList<WeakReference<OptionActionListener>>? = null

    val optionActionListener = object : OptionActionListener {
        override fun onSelected (option: QuickOption, position: Int) {

            notifyDataSetChanged()

            eventListener.handleEvent("user_action", IncomingElementEvent(chatStatement, "quick_option_selection", option))

            actionListeners?.forEach {
                it.get()?.onSelected(option, position)
            }
        }
    }

    /**
     * The second parameter is the view type from getItemViewType, i.e. the option's channel type,
     * and is passed on to the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, index: Int): OptionItemViewHolder =
            OptionItemViewHolder(
                LayoutInflater.from(parent.context).inflate(quickOptionUIProvider.overrideFactory.info().layoutRes, parent, false),  R.id.option_button,index, quickOptionUIProvider.overrideFactory::generateDefaultChannelImage).apply { listener(optionActionListener) }

    fun addOptionSelectedListener(listener: OptionActionListener) {

        if (actionListeners == null) {
            actionListeners = ArrayList()
        }

        actionListeners?.add(listener.weakRef())
    }

    override fun onBindViewHolder(holder: OptionItemViewHolder, position: Int) {

        quickOptions?.let { options ->

            val optionsSize = options.size

            // Out-of-range positions are logged and left unbound, yet the left margin below is
            // still set: startMargin for the first row, optionsMargin for the rest.
            if (position in (0 until optionsSize)) {
                holder.bind(options[position], getItemViewType((position)))
            } else {
                Log.e("QuickOptionsAdapter", "onBindViewHolder: position is outOfRange ($position/${options.size})")
            }

            (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = if (position == 0) quickOptionUIProvider.startMargin else quickOptionUIProvider.optionsMargin

        } ?: Log.e("QuickOptionsAdapter", "onBindViewHolder: quickOptions list is null")
    }

    override fun getItemCount(): Int =
        if (quickOptions.isNullOrEmpty()) {
            0
        } else {
            quickOptions?.size ?: 0
        }

    override fun getItemViewType(position: Int): Int {
        // A null list, or an option without nRchannel, yields type 0.
        return quickOptions?.get(position)?.nRchannel?.getChannelType() ?: 0
    }

    fun setItems (quickOptions: List<QuickOption>?) {
        // A null argument is stored as an empty list, so getItemCount reports 0.
        this.quickOptions = quickOptions ?: arrayListOf()
        notifyDataSetChanged()
    }
}
