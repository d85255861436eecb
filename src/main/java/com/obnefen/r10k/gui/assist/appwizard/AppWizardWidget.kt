/*
 * Starts the application wizard. Each constructor creates one pump-setup object bound to the
 * chosen flow, and the second can also set a kp value. When the page is shown, it starts the
 * instruction widget with that same setup object, which the later wizard steps share.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.ViewGroup
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistContext

class AppWizardWidget : AppWizardAbstractWidget, AssistContext {

    val flow: ApplicationWizard

    private val aps: AppWizardPumpSetupLogic

    constructor(gc: GuiContext?, name: String?, id: Int, flow: ApplicationWizard) : super(gc, name, id) {
        this.flow = flow

        aps = AppWizardPumpSetupLogic(gc)
        aps.flow = flow
    }

    constructor(gc: GuiContext?, name: String?, id: Int, flow: ApplicationWizard, kpValue: Double) : this(gc, name, id, flow) {
        // The delegating constructor runs first, so aps exists before kpValue is set on it.
        aps.kpValue = kpValue
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)

        startNext(AppWizardInstructionWidget(gc, name, id, aps))

        TrackerUtils.getTrackerInstance().trackPage("appWizardWidget")
    }
}
