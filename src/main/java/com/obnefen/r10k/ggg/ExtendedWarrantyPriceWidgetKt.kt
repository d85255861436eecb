/*
 * Default selection values for the price widget: five-year duration, free price, empty currency.
 */
package com.obnefen.r10k.ggg

const val prodDuration = "5"

const val freePrice = "0.0"

const val mCurrency = ""
