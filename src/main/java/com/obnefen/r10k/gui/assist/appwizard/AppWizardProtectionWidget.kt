/*
 * Shows the available protections as rows, each with a radio button, and an image of the one that
 * is picked. showAsRootWidget inflates one row per protection, and each row's listeners call
 * selectOption with that row's radio and protection. selectOption keeps only one radio checked by
 * hand, records selectedOption for the owning wrapper, and swaps the image. showAsRootWidget must
 * run before selectOption because protectionImage is only set there.
 */
package com.obnefen.r10k.gui.assist.appwizard

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

class AppWizardProtectionWidget(gc: GuiContext, name: String, id: Int, private val protections: List<AppWizardProtection>) : GuiWidget(gc, name, id) {
    /**
     * The one radio currently checked. Exclusivity comes from unchecking it in selectOption, not
     * from a group.
     */
    private var checkedRadio: RadioButton? = null
    /**
     * Reading this before showAsRootWidget has run throws, because it is a lateinit property.
     */
    private lateinit var protectionImage: ImageView
    var selectedOption: AppWizardProtection? = null
        private set

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)

        // Top-level layout
        val layout = inflateViewGroup(R.layout.appwizard_protection_widget, rootLayout)
        val optionsLayout = layout.findViewById<LinearLayout>(R.id.protection_options)
        protectionImage = layout.findViewById(R.id.protection_image)

        // Populate the options
        prepareOptions(optionsLayout)

        TrackerUtils.getTrackerInstance().trackPage("chooseProtectionShown");

    }

    private fun prepareOptions(rootView: ViewGroup) {
        val nProtections = protections.size
        // The loop index becomes pos, which the row listeners use to map a tap back to
        // protections[pos].
        for (i in 0 until nProtections) {
            prepareOption(rootView, i, protections[i].protectionName)
        }
    }

    private fun prepareOption(rootView: ViewGroup, pos: Int, name: Int) {
        val item = inflateViewGroup(R.layout.appwizard_protection_item, rootView)

        // Name
        val nameView = item.findViewById<TextView>(R.id.assist_list_name)
        nameView.setText(name)

        // Radio button
        val radio = item.findViewById<RadioButton>(R.id.assist_list_radio)
        // The radio and the whole row call selectOption with the same radio, so either tap has the
        // same effect.
        radio.setOnClickListener { selectOption(radio, protections[pos]) }

        // Entire line
        item.setOnClickListener { selectOption(radio, protections[pos]) }
    }

    fun selectOption(newChecked: RadioButton, protection: AppWizardProtection) {

        // Tapping the row that is already checked does nothing, so tracking and the image update
        // run only when the choice changes.
        if (newChecked !== checkedRadio) {
            checkedRadio?.isChecked = false

            newChecked.isChecked = true
            checkedRadio = newChecked

            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("valueSelected", "selectedItem", "noProtection");

            // Show image
            selectedOption = protection
            if (protection != null) {
                val imgId = protection.imageId
                protectionImage.setImageResource(imgId)
                // If an image is not available, hide the image view
                if (imgId == 0) {
                    protectionImage.visibility = View.GONE
                } else {
                    protectionImage.visibility = View.VISIBLE
                }
            }
        }
    }
}
