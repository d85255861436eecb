/*
 * Shows the outcome of an extended-warranty request, with the given email address and a success or
 * failure message chosen by isSuccess. A finish button logs which outcome the user saw and returns
 * to the dashboard.
 */
package com.obnefen.r10k.ggg

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

/**
 * UI to display status of extended warranty
 * @param email: email address shown on the status screen
 * @param isSuccess: whether the extended warranty request succeeded
 */

class ExtendedWarrantyStatusWidget(
    gc: GuiContext,
    private val email: String,
    private val isSuccess: Boolean
) : GuiWidget(gc, "goguarantee_title", 20021) {

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        val v = inflateViewGroup(R.layout.extended_warranty_status_widget, rootLayout)

        // The cast on the next line assumes the widget is inflated inside an Activity, and throws
        // a ClassCastException otherwise. Adjust-resize makes the window shrink when the soft
        // keyboard appears.
        val context: Context = v.getContext()
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val statusMessage = v.findViewById<TextView>(R.id.status_message)
        val etEmail = v.findViewById<TextView>(R.id.email)
        etEmail.text = email

        if (isSuccess)
            statusMessage.setText(R.string.goguarantee_success_description_text)
        else
            statusMessage.setText(R.string.goguarantee_failure_description_text)

        val btnFinish = v.findViewById<TextView>(R.id.btn_finish)
        btnFinish.setOnClickListener {
            // The same event name is logged in both cases; only the value tells the two outcomes
            // apart.
            if (isSuccess)
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("finishClicked", "value", "emailRegistered")
            else
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("finishClicked", "value", "failedToRegisterEmail")
            // Leaves the whole warranty flow rather than stepping back one screen.
            gc.gotoDashboardWidget()

        }
        TrackerUtils.getTrackerInstance().trackPage("extendedWarrantyStatusShown")


    }
}
