/*
 * Remote-app widget with an emptied action bar that, when entered, enters a
 * GeniBusFlowChooserWidget with its own context, name and id instead and returns true.
 */
package com.obnefen.r10k.gui

import com.obnefen.r10k.R10kActionBar

class GenibusWidget(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()


        return defBar;
    }

    override fun overrideEnterwidget(): Boolean {
        //if enter is requested, then go to abstraction layer.
        gc.enterGuiWidget(GeniBusFlowChooserWidget(gc, name, id));

        return true;
    }

}
