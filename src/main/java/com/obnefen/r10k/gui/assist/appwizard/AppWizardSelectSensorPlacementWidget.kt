/*
 * Shows a circuit diagram with two radio choices for where the discharge temperature sensor sits:
 * on the primary side or the secondary side. Tapping a radio button or the row view around it
 * calls updateSensorPlacement. That call stores the choice in the shared AppWizardPumpSetupLogic,
 * swaps the diagram, and checks one radio while unchecking the other. The views are looked up only
 * in showAsRootWidget, so the lateinit fields must not be read before it has run.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class AppWizardSelectSensorPlacementWidget(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: AppWizardPumpSetupLogic
) : GuiWidget(gc, name, id) {

    private lateinit var circuitImage: ImageView
    private lateinit var dischargeOnPrimary: RadioButton
    private lateinit var dischargeOnSecondary: RadioButton

    override fun getAppKind(): App = App.REMOTE

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        val layout = inflateViewGroup(R.layout.appwizard_select_sensor_placement_widget, rootLayout)

        helpRootLayout = rootLayout

        // Find all views in layout.
        circuitImage = layout.findViewById(R.id.circuit_image)

        dischargeOnPrimary = layout.findViewById(R.id.discharge_on_primary_radio)
        dischargeOnPrimary.setOnClickListener { updateSensorPlacement(R.drawable.discharge_temp_on_primary, true) }

        // The row view around each radio runs the same update as the radio itself, so a tap
        // anywhere on the row selects that placement.
        layout.findViewById<View>(R.id.discharge_on_primary)
            .setOnClickListener { updateSensorPlacement(R.drawable.discharge_temp_on_primary, true) }

        dischargeOnSecondary = layout.findViewById(R.id.discharge_on_secondary_radio)
        dischargeOnSecondary.setOnClickListener { updateSensorPlacement(R.drawable.discharge_temp_on_secondary, false) }

        layout.findViewById<View>(R.id.discharge_on_secondary)
            .setOnClickListener { updateSensorPlacement(R.drawable.discharge_temp_on_secondary, false) }
    }

    /**
     * Both radios are set here rather than left to a group, so exactly one stays checked. The
     * isPrimarySelected value written to aps is what the calculation step later reads to choose
     * its diagram and its t_i offset.
     */
    private fun updateSensorPlacement(resId: Int, isPrimarySelected: Boolean) {
        aps.isPrimarySelected = isPrimarySelected
        circuitImage.setImageResource(resId)
        dischargeOnPrimary.isChecked = isPrimarySelected
        dischargeOnSecondary.isChecked = !isPrimarySelected
    }
}
