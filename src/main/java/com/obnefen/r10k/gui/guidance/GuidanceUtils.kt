/*
 * Loads a guidance definition from a JSON asset chosen by the connected device's unit family, unit
 * type and interface language, and decides whether to offer it. loadTriggers asks the device for
 * every trigger's GENI value in one request set. Once that set is delivered, showGuidancePopup
 * checks each value against its trigger relation. Only when all of them pass does showInitialPopup
 * open the configured popup and saveProduct store the product. In that popup, the first button
 * dismisses it, and the second opens GuidanceWidget and clears the guidance table for the current
 * product.
 */
package com.obnefen.r10k.gui.guidance

import com.google.gson.Gson
import com.obnefen.adobeanalytics.AdobeTracker
import com.obnefen.magna.MagnaDBHelper
import com.obnefen.magna.MagnaProductModel
import com.obnefen.r10k.Log
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.geni.APDUBuilder
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.LanguageSelectorWheel
import com.obnefen.r10k.gui.R10kDialog
import com.obnefen.r10k.gui.guidance.model.Button
import com.obnefen.r10k.gui.guidance.model.Guidance
import com.obnefen.r10k.ldm.LdmRequestSet
import com.obnefen.r10k.ldm.geni.GeniDevice
import com.obnefen.r10k.ldm.geni.GeniValueAddress
import com.obnefen.r10k.ldm.impl.expr.BitExpr

import java.io.IOException
import java.io.InputStreamReader

object GuidanceUtils {

    /**
     * Returns null when gc is null, when no asset matches or when opening fails with an
     * IOException. When several assets match, only the first one listed is parsed.
     */
    fun getGuidance(gc: GuiContext?): Guidance? {
        val tempGuidance: Guidance
        try {
            if (gc != null) {
                val fileList = getJsonFile(gc)
                if (fileList.isNotEmpty()) {
                    val manager = gc.context?.assets
                    val additionalGuide = manager?.open(fileList[0])
                    if (additionalGuide != null) {
                        val reader = InputStreamReader(additionalGuide)
                        val gson = Gson()
                        // use closes the reader, and the asset stream with it, even when parsing
                        // throws.
                        tempGuidance = reader.use { gson.fromJson(it, Guidance::class.java) }
                        return tempGuidance
                    }
                }
            }
        } catch (e: IOException) {
            Log.e("Guidance", "Error: " + e.message)
        }

        return null
    }

    //Get JSON file name from assets based on unit family, unit type and language
    private fun getJsonFile(gc: GuiContext?): List<String> {
        val assetManager = gc?.context?.assets
        val assets = assetManager?.list("")
        // The cast needs a non-null GeniDevice as the current device.
        val device = (gc?.currentDevice) as GeniDevice
        val unitFamily = device.unit_familiy
        val unitType = device.unit_type
        val language = LanguageSelectorWheel.getCurrentLocale(gc).language
        var searchedString = "_" + unitFamily + "_" + unitType
        searchedString += "_" + language

        // Example: family 5, type 2 and language "en" give the pattern _5_2_en.json$, which
        // matches any asset name ending in _5_2_en.json, such as guide_5_2_en.json.
        val regex = Regex(searchedString + ".json$")

        val filteredList = ArrayList<String>()
        if (assets != null) {
            for (item in assets) {
                if (regex.containsMatchIn(item)) {
                    filteredList.add(item)
                }
            }
        }
        return filteredList
    }

    fun loadTriggers(gc: GuiContext, guidance: Guidance, productSerialnoAndNumberAndCode: String) {
        val requestSet = LdmRequestSet()
        requestSet.setNoPiggyBackPoll(true)

        // All trigger reads go into one request set, each as an APDU built from the trigger's
        // class id plus one data-id byte, so delivered() runs once for the whole set.
        for (i in guidance.triggers.indices) {
            val trigger = guidance.triggers[i]
            val apduBuilder = APDUBuilder(trigger.geni.classId, 0)
            // toByte keeps only the low 8 bits of dataId, so 300 becomes 44.
            apduBuilder.addByte(trigger.geni.dataId.toByte())
            requestSet.setGeniApdu(apduBuilder)
        }
        gc.sendRequestSet(requestSet, object : GuiContext.RequestSetStatusAdapter() {

            override fun delivered() {
                // The popup is shown and the product saved only when every trigger matches the
                // device state.
                if (showGuidancePopup(gc, guidance)) {
                    //start the initial popup config
                    showInitialPopup(gc, guidance)

                    // save product in database
                    saveProduct(gc, productSerialnoAndNumberAndCode)
                }
            }
        })

    }

    // Save selected product in database
    fun saveProduct(gc: GuiContext, productSerialnoAndNumberAndCode: String) {
        // Records the product key with notify set to true.
        val db = MagnaDBHelper(gc.context)
        val productModel = MagnaProductModel()
        productModel.productSerialnoAndNumberAndCode = productSerialnoAndNumberAndCode
        productModel.notify = true
        db.saveGuidanceProductDetails(productModel, false)
    }

    /**
     * Returns true when there is no current device or there are no triggers, and returns false at
     * the first trigger whose value fails its relation.
     */
    fun showGuidancePopup(gc: GuiContext, guidance: Guidance): Boolean {
        if (gc.currentDevice != null) {
            val geniDevice = gc.currentDevice as GeniDevice
            var data: Long
            for (i in guidance.triggers.indices) {
                val trigger = guidance.triggers[i]
                val deviceState = geniDevice.deviceState
                val adr = GeniValueAddress(trigger.geni.classId, trigger.geni.dataId)
                val value = deviceState.getByte(adr)
                // Masking with 0xFF reads the byte as unsigned, so a stored -1 compares as 255.
                data = value.toLong() and 0xFFL
                if (trigger.geni.bitLow != null && trigger.geni.bitHigh != null) {
                    // With both bit bounds set, the compared value is the BitExpr result over
                    // bitLow and bitHigh instead of the whole byte. If either bound is null, the
                    // full byte is used.
                    val expr = BitExpr(intArrayOf(trigger.geni.bitLow!!, trigger.geni.bitHigh!!))
                    data = (expr.eval(value, null) as Byte).toLong() and 0xFFL
                }

                if (!relationMatches(trigger.values, data, trigger.relation)) {
                    return false
                }
            }
        }

        return true
    }

    // [START] - Relation operators
    private fun relationMatches(values: ArrayList<Int>, data: Long, relation: String): Boolean {
        // A relation passes if any listed value satisfies it, with data on the left. For "<" with
        // data 3, the values [1, 5] pass because 3 < 5. As a result, "!=" always passes with two
        // different values, and an empty list or an unknown relation always fails.
        return when (relation) {
            "=" -> values.any { it.compareTo(data.toInt()) == 0 }
            "!=" -> values.any { it.compareTo(data.toInt()) != 0 }
            "<" -> values.any { data.toInt().compareTo(it) < 0 }
            "<=" -> values.any { data.toInt().compareTo(it) <= 0 }
            ">" -> values.any { data.toInt().compareTo(it) > 0 }
            ">=" -> values.any { data.toInt().compareTo(it) >= 0 }
            else -> false
        }
    }
    // [END]

    fun showInitialPopup(gc: GuiContext, guidance: Guidance) {
        // Only the popup whose id equals initPopupId is shown. Without such a popup, nothing is
        // shown or tracked.
        val popup = guidance.popups.find { it.id == guidance.initPopupId }

        if (popup != null) {
            val dialog = gc.createDialog()
            dialog.setTitle(popup.name)
            dialog.setHTMLText(popup.text)
            dialog.showCrossCloseImage()
            // Closing reads the first button when there is one; without buttons the cross just closes.
            dialog.setCloseListener { popup.buttons.firstOrNull()?.let { hideInitialPopup(dialog, it, guidance, popup.nameOntology) } }

            val buttons = popup.buttons

            if (buttons.isNotEmpty()){//If config have at least one button
                // The first button goes on the dialog's No slot and closes through the same path
                // as the cross.
                dialog.setNoButtonText(buttons[0].text)
                dialog.setNoListener { hideInitialPopup(dialog, buttons[0], guidance, popup.nameOntology) }
            }

            if (buttons.size > 1) {//If config have more than one button
                dialog.setYesButtonText(buttons[1].text)
                // Yes enters the full guidance flow from the dashboard ontology and clears the
                // guidance table for the product key held by R10KApplication.
                dialog.setYesListener {
                    gc.enterGuiWidget(GuidanceWidget(gc, "soldarel_guidance", 0, GuidanceTrackerConstants.DASHBOARD_SCREEN, buttons[1].nameOntology))
                    MagnaDBHelper(gc.context).clearGuidanceTable(R10KApplication.currentProductSerialnoAndNumberAndCode)
                }
            }

            dialog.show()
        }
    }

    private fun hideInitialPopup(dialog: R10kDialog, button: Button, guidance: Guidance, popupName: String) {
        val id = button.gotoId
        if (id != null) {
            // Only a gotoId of -1 tracks the action and hides the dialog; a null id or any other
            // value leaves the dialog open.
            if (id == -1) {
                AdobeTracker.getInstance().trackGuidanceAction(guidance.projectName, guidance.projectVersion, popupName, GuidanceTrackerConstants.DASHBOARD_SCREEN, button.nameOntology)
                dialog.hide()
            }
        }
    }

}
