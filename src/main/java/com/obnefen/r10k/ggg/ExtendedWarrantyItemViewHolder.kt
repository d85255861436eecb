/*
 * Holds the name and status TextViews of one warranty list row. Each is looked up once per
 * inflated row, so rebinding needs no further findViewById calls.
 */
package com.obnefen.r10k.ggg

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R

class ExtendedWarrantyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var tvPumpName: TextView
    var tvPumpStatus: TextView

    init {
        tvPumpName = itemView.findViewById<TextView>(R.id.pump_name)
        tvPumpStatus = itemView.findViewById<TextView>(R.id.pump_status)
    }
}
