/*
 * A card that shows one carousel entry: an image thumb, a text container with title and
 * description, and an options container, all inflated from carousel_item_view. When it is built
 * with ItemProperties, applyProperties runs after inflation and applies alignment, text styling,
 * size, corners, background and elevation. setInfoAlignment stores its mode in
 * infoAlignmentStatus, which the corner step reads, so alignment has to be applied before corners.
 * For heights that are not exact, onMeasure adds up the children's heights, and getInfoHeight lets
 * the description grow into space left by options missing from the count held in the options
 * container's tag.
 */
package com.welrolix.convesationui.views.carousel

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.makeramen.roundedimageview.RoundedImageView
import com.welrolix.convesationui.R
import com.welrolix.sdkcore.utils.toPx

import kotlin.Pair
import kotlin.math.max
import kotlin.math.min

class CarouselItemView : CardView, CarouselItemViewContainer {

    /**
     * Alignment mode, 2 by default. It is read only when rounding the thumb's corners; the
     * constraint layout is rewired only when infoTextAlignment is given.
     */
    private var infoAlignmentStatus = 2
    /**
     * Set only by the ItemProperties constructor. clear() and getInfoHeight read it, so a view
     * built any other way throws if it is cleared or measured with a non-exact height.
     */
    private lateinit var itemProperties: CarouselItemsViewAdapter.ItemProperties

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    /**
     * Delegates down to the three-argument constructor, so the layout is already inflated when
     * applyProperties looks up child views.
     */
    constructor(context: Context,itemProperties: CarouselItemsViewAdapter.ItemProperties) : this(context){
        this.itemProperties = itemProperties
        applyProperties(this.itemProperties)
    }
    /**
     * The MATCH_PARENT × WRAP_CONTENT FrameLayout params set here are MarginLayoutParams, which
     * setMargins needs, and setLayoutWidth later changes their width.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.carousel_item_view, this)

        this.setContentPadding(0, 0, 0, 0)
        this.setPadding(0, 0, 0, 0)
        // Default maximum elevation; an itemElevation property overrides it.
        this.maxCardElevation = 30.toPx().toFloat()

        // Compat padding is only turned on for API 21 and above.
        this.useCompatPadding = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        this.preventCornerOverlap = false
    }

    /**
     * The order of steps matters: alignment comes first so infoAlignmentStatus is current when
     * corners are rounded. Each null property leaves the inflated layout's value in place.
     */
    private fun applyProperties(itemProperties: CarouselItemsViewAdapter.ItemProperties) {

        // Set textInfo alignment:
        itemProperties.infoTextAlignment?.let { itemAlign ->
            setInfoAlignment(itemAlign)
        }

        // Set infoTextContainer background:
        itemProperties.infoTextBackground?.let { infoBackground ->
            val infoContainer = findViewById<LinearLayout>(R.id.c_item_text_container)
            // Replaces whatever background the layout gave the text container.
            infoContainer.background = infoBackground
        }

        // Set content TextSize and color/Font
        setInfoTextProperties(itemProperties)
        // Set minLines for title & description views
        setInfoTextMaxLines(itemProperties.infoTitleMinLines,itemProperties.infoSubTitleMinLines)
        // Set finalItemWidth:
        itemProperties.itemWidth?.let { width ->
            setLayoutWidth(width)
        }

        // Set finalItemMargin:
        itemProperties.itemMargin?.let { margin ->
            setMargins(margin, 0, 0, 0)
        }

        // Set finalItemRoundedCorners:
        itemProperties.itemRoundedCorners?.let { rounded ->
            radius = rounded
            // only the thumb's top corners are rounded, for alignments where the image is on top
            if (infoAlignmentStatus == 1 || infoAlignmentStatus == 2 || infoAlignmentStatus == 3 || infoAlignmentStatus == 5) {
                // Arguments run top-left, top-right, bottom-left, bottom-right, so the thumb's
                // lower edge stays square where it meets the content below it.
                findViewById< RoundedImageView>(R.id.c_item_thumb).setCornerRadius(rounded,rounded,0f,0f)
            }

        }

        // Set item background:
        itemProperties.itemBackground?.let { background ->
            if (background is ColorDrawable) {
                // Plain colours go on the card itself so its corner radius clips them. The inner
                // layout is made transparent so it does not paint over the colour.
                setCardBackgroundColor(background.color)
                (findViewById<ConstraintLayout>(R.id.c_item_constraint)).setBackgroundColor(Color.TRANSPARENT)
            } else {
                // Any other drawable is set on the inner layout, and the card colour is left
                // unchanged.
                findViewById<ConstraintLayout>(R.id.c_item_constraint).background = background
            }
        }

        // Set itemElevation:
        itemProperties.itemElevation?.let { elevation ->
            cardElevation = elevation
            // Keeps the maximum equal to the elevation, and getCardStylingMeasure reads this
            // value.
            maxCardElevation = elevation
        }
    }

    /**
     * setLines fixes the exact line count, not just a minimum. clear() calls this again to undo
     * any growth that getInfoHeight gave the description.
     */
    private fun setInfoTextMaxLines(titleMinLines: Int, subTitleMinLines: Int){
        findViewById<AppCompatTextView>(R.id.c_item_title).setLines(titleMinLines)
        findViewById<AppCompatTextView>(R.id.c_item_description).setLines(subTitleMinLines)
    }

    /**
     * A null id empties the thumb instead of showing an image.
     */
    override fun setDefaultImage(resourceId: Int?) {
        if (resourceId == null) {
            findViewById<RoundedImageView>(R.id.c_item_thumb).setImageDrawable(null)
        } else {
            findViewById<RoundedImageView>(R.id.c_item_thumb).setImageResource(resourceId)
        }
    }

    /**
     * A null bitmap falls back to the placeholder drawable.
     */
    override fun setImage(bitmap: Bitmap?) {
        if (bitmap == null) {
            setDefaultImage(R.drawable.placeholder)
        } else {
            findViewById<RoundedImageView>(R.id.c_item_thumb).setImageBitmap(bitmap)
        }
    }

    /**
     * Clones the layout's current constraints so that links not touched here keep their XML
     * values. Each branch then rewires the vertical order. A value outside 1–5 applies the clone
     * unchanged but is still stored. In the connect calls, 0 is ConstraintSet.PARENT_ID.
     */
    private fun setInfoAlignment(alignment: Int) {
        this.infoAlignmentStatus = alignment
        val constraintLayout = ConstraintSet()
        constraintLayout.clone(findViewById<ConstraintLayout>(R.id.c_item_constraint))
        when (alignment) {
            // Modes 1 and 2 overlay the text on the thumb, with the same top and bottom. The
            // options fill from the thumb down to the bottom, and gravity puts the text at the top
            // (1) or bottom (2) of the image.
            1, 2 -> {
                constraintLayout.connect(findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.TOP, 0, ConstraintSet.TOP) // image top to container top
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.BOTTOM) // text container bottom to image bottom
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.TOP, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.TOP) // text container top to image top
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.MATCH_CONSTRAINT) // text container height to match its constraints

                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.TOP, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.BOTTOM) // options container top to image bottom
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM) // options container bottom to container bottom
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.MATCH_CONSTRAINT) // options container height to match its constraints
                findViewById<LinearLayout>(R.id.c_item_text_container).gravity =
                    if (alignment == 1) Gravity.TOP else Gravity.BOTTOM // change text container gravity to align to top or bottom
            }

            // Mode 3 stacks thumb, wrap-content text, then options, which stretch to the bottom.
            3 -> {
                constraintLayout.connect(findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.TOP, 0, ConstraintSet.TOP) // image top to container top
                constraintLayout.clear(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM) // text container bottom to null
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.TOP, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.BOTTOM) // text container top to image bottom
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.WRAP_CONTENT) // text container height to be wrap_content

                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.TOP, findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM) // options container top to text container bottom
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM) // options container bottom to container bottom
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.MATCH_CONSTRAINT) // options container height to match its constraints
            }
            // Mode 4 puts the wrap-content text above the thumb, with the options below.
            4 -> {
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.TOP, 0, ConstraintSet.TOP) // text container top to container top
                constraintLayout.clear(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM) // text container bottom to null
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.WRAP_CONTENT) // text container height to be wrap_content

                constraintLayout.connect(findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.TOP, findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM) // image top to text container bottom

                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.TOP, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.BOTTOM) // options container top to image bottom
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM) // options container bottom to container bottom
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.MATCH_CONSTRAINT) // options container height to match its constraints
            }
            // Mode 5 stacks thumb, wrap-content options, then text, which fills the rest down to
            // the bottom.
            5 -> {
                constraintLayout.connect(findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.TOP, 0, ConstraintSet.TOP) // image top to parent container top

                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.TOP, findViewById<RoundedImageView>(R.id.c_item_thumb).id, ConstraintSet.BOTTOM) // options container top to image bottom
                constraintLayout.clear(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.BOTTOM) // options container bottom to null
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.WRAP_CONTENT) // options container height to be wrap_content

                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.TOP, findViewById<LinearLayout>(R.id.c_item_options_container).id, ConstraintSet.BOTTOM) // text container top to options container bottom
                constraintLayout.connect(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM) // text container bottom to parent container bottom
                constraintLayout.constrainHeight(findViewById<LinearLayout>(R.id.c_item_text_container).id, ConstraintSet.MATCH_CONSTRAINT) // text container height to match its constraints
            }
        }
        // Nothing changes on screen until the edited set is applied back to the layout.
        constraintLayout.applyTo(findViewById(R.id.c_item_constraint))
    }

    /**
     * Sizes are read as sp. Title and description are styled separately, and each null field is
     * skipped.
     */
    private fun setInfoTextProperties(itemProperties: CarouselItemsViewAdapter.ItemProperties) {
        itemProperties.infoTitleTextSize?.let { size ->
            findViewById<AppCompatTextView>(R.id.c_item_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }

        itemProperties.infoTextSize?.let { size ->
            findViewById<AppCompatTextView>(R.id.c_item_description).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }

        itemProperties.infoTitleColor?.let { color ->
            findViewById<AppCompatTextView>(R.id.c_item_title).setTextColor(color)
        }

        itemProperties.infoTextColor?.let { color ->
            findViewById<AppCompatTextView>(R.id.c_item_description).setTextColor(color)
        }

        itemProperties.infoTitleFont?.let { font ->
            findViewById<AppCompatTextView>(R.id.c_item_title).typeface = font
        }


        itemProperties.infoFont?.let { font ->
            findViewById<AppCompatTextView>(R.id.c_item_description).typeface = font
        }

    }

    /**
     * The thumb height is 48% of the width using integer division, e.g. width 500 gives 240 and
     * width 333 gives 15984/100 = 159.
     */
    private fun setLayoutWidth(width: Int) {
        this.layoutParams.width = width
        findViewById<RoundedImageView>(R.id.c_item_thumb).layoutParams.height = (width * 48) / 100 // height by percent
    }

    /**
     * Does nothing when the params are not MarginLayoutParams. applyProperties passes only a left
     * margin.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        val layoutParams = this.layoutParams
        if (layoutParams is MarginLayoutParams) {
            layoutParams.setMargins(left, top, right, bottom)
        }
    }

    /**
     * Resets the view for reuse: clears the tag, image, options and texts, and restores the
     * configured line counts.
     */
    override fun clear() {
        tag = null
        setDefaultImage()
        findViewById<LinearLayout>(R.id.c_item_options_container).removeAllViews()

        findViewById<AppCompatTextView>(R.id.c_item_title).text = ""
        findViewById<AppCompatTextView>(R.id.c_item_description).text = ""

        setInfoTextMaxLines(itemProperties.infoTitleMinLines, itemProperties.infoSubTitleMinLines)
    }

    /**
     * corners = (1 − cos 45°) × radius ≈ 0.293 × radius. The first value adds the raw elevation,
     * and the second adds elevation times screen density. For example, elevation 10, radius 20 and
     * density 2 give about 15.86 and 25.86.
     */
    fun getCardStylingMeasure(): Pair<Double, Double>{
        val elevation = maxCardElevation
        val radius = radius
        val corners = (1 - kotlin.math.cos(Math.toRadians(45.0))) * radius
        val contentPadding = elevation + corners
        val displayDensity = Resources.getSystem().displayMetrics.density*elevation
        val actualPadding = displayDensity + corners
        return Pair(contentPadding, actualPadding)
    }

    /**
     * EXACTLY specs pass straight through. Otherwise the height is rebuilt from the children's
     * measured heights.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var height = heightMeasureSpec

        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {

            // This first pass gives the thumb a measuredHeight to read.
            super.onMeasure(widthMeasureSpec, height)

            val thumbHeight = findViewById<RoundedImageView>(R.id.c_item_thumb).measuredHeight
            // The options are measured again with the card's own specs to get their stacked
            // height.
            findViewById<LinearLayout>(R.id.c_item_options_container).measure(widthMeasureSpec, height)
            val optionsHeight = findViewById<LinearLayout>(R.id.c_item_options_container).measuredHeight
            // Average height per option; max(…, 1) prevents division by zero when there are no
            // options.
            val optionHeight = optionsHeight/max(findViewById<LinearLayout>(R.id.c_item_options_container).childCount, 1)
            // The tag holds the expected option count as an Int; a missing or non-Int tag counts
            // as 0.
            val excludedOptions = (findViewById<LinearLayout>(R.id.c_item_options_container).tag as? Int)?:0
            // Space that absent options would have used, e.g. tag 3 with one 60-px child gives 2 ×
            // 60 = 120.
            val hiddenHeight = max(excludedOptions-findViewById<LinearLayout>(R.id.c_item_options_container).childCount, 0) * optionHeight

            // Modes 3–5 return the text height plus whatever is left over; other modes return
            // hiddenHeight unchanged.
            val textContainerHeight = getInfoHeight(hiddenHeight, widthMeasureSpec)

            val insets = findViewById<ConstraintLayout>(R.id.c_item_constraint).paddingBottom +  findViewById<ConstraintLayout>(R.id.c_item_constraint).paddingTop

            // The total includes the inner layout's padding plus the card's padding and content
            // padding. It is fixed as EXACTLY so the final pass lays the children out in it.
            height = MeasureSpec.makeMeasureSpec(thumbHeight+optionsHeight+textContainerHeight+insets+paddingBottom+paddingTop+contentPaddingBottom+contentPaddingTop, MeasureSpec.EXACTLY)

        }
        super.onMeasure(widthMeasureSpec, height)
    }

    // Uses the space of the missing options to expand the description lines and adds the text container height
    private fun getInfoHeight(excessHeight: Int, widthMeasureSpec: Int): Int{
        // Starts as the space freed by missing options.
        var excessHeightSum: Int = excessHeight
        // These are the modes where the text sits in its own row rather than over the thumb.
        if (itemProperties.infoTextAlignment == 3
            || itemProperties.infoTextAlignment == 4
            || itemProperties.infoTextAlignment == 5
        ){
            if (excessHeightSum>0){

                val lineHeight = findViewById<AppCompatTextView>(R.id.c_item_description).lineHeight

                // The description grows only if at least one full line fits.
                if (lineHeight<=excessHeightSum) {
                    // Whole lines that fit, e.g. 120 px free with 40-px lines gives 3.
                    val addedLines = excessHeightSum / lineHeight
                    // Estimates the line count as text width ÷ view width + 1, truncated, e.g. 900
                    // px of text in a 400-px view gives 2.25 + 1 → 3.
                    val calculatedLines = (findViewById<AppCompatTextView>(R.id.c_item_description).paint.measureText(findViewById<AppCompatTextView>(R.id.c_item_description).text.toString()) / findViewById<AppCompatTextView>(R.id.c_item_description).measuredWidth+1).toInt()

                    // The growth is clamped between 0 and addedLines, e.g. estimate 3 with 2
                    // configured lines gives min(1, 3) = 1, so 3 lines are shown.
                    val descExpansion = min(max(calculatedLines - itemProperties.infoSubTitleMinLines, 0), addedLines)
                    val minLines = itemProperties.infoSubTitleMinLines + descExpansion

                    findViewById<AppCompatTextView>(R.id.c_item_description).setLines(minLines)
                    // Only the lines actually added are subtracted, e.g. 120 − 40 = 80 px left
                    // over.
                    excessHeightSum -= (descExpansion * lineHeight)
                }
            }
            (findViewById<LinearLayout>(R.id.c_item_text_container)).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            // Measured with an unspecified height after setLines, so the result includes any added
            // lines.
            val addedHeight = findViewById<LinearLayout>(R.id.c_item_text_container).measuredHeight
            // The leftover space is added to the text height, so the card still covers the missing
            // options.
            excessHeightSum += addedHeight
        }

        // In modes 1 and 2 this is still the unused hidden height.
        return excessHeightSum
    }

}
