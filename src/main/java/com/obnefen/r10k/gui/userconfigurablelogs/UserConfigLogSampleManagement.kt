/*
 * Lets the user split a fixed sample budget among configured logs, with one expandable group for
 * each entry in LogHelper.logConfigList. showAsRootWidget inflates the layout and stores the
 * currently allocated total twice: once as a fixed baseline and once as a running total. It then
 * sets up the stacked progress bar and the list. Each expanded group shows one seek-bar child
 * whose maximum comes from getAvailableSampleSize; releasing the bar stores a snapped value in
 * editedLogSampleSize, re-sums all logs with getTotalAllottedSizeTemp and redraws the bar through
 * setTotalConfigProgress. An editedLogSampleSize of -1 means the log still uses its original
 * sampleSize.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.io.IOEnumValues
import kotlin.math.abs

class UserConfigLogSampleManagement(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id), IOEnumValues {
    /**
     * MIN and STEP turn the snapped seek-bar value into a stored size as MIN + value * STEP; with
     * the defaults 0 and 1 the stored size equals the snapped value.
     */
    var MIN = 0
    /**
     * The outer list gets exactly one inner list in showAsRootWidget, so every group reports one
     * child; it is null until that method runs.
     */
    private var childData: MutableList<MutableList<String>>? = null
    private lateinit var context: Context
    private lateinit var expandableListView: ExpandableListView
    private var gcd: UserConfigLogGuiContextDelegate? = null
    private lateinit var infalter: LayoutInflater
    /**
     * -1 means no group has been expanded yet, so the first expansion collapses nothing.
     */
    private var lastExpandedPosition = -1
    private lateinit var listNotEmpty: RelativeLayout
    private var primmaryProgress = 0
    private lateinit var sampleConsumed: TextView
    /**
     * Running allocated total, replaced on every setTotalConfigProgress call;
     * getAvailableSampleSize reads it to cap each seek bar.
     */
    private var sampleManagementTotalTemp = 0
    /**
     * Baseline allocated total, set when the widget is shown and not changed afterwards here;
     * setTotalConfigProgress splits the bar around it.
     */
    private var sampleManagementTotalUsed = 0
    private lateinit var sampleTotal: TextView
    private var samplesTotal = 0
    private var secondaryProgress = 0
    var STEP = 1
    private lateinit var stackedProgressBar: StackedProgressBar
    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        context = root.context
        val logSampleMgmtViewGroup = inflateViewGroup(R.layout.user_configure_log_samplemgt, root)
        childData = ArrayList()
        val childs1: MutableList<String> = ArrayList()
        childs1.add(context.resources.getString(R.string.report_inspection))
        (childData as ArrayList<MutableList<String>>).add(childs1)
        infalter = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Both fields start equal, so the first setTotalConfigProgress call draws the whole total
        // as primary progress with a secondary of 0.
        sampleManagementTotalTemp = LogHelper.getTotalAllocatedSample(gc.currentMeasurements)
        sampleManagementTotalUsed = LogHelper.getTotalAllocatedSample(gc.currentMeasurements)
        listNotEmpty = logSampleMgmtViewGroup.findViewById(R.id.view_ListNotEmpty)
        sampleConsumed = logSampleMgmtViewGroup.findViewById(R.id.tv_sampleConsumed)
        sampleTotal = logSampleMgmtViewGroup.findViewById(R.id.tv_sampleTotal)
        sampleTotal.setText(LogHelper.getTotalSample(gc.currentMeasurements).toString() + " " + gc.context.getString(R.string.wn_total))
        stackedProgressBar = logSampleMgmtViewGroup.findViewById(R.id.stackedProgressSample)
        // The bar's maximum is the whole sample budget, so primary plus secondary shows how much
        // of it is allocated.
        stackedProgressBar.setMax(LogHelper.getTotalSample(gc.currentMeasurements))
        // This call writes to sampleConsumed and stackedProgressBar, so it must come after both
        // lookups; otherwise the lateinit access throws.
        setTotalConfigProgress(sampleManagementTotalTemp)
        expandableListView = logSampleMgmtViewGroup.findViewById(R.id.expandableListViewLog)
        // The default indicators are removed because getGroupView draws its own arrow.
        expandableListView.setGroupIndicator(null)
        expandableListView.setChildIndicator(null)
        expandableListView.setChildDivider(ContextCompat.getDrawable(context, R.color.go_background))
        expandableListView.setDivider(ContextCompat.getDrawable(context, R.color.go_merge_dashboard_list_item_color))
        expandableListView.setDividerHeight(2)
        // The adapter is attached only after childData and infalter are set, since its methods
        // dereference both.
        expandableListView.setAdapter(ExpandableListAdapter())
        // Keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener { groupPosition ->
            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                expandableListView.collapseGroup(lastExpandedPosition)
            }
            // A collapsed group's position stays stored, so collapsing it again later has no
            // visible effect.
            lastExpandedPosition = groupPosition
        }
    }

    /**
     * Example with a baseline of 300: a total of 450 keeps the primary bar at the baseline and shows
     * 150 as secondary. A total of 200 sets the primary bar to 200 and clears the secondary bar
     * with -1.
     */
    internal fun setTotalConfigProgress(totalSize: Int) {
        sampleConsumed.setText(totalSize.toString() + " " + gc.context.getString(R.string.wn_allocated))
        sampleManagementTotalTemp = totalSize
        // When the total exceeds the baseline, the primary value stays at the baseline.
        if (totalSize <= sampleManagementTotalUsed) {
            primmaryProgress = totalSize
        } else {
            primmaryProgress = sampleManagementTotalUsed
        }
        // At a total equal to the baseline the secondary becomes 0; below the baseline the field
        // keeps its old value, but the -1 branch below ignores it.
        if (totalSize >= sampleManagementTotalUsed) {
            secondaryProgress = abs(totalSize - sampleManagementTotalUsed)
        }
        stackedProgressBar.setProgress(primmaryProgress)
        if (totalSize < sampleManagementTotalUsed) {
            stackedProgressBar.setSecondaryProgress(-1)
        } else {
            stackedProgressBar.setSecondaryProgress(secondaryProgress)
        }
    }

    /**
     * For each log it adds the edited size, or sampleSize when the edit is -1. For example, one
     * unedited log of 100 plus one log of 200 edited to 250 gives 350; an empty list gives 0.
     */
    fun getTotalAllottedSizeTemp(): Int {
        val totalAllocatedSample = LogHelper.logConfigList.size
        var availableSize = 0
        for (i in 0 until totalAllocatedSample) {
            availableSize += if (LogHelper.logConfigList[i].editedLogSampleSize != -1) {
                LogHelper.logConfigList[i].editedLogSampleSize
            } else {
                LogHelper.logConfigList[i].sampleSize
            }
        }
        return availableSize
    }

    /**
     * The result equals the smaller of sampleMaxSize and totalSample - totalAllocated + logSize,
     * which is the unallocated remainder plus this log's own share. With a total of 1000, 800
     * allocated, a cap of 500 and a log of 100: 500 - 100 + 800 = 1200 > 1000, so the result is
     * 1000 - 800 + 100 = 300.
     */
    private fun getAvailableSampleSize(logSize: Int): Int {
        val totalSample: Int = LogHelper.getTotalSample(gc.currentMeasurements)
        val sampleMaxSize: Int = LogHelper.getSampleMaxSize(gc.currentMeasurements)
        val totalAllocated: Int = sampleManagementTotalTemp
        return if (sampleMaxSize - logSize + totalAllocated > totalSample) {
            totalSample - totalAllocated + logSize
        } else {
            LogHelper.getSampleMaxSize(gc.currentMeasurements)
        }
    }

    inner class ExpandableListAdapter : BaseExpandableListAdapter() {
        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            // groupPosition is ignored; the result is the whole inner string list at
            // childPosition.
            return childData!![childPosition]
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
            var holder: GroupViewHolder
            var convertView = convertView
            Log.e("LogValue:", childPosition.toString() + ":" + groupPosition + ":" + isLastChild)
            if (convertView == null) {
                convertView = infalter.inflate(R.layout.expandablelistview_child_log, null)
                holder = GroupViewHolder()
                holder.seekBarSample = convertView!!.findViewById(R.id.seekBarSample)
                holder.maxValue = convertView.findViewById(R.id.maxValue)
                convertView.tag = holder
                holder.seekBarSample!!.incrementProgressBy(50)
            } else {
                holder = convertView.tag as GroupViewHolder
            }
            // The seek bar's progress and maximum come from this group's log, and the edited size
            // takes precedence over the original.
            val logData = LogHelper.logConfigList[groupPosition]
            if (logData.editedLogSampleSize != -1) {
                val sampleSize = getAvailableSampleSize(logData.editedLogSampleSize)
                holder.seekBarSample!!.max = sampleSize
                holder.seekBarSample!!.progress = logData.editedLogSampleSize
                holder.maxValue!!.text = sampleSize.toString()
            } else {
                val sampleSize = getAvailableSampleSize(logData.sampleSize)
                holder.seekBarSample!!.max = sampleSize
                holder.seekBarSample!!.progress = logData.sampleSize
                holder.maxValue!!.text = sampleSize.toString()
            }
            holder.seekBarSample!!.tag = groupPosition
            // Each bind attaches a new listener that captures this groupPosition and holder, so a
            // recycled row writes to the log it was most recently bound to.
            holder.seekBarSample!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                var mProgressValue = 0
                var tempProgressValue = 0
                override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                    // Snap the progress to multiples of 50
                    mProgressValue = progressValue / 50
                    // Integer division drops the remainder: 173 / 50 = 3, and 3 * 50 = 150.
                    mProgressValue *= 50
                    tempProgressValue = mProgressValue
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Seeds the value with the current progress, so the value stored on release is
                    // defined even if no change callback follows.
                    tempProgressValue = seekBar.progress
                }
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The log is updated only on release, so dragging changes no totals until the
                    // touch ends.
                    LogHelper.logConfigList[groupPosition].editedLogSampleSize = MIN + tempProgressValue * STEP
                    val value: Int = LogHelper.logConfigList[groupPosition].editedLogSampleSize
                    holder.seekBarSample!!.progress = value
                    // The total is re-summed over all logs first, so notifyDataSetChanged then
                    // rebuilds the labels and seek-bar maxima against the new running total.
                    setTotalConfigProgress(getTotalAllottedSizeTemp())
                    notifyDataSetChanged()
                }
            })
            return convertView
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            // This is the size of the outer list, which is 1, so each group has one child.
            return childData!!.size
        }

        override fun getGroup(groupPosition: Int): Any {
            // Each group object is the log configuration entry at that position.
            return LogHelper.logConfigList[groupPosition]
        }

        override fun getGroupCount(): Int {
            return LogHelper.logConfigList.size
        }

        override fun getGroupId(groupPosition: Int): Long {
            // Ids are plain positions, which is consistent with hasStableIds returning false
            // below.
            return groupPosition.toLong()
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
            var holder: GroupViewHolder
            var convertView = convertView
            val data = LogHelper.logConfigList[groupPosition]
            if (convertView == null) {
                convertView = infalter.inflate(R.layout.expandablelistview_group_log, null)
                holder = GroupViewHolder()
                holder.tvLogName = convertView!!.findViewById(R.id.tVLogName)
                holder.tvLogSampleSize = convertView.findViewById(R.id.tVLogSampleSize)
                holder.arrow = convertView.findViewById(R.id.ivArrow)
                holder.arrow!!.setColorFilter(ContextCompat.getColor(context, R.color.white))
                convertView.tag = holder
            } else {
                holder = convertView.tag as GroupViewHolder
            }

            holder.tvLogName!!.text = data.logName
            // The label follows the same rule: -1 means it falls back to the original sampleSize.
            if (data.editedLogSampleSize != -1) {
                holder.tvLogSampleSize!!.text = data.editedLogSampleSize.toString()
            } else {
                holder.tvLogSampleSize!!.text = data.sampleSize.toString()
            }

            // The arrow image is reset on every bind, so recycled rows always match the current
            // expansion state.
            if (isExpanded) holder.arrow!!.setImageResource(R.drawable.up_arrow_log) else holder.arrow!!.setImageResource(R.drawable.down_arrow_log)
            convertView.tag = holder
            return convertView
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        /**
         * One holder type serves both row kinds; group rows fill only the name, size and arrow
         * fields, child rows only the seek bar and max label, and the rest stay null.
         */
        inner class GroupViewHolder {
            var tvLogName: TextView? = null
            var tvLogSampleSize: TextView? = null
            var arrow: ImageView? = null
            var seekBarSample: SeekBar? = null
            var maxValue: TextView? = null
        }
    }

    init {
        // The first delegate of this type wins and gcd stays null if there is none. The init block
        // comes after the property declarations, so the null initializer of gcd runs first and
        // does not overwrite the assignment.
        for (gcd in gc.getListDelegate()) {
            if (gcd is UserConfigLogGuiContextDelegate) {
                this.gcd = gcd
                break
            }
        }
    }
}
