/*
 * Shows the step where the user picks a MIXIT configuration from a wheel. When the widget is
 * shown, parsingValveDescOptions turns the shared designation map into options labelled "productNo
 * / description". It also remembers the option whose product number matches the current
 * measurement. The options are sorted and given to a fresh WheelView stored on the wrapper. The
 * wrapper later reads that wheel's index and calls splitProductNumber to get the product number
 * back, so the option list and the wheel must keep the same order.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.WheelScrollView
import com.obnefen.r10k.gui.WheelView
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmOptionValue
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import java.util.Collections

class AssistMixitConfiguration(
    gc: GuiContext,
    name: String,
    id: Int,
    private val wrapper: AssistMixitWrapper
) : GuiWidget(
    gc, name, id
) {

    private lateinit var variantImage: ImageView

    /**
     * Option whose product number equals the measured one; when it stays null the wheel starts at
     * index 0.
     */
    private var selectedValue: LdmOptionValue? = null
    /**
     * Wheel positions index straight into this list, because the adapter is built on the same
     * list.
     */
    var avilableOptions: List<LdmOptionValue>? = null
    private lateinit var productValveSize: TextView
    private lateinit var context: Context
    private lateinit var wheelScrollView: WheelScrollView
    private var mLeftButton: View? = null

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)

        context = rootLayout.context

        // Keep the context and inflate the views
        val root = inflateViewGroup(R.layout.mixit_valve_size, rootLayout)


        TrackerUtils.trackerInstance.trackPage("chooseMIXITConfigurationShown");

        wheelScrollView = WheelScrollView(context)

        // Replaces the wrapper's wheel each time the step is shown, so the wrapper's onNextClicked
        // reads the wheel that is on screen.
        this.wrapper.wheelView= WheelView()

        val wheel_valve_size_frame: LinearLayout =
            root.findViewById(R.id.valveSizeWheel) as LinearLayout

        productValveSize = root.findViewById(R.id.productValveSize)
        variantImage = root.findViewById(R.id.productDetail)
        variantImage.setImageDrawable(context.getDrawable(R.drawable.img_config))

        productValveSize.setText(R.string.wn_choose_correct_config)

        parsingValveDescOptions()
        if (!(avilableOptions!!.isEmpty())) {
            compare(avilableOptions!!) // sort the options by value
        }

        if(avilableOptions!=null){
            if (!avilableOptions!!.isEmpty()) {
                val adapter: WheelView.WheelViewAdapter<LdmOptionValue> =
                    LdmOptionValueWheelViewAdapter(root!!.context, avilableOptions!!)
                this.wrapper.wheelView.setAdapter(adapter)
                this.wrapper.wheelView.inflateInto(wheel_valve_size_frame, 300)
                this.wrapper.wheelView.setSelectedItem(getSelectedval(selectedValue)) // select the designation matching the product number

            }
        }

        // Stops the parent from intercepting touches on the scroll view; returning false leaves
        // the event unconsumed so normal handling still runs.
        wheelScrollView.setOnTouchListener { view1, event ->
            wheelScrollView.getParent().requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    /*
      get the index of the selected designation in the options, or 0 if it is not among them
     */
    fun getSelectedval(selectedValue: LdmOptionValue?): Int {
        // Compares by identity, which works because selectedValue is the same instance placed in
        // the list; for example, a match at the third entry returns 2.
        for (i in 0 until avilableOptions!!.size) {
            if (avilableOptions!!.get(i) === selectedValue) {
                return i
            }
        }
        return 0
    }

    /**
     * Sorts the list in place in ascending value order; parsingValveDescOptions assigns values 0,
     * 1, 2 and so on in map order.
     */
    fun compare(options: List<LdmOptionValue>) {
        Collections.sort<LdmOptionValue>(
            options,
            object : Comparator<LdmOptionValue> {
                override fun compare(option1: LdmOptionValue, option2: LdmOptionValue): Int {
                    return option1.value - option2.value
                }
            })
    }

    internal inner class LdmOptionValueWheelViewAdapter(
        context: Context,
        entries: List<LdmOptionValue>
    ) :
        WheelView.WheelViewAdapter<LdmOptionValue>(context, entries) {
        override fun getDisplayName(entry: LdmOptionValue): String {
            return entry.name
        }
    }


    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_MANUAL_VALVE_SIZE)
        valueGroup.addChild(LdmUris.MIXIT_SERVICE_TYPE_PARENT)
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    // builds the designation options and selects the one matching the product number
    fun parsingValveDescOptions() {

        val measure0: LdmMeasure? =
            gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER)

        val productNumber: String

        // A missing measure or string falls back to an empty string, so the key comparison below
        // needs no null handling.
        if (measure0 != null && measure0.stringValue != null) {
            productNumber = measure0.stringValue
        } else {
            productNumber = ""
        }

        val sizeDescription: MutableList<LdmOptionValue> = ArrayList()
        var value = 0

        // The designation map lives in the Utils singleton and is parsed from the context only
        // while it is empty, so later visits reuse it.
        if (Utils.getInstance().mDesignation.size == 0) {
            Utils.getInstance().parseServiceConceptDesignation(gc)
        }

        val mDesigantion: LinkedHashMap<String, String> = Utils.getInstance().mDesignation

        for ((productNo, dec) in mDesigantion) {



            val option: LdmOptionValue = LdmOptionValue(
                productNo + " / " + dec,
                value
            )

            sizeDescription.add(option)

            if (productNumber == productNo) {
                selectedValue = option
            }

            value++
        }

        avilableOptions = sizeDescription

        // avilableOptions and sizeDescription are the same list, so with no designations this adds
        // one blank option with value 0, which splitProductNumber maps to an empty product number.
        if (avilableOptions!!.size == 0) {
            sizeDescription.add(LdmOptionValue("", value))
        }

    }


    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Splits the option label at "/" and returns the first part untrimmed; for example, "A1 / B2"
     * gives "A1 " with its trailing space. It returns an empty string for an empty list or a blank
     * label, and pos must be a valid index.
     */
    fun splitProductNumber(pos: Int): String {
        if (avilableOptions!!.size > 0) {
            if (avilableOptions!!.get(pos).name != "") {
                val valve_desc_option: String = avilableOptions!!.get(pos).name
                val productNO: List<String> = valve_desc_option.split("/".toRegex())
                return productNO.get(0)
            } else {
                return ""
            }
        } else {
            return ""
        }

    }

}
