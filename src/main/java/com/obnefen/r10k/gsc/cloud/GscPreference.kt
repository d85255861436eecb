/*
 * Keeps the downloaded GSC meta text in the app's private SharedPreferences file "gscData" under
 * key "metaData"; every property read fetches the preferences again from the application instance.
 */
package com.obnefen.r10k.gsc.cloud

import android.content.Context
import android.content.SharedPreferences
import com.obnefen.r10k.R10KApplication

class GscPreference {
    val GSC_PREF = "gscData"
    val META_FILE = "metaData"


    /**
     * Keeps one editor in a local because each prefEditor read creates a new one, so the put and
     * the apply must use the same editor; apply writes asynchronously.
     */
    fun setMetaData(value: String) {
        val prefEditor = prefEditor
        prefEditor.putString(META_FILE, value)
        prefEditor.apply()
    }

    val metaData: String?
        get() = pref.getString(META_FILE, null)

    val prefEditor: SharedPreferences.Editor
        get() = pref.edit()

    val pref: SharedPreferences
        get() = R10KApplication.getInstance()
            .getSharedPreferences(GSC_PREF, Context.MODE_PRIVATE)

}
