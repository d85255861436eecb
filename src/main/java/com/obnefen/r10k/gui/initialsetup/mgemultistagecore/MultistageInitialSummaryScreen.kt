/*
 * Shows the summary step of the assist as a list of label and value rows. When the screen is
 * shown, it inflates the summary layout, wires the reconfigure button and builds an ordered map of
 * labels to formatted values from the current measurement snapshot. The contents of that map
 * depend on aps.mode. It then inflates one list item per map entry into the frame. The shared
 * setup logic supplies both the URIs and the formatting. The reconfigure button records the
 * current mode and pops the assist stack back to its first widget.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class MultistageInitialSummaryScreen(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val aps: MultistageInitialSetupLogic
) : GuiWidget(gc, name, id) {

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        val summaryView: ViewGroup =
            inflateViewGroup(R.layout.multistage_summary, root)

        val summary_widget_frame: LinearLayout =
            summaryView.findViewById(R.id.measure_widget_parent_layout)

        // The current mode is saved into previouslySelectedMode before the stack is unwound.
        summaryView.findViewById<View>(R.id.btn_reconfigure)
            .setOnClickListener(View.OnClickListener {
                aps.previouslySelectedMode = (aps.mode)
                // Go back to the first step of the assist flow
                val adgc =
                    if (gc.getDelegate() !is AssistGuiContextDelegate) null else gc.getDelegate() as AssistGuiContextDelegate
                if (adgc != null) {
                    // Widgets are finished one at a time, and the loop ends once the stack holds a
                    // single widget.
                    while (adgc.getStackSize() > 1) {
                        adgc.widgetFinished()
                    }
                }
            })

        displayValueBasedOnControlMode()
        val summaryListMap = displayValueBasedOnControlMode()

        loadSummaryData(summaryListMap, summary_widget_frame)
    }

    /**
     * A LinkedHashMap keeps rows in insertion order, and putting a duplicate label overwrites the
     * earlier value. A null or unmatched mode returns an empty map, so no rows are shown.
     */
    fun displayValueBasedOnControlMode(): LinkedHashMap<String, String> {
        val summary_list = LinkedHashMap<String, String>()

        val measurements = gc.getCurrentMeasurements()
        when (aps.mode) {
            MgeMultistageMode.ConstantPressure -> getCommonSummaryList(summary_list, measurements)
            MgeMultistageMode.ConstantTemperature -> {
                getCommonSummaryList(summary_list, measurements)
                // This row is added with an empty value string and precedes the two PI controller
                // rows.
                summary_list.put(gc.context.getString(R.string.wn_Controller), "")
                summary_list.put(
                    gc.context.getString(R.string.wn_kp),
                    aps.getMeasureData(measurements, LdmUriImpl("/PI_controller/k_p"))
                )
                summary_list.put(
                    gc.context.getString(R.string.wn_ti),
                    aps.getMeasureData(measurements, LdmUriImpl("/PI_controller/t_i"))
                )
            }

            MgeMultistageMode.ConstantCurve -> {
                getCommonSummaryList(summary_list, measurements)
                // The setpoint influence row reads its value from stopPumpUrl.
                summary_list.put(
                    gc.context.getString(R.string.wn_Setpoint_influence),
                    aps.getMeasureData(measurements, aps.stopPumpUrl)
                )
            }

            else -> {}
        }
        return summary_list
    }

    private fun getCommonSummaryList(
        summary_list: LinkedHashMap<String, String>,
        measurements: LdmValues
    ) {
        // The setpoint logic is built from the current device and the same snapshot, and only its
        // current value is used, for the final setpoint row.
        val sll = SetpointLogic.create(
            gc.currentDevice,
            measurements
        )
        summary_list.put(
            gc.context.getString(R.string.wn_Control_Mode),
            aps.getMeasureData(measurements, LdmUris.CONTROLMODE)
        )
        summary_list.put(
            gc.context.getString(R.string.wn_Analog_input_1),
            aps.getMeasureData(measurements, aps.selectedFuncUrl)
        )
        summary_list.put(
            gc.context.getString(R.string.wn_Measured),
            aps.getMeasureData(measurements, aps.selectedSourceUrl)
        )
        summary_list.put(
            gc.context.getString(R.string.wn_SensorSignalType),
            aps.getMeasureData(measurements, aps.selectedSignalTypeUrl)
        )
        summary_list.put(
            gc.context.getString(R.string.wn_SensorUnit),
            aps.getMeasureData(measurements, aps.selectedSignalUnitUrl)
        )
        summary_list.put(
            gc.context.getString(R.string.wn_Minimum),
            aps.getMeasureData(measurements, LdmUriImpl("/InputOutput/AnalogIO/Sensor1Minimum"))
        )
        summary_list.put(
            gc.context.getString(R.string.wn_Maximum),
            aps.getMeasureData(measurements, LdmUriImpl("/InputOutput/AnalogIO/Sensor1Maximum"))
        )
        summary_list.put(
            gc.context.getString(R.string.wn_Setpoint),
            aps.getDisplayText(sll.displayMeasurement_cur_val)
        )
    }

    private fun loadSummaryData(
        summaryList: LinkedHashMap<String, String>,
        summary_widget_frame: LinearLayout
    ) {
        // Each item is inflated without attaching, with attachToRoot false, and then added
        // explicitly. Rows therefore appear in the map's order.
        for ((key, value) in summaryList) {
            val inflater = gc.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val cellView: View = inflater.inflate(
                R.layout.initialsetup_scala_summary_list_item,
                summary_widget_frame,
                false
            )

            val title = cellView.findViewById<TextView>(R.id.measure_title)
            setFormattedText(title, key)
            val dataValues = cellView.findViewById<TextView>(R.id.measure_value)
            setFormattedText(dataValues, value)

            summary_widget_frame.addView(cellView)
        }
    }
}
