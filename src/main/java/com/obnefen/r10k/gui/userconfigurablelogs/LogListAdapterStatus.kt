/*
 * Lists status log entries in a RecyclerView, one log_row_item row each, showing the log name and
 * measurement type. setLogs swaps in the list and redraws all rows. Tapping a row stores its entry
 * in LogHelper.currentLogData and then enters UserConfigLogStatusSummary.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

/*
Status Log Main List Adapter
 */
class LogListAdapterStatus(private val context: Context, private val gc: GuiContext) :
    RecyclerView.Adapter<LogListAdapterStatus.LogViewHolder>() {

    private val mInflater: LayoutInflater
    /**
     * Empty until setLogs is called, so getItemCount starts at 0.
     */
    private var logList: ArrayList<LogData> = ArrayList()

    /*
    Status Log List ViewHolder
     */
    class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logName: TextView = itemView.findViewById(R.id.logName)
        val logDataType: TextView = itemView.findViewById(R.id.logDataType)
        val listLayout: LinearLayout = itemView.findViewById(R.id.listTitle)
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val itemView = mInflater.inflate(R.layout.log_row_item, parent, false)
        return LogViewHolder(itemView)
    }

    /**
     * When logName or measurementTypeValue is empty, the row's text for it is cleared.
     */
    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val mCurrent = logList[position]
        if (!TextUtils.isEmpty(mCurrent.logName)) {
            holder.logName.text = mCurrent.logName
        } else {
            // Cleared so that a recycled holder does not keep the previous entry's text.
            holder.logName.text = ""
        }
        if (!TextUtils.isEmpty(mCurrent.measurementTypeValue)) {
            holder.logDataType.text = mCurrent.measurementTypeValue
        } else {
            holder.logDataType.text = ""
        }
        // Replaced on each bind, so a tap always refers to the entry bound last.
        holder.listLayout.setOnClickListener {
            // use this to enter the next widget from within an onClickListener
            LogHelper.currentLogData = mCurrent
            gc?.enterGuiWidget(UserConfigLogStatusSummary(gc, "Summary", 210000))
        }
    }

    fun setLogs(words: List<LogData>) {
        // The cast needs an ArrayList at runtime; any other List implementation throws
        // ClassCastException. The caller's list is kept as is, not copied.
        logList = words as ArrayList<LogData>

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return logList.size
    }
}
