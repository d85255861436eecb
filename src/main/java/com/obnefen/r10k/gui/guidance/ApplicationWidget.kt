/*
 * Presents a guidance question as a single-choice list built from the given options, with an
 * optional help icon and an assist image frame. showAsRootWidget inflates the layout, a scroll
 * container and the image frame, and then prepareOptions adds one row per option plus an optional
 * "Don't Know" row. Tapping a row or its radio button runs selectOption, which keeps one button
 * checked, publishes checkedPos and selectedOption, may swap the assist image and notifies the
 * delegate. The lateinit image views are only assigned in showAsRootWidget, so selectOption relies
 * on that having run first.
 */
package com.obnefen.r10k.gui.guidance

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.guidance.model.Application

class ApplicationWidget(
    gc: GuiContext?,
    name: String?,
    id: Int,
    parentOntology: String,
    val application: Application,
    private val options: List<Application>,
    private val delegate: GuidanceDelegate
) : GuidanceWidgetAbstraction(gc, name, id, parentOntology) {

    /**
     * Last checked radio button, unchecked by hand on the next selection so that only one stays
     * checked.
     */
    private var selected: RadioButton? = null
    /**
     * Index of the chosen row, -1 until the user picks one; it equals options.size for the "Don't
     * Know" row.
     */
    var checkedPos: Int
        private set
    var selectedOption: Application? = null
        private set
    private lateinit var assistImage: ImageView
    private lateinit var assistImageText: TextView

    override fun getNameOntology(): String {
        return application.nameOntology
    }

    override fun onActionbarBackPressed() {
        delegate.showExitPopup()
    }

    init {
        checkedPos = -1
    }

    override fun getWidget(): GuiWidget {
        return object : GuiWidget(gc, name, id) {
            override fun getAppKind(): App {
                return App.REMOTE
            }

            override fun showAsRootWidget(rootLayout: ViewGroup) {

                val viewGroup = inflateViewGroup(R.layout.guidance_application_widget, rootLayout)

                setHTML(viewGroup.findViewById(R.id.header_title), application.subheader)

                TrackerUtils.getTrackerInstance().trackPage("soldarelGuidanceWidgetShown")

                if (application.helpIconBool) {
                    val helpIcon = viewGroup.findViewById<View>(R.id.assist_help_icon)
                    helpIcon.visibility = View.VISIBLE
                    helpIcon.setOnClickListener { delegate.showPopup(application.helpPopupId) }
                }

                val optionsFrame = viewGroup.findViewById<ViewGroup>(R.id.options_frame)
                val scrollView = makeScrollView(optionsFrame)

                val imageFrame = inflateViewGroup(R.layout.guidance_assist_image_frame, scrollView)
                assistImage = imageFrame.findViewById(R.id.assist_content_image)
                assistImageText = imageFrame.findViewById(R.id.assist_image_text)

                if (application.contentImageBool) {
                    val imageFrameLayout = imageFrame.findViewById<View>(R.id.assist_image_frame)
                    imageFrameLayout.visibility = View.VISIBLE

                    setHTML(assistImageText, application.imageText)
                    assistImage.setImageDrawable(delegate.getProjectDrawable())
                }

                prepareOptions(scrollView)
            }
        }
    }

    private fun prepareOptions(rootView: ViewGroup) {
        options.forEachIndexed { i, option ->
            prepareOption(rootView, i, option.name, option.mediaId)
        }

        if (application.dontKnowBool) {
            // The extra row takes position options.size, one past the last real option, and passes
            // media id 0.
            prepareOption(rootView, options.size, "Don't Know", 0)
        }
    }

    private fun prepareOption(rootView: ViewGroup, pos: Int, text: String?, mediaId: Int) {
        val option = GuiWidget.inflateViewGroup(R.layout.guidance_application_option_item, rootView)
        val optionText = option.findViewById<TextView>(R.id.assist_list_name)
        val iconView = option.findViewById<ImageView>(R.id.assist_list_icon)
        if (application.listIconsBool) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(delegate.getDrawable(mediaId))
        } else {
            iconView.visibility = View.GONE
        }

        GuiWidget.setHTML(optionText, text)
        val radioButton = option.findViewById<RadioButton>(R.id.assist_list_radio)
        // The radio button and the whole row share one handler, so a tap anywhere on the row
        // selects it.
        radioButton.setOnClickListener { selectOption(pos, radioButton) }
        option.setOnClickListener { selectOption(pos, radioButton) }
    }

    private fun selectOption(pos: Int, newSelect: RadioButton) {
        val prevSelect = selected
        prevSelect?.isChecked = false

        newSelect.isChecked = true
        selected = newSelect
        checkedPos = pos
        // With three options, pos 3 is the "Don't Know" row and leaves selectedOption null.
        selectedOption = if (pos < options.size) options[pos] else null

        // Only a dynamic image follows the choice: a real option shows its own media and image
        // text, and "Don't Know" falls back to the project drawable with empty text.
        if (application.contentImageBool && application.contentImageDynamicBool) {
            selectedOption?.let {
                assistImage.setImageDrawable(delegate.getDrawable(it.mediaId))
            } ?: assistImage.setImageDrawable(delegate.getProjectDrawable())
            GuiWidget.setHTML(assistImageText, selectedOption?.imageText ?: "")
        }

        // The delegate is called after the state is updated, so it can read checkedPos and
        // selectedOption.
        delegate.onSelectOption()
    }
}
