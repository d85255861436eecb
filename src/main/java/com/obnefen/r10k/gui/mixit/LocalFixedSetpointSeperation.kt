/*
 * List-row widget for the MIXIT setpoint. Its rows change with the application area type. The row
 * title comes from the widget name key, and tapping the row opens a setpoint editor that also
 * depends on the area type. Each value notification fills up to three rows, pairing the keys
 * collected by addParam with live measures. Types 0 and 1 show a single "wn.Setpoint" row, and
 * type 2 shows separate heating and cooling rows. The row is listed only while the setpoint source
 * measure is 0.
 */
package com.obnefen.r10k.gui.mixit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.ApplicationTypeTabWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.MeasureWidget
import com.obnefen.r10k.gui.SetpointWidget
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.impl.LdmUriImpl

class LocalFixedSetpointSeperation(gc: GuiContext, name: String, id: Int) :
    MeasureWidget(gc, name, id) {
    /**
     * Set when the row is shown and used only for the title; the value rows use gc.context
     * instead.
     */
    private var context: Context? = null

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showInListView(rootLayout: ViewGroup) {
        super.showInListView(rootLayout)
        context = rootLayout.context

        val mixitSelectedMeasureLayout: TextView = listButton.findViewById(R.id.measure_title)
        setFormattedText(
            mixitSelectedMeasureLayout,
            mapStringKeyToString(context, widgetName2Key())
        )

        setupEnterArrow()
        showEnterArrow(true)


        // The area type is read at tap time, not cached, so the editor matches the current
        // measurement.
        listButton.setOnClickListener {
            val setPointSourceOptionsMeasure = gc.currentMeasurements
                .getMeasure(LdmUris.MIXIT_APPLICATION_AREA_TYPE)
            // toInt() truncates, so a scaled value of 2.6 still counts as type 2. A missing
            // measure falls through to the plain SetpointWidget.
            if (setPointSourceOptionsMeasure != null && setPointSourceOptionsMeasure
                    .scaledValue.toInt() == 2
            ) {
                // Both branches use the hash of INITIAL_SETPOINT_WIDGET_ID as the id. The last
                // argument is true only when this widget's name is "commissioning".
                val applicationTypeTabWidget =
                    ApplicationTypeTabWidget(
                        gc, name, GuiContext.WIDGET_ID.INITIAL_SETPOINT_WIDGET_ID.hashCode(), false,
                        name == "commissioning"
                    )
                gc.enterGuiWidget(applicationTypeTabWidget)
            } else {
                val setPointWidget =
                    SetpointWidget(gc, name, GuiContext.WIDGET_ID.INITIAL_SETPOINT_WIDGET_ID.hashCode(), false)
                setPointWidget.configureForAssist()
                gc.enterGuiWidget(setPointWidget)
            }
        }
    }

    /**
     * Only the first three keys from addParam are shown. A null key, or a key not matched below,
     * leaves its row as setDefaultView set it.
     */
    override fun valueNotificationAsListItem(measurements: LdmValues) {
        setDefaultView()
        for (i in 0..2) {
            val valView = getValueView(i)
            val titleView = getNameView(i)
            val key = keyList[i]
            if (key != null) {
                when (key) {
                    "ov.setpoint_heating", "ov.setpoint_cooling" -> {
                        // Heating and cooling rows appear only for area type 2. Any other type
                        // hides both the title and the value.
                        if (Utils.getApplicationAreaType(gc) != 2) {
                            titleView.visibility = View.GONE
                            valView.visibility = View.GONE
                        } else {
                            // The value is truncated before the unit is added, so a scaled 21.8 is
                            // shown as "21" followed by the degree-Celsius unit, and a missing
                            // measure is shown as "-".
                            val measureUri = getCombinedMeasureUri(key)
                            setFormattedText(
                                titleView,
                                mapStringKeyToString(gc.context, key) + " : "
                            )
                            if (measureUri != null) {
                                setFormattedText(
                                    valView,
                                    measureUri.scaledValue.toInt().toString() + " " + mapUnitString(
                                        gc.context, gc.context.resources
                                            .getString(R.string.unit_degree_celsius)
                                    )
                                )
                            } else {
                                setFormattedText(valView, "-")
                            }
                        }
                    }
                    "wn.Setpoint" -> if (Utils.getApplicationAreaType(
                            gc
                        ) == 0 || Utils.getApplicationAreaType(gc) == 1
                    ) {
                        // The single setpoint row runs only for types 0 and 1. Through measureUri,
                        // type 0 reads REF_ACT and type 1 reads the cooling local setpoint.
                        val measureUri = measureUri
                        setFormattedText(titleView, mapStringKeyToString(gc.context, key) + " : ")
                        if (measureUri != null) {
                            setFormattedText(
                                valView,
                                measureUri.scaledValue.toInt().toString() + " " + mapUnitString(
                                    gc.context, gc.context.resources
                                        .getString(R.string.unit_degree_celsius)
                                )
                            )
                        } else {
                            setFormattedText(valView, "-")
                        }
                    } else {
                        titleView.visibility = View.GONE
                        valView.visibility = View.GONE
                    }

                }
            }
        }
    }

    /**
     * Any type other than 0 reads the cooling local setpoint, including type 2 and an unknown
     * type.
     */
    val measureUri: LdmMeasure?
        get() = if (Utils.getApplicationAreaType(gc) == 0) {
            gc.currentMeasurements.getMeasure(LdmUris.REF_ACT)
        } else gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT)

    /**
     * Only the exact key "ov.setpoint_heating" maps to REF_ACT. Every other string, not just the
     * cooling key, maps to the cooling local setpoint.
     */
    fun getCombinedMeasureUri(applicationAreaType: String): LdmMeasure? {
        return if (applicationAreaType == "ov.setpoint_heating") {
            gc.currentMeasurements.getMeasure(LdmUris.REF_ACT)
        } else gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT)
    }

    /**
     * Registers the two setpoint URIs that measureUri and getCombinedMeasureUri read.
     */
    override fun addUrisForListView(valueGroup: LdmValueGroup) {
        super.addUrisForListView(valueGroup)
        valueGroup.addChild(LdmUris.REF_ACT)
        valueGroup.addChild(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT)
    }

    /**
     * A missing source measure hides the row. Otherwise it is shown only when the scaled value is
     * exactly 0.0.
     */
    override fun isVisibileInList(): Boolean {
        if (gc.currentMeasurements
                .getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE) != null && gc.currentMeasurements
                .getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE).scaledValue == 0.0
        ) {
            return true
        }

        return false
    }

    /**
     * The base implementation is not called. Each key and its URI are added in the same call, so
     * keyList and uriList keep matching indexes.
     */
    override fun addParam(nameAttr: String?, valueAttr: String?) {
        keyList.add(nameAttr)
        uriList.add(LdmUriImpl(valueAttr))
    }
}
