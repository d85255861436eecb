/*
 * Shows the log-name step of the user-configurable-log assistant. On display it passes true to the
 * NextDisability, if one was given, and sets the action-bar title. It then fills an EditText with
 * the name of the log being edited, or with a numbered default. Edits flow back through a
 * TextWatcher into LogHelper.logName and, while a log is being edited, into that log's data, so
 * later steps read the name from LogHelper and not from this widget. The views are lateinit and
 * exist only after showAsRootWidget runs.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.io.NextDisability

class UserConfigLog3UI(gc: GuiContext, name: String, id: Int, private val nextDisability: NextDisability?) : GuiWidget(gc, name, id) {
    private lateinit var etLogName: EditText

    private lateinit var tvDescription: TextView
    private var gcd: UserConfigLogGuiContextDelegate? = null

    override fun getAppKind(): GuiWidget.App {
        return GuiWidget.App.REMOTE
    }

    /**
     * Takes the first UserConfigLogGuiContextDelegate in gc.listDelegate and leaves gcd null if
     * there is none; gcd's null initializer comes first in the text, so it cannot overwrite this
     * result.
     */
    init {
        for (contextDelegate in gc.listDelegate) {
            if (contextDelegate is UserConfigLogGuiContextDelegate) {
                gcd = contextDelegate
                break
            }
        }
    }

    override fun showAsRootWidget(root: ViewGroup) {
        if (nextDisability != null) {
            nextDisability.setNextDisability(true)
        }
        gc.updateActionBarTitle(GuiWidget.mapStringKeyToString(gc.context, widgetName2Key()))
        // An existing log keeps its own name; otherwise the default is one more than
        // getTotalAllocatedLog's count, so with 2 logs allocated the field shows "User
        // configurable log 3".
        if (LogHelper.currentLogData != null) {
            LogHelper.logName = LogHelper.currentLogData!!.logName.toString()
        } else {
            LogHelper.logName = "User configurable log " + (LogHelper.getTotalAllocatedLog(gc.currentMeasurements) + 1)
        }

        inflateIOCategory(root, LogHelper.logName)
    }

    private fun inflateIOCategory(rootLayout: ViewGroup, logName: String?) {
        TrackerUtils.getTrackerInstance().trackPage("userLogNameViewShown")
        val view = GuiWidget.inflateViewGroup(R.layout.r10k_text_initial_name_system, rootLayout)
        etLogName = view.findViewById<View>(R.id.name_system_edit_text) as EditText
        tvDescription = view.findViewById<View>(R.id.r10k_text) as TextView
        tvDescription.text = rootLayout.getContext().getString(R.string.wn_user_configurable_logs_x_description)
        // The text is set before the watcher is attached, so filling in the name does not trigger
        // afterTextChanged.
        etLogName.setText(logName)
        etLogName.addTextChangedListener(object : TextWatcher {
            // Keep the edited name in LogHelper and in the log being edited.
            override fun afterTextChanged(s: Editable) {
                LogHelper.logName = s.toString()
                if (LogHelper.currentLogData != null) {
                    LogHelper.currentLogData!!.logName = s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Returns true only when a visible keyboard was hidden; otherwise false, which leaves the back
     * press to the caller.
     */
    override fun onBackPressed(): Boolean {
        if (gc != null) {
            if (gc.keyboardManager.isKeyboardVisible) {
                gc.keyboardManager.hideKeyboard()
                return true
            }
        }
        return false
    }
}
