/*
 * Remote-app screen with two buttons and a skip button. Each of the two buttons records in the
 * shared setup logic whether a multi-pump or single-pump system is being set up, then starts the
 * setup guide step. The skip button opens the home screen's cancel-setup dialog.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.widget.Button
import android.view.ViewGroup

import com.soldarel.go.R
import com.obnefen.r10k.R10kHomeScreen
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

/**
 * Lets the user choose between setting up a multi-pump or a single-pump system.
 */
class SelectPumpSystemWidget(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : GuiWidget(gc, name, id) {

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    override fun showAsRootWidget(mainLayout: ViewGroup?) {
        super.showAsRootWidget(mainLayout)
        val widgetLayout = GuiWidget.inflateViewGroup(R.layout.select_pump_system_widget, mainLayout)
        // setPointEntryPoint is bound to the multi-pump button and tempEntryPoint to the
        // single-pump one.
        val setPointEntryPoint = widgetLayout.findViewById(R.id.setup_multi_pump_system) as Button
        val tempEntryPoint = widgetLayout.findViewById(R.id.setup_single_pump_system) as Button
        val cancel = widgetLayout.findViewById(R.id.skip) as Button
        // The multi-pump button passes true and the single-pump button passes false.
        setPointEntryPoint.setOnClickListener { startSetupGuideWidget(true) }
        tempEntryPoint.setOnClickListener { startSetupGuideWidget(false) }
        cancel.setOnClickListener {
            (gc.context as R10kHomeScreen).showInitialSetupCancelDialog(gc.context.getString(R.string.xconnect_quit_setup_description))
        }
    }

    /**
     * The flag is stored before the guide starts. The same name, id and aps are passed on, so
     * every later step shares this setup state.
     */
    private fun startSetupGuideWidget(pumpSystem: Boolean) {
        if (pumpSystem) {
            aps.configureMultiPump=(true)
        } else {
            aps.configureMultiPump=(false)
        }
        gc.startNextWidget(MultistageSetupGuideWrapper(gc, name, id, aps))
    }
}
