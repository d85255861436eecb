/*
 * Shows the last screen of the manual valve service flow. It picks a completed or an error
 * message, and a matching icon, from the service-enable measurement. The widget adds that
 * measurement's URI to its root value group. At construction it keeps the first Mixit delegate of
 * the GUI context, and it builds its views only when shown as root. The value is read once per
 * showAsRootWidget call, so a later change appears only when the screen is shown again. Newlines
 * in the message strings become HTML line breaks before rendering.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup

class MixitManualServiceCompleteWidget (gc: GuiContext, name: String, id: Int, val nextDisability: NextDisability?) : GuiWidget(gc, name, id) {

    /**
     * Holds the first MixitGuiContextDelegate in the context's delegate list, and stays null if
     * there is none.
     */
    private var gcd: MixitGuiContextDelegate? = null
    /**
     * Set from the root layout in showAsRootWidget; this and the lateinit views below must not be
     * used before that call.
     */
    private lateinit var context: Context
    private lateinit var statusImageview: ImageView
    private lateinit var successMessage: TextView

    override fun getAppKind(): App {
        return App.REMOTE
    }

    /**
     * Adds the service-enable URI to the root value group that showAsRootWidget later reads
     * through currentMeasurements.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.MIXIT_MANUAL_MODE_SERVICE_ENABLE)
    }

    init {
        // The loop variable shadows the property, so this.gcd is needed to store the match; break
        // keeps only the first matching delegate.
        for (gcd in gc.listDelegate) {
            if (gcd is MixitGuiContextDelegate) {
                this.gcd = gcd
                break
            }
        }
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        super.showAsRootWidget(rootLayout)
        context = rootLayout.context

        val rootlayoutGroup = inflateViewGroup(R.layout.mixit_manual_service_complete, rootLayout)
        successMessage = rootlayoutGroup.findViewById(R.id.successMessage) as TextView
        statusImageview = rootlayoutGroup.findViewById(R.id.img_confirm) as ImageView
        val nextBtn = rootLayoutGroup.rootView.findViewById(R.id.security_button_done) as TextView
        nextBtn.setTypeface(null, Typeface.BOLD)
        // toInt truncates the scaled value, so 0.7 becomes 0 and takes the completed branch, while
        // 1.2 becomes 1 and takes the error branch.
        val mixitManualSerEnableVal = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_MODE_SERVICE_ENABLE).getScaledValue().toInt()
        shouldDisabled()
        // 0 shows the completed message, any other value the error message
        if (mixitManualSerEnableVal == 0) {
            // On API 24 and later the flag-taking fromHtml overload is used, and older versions
            // fall back to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val message =
                    gc.context.resources.getString(R.string.mixit_manual_valve_service_completed)
                // Replacing \n with <br/> keeps the string's line breaks, because HTML parsing
                // treats raw newlines as plain whitespace.
                successMessage.text =
                    Html.fromHtml(message.replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY)
            } else {
                val message = context.getString(R.string.mixit_manual_valve_service_completed)
                successMessage.text =
                    Html.fromHtml(message.replace("\n", "<br/>"))
            }
            statusImageview.setImageDrawable(context.getDrawable(R.drawable.confirm))
        } else {
            // Same version split as the completed branch, but with the error string and, below,
            // the error drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val message =
                    gc.context.resources.getString(R.string.mixit_manual_valve_service_err_msg)
                successMessage.text =
                    Html.fromHtml(message.replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY)
            } else {
                val message = context.getString(R.string.mixit_manual_valve_service_err_msg)
                successMessage.text =
                    Html.fromHtml(message.replace("\n", "<br/>"))
            }
            statusImageview.setImageDrawable(context.getDrawable(R.drawable.error))
        }
    }

    /**
     * Always returns false for a back press on this screen.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
