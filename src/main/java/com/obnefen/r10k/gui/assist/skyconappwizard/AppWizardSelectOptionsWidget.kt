/*
 * A single-choice list of option widgets. fillRootLayout rebuilds the scrollable layout: first a
 * spacer, then each visible option with a selection callback. That callback unchecks the
 * previously chosen radio button and records the new index. Until something is picked,
 * selectedIndex is -1.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard

import android.widget.RadioButton

import com.soldarel.go.R
import com.obnefen.r10k.gui.GroupWidget
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class AppWizardSelectOptionsWidget(
    gc: GuiContext?,
    name: String?,
    id: Int,
    private val options: List<GuiWidget>
) : GroupWidget(gc, name, id) {

    /**
     * Kept so it can be unchecked when another option is chosen, which gives single selection
     * across separately inflated buttons.
     */
    private var selectedRadioButton: RadioButton? = null
    /**
     * Indexes options, not visibleChildren, so hidden options keep their positions.
     */
    var selectedIndex = -1
        private set

    override fun getAppKind() = GuiWidget.App.REMOTE

    override fun fillRootLayout() {
        // When the layout is null, nothing is rebuilt.
        homescreen_scrollablelayout?.also { layout ->
            layout.removeAllViews()
            visibleChildren.clear()

            GuiWidget.inflateView(R.layout.space_view, layout)

            for ((index, widget) in options.withIndex()) {
                if (widget.isVisibileInList) {
                    visibleChildren.add(widget)
                    // For example, picking index 2 and then 0 unchecks button 2 and sets
                    // selectedIndex to 0. Picking the same option again changes nothing.
                    widget.showInOptionsView(layout) { radioButton ->
                        if (selectedIndex != index) {
                            selectedRadioButton?.isChecked = false
                            selectedRadioButton = radioButton
                            selectedIndex = index
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException while selectedIndex is -1. Callers check it first.
     */
    fun getSelectedWidget(): GuiWidget = options[selectedIndex]
}
