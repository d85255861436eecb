/*
 * A ConstraintLayout that hosts view holders keyed by view id, plus the builders that assemble
 * one. During build, prepareHolders fills the holders list first; subclasses create any missing
 * holder through Factory.createComponent. Build then reuses or creates the target view and applies
 * each holder, which updates it with the element data, stores it in viewHolders and adds its view
 * under the given id. After that, update, clear, setElementController, setQuickOptionsAdapter and
 * setComponentAlignment each loop over the viewHolders map.
 */
package com.welrolix.convesationui.views.chatelement

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.CarouselView.ViewsLayoutParams
import com.welrolix.convesationui.views.carousel.ElementControlledViewHolder
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.sdkcore.utils.ViewHolder
import com.welrolix.sdkcore.utils.toPx

@SuppressLint("ResourceType")
open class ChatElementView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), ChatElementComponentHolder {

    protected var elementData: ContentChatElement? = null

    companion object {
        const val TAG_ChatElementView = "ChatElementView"
    }

    init {

        /*  add margins for chat element component */
        if (layoutParams == null) {
            // Defaults are applied only when no params were supplied: full width, height that
            // wraps content and a top margin of 10 converted by toPx. The 2 bottom padding is set
            // only in this case too.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 10.toPx(), 0, 0)
            }
            setPadding(0,0,0,2.toPx())
        }
    }

    /**
     * Keyed by the id a holder's view was added under, so a later holder with the same id replaces
     * the earlier entry.
     */
    protected var viewHolders = mutableMapOf<Int, ViewHolder>()

    /**
     * Collects ViewHolderData entries and builds them into a ChatElementView. The view passed in,
     * when non-null, is reused as the target if it has the requested type.
     */
    open class Builder(carouselView: ChatElementView? = null) {

        // The holder is a var so that prepareHolders can fill in one that was left null.
        data class ViewHolderData(var holder: ViewHolder?, val id: Int, val layoutParams: LayoutParams? = null) {
            val view: View? get() = holder?.view
        }

        @PublishedApi
        internal var chatElementView: ChatElementView? = carouselView

        @PublishedApi
        internal val holders = ArrayList<ViewHolderData>()

        // Hook run on the built view as the last step of build; the base returns it unchanged.
        @PublishedApi
        internal open fun <T: ChatElementView> customizeDisplay(chatElementView: T): T {
            return chatElementView
        }

        // Hook run first in build to add entries to holders; the base adds nothing.
        @PublishedApi
        internal open fun prepareHolders(context: Context) {}

        // Appends without checking for an existing entry with the same id.
        fun addHolder(viewHolder: ViewHolder, layoutParams: LayoutParams? = null, id: Int) = apply {
            holders.add(ViewHolderData(viewHolder, id, layoutParams))
        }

        private fun getContainerLayout() {
        }

        // Updates the holder first, then registers it and attaches its view under id. A child with
        // the view's current id is removed before the id is reassigned, so applying the same
        // holder again does not add its view twice.
        fun ChatElementView.applyHolder(viewHolder: ViewHolder, id: Int, elementData: ContentChatElement? = null) {

            viewHolder.update(elementData)

            viewHolders[id] = viewHolder

            viewHolder.view?.also {
                findViewById<View>(it.id)?.also {  removeView(it) }

                it.id = id
                addView(it)

            }
        }

        // Uses the view given to the builder if it is a T, otherwise creates a new T through its (Context) constructor
        inline fun <reified T:  ChatElementView> build(context: Context, elementData: ContentChatElement? = null): T {

            prepareHolders(context)

            // as? T yields null for a null view or one of another type. In that case T is created
            // by reflection, so T needs a public constructor taking only Context, or
            // getConstructor throws.
            val chatElementComponent = chatElementView as? T ?: T::class.java.getConstructor(Context::class.java).newInstance(context)

            // Entries whose holder is still null are skipped.
            holders.forEach {
                if (it.holder != null) chatElementComponent.applyHolder(it.holder!!, it.id, elementData)
            }

            chatElementComponent.requestLayout()

            return customizeDisplay(chatElementComponent)
        }
    }

    open fun newBuilder(): Builder {
        return Builder(this)
    }

    /**
     * Data that is null or not a ContentChatElement is ignored and the call yields null; otherwise
     * every registered holder gets the same data.
     */
    override fun update(data: Any?) = (data as? ContentChatElement)?.let { chatElementData ->
        viewHolders.forEach { it.value.update(chatElementData) }
    }

    override fun setElementController(elementController: UIElementController?) {
        // Holders that are not ElementControlledViewHolder are left alone, and passing null clears
        // the controller on those that are.
        viewHolders.forEach {  (it.value as? ElementControlledViewHolder)?.elementController = elementController }
    }

    override fun setQuickOptionsAdapter(adapter: QuickOptionsAdapter): ChatElementView {

        // Only the first holder that is an ElementOptionsHandler is considered, and it gets the
        // adapter only if it is also an ElementOptionsViewHolder.
        viewHolders.values.find { it is ElementOptionsHandler }?.let { (it as? ElementOptionsViewHolder)?.setOptionsAdapter(adapter) }
        return this
    }

    override val view: View?
        get() = this

    override fun clear() {

        Log.d(TAG_ChatElementView, "clear: clearing holders...")

        viewHolders.forEach { it.value.clear() }
    }


    override fun setComponentAlignment(alignment: Int) {

        // Constraints are cloned from the current children, edited and applied back, so
        // constraints other than the bias are kept.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        viewHolders.forEach {
            val viewId = it.value.view?.id;

            // Only END changes anything, pushing each holder view to the end with a bias of 1.
            // Other alignments leave the constraints unchanged.
            if (alignment == Gravity.END) {
                viewId?.also { id -> constraintSet.setHorizontalBias(id, 1f) }
            }
        }

        constraintSet.applyTo(this)
    }


    /**
     * This has effect only when layoutParams are ConstraintLayout.LayoutParams. A layout is
     * requested only while the view is shown; otherwise the margins apply on the next layout pass.
     */
    override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {

        (layoutParams as? ConstraintLayout.LayoutParams)?.also {
            it.setMargins(left,top,right,bottom)
        }

        if (isShown) requestLayout()
    }

    /**
     * An unknown componentId, or a holder with no view, changes nothing, but a layout is still
     * requested.
     */
    fun setComponentLayoutParams(componentId: Int, layoutParams: ConstraintLayout.LayoutParams) {
        viewHolders[componentId]?.view?.also {
            it.layoutParams = layoutParams
        }

        requestLayout()
    }

    /**
     * Adds an extended bubble holder and a quick options holder on top of the bubble that
     * OutgoingBuilder provides.
     */
    open class IncomingBuilder(chatElementView: ChatElementView? = null) : OutgoingBuilder(chatElementView) {

        protected var extendedBubbleHolder: ViewHolderData? = null
        protected var optionsHolder: ViewHolderData? = null

        fun extendedBubbleView(view: ViewHolder?, layoutParams: LayoutParams?) = apply {
            extendedBubbleHolder = ViewHolderData(view, R.id.chat_element_extended_bubble_view, layoutParams)
        }

        fun optionsView(options: ViewHolder? = null, layoutParams: LayoutParams? = null) = apply {
            optionsHolder = ViewHolderData(options, R.id.chat_element_options_view, layoutParams)
        }

        override fun <T : ChatElementView> customizeDisplay(chatElementView: T): T {
            return chatElementView
        }

        /**
         * Replaces OutgoingBuilder's version without calling super, so the bubble is added only
         * through listHolders. Each call appends the listed holders to holders again.
         */
        override fun prepareHolders(context: Context) {

            listHolders().forEach { holder ->
                if (holder.holder == null) {
                    holder.holder = Factory.createComponent(holder.id, context, holder.layoutParams)
                }
                holders.add(holder)
            }
        }

        protected open fun listHolders(): List<ViewHolderData> {
            // Every holder set on this builder is used: the bubble, the extended bubble and the
            // quick options.
            return listOfNotNull(bubbleHolder, extendedBubbleHolder, optionsHolder)
        }

    }

    /**
     * Builds with the bubble holder only, whose id is fixed to chat_element_bubble_view.
     */
    open class OutgoingBuilder(chatElementView: ChatElementView? = null) : Builder(chatElementView) {

        protected var bubbleHolder: ViewHolderData? = null

        /**
         * Leaving holder null makes prepareHolders create one, and the layout params default to
         * the carousel's bubble defaults.
         */
        fun bubbleView(holder: ViewHolder? = null, layoutParams: LayoutParams? = ViewsLayoutParams.bubbleDefaultLayoutParams) = apply {
            bubbleHolder = ViewHolderData(holder, R.id.chat_element_bubble_view, layoutParams)
        }

        override fun <T : ChatElementView> customizeDisplay(chatElementView: T): T {
            return chatElementView
        }

        override fun prepareHolders(context: Context) {

            bubbleHolder?.also { holder ->
                if (holder.holder == null) {
                    holder.holder = Factory.createComponent(holder.id, context, holder.layoutParams)
                }
                holders.add(holder)
            }
        }
    }

    open class CarouselBuilder(carouselView: CarouselView? = null) : IncomingBuilder(carouselView) {

        private var carouselItemsHolder: ViewHolderData? = null

        fun carouselItemsView(items: ViewHolder? = null, layoutParams: LayoutParams? = null) = apply {
            carouselItemsHolder = ViewHolderData(items, R.id.carousel_items_view, layoutParams)
        }

        /**
         * Replaces the incoming list, so an extended bubble or options holder set on this builder
         * is not built; only the bubble and the carousel items are.
         */
        override fun listHolders(): List<ViewHolderData> {
            return listOfNotNull(bubbleHolder, carouselItemsHolder)
        }

    }

}
