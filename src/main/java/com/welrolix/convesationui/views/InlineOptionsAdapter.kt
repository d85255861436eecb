/*
 * Options adapter that remembers the container it last filled, so it can measure it and empty it.
 * The flag set through the extended setOptions overload decides whether a click clears the shown
 * options after the listener has been notified. Its clear removes the views as well as the data.
 */
package com.welrolix.convesationui.views

import android.view.View
import android.view.ViewGroup

import com.welrolix.nanoengine.model.conversation.statement.QuickOption

internal class InlineOptionsAdapter : OptionsAdapter() {

    private var containerView: ViewGroup? = null
    private var isPersistent:Boolean = true

    override fun setOptions(layout: ViewGroup, optionsList: List<QuickOption>?, optionLayoutRes: Int, optionTextResId: Int, optionsProperties: OptionsProperties) {
        super.setOptions(layout,optionsList,optionLayoutRes,optionTextResId, optionsProperties)
        containerView = layout
    }

    /**
     * The flag must be stored before delegating, because clicks on the views built here read it
     * later.
     */
    fun setOptions(layout: ViewGroup, optionsList: List<QuickOption>?, isPersistent:Boolean = true, optionLayoutRes: Int, optionTextResId: Int, optionsProperties: OptionsProperties) {
        this.isPersistent = isPersistent
        setOptions(layout,optionsList,optionLayoutRes,optionTextResId, optionsProperties)
    }


    override fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        super.onOptionClicked(optionView, optionsProperties)

        // A non-persistent row disappears after the first pick, once the base class has already
        // reported it.
        if (!isPersistent) {
            containerView?.run {
                removeAllViews()
                requestLayout()
            }
        }
    }

    override fun clear() {
        super.clear()
        containerView?.removeAllViews()
    }

    override fun getHeight(): Int {
        // Gives 0 before any setOptions call, otherwise the container's last measured height,
        // which stays 0 until it has been measured.
        return containerView?.measuredHeight ?: 0
    }
}
