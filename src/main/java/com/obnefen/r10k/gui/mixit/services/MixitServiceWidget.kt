/*
 * Entry screen for the Mixit service flow: showing it starts the assistant at the nameplate detail
 * step, and its action bar is cleared.
 */
package com.obnefen.r10k.gui.mixit.services

import android.view.ViewGroup

import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget

class MixitServiceWidget(gc: GuiContext, name: String, id: Int) : AbstractMixitWidget(gc, name, id) {
    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        startNext(MixitNameplateDetailWrapper(gc, name, id))
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        // Clears the default bar passed in and returns it, rather than building a new one.
        defBar.clear()
        return defBar
    }
}
