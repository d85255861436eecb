/*
 * Lets the user choose a normally open or normally closed electric configuration and writes the
 * chosen option code to MIXIT_ELECTRIC_CONFIG_2051. The root view inflates one radio row per enum
 * constant, keyed in checkViews by option code. It preselects the row that matches the current
 * measure. updateOption keeps a single radio checked and records its code in selectedOption, which
 * both the OK button and the DI4 link write.
 */
package com.obnefen.r10k.gui.mixit

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.ldm.LdmUris

class UnderfloorOverheatIndicatorWidget(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    private var selectedRb: RadioButton? = null
    /**
     * Holds an option code, 30 or 29, or -1 while no row is selected.
     */
    private var selectedOption: Int = -1
    /**
     * Maps option code to the radio in its row, letting the stored value find the radio to
     * preselect.
     */
    private val checkViews = HashMap<Int, RadioButton>()
    private val electricConfigOptions = UnderfloorOverheatIndicatorWidget.ElectricConfigOptions.values()

    /**
     * option is the number written to the device; title is the string resource shown in the row.
     */
    enum class ElectricConfigOptions(val title: Int, val option: Int) {
        NormallyOpen(title = R.string.ov_normallyOpen, option = 30),
        NormallyClosed(title = R.string.ov_normallyClose, option = 29)
    }

    override fun getAppKind(): App? {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        val dataView = inflateViewGroup(R.layout.multistage_select_option_widget, rootLayout)
        val headerTextView = dataView.findViewById<TextView>(R.id.tv_header)
        val listContainer = dataView.findViewById<LinearLayout>(R.id.list_container)
        val buttonOk = dataView.findViewById<Button>(R.id.general_ok_button)
        val di4connect = dataView.findViewById<TextView>(R.id.link_di_4)
        headerTextView.visibility = View.VISIBLE
        buttonOk.visibility = View.VISIBLE
        di4connect.visibility = View.VISIBLE
        di4connect.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)
        for ((position, widgetValue) in electricConfigOptions.withIndex()) {
            inflateViewGroup(listContainer, widgetValue.title, position)
        }

        // A missing or unrecognized value yields 0, which has no radio, so nothing is preselected.
        var option = getConfigValue()

        // Preselecting also sets selectedOption, so pressing OK without any change writes the
        // current value back.
        checkViews[option]?.let { updateOption(it, getConfigValue()) }
        buttonOk.setOnClickListener {
            // With nothing selected there is nothing to write, and OK only closes the screen.
            if (selectedOption != -1) setClass10Value(LdmUris.MIXIT_ELECTRIC_CONFIG_2051, selectedOption.toFloat(), true, null)
            else gc.widgetFinished()
        }

        di4connect.setOnClickListener {
            // Writes the current selection, if any, with the third argument false, before opening the DI4
            // connection screen.
            if (selectedOption != -1) setClass10Value(LdmUris.MIXIT_ELECTRIC_CONFIG_2051, selectedOption.toFloat(), false, null)
            gc.enterGuiWidget(DI4ConnectWidget(gc, gc.context.getString(R.string.wn_sensor_connection), id))
        }

    }

    /**
     * Any value other than 30 or 29 maps to 0; toInt truncates, so 29.7 becomes 29.
     */
    private fun getConfigValue(): Int {
        var option = 0
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2051)
        if (measure != null) {
            option = measure.scaledValue.toInt()
            when (option) {
                30 -> option = 30
                29 -> option = 29
                else -> option = 0

            }
        }
        return option
    }

    /**
     * position indexes electricConfigOptions, and tapping either the radio or the whole row
     * selects that option.
     */
    private fun inflateViewGroup(rootView: ViewGroup, name: Int, position: Int) {
        val viewGroup = inflateViewGroup(R.layout.cio_widget, rootView)
        val measureTitle = viewGroup.findViewById(R.id.measure_title) as TextView
        measureTitle.text = gc.context.getString(name)
        val measureRadio = viewGroup.findViewById(R.id.measure_radio) as RadioButton
        checkViews.put(electricConfigOptions[position].option, measureRadio)
        measureRadio.setOnClickListener {
            updateOption(measureRadio, electricConfigOptions[position].option)
        }
        viewGroup.setOnClickListener {
            updateOption(measureRadio, electricConfigOptions[position].option)
        }
    }

    /**
     * The second parameter receives an option code, not a row index. Tapping the radio that is
     * already selected changes nothing.
     */
    fun updateOption(newChecked: RadioButton, position: Int) {
        if (newChecked != selectedRb) {
            // Uncheck the previous selected radiobutton
            selectedRb?.isChecked = false
            newChecked.isChecked = true
            // Cache the currently selected radiobutton
            selectedRb = newChecked
            selectedOption = position
        }
    }

}
