/*
 * Shows the RS485 port preparation step of the PC tool firmware flow on the shared
 * pc_tool_bg_firmware_update layout and sets only its header title. Next enters
 * PCToolDisconnectCable with this widget's name and id, and back finishes the widget. The action
 * bar is cleared, and the top title comes from the firmware string.
 */
package com.obnefen.r10k.gui.mixit.firmware

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class PreparingRS485PortWidget(gc: GuiContext, name: String, id: Int) :
    GuiWidget(gc, name, id) {
    private lateinit var btnBack: View
    private lateinit var btnNext: View
    private lateinit var txtHeaderTitle: TextView
    private var context: Context? = null

    override fun getAppKind(): App {
        return App.REMOTE
    }


    override fun showAsRootWidget(rootLayout: ViewGroup?) {

        val root = inflateViewGroup(R.layout.pc_tool_bg_firmware_update, rootLayout)
        context = root.context

        TrackerUtils.getTrackerInstance().trackPage("preparingRS485PortShown")
        btnBack = root.findViewById<View>(R.id.left_button_area)
        btnNext = root.findViewById<View>(R.id.right_button_area)
        txtHeaderTitle = root.findViewById<View>(R.id.header_title) as TextView
        txtHeaderTitle.setText(R.string.wn_preparing_pc_tool_title)
        btnBack.setOnClickListener(View.OnClickListener {

            gc.widgetFinished()

        })
        // The next step is built with this widget's name and id.
        btnNext.setOnClickListener(View.OnClickListener {
            gc.enterGuiWidget(PCToolDisconnectCable(gc, name, id))
        })
        super.showAsRootWidget(root)

    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {

        defBar.clear()
        return defBar
    }

    /**
     * The caller must pass a non-null context, since a null one throws NullPointerException at the
     * non-null assertion.
     */
    override fun getTopTitle(context: Context?): String {
        return context!!.getString(R.string.wn_Firmware)
    }

}
