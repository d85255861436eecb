/*
 * Remote-kind list row that shows whether the overheat indicator input is normally open or
 * normally closed. The state is read from the MIXIT_ELECTRIC_CONFIG_2051 measure, which the row
 * also registers for updates. The row title is the widget name, and tapping the row opens
 * UnderfloorOverheatIndicatorWidget with the same name and id.
 */
package com.obnefen.r10k.gui.mixit

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.MeasureWidget
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues

class MixitOverHeatIndicatorWidget(gc: GuiContext, name: String, id: Int) :
    MeasureWidget(gc, name, id) {
    private var context: Context? = null

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showInListView(rootLayout: ViewGroup) {
        super.showInListView(rootLayout)
        context = rootLayout.context

        val mixitInitialSetupPumpSetupLayout: TextView = listButton.findViewById(R.id.measure_title)
        setFormattedText(mixitInitialSetupPumpSetupLayout, getName())

        setupEnterArrow()
        showEnterArrow(true)

        // Each tap creates a new UnderfloorOverheatIndicatorWidget, not a reused one.
        listButton.setOnClickListener {
            gc.enterGuiWidget(
                UnderfloorOverheatIndicatorWidget(
                    gc, name, id
                )
            )
        }
    }

    override fun valueNotificationAsListItem(measurements: LdmValues) {
        setDefaultView()
        val valView = getValueView(0)
        val measureUri = gc.currentMeasurements
            .getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2051)

        if (measureUri != null) {
            // The value is truncated before comparison, so 30.7 still reads as 30. Only 30 selects
            // "normally open", and every other value, including 0, selects "normally closed". A
            // missing measure is shown as "-".
            if (measureUri.getScaledValue().toInt() == 30) {
                setFormattedText(
                    valView, mapUnitString(
                        gc.context, gc.context.resources
                            .getString(R.string.ov_normallyOpen)
                    )
                )
            } else {
                setFormattedText(
                    valView, mapUnitString(
                        gc.context, gc.context.resources
                            .getString(R.string.ov_normallyClose)
                    )
                )
            }
        } else {
            setFormattedText(valView, "-")
        }
    }

    /**
     * Registers the only measure that valueNotificationAsListItem reads.
     */
    override fun addUrisForListView(valueGroup: LdmValueGroup) {
        super.addUrisForListView(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_ELECTRIC_CONFIG_2051)
    }

    /**
     * Only calls the base implementation, unlike LocalFixedSetpointSeperation, which keeps its own
     * key and URI lists.
     */
    override fun addParam(nameAttr: String?, valueAttr: String?) {
        super.addParam(nameAttr, valueAttr)
    }

    /**
     * Unlike LocalFixedSetpointSeperation, the row is listed whatever the measurements are.
     */
    override fun isVisibileInList(): Boolean {
        return true
    }
}
