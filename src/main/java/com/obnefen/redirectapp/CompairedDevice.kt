/*
 * Loads the device list bundled as a classpath resource and builds one SupportedProductFromGO2 per
 * entry of its supportedProductFromGO2 array, copying the three integer keys. loadListOfProduct
 * reads the resource as UTF-8 text and passes it to the parser. An IOException while reading is
 * logged and leaves an empty string. A JSONException while parsing is logged and ends parsing, so
 * the returned list holds only the entries finished before it.
 */
package com.obnefen.redirectapp

import com.obnefen.appanalytics.Logger
import com.obnefen.r10k.Log
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class CompairedDevice {

    companion object {
        /**
         * Reassigned for every entry, so after a load it points at the last object built.
         */
        private var supportedProductFromGO2: SupportedProductFromGO2? = null

        private fun setLocalPackageDataInModel(jsonData: String): List<SupportedProductFromGO2> {
            val productList:MutableList<SupportedProductFromGO2> = ArrayList()
            try {
                val jsonArray = JSONObject(jsonData).getJSONArray("supportedProductFromGO2")

                // A missing or non-integer key throws JSONException, which skips that entry and
                // all after it.
                for (i in 0 until jsonArray.length()) {
                    supportedProductFromGO2 = SupportedProductFromGO2()

                    //Creating the minified version of product list object
                    supportedProductFromGO2!!.unitFamily = jsonArray.getJSONObject(i).getInt("unitFamily")
                    supportedProductFromGO2!!.unitType = jsonArray.getJSONObject(i).getInt("unitType")
                    supportedProductFromGO2!!.unitVersion= jsonArray.getJSONObject(i).getInt("unitVersion")
                    productList.add(supportedProductFromGO2!!)
                }



            } catch (e: JSONException){
                e.printStackTrace()
                Logger.logFMUFailMessage("Error",e.cause)

            }

            return productList
        }

        private fun getLocalJsonResponse():String{
            try {
                val inputStream:InputStream? = CompairedDevice::class.java.getResourceAsStream("/snapshots/go2_device_list.json")


                    val buffer = inputStream!!.readBytes()
                    inputStream.close()

                    return String(buffer, StandardCharsets.UTF_8)

            }catch ( e: IOException) {
                Log.e("Error",e.message)
            }
            return ""
        }

        @JvmStatic
        fun loadListOfProduct(): List<SupportedProductFromGO2> {

            val json = getLocalJsonResponse()
            return setLocalPackageDataInModel(json)
        }
}

}
