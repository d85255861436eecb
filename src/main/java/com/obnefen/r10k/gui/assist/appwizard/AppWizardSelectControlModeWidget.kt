/*
 * Lets the user pick constant or differential temperature control. Each radio button and its
 * surrounding row share one handler. That handler records the choice as an option name, swaps the
 * illustration and keeps exactly one button checked. The wizard step reads controlMode when Next
 * is pressed.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class AppWizardSelectControlModeWidget(gc: GuiContext?, name: String?, id: Int) : GuiWidget(gc, name, id) {
    /**
     * Holds the option name that the wrapper matches against the control modes' option values. It
     * stays ConstantTemperature if nothing is clicked.
     */
    var controlMode: String = "ConstantTemperature"
        private set
    private lateinit var diffTemp: RadioButton
    private lateinit var constantTemp: RadioButton
    private lateinit var controlModeImage: ImageView

    override fun getAppKind(): App? {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        val container = inflateViewGroup(R.layout.appwizard_select_control_mode_widget, rootLayout)
        super.helpRootLayout = rootLayout
        controlModeImage = container.findViewById(R.id.control_mode_image)

        constantTemp = container.findViewById(R.id.constant_temperature_radio)
        diffTemp = container.findViewById(R.id.differential_temperature_radio)

        constantTemp.setOnClickListener { updateControlMode(R.drawable.cooling_tower_constant_temperature, true) }

        container.findViewById<View>(R.id.constant_temperature).setOnClickListener { updateControlMode(R.drawable.cooling_tower_constant_temperature, true) }

        diffTemp.setOnClickListener { updateControlMode(R.drawable.cooling_tower_diff_temp, false) }

        container.findViewById<View>(R.id.differential_temperature).setOnClickListener { updateControlMode(R.drawable.cooling_tower_diff_temp, false) }

        TrackerUtils.getTrackerInstance().trackPage("appWizardSelectControlModeWidgetShown")
    }

    private fun updateControlMode(imageSrc: Int, constant: Boolean) {
        // The buttons are checked and unchecked by hand here, so a click on either a row or its
        // button leaves both buttons in step.
        controlMode = if (constant) "ConstantTemperature" else "ConstantDiffTemperature"
        controlModeImage.setImageResource(imageSrc)
        constantTemp.isChecked = constant
        diffTemp.isChecked = !constant
    }
}
