/*
 * Binds the options of a QuickOptionsElement into the options view through a QuickOptionsAdapter.
 * The adapter is created on the first bind that has options and is reused afterwards through
 * setItems. Elements of any other type are ignored.
 */
package com.welrolix.convesationui.viewholder

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.chatelement.ChatElementOptionsAdapter
import com.welrolix.nanoengine.chatelement.ChatElement
import com.welrolix.nanoengine.chatelement.QuickOptionsElement
import com.welrolix.sdkcore.utils.EventListener

open class QuickOptionsViewHolder(var optionsView: ChatElementOptionsAdapter?,
                                  controller: UIElementController
) : ChatElementViewHolder(optionsView?.view, controller) {

    var optionsAdapter: QuickOptionsAdapter? = null
        set(value) {
            field = value
            // Assigning null leaves the view's previously set adapter in place.
            if (value != null)
                optionsView?.setOptionsAdapter(value)
        }

    override fun bind(element: ChatElement, position: Int, lastUnremovablePosition: Int) {
        val quickOptionsElement = element as? QuickOptionsElement ?: return

        if (quickOptionsElement.options?.isNotEmpty() == true) {
            if (optionsAdapter == null)
                // The controller is cast to EventListener here, so a controller that is not one
                // throws ClassCastException.
                optionsAdapter = QuickOptionsAdapter(quickOptionsElement.options, quickOptionsElement.statement, controller.elementUIProvider.incomingUIProvider.quickOptionsUIProvider,
                        controller as EventListener)
            else optionsAdapter?.setItems(quickOptionsElement.options)
        } else {
            // Null or empty options clear an existing adapter's items; before any adapter exists,
            // this does nothing.
            optionsAdapter?.setItems(null)
        }
    }

    override fun clear() {
        optionsView?.clear()
    }
}
