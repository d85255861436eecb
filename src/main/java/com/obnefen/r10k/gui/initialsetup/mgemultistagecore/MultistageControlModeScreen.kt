/*
 * Lets the user pick one multistage mode from a radio list built from MgeMultistageMode. Each
 * row's button is stored in checkViews under the enum ordinal. Both the button and the whole row
 * route clicks to updateOption, which keeps a single button checked and records modeSelected for
 * the wrapper to read.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

import java.util.HashMap

class MultistageControlModeScreen(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : GuiWidget(gc, name, id){

    override fun getAppKind(): App {
        return App.REMOTE
    }

    /**
     * Holds the currently checked button. It is null until the preselection in showAsRootWidget
     * runs.
     */
    private var selectedRb: RadioButton? = null
    private val checkViews = HashMap<Int, RadioButton>()
    var modeSelected: MgeMultistageMode = MgeMultistageMode.ConstantPressure
    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        val linearLayout = inflateViewGroup(R.layout.multistage_select_option_widget, rootLayout)
        val viewGroup = linearLayout.findViewById<LinearLayout>(R.id.list_container)

        for((index, entry) in MgeMultistageMode.values().withIndex()){
            inflateViewGroup(viewGroup!!, entry.title, index)

        }
        // Preselects the row of the current modeSelected so the checked button matches it,
        // including when the screen is shown again.
        updateOption(checkViews[modeSelected.ordinal]!!, modeSelected)
    }

    /**
     * The position must equal the enum ordinal, because clicks map it back through values() and
     * preselection looks rows up by ordinal.
     */
    private fun inflateViewGroup(rootLayout: ViewGroup, titleResId: Int, position: Int) {
        val viewGroup = inflateViewGroup(R.layout.cio_widget, rootLayout)
        val title: TextView = viewGroup.findViewById(R.id.measure_title)
        title.text = gc.context.getString(titleResId)
        val measureRadio: RadioButton = viewGroup.findViewById(R.id.measure_radio)
        checkViews[position] = measureRadio
        measureRadio.setOnClickListener { updateOption(measureRadio, MgeMultistageMode.values()[position]) }
        viewGroup.setOnClickListener { updateOption(measureRadio, MgeMultistageMode.values()[position]) }
    }

    fun updateOption(newChecked: RadioButton, mgeMultistageMode: MgeMultistageMode) {
        // Clicking the row that is already checked does nothing. For example, picking
        // ConstantCurve after ConstantPressure unchecks row 0 and checks row 2.
        if (newChecked != selectedRb) {
            selectedRb?.isChecked = false
            newChecked.isChecked = true
            selectedRb = newChecked
            modeSelected = mgeMultistageMode
        }
    }

    fun getControlMode(): String {
        return modeSelected.controlMode
    }
    fun getMode() = modeSelected
}
