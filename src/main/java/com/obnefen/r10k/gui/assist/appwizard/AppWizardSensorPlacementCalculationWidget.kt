/*
 * Reads a number from the user and turns it into PI controller settings. k_p comes from
 * aps.kpValue, and t_i is 1 + 5·x when the sensor is on the primary side or 3 + 5·x when it is on
 * the secondary side. Both values go out in one request set, after which the context finishes. The
 * diagram follows the placement and flow chosen in earlier steps. An input filter stops further
 * typing once the text holds a point followed by one digit.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.app.Activity
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import java.util.regex.Matcher
import java.util.regex.Pattern

class AppWizardSensorPlacementCalculationWidget(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: AppWizardPumpSetupLogic
) : GuiWidget(gc, name, id) {

    private lateinit var lEditText: EditText
    private val kpUri: LdmUriImpl = LdmUriImpl("/PI_controller/k_p")
    private val tiUri: LdmUriImpl = LdmUriImpl("/PI_controller/t_i")

    override fun getAppKind(): App = App.REMOTE

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        val layout = inflateViewGroup(R.layout.appwizard_sensor_placement_calculation_widget, rootLayout)

        // Resize the window when the soft keyboard is shown.
        (layout.context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        helpRootLayout = rootLayout

        // Find all views in layout.
        lEditText = layout.findViewById(R.id.string_editor_widget_edit_text)
        // Assigning filters replaces any filters set on the EditText in the layout, leaving only
        // the decimal filter.
        lEditText.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter())

        val circuitImage: ImageView = layout.findViewById(R.id.circuit_image)
        circuitImage.setImageResource(getCircuitImage())

        // Set up UI according to parameters.
        if (aps.kpValue!! > 0.0) {
            // The cooling note is hidden when kpValue is positive. kpValue!! throws if aps holds
            // no value yet.
            layout.findViewById<View>(R.id.appwizard_cooling_note).visibility = View.GONE
        }

        layout.findViewById<View>(R.id.appwizard_calculate)
            .setOnClickListener {
                handleOkClicked()
                TrackerUtils.getTrackerInstance()
                    .trackEvent("calculateClicked")
            }

        TrackerUtils.getTrackerInstance().trackPage("appWizardSensorPlacementCalculationWidgetShown")
    }

    /**
     * Primary placement with the cooling tower flow gets its own diagram, and primary placement
     * with any other flow gets the plain primary diagram. Secondary placement always shows the
     * secondary diagram, whatever the flow.
     */
    fun getCircuitImage(): Int {
        if (aps.isPrimarySelected) {
            return when {
                aps.flow == ApplicationWizard.COOLING_TOWER -> R.drawable.cooling_tower_sensor_placement
                else -> R.drawable.discharge_temp_on_primary
            }
        } else {
            return R.drawable.discharge_temp_on_secondary
        }
    }

    override fun onLoosingFocus() {
        super.onLoosingFocus()
        // Hides the soft keyboard opened for the number field when the wizard moves away from this
        // step.
        gc.hideVirtualKeyboard()
    }

    /**
     * Returns without sending anything when the text is empty or does not parse as a double. k_p
     * is added to the set before t_i is parsed, but the set is sent only at the end, so an early
     * return discards it. For example, input 2 gives t_i = 1 + 5·2 = 11 on the primary side and 3
     * + 5·2 = 13 on the secondary side.
     */
    fun handleOkClicked() {
        if (lEditText.text.toString().isEmpty()) {
            return
        }

        val requestSet = LdmRequestSet()
        requestSet.setScaled(kpUri, aps.kpValue!!)

        val ti: Double = if (aps.isPrimarySelected) {
            1.0 + 5.0 * (lEditText.text.toString().toDoubleOrNull() ?: return)
        } else {
            3.0 + 5.0 * (lEditText.text.toString().toDoubleOrNull() ?: return)
        }

        requestSet.setScaled(tiUri, ti)
        gc.sendRequestSetThenFinish(requestSet)
    }

    /**
     * The filter checks the current text (dest), not the typed characters. When dest already
     * matches digits, a point and one digit, as in "12.5" or ".5", every insertion is replaced by
     * "" and rejected. Otherwise null accepts the input unchanged. Deletions still work, because
     * their replacement text is already empty.
     */
    inner class DecimalDigitsInputFilter : InputFilter {
        private val mPattern: Pattern = Pattern.compile("[0-9]*+\\.[0-9]")

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val matcher: Matcher = mPattern.matcher(dest)
            return when {
                matcher.matches() -> ""
                else -> null
            }
        }
    }
}
