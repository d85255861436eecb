/*
 * Opens the GO2 companion app and decides whether a connected device belongs to it. redirectToApp
 * launches the installed app or falls back to its store page. isProductSupportedInGO2 compares the
 * gateway's family, unit type and version against the list from GO2SupportedDevices, reloaded on
 * each call, and returns on the first matching entry.
 */
package com.obnefen.redirectapp

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.soldarel.blehandler.GFBGateway
import com.obnefen.adobeanalytics.TrackerUtils

class RedirectGo2App {
    companion object {
        const val packageName: String = "com.soldarel.go2"
        /**
         * The package name is appended to this prefix to form the store listing URL.
         */
        private val appStorePath: String = "https://play.google.com/store/apps/details?id="

        @JvmStatic
        fun redirectToApp(context: Context) {
            // The launch intent is fetched before the install check but is only used in the
            // installed branch.
            val launchInt = context.packageManager.getLaunchIntentForPackage(packageName)
            if (isAppInstalled(context)) {
                context.startActivity(launchInt)
            } else {
                // When the app is not installed, a generic view intent opens the store URL in
                // whichever app handles it.
                context.startActivity(
                    Intent(
                            Intent.ACTION_VIEW, Uri.parse(appStorePath + packageName)
                    )
                )
            }
        }

        fun isAppInstalled(context: Context): Boolean {
            val packageManager: PackageManager = context.getPackageManager()
            return try {
                // This is used only as an existence probe: any exception from the lookup, such as
                // an absent package, is read as not installed.
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun isProductSupportedInGO2(gfbGateway: GFBGateway): Boolean {
            // The gateway values are converted with toInt() at each comparison, because the
            // Product fields are Ints.
            val productFamily   = gfbGateway.productFamily
            val productUnitType = gfbGateway.productUnitType
            val productVersion  = gfbGateway.productVersion

            val go2SupportedProducts = GO2SupportedDevices.getGO2SupportedProducts()

            val noOfIterations = go2SupportedProducts.size
            for (i in 0 until noOfIterations) {
                val supportedProduct = go2SupportedProducts[i]
                supportedProduct?.let {
                    // For example, an entry with family 3 and type 7 and no version matches a
                    // gateway reporting 3/7 with any version, while an entry with unitVersion 2
                    // matches only version 2.
                    when (supportedProduct.unitVersion) {
                        // Without a version, family and type alone decide support
                        null -> {
                            if ((supportedProduct.unitFamily == productFamily.toInt()) && (supportedProduct.unitType == productUnitType.toInt())) {
                                // Only this unversioned branch reports an analytics event, with
                                // the three gateway values joined into a path such as
                                // familyTypeVersion/3/7/2.
                                val parameterData = "familyTypeVersion/${productFamily.toInt()}/${productUnitType.toInt()}/${productVersion.toInt()}"
                                TrackerUtils.getTrackerInstance().trackAdobeStartState("go2SupportedDeviceFound", parameterData)
                                return true
                            }
                        }
                        else -> {
                            if ((supportedProduct.unitFamily == productFamily.toInt()) && (supportedProduct.unitType == productUnitType.toInt())) {
                                // A versioned entry also needs the exact version; a mismatch moves
                                // on to the next entry instead of returning false.
                                if ((supportedProduct.unitVersion != null) && (supportedProduct.unitVersion == productVersion.toInt())) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            // Reached when no entry matched, including when the list is empty.
            return false
        }
    }
}
