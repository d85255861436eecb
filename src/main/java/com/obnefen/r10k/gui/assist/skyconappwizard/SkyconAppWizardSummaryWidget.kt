/*
 * Shows the wizard's summary screen as an ordered list of labels and values, and can preset a
 * control mode taken from its XML parameters. summaryList walks the assist widget stack and adds
 * each selection step's title and chosen option, plus each explain step's top title, as rows with
 * empty values. It then adds the current control mode and, when showSetpoint is set, a setpoint
 * text. The setpoint comes from the duty point when the device uses it as the setpoint, and from
 * SetpointLogic otherwise. addParam must receive "controlmode" before getPreConfigRequest can
 * build a request.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.os.Handler
import android.view.ViewGroup
import android.widget.LinearLayout

import com.soldarel.go.R
import com.obnefen.r10k.geni.GeniUnitTable
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.ModeSelectWidget
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.appwizard.AppWizardAbstractSummaryWidget
import com.obnefen.r10k.gui.mode.ControlModeGridWidget
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.LdmValue
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic
import com.obnefen.r10k.ldm.impl.UnitConversion

/**
 * Widget Class for setup summary.
 */
class SkyconAppWizardSummaryWidget @JvmOverloads constructor(
        gc: GuiContext, name: String, id: Int,
        private val showSetpoint: Boolean = false
) : AppWizardAbstractSummaryWidget(gc, name, id) {

    /**
     * Stays null unless an XML parameter named exactly "controlmode" is given, and then
     * getPreConfigRequest returns null.
     */
    private var controlMode: String? = null

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        val summaryWidgetFrame = GuiWidget.inflateViewGroup(R.layout.mixit_appwizard_summary, root).findViewById<LinearLayout>(R.id.measure_widget_parent_layout)
        // The Handler binds to the calling thread's looper, and summaryList is evaluated inside
        // the lambda, so the data is read 500 ms after the layout is shown.
        Handler().postDelayed({ loadSummaryData(summaryList, summaryWidgetFrame) }, 500)
    }

    //a list of options selected during configurations
    override val summaryList: LinkedHashMap<String, String> get() {
        // Insertion order sets the row order, and a repeated key overwrites its value but keeps
        // its first position.
        val selectedValuesList = LinkedHashMap<String, String>()

        // If the delegate is not an AssistGuiContextDelegate, only the control mode and setpoint
        // rows are produced.
        val widgets: List<AssistWidgetAbstraction> = (gc.delegate as? AssistGuiContextDelegate)?.widgetStack ?: emptyList()
        for (widget in widgets) {
            when (widget) {
                is AppWizardSelectionOptionsWrapper -> {
                    // An empty value makes the entry a label-only row.
                    selectedValuesList[widget.widgetTitleString(gc.context.resources)] = ""
                    widget.getSelectedOptionName()?.let {
                        selectedValuesList[it] = ""
                    }
                }
                is AppWizardExplainControlModeWrapper -> {
                    widget.getTopTitle()?.let {
                        selectedValuesList[it] = ""
                    }
                }
            }
        }

        val measurements = gc.getCurrentMeasurements()

        val device = gc.getCurrentDevice()
        val setpointLogic: SetpointLogic = SetpointLogic.create(device, measurements)

        // Include the control mode and, if requested, the set point.
        var controlModeKey: String = gc.context.getString(R.string.wn_Control_Mode)
        // Both rows are always added after the stack entries, so they appear last unless a stack
        // entry already used the same key.
        var value = getDisplayText(setpointLogic.controlMode.displayMeasurement)
        selectedValuesList[controlModeKey] = value
        if (showSetpoint) {
            value = getSetpoint(measurements)
            controlModeKey = gc.context.getString(R.string.wn_Setpoint)
            selectedValuesList[controlModeKey] = value
        }

        return selectedValuesList
    }

    /**
     * Takes the duty-point path only when the duty-point check passes and both the calculator
     * input and output are GeniClass10ValueType47; any other case falls back to SetpointLogic.
     */
    private fun getSetpoint(measurements: LdmValues): String {
        var setPointText: String?

        if (LdmUtils.checkDutyPointAsSetpoint(gc)) {
            // Duty point is used as setpoint - display the current duty point as the setpoint:
            val value: LdmValue? = gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_SETPOINTCALCULATORINPUT)
            if (value is GeniClass10ValueType47) {
                // This path reads fresh measurements from gc rather than the measurements
                // argument.
                val valueOutput: LdmValue? = gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_SETPOINTCALCULATOROUTPUT)
                if (valueOutput is GeniClass10ValueType47) {
                    val displayValue: DisplayMeasurement = getConValue(valueOutput.q_duty_point_user)
                    // The text is the converted value and its display unit joined by one space.
                    setPointText = displayValue.displayValue() + " " + displayValue.displayUnit()
                    return setPointText
                }
            }
        }

        val device = gc.getCurrentDevice()
        // A second SetpointLogic is built here because this method only receives the measurements.
        val setpointLogic: SetpointLogic = SetpointLogic.create(device, measurements)
        // Include the set point.
        val measureSetpoint = setpointLogic.getDisplayMeasurement_cur_val()
        setPointText = getDisplayText(measureSetpoint)
        return setPointText
    }

    /**
     * Converts a raw duty-point value from the unit at UNIT_INDEX_H into the device's preferred
     * unit, using the UNIT_FAMILY measure, which may be null.
     */
    private fun getConValue(value: Double): DisplayMeasurement {
        val unitFamilyMeasure: LdmMeasure? = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY)
        val displayMeasurement: DisplayMeasurement = UnitConversion.makeDisplayMeasurementUsingPreferredUnit(
                gc.getCurrentDevice(),
                GeniUnitTable.getLdmMeasureUnit(UNIT_INDEX_H),
                value, 1, unitFamilyMeasure)
        return displayMeasurement
    }

    override fun addParam(nameAttr: String?, valueAttr: String?) {
        super.addParam(nameAttr, valueAttr)

        if (nameAttr == "controlmode") {
            controlMode = valueAttr
        }
    }

    /**
     * Make preConfigRequest for setting the control mode if a control mode parameter is given.
     */
    fun getPreConfigRequest(): LdmRequestSet? {
        // Returns null when the CONTROLMODE widget is missing or not a grid, or when no mode's
        // optionValue equals the parameter.
        var result: LdmRequestSet? = null
        if (controlMode != null) {
            // find standard control mode
            val guiWidget: GuiWidget? = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE)
            val controlModeGridWidget: ControlModeGridWidget? = guiWidget as? ControlModeGridWidget
            val modes: List<ModeSelectWidget.Mode>? = controlModeGridWidget?.getControlModes(gc.context)
            val controlMode2: ModeSelectWidget.Mode? = if (controlModeGridWidget!=null && modes!=null)
                modes.firstOrNull {
                    it.optionValue == controlMode }
            else null

            if (controlModeGridWidget != null && controlMode2 != null) {
                val controlModeRequest = controlModeGridWidget.getControlModeRequest(controlMode2.cmd)
                // Lists the reference, mode and limit values to refresh after the control mode
                // request is applied.
                controlModeRequest.setRefreshInfo(
                        LdmUris.SYS_REF, LdmUris.REF_NORM, LdmUris.REF_ACT, LdmUris.REF_HAND,
                        LdmUris.OPERATINGMODE, LdmUris.CONTROLMODE,
                        LdmUris.Q_MAX_LIMIT, LdmUris.Q_MAX_GENERAL, LdmUris.F_LOWER, LdmUris.F_UPPER,
                        LdmUris.F_MIN, LdmUris.F_MAX, LdmUris.R_MIN_ABS, LdmUris.R_MAX_ABS, LdmUris.REF_REM, LdmUris.REF_IR
                )
                result = controlModeRequest
            }
        }

        return result
    }

    companion object {
        private const val UNIT_INDEX_H = 25
    }
}
