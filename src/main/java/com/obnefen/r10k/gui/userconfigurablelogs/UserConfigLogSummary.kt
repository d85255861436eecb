/*
 * Shows one user-configured log as a summary page with a name label, a one-row list in a
 * RecyclerView, an on/off toggle and a delete button. The widget id picks the log's source: either
 * the current log already held by LogHelper, with its state read from the device, or the first
 * entry of LogHelper's config list, which then becomes the current log. The toggle and the delete
 * confirmation both act on LogHelper.currentLogData through LogHelper calls that report back
 * through GeniCallBack. The views and context are lateinit and set only in showAsRootWidget, so
 * that method must run before any handler or the dialog uses them.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10kButton
import com.obnefen.r10k.gui.io.IOEnumValues
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.ldm.geni.Class10DataObject

class UserConfigLogSummary(gc: GuiContext, name: String, id: Int, val nextDisability: NextDisability?) : GuiWidget(gc, name, id), IOEnumValues {

    /**
     * Set from the root view's context in showAsRootWidget; the dialog and string lookups use it.
     */
    private lateinit var context: Context
    private lateinit var gcd: UserConfigLogGuiContextDelegate
    private lateinit var recyclerView: RecyclerView
    private lateinit var toggle: ToggleButton
    private lateinit var btDeleteLog: R10kButton
    private lateinit var logNameView: TextView

    /**
     * Keeps the first UserConfigLogGuiContextDelegate found in gc.listDelegate and ignores any
     * later ones; the adapter receives it.
     */
    init {
        for (d in gc.listDelegate) {
            if (d is UserConfigLogGuiContextDelegate) {
                gcd = d
                break
            }
        }
    }

   override fun showAsRootWidget(root: ViewGroup) {
        context = root.context
        val view = inflateViewGroup(R.layout.user_configure_summary_log, root)
        recyclerView = view.findViewById(R.id.recyclerViewLog) as RecyclerView
        logNameView = view.findViewById(R.id.tvToggle) as TextView
        btDeleteLog = view.findViewById(R.id.bt_deleteLog) as R10kButton
        toggle = view.findViewById(R.id.log_on_off_switch) as ToggleButton

        // The adapter is given a list holding at most one log, so the page always shows a single
        // log.
        val adapter = LogDetailAdapter(context, gcd, gc)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

            // With id 2345678 the existing current log is shown and its enabled state is read from
            // the device. With id 23456789 the first config entry becomes the current log and its
            // stored isEnabled flag sets the toggle without a device read.
            if (id == 2345678) {
                // With no current log, the label, list and toggle keep their layout defaults.
                if (LogHelper.currentLogData!=null) {
                    logNameView.text = LogHelper.currentLogData!!.logName
                    val logByPage = ArrayList<LogData>()
                    logByPage.add(LogHelper.currentLogData!!)

                    adapter.setLogs(logByPage)

                    // The toggle is set only inside this callback, and success is not checked
                    // here; if no class 10 object is found, the toggle is left as it was.
                    LogHelper.readCurrentLog(object : GeniCallBack {
                    override fun onCompleted(success: Boolean) {

                        // Look up the log's channel config object (class 10, id 53) in the device state.
                        val dataLog: Class10DataObject? = geni_device.deviceState.findClass10DataObject(53, LogHelper.currentLogData!!.channelConfigSubID )

                        if (dataLog!=null) {

                                // The object is added and registered only when the current
                                // measurements have no value for the log's channel config URI, so
                                // a repeat read does not register it twice.
                                if (gc.currentMeasurements.getValue(LogHelper.currentLogData!!.channelConfigUri) == null) {
                                    geni_device.deviceState.addClass10DataObject(dataLog);
                                    LogHelper.registerMeasurement(dataLog);
                                }

                            // For example, a status byte of 0x03 has bit 0x02 set, so the log
                            // counts as enabled, while 0x01 gives disabled.
                            val logStatus : Int = dataLog.getUINT8(0)
                            LogHelper.currentLogData!!.isEnabled = (logStatus and 0x0002) != 0 // Enabled if bit 0x02 is set

                            toggle.isChecked =LogHelper.currentLogData!!.isEnabled
                        }
                    }
                })
                }
            } else if(id==23456789){
                // Replaces the current log, so the toggle and the delete dialog act on this entry.
                LogHelper.currentLogData = LogHelper.logConfigList[0]
                logNameView.text = LogHelper.logConfigList[0]!!.logName

                val logByPage =  ArrayList<LogData>()
                logByPage.add(LogHelper.logConfigList[0]!!)

                adapter.setLogs(logByPage)

                toggle.isChecked = LogHelper.currentLogData!!.isEnabled
            }

        btDeleteLog.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("deleteButtonClicked")
            logDeleteDialog()
        }

        // The ToggleButton has already flipped its checked state when this listener runs, so
        // isChecked is the state the user asked for.
        toggle.setOnClickListener {
            if (toggle.isChecked) TrackerUtils.getTrackerInstance().trackEvent(" userConfigLogToggleButtonEnable")
            else TrackerUtils.getTrackerInstance().trackEvent(" userConfigLogToggleButtonDisable")
            // Without a current log the toggle is restored and nothing is sent. A failed request
            // restores the toggle.
            val requested = toggle.isChecked
            val logData = LogHelper.currentLogData ?: run {
                toggle.isChecked = !requested
                return@setOnClickListener
            }
            LogHelper.enableDisableLog(requested, logData,
                    object : GeniCallBack {
                        override fun onCompleted(success: Boolean) {
                            // For example, switching on sends requested = true, and a failed
                            // request puts the toggle back to off.
                            if (!success) toggle.isChecked = !requested
                        }
                    })
        }

    }

    override fun getAppKind(): App {
        return App.REMOTE
    }
    /**
     * Sets the action bar title to the widget's name every time the widget gains focus.
     */
    override fun onGainingFocus() {
        super.onGainingFocus()
        gc.updateActionBarTitle(name)
    }

    /**
     * Every '@' in the description text is replaced by the shown log name, and the match is
     * case-sensitive. For example, a text of "Delete @?" and a name of "Log A" give "Delete Log
     * A?".
     */
    private fun logDeleteDialog() {
        var body = context.resources.getString(R.string.alert_description_delete_log)
        body = body.replace("@", logNameView.text.toString(), false)
        showDialog(R.string.alert_title_delete_log, body, R.string.general_cancel, R.string.actionbar_delete)
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps do not close it. Only the
     * close icon, Cancel or a successful delete closes it.
     */
    private fun showDialog(title: Int, disc: String, leftButnText: Int, rightButnText: Int) {
        TrackerUtils.getTrackerInstance().trackPage("deleteLogPopupShown")
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_image_with_two_button)
        val closebtn = dialog.findViewById<View>(R.id.r10k_dialog_dismiss) as ImageView
        val image = dialog.findViewById<View>(R.id.iv_pump) as ImageView
        val heading = dialog.findViewById<View>(R.id.tv_dialog_title) as TextView
        val description = dialog.findViewById<View>(R.id.r10k_dialog_des) as TextView
        val btCance = dialog.findViewById<View>(R.id.bt_cancel) as Button
        val btSumbit = dialog.findViewById<View>(R.id.bt_submit) as Button
        heading.text = context.resources.getString(title)
        description.text = disc
        description.setTypeface(null, Typeface.NORMAL)
        btCance.text = context.resources.getString(leftButnText)
        btSumbit.text = context.resources.getString(rightButnText)
        image.setImageResource(R.drawable.delete_icon)
        closebtn.setOnClickListener { dialog.dismiss() }
        btCance.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("cancelClicked")
            dialog.dismiss()
        }
        btSumbit.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("deleteButtonClicked")
            // The dialog closes and the widget finishes only when the callback reports success.
            LogHelper.deleteLog(LogHelper.currentLogData!!,object : GeniCallBack {
                override fun onCompleted(success: Boolean) {
                    if (success) {
                        dialog.dismiss()
                        gc.widgetFinished()
                    }
                }
            })
        }
        dialog.show()
    }
}
