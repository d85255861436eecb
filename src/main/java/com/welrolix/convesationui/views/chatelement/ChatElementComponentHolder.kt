/*
 * Contract for a chat element's view holder: callers must support alignment and outer margins. The
 * controller and quick-options hooks default to doing nothing, and the quick-options hook returns
 * null.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.ViewHolder

interface ChatElementComponentHolder : ViewHolder {

    fun setComponentAlignment(alignment: Int)

    fun setElementController(elementController: UIElementController?) {}

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int)

    fun setQuickOptionsAdapter(adapter: QuickOptionsAdapter): Any? { return null }
}
