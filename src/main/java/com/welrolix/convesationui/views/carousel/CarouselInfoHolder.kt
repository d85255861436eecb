/*
 * Binds a carousel element's text and timestamp to an optional info container and exposes that
 * container's view. Each property setter stores its value and pushes it to infoView at once.
 * infoView must therefore be set first; assigning it later does not replay stored values. update
 * reads only CarouselChatElement data and sets timeStamp and text, which triggers those pushes.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.view.View

import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.model.CarouselChatElement
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.toSpanned

open class CarouselInfoHolder(infoView: CarouselInfoContainer? = null): ElementControlledViewHolder {

    override val view: View?
        get() = infoView?.view

    var infoView: CarouselInfoContainer? = infoView

    override var elementController: UIElementController? = null
        set(value) {

            field = value

            value?.let {
                // Runs after field is set, so it reads the new controller; missing styles fall
                // back to empty ones.
                infoView?.setDefaultStyle(elementController?.textStyleConfig ?: StyleConfig.empty(),
                                          elementController?.timestampStyle ?: TimestampStyle.empty())
            }
        }

    override fun clear() {
        super.clear()
    }

    override val viewContext: Context?
        get() = super.viewContext

    protected var timeStamp:Long? = null
    set(value) {
        field = value

        value?.let {
            // The controller's flag decides, with the global default as fallback; a null
            // controller gives false and hides the timestamp.
            if (elementController?.isEnabled("TimestampDisplay",
                            UiConfigurations.FeaturesDefaults.isEnabled("TimestampDisplay")) == true) {
                infoView?.setTime(it)
            } else {
                infoView?.enableTimestamp(false)
            }
        }
    }

    protected var text: Spanned = "".toSpanned()
        set(value) {
            field = value
            infoView?.setText(value)
        }

    protected var icon: Drawable? = null
        set(value)  {
            field = value
            infoView?.setIcon(field)
        }

    /**
     * Data that is not a CarouselChatElement leaves every value unchanged and still returns this.
     */
    override fun update(data: Any?): CarouselInfoHolder {

        (data as? CarouselChatElement)?.let {

            timeStamp = it.timestamp()
            // A null HTML conversion result becomes an empty Spanned.
            text = TextTagHandler.getSpannedHtml(it.content()) ?: "".toSpanned()
        }

        return this
    }
}
