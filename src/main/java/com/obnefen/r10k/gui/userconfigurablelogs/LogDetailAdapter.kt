/*
 * Shows a list of LogData entries as detail rows in a RecyclerView, each with the log name,
 * measurement type, sample interval in seconds, sample count and the name again.
 * onCreateViewHolder inflates log_detail_item, and onBindViewHolder fills it from the entry at
 * that position. setLogs swaps in a new list and redraws every row. Tapping a row's title area
 * stores that row's entry in LogHelper.currentLogData and then starts UserConfigLog3Wrapper, so
 * the selection is in place before the next widget opens.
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

/*
Log Detail List Adapter
 */
class LogDetailAdapter(
    private val context: Context,
    private val gcd: UserConfigLogGuiContextDelegate,
    private val gc: GuiContext
) : RecyclerView.Adapter<LogDetailAdapter.LogViewHolder>() {

    private val mInflater: LayoutInflater
    /**
     * Starts empty, so getItemCount returns 0 until setLogs is called; the list is replaced as a
     * whole and never changed in place.
     */
    private var logList: List<LogData> = emptyList()

    /*
    Log Detail ViewHolder
     */
    class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logName: TextView = itemView.findViewById(R.id.logName)
        val measureType: TextView = itemView.findViewById(R.id.measureTypeValue)
        val sampleTime: TextView = itemView.findViewById(R.id.sampleTimeValue)
        val noOfSamples: TextView = itemView.findViewById(R.id.noOfSamplesValue)
        val logName1: TextView = itemView.findViewById(R.id.logName1Value)
        val listLayout: LinearLayout = itemView.findViewById(R.id.listTitle)
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val itemView = mInflater.inflate(R.layout.log_detail_item, parent, false)
        return LogViewHolder(itemView)
    }

    /**
     * When logName or measurementTypeValue is empty, the row's text for it is cleared.
     */
    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        // RecyclerView only passes positions below getItemCount, so this index is always within
        // logList.
        val mCurrent = logList[position]
        if (!TextUtils.isEmpty(mCurrent.logName)) {
            holder.logName.text = mCurrent.logName
        } else {
            // Holders are recycled, so the text must be cleared here; otherwise a row would keep
            // the name of the entry it showed before.
            holder.logName.text = ""
        }
        if (!TextUtils.isEmpty(mCurrent.measurementTypeValue)) {
            holder.measureType.text = mCurrent.measurementTypeValue
        } else {
            holder.measureType.text = ""
        }
        // For example, a sampleInterval of 10 shows as "10 sec", and a sampleSize of 200 shows as
        // "200 samples" on the next line.
        holder.sampleTime.text = mCurrent.sampleInterval.toString() + " sec"
        holder.noOfSamples.text = mCurrent.sampleSize.toString() + " samples"
        if (!TextUtils.isEmpty(mCurrent.logName)) {
            holder.logName1.text = mCurrent.logName
        } else {
            holder.logName1.text = ""
        }

        // A new listener is set on each bind and replaces the old one, so the closure always holds
        // this row's current entry.
        holder.listLayout.setOnClickListener {
            // use this to enter the next widget from within an onClickListener
            LogHelper.currentLogData = mCurrent
            gc?.startNextWidget(UserConfigLog3Wrapper(gc, "user_configurable_logs", 2522510))
        }
    }

    /**
     * Keeps the caller's list itself, since plain assignment does not copy it.
     */
    fun setLogs(words: List<LogData>) {
        logList = words
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return logList.size
    }
}
