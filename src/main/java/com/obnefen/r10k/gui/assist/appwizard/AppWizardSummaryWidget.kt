/*
 * Builds the last page of the application wizard, which lists the chosen setup as label and value
 * rows. showAsRootWidget inflates the layout and wires the reconfigure button back to the wizard.
 * It then passes summaryList to loadSummaryData, which fills the container. summaryList takes its
 * values from three places: the current measurements, the setpoint logic built from them, and the
 * pump-setup object shared with the earlier wizard steps. Some rows depend on choices that setup
 * object reports. A value missing from the measurements shows as an empty string.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic
import com.obnefen.r10k.ldm.impl.LdmUriImpl

/**
 * Manages the user interaction on the AppWizard - Finish Summary
 */
class AppWizardSummaryWidget(gc: GuiContext, name: String, id: Int, private val aps: AppWizardPumpSetupLogic) :
    AppWizardAbstractSummaryWidget(gc, name, id) {

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        val group = GuiWidget.inflateViewGroup(R.layout.appwizard_summary, root)
        val containerLayout: LinearLayout = group.findViewById(R.id.measure_widget_parent_layout)

        // Logs the click as a next event, then pops the current delegate before reopening the
        // wizard widget.
        group.findViewById<View>(R.id.appwizard_reconfigure).setOnClickListener {
            TrackerUtils.getTrackerInstance()
                .trackEventsWithParamKeyValue("nextClicked", "widgetName", "applicationWizard")
            gc.popDelegate()
            gc.gotoAppWizardWidget()
        }

        // summaryList is a computed getter, so each read builds a new map from the measurements of
        // that moment.
        val entryList: LinkedHashMap<String, String> = summaryList
        loadSummaryData(entryList, containerLayout)

        TrackerUtils.getTrackerInstance().trackPage("summaryShown")
    }

    override val summaryList: LinkedHashMap<String, String> get() {
        // A LinkedHashMap keeps rows in insertion order. If two labels resolve to the same text,
        // the later value replaces the earlier one but keeps the first position.
        val map = LinkedHashMap<String, String>()
        val values = gc.currentMeasurements
        val sl = SetpointLogic.create(gc.currentDevice, values)

        // Control mode
        var key = gc.getContext().getString(R.string.wn_Control_Mode)
        var value = getDisplayText(sl.controlMode.displayMeasurement)
        map.put(key, value)

        // Select first step
        key = gc.getContext().getString(aps.selectInputFirstStep)
        value = getMeasureData(values, aps.getSelectedFuncUrl())
        map.put(key, value)

        // Select source
        key = gc.getContext().getString(R.string.wn_Measured)
        value = getMeasureData(values, aps.getSelectedSourceUrl())
        map.put(key, value)

        // Select signal type
        val selectedSignalTypeUrl = aps.getSelectedSignalTypeUrl()
        // The signal-type row is added only when a signal type was selected; otherwise it is left
        // out.
        if(selectedSignalTypeUrl != null) {
            key = gc.getContext().getString(R.string.wn_SensorSignalType)
            value = getMeasureData(values, selectedSignalTypeUrl)
            map.put(key, value)
        }

        // Select sensor unit
        val selectedSignalUnitUrl = aps.getSelectedSignalUnitUrl()
        // The same rule applies to the sensor-unit row.
        if(selectedSignalUnitUrl != null) {
            key = gc.getContext().getString(R.string.wn_SensorUnit)
            value = getMeasureData(values, selectedSignalUnitUrl)
            map.put(key, value)
        }

        // Minimum
        key = gc.getContext().getString(R.string.wn_Minimum)
        value = getMeasureData(values, LdmUriImpl("/Inverter/MinimumSpeed"))
        map.put(key, value)

        // Maximum
        key = gc.getContext().getString(R.string.wn_Maximum)
        value = getMeasureData(values, LdmUriImpl("/Inverter/MaximumSpeed"))
        map.put(key, value)

        // Setpoint
        key = gc.getContext().getString(R.string.wn_Setpoint)
        value = getDisplayText(sl.getDisplayMeasurement_cur_val())
        map.put(key, value)

        // Controller rows need three things: controller setup follows the setpoint, a controller
        // widget exists, and flow-limit setup does not follow the setpoint. If the flow limit
        // follows the setpoint, no Kp or Ti rows appear even when the controller widget exists.
        if(aps.startControllerSetupAfterSetpoint() && gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLLER) != null) {
            if(!aps.startFlowLimitAfterSetpoint()) {
                // If the last configured widget is Controller, add entries to summary
                key = gc.getContext().getString(R.string.wn_Controller)
                // An empty value makes this row a header for the Kp and Ti rows below it.
                value = ""
                map.put(key, value)

                // Kp
                key = gc.getContext().getString(R.string.wn_kp)
                value = getMeasureData(values, LdmUriImpl("/PI_controller/k_p"))
                map.put(key, value)

                // Ti
                key = gc.getContext().getString(R.string.wn_ti)
                value = getMeasureData(values, LdmUriImpl("/PI_controller/t_i"))
                map.put(key, value)
            }
        }

        // Pumpname
        key = gc.getContext().getString(R.string.wn_Pumpname)
        value = getMeasureData(values, LdmUris.USER_STRING_1)
        map.put(key, value)

        return map
    }

    private fun getMeasureData(values: LdmValues, uri: LdmUri): String {
        // getMeasureOrNoData may return null for a URI with no measure, and that case becomes an
        // empty string.
        val measure = values.getMeasureOrNoData(uri)
        return if(measure != null) getDisplayText(measure.displayMeasurement) else ""
    }
}
