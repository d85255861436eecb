/*
 * Decides whether the connected product qualifies for an extended warranty and records each
 * outcome as a ProductInfo row in GoGuaranteeDB. checkAvailability first builds the warranty-info
 * JSON from the current measurements, which also sets operatingHoursOfTheProduct, and goes further
 * only when neither DAO lookup for this product returns 1. Without a network connection or a
 * usable country code it stores a NOT_CHECKED row; otherwise it queries the extended-warranty API
 * asynchronously, stores the result and, for an eligible product, shows an alert that opens one of
 * two warranty widgets. checkAvailabilityApiForOfflineProducts repeats the query for an already
 * stored row and hands the rewritten row to a callback, without showing the alert.
 */
package com.obnefen.r10k.ggg

import android.graphics.Typeface
import android.util.Log

import com.google.gson.JsonObject
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.cloud.CloudManager
import com.obnefen.r10k.ggg.db.GoGuaranteeDB
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.ggg.db.ProductStatus
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.ProductInfoUtils
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.R10kDialog
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.impl.LdmUriImpl

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Price passed to ExtendedWarrantyWidget when the accepted alert carried no price variants.
 */
const val defaultPrice = "0.0"

/**
 * The identifiers below are read once, at construction, so an instance keeps describing the
 * product that was measured when it was created.
 */
class ExtendedWarrantyUtils(private val gc: GuiContext, private val language: String) {

    /**
     * productNumber and serialNumber can be null, and storePumpInfo dereferences them with !!, so
     * it is only reached after the null checks in checkAvailability.
     */
    private val productNumber = Utils.getDisplayMeasrementValue(gc,LdmUris.PRODUCT_NUMBER)
    private val serialNumber = Utils.getDisplayMeasrementValue(gc,LdmUris.SERIAL_NO)
    private val productionCode = ProductInfoUtils.getProductCode(gc.currentMeasurements)
    /**
     * Null until getWarrantyInfo runs, and it stays null when no operating-time measure exists,
     * because the empty-string fallback does not parse as a Double.
     */
    private var operatingHoursOfTheProduct: Double? = null

    fun checkAvailability() {
        // Must run before the condition below because it fills operatingHoursOfTheProduct; the
        // returned JSON is discarded here.
        getWarrantyInfo()
        // A production code of "-" counts as unknown and stops the check, as does missing
        // operating time; an unrecognised unit still yields 0.0 and passes.
        if (productNumber!=null && serialNumber!=null && operatingHoursOfTheProduct!=null && productionCode!="-") {
            val isProductRegisterForPremium =GoGuaranteeDB.getDB(gc.context).productInfoDao().isProductRegisterForPremium(getProductID())
            val isProductEligible =GoGuaranteeDB.getDB(gc.context).productInfoDao().isProductEligible(getProductID())
            if(isProductRegisterForPremium != 1 && isProductEligible != 1){
                // A country code of "-", blank or null means the API cannot be queried, so a
                // NOT_CHECKED row with empty price fields is stored instead.
                if (!Utils.isNetworkConnected(gc.context) || R10KPreferences.getCountryCode() == "-" || R10KPreferences.getCountryCode().isNullOrBlank()){
                    Log.d("GGG","SavedAsOfflineProduct")
                    storePumpInfo(ProductStatus.NOT_CHECKED,"","","")
                } else{
                Log.d("GGG","OnlineEligibilityCheckInitiated")
                checkAvailabilityApi()
                }
            }
        }
    }

    private fun checkAvailabilityApi() {
        // enqueue returns at once and the callbacks run later, so checkAvailability finishes
        // before any eligibility result is stored.
        CloudManager.getInstance().extendedWarrantyApi.getAvailableProducts(
                R10KPreferences.getCountryCode(), productNumber, serialNumber
            ).enqueue(object : Callback<JsonObject> {
                // Nothing is stored on failure.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("GGG","EligibilityCheckFailed")
                }

                override fun onResponse(
                    call: Call<JsonObject>, response: Response<JsonObject>
                ) {
                    Log.d("GGG","Call: " + call + "Response: " + response)
                    try {
                        // The error body can be read only once, so it is kept as a string and
                        // parsed again below.
                        val errorBody = response.errorBody()?.string()
                        // A 404 whose error JSON has object_type "product" is treated as eligible;
                        // a non-JSON 404 body throws, the catch only logs it, and nothing is
                        // stored.
                        if (response.code()==404 && JSONObject(errorBody).get("object_type")=="product"){
                            Log.d("GGG","EligibilityCheckTrue")
                            val errorJson = JSONObject(errorBody)
                            val premiumPossible =
                                if (errorJson.has("ggg_premium_possible")) errorJson.get("ggg_premium_possible").toString() else ""
                            var priceVariants = if (errorJson.has("ggg_premium_price_variants")) errorJson.get("ggg_premium_price_variants").toString() else ""
                            // An empty JSON array becomes "", so that an empty string means "no
                            // price variants" everywhere, including the alert text and widget
                            // choice.
                            priceVariants = if (priceVariants != "[]") priceVariants else ""
                            val productInfo = storePumpInfo(
                                ProductStatus.ELIGIBLE,
                                priceVariants,
                                premiumPossible,
                                ""
                            )
                            showExtendedWarrantyAlert(productInfo, priceVariants, "", "", "")
                        }else if (response.code() == 200) {
                            // The Gson body is turned back into JSON text through its toString and
                            // parsed again with org.json.
                            val responseD = "${response.body()}"
                            Log.d("GGG","EligibilityCheckTrue")
                            val responseJson = JSONObject(responseD)
                            val premiumPossible =
                                if (responseJson.has("ggg_premium_possible")) responseJson.get("ggg_premium_possible").toString() else ""
                            val prodStatus =
                                if (responseJson.has("status")) responseJson.get("status").toString() else ""
                            val pumpNumber =
                                if (responseJson.has("number")) responseJson.get("number").toString() else ""
                            val pumpSerial =
                                if (responseJson.has("serial")) responseJson.get("serial").toString() else ""
                            var priceVariants =
                                if (responseJson.has("ggg_premium_price_variants")) responseJson.get("ggg_premium_price_variants").toString() else ""
                            priceVariants = if (priceVariants != "[]") priceVariants else ""
                            // Only the exact string "true" stores and alerts; a 200 response with
                            // any other value stores nothing and shows nothing.
                            if (premiumPossible == "true") {
                                val productInfo = storePumpInfo(
                                    ProductStatus.ELIGIBLE, priceVariants,premiumPossible, prodStatus
                                )
                                showExtendedWarrantyAlert(
                                    productInfo, priceVariants,prodStatus,pumpNumber,pumpSerial
                                )
                            }
                        }
                        else {
                        // Every other outcome, including a 404 with another object_type and any
                        // non-404, non-200 code, is recorded as NOT_ELIGIBLE.
                        Log.d("GGG","EligibilityCheckFalse")
                        storePumpInfo(ProductStatus.NOT_ELIGIBLE,"","","")
                    }
                    }catch (e:Exception){Log.d("GGG","Exception on checkAvailabilityApi:onResponse")}
                }
            })
    }

    /**
     * onComplete receives the unchanged row on network failure and a rewritten row on a response;
     * when parsing throws it is never called. Unlike the online path, a 200 response is recorded
     * here as NOT_ELIGIBLE.
     */
    fun checkAvailabilityApiForOfflineProducts(info: ProductInfo, onComplete: (ProductInfo) -> Unit) {
       CloudManager.getInstance().extendedWarrantyApi.getAvailableProducts(
                R10KPreferences.getCountryCode(), info.productNumber, info.serialNumber).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("GGG","OfflineEligibilityCheckFailed")
                    onComplete(info)
                }

                override fun onResponse(
                    call: Call<JsonObject>, response: Response<JsonObject>
                ) {
                    try {
                        val errorBody = response.errorBody()?.string()
                        if (response.code()==404 && JSONObject(errorBody).get("object_type")=="product"){
                            Log.d("GGG", "OfflineEligibilityCheckTrue")
                            val errorJson = JSONObject(errorBody)
                            val premiumPossible = if (errorJson.has("ggg_premium_possible")) errorJson.get("ggg_premium_possible").toString() else ""
                            var priceVariants = if (errorJson.has("ggg_premium_price_variants")) errorJson.get("ggg_premium_price_variants").toString() else ""
                            priceVariants = if (priceVariants != "[]") priceVariants else ""
                            // priceVariants goes into the duration argument, which fills the same
                            // constructor slot that storePumpInfo fills with priceVariants; the
                            // price description is left empty.
                            onComplete(updatePumpInfo(info, ProductStatus.ELIGIBLE, priceVariants, "", premiumPossible, ""))
                        }else{
                            Log.d("GGG", "OfflineEligibilityCheckFalse")
                            onComplete(updatePumpInfo(info, ProductStatus.NOT_ELIGIBLE,"","","",""))
                        }
                       }catch (e:Exception){Log.d("GGG","Exception on checkAvailabilityApiForOfflineProducts:onResponse")}
                }
            })
    }

    /**
     * Builds the row keyed by getProductID. infoJson comes from a fresh getWarrantyInfo call,
     * which also refreshes operatingHoursOfTheProduct. connectedDate is today's date in yyyy-MM-dd
     * form.
     */
    private fun storePumpInfo(status: ProductStatus, priceVariants: String, premiumPossible: String, prodStatus: String): ProductInfo {
        val productInfo = ProductInfo(
            getProductID(),
            GuiWidget.getCurrentDeviceName(gc.context,gc.currentMeasurements),
            getWarrantyInfo().toString(),
            status.name,
            productNumber!!,
            productionCode,
            serialNumber!!,
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date()),
            priceVariants,
            "",
            premiumPossible,
            prodStatus
        )
        Log.d("GGG", productInfo.toString())

        GoGuaranteeDB.getDB(gc.context).productInfoDao().insert(productInfo)
        return productInfo
    }

    /**
     * Keeps the identity fields, infoJson and connectedDate of the stored row and replaces only
     * the status and the last four fields, so the same productId is inserted again.
     */
    internal fun updatePumpInfo(pumpInfo: ProductInfo, status: ProductStatus, duration: String, priceDescription: String, premiumPossible: String, prodStatus: String): ProductInfo {
        val productInfo = ProductInfo(
            pumpInfo.productId,
            pumpInfo.productName,
            pumpInfo.infoJson,
            status.name,
            pumpInfo.productNumber,
            pumpInfo.productionCode,
            pumpInfo.serialNumber,
            pumpInfo.connectedDate,
            duration,
            priceDescription,
            premiumPossible,
            prodStatus
        )
        GoGuaranteeDB.getDB(gc.context).productInfoDao().insert(productInfo)
        return productInfo
    }

    /**
     * Dialog text depends on two inputs: no price variants selects the basic message; price
     * variants with prodStatus "approved" select the premium popup text; any other status with
     * variants selects the premium message.
     */
    fun showExtendedWarrantyAlert(productInfo: ProductInfo, priceVariants: String, prodStatus: String, pumpNumber: String, pumpSerial: String) {
        val dialog: R10kDialog = gc.createDialog()
        TrackerUtils.getTrackerInstance().trackPage("extendedWarrantyAlertShown")
        dialog.setTitle(R.string.wn_goguarantee_title)
        if (priceVariants == "")
            dialog.setText(R.string.goguarantee_message)
        else{
            if(prodStatus == "approved")
                dialog.setText(R.string.wn_gurantee_premium_popup_text)
            else
            dialog.setText(R.string.goguarantee_message_premium)

        }
        dialog.setTextAtCenter()
        dialog.setCenterButton1Text(R.string.goguarantee_accept_button_title)
        dialog.setButton1TextStyle(Typeface.BOLD)
        dialog.setCenterButton2Text(R.string.general_cancel)
        dialog.setCenterButton1Listener {
            Log.d("GGG","PopupAccepted")
            // The same rule picks the next screen: without variants the basic widget opens with
            // defaultPrice, otherwise the price widget receives the status, number and serial from
            // the response.
            if (priceVariants == "") {
            gc.enterGuiWidget(
                ExtendedWarrantyWidget(
                    gc, productInfo, R10KPreferences.getCountryCode(), null, "", defaultPrice,"","","",""
                )
            )
                TrackerUtils.getTrackerInstance().trackEvent("extendedTheWarrantyClicked")
            } else {
                gc.enterGuiWidget(
                    ExtendedWarrantyPriceWidget(
                        gc, productInfo, R10KPreferences.getCountryCode(), prodStatus,pumpNumber,pumpSerial
                    )
                )
                TrackerUtils.getTrackerInstance().trackEvent("extendedTheWarrantyClicked")
            }
        }
        dialog.setCenterButton2Listener {
            Log.d("GGG","PopupCancelled")
            // Cancel and the close cross both hide the dialog; the accept listener does not hide
            // it here.
            dialog.hide()
            TrackerUtils.getTrackerInstance().trackEvent("cancelClicked")
        }
        dialog.showCrossCloseImage()
        dialog.setCloseListener {
            dialog.hide()
            TrackerUtils.getTrackerInstance().trackEvent("crossClicked")
        }
        dialog.show()
        Log.d("GGG","PopupShown")
    }

    /**
     * The measure path is chosen by product family, and the first matching branch wins, so a
     * multi-pump Saver skips the first branch and is tested against the later ones, ending at the
     * generic operating-hours URI.
     */
    private fun getWarrantyInfo(): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("product_number", productNumber)
        jsonObj.put("serial_number", serialNumber)
        jsonObj.put("production_code", productionCode)
        var fetchedOperatingHours: LdmMeasure?
        fetchedOperatingHours = when {
            LdmUtils.isSaver(gc.currentMeasurements) && !LdmUtils.isMultiPump(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/mp/pump0/OperatingHours"))
            LdmUtils.isMagna1SinglePumpOnly(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/pump/p0_opr_time_hi_lo"))
            LdmUtils.isXConnect(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/xconnect/number_of_starts/parent/OperatingHours"))
            LdmUtils.isDayu(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/lclcd/operation_history_controlbox_obj/power_on_time"))
            LdmUtils.isCU36xFamily(gc.currentMeasurements) || LdmUtils.isCU3(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/Operation/PowerOnTimeCounter"))
            LdmUtils.isSEGAutoAdapt(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/ciuxx2/pit_opr_time_trip_cnt"))
            LdmUtils.isMP204(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/mp204/t_run"))
            LdmUtils.isMixit(gc.currentMeasurements) ->
                gc.currentMeasurements.getMeasure(LdmUriImpl("/lclcd/operation_history_controlbox_obj/operating_time"))
            else -> gc.currentMeasurements.getMeasure(LdmUris.OPERATINGHOURS)
        }

        // Factor converting the measured operating time to hours; unknown units give 0
        val multiplierFactor = when (fetchedOperatingHours?.unit?.shortName) {
            "h" -> 1.toDouble()
            "min" -> (1.toDouble() / 60)
            "s" -> (1.toDouble() / 3600)
            else -> 0.toDouble()
        }
        // Any, because the value is either a Double in hours or "" when no measure was found. For
        // example, 90 in "min" gives 90 × 1/60 = 1.5, and 7200 in "s" gives 2.0.
        val fetchedOperatingHoursRaw: Any =
            if (fetchedOperatingHours != null) fetchedOperatingHours.rawValue * multiplierFactor else ""
        jsonObj.put("operating_hours", fetchedOperatingHoursRaw)
        jsonObj.put("language", language)
        // This side effect is what checkAvailability relies on: "" gives null, and a Double is
        // stored as is.
        operatingHoursOfTheProduct = fetchedOperatingHoursRaw.toString().toDoubleOrNull()
        return jsonObj
    }

    /**
     * Joins the three identifiers with underscores, so the values P, S and C give "P_S_C"; a null
     * number or serial appears as the text "null".
     */
    private fun getProductID() = "${productNumber}_${serialNumber}_${productionCode}"

}
