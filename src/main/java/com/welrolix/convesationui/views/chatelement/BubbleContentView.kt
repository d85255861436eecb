/*
 * Hosts one chat bubble, with an optional avatar and a text area, inside a ConstraintLayout, and
 * exposes the BubbleContentAdapter setters that style and position them. Construction inflates the
 * shared bubble layout and then fills a stub with one of two text layouts. The bottomStatusBar
 * flag chooses the layout and also chooses how chatTextAdapter is built. Most text, timestamp and
 * status setters forward to chatTextAdapter. The alignment and margin setters each clone the
 * current constraints, edit them, and apply them back, so every call builds on what earlier calls
 * left in place.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.views.carousel.CarouselView.ViewsLayoutParams
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID

import com.welrolix.convesationui.R
import com.welrolix.convesationui.TextViewLinkHandler
import com.welrolix.convesationui.structure.ElementContentAdapter
import com.welrolix.convesationui.structure.StatusbarAdapter
import com.welrolix.convesationui.structure.ConstraintEndCompat
import com.welrolix.convesationui.structure.ConstraintStartCompat
import com.welrolix.convesationui.views.BottomStatusbarView
import com.welrolix.convesationui.views.BottomedStatusbarElementAdapter
import com.welrolix.convesationui.views.ChatTextView
import com.welrolix.convesationui.views.StatusIconConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.hasUrlSpan
import com.welrolix.sdkcore.utils.inflate

open class BubbleContentView : ConstraintLayout, BubbleContentAdapter {

    /**
     * Starts as BOTTOM|START from the constructor; setComponentAlignment overwrites it, and
     * isAlignedRTL and isAlignedTop read it, which makes setAvatarMargins depend on it.
     */
    protected var contentAlignment: Int = 0
    /**
     * Stays null until inflateStatusbar runs during construction, so every forwarding setter uses
     * a safe call.
     */
    protected var chatTextAdapter: ElementContentAdapter? = null
    protected var avatarView: ImageView? = null
    /**
     * Set only in bottom-statusbar mode, and only when the inflated details view is a
     * BottomStatusbarView; the alignment code moves it only when it is non-null.
     */
    private var bottomStatusbarView: View? = null
    private var bottomStatusBar: Boolean = false

    /**
     * A bare context defaults to the bottom-statusbar layout.
     */
    constructor(context: Context) : this(context, true)
    constructor(context: Context, bottomStatusBar: Boolean) : this(context, bottomStatusBar, null)
    constructor(context: Context, bottomStatusBar: Boolean, attrs: AttributeSet?)
            : this(context, bottomStatusBar, attrs, 0)

    /**
     * The order is fixed: the flag must be stored before inflateBubbleContent reads it, and the
     * layout must be inflated into this view before any findViewById lookup.
     */
    constructor(context: Context, bottomStatusBar: Boolean, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {

        this.bottomStatusBar = bottomStatusBar
        contentAlignment = Gravity.BOTTOM or Gravity.START

        View.inflate(context, R.layout.unified_bubble_content_view, this)
        // Keeps any layout params the parent has already set and falls back to the bubble defaults
        // only when none exist.
        if (layoutParams == null)
            layoutParams = ViewsLayoutParams.bubbleDefaultLayoutParams

        inflateBubbleContent()
    }

    /**
     * Matches the (context, attrs, defStyle) signature and assumes bottomStatusBar = true.
     */
    private constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : this(context, true, attrs, defStyle)

    /**
     * Looked up again on every access rather than cached, so each alignment or margin call repeats
     * the search.
     */
    private val bubbleView: View
        get() {
            return findViewById<LinearLayout>(R.id.ce_bubble_back)
        }

    /**
     * inflateExtras runs here while the constructor is still executing, so an override runs before
     * the subclass's own property initializers.
     */
    protected fun inflateBubbleContent() {
        avatarView = findViewById<ImageView>(R.id.ce_bubble_icon)

        inflateStatusbar()
        inflateExtras()
        requestLayout()
    }

    private fun inflateStatusbar() {

        // true selects the plain text layout, which is paired with a separate statusbar view;
        // false selects the ChatTextView layout, which acts as the adapter by itself.
        val stubLayout = if (bottomStatusBar) R.layout.unified_bubble_text
        else R.layout.unified_bubble_chat_text
        val stub = findViewById<ViewStub>(R.id.ce_bubble_text_stub)

        // Uses the sdkcore inflate extension with the chosen layout and the bubble container as
        // parent; prepareContentAdapter then relies on the ids this layout provides.
        stub.inflate(stubLayout, findViewById<LinearLayout>(R.id.ce_bubble_back), true)
        chatTextAdapter = prepareContentAdapter()
    }

    // With a bottom statusbar the text view and a separate statusbar view are combined into one adapter
    private fun prepareContentAdapter(): ElementContentAdapter {

        return if (bottomStatusBar) {
            // The details stub is only filled in bottom-statusbar mode, so the chat-text layout
            // never gets a separate statusbar view.
            findViewById<ViewStub>(R.id.ce_bubble_details_stub).also {
                it.layoutResource = R.layout.unified_bubble_bottom_statusbar
            }.inflate().also {
                bottomStatusbarView = if (it is BottomStatusbarView) it else null
            }

            val textAdapter = findViewById<AppCompatTextView>(R.id.ce_bubble_content_text_view)
            // This cast requires the inflated details view to be a BottomStatusbarView that also
            // implements StatusbarAdapter; if it is not, bottomStatusbarView is null and the cast
            // throws.
            BottomedStatusbarElementAdapter(textAdapter, bottomStatusbarView as StatusbarAdapter)
        } else {
            (findViewById<ChatTextView>(R.id.ce_bubble_content_chat_text))
        }
    }

    /**
     * Hook for subclasses to add views after the text and statusbar exist; the base class does
     * nothing here.
     */
    protected open fun inflateExtras() {}

    override fun setText(text: Spanned, onLinkPress: ((url: String) -> Unit)?) {
        chatTextAdapter?.text = text

        // A movement method is installed only for text that contains URL spans. Plain text leaves
        // any earlier handler in place until clear() resets it.
        if (text.hasUrlSpan())
            chatTextAdapter?.setMovementMethod(object : TextViewLinkHandler() {
                override fun onLinkClick(url: String) {
                    onLinkPress?.invoke(url)
                }
            })
    }

    override fun setBackground(background: Drawable?) {
        bubbleView.background = background
    }

    /**
     * Stores the alignment even when it matches no branch; in that case the cloned constraints are
     * applied back unchanged.
     */
    override fun setComponentAlignment(alignment: Int) {
        contentAlignment = alignment

        // Cloning first keeps every other constraint, such as margins from setAvatarMargins, and
        // only the connections touched below change.
        val constraintSet = ConstraintSet().apply {
            clone(this@BubbleContentView)
        }

        when (alignment) {
            Gravity.TOP or Gravity.START -> {
                addLTRAlignment(constraintSet)
                addTopAlignment(constraintSet)
            }
            Gravity.BOTTOM or Gravity.START -> {
                addLTRAlignment(constraintSet)
                addBottomAlignment(constraintSet)
            }
            Gravity.TOP or Gravity.END -> {
                addRTLAlignment(constraintSet)
                addTopAlignment(constraintSet)
            }
            Gravity.BOTTOM or Gravity.END -> {
                addRTLAlignment(constraintSet)
                addBottomAlignment(constraintSet)
            }
        }

        constraintSet.applyTo(this)
    }

    /**
     * Pins the avatar to the parent's start and the bubble to the icon barrier. Both get a
     * horizontal bias of 0, so extra width collects on the end side. The avatar's end connection
     * is cleared so it cannot stretch across.
     */
    private fun addLTRAlignment(constraintSet: ConstraintSet) {

        val ltrAnchorStart = ConstraintStartCompat
        val rtlAnchorStart = ConstraintEndCompat

        avatarView?.let {

            constraintSet.connect(it.id, ltrAnchorStart, PARENT_ID, ltrAnchorStart)
            constraintSet.clear(it.id, rtlAnchorStart)
            constraintSet.setHorizontalBias(it.id, 0f)
        }

        // The bubble's start follows the end of barrier_icon_end, so it moves with the avatar's
        // width.
        constraintSet.connect(bubbleView.id, ltrAnchorStart, R.id.barrier_icon_end, rtlAnchorStart)
        constraintSet.connect(bubbleView.id, rtlAnchorStart, PARENT_ID, rtlAnchorStart)
        constraintSet.setHorizontalBias(bubbleView.id, 0f)

        bottomStatusbarView?.also {
            constraintSet.connect(it.id, ltrAnchorStart, bubbleView.id, ltrAnchorStart)
            constraintSet.connect(it.id, rtlAnchorStart, PARENT_ID, rtlAnchorStart)
            constraintSet.setHorizontalBias(it.id, 0f)
        }
    }

    /**
     * Mirror of addLTRAlignment: the avatar is pinned to the parent end, the bubble's end is
     * chained to barrier_icon_start, and bias 1 pushes extra width to the start side.
     */
    private fun addRTLAlignment(constraintSet: ConstraintSet) {

        val ltrAnchorStart: Int = ConstraintStartCompat
        val rtlAnchorStart: Int = ConstraintEndCompat

        avatarView?.also {
            constraintSet.connect(it.id, rtlAnchorStart, PARENT_ID, rtlAnchorStart)
            constraintSet.clear(it.id, ltrAnchorStart)
            constraintSet.setHorizontalBias(it.id, 1f)
        }

        constraintSet.connect(bubbleView.id, rtlAnchorStart, R.id.barrier_icon_start, ltrAnchorStart)
        constraintSet.connect(bubbleView.id, ltrAnchorStart, PARENT_ID, ltrAnchorStart)
        constraintSet.setHorizontalBias(bubbleView.id, 1f)

        bottomStatusbarView?.also {
            constraintSet.connect(it.id, ltrAnchorStart, PARENT_ID, ltrAnchorStart)
            constraintSet.connect(it.id, rtlAnchorStart, bubbleView.id, rtlAnchorStart)
            constraintSet.setHorizontalBias(it.id, 1f)
        }
    }

    /**
     * The vertical bias only matters when the view is taller than its content; 0 keeps avatar and
     * bubble at the top edge.
     */
    private fun addTopAlignment(constraintSet: ConstraintSet) {

        avatarView?.also {
            constraintSet.setVerticalBias(it.id, 0f)
        }
        constraintSet.setVerticalBias(bubbleView.id, 0f)
    }

    /**
     * A bias of 1 moves both avatar and bubble to the bottom edge.
     */
    private fun addBottomAlignment(constraintSet: ConstraintSet) {

        avatarView?.also {
            constraintSet.setVerticalBias(it.id, 1f)
        }
        constraintSet.setVerticalBias(bubbleView.id, 1f)
    }

    override fun setStatusbarComponentsAlignment(statusbarComponentsAlignment: Int) {
        chatTextAdapter?.setStatusbarAlignment(statusbarComponentsAlignment)
    }

    /**
     * True only for the two END combinations, so a bare END or CENTER counts as left-to-right.
     */
    protected fun isAlignedRTL(): Boolean {
        return contentAlignment == Gravity.BOTTOM or Gravity.END || contentAlignment == Gravity.END or Gravity.TOP
    }

    /**
     * True only for the two TOP combinations; any other value is treated as bottom-aligned.
     */
    protected fun isAlignedTop(): Boolean {
        return contentAlignment == Gravity.TOP or Gravity.END || contentAlignment == Gravity.START or Gravity.TOP
    }

    /**
     * Does nothing without a separate statusbar view, as in chat-text mode. Start/end and
     * left/right are set in pairs so the result is the same whichever the layout direction
     * resolves to.
     */
    override fun setStatusbarAlignment(alignment: Int) {

        bottomStatusbarView?.also { statusTextView ->

            val constraintSet = ConstraintSet()
            constraintSet.clone(this@BubbleContentView)

            when (alignment) {
                // Anchoring both sides to the bubble with bias 0.5 centres the statusbar under it.
                // Any other alignment value applies the cloned constraints back unchanged.
                Gravity.CENTER_HORIZONTAL -> {
                    constraintSet.connect(statusTextView.id, ConstraintStartCompat, bubbleView.id, ConstraintStartCompat)
                    constraintSet.connect(statusTextView.id, ConstraintSet.LEFT, bubbleView.id, ConstraintSet.LEFT)
                    constraintSet.connect(statusTextView.id, ConstraintEndCompat, bubbleView.id, ConstraintEndCompat)
                    constraintSet.connect(statusTextView.id, ConstraintSet.RIGHT, bubbleView.id, ConstraintSet.RIGHT)
                    constraintSet.setHorizontalBias(statusTextView.id, 0.5f)
                }
                Gravity.START -> {
                    constraintSet.connect(statusTextView.id, ConstraintSet.LEFT, bubbleView.id, ConstraintSet.LEFT)
                    constraintSet.connect(statusTextView.id, ConstraintStartCompat, bubbleView.id, ConstraintStartCompat)
                    // Clearing the opposite sides stops the START branch from inheriting a stretch
                    // left over from an earlier centre or end call.
                    constraintSet.clear(statusTextView.id, ConstraintSet.RIGHT)
                    constraintSet.clear(statusTextView.id, ConstraintEndCompat)
                }
                Gravity.END -> {
                    constraintSet.connect(statusTextView.id, ConstraintSet.RIGHT, bubbleView.id, ConstraintSet.RIGHT)
                    constraintSet.connect(statusTextView.id, ConstraintEndCompat, bubbleView.id, ConstraintEndCompat)
                    constraintSet.clear(statusTextView.id, ConstraintSet.LEFT)
                    constraintSet.clear(statusTextView.id, ConstraintStartCompat)
                }
            }

            constraintSet.applyTo(this@BubbleContentView)
        }
    }

    override fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setPadding(left, top, right, bottom)
    }

    override fun setTextMargins(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.setMargins(left, top, right, bottom)
    }

    override fun setTextAlignment(hAlignment: Int, vAlignment: Int) {
        // The two gravities are ORed into one value, for example START and TOP give START|TOP.
        chatTextAdapter?.setTextAlignment(hAlignment or vAlignment)
    }

    /**
     * Reads contentAlignment, so call it after setComponentAlignment. left and right follow
     * physical sides. Left-to-right with left=8, right=4 puts the avatar 8 from the parent start
     * and the bubble 4 after the avatar. Right-to-left gives the avatar 4 at its end and puts 8
     * between bubble and avatar.
     */
    override fun setAvatarMargins(left: Int, top: Int, right: Int, bottom: Int) {
        avatarView?.also {
            val constraintSet = ConstraintSet()
                .apply { clone(this@BubbleContentView) }

            constraintSet.setMargin(it.id, ConstraintSet.BOTTOM, bottom)
            constraintSet.setMargin(it.id, ConstraintSet.TOP, top)

            if (isAlignedRTL()) {
                constraintSet.setMargin(it.id, ConstraintEndCompat, right)
                constraintSet.setMargin(it.id, ConstraintStartCompat, 0)

                constraintSet.setMargin(bubbleView.id, ConstraintEndCompat, left)
                constraintSet.setMargin(bubbleView.id, ConstraintStartCompat, 0)

            } else {
                constraintSet.setMargin(it.id, ConstraintStartCompat, left)
                constraintSet.setMargin(it.id, ConstraintEndCompat, 0)

                constraintSet.setMargin(bubbleView.id, ConstraintStartCompat, right)
                constraintSet.setMargin(bubbleView.id, ConstraintEndCompat, 0)
            }

            // the lower of avatar and bubble defines the bottom of the element
            if (isAlignedTop()) {
                constraintSet.connect(bubbleView.id, ConstraintSet.BOTTOM, it.id, ConstraintSet.BOTTOM)
                constraintSet.connect(it.id, ConstraintSet.BOTTOM, R.id.barrier_bubble_bottom, ConstraintSet.BOTTOM)
            } else {
                constraintSet.connect(it.id, ConstraintSet.BOTTOM, bubbleView.id, ConstraintSet.BOTTOM)
                constraintSet.connect(bubbleView.id, ConstraintSet.BOTTOM, R.id.barrier_icon_bottom, ConstraintSet.BOTTOM)
            }


            constraintSet.applyTo(this@BubbleContentView)
        }
    }

    override fun setTextStyle(styleConfig: StyleConfig) {
        chatTextAdapter?.setStyle(styleConfig)

    }

    override fun setDefaultStyle(styleConfig: StyleConfig, timestampStyle: TimestampStyle) {
        chatTextAdapter?.apply {
            setDefaultStyle(styleConfig, timestampStyle)
        }
    }

    override fun setLinkTextColor(color: Int) {
        chatTextAdapter?.setLinkTextColor(color)

    }

    /**
     * Pads the bubble background container, so the padding lies inside the drawable set by
     * setBackground.
     */
    override fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int) {
        bubbleView.setPadding(left, top, right, bottom)
    }

    override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
        chatTextAdapter?.apply {
            setStatusMargins(left, top, right, bottom)
        }
    }

    /**
     * Goes through the adapter's two-argument setStyle, with StyleConfig.empty() standing in for
     * the text style.
     */
    override fun setTimestampStyle(timestampStyle: TimestampStyle) {
        chatTextAdapter?.apply {
            setStyle(StyleConfig.empty(), timestampStyle)
        }
    }

    override fun setStatusViewTextStyle(statusStyle: StyleConfig) {
        chatTextAdapter?.apply {
            setStatusTextStyle(statusStyle)
        }
    }

    override fun enableTimestampView(enable: Boolean) {
        chatTextAdapter?.apply {
            enableTimestamp(enable)
        }
    }

    override fun enableStatusView(enable: Boolean) {
        chatTextAdapter?.apply {
            enableStatus(enable)
        }
    }

    override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {
        chatTextAdapter?.apply {
            setStatusIconConfig(statusIcon)
        }
    }

    override fun setStatusIconConfig(styleIdRes: Int) {
        chatTextAdapter?.apply {
            setStatusIconConfig(styleIdRes)
        }
    }

    override fun enableStatusbar(enable: Boolean) {
        chatTextAdapter?.run {
            enableStatusbar(enable)
        }
    }

    override fun setTime(time: Long) {
        chatTextAdapter?.apply {
            this.time = time
        }
    }

    override fun setStatus(status: Int, statusText: String?) {
        chatTextAdapter?.apply {
            setStatus(status, statusText)
        }
    }

    override fun setAvatar(avatar: Drawable?) {
        avatarView?.setImageDrawable(avatar)
    }

    /**
     * Removes the link handler before clearing the adapter, so a recycled bubble does not keep the
     * previous message's link callback.
     */
    override fun clear() {
        super.clear()

        chatTextAdapter?.setMovementMethod(null)
        chatTextAdapter?.clear()
    }

    /**
     * Implemented as padding on this whole view, not as layout margins, so the spacing counts
     * toward this view's own measured size.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        setPadding(left, top, right, bottom)

        requestLayout()
    }
}
