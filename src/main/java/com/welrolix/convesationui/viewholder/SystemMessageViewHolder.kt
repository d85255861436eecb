/*
 * Bubble holder for system messages whose content is rendered as HTML without images. Unless
 * bubbleText is passed, the default looks up the view id given by the system UI provider's
 * override factory, keeping the view only if it is an ElementContentAdapter and null otherwise.
 */
package com.welrolix.convesationui.viewholder

import android.view.View

import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.chatelement.ChatElement

class SystemMessageViewHolder @JvmOverloads constructor(itemView: View,
                              controller: UIElementController,
                              bubbleText: ElementContentAdapter? =
                                      itemView.findViewById<View>(controller.elementUIProvider.systemUIProvider.overrideFactory.info().innerActiveViewId) as? ElementContentAdapter)
    : BubbleLocalViewHolder(itemView, controller, bubbleText) {

    override fun prepareContent(element: ChatElement): CharSequence {
        return fromHtmlWithoutImages(super.prepareContent(element))
    }

}
