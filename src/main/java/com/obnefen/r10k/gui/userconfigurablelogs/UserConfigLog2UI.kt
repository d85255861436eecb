/*
 * A radio-style widget that, when built, finds the UserConfigLogGuiContextDelegate among the
 * context's delegates and keeps it. Each time it gains focus, it sets the action bar title from
 * widgetName2Key. It reports REMOTE as its app kind, and onBackPressed returns false.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiContextDelegate
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RadioWidget
import com.obnefen.r10k.gui.io.IOEnumValues
import com.obnefen.r10k.gui.io.NextDisability

class UserConfigLog2UI : RadioWidget, IOEnumValues {

    private var gcd: UserConfigLogGuiContextDelegate? = null

    val nextDisability: NextDisability?

    constructor(gc: GuiContext, name: String, id: Int, nextDisability: NextDisability?) : super(gc, name, id) {
        this.nextDisability = nextDisability
        // Takes the first delegate of the matching type; if none is registered, gcd stays null.
        for (del: GuiContextDelegate in gc.getListDelegate()) {
            if (del is UserConfigLogGuiContextDelegate) {
                gcd = del
                break
            }
        }
    }

    override fun getAppKind(): GuiWidget.App? {
        return GuiWidget.App.REMOTE
    }

    override fun onGainingFocus() {
        super.onGainingFocus()
        // Runs on every focus gain, so the title is restored after returning from another widget.
        gc.updateActionBarTitle(GuiWidget.mapStringKeyToString(gc.context, widgetName2Key()))
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
