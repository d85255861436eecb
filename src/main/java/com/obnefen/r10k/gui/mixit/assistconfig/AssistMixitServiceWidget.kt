/*
 * Starts the assisted MIXIT configuration flow: when shown as root it immediately starts an
 * AssistMixitWrapper with its own context, name and id, and it shows a cleared default action bar.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.view.ViewGroup
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget

class AssistMixitServiceWidget(gc : GuiContext, name: String, id: Int) : AbstractMixitWidget(
    gc, name, id) {


    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        startNext(AssistMixitWrapper(gc,name,id))

    }


    override fun getAppKind(): App {
        return App.REMOTE
    }


    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        // Use the cleared default action bar for this step
        defBar.clear()
        return defBar
    }





}
