/*
 * Serves as the base for assist steps that show a review of settings as rows of titles and values.
 * Subclasses supply summaryList. loadSummaryData inflates one row per entry into a caller-given
 * frame, and getDisplayText turns a DisplayMeasurement into the value text. Every subclass shares
 * the same assist title.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistStep

/**
 * Base class used by the different Scala summary widgets to show settings/configuration
 * reviews.
 */
abstract class AppWizardAbstractSummaryWidget(gc: GuiContext, name: String, id: Int) : AssistStep(gc, name, id) {
    override fun getAssistTitleId(): Int {
        return R.string.assist_pumpsetup_summary_title
    }

    /**
     * LinkedHashMap keeps insertion order, so rows appear in the order the subclass added its
     * entries.
     */
    abstract val summaryList: LinkedHashMap<String, String>?
    protected fun loadSummaryData(
        summaryList: LinkedHashMap<String, String>,
        summaryWidgetFrame: LinearLayout
    ) {
        var summaryListItemLayout: View
        // Rows are only appended; calling this twice on the same frame duplicates every row.
        for ((key, value) in summaryList) {
            val summaryTitle: String = key
            val summaryValue: String = value
            // Create a new layout for each list item
            val layoutInflater =
                gc.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // attachToRoot false lets the frame supply layout params while the row is added
            // exactly once by addView below.
            summaryListItemLayout = layoutInflater.inflate(
                R.layout.initialsetup_scala_summary_list_item, summaryWidgetFrame,
                false
            )

            // Get the layout values from the view
            var measure_title =
                summaryListItemLayout.findViewById<TextView>(R.id.measure_title)
            var measure_value =
                summaryListItemLayout.findViewById<TextView>(R.id.measure_value)
            GuiWidget.setFormattedText(measure_title, summaryTitle)
            GuiWidget.setFormattedText(measure_value, summaryValue)

            // Add the layout to the frame
            summaryWidgetFrame.addView(summaryListItemLayout)
        }
    }

    protected fun getDisplayText(dm: DisplayMeasurement?): String {
        // A missing measurement shows as empty text, not as the undefined placeholder.
        if (dm == null) {
            return ""
        }
        val ctx = gc.context
        // The two shared placeholder instances are matched by identity. They and any no-data
        // measurement all show the same undefined text.
        return if (dm === DisplayMeasurement.OTHER_OPTION_DISPLAYMEASUREMENT) {
            ctx.getString(R.string.general_number_undefined)
        } else if (dm is DisplayMeasurement.DisplayMeasurementNoData) {
            ctx.getString(R.string.general_number_undefined)
        } else if (dm === DisplayMeasurement.INVALID_DISPLAYMEASUREMENT) {
            ctx.getString(R.string.general_number_undefined)
        } else if (dm.isOptionValue) {
            AssistStep.mapOptionValueToString(ctx, dm.stringValueOrNull)
        } else {
            val strUnit: String = AssistStep.mapUnitString(ctx, dm.displayUnit())
            // For example, value "21.5" with unit text "bar" gives "21.5 bar". An empty unit gives
            // "21.5" with no trailing space.
            if (strUnit.length > 0) {
                dm.displayValue() + " " + strUnit
            } else {
                dm.displayValue()
            }
        }
    }
}
