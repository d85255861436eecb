/*
 * Shows the valve size screen of the manual valve service: a description, a picture and a wheel of
 * the size options. showAsRootWidget reads the MIXIT_MANUAL_VALVE_SIZE measure from the current
 * measurements, sorts its options by value, fills a wheel with them and turns the wheel to the
 * measure's current option. The wheel is created here but stored on the wrapper, so the value
 * MixitValveSizeWrapper.getNextStep later stores is the one chosen on the wheel set up in this
 * widget.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.WheelScrollView
import com.obnefen.r10k.gui.WheelView
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import java.util.Collections

class MixitValveSizeWidget(gc: GuiContext, name: String, id: Int,
                           val nextDisability: NextDisability?,
                           private val wrapper: MixitValveSizeWrapper) : GuiWidget(gc, name, id) {

    private lateinit var wheelScrollView: WheelScrollView
    /**
     * The measure's current option; it is found in the sorted list by reference, not by value.
     */
    private var selectedValue: LdmOptionValue? = null
    private lateinit var variantImage: ImageView
    private lateinit var productValveSize: TextView
    /**
     * Null until a measure with options is read; then it holds the measure's own list, sorted
     * ascending in place by compare.
     */
    private var avilableOptions: List<LdmOptionValue>? = null
    private lateinit var context: Context

    private var gcd: MixitGuiContextDelegate? = null

    /**
     * Keeps the first MixitGuiContextDelegate in the context's list; gcd stays null when there is
     * none.
     */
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

        val wp = inflateViewGroup(R.layout.mixit_valve_size, rootLayout)

        wheelScrollView = WheelScrollView(context)
        // Replaces the wrapper's wheel with a fresh one each time the screen is shown, so the
        // wrapper's next step reads the selection from this wheel.
        wrapper.wheelView = WheelView()

        val view_wheel = wp.findViewById<LinearLayout>(R.id.valveSizeWheel)

        productValveSize = wp.findViewById(R.id.productValveSize)
        variantImage = wp.findViewById(R.id.productDetail)

        variantImage.setImageDrawable(context.getDrawable(R.drawable.mixit_service_valve_size))

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val s  = gc!!.context.getString(R.string.mixit_manual_valve_service_size)
            // Newlines become <br/> because HTML rendering collapses plain line breaks; API 24 and
            // later take the mode flag, older versions only the deprecated one-argument form.
            productValveSize!!.text  = Html.fromHtml(s.replace("\n","<br/>"), Html.FROM_HTML_MODE_LEGACY)
        }else{
            @Suppress("DEPRECATION")
            val s  = gc!!.context.getString(R.string.mixit_manual_valve_service_size)
            productValveSize!!.text  = Html.fromHtml(s.replace("\n","<br/>"))
        }

        val  measure = gc!!.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SIZE)
        if (measure != null && measure.availableOptions != null) {
            selectedValue = measure.ldmOptionValue
            avilableOptions = measure.availableOptions
            // Sorting happens before the adapter is built, so wheel positions follow ascending
            // value; for values 30, 10, 20 the wheel shows 10, 20, 30.
            compare(avilableOptions!!)
        }

        // An absent or empty list leaves the wheel without an adapter, and nothing is inflated
        // into the wheel container.
        if (avilableOptions != null && !avilableOptions!!.isEmpty()) {
            val wheelAdapter: LdmOptionValueWheelViewAdapter =
                    LdmOptionValueWheelViewAdapter(wp.context, avilableOptions!!)
            wrapper.wheelView.setAdapter(wheelAdapter)
            wrapper.wheelView.inflateInto(view_wheel, 200)

        }

        if (measure != null && avilableOptions != null) {
            // Turns the wheel to the measure's current option, or to the first position when that
            // option is not found.
            wrapper.wheelView.setSelectedItem(getSelectedval(selectedValue))
        }

        // keep the parent from taking over touch events meant for the wheel
        wheelScrollView.setOnTouchListener { _, _ ->
            wheelScrollView.parent.requestDisallowInterceptTouchEvent(true)
            false
        }





    }

    /**
     * Looks the option up by identity (===) and returns its index; a null value, or one not in the
     * list, gives 0. With sorted values 10, 20, 30 and the current option being the 20 entry, it
     * returns 1. Requires avilableOptions to be non-null.
     */
    private fun getSelectedval(selectedValue: LdmOptionValue?): Int {
        for (i in 0 until avilableOptions!!.size) {
            if (avilableOptions!![i] === selectedValue) {
                return i
            }
        }
        return 0
    }

    /**
     * Sorts the given list in place, ascending by value, using the difference of the two values as
     * the comparator result.
     */
    private fun compare(options: List<LdmOptionValue>){
        // sort options by value
        Collections.sort(options) { value, value1 -> value.value - value1.value }
    }



    /**
     * Adds the valve size URI, the same one showAsRootWidget looks up in the current measurements,
     * after the parent's URIs.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_MANUAL_VALVE_SIZE)
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Wheel adapter over the sorted options; each row's label is the option's name passed through
     * mapOptionValueToString.
     */
    inner class LdmOptionValueWheelViewAdapter(context: Context, entries: List<LdmOptionValue>)
        : WheelView.WheelViewAdapter<LdmOptionValue>(context, entries) {
        override fun getDisplayName(entry: LdmOptionValue): String {
            return mapOptionValueToString(context, entry.name)

        }
    }
}
