package com.obnefen.r10k.gui.userconfigurablelogs

import android.view.ViewGroup
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

/**
 * This class represents the UI object for Summary Screen of User Configurable Logs
 */
class UserConfigLog6UI(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    /**
     * UI component objects
     */
    private lateinit var tvNameValue: TextView

    private lateinit var tvMeasurementValue: TextView

    private lateinit var tvActualLoggedSampleValue: TextView

    private lateinit var tvAllocatedNoOfSampleValue: TextView

    /**
     * The guiContext delegate of the user configurable log flow
     */
    private var gcd: UserConfigLogGuiContextDelegate? = null

    /**
     * Looks up the user configurable log delegate among the context's delegates
     */
    init {
        // Uses the first UserConfigLogGuiContextDelegate in the list; gcd stays null if the
        // context holds none.
        for (guiDelegate in gc.listDelegate) {
            if (guiDelegate is UserConfigLogGuiContextDelegate) {
                this.gcd = guiDelegate
                break
            }
        }

    }

    /**
     * To Set the App kind to remote
     * @return App.REMOTE
     */
    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    /**
     * Inflates the summary layout and fills it from the current log data,
     * or from the values entered in the previous steps when there is none.
     * Return: void
     */
    public override fun showAsRootWidget(root: ViewGroup) {
        // Tracked every time the summary is built, not each time it regains focus.
        TrackerUtils.getTrackerInstance().trackPage("userLogSummaryViewShown")
        /**
         * Initializing UI Objects with view
         */
        val aggregateView = GuiWidget.inflateViewGroup(R.layout.user_configure_summary, root)
        /**
         * Assigning the UI Objects
         */
        tvNameValue = aggregateView.findViewById(R.id.tvNameValue)
        tvMeasurementValue = aggregateView.findViewById(R.id.tvMeasurementValue)
        tvActualLoggedSampleValue = aggregateView.findViewById(R.id.tvActualLoggedSampleValue)
        tvAllocatedNoOfSampleValue = aggregateView.findViewById(R.id.tvAllocatedNoOfSampleValue)

        // Existing log data takes priority; otherwise the values gathered by LogHelper in the
        // earlier steps are shown.
        if(LogHelper.currentLogData != null) {
            tvNameValue.setText(LogHelper.currentLogData!!.logName)
            // The measurement label comes from the log's own source id and measurement type.
            tvMeasurementValue.setText(LogHelper.getMeasurementType(root.getContext(), LogHelper.currentLogData!!.sourceId, LogHelper.currentLogData!!.measurementType))
            tvActualLoggedSampleValue.setText(LogHelper.currentLogData!!.sampleInterval.toString())
            tvAllocatedNoOfSampleValue.setText(LogHelper.currentLogData!!.sampleSize.toString())
        }else{
            tvNameValue.setText(LogHelper.logName)
            // Without current log data, the sensor id chosen earlier in the flow is used as the
            // source.
            tvMeasurementValue.setText(LogHelper.getMeasurementType(root.getContext(), LogHelper.sensorId, LogHelper.measurementType))
            tvActualLoggedSampleValue.setText(LogHelper.sampleInterval.toString())
            tvAllocatedNoOfSampleValue.setText(LogHelper.sampleSize.toString())
        }


    }

    /**
     * Updating the title to Summary
     * Return: void
     */
    override fun onGainingFocus() {
        super.onGainingFocus()
        // The delegate sets the title from getTopTitle before calling onGainingFocus, so this
        // fixed title replaces it.
        gc.updateActionBarTitle("Summary")
    }

    /**
     * Back press is not consumed here
     */
    override fun onBackPressed(): Boolean {
        // Returning false leaves back handling to the caller.
        return false
    }

}
