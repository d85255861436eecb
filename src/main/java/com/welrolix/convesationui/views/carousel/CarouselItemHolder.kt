/*
 * Shows one carousel entry: bindData fills the title, the subtitle and the option rows from a
 * MultiAnswerItem, then starts an asynchronous image download through DataManager. The download
 * callbacks check the URL stored in boundImageUrl, so a recycled holder does not show an image
 * meant for an earlier item. Showing images, setting margins and clearing are passed to itemView
 * only when it implements CarouselItemViewContainer; for any other view they do nothing. To take
 * effect, the options layout resource must be overridden before bindData is called.
 */
package com.welrolix.convesationui.views.carousel

import android.graphics.Bitmap
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.convesationui.R
import com.welrolix.nanoengine.model.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.notNull

class CarouselItemHolder(view: View)
    : RecyclerView.ViewHolder(view),
        CarouselItemsAdapter {

    /**
     * Read on every bind, so an override applies from the next bindData call onward.
     */
    var optionLayoutRes: Int = R.layout.c_item_inner_option_view
    private val optionsAdapter: CarouselItemOptionsAdapter = CarouselItemOptionsAdapter()
    // The image URL of the item bound last; a download for any other URL is dropped.
    private var boundImageUrl: String? = null

    internal fun bindData(carouselDataItem: MultiAnswerItem, itemProperties: CarouselItemsViewAdapter.ItemProperties, maxOptions: Int) {

        itemView.findViewById<AppCompatTextView>(R.id.c_item_title).apply {
            text = carouselDataItem.title
        }

        itemView.findViewById<AppCompatTextView>(R.id.c_item_description).apply {
            text = carouselDataItem.subtitle
        }

        // apply returns the container, so the let below gets the same LinearLayout.
        itemView.findViewById<LinearLayout>(R.id.c_item_options_container).apply {
            tag = maxOptions
            // options are expected but none exist: add a single empty option
            if (maxOptions > 0 && carouselDataItem.persistentOptions?.size ?: 0 == 0) {
                // The placeholder option is written into the data item itself, so it stays on the
                // model for later binds.
                carouselDataItem.persistentOptions = arrayListOf(QuickOption())
            }
        }.let {
            optionsAdapter.setOptions(it, carouselDataItem.persistentOptions, optionLayoutRes, itemProperties)
        }

        // Set before the fetch starts, so the callbacks compare against the newest bound item;
        // rebinding with another URL makes earlier responses miss.
        boundImageUrl = carouselDataItem.imageUrl
        carouselDataItem.imageUrl?.apply { loadImage(this) }
    }

    private fun loadImage(imageUrl: String?) {
        imageUrl?.let {

            // Loads the URL as a Bitmap; the result arrives later in one of the two callbacks.
            DataManager.instance.fetchData(HttpRequest(it, it, null, true), object : OnDataResponse.Defaults<Bitmap>() {
                override fun onResponse(response: Response<Bitmap>) {
                    // ignore responses for an image the holder no longer shows
                    response.takeIf { matching -> matching.request.requestId.equals(boundImageUrl) }?.let { matched ->
                        (itemView as? CarouselItemViewContainer)?.apply {
                            // Only the matching response's bitmap is shown; a response that does
                            // not match is dropped without touching the view.
                            setImage(matched.data)
                        }
                    }
                }

                override fun onError(error: NRError) {
                    // Only errors whose data is the bound item's URL string switch to the default
                    // image; any other error leaves the image unchanged.
                    if (error.data is String && error.data?.equals(boundImageUrl) ?: false) {
                        (itemView as? CarouselItemViewContainer)?.apply {
                            setDefaultImage()
                        }
                    }
                }
            })
        }
    }

    /**
     * Only horizontal margins are set; top and bottom are always passed as 0.
     */
    fun setItemMargins(startMargin: Int, endMargin: Int) {
        (itemView as? CarouselItemViewContainer)?.setMargins(startMargin,0,endMargin,0)
    }


    /**
     * Does nothing when itemView does not implement CarouselItemViewContainer.
     */
    override fun clear() {
        (itemView as? CarouselItemViewContainer)?.clear()
    }

    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        // A null argument keeps the current layout resource.
        optionLayoutRes?.let { this.optionLayoutRes = it }
    }

}
