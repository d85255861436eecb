/*
 * Wizard step for digital input 2. It preconfigures the input's function to the dry-running option
 * and lets the user confirm it in the existing digital input 2 editor. The editor is looked up
 * once and cached. Pressing next applies its value and continues to a signal relay step, passing
 * true as the last argument.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class AppWizardDI2Wrapper constructor(gc: GuiContext?, name: String?, id: Int, val aps: AppWizardPumpSetupLogic?) : AssistWidgetAbstraction(gc, name, id) {
    private var _widget: EditorWidget? = null
    override fun getWidget(): GuiWidget? {
        if (_widget == null) {
            _widget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.DIGITAL_INPUT_2) as EditorWidget?
        }
        return _widget
    }

    /**
     * A new request set is built on each call and holds a single option write to the input's
     * function.
     */
    override fun getPreconfigureRequest(): LdmRequestSet? {
        val d2uri: LdmUri = LdmUriImpl("/InputOutput/Digital_IO/DigitalInput2/Function")
        val requestSet = LdmRequestSet()
        requestSet.setOption(d2uri, LdmOptionValue("DryRunning", 10))
        return requestSet
    }

    override fun onNextClicked(): Boolean {
        // A no-op if the editor was never looked up or was not found.
        _widget?.handleOkClicked()
        return true
    }

    override fun getNextStep(): AppWizardSignalRelayWrapper {
        return AppWizardSignalRelayWrapper(gc, name, id, aps, true)
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return R.string.wn_Digital_input_2
    }
}
