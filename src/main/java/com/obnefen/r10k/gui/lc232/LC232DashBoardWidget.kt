/*
 * Dashboard widget that remembers the context of the root view it is shown in, and when a report
 * is built, refreshes the inherited availableIOTerminalGroups list and passes it to the report's
 * pump info.
 */
package com.obnefen.r10k.gui.lc232

import android.content.Context
import android.view.ViewGroup

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.SPDashboardWidget
import com.obnefen.r10k.report.Report

class LC232DashBoardWidget(
    gc: GuiContext, name: String, id: Int
) : SPDashboardWidget(gc, name, id) {
    private var lcReportHelper: LCReportHelper? = null
    private var mContext: Context? = null
    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        mContext = root.context
    }

    override fun addValuesToReport(report: Report, context: Context?, prefix: String?) {
        // The list is emptied before isCIOConfigured() runs, so nothing left over from an earlier
        // report is passed on unless that call adds it again.
        if (availableIOTerminalGroups != null) availableIOTerminalGroups.clear()
        isCIOConfigured()
        if (availableIOTerminalGroups != null) {
            val groupsSize = availableIOTerminalGroups.size
            for (group in 0 until groupsSize) {
                report.setAddToPumpInfo(availableIOTerminalGroups)
            }
        }
    }
}
