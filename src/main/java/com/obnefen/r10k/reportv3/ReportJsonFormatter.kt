package com.obnefen.r10k.reportv3

import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import com.obnefen.r10k.reportv3.model.ReportTextBinaryModel
import com.obnefen.r10k.reportv3.model.ReportTextModel
import org.json.JSONArray
import org.json.JSONObject

abstract class ReportJsonFormatter {
    val tagInfo: String = "ReportJsonFormatter"
    private val classRowComparator = java.util.Comparator<JSONObject> { lhs, rhs ->
        return@Comparator when {
            // Null rows sort before every non-null row, and two nulls count as equal. Non-null
            // rows are ordered by getClassV.
            lhs == null && rhs == null -> 0
            lhs == null -> -1
            rhs == null -> 1
            else -> {
                val left = getClassV(lhs)
                val right = getClassV(rhs)
                left.compareTo(right)
            }
        }
    }

    private val classRowComparatorGeneral = java.util.Comparator<JSONObject> { lhs, rhs ->
        return@Comparator when {
            // Same null handling as classRowComparator, but non-null rows are ordered by
            // getGeneralSortKey.
            lhs == null && rhs == null -> 0
            lhs == null -> -1
            rhs == null -> 1
            else -> {
                val left = getGeneralSortKey(lhs)
                val right = getGeneralSortKey(rhs)
                left.compareTo(right)
            }
        }
    }

    private val validClasses: IntArray = intArrayOf(0x0, 0x2, 0x4, 0x5, 0x7, 0xa, 0xb, 0xc, 0xd, 0xe, 0xf, 0x10)
    private val NBSP = '\u00A0'

    //function to get a JSON object of text values only
    fun getTextJsonObject(reportTextModel: ReportTextModel): JSONObject {
        return JSONObject().apply {
            put("text", reportTextModel.key)
            put("value", reportTextModel.value)
        }
    }

    fun getTextJsonObject(key: String, value: String): JSONObject{
        return JSONObject().apply {
            put("text", key)
            put("value", value)
        }
    }

    //function to get a JSON object of text values for binary numbers
    fun getTextBinaryJson(reportTextBinaryModel: ReportTextBinaryModel): JSONObject {
        return JSONObject().apply {
            put("text", reportTextBinaryModel.key)
            put("binary", reportTextBinaryModel.binary)
        }
    }

    fun getTextBinaryJson(key: String, value: String): JSONObject{
        return JSONObject().apply {
            put("text", key)
            put("binary", value)
        }
    }

    //function to get a JSON Object of column of row
    fun getRowObject(key: String, value: String): JSONObject{
        return JSONObject().apply {
            // Columns are keyed by their index as a string, so row and header objects line up by
            // key: "0" is the first column, "1" the second.
            put("0", key)
            put("1", value)
        }
    }

    //function to get a JSON Object of header with decimal, hex and binary columns
    fun getRowHeader(
        id: String,
        decimal: String,
        hex: String,
        binary: String,
    ): JSONObject {
        return JSONObject().apply {
            // Keys "0" to "3" hold the id, decimal, hex and binary columns in that order.
            put("0", id)
            put("1", decimal)
            put("2", hex)
            put("3", binary)
        }
    }

    //function to get JSON object of header with a scaled value column
    fun getRowHeader(id: String, scaledValue: String): JSONObject {
        return JSONObject().apply {
            put("0", id)
            put("1", scaledValue)
        }
    }

    //function to get sub group JSONObject
    fun getSubGroupJsonObject(subGroupTitle: String, dataList: java.util.ArrayList<RecyclerViewItems>): JSONObject{
        val subGroup = JSONObject()
        val data = JSONArray()
        for(value in dataList){
            // Items that are neither ReportTextModel nor ReportTextBinaryModel are skipped and add
            // no entry to data.
            if(value is ReportTextModel){
                data.put(getTextJsonObject(value))
            } else if(value is ReportTextBinaryModel){
                data.put(getTextBinaryJson(value))
            }
            // Title and data are set only inside the loop, so an empty dataList returns an empty
            // object with neither key.
            subGroup.put("subGroupTitle", subGroupTitle)
            subGroup.put("data", data)
        }
        return subGroup
    }

    fun getSubGroupJsonObject(
        subGroupTitle: String,
        jsonObject: JSONObject
    ): JSONObject {
        return JSONObject().apply {
            put("subGroupTitle", subGroupTitle)
            put("table", jsonObject)
        }
    }

    /**
     * Maps the configured feedback sensor signal type (mixit_electric_config_2049) to its
     * position: 7 -> 0, 8 -> 1, 1 -> 2, 4 -> 3, 5 -> 4.
     * Returns -1 for unrecognised values.
     */
    fun getFeedbackSensorSignalPosition(gc: GuiContext): Int {
        val ldm = gc.currentMeasurements
        val rawValue =
            ldm.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049).rawValue.toInt()

        // Any raw value outside the five mapped ones, including 0, gives -1.
        return when (rawValue) {
            0x1 -> 2
            0x4 -> 3
            0x5 -> 4
            0x7 -> 0
            0x8 -> 1
            else -> -1
        }
    }

}
