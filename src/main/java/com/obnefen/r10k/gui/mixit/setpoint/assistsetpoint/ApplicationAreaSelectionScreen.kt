/*
 * Shows the application area choice as a list of radio rows, one per ApplicationAreaSelection
 * value, and keeps exactly one checked. showAsRootWidget builds the rows and then preselects the
 * area read from the current measurements. Every selection goes through updateOption, which
 * updates the preview image and description and writes the numeric code both into the delegate's
 * key-value map and through setClass10Value. Row position, enum ordinal and applicationType code
 * are used interchangeably as indexes.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.mixit.MixitPIImageSettingWidget
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris

class ApplicationAreaSelectionScreen(gc: GuiContext?, name: String?, id: Int) : GuiWidget(gc, name, id) {

    /**
     * Indexed by row position, so the order must follow ApplicationAreaSelection.
     */
    private val applicationAreaImages = intArrayOf(R.drawable.application_area_heating_icon, R.drawable.application_area_cooling_icon, R.drawable.application_area_combined_icon)
    var modeSelected: ApplicationAreaSelection = ApplicationAreaSelection.Heating
    private var applicationType: ImageView? = null
    private lateinit var context: Context
    /**
     * Null until the first updateOption, so the first selection is always applied.
     */
    private var selectedRb: RadioButton? = null
    var mGCD: MixitGuiContextDelegate? = null
    private lateinit var gcd: MixitGuiContextDelegate
    private var applicationTypeDescriptionTxt: TextView? = null

    /**
     * Maps row position to its radio button, filled by inflateViewGroup.
     */
    private val checkViews = HashMap<Int, RadioButton>()

    override fun getAppKind() = App.REMOTE

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        context = rootLayout.context
        val root = this.makeScrollView(rootLayout)
        val v = inflateViewGroup(R.layout.multistage_select_option_widget, root)

        val modeContainer = v.findViewById<LinearLayout>(R.id.list_container)

        applicationType = v.findViewById(R.id.img_application_area)

        applicationTypeDescriptionTxt = v.findViewById(R.id.txt_description)
        applicationTypeDescriptionTxt!!.visibility = View.VISIBLE
        // Must be assigned before updateOption below, because setImageBasedOnSelection reads this
        // lateinit field.
        gcd = Utils.getInstance().gcdDelegate(gc, mGCD)

        for ((index, application) in ApplicationAreaSelection.values().withIndex()) {
            inflateViewGroup(modeContainer, application.applicationArea,index)
        }

        val applicationAreaSelectionMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_AREA_TYPE)
        // A missing measure falls back to 0 (Heating); for example, a scaled value of 1.0 becomes
        // 1 and selects Cooling.
        val applicationAreaType = applicationAreaSelectionMeasure?.scaledValue?.toInt() ?: 0
        // Since nothing is selected yet, this call also writes the measured code straight back.
        updateOption(checkViews[applicationAreaType]!!, ApplicationAreaSelection.values()[applicationAreaType])
        TrackerUtils.getTrackerInstance().trackPage("chooseApplicationAreaTypeShown")
    }


    /**
     * Adds one row to the container and registers its radio button under the given position.
     */
    private fun inflateViewGroup(rootLayout: ViewGroup, name: String,position:Int) {
        val v = inflateViewGroup(R.layout.cio_widget, rootLayout)
        val txtName = v.findViewById<TextView>(R.id.measure_title)
        val cIoImageView = v.findViewById<ImageView>(R.id.measure_image)
        cIoImageView.visibility = View.VISIBLE
        cIoImageView.setImageResource(applicationAreaImages[position])
        txtName.text = mapStringKeyToString(v.context, name)

        val cB = v.findViewById<RadioButton>(R.id.measure_radio)
        checkViews[position] = cB

        cB.setOnClickListener {
            updateOption(cB, ApplicationAreaSelection.values()[position])
        }

        // Tapping the row anywhere selects it, just as tapping the radio button does.
        v.setOnClickListener {
            updateOption(cB, ApplicationAreaSelection.values()[position])
        }
    }

    /**
     * Returns without any change when the button is already selected; otherwise it unchecks the
     * previous button, checks the new one and records the area before refreshing the image and
     * writing the value.
     */
    fun updateOption(newChecked: RadioButton, applicationArea: ApplicationAreaSelection) {
        if (newChecked != selectedRb) {
            selectedRb?.isChecked = false
            newChecked.isChecked = true
            selectedRb = newChecked
            modeSelected = applicationArea
            setImageBasedOnSelection()

            // Fetches the delegate again instead of using the field.
            val gcd = Utils.getInstance().gcdDelegate(gc, mGCD)
            gcd.uriKeyValue[LdmUris.MIXIT_APPLICATION_AREA_TYPE.uri] = modeSelected.applicationType
            setClass10Value(LdmUris.MIXIT_APPLICATION_AREA_TYPE, modeSelected.applicationType, false, null)
        }
    }

    private fun setImageBasedOnSelection() {
        // For example, Combined has code 2f, which gives index 2 for both the image lookup and the
        // description.
        val applicationTypeIndex = modeSelected.applicationType.toInt()
        val utilsInstance = Utils.getInstance()
        val valveType = utilsInstance.getValveType(gcd, gc)
        val valveVariant = utilsInstance.getValveVariant(gcd, gc)
        val piId = MixitPIImageSettingWidget.applicationAreaPIImagesID(context, applicationTypeIndex, valveType, valveVariant)
        applicationType!!.setImageResource(piId)
        when (applicationTypeIndex) {
            0 -> applicationTypeDescriptionTxt!!.text = Html.fromHtml(context.getString(R.string.heating_type_description),Html.FROM_HTML_MODE_COMPACT)
            1 -> applicationTypeDescriptionTxt!!.text = Html.fromHtml(context.getString(R.string.cooling_type_description),Html.FROM_HTML_MODE_COMPACT)
            2 -> applicationTypeDescriptionTxt!!.text = Html.fromHtml(context.getString(R.string.combined_type_description),Html.FROM_HTML_MODE_COMPACT)
        }
        applicationType!!.visibility = View.VISIBLE
    }


    /**
     * Returns the enum constant name, such as "Heating", not the applicationArea key.
     */
    fun getApplicationArea(): String = modeSelected.name

    fun getMode(): ApplicationAreaSelection {
        return modeSelected
    }

}
