/*
 * Shows the inherited sensor type and functions editor as a wizard page. The shared keyboard
 * manager is switched to the numeric keyboard, and then that keyboard is taken as
 * keyboardNumericView. The base class fills the content frame, the root layout is kept for help,
 * both function buttons are hidden, and a page view is reported to the tracker.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.KeyboardManager
import com.obnefen.r10k.gui.SensorTypeAndFunctionsWidget
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic

class AppWizardSensorTypeAndFunctionsWidget(
    gc: GuiContext,
    name: String,
    id: Int,
    isSensor2: Boolean,
    aps: AssistedPumpSetupLogic
) : SensorTypeAndFunctionsWidget(gc, name, id, isSensor2, aps) {

    /**
     * Does not call super.showAsRootWidget, so only the steps here run.
     */
    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD)
        // Read after setActiveKeyboard, so getKeyboard yields the numeric keyboard.
        keyboardNumericView = gc.getKeyboardManager().getKeyboard()
        populateContentFrame(rootLayout)
        helpRootLayout = rootLayout

        // Buttons are looked up after populateContentFrame; the safe calls skip a null layout or a
        // missing button.
        val functionButton1 = rootLayout?.findViewById<Button>(R.id.sensortype_functionbutton_1)
        functionButton1?.visibility = View.GONE

        val functionButton2 = rootLayout?.findViewById<Button>(R.id.sensortype_functionbutton_2)
        functionButton2?.visibility = View.GONE

        TrackerUtils.getTrackerInstance().trackPage("appWizardSensorTypeAndFunctionsWidgetShown")
    }
}
