/*
 * Shows one RecyclerView row per ProductInfo in a fixed list, with the text "name, id" and the
 * connected date. Tapping a row first checks network access and the stored country code. If both
 * are usable, it opens ExtendedWarrantyPriceWidget when the product has a duration, otherwise
 * ExtendedWarrantyWidget with empty purchase values. If either check fails, it shows an info
 * dialog instead.
 */
package com.obnefen.r10k.ggg

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.mixit.util.Utils

class ExtendedWarrantyListAdapter(
    private val gc: GuiContext,
    private val list: List<ProductInfo>
) :
    RecyclerView.Adapter<ExtendedWarrantyItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtendedWarrantyItemViewHolder {
        val inflater =
            parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v: View =
            inflater.inflate(R.layout.extended_warranty_list_item, parent, false)
        return ExtendedWarrantyItemViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The listener captures the ProductInfo read at bind time, so a tap acts on the product last
     * bound to this holder.
     */
    override fun onBindViewHolder(holder: ExtendedWarrantyItemViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val info: ProductInfo = list.get(position)
        // For example, productName "Alpha" with productId 12 is shown as "Alpha, 12".
        holder.tvPumpName.setText(info.productName.toString() + ", " + info.productId)
        holder.tvPumpStatus.setText(info.connectedDate)
        // Holders are reused, so each bind sets the row enabled again.
        holder.itemView.setEnabled(true)

        holder.itemView.setOnClickListener {
            // A country code of "-" or one that is blank counts as unset. Either value leads to
            // the settings dialog below.
            if ((Utils.isNetworkConnected(gc.getContext())) && (!(R10KPreferences.getCountryCode() == "-")) && !R10KPreferences.getCountryCode()
                    .isBlank()
            ) {
                val countryCode = R10KPreferences.getCountryCode()

                // pump with details available
                if (info.duration.length > 0) {
                    val prodStatus = info.prodStatus
                    val pumpNumber = info.productNumber
                    val pumpSerial = info.serialNumber

                    gc.enterGuiWidget(
                        ExtendedWarrantyPriceWidget(
                            gc, info, countryCode.toString(),
                            prodStatus, pumpNumber, pumpSerial
                        )
                    )
                    TrackerUtils.getTrackerInstance().trackEvent("listItemClicked")
                } else {
                    val prodStatus = info.prodStatus
                    // Passes no billing address, empty strings for duration, currency, pump number
                    // and serial, and "0.0" as the price.
                    gc.enterGuiWidget(
                        ExtendedWarrantyWidget(
                            gc,
                            info,
                            countryCode.toString(),
                            null,
                            "",
                            "0.0",
                            "",
                            prodStatus,
                            "",
                            ""
                        )
                    )
                    TrackerUtils.getTrackerInstance()
                        .trackEventsWithParamKeyValue("listItemClicked", "value", "pending")
                }
            } else {
                //not connected to network, or no country code set
                val messageId: Int
                // The network is checked again here; if it is connected, the failed check must
                // have been the country code, so the settings message is shown.
                if (!Utils.isNetworkConnected(gc.getContext())) {
                    messageId = R.string.without_internet_message
                } else {
                    messageId = R.string.dialog_location_permission_navigate_settings
                }
                // An informational dialog with a single OK button and centred text; it does not
                // navigate anywhere.
                val dlg =
                    gc.createDialog()
                dlg.setTitle(R.string.general_info)
                dlg.setText(messageId)
                dlg.setTextAtCenter()
                dlg.setYesButtonText(R.string.general_ok)
                dlg.show()
            }
        }
    }
}
