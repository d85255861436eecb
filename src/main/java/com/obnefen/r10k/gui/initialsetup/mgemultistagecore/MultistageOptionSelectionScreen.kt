/*
 * Builds a single-choice radio list for the multistage setup and writes the chosen value into the
 * shared MultistageInitialSetupLogic (aps). In ConstantTemperature mode the list shows the
 * application types; in any other mode it shows the stop-pump options. showAsRootWidget adds one
 * row per enum constant through inflateViewGroup, which records each RadioButton in checkViews
 * under its position. It then preselects a row through updateOption, the same path a click takes.
 * updateOption unchecks the previous button and passes the option text to setOptionBasedOnMode,
 * which stores it on aps according to the mode.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.ldm.LdmUris

class MultistageOptionSelectionScreen(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : GuiWidget(gc, name, id) {
    /**
     * Currently checked button; updateOption compares against it so that clicking the checked row
     * again changes nothing.
     */
    private var selectedRb: RadioButton? = null
    private var selectedOption: String? = null
    /**
     * Row position (equal to the enum ordinal) to its button; it must be filled by
     * inflateViewGroup before the preselection lookups below, otherwise the !! fails.
     */
    private val checkViews = HashMap<Int, RadioButton>()

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        val frame = GuiWidget.inflateViewGroup(R.layout.multistage_select_option_widget, rootLayout)
        val listContainer = frame.findViewById<LinearLayout>(R.id.list_container)

        val applicationOptions = ApplicationTypeOptions.values()
        val stopPumpOptions = StopPumpOptions.values()

        if (aps.mode === MgeMultistageMode.ConstantTemperature) {
            for (i in applicationOptions.indices) {
                inflateViewGroup(listContainer, applicationOptions[i].name, i)
            }
        } else {
            for (i in stopPumpOptions.indices) {
                inflateViewGroup(listContainer, stopPumpOptions[i].name, i)
            }
        }

        // The current device value is preselected only when the user returns to the same mode.
        // Otherwise the first row (Heating or Yes) is selected, which also writes that default
        // into aps. If the measurement is empty, nothing is preselected.
        if (aps.previouslySelectedMode != null && aps.previouslySelectedMode == aps.mode) {
            if (aps.mode === MgeMultistageMode.ConstantTemperature) {
                val measureData = aps.getMeasureData(gc.currentMeasurements, LdmUris.K_P)
                if (measureData.isNotEmpty()) {
                    // The enum ordinal matches the position used when inflating; for example,
                    // Cooling has ordinal 1, so the second row is checked.
                    val index = aps.getKpApplicationType(measureData).ordinal
                    updateOption(checkViews[index]!!, index)
                }
            } else {
                val measureData = aps.getMeasureData(gc.currentMeasurements, aps.stopPumpUrl)
                if (measureData.isNotEmpty()) {
                    val index = aps.getStopPumpOptionType(measureData).ordinal
                    updateOption(checkViews[index]!!, index)
                }
            }
        } else {
            updateOption(checkViews[0]!!, 0)
        }
    }

    private fun inflateViewGroup(rootView: ViewGroup, name: String, pos: Int) {
        val entryContainer = GuiWidget.inflateViewGroup(R.layout.cio_widget, rootView)
        val title = entryContainer.findViewById<TextView>(R.id.measure_title)
        title.text = name
        val checkBox = entryContainer.findViewById<RadioButton>(R.id.measure_radio)
        checkViews[pos] = checkBox
        // The button and its whole row both select this position.
        checkBox.setOnClickListener { updateOption(checkBox, pos) }
        entryContainer.setOnClickListener { updateOption(checkBox, pos) }
    }

    /**
     * Skips everything when newChecked is already selected, so aps is not rewritten. For
     * ConstantTemperature the option is the numeric text, for example "-0.5" for Cooling;
     * otherwise the stop-pump string resource is resolved to its displayed text.
     */
    fun updateOption(newChecked: RadioButton, position: Int) {
        if (newChecked != selectedRb) {
            if (selectedRb != null) selectedRb?.isChecked = false
            newChecked.isChecked = true
            selectedRb = newChecked
            val selectedOption = if (aps.mode === MgeMultistageMode.ConstantTemperature)
                ApplicationTypeOptions.values()[position].option
            else
                gc.context.resources.getString(StopPumpOptions.values()[position].option)
            this.selectedOption = selectedOption
            setOptionBasedOnMode(selectedOption)
        }
    }

    fun setOptionBasedOnMode(selectedOption: String?) {
        if (aps.mode === MgeMultistageMode.ConstantTemperature) {
            // The option text always comes from ApplicationTypeOptions, so "0.5" parses to 0.5 for
            // Heating.
            aps.applicationTypeOption = java.lang.Double.parseDouble(selectedOption!!)
        } else if (aps.mode === MgeMultistageMode.ConstantCurve) {
            aps.stopPumpOption = selectedOption
        }
    }

    /**
     * option is the K_P value, as text, that the wrapper sends on Next.
     */
    enum class ApplicationTypeOptions(val option: String) {
        Heating("0.5"),
        Cooling("-0.5")
    }

    /**
     * option is a string resource id; updateOption stores its resolved text, which the wrapper
     * maps back through getStopPumpParam.
     */
    enum class StopPumpOptions(val option: Int) {
        Yes(R.string.ov_ref_att_liniear_stop),
        No(R.string.ov_ref_att_liniear)
    }
}
