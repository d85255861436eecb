/*
 * Assist step around MultistageOptionSelectionScreen that supplies the screen, a mode-dependent
 * title and next step, and sends the selection to the device on Next. onNextClicked reads the
 * values that the screen stored on aps, so a selection must have been made first.
 * ConstantTemperature continues to the setpoint step and ConstantCurve to the summary.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUris

class MultistageOptionSelectionWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : AssistWidgetAbstraction(gc, name, id) {
    override fun getWidget(): GuiWidget {
        return MultistageOptionSelectionScreen(gc, name, id, aps)
    }

    fun startNextWidget() {
        gc!!.startNextWidget(nextStep)
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        // Any mode other than the two handled gives 0.
        var id = 0
        when (aps.mode) {
            MgeMultistageMode.ConstantTemperature -> {
                id = R.string.select_your_application
            }
            MgeMultistageMode.ConstantCurve -> {
                id = R.string.constant_curve_stop_pump_title
            }
            else -> {}
        }
        return id
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        // Stays null for any mode other than ConstantTemperature and ConstantCurve.
        var wrapper: AssistWidgetAbstraction? = null
        when (aps.mode) {
            MgeMultistageMode.ConstantTemperature -> wrapper = MultistageSetPointWrapper(gc, name, id, aps)
            MgeMultistageMode.ConstantCurve -> wrapper = MultistageInitialSummaryWrapper(gc, name, id, aps)
            else -> {}
        }
        return wrapper
    }

    override fun onNextClicked(): Boolean {
        val set = LdmRequestSet()
        if (aps.mode === MgeMultistageMode.ConstantTemperature) {
            // Sends K_P as +0.5 or -0.5 together with a fixed T_I of 20.0; the !! throws if no
            // option was stored.
            set.setScaled(LdmUris.K_P, aps.applicationTypeOption!!)
            set.setScaled(LdmUris.T_I, 20.0)
        } else if (aps.mode === MgeMultistageMode.ConstantCurve) {
            // Converts the stored stop-pump text back to the device parameter for stopPumpUrl.
            set.setOption(aps.stopPumpUrl, aps.getStopPumpParam(aps.stopPumpOption!!))
        }
        // Moves to the next widget right after handing the request set over, and reports the click
        // as handled.
        gc.sendRequestSet(set, null)
        startNextWidget()
        return true
    }
}
