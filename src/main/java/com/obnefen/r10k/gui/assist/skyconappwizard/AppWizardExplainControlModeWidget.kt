/*
 * A wizard step widget that holds one control-mode choice from its params, matches it against the
 * modes offered by the CONTROLMODE grid widget, and sends that mode to the device. addParam stores
 * the option value and a sensor-input flag. getControlMode finds the matching Mode and applies it
 * to this widget. sendControlModeCommand has the grid widget build the request, sends it, and
 * calls the given callback only once the request is delivered. Both methods look up the grid
 * widget in the GuiContext each time. If it is missing, or no option value was set, getControlMode
 * returns null and no command is sent.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import com.obnefen.r10k.Log
import com.obnefen.r10k.geni.GeniTelegram
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.ModeSelectWidget
import com.obnefen.r10k.gui.assist.pumpsetup.PumpSetupExplainSelectedControlmode
import com.obnefen.r10k.gui.mode.ControlModeGridWidget
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues

class AppWizardExplainControlModeWidget(gc: GuiContext?, name: String?, id: Int) :
    PumpSetupExplainSelectedControlmode(gc, name, id) {
    /**
     * Compared with each mode's optionValue. It stays null until a "controlmode" param arrives,
     * and then no mode can match and no command is sent.
     */
    private var controlMode: String? = null

    /**
     * Set only from the "hasSensorInput" param. Any other value, including null, gives false. The
     * wrapper reads it to choose the step after this one.
     */
    var hasSensorInput: Boolean = false
        private set

    private var logTag: String = "AppWizardExplainControlModeWidget"

    /**
     * The base class sees every param first. Only the two names below are also kept here.
     */
    override fun addParam(nameAttr: String?, valueAttr: String?) {
        super.addParam(nameAttr, valueAttr)
        when (nameAttr) {
            "controlmode" -> controlMode = valueAttr
            "hasSensorInput" -> hasSensorInput = "true" == valueAttr
        }
    }

    /**
     * Returns the first mode whose optionValue equals controlMode, or null when the grid widget is
     * absent or nothing matches. A found mode is also passed to setMode, so calling this changes
     * the widget's state.
     */
    fun getControlMode(): ModeSelectWidget.Mode? {
        val controlModeWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) as? ControlModeGridWidget
        return controlModeWidget?.getControlModes(gc.getContext())
            ?.firstOrNull { modeItem -> modeItem.optionValue == controlMode }
            ?.also { setMode(it) }
    }


    fun sendControlModeCommand(callback: () -> Unit) {
        Log.w(logTag, "sendControlModeCommand ")
        val controlModeWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) as? ControlModeGridWidget
        if (controlModeWidget != null && controlMode != null) {
            // The grid widget builds the request, and each telegram gets a timeout of 1000.
            val controlModeRequest = controlModeWidget.getControlModeRequest(m.cmd)
            controlModeRequest.setTimeoutPrTelegram(1000)
            // These URIs are named as refresh info on the request, covering reference, mode, flow
            // limit and range values.
            controlModeRequest.setRefreshInfo(
                LdmUris.SYS_REF,
                LdmUris.REF_NORM,
                LdmUris.REF_ACT,
                LdmUris.REF_HAND,
                LdmUris.OPERATINGMODE,
                LdmUris.CONTROLMODE,
                LdmUris.Q_MAX_LIMIT,
                LdmUris.Q_MAX_GENERAL,
                LdmUris.F_LOWER,
                LdmUris.F_UPPER,
                LdmUris.F_MIN,
                LdmUris.F_MAX,
                LdmUris.R_MIN_ABS,
                LdmUris.R_MAX_ABS,
                LdmUris.REF_REM,
                LdmUris.REF_IR
            )

            gc.sendRequestSet(
                controlModeRequest,
                object : GuiContext.RequestSetStatusAdapter() {
                    // This is the only path that runs the callback. Rejected, cancelled and
                    // unretried timeouts leave the caller's next step unstarted.
                    override fun delivered() {
                        Log.d(logTag, "Delivered")
                        callback()
                    }

                    override fun rejected() {
                        Log.d(logTag, "rejected")
                        super.rejected()
                    }

                    // Over BLE or radio, each timeout rebuilds and resends the whole command with
                    // the same callback, so this can repeat once per timeout. Other links get no
                    // resend, and true is returned either way.
                    override fun handleTimeOut(): Boolean {
                        // Retry the command when connected over BLE or radio
                        if (gc.isConnectedUsingBLE() || gc.isConnectedUsingRadio()) {
                            Log.d(logTag, "handleTimeOut")
                            sendControlModeCommand { callback() }
                        }
                        return true
                    }

                    override fun geniReply(
                        request: GeniTelegram?,
                        reply: GeniTelegram?,
                        measures: LdmValues?,
                        everythingOkay: Boolean
                    ) {
                        Log.d(logTag, "geniReply")
                        super.geniReply(request, reply, measures, everythingOkay)
                    }

                    override fun cancelled() {
                        Log.d(logTag, "cancelled")
                        super.cancelled()
                    }

                }
            )
        }
    }
}
