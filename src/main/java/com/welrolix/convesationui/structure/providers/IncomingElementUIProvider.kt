/*
 * Builds view holders for incoming chat bubbles and carousels. A factory creates a content adapter
 * and getConfigure() styles it. The adapter is then wrapped in an ExtendedBubbleContentHolder and
 * handed to a ChatElementView builder. The factory is BubbleFactory unless overrideFactory is
 * replaced. The builder prepares its holders, each non-null holder is applied to the view, and
 * customizeDisplay produces the final component. The child providers are exposed as public fields;
 * the carousel path takes its items area from carouselUIProvider, and customize uses
 * persistentOptionsUIProvider.
 */
package com.welrolix.convesationui.structure.providers

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity

import com.welrolix.convesationui.R
import com.welrolix.convesationui.viewholder.ChatBubbleComponentViewHolder
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.StatusIconConfig
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.convesationui.views.adapters.ExtendedBubbleContentUIAdapter
import com.welrolix.convesationui.views.carousel.CarouselView
import com.welrolix.convesationui.views.carousel.CarouselViewHolder
import com.welrolix.convesationui.views.chatelement.BubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.BubbleFactory
import com.welrolix.convesationui.views.chatelement.ChatElementComponentHolder
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.convesationui.views.chatelement.ExtendedBubbleContentAdapter
import com.welrolix.convesationui.views.chatelement.ExtendedBubbleContentHolder
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.IncomingElementModel
import com.welrolix.nanoengine.model.CarouselChatElement
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

class IncomingElementUIProvider(context: Context): UIProvider<IncomingElementUIProvider.IncomingBubbleFactory, BubbleContentUIAdapter, IncomingElementModel>() {

    val persistentOptionsUIProvider = PersistentOptionsUIProvider()
    val quickOptionsUIProvider = QuickOptionUIProvider()
    val feedbackUIProvider = FeedbackUIProvider()

    val carouselUIProvider = CarouselItemsUIProvider()

    val readmoreUIProvider = ReadmoreUIProvider(context)

    /**
     * Returns the same adapter it receives, possibly adjusted. Elements that are not
     * ContentChatElement pass through untouched. A live scope sets the agent drawable as avatar. A
     * non-empty persistent options list applies the options provider's style config, which
     * receives null when the adapter is not an ExtendedBubbleContentUIAdapter.
     */
    override var customize: ((BubbleContentUIAdapter, IncomingElementModel?) -> BubbleContentUIAdapter)? = { content, element ->

        (element as? ContentChatElement)?.let{

            if (it.scope.isLive) {
                content.setAvatar(content.uiContext.resources.getDrawable(R.drawable.agent))
            }

            // takeIf with the outer ?. skips both a null and an empty list, so the style config is
            // applied only when there is at least one persistent option.
            it.elemPersistentOptions?.takeIf { !it.isEmpty() }?.also {
                persistentOptionsUIProvider.contentStyleConfig(content as? ExtendedBubbleContentUIAdapter)
            }
        }
        content
    }

    init {
        // Assigned in init, so the SDK's default incoming customization is in place before any
        // view holder is requested.
        baseConfig = { BubbleFactory.applySDKIncomingCustomization(it) }
    }

    /**
     * Both paths build their adapters from this factory: the bubble path through
     * createExtendedIncoming and the carousel path through createIncoming.
     */
    override var overrideFactory: IncomingBubbleFactory = BubbleFactory

    /**
     * Builds the incoming bubble component and wraps it with the controller. dataElement is left
     * null, so holders are applied without element data.
     */
    fun internal_getIncomingViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder =
        injectCustomIncomingElement(context).let{ ChatBubbleComponentViewHolder(it, controller) }

    /**
     * The extended adapter passes through getConfigure() and is cast back to
     * ExtendedBubbleContentAdapter, so a configure step returning any other type throws a
     * ClassCastException. holders and chatElementView are read only after prepareHolders(context)
     * has run.
     */
    private fun injectCustomIncomingElement(context: Context, dataElement: ContentChatElement? = null): ChatElementComponentHolder {

        val incomingBuilder = ChatElementView.IncomingBuilder()
        incomingBuilder.bubbleView(internal_getIncomingBubbleHolder(
            getConfigure()(overrideFactory.createExtendedIncoming(context)) as ExtendedBubbleContentAdapter))

        incomingBuilder.prepareHolders(context)
        // When the builder has no view, a ChatElementView is created reflectively through its
        // single-Context constructor.
        val bubbleView = incomingBuilder.chatElementView ?:
            ChatElementView::class.java.getConstructor(Context::class.java).newInstance(context)

        // Entries whose holder is null are skipped. Every other holder is applied to the view
        // under its id, with the builder as receiver for applyHolder.
        incomingBuilder.holders.forEach {holderData->

            holderData.holder?.run {
                with(incomingBuilder) { bubbleView.applyHolder(this@run, holderData.id, dataElement) }
            }

        }
        // Requests a new layout pass once all holders have been applied.
        bubbleView.requestLayout()

        // The result of customizeDisplay is cast to ChatElementComponentHolder; a result of any
        // other type throws.
        return incomingBuilder.customizeDisplay(bubbleView) as ChatElementComponentHolder
    }

    fun internal_getIncomingBubbleHolder(bubbleContentAdapter: BubbleContentAdapter): ExtendedBubbleContentHolder =
        ExtendedBubbleContentHolder(bubbleContentAdapter)


    /**
     * Follows the same flow as the bubble path but with a carousel view. The CarouselViewHolder is
     * cast to ChatElementComponentHolder before wrapping, and neither carousel data nor an option
     * listener is passed.
     */
    fun internal_getIncomingCarouselViewHolder(context: Context, controller: UIElementController): ChatElementViewHolder =
            ChatBubbleComponentViewHolder(injectCustomCarousel(context) as ChatElementComponentHolder, controller)

    /**
     * The bubble comes from a plain incoming adapter via createIncoming, configured and wrapped
     * like the bubble path. The items area comes from carouselUIProvider and is built from
     * carouselChatData, which is null by default.
     */
    private fun injectCustomCarousel(context: Context,
                                     carouselChatData: CarouselChatElement? = null,
                                     optionListener: OptionActionListener? = null): CarouselViewHolder {

        val builder = ChatElementView.CarouselBuilder()

        val bubbleHolder = getConfigure()(overrideFactory.createIncoming(context)) as BubbleContentAdapter

        builder.bubbleView(internal_getIncomingBubbleHolder(bubbleHolder))

        builder.carouselItemsView(carouselUIProvider.internal_getCarouselItemsArea(context, carouselChatData))

        builder.prepareHolders(context)

        // Falls back to a reflectively constructed CarouselView when the builder's view is null or
        // is not a CarouselView.
        val carouselView = (builder.chatElementView as? CarouselView ?: CarouselView::class.java.getConstructor(Context::class.java)
            .newInstance(context))

        builder.holders.forEach { holderData ->
            holderData.holder?.run {
                with(builder) { carouselView.applyHolder(this@run, holderData.id, carouselChatData) }
            }
        }

        carouselView.requestLayout()

        // The customized display must be a CarouselView. The option listener is set on it, and
        // setCarouselItemOptionListener's return value becomes the result.
        return (builder.customizeDisplay(carouselView) as CarouselView).setCarouselItemOptionListener(optionListener)
    }

    /**
     * createIncoming feeds the carousel path and createExtendedIncoming feeds the regular bubble
     * path.
     */
    interface IncomingBubbleFactory {

        fun createIncoming(context: Context): BubbleContentAdapter

        fun createExtendedIncoming(context: Context): ExtendedBubbleContentAdapter

    }

    /**
     * Stores each adapter setting in a private field. The padding, default-style and
     * StatusIconConfig setters keep nothing. Margin arrays hold left, top, right, bottom and start
     * as four zeros.
     */
    @Suppress("UNUSED_PARAMETER")
    private class Config(override val uiContext: Context):
            ExtendedBubbleContentUIAdapter {

        private var avatar: Drawable? = null
        private var background: Drawable? = null

        private var avatarMargins: IntArray = IntArray(4)
        private var margins: IntArray = IntArray(4)


        private var textStyleConfig: StyleConfig =
            StyleConfig.empty()

        private var timestampStyleConfig: TimestampStyle =
            TimestampStyle.empty()

        private var statusTextStyle: StyleConfig =
            StyleConfig.empty()
        private var statusTextMargins: IntArray = IntArray(4)

        private var enableTimestamp = true
        private var enableStatusDisplay = true
        private var readmoreStyleConfig: StyleConfig =
            StyleConfig.empty()

        private var statusbarComponentsAlignment: Int = Gravity.START
        private var statusbarAlignment: Int = Gravity.START

        /**
         * Gravity flags combined: content sits at the start edge and the bottom by default.
         */
        private var contentAlignment: Int = Gravity.START or Gravity.BOTTOM

        private var enableStatusbarDisplay = true
        /**
         * Stays -1 until setStatusIconConfig(Int) stores a resource id.
         */
        private var statusStyleRes: Int = -1

        /**
         * The first value is horizontal gravity, the second vertical.
         */
        private var textAlignment: Pair<Int, Int> = Gravity.START to Gravity.TOP

        fun avatar(): Drawable? = avatar

        fun avatar(avatar: Drawable?){
            this.avatar = avatar
        }

        override fun setBubblePadding(left: Int, top: Int, right: Int, bottom: Int) {

        }

        override fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {

        }

        override fun setTextMargins(left: Int, top: Int, right: Int, bottom: Int) {

        }

        override fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
            margins = intArrayOf(left, top, right, bottom)
        }

        override fun setTextStyle(styleConfig: StyleConfig) {
            this.textStyleConfig = styleConfig
        }

        override fun setTimestampStyle(timestampStyle: TimestampStyle) {
            this.timestampStyleConfig = timestampStyle
        }

        override fun setDefaultStyle(
            styleConfig: StyleConfig,
            timestampStyle: TimestampStyle
        ) {

        }

        override fun setStatusViewTextStyle(statusStyle: StyleConfig) {
            this.statusTextStyle = statusStyle
        }

        override fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {
            statusTextMargins = intArrayOf(left, top, right, bottom)
        }

        override fun enableStatusView(enable: Boolean) {
            this.enableStatusDisplay = enable
        }

        override fun enableTimestampView(enable: Boolean) {
            this.enableTimestamp = enable
        }

        override fun setAvatar(avatar: Drawable?) {
            this.avatar = avatar
        }

        override fun setAvatarMargins(left: Int, top: Int, right: Int, bottom: Int) {
            avatarMargins = intArrayOf(left, top, right, bottom)
        }

        override fun setBackground(background: Drawable?) {
            this.background = background
        }

        override fun setComponentAlignment(alignment: Int) {
            this.contentAlignment = alignment
        }

        override fun setTextAlignment(hAlignment: Int, vAlignment: Int) {
            this.textAlignment = hAlignment to vAlignment
        }

        override fun setStatusIconConfig(statusIcon: StatusIconConfig?) {

        }

        override fun setStatusbarAlignment(alignment: Int) {
            this.statusbarAlignment = alignment
        }

        override fun setStatusbarComponentsAlignment(alignment: Int) {
            this.statusbarComponentsAlignment = alignment
        }

        override fun setStatusIconConfig(styleIdRes: Int) {
            this.statusStyleRes = styleIdRes
        }

        override fun enableStatusbar(enable: Boolean) {
            this.enableStatusbarDisplay = enable
        }


    }
}
