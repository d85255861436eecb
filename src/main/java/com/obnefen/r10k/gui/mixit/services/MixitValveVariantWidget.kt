/*
 * Shows the valve variant screen: a description, a picture and one radio row per option of the
 * MIXIT_MANUAL_VALVE_VARIANT measure. showAsRootWidget checks the row whose value matches the
 * measure's current value and records it at once; tapping a row's text or button calls
 * selectOption, which keeps a single row checked and records the new value. Each recorded value is
 * written as a float under the variant URI in the delegate's uriKeyValue map, and
 * setNextDisability(true) is called with each recording.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup

class MixitValveVariantWidget(gc: GuiContext, name: String, id: Int, private val INextDisable: NextDisability?)
    : GuiWidget(gc, name, id) {


    private lateinit var context: Context
    /**
     * Maps row index to its radio button; keys run from 0 to the option count minus one, which the
     * loop in selectOption relies on.
     */
    private val checkViews = HashMap<Int, RadioButton>()
    private lateinit var valveVariant: TextView

    private lateinit var variantImage: ImageView
    /**
     * First MixitGuiContextDelegate in the context's list, or null; the writes to uriKeyValue
     * throw when it is null.
     */
    private var gcd: MixitGuiContextDelegate? = null

    init {
        for (delegate in gc.listDelegate) {
            if (delegate is MixitGuiContextDelegate) {
                gcd = delegate
                break
            }
        }

    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        context = rootLayout.context

        val scrollView: ViewGroup = super.makeScrollView(rootLayout)

        val view_container = inflateViewGroup(R.layout.mixit_valve_variant, scrollView)



        val allMeasurements = gc!!.currentMeasurements

        valveVariant = view_container.findViewById(R.id.valveVariant)

        variantImage = view_container.findViewById(R.id.productDetail)

        variantImage.setImageDrawable(context.getDrawable(R.drawable.mixit_service_valve_variant))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            val s = gc!!.context.getString(R.string.mixit_manual_valve_service_variant)
            valveVariant.text = Html.fromHtml(s.replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            val s = gc!!.context.getString(R.string.mixit_manual_valve_service_variant)
            valveVariant.text = Html.fromHtml(s.replace("\n", "<br/>"))
        }

        // Defaults to 0 when there is no measure; the scaled value is truncated, so 2.7 becomes 2.
        var selectedOption = 0


        val  variant = allMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_VARIANT)
        if(variant!=null) {
             selectedOption = variant.scaledValue.toInt()

        }
        val avilableOptions = variant?.availableOptions

        if (avilableOptions != null && !avilableOptions.isEmpty()) {
            for (i in avilableOptions.indices) {
                val value = avilableOptions[i]
                // Each row is inflated into the same scroll view as the description layout.
                val view_cio = inflateViewGroup(R.layout.cio_widget, scrollView)
                val name = view_cio.findViewById<TextView>(R.id.measure_title)
                val button = view_cio.findViewById<RadioButton>(R.id.measure_radio)
                name.text = mapOptionValueToString(view_cio.context, value.name)
                // Both the label and the button select the row, passing the row's own index,
                // button and option captured for this iteration.
                name.setOnClickListener { selectOption(i, button, value) }
                button.setOnClickListener { selectOption(i, button, value) }
                // Every option whose value equals the current one is checked, so duplicate values
                // check several rows.
                if (value.value == selectedOption) {
                    button.isChecked = true
                    if (INextDisable != null) {
                        INextDisable.setNextDisability(true)
                    }
                    // Stores the option value, as the size step does.
                    gcd!!.uriKeyValue[LdmUris.MIXIT_MANUAL_VALVE_VARIANT.uri] = value.value.toFloat()
                } else {
                    button.isChecked = false
                }
                checkViews[i] = button
            }
        }
    }

    /**
     * Unchecks every row by index, then checks the tapped one; for example, tapping row 2 of three
     * clears rows 0 to 2 and rechecks row 2, then stores that option's value, such as 3 becoming
     * 3.0.
     */
    private fun selectOption(position: Int, radioButton: RadioButton, ldmOptionValue: LdmOptionValue) {
        for (i in 0 until checkViews.size) {
            checkViews[i]!!.isChecked = false
        }
        radioButton.isChecked = true
        checkViews[position] = radioButton

        gcd!!.uriKeyValue[LdmUris.MIXIT_MANUAL_VALVE_VARIANT.uri] = ldmOptionValue.value.toFloat()
        INextDisable?.setNextDisability(true)


    }


    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_MANUAL_VALVE_VARIANT)
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun onBackPressed(): Boolean {

        return false
    }
}
