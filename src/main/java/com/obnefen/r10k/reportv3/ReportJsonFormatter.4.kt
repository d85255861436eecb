package com.obnefen.r10k.reportv3

import android.content.Context
import android.util.Log
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.geni.GeniDeviceState
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON
import com.obnefen.r10k.report.ReportDataHolder
import java.util.Collections
import java.util.Comparator
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// This excerpt holds the JSON-building part of ReportJsonFormatter: pump details,
// product info, the signature and image appendix, and the class 7 and class 10 data.
// Members used here but declared in other parts of the class:
//
// fun getTextJsonObject(reportTextModel: ReportTextModel): JSONObject
// fun getTextJsonObject(key: String, value: String): JSONObject
// fun getTextBinaryJson(reportTextBinaryModel: ReportTextBinaryModel): JSONObject
// fun getTextBinaryJson(key: String, value: String): JSONObject
// fun getRowObject(key: String, value: String): JSONObject
// fun getRowHeader(id: String, decimal: String, hex: String, binary: String): JSONObject
// fun getRowHeader(id: String, scaledValue: String): JSONObject
// fun getSubGroupJsonObject(subGroupTitle: String, dataList: ArrayList<RecyclerViewItems>): JSONObject
// fun getSubGroupJsonObject(subGroupTitle: String, jsonObject: JSONObject): JSONObject
// private fun addClass9Datas(gc: GuiContext, context: Context, jsonArray: JSONArray, pumpInfoData: Map<String, String>?)
// fun getGscFileNumber(routingInfo: Map<String, String>, key: String, context: Context, jsonArray: JSONArray)
// private fun getOperatingHours(routingInfo: Map<String, String>?, key: String, context: Context, jsonArray: JSONArray)
// private fun getClassData(jsonArray: JSONArray, src: JSONObject)
// private fun getOrCreateListInMap(map: TreeMap<String, ArrayList<JSONObject>>, key: String): ArrayList<JSONObject>?
// private fun convertHexToDecimal(rawBytes: String): String
// companion object Companion
// fun imagePathToBase64(path: String, context: Context): String
abstract class ReportJsonFormatter {

    private val tagInfo: String
    private val classRowComparator: Comparator<JSONObject>
    private val validClasses: IntArray

    fun getPumpDetails(
        gc: GuiContext,
        context: Context,
        pumpInfoData: Map<String, String>?,
        isMultiPumpDetail: Boolean
    ): JSONArray {
        var jsonArray = JSONArray()
        try {
            // Class 9 rows come first. If they fail, the error is logged and the operating-hours
            // and common rows are still appended.
            this.addClass9Datas(gc, context, jsonArray, pumpInfoData)
        } catch (e: Exception) {
            Log.e(this.tagInfo, e.message!!)
        }

        if (Utils.isMultiPump(gc)) {
            //For multiple units in report v3
            getOperatingHours(
                pumpInfoData,
                context.getString(R.string.helptitle_cu36x_operating_hours),
                context,
                jsonArray
            )
        } else {

            //For Single unit in report v3

            try {

                val operatingHoursValue = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_PUMP_DETAILS_OPERATING_HOURS)
                val displayMeasurement = operatingHoursValue.displayMeasurement.displayValue()
                // The display value is read as whole seconds and converted to hours by integer
                // division, so 7200 gives "2" and 5399 gives "1". A fractional or non-numeric
                // value makes toInt throw; the catch below then adds no operating-hours row at
                // all.
                val operatingHours: Int = displayMeasurement.toInt() / 3600
                val operatingHoursFinal = operatingHours.toString()
                if (operatingHoursFinal.isNotEmpty()) {
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.helptitle_cu36x_operating_hours),
                            operatingHoursFinal
                        )
                    )
                } else {
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.helptitle_cu36x_operating_hours),
                            "-"
                        )
                    )
                }
            } catch (e: Exception) {
                Log.e(this.tagInfo, e.message!!)
            }
        }


        // On a multi-pump unit the common details are added only for the detail view; a single
        // unit always gets them.
        if (Utils.isMultiPump(gc)) {
            if (isMultiPumpDetail) {
                var jsonObject = JSONObject()
                // getCommonDetailInfo appends to the array it is given and returns that array, so
                // this reassignment keeps the rows already added.
                jsonArray = getCommonDetailInfo(context, jsonObject, jsonArray)
            }
        } else {
            var jsonObject = JSONObject()
            jsonArray = getCommonDetailInfo(context, jsonObject, jsonArray)
        }



        return jsonArray
    }

    fun getCommonDetailInfo(
        context: Context,
        jsonObject: JSONObject,
        jsonArray: JSONArray
    ): JSONArray {

        // The holder writes into jsonObject, which acts as an output parameter; "ReporterInfo" is
        // read from what it filled in.
        ReportDataHolder.getInstance().gatherJSONForReportV2WithoutConnect(jsonObject)
        var jsonArray = jsonArray
        val reporterInfo = jsonObject.optJSONObject("ReporterInfo")
        if (reporterInfo != null) {
            // Lifecycle, warranty and maintenance rows are shown only to user level 1000 and
            // above.
            if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                val lifecyclePhase = reporterInfo.optString("Lifecyclephase")
                // An empty lifecycle phase is reported as the localized "no" rather than being
                // left out.
                if (lifecyclePhase.isNotEmpty())
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.report_warranty_lifecycle),
                            lifecyclePhase
                        )
                    )
                else
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.report_warranty_lifecycle),
                            context.getString(R.string.general_no)
                        )
                    )

                // "Warranty" is compared with localized strings. Both matches use the same
                // "warranty available" label with a yes or no value, and any other value adds no
                // warranty row.
                if (reporterInfo.optString("Warranty") == context.resources.getString(R.string.report_warranty_available)) {
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.report_warranty_available),
                            context.getString(R.string.general_yes)
                        )
                    )
                } else if (reporterInfo.optString("Warranty") == context.resources.getString(R.string.report_warranty_expired)) {
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.report_warranty_available),
                            context.getString(R.string.general_no)
                        )
                    )
                }

                val maintenance = reporterInfo.optString("Maintenance")
                if (maintenance.isNotEmpty())
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.report_maintenance_service),
                            maintenance
                        )
                    )
            }
        }


        if (ReportDataHolder.getInstance().reportNoOfImages != null) {
            jsonArray.put(
                getTextJsonObject(
                    context.getString(R.string.general_images),
                    ReportDataHolder.getInstance().reportNoOfImages
                )
            )
        }

        // The comment row is added only when the text is non-null and non-empty; there is no "-"
        // placeholder for it.
        if(ReportDataHolder.getInstance().reportComment != null)
        {
            if(ReportDataHolder.getInstance().reportComment.isNotEmpty())
            {
                jsonArray.put(
                    getTextJsonObject(
                        context.getString(R.string.report_comments),
                        ReportDataHolder.getInstance().reportComment
                    )
                )
            }
        }

        val countryCode = R10KPreferences.getCountryCode()

        // Country and postal code always produce a row, with "-" when the preference is empty.
        if (countryCode.isNotEmpty()) {
            jsonArray.put(
                getTextJsonObject(
                    context.getString(R.string.editprofile_country),
                    R10KPreferences.getCountryCode()
                )
            )
        } else {
            jsonArray.put(
                getTextJsonObject(
                    context.getString(R.string.editprofile_country),
                    "-"
                )
            )
        }

        val postalCode = R10KPreferences.getPostalCode()

        if (postalCode.isNotEmpty()) {
            jsonArray.put(
                getTextJsonObject(
                    context.getString(R.string.report_postal_code),
                    R10KPreferences.getPostalCode()
                )
            )
        } else {
            jsonArray.put(
                getTextJsonObject(
                    context.getString(R.string.report_postal_code),
                    "-"
                )
            )
        }


        return jsonArray
    }

    fun getPumpDetailsProductInfo(gc: GuiContext, context: Context, pumpInfoData: Map<String, String>?): JSONArray {
        var jsonArray = JSONArray()
        try {
            this.addClass9Datas(gc, context, jsonArray, pumpInfoData)
        } catch (e: Exception) {
            Log.e(this.tagInfo, e.message!!)
        }

        try {
            if (Utils.isMultiPump(gc)) {
                //For multiple units in report v3
                getOperatingHours(pumpInfoData, context.getString(R.string.helptitle_cu36x_operating_hours), context, jsonArray)
            } else {

                //For Single unit in report v3

                val operatingHoursValue = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_PUMP_DETAILS_OPERATING_HOURS)
                val displayMeasurement = operatingHoursValue.displayMeasurement.displayValue()

                val operatingHours: Int = displayMeasurement.toInt() / 3600
                val operatingHoursFinal = operatingHours.toString()
                if (operatingHoursFinal.isNotEmpty()) {
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.helptitle_cu36x_operating_hours),
                            operatingHoursFinal
                        )
                    )
                } else {
                    jsonArray.put(
                        getTextJsonObject(
                            context.getString(R.string.helptitle_cu36x_operating_hours),
                            "-"
                        )
                    )
                }
            }

            // pumpInfoData!! throws when the map is null. This block shares one try with the
            // operating hours, so a failure at either point also skips the GSC file number and the
            // software version rows.
            getGscFileNumber(
                pumpInfoData!!,
                "productinfo.gsc_file_num",
                context, jsonArray
            )

            addClass9Value(
                jsonArray, context.getString(R.string.wn_Software_version),
                "productinfo.software_version", pumpInfoData
            )


        } catch (e: Exception) {
            Log.e(this.tagInfo, e.message!!)
        }
        return jsonArray
    }

    private fun getSignature(context: Context): JSONObject {
        val img = ReportDataHolder.getInstance().reportSignature
        if (img != null) {
            // A signature entry without "Uri" throws JSONException, which is not caught here and
            // leaves getAppendixJson.
            val filePath = img.getString("Uri")
            return getTextBinaryJson(
                "Signature",
                imagePathToBase64(filePath, context)
            )
        }
        // With no signature, the appendix gets an empty object rather than omitting the key.
        return JSONObject()
    }


    /**
     * The image table is always an empty array.
     */
    private fun getImageTable(): JSONArray {
        val jsonObject = JSONArray()
        return jsonObject
    }

    private fun getImages(context: Context): JSONArray {
        val jsonArray = JSONArray()
        val imagesArr = ReportDataHolder.getInstance().reportImages
        val dataArray: JSONArray = ReportDataHolder.getPhotoJSONArray(imagesArr)
        for (i in 0 until dataArray.length()) {
            val imgObj = dataArray.getJSONObject(i)
            // Image keys count from 1, as in image1, image2, and follow the order of the photo
            // array.
            jsonArray.put(
                getTextBinaryJson(
                    "image${i + 1}",
                    imagePathToBase64(imgObj.optString("Uri"), context)
                )
            )
        }
        return jsonArray
    }


    fun getDetailedReportJson(
        gc: GuiContext, deviceState: GeniDeviceState
    ): JSONArray {
        var jsonArray = JSONArray()
        try {

            val deviceStateJsonObj =
                GeniDeviceStateJSON.toJson(deviceState, gc, "")
            // Sections are appended in a fixed order: class data, then Class 7, then Class 10. If
            // "databytes" or "strings" is missing, the exception ends the sequence and the
            // sections already added are returned.
            val databytesJsonObj = deviceStateJsonObj.getJSONObject("databytes")

            getClassData(
                jsonArray, databytesJsonObj
            )

            val strings = deviceStateJsonObj.getJSONObject("strings")

            val class7 = getSubGroupJsonObject(
                "Class 7",
                getClass7Data(strings)
            )

            jsonArray.put(class7)

            // When "class10" is absent, optJSONArray returns null and the Class 10 subgroup is
            // built from an empty object.
            val class10DataArray = deviceStateJsonObj.optJSONArray("class10")

            val class10 = getSubGroupJsonObject(
                "Class 10",
                getClass10Data(class10DataArray)
            )

            jsonArray.put(class10)


        } catch (e: Exception) {
            Log.e(tagInfo, e.message!!)
        }
        return jsonArray
    }

    private fun getClass7Data(strings: JSONObject?): JSONObject {
        val jsonObject = JSONObject()
        if (strings != null) {
            try {
                val classDataMap = TreeMap<String, ArrayList<JSONObject>>()

                val keys = strings.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (strings.has(key)) {
                        // Keys have the form "<class>,<id>"
                        val commaIndex = key.indexOf(",")
                        val keyName =
                            key.substring(0, commaIndex)
                        val keyId =
                            key.substring(commaIndex + 1)
                        val value: String = strings.getString(key)
                        val keyIdObject = JSONObject().put("id", keyId).put("values", value)
                        val ldmListInLm =
                            getOrCreateListInMap(classDataMap, keyName)
                        ldmListInLm!!.add(keyIdObject)
                    }
                }
                // Only the class whose name equals validClasses[4] as text is reported; entries
                // grouped under every other class are collected but dropped.
                val validClass = "" + validClasses[4]

                val rowArray = JSONArray()

                val classList = classDataMap[validClass]

                if (classList != null) {
                    // Sorts the list stored in the map in place, so rows come out in
                    // classRowComparator order.
                    Collections.sort(
                        classList,
                        classRowComparator
                    ) //Sorting classList rows

                    for (i in classList.indices) {
                        val rowId = classList[i].optString("id")
                        val values = classList[i].optString("values")

                        val rowObject = getRowObject(rowId, values)

                        rowArray.put(rowObject)

                    }
                }

                // The header is added even when the selected class has no rows.
                val rowHeaderObject = getRowHeader( "ID", "Scaled value")

                jsonObject.put("rowHeaders", rowHeaderObject)

                jsonObject.put("rows", rowArray)
            } catch (e: Exception) {
                Log.d("", "addClass7Values Error: ${e.message}")
            }
        }
        return jsonObject
    }

    private fun getClass10Data(strings: JSONArray?): JSONObject {
        val jsonObject = JSONObject()
        if (strings != null) {
            try {
                // An empty array leaves the returned object without rows or headers, the same as a
                // null array.
                if (strings.length() > 0) {
                    try {
                        val entry = strings
                        val parentArray = JSONArray()
                        for (i in 0 until entry.length()) {
                            // getString throws JSONException when any of these fields is missing.
                            // The inner catch then skips both puts, so one incomplete entry leaves
                            // the Class 10 object empty.
                            val dataArrayObject = entry.getJSONObject(i)
                            if (dataArrayObject?.getString("dataId") != null) {
                                val dataId = dataArrayObject.getString("dataId")
                                val subId = dataArrayObject.getString("subId")
                                val lastSubId = dataArrayObject.getString("lastSubId")
                                val objectType = dataArrayObject.getString("objectType")
                                val objectVersion = dataArrayObject.getString("objectVersion")
                                val objectLength = dataArrayObject.getString("objectLength")
                                val rawBytes = dataArrayObject.getString("rawbytes")
                                val decimal = convertHexToDecimal(rawBytes)
                                val rowObject = JSONObject()
                                // Each entry becomes one flat text row, for example
                                // "ID:1,SubId:0,Type:2,Version:1,Last subId:0,Length:4,Data:"
                                // followed by the decimal form of rawbytes.
                                rowObject.put("value", "ID:$dataId,SubId:$subId,Type:$objectType," +
                                    "Version:$objectVersion,Last subId:$lastSubId,Length:$objectLength," +
                                    "Data:$decimal")
                                parentArray.put(rowObject)
                            }
                        }
                        // Class 10 rows carry no column headers, unlike Class 7, which gets an ID
                        // / Scaled value header object.
                        jsonObject.put("rowHeaders", "")
                        jsonObject.put("rows", parentArray)

                    } catch (ex: JSONException) {
                        Log.e(tagInfo, ex.message!!)
                    }
                }
            } catch (e: Exception) {
                Log.d("", "addClass10Values Error: ${e.message}")
            }
        }
        return jsonObject
    }


    fun getAppendixJson(context: Context): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("signature", getSignature(context = context))
        jsonObject.put("imageTable", getImageTable())
        jsonObject.put("images", getImages(context = context))
        return jsonObject
    }

    private fun addClass9Value(
        jsonArray: JSONArray,
        key: String,
        listKey: String,
        routingInfo: Map<String, String>
    ) {
        // A key missing from the map still produces a row, with "-" as its value.
        if (!routingInfo.isEmpty() && routingInfo.containsKey(listKey)) {
            jsonArray.put(
                getTextJsonObject(
                    key,
                    routingInfo[listKey]!!
                )
            )
        } else {
            jsonArray.put(getTextJsonObject(key, "-"))
        }
    }


    private fun getUnderFloorStatus(gc: GuiContext): Int {
        val measure =
            gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_UNDER_FLOOR_HEATING)
        // Returns 0 when the measurement is absent; otherwise the scaled value is converted to
        // Int.
        if (measure != null) {
            return measure.scaledValue.toInt()
        }
        return 0
    }

    private fun getFloorHeatingStatus(gc: GuiContext): Int {
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_Max_FLow_Temp)
        // Returns 0 when the measurement is absent; otherwise the scaled value is converted to
        // Int.
        if (measure != null) {
            return measure.scaledValue.toInt()
        }
        return 0
    }

}
