/*
 * Holds the views of one warranty duration row, looked up once when the holder is created so that
 * binding can fill them without repeated findViewById calls.
 */
package com.obnefen.r10k.ggg

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R

class ExtendedWarrantyPriceItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var tvWarrantyPeriod: TextView = itemView.findViewById(R.id.warranty_period)
    var radioButton: RadioButton = itemView.findViewById(R.id.measure_radio)
    var priceDesc: TextView = itemView.findViewById(R.id.warranty_period_desc)
    var descPrice: LinearLayout = itemView.findViewById(R.id.descPrice)
    var itemDescription: LinearLayout = itemView.findViewById(R.id.itemDescription)

}
