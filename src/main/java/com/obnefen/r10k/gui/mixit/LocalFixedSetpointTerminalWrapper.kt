/*
 * Assist step that shows LocalFixedSetpointTerminalScreen. The isFromLocalFixedSetpoint flag
 * decides the step's role. When true, the step uses the d14 title and leads on to the MIXIT pump
 * setup step. When false, it uses the overheat-indicator title, ends the sequence and has no next
 * step.
 */
package com.obnefen.r10k.gui.mixit

import android.content.res.Resources

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupPumpSetupWrapper
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget

/**
 * This will handle the data of LocalFixedSetpointTerminalScreen
 */
class LocalFixedSetpointTerminalWrapper(
    gc: GuiContext?, name: String?, id: Int,
    private val isFromLocalFixedSetpoint: Boolean
) : AssistWidgetAbstraction(gc, name, id) {

    lateinit var localFixedSetpointTerminalScreen:LocalFixedSetpointTerminalScreen
    /**
     * The screen is created on the first call and reused afterwards, so each wrapper returns the
     * same widget instance.
     */
    override fun getWidget(): GuiWidget {
        if (!::localFixedSetpointTerminalScreen.isInitialized) {
            localFixedSetpointTerminalScreen = LocalFixedSetpointTerminalScreen(gc, name, id)
        }
        return localFixedSetpointTerminalScreen
    }

    /**
     * Takes its page number from AbstractMixitWidget's shared current page, not from a value held
     * by this wrapper.
     */
    override fun widgetNumber(): Int {
        return AbstractMixitWidget.getCurrentPageNumber()
    }

    override fun widgetTitleResId(resources: Resources?): Int {
        return if (isFromLocalFixedSetpoint) {
            R.string.d14_screen_title
        } else {
            R.string.connect_external_overheat_indicator
        }
    }

    /**
     * Always the opposite of the flag, so exactly one of isLastWidget and a non-null getNextStep
     * holds.
     */
    override fun isLastWidget(): Boolean {
        return !isFromLocalFixedSetpoint
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        return if (isFromLocalFixedSetpoint) {
            MixitInitialSetupPumpSetupWrapper(
                gc, name, id
            )
        } else {
            null
        }
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    /**
     * The header is shown but the step counter is hidden.
     */
    override fun isStepCounterVisible(): Boolean {
        return false
    }
}
