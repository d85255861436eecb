/*
 * Gathers helpers for the free-monitoring Ethernet pairing screens, shared through one lazily
 * created instance from getInstance. Some read current measurements from a GuiContext (product and
 * serial numbers, DNS domain-name bytes and two sets of four IPv4 octets) and turn them into
 * strings. Others shape or hash strings: an underline span, HMAC-SHA256 as hex, and Base32
 * encoding. commonDialog shows a popup whose button may move on to MonitoringCompleteSetup.
 */
package com.obnefen.r10k.gui.freemonitoring

import android.app.Dialog
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.google.common.io.BaseEncoding
import com.soldarel.go.R
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniMeasure
import java.util.Arrays
import java.util.Formatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class EthernetPairingHandler {

    /**
     * Wraps the text in a SpannableString with one underline span covering its full length.
     */
    fun underline(str: CharSequence): CharSequence {
        val spannableString = SpannableString(str)
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        return spannableString
    }

    /**
     * common Dialog function
     */
    fun commonDialog(gc: GuiContext, name: String, id: Int, isInvalidIP: Boolean) {
        // setCancelable(false) blocks back-press and outside-touch dismissal, so btn_cancel is the
        // only way out. With isInvalidIP false, the dialog shows the network-connection texts and,
        // on dismiss, enters MonitoringCompleteSetup with the given name and id. With true, it
        // shows the static-IP-invalid texts and only closes.
        val dialog = Dialog(gc.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.no_internet_connection)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val txtTitle = dialog.findViewById<TextView>(R.id.tv_popup_title)
        val txtDescription = dialog.findViewById<TextView>(R.id.txt_description)
        var titleTxt: Int
        var descTxt: Int
        titleTxt = R.string.network_connection_title
        txtTitle.setText(titleTxt)
        descTxt = R.string.network_connection_desc
        txtDescription.setText(descTxt)
        // The texts set just above are replaced here when the IP is invalid; the final pair is
        // applied below.
        if (isInvalidIP) {
            titleTxt = R.string.alert_staticIP_invalid_title
            descTxt = R.string.alert_staticIP_invalid_desc
        }
        txtTitle.setText(titleTxt)
        txtDescription.setText(descTxt)
        btnCancel.setOnClickListener {
            dialog.dismiss()
            if (!isInvalidIP) {
                gc.enterGuiWidget(MonitoringCompleteSetup(gc, name, id))
            }
        }
        dialog.show()
    }

    /**
     * Concatenates with no separator the first eight characters of the PRODUCT_NUMBER display
     * value, the SERIAL_NO display value, then Utils.getCurrentTime(). For example, product
     * "98765432A" and serial "12345" give "9876543212345" followed by the time string.
     */
    fun collectRequiredInfoForRandomGen(guiContext: GuiContext): String {
        val serialValue = getDisplayMeasrementValue(LdmUris.PRODUCT_NUMBER, guiContext)
        val prodSlNo = getDisplayMeasrementValue(LdmUris.SERIAL_NO, guiContext)
        return getSapNo(serialValue) + getSerialNo(prodSlNo) + Utils.getCurrentTime()
    }

    /**
     * Missing, "-" or empty input becomes the fixed "166666665". Input of 8 or more characters is
     * cut to its first 8. Input of 1 to 7 characters yields an empty string, so "12345" gives "".
     */
    fun getSapNo(productSapNo: String?): String {
        var productSapNo = productSapNo
        productSapNo = if (productSapNo == null || productSapNo == "-" || productSapNo.isEmpty())
            "166666665"
        else if (productSapNo.length >= 8)
            productSapNo.substring(0, 8)
        else
            ""
        return productSapNo
    }

    /**
     * Uses the same fallback as getSapNo for missing, "-" or empty input, but passes any other
     * value through unchanged at any length; it never actually returns null.
     */
    fun getSerialNo(prodSlNo: String?): String? {
        return if (prodSlNo == null || prodSlNo == "-" || prodSlNo.isEmpty()) {
            "166666665"
        } else
            prodSlNo
    }

    /**
     * Returns the display value with characters up to and including space trimmed from both ends.
     * The result is null when the measurement, its display measurement or its display value is
     * absent.
     */
    protected fun getDisplayMeasrementValue(ldmUri: LdmUri?, guiContext: GuiContext): String? {
        var retVal: String? = null
        val currentMeasurements: LdmValues = guiContext.getCurrentMeasurements()
        val genieMeasure = currentMeasurements.getMeasure(ldmUri)
        if (genieMeasure != null) {
            val displayMeas: DisplayMeasurement? = genieMeasure.getDisplayMeasurement()
            if (displayMeas != null) {
                val str: String? = displayMeas.displayValue()
                if (str != null) retVal = str.trim { it <= ' ' }
            }
        }
        return retVal
    }

    /**
     * Keys HMAC-SHA256 with the UTF-8 bytes of key and signs the UTF-8 bytes of value. The 32-byte
     * tag comes back as 64 lowercase hex characters.
     */
    fun hMacSha256(key: String, value: String): String {
        val sha256HMAC = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256")
        sha256HMAC.init(secretKey)

        return toHexString(sha256HMAC.doFinal(value.toByteArray(Charsets.UTF_8)))
    }

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes formatted as their unsigned
     * value; for example, -1 gives "ff".
     */
    fun toHexString(bytes: ByteArray): String {
        val formatter = Formatter()
        for (b in bytes) {
            formatter.format("%02x", b)
        }
        return formatter.toString()
    }

    // Despite its name, this Base32-encodes the token
    fun base64Decode(token: String): String {
        // Guava's Base32 alphabet with "=" padding, so "ab" encodes to "MFRA====".
        val encoder = BaseEncoding.base32()
        val encoded = token.toByteArray(Charsets.UTF_8)
        return encoder.encode(encoded)
    }

    /**
     * The array must not be null. Bytes from index 20 to the end are turned into the name by
     * GeniMeasure.makeString, and an array of 20 bytes or fewer gives null. For example, a 25-byte
     * array yields a name from its last 5 bytes.
     */
    fun getDomainName(geneiValue: ByteArray?): String? {
        var porotocl = 20
        lateinit var domain_name_byte: ByteArray
        var domain_name: String? = null

        if (geneiValue!!.size > porotocl) {
            val value_array_length = geneiValue.size
            domain_name_byte = Arrays.copyOfRange(geneiValue, porotocl, value_array_length)
            domain_name = GeniMeasure.makeString(domain_name_byte)
        }
        return domain_name
    }

    /**
     * Reads the MIXIT_DNS_IPV4_0 octet as Int, with a missing measurement counted as 0, and
     * renders 0 as "00" rather than "0"; 10 gives "10". The next three getters apply the same rule
     * to octets 1 to 3.
     */
    fun geIpv4_address0(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_DNS_IPV4_0)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    fun geIpv4_address1(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_DNS_IPV4_1)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    fun geIpv4_address2(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_DNS_IPV4_2)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    fun geIpv4_address3(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_DNS_IPV4_3)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    /**
     * This getter and the three after it apply the same zero-to-"00" rule, but they read the
     * IPADDRESS_0 to IPADDRESS_3 measurements instead of the DNS octets.
     */
    fun getIpAddress0(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_0)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    fun getIpAddress1(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_1)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    fun getIpAddress2(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_2)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    fun getIpAddress3(gc: GuiContext): String {
        var ipAddr: Int
        var result: String
        val uri = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_3)
        ipAddr = uri?.scaledValue?.toInt() ?: 0
        result = if (ipAddr == 0) {
            "00"
        } else {
            ipAddr.toString()
        }
        return result
    }

    companion object {
        //Singleton Instance
        fun getInstance(): EthernetPairingHandler = HOLDER.INSTANCE
    }

    //Singleton Holder
    private object HOLDER {
        /**
         * Built when HOLDER is first accessed; the JVM initializes that object once, so every
         * getInstance call returns this same instance.
         */
        val INSTANCE = EthernetPairingHandler()
    }
}
