/*
 * Shows the first step of the manual valve service: a fixed image and a text of instructions, with
 * the previous button hidden. Like the completion screen, it keeps the first Mixit delegate at
 * construction and binds its views only in showAsRootWidget. Newlines in the message are turned
 * into HTML line breaks before display.
 */
package com.obnefen.r10k.gui.mixit.services

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.io.NextDisability
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate

class MixitNameplateDetailWidget(gc: GuiContext, name: String, id: Int, val nextDisability: NextDisability?) : GuiWidget(gc, name, id) {

    /**
     * Stays null when the context holds no MixitGuiContextDelegate.
     */
    private var gcd: MixitGuiContextDelegate? = null
    /**
     * Assigned in showAsRootWidget; the lateinit views below must not be used before that call.
     */
    private lateinit var context: Context
    private lateinit var detailmsg: TextView
    private lateinit var abportImage: ImageView

    override fun getAppKind(): App {
        return App.REMOTE
    }

    init {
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

        val rootlayoutGroup = inflateViewGroup(R.layout.mixit_nameplate_detail, rootLayout)
        detailmsg = rootlayoutGroup.findViewById(R.id.detailmsg) as TextView
        abportImage = rootlayoutGroup.findViewById(R.id.abportImage) as ImageView
        abportImage.setImageDrawable(context.getDrawable(R.drawable.mixit_service_img_1))
        // Cast to a nullable TextView so that a layout without this button skips the hiding step
        // instead of failing the cast.
        val prevBtn = rootLayoutGroup.rootView.findViewById(R.id.security_button_goleft) as TextView?
        if (prevBtn != null) {
            prevBtn.visibility = View.GONE
        }
        // Both branches read the same string and differ only in the fromHtml overload; the
        // single-argument one is deprecated from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val message = gc.context.getString(R.string.mixit_manual_valve_service_details_msg)
            detailmsg.text = Html.fromHtml(message.replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY)
        } else {
            val message = gc.context.getString(R.string.mixit_manual_valve_service_details_msg)
            @Suppress("DEPRECATION")
            detailmsg.text = Html.fromHtml(message.replace("\n", "<br/>"))
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
