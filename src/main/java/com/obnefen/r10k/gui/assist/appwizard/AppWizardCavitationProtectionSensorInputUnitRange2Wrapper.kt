/*
 * Second cavitation protection step, which edits the unit and range of the input chosen in the
 * previous step. The editor is found by a widget id derived from that input. When that widget is a
 * measure widget, a sensor-type editor is built and configured from it, then wrapped in a
 * description widget with no text id. Next leads to a limit-exceeded step whose limit slot is
 * recorded in the shared setup logic.
 */
package com.obnefen.r10k.gui.assist.appwizard

import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.MeasureWidget
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupSensorSetupUnitAndRangeWrapper

class AppWizardCavitationProtectionSensorInputUnitRange2Wrapper(gc: GuiContext, name: String, id: Int, private val pumpSetupLogic: AppWizardPumpSetupLogic) : PumpSetupSensorSetupUnitAndRangeWrapper(gc, name, id, pumpSetupLogic) {
    private var widget: AppWizardDescriptionEditorWidget? = null
    override fun getWidget(): GuiWidget {
        if (editor == null && editorId != null) {
            widget = AppWizardDescriptionEditorWidget(gc, name, id, selectWidget(), 0)
        }
        return widget!!
    }

    private fun selectWidget(): EditorWidget {
        val guiWidget: GuiWidget? = gc.findWidgetOrNullById(editorId)
        if (guiWidget is MeasureWidget) {
            editor = AppWizardSensorTypeAndFunctionsWidget(gc, guiWidget.getName(), id, false, aps)
            configureEditor(guiWidget)
        }
        return editor
    }

    /**
     * Recomputed on each read from the stored input, so it always follows the latest selection.
     */
    private val editorId: GuiContext.WIDGET_ID?
        get() = PumpSetupSensorSetupUnitAndRangeWrapper.getWidgetId(editedInput)

    override fun getEditedInput(): Int {
        return aps.selectInputSecondStep
    }

    override fun getNextStep(): AppWizardProtectionLimitExceededWrapper {
        val protectionLimitExceededWrapper: AppWizardProtectionLimitExceededWrapper
        // The first call claims limit 1 and sets the shared flag. Any later call sharing the same
        // logic gets limit 2, for example a second protection set up in the same wizard run.
        protectionLimitExceededWrapper = if (pumpSetupLogic.isLimit1Used) {
            AppWizardProtectionLimitExceededWrapper(gc, name, id, pumpSetupLogic, GuiContext.WIDGET_ID.LIMIT_EXCEEDED_2)
        } else {
            pumpSetupLogic.isLimit1Used = true
            AppWizardProtectionLimitExceededWrapper(gc, name, id, pumpSetupLogic, GuiContext.WIDGET_ID.LIMIT_EXCEEDED_1)
        }
        return protectionLimitExceededWrapper
    }
}
