/*
 * Collects an email address twice, checks that both entries match and are well formed, and then
 * sends one of three warranty requests to the cloud API. Which request goes out depends on
 * `selectPrice` and `prodStatus`. A free registration and a first paid registration use the same
 * `registerProduct` endpoint, while an already approved product uses `updateProductsPremium`.
 * Every request disables the whole GUI until its callback runs. A server answer stores the new
 * status in the local database and opens `ExtendedWarrantyStatusWidget`, while a network failure
 * only re-enables the GUI.
 */
package com.obnefen.r10k.ggg

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.util.PatternsCompat

import com.google.gson.JsonObject
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.cloud.CloudManager
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.ggg.db.GoGuaranteeDB
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.ggg.db.ProductStatus
import com.obnefen.r10k.ggg.model.BillingAddress
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * `productInfo.infoJson` must hold a JSON object, because the free and first paid paths parse it
 * as the base of their request body. `selectPrice` and `prodStatus` are compared as exact strings
 * to pick the request path.
 */
class ExtendedWarrantyWidget(
    gc: GuiContext,
    private val productInfo: ProductInfo,
    private val countryCode: String,
    private val billingAddress: BillingAddress?,
    private val selectDuration: String,
    private val selectPrice: String,
    private val currency: String,
    private val prodStatus: String,
    private val pumpNumber: String,
    private val pumpSerial: String
) :
    GuiWidget(gc, "goguarantee_title", 20020) {



    private lateinit var btnBack: TextView
    private lateinit var etEmail: EditText
    private lateinit var etConfirmEmail: EditText
    private lateinit var emailError: TextView
    /**
     * These two values are sent as `guarantee_type`: the first for the free registration, the
     * second for both paid paths.
     */
    private val guaranteeType: String = "GGG"
    private val guaranteeTypePaidUser: String = "GGG_premium"
    private var pageShown: String = "Page Shown"
    private var context: Context? = null

    override fun getAppKind(): App {
        return App.REMOTE
    }


    override fun showAsRootWidget(rootLayout: ViewGroup) {
        // The cast requires the inflated view's context to be an Activity; any other context
        // throws ClassCastException. Adjust-pan shifts the window so the focused email field stays
        // visible above the keyboard.
        val view =
            GuiWidget.inflateViewGroup(R.layout.extended_warranty_widget, rootLayout)
        (view.context as Activity).window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        context = view.context
        // These lateinit views are first assigned here, and `validateEmail` reads them, so
        // `validateEmail` must not run before `showAsRootWidget`.
        etEmail = view.findViewById(R.id.input_email)
        etConfirmEmail = view.findViewById(R.id.confirm_email)
        emailError = view.findViewById(R.id.email_error)
        btnBack = view.findViewById(R.id.back_button_text)


        // Validation runs before the event is tracked, so any request it starts is already queued
        // when tracking happens.
        view.findViewById<TextView>(R.id.send_request).setOnClickListener {
            validateEmail()
            TrackerUtils.getTrackerInstance().trackEvent("sendRequestClicked")
        }


        btnBack.setOnClickListener {
            gc.widgetFinished()
            TrackerUtils.getTrackerInstance().trackEvent("backClicked")

        }

        TrackerUtils.getTrackerInstance().trackPage("extendedWarrantyRegistrationShown")
    }

    override fun onGainingFocus() {

        // Runs on every focus gain, including a return to this widget, so the fly-in menu stays
        // disabled while it is shown.
        gc.disableFlyInMenu()


    }


    private fun validateEmail() {
        val emailInput = etEmail.text.toString()
        val confirmEmail = etConfirmEmail.text.toString()
        // A mismatch only shows the message and does not return. Every branch below also requires
        // equal addresses, so nothing is sent; matching addresses clear the message.
        if (emailInput != confirmEmail) {
            emailError.setText(R.string.email_error_message)
        } else {
            emailError.text = ""
        }

        // Both fields must be non-empty and match the email pattern. If either fails, nothing is
        // sent and no message is shown unless the two entries also differ.
        if (!TextUtils.isEmpty(emailInput) && PatternsCompat.EMAIL_ADDRESS.matcher(emailInput)
                .matches()
        ) {
            if (!TextUtils.isEmpty(confirmEmail) && PatternsCompat.EMAIL_ADDRESS.matcher(
                    confirmEmail
                ).matches()
            ) {
                Log.d("GGG", "registerProductInitiated")
                //available for free users
                if (selectPrice == "0.0" && emailInput == confirmEmail) {
                    registerProduct(emailInput)
                } else if (emailInput == confirmEmail && prodStatus != "approved") {
                    //available for paid users
                    companyDetails(
                        emailInput,
                        billingAddress?.firstname ?: "",
                        billingAddress?.lastname ?: "",
                        billingAddress?.company ?: "",
                        billingAddress?.street ?: "",
                        billingAddress?.city ?: "",
                        billingAddress?.zipcode ?: "",
                        billingAddress?.country ?: ""
                    )
                } else if (prodStatus == "approved" && emailInput == confirmEmail) {
                    updateProductPremiumDetails(
                        emailInput,
                        billingAddress?.firstname ?: "",
                        billingAddress?.lastname ?: "",
                        billingAddress?.company ?: "",
                        billingAddress?.street ?: "",
                        billingAddress?.city ?: "",
                        billingAddress?.zipcode ?: "",
                        billingAddress?.country ?: ""
                    )
                }

            }
        }
    }

    fun registerProduct(email: String) {
        // Starts from a fresh parse of the stored JSON, so the stored string is not changed. `put`
        // overwrites any existing `email`, `commissioning_date` or `guarantee_type` keys. Invalid
        // stored JSON throws JSONException before any request is made.
        val infoJson = JSONObject(productInfo.infoJson)
        infoJson.put("email", email)
        infoJson.put("commissioning_date", productInfo.connectedDate)
        infoJson.put("guarantee_type", guaranteeType)

        val requestBody =
            RequestBody.create("text/json".toMediaTypeOrNull(), infoJson.toString())
        // The GUI stays disabled until one of the two callbacks below re-enables it, which
        // prevents a second tap from sending a duplicate request.
        gc.setDisableEntireGui(true)
        CloudManager.getInstance().extendedWarrantyApi.registerProduct(countryCode, requestBody)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    gc.setDisableEntireGui(false)
                    // Only status 200 counts as success. For example, a 201 reply takes the
                    // failure branch and stores FAILED.
                    if (response.code() == 200) {
                        Log.d("GGG", "registerProductTrue")
                        // The new status is written locally before the result screen opens.
                        updatePumpInfo(ProductStatus.REGISTERED)
                        gc.enterGuiWidget(ExtendedWarrantyStatusWidget(gc, email, true))

                    } else {
                        Log.d("GGG", "registerProductFalse")
                        updatePumpInfo(ProductStatus.FAILED)
                        gc.enterGuiWidget(ExtendedWarrantyStatusWidget(gc, email, false))
                    }

                }

                // On a transport error, no status is stored and no screen is opened, so the user
                // stays on this form and can send the request again.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("GGG", "registerProductFailed")
                    gc.setDisableEntireGui(false)
                }
            })
    }

    private fun updatePumpInfo(status: ProductStatus) {
        // Copies every field of the current record unchanged except the status. `infoJson` is
        // re-serialized through JSONObject, so the stored string may differ in formatting from the
        // original.
        val _productInfo = ProductInfo(
            productInfo.productId,
            productInfo.productName,
            JSONObject(productInfo.infoJson).toString(),
            status.name,
            productInfo.productNumber,
            productInfo.productionCode,
            productInfo.serialNumber,
            productInfo.connectedDate,
            productInfo.duration,
            productInfo.pricedescription,
            productInfo.premiumPossible,
            productInfo.prodStatus
        )

        // The status is persisted through the product DAO, and only `status.name` changes on the
        // record.
        GoGuaranteeDB.getDB(gc.getContext()).productInfoDao().insert(_productInfo)

    }


    /**
     * Builds the body from the stored product JSON, extended with a `ggg_premium` object. That
     * object nests the duration, price and currency, and the billing address nests one level
     * deeper inside it.
     */
    private fun companyDetails(
        email: String,
        firstName: String,
        lastName: String,
        companyName: String,
        streetAddress: String,
        city: String,
        postalCode: String,
        country: String
    ) {
        val billingAddressJson = JSONObject()
        billingAddressJson.put("firstname", firstName)
        billingAddressJson.put("lastname", lastName)
        billingAddressJson.put("company", companyName)
        billingAddressJson.put("street", streetAddress)
        billingAddressJson.put("zipcode", postalCode)
        billingAddressJson.put("city", city)
        billingAddressJson.put("country", country)

        val paidJson = JSONObject()
        paidJson.put("duration", selectDuration)
        // The price is sent as the same string that was used to choose this path, for example
        // "19.99", without numeric conversion.
        paidJson.put("price", selectPrice)
        paidJson.put("currency", currency)
        paidJson.put("billing_address", billingAddressJson)

        val infoJson = JSONObject(productInfo.infoJson)
        infoJson.put("email", email)
        infoJson.put("commissioning_date", productInfo.connectedDate)
        infoJson.put("guarantee_type", guaranteeTypePaidUser)
        infoJson.put("ggg_premium", paidJson)

        val requestBody =
            RequestBody.create("text/json".toMediaTypeOrNull(), infoJson.toString())
        gc.setDisableEntireGui(true)
        // This path posts to the same endpoint as the free registration. Only the body and the
        // stored status on success differ, using REGISTERED_PAID instead of REGISTERED.
        CloudManager.getInstance().extendedWarrantyApi.registerProduct(countryCode, requestBody)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    gc.setDisableEntireGui(false)
                    if (response.code() == 200) {
                        // The logged suffix is always true here, because a 200 reply is a
                        // successful one.
                        Log.d("GGG", "registerProductTrue" + response.isSuccessful)
                        updatePumpInfo(ProductStatus.REGISTERED_PAID)
                        gc.enterGuiWidget(ExtendedWarrantyStatusWidget(gc, email, true))
                    } else {
                        Log.d("GGG", "registerProductFalse")
                        updatePumpInfo(ProductStatus.FAILED)
                        gc.enterGuiWidget(ExtendedWarrantyStatusWidget(gc, email, false))
                    }

                }

                // This path behaves like the free path on a transport error: no local status
                // change and no navigation.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("GGG", "registerProductFailed")
                    gc.setDisableEntireGui(false)
                }
            })
    }


    private fun updateProductPremiumDetails(
        email: String,
        firstName: String,
        lastName: String,
        companyName: String,
        streetAddress: String,
        city: String,
        postalCode: String,
        country: String
    ) {
        val billingAddressJson = JSONObject()
        billingAddressJson.put("firstname", firstName)
        billingAddressJson.put("lastname", lastName)
        billingAddressJson.put("company", companyName)
        billingAddressJson.put("street", streetAddress)
        billingAddressJson.put("zipcode", postalCode)
        billingAddressJson.put("city", city)
        billingAddressJson.put("country", country)

        val paidJson = JSONObject()
        paidJson.put("duration", selectDuration)
        paidJson.put("price", selectPrice)
        paidJson.put("currency", currency)
        paidJson.put("billing_address", billingAddressJson)


        // Starts from an empty object instead of the stored product JSON, so the body has no
        // product fields and no `commissioning_date`. The product is identified only by
        // `pumpNumber` and `pumpSerial` in the call below.
        val infoJson = JSONObject()
        infoJson.put("email", email)
        infoJson.put("guarantee_type", guaranteeTypePaidUser)
        infoJson.put("ggg_premium", paidJson)

        val requestBody =
            RequestBody.create("text/json".toMediaTypeOrNull(), infoJson.toString())
        gc.setDisableEntireGui(true)
        // This call uses a separate update endpoint keyed by country, pump number and serial. Its
        // response handling matches the other two requests.
        CloudManager.getInstance().extendedWarrantyApi.updateProductsPremium(
            countryCode,
            pumpNumber,
            pumpSerial,
            requestBody
        )
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // Re-enabling the GUI comes first, so the UI is usable again even if the
                    // status write or navigation below throws.
                    gc.setDisableEntireGui(false)
                    if (response.code() == 200) {
                        Log.d("GGG", "registerProductTrue" + response.isSuccessful)
                        updatePumpInfo(ProductStatus.REGISTERED_PAID)
                        gc.enterGuiWidget(ExtendedWarrantyStatusWidget(gc, email, true))
                    } else {
                        Log.d("GGG", "registerProductFalse")
                        updatePumpInfo(ProductStatus.FAILED)
                        gc.enterGuiWidget(ExtendedWarrantyStatusWidget(gc, email, false))
                    }

                }

                // As in the other two paths, only the GUI lock is released on a transport error.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.d("GGG", "registerProductFailed")
                    gc.setDisableEntireGui(false)
                }
            })
    }


    /**
     * Clears the default bar and returns it, so this screen shows an empty action bar.
     */
    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        defBar.clear()
        return defBar
    }

    override fun skipWidgetOnReturn(): Boolean {
        return true
    }

}
