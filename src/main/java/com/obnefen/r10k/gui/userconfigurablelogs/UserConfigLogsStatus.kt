/*
 * Shows the status list of log configurations in the remote app. When the widget is shown as root,
 * it sets the title, inflates the layout and wires the RecyclerView to a LogListAdapterStatus. It
 * then clears the per-log fields kept in the shared LogHelper. Only if some log allocation exists
 * does it request the log channel details. LogHelper is shared state here: this widget resets its
 * fields first and later reads its logConfigList in the read callback.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class UserConfigLogsStatus(gc: GuiContext, name: String, id: Int) :
    GuiWidget(gc, name, id) {

    /**
     * These lateinit fields are set only in showAsRootWidget, so reading them before the widget is
     * shown throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerViewStatus: RecyclerView
    private lateinit var adapterLog: LogListAdapterStatus
    private lateinit var context: Context

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        // The context must be stored before the adapter is built and before logDataRecycle runs,
        // because both of them use it.
        context = root.context
        gc.updateActionBarTitle(GuiWidget.mapStringKeyToString(context, widgetName2Key()))
        val layout = GuiWidget.inflateViewGroup(R.layout.user_configure_log_list_status, root)
        recyclerViewStatus = layout.findViewById(R.id.recyclerviewStatus)
        adapterLog = LogListAdapterStatus(context, gc)
        recyclerViewStatus.adapter = adapterLog
        recyclerViewStatus.layoutManager = LinearLayoutManager(context)
        recyclerViewStatus.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // The shared LogHelper fields are cleared before the read starts, so values left by an
        // earlier log selection do not carry over.
        logDataRecycle()
        val totalAllocation = LogHelper.getTotalAllocatedLog(gc.currentMeasurements)
        // When the total allocation is zero or negative, no read is made and the adapter keeps its
        // starting contents.
        if (totalAllocation > 0) {
            readLogList()
        }

    }

    private fun readLogList() {
        LogHelper.readDataLogChannelsListDetails(object : GeniCallBack {
            override fun onCompleted(isSucess: Boolean) {
                // An empty result is retried every 2 seconds whatever isSucess says, with no
                // limit, while the list is shown, until at least one log config arrives.
                if (LogHelper.logConfigList.size > 0) {
                    adapterLog.setLogs(LogHelper.logConfigList)
                } else {
                    // The same RecyclerView is captured so the delayed check tests it; once the
                    // view is detached, the retry chain stops.
                    val view = recyclerViewStatus
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (view.isAttachedToWindow) {
                            readLogList()
                        }
                    }, 2000)
                }
            }
        })
    }

    /**
     * Calls setContext(gc, context) with the current widget's objects. It then zeroes or empties
     * the name, interval, size, type, sensor, index list and current log data.
     */
    private fun logDataRecycle() {
        LogHelper.setContext(gc, context)
        LogHelper.logName = ""
        LogHelper.sampleInterval = 0
        LogHelper.sampleSize = 0
        LogHelper.measurementType = 0
        LogHelper.sensorId = 0
        LogHelper.logIndexList = null
        if (LogHelper.currentLogData != null) {
            LogHelper.currentLogData = null
        }
    }
}
