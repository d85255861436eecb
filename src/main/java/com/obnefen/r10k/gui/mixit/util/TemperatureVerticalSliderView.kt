/*
 * Builds a vertical setpoint slider screen from an inflated layout and sends the chosen
 * temperature setpoint to the connected device. getView stores the GUI context and setpoint logic,
 * then initializeView looks up the child views and calls ensureTouchListener, which builds a
 * SetpointSliderVertical once setPointLogic.update succeeds. Slider moves update the shown value
 * and the push-down padding on the UI thread, and onRefresh rebuilds the slider on manual
 * refreshes. The OK button sends the heating setpoint and, once that request is delivered, sends
 * the cooling setpoint and finishes the widget. getView must run before the other methods, because
 * gc and setPointLogic are lateinit.
 */
package com.obnefen.r10k.gui.mixit.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.ApplicationTypeTabWidget
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.SetpointSlider
import com.obnefen.r10k.gui.SetpointSliderVertical
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.geni.GeniDevice
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic

class TemperatureVerticalSliderView {
    /**
     * Null means no slider has been built yet. ensureTouchListener builds one only while this is
     * null, and onRefresh clears it to force a rebuild.
     */
    private var sliderTouchListener: SetpointSliderVertical? = null
    private var touchableFrame: ViewGroup? = null
    private var sliderScroll: FrameLayout? = null
    private lateinit var viewGroup: ViewGroup
    private var context: Context? = null
    private var sliderHandle: View? = null
    private var sliderPushDown: View? = null
    private var tvHeader: TextView? = null

    private lateinit var actualValueRoot: TextView
    private lateinit var setValueView: TextView
    private lateinit var unitView: TextView
    private lateinit var minView: TextView
    private lateinit var maxView: TextView
    private lateinit var ghostLargeNum: TextView
    private lateinit var ghostSmallNum: TextView
    private var ghostView: View? = null

    private var sliderMinus: View? = null
    private var sliderPlus: View? = null
    private var sliderBtnOk: View? = null
    /**
     * Set only by configureForAssist. sendToPump reads it to choose sendRequestSetThenFinish over
     * a plain sendRequestSet.
     */
    private var finishWhenSendingRequest: Boolean = false
    lateinit var gc: GuiContext
    private lateinit var setPointLogic: SetpointLogic
    private var isOkDisabled: Boolean = false
    var applicationTypeTabWidget: ApplicationTypeTabWidget? = null

    /**
     * Sets every field that initializeView and ensureTouchListener read before inflating, so this
     * order must stay. The layout is inflated without a parent, so the root's layout_ attributes
     * are not applied until the caller adds it to a container.
     */
    fun getView(context: Context?, gc: GuiContext, setpointLogic: SetpointLogic, isOkDisabled: Boolean, applicationTypeTabWidget: ApplicationTypeTabWidget): View {
        this.gc = gc
        this.context = context
        this.isOkDisabled = isOkDisabled
        this.setPointLogic = setpointLogic
        this.applicationTypeTabWidget = applicationTypeTabWidget
        val li = LayoutInflater.from(context)
        viewGroup = li.inflate(R.layout.local_fixed_setpoint, null) as ViewGroup
        initializeView(viewGroup)
        return viewGroup
    }

    private fun initializeView(viewGroup: ViewGroup) {
        tvHeader = viewGroup.findViewById(R.id.tv_header)
        tvHeader!!.visibility = View.GONE
        touchableFrame = viewGroup.findViewById(R.id.setpoint_touch_frame)
        sliderScroll = viewGroup.findViewById(R.id.sliderscrollview)
        sliderHandle = viewGroup.findViewById(R.id.setpoint_slider_handle)
        sliderPushDown = viewGroup.findViewById(R.id.setpoint_sliderframe_pushdown)
        val oper_modebottom_layout = viewGroup.findViewById<View>(R.id.oper_modebottom_layout) as LinearLayout
        // The bottom operating-mode layout is hidden for Mixit and for MGE multistage core
        // devices, and stays visible otherwise.
        if (LdmUtils.isMixit(gc.currentMeasurements)) {
            oper_modebottom_layout.visibility = View.GONE
        }else if (LdmUtils.isMgeMultistageCore(gc.currentMeasurements)) {
            oper_modebottom_layout.visibility = View.GONE
        }

        actualValueRoot = viewGroup.findViewById<View>(R.id.setpoint_slider_smallnumber) as TextView
        setValueView = viewGroup.findViewById<View>(R.id.setpoint_slider_largenumber) as TextView
        unitView = viewGroup.findViewById<View>(R.id.setpoint_slider_unit) as TextView
        minView = viewGroup.findViewById<View>(R.id.setpoint_sliderframe_label_min) as TextView
        maxView = viewGroup.findViewById<View>(R.id.setpoint_sliderframe_label_max) as TextView

        ghostLargeNum = viewGroup.findViewById<View>(R.id.setpoint_slider_ghost_largenumber) as TextView
        ghostSmallNum = viewGroup.findViewById<View>(R.id.setpoint_slider_ghost_smallnumber) as TextView
        ghostView = viewGroup.findViewById(R.id.setpoint_slider_ghost)
        // Cleared so that ensureTouchListener builds a fresh slider for the new views instead of
        // returning early.
        sliderTouchListener = null
        // Must come after the lookups above, because building the slider reads sliderHandle,
        // sliderPushDown, the number views, unitView and the min/max labels.
        ensureTouchListener()

        sliderMinus = viewGroup.findViewById(R.id.setpoint_slider_minus)
        // While no slider exists, the safe call makes the minus and plus buttons do nothing.
        sliderMinus?.setOnClickListener { sliderTouchListener?.move(-1) }
        sliderPlus = viewGroup.findViewById(R.id.setpoint_slider_plus)
        sliderPlus?.setOnClickListener {
            if (sliderTouchListener != null) {
                sliderTouchListener?.let { it.move(1) }
            }
        }

        sliderBtnOk = viewGroup.findViewById(R.id.general_ok_button)
        sliderBtnOk?.setOnClickListener { handleOkClicked() }
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (isOkDisabled) {
            sliderBtnOk!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns at once if a slider exists. If setPointLogic.update returns false, nothing is built
     * and the field stays null, so the next onRefresh tries again.
     */
    fun ensureTouchListener() {
        if (sliderTouchListener != null) return
        val ldmValues: LdmValues = gc.currentMeasurements

        if (setPointLogic.update(ldmValues)) {
            // Converts the dp constants to pixels. At density 2.0, offset is 48 × 2 = 96 px.
            val scale = sliderHandle!!.resources.displayMetrics.density
            val offset: Int = (OFFSET * scale).toInt()

            ApplicationTypeTabWidget.updateListViewValueTexts(setPointLogic, actualValueRoot, setValueView)

            if (LdmUtils.isMixit(gc.currentMeasurements)) {
                GuiWidget.setFormattedText(unitView, R10kHomeScreen.getInstance().resources.getString(R.string.ov_TEMPERATURE))
            }

            // The callback is posted through runOnUiThread before it touches views. The bottom
            // padding of the push-down frame becomes offset plus the slider's pixel padding, which
            // moves the frame with the value.
            val listener = SetpointSlider.onValueChangedListener { value, pixelPadding ->
                gc.runOnUiThread {
                    updateCurrentValue(value)
                    sliderPushDown!!.setPadding(0, 0, 0, offset + pixelPadding)
                }
            }

            // The drag range in pixels, for example 110 × 2.0 = 220 px at density 2.0.
            val touchRange: Int = (DRAG_RANGE_DP * scale).toInt()
            val min: Float = setPointLogic.getDisplay_min().toFloat()
            val max: Float = setPointLogic.getDisplay_max().toFloat()

            val defaultValue: Float = setPointLogic.getTargetValue().toFloat()
            val stepSize: Float = setPointLogic.getStepSize().toFloat()

            sliderTouchListener = SetpointSliderVertical(listener, min, max, defaultValue, stepSize, touchRange)


            // 40 dp of overshoot beyond each end, which is 80 px at density 2.0. The slider values
            // at those overshoot positions are handed to setPointLogic as its max and min mode
            // values.
            val overshoot: Float = (OVERSHOOT * scale).toInt().toFloat()
            sliderTouchListener!!.setOvershootPixelsTop(overshoot)
            sliderTouchListener!!.setOvershootPixelsBottom(overshoot)
            setPointLogic.setMaxModeValue(sliderTouchListener!!.getOvershootTopValue())
            setPointLogic.setMinModeValue(sliderTouchListener!!.getOvershootBottomValue())
            // Called only after the overshoot pixels are set, so the overshoot values read above
            // and the ready slider share the same limits.
            sliderTouchListener!!.ready()

            // On Mixit the scroll view receives the touches; otherwise the touch frame does.
            if (LdmUtils.isMixit(gc.currentMeasurements)) {
                sliderScroll!!.setOnTouchListener(sliderTouchListener)
            } else {
                touchableFrame!!.setOnTouchListener(sliderTouchListener)
            }

            // Only Mixit labels the ends, each as the display value, a space and the mapped unit
            // of the slider's min or max.
            if(LdmUtils.isMixit(gc.currentMeasurements)) {
                val min: Double = min.toDouble()
                GuiWidget.setFormattedText(minView, setPointLogic.getDisplayValue(min).displayValue() + " " +
                        GuiWidget.mapUnitString(minView.context, setPointLogic.getDisplayValue(min).displayUnit()));
                val max: Double = max.toDouble()
                GuiWidget.setFormattedText(maxView, setPointLogic.getDisplayValue(max).displayValue()   + " " +
                        GuiWidget.mapUnitString(maxView.context, setPointLogic.getDisplayValue(max).displayUnit()));
            }
        }
    }

    /**
     * Reads the HEATING value from the tab widget, falling back to the measured REF_ACT. Passing
     * isFinish=false makes the delivered callback in setClass10Value go on to send the cooling
     * setpoint.
     */
    fun handleOkClicked() {
        var setPointValueHeating = applicationTypeTabWidget?.getSetPointValue("HEATING")
        var heatingLocalSetpoint = getLocalSetpoint(setPointValueHeating, LdmUris.REF_ACT)
        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "heatingLocalFixedSetpoint", heatingLocalSetpoint.toString())
        setClass10Value(LdmUris.REF_ACT, heatingLocalSetpoint.toFloat(), false)

    }

    /**
     * For a number such as 21.0, toString gives "21.0", which becomes "21" and is kept. Only a
     * null setPointValue prints "null" and triggers the fallback. The !! throws if the fallback
     * also yields null.
     */
    fun getLocalSetpoint(setPointValue: Double?, ldmMeasure: LdmUri): Double {
        // Falls back to the measured value when no setpoint was given
        var setPoint = setPointValue
        if (setPoint.toString().replace(".0", "") == "null") {
            setPoint = gc.currentMeasurements.getMeasure(ldmMeasure).scaledValue
        }
        return setPoint!!
    }

    /**
     * Stops if blockIfBusControlled reports GENIbus control. On Mixit the value is clamped to the
     * display range, for example 95 with a range of 20–80 becomes 80, and then goes through
     * setSliderValues. Other devices get a request set built by setPointLogic and sent with or
     * without finishing, as finishWhenSendingRequest says.
     */
    private fun sendToPump(requestedVal: Double) {
        var requestedValue = requestedVal
        val context = touchableFrame!!.context
        val isBlockedIfBus: Boolean = blockIfBusControlled(context)
        if (isBlockedIfBus) return

        if (LdmUtils.isMixit(gc.currentMeasurements)) {
            val min = setPointLogic.getDisplay_min().toFloat()
            val max = setPointLogic.getDisplay_max().toFloat()

            if (requestedValue < min)
                requestedValue = min.toDouble()
            else if (requestedValue > max)
                requestedValue = max.toDouble()
            setSliderValues(requestedValue)
            return
        }

        val ldmValues = gc.currentMeasurements
        val requestSet = setPointLogic.PrepareRequestForPump(ldmValues, requestedValue)
        if (finishWhenSendingRequest) {
            gc.sendRequestSetThenFinish(requestSet)
        } else {
            gc.sendRequestSet(requestSet, null)
        }
    }

    fun configureForAssist() {
        finishWhenSendingRequest = true
    }

    /**
     * Returns true only when the mode source is GENIbus: a dialog is shown in forced local mode
     * and a toast otherwise. When the source is External, it shows a toast but returns false, so
     * the caller goes on.
     */
    private fun blockIfBusControlled(context: Context): Boolean {
        if (LdmUtils.hasValue(gc.currentMeasurements, LdmUris.SOURCETOSETMODE, "GENIbus")) {
            if (LdmUtils.isForcedLocalMode(gc)) {
                val message = context.resources.getString(R.string.ov_forced_mode_popup_message)
                showDialogForMagna(message)
            } else {
                Toast.makeText(context, R.string.general_controlled_from_bus, Toast.LENGTH_SHORT).show()
            }
            return true
        }
        if (LdmUtils.hasValue(gc.currentMeasurements, LdmUris.SOURCETOSETMODE, "External")) {
            Toast.makeText(context, R.string.general_controlled_from_external, Toast.LENGTH_SHORT).show()
        }
        return false
    }

    private fun showDialogForMagna(message: String) {
        val dlg = gc.createDialog()
        dlg.setText(message)
        dlg.setTitle(R.string.wn_Forced_local_mode)
        dlg.setYesButtonText(R.string.general_ok)
        // The OK button only hides the dialog; nothing else happens on confirm.
        dlg.setYesListener { dlg.hide() }
        dlg.show()
    }

    /**
     * Clamps to setPointLogic's overshoot bounds, then writes REF_ACT for heating applications or
     * the Mixit cooling setpoint otherwise. isFinish=true ends the widget after delivery.
     */
    private fun setSliderValues(value: Double) {
        var value = value
        value = when {
            value < setPointLogic.getOvershootBottomValue() -> setPointLogic.getOvershootBottomValue().toDouble()
            value > setPointLogic.getOvershootTopValue() -> setPointLogic.getOvershootTopValue().toDouble()
            else -> value
        }
        when {
            setPointLogic.isAppTypeHeating() -> {
                setClass10Value(LdmUris.REF_ACT, value.toFloat(), true)
            }
            else -> {
                setClass10Value(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT, value.toFloat(), true)
            }
        }
    }

    /**
     * Does nothing, and sends no request, unless the value at uri is a GeniClass10ValueType. With
     * a parent URI, the new value is written into the parent through the child's expression and
     * the parent is sent. Without one, the value itself is updated and sent.
     */
    fun setClass10Value(uri: LdmUri, value: Float, isFinish: Boolean) {
        val ldmValues = gc.currentMeasurements
        val setPointValue = ldmValues.getValue(uri)
        if (setPointValue is GeniClass10ValueType) {
            val parentUri = setPointValue.parentUri
            val value1: Float = value as Float
            val expr = setPointValue.expression
            val newRequestSet = LdmRequestSet()
            if (parentUri != null) {
                val parentValue = ldmValues.getValue(parentUri)
                // Throws ClassCastException if the parent value is not a class 10 value.
                val parentClass10Value = parentValue as GeniClass10ValueType
                parentClass10Value.updateValueInParentUri(value1.toDouble(), expr)
                newRequestSet.setObject(parentUri, parentClass10Value)
            } else {
                setPointValue.updateDataValue(value1)
                newRequestSet.setObject(uri, setPointValue)
            }
            newRequestSet.setNoPiggyBackPoll(true)
            val rssa = object : GuiContext.RequestSetStatusAdapter() {
                // On delivery, the child's scaled value is refreshed from the updated parent, so
                // the local measurements show the new setpoint.
                override fun delivered() {
                    if (parentUri != null) {
                        val parentValue = ldmValues.getValue(parentUri)
                        val parentClass10Value = parentValue as GeniClass10ValueType
                        (setPointValue as GeniClass10ValueType).setScaledValueFromParentUri(parentClass10Value)
                    }
                    // The chain runs once. The heating call passes false and sends cooling, and
                    // the cooling call passes true, which finishes the widget.
                    if (isFinish)
                        gc.widgetFinished()
                    else{
                        // After the heating setpoint, the cooling setpoint is sent as well
                        var setPointValueCooling = applicationTypeTabWidget?.getSetPointValue("COOLING")
                        var coolingLocalSetpoint = getLocalSetpoint(setPointValueCooling, LdmUris.MIXIT_COOLING_LOCAL_SET_POINT)
                        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "coolingLocalFixedSetpoint", coolingLocalSetpoint.toString())
                        setClass10Value(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT, coolingLocalSetpoint.toFloat(), true)
                    }
                }
            }

            gc.sendRequestSet(newRequestSet, rssa)
        }
    }

    /**
     * Chooses a formatter for the large number. It uses the CU300 formatter when the device unit
     * family is 6 and the unit type is 1, and the saver formatter for MGE_H when the short unit is
     * "m" (ignoring case). Mixit gets value plus unit, and every other device gets the plain
     * string. The cast throws if the current device is not a GeniDevice.
     */
    private fun updateCurrentValue(value: Float) {
        val device: GeniDevice = gc.getCurrentDevice() as GeniDevice
        val primaryUnitFamily: Byte = device.getUnit_familiy().toByte()
        val primaryUnit: Byte = device.getUnit_type().toByte()
        val displayMeasurement: DisplayMeasurement = setPointLogic.getDisplayMeasurement_cur_val()
        // Lazy, and read only after the isMGE_H check passes because && stops early, so the unit
        // is not built for other devices.
        val displayShortUnitOrNull by lazy {
            displayMeasurement.shortUnitOrNull?.toString()?.trim()
        }

        if (primaryUnitFamily.toInt() == 6 && primaryUnit.toInt() == 1) {
            GuiWidget.setFormattedText(setValueView, setPointLogic.getLocalizedValueStringCU300(setValueView.context, value.toDouble()))
        } else if (LdmUtils.isMGE_H(gc.currentMeasurements)  && displayShortUnitOrNull?.equals("m", true) == true) {
            GuiWidget.setFormattedText(setValueView, setPointLogic.getLocalizedValueStringSaver(setValueView.context, value.toDouble()))
        }
        else if (LdmUtils.isMixit(gc.currentMeasurements) ) {
            GuiWidget.setFormattedText(setValueView, setPointLogic.getLocalizedValueUnitString(setValueView.context, value.toDouble()))
        }
        else {
            GuiWidget.setFormattedText(setValueView, setPointLogic.getLocalizedValueString(setValueView.context, value.toDouble()))
        }
    }

    /**
     * With a slider present, only MANUAL refreshes rebuild it. The ghost is first placed at the
     * old push-down padding, and then a new slider is built from the current measurements. Other
     * refresh kinds leave the slider alone. Without a slider, each refresh tries to build one.
     */
    fun onRefresh(measurements: LdmValues?, rk: RefreshKind) {

        if (sliderTouchListener != null) {
            if (rk == RefreshKind.MANUAL) {
                sliderTouchListener = null
                updateGhost()
                ensureTouchListener()
            }
        } else {
            ensureTouchListener()
        }
    }

    /**
     * Places the ghost marker at the last slider position and, on Mixit, labels it with the
     * current display value and unit. The left inset is 16 dp, 32 px at density 2.0.
     */
    fun updateGhost() {
        var scale = sliderHandle!!.resources.displayMetrics.density
        val offset: Int = (OFFSET * scale).toInt()
        val overshoot: Int = (OVERSHOOT * scale).toInt()

        if(LdmUtils.isMixit(gc?.currentMeasurements)) {
            var dm = setPointLogic.displayMeasurement_cur_val
            var unit: String? = EditorWidget.mapUnitString(context, dm.displayUnit())
            EditorWidget.setFormattedText(ghostSmallNum, dm.displayValue() + unit)
            EditorWidget.setFormattedText(ghostLargeNum, dm.displayValue() + unit)
        }

        var pushDownOffset = sliderPushDown!!.paddingBottom

        // The padding is held within a fixed range. At density 2.0, offset is 96, so the limits
        // are 16 and 396.
        if (pushDownOffset < offset - overshoot) {
            pushDownOffset = offset - overshoot
        } else if (pushDownOffset > offset + DRAG_RANGE_DP * scale + overshoot) {
            pushDownOffset = (offset + DRAG_RANGE_DP * scale + overshoot).toInt()
        }

        ghostView!!.setPadding((16 * scale).toInt(), pushDownOffset, 0, 0)
    }

    /**
     * Requires a built slider, because of the !!. It returns -1.0 when GENIbus controls the mode.
     * On Mixit, the value is clamped first to the display range and then to the overshoot bounds,
     * for example 85 with a display range of 20–80 becomes 80.
     */
    fun getSetPointValue(): Double {
        var result = sliderTouchListener!!.getValue().toDouble();
        var isBlockedIfBus: Boolean = blockIfBusControlled(touchableFrame!!.context)
        if (isBlockedIfBus) {
            result = -1.0
        } else if (LdmUtils.isMixit(gc?.currentMeasurements)) {
            val min = setPointLogic.getDisplay_min().toFloat()
            val max = setPointLogic.getDisplay_max().toFloat()

            if (result < min) {
                result = min.toDouble()
            } else if (result > max) {
                result = max.toDouble()
            }

            if (result < setPointLogic.getOvershootBottomValue()) {
                result = setPointLogic.getOvershootBottomValue().toDouble()
            } else if (result > setPointLogic.getOvershootTopValue()) {
                result = setPointLogic.getOvershootTopValue().toDouble()
            }
        }
        return result;
    }

    /**
     * All three are dp values and are multiplied by the screen density before use.
     */
    companion object {
        private const val OFFSET = 48
        private const val OVERSHOOT = 40
        private const val DRAG_RANGE_DP = 110
    }
}
