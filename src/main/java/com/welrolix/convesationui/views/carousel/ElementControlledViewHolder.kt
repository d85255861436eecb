/*
 * A ViewHolder that also carries a settable, nullable UIElementController.
 */
package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.sdkcore.utils.ViewHolder

interface ElementControlledViewHolder : ViewHolder {
    var elementController : UIElementController?
}
