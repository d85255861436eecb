/*
 * Base explanation screen that shows one string resource as a centered text body. It reports a
 * page view to the tracker each time it is shown.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistStep

/**
 * Open so callers can extend showAsRootWidget, as the protection explanation does to add an image.
 */
open class AppWizardExplainStep(gc: GuiContext, name: String, id: Int, private val description: Int) : AssistStep(gc, name, id) {

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)
        val body = setTextBody(root.context, "", description)
        val textView = body.findViewById<TextView>(R.id.description_body)
        textView.gravity = Gravity.CENTER
        TrackerUtils.getTrackerInstance().trackPage("appWizardExplainStepShown")
    }

    override fun getAssistTitleId(): Int {
        return 0
    }
}
