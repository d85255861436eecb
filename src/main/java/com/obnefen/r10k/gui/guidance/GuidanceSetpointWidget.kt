/*
 * Shows the setpoint step of a guidance flow as a remote-app widget, with an optional image, HTML
 * advice text and an edit button that opens GuidanceEditSetpointWidget with the same name, id,
 * scaled setpoint, advice and delegate. The delegate supplies the image, records tracking actions
 * and shows snackbars. The advice decides whether a snackbar follows when the user leaves the
 * screen by back press or by moving on. Moving on tracks the first setpoint button, opens the
 * dashboard and then defers to the base class.
 */
package com.obnefen.r10k.gui.guidance

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.guidance.model.Advice

/**
 * setpointScaledValue may be null, and this class only passes it on to the edit widget.
 */
class GuidanceSetpointWidget(gc: GuiContext, name: String, id: Int, parentOntology: String, private val setpointScaledValue: Double?, private val advice: Advice, private val delegate: GuidanceDelegate) : GuidanceWidgetAbstraction(gc, name, id, parentOntology) {

    override fun getWidget(): GuiWidget {
        return object : GuiWidget(gc, name, id) {
            override fun getAppKind(): App {
                return App.REMOTE
            }

            override fun showAsRootWidget(rootLayout: ViewGroup) {
                val contentView = inflateViewGroup(R.layout.guidance_setpoint_info_widget, rootLayout)

                val drawable = delegate.getDrawable(advice.setpointMediaId)
                val resourceImageView = contentView.findViewById<View>(R.id.setpoint_info_image) as ImageView
                // When the delegate has no drawable for the media id, the image view is removed
                // from the layout instead of staying as an empty slot.
                if (drawable == null) {
                    resourceImageView.visibility = View.GONE
                } else {
                    resourceImageView.setImageDrawable(drawable)
                }

                setHTML(contentView.findViewById<View>(R.id.setpoint_info_text) as TextView, advice.setpointText)
                val button = contentView.findViewById<View>(R.id.btn_general_edit) as Button

                button.setOnClickListener {
                    delegate.trackGuidanceAction(
                            getNameOntology(),
                            GuidanceTrackerConstants.EDIT_SETPOINT_SCREEN,
                            GuidanceTrackerConstants.EDIT_BUTTON)
                    // The edit widget receives this screen's ontology as its parent, so its
                    // tracking is attributed to the setpoint screen.
                    gc.startNextWidget(
                            GuidanceEditSetpointWidget(
                                    gc,
                                    name,
                                    id,
                                    getNameOntology(),
                                    setpointScaledValue,
                                    advice,
                                    delegate))
                }

                //track this screen
                TrackerUtils.getTrackerInstance().trackPage("soldarelGuidanceFinishWidgetShown")
            }
        }
    }

    override fun onActionbarBackPressed() {
        if (advice.snackbarBool) {
            delegate.showSnackbar(advice.snackbarId)
        }
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        // This reads setpointButtons[0] without a check, so the advice must hold at least one
        // setpoint button whenever this step is left forward.
        delegate.trackGuidanceAction(
                getNameOntology(),
                GuidanceTrackerConstants.DASHBOARD_SCREEN,
                advice.setpointButtons[0].nameOntology)

        gc.gotoDashboardWidget()

        if (advice.snackbarBool) {
            delegate.showSnackbar(advice.snackbarId)
        }
        return super.getNextStep()
    }

    override fun getNameOntology(): String {
        return GuidanceTrackerConstants.SETPOINT_SCREEN
    }

}
