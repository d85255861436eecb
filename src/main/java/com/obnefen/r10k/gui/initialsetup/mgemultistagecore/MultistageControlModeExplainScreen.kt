/*
 * Shows the explanation page for the mode chosen in the previous step. It inflates the detail
 * layout, sets a fixed control-mode picture, applies the multistage font and fills the description
 * from the shared setup logic's mode.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.FontUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class MultistageControlModeExplainScreen(gc: GuiContext?, name: String?, id: Int, private val aps: MultistageInitialSetupLogic) : GuiWidget(gc, name, id) {
    override fun getAppKind(): App {
        return App.REMOTE
    }

    lateinit var imgControlMode: ImageView
    lateinit var controlModeDescription: TextView

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        inflateViewGroup(R.layout.multistage_controlmode_detail, rootLayout)
        imgControlMode = rootLayout!!.findViewById(R.id.img_controlMode)
        controlModeDescription = rootLayout.findViewById(R.id.tv_controlmode_description)
        imgControlMode.setImageResource(R.drawable.mge_controlmode_img)
        FontUtils.setFont_MultiStage(rootLayout)
        setValueBasedOnControlMode()
    }

    fun setValueBasedOnControlMode() {
        val resources = gc.context.resources
        // Requires aps.mode to be set before display, or the !! throws. Newlines in the string
        // resource become <br> so that line breaks survive when setHTML renders the text.
        val description = resources.getString(aps.mode!!.description).replace("\n", "<br>")
        setHTML(controlModeDescription, description)
    }
}
