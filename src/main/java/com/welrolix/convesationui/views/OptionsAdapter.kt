/*
 * Inflates one view per quick option into a given layout, styles its text from OptionsProperties
 * and sends clicks back to the listener by list index. Each setOptions call replaces the earlier
 * views and the stored list together, so the index tags keep matching options. clear drops only
 * the data, so subclasses remove views themselves.
 */
package com.welrolix.convesationui.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.welrolix.convesationui.views.carousel.setTextProperties
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.children
import com.welrolix.sdkcore.utils.findOptionalIncSelf
import com.welrolix.sdkcore.utils.inflate

internal open class OptionsAdapter {

    protected var options: List<QuickOption> = listOf()
    protected var optionLayout:Int = -1

    open fun setOptions(layout: ViewGroup, optionsList: List<QuickOption>?, optionLayoutRes: Int, optionTextResId:Int, optionsProperties: OptionsProperties) {

        optionLayout = optionLayoutRes
        // Old views go first, so their index tags cannot point into the new list.
        layout.removeAllViews()

        // A copy keeps indices stable if the caller later changes its list; null gives an empty
        // list and no views.
        options = optionsList?.toMutableList() ?: listOf()

        options.toList().forEachIndexed { index, option-> addOptionView(layout, optionLayout, index, option.text, optionTextResId, optionsProperties) }

        // Asks for a fresh measure and redraw after the children were swapped.
        layout.forceLayout()
        layout.requestLayout()
        layout.invalidate()
    }

    open fun clear() {
        options = listOf()
    }

    open val isEmpty: Boolean
        get() = options.isEmpty()

    protected open fun addOptionView(layout: ViewGroup, optionLayout: Int, index: Int, text: String, textResId:Int, optionsProperties: OptionsProperties) {

        (layout.inflate(optionLayout, layout, true).children().lastOrNull())?.apply optionView@{
            tag = index

            (findOptionalIncSelf(textResId) as TextView?)?.apply {
                setTextProperties(optionsProperties.optionsHorizontalAlignment, optionsProperties.optionsVerticalAlignment, optionsProperties.optionsTextSize, optionsProperties.optionsTextColor, optionsProperties.optionsFont)
                optionsProperties.optionsLineCount?.let { setLines(it) }

                fun applyPadding(){
                    optionsProperties.optionsPadding?.let {
                        // Padding applies only with exactly four values, in left, top, right,
                        // bottom order; any other size is ignored.
                        if (it.size == 4) setPadding(it[0], it[1], it[2], it[3])
                    }
                }

                // An empty text gets padding but no text, background or click handler.
                if (text.isEmpty()) applyPadding() else {
                    setText(text)

                    optionsProperties.optionsBackground?.let { background = it }
                    applyPadding()

                    // A handler is attached only when a listener exists, which the non-null
                    // assertion in onOptionClicked relies on.
                    if (optionsProperties.optionsListener != null)
                        setOnClickListener { onOptionClicked(this@optionView, optionsProperties) }
                }
            }
        }
    }

    protected open fun onOptionClicked(optionView: View, optionsProperties: OptionsProperties) {
        (optionView.tag as? Int)?.takeIf { it != -1 }?.let { index ->
             optionsProperties.optionsListener!!.onSelected(options[index], index)
        }

    }

    /**
     * The base adapter reports no height.
     */
    open fun getHeight(): Int = 0

}
