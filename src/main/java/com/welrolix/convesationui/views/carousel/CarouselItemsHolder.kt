/*
 * Binds a carousel chat element to an optional items view and routes option taps in that view back
 * to the element controller. update takes the element, lets the controller's carousel UI provider
 * customize the view, pushes the items and article id, then installs a listener that reports a
 * selection as a "user_action" event. clear empties the view and asks the same provider to revert
 * its changes. Every provider lookup is null-safe, so with no controller the view is still filled
 * but neither customized nor wired to events.
 */
package com.welrolix.convesationui.views.carousel

import android.view.View

import com.garrilio.core.IncomingElementEvent
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.chatelement.CarouselElementModel
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.model.CarouselChatElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory

open class CarouselItemsHolder(private val itemsView: CarouselItemsAdapter? = null): ElementControlledViewHolder {

    override val view: View?
        get() = itemsView?.view

    override var elementController: UIElementController? = null
    override fun clear() {
        itemsView?.run {
            clear()
            elementController?.elementUIProvider?.incomingUIProvider?.carouselUIProvider?.revertChanges(this@run)
        }
    }

    /**
     * Data that is not a CarouselChatElement leaves the view untouched and returns this. The
     * listener installed here is bound to the element of the latest call, and each call installs a
     * new one.
     */
    override fun update(data: Any?): CarouselItemsHolder {

        val element  = data as? CarouselChatElement ?: return this
        itemsView?.run {

            (elementController?.elementUIProvider?.incomingUIProvider?.carouselUIProvider?.customize?.invoke(this,
                data as? CarouselElementModel
            ))

            setData(element.items, element.articleId)

            setOptionActionListener(object : OptionActionListener {
                override fun onSelected(option: QuickOption, position: Int) {
                    elementController?.handleEvent("user_action", IncomingElementEvent(StatementFactory.create(element as ContentChatElement), "option_selection", option))
                }
            })
        }
        itemsView?.view?.invalidate()

        return this
    }

    /**
     * Has an effect only when the view object itself implements CarouselItemsAdapter, as
     * CarouselItemsView does.
     */
    fun setItemsOptionActionListener(listener: OptionActionListener?) {
        (view as? CarouselItemsAdapter)?.setOptionActionListener(listener)
    }
}
