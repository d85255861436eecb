/*
 * Shows a confirmation dialog that offers to open the GO2 app. OK redirects through
 * RedirectGo2App, leaves the GUI pump, hides the dialog and records an analytics event; Cancel
 * only hides the dialog.
 */
package com.obnefen.redirectapp

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext

class RedirectGo2AppUtils {

    companion object {
        @JvmStatic
        fun redirectToGo2AppDialog(gc: GuiContext) {
            val redirectDialog = gc.createDialog()
            // The message is resolved to a string here, while the title and button labels are
            // passed as resource ids.
            val redirectString = gc.context.resources.getString(R.string.redirect_to_go2)
            redirectDialog.setText(redirectString)
            redirectDialog.setTitle(R.string.general_info)
            redirectDialog.setYesButtonText(R.string.general_ok)
            redirectDialog.setNoButtonText(R.string.general_cancel)
            redirectDialog.setYesListener {
                RedirectGo2App.redirectToApp(gc.context)
                gc.leavePump()
                redirectDialog.hide()
                // The analytics event is sent only after the redirect has been started and the
                // dialog hidden.
                TrackerUtils.getTrackerInstance().trackAdobeStartState("okClicked" , "go2AppNavigate")
            }
            redirectDialog.setNoListener {
                redirectDialog.hide()
            }
            redirectDialog.show()
        }
    }
}
