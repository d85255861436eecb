/*
 * Shows the inherited string editor in the wizard's own layout: it inflates that layout into the
 * root, keeps its edit text for the base class, stores the root for help and reports a page view.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.ViewGroup
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.StringEditorWidget

class AppWizardStringEditorWidget(
    gc: GuiContext,
    name: String,
    id: Int
) : StringEditorWidget(gc, name, id) {

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        // Does not call super, so the base layout is never shown.
        editText = GuiWidget.inflateViewGroup(R.layout.appwizard_string_editor_widget, rootLayout).findViewById(R.id.string_editor_widget_edit_text)

        helpRootLayout = rootLayout

        TrackerUtils.getTrackerInstance().trackPage("appWizardStringEditorWidgetShown")
    }
}
