/*
 * Remote-kind widget that acts only as a launcher. As soon as it is shown as root, it starts a
 * LocalFixedSetpointTerminalWrapper and clears every item from the action bar.
 */
package com.obnefen.r10k.gui.mixit

import android.view.ViewGroup

import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget

class DI4ConnectWidget(gc: GuiContext?, name: String, id: Int) :
    AbstractMixitWidget(gc, name, id) {

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        // Passing false makes the wrapper the last step: its getNextStep returns null and its
        // title is the overheat-indicator string.
        startNext(LocalFixedSetpointTerminalWrapper(gc, name, id, false))
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }

    override fun isDynamicName(): Boolean {
        return true
    }

}
