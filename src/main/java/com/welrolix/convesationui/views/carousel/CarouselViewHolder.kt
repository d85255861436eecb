/*
 * Adds an optional hook for a carousel item option listener; the default does nothing and returns
 * null.
 */
package com.welrolix.convesationui.views.carousel

import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder

interface CarouselViewHolder : ChatElementComponentHolder {

    fun setCarouselItemOptionListener(listener: OptionActionListener?): Any? = null
}
