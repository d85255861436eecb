/*
 * Binds a list of pump details to RecyclerView rows, each showing a name, a type and an icon that
 * asks the callback to wink the pump at that row's position. Rows come from one inflated layout.
 * Touches on the icon go to the callback, then go on as a click.
 */
package com.obnefen.r10k.gui.assist.multipump

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R

class MultiPumpSelectionAdapter(
    var callback: WinkCallback,
    private var multiPumpListData: List<MultiPumpDetails>
) : RecyclerView.Adapter<MultiPumpSelectionAdapter.MultiPumpSelectionHolder>() {

    private var mInflater: LayoutInflater? = null
    private var winkCallback:WinkCallback? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiPumpSelectionHolder {
        mInflater = parent.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View =mInflater!!.inflate(R.layout.recyclerview_multipump_selection, parent, false)
        return MultiPumpSelectionHolder(view)
    }

    override fun onBindViewHolder(holder: MultiPumpSelectionHolder, position: Int) {
        val data = multiPumpListData[position]
        // The touch listeners read this field at touch time, not bind time, so every row uses
        // whichever callback the latest bind copied in.
        winkCallback=callback
        holder.pumpName.text = data.pumpName
        holder.pumpType.text = data.pumpType
        // Runs for each motion event of a touch rather than once per tap, and passes the position
        // captured when the row was bound.
        holder.pumpImageView.setOnTouchListener{ view, motionEvent ->

            winkCallback!!.onWinkRequested(position)
            view?.performClick()
            // Returning false leaves the event unconsumed, so the image view's own touch handling
            // still runs.
            return@setOnTouchListener false
        }
    }

    /**
     * Only swaps the list reference and sends no change notification, so visible rows change only
     * once the adapter is refreshed elsewhere.
     */
    fun setListDetails(items: List<MultiPumpDetails>) {
        multiPumpListData = items

    }

    override fun getItemCount(): Int {
        return multiPumpListData.size
    }

    class MultiPumpSelectionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pumpName: TextView = view.findViewById(R.id.pump_name)
        val pumpType: TextView = view.findViewById(R.id.pump_type)
        val pumpImageView: ImageView = view.findViewById(R.id.pumpWinkIcon)

    }
}
