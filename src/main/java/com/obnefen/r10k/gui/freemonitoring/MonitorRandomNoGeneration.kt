/*
 * Shows a setup screen that derives a twelve-character code by passing collected installation data
 * and a key from CloudUtils through EthernetPairingHandler's hMacSha256 and base64Decode. It also
 * lets the user email that code and saves the device configuration as a JSON report.
 * showAsRootWidget inflates the layout, finds the views, wires the listeners and only then fills
 * in the code. The code's text view is state shared by later steps: the report file name, the JSON
 * payload and the email body all read it back from there. The email link and the Next button both
 * save the report first, and Next then leads to either a dialog or the next setup widget.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.google.gson.Gson
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.cloud.CloudUtils
import com.obnefen.feedback.DeviceModel
import com.obnefen.r10k.FileManager
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.freemonitoring.model.CloudConfigurationModel
import com.obnefen.r10k.gui.freemonitoring.model.DeviceCommissioningInfo
import com.obnefen.r10k.gui.freemonitoring.model.DeviceInfo
import com.obnefen.r10k.gui.freemonitoring.model.DeviceProperties
import com.obnefen.r10k.gui.freemonitoring.model.ManagementDeviceInfo
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MonitorRandomNoGeneration(gc: GuiContext, name: String, id: Int) : GuiWidget(gc, name, id) {
    val TAG = MonitorRandomNoGeneration::class.java.name
    private var mContext: Context? = null
    private var root: ViewGroup? = null
    private var mTxtRandomNoGeneration: TextView? = null
    private var mTxtEmailInfo: TextView? = null
    private var mBtnNext: LinearLayout? = null
    /**
     * Set only when randomGeneration gets a non-null hash. If that never happens, reading it from
     * deviceCommissioningInfo throws, and saveConfigurationFileToBigData's catch logs the
     * exception instead of writing a file.
     */
    private lateinit var commissioningTime: String
    /**
     * HTML fragments reused by emailAction: mTableEndTagStyle opens a table row, mTableTabTagStyle
     * opens a cell, mTableTagEnd closes a cell, mTableWithNewLine closes a row and mBreakWithSpace
     * adds a line break.
     */
    private val mParagraphEndStyle = "</p>\n"
    private val mTableEndTagStyle = "\t\t<tr>\n"
    private val mTableTabTagStyle = "\t\t\t<td>"
    private val mTableTagEnd = "</td>\n"
    private val mTableWithNewLine = "\t\t</tr>\n"
    private val mBreakWithSpace = "        <br>\n"
    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun enterWidget() {
        super.enterWidget()
    }

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)
        // The context is captured before injectViews, because getEmailLink in initActionView
        // dereferences it with !!.
        mContext = rootLayout!!.context
        root = inflateViewGroup(R.layout.free_monitor_random_no_generation, rootLayout)
        // Must follow inflation: injectViews looks the views up under root, and initActionView and
        // randomGeneration then use them with !!.
        injectViews()
        TrackerUtils.getTrackerInstance().trackPage("connectUpgradShown")
    }

    private fun injectViews() {
        mTxtRandomNoGeneration = root!!.findViewById<View>(R.id.txt_random_no) as TextView
        mTxtEmailInfo = root!!.findViewById<View>(R.id.txt_random_no_email_info) as TextView
        mBtnNext = root!!.findViewById<View>(R.id.linear_view) as LinearLayout
        initActionView()
    }

    /**
     * Wires the email span and the Next button, then fills in the code last. The listeners read
     * the code text only when clicked, so they see the generated value.
     */
    private fun initActionView() {
        /*
         * Adding click event to the email reference
         * */
        val generalSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The event is tracked even in demo mode; only the save and the email chooser are
                // skipped there.
                TrackerUtils.getTrackerInstance().trackEvent("emailClicked")
                /*Saving JSON file with current version info*/
                if (!R10KApplication.isDemoMode) {
                    saveConfigurationFileToBigData()
                    emailAction()
                }
            }
        }
        mTxtEmailInfo!!.text = getEmailLink(mContext!!, generalSpan)
        mTxtEmailInfo!!.movementMethod = LinkMovementMethod.getInstance()
        // The report is saved before the network check, so the file is written even when the user
        // is then shown the offline dialog.
        mBtnNext!!.setOnClickListener {
            /*Saving JSON file with current version info*/
            saveConfigurationFileToBigData()
            if (!Utils.isNetworkConnected(gc!!.context)) {
                EthernetPairingHandler.getInstance().commonDialog(gc, name, id, false)
            } else {
                gc.enterGuiWidget(MonitoringCompleteSetup(gc, name, id))
            }
        }
        mBtnNext!!.requestFocus()
        mBtnNext!!.isClickable = true
        randomGeneration()
    }

    /**
     * Writes the JSON from configurationFileJSON into the big-data report directory. It does
     * nothing in demo mode, and any exception is logged and swallowed, so a failed write never
     * stops the caller's next step.
     */
    private fun saveConfigurationFileToBigData() {
        if (!R10KApplication.isDemoMode) {
            try {
                val dirName = FileManager(gc!!.context).bigDataReportDir
                // The file is named after the displayed code, e.g. code AB12CD34EF56 gives
                // FreeMonitoring_AB12CD34EF56.json. If generation failed, the name holds whatever
                // text the view shows instead.
                val fileName = "FreeMonitoring_" + mTxtRandomNoGeneration!!.text + ".json"
                GeniDeviceStateJSON.writeFile(configurationFileJSON, dirName, fileName)
                TrackerUtils.getTrackerInstance().trackEvent("saveFreeMonitoringData")
            } catch (e: Exception) {
               Log.e(TAG, e.message, e)
            }
        }
    }

    /**
     * Recomputed on every read: the three getters below query measurements and Utils afresh, and
     * Gson serializes the combined model.
     */
    private val configurationFileJSON: String
        get() {
            val mDeviceModel = CloudConfigurationModel(
                true,
                DeviceInfo(
                    deviceProperties,
                    deviceCommissioningInfo, managementDeviceInfo
                )
            )
            return Gson().toJson(mDeviceModel)
        }

    private val managementDeviceInfo: ManagementDeviceInfo
        private get() {
            val androidVersion = Build.VERSION.RELEASE
            // ANDROID_ID is read through the context's content resolver, giving a per-device
            // identifier string.
            val androidUniqueAndroidID = Settings.Secure.getString(
                gc!!.context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val deviceModel = DeviceModel().deviceName
            var appVersion = "2.13.1(4089)"
            // Display name of the country in the current resource configuration's locale, not a
            // country code.
            val country =
                gc!!.context.resources.configuration.locale.displayCountry //return the current country
            return ManagementDeviceInfo(
                "android_device",
                androidVersion,
                androidUniqueAndroidID,
                deviceModel,
                appVersion, country
            )
        }

    /**
     * Gathers installation settings from Utils for this GuiContext. It pairs them with
     * commissioningTime and the code currently shown, so the saved record matches what the user
     * sees on screen.
     */
    private val deviceCommissioningInfo: DeviceCommissioningInfo
        private get() {
            val installname: String = Utils.getInstance().getInstallationName(gc)
            val applicationType: String = Utils.getInstance().getApplicationType(gc)
            val manualValveVariant: String = Utils.getInstance().getManualValveVarient(gc)
            val hydraulicConf: String = Utils.getInstance().getHydraulicConfiguration(gc)
            val abxOrientation: String = Utils.getInstance().getAbOrientation(gc)
            val asCurveCurrentValue: List<List<List<Int>>> = Utils.getInstance().getHeatCurve(gc)
            val asCurveRequiredValue: List<List<List<Int>>> =
                Utils.getInstance().getResultingHeatCurve(gc)
            val upgradeStatus: List<List<Int>> = Utils.getInstance().parseUpgradeFeatureStatus(gc)
            val latitude: String = Utils.getInstance().getLatitude(gc)
            val longitude: String =
                Utils.getInstance().getLongitude(gc)
            val gatewayStatus: Boolean =
                Utils.getInstance().connectivityStatusOfEthernet
            val randomNo = mTxtRandomNoGeneration!!.text.toString()
            return DeviceCommissioningInfo(
                installname,
                applicationType,
                manualValveVariant,
                hydraulicConf,
                abxOrientation,
                asCurveCurrentValue,
                asCurveRequiredValue,
                upgradeStatus,
                latitude,
                longitude,
                commissioningTime,
                gatewayStatus,
                randomNo
            )
        }

    private val deviceProperties: DeviceProperties
        private get() {
            // The measures are taken as non-null; their scaledValue is cut to an integer and
            // stored as text, e.g. 3.0 becomes "3".
            val family: LdmMeasure = gc!!.currentMeasurements.getMeasure(LdmUris.UNIT_FAMILY)
            val type: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.UNIT_TYPE)
            val version: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.UNIT_VERSION)
            // Six bytes joined with colons and uppercased below, e.g. bytes 10 and 171 give "0a"
            // and "ab", which end up as "0A:AB" in the MAC string.
            val macAddrValue =
                macAddress0() + ":" + macAddress1() + ":" + macAddress2() + ":" + macAddress3() + ":" + macAddress4() + ":" + macAddress5()
            val uFamily = family.scaledValue.toInt().toString()
            val uType = type.scaledValue.toInt().toString()
            val uVersin = version.scaledValue.toInt().toString()
            var mMacType = "MAC"
            val sapNum: String = Utils.getInstance().getSapNo(gc)
            var serialNo: String = Utils.getInstance().getSerialNo(gc)
            val prodType: String =
                Utils.getInstance().getProductType(gc)
            val prodName: String =
                Utils.getInstance().getProductModel(gc)
            val prodYearWeek: String =
                Utils.getInstance().getProductionYearWeek(gc)
            val locale = Locale.getDefault()
            val mMacAddr = macAddrValue.uppercase(locale)
            return DeviceProperties(
                uFamily, uType, uVersin, sapNum, serialNo, prodType,
                prodName, prodYearWeek, mMacType, mMacAddr
            )
        }

    override fun getTopTitle(context: Context): String {
        return Utils.getInstance().getTitle(context, name)
    }

    /**
     * Each of the three chained lookups can return null. Any null leaves the code view with its
     * layout text and commissioningTime unset.
     */
    private fun randomGeneration() {
        // The pattern has no zone field, so the timestamp is device-local time without an offset,
        // e.g. 2024-01-05T14:03:09.
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val collectRequired = EthernetPairingHandler.getInstance().collectRequiredInfoForRandomGen(
            gc
        )
        if (collectRequired != null) {
            val hmacKey = CloudUtils.getInstance().hMacKey
            if (hmacKey != null) {
                val hashCode = EthernetPairingHandler.getInstance().hMacSha256(hmacKey, collectRequired)
                if (hashCode != null) {
                    val base64Decode = EthernetPairingHandler.getInstance().base64Decode(hashCode)
                    val currentDate = Date()
                    // The timestamp is taken when the code is produced, not when the report is
                    // saved, so repeated saves share one commissioning time.
                    commissioningTime = sdf.format(currentDate)
                    // The decoded string must be longer than 12 characters. A result of exactly 12
                    // or fewer shows the general error text instead of a code.
                    if (base64Decode.length > 12) {
                        // The displayed code is the first 12 characters of the decoded hash
                        var randomNo = base64Decode.substring(0, 12)
                        val locale = Locale.getDefault()
                        randomNo = randomNo.uppercase(locale)
                        mTxtRandomNoGeneration!!.text = randomNo
                    } else {
                        mTxtRandomNoGeneration!!.setText(R.string.general_error)
                    }
                }
            }
        }
    }

    /**
     * Both this method and addUrisRequiredForDisplay add the Ethernet IPv4 parent URI to the base
     * set from super.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        addUriList(
            valueGroup, listOf(
                LdmUris.MIXIT_ETHERNET_IPV4_PARENT
            )
        )
    }

    override fun addUrisRequiredForDisplay(valueGroup: LdmValueGroup) {
        super.addUrisRequiredForDisplay(valueGroup)
        addUriList(
            valueGroup, listOf(
                LdmUris.MIXIT_ETHERNET_IPV4_PARENT
            )
        )
    }

    /**
     * Returns the info text with the address substituted in lowercase and made clickable through
     * generalSpan.
     */
    fun getEmailLink(context: Context, generalSpan: ClickableSpan?): SpannableString {
        val emailId = context.getString(R.string.caps_settings_email)
        val strFeedbackEmail = context.getString(R.string.random_no_email_info)
        // The resource must contain the %1$s placeholder. Text before it is unchanged by the
        // replacement, so its index is where the email address starts in the final string.
        val intemailStartPos = strFeedbackEmail.indexOf("%1\$s")
        val strEmail = SpannableString(
            strFeedbackEmail.replace("%1\$s", emailId.lowercase(Locale.getDefault()))
        )
        strEmail.setSpan(
            generalSpan,
            intemailStartPos,
            intemailStartPos + emailId.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return strEmail
    }

    /**
     * macAddress0 through macAddress5 share the same steps, each reading its own measurement. A
     * missing measure or a zero value gives "00"; otherwise the integer is written in lowercase
     * hex and padded to two characters.
     */
    fun macAddress0(): String {
        val measure: LdmMeasure? = gc!!.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS0)
        val address = measure?.scaledValue?.toInt() ?: 0
        return if (address == 0) {
            "00"
        } else {
            // toHexString gives no leading zero, e.g. 10 becomes "a", so the padding below is
            // needed to keep each byte two characters wide.
            val macAddress = Integer.toHexString(address)
            appendZeroForSingleDigitMac(macAddress)
        }
    }

    fun macAddress1(): String {
        val measure: LdmMeasure? = gc!!.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS1)
        val address = measure?.scaledValue?.toInt() ?: 0
        return if (address == 0) {
            "00"
        } else {
            val macAddress = Integer.toHexString(address)
            appendZeroForSingleDigitMac(macAddress)
        }
    }

    fun macAddress2(): String {
        val measure: LdmMeasure? = gc!!.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS2)
        val address = measure?.scaledValue?.toInt() ?: 0
        return if (address == 0) {
            "00"
        } else {
            val macAddress = Integer.toHexString(address)
            appendZeroForSingleDigitMac(macAddress)
        }
    }

    fun macAddress3(): String {
        val measure: LdmMeasure? = gc!!.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS3)
        val address = measure?.scaledValue?.toInt() ?: 0
        return if (address == 0) {
            "00"
        } else {
            val macAddress = Integer.toHexString(address)
            appendZeroForSingleDigitMac(macAddress)
        }
    }

    fun macAddress4(): String {
        val measure: LdmMeasure? = gc!!.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS4)
        val address = measure?.scaledValue?.toInt() ?: 0
        return if (address == 0) {
            "00"
        } else {
            val macAddress = Integer.toHexString(address)
            appendZeroForSingleDigitMac(macAddress)
        }
    }

    fun macAddress5(): String {
        val measure: LdmMeasure? = gc!!.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS5)
        val address = measure?.scaledValue?.toInt() ?: 0
        return if (address == 0) {
            "00"
        } else {
            val macAddress = Integer.toHexString(address)
            appendZeroForSingleDigitMac(macAddress)
        }
    }

    //append `0` if the mac-address value is single digit
    fun appendZeroForSingleDigitMac(macAddress: String): String {
        var macAddress = macAddress
        // Only one-character results are padded; "a" becomes "0a", while longer strings pass
        // through unchanged.
        if (macAddress.length == 1) {
            macAddress = "0$macAddress"
        }
        return macAddress
    }

    /**
     * Builds an HTML email holding the code, installation name, application type, product type,
     * serial number and a link, then opens a chooser. Utils is queried again here, so the values
     * are current at click time.
     */
    private fun emailAction() {
        val emailIntent = Intent(
            Intent.ACTION_SEND
        )
        // The send action carries the subject and body extras, while the mailto selector restricts
        // which apps can match to ones that handle email addresses.
        emailIntent.selector = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
        val emailBody = StringBuilder()
        // The body starts with an intro paragraph and then the centered bold code, read from the
        // text view at the moment of the click.
        emailBody.append("<p>").append(gc.context.getString(R.string.email_freeMonitor_desc1))
            .append(mParagraphEndStyle)
            .append("\t<center>\n").append("\t\t<p>")
            .append(gc.context.getString(R.string.email_freeMonitor_title1)).append(mParagraphEndStyle)
            .append("\t\t<h4>")
            .append("<b>").append(String.format("%s", mTxtRandomNoGeneration!!.text.toString()))
            .append("</b></h4>\n").append("\t\t\n").append("\t</center>\n").append("\t<p>")
            .append(gc.context.getString(R.string.email_freeMonitor_title2)).append(mParagraphEndStyle)
            .append("\t<p>\n")
            .append(mTableEndTagStyle).append(mTableTabTagStyle)
            .append(gc.context.getString(R.string.wn_MIXIT_name)).append(" : ")
            .append(mTableTagEnd).append(mTableTabTagStyle)
            .append(String.format("%s", Utils.getInstance().getInstallationName(gc)))
            .append(mTableTagEnd).append(mTableWithNewLine)
            .append(mBreakWithSpace).append(mTableEndTagStyle)
        emailBody.append(mTableTabTagStyle)
            .append(gc.context.getString(R.string.wn_Mixit_Application)).append(" : ")
            .append(mTableTagEnd).append(mTableTabTagStyle)
            .append(String.format("%s", Utils.getInstance().getApplicationType(gc))).append(mTableTagEnd)
            .append(mTableWithNewLine)
            .append(mBreakWithSpace).append(mTableEndTagStyle)
            .append(mTableTabTagStyle)
            .append(gc.context.getString(R.string.wn_Type)).append(" : ")
            .append(mTableTagEnd).append(mTableTabTagStyle)
            .append(String.format("%s", Utils.getInstance().getProductType(gc)))
            .append(mTableTagEnd).append(mTableWithNewLine)
            .append(mBreakWithSpace).append(mTableEndTagStyle)
        emailBody
            .append(mTableTabTagStyle)
            .append(gc.context.getString(R.string.productinfo_serial_no)).append(" : ").append(mTableTagEnd)
            .append(mTableTabTagStyle)
            .append(String.format("%s", Utils.getInstance().getSerialNo(gc))).append(mTableTagEnd)
            .append(mTableWithNewLine)
            .append(mBreakWithSpace)
            .append("\t</p>\n")
            .append("\t<br>\n").append("    <br>\n")
            .append("\t<center>\n")
            .append("\t\t")
            .append("<a href=").append(CloudUtils.getInstance().freeMonitorURLReference)
            .append(" target=\"_blank\">")
            .append(gc.context.getString(R.string.email_freeMonitor_link)).append("</a>\n").append("        ")
            .append("</center>\n").append("\t\n").append("\t<br>")
            .append(" <p>\n")
            .append("\t<small>").append(gc.context.getString(R.string.email_freeMonitor_desc2))
            .append("</small> </p>")
        val stringBuilderEmailBody = emailBody.toString()
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, gc.context.getString(R.string.email_freeMonitor_subject))
        emailIntent.type = "text/html"
        // The raw HTML goes in EXTRA_HTML_TEXT, and a parsed Spanned of the same HTML goes in
        // EXTRA_TEXT for apps that read only that extra.
        emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, stringBuilderEmailBody)
        //To set the Content of your eMail in Built-In Mail Application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                HtmlCompat.fromHtml(stringBuilderEmailBody, HtmlCompat.FROM_HTML_MODE_LEGACY)
            )
        } else {
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                HtmlCompat.fromHtml(stringBuilderEmailBody, HtmlCompat.FROM_HTML_MODE_COMPACT)
            )
        }
        // The chooser lists matching email apps under the title "Send email...".
        gc.startActivity(
            Intent.createChooser(
                emailIntent,
                "Send email..."
            )
        )
    }
}
