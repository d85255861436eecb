/*
 * Sets up a MIXIT remote widget that, once shown as root, immediately starts the first setpoint
 * bus-connection step with an empty action bar. It also exposes a call that prepares the database
 * helper and loads the offline list.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.view.ViewGroup
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointBusConnection1Wrapper

class FieldBusConnectionChooserWidget(gc: GuiContext, name: String, id: Int) : AbstractMixitWidget(gc, name, id) {

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        startNext(SetpointBusConnection1Wrapper(gc, name, id))
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }

    /**
     * Returns nothing despite its name. It initializes the db helper with the given context, then
     * loads the offline list, in that order.
     */
    fun getUpgradeDialog(mContext: Context) {
        initializeDbHelper(mContext)
        loadOfflineList()
    }

    override fun isDynamicName(): Boolean {
        return true
    }
}
