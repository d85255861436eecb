/*
 * Shows the explanation for one protection, with an optional image, and links it to the wizard
 * step that configures that protection. The title, description and image all come from the
 * protection value. getNextStep maps the protection to its step and walks forward past steps that
 * have no widget. A protection whose steps show nothing therefore yields the first later step that
 * does, or null.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction

class AppWizardExplainProtectionWrapper(
        gc: GuiContext?,
        name: String?,
        id: Int,
        val protection: AppWizardProtection,
        private val aps: AppWizardPumpSetupLogic?) : AssistWidgetAbstraction(gc, name, id) {

    override fun getWidget(): AppWizardExplainStep {
        return object : AppWizardExplainStep(gc, "", id,
                protection.description) {

            /**
             * Runs after the base view is built, so the description container exists when the
             * image is inserted.
             */
            override fun showAsRootWidget(root: ViewGroup) {
                super.showAsRootWidget(root)
                val container = root.findViewById<ViewGroup>(R.id.description_container)
                includeProtectionImage(container)
            }
        }
    }

    fun includeProtectionImage(container: ViewGroup) {
        val imageId = protection.imageId
        // An image id of 0 means no image is added.
        if (imageId != 0) {
            val imageView = ImageView(gc.context)
            imageView.setImageResource(imageId)
            val d = density
            // Converts dp to pixels, rounding to nearest. At density 2.0 the padding is
            // 30*2+0.5=60.5, truncated to 60 px, and the height comes to 500 px.
            val paddingPx = (30 * d + 0.5f).toInt()
            val heightPx = (250 * d + 0.5).toInt()
            imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            imageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
            // Index 1 places the image as the container's second child.
            container.addView(imageView, 1)
        }
    }

    val density: Float
        get() = gc.context.resources.displayMetrics.density

    override fun widgetTitleResId(res: Resources): Int {
        return protection.title
    }

    override fun getNextStep(): AssistWidgetAbstraction? {
        var next = protectionStep
        while (next != null && next.widget == null) {
            next = next.nextStep
        }

        return next
    }

    /**
     * Builds a new step object on every read. Any protection not listed yields null, so
     * getNextStep then returns null.
     */
    private val protectionStep: AssistWidgetAbstraction?
        get() = when (protection) {
            AppWizardProtection.PRESSURE_BOOSTING_OVER_TEMPERATURE -> {
                AppWizardOverTempProtectionChooseInputWrapper(gc, name, id, aps!!)
            }
            AppWizardProtection.BOILERFEED_OVER_TEMPERATURE -> {
                AppWizardOverTempProtectionChooseInputWrapper(gc, name, id, aps!!)
            }
            AppWizardProtection.NO_FLOW_STOP_WITH_SWITCH -> {
                AppWizardDigitalInput1ProtectionWrapper(gc, name, id, aps)
            }
            AppWizardProtection.DRY_RUN -> {
                AppWizardLiqTecProtectionWrapper(gc, name, id, aps)
            }
            AppWizardProtection.CAVITATION -> {
                AppWizardCavitationProtectionSensorInput1Wrapper(gc, name, id, aps!!)
            }
            AppWizardProtection.NO_FLOW_STOP -> {
                AppWizardStopFunctionProtectionWrapper(gc, name, id, aps)
            }
            AppWizardProtection.OPEN_BY_PASS_VALVE -> {
                AppWizardSignalRelayWrapper(gc, name, id, aps)
            }
            AppWizardProtection.FAN_CONTROL -> {
                AppWizardSignalRelayWrapper(gc, name, id, aps)
            }
            AppWizardProtection.LOW_LEVEL_ALARM -> {
                AppWizardDI2Wrapper(gc, name, id, aps)
            }
            else -> null
        }
}
