/*
 * Wizard step for the PI controller, which wraps the existing controller editor in a description
 * widget. Boiler feed flows also get a description text. getPreconfigureRequest returns preset
 * proportional gain and integral time values for boiler feed and wash-and-clean flows, and nothing
 * for other flows. Pressing next applies the editor's value, and the wizard continues to the pump
 * name step.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class AppWizardControllerWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: AppWizardPumpSetupLogic?) : AssistWidgetAbstraction(gc, name, id) {
    private var widget: AppWizardDescriptionEditorWidget? = null
    override fun getWidget(): GuiWidget {
        // Built once and cached, so the flow at first display decides whether the description is
        // shown.
        if (widget == null) {
            widget = descriptionEditorWidget
        }
        return widget as GuiWidget
    }

    private val descriptionEditorWidget: AppWizardDescriptionEditorWidget
        get() {
            // Select description or just the editor depending on the ApplicationWizard type.
            val editorWidget: EditorWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLLER) as EditorWidget
            // Other flows pass 0 instead of a string resource for the description.
            return if (aps?.flow == ApplicationWizard.BOILER_FEED) AppWizardDescriptionEditorWidget(gc, name, id, editorWidget, R.string.appwizard_boilerfeed_controller_description) else AppWizardDescriptionEditorWidget(gc, name, id, editorWidget, 0)
        }

    override fun getPreconfigureRequest(): LdmRequestSet? {
        // Example: boiler feed gives k_p 10.0 and t_i 0.0, and wash and clean gives 0.2 and 0.4.
        // Any other flow, or a null setup logic (flow compares as null), returns null.
        if (aps?.flow == ApplicationWizard.BOILER_FEED || aps?.flow == ApplicationWizard.WASH_N_CLEAN) {
            val kpUri: LdmUri = LdmUriImpl("/PI_controller/k_p")
            val tiUri: LdmUri = LdmUriImpl("/PI_controller/t_i")
            val requestSet = LdmRequestSet()
            if (aps?.flow == ApplicationWizard.BOILER_FEED) {
                requestSet.setScaled(kpUri, 10.0)
                requestSet.setScaled(tiUri, 0.0)
                return requestSet
            } else {
                requestSet.setScaled(kpUri, 0.2)
                requestSet.setScaled(tiUri, 0.4)
                return requestSet
            }
        }
        return null
    }

    override fun onNextClicked(): Boolean {
        // If getWidget has not run, nothing is applied, but the step still returns true.
        widget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AppWizardPumpNameWrapper {
        return AppWizardPumpNameWrapper(gc, name, id, aps)
    }

    override fun isHeaderVisible(): Boolean {
        return false
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.wn_Controller
    }
}
