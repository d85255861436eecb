/*
 * Reads the bundled asset extendedAlarmWarningCode.json as text through FileUtils and parses it
 * into a JSONObject. Returns null when the asset cannot be opened or read.
 */
package com.obnefen.r10k

import android.content.Context

import java.io.IOException
import java.io.InputStream

import org.json.JSONObject

class AssestUtils {

    fun getExtendedAlarmWarningCode( context: Context): JSONObject? {
        return try {
            val inputStream: InputStream = context.assets.open("extendedAlarmWarningCode.json")
            val json = FileUtils.toString(inputStream)
            JSONObject(json)
        } catch (e: IOException) {
            null
        }
    }
}
