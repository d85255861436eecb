/*
 * Supplies the bubble views for incoming and outgoing chat elements and holds the SDK's default
 * look for each side. Each create call builds a new view: plain incoming and outgoing both give a
 * BubbleContentView, and extended incoming gives an ExtendedBubbleContentView. The two
 * customization functions take an adapter that already exists and set its text, timestamp,
 * background, padding, margins, alignment and status options. Each returns the same adapter, so
 * calls can be chained. The object keeps no fields, so calls share no state.
 */
package com.welrolix.convesationui.views.chatelement

import android.content.Context
import android.graphics.Color
import android.view.Gravity

import androidx.core.content.ContextCompat

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.IncomingElementUIProvider
import com.welrolix.convesationui.structure.providers.OutgoingElementUIProvider
import com.welrolix.convesationui.views.adapters.BubbleContentUIAdapter
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle
import com.welrolix.sdkcore.utils.toPx

object BubbleFactory : IncomingElementUIProvider.IncomingBubbleFactory, OutgoingElementUIProvider.OutgoingFactory {

    override fun createIncoming(context: Context): BubbleContentView = BubbleContentView(context)

    override fun createExtendedIncoming(context: Context): ExtendedBubbleContentAdapter = ExtendedBubbleContentView(context)

    override fun createOutgoing(context: Context): BubbleContentView = BubbleContentView(context)

    /**
     * Incoming look: an avatar with a toPx(10) right margin, content aligned start and bottom, a
     * visible timestamp and a hidden status view.
     */
    internal fun applySDKIncomingCustomization(adapter: BubbleContentUIAdapter) : BubbleContentUIAdapter = adapter.let {
        it.setTextStyle(StyleConfig(size = 16,
            color = ContextCompat.getColor(it.uiContext, R.color.incoming_text)
        ))
        it.setTimestampStyle(
            TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
        it.setAvatar(ContextCompat.getDrawable(it.uiContext, R.drawable.bot_avatar))
        it.setAvatarMargins(0, 0, 10.toPx(), 0)
        it.setBackground(ContextCompat.getDrawable(it.uiContext, R.drawable.incoming_back))
        it.setBubblePadding(0,0,0, 5.toPx())
        it.setMargins(16.toPx(), 0, 16.toPx(), 0)
        it.setTextPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        it.setStatusIconConfig(R.style.chat_textview_status_icon_style)
        it.setComponentAlignment(Gravity.START or Gravity.BOTTOM)
        it.enableTimestampView(true)
        it.enableStatusView(false)
        // Only the extended adapter type exposes a separate text background; it gets null here,
        // while the bubble background is set above.
        if (it is ExtendedBubbleContentAdapter) {
            it.setTextBackground(null)
        }

        it
    }

    /**
     * Outgoing look: no avatar, content aligned end and bottom, and an enabled status bar aligned
     * to the end with a toPx(8) left status margin. Links use the same colour as the text. Unlike
     * the incoming variant, it leaves the timestamp and status-view toggles untouched.
     */
    internal fun applySDKOutgoingCustomization(adapter: BubbleContentUIAdapter): BubbleContentUIAdapter {
        adapter.apply {
            val res = uiContext.resources
            setTextStyle(StyleConfig(size = 16,
                color = ContextCompat.getColor(uiContext, R.color.outgoing_text)
            ))
            setTimestampStyle(
                TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))
            setAvatar(null)
            setBackground(ContextCompat.getDrawable(uiContext, R.drawable.outgoing_back))
            setBubblePadding(0, 0, 0, 5.toPx())
            setTextPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
            setStatusIconConfig(R.style.chat_textview_status_icon_style)
            setStatusMargins(8.toPx(), 0, 0, 0)
            setMargins(16.toPx(), 0, 16.toPx(), 0)
            setComponentAlignment(Gravity.END or Gravity.BOTTOM)
            setStatusbarComponentsAlignment(Gravity.END)
            enableStatusbar(true)
            setLinkTextColor(ContextCompat.getColor(uiContext, R.color.outgoing_text))
        }

        return adapter
    }

    /**
     * Applies the size-16 text style and the same "hh:mm aa" timestamp style used by both
     * customizations, then returns the receiver so it can be chained.
     */
    private fun <T: BubbleContentAdapter> T.setDefaultStyle(textColor: Int): T {
        setTextStyle(StyleConfig(size = 16,
            color = textColor
        ))
        setTimestampStyle(
            TimestampStyle("hh:mm aa", 10, Color.parseColor("#aeaeae")))

        return this
    }
}
