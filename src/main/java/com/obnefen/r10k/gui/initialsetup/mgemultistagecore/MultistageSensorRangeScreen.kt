/*
 * Assist step that embeds another GuiWidget, the editor, inside its own body. The editor is shown
 * in a FrameLayout placed above a centered, empty description. Value notifications and focus
 * changes are forwarded to it, and the owning wrapper can trigger its OK handling. With a null
 * editor only the empty body appears.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.assist.AssistStep
import com.obnefen.r10k.ldm.LdmValues

open class MultistageSensorRangeScreen(gc: GuiContext?, name: String?, id: Int, val editor: GuiWidget?) : AssistStep(gc, name, id) {

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun getAssistTitleId(): Int {
        return 0
    }

    override fun showAsRootWidget(root: ViewGroup?) {
        super.showAsRootWidget(root)

        // Empty text body; the description view is centered.
        val layout = setTextBody(root?.context, "", 0)
        layout.findViewById<TextView>(R.id.description_body).gravity = Gravity.CENTER
        val editorFrame = FrameLayout(gc.context)

        editor?.showAsRootWidget(editorFrame)

        // Hides the editor's own OK button, so confirmation goes through the assist Next, which
        // calls handleOkClicked.
        configureEditorWidgetFrame(editorFrame);
        // Index 0 places the editor above the description.
        layout.addView(editorFrame, 0)
    }

    /**
     * Subclasses can change how the frame is adjusted; if the layout has no OK button, nothing
     * changes.
     */
    protected open fun configureEditorWidgetFrame(editorFrame: FrameLayout) {
        val view = editorFrame.findViewById<Button>(R.id.general_ok_button)
        if (null != view) {
            view.visibility = View.GONE
        }
    }

    override fun valueNotificationAsRootWidget(measurements: LdmValues?, rk: RefreshKind?) {
        super.valueNotificationAsRootWidget(measurements, rk)
        editor?.valueNotificationAsRootWidget(measurements, rk)
    }

    override fun onGainingFocus() {
        super.onGainingFocus()
        editor?.onGainingFocus()
    }

    override fun onLoosingFocus() {
        super.onLoosingFocus()
        editor?.onLoosingFocus()
    }

    /**
     * Only an EditorWidget can commit; any other editor is ignored.
     */
    fun handleOkClicked() {
        if (editor is EditorWidget) {
            editor.handleOkClicked()
        }
    }
}
