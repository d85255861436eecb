/*
 * Acts as the entry point of the assisted MixIT service flow. Entering it sets fromScreen and
 * enters AssistMixitServiceWidget at once. AssistServiceCompleteWidget later reads fromScreen to
 * choose between settings and the dashboard.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

/**
 * Entry widget of the assisted MixIT service configuration.
 */
class AssistServiceConnectionWidget(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, "service_assisted_config_title", id) {

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        // Clears the default action bar so this entry widget shows no actions.
        defBar.clear()
        return defBar
    }

    override fun overrideEnterwidget(): Boolean {
        // With this flag set, the success button in AssistServiceCompleteWidget returns to
        // settings, not the dashboard.
        AssistConfigurationHandler.instance.fromScreen = true
        gc.enterGuiWidget(AssistMixitServiceWidget(gc, name, id))
        return true
    }

}
