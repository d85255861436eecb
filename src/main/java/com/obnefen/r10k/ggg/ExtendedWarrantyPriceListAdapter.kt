/*
 * Lists the warranty durations offered for a product as selectable rows, each showing years, price
 * and currency plus a localized description. onBindViewHolder builds the row text. Unless the
 * product status is approved, it turns the first row into the free option. It picks the
 * description through getDescription, which chooses an entry by language preference.
 */
package com.obnefen.r10k.ggg

import android.content.Context
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.ggg.model.Description
import com.obnefen.r10k.ggg.model.GGGPlus
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.R10KPreferences
import java.util.Locale

class ExtendedWarrantyPriceListAdapter(
    private val gc: GuiContext,
    private val productInfo: ProductInfo,
    private var durationList: List<GGGPlus>,
    private val prodStatus: String,
    private val preferLanguage: String
) : RecyclerView.Adapter<ExtendedWarrantyPriceItemViewHolder>() {
    /**
     * Null until the first bind, then refreshed from gc.context on every bind.
     */
    private var context: Context? = null
    /**
     * Index of the checked radio button. Because rows are recycled, each bind sets isChecked to
     * true or false.
     */
    var selectedPosition = 0
    var onItemClick: ((GGGPlus) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtendedWarrantyPriceItemViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.extended_warranty_price_list_items, parent, false)
        return ExtendedWarrantyPriceItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return durationList.size
    }

    override fun onBindViewHolder(holder: ExtendedWarrantyPriceItemViewHolder, position: Int) {
        context = gc.context
        val years = durationList[position].duration
        // A price of exactly 0.0 is shown as the free label instead of a number.
        val price = if (durationList[position].price == 0.0) {
            context!!.getString(R.string.wn_free)
        } else {
            durationList[position].price.toString()
        }
        val currency = durationList[position].currency
        // A null price becomes the text "null" through toString, and that text is shown as "-".
        val p = if(price == "null") "-" else price


        // The three %@ markers are filled in order with years, price and currency. For example,
        // the template "%@ years for %@ %@" with 2, 49.0 and EUR becomes "2 years for 49.0 EUR".
        holder.tvWarrantyPeriod.text = context!!.getString(R.string.paid_warranty_option).replace(arrayOf("%@", "%@", "%@"), arrayOf(years.toString(), p, currency.toString()))


        // The descPrice visibility chosen in this block is set again after the description lookup
        // below, so only the itemDescription setting here lasts.
        if (position == 0) {
            if (prodStatus != "approved") {
                holder.tvWarrantyPeriod.text = context!!.getString(R.string.free_warranty_option)
                holder.itemDescription.visibility = VISIBLE
                holder.descPrice.visibility = GONE
            } else {
                holder.itemDescription.visibility = GONE
                holder.descPrice.visibility = GONE
            }
        } else {
            holder.itemDescription.visibility = GONE
        }


        // The literal text ${years} in the description is replaced by the duration, matching case
        // exactly.
        val priceDesc = getDescription(durationList[position].description).replace("\${years}", years.toString(), false)
        holder.priceDesc.text = priceDesc
        if (priceDesc.isNotEmpty()) {
            holder.descPrice.visibility = VISIBLE
        } else {
            holder.descPrice.visibility = GONE
        }

        holder.radioButton.isChecked = selectedPosition == position
    }

    // Replaces the first occurrence of each placeholder in turn with the matching value
    private fun String.replace(replaceParts: Array<String>, newValue: Array<String>): String {
        var result = this
        for (i in replaceParts.indices) {
            result = result.replaceFirst(replaceParts[i], newValue[i])
        }
        return result
    }


    // Prefers the requested language, then the country's language, falling back to English
    private fun getDescription(descriptionList: List<Description>?) : String
    {
        if(descriptionList.isNullOrEmpty())
            return ""
        var  description = ""
        var defaultDescription  = ""
        // An exact preferLanguage match wins and stops the loop. A country-code match is kept
        // while the scan goes on, so a later preferred match still replaces it. For entries de, en
        // and fr with preference fr and country DE: de is stored, en becomes the default, and fr
        // is returned.
        for (i in descriptionList.indices) {
            if(preferLanguage ==  descriptionList[i].language.toString()) {
                description = descriptionList[i].value.toString()
                break
            } else if(R10KPreferences.getCountryCode().lowercase(Locale.getDefault()) ==  descriptionList[i].language.toString()){
                description = descriptionList[i].value.toString()
            }else if(descriptionList[i].language.toString() == "en"){
                defaultDescription = descriptionList[i].value.toString()
            }
        }
        // A matched entry with an empty value also falls back to the English text. With no match
        // and no English entry, the result is empty.
        if (description.isNotEmpty())
            return description
        else
            return defaultDescription
    }

}
