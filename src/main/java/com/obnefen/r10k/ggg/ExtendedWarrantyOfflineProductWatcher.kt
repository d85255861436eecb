/*
 * Checks pending warranty products one at a time against the availability API, but only while the
 * device is online and a usable country code is set. A single shared instance keeps the product
 * being checked in currentModel. onComplete clears it and starts the next scan, so products are
 * handled as a chain. lastModel and retryCount notice when the same product comes back first
 * again, and the chain gives up after MAX_RETRY_COUNT attempts.
 */
package com.obnefen.r10k.ggg

import android.util.Log
import com.obnefen.r10k.ggg.db.GoGuaranteeDB
import com.obnefen.r10k.ggg.db.ProductInfo
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.mixit.util.Utils
import java.util.Locale

private const val MAX_RETRY_COUNT = 3

class ExtendedWarrantyOfflineProductWatcher private constructor(private val gc: GuiContext) {

    companion object {
        private var instance: ExtendedWarrantyOfflineProductWatcher? = null
        /**
         * Non-null while a check is running; scanForOfflineProducts starts nothing new until
         * onComplete clears it.
         */
        @Volatile private var currentModel: ProductInfo? = null
        private var lastModel: ProductInfo? = null
        private var retryCount = 0
        /**
         * The GuiContext from the first call is kept, and the contexts passed by later callers are
         * ignored.
         */
        fun getInstance(gc: GuiContext): ExtendedWarrantyOfflineProductWatcher {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ExtendedWarrantyOfflineProductWatcher(gc)
                    }
                }
            }
            return instance!!
        }
    }

    fun scanForOfflineProducts() {
        Log.d("GGG", "scanForOfflineProducts()")
        // A blank country code or the value "-" counts as unset, and no scan runs then.
        if (currentModel == null && Utils.isNetworkConnected(gc.context)
                && R10KPreferences.getCountryCode().isNotBlank()
                && R10KPreferences.getCountryCode() != "-") {
            val db = GoGuaranteeDB.getDB(gc.context)
            val offlineProdList = db.productInfoDao().getPendingList()
            if (offlineProdList.isNotEmpty()) {
                // Count repeated attempts on the same product so a failing one is eventually skipped
                if (offlineProdList.first().productId == lastModel?.productId) {
                    retryCount++
                } else {
                    retryCount = 0
                }
                // Example: product A stays first in the pending list. It is sent with retryCount
                // 0, 1 and 2. The fourth scan reaches 3 and resets all state without sending,
                // which ends the chain until scanForOfflineProducts is called again; A then starts
                // from zero.
                if (retryCount < MAX_RETRY_COUNT) {
                    currentModel = offlineProdList.first()
                    lastModel = currentModel
                    val language = Locale.getDefault().language
                    ExtendedWarrantyUtils(gc, language).checkAvailabilityApiForOfflineProducts(offlineProdList.first()) { onComplete(it) }
                } else {
                    lastModel = null
                    currentModel = null
                    retryCount = 0
                }
            }
        }
    }

    /**
     * Callbacks for a product other than the one being checked are ignored, so a stale result
     * cannot clear currentModel or start a second chain.
     */
    internal fun onComplete(productInfo: ProductInfo) {
        if (productInfo.productId == currentModel?.productId) {
            Log.d("GGG", "onComplete()")
            currentModel = null
            scanForOfflineProducts()
        }
    }
}
