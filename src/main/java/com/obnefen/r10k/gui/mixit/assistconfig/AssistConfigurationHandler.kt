/*
 * Shows the service-configuration popups for a manual valve. A single shared instance builds a
 * non-cancelable dialog from one layout and hides every optional view. It then fills the dialog
 * for the requested type: ERROR1003 shows product/serial numbers, the model description and two
 * underlined links, ERROR1002 shows only text, and any other type shows the nameplate image. The
 * confirm button and the links dismiss the current dialog and then either open another popup,
 * enter the assisted-configuration widget, or call the Alarm25Response's onConfirm. Model
 * descriptions come from the Utils designation map, which is parsed only when it is empty.
 */
package com.obnefen.r10k.gui.mixit.assistconfig

import android.app.Dialog
import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.MixItDashboardWidget
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris

class AssistConfigurationHandler {
    var isCurrentActivity = false
    var mProductNumber = ""
    var mSerialNumber = ""
    var isReturn = false
    var fromScreen = false

    /**
     * Holds the single instance. The companion's lazy delegate reads it on first access to
     * instance, so every caller of instance shares the same object and its flags.
     */
    private object HOLDER {
        val INSTANCE = AssistConfigurationHandler()
    }

    companion object {
        val instance: AssistConfigurationHandler by lazy { AssistConfigurationHandler.HOLDER.INSTANCE }
    }

    /**
     * Wraps the whole text in one UnderlineSpan covering 0 to length, and returns the
     * SpannableString.
     */
    fun underline(message: CharSequence?): CharSequence? {
        val string = SpannableString(message)
        string.setSpan(UnderlineSpan(), 0, string.length, 0)
        return string
    }

    /**
     * Each call builds a new Dialog. The popups chain by dismissing themselves and calling this
     * method again with another type, passing the same alarm25Response along.
     */
    fun assistConfigPopup(context: Context, gc: GuiContext, type: String, alarm25Response: MixItDashboardWidget.Alarm25Response) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.manual_service_configuration)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

        val tvPopupTitle = dialog.findViewById<TextView>(R.id.tv_popup_title)
        val txtDescription = dialog.findViewById<TextView>(R.id.txt_description)

        val txtProductNo = dialog.findViewById<TextView>(R.id.txt_product_number)
        val txtSerialNo = dialog.findViewById<TextView>(R.id.txt_serial_number)
        val txtModelNo = dialog.findViewById<TextView>(R.id.txt_model_number)
        val txtNumberPlate = dialog.findViewById<TextView>(R.id.txt_number_plate)
        val txtConfigDetails = dialog.findViewById<TextView>(R.id.txt_enter_config_details)

        val bntConfig = dialog.findViewById<Button>(R.id.btn_confirm)
        val ImgAssist = dialog.findViewById<ImageView>(R.id.img_assist_config)

        // Every optional view starts out hidden, so the ERROR1002 branch shows only title,
        // description and button. The other two branches re-show just the views they need.
        updateView(ImgAssist,View.GONE)
        updateView(txtProductNo,View.GONE)
        updateView(txtSerialNo,View.GONE)
        updateView(txtModelNo,View.GONE)
        updateView(txtNumberPlate,View.GONE)
        updateView(txtConfigDetails,View.GONE)

        // Error 1003
        if (type == AssistPopupName.ERROR1003.toString()) {
            error1003(ImgAssist,
                txtProductNo,
                txtSerialNo,
                txtModelNo,
                txtNumberPlate,
                txtConfigDetails,
                tvPopupTitle,
                txtDescription,
                bntConfig,
                gc,
                dialog,
                context,alarm25Response)

            // Error 1002
        } else if (type == AssistPopupName.ERROR1002.toString()) {
            error1002(
                tvPopupTitle,
                txtDescription,
                bntConfig
            )

            // NamePlate
        } else {
            // Any type string other than the two error names lands here, not only NAMEPLATE.
            namePlateInfo(
                ImgAssist,
                tvPopupTitle,
                txtDescription,
                bntConfig,
                gc,
            )
        }
        // The dialog is dismissed before any follow-up popup or callback runs, so only one popup
        // is shown at a time.
        bntConfig.setOnClickListener {
            dialog.dismiss()

            // After the nameplate is viewed, OK returns to the ERROR1003 popup. This gives a loop:
            // ERROR1003, then the nameplate link, then OK, then ERROR1003 again. onConfirm is not
            // called on this path.
            if (type == AssistPopupName.NAMEPLATE.toString()) {
               assistConfigPopup(context, gc, AssistPopupName.ERROR1003.toString(),alarm25Response)
            } else if (type == AssistPopupName.ERROR1002.toString()) {
                fromScreen = false
                alarm25Response.onConfirm()
            } else {
                alarm25Response.onConfirm()
            }
        }
        dialog.show()
    }

    private fun namePlateInfo(imgAssist: ImageView,title: TextView,desc: TextView,btnConfig: Button,gc:GuiContext){
        updateView(imgAssist,View.VISIBLE)
        imgAssist.setImageResource(R.drawable.img_nameplate)
        title.setText(R.string.wn_service_nameplate_title)
        GuiWidget.setHTML(desc, gc.context.getString(R.string.wn_service_nameplate_desc))
        btnConfig.setText(R.string.general_ok)
    }

    private fun error1002(title: TextView,desc: TextView,btnConfig: Button){
        title.setText(R.string.wn_service_assisted_config_title)
        desc.setText(R.string.wn_service_assisted_config_desc)
        btnConfig.setText(R.string.wn_btn_service_confirm_assist_config)
    }

    /**
     * The two links rely on the caller's dialog, context and alarm25Response so they can dismiss
     * this popup and open the next screen.
     */
    private fun error1003(imgAssist: ImageView,
                          productNo: TextView,
                          serialNo: TextView,
                          modelNo: TextView,
                          numberPlate: TextView,
                          configDetails: TextView,
                          title: TextView,
                          desc: TextView,
                          btnConfig: Button,
                          gc:GuiContext,dialog: Dialog,context: Context,alarm25Response: MixItDashboardWidget.Alarm25Response){
        updateView(imgAssist,View.GONE)
        updateView(productNo,View.VISIBLE)
        updateView(serialNo,View.VISIBLE)
        updateView(modelNo,View.VISIBLE)
        updateView(numberPlate,View.VISIBLE)
        updateView(configDetails,View.VISIBLE)

        title.setText(R.string.wn_service_configuration_title)
        desc.setText(R.string.wn_service_configuration_desc)
        btnConfig.setText(R.string.wn_btn_service_confirm_config)

        val productNumber = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER)
        val serialNumber = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER)

        // The text falls back to "P/N: -" when the measurement is missing or has no string value;
        // the serial number below follows the same rule.
        productNo.setText(
            if (productNumber != null && productNumber.stringValue != null)
                "P/N: " + productNumber.stringValue
            else
                "P/N: -"
        )

        serialNo.setText(
            if (serialNumber != null && serialNumber.stringValue != null)
                "S/N: " + serialNumber.stringValue
            else
                "S/N: -"
        )
        numberPlate.text = underline(gc.context.resources.getString(R.string.wn_service_number_placed))
        configDetails.text = underline(gc.context.resources.getString(R.string.wn_service_enter_config_details))

        // The designation map is parsed only while it is empty. If parsing leaves it empty, it is
        // parsed again on every ERROR1003 popup.
        if (Utils.getInstance().mDesignation.size == 0)
            Utils.getInstance().parseServiceConceptDesignation(gc)

        // A missing product number becomes "", and the lookup then normally yields "-", giving the
        // text "( - )".
        val productNumber1 = if (productNumber != null && productNumber.stringValue != null) productNumber.stringValue else ""
        modelNo.text = "( " + getParticularValveDesc(productNumber1) + " )"

        numberPlate.setOnClickListener {
            dialog.dismiss()
            assistConfigPopup(context,gc, AssistPopupName.NAMEPLATE.toString(),alarm25Response)
        }

        // This leaves the popup without calling onConfirm and clears fromScreen before the
        // assisted-configuration widget is entered.
        configDetails.setOnClickListener {
           dialog.dismiss()
            fromScreen = false
            gc.enterGuiWidget(AssistMixitServiceWidget(gc, "service_assisted_config_title", 250000))
        }
    }

    fun updateView(view: View, status: Int) {
        view.visibility = status
    }

    /**
     * Returns "-" unless the map is non-empty, contains the key, and the value's toString is
     * non-empty. For example, a product number absent from the map gives "-".
     */
    fun getParticularValveDesc(valve: String): String {
        var desc = "-"
        if (Utils.getInstance().mDesignation.size > 0) {
            if (Utils.getInstance().mDesignation.containsKey(valve)) {
                if (Utils.getInstance().mDesignation[valve].toString() != "") {
                    desc = Utils.getInstance().mDesignation[valve].toString()
                }
            }
        }
        return desc
    }

    /**
     * Uses the same fallback test as the popup, but returns "" instead of a "-" placeholder.
     */
    fun getSerialNumber(gc: GuiContext): String {
        val serialNumber = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER)
        return (if (serialNumber != null && serialNumber.stringValue != null) serialNumber.stringValue else "")
    }

    /**
     * Popup types are passed as strings and compared to these constants through toString(), so the
     * constant names are the values callers must pass.
     */
    enum class AssistPopupName{
        NAMEPLATE,
        ERROR1003,
        ERROR1002
    }


}
