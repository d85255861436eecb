/*
 * Builds the carousel area of a chat. A replaceable factory makes the items adapter, and the base
 * configuration styles it. The styled adapter is then wrapped in a holder filled with the carousel
 * data. Swapping overrideFactory changes which adapter is created, but that adapter still passes
 * through getConfigure before being wrapped.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.carousel.CarouselItemsAdapter
import com.welrolix.convesationui.views.carousel.CarouselItemsHolder
import com.welrolix.convesationui.views.carousel.CarouselItemsUIAdapter
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.nanoengine.chatelement.CarouselElementModel
import com.welrolix.nanoengine.model.CarouselChatElement
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.ViewHolder
import com.welrolix.sdkcore.utils.toPx

class CarouselItemsUIProvider: UIProvider<CarouselItemsUIProvider.CarouselFactory,CarouselItemsUIAdapter, CarouselElementModel>() {


    /**
     * The default factory creates a new CarouselItemsView for each call.
     */
    override var overrideFactory: CarouselFactory = object : CarouselFactory{
        override fun createItemsAdapter(context: Context): CarouselItemsAdapter {
            return CarouselItemsView(context)
        }
    }

    init {
        // Base styling applied to each new adapter covers the info title and text styles, option
        // alignment, padding and drawables, the item background, the card values and the minimum
        // title and subtitle line counts. Colors and drawables are resolved from the adapter's own
        // uiContext rather than from an outside context.
        baseConfig = {

            val ctx = it.uiContext
            val resources = ctx.resources

            it.apply {


                        setInfoTitleTextStyle(StyleConfig(16, R.color.carousel_items_info_foreground, Typeface.DEFAULT_BOLD))

                        setInfoTextStyle(StyleConfig(14, R.color.carousel_items_info_foreground, Typeface.DEFAULT))

                        setInfoTextAlignment(3)

                        setInfoTextBackground(ColorDrawable(ContextCompat.getColor(uiContext, R.color.carousel_items_back)))

                        setOptionsHorizontalAlignment(Gravity.START)

                        setOptionsVerticalAlignment(Gravity.TOP)

                        setOptionsPadding(6, 6, 6, 6)

                        setOptionsBackground(ContextCompat.getDrawable(uiContext, R.drawable.c_item_option_back))

                        // Unlike the info styles above, which pass a color resource id, the option
                        // style passes a color value already resolved with ContextCompat.getColor.
                        setOptionsTextStyle(
                            StyleConfig(
                                15, ContextCompat.getColor(uiContext, R.color.carousel_items_inner_options_foreground),
                                null
                            )
                        )

                        setItemBackground(
                            (ColorDrawable(ContextCompat.getColor(uiContext, R.color.carousel_items_back)))
                        )

                        // Both card values go through toPx and then Float, unlike the plain
                        // numbers passed to setOptionsPadding and the text sizes.
                        setCardStyle(10.toPx().toFloat(), 5.toPx().toFloat())
                        setInfoTitleMinLines(1)
                        setInfoSubTitleMinLines(2)
                    }
            }
        }


    fun internal_getCarouselItemsArea(context: Context, carouselChatData: CarouselChatElement?): ViewHolder {

        // Creates a fresh adapter from the factory, runs the configuration function on it and
        // casts the returned value back to CarouselItemsAdapter. It then hands that adapter to a
        // new holder. The cast throws if the configuration returns a different type, and a null
        // carouselChatData is passed through to update unchanged.
        return getCarouselItemsHolder(carouselChatData, getConfigure()(overrideFactory.createItemsAdapter(context)) as CarouselItemsAdapter)
    }


   /**
    * Builds a new holder around the configured adapter each time and returns whatever update
    * yields for the given data.
    */
   private fun getCarouselItemsHolder(carouselChatData:CarouselChatElement?,carouselItemsAdapter: CarouselItemsAdapter):ViewHolder{
        return CarouselItemsHolder(carouselItemsAdapter).update(carouselChatData)
    }

    /**
     * Replaceable creator of the items adapter, called once each time
     * internal_getCarouselItemsArea builds a carousel area.
     */
    interface CarouselFactory{

        fun  createItemsAdapter(context: Context):CarouselItemsAdapter

    }

}
