/*
 * Holds the choices made in the multistage initial setup assist and turns them into device option
 * values, data point URIs and display text. The selected mode drives three getters that each
 * return an option value for the measured parameter, the sensor function and the sensor unit, or
 * null when no mode is set. The fixed URIs name the sensor 1 data points and the stop mode point.
 * getMeasureData reads one value from a measurement snapshot and passes it to getDisplayText,
 * which turns no-data, invalid and other-option measurements into the undefined string.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import com.soldarel.go.R
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistStep
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class MultistageInitialSetupLogic(gc: GuiContext?) :
    AssistedPumpSetupLogic(gc) {
    /**
     * All three option getters switch on this value, so a null mode makes each of them return
     * null.
     */
    var mode: MgeMultistageMode? = null
    var applicationTypeOption: Double? = null
    var stopPumpOption: String? = null
    var configureMultiPump: Boolean = false
    /**
     * The summary screen's reconfigure button copies mode into this field before it unwinds the
     * assist back to its first step.
     */
    var previouslySelectedMode: MgeMultistageMode? = null

    /**
     * For example, ConstantTemperature yields the option "RemoteMediumTemperature1" with number
     * 84.
     */
    val measuredParam: LdmOptionValue?
        get() {
            var measuredParam: LdmOptionValue? = null
            when (mode) {
                MgeMultistageMode.ConstantPressure -> measuredParam =
                    LdmOptionValue("PumpOutletPressure", 2)

                MgeMultistageMode.ConstantTemperature -> measuredParam =
                    LdmOptionValue("RemoteMediumTemperature1", 84)

                MgeMultistageMode.ConstantCurve -> measuredParam =
                    LdmOptionValue("OtherSensor", 120)

                else -> {}
            }
            return measuredParam
        }

    /**
     * ConstantPressure and ConstantTemperature return the same FeedbackSensor option, and only
     * ConstantCurve returns a different one.
     */
    val functionParam: LdmOptionValue?
        get() {
            var functionParam: LdmOptionValue? = null
            when (mode) {
                MgeMultistageMode.ConstantPressure -> functionParam =
                    LdmOptionValue("FeedbackSensor", 1)

                MgeMultistageMode.ConstantTemperature -> functionParam =
                    LdmOptionValue("FeedbackSensor", 1)

                MgeMultistageMode.ConstantCurve -> functionParam =
                    LdmOptionValue("ReferenceInfluence", 2)

                else -> {}
            }
            return functionParam
        }

    val sensorUnitParam: LdmOptionValue?
        get() {
            var sensorUnitParam: LdmOptionValue? = null
            when (mode) {
                MgeMultistageMode.ConstantPressure -> sensorUnitParam =
                    LdmOptionValue("bar", 0)

                MgeMultistageMode.ConstantTemperature -> sensorUnitParam =
                    LdmOptionValue("oC", 10)

                MgeMultistageMode.ConstantCurve -> sensorUnitParam =
                    LdmOptionValue("%", 12)

                else -> {}
            }
            return sensorUnitParam
        }

    /**
     * The input is compared with localized resource strings, so the match depends on the current
     * locale, and any other text returns null.
     */
    fun getStopPumpParam(selectedOption: String): LdmOptionValue? {
        if (selectedOption == gc.context.resources.getString(R.string.ov_ref_att_liniear_stop)) {
            return LdmOptionValue("ref_att_liniear_stop", 2)
        } else if (selectedOption == gc.context.resources.getString(R.string.ov_ref_att_liniear)) {
            return LdmOptionValue("ref_att_liniear", 1)
        }
        return null
    }

    /**
     * Only "-0.5" gives Cooling. "0.5" and every unmatched string, including an empty one, give
     * Heating.
     */
    fun getKpApplicationType(selectedOption: String): MultistageOptionSelectionScreen.ApplicationTypeOptions {
        if (selectedOption == "0.5")
            return MultistageOptionSelectionScreen.ApplicationTypeOptions.Heating
        else if (selectedOption == "-0.5")
            return MultistageOptionSelectionScreen.ApplicationTypeOptions.Cooling
        return MultistageOptionSelectionScreen.ApplicationTypeOptions.Heating
    }

    /**
     * The input is matched against literal strings. Any text other than "Linear function" gives
     * Yes.
     */
    fun getStopPumpOptionType(selectedOption: String): MultistageOptionSelectionScreen.StopPumpOptions {
        if (selectedOption == "Linear with Stop")
            return MultistageOptionSelectionScreen.StopPumpOptions.Yes
        else if (selectedOption == "Linear function")
            return MultistageOptionSelectionScreen.StopPumpOptions.No
        return MultistageOptionSelectionScreen.StopPumpOptions.Yes
    }

    val selectedSourceUrl: LdmUri
        get() = LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Source")

    val selectedFuncUrl: LdmUri
        get() = LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Func")



    val selectedSignalTypeUrl: LdmUri
        get() = LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Type")

    val selectedSignalUnitUrl: LdmUri
        get() = LdmUriImpl("/InputOutput/AnalogIO/Sensor1Unit")

    val stopPumpUrl: LdmUri
        get() = LdmUriImpl("/Pump/ref_att_mode")

    /**
     * A null lookup result gives the undefined string. Otherwise the value is formatted by
     * getDisplayText.
     */
    fun getMeasureData(measurements: LdmValues, uri: LdmUri): String {
        val measurement = measurements.getMeasureOrNoData(uri)
        val given: String
        if (measurement != null) {
            val dm =
                measurement.displayMeasurement
            // Only T_I is forced to one fraction digit. The setting changes the display
            // measurement object before it is formatted.
            if (uri == LdmUris.T_I) {
                dm.setFractionDigits(1)
            }
            given = getDisplayText(dm)
        } else {
            given = gc.context.getString(R.string.general_number_undefined)
        }
        return given
    }

    fun getDisplayText(dm: DisplayMeasurement?): String {
        val context = gc.context
        if (dm == null) {
            return context.getString(R.string.general_number_undefined)
        }

        // Sentinel and no-data cases are checked first. Option values are then mapped to text, and
        // anything else becomes the value plus its mapped unit. For example, a value of "3.5"
        // whose unit maps to "bar" gives "3.5 bar", and a value with an empty mapped unit gives
        // just "3.5" with no trailing space.
        var given: String
        if (dm == DisplayMeasurement.OTHER_OPTION_DISPLAYMEASUREMENT) {
            given = context.getString(R.string.general_number_undefined)
        } else if (dm is DisplayMeasurement.DisplayMeasurementNoData) {
            given = context.getString(R.string.general_number_undefined)
        } else if (dm == DisplayMeasurement.INVALID_DISPLAYMEASUREMENT) {
            given = context.getString(R.string.general_number_undefined)
        } else if (dm.isOptionValue) {
            given = AssistStep.mapOptionValueToString(context, dm.stringValueOrNull)
        } else {
            val displayUnit = AssistStep.mapUnitString(context, dm.displayUnit())
            if (displayUnit.isNotEmpty()) {
                given = dm.displayValue() + " " + displayUnit
            } else {
                given = dm.displayValue()
            }
        }
        return given
    }
}
