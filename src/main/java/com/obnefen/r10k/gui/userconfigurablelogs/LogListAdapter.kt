/*
 * Shows the log entries plus one trailing text row in a RecyclerView. setLogs copies the given
 * entries into a new list and adds a blank LogData marked TYPE_TWO, so the list always ends with
 * that text row. getItemViewType reads each entry's own itemType, onCreateViewHolder picks the
 * layout from it, and onBindViewHolder sends the holder to initLayoutOne or initLayoutTwo by the
 * type it was built for. Tapping a log row stores its entry in LogHelper.currentLogData and then
 * enters UserConfigureWidget.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.text.TextUtils
import android.util.Log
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
Main Log List Adapter
 */
class LogListAdapter(private val context: Context, private val gc: GuiContext) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Value 0, and never reassigned in this class; any entry passed in with itemType 0 is also
     * bound as a text row.
     */
    private var TYPE_TWO: Int = 0
    private val TYPE_ONE = 1
    private val mInflater: LayoutInflater
    /**
     * Empty until setLogs runs; after that it always holds at least the appended text item.
     */
    private var logList: ArrayList<LogData> = ArrayList()

    /*
    Main Log List ViewHolder
     */
    class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logName: TextView = itemView.findViewById(R.id.logName)
        val logDataType: TextView = itemView.findViewById(R.id.logDataType)
        val listLayout: LinearLayout = itemView.findViewById(R.id.listTitle)
    }
    /*
    Text view
     */
    class LogViewHolderEmptyText(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val toDoLog: TextView = itemView.findViewById(R.id.tv_TotolLog)
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Every viewType other than TYPE_ONE gets the text layout, so an itemType other than 0 or
        // 1 is inflated as text but left unbound by onBindViewHolder.
        if (viewType == TYPE_ONE) {
            val itemView = mInflater.inflate(R.layout.log_row_item, parent, false)
            holder = LogViewHolder(itemView)
        } else {
            val itemView = mInflater.inflate(R.layout.log_row_item_text, parent, false)
            holder = LogViewHolderEmptyText(itemView)
        }
        return holder
    }

    /*
    The types of views
     */
    override fun getItemViewType(position: Int): Int {
        // The type comes from the data, not the position; with two logs the list holds three
        // items, and position 2 is the appended TYPE_TWO entry.
        val itemType = logList[position]
        return itemType.itemType
    }

    /*
    Main Log List
     */
    private fun initLayoutOne(holder: LogViewHolder, pos: Int) {
        val mCurrent = logList[pos]
        if (!TextUtils.isEmpty(mCurrent.logName)) {
            holder.logName.text = mCurrent.logName
        } else {
            // Cleared because holders are recycled, so no stale name from an earlier row stays
            // visible.
            holder.logName.text = ""
        }
        if (!TextUtils.isEmpty(mCurrent.measurementTypeValue)) {
            holder.logDataType.text = mCurrent.measurementTypeValue
        } else {
            holder.logDataType.text = ""
        }

        // Set again on each bind, so the closure holds this position's entry.
        holder.listLayout.setOnClickListener {
            // use this to enter the next widget from within an onClickListener
            LogHelper.currentLogData = mCurrent
            gc?.enterGuiWidget(UserConfigureWidget(gc, "Summary", 2345678, "NoLogs"))
        }
    }

    /*
    Empty text there is no value
     */
    private fun initLayoutTwo(holder: LogViewHolderEmptyText, pos: Int) {
        val mCurrent = holder.toDoLog
        // The text is a fixed string resource and does not depend on the entry; pos is only
        // logged.
        mCurrent.text = gc?.context?.getString(R.string.wn_log_description)
        Log.d("Item Type", pos.toString())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType is the type the holder was created with, which is what makes each cast
        // match its layout.
        if (holder.itemViewType == TYPE_ONE) {
            initLayoutOne(holder as LogViewHolder, position)
        } else if (holder.itemViewType == TYPE_TWO) {
            initLayoutTwo(holder as LogViewHolderEmptyText, position)
        }
    }

    /**
     * Builds a fresh list, so the appended item never lands in the caller's list; two entries give
     * three items, and an empty list gives just the text row.
     */
    fun setLogs(words: ArrayList<LogData>) {
        val newData = LogData()
        newData.itemType = TYPE_TWO

        logList = ArrayList()
        logList.addAll(words)
        logList.add(newData)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return logList.size
    }
}
