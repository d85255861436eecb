/*
 * Shows the step that asks the user to disconnect existing cables before the PC tool is used, then
 * writes the PC tool configuration enable value to the device. Pressing next calls
 * setConfiguration(1), which builds an LdmRequestSet and sends it through the GuiContext. Once
 * delivery is reported, a non-cancelable notice dialog opens, and its OK button leads to the
 * dashboard. Back finishes the widget without sending anything.
 */
package com.obnefen.r10k.gui.mixit.firmware

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class PCToolDisconnectCable(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    private var context: Context? = null
    private lateinit var btnBack: View
    private lateinit var btnNext: View
    private lateinit var txtPcToolDesc: TextView
    private lateinit var txtHeaderTitle: TextView


    override fun getAppKind(): App {
        return App.REMOTE
    }


    /**
     * The lateinit view fields are assigned only here, so nothing may read them before this method
     * has run.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup?) {

        val root = inflateViewGroup(R.layout.pc_tool_bg_firmware_update, rootLayout)
        TrackerUtils.getTrackerInstance().trackPage("disconnectExistingCablesShown")
        btnBack = root.findViewById<View>(R.id.left_button_area)
        btnNext = root.findViewById<View>(R.id.right_button_area)
        txtPcToolDesc = root.findViewById<View>(R.id.txt_pc_tool_desc) as TextView
        txtHeaderTitle = root.findViewById<View>(R.id.header_title) as TextView
        txtHeaderTitle.setText(R.string.wn_disconnect_cable_pc_tool_title)
        txtPcToolDesc.setText(R.string.wn_disconnect_cable)
        btnBack.setOnClickListener(View.OnClickListener {

            gc.widgetFinished()

        })
        // Sends the value 1, which setConfiguration turns into 1.0f for setLdmRequest.
        btnNext.setOnClickListener(View.OnClickListener { setConfiguration(1) })

        super.showAsRootWidget(root)

    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }

    override fun getTopTitle(context: Context?): String {
        return context!!.getString(R.string.wn_Firmware)
    }

    /**
     * Because the dialog is not cancelable, back presses and outside touches leave it open, so OK
     * is the only way out and it goes to the dashboard.
     */
    private fun importNoticeDialog(context: Context) {
        TrackerUtils.getTrackerInstance().trackPage("importantNoticeAlertShown")
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.alert_important_notice_pc_tool)
        val window = dialog.window
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val btnOk = dialog.findViewById<View>(R.id.btn_general_ok) as Button
        btnOk.setOnClickListener(View.OnClickListener {

            dialog.dismiss()
            TrackerUtils.getTrackerInstance().trackEvent("okClicked")
            gc.gotoDashboardWidget()

        })
        dialog.show()
    }

    /**
     * The map is passed to getParentUris and setLdmRequest for the same URI. Each of its string
     * keys then becomes an LdmUriImpl entry in the request set, paired with its value.
     */
    fun setConfiguration(value: Int) {

        val setMap = HashMap<String, GeniClass10ValueType>()

        getParentUris(LdmUris.MIXIT_PC_TOOL_CONFIGURATION_ENABLE, setMap)
        setLdmRequest(LdmUris.MIXIT_PC_TOOL_CONFIGURATION_ENABLE, setMap, value.toFloat())
        val rs = LdmRequestSet()
        for ((key, value1) in setMap) {
            rs.setObject(LdmUriImpl(key), value1)
        }
        rs.setNoPiggyBackPoll(true)

        // Only delivered is overridden, so the notice dialog appears only after delivery is
        // reported. The dialog is built on gc.context.
        gc.sendRequestSet(rs, object : GuiContext.RequestSetStatusAdapter() {
            override fun delivered() {
                importNoticeDialog(gc.context)


            }
        })
    }
}
