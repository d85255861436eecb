/*
 * Shows a form that collects first name, last name, company, street, city, postcode and country
 * for an invoice, then opens ExtendedWarrantyWidget. The product, duration, price, currency,
 * status, pump number and serial given to the constructor are passed on to that widget unchanged.
 * showAsRootWidget must run before any click: it inflates the layout, binds the lateinit fields,
 * creates a fresh BillingAddress and wires the Next and Back buttons. Next fills the address only
 * when all seven fields hold non-blank text, and moves forward only in that case. Back ends the
 * widget through the GuiContext.
 */
package com.obnefen.r10k.ggg

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.ggg.model.BillingAddress
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10KPreferences

class ExtendedWarrantyCompanyDetailsWidget(
    gc: GuiContext, private val productInfo: ProductInfo,
    private val countryCode: String,
    private val selectDuration: String,
    private val selectPrice: String,
    private val currency: String,
    private val prodStatus: String,
    private val pumpNumber: String,
    private val pumpSerial: String
) : GuiWidget(gc, "goguarantee_title", 20020) {
    /**
     * Stays null until showAsRootWidget runs, and each run replaces it with a new, empty instance.
     * Values are stored as typed, without trimming: " Bob " is kept with its spaces.
     */
    private var billingAddress: BillingAddress? = null

    /**
     * Set from the inflated layout's context on each showAsRootWidget call.
     */
    private var context: Context? = null

    //elements
    private lateinit var etFirstName: EditText
    private lateinit var etLasttName: EditText
    private lateinit var etCompanyName: EditText
    private lateinit var etStreetAddress: EditText
    private lateinit var etCity: EditText
    private lateinit var etPostalCode: EditText
    private lateinit var etCountry: EditText
    private lateinit var btnBack: View
    private lateinit var btnNext: View
    private lateinit var txtHeaderTitle: TextView

    override fun getAppKind(): GuiWidget.App? {
        return GuiWidget.App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup?) {
        super.showAsRootWidget(rootLayout)


        val layout: ViewGroup = inflateViewGroup(
            R.layout.extended_warranty_company_details,
            rootLayout
        )
        context = layout.getContext()
        val activity: Activity = layout.getContext() as Activity
        // Makes the window pan when the soft keyboard opens, so the focused field stays visible
        // instead of the layout being resized.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        etFirstName = layout.findViewById(R.id.first_name)
        etLasttName = layout.findViewById(R.id.last_name)
        etCompanyName = layout.findViewById(R.id.company_name)
        etStreetAddress = layout.findViewById(R.id.company_address)
        etCity = layout.findViewById(R.id.company_city)
        etPostalCode = layout.findViewById(R.id.company_postcode)
        etCountry = layout.findViewById(R.id.company_contry)

        btnBack = layout.findViewById(R.id.left_button_area)
        btnNext = layout.findViewById(R.id.right_button_area)
        txtHeaderTitle = layout.findViewById(R.id.header_title)
        txtHeaderTitle.setText(R.string.company_details_for_invoice)

        billingAddress = BillingAddress()


        btnNext.setOnClickListener {
            val firstName: String = etFirstName.text.toString()
            val lastName: String = etLasttName.text.toString()
            val company: String = etCompanyName.text.toString()
            val address: String = etStreetAddress.text.toString()
            val city: String = etCity.text.toString()
            val postcode: String = etPostalCode.text.toString()
            val country: String = etCountry.text.toString()

            // These nested checks use the same trimmed, non-empty test as the condition below. So
            // whenever navigation happens, every address field has been set; when any field is
            // blank, the address is left as it was.
            if (etFirstName.getText().toString().trim().isNotEmpty()) {
                if (etLasttName.getText().toString().trim().isNotEmpty()) {
                    if (etCompanyName.getText().toString().trim().isNotEmpty()) {
                        if (etStreetAddress.getText().toString().trim().isNotEmpty()) {
                            if (etCity.getText().toString().trim().isNotEmpty()) {
                                if (etPostalCode.getText().toString().trim().isNotEmpty()) {
                                    if (etCountry.getText().toString().trim().isNotEmpty()) {
                                        billingAddress?.firstname = firstName
                                        billingAddress?.lastname = lastName
                                        billingAddress?.company = company
                                        billingAddress?.street = address
                                        billingAddress?.city = city
                                        billingAddress?.zipcode = postcode
                                        billingAddress?.country = country
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // If any field is empty or only whitespace, the click does nothing and shows no
            // message. For example, a postcode of "   " trims to "", so the screen stays open.
            if ((firstName.trim().isNotEmpty()) && (lastName.trim().isNotEmpty()) && (company.trim().isNotEmpty()) && (address.trim().isNotEmpty()) && (city.trim().isNotEmpty()) && (postcode.trim().isNotEmpty()) && (country.trim().isNotEmpty())) {

                // This local shadows the constructor's countryCode. The value forwarded is the one
                // currently stored in R10KPreferences, not the one this widget received.
                val countryCode = R10KPreferences.getCountryCode()
                gc.enterGuiWidget(
                    ExtendedWarrantyWidget(
                        gc, productInfo, countryCode, billingAddress,
                        selectDuration, selectPrice, currency, prodStatus, pumpNumber, pumpSerial
                    )
                )
                // Tracked only after navigation actually happens, never on a click that fails
                // validation.
                TrackerUtils.getTrackerInstance().trackEvent("nextClicked")
            }
        }


        btnBack.setOnClickListener {
            // Ends this widget through the GuiContext before logging the event; nothing typed into
            // the form is kept.
            gc.widgetFinished()
            TrackerUtils.getTrackerInstance().trackEvent("backClicked")
        }
        // Logged each time the form is shown, not only the first time.
        TrackerUtils.getTrackerInstance().trackPage("extendedWarrantyCompanyDetailsShown")
    }

    /**
     * Returns the supplied default bar after calling clear() on it, instead of building a new one.
     */
    override fun getActionBar(defBar: R10kActionBar): R10kActionBar? {
        defBar.clear()
        return defBar
    }
}
