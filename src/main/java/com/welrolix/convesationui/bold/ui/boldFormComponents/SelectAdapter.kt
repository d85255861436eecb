/*
 * An adapter for a select field whose row 0 is a placeholder showing the label and whose rows 1 to
 * n show options[0] to options[n-1]. getView reuses a row view, caching its three TextViews in a
 * holder stored in the view's tag, then fills in the name, an optional value and an availability
 * label before applying text styles. getDropDownView builds on BaseAdapter's default, which falls
 * back to getView, and then shades the placeholder row and adds padding.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garrilio.bold.boldchat.visitor.api.FormField
import com.garrilio.bold.boldchat.visitor.api.FormFieldOption
import com.welrolix.convesationui.R
import com.welrolix.convesationui.bold.ui.FormConfiguration
import com.welrolix.sdkcore.utils.TextTagHandler

class SelectAdapter(
    private val formField: FormField,
    private val label: CharSequence,
    private val formConfiguration: FormConfiguration?,
    val context: Context): BaseAdapter() {


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The placeholder row is given the incoming_back background colour.
        val view: View = if (position == 0) {
            super.getDropDownView(position, convertView, parent).also {
                it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.incoming_back))}
        } else
            super.getDropDownView(position, null, parent)

        formConfiguration?.also {
            // The same optionItemPadding is applied to all four sides.
            view.setPadding(it.optionItemPadding, it.optionItemPadding, it.optionItemPadding, it.optionItemPadding)
        }

        return view
    }

    override fun getCount(): Int {
        // Three options give a count of 4; null options give 1, so the placeholder alone is shown.
        return if (formField.options!=null){
            formField.options.size + 1
        } else {
            1
        }
    }

    override fun getItem(i: Int): FormFieldOption? {
        // Position 0 yields null for the placeholder; position 2 yields options[1].
        return if (i == 0) null else {
            formField.options[i - 1]
        }
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView = convertView ?: LayoutInflater.from(context).inflate(R.layout.form_opt_cmp, null)

        // The holder cached in the tag avoids repeated lookups when a view is recycled.
        val optionItemHolder: OptionItemHolder = if (itemView.tag is OptionItemHolder) {
            itemView.tag as OptionItemHolder
        } else {
            OptionItemHolder(
                itemView.findViewById<View>(R.id.optionName) as TextView,
                itemView.findViewById<View>(R.id.optionAvailableLabel) as TextView,
                itemView.findViewById<View>(R.id.optionValue) as TextView
            ).also {
                itemView.tag = it
            }
        }

        val option = getItem(position)
        optionItemHolder.name?.also {
            // The placeholder row shows the label; other rows show the option's name.
            it.text = if (option == null && position == 0) label else option?.name
        }


        optionItemHolder.value?.also {

            val labelKey = formField.labelBrandingKey
            optionItemHolder.name?.also { name->
                if (name.text == label && position == 0){
                    optionItemHolder.value?.visibility = View.GONE
                }
            }

            // The value is shown only when labelBrandingKey is null or empty and it differs from
            // the name; name "Sales" with value "Sales" sets nothing.
            val value = if (labelKey != null && labelKey.isNotEmpty())
                null
            else
                option?.value?.takeIf { it != option.name }

            value?.also { v -> it.text = v }
        }

        optionItemHolder.availableLabel?.also {

            // The availability label is hidden for the placeholder, for an empty label, or when
            // department status is not visible; otherwise its text is rendered as HTML.
            if (option == null || option.availableLabel.isNullOrEmpty() || !formField.isDepartmentStatusVisible) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = TextTagHandler.getSpannedHtml(option.availableLabel)
            }
        }

        applyConfiguration(optionItemHolder, option)

        return itemView
    }

    /**
     * The main text style is applied to name and value, and the sub style to the availability
     * label. The label's colour follows the option's availability, and the placeholder row leaves
     * that colour as it is.
     */
    private fun applyConfiguration(optionItemHolder: OptionItemHolder, option: FormFieldOption?) {
        formConfiguration?.also { configuration ->
            val textStyle = configuration.fieldMainTextStyle
            val subTextStyle = configuration.fieldSubTextStyle
            optionItemHolder.name?.also { t ->
                textStyle.size?.let { t.textSize = it.toFloat() }
                textStyle.font?.also { t.typeface = it }
                textStyle.color?.also { t.setTextColor(it) }
            }
            optionItemHolder.value?.also { t ->
                textStyle.size?.let { t.textSize = it.toFloat() }
                textStyle.font?.also { t.typeface = it }
                textStyle.color?.also { t.setTextColor(it) }
            }
            optionItemHolder.availableLabel?.also { t ->
                subTextStyle.size?.let { t.textSize = it.toFloat() }
                subTextStyle.font?.also { t.typeface = it }

                if (option != null) {
                    if (option.isAvailable) {
                        // Calling findViewById on the label returns the label itself, since it
                        // carries that id.
                        t.findViewById<TextView>(R.id.optionAvailableLabel)?.setTextColor(configuration.availableColor)
                    } else {
                        t.findViewById<TextView>(R.id.optionAvailableLabel)?.setTextColor(configuration.notAvailableColor)
                    }
                }
            }
        }
    }
}
