/*
 * Wraps the explanation screen as an assist step whose title comes from the chosen mode. Pressing
 * Next writes the selected function, measured source and sensor unit options to the device in one
 * request set, then moves on to the sensor range step.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.res.Resources

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.ldm.LdmRequestSet

class MultistageControlModeExplainWrapper(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : AssistWidgetAbstraction(gc, name, id) {
    override fun widgetTitleResId(resources: Resources?): Int {
        return aps.mode!!.title
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    override fun getWidget(): GuiWidget? {
        return MultistageControlModeExplainScreen(gc, name, id, aps)
    }

    /**
     * Returns true after sending the write and starting the next step.
     */
    override fun onNextClicked(): Boolean {
        val writeSet = LdmRequestSet()
        writeSet.setOption(aps.selectedFuncUrl, aps.functionParam)
        writeSet.setOption(aps.selectedSourceUrl, aps.measuredParam)
        writeSet.setOption(aps.selectedSignalUnitUrl, aps.sensorUnitParam)

        gc.sendRequestSet(writeSet, null)

        startNextWidget()
        return true
    }

    /**
     * Passes the same aps to MultistageSensorRangeWrapper, so later steps see the same setup
     * state.
     */
    fun startNextWidget() {
        gc.startNextWidget(MultistageSensorRangeWrapper(gc, name, id, aps))
    }
}
