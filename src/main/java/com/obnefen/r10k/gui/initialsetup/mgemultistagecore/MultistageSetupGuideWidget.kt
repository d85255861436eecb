/*
 * Setup guide screen. It inflates its own layout and hands the inner guide container to the base
 * AssistStep, so the assist content renders inside that frame. It then fills the first text body
 * with the guide text and wires the skip button to the home screen's cancel-setup dialog.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.widget.Button
import android.widget.FrameLayout
import android.view.ViewGroup

import com.soldarel.go.R
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.assist.AssistStep

/**
 * Shows the multistage setup guide text with an option to quit the setup.
 */
class MultistageSetupGuideWidget(gc: GuiContext, name: String, id: Int) : AssistStep(gc, name, id) {

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        val widgetLayout = AssistStep.inflateViewGroup(R.layout.multistage_setup_guide_widget, rootLayout)
        val container = widgetLayout.findViewById(R.id.guide_container) as FrameLayout
        // The base class is given the container, not rootLayout, so the guide content lands inside
        // the inflated frame.
        super.showAsRootWidget(container)
        setTextBody(0, R.string.multicore_setup_guide_info)
        val cancel = widgetLayout.findViewById(R.id.skip) as Button
        // gc.context must be the R10kHomeScreen activity for this cast to succeed when skip is
        // clicked.
        cancel.setOnClickListener {
            (gc.context as R10kHomeScreen)
                    .showInitialSetupCancelDialog(gc.context
                            .getString(R.string.xconnect_quit_setup_description))
        }
    }

    override fun getAssistTitleId(): Int {
        // the default assist title is not used here
        return 0
    }
}
