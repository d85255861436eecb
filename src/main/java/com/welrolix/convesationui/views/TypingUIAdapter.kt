package com.welrolix.convesationui.views

import androidx.annotation.DrawableRes
import com.welrolix.nanoengine.model.configuration.StyleConfig

/**
 * An interface that adjusts the common functionality of all typing indicator's UI stripIndicator views.
 */
interface TypingUIAdapter : FloatingTextCmpAdapter<Unit> {

    /**
     * Adjusts the stripIndicator view specific drawable resources.
     * @param drawableRes A positive resource id within the implementing view.
     * @param compoundDrawablePadding The horizontal distance in pixels you want to place between the drawable and the text Also can be used when there are multiple drawables specified and you want to vary the distance between each with this padding property.
     */
    fun setDrawable(@DrawableRes drawableRes: Int, compoundDrawablePadding: Int) {}

    /**
     * Adjusts the stripIndicator view text.
     * @param text Any non null text string value.
     */
    fun setText(text: String) {}
}
