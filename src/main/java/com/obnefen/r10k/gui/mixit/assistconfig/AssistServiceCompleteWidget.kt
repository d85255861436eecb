/*
 * Shows the final step of the assisted MixIT service configuration and reports whether it worked.
 * When it becomes the root widget, showAsRootWidget inflates its layout, finds the shared
 * navigation bar and header, shows a spinner with in-progress text and hides the navigation
 * buttons. It then schedules an alarm-code read after 7 s and a check after 10 s. The check picks
 * SUCCESS or FAILURE, and updateStatusView swaps the spinner for an icon and relabels the done
 * button. The click listener branches on that label, and the focus callbacks set the shared
 * handler's isCurrentActivity flag, which gates updateStatusView.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup

/**
 * Class used to show the success/Failure status of the service ConfigJob
 * It has the event handlers for the button click and refreshes the
 * Alarm code to check the success/failure of config job.
 */
class AssistServiceCompleteWidget(gc: GuiContext, name: String, id: Int,
                                  private val INextDisable: NextDisability?) : GuiWidget(gc, name, id) {
    /**
     * These two are found through the root view, not the inflated group, because they sit in the
     * shared navigation bar and header. Later methods use them with !!, so they must be assigned
     * before those methods run.
     */
    private var mRootSecurityNavigation: ViewGroup? = null
    private var mRootSecurityHeader: ViewGroup? = null
    /**
     * Assigned in showAsRootWidget; using any lateinit view before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mProgressLoader: ProgressBar
    private lateinit var imgSuccessorFailure: ImageView
    private lateinit var mTxtUpdateMessage: TextView
    private lateinit var context: Context

    enum class StatusType {
        SUCCESS, FAILURE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)

        context = rootLayout.context
        val grp = GuiWidget.inflateViewGroup(R.layout.mixit_manual_service_complete, rootLayout)
        TrackerUtils.getTrackerInstance().trackPage("assistedConfigurationShown")

        // The lookup starts from rootView so it reaches views outside this widget's own layout.
        mRootSecurityNavigation = this.rootLayoutGroup.rootView
                .findViewById<View>(R.id.security_navigation_bar) as ViewGroup?
        mRootSecurityHeader = this.rootLayoutGroup.rootView.findViewById<View>(R.id.security_header) as ViewGroup?

        mTxtUpdateMessage = grp.findViewById(R.id.successMessage)
        imgSuccessorFailure = grp.findViewById(R.id.img_confirm)
        mProgressLoader = grp.findViewById(R.id.img_progress_loading)

        // This must run after the views above are assigned, because it uses them and then starts
        // the delayed alarm check.
        writingSerialProductConfig()

        // The listener is attached now, but the done button stays hidden until updateStatusView
        // shows it and gives it one of the two labels the listener checks.
        onClickEvent()

    }

    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        // Adds the service-type parent URI to the group this root widget asks for.
        valueGroup.addChild(LdmUris.MIXIT_SERVICE_TYPE_PARENT)
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    /**
     * Method is used to update the progress view .
     */
    private fun writingSerialProductConfig() {
        // While the result is pending, only the spinner is visible; updateStatusView reverses
        // these two visibilities.
        visibilityViewUpdate(imgSuccessorFailure, View.GONE)
        visibilityViewUpdate(mProgressLoader, View.VISIBLE)

        mTxtUpdateMessage.setText(R.string.assistedConfig_inProgress_text)

        (mRootSecurityHeader!!.findViewById<View>(R.id.header_title) as TextView).setText(R.string.assistedConfig_completed_title)

        // Both navigation buttons are hidden so the user can't move on before the check finishes.
        mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_goright).visibility = View.GONE
        mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_done).visibility = View.GONE

        refreshAlarmCodeValue()
    }

    /**
     * Method is used to View Update with different view(s) .
     */
    fun visibilityViewUpdate(viewUpdate: View, status: Int) {
        viewUpdate.visibility = status
    }

    /**
     * Method is used to update status view with success or Failure, while this widget is the current one.
     *
     * @param status SUCCESS if alarm 25 is cleared, FAILURE otherwise
     */
    fun updateStatusView(status: StatusType) {
        // The delayed check can fire after another widget has taken focus; this flag then blocks
        // every change to the views.
        if (!AssistConfigurationHandler.instance.isCurrentActivity) {
            return
        }

        visibilityViewUpdate(mProgressLoader, View.GONE)
        visibilityViewUpdate(imgSuccessorFailure, View.VISIBLE)

        if (status == StatusType.SUCCESS) {
            imgSuccessorFailure.setImageResource(R.drawable.status_ok)
            val successMessage = gc.context.getString(R.string.mixit_manual_valve_service_completed)
            // Newlines in the resource string become <br/> tags so the line breaks survive
            // setHTML.
            setHTML(mTxtUpdateMessage, successMessage.replace("\n", "<br/>"))
            (mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_done) as TextView).setText(R.string.assist_multipumpsetup_success_button)
        } else if (status == StatusType.FAILURE) {
            imgSuccessorFailure.setImageResource(R.drawable.error)
            val errorMessage = gc.context.getString(R.string.mixit_manual_valve_service_err_msg)
            setHTML(mTxtUpdateMessage, errorMessage.replace("\n", "<br/>"))
            (mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_done) as TextView).setText(R.string.general_reconfigure)
            (mRootSecurityHeader!!.findViewById<View>(R.id.header_title) as TextView).setText(R.string.assistedConfig_error_title)
        }

        // Both outcomes leave only the done button visible, with a label that onClickEvent checks.
        mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_goright).visibility = View.GONE
        mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_done).visibility = View.VISIBLE

        (mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_done) as TextView).setTypeface(null, Typeface.BOLD)
        (mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_done) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0, 0, 0, 0)

    }

    /**
     * Method is used to handle the click events.
     */
    private fun onClickEvent() {
        val btnDone = mRootSecurityNavigation!!.findViewById<View>(R.id.security_button_done) as TextView
        btnDone.setOnClickListener {
            // The action depends on the button's current text compared with the resource strings.
            // A label that matches neither string does nothing.
            if (btnDone.text.toString() == gc.context.getString(R.string.assist_multipumpsetup_success_button)) {
                if (AssistConfigurationHandler.instance.fromScreen) {
                    gc.gobacktoSettings()
                } else {
                    gc.gotoDashboardWidget()
                }
            } else if (btnDone.text.toString() == gc.context.getString(R.string.general_reconfigure)) {
                // isReturn is set before widgetFinished, and onGainingFocus clears it again when
                // this widget gets focus.
                AssistConfigurationHandler.instance.isReturn = true
                gc.widgetFinished()
            }
        }
    }

    /**
     * Method used to read the Genibus alarm code after 7 seconds and to check
     * whether alarm 25 has been cleared after 10 seconds.
     */
    private fun refreshAlarmCodeValue() {
        // Each delay uses its own no-argument Handler, bound to the calling thread's Looper. The
        // read is posted at 7000 ms and the check at 10000 ms, so the value has 3 s to reach
        // currentMeasurements.
        Handler().postDelayed({
            gc.readGeniClass10(88, 25, null)
        }, 7000)
        Handler().postDelayed({
            alarm25ClearedORnot()
        }, 10000)
    }

    /**
     * Method is used to check the genibus alarm code: if alarm 25 is cleared then the updateStatusView (SUCCESS) is called
     * else the updateStatusView (FAILURE) is called.
     */
    private fun alarm25ClearedORnot() {
        if (isAlarm25Cleared()) {
            updateStatusView(StatusType.SUCCESS)
        } else {
            updateStatusView(StatusType.FAILURE)
        }
    }

    private fun isAlarm25Cleared(): Boolean {
        // A missing measure or value gives null, and null != 25 is true, so no reading counts as
        // cleared. Only a scaled value that converts to 25 returns false.
        return gc.currentMeasurements.getMeasure(LdmUris.ALARM_CODE)?.scaledValue?.toInt() != 25
    }

    override fun onLoosingFocus() {
        super.onLoosingFocus()
        // Losing focus makes updateStatusView ignore any result that arrives afterwards.
        AssistConfigurationHandler.instance.isCurrentActivity = false
    }

    override fun onGainingFocus() {
        super.onGainingFocus()
        AssistConfigurationHandler.instance.isReturn = false
        // Regaining focus clears the reconfigure flag and lets status updates reach the views
        // again.
        AssistConfigurationHandler.instance.isCurrentActivity = true
    }


    /**
     * Returns a new list holding the service-type parent URI and the alarm-code URI.
     */
    protected fun refreshURI(): MutableList<LdmUri> {
        val uriList: MutableList<LdmUri> = ArrayList()
        uriList.add(LdmUris.MIXIT_SERVICE_TYPE_PARENT)
        uriList.add(LdmUris.ALARM_CODE)
        return uriList
    }

    override fun onBackPressed(): Boolean {
        return false
    }

}
