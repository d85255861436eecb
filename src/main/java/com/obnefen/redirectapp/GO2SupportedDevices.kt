/*
 * Loads the bundled JSON list of products that the GO2 app supports. The resource is read as UTF-8
 * text, and each object in the named array is turned into a Product by Gson. Nothing is cached, so
 * every call rereads and reparses the resource.
 */
package com.obnefen.redirectapp

import com.google.gson.Gson
import com.obnefen.r10k.Log
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import org.json.JSONObject

class GO2SupportedDevices {

    /**
     * One supported product entry; a null unitVersion means the entry carries no version to match
     * against.
     */
    data class Product(val unitFamily: Int, val unitType: Int, val unitVersion: Int? = null)

    companion object {
        /**
         * Key of the top-level JSON array that holds the product objects.
         */
        private val jsonArrayParam = "supportedProductFromGO2"
        private val filePath = "/snapshots/go2_device_list.json"

        @JvmStatic
        fun getGO2SupportedProducts(): List<Product> {
            return getProductList(parseJsonFromFile())
        }

        private fun getProductList(jsonData: String): List<Product> {
            val productLists: MutableList<Product> = mutableListOf()
            val json : JSONObject = JSONObject(jsonData)

            // Without the array key, the result is an empty list rather than an error.
            if (json.has(jsonArrayParam)) {
                val jsonArray = json.getJSONArray(jsonArrayParam)
                for (i in  0 until jsonArray.length()) {
                    val currentDeviceJsonObject = jsonArray.getJSONObject(i)
                    // Each element is turned back into text and handed to Gson, which fills fields
                    // by their JSON key names; a new Gson instance is built per element.
                    productLists.add(Gson().fromJson(currentDeviceJsonObject.toString(), Product::class.java))
                }
            }
            return productLists
        }

        private fun parseJsonFromFile(): String {
            var json = ""
            try {
                // The leading slash makes the path resolve from the classpath root rather than
                // from this class's package.
                val inputStream: InputStream = GO2SupportedDevices::class.java.getResourceAsStream(filePath)
                val buffer = inputStream.readBytes()
                inputStream.close()
                json = String(buffer, StandardCharsets.UTF_8)
            } catch (ex: IOException) {
                Log.e ("Error", ex.message)
            }
            return json
        }


    }
}
