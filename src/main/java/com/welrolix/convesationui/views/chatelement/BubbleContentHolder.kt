/*
 * Binds a content chat element to a bubble adapter and serves as a controller-driven view holder.
 * Assigning a controller pushes its text and timestamp styles into the adapter. The update method
 * applies type-specific customization, timestamp, text and status. The clear method undoes that
 * customization using the element type stored by the last update, so update and clear are expected
 * to alternate.
 */
package com.welrolix.convesationui.views.chatelement

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.view.View

import androidx.core.content.ContextCompat

import com.garrilio.core.IncomingElementEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.carousel.ElementControlledViewHolder
import com.welrolix.nanoengine.chatelement.ContentChatElement
import com.welrolix.nanoengine.chatelement.IncomingElementModel
import com.welrolix.nanoengine.chatelement.OutgoingElementModel
import com.welrolix.nanoengine.model.conversation.statement.StatementFactory
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.toSpanned

open class BubbleContentHolder(
    protected var contentView: BubbleContentAdapter? = null
) : ElementControlledViewHolder {

    /**
     * Styles are pushed only when a non-null controller is assigned; assigning null leaves the
     * previous styles on the adapter.
     */
    override var elementController: UIElementController? = null
        set(value) {
            field = value
            value?.let { controller ->
                contentView?.setDefaultStyle(
                    controller.textStyleConfig,
                    controller.timestampStyle
                )
            }
        }

    protected fun setAvatarIcon(avatar: Drawable? = null) { contentView?.setAvatar(avatar) }

    override val view: View?
        get() = contentView?.view

    /**
     * Data that is null or not a ContentChatElement leaves the holder unchanged, and the method
     * still returns this.
     */
    override fun update(data: Any?): BubbleContentHolder = this.also {
        (data as? ContentChatElement)?.let { element ->
            dataType = element.elementType()
            contentView?.let { view ->
                customize(element.elementType(), view, element)

                // Without a controller the comparison with true fails, so the status bar is
                // hidden. Otherwise a timestamp of -1 is skipped and the adapter keeps whatever
                // time it already shows.
                if (elementController?.isEnabled("TimestampDisplay", UiConfigurations.FeaturesDefaults.isEnabled("TimestampDisplay")) == true) {
                    if (element.timestamp() != -1L) view.setTime(element.timestamp())
                } else view.enableStatusbar(false)

                // status -2 marks an element that failed to be recovered from history
                val content =
                    (if (element.status() == -2) {
                        // For a failed recovery the bubble shows an error text, and the pair's
                        // second value carries the broken-status label. In every other case the
                        // second value is null, so setStatus receives null text.
                        Pair(
                            SpannableString(
                                view.viewContext.getString(
                                    R.string.history_element_recovery_error
                                ) ?: "x x\n @"
                            ) as Spanned,
                            "${
                                view.viewContext.getString(
                                    R.string.broken_element_status
                                )
                            }"
                        )
                    } else Pair(prepareTextContent(element), null))

                // Link taps are reported to the controller as a user_action event carrying a
                // statement built from this element, the name link_clicked and the tapped url.
                view.setText(content.first, { url: String ->
                    elementController?.handleEvent(
                        "user_action", IncomingElementEvent(
                            StatementFactory.create(element), "link_clicked", url
                        )
                    )
                })
                view.setStatus(element.status(), content.second?.toString())
            }
        }
    }

    /**
     * The revert runs before the adapter is cleared, and dataType is reset afterwards so that a
     * repeated clear does not revert a second time.
     */
    override fun clear() {
        super.clear()
        contentView?.let { view ->
            dataType?.let { revertChanges(it, view) }
            view.clear()
        }
        dataType = null
    }

    /**
     * Holds the element type from the last update and is null after clear; it selects which
     * provider reverts the changes.
     */
    private var dataType: Int? = null

    // element type 1 is outgoing, 9 is upload, anything else is handled as incoming
    private fun customize(elementType: Int, adapter: BubbleContentAdapter, element: ContentChatElement) {
        // When the element is not of the cast model class, the cast yields null, and that null is
        // still passed to the provider.
        when (elementType) {

            1 -> elementController?.elementUIProvider?.outgoingUIProvider?.customize?.invoke(
                adapter,
                element as? OutgoingElementModel
            )

            9 -> elementController?.elementUIProvider?.uploadUIProvider?.customize?.invoke(
                adapter,
                element as? OutgoingElementModel
            )

            else -> elementController?.elementUIProvider?.incomingUIProvider?.customize?.invoke(
                adapter,
                element as? IncomingElementModel
            )
        }
    }

    /**
     * Uses the same type-to-provider mapping as customize, so each provider undoes only its own
     * changes.
     */
    private fun revertChanges(elementType: Int, adapter: BubbleContentAdapter) {
        when (elementType) {

            1 -> elementController?.elementUIProvider?.outgoingUIProvider?.revertChanges(adapter)

            9 -> elementController?.elementUIProvider?.uploadUIProvider?.revertChanges(adapter)

            else -> elementController?.elementUIProvider?.incomingUIProvider?.revertChanges(adapter)
        }
    }

    protected open fun prepareTextContent(data: ContentChatElement): Spanned {
        // Type 1 skips HTML parsing. For example, type 1 with content "<b>a</b>" yields the
        // literal text through toSpanned.
        val content = if (data.elementType() == 1) null else data.content()

        return content?.let {
            // If the HTML result is null or empty, the raw content is used as plain spanned text
            // instead. The image placeholder is loaded only when viewContext is non-null.
            TextTagHandler.getSpannedHtmlWithImages(
                it,
                viewContext,
                viewContext?.let {
                    ContextCompat.getDrawable(
                        it, R.drawable.image_placeholder
                    )
                })?.takeIf { it.isNotEmpty() }
                ?: it.toSpanned()
        } ?: data.content().toSpanned()
    }
}
