/*
 * A wizard step that shows the unit-and-range editor for either the first or the second sensor
 * input, built on the pump-setup wrapper. The isFirstSensor flag picks which input aps reports as
 * edited, and so which widget ID is looked up; it goes inverted to the base class and to the
 * editor. getWidget builds the editor on demand and wraps it in a description widget that gets
 * boiler-feed text only for that flow. getNextStep leads to choosing another input when more than
 * one sensor is selected and this is the first step, and otherwise to the setpoint explanation.
 */
package com.obnefen.r10k.gui.assist.appwizard

import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.MeasureWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupSensorSetupUnitAndRangeWrapper

class AppWizardSensorSetupUnitAndRange1Wrapper : PumpSetupSensorSetupUnitAndRangeWrapper {
    private var widget: AppWizardDescriptionEditorWidget? = null
    private val isFirstSensor: Boolean
    private val pumpSetupLogic: AppWizardPumpSetupLogic

    /**
     * Shorthand for the first-sensor step, delegating with isFirstSensor = true.
     */
    constructor(gc: GuiContext, name: String, id: Int, pumpSetupLogic: AppWizardPumpSetupLogic) : this(gc, name, id, true, pumpSetupLogic)

    /**
     * The base class receives !isFirstSensor, so a first-sensor step passes false.
     */
    constructor(gc: GuiContext, name: String, id: Int, isFirstSensor: Boolean, pumpSetupLogic: AppWizardPumpSetupLogic) : super(gc, name, id, pumpSetupLogic, !isFirstSensor) {
        this.isFirstSensor = isFirstSensor
        this.pumpSetupLogic = pumpSetupLogic
    }

    override fun getWidget(): GuiWidget? {
        // The wrapper is rebuilt only while the base editor is unset and the edited input maps to
        // a widget ID; in every other case the stored widget is returned.
        if (editor == null && editorId != null) {
            // Identity comparison against the BOILER_FEED constant; other flows pass 0 in place of
            // a description resource.
            if (pumpSetupLogic.flow === ApplicationWizard.BOILER_FEED) {
                widget = AppWizardDescriptionEditorWidget(gc, name, id, selectWidget(), R.string.appwizard_boilerfeed_analoginput_description)
            } else {
                widget = AppWizardDescriptionEditorWidget(gc, name, id, selectWidget(), 0)
            }
        }
        return widget!!
    }

    private fun selectWidget(): EditorWidget {
        // Only a MeasureWidget found under editorId replaces editor; any other result leaves the
        // previous editor in place, and that editor is returned.
        val baseWidget = gc.findWidgetOrNullById(editorId)
        if (baseWidget is MeasureWidget) {
            val widget = baseWidget
            // Assigning the base class's editor field makes later getWidget calls skip rebuilding.
            editor = AppWizardSensorTypeAndFunctionsWidget(gc, widget.name, id, !isFirstSensor, aps)
            configureEditor(widget)
        }
        return editor
    }

    /**
     * Recomputed on every read, because editedInput follows the current selection in aps.
     */
    private val editorId: GuiContext.WIDGET_ID?
        get() = PumpSetupSensorSetupUnitAndRangeWrapper.getWidgetId(editedInput)

    override fun getEditedInput(): Int {
        return if (isFirstSensor) aps.selectInputFirstStep else aps.selectInputSecondStep
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        // Example: with 2 sensors, the first-sensor step leads back to input selection, passing
        // false. The second step, or any step with a single sensor, goes to the setpoint
        // explanation.
        return if (aps.selectedNumberOfSensors > 1 && isFirstSensor) {
            AppWizardSensorSetupChooseInput1Wrapper(gc, name, id, aps as AppWizardPumpSetupLogic, false)
        } else {
            AppWizardExplainSetpointWrapper(gc, name, id, aps as AppWizardPumpSetupLogic)
        }
    }
}
