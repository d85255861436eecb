/*
 * Chooses the next firmware screen by network state. When Utils.isNetworkConnected reports a
 * connection it enters FirmwareUpdateWidget, otherwise OfflineStatusHandling. Either target gets
 * this widget's name and id.
 */
package com.obnefen.r10k.gui.mixit.firmware

import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.FirmwareUpdateWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.mixit.util.Utils

class FirmwareUpdateSeparation(gc: GuiContext, name: String, id: Int) :
    GuiWidget(gc, "FirmwareWithGoRemote", id) {

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }


    /**
     * Enters the chosen widget directly and returns true on both branches.
     */
    override fun overrideEnterwidget(): Boolean {
        if (Utils.isNetworkConnected(gc.context)) {
            gc.enterGuiWidget(FirmwareUpdateWidget(gc, name, id))
        } else {
            gc.enterGuiWidget(OfflineStatusHandling(gc, name, id))
        }
        return true
    }


}
