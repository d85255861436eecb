package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

/**
 * First screen of the user configurable logs: lists the logs set up on the pump, opens a log's
 * summary when one is tapped, and starts the set-up of a new log.
 */
class UserConfigLog1UI(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapterLog: LogListAdapter
    private lateinit var addLog: View
    private lateinit var context: Context

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        context = root.context
        TrackerUtils.getTrackerInstance().trackPage("userConfigLogListShown")
        gc.updateActionBarTitle(GuiWidget.mapStringKeyToString(context, widgetName2Key()))
        val layout = GuiWidget.inflateViewGroup(R.layout.user_configure_log_list, root)
        recyclerView = layout.findViewById(R.id.recyclerview)
        adapterLog = LogListAdapter(context, gc)
        recyclerView.adapter = adapterLog
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        addLog = layout.findViewById(R.id.bt_addLog)
        addLog.setOnClickListener { startNewLog() }
    }

    /**
     * Runs after the first showing and on each return to the list (a log set up or deleted meanwhile): the logs are
     * read again, which also tells a new log the channels in use.
     */
    override fun onGainingFocus() {
        super.onGainingFocus()
        // Clear the shared LogHelper state, so a log opened or set up earlier doesn't carry into
        // the next set-up.
        logDataRecycle()
        // Only the closing text row is shown until the logs are read.
        adapterLog.setLogs(ArrayList())
        // A new log needs a free log channel.
        addLog.visibility = if (LogHelper.isLogAvailable) View.VISIBLE else View.GONE
        if (LogHelper.getTotalAllocatedLog(gc.currentMeasurements) > 0) {
            readLogList()
        }
    }

    private fun readLogList() {
        LogHelper.readDataLogChannelsListDetails(object : GeniCallBack {
            override fun onCompleted(isSucess: Boolean) {
                adapterLog.setLogs(LogHelper.logConfigList)
            }
        })
    }

    /**
     * The log overview is read again before choosing: with no free samples left, the sample
     * management opens so samples can be taken from the other logs; otherwise the set-up of a new
     * log starts.
     */
    private fun startNewLog() {
        TrackerUtils.getTrackerInstance().trackEvent("addLogClicked")
        LogHelper.getUpdatedLogOverviewStatus(object : GeniCallBack {
            override fun onCompleted(success: Boolean) {
                if (!LogHelper.isLogAvailable) {
                    addLog.visibility = View.GONE
                    return
                }
                val category = if (LogHelper.isSpaceAvailable) "NewLog" else "NoSpace"
                gc.enterGuiWidget(UserConfigureWidget(gc, name, id, category))
            }
        })
    }

    private fun logDataRecycle() {
        // Set first so that later LogHelper calls use this widget's gc and context.
        LogHelper.setContext(gc, context)
        LogHelper.logName = ""
        LogHelper.sampleInterval = 0
        LogHelper.sampleSize = 0
        LogHelper.measurementType = 0
        LogHelper.sensorId = 0
        LogHelper.logIndexList = null
        LogHelper.currentLogData = null
    }
}
