/*
 * Feeds a list of multi-answer items into a horizontal carousel of card views and keeps all their
 * styling in one shared ItemProperties map. Every CarouselItemView is created with that same
 * ItemProperties instance, and each bind passes it again along with the largest option count in
 * the list. The style setters only write into the shared map and do not notify, so a change
 * appears when rows next read the properties. Option selections flow from the views to this
 * adapter, which is registered in the map as the options listener, and then on to the external
 * listener.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.model.MultiAnswerItem
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.notNull
import com.welrolix.sdkcore.utils.toPx
import java.lang.ref.WeakReference

class CarouselItemsViewAdapter(val weakContext: WeakReference<Context>):RecyclerView.Adapter<CarouselItemHolder>(), OptionActionListener, CarouselItemsAdapter {

    private var optionsListener: OptionActionListener? = null
    private var itemProperties : ItemProperties = ItemProperties(mutableMapOf(
            "itemWidth" to 0,
            "itemMargin" to 0,
            "startingItemMargin" to 0,
            "itemBackground" to  ColorDrawable(Color.parseColor("#00000000")),
            "singleItemMargin" to 0,
            "itemRoundedCorners" to 0,
            "itemElevation" to 0,
            "infoTextAlignment" to View.TEXT_ALIGNMENT_TEXT_START,
            "infoTitleMinLines" to 1 ,
            "infoSubTitleMinLines" to 2,
            "optionsHorizontalAlignment" to Gravity.CENTER_HORIZONTAL,
            "optionsVerticalAlignment" to Gravity.TOP,
            "optionsLineCount" to 1,
            "optionsListener" to this@CarouselItemsViewAdapter

    ))

    /**
     * This block must stay below the itemProperties initializer, because Kotlin runs initializers
     * in declaration order and calculateItemSize writes into itemProperties.
     */
    init {
        calculateItemSize()
    }

    private var articleId: Long = 0
    private var optionLayoutRes : Int? = null
    private var maxOptions = 0

    internal var dataItems : List<MultiAnswerItem> = mutableListOf()
        set(value) {
            field = value
            // Largest persistentOptions count across items. For sizes 2, null and 4, descending
            // order puts 4 first (nulls sort last), so maxOptions = 4. An empty list, or one where
            // every item has null options, gives 0.
            maxOptions = value.takeIf { it.isNotEmpty() }
                    ?.sortedByDescending { it.persistentOptions?.size }?.get(0)?.persistentOptions?.size ?: 0
            // Every assignment, including the one in clear, redraws the whole list.
            notifyDataSetChanged()
        }

    /**
     * Sets fixed sizes, each passed through toPx: width 220, single-item margin 56, gap 10 and
     * first-item margin 15.
     */
    private fun calculateItemSize(){

        val metrics = DisplayMetrics()
        val windowManager = weakContext.get()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay?.getMetrics(metrics)

        itemProperties.itemWidth = 220.toPx()
        itemProperties.singleItemMargin = 56.toPx()
        itemProperties.itemMargin = 10.toPx()
        itemProperties.startingItemMargin = 15.toPx()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselItemHolder {
        val view = CarouselItemView(parent.context, itemProperties)
        return CarouselItemHolder(view).apply {
            // The layout override is applied only when a holder is created, so changing it later
            // affects only holders made afterwards.
            optionLayoutRes.notNull { layoutRes -> this.overrideOptionsLayoutResource(layoutRes) }
        }
    }

    override fun onViewRecycled(holder: CarouselItemHolder) {
        holder.clear()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type, so any holder can be recycled for any position.
        return 0
    }

    override fun onBindViewHolder(holder: CarouselItemHolder, position: Int) {
        holder.itemView.tag = position
        holder.bindData(dataItems[position], itemProperties, maxOptions)

        // A lone item gets singleItemMargin as its first margin and 0 as its second.
        if (itemCount == 1) {
            holder.setItemMargins(itemProperties.singleItemMargin ?: 0, 0)
        } else {
            val margin =  when (position == 0) {
                true -> itemProperties.startingItemMargin ?: 0
                else -> itemProperties.itemMargin ?: 0
            }
            // With three items, positions 0, 1 and 2 get (15, 0), (10, 0) and (10, 10), before
            // toPx. Only the last item receives a second margin, and the `position > 0` check
            // keeps the first item from ever matching.
            holder.setItemMargins(margin, (if (position == itemCount - 1 && position > 0) margin else 0) )
        }
        holder.itemView.requestLayout()
    }

    override fun getItemCount() = dataItems.size

    /**
     * Resets the data, listener and id but keeps every style set on itemProperties.
     */
    override fun clear() {
        dataItems = emptyList()
        optionsListener = null
        articleId = 0
    }

    override fun setOptionsHorizontalAlignment(gravity: Int) {
       itemProperties.optionsHorizontalAlignment = gravity
    }

    override fun setOptionsVerticalAlignment(gravity: Int) {
       itemProperties.optionsVerticalAlignment = gravity
    }
    override fun setOptionsTextStyle(styleConfig: StyleConfig){
        // Size is stored as a Float. A color of -1 is treated as unset and stored as null.
        itemProperties.optionsTextSize  = styleConfig.size?.toFloat()
        itemProperties.optionsTextColor = styleConfig.color?.takeIf { it != -1 }
        itemProperties.optionsFont = styleConfig.font
    }

    override fun setOptionsBackground(background: Drawable?) {
        itemProperties.optionsBackground = background
    }

    override fun setOptionsLineCount(count: Int) {
        itemProperties.optionsLineCount = count
    }

    override fun overrideOptionsLayoutResource(optionLayoutRes: Int?) {
        this.optionLayoutRes = optionLayoutRes
    }

    override fun setOptionsPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Each side is passed through toPx and stored in left, top, right, bottom order.
        itemProperties.optionsPadding =
                arrayOf(left.toPx(),top.toPx(),right.toPx(),bottom.toPx()).toIntArray()
    }

    override fun setInfoTextAlignment(alignment: Int) {
        itemProperties.infoTextAlignment = alignment
    }

    override fun setInfoTextBackground(background: Drawable?) {
        itemProperties.infoTextBackground = background
    }

    override fun setInfoTitleTextStyle(styleConfig: StyleConfig){
        itemProperties.infoTitleTextSize = styleConfig.size?.toFloat()
        itemProperties.infoTitleFont = styleConfig.font
        itemProperties.infoTitleColor = styleConfig.color?.takeIf { it != -1 }
    }

    override fun setInfoTextStyle(styleConfig: StyleConfig){
        itemProperties.infoTextSize = styleConfig.size?.toFloat()
        itemProperties.infoFont = styleConfig.font
        itemProperties.infoTextColor = styleConfig.color?.takeIf { it != -1 }
    }

    override fun setInfoTitleMinLines(lines: Int) {
        itemProperties.infoTitleMinLines = lines
    }

    override fun setInfoSubTitleMinLines(lines: Int) {
        itemProperties.infoSubTitleMinLines = lines
    }

    override fun setItemBackground(background: Drawable?) {
        itemProperties.itemBackground = background
    }

    override fun setCardStyle(radius: Float, elevation: Float) {
        itemProperties.itemRoundedCorners = radius
        itemProperties.itemElevation = elevation
    }

    override fun setOptionActionListener(listener: OptionActionListener?) {
        optionsListener = listener
    }

    override fun setData(list: List<MultiAnswerItem>?, articleId: Long) {
        // The id is stored before dataItems is assigned, so it is already set when the list is
        // refreshed.
        this.articleId = articleId
        dataItems = list ?: emptyList()
    }

    override fun onSelected(option: QuickOption, position: Int) {
        // Selections are dropped while no listener is set, for example after clear.
        optionsListener?.onSelected(option, position)
    }

    /**
     * Each property reads and writes its entry in the given map under its own name, so the
     * adapter's defaults and setters and any other reader of the map share the same values.
     */
    class ItemProperties(map: MutableMap<String, Any?>) : OptionsProperties(map) {

        /**
         * Int-typed properties stay null when their map entry is missing.
         */
        var itemWidth: Int? by map
        var itemMargin: Int? by map
        var startingItemMargin: Int? by map
        var itemBackground: Drawable? by map
        var singleItemMargin: Int? by map
        var itemRoundedCorners: Float? by map
        var itemElevation: Float? by map
        var infoTextAlignment: Int? by map
        var infoTitleTextSize: Float? by map
        var infoTextSize: Float? by map
        var infoTextBackground: Drawable? by map
        var infoFont: Typeface? by map
        var infoTitleFont: Typeface? by map
        var infoTextColor: Int? by map
        var infoTitleColor: Int? by map
        /**
         * These are declared non-null, so reading either one requires its map entry to hold an
         * Int.
         */
        var infoTitleMinLines : Int by map
        var infoSubTitleMinLines : Int by map

        // values of an unexpected type are stored as null; min lines must be present
        init {
            // Each assignment rewrites the entry for the property's own name with the cast value.
            // For example, the Int 0 stored under itemRoundedCorners fails the Float cast and
            // becomes null.
            itemWidth = map["itemWidth"] as? Int
            itemMargin = map["itemMargin"] as? Int
            startingItemMargin = map["startItemMargin"] as? Int
            itemBackground = map["itemBackground"] as? Drawable
            singleItemMargin = map["singleItemMargin"] as? Int
            itemRoundedCorners = map["itemRoundedCorners"] as? Float
            itemElevation = map["itemElevation"] as? Float
            infoTextAlignment = map["infoTextAlignment"] as? Int
            infoTitleTextSize = map["infoTitleTextSize"] as? Float
            infoTextSize = map["infoTextSize"] as? Float
            infoTextBackground = map["infoTextBackground"] as? Drawable
            infoFont = map["infoFont"] as? Typeface
            infoTitleFont = map["infoTitleFont"] as? Typeface
            infoTextColor = map["infoTextColor"] as? Int
            infoTitleColor = map["infoTitleColor"] as? Int
            infoTitleMinLines = map["infoTitleMinLines"] as Int
            infoSubTitleMinLines = map["infoSubTitleMinLines"] as Int
        }
    }

}
