/*
 * Holds the text views of one RecyclerView row, found at construction from the row type. A
 * "DIALOG" row fills featureID and featureDesc; any other type fills only description, so the
 * other fields stay null.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R

class MyViewHolder(itemView: View, type: String) : RecyclerView.ViewHolder(itemView) {
    var featureID: TextView? = null
    var featureDesc: TextView? = null
    var description: TextView? = null

    init {
        initView(type, itemView)
    }

    fun initView(type: String, itemView: View) {
        // The match is exact and case-sensitive, so "dialog" gets the list layout.
        if (type == "DIALOG") {
            initDialogView(itemView)
        } else {
            initListView(itemView)
        }
    }

    fun initDialogView(itemView: View) {
        featureID = itemView.findViewById<TextView>(R.id.featureid_title)
        featureDesc = itemView.findViewById<TextView>(R.id.featureid_desc)
    }

    fun initListView(itemView: View) {
        description = itemView.findViewById<TextView>(R.id.featureid_description)
    }
}
