/*
 * Shows the extended-warranty price options in a list and moves on to the next step once the user
 * has picked one and ticked the terms box. showAsRootWidget binds the views and listeners.
 * onGainingFocus then rebuilds the list through loadProductList, which puts a fixed free five-year
 * entry ahead of the durations stored on productInfo. A row click stores the chosen duration,
 * price, currency and position in fields that the next button reads. With the box ticked, a
 * non-free price leads to ExtendedWarrantyCompanyDetailsWidget and the free price leads to
 * ExtendedWarrantyWidget.
 */
package com.obnefen.r10k.ggg

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.R10kActionBar
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.ggg.model.GGGPlus
import com.obnefen.r10k.ggg.model.RecyclerItemClickListener
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10KPreferences

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class ExtendedWarrantyPriceWidget(
    gc: GuiContext,
    private val productInfo: ProductInfo,
    private val countryCode: String,
    private val prodStatus: String,
    private val pumpNumber: String,
    private val pumpSerial: String,
) : GuiWidget(gc, "goguarantee_title", 2021) {

    /**
     * Mirrors the terms checkbox; the next button does nothing unless this is true.
     */
    private var isChecked = false

    private lateinit var btnNext: View
    private lateinit var priceList: RecyclerView
    private lateinit var checkBox: CheckBox
    private lateinit var readTermAndCondition: TextView

    /**
     * Set in showAsRootWidget; loadProductList reads it, so showAsRootWidget must run before the
     * first focus gain, or the lateinit access throws.
     */
    private lateinit var context: Context

    /**
     * The listener added by the previous loadProductList call, kept so it can be removed before a
     * new one is added.
     */
    private var itemTouchListener: RecyclerItemClickListener? = null

    /**
     * These defaults describe row 0, the built-in free entry: position 0, duration "5", price
     * "0.0" and an empty currency.
     */
    private var selectPosition = 0
    private var selectDuration = prodDuration
    private var selectPrice = freePrice
    private var currency = mCurrency

    override fun getAppKind(): App {
        return App.REMOTE
    }

    override fun showAsRootWidget(rootLayout: ViewGroup) {
        val v = inflateViewGroup(R.layout.extended_warranty_price_details, rootLayout)
        context = v.context

        btnNext = v.findViewById(R.id.right_button_area)
        readTermAndCondition = v.findViewById(R.id.read_terms_and_condition)
        priceList = v.findViewById(R.id.extended_warranty_price_list)
        checkBox = v.findViewById(R.id.checkbox)

        priceList.layoutManager = LinearLayoutManager(gc.context)
        priceList.addItemDecoration(DividerItemDecoration(gc.context, DividerItemDecoration.VERTICAL))

        readTermAndCondition.paintFlags = readTermAndCondition.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        checkBox.setBackgroundResource(R.drawable.check_box_unselected)
        // Runs only when the checked state actually changes, including the programmatic reset
        // after the next button is pressed.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->

            this.isChecked = isChecked

            if (buttonView.isChecked) {
                checkBox.setBackgroundResource(R.drawable.check_box_selected)
            } else {
                checkBox.setBackgroundResource(R.drawable.check_box_unselected)
            }
            TrackerUtils.getTrackerInstance().trackEvent("iAcceptTheTermsAndConditionClicked")
        }

        btnNext.setOnClickListener {
            // A paid choice needs company details. For example, a selected price of 149.0 gives
            // "149.0", which differs from freePrice, so this branch runs, while the default row
            // keeps "0.0".
            if ( this.isChecked && !selectPrice.equals(freePrice))
                run {
                    gc.enterGuiWidget(
                        ExtendedWarrantyCompanyDetailsWidget(
                            gc,
                            productInfo,
                            R10KPreferences.getCountryCode(),
                            selectDuration,
                            selectPrice,
                            currency,
                            prodStatus,
                            pumpNumber, pumpSerial
                        )
                    )
                    TrackerUtils.getTrackerInstance().trackEvent("nextClicked")
                }
             else if (this.isChecked) {
                gc.enterGuiWidget(
                    ExtendedWarrantyWidget(
                        gc,
                        productInfo,
                        R10KPreferences.getCountryCode(),
                        null,
                        selectDuration,
                        selectPrice,
                        currency,
                        "",
                        "",
                        ""
                    )
                )
                TrackerUtils.getTrackerInstance().trackEvent("nextClicked")
            }
            // Unticks the box after every press, so the user must accept again on return; the
            // change listener also sets isChecked back to false.
            checkBox.isChecked = false
        }
        readTermAndCondition.setOnClickListener {

            val goGuaranteeTermsAndConditionURL = "https://www.pump-vendor.example/de/learn/research-and-insights/go-garantie-bedingungen?tab=de"

            // Opens the terms page in whatever app handles ACTION_VIEW for that URI.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(goGuaranteeTermsAndConditionURL))
            gc.startActivity(intent)
            TrackerUtils.getTrackerInstance().trackEvent("readTermsAndConditionClicked")
        }
        TrackerUtils.getTrackerInstance().trackPage("extendedWarrantyPriceDetailsShown")
    }

    override fun onGainingFocus() {
        gc.disableFlyInMenu()
        // Called on every focus gain, so the list and its touch listener are rebuilt each time.
        loadProductList()
    }

    fun loadProductList() {

        var durationList: JSONArray?

        val arraryItem = JSONArray()
        // Built-in first row: five years at price 0 in mCurrency, matching the field defaults, so
        // position 0 always means the free option.
        val item = JSONObject()
        item.put("duration", 5)
        item.put("price", 0)
        item.put("currency", mCurrency)
        arraryItem.put(item)

        // productInfo.duration holds JSON array text. Each element is appended after the built-in
        // row, so stored entry i appears at list position i + 1. An empty string adds nothing, and
        // text that is not a JSON array makes the JSONArray constructor throw.
        if (productInfo.duration.isNotEmpty()) {
            durationList = JSONArray(productInfo.duration)
            for (i in 0 until durationList.length()) {
                arraryItem.put(durationList[i])
            }
        }

        var priceDescriptionArray: JSONArray?
        val priceArray = JSONArray()
        if (productInfo.pricedescription.isNotEmpty()) {
            priceDescriptionArray = JSONArray(productInfo.pricedescription)
            var i = 0
            while (i < priceDescriptionArray.length()) {
                priceArray.put(priceDescriptionArray[i])
                i++
            }
        }

        val listType = object : TypeToken<List<GGGPlus>>() {}.type

        // Gson maps every combined entry, the built-in one included, onto GGGPlus through the
        // field names in the JSON.
        val gggPlusList: List<GGGPlus> = Gson().fromJson(arraryItem.toString(), listType)

        // A stored language code takes precedence; the system locale's language is only a fallback
        // when none is set.
        var appLanguage = R10KPreferences.getLanguageCode()
        if (appLanguage.isEmpty()) {
            appLanguage = R10KApplication.getSystemWideLocale().language
        }
        // The comparison is case-insensitive, so "EN_US" and "en_US" both become "en", and any
        // other code passes through unchanged.
        appLanguage = if (appLanguage.lowercase(Locale.getDefault()).equals("en_us")) {
            "en"
        } else {
            appLanguage
        }

        val priceListAdapter = ExtendedWarrantyPriceListAdapter(gc, productInfo, gggPlusList, prodStatus, appLanguage)

        // Restores the highlight from the last selection, so a refocus keeps the row the user
        // chose.
        priceListAdapter.selectedPosition = selectPosition

        priceList.adapter = priceListAdapter

        // Records the tapped row for the next button and redraws the list so the highlight moves.
        val itemClick = RecyclerItemClickListener.OnItemClickListener { view, postion ->
            selectDuration = gggPlusList[postion].duration.toString()
            currency = gggPlusList[postion].currency.toString()

            // A row without a price counts as free, so the next button then takes the
            // ExtendedWarrantyWidget path.
            if (gggPlusList[postion].price != null)
                selectPrice = gggPlusList[postion].price.toString()
            else
                selectPrice = freePrice

            selectPosition = postion
            priceListAdapter.selectedPosition = postion
            priceListAdapter.notifyDataSetChanged()
        }
        // Without this, each refocus would stack another touch listener and a single tap would be
        // handled once per listener.
        itemTouchListener?.let { priceList.removeOnItemTouchListener(it) }
        val touchListener = RecyclerItemClickListener(context, itemClick)
        priceList.addOnItemTouchListener(
            touchListener
        )
        itemTouchListener = touchListener
    }

    override fun getActionBar(defBar: R10kActionBar): R10kActionBar {
        // Clears the default bar, so this screen shows no action bar items.
        defBar.clear()
        return defBar
    }
}
