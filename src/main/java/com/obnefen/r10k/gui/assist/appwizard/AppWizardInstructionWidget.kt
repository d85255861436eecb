/*
 * Builds the wizard step that explains the application picked earlier, using the flow held in the
 * shared AppWizardPumpSetupLogic. That flow supplies the screen title and the description text.
 * getWidget returns an anonymous AssistStep that, when shown as root, fills the layout with text,
 * adds an image for the cooling tower flow and reports a page view. getNextStep branches on the
 * same flow. The flow must be set before this step is shown or titled, because the title and
 * description reads use !!.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.ImageView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistStep
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

/**
 * Show a instruction widget which shows a text describing the application.
 * The text for the applications is taken from [AppWizardPumpSetupLogic.flow]
 */
class AppWizardInstructionWidget(gc: GuiContext?, name: String?, id: Int, aps: AppWizardPumpSetupLogic) : AssistWidgetAbstraction(gc, name, id) {

    private val aps: AppWizardPumpSetupLogic

    init {
        this.aps = aps
    }

    override fun getWidget(): AssistStep {
        return object : AssistStep(gc, name, id) {
            override fun showAsRootWidget(rootLayout: ViewGroup) {
                super.showAsRootWidget(rootLayout)
                val target: ViewGroup

                // The match is on the title resource id. Washing-and-cleaning and boiler-feed
                // flows get their description plus a two-part extra text, and every other flow
                // shows only its description.
                if (aps.flow!!.title == R.string.wn_washncleaning) {
                    target = setWashncleanAndBoilerFeedTextBody(rootLayout.context, "", aps.flow!!.description, R.string.appwizard_washingncleaningDescriptiontext_part1, R.string.appwizard_washingncleaningDescriptiontext_part2)

                } else if (aps.flow!!.title == R.string.appwizard_boilerFeedtitle) {
                    target = setWashncleanAndBoilerFeedTextBody(rootLayout.context, "", aps.flow!!.description, R.string.appwizard_boilerFeedDescriptiontext_part1, R.string.appwizard_boilerFeedDescriptiontext_part2)
                } else {
                    target = setTextBody(rootLayout.context, "", aps.flow!!.description)
                }


                // The image goes into the container returned by the text setter, so it is appended
                // after the text already placed there.
                includeFlowImage(target)
                TrackerUtils.getTrackerInstance().trackPage("appWizardInstructionWidgetShown")
            }

            /**
             * Returns 0 rather than a string id; the visible flow title is supplied through
             * widgetTitleResId.
             */
            override fun getAssistTitleId(): Int {
                return 0
            }

        }
    }

    fun includeFlowImage(container: ViewGroup) {
        // Identity comparison with the COOLING_TOWER constant, so a null flow just adds no image.
        if (aps.flow === ApplicationWizard.COOLING_TOWER) {
            includeCoolingTowerImage(container)
        }
    }

    fun includeCoolingTowerImage(container: ViewGroup) {
        val image = ImageView(gc.context)
        image.setImageResource(R.drawable.cooling_tower_description)
        container.addView(image)
    }

    override fun widgetTitleResId(r: Resources?): Int {
        return aps.flow!!.title
    }

    override fun getNextStep(): AssistWidgetAbstraction {
        // Cooling tower skips the input explanation and goes straight to control mode selection.
        // Every other flow, null included, goes to AppWizardExplainChooseInput1Wrapper.
        return if (aps.flow === ApplicationWizard.COOLING_TOWER) {
            AppWizardSelectControlModeWrapper(gc, name, id, aps)
        } else {
            AppWizardExplainChooseInput1Wrapper(gc, name, id, aps)
        }
    }

}
