/*
 * Shows one guidance advice step as a root screen, made of an optional image plus main and sub
 * HTML text taken from the Advice model and the GuidanceDelegate. The widget from getWidget stores
 * the option ontology as the current guidance selection before it inflates its layout, and it logs
 * a page view once the view is filled. Back navigation asks the delegate for an exit confirmation
 * when the advice carries a setpoint or snackbar; otherwise it finishes the widget.
 */
package com.obnefen.r10k.gui.guidance

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.guidance.model.Advice

class AdviceWidget(gc: GuiContext?, name: String?, id: Int, private val optionOntology: String, parentOntology: String, val advice: Advice, private val delegate: GuidanceDelegate) :
    GuidanceWidgetAbstraction(gc, name, id, parentOntology) {

    override fun getNameOntology(): String {
        return advice.nameOntology
    }

    override fun onActionbarBackPressed() {
        // Advice with a pending setpoint or snackbar gets a confirmation instead of a silent exit.
        if (advice.setpointBool || advice.snackbarId != null) {
            delegate.showExitPopup()
        } else {
            gc.widgetFinished()
        }
    }

    override fun getWidget(): GuiWidget {
        return object : GuiWidget(gc, name, id) {
            override fun getAppKind(): App {
                return App.REMOTE
            }

            override fun showAsRootWidget(rootLayout: ViewGroup) {
                R10KApplication.setStrGuidanceSelection(optionOntology)
                val viewGroup = inflateViewGroup(R.layout.guidance_advice_widget, rootLayout)

                val drawable = delegate.getDrawable(advice.mediaId)
                val adviceImage = viewGroup.findViewById<ImageView>(R.id.advice_image)
                // A null drawable for the media id hides the image view, so it takes no space in
                // the layout.
                if (drawable == null) {
                    adviceImage.visibility = View.GONE
                } else {
                    adviceImage.setImageDrawable(drawable)
                }

                setHTML(viewGroup.findViewById(R.id.advice_main_text), advice.mainText)
                setHTML(viewGroup.findViewById(R.id.advice_sub_text), advice.smallText)

                TrackerUtils.getTrackerInstance().trackPage("soldarelGuidanceControlModeWidgetShown")

            }
        }
    }
}
