package com.obnefen.r10k.gui.assist.appwizard

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.impl.LdmUriImpl

/**
 * Shared logic between application wizards sensor setups.
 */
class AppWizardPumpSetupLogic internal constructor(gc: GuiContext?) : AssistedPumpSetupLogic(gc) {

    var firstProtection: AppWizardProtection? = null

    var isLimit1Used = false

    var secondProtection: AppWizardProtection? = null

    var flow: ApplicationWizard? = null

    var isPrimarySelected = true

    var kpValue: Double? = null

    /**
     * Contains the protections relevant for the selected application.
     */
    var protections: List<AppWizardProtection>? = null
        set(protections) {
            // Assigning a new list clears every earlier choice, so a protection picked for another
            // application can't linger.
            field = protections
            isLimit1Used = false
            firstProtection = null
            secondProtection = null
        }

    fun getSelectedSourceUrl(): LdmUri {
        return getSourceUriFor(selectInputFirstStep)
    }

    fun getSelectedFuncUrl(): LdmUri {
        return getFunctionUriFor(selectInputFirstStep)
    }

    /**
     * Only analog inputs 1 to 3 have a signal type; any other selected input gives null.
     */
    fun getSelectedSignalTypeUrl(): LdmUri? {
        when (selectInputFirstStep) {
            R.string.wn_Analog_input_1 -> return LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Type")
            R.string.wn_Analog_input_2 -> return LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Type")
            R.string.wn_Analog_input_3 -> return LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Type")
            else -> return null
        }
    }

    /**
     * Same rule as the signal type: only analog inputs 1 to 3 have a unit, and any other input
     * gives null.
     */
    fun getSelectedSignalUnitUrl(): LdmUri? {
        when (selectInputFirstStep) {
            R.string.wn_Analog_input_1 -> return LdmUriImpl("/InputOutput/AnalogIO/Sensor1Unit")
            R.string.wn_Analog_input_2 -> return LdmUriImpl("/InputOutput/AnalogIO/Sensor2Unit")
            R.string.wn_Analog_input_3 -> return LdmUriImpl("/InputOutput/AnalogIO/Sensor3Unit")
            else -> return null
        }
    }

    /**
     * Makes a request for analog inputs sensor setup, based
     * on the selected analog input and measured parameter.
     *
     * @param selectedMeasuredParameter The measured parameter to be used.
     * @return The constructed request.
     */
    fun makeProtectionAnalogInputsRequest(selectedMeasuredParameter: LdmOptionValue): LdmRequestSet {
        val req = LdmRequestSet()

        // Set measured parameter
        req.setOption(getSourceUriFor(selectInputSecondStep), selectedMeasuredParameter)

        // Set the function of the selected analog input to "OtherFunction", if it exists.
        val inputPort = selectInputSecondStep
        val functionUri = getFunctionUriFor(inputPort)
        setOtherFunctionIfExist(req, functionUri)
        return req
    }

    private fun setOtherFunctionIfExist(req: LdmRequestSet, functionUri: LdmUri) {
        // Only set when the function has an "OtherFunction" option
        val otherFunction = LdmUtils.getOptionValueByName(gc.currentMeasurements, functionUri, "OtherFunction")
        // If the input has no "OtherFunction" option, its function is left unchanged in the
        // request.
        if (otherFunction != null) {
            req.setOption(functionUri, otherFunction)
        }
    }

    fun getAvailableProtections(): List<AppWizardProtection> {
        // Works on a copy, so removing an entry never changes protections. A null list gives an
        // empty result.
        val available: MutableList<AppWizardProtection>? = protections?.toMutableList()
        if (available != null)
            (available as MutableCollection<AppWizardProtection?>).remove(firstProtection)
        return available ?: emptyList()
    }


    /**
     * Prompts the user with a dialog asking if a second protection should be finished before
     * the sensor selection process is done.
     *
     * @param name The name passed on to the next wrapper.
     * @param id The id passed on to the next wrapper.
     * @return true if new dialog is visible, false if dialog was not needed.
     */
    fun showAdditionalProtectionDialog(name: String, id: Int): Boolean {
        // The page is tracked on every call, even when no dialog follows.
        TrackerUtils.getTrackerInstance().trackPage("additionalProtectionPopupShown")
        // The dialog is offered only while no second protection is set. Otherwise it returns false
        // and the caller must move on itself.
        if (secondProtection == null) {
            val dialog = gc.createDialog()
            dialog.setTitle(R.string.appwizard_protection_AdditionalProtection)
            dialog.setText(R.string.appwizard_protection_AdditionalProtection_Description)
            dialog.setYesButtonText(R.string.general_yes)
            dialog.setYesListener {
                // Yes reopens the protection step to pick a second protection.
                gc.startNextWidget(AppWizardProtectionWrapper(gc, name, id, this, false))

                TrackerUtils.getTrackerInstance().trackEvent("yesClicked")
            }
            dialog.setNoButtonText(R.string.general_no)
            dialog.setNoListener {
                // No skips straight to the summary.
                gc.startNextWidget(AppWizardSummaryWrapper(gc, name, id, this))

                TrackerUtils.getTrackerInstance().trackEvent("noClicked")
            }
            dialog.show()
            return true
        } else {
            return false
        }

    }

}
