/*
 * Shown as a root widget, it lays out the root view through the parent class and then hands off to
 * a GeniBusDeviceIdWrapper built with the same context, name and id; its action bar is emptied.
 */
package com.obnefen.r10k.gui

import android.view.ViewGroup

import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget

class GeniBusFlowChooserWidget(gc: GuiContext, name: String, id: Int) : AbstractMixitWidget(gc, name, id) {
    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout);

        startNext(GeniBusDeviceIdWrapper(gc, name, id))
    }

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()


        return defBar;
    }

    override fun isDynamicName(): Boolean {
        return true
    }
}
