/*
 * Routes the user onward based on the category string when the widget is shown. "NoSpace" starts
 * sample management and "NoLogs" starts the summary screen under the name "Summary". Any other
 * value continues to UserConfigLog2Wrapper through startNext.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.view.ViewGroup
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.ldm.LdmValues

class UserConfigureWidget(gc: GuiContext, name: String, id: Int, private val category: String) :
    AbstractUserConfigLogWidget(gc, name, id) {


    override fun getAppKind(): App {
        return App.REMOTE
    }


    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        // The comparisons are exact and case-sensitive, so "nospace" falls through to the default
        // branch.
        if (category == "NoSpace") {
            gc.startNextWidget(
                UserConfigLogSampleManagementWrapper(gc, name, id)
            )
        } else if (category == "NoLogs") {
            gc.startNextWidget(
                UserConfigLogSummaryWrapper(gc, "Summary", id)
            )
        } else {
            startNext(
                UserConfigLog2Wrapper(gc, name, id)
            )
        }
    }

    override fun valueNotificationAsListItem(measurements: LdmValues) {
        showLockIcon(isLockCellHelpId)
    }

    override fun isEnterWidget(): Boolean {
        return true
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        // Clears the default bar and returns it, so this widget shows no action-bar items.
        defBar.clear()
        return defBar
    }
}
