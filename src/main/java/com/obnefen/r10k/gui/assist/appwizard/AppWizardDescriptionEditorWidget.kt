/*
 * Assist step that shows a centered description text with another widget's editor embedded in the
 * same body. Wizard steps use it to wrap existing editors. The editor is drawn into its own frame,
 * and that frame is inserted as the first child of the body. The OK button is hidden so that the
 * wizard's next action saves through handleOkClicked. Value notifications and focus changes go to
 * this step first, then to the editor.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.EditorWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.RefreshKind
import com.obnefen.r10k.gui.assist.AssistStep
import com.obnefen.r10k.ldm.LdmValues

open class AppWizardDescriptionEditorWidget(gc: GuiContext?, name: String?, id: Int, private val editor: GuiWidget?, private val descriptionId: Int) : AssistStep(gc, name, id) {

    override fun getAssistTitleId(): Int {
        return 0
    }

    override fun showAsRootWidget(root: ViewGroup?) {
        super.showAsRootWidget(root)

        // Add description body text.
        val body = setTextBody(root?.context, "", descriptionId)
        val textView = body.findViewById<View>(R.id.description_body) as TextView
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        // Show editor.
        val editorFrame = FrameLayout(gc.context)
        if (editor != null) {
            editor.showAsRootWidget(editorFrame)
        }
        configureEditorWidgetFrame(editorFrame)
        body.addView(editorFrame, 0)
        // A page tracking event is sent each time the step is shown.
        TrackerUtils.getTrackerInstance().trackPage("appWizardDescriptionEditorWidgetShown")
    }

    /**
     * Open so that subclasses can change the frame. The default only hides the OK button, and only
     * when the editor's layout contains one.
     */
    protected open fun configureEditorWidgetFrame(editorFrame: FrameLayout) {
        val okButton: Button? = editorFrame.findViewById<View>(R.id.general_ok_button) as Button?
        // Remove OK-button.
        okButton?.visibility = View.GONE
    }

    override fun valueNotificationAsRootWidget(values: LdmValues?, refreshKind: RefreshKind?) {
        super.valueNotificationAsRootWidget(values, refreshKind)
        if (editor != null) {
            editor.valueNotificationAsRootWidget(values, refreshKind)
        }
    }

    override fun onGainingFocus() {
        super.onGainingFocus()
        if (editor != null) {
            editor.onGainingFocus()
        }
    }

    override fun onLoosingFocus() {
        super.onLoosingFocus()
        if (editor != null) {
            editor.onLoosingFocus()
        }
    }

    /**
     * Only editors of type EditorWidget can apply values. Any other wrapped widget ignores the
     * call.
     */
    fun handleOkClicked() {
        if (editor is EditorWidget) {
            (editor as EditorWidget).handleOkClicked()
        }
    }
}
