/*
 * Shows product information as a RecyclerView list of label/value rows, one row per Pair, and
 * restyles each row by the product type read from gc.currentMeasurements. Binding runs in a fixed
 * order: reset the MIXIT header, apply MIXIT or SEGAutoAdapt layout, write the texts, let
 * showOrHideSkyConBLEVersion override the BLE software row, hide or show rows, then set the
 * background from the position. gc is nullable but is dereferenced with !! while binding any
 * listed row, so it must be non-null by then. Because getItemViewType returns the position, each
 * holder serves only one position, so visibility changes never carry over to another row.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils

class ProductInfoAdapter(
    private val productInfoList: List<Pair<String, String>>,
    private val gc: GuiContext?,
    private val context: Context,
) :
    RecyclerView.Adapter<ProductInfoAdapter.ProductInfoViewHolder>() {

    class ProductInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productInfoLabel: TextView = itemView.findViewById(R.id.productinformation_label)
        val productInfoValue: TextView = itemView.findViewById(R.id.productinformation_value)
        val layoutMixitProductInfo: LinearLayout = itemView.findViewById(R.id.layout_mixit_product_info)
        val layoutProductInfo: LinearLayout = itemView.findViewById(R.id.productinformation_label_value_line)
        val productInfoHeader: TextView = itemView.findViewById(R.id.productinformation_header)

    }
    private val pump1: Int = 2
    private val pump3: Int = 4
    private val pump4: Int = 5
    // Row positions of the MIXIT actuator and valve sections
    private val actuator: Int = if (Utils.isMultiPump(gc)) 16 else 11
    /**
     * With multi-pump the valve header falls on row 24, otherwise on row 19.
     */
    private val valve: Int = actuator + 8

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductInfoViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params for the inflated root.
        val view = inflater.inflate(R.layout.productinformation_textline, parent, false)
        return ProductInfoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductInfoViewHolder, position: Int) {
        onBindViewHolderItem(holder, position)
    }

    private fun onBindViewHolderItem(holder: ProductInfoViewHolder, position: Int) {
        // Positions outside the list skip content binding but still get a background below.
        if (position < productInfoList.size) {
            val item = productInfoList[position]

            // The section header is hidden by default, and for MIXIT only the actuator and valve
            // rows turn it on.
            holder.layoutMixitProductInfo.visibility = View.GONE
            if (LdmUtils.isMixit(gc!!.currentMeasurements)) {
                if (position == actuator) {
                    holder.productInfoHeader.setText(R.string.wn_actuator)
                    holder.layoutMixitProductInfo.visibility = View.VISIBLE
                } else if (position == valve) {
                    holder.productInfoHeader.setText(R.string.wn_Valve)
                    holder.layoutMixitProductInfo.visibility = View.VISIBLE
                } else {
                    holder.layoutMixitProductInfo.visibility = View.GONE
                }
            } else if (LdmUtils.isSEGAutoAdapt(gc.currentMeasurements)) {
                // SEGAutoAdapt hides the first row's line and value, and every SEGAutoAdapt row
                // then gets a fixed 200-pixel height, a multi-line value and centered content.
                if (position == 0) {
                    holder.layoutProductInfo.visibility = View.GONE
                    holder.productInfoValue.visibility = View.GONE
                }
                val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.height = 200
                holder.layoutProductInfo.layoutParams = layoutParams
                holder.productInfoValue.isSingleLine = false
                holder.layoutProductInfo.gravity = Gravity.CENTER
            }

            if (LdmUtils.isMixit(gc.currentMeasurements)) {
                // Long MIXIT values are cut at the start, so their end stays visible on one line.
                holder.productInfoValue.ellipsize = TextUtils.TruncateAt.START
                holder.productInfoValue.isSingleLine = true
            }

            // Set the formatted text for the textViews
            GuiWidget.setFormattedText(holder.productInfoLabel, item.first)
            GuiWidget.setFormattedText(holder.productInfoValue, item.second)
            // This runs after the value is written so the BLE version can replace it.
            showOrHideSkyConBLEVersion(item, holder)

            if (!LdmUtils.isMixit(gc.currentMeasurements)) {
                // Labels are compared case-insensitively against the localized strings.
                if (item.first.equals(holder.productInfoLabel.context.getString(R.string.productinfo_gsc_file_id), ignoreCase = true) ||
                    item.first.equals(holder.productInfoLabel.context.getString(R.string.productinfo_geni_profile_version), ignoreCase = true)) {
                    holder.layoutProductInfo.visibility = View.GONE
                }
            } else {
                // Because this runs after showOrHideSkyConBLEVersion, for MIXIT a BLE software row
                // hidden there is shown again.
                holder.layoutProductInfo.visibility = View.VISIBLE
            }

            if (LdmUtils.isMixit(gc.currentMeasurements)) {
                // Trimming drops every character up to space, control characters included, before
                // the label is matched against the localized section titles.
                val labelText = holder.productInfoLabel.text.toString().trim { it <= ' ' }
                val macAddress = context.resources.getString(R.string.mac_address)
                val pumpDetails = context.resources.getString(R.string.productinfo_Pump_details)
                val mixItUnit = context.resources.getString(R.string.productinfo_MIXIT_unit)
                val port1 = context.resources.getString(R.string.productinfo_port1)
                val port2 = context.resources.getString(R.string.productinfo_port2)

                // Matching rows act as section titles: the value is blanked to a single space and
                // the label is made bold.
                if (labelText == mixItUnit || labelText == pumpDetails
                    || labelText == port1 || labelText == port2 || labelText == macAddress) {
                    GuiWidget.setFormattedText(holder.productInfoValue, " ")
                    holder.productInfoLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                }
            }
        }
        setBackgroundBasedOnView(productInfoList.size, holder, position)
    }

    private fun showOrHideSkyConBLEVersion(item: Pair<String, String>, holder: ProductInfoViewHolder) {
        // Case-insensitive match against the localized BLE software label.
        val isBleSwLabel = item.first!!.equals(holder.productInfoLabel.context.getString(R.string.productinfo_ble_sw), ignoreCase = true)

        // Only RedWolfBLE products show this row, filled with the measured version, and for any
        // other product the row is hidden.
        if (LdmUtils.isRedWolfBLEProduct(gc!!.currentMeasurements) && isBleSwLabel) {
            val swVersion = getBLEVersion()
            GuiWidget.setFormattedText(holder.productInfoValue, swVersion)
        } else if (isBleSwLabel) {
            holder.layoutProductInfo.visibility = View.GONE
        }
    }

    private fun getBLEVersion(): String {
        // Falls back to "-" when the measure is absent.
        val measure = gc!!.currentMeasurements.getMeasure(LdmUris.PRODUCT_BLE_SW_SAP_NO_VER)
        return if (measure != null) measure.stringValue else "-"
    }

    /**
     * Picks the drawable by position within the whole list, so rows hidden earlier still count.
     * With 3 rows, row 0 gets top, row 1 middle and row 2 bottom, and a single row gets the single
     * drawable, which wins over the position-0 case.
     */
    fun setBackgroundBasedOnView(totalViewsToBeShown: Int, holder: ProductInfoViewHolder, position: Int) {
        when {
            totalViewsToBeShown == 1 -> holder.layoutProductInfo.setBackgroundResource(R.drawable.go_merge_default_dark_elem_single)
            position == 0 -> holder.layoutProductInfo.setBackgroundResource(R.drawable.go_merge_default_dark_elem_top)
            position == totalViewsToBeShown - 1 -> holder.layoutProductInfo.setBackgroundResource(R.drawable.go_merge_default_dark_elem_bottom)
            else -> holder.layoutProductInfo.setBackgroundResource(R.drawable.go_merge_default_dark_elem_middle)
        }
    }

    override fun getItemCount(): Int = productInfoList.size

    override fun getItemViewType(position: Int): Int  = position
}
