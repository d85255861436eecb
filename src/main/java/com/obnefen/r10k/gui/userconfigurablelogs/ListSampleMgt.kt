/*
 * RecyclerView adapter for user-configured logs. setLogs replaces the list and rebinds every row.
 * Each row shows the log's name and its measurement-type text. Tapping a row stores that log in
 * LogHelper.currentLogData and then starts the summary widget, so the current log is set before
 * that widget is built.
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

class ListSampleMgt(private val context: Context, private val gcd: UserConfigLogGuiContextDelegate, private val gc: GuiContext) : RecyclerView.Adapter<ListSampleMgt.LogViewHolder>()  {

    private val mInflater = LayoutInflater.from(context)
    /**
     * Empty until setLogs is called, so the item count starts at 0.
     */
    private var logList = listOf<LogData>()

    class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logName: TextView = itemView.findViewById(R.id.logName)
        val logDataType: TextView = itemView.findViewById(R.id.logDataType)
        val listLayout: LinearLayout = itemView.findViewById(R.id.listTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val itemView = mInflater.inflate(R.layout.log_row_item, parent, false)
        return LogViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val log = logList[position]
        // A null or empty name leaves whatever text the row's view already shows; the data-type
        // text follows the same rule.
        if (!TextUtils.isEmpty(log.logName)) {
            holder.logName.text = log.logName
        }
        if(!TextUtils.isEmpty(log.measurementTypeValue)){
            holder.logDataType.text = log.measurementTypeValue
        }

        // The listener is replaced on every bind and captures this position's log, not a position
        // index.
        holder.listLayout.setOnClickListener {
            if (gc != null) {
                LogHelper.currentLogData = log
                // The summary wrapper always gets the name "Summary" and a fixed id.
                gc.startNextWidget(UserConfigLogSummaryWrapper(gc, "Summary", 23456789))
            }
        }
    }

    /**
     * The given list is stored by reference, not copied; notifyDataSetChanged redraws all rows
     * rather than only the changed ones.
     */
    fun setLogs(words: List<LogData>) {
        logList = words
        notifyDataSetChanged()
    }


    override fun getItemCount() = logList.size
}
