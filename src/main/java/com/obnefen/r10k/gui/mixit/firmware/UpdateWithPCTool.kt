/*
 * Opens the PC tool firmware update path. On entry it shows a non-cancelable dialog that explains
 * the update. Proceed dismisses the dialog and enters PreparingRS485PortWidget, from which the
 * flow continues to PCToolDisconnectCable. Cancel only dismisses it. Each button press is logged
 * as a tracker event, and the dialog's appearance is logged as a page.
 */
package com.obnefen.r10k.gui.mixit.firmware

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class UpdateWithPCTool(gc: GuiContext, name: String, id: Int) :
    GuiWidget(gc, "FirmwareWithPcTool", id) {
    private var root: ViewGroup? = null
    private var context: Context? = null
    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }
    /**
     * Opens the dialog on gc.context and returns true; this class inflates no layout of its own.
     */
    override fun overrideEnterwidget(): Boolean {
        firmwareDialog(gc.context)
        return true
    }

    private fun firmwareDialog(context: Context) {
        TrackerUtils.getTrackerInstance().trackPage("updateFirmwareAlertShown")
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With cancel disabled, back presses and outside touches leave the dialog open, so one of
        // its two buttons must be pressed.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.update_with_pctool)
        val window = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val txtFirmwareTxt: TextView? = dialog.findViewById<View>(R.id.txt_firmware_msg1) as TextView
        // The message resource is parsed as HTML in compact mode so its markup shows as styled
        // text; this Html.fromHtml overload needs API 24 or later.
        txtFirmwareTxt!!.text =
            Html.fromHtml(context.getString(R.string.wn_Firmware_message1), Html.FROM_HTML_MODE_COMPACT)
        val btnOk = dialog.findViewById<View>(R.id.btn_proceed_setup) as Button
        val btnCancel = dialog.findViewById<View>(R.id.btn_cancel_setup) as Button
        btnOk.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("proceedClicked")
            dialog.dismiss()
            gc.enterGuiWidget(PreparingRS485PortWidget(gc, name, id))
        }
        // Cancel closes the dialog without entering any widget.
        btnCancel.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("cancelClicked")
         dialog.dismiss()

        }
        dialog.show()
    }
}
