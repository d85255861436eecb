/*
 * Holds one nullable style string; equality and copy come from the data class.
 */
package com.welrolix.sdkcore.utils

data class NStyle(val data: String?)
