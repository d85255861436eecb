/*
 * Formats a production date as year-week text, from the four-character PRODUCT_CODE for GEP40
 * products and from separate year and week measures otherwise, or "-" when none is available.
 */
package com.obnefen.r10k.gui

import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmUtils
import com.obnefen.r10k.ldm.LdmValues

object ProductInfoUtils {
    fun getProductCode(ldmValues: LdmValues): String {
        if (LdmUtils.isGEP40Product(ldmValues)) {
            val measure = ldmValues.getMeasure(LdmUris.PRODUCT_CODE)
            // For example, code 2315 gives 2023-15, and the week keeps both characters. Non-digit
            // year characters make toInt throw.
            if (measure?.stringValue != null && measure.stringValue.length == 4) {
                val year = measure.stringValue.substring(0, 2).toInt() + 2000
                val week = measure.stringValue.substring(2, 4)
                return "$year-$week"
            }
        } else {
            val yearMeasure = ldmValues.getMeasure(LdmUris.PRODUCTION_YEAR)
            // A year of 0 counts as unknown. Year 23 with week 5 gives 2023-5 without padding, and
            // a missing week becomes 0.
            if (yearMeasure != null && yearMeasure.scaledValue.toInt() != 0) {
                val year = (yearMeasure.scaledValue + 2000).toInt().toString()
                val weekMeasure = ldmValues.getMeasure(LdmUris.PRODUCTION_WEEK)
                val week = weekMeasure?.scaledValue?.toInt() ?: 0
                return "$year-$week"
            }
        }
        return "-"
    }
}
