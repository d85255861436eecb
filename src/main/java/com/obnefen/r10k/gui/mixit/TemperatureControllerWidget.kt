/*
 * Shows a MIXIT temperature controller as a list row with its kp and ti values, and opens a detail
 * screen when tapped. Parameters arrive through addParam, which fills keyList and uriList side by
 * side, and addUrisForListView subscribes to every measure the row may read. On each value
 * notification, getCombinedMeasureUri resolves which measure backs each key. The application area
 * type from Utils, or the device's combined type when that area type is neither 0 nor 1, picks the
 * heating or the cooling measures. An availability flag then picks the main or the sub measure.
 */
package com.obnefen.r10k.gui.mixit

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.MeasureWidget
import com.obnefen.r10k.gui.NumberTabWidget
import com.obnefen.r10k.gui.NumbersWidget
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.ldm.impl.LdmUriImpl

import java.text.DecimalFormat

class TemperatureControllerWidget(gc: GuiContext, name: String, id: Int) : MeasureWidget(gc, name, id) {

    /**
     * Null until showInListView runs, which sets it from the root layout.
     */
    private var context: Context? = null
    override fun showInListView(rootLayout: ViewGroup) {
        super.showInListView(rootLayout)
        context = rootLayout.context

        // The title text comes from widgetName2Key, not from the keys passed to addParam.
        setFormattedText(listButton.findViewById(R.id.measure_title), MeasureWidget.mapStringKeyToString(context, widgetName2Key()))
        setupEnterArrow()
        showEnterArrow(true)

        listButton.setOnClickListener {
            // Area type 2 opens a tabbed NumberTabWidget; any other area type opens a
            // NumbersWidget configured for this controller.
            if (Utils.getApplicationAreaType(gc) == 2) {
                // Add tabs
                val numberTabWidget = NumberTabWidget(gc, name, id)
                gc.enterGuiWidget(numberTabWidget)
            } else {
                // Directly open NumbersWidget
                val numbersWidget = NumbersWidget(gc, name, id)
                numbersWidget.configureForMixitTemperatureController()
                gc.enterGuiWidget(numbersWidget)
            }
        }
    }

    /**
     * Only the first two keys are read, so keyList must hold at least two entries; a key other
     * than wn.kp or wn.ti keeps whatever setDefaultView set.
     */
    override fun valueNotificationAsListItem(measurements: LdmValues) {
        setDefaultView()
        for (i in 0 until 2) {
            val pv = getValueView(i)
            val pn = getNameView(i)
            val key = keyList[i]
            if (key == "wn.kp" || key == "wn.ti") {
                // The combined type only matters when the area type is neither 0 nor 1.
                val combinedappType = LCLCDClass10Data.getUINT8(gc.currentMeasurements, LdmUris.MIXIT_COMBINED_TYPE_SELECTED, 1, 0)
                val uri = getCombinedMeasureUri(key, combinedappType)
                setFormattedText(pn, mapStringKeyToString(gc.context, key) + " : ")
                // One fraction digit is forced, so 3.0 shows as "3.0" and 12.34 as "12.3", with
                // the locale's decimal separator.
                val decimal = DecimalFormat()
                decimal.minimumFractionDigits = 1
                decimal.maximumFractionDigits = 1
                // Stays "-" when no measure could be resolved.
                var formattedNumber = "-"
                if (uri != null) {
                    formattedNumber = decimal.format(uri.scaledValue)
                }

                if (key == "wn.kp") {
                    setFormattedText(pv, formattedNumber)
                } else {
                    // The unit is appended only to a real number, giving for example "12.3 " plus
                    // the mapped unit_s string; a missing ti shows a bare "-".
                    if (formattedNumber != "-") {
                        setFormattedText(pv, formattedNumber + " " + mapUnitString(gc.context, gc.context.resources.getString(R.string.unit_s)))
                    } else {
                        setFormattedText(pv, formattedNumber)
                    }
                }
            }
        }
    }

    /**
     * The first parameter receives the key, and any key other than "wn.kp" takes the ti branch.
     * Area types 0 and 1 pass straight through. Any other area type passes combinedAppType, so a
     * combined type of 0 selects heating and any other value selects cooling. For example, area
     * type 2 with combined type 1 resolves to the cooling kp measures.
     */
    fun getCombinedMeasureUri(applicationAreaType: String, combinedAppType: Int): LdmMeasure? {
        var measureBasedOnMode: LdmMeasure?
        if (applicationAreaType == "wn.kp") {
            when {
                Utils.getApplicationAreaType(gc) == 0 -> measureBasedOnMode = getKpLdmMeasureBasedOnApplicationType(0)
                Utils.getApplicationAreaType(gc) == 1 -> measureBasedOnMode = getKpLdmMeasureBasedOnApplicationType(1)
                else -> measureBasedOnMode = getKpLdmMeasureBasedOnApplicationType(combinedAppType)
            }
        } else {
            when {
                Utils.getApplicationAreaType(gc) == 0 -> measureBasedOnMode = getTiLdmMeasureBasedOnApplicationType(0)
                Utils.getApplicationAreaType(gc) == 1 -> measureBasedOnMode = getTiLdmMeasureBasedOnApplicationType(1)
                else -> measureBasedOnMode = getTiLdmMeasureBasedOnApplicationType(combinedAppType)
            }
        }
        return measureBasedOnMode
    }


    /**
     * Only 0 selects heating; any other value selects cooling. A flag of exactly 1.0 picks the
     * main measure, while a missing flag or any other value picks the sub measure. The result is
     * null when that measure is absent from the current measurements.
     */
    private fun getKpLdmMeasureBasedOnApplicationType(applicationType: Int): LdmMeasure? {
        var ldmMeasure: LdmMeasure? = null
        if (applicationType == 0) {
            val kp = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HEATING_KP_AVAILABILITY)
            if (kp != null && kp.scaledValue == 1.0) {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HEATING_KP)
            } else {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HEATING_SUB_KP)
            }

        } else {
            val kp = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_KP_AVAILABILITY)
            if (kp != null && kp.scaledValue == 1.0) {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_KP)
            } else {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_SUB_KP)
            }
        }
        return ldmMeasure
    }

    /**
     * Same selection rule as the kp resolver, applied to the ti measures.
     */
    private fun getTiLdmMeasureBasedOnApplicationType(applicationType: Int): LdmMeasure? {
        var ldmMeasure: LdmMeasure? = null
        if (applicationType == 0) {
            val ti = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HEATING_TI_AVAILABILITY)
            if (ti != null && ti.scaledValue == 1.0) {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HEATING_TI)
            } else {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HEATING_SUB_TI)
            }
        } else {
            val ti = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_TI_AVAILABILITY)
            if (ti != null && ti.scaledValue == 1.0) {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_TI)
            } else {
                ldmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_SUB_TI)
            }
        }
        return ldmMeasure
    }

    /**
     * Registers every measure either resolver can read, plus the combined type, so whichever
     * branch is taken finds a value in the current measurements.
     */
    override fun addUrisForListView(valueGroup: LdmValueGroup) {
        super.addUrisForListView(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_HEATING_KP)
        valueGroup.addChild(LdmUris.MIXIT_HEATING_KP_AVAILABILITY)
        valueGroup.addChild(LdmUris.MIXIT_HEATING_TI_AVAILABILITY)
        valueGroup.addChild(LdmUris.MIXIT_HEATING_SUB_KP)
        valueGroup.addChild(LdmUris.MIXIT_HEATING_TI)
        valueGroup.addChild(LdmUris.MIXIT_COOLING_TI)
        valueGroup.addChild(LdmUris.MIXIT_HEATING_SUB_TI)
        valueGroup.addChild(LdmUris.MIXIT_COOLING_SUB_TI)
        valueGroup.addChild(LdmUris.MIXIT_COOLING_KP)
        valueGroup.addChild(LdmUris.MIXIT_COOLING_SUB_KP)
        valueGroup.addChild(LdmUris.MIXIT_COOLING_KP_AVAILABILITY)
        valueGroup.addChild(LdmUris.MIXIT_COOLING_TI_AVAILABILITY)
        valueGroup.addChild(LdmUris.MIXIT_COMBINED_TYPE_SELECTED)
    }



    /**
     * Each call appends one key and its URI at the same index, so the order of calls sets which
     * two parameters the row shows.
     */
    override fun addParam(nameAttr: String, valueAttr: String) {
        keyList.add(nameAttr)
        uriList.add(LdmUriImpl(valueAttr))
    }


    override fun getAppKind(): App? {
        return App.REMOTE
    }

    override fun isVisibileInList(): Boolean {
        return true
    }


}
