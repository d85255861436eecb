/*
 * Builds the JSON blocks of a device report from the live measurements of a GuiContext, from the
 * data held in ReportDataHolder and from stored preferences. getDataList walks an ordered map of
 * label to LdmUri and turns each entry into ReportTextModel or ReportTextBinaryModel rows.
 * getSubGroupJsonObject then wraps those rows into {subGroupTitle, data}, while the header, setup,
 * pump-detail and appendix builders write text/value objects directly. getDetailedReportJson turns
 * a GeniDeviceState dump into one raw byte table per listed class, plus Class 7 and Class 10
 * tables. Companion helpers read single measures, format network addresses and encode images as
 * Base64 PNG, and subclasses assemble the full document in getReportJson.
 */
package com.obnefen.r10k.reportv3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import com.obnefen.azure.PreferenceManager
import com.obnefen.feedback.DeviceModel
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.ScheduleHelper
import com.obnefen.r10k.gui.AlarmWarningUtils
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.calendar.CalendarUtils
import com.obnefen.r10k.gui.io.CIOClass
import com.obnefen.r10k.gui.mixit.MixitPIImageSettingWidget
import com.obnefen.r10k.gui.mixit.setpoint.LineGraphView
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetPointBusConnectionSummaryUI
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType
import com.obnefen.r10k.ldm.geni.GeniDeviceState
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import com.obnefen.r10k.ldm.impl.UnitConversion
import com.obnefen.r10k.report.ReportDataHolder
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import com.obnefen.r10k.reportv3.model.ReportTextBinaryModel
import com.obnefen.r10k.reportv3.model.ReportTextModel
import com.soldarel.go.R
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import java.util.TreeMap
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class ReportJsonFormatter {
    /**
     * Log tag used by most catch blocks in this class; setAverageVolumeValue logs under "Error"
     * instead, and the class-table builders log with an empty tag at debug level.
     */
    val tagInfo: String = "ReportJsonFormatter"

    /**
     * Comparator which is used to sort rows in class tables based on internal Ids.
     */
    private val classRowComparator = Comparator<JSONObject> { object1, object2 ->
        try {
            // Orders class 7 rows by their "id" field parsed as Int, so "10" sorts after "9"
            // rather than before it as plain strings would. A missing "id" is rethrown as
            // RuntimeException and a non-numeric id throws NumberFormatException; both end the
            // sort inside getClass7Data's catch.
            val id1 = object1.getString("id")
            val id2 = object2.getString("id")
            id1.toInt() - id2.toInt()
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Same numeric ordering as classRowComparator, but it reads key "0", which getClassData fills
     * with the code part of a "classId,code" key; codes "100", "2" and "17" come out as 2, 17,
     * 100.
     */
    private val classRowComparatorGeneral = Comparator<JSONObject> { object1, object2 ->
        try {
            val id1 = object1.getString("0")
            val id2 = object2.getString("0")
            id1.toInt() - id2.toInt()
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Class ids, as Ints, that get a raw table in getClassData. That method walks them in this
     * order, so tables appear as classes 0, 2, 4, 5, 7, 10 to 16 whatever order the raw keys
     * arrive in. getClass7Data reads index 4, which is 0x7, so inserting or removing an entry
     * before it changes which class that method reports.
     */
    private val validClasses: IntArray = intArrayOf(0x0, 0x2, 0x4, 0x5, 0x7, 0xa, 0xb, 0xc, 0xd, 0xe, 0xf, 0x10)
    /**
     * No-break space placed by bitGroup; unlike an ordinary space it keeps the two four-bit halves
     * of a binary cell from being split across lines.
     */
    private val NBSP = '\u00A0'

    //function to get a JSON object of text values only
    fun getTextJsonObject(reportTextModel: ReportTextModel): JSONObject {
        // Builds the basic text row {"text": label, "value": value} from a model's key and value;
        // getSubGroupJsonObject uses it for every ReportTextModel in a data list.
        return JSONObject().apply {
            put("text", reportTextModel.key)
            put("value", reportTextModel.value)
        }
    }

    /**
     * String form of the same text/value row, used by the header, setup-info and pump-detail
     * builders, where no model object exists.
     */
    fun getTextJsonObject(key: String, value: String): JSONObject{
        return JSONObject().apply {
            put("text", key)
            put("value", value)
        }
    }

    //function to get a JSON object of text values for binary numbers
    fun getTextBinaryJson(reportTextBinaryModel: ReportTextBinaryModel): JSONObject {
        // Binary rows keep the text label but put the payload, image data in the rows this class
        // builds, under "binary" instead of "value".
        return JSONObject().apply {
            put("text", reportTextBinaryModel.key)
            put("binary", reportTextBinaryModel.binary)
        }
    }

    /**
     * String overload used by getSignature and getImages, whose payloads come from
     * imagePathToBase64.
     */
    fun getTextBinaryJson(key: String, value: String): JSONObject{
        return JSONObject().apply {
            put("text", key)
            put("binary", value)
        }
    }

    //function to get a JSON Object of column of row
    fun getRowObject(key: String, value: String): JSONObject{
        // Table row keyed by column index as a string, "0" for the id and "1" for the value,
        // matching the two-column header from getRowHeader(id, scaledValue); getClass7Data builds
        // its rows this way.
        return JSONObject().apply {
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
        // Four-column header under keys "0" to "3"; getClassData pairs it with leaf rows that hold
        // the code id, decimal, hex and binary text under the same keys.
        return JSONObject().apply {
            put("0", id)
            put("1", decimal)
            put("2", hex)
            put("3", binary)
        }
    }

    //function to get JSON object of header with a scaled value column
    fun getRowHeader(id: String, scaledValue: String): JSONObject {
        // Two-column header for the class 7 table, whose rows come from getRowObject.
        return JSONObject().apply {
            put("0", id)
            put("1", scaledValue)
        }
    }

    //function to get sub group JSONObject
    fun getSubGroupJsonObject(subGroupTitle: String, dataList: java.util.ArrayList<RecyclerViewItems>): JSONObject{
        // Wraps report rows into {"subGroupTitle", "data"}. ReportTextModel items become
        // text/value rows and ReportTextBinaryModel items text/binary rows, and any other
        // RecyclerViewItems type is left out of the data array.
        val subGroup = JSONObject()
        val data = JSONArray()
        for(value in dataList){
            if(value is ReportTextModel){
                data.put(getTextJsonObject(value))
            } else if(value is ReportTextBinaryModel){
                data.put(getTextBinaryJson(value))
            }
            // Title and data are written on every pass, always with the same array, so the result
            // equals writing them once; an empty dataList writes neither key and returns an empty
            // object with no title.
            subGroup.put("subGroupTitle", subGroupTitle)
            subGroup.put("data", data)
        }
        return subGroup
    }

    fun getSubGroupJsonObject(
        subGroupTitle: String,
        jsonObject: JSONObject
    ): JSONObject {
        // Table variant: the title goes with a "table" object that holds rowHeaders and rows
        // instead of a "data" array; getClassData builds its class sections this way.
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
        // Reads the raw value, not the scaled one, of the electric config 2049 measure, truncated
        // to Int. getDataList uses the result as an index into FeedBackSensorOptions, so this
        // mapping and the enum order must stay in step: raw 4 gives 3, which selects o0_20ma.
        val ldm = gc.currentMeasurements
        val rawValue =
            ldm.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049).rawValue.toInt()

        return when (rawValue) {
            0x1 -> 2
            0x4 -> 3
            0x5 -> 4
            0x7 -> 0
            0x8 -> 1
            else -> -1
        }
    }

    /**
     * Builds the report rows for every entry of [linkedHashMap]. An entry whose value
     * can't be read is added with "-".
     */
    fun getDataList(
        gc: GuiContext,
        context: Context, linkedHashMap: LinkedHashMap<String, LdmUri>
    ): ArrayList<RecyclerViewItems>  {
        // Output follows the map's insertion order, and one entry can yield zero, one or several
        // rows. Unmet conditions add nothing, while the alarm, scheduling, sensor, wiring,
        // foreign-device and fieldbus keys expand into several rows, some under their own labels.
        // Most branches are chosen by comparing the key with a localized string resource, so the
        // map must be built with labels from the same Context and locale.
        val dataModelList = ArrayList<RecyclerViewItems>()
        for ((key, value) in linkedHashMap.entries) {
            try {
                // A date/time entry is answered from the controller clock by dateFromGEP40, which
                // returns a date or a time row depending on the label; continue then skips all the
                // other branches.
                if (value.uri == "/xconnect/date_and_time_actual_parent") {
                    dataModelList.add(dateFromGEP40(gc, key))
                    continue
                }
                // The upgrades row lists the enabled packages. Each enable measure's display value
                // must parse as an integer; anything else throws, and the outer catch turns the
                // whole row into "-".
                if (key == context.getString(R.string.wn_Upgrades)) {
                    val dynamicPackage = Integer.parseInt(
                        gc.currentMeasurements.getMeasure(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE)
                            .displayMeasurement.displayValue()
                    )
                    // When the device reports the package enabled, the stored dynamic package text
                    // from PreferenceManager goes in brackets after the dynamic label; a stored
                    // "-" shows as "(-)" rather than hiding the package.
                    val mixit_dynamic_package: String =
                        if (dynamicPackage == 1) {
                            PreferenceManager.getInstance().dynamicPackage.let {
                                if (it == "-") {
                                    context.getString(R.string.mixit_dynamic) + " (-)"
                                } else {
                                    context.getString(R.string.mixit_dynamic) + " ($it)"
                                }
                            }
                        } else {
                            "-"
                        }

                    // Same parse rule for the connect package enable flag: a display value that
                    // isn't an integer string sends the whole row to the outer catch.
                    val connectPackage = Integer.parseInt(
                        gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CONNECT_PKG_ENABLE)
                            .displayMeasurement.displayValue()
                    )
                    val connect_package: String =
                        if (connectPackage == 1) {
                            // Connect package text is bracketed after a fixed "CONNECT" label,
                            // with "(-)" when the stored text is "-".
                            PreferenceManager.getInstance().connectPackage.let {
                                if (it == "-") {
                                    "CONNECT (-)"
                                } else {
                                    "CONNECT ($it)"
                                }
                            }
                        } else {
                            "-"
                        }
                    /**
                     * Added Eco and connect packages, If both packages are disabled,
                     * `-` is added to the adapter
                     */
                    if (mixit_dynamic_package == "-" && connect_package == "-") {
                        dataModelList.add(ReportTextModel(key, mixit_dynamic_package))
                    } else if (mixit_dynamic_package == "-") {
                        // Only the connect package is on, so its text is shown alone with no
                        // newline.
                        dataModelList.add(ReportTextModel(key, "" + connect_package))
                    } else if (connect_package == "-") {
                        // Only the dynamic package is on; its text keeps a trailing newline,
                        // unlike the connect-only case.
                        dataModelList.add(ReportTextModel(key, "" + mixit_dynamic_package + "\n"))
                    } else {
                        // Both packages are on: dynamic text on the first line, connect text on
                        // the second.
                        dataModelList.add(
                            ReportTextModel(
                                key,
                                "" + mixit_dynamic_package + "\n" + connect_package
                            )
                        )
                    }
                } else {
                    /**
                     * Energy values are shown in MWh
                     */
                    if (value.uri.equals("/mixit/energy_monitoring_last_year_values_obj/energy_heating", ignoreCase = true) ||
                        value.uri.equals("/mixit/energy_monitoring_last_year_values_obj/energy_cooling", ignoreCase = true) ||
                        value.uri.equals("/mixit/energy_monitoring_life_time_values_obj/energy_heating", ignoreCase = true) ||
                        value.uri.equals("/mixit/energy_monitoring_life_time_values_obj/energy_cooling", ignoreCase = true) ||
                        value.uri.equals("/mixit/energy_monitoring_year_to_date_values_obj/energy_heating", ignoreCase = true) ||
                        value.uri.equals("/mixit/energy_monitoring_year_to_date_values_obj/energy_cooling", ignoreCase = true)
                    ) {
                        // Six energy URIs, heating and cooling for last year, lifetime and year to
                        // date, are matched case-insensitively. The scaled value is divided by
                        // 1000, passed with 3 to UnitConversion.getMaxRoundedFractionValue, and
                        // shown with the MWh unit string.
                        val displayMeasurement = gc.currentMeasurements.getMeasure(value).displayMeasurement
                        try {
                            val updatedUnit = R10KApplication.getInstance().resources.getString(R.string.unit_MWh)
                            // Dividing by 1000.0 rather than 1000 keeps the fraction, so 12345
                            // becomes 12.345 before the rounding call; the new DisplayMeasurement
                            // is then built with 3 decimals.
                            val scaledValue = UnitConversion.getMaxRoundedFractionValue(displayMeasurement.scaledValue / 1000.0, 3)
                            val updatedMeasure = DisplayMeasurement(updatedUnit, scaledValue, 3)
                            // A NaN scaled value gives "-"; otherwise the display text gets a
                            // space and the MWh unit appended.
                            if (!updatedMeasure.scaledValue.isNaN()) {
                                val trimmedConvertedValue =
                                    if (updatedMeasure.displayValue().length > 0
                                        || !updatedMeasure.displayValue().equals(
                                            "",
                                            ignoreCase = true
                                        )
                                    ) {
                                        updatedMeasure.displayValue() + " " + updatedMeasure.displayUnit()
                                    } else {
                                        "-"
                                    }
                                dataModelList.add(ReportTextModel(key, trimmedConvertedValue))
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        } catch (e: Exception) {
                            // A failure inside this block is only logged, so this key then adds no
                            // row at all rather than "-".
                            val msg = e.message
                            Log.e(tagInfo, msg!!)
                        }
                    }
                    /**
                     * Last year average inlet and outlet temperatures, weighted with the heating or cooling volume
                     */
                    else if ((value.uri.equals(
                            LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_OUTLET_TEMPERATURE.uri,
                            ignoreCase = true
                        ) ||
                        value.uri.equals(
                            LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_OUTLET_TEMPERATURE.uri,
                            ignoreCase = true
                        ) ||
                        value.uri.equals(
                            LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_INLET_TEMPERATURE.uri,
                            ignoreCase = true
                        ) ||
                        value.uri.equals(
                            LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_INLET_TEMPERATURE.uri,
                            ignoreCase = true
                        )) &&
                        (key == gc.context.getString(R.string.wn_Average_inlet_temperature) ||
                            key == gc.context.getString(R.string.wn_Average_outlet_temperature) ||
                            key == gc.context.getString(R.string.wn_Average_inlet_temperature_heating) ||
                            key == gc.context.getString(R.string.wn_Average_outlet_temperature_heating) ||
                            key == gc.context.getString(R.string.wn_Average_inlet_temperature_cooling) ||
                            key == gc.context.getString(R.string.wn_Average_outlet_temperature_cooling))
                    ) {
                        // URI and label must both match for this branch; a matching URI under
                        // another label goes on to the later branches. Heating URIs are divided by
                        // the last-year heating volume and cooling URIs by the last-year cooling
                        // volume, through setAverageVolumeValue.
                        val measure = gc.currentMeasurements.getMeasure(value)
                        val heatingVolume = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_LAST_YEAR_VOL_HEATING)
                        val coolingVolume = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_LAST_YEAR_VOL_COOLING)
                        // Both volumes are read before the side is known; only the one matching
                        // the URI is passed on.
                        if (value.uri.equals(LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_OUTLET_TEMPERATURE.uri, ignoreCase = true) ||
                            value.uri.equals(LdmUris.MIXIT_LAST_YEAR_HEATING_VOL_INLET_TEMPERATURE.uri, ignoreCase = true)
                        ) {
                            setAverageVolumeValue(measure, heatingVolume, dataModelList, key)
                        } else if (value.uri.equals(LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_OUTLET_TEMPERATURE.uri, ignoreCase = true) ||
                            value.uri.equals(LdmUris.MIXIT_LAST_YEAR_COOLING_VOL_INLET_TEMPERATURE.uri, ignoreCase = true)
                        ) {
                            setAverageVolumeValue(measure, coolingVolume, dataModelList, key)
                        }
                    }
                    /**
                     * Year to date average inlet and outlet temperatures, weighted with the heating or cooling volume
                     */
                    else if ((value.uri.equals(
                            LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_OUTLET_TEMPERATURE.uri,
                            ignoreCase = true
                        ) ||
                        value.uri.equals(
                            LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_OUTLET_TEMPERATURE.uri,
                            ignoreCase = true
                        ) ||
                        value.uri.equals(
                            LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_INLET_TEMPERATURE.uri,
                            ignoreCase = true
                        ) ||
                        value.uri.equals(
                            LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_INLET_TEMPERATURE.uri,
                            ignoreCase = true
                        )) &&
                        (key == gc.context.getString(R.string.wn_Average_inlet_temperature) ||
                            key == gc.context.getString(R.string.wn_Average_outlet_temperature) ||
                            key == gc.context.getString(R.string.wn_Average_inlet_temperature_heating) ||
                            key == gc.context.getString(R.string.wn_Average_outlet_temperature_heating) ||
                            key == gc.context.getString(R.string.wn_Average_inlet_temperature_cooling) ||
                            key == gc.context.getString(R.string.wn_Average_outlet_temperature_cooling))
                    ) {
                        // Same weighting as the last-year branch, with the year-to-date heating
                        // and cooling volumes.
                        val measure = gc.currentMeasurements.getMeasure(value)
                        val heatingVolume = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_YEAR_TO_DATE_VOL_HEATING)
                        val coolingVolume = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_YEAR_TO_DATE_VOL_COOLING)
                        if (value.uri.equals(LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_OUTLET_TEMPERATURE.uri, ignoreCase = true) ||
                            value.uri.equals(LdmUris.MIXIT_YEAR_TO_DATE_HEATING_VOL_INLET_TEMPERATURE.uri, ignoreCase = true)
                        ) {
                            setAverageVolumeValue(measure, heatingVolume, dataModelList, key)
                        } else if (value.uri.equals(LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_OUTLET_TEMPERATURE.uri, ignoreCase = true) ||
                            value.uri.equals(LdmUris.MIXIT_YEAR_TO_DATE_COOLING_VOL_INLET_TEMPERATURE.uri, ignoreCase = true)
                        ) {
                            setAverageVolumeValue(measure, coolingVolume, dataModelList, key)
                        }
                    }
                    /**
                     * Flow values are shown in m3/h
                     */
                    else if (value.uri.equals(LdmUris.MIXIT_FLOW_DUTYPOINT.uri, ignoreCase = true) ||
                        value.uri.equals(LdmUris.MIXIT_COOLING_FLOW_DUTYPOINT.uri, ignoreCase = true) ||
                        value.uri.equals(LdmUris.MIXIT_FLOW.uri, ignoreCase = true) ||
                        value.uri.equals(
                            LdmUris.MIXIT_COOLING_FLOW.uri, ignoreCase = true
                        )
                    ) {
                        // Four flow URIs, duty point and measured for heating and cooling, are
                        // converted and shown with 1 decimal. A NaN result gives "-", and a
                        // conversion failure is only logged with no row added.
                        val displayMeasurement = gc.currentMeasurements.getMeasure(value).displayMeasurement
                        try {
                            // The conversion goes from the m3/s unit resource to the m3/h one, so
                            // the measure's scaled value is passed as the m3/s input.
                            val  scaledValue =   UnitConversion.convertValue (
                                R10KApplication.getInstance().resources.getString(R.string.unit_m3_s),
                                R10KApplication.getInstance().resources.getString(R.string.unit_m3_h), displayMeasurement.scaledValue)

                            // Only the number is converted; the unit text appended later is still
                            // the measure's own display unit string.
                            val updatedMeasure = DisplayMeasurement(
                                displayMeasurement.displayUnit(),scaledValue,1)

                            if (!updatedMeasure.scaledValue.isNaN()) {
                                val trimmedConvertedValue =
                                    if (updatedMeasure.displayValue().length > 0
                                        || !updatedMeasure.displayValue().equals(
                                            "",
                                            ignoreCase = true
                                        )
                                    ) {
                                        updatedMeasure.displayValue() + " " + updatedMeasure.displayUnit()
                                    } else {
                                        "-"
                                    }
                                dataModelList.add(ReportTextModel(key, trimmedConvertedValue))
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        } catch (e: Exception) {
                            val msg = e.message
                            Log.e(tagInfo, msg!!)
                        }
                    } else if (value.uri == "/mixit/mixingloop_pump_interface_measured_data_obj/pump_power") {
                        // This branch matches one URI but reads the measure through the pump power
                        // consumption constant, converts it from the kW unit to the W unit and
                        // formats it with 0 decimals and the W unit string.
                        val displayMeasurement = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_PUMP_POWER_CONSUMPTION).displayMeasurement
                        try {
                            val  scaledValue =   UnitConversion.convertValue(
                                R10KApplication.getInstance().resources.getString(R.string.unit_kW),
                                R10KApplication.getInstance().resources.getString(R.string.unit_W), displayMeasurement.scaledValue)

                            val  updatedUnit =  R10KApplication.getInstance().resources.getString(R.string.unit_W)
                            val updatedMeasure = DisplayMeasurement(updatedUnit, scaledValue, 0)
                            // NaN is tested on the converted number itself here, rather than on
                            // the rebuilt measurement as in the energy and flow branches.
                            if (!scaledValue.isNaN()) {
                                val trimmedConvertedValue =
                                    if (updatedMeasure.displayValue().length > 0
                                        || !updatedMeasure.displayValue().equals(
                                            "",
                                            ignoreCase = true
                                        )
                                    ) {
                                        updatedMeasure.displayValue() + " " + updatedMeasure.displayUnit()
                                    } else {
                                        "-"
                                    }
                                dataModelList.add(ReportTextModel(key, trimmedConvertedValue))
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        } catch (e: Exception) {
                            val msg = e.message
                            Log.e(tagInfo, msg!!)
                        }
                    } else if (value.uri.equals(LdmUris.MIXIT_ENERGY_MONITORING_DELTA_TEMPERATURE.uri, ignoreCase = true) ||
                        value.uri.equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.uri, ignoreCase = true)
                    ) {
                        // Both current temperatures are taken as display strings, not numbers. A
                        // delta row needs both to be present and to parse as whole numbers, so a
                        // display such as "55.5" throws and the outer catch adds "-".
                        val inletTemperature = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE)
                            .displayMeasurement.displayValue()
                        val outletTemperature = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE)
                            .displayMeasurement.displayValue()
                        // An empty or "-" value on either side gives "-" without any parsing.
                        if (inletTemperature != "" && inletTemperature != "-" && outletTemperature != "" && outletTemperature != "-") {
                            /**
                             * Cooling delta is outlet minus inlet, heating delta is inlet minus outlet
                             */
                            val deltaTemperature =
                                if (value.uri.equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.uri, ignoreCase = true)) {
                                    // With inlet 55 and outlet 40, the cooling delta here is -15
                                    // and the heating delta below is 15.
                                    Integer.parseInt(outletTemperature) - Integer.parseInt(inletTemperature)
                                } else {
                                    Integer.parseInt(inletTemperature) - Integer.parseInt(outletTemperature)
                                }
                            try {
                                // The Celsius label is used only when the inlet measure's short
                                // unit is exactly "oC", compared case-sensitively here unlike in
                                // setAverageVolumeValue; any other unit, a null one included,
                                // gives the Fahrenheit label.
                                val unit = if (gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE)
                                        .displayMeasurement.shortUnitOrNull.equals("oC")) {
                                    R10KApplication.getInstance().resources.getString(R.string.ov_oC)
                                } else {
                                    R10KApplication.getInstance().resources.getString(R.string.ov_oF)
                                }
                                // Both arms give "<delta> <unit>", so a zero delta reads "0"
                                // followed by the unit label.
                                val deltaText = if (deltaTemperature == 0) "0 $unit" else "$deltaTemperature $unit"
                                dataModelList.add(ReportTextModel(key, deltaText))
                            } catch (e: Exception) {
                                val msg = e.message
                                Log.e(tagInfo, msg!!)
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (key == context.getString(R.string.productinfo_production_code) && value.uri == "MixitUnit_ProductionCode") {
                        // Product details strings of 4 characters or fewer are shown whole. Longer
                        // ones are cut to the four characters after the first "YW".
                        var productionCode = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        if (productionCode.length > 4) {
                            // Splitting takes the text between the first "YW" and any next one:
                            // "abcYW2315x" gives "2315". Without "YW", or with fewer than 4
                            // characters after it, this throws and the outer catch adds "-".
                            productionCode = productionCode.split(Regex("YW")).toTypedArray()[1].substring(0, 4)
                        }
                        // The row label comes from the "productinfo.production_code" string key,
                        // while a failure path labels its "-" row with the map key.
                        dataModelList.add(
                            ReportTextModel(GuiWidget.mapStringKeyToString(context, "productinfo.production_code"),
                                productionCode ?: "-")
                        )
                    } else if (key == context.getString(R.string.report_product_type)) {
                        // The row shows the second "/"-separated field of the valve description
                        // options, or "-" when that text is null or empty.
                        if (Utils.getInstance().parsingValveDescOptions(gc) != null &&
                            Utils.getInstance().parsingValveDescOptions(gc) != "") {
                            // "a/b/c" gives "b"; a text without "/" has no second field, so
                            // indexing throws and the outer catch adds "-".
                            val valveDescOptions = Utils.getInstance().parsingValveDescOptions(gc).split("/").toTypedArray()
                            dataModelList.add(
                                ReportTextModel(GuiWidget.mapStringKeyToString(context, "productinfo.product_type"),
                                    valveDescOptions[1])
                            )
                        } else {
                            dataModelList.add(
                                ReportTextModel(GuiWidget.mapStringKeyToString(context, "productinfo.product_type"), "-")
                            )
                        }
                    } else if (key == context.getString(R.string.productinfo_Orientation)) {
                        // The scaled orientation value is truncated to Int and used as an index
                        // into AnalogInputScreen7; getAbOrientationValue shows "-" when it is out
                        // of range.
                        val orientation = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG)
                            .scaledValue.toInt()
                        val screens = CIOClass.AnalogInputScreen7.values()
                        val orientationLabel = GuiWidget.mapStringKeyToString(context, "productinfo.Orientation")
                        dataModelList.add(ReportTextModel(orientationLabel, getAbOrientationValue(orientation, screens, context)))
                    } else if (key == context.getString(R.string.productinfo_product_number)) {
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        val productNumberLabel = GuiWidget.mapStringKeyToString(context, "productinfo.product_number")
                        // First 8 characters of the product details, but only when the string is
                        // longer than 8; a string of exactly 8 characters gives "-".
                        val productNumber = if (productDetails.length > 8) productDetails.substring(0, 8) else "-"
                        dataModelList.add(ReportTextModel(productNumberLabel, productNumber))
                    } else if (key == context.getString(R.string.productinfo_product_identifications)) {
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        val identificationLabel = GuiWidget.mapStringKeyToString(context, "productinfo.product_identifications")
                        // Eight characters after the first "SN"; no "SN", or fewer than 8
                        // characters after it, throws, and the outer catch writes "-" under the
                        // map key rather than the mapped label.
                        val identification = if (productDetails.length > 8) {
                            productDetails.split("SN").toTypedArray()[1].substring(0, 8)
                        } else {
                            "-"
                        }
                        dataModelList.add(ReportTextModel(identificationLabel, identification))
                    } else if (key == context.getString(R.string.productinfo_Model)) {
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        val modelLabel = GuiWidget.mapStringKeyToString(context, "productinfo.Model")
                        // One character after the first "M": "xM5yM" gives "5", while an empty
                        // segment, as in "xMM", throws into the outer catch.
                        val model = if (productDetails.length > 1) {
                            productDetails.split("M").toTypedArray()[1].substring(0, 1)
                        } else {
                            "-"
                        }
                        dataModelList.add(ReportTextModel(modelLabel, model))
                    } else if (key == context.getString(R.string.productinfo_Actuator_sn)) {
                        val actuatorDetail = getActuatorDetail(gc)
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        // Joins the first 8 characters of the actuator details, "-", and the 8
                        // characters after its first "SN". The length test is on the product
                        // details, so an actuator string too short for these cuts throws and ends
                        // in the outer catch with "-".
                        val actuatorSn = if (productDetails.length > 8 && actuatorDetail.length > 1) {
                            actuatorDetail.substring(0, 8) + "-" +
                                    actuatorDetail.split("SN").toTypedArray()[1].substring(0, 8)
                        } else {
                            "-"
                        }
                        dataModelList.add(ReportTextModel(key, actuatorSn))
                    } else if (key == context.getString(R.string.productinfo_product_code_actuator) && value.uri == "Actuator_ProductionCode") {
                        // Four characters after the first "YW" in the actuator details, or "-"
                        // when there is no "YW" at all.
                        val actuatorDetail = getActuatorDetail(gc)
                        var actuatorCode = if (actuatorDetail.contains("YW")) {
                            actuatorDetail.split("YW").toTypedArray()[1].substring(0, 4)
                        } else {
                            "-"
                        }
                        if (actuatorCode == null && actuatorCode != "-") {
                            actuatorCode = "-"
                        }
                        dataModelList.add(ReportTextModel(key, actuatorCode))
                    } else if (key == context.getString(R.string.productinfo_Hardware_revision)) {
                        // Adds one hardware revision row under its own mapped label; see
                        // addHardwareRevision for how the text is cut.
                        addHardwareRevision(context, dataModelList, gc.currentMeasurements)
                    } else if (key == context.getString(R.string.productinfo_application_sw)) {
                        // An empty application software string gives "-".
                        val applicationSW = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_SW)
                        dataModelList.add(
                            ReportTextModel(key, if (applicationSW.stringValue.isNotEmpty()) applicationSW.stringValue else "-")
                        )
                    } else if (key == context.getString(R.string.productinfo_bluetooth_sw)) {
                        // A null or empty Bluetooth software string gives "-".
                        val bluetoothSW = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BLE_SW)
                        val bluetoothValue = bluetoothSW.stringValue
                        dataModelList.add(
                            ReportTextModel(key,
                                if (bluetoothValue != null && bluetoothValue.isNotEmpty()) bluetoothSW.stringValue else "-")
                        )
                    } else if (key == context.getString(R.string.productinfo_valve_sn)) {
                        // Valve product number and serial number are joined with "-". Only a null
                        // part gives "-"; two empty strings also show "-", since "" + "-" + "" is
                        // "-".
                        val valveProductNumber = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_PRODUCT_NUMBER)
                        val valveSerialNumber = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER)
                        val productNumber = valveProductNumber.stringValue
                        val serialNumber = valveSerialNumber.stringValue
                        dataModelList.add(
                            ReportTextModel(key,
                                if (productNumber != null && serialNumber != null) "$productNumber-$serialNumber" else "-")
                        )
                    }

                    /**
                     * Product Code Valve parsing from MIXIT_MANUAL_VALVE_SERIAL_NUMBER
                     */
                    else if (key == context.getString(R.string.wn_Production_code) && value.uri == "Valve_Production_Code") {
                        // First 4 characters of the valve serial number; a null or shorter string
                        // fails and the local catch gives "-". The row uses the valve product-code
                        // label, not the map key.
                        val valveSerialNumber: String? =
                            gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SERIAL_NUMBER).stringValue
                        val valveProdVar = try {
                            valveSerialNumber!!.substring(0, 4)
                        } catch (e: Exception) {
                            "-"
                        }
                        dataModelList.add(
                            ReportTextModel(
                                context.getString(R.string.productinfo_product_code_valve),
                                valveProdVar
                            )
                        )
                    } else if (key == context.getString(R.string.pressure_sensor_sn)) {
                        // Adds four sensor rows for the A and B ports; see addSensorTypeData for
                        // when their values are swapped.
                        addSensorTypeData(context, dataModelList, gc.currentMeasurements)
                    } else if (key == context.getString(R.string.helptitle_group_alarms_and_warnings)) {
                        // setAlarmWarningCell is called before any alarm text is read. The active
                        // alarm code row comes first, falling back to the no-active-alarm text,
                        // and is followed by one row per alarm log entry.
                        AlarmWarningUtils.setAlarmWarningCell(gc)
                        // The returned alarm code text is only tested for emptiness; when it has
                        // content it is shown as returned by getAlarmCodeText.
                        val alarmCodeName = GuiWidget.getAlarmCodeText(gc.currentMeasurements, context, LdmUris.ALARM_CODE, true, false)
                        if (alarmCodeName.isNotEmpty()) {
                            dataModelList.add(ReportTextModel(context.getString(R.string.wn_Alarm_code), alarmCodeName.toString()))
                        } else {
                            dataModelList.add(
                                ReportTextModel(context.getString(R.string.wn_Alarm_code),
                                    context.getString(R.string.alarm_noactivealarm))
                            )
                        }
                        // A null log list throws on the !!, and the outer catch then appends "-"
                        // under the section key after the alarm code row already added.
                        AlarmWarningUtils.getGEP40AlarmLogs(gc)!!.forEach {
                            val alarmText = StringBuilder()
                            // Each log entry reads: its description, then an "On: " line when an
                            // appear date exists, then "Off: " with the disappear date and no
                            // trailing newline.
                            alarmText.appendLine(it.second!!.description)
                            if (it.second!!.appearDate.isNotEmpty()) {
                                alarmText.appendLine("On: " + it.second!!.appearDate)
                            }
                            if (it.second!!.disappearDate.isNotEmpty()) {
                                alarmText.append("Off: " + it.second!!.disappearDate)
                            }
                            // The row label is the log entry's own type text, not the section key.
                            dataModelList.add(ReportTextModel(it.second!!.type, alarmText.toString()))
                        }

                        // Warning code row, with the warning code 000 text when no warning code
                        // text is returned.
                        val warnCodeName = GuiWidget.getAlarmCodeText(gc.currentMeasurements, context, LdmUris.WARNING_CODE, false, false)
                        if (warnCodeName.isNotEmpty()) {
                            dataModelList.add(ReportTextModel(context.getString(R.string.wn_Warning_code), warnCodeName.toString()))
                        } else {
                            dataModelList.add(
                                ReportTextModel(context.getString(R.string.wn_Warning_code),
                                    context.getString(R.string.warningcode_000))
                            )
                        }
                        // Warning log entries are formatted exactly like the alarm entries above.
                        AlarmWarningUtils.getGEP40WarningLogs(gc)!!.forEach {
                            val warningText = StringBuilder()
                            warningText.appendLine(it.second!!.description)
                            if (it.second!!.appearDate.isNotEmpty()) {
                                warningText.appendLine("On: " + it.second!!.appearDate)
                            }
                            if (it.second!!.disappearDate.isNotEmpty()) {
                                warningText.append("Off: " + it.second!!.disappearDate)
                            }
                            dataModelList.add(ReportTextModel(it.second!!.type, warningText.toString()))
                        }
                    } else if (value.uri == "/ProductAndProductionRelated/bar_code_week") {
                        // Production week and year rows; the year measure decides between a date
                        // and "-".
                        val productionWeek = gc.currentMeasurements.getMeasure(LdmUris.PRODUCTION_WEEK)
                        val productionYear = gc.currentMeasurements.getMeasure(LdmUris.PRODUCTION_YEAR)
                        val week = productionWeek.scaledValue.toInt()
                        if (productionYear.scaledValue.toInt() != 0) {
                            // The year value is added to 2000 and the week is appended unpadded:
                            // year 23 and week 5 read "2023-5". A year of 0 gives "-".
                            val year = (productionYear.scaledValue + 2000).toInt()
                            dataModelList.add(ReportTextModel(key, "$year-$week"))
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (key == context.getString(R.string.system_schematics) && value.uri.isEmpty()) {
                        // An empty URI marks this as an image row. The schematic drawable chosen
                        // by dashboardPIImagesID, from application type, hydraulic configuration
                        // and valve variant, is encoded by imageToBase64WithBackground.
                        val applicationType = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE)
                        val hydraulicConfig = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG)
                        // The null checks only decide whether the row exists; a failing lookup or
                        // decode throws into the outer catch, which adds a text row with "-".
                        if (applicationType != null && hydraulicConfig != null) {
                            dataModelList.add(
                                ReportTextBinaryModel(key,
                                    imageToBase64WithBackground(context,
                                        MixitPIImageSettingWidget.dashboardPIImagesID(context,
                                            applicationType.scaledValue.toInt(),
                                            hydraulicConfig.scaledValue.toInt(),
                                            Utils.getValveVariantType(gc), gc)))
                            )
                        }
                    } else if (key == context.getString(R.string.head_curve) && value.uri.isEmpty()) {
                        // Added only when the application area type is 0 and the heat-curve
                        // setpoint source is 1. The image text comes from
                        // ReportDataHolder.imageString, which must be filled before this runs; an
                        // empty string still adds a binary row, with "".
                        if (Utils.getApplicationAreaType(gc) == 0 && getSetPointSourceHeatCurve(gc) == 1) {
                            val reportDataHolder = ReportDataHolder.getInstance()
                            if (reportDataHolder.imageString.isNotEmpty()) {
                                dataModelList.add(ReportTextBinaryModel(key, reportDataHolder.imageString))
                            } else {
                                dataModelList.add(ReportTextBinaryModel(key, ""))
                            }
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/primary_flow_limit") {
                        // The heating and cooling limiters share one pattern: a limiter_mode bit
                        // decides whether the limit is shown, Bit0 for primary flow, Bit1 for
                        // return temperature, Bit2 for thermal power and Bit3 for differential
                        // temperature. A null mode measure gives "-".
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit0"))
                        if (limiterMode != null) {
                            // A mode value of 1 shows the limit; any other value shows the
                            // not-activated text.
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val flowLimit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/primary_flow_limit"))
                                // The flow limit is converted from the m3/s unit to the m3/h one
                                // and shown with 1 decimal.
                                val actualValue = UnitConversion.convertValue(
                                    R10KApplication.getInstance().resources.getString(R.string.unit_m3_s),
                                    R10KApplication.getInstance().resources.getString(R.string.unit_m3_h),
                                    flowLimit.displayMeasurement.scaledValue)
                                // The appended unit is the mapped display unit of the original
                                // measure, not a fixed m3/h string.
                                val unit = GuiWidget.mapUnitString(context, flowLimit.displayMeasurement.displayUnit())
                                dataModelList.add(ReportTextModel(key, DisplayMeasurement(unit, actualValue, 1).displayValue() + " " + unit))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_cooling_user_config_obj/primary_flow_limit") {
                        // Cooling counterpart of the primary flow limit, gated by the cooling
                        // config object's Bit0.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/limiter_mode/Bit0"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val flowLimit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/primary_flow_limit"))
                                val actualValue = UnitConversion.convertValue(
                                    R10KApplication.getInstance().resources.getString(R.string.unit_m3_s),
                                    R10KApplication.getInstance().resources.getString(R.string.unit_m3_h),
                                    flowLimit.displayMeasurement.scaledValue)
                                val unit = GuiWidget.mapUnitString(context, flowLimit.displayMeasurement.displayUnit())
                                dataModelList.add(ReportTextModel(key, DisplayMeasurement(unit, actualValue, 1).displayValue() + " " + unit))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/thermal_power_limit") {
                        // The thermal power limit is gated by Bit2 and shown as the measure's
                        // display value and mapped unit, with no conversion.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit2"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val powerLimit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/thermal_power_limit"))
                                dataModelList.add(ReportTextModel(key, powerLimit.displayMeasurement.displayValue() + " " +
                                        GuiWidget.mapUnitString(context, powerLimit.displayMeasurement.displayUnit())))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_cooling_user_config_obj/thermal_power_limit") {
                        // Cooling thermal power limit, gated by the cooling config object's Bit2.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/limiter_mode/Bit2"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val powerLimit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/thermal_power_limit"))
                                dataModelList.add(ReportTextModel(key, powerLimit.displayMeasurement.displayValue() + " " +
                                        GuiWidget.mapUnitString(context, powerLimit.displayMeasurement.displayUnit())))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/floor_max_temperature") {
                        // Two gates: if the under-floor measure isn't 1 no row is added at all.
                        // Otherwise the max-flow-temperature measure chooses between the value and
                        // the not-activated text.
                        if (getUnderFloorStatus(gc) == 1) {
                            if (getFloorHeatingStatus(gc) == 1) {
                                val measure = gc.currentMeasurements.getMeasure(value)
                                val displayValue = measure.displayMeasurement.displayValue()
                                val valueWithUnit = displayValue + " " + GuiWidget.mapUnitString(context, measure.displayMeasurement.displayUnit())
                                if (displayValue.isNotEmpty()) {
                                    dataModelList.add(ReportTextModel(key, valueWithUnit))
                                } else {
                                    dataModelList.add(ReportTextModel(key, "-"))
                                }
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        }
                    } else if (value.uri == "/lclcd/io_terminals_configuration_objs_2051/electrical_config") {
                        // Unlike the floor max temperature row, this row is still added, as "-",
                        // when there is no under-floor heating.
                        if (getUnderFloorStatus(gc) == 1) {
                            val displayValue = gc.currentMeasurements.getMeasure(value).displayMeasurement.displayValue()
                            if (displayValue.isNotEmpty()) {
                                // Only the exact display text "30" counts as normally open; any
                                // other non-empty text shows normally closed.
                                if (displayValue == "30") {
                                    dataModelList.add(ReportTextModel(key, gc.context.getString(R.string.ov_normallyOpen)))
                                } else {
                                    dataModelList.add(ReportTextModel(key, gc.context.getString(R.string.ov_normallyClose)))
                                }
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/coil_preheat_return_temp") {
                        // Needs the heating-coil status and then the coil enable measure to be 1;
                        // a status other than 1 adds no row.
                        if (getHeatingCoilStatus(gc) == 1) {
                            if (getHeatingCoilEnable(gc) == 1) {
                                val measure = gc.currentMeasurements.getMeasure(value)
                                val displayValue = measure.displayMeasurement.displayValue()
                                val valueWithUnit = displayValue + " " + GuiWidget.mapUnitString(context, measure.displayMeasurement.displayUnit())
                                if (displayValue.isNotEmpty()) {
                                    dataModelList.add(ReportTextModel(key, valueWithUnit))
                                } else {
                                    dataModelList.add(ReportTextModel(key, "-"))
                                }
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/frost_return_temp_limit" ||
                        value.uri == "/mixit/mixing_loop_control_user_config_obj/frost_air_temp_limit") {
                        // Shown for application area type 2 or when the heating-coil status is 1,
                        // for both the return and the air frost limits; the frost enable measure
                        // then chooses between the value and the not-activated text.
                        if (Utils.getApplicationAreaType(gc) == 2 || getHeatingCoilStatus(gc) == 1) {
                            if (getFrostEnable(gc) == 1) {
                                val measure = gc.currentMeasurements.getMeasure(value)
                                val displayValue = measure.displayMeasurement.displayValue()
                                val valueWithUnit = displayValue + " " + GuiWidget.mapUnitString(context, measure.displayMeasurement.displayUnit())
                                if (displayValue.isNotEmpty()) {
                                    dataModelList.add(ReportTextModel(key, valueWithUnit))
                                } else {
                                    dataModelList.add(ReportTextModel(key, "-"))
                                }
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_cooling_user_config_obj/frost_return_temp_limit") {
                        // No outer gate here, so whenever the reads succeed this row is added,
                        // either with the value or with the not-activated text.
                        if (getCoolingFrostEnable(gc) == 1) {
                            val measure = gc.currentMeasurements.getMeasure(value)
                            val displayValue = measure.displayMeasurement.displayValue()
                            val valueWithUnit = displayValue + " " + GuiWidget.mapUnitString(context, measure.displayMeasurement.displayUnit())
                            if (displayValue.isNotEmpty()) {
                                dataModelList.add(ReportTextModel(key, valueWithUnit))
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/differential_temperature_limit") {
                        // Differential temperature limit, gated by Bit3 of the heating limiter
                        // mode.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit3"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val limit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/differential_temperature_limit"))
                                dataModelList.add(ReportTextModel(key, limit.displayMeasurement.displayValue() + " " +
                                        GuiWidget.mapUnitString(context, limit.displayMeasurement.displayUnit())))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_cooling_user_config_obj/differential_temperature_limit") {
                        // Cooling differential temperature limit, gated by Bit3 of the cooling
                        // limiter mode.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/limiter_mode/Bit3"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val limit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/differential_temperature_limit"))
                                dataModelList.add(ReportTextModel(key, limit.displayMeasurement.displayValue() + " " +
                                        GuiWidget.mapUnitString(context, limit.displayMeasurement.displayUnit())))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/return_temperature_limit_heating") {
                        // Heating return temperature limit, gated by Bit1.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit1"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val limit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/return_temperature_limit_heating"))
                                dataModelList.add(ReportTextModel(key, limit.displayMeasurement.displayValue() + " " +
                                        GuiWidget.mapUnitString(context, limit.displayMeasurement.displayUnit())))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_cooling_user_config_obj/return_temperature_limit_cooling") {
                        // Cooling return temperature limit, gated by Bit1 of the cooling limiter
                        // mode.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/limiter_mode/Bit1"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val limit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/return_temperature_limit_cooling"))
                                dataModelList.add(ReportTextModel(key, limit.displayMeasurement.displayValue() + " " +
                                        GuiWidget.mapUnitString(context, limit.displayMeasurement.displayUnit())))
                            } else {
                                dataModelList.add(ReportTextModel(key, context.resources.getString(R.string.general_not_activated)))
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (value.uri == "/lclcd/io_terminals_configuration_objs_2049/electrical_config") {
                        // Only for application type 2. The sensor counts as configured when the
                        // 2049 enable measure is 1, the feedback sensor measure is 1540 and the
                        // electric config scaled value is non-zero; otherwise the not-configured
                        // text is shown. A configured sensor whose position is -1 adds no row.
                        if (gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE).scaledValue.toInt() == 2) {
                            val electricConfig = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049)
                            val electricConfigEnable = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049_ENABLE)
                            val feedbackSensor = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_FEEDBACK_SENSOR_MEASUREMENT)
                            if (electricConfigEnable.scaledValue.toInt() == 1 &&
                                feedbackSensor.scaledValue.toInt() == 1540 &&
                                electricConfig.scaledValue.toInt() != 0) {
                                // getFeedbackSensorSignalPosition is evaluated again for each test
                                // and each lookup, reading the same measure every time.
                                if (getFeedbackSensorSignalPosition(gc) != -1) {
                                    // Positions 2 to 4 show the air temperature sensor label with
                                    // the option in brackets, and positions 0 and 1 the option
                                    // alone; position 3 looks up the string key "ov.o0_20ma".
                                    if (getFeedbackSensorSignalPosition(gc) != 0 && getFeedbackSensorSignalPosition(gc) != 1) {
                                        dataModelList.add(ReportTextModel(key,
                                            context.resources.getString(R.string.air_temp_sensor) + " (" +
                                                    GuiWidget.mapStringKeyToString(context,
                                                        "ov." + FeedBackSensorOptions.values()[getFeedbackSensorSignalPosition(gc)].name) + ")"))
                                    } else {
                                        dataModelList.add(ReportTextModel(key,
                                            GuiWidget.mapStringKeyToString(context,
                                                "ov." + FeedBackSensorOptions.values()[getFeedbackSensorSignalPosition(gc)].name)))
                                    }
                                }
                            } else {
                                dataModelList.add(ReportTextModel(key, context.getString(R.string.lclcd_not_configured)))
                            }
                        }
                    } else if (value.uri == "/lclcd/io_terminals_configuration_objs_2049/min") {
                        // Same configuration test as the electrical_config row, but here a failed
                        // test adds no row. Positions 0 and 1 also add nothing.
                        if (gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE).scaledValue.toInt() == 2) {
                            val electricConfig = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049)
                            val electricConfigEnable = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049_ENABLE)
                            val feedbackSensor = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_FEEDBACK_SENSOR_MEASUREMENT)
                            if (electricConfigEnable.scaledValue.toInt() == 1 &&
                                feedbackSensor.scaledValue.toInt() == 1540 &&
                                electricConfig.scaledValue.toInt() != 0 &&
                                getFeedbackSensorSignalPosition(gc) != -1) {
                                val ext_min = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIN_2049)
                                val ext_max = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAX_2049)
                                val setpointText = context.resources.getString(R.string.ov_setpoint_value_text_report)
                                // The min and max raw values are listed on two lines, each
                                // followed by the setpoint text and a bracketed label: sensor min
                                // and max for position 2, 0 mA and 20 mA for position 3, 4 mA and
                                // 20 mA for position 4.
                                if (getFeedbackSensorSignalPosition(gc) == 2) {
                                    val minMax = ext_min.rawValue.toString() + " (" + setpointText + " " +
                                            context.resources.getString(R.string.sensor_min_value) + ")\n" +
                                            ext_max.rawValue.toString() + " (" + setpointText + " " +
                                            context.resources.getString(R.string.sensor_max_value) + ")"
                                    dataModelList.add(ReportTextModel(key, minMax))
                                } else if (getFeedbackSensorSignalPosition(gc) == 3) {
                                    val minMax = ext_min.rawValue.toString() + " (" + setpointText + " " +
                                            context.resources.getString(R.string.ov_0mA) + ")\n" +
                                            ext_max.rawValue.toString() + " (" + setpointText + " " +
                                            context.resources.getString(R.string.ov_20mA) + ")"
                                    dataModelList.add(ReportTextModel(key, minMax))
                                } else if (getFeedbackSensorSignalPosition(gc) == 4) {
                                    val minMax = ext_min.rawValue.toString() + " (" + setpointText + " " +
                                            context.resources.getString(R.string.ov_4mA) + ")\n" +
                                            ext_max.rawValue.toString() + " (" + setpointText + " " +
                                            context.resources.getString(R.string.ov_20mA) + ")"
                                    dataModelList.add(ReportTextModel(key, minMax))
                                }
                            }
                        }
                        /**
                         *  Product number is the first 8 characters of the product details
                         */
                    } else if (key == context.getString(R.string.report_productnumber) && value.uri == "/ProductAndProductionRelated/product_id_level_4") {
                        // First 8 characters of the product details when the string is longer than
                        // 8, else "-"; a null string also gives "-".
                        val prodcode =  gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS)
                        var productCode = "-"

                        if (prodcode.stringValue != null && prodcode.stringValue.length > 8)
                        {
                            productCode =  prodcode.stringValue.substring(0,8)
                        }
                        dataModelList.add(ReportTextModel(key,productCode ))
                    } else if (key == context.getString(R.string.wn_Application_type) || key == context.getString(
                            R.string.wn_Pump_control_mode
                        )
                    ) {
                        /**
                         * The display value is an option name, shown through its "ov." string
                         */
                        val measurement = gc.currentMeasurements.getMeasure(value)
                        // An empty display value gives "-" instead of looking up the bare "ov."
                        // key.
                        if (measurement.displayMeasurement.displayValue().isEmpty()) {
                            dataModelList.add(ReportTextModel(key, "-"))
                        } else {
                            val enumStr = GuiWidget.mapStringKeyToString(context, "ov." + measurement.displayMeasurement.displayValue())
                            dataModelList.add(ReportTextModel(key, enumStr))
                        }
                    } else if (key == context.getString(R.string.ov_setpoint_source)) {
                        // getSetPointSource applies the same "ov." lookup to the setpoint source
                        // display value.
                        val setPointValue = getSetPointSource(gc, context)
                        dataModelList.add(ReportTextModel(key, setPointValue))
                    } else if (key == context.getString(R.string.report_multi_pump_mode)) {
                        /**
                         * Multi-pump mode value added from `getMultiPumpModeValue`
                         */
                        val pumpModeVal = getMultiPumpModeValue(context)
                        dataModelList.add(ReportTextModel(key, pumpModeVal))

                    } else if (key == context.getString(R.string.wn_Hydraulic_configuration)) {
                        // Both configuration measures are read as raw values. h_config2 0 or 2
                        // gives the injection-circuit text and 1 the mixing-circuit text; h_config
                        // 0, 1 and 2 give the 2-way, 3-way mixing and 3-way injection valve texts.
                        // A value outside these leaves its part empty.
                        val h_config = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG).rawValue.toInt()
                        val h_config2 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG2).rawValue.toInt()

                        var h_config2_String = ""
                        var h_config_String = ""
                         when(h_config2){
                            0 ->{
                                h_config2_String = context.getString(R.string.ov_Injection_circuit)
                            }

                            1 ->{
                                h_config2_String = context.getString(R.string.ov_Mixing_circuit)
                            }

                            2 ->{
                                h_config2_String = context.getString(R.string.ov_Injection_circuit)
                            }
                        }

                         when(h_config){
                            0 ->{
                                h_config_String = context.getString(R.string.ov_2_way_valve)
                            }

                            1 ->{
                                h_config_String = context.getString(R.string.ov_3_way_mixing_valve)
                            }

                             2 ->{
                                 h_config_String = context.getString(R.string.ov_3_way_injection_valve)
                             }
                        }

                        // Circuit text first, then the localized "with" text, then the valve text,
                        // all separated by single spaces; raw 1 and 0 read as the mixing-circuit
                        // text, "with", then the 2-way valve text.
                        dataModelList.add(ReportTextModel(key, h_config2_String + " "+context.getString(R.string.report_with)+ " " + h_config_String))
                    } else if (key == context.getString(R.string.wn_outdoor_temp_sensor)) {
                        // Only added when the heat-curve setpoint source is 1.
                        // getOutDoorTempSensor returns 1, 0 or -1; values 1 to 5 select the 0-10 V
                        // sensor label and every other value the pt1000 label.
                        if (getSetPointSourceHeatCurve(gc) ==1 ) {
                            val ext_act_input_signal_operation = getOutDoorTempSensor(gc)

                            if (ext_act_input_signal_operation in 1..5) {
                                val sensor = GuiWidget.mapStringKeyToString(context, "ov.o0_10v_sensor")
                                dataModelList.add(ReportTextModel(key, sensor))
                            } else if (ext_act_input_signal_operation == 7) {
                                val sensor = GuiWidget.mapStringKeyToString(context, "ov.pt1000")
                                dataModelList.add(ReportTextModel(key, sensor))
                            } else {
                                val sensor = GuiWidget.mapStringKeyToString(context, "ov.pt1000")
                                dataModelList.add(ReportTextModel(key, sensor))
                            }
                        }
                    } else if (key == context.getString(R.string.eco_scheduling)) {
                        // Activated or deactivated, read from byte 4 of the scheduling main object
                        // as a boolean by getEcoScheduleStatus.
                        if (getEcoScheduleStatus(gc)) {
                            dataModelList.add(ReportTextModel(key, GuiWidget.mapStringKeyToString(
                                context,
                                "ov." + "activated"
                            )
                            ))
                        } else {
                            dataModelList.add(ReportTextModel(key, GuiWidget.mapStringKeyToString(
                                context,
                                "ov." + "deactivated"
                            )
                            ))
                        }

                    } else if (key == context.getString(R.string.wn_Monday)) {
                        // Each weekday reads its intervals from a byte offset six apart, Monday 0
                        // through Sunday 36, matching the six bytes getIntervals uses per
                        // interval. The row label gets the eco action in brackets.
                        val intervals = getIntervals(
                            gc, 0
                        )
                        // The row is added only when scheduling is on and at least one interval
                        // was printed; an empty interval text hides the day.
                        if (getEcoScheduleStatus(gc) && intervals.length > 0) {
                            dataModelList.add(ReportTextModel(key+" ("+ getEcoPeriodValue(gc, context)+")", intervals))
                        }

                    } else if (key == context.getString(R.string.wn_Tuesday)) {
                        val intervals = getIntervals(
                            gc, 6
                        )
                        if (getEcoScheduleStatus(gc) && intervals.length > 0) {
                            dataModelList.add(ReportTextModel(key+" ("+ getEcoPeriodValue(gc, context)+")", intervals))
                        }

                    } else if (key == context.getString(R.string.wn_Wednesday)) {
                        val intervals = getIntervals(
                            gc, 12
                        )
                        if (getEcoScheduleStatus(gc) && intervals.length > 0) {
                            dataModelList.add(ReportTextModel(key+" ("+ getEcoPeriodValue(gc, context)+")", intervals))
                        }

                    } else if (key == context.getString(R.string.wn_Thursday)) {
                        val intervals = getIntervals(
                            gc, 18
                        )
                        if (getEcoScheduleStatus(gc) && intervals.length > 0) {
                            dataModelList.add(ReportTextModel(key +" ("+ getEcoPeriodValue(gc, context)+")", intervals))
                        }

                    } else if (key == context.getString(R.string.wn_Friday)) {
                        val intervals = getIntervals(
                            gc, 24
                        )
                        if (getEcoScheduleStatus(gc) && intervals.length > 0) {
                            dataModelList.add(ReportTextModel(key +" ("+ getEcoPeriodValue(gc, context)+")", intervals))
                        }

                    } else if (key == context.getString(R.string.wn_Saturday)) {
                        val intervals = getIntervals(
                            gc, 30
                        )
                        if (getEcoScheduleStatus(gc) && intervals.length > 0) {
                            dataModelList.add(ReportTextModel(key+" ("+ getEcoPeriodValue(gc, context)+")", intervals))
                        }

                    } else if (key == context.getString(R.string.wn_Sunday)) {
                        val intervals = getIntervals(
                            gc, 36
                        )
                        if (getEcoScheduleStatus(gc) && intervals.length > 0) {
                            dataModelList.add(ReportTextModel(key +" ("+ getEcoPeriodValue(gc, context)+")", intervals))
                        }

                    } else if (key == context.getString(R.string.eco_scheduling_action)) {
                        // The eco action row appears only while eco scheduling is on.
                        if (getEcoScheduleStatus(gc)) {
                            val actionValue = getEcoPeriodValue(gc, context)
                            dataModelList.add(ReportTextModel(key,actionValue ))
                        }
                    } else if (key == context.getString(R.string.eco_warm_weather_shutdown)) {
                        // getWarmWeatherStatus gives the activated or deactivated text, or "" for
                        // any other value, and the row is added in every case.
                        val actionValue = getWarmWeatherStatus(gc, context)
                            dataModelList.add(ReportTextModel(key,actionValue ))
                    } else if (key == context.getString(R.string.outdoor_threshold_period)) {
                        // Built whenever the status text differs from the deactivated string,
                        // which includes the "" case.
                        if (getWarmWeatherStatus(gc, context) != context.getString(R.string.ov_deactivated)) {
                            val  averaging =   LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/temperature_threshold")
                            val  averaging_period =   LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/averaging_period")

                            // The threshold is truncated to Int, so 17.6 shows 17, and it is
                            // always labelled with the Celsius unit resource whatever the
                            // measure's own unit.
                            val threshold =  gc.currentMeasurements.getMeasure(averaging).scaledValue.toInt()
                            // The averaging period is an option value whose name is looked up as
                            // an "ov." string.
                            val period =  gc.currentMeasurements.getMeasure(averaging_period).getLdmOptionValue().name

                            val ecoPeriodVal = GuiWidget.mapStringKeyToString(context, "ov."+period)

                            val unit = context.resources.getString(R.string.unit_degree_celsius)
                            val unitName = GuiWidget.mapUnitString(context, unit)

                            // Reads "<threshold> <unit>  in avg. for  <period>", with the double
                            // spaces as written.
                            val finalVal = threshold.toString() + " " + unitName + "  in avg. for " + " " + ecoPeriodVal
                            dataModelList.add(ReportTextModel(key,finalVal ))
                        }

                    } else if (key == context.getString(R.string.helptitle_seg_pit_pump_opr_pct)) {
                        // The pump running status option name is looked up as an "ov." string;
                        // this row has no gate.
                        val  pump_off =   LdmUriImpl("/mixit/mixingloop_pump_interface_status_data_obj/pump_running_status")
                        val pumpSwitchedOffStr = GuiWidget.mapStringKeyToString(
                            context,
                            "ov." + gc.currentMeasurements.getMeasure(pump_off).getLdmOptionValue().name
                        )
                        dataModelList.add(ReportTextModel(key,pumpSwitchedOffStr ))
                    } else if ((value.uri) == "/lclcd/operation_history_controlbox_obj/operating_time") {
                        /**
                         * Operating time is read in seconds and shown in whole hours
                         */
                        try {
                            // Operating time comes from the unit's operating-hours measure; a
                            // display value that isn't an integer throws and is only logged, so no
                            // row is added.
                            val seconds = gc.currentMeasurements.getMeasure(
                                LdmUris.MIXIT_UNIT_OPERATING_HOURS
                            )

                            // Seconds become whole hours by integer division, so 7300 s shows "2".
                            val trimmedConvertedValue =
                                (Integer.parseInt(seconds.displayMeasurement.displayValue()) / 3600).toString()
                            if (trimmedConvertedValue.length > 0) {
                                dataModelList.add(ReportTextModel(key, trimmedConvertedValue))
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        } catch (e: Exception) {
                            val msg = e.message
                            Log.e(tagInfo, msg!!)
                        }
                    } else if (key == context.getString(R.string.scheduling_events)) {
                        // The count of calendar intervals is byte 1 of the main object. The total
                        // row comes first, then each enabled interval N adds its own row.
                        val numberOfEvents = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                            LdmUris.MIXIT_MAIN, 1, 0
                        )

                        // The total counts only enabled intervals, so it can be lower than the
                        // number of intervals looped over below.
                        val events = getTotalScheduledEvents(gc).toString()
                        dataModelList.add(ReportTextModel(key, events))

                        for (i in 1..numberOfEvents) {
                            val curve_intervals_uri = LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i)
                            // Interval layout: byte 0 is the enable flag, byte 1 the action code,
                            // a UINT32 start at offset 2 and a UINT32 end at offset 6.
                            val isEventEnabled = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                                curve_intervals_uri, 0, 0)
                            // A zero flag skips the interval with no row.
                            if (isEventEnabled != 0) {
                                val startTime = LCLCDClass10Data.getUINT32(gc.currentMeasurements,
                                    curve_intervals_uri, 2, 0)
                                val endTime = LCLCDClass10Data.getUINT32(gc.currentMeasurements,
                                    curve_intervals_uri, 6, 0)

                                val interval_action = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                                    curve_intervals_uri, 1,0)
                                // The UINT32 start and end are widened to Long before
                                // CalendarUtils formats them.
                                val startDate = CalendarUtils.getInstance()
                                    .convertStringToDateReport(startTime.toLong())
                                val endDate = CalendarUtils.getInstance()
                                    .convertStringToDateReport(endTime.toLong())

                                val schedulingEvents = ("Starts: $startDate\n" +
                                        "Ends: $endDate\n" + getSchedulingEventAction(gc, context, interval_action))

                                // Rows are numbered by interval index, not by count: if only
                                // intervals 1 and 3 are enabled, the labels end in 1 and 3.
                                dataModelList.add(ReportTextModel( context.getString(R.string.scheduled_events) + " " + i  , schedulingEvents))
                            }
                        }

                    } else if (key == context.getString(R.string.dhcp)) {

                        // DHCP status 0 and 1 map to disabled and enabled; any other value leaves
                        // the row value empty.
                        val bool = when(dhcpStatus(gc)){
                            0 -> {
                                context.resources.getString(R.string.ov_disabled)
                            }
                            1 -> {
                                context.resources.getString(R.string.ov_Enabled)
                            }
                            else -> ""
                        }
                        dataModelList.add(ReportTextModel(key, bool))
                    } else if (key == context.getString(R.string.wn_ip_address)) {

                        // Four octets are read separately and joined with dots by formValue; a
                        // missing octet measure shows 0.
                        val finalValue = formValue(
                            ipAddress0(gc),
                            ipAddress1(gc),
                            ipAddress2(gc),
                            ipAddress3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, finalValue))

                    } else if (key == context.getString(R.string.wn_subnet_mask)) {

                        // Subnet mask from its four octets, with the same dot joining and the same
                        // 0 for a missing octet.
                        val finalSubnetMask = formValue(
                            subnetMask0(gc),
                            subnetMask1(gc),
                            subnetMask2(gc),
                            subnetMask3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, finalSubnetMask))

                    } else if (key == context.getString(R.string.wn_gateway)) {

                        // Gateway from its four octets, joined the same way.
                        val gateWayValue = formValue(
                            gateWay0(gc),
                            gateWay1(gc),
                            gateWay2(gc),
                            gateWay3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, gateWayValue))

                    } else if (key == context.getString(R.string.primary_dns)) {

                        // Primary DNS from its four octets, joined the same way.
                        val primaryDNSValue = formValue(
                            primaryDNS0(gc),
                            primaryDNS1(gc),
                            primaryDNS2(gc),
                            primaryDNS3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, primaryDNSValue))

                    } else if (key == context.getString(R.string.secondary_dns)) {

                        // Secondary DNS from its four octets, joined the same way.
                        val secondaryDNSValue = formValue(
                            secondaryDNS0(gc),
                            secondaryDNS1(gc),
                            secondaryDNS2(gc),
                            secondaryDNS3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, secondaryDNSValue))

                    } else if (key == context.getString(R.string.connectivity_ethernet)) {

                        // Six octets shown as upper-case two-digit hex joined by colons; octets 0,
                        // 26 and 255 appear as 00, 1A and FF.
                        val macAddress = macAddress0(gc) + ":" +
                                macAddress1(gc) + ":" +
                                macAddress2(gc) + ":" +
                                macAddress3(gc) + ":" +
                                macAddress4(gc) + ":" +
                                macAddress5(gc)

                        dataModelList.add(ReportTextModel(key, macAddress))

                    } else if (key == context.getString(R.string.connectivity_glow_pan)) {

                        // The high and low words each give four hex pairs, so the row shows eight
                        // colon-separated pairs.
                        val glowPanValue = glowPanAddress(
                            gc.currentMeasurements.getMeasure(LdmUris.MIXIT_GLOWPAN_ADDRESS_HI)

                        ) + ":" + glowPanAddress(
                            gc.currentMeasurements.getMeasure(LdmUris.MIXIT_GLOWPAN_ADDRESS_LO)
                        )
                        dataModelList.add(ReportTextModel(key, glowPanValue))

                    } else if (key == context.getString(R.string.wn_Valve_capacity)) {

                        /**
                         * Valve capacity is only shown for the 2-way valve configuration
                         */
                        val  isTwoWay =   LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/hydraulic_configuration/2_WAY")
                        // The 2_WAY flag, truncated to Int, must be 1; any other value adds no
                        // row.
                        val twoWay = gc.currentMeasurements.getMeasure(isTwoWay).scaledValue.toInt()

                        if (twoWay == 1) {
                            val measure = gc.currentMeasurements.getMeasure(value)

                            val displayValue = measure.displayMeasurement.displayValue()
                            val trimmedConvertedValue = displayValue +
                                    " " + GuiWidget.mapUnitString(
                                context,
                                measure.displayMeasurement.displayUnit()
                            )

                            if (displayValue.length > 0) {
                                dataModelList.add(ReportTextModel(key, trimmedConvertedValue))
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        }

                    } else if (key ==  context.getString(R.string.wn_Wiring)) {

                        // Three fixed rows that map terminal labels to the letters A, Y and B;
                        // nothing here is read from the device.
                        val terminal1 = GuiWidget.mapStringKeyToString(context, "terminal1")
                        dataModelList.add(ReportTextModel(terminal1, "A"))
                        val terminal2 = GuiWidget.mapStringKeyToString(context, "terminal2")
                        dataModelList.add(ReportTextModel(terminal2, "Y"))
                        val terminal3 = GuiWidget.mapStringKeyToString(context, "terminal3")
                        dataModelList.add(ReportTextModel(terminal3, "B"))

                    } else if (key == context.getString(R.string.wn_foreign_settings)) {

                        // getForeignDeviceSettingsEnableMode is read twice: once for the activated
                        // or deactivated row, and again to decide whether the IP, UDP port and
                        // re-register time rows follow.
                        if (PortNumberHandler.getInstance().getForeignDeviceSettingsEnableMode(gc.currentMeasurements)) {
                            dataModelList.add(
                                ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.foreign_settings"),
                                GuiWidget.mapStringKeyToString(context, "ov.Activated"))
                        )
                        } else {
                            dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.foreign_settings"),
                                GuiWidget.mapStringKeyToString(context, "ov.Deactivated"))
                            )
                        }

                        /**
                         * Details of the `Foreign device settings`, only when they are enabled
                         */
                        if (PortNumberHandler.getInstance().getForeignDeviceSettingsEnableMode(gc.currentMeasurements)) {

                            /**
                             * Ip address for `Foreign device settings`
                             */
                            dataModelList.add(
                                ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.ip_address"),
                                getIPForeignFieldBus(gc))
                            )

                            /**
                             * UDP port number for `Foreign device settings`
                             */
                            dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.udp_port_no"),
                                foreignUDPPort(gc))
                            )

                            /**
                             * Re-register time for `Foreign device settings`
                             */
                            dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.re_register_time"),
                                portForeignRegisterNumber(gc))
                            )
                        }

                    } else if (key == context.getString(R.string.helptitle_fieldbus))  {

                        /**
                         * The full bus settings are listed only when the setpoint source raw value is 2
                         */
                        val config = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE)

                        if (config.rawValue.toInt() == 2) {

                           // Both values are used only as array indexes below, while
                           // getConfigValue picks the branch. They differ for raw protocol 3
                           // (config 3, bus index 2) and for Modbus TCP (config 2, bus index 3),
                           // so each bus label comes from the bus index.
                           val selectedBus =  getSelectedItemPosition(gc)
                            val signalPosition = getSignalPosition(gc)

                            // Configuration 0, raw protocol 0: bus, device id and baud rate.
                            if (getConfigValue(gc) == 0) {
                                dataModelList.add(
                                    ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_bus"),
                                    GuiWidget.mapOptionValueToString(context, SetPointBusConnectionSummaryUI.Options1.values()[selectedBus].name))
                                )

                                /**
                                 * Added `Device id` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_device_id"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_GENIBUS_DEVICE_ID).stringValue)
                                )

                                /**
                                 * Added `Baudrate` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_baudrate"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BAUDRATE).stringValue)
                                )
                            } else if (getConfigValue(gc) == 1) {
                                // Configuration 1: bus, baud rate, parity, stop bits and the
                                // Modbus unit id as address. A signalPosition of -1 makes the
                                // parity index throw after the bus and baud rate rows, and the
                                // outer catch then adds "-" under the fieldbus key.
                                dataModelList.add(
                                    ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_bus"),
                                    GuiWidget.mapOptionValueToString(context, SetPointBusConnectionSummaryUI.Options1.values()[selectedBus].name))
                                )

                                /**
                                 * Added `Baudrate` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_baudrate"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BAUDRATE).stringValue))

                                /**
                                 * Added `Parity` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_parity"),
                                    GuiWidget.mapOptionValueToString(context, SetPointBusConnectionSummaryUI.Options2.values()[signalPosition].name))
                                )


                                // The parity option's name is compared with "no_parity", whatever the
                                // language. A match gives 2 stop bits and any other parity gives 1 stop bit.
                                if (SetPointBusConnectionSummaryUI.Options2.values()[signalPosition].name == "no_parity") {
                                    /**
                                     * Added `Stopbits` as `2_stop_bits` for `Setpoint summary`
                                     */
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_stopbits"),
                                        GuiWidget.mapStringKeyToString(context, "ov.2_stop_bits"))
                                    )
                                } else {

                                    /**
                                     * Added `Stopbits` as `1_stop_bits` for `Setpoint summary`
                                     */
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_stopbits"),
                                        GuiWidget.mapStringKeyToString(context, "ov.1_stop_bits"))
                                    )
                                }

                                /**
                                 * Added `Address` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_address"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MODBUS_UNITID).scaledValue.toInt().toString())

                                )

                            } else if (getConfigValue(gc) == 2) {
                                // Configuration 2, an enabled Modbus TCP port: bus, TCP port, IP
                                // address, subnet mask, gateway and DHCP.
                                dataModelList.add(
                                    ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_bus"),
                                    GuiWidget.mapOptionValueToString(context, SetPointBusConnectionSummaryUI.Options1.values()[selectedBus].name))
                                )

                                /**
                                 * Added `Port number` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.tcp_port_no"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MODBUS_TCP_PORT).scaledValue.toInt().toString())
                                )

                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.ip_address"),
                                    getIPFieldBus(gc))
                                )

                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.subnet_mask"),
                                    getSubnetMaskFieldBus(gc))
                                )

                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.gateway"),
                                    gateWayFieldBus(gc))
                                )

                                /**
                                 * DHCP state
                                 */
                                if (dhcpFieldBus(gc) == "1") {
                                    // DHCP reads activated only for the display text "1"; any
                                    // other text, including the "0" returned for a missing
                                    // measure, reads deactivated.
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "dhcp"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Activated"))
                                    )
                                } else {
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "dhcp"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Deactivated"))
                                    )
                                }

                            } else if (getConfigValue(gc) == 3) {
                                // Configuration 3, raw protocol 3 with no IP port enabled: bus,
                                // baud rate, MAC address, max master, custom-instance flag and
                                // device object instance.
                                dataModelList.add(
                                    ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_bus"),
                                    GuiWidget.mapOptionValueToString(context, SetPointBusConnectionSummaryUI.Options1.values()[selectedBus].name))
                                )

                                /**
                                 * Added `Baudrate` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_baudrate"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BAUDRATE).stringValue)
                                )

                                /**
                                 * Added `Address` as `Bacnet settings`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_address"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_MAC_ADDRESS).scaledValue.toInt().toString())
                                )

                                /**
                                 * Added `Maxmaster` as `Bacnet settings`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_maxmaster"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_MAX_MASTER).scaledValue.toInt().toString())
                                )


                                /**
                                 * Custom device obj instance for `Bacnet settings`
                                 */
                                if (portCustomDeviceObjectInstance(gc) == "1") {
                                    // "1" from portCustomDeviceObjectInstance reads activated;
                                    // anything else, including "0" for a missing measure, reads
                                    // deactivated.
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.custom_device_obj_instance"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Activated"))
                                    )
                                } else {
                                    dataModelList.add(
                                        ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.custom_device_obj_instance"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Deactivated"))
                                    )
                                }

                                /**
                                 * Bacnet instance value for `Bacnet settings`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.device_obj_instance"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE).scaledValue.toInt().toString()))
                            } else if (getConfigValue(gc) == 4) {
                                // Configuration 4, BACnet IP enabled and Modbus TCP not.
                                dataModelList.add(
                                    ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_bus"),
                                    GuiWidget.mapOptionValueToString(context, SetPointBusConnectionSummaryUI.Options1.values()[selectedBus].name))
                                )

                                /**
                                 * Ip address for `Bacnet settings`
                                 */
                                dataModelList.add(
                                    ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.ip_address"),
                                    getIPFieldBus(gc))
                                )

                                /**
                                 * Subnet mask, gateway and dns server are shown only without DHCP
                                 */
                                if (dhcpFieldBus(gc) == "0") {

                                    // Subnet mask, gateway and DNS are added only when DHCP reads
                                    // "0"; an empty DHCP text hides them and still shows
                                    // deactivated below.
                                    dataModelList.add(
                                        ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.subnet_mask"),
                                        getSubnetMaskFieldBus(gc))
                                    )

                                    /**
                                     * Gateway for `Bacnet settings`
                                     */
                                    dataModelList.add(
                                        ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.gateway"),
                                        gateWayFieldBus(gc))
                                    )

                                    /**
                                     * Dns server for `Bacnet settings`
                                     */
                                    dataModelList.add(
                                        ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.dns_server"),
                                        dnsServerFieldBus(gc))
                                    )
                                }

                                /**
                                 * DHCP state for `Bacnet settings`
                                 */
                                if (dhcpFieldBus(gc) == "1") {
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "dhcp"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Activated"))
                                    )
                                } else {
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "dhcp"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Deactivated"))
                                    )
                                }

                                /**
                                 * UDP port number for `Bacnet settings`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.udp_port_no"),
                                    foreignUDPPortNumber(gc))
                                )

                                /**
                                 * Device name for `Bacnet settings`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.device_name"),
                                    deviceName(gc))
                                )

                                /**
                                 * Device location for `Bacnet settings`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.device_location"),
                                    deviceLocation(gc))
                                )

                                /**
                                 * Custom device obj instance for `Bacnet settings`
                                 */
                                if (portCustomDeviceObjectInstance(gc) == "1") {
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.custom_device_obj_instance"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Activated"))
                                    )
                                } else {
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.custom_device_obj_instance"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Deactivated"))
                                    )
                                }

                                /**
                                 * Bacnet instance value for `Bacnet settings`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.device_obj_instance"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_VALUE).scaledValue.toInt().toString())
                                )
                            }
                        } else {

                            /**
                             * With another setpoint source only configuration 0 is listed, with the first bus option
                             */
                            if (getConfigValue(gc) == 0) {
                                // Device id and baud rate follow, as in configuration 0 of the
                                // bus-source branch.
                                dataModelList.add(
                                    ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_bus"),
                                    GuiWidget.mapOptionValueToString(
                                        context,
                                           SetPointBusConnectionSummaryUI.Options1.values()[0].name
                                    ))
                                )
                                /**
                                 * Added `Device id` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_device_id"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_GENIBUS_DEVICE_ID).stringValue
                                ))

                                /**
                                 * Added `Baudrate` as `Setpoint summary`
                                 */
                                dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "wn.summary_baudrate"),
                                    gc.currentMeasurements.getMeasure(LdmUris.MIXIT_BAUDRATE).stringValue))


                            }
                        }
                    } else if (value.uri.isEmpty()) {
                        // An entry with an empty URI and no matching label gets "-"; label-driven
                        // entries with empty URIs are matched earlier.
                        dataModelList.add(ReportTextModel(key, "-"))
                    } else {
                        // Any other URI shows its display value, a space and the mapped unit; an
                        // empty display value gives "-".
                        val measurement = gc.currentMeasurements.getMeasure(value)
                        val displayValue = measurement.displayMeasurement.displayValue()
                        val trimmedConvertedValue = displayValue +
                                " " + GuiWidget.mapUnitString(
                            context,
                            measurement.displayMeasurement.displayUnit()
                        )
                        if (displayValue.isNotEmpty()) {
                            dataModelList.add(ReportTextModel(key, trimmedConvertedValue))
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    }
                }
            } catch (e: Exception) {

                // Any exception from a branch lands here; rows that branch already added stay,
                // followed by this "-" row under the map key.
                dataModelList.add(ReportTextModel(key, "-"))
            }
        }

        return dataModelList
    }



    /**
     * Weighted average: the measure's display value, parsed as Double, divided by the volume's
     * scaled value and rounded to a whole number, with the Celsius or Fahrenheit label appended.
     * NaN on either side gives "-". A display value that doesn't parse, or a null volume, is
     * logged under "Error" and no row is added.
     */
    private fun setAverageVolumeValue(
        m: LdmMeasure,
        volumeMeasure: LdmMeasure?, dataList: ArrayList<RecyclerViewItems>,
        key: String
    ) {
        val displayMeasurement: DisplayMeasurement = m.displayMeasurement
        try {
            if (!displayMeasurement.scaledValue.isNaN() && !volumeMeasure!!.getScaledValue()
                    .isNaN()
            ) {
                val ispNaN: Boolean
                // Despite its name, ispNaN is true whenever the display value is non-empty; only
                // an empty display value leads to "-" below.
                ispNaN = displayMeasurement.displayValue().length > 0 || !displayMeasurement
                    .displayValue().equals("", ignoreCase = true)
                val unit: String
                // The Celsius label is chosen case-insensitively on the short unit "oC"; every
                // other unit gets the Fahrenheit label.
                if (displayMeasurement.getShortUnitOrNull().equals("oC", ignoreCase = true)) {
                    unit = R10KApplication.getInstance().getResources()
                        .getString(R.string.ov_oC)
                } else {
                    unit = R10KApplication.getInstance().getResources()
                        .getString(R.string.ov_oF)
                }
                // The zero test uses the parsed display value and the scaled volume, so a display
                // of "0.0" or a zero volume gives "0" plus the label without dividing.
                val value: String?
                if (displayMeasurement.displayValue().toDouble() != 0.0 && displayMeasurement
                        .displayValue().toDouble() != -0.0 && volumeMeasure.getScaledValue() != 0.0 && volumeMeasure
                        .getScaledValue() != -0.0
                ) {
                    if (ispNaN) {
                        // Math.round on the Double quotient gives a Long printed without decimals:
                        // 5000 / 100 gives 50, and 5050 / 100 rounds 50.5 up to 51.
                        value = Math.round(
                            (displayMeasurement.displayValue()
                                .toDouble()) / volumeMeasure.getScaledValue()
                        )
                            .toString() + unit
                    } else {
                        value = "-"
                    }
                } else {
                    value = "0" + unit
                }
                dataList.add(ReportTextModel(key, value))
            } else {
                dataList.add(ReportTextModel(key, "-"))
            }
        } catch (e: Exception) {
            val message: String? = e.message
            if (message != null) Log.e("Error", message)
        }
    }

    /**
     * Byte 4 of the scheduling main object, read as a boolean; getDataList checks it before every
     * weekday row and the eco action row.
     */
    private fun getEcoScheduleStatus(gc: GuiContext) =
        LCLCDClass10Data.getUINT8Boolean(
            gc.currentMeasurements, LdmUris.GEP40_SCHEDULING_MAIN, 4, 0
        )

    private fun formValue(
        productCode1: String, productCode2: String,
        productCode3: String, productCode4: String
    ) =
        "$productCode1.$productCode2.$productCode3.$productCode4"

    /**
     * Warm weather mode scaled value 1 gives the activated text, 0 the deactivated text, and any
     * other value "".
     */
    private fun getWarmWeatherStatus(gc: GuiContext, context: Context): String {
        val m: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_WARM_WEATHER_MODE)
        val enabeld: Int = m.getScaledValue().toInt()
        val value: String
        value = when (enabeld) {
            1 -> context.getResources().getString(R.string.ov_activated)
            0 -> context.getResources().getString(R.string.ov_deactivated)
            else -> ""
        }
        return value
    }

    private fun getEcoPeriodValue(gc: GuiContext, context: Context): String {
        // Mode 0 gives the setback text followed by the mapped setpoint option; any other mode
        // gives the off text. The setpoint option is looked up in both cases.
        val operatingMode: LdmMeasure? = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_OPERATION_MODE)
        val setpoint: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT)
        val setupoint: String = GuiWidget.mapStringKeyToString(
            context,
            "ov." + setpoint.getLdmOptionValue().name
        )
        // A null operating mode measure counts as mode 0.
        val modeScaled = operatingMode?.getScaledValue()?.toInt() ?: 0

        val value: String =
            if (modeScaled == 0) {
                context.getResources().getString(R.string.wn_Tempature_setback) + " " + setupoint
            } else {
                context.getResources().getString(R.string.ecoschedule_mixit_off)
            }
        return value
    }

    private fun getSchedulingEventAction(
        gc: GuiContext, context: Context,
        scheduleEvent: Int
    ): String {
        // Action codes: 1 is off, 2 normal with the setpoint option, 3 setback with the setpoint
        // option; any other code leaves "Action: " with nothing after it.
        val setpoint: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT)
        val setupoint: String = GuiWidget.mapStringKeyToString(
            context,
            "ov." + setpoint.getLdmOptionValue().name
        )
        val scheduleValue: String
        scheduleValue = when (scheduleEvent) {
            1 -> context.getResources().getString(R.string.ecoschedule_mixit_off)
            2 -> context.getResources().getString(R.string.ov_Normal) + " " + setupoint
            3 -> context.getResources().getString(R.string.temperature_setback) + " " + setupoint
            else -> ""
        }
        return "Action: $scheduleValue"
    }

    private fun getIntervals(gc: GuiContext, startingIntervalIndex: Int): String {
        // Builds one line per printed interval, taking each schedule URI from ScheduleHelper in
        // order. Each interval uses bytes +0, +2, +3, +4 and +5 from startingIntervalIndex; +1 is
        // not read. For Wednesday, offset 12, these are bytes 12, 14, 15, 16 and 17.
        val scheduleHelper = ScheduleHelper(gc)
        val scheduleUris: List<LdmUri?> = scheduleHelper.getScheduleIntervalsMixit()
        val intervalBuilder = StringBuilder()
        var isEndTimeSame: Boolean
        for (i in scheduleUris.indices) {
            // dayAndEvent is byte +0 of the interval; when it is 1 the interval is printed even if
            // it ends at 0 or where it starts.
            val dayAndEvent: Int = LCLCDClass10Data.getUINT8(
                gc.currentMeasurements, scheduleUris[i], startingIntervalIndex, 0
            )
            val minute: Int = LCLCDClass10Data.getUINT8(
                gc.currentMeasurements, scheduleUris[i], (startingIntervalIndex + 2), 0
            )
            val fractionMinute: Int = LCLCDClass10Data.getUINT8(
                gc.currentMeasurements, scheduleUris[i], (startingIntervalIndex + 3), 0
            )
            val endMinute: Int = LCLCDClass10Data.getUINT8(
                gc.currentMeasurements, scheduleUris[i], (startingIntervalIndex + 4), 0
            )
            val endFractionMinute: Int = LCLCDClass10Data.getUINT8(
                gc.currentMeasurements, scheduleUris[i], (startingIntervalIndex + 5), 0
            )
            // These doubles are used only to compare start and end. They and the displayed text
            // pad the minute through minConvert.
            val startTime = (minute.toString() + "." + scheduleHelper.minConvert(fractionMinute)).toDouble()
            val endTime = (endMinute.toString() + "." + scheduleHelper.minConvert(endFractionMinute)).toDouble()
            // Intervals without an end time or of zero length are skipped unless the first byte is 1
            isEndTimeSame = if (dayAndEvent == 1) false else endTime == 0.0 || startTime == endTime
            if (isEndTimeSame) {
                continue
            }
            intervalBuilder.append(
                minute.toString() + "." + scheduleHelper.minConvert(fractionMinute) + " - " +
                        endMinute.toString() + "." + scheduleHelper.minConvert(
                    endFractionMinute
                )
            )
            // Every printed interval ends with a newline, so a non-empty result has a trailing
            // one.
            intervalBuilder.appendLine()
        }
        return intervalBuilder.toString()
    }

    /**
     * Returns an empty object unless ReportDataHolder has a report title. With a title it holds
     * the report header text, the product image as Base64 PNG, and a data array of title, current
     * date and time, author, report id and report language, in that order.
     */
    @Throws(JSONException::class)
    fun getHeaderJson(context: Context): JSONObject {
        val headerJSON = JSONObject()
        val instance = ReportDataHolder.getInstance()
        if (instance.reportTitle != null) {
            headerJSON.put("reportTitle", context.getString(R.string.report_header_mixit))
            headerJSON.put(
                "productImage",
                imageToBase64(context, R.drawable.mixit_report_product_img)
            )
            val jsonArray = JSONArray()
            val reportTitle = context.getString(R.string.report_title)
            jsonArray.put(getTextJsonObject(reportTitle, instance.reportTitle))
            val date = context.getString(R.string.ro_systeminfo_date)
            jsonArray.put(
                getTextJsonObject(
                    date,
                    CalendarUtils.getInstance()
                        .getCurrentDateTime(Calendar.getInstance().getTimeInMillis())
                )
            )
            val author = context.getString(R.string.report_author)
            jsonArray.put(getTextJsonObject(author, instance.reportAuthor))
            // User level 1000 or higher also shows the service report id.
            if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                val idDisplayText = context.getString(R.string.general_report_id)
                jsonArray.put(getTextJsonObject(idDisplayText, instance.reportServiceReportID))
            }
            val textReportLangage = context.getString(R.string.report_language)
            jsonArray.put(
                getTextJsonObject(
                    textReportLangage,
                    Utils.getInstance().getLanguage(context)
                )
            )
            headerJSON.put("data", jsonArray)
        }
        return headerJSON
    }

    /**
     * DeviceModel fills a "SetupInfo" object, and five of its fields become rows; without
     * "SetupInfo" the returned array is empty.
     */
    @Throws(JSONException::class)
    fun getSetupInfoJson(gc: GuiContext, context: Context): JSONArray {
        val setupInfo = JSONObject()
        val jsonArray = JSONArray()
        DeviceModel().addCurrentProductInformation(gc, context, setupInfo)

        if (setupInfo.has("SetupInfo")) {
            val appInfo = setupInfo.getJSONObject("SetupInfo")
            val appVersion = context.getString(R.string.general_app_version)
            // "App version" is read with getString, so its absence throws JSONException to the
            // caller; the other four use optString and show "" when missing.
            jsonArray.put(getTextJsonObject(appVersion, appInfo.getString("App version")))
            val device = context.getString(R.string.general_device)
            jsonArray.put(getTextJsonObject(device, appInfo.optString("Device type")))
            val phone_os_version = context.getString(R.string.general_phone_os_version)
            jsonArray.put(getTextJsonObject(phone_os_version, appInfo.optString("Device OS")))
            val adapterType = context.getString(R.string.general_MI_unit)
            jsonArray.put(getTextJsonObject(adapterType, appInfo.optString("Dongle type")))
            val demo_mode = context.getString(R.string.connect_demomode)
            jsonArray.put(getTextJsonObject(demo_mode, appInfo.optString("Demo mode")))
        }
        return jsonArray
    }

    /**
     * Adds product type, product number, serial number and the production code, in that order,
     * from the pump info map.
     */
    @Throws(JSONException::class)
    private fun addClass9Datas(
        gc: GuiContext, context: Context,
        parameterList: JSONArray,
        routingInfo: Map<String, String>?
    ) {
        // Called first, before any row is read, and even when the map turns out to be null.
        gc.setDisableEntireGui(false)
        val productType = context.getString(R.string.report_product_type)
        addClass9Value(
            parameterList,
            productType,
            "productinfo.product_type_pump_details",
            routingInfo!!
        )
        val productNumber = context.getString(R.string.report_productnumber)
        addClass9Value(
            parameterList,
            productNumber,
            "productinfo.product_number_pump_details",
            routingInfo
        )
        val serialNumber = context.getString(R.string.report_serialnumber)
        addClass9Value(parameterList, serialNumber, "productinfo.serial_no", routingInfo)
        getProductionCodeValue(
            routingInfo, "productinfo.production_code_year",
            "productinfo.production_code_week", context, parameterList
        )
    }

    /**
     * The label comes from mapping the key. The value is the four configuration-code parts joined
     * with no separator, so "12", "34", "56" and "78" give "12345678"; a missing part, or any part
     * equal to "-", gives "-".
     */
    @Throws(JSONException::class)
    fun getGscFileNumber(
        routingInfo: Map<String, String>,
        key: String,
        context: Context,
        jsonArray: JSONArray
    ) {
        val routing = GuiWidget.mapStringKeyToString(
            context,
            key
        )
        // All four configuration-code keys must be present for the parts to be read.
        if (routingInfo.containsKey("productinfo.configuration_code_1") &&
            routingInfo.containsKey("productinfo.configuration_code_2") &&
            routingInfo.containsKey("productinfo.configuration_code_3") &&
            routingInfo.containsKey("productinfo.configuration_code_4")
        ) {
            val routing_1 = routingInfo["productinfo.configuration_code_1"]!!
            val routing_2 = routingInfo["productinfo.configuration_code_2"]!!
            val routing_3 = routingInfo["productinfo.configuration_code_3"]!!
            val routing_4 = routingInfo["productinfo.configuration_code_4"]!!
            if (routing_1 != "-" && routing_2 != "-" && routing_3 != "-" && routing_4 != "-") {
                jsonArray.put(
                    getTextJsonObject(
                        routing,
                        routing_1 + routing_2 + routing_3 + routing_4
                    )
                )
            } else {
                jsonArray.put(getTextJsonObject(routing, "-"))
            }
        } else {
            jsonArray.put(getTextJsonObject(routing, "-"))
        }
    }

    /**
     * Takes the pre-formatted operating hour value from the map; a missing key, a "-" value or any
     * exception, such as a null map, all give "-".
     */
    @Throws(JSONException::class)
    private fun getOperatingHours(
        routingInfo: Map<String, String>?,
        tranlationStr: String, context: Context,
        parameterList: JSONArray
    ) {
        try {
            if (routingInfo!!.containsKey("productinfo.operating_hour_1")) {
                val operatingHour = routingInfo["productinfo.operating_hour_1"]!!
                if (operatingHour != "-") {
                    parameterList.put(getTextJsonObject(tranlationStr, operatingHour))
                } else {
                    parameterList.put(getTextJsonObject(tranlationStr, "-"))
                }
            } else {
                parameterList.put(getTextJsonObject(tranlationStr, "-"))
            }
        } catch (e: Exception) {
            parameterList.put(getTextJsonObject(tranlationStr, "-"))
        }
    }

    /**
     * Builds a four-character year-week code: the third and fourth characters of the year and the
     * week padded to two digits, so "2023" and "5" give "2305", and a week of "-" gives "2300". A
     * missing or "-" year gives "-"; a missing week key or a year shorter than 4 characters throws
     * and is caught as "-".
     */
    @Throws(JSONException::class)
    private fun getProductionCodeValue(
        routingInfo: Map<String, String>,
        productionCodeYear: String, productionWeek: String, context: Context,
        parametersList: JSONArray
    ) {
        val productCodeText = GuiWidget.mapStringKeyToString(
            context,
            "productinfo.product_code_installation"
        )
        try {
            if (routingInfo.containsKey(productionCodeYear) && routingInfo.get(productionCodeYear) != "-") {
                val productionCodeYearVal =
                    routingInfo.get(productionCodeYear)!!
                val productionCodeWeekVal =
                    routingInfo.get(productionWeek)!!
                if (productionCodeYearVal != "-") {
                    val productionYear: String =
                        productionCodeYearVal.substring(2, 4)
                    if (productionCodeWeekVal != "-") {
                        // padStart pads to two characters only: "5" gives "05" and "12" stays as
                        // it is.
                        val weekFormat: String = productionCodeWeekVal.padStart(2, '0')
                        parametersList.put(
                            getTextJsonObject(
                                productCodeText, productionYear +
                                        weekFormat
                            )
                        )
                    } else {
                        parametersList.put(getTextJsonObject(productCodeText, productionYear + "00"))
                    }
                } else {
                    parametersList.put(getTextJsonObject(productCodeText, "-"))
                }
            } else {
                parametersList.put(getTextJsonObject(productCodeText, "-"))
            }
        } catch (e: Exception) {
            parametersList.put(getTextJsonObject(productCodeText, "-"))
        }
    }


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
    fun getPumpDetails(
        gc: GuiContext,
        context: Context,
        pumpInfoData: Map<String, String>?,
        isMultiPumpDetail: Boolean
    ): JSONArray {
        // Pump detail rows: class 9 product data first, where failures are only logged, then
        // operating hours. The common detail rows from getCommonDetailInfo follow for a single
        // unit, or for a multi-pump report when isMultiPumpDetail is set.
        var jsonArray = JSONArray()
        try {
            this.addClass9Datas(gc, context, jsonArray, pumpInfoData)
        } catch (e: Exception) {
            Log.e(this.tagInfo, e.toString())
        }

        // Utils.isMultiPump is consulted twice: here to choose where the hours come from, and
        // below to decide whether common details follow.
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

                // Single unit: the measure holds seconds, divided by 3600, so 9000 s shows "2". A
                // display value that isn't an integer throws and leaves the hours row out.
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
            } catch (e: Exception) {
                Log.e(this.tagInfo, e.message!!)
            }
        }


        // A multi-pump report without isMultiPumpDetail gets no common detail rows.
        if (Utils.isMultiPump(gc)) {
            if (isMultiPumpDetail) {
                var jsonObject = JSONObject()
                // getCommonDetailInfo appends to the same array and returns it, so reassigning
                // jsonArray keeps the rows already added.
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

        // ReportDataHolder fills the passed object, and only its "ReporterInfo" part is read. The
        // rows then follow in this order: lifecycle, warranty and maintenance, image count,
        // comment, country and postal code.
        ReportDataHolder.getInstance().gatherJSONForReportV2WithoutConnect(jsonObject)
        var jsonArray = jsonArray
        val reporterInfo = jsonObject.optJSONObject("ReporterInfo")
        if (reporterInfo != null) {
            // Lifecycle, warranty and maintenance need user level 1000 or higher; an empty
            // lifecycle phase shows the localized "no".
            if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                val lifecyclePhase = reporterInfo.optString("Lifecyclephase")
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

                // The warranty text is compared with the localized available and expired strings:
                // available gives yes and expired gives no, both under the available label. Any
                // other text adds no warranty row.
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


        // The image count is added whenever it is non-null, even when empty.
        if (ReportDataHolder.getInstance().reportNoOfImages != null) {
            jsonArray.put(
                getTextJsonObject(
                    context.getString(R.string.general_images),
                    ReportDataHolder.getInstance().reportNoOfImages
                )
            )
        }

        // The comment row is added only when the comment is non-null and non-empty.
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

        // Country and postal code come from R10KPreferences and are always added, with "-" when
        // the stored string is empty.
        val countryCode = R10KPreferences.getCountryCode()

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

    /**
     * Product-info variant of getPumpDetails: the same class 9 rows and operating hours, then the
     * GSC file number and software version from the pump info map, with no common detail rows.
     */
    fun getPumpDetailsProductInfo(gc: GuiContext, context: Context, pumpInfoData: Map<String, String>?): JSONArray {
        var jsonArray = JSONArray()
        try {
            this.addClass9Datas(gc, context, jsonArray, pumpInfoData)
        } catch (e: Exception) {
            Log.e(this.tagInfo, e.toString())
        }

        // Hours, GSC number and software version share one try here, so a failure in any of them
        // drops the rows after it.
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

            // The !! throws for a null map, and the software version row is then left out too.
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
            Log.e(this.tagInfo, e.toString())
        }
        return jsonArray
    }

    private fun getSignature(context: Context): JSONObject {
        // Reads the stored signature object's "Uri" and encodes the image found there; without a
        // signature the result is an empty object. A missing "Uri" or an unreadable image throws
        // to the caller, since neither step is wrapped here.
        val img = ReportDataHolder.getInstance().reportSignature
        if (img != null) {
            val filePath = img.getString("Uri")
            return getTextBinaryJson(
                "Signature",
                imagePathToBase64(filePath, context)
            )
        }
        return JSONObject()
    }


    /**
     * Always an empty array; getAppendixJson still writes it under "imageTable".
     */
    private fun getImageTable(): JSONArray {
        return JSONArray()
    }

    private fun getImages(context: Context): JSONArray {
        // One binary row per stored photo, named image1, image2 and so on in array order; the
        // first image that can't be read throws out of this method.
        val jsonArray = JSONArray()
        val imagesArr = ReportDataHolder.getInstance().reportImages
        // getPhotoJSONArray turns the stored images into an array of objects; a missing "Uri"
        // passes "" on to imagePathToBase64.
        val dataArray: JSONArray = ReportDataHolder.getPhotoJSONArray(imagesArr)
        for (i in 0 until dataArray.length()) {
            val imgObj = dataArray.getJSONObject(i)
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
        // Converts the device state to JSON once and reads three parts: "databytes" becomes one
        // raw table per listed class, "strings" the Class 7 table and "class10" the Class 10
        // table, added in that order. A failure part-way is logged and the sections already added
        // are returned.
        var jsonArray = JSONArray()
        try {

            val deviceStateJsonObj =
                GeniDeviceStateJSON.toJson(deviceState, gc, "")
            // getJSONObject throws when "databytes" is missing, which skips all three sections.
            val databytesJsonObj = deviceStateJsonObj.getJSONObject("databytes")

            getClassData(
                jsonArray, databytesJsonObj
            )

            // A missing "strings" object throws here, after the raw tables but before Class 7 and
            // Class 10.
            val strings = deviceStateJsonObj.getJSONObject("strings")

            val class7 = getSubGroupJsonObject(
                "Class 7",
                getClass7Data(strings)
            )

            jsonArray.put(class7)

            // optJSONArray returns null for a missing "class10", and getClass10Data then returns
            // an empty object, so the Class 10 section still appears with an empty table.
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
                // Groups string entries by the class part of their key, then keeps only class "7"
                // as rows of id and value. A key without a comma makes substring throw, and
                // because rowHeaders and rows are written only after the loop, the result is then
                // an empty object.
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
                // "" + 7 gives "7", the string form used as the map key.
                val validClass = "" + validClasses[4]

                val rowArray = JSONArray()

                val classList = classDataMap[validClass]

                if (classList != null) {
                    // Sorting is numeric through classRowComparator, so ids 2, 10 and 1 become 1,
                    // 2, 10.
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

                // Headers are written even when class 7 has no entries, giving an empty rows
                // array.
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
                // Each class10 entry becomes one row whose single "value" is a summary string such
                // as "ID:5,SubId:1,…,Data:10,31,". One bad entry, a missing field or a non-hex
                // byte, throws before the puts and leaves the whole table empty; an empty array
                // gives an empty object too.
                if (strings.length() > 0) {
                    try {
                        val entry = strings
                        val parentArray = JSONArray()
                        for (i in 0 until entry.length()) {
                            val dataArrayObject = entry.getJSONObject(i)
                            if (dataArrayObject?.getString("dataId") != null) {
                                val dataId = dataArrayObject.getString("dataId")
                                val subId = dataArrayObject.getString("subId")
                                val lastSubId = dataArrayObject.getString("lastSubId")
                                val objectType = dataArrayObject.getString("objectType")
                                val objectVersion = dataArrayObject.getString("objectVersion")
                                val objectLength = dataArrayObject.getString("objectLength")
                                val rawBytes = dataArrayObject.getString("rawbytes")
                                // The raw hex bytes become the comma-separated decimal list shown
                                // after "Data:".
                                val decimal = convertHexToDecimal(rawBytes)
                                val rowObject = JSONObject()
                                rowObject.put("value", "ID:$dataId,SubId:$subId,Type:$objectType," +
                                    "Version:$objectVersion,Last subId:$lastSubId,Length:$objectLength," +
                                    "Data:$decimal")
                                parentArray.put(rowObject)
                            }
                        }
                        // rowHeaders is an empty string here rather than a header object.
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
        // Appendix with keys signature, imageTable and images; exceptions from getSignature or
        // getImages pass straight to the caller.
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
        // Value from the map under listKey, or "-" when the map is empty or lacks the key.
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


    /**
     * Scaled value truncated to Int, or 0 when the measure is null; getDataList treats 1 as
     * under-floor heating present.
     */
    private fun getUnderFloorStatus(gc: GuiContext): Int {
        val measure =
            gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_UNDER_FLOOR_HEATING)
        if (measure != null) {
            return measure.scaledValue.toInt()
        }
        return 0
    }

    private fun getFloorHeatingStatus(gc: GuiContext): Int {
        // Same read for the max-flow-temperature measure, used as the enable check for the floor
        // max temperature row.
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_Max_FLow_Temp)
        if (measure != null) {
            return measure.scaledValue.toInt()
        }
        return 0
    }


    /**
     * Subclasses assemble the full report from the builders above; implementations may throw
     * JSONException.
     */
    @Throws(JSONException::class)
    abstract fun getReportJson(gc: GuiContext, context: Context, deviceState: GeniDeviceState, jsonObject: JSONObject): JSONObject

    //------------------Mixit measure for schedule report----------------------------------//
    private enum class FeedBackSensorOptions {
        /**
         * Order matters: getFeedbackSensorSignalPosition returns an index into values(), and each
         * name is looked up as "ov." + name, so renaming a constant changes the string key used.
         */
        pt1000,
        ntc,
        o0_10v,
        o0_20ma,
        o4_20ma
    }


    private fun getHeatingCoilStatus(gc: GuiContext): Int {
        // Heating-coil status as scaled Int, or 0 for a null measure.
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_HEATING_COIL)
        return if (measure != null) measure.scaledValue.toInt() else 0
    }

    private fun getHeatingCoilEnable(gc: GuiContext): Int {
        // Coil enable flag as scaled Int, or 0 for a null measure; checked only after the
        // heating-coil status.
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_COIL)
        return if (measure != null) measure.scaledValue.toInt() else 0
    }

    private fun getFrostEnable(gc: GuiContext): Int {
        // Heating frost enable as scaled Int, or 0 for a null measure.
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_IF_FROST)
        return if (measure != null) measure.scaledValue.toInt() else 0
    }

    fun getCoolingFrostEnable(gc: GuiContext): Int {
        // Cooling frost enable as scaled Int, or 0 for a null measure; it is the only gate for the
        // cooling frost row.
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_COOLING_FROST)
        return if (measure != null) measure.scaledValue.toInt() else 0

    }

    fun getSetPointSource(gc: GuiContext, context: Context): String {
        // An empty display value gives "-"; otherwise the value is looked up as an "ov." option
        // string. A null measure throws on the !!.
        val mixitMeasurement = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE)
        val setPointSource = mixitMeasurement!!.displayMeasurement.displayValue()
        return if (setPointSource.isEmpty()) "-" else GuiWidget.mapStringKeyToString(context, "ov." + mixitMeasurement.displayMeasurement.displayValue())
    }


    private fun getSetPointSourceHeatCurve(gc: GuiContext): Int {
        // The display value is parsed with toInt; an empty or non-integer display throws, and in
        // getDataList the calling row then becomes "-".
        val mixitMeasurement = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_OUTDOOR_SETPOINT0)
        val setPointSourceHeatCurve = mixitMeasurement!!.displayMeasurement.displayValue()
        return setPointSourceHeatCurve.toInt()
    }

    /** Get the date and time from controller  */
    private fun dateFromGEP40(gc: GuiContext, text: String): ReportTextModel {
        // Controller clock as a class 10 value: UINT16 year at byte 0, then month, day, hour,
        // minute and second bytes at 2 to 6. Anything that isn't a GeniClass10ValueType falls back
        // to the phone's time.
        val gep40DateTime = gc.currentMeasurements.getValue(LdmUris.GEP40_ACTUAL_DATETIME)
        if (gep40DateTime != null && gep40DateTime is GeniClass10ValueType) {
            val class10Gep40DateTime = gep40DateTime as GeniClass10ValueType?
            val month = class10Gep40DateTime!!.getUINT8(2, 0)
            // A month byte of 0 also falls back to the phone's current time through
            // getCurrentDate.
            if (month == 0) {
                return getCurrentDate(text)
            }
            // Calendar months start at 0, so a month byte of 3 becomes Calendar.MARCH.
            val monthInt = month - 1
            val year = class10Gep40DateTime.getUINT16(0, 0)
            val date = class10Gep40DateTime.getUINT8(3, 0)
            val hour = class10Gep40DateTime.getUINT8(4, 0)
            val minute = class10Gep40DateTime.getUINT8(5, 0)
            val second = class10Gep40DateTime.getUINT8(6, 0)
            val controllerTime = Calendar.getInstance()
            controllerTime.set(year, monthInt, date, hour, minute, second)
            // Only the localized Date label gets a date; every other label gets the time of day.
            return if (text == gc.context.getString(R.string.wn_Date)) {
                ReportTextModel(text, CalendarUtils.getInstance().getDateFromMillis(controllerTime.timeInMillis))
            } else ReportTextModel(text, CalendarUtils.getInstance().getTimeFromMillis(controllerTime.timeInMillis))
        }
        return getCurrentDate(text)

    }

    /** Get the current Date  */
    private fun getCurrentDate(text: String): ReportTextModel {
        // Compares against the localized "Date" label, so any other text gets the time.
        return if (text == R10KApplication.getInstance().resources.getString(R.string.wn_Date)) ReportTextModel(text, CalendarUtils.getInstance().getDateFromMillis(Calendar.getInstance().timeInMillis)) else ReportTextModel(text, CalendarUtils.getInstance().getTimeFromMillis(Calendar.getInstance().timeInMillis))
    }

    private fun getClassData(jsonArray: JSONArray, rawDataMap: JSONObject) {

        // Turns each "classId,code" entry of the raw byte map into a row of code, decimal, hex and
        // binary text, grouped per class. Only classes listed in validClasses produce a table, in
        // that array's order, each with its rows sorted by code. A failure is logged and ends the
        // work, keeping tables already added.
        try {

            // Collect rows per classId
            val rowsPerClass = TreeMap<String, ArrayList<JSONObject>>()

            val iterator = rawDataMap.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()         // "classId,code"

                // If there is no comma separating the group from the code, it is not an entry but a group : just skip
                val indexOfComma = key.indexOf(",")
                if (indexOfComma < 0) continue
                // getInt throws when the value isn't numeric, which ends the whole method through
                // the catch.
                val code = rawDataMap.getInt(key)     // byte value as an integer (e.g. 18)

                // Parse group & code - e.g. "4,17"
                var classId = key.substring(0, indexOfComma)
                val codeId = key.substring(indexOfComma + 1)

                var codeDec = code.toString() //for example 191

                // For code 18: decimal "18", binary "10010" padded to "00010010" and grouped as
                // "0001", NBSP, "0010", and hex "12" giving "0x12". Code 10 gives hex "0x0A".
                // Negative codes give 32-bit binary and 8-digit hex strings, which padding leaves
                // as they are.
                var binaryStr = Integer.toBinaryString(code)
                binaryStr = zeroPadTo(8, binaryStr)
                binaryStr = bitGroup(binaryStr)

                var hexVal = Integer.toHexString(code)
                // pad to two digits so single-digit values are 0A, but values already two digits are left as-is
                hexVal = zeroPadTo(2, hexVal).uppercase(Locale.ROOT)
                hexVal = "0x$hexVal"

                // --- LEAF RAW (no mapped value) ---
                val leafRaw = JSONObject()
                // The leaf uses the same "0" to "3" keys as getRowHeader's four-column header.
                leafRaw.put("0", codeId)
                leafRaw.put("1", codeDec)
                leafRaw.put("2", hexVal)
                leafRaw.put("3", binaryStr)

                // Attach to classId -> rows list
                val rowsArray = getOrCreateListInMap(rowsPerClass, classId)
                // getOrCreateListInMap creates the per-class list on first use, so every code of
                // one class lands in the same list.
                rowsArray.add(leafRaw)
            }


            // Class ids are compared as decimal strings, so class 0xa is looked up as "10".
            for (i in validClasses.indices) {
                var classId = validClasses[i]
                val classIdStr = classId.toString()
                val rawLeafs = rowsPerClass.get(classIdStr)

                if (rawLeafs != null) {
                    // Sort rows inside this class for deterministic order
                    Collections.sort(rawLeafs, classRowComparatorGeneral)

                    val rawLeafsArray = JSONArray()
                    for (leaf in rawLeafs) rawLeafsArray.put(leaf)

                    val rawSubGroup = JSONObject()
                    rawSubGroup.put("rowHeaders", getRowHeader("ID","Decimal","Hex", "Binary"))
                    rawSubGroup.put("rows", rawLeafsArray)

                    // Each table is titled "Class " plus the decimal id, so 0xa becomes "Class
                    // 10".
                    jsonArray.put(getSubGroupJsonObject("Class $classIdStr", rawSubGroup))
                }
            }

        } catch (e: Exception) {
            Log.d("", "addRawDataTables Error: ${e.message}")
        }
    }


    /**
     * Returns a string to a particular length, adding 0s in the beginning till the required width is met
     */
    private fun zeroPadTo(w: Int, s: String): String {
        // Strings already at or over w are returned unchanged; w 8 and "101" give "00000101".
        var s = s
        while (s.length < w) {
            s = "0$s"
        }
        return s
    }

    /**
     * Inserts NBSP between the first four bits and the rest for cleaner output, e.g. 1110 1100 for input 11101100
     */
    private fun bitGroup(s: String): String {
        // Needs at least 4 characters; getClassData calls it only after padding to 8.
        return s.substring(0, 4) + NBSP + s.substring(4)
    }

    private fun getOrCreateListInMap(
        jsonObjectListHashMap: TreeMap<String, ArrayList<JSONObject>>,
        key: String
    ): ArrayList<JSONObject> {
        // Returns the list stored under key, creating and storing an empty one first, so callers
        // can add to it directly. The TreeMap orders keys as strings, "10" before "2", but output
        // order is set by validClasses, not by this map.
        var list = jsonObjectListHashMap[key]
        if (list == null) {
            list = ArrayList()
            jsonObjectListHashMap[key] = list
        }
        return list
    }

    private fun convertHexToDecimal(rawBytes: String): String {
        val decimalBytes = StringBuilder()
        var byteStart = 0
        // Reads two hex digits at a time and writes each byte as decimal followed by a comma, so
        // "0A1F" gives "10,31," with a trailing comma. An odd length leaves the last digit as its
        // own byte ("0A1" gives "10,1,"), an empty string gives "", and a non-hex pair throws
        // NumberFormatException.
        while (byteStart < rawBytes.length) {
            val hexByte = rawBytes.substring(
                byteStart,
                min(rawBytes.length, byteStart + 2)
            )
            // toInt(16) accepts upper- and lower-case hex digits.
            decimalBytes.append(hexByte.toInt(16))
            decimalBytes.append(",")
            byteStart += 2
        }
        return decimalBytes.toString()
    }

    /**
     * Static helpers: image encoding plus one-value readers for network, MAC, DNS and fieldbus
     * measures, callable without a formatter instance.
     */
    companion object {
        /**
         * Decodes a drawable resource into a bitmap and returns it as Base64 of a PNG; the quality
         * of 100 has no effect on PNG output. The resource must decode to a bitmap, and
         * Base64.DEFAULT wraps the text in lines.
         */
        fun imageToBase64(context: Context, binary: Int): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val bitmap = BitmapFactory.decodeResource(context.resources, binary)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }


        /**
         * Reverse direction: decodes Base64 text and then the image bytes in it; Base64.decode
         * throws IllegalArgumentException for malformed text.
         */
        fun bitmapFromBase64(binary: String): Bitmap {
            val decodedBytes = Base64.decode(binary, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        }


        /**
         * Draws the drawable onto a bitmap 50 px larger on every side, so a 200 x 150 image
         * becomes 300 x 250, before PNG and Base64 encoding.
         */
        fun imageToBase64WithBackground(context: Context, binary: Int): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val bitmap = BitmapFactory.decodeResource(context.resources, binary)
            val border = 50f
            // Create a new bitmap with 50px padding on each side
            val paddedBitmap = Bitmap.createBitmap(
                bitmap.width + 2 * border.toInt(),
                bitmap.height + 2 * border.toInt(),
                Bitmap.Config.ARGB_8888
            )

            // Fill the bitmap with dynamic background color
            val backgroundColor = ContextCompat.getColor(context, R.color.go_background)
            // eraseColor fills the whole padded bitmap, so the border keeps the background color
            // once the image is drawn over the middle.
            paddedBitmap.eraseColor(backgroundColor)

            // Create a Canvas to draw the original bitmap onto the padded bitmap
            val canvas = Canvas(paddedBitmap)
            canvas.drawBitmap(bitmap, border, border, null) // Draw at offset (50, 50)
            // Compress padded bitmap
            paddedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.DEFAULT)

        }

        //---------heat curve image ---------------//
        fun customViewToBase64(lineGraphView: LineGraphView): String {
            // Create a bitmap with the dimensions of the custom view
            val bitmap =
                Bitmap.createBitmap(lineGraphView.width, lineGraphView.height, Bitmap.Config.ARGB_8888)
            // The view must already be measured and laid out: its current width and height size
            // the bitmap, and a zero size makes createBitmap throw. draw renders the view as it is
            // at that moment.
            val canvas = Canvas(bitmap)

            // Draw the custom view onto the bitmap
            lineGraphView.draw(canvas)

            // Compress the bitmap into a PNG format and then convert to Base64
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()

            // Encode the byte array into a Base64 string
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }


        /**
         * Parses the path as a URI and opens it through the ContentResolver. The catch rethrows
         * the same exception, so callers see any failure unchanged.
         */
        fun imagePathToBase64(path: String, context: Context): String {
            try {
                val imageUri: Uri = Uri.parse(path)

                // Open the image as a bitmap using the URI
                val inputStream = context.contentResolver.openInputStream(imageUri)
                // use closes the stream once decoding is done, whether or not decoding succeeds.
                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

                // Convert bitmap to Base64
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()

                return Base64.encodeToString(byteArray, Base64.DEFAULT)
            }  catch (exception: Exception) {
                throw exception

            }
        }

        /**
         * Primary DNS octet as the scaled value truncated to Int, in text, or "0" when the measure
         * is null. The secondary DNS, gateway, subnet and IP readers below follow the same rule.
         */
        fun primaryDNS0(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_0)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun primaryDNS1(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_1)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun primaryDNS2(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_2)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun primaryDNS3(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.PRIMARY_DNS_3)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        /**
         * gateWay1 to gateWay3 read the other gateway octets; gateWay0 below reaches the same
         * result with ?. and ?:.
         */
        fun gateWay1(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_1)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun gateWay2(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_2)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun gateWay3(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_3)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        /**
         * Secondary DNS octets use the same null rule, giving "0".
         */
        fun secondaryDNS0(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_0)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun secondaryDNS1(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_1)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun secondaryDNS2(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_2)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }

        fun secondaryDNS3(gc: GuiContext): String {
            val measure = gc.currentMeasurements.getMeasure(LdmUris.SECONDARY_DNS_3)
            return (if (measure != null) measure.scaledValue.toInt() else 0).toString()
        }


        /**
         * First gateway octet; a null measure gives "0", as for the other octets.
         */
        fun gateWay0(gc: GuiContext): String {
            val gateway0 = gc.currentMeasurements.getMeasure(LdmUris.GATEWAY_0)
            val value = gateway0?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        /**
         * Subnet mask octets, each "0" when the measure is null.
         */
        fun subnetMask3(gc: GuiContext): String {
            val subnetMask3 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_3)
            val value = subnetMask3?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun subnetMask2(gc: GuiContext): String {
            val subnetMask2 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_2)
            val value = subnetMask2?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun subnetMask1(gc: GuiContext): String {
            val subnetMask1 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_1)
            val value = subnetMask1?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun subnetMask0(gc: GuiContext): String {
            val subnetMask0 = gc.currentMeasurements.getMeasure(LdmUris.SUBNET_MASK_0)
            val value = subnetMask0?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        /**
         * IP address octets, each "0" when the measure is null.
         */
        fun ipAddress3(gc: GuiContext): String {
            val ipAddress3 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_3)
            val value = ipAddress3?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun ipAddress2(gc: GuiContext): String {
            val ipAddress2 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_2)
            val value = ipAddress2?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun ipAddress1(gc: GuiContext): String {
            val ipAddress1 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_1)
            val value = ipAddress1?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        fun ipAddress0(gc: GuiContext): String {
            val ipAddress0 = gc.currentMeasurements.getMeasure(LdmUris.IPADDRESS_0)
            val value = ipAddress0?.scaledValue?.toInt() ?: 0
            return value.toString()
        }

        /**
         * DHCP status as scaled Int, or 0 for a null measure; getDataList maps 0 and 1 to disabled
         * and enabled.
         */
        fun dhcpStatus(gc: GuiContext): Int {
            val dhcpStatus = gc.currentMeasurements.getMeasure(LdmUris.DHCP)
            return dhcpStatus?.scaledValue?.toInt() ?: 0
        }

        fun getOutDoorTempSensor(gc: GuiContext): Int {
            // The scaled value 1 gives 1, 7 gives 0, and every other value -1.
            val electricConfig2048: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048)
            val outdoorTemperatureSensor = electricConfig2048.scaledValue.toInt()
            val temperatureSensor = when (outdoorTemperatureSensor) {
                1 -> 1 //NTC100k
                7 -> 0 //No temperature sensor installed
                else -> -1
            }
            return temperatureSensor
        }

        fun getMultiPumpModeValue(context: Context): String {
            val sTpMode: String
            // Reads the tp mode from Utils; 1 to 4 pick the alternating-on-time,
            // alternating-on-energy, cascade and backup texts, anything else "-".
            sTpMode = when (Utils.getInstance().tpMode) {
                1 -> context.resources.getString(R.string.wn_connect_alternating_on_time)
                2 -> context.resources.getString(R.string.wn_connect_alternating_on_energy)
                3 -> context.resources.getString(R.string.assist_multipumpsetup_setup_type_tp_mode_cascade)
                4 -> context.resources.getString(R.string.assist_multipumpsetup_setup_type_tp_mode_backup)
                else -> "-"
            }
            return sTpMode
        }

        fun getTotalScheduledEvents(gc: GuiContext): Int {
            // Read the number of calendar schedule
            val nbrOfCalendarOverruledSchedules = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_MAIN, 1, 0)
            // Check the values of MIXIT_CALENDAR_OVERRULED_SCHEDULE_INTERVAL
            var countOfScheduledEvents = 0
            // Same rule as the scheduling-events branch of getDataList: byte 1 of the main object
            // gives the interval count, and an interval counts when its byte 0 is non-zero. A
            // count of 0 gives an empty range and returns 0.
            for (tempI in 1..nbrOfCalendarOverruledSchedules) {
                val weekDays = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + tempI), 0, 0)
                if (weekDays != 0) countOfScheduledEvents++
            }
            return countOfScheduledEvents
        }

        fun glowPanAddress(status: LdmMeasure?): String {
            // The scaled value, truncated to Int, as 8 hex digits split into pairs and
            // upper-cased: 0x1A2B3C gives "00:1A:2B:3C", and a null measure gives "00:00:00:00".
            val sb = Integer.toHexString(status?.scaledValue?.toInt() ?: 0).padStart(8, '0')
            return String.format("%s:%s:%s:%s",
                    sb.substring(0, 2),
                    sb.substring(2, 4),
                    sb.substring(4, 6),
                    sb.substring(6, 8)).uppercase()
        }

        fun macAddress0(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS0)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            // 0 gives "00" directly; other values go through toHexString and padding, so 10 gives
            // "0A" and 171 gives "AB".
            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress1(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS1)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress2(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS2)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress3(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS3)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress4(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS4)
            val value = macAddress0?.scaledValue?.toInt() ?: 0

            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result
        }

        fun macAddress5(gc: GuiContext): String {
            val macAddress0 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAC_ADDRESS5)
            val value = macAddress0?.scaledValue?.toInt() ?: 0
            val result = if (value == 0) {
                "00"
            } else {
                val macAddress = Integer.toHexString(value)
                appendZeroForSingleDigitMac(macAddress)
            }
            return result;
        }

        //     Adds 0 if the single digit is Hexa value
        private fun appendZeroForSingleDigitMac(macAddress: String): String {
            // Pads a one-digit hex string with a leading 0 and upper-cases it; longer strings are
            // only upper-cased, so 256 shows as "100".
            return if (macAddress.length == 1) {
                ("0"+macAddress).uppercase()
            } else {
                macAddress.uppercase()
            }
        }

        fun addSensorTypeData(context: Context, values: ArrayList<RecyclerViewItems>, measurements: LdmValues) {
            // Always adds four rows, A-port id and software and then B-port id and software, each
            // "-" when empty. The id tests are lower-cased, trimmed substring matches, and the
            // first test wins; only when it fails and the second matches are the two ports' values
            // swapped.
            val aPortValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_FLOW_SENSOR)
            val aPortHardWareValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_FLOW_SENSOR_SW)
            val bPortValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR)
            val bPortHardWareValue = measurements.getMeasure(LdmUris.MIXIT_VALVE_PRESSURE_SENSOR_SW)
            val aPortSensorIdStr: String?
            val aPortSensorSWStr: String?
            val bPortSensorIdStr: String?
            val bPortSensorSWStr: String?
            // The sensor ids found on the two ports decide whether the rows are shown as read or swapped
            if (aPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515155")
                || bPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515158")) {
                aPortSensorIdStr = aPortValue.stringValue
                aPortSensorSWStr = aPortHardWareValue.stringValue
                bPortSensorIdStr = bPortValue.stringValue
                bPortSensorSWStr = bPortHardWareValue.stringValue
            } else if (aPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515158")
                || bPortValue.stringValue.lowercase(Locale.getDefault()).trim().contains("99515155")) {
                aPortSensorIdStr = bPortValue.stringValue
                aPortSensorSWStr = bPortHardWareValue.stringValue
                bPortSensorIdStr = aPortValue.stringValue
                bPortSensorSWStr = aPortHardWareValue.stringValue
            } else {
                aPortSensorIdStr = "-"
                aPortSensorSWStr = "-"
                bPortSensorIdStr = "-"
                bPortSensorSWStr = "-"
            }
            addProductInfoData(values, aPortSensorIdStr!!, context.getString(R.string.a_port_sensor_id))
            addProductInfoData(values, aPortSensorSWStr!!, context.getString(R.string.a_port_sensor_sw))
            addProductInfoData(values, bPortSensorIdStr!!, context.getString(R.string.b_port_sensor_id))
            addProductInfoData(values, bPortSensorSWStr!!, context.getString(R.string.b_port_sensor_sw))
        }

        /**
         * Adds Product information data to the values ArrayList.
         *
         * @param values The ArrayList to which the data will be added.
         * @param prodValue The product value to be added.
         * @param key The key associated with the data.
         */
        private fun addProductInfoData(values: java.util.ArrayList<RecyclerViewItems>, prodValue: String, key: String) {
            // An empty value becomes "-"; the key is used as given.
            val textModel1 = ReportTextModel(key, if (prodValue == "") "-" else prodValue)
            values.add(textModel1)
        }

        /**
         * Returns the valve details.
         *
         * @param gc           The GuiContext containing LDM URIs.
         */
        private fun getValveDetail(gc: GuiContext): String {
            // String value of the valve details measure, returned as read.
            val mCurrentMeasurements = gc.getCurrentMeasurements()

            val ldmUri = LdmUris.MIXIT_VALVE_DETAILS

            //Gets current measurement with given ID.
            val measurement = mCurrentMeasurements.getMeasure(ldmUri)
            return measurement.stringValue
        }

        /**
         * Returns the actuator details.
         *
         * @param gc             The GuiContext containing LDM URIs.
         */
        private fun getActuatorDetail(gc: GuiContext): String {
            // String value of the actuator details measure; getDataList cuts the actuator serial
            // and production code out of it.
            val mCurrentMeasurements = gc.getCurrentMeasurements()
            val ldmUri = LdmUris.MIXIT_ACTUATOR_DETAILS

            //Gets current measurement with given ID.
            val measurement = mCurrentMeasurements.getMeasure(ldmUri)
            return measurement.stringValue
        }

        /**
         * Adds hardware revision data to the values ArrayList based on production level.
         *
         * @param context The context for accessing string resources.
         * @param values The ArrayList to which the data will be added.
         * @param measurements The Ldm Values contain all products as a measure
         */
        fun addHardwareRevision(context: Context?, values: java.util.ArrayList<RecyclerViewItems>, measurements: LdmValues) {
            // The revision is the four characters after the first "V" in the production level
            // string, or after the first "R" when there is no "V", so "AV0203x" gives "0203".
            // Without either letter, or with a null measure, the row is "-".
            val measure = measurements.getMeasure(LdmUris.PRODUCTION_LEVEL2)
            val productionLvl = measure?.stringValue ?: ""
            if (productionLvl != "" && productionLvl!!.contains("V")) {
                val hardwareRevText = GuiWidget.mapStringKeyToString(context, "productinfo.Hardware_revision")
                var data= "-"
                // Only strings longer than 4 characters are cut, so "V12" gives "-"; fewer than 4
                // characters after the letter throws to the caller.
                if (productionLvl.length > 4) {
                    val hardRev = productionLvl!!.split("V").toTypedArray()
                    data = hardRev[1].substring(0, 4)
                }
                val textModel = ReportTextModel(hardwareRevText, data)
                values.add(textModel)
            } else if (productionLvl != "" && productionLvl!!.contains("R")) {
                // "R" is checked only when there is no "V", so a string with both uses the text
                // after the first "V".
                val hardwareRevText = GuiWidget.mapStringKeyToString(context, "productinfo.Hardware_revision")
                var data = "-"
                if (productionLvl.length > 4) {
                    val hardRev = productionLvl!!.split("R").toTypedArray()
                    data = hardRev[1].substring(0, 4)
                }
                val textModel = ReportTextModel(hardwareRevText, data)
                values.add(textModel)
            } else {
                val hardwareRevText = GuiWidget.mapStringKeyToString(context, "productinfo.Hardware_revision")
                val textModel = ReportTextModel(hardwareRevText, "-")
                values.add(textModel)
            }
        }

        /**
         * Returns the display text of the given Ab Orientation, or "-" if it is out of range.
         *
         * @param context           The context for accessing string resources.
         * @param abOrientation     The index of the Ab Orientation in values7
         * @param values7           The Ab Orientation values
         */
        fun getAbOrientationValue(abOrientation: Int, values7: Array<CIOClass.AnalogInputScreen7>, context: Context?): String {
            // The enum name is lower-cased with the default locale before the "ov." lookup.
            if (abOrientation >= 0 && abOrientation < values7.size) {
                return GuiWidget.mapStringKeyToString(context, "ov." + values7[abOrientation].name.lowercase(Locale.getDefault()))
            }
            return "-"
        }

        /**
         * Retrieves the position of the selected item in a list of properties based on various measurements.
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The position of the selected item (0, 1, 2, 3, or 4), or -1 if none are selected.
         */
        fun getSelectedItemPosition(gc: GuiContext): Int {
            // Initialize variables for measurements
            var object_select = 0
            // Index into the bus option list. Raw protocol 0 gives 0, 1 gives 1 and 3 gives 2; an
            // enabled Modbus TCP port gives 3 and an enabled BACnet IP port 4, both overriding the
            // protocol; anything else gives -1. So protocol 3 with BACnet IP on gives 4.
            var protocolType = 0
            var modBusPort = 0
            var bactnetPort = 0

            // Retrieve measurements
            val mCurrentMeasurements = gc.getCurrentMeasurements()
            val obj_protocol = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL)
            val ldmModbusTcpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE)
            val bacnetIpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE)

            // Determine the selected item position based on the measurements
            if (obj_protocol.rawValue.toInt() == 0) {
                object_select = 0
            } else if (obj_protocol.rawValue.toInt() == 1 || obj_protocol.rawValue.toInt() == 3) {
                protocolType = if (obj_protocol.rawValue.toInt() == 1) {
                    1
                } else {
                    2
                }
                object_select = protocolType
            } else if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                object_select = 3 // MODBUS TCP
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                object_select = 4 // BACNET IP
            } else {
                object_select = -1
            }

            // The port enables are checked again after the protocol test, and the later assignment
            // wins.
            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                modBusPort = 3
            } else {
                modBusPort = 0
            }

            if (bacnetIpUri.rawValue.toInt() == 1) {
                bactnetPort = 4
            } else {
                bactnetPort = 0
            }

            // An enabled Modbus TCP or BACnet IP port takes precedence over the protocol setting.
            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                object_select = modBusPort
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                object_select = bactnetPort
            }
            return object_select
        }

        /**
         * Get the signal position based on parity measurement.
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The signal position (0, 1, or 2) or -1 if not determined.
         */
        fun getSignalPosition(gc: GuiContext): Int {
            // Parity raw values 0, 1 and 2 pass through; any other value gives -1, which makes the
            // parity option lookup in getDataList throw.
            val mCurrentMeasurements = gc.getCurrentMeasurements()

            // Map the parity measurement to a signal position.
            val parity = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY)

            var signal = -1
            when (parity.rawValue.toInt()) {
                0 -> signal = 0
                1 -> signal = 1
                2 -> signal = 2
            }
            return signal
        }

        /**
         * Get the configuration value based on serial communication settings.
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The configuration value (0, 1, 2, 3, or 4) or -1 if not determined.
         */
        fun getConfigValue(gc: GuiContext): Int {
            // Same decision as getSelectedItemPosition with other numbers: protocol 0 gives 0, 1
            // gives 1 and 3 gives 3, Modbus TCP gives 2 and BACnet IP 4, otherwise -1. The two
            // port enables override the protocol, Modbus TCP first, so raw protocol 3 alone gives
            // 3 here but 2 there.
            var object_select = 0
            var protocolType = 0
            var modBusPort = 0
            var bactnetPort = 0

            // Retrieve measurements.
            val mCurrentMeasurements = gc.getCurrentMeasurements()
            val obj_protocol = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL)
            val ldmModbusTcpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE)
            val bacnetIpUri = mCurrentMeasurements.getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE)

            // Determine the selected item position based on the measurement values.
            if (obj_protocol.rawValue.toInt() == 0) {
                object_select = 0
            } else if (obj_protocol.rawValue.toInt() == 1 || obj_protocol.rawValue.toInt() == 3) {
                protocolType = if (obj_protocol.rawValue.toInt() == 1) {
                    1
                } else {
                    3
                }
                object_select = protocolType
            } else if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                object_select = 2
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                object_select = 4
            } else {
                object_select = -1
            }

            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                modBusPort = 2
            } else {
                modBusPort = 0
            }

            if (bacnetIpUri.rawValue.toInt() == 1) {
                bactnetPort = 4
            } else {
                bactnetPort = 0
            }

            // An enabled Modbus TCP or BACnet IP port takes precedence over the protocol setting.
            if (ldmModbusTcpUri.rawValue.toInt() == 1) {
                object_select = modBusPort
            } else if (bacnetIpUri.rawValue.toInt() == 1) {
                object_select = bactnetPort
            }
            return object_select
        }

        /**
         * Gets the subnet mask value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The subnet mask of field bus value
         */
        fun getSubnetMaskFieldBus(gc: GuiContext): String {
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.SUBNET_MASK_0) == null) {
                return "0.0.0.0"
            }

            // Retrieve and format the subnet mask values from measurements.
            return gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.SUBNET_MASK_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the IP address value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The IP address  of field bus value
         */
        fun getIPFieldBus(gc: GuiContext): String {
            // IP address built the same way, checking only the first octet.
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.IPADDRESS_0) == null) {
                return "0.0.0.0"
            }

            // Retrieve and format the IP address values from measurements.
            return gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.IPADDRESS_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the Foreign Device IP Address value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The Foreign Device IP Address of field bus value
         */
        fun getIPForeignFieldBus(gc: GuiContext): String {
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_IP_ADDRESS_0) == null) {
                return "0.0.0.0"
            }

            return gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_IP_ADDRESS_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the Gate way details value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         * @return The Gate way details of field bus value
         */
        fun gateWayFieldBus(gc: GuiContext): String {
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.GATEWAY_0) == null) {
                return "0.0.0.0"
            }

            return gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.GATEWAY_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the DNS server details value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun dnsServerFieldBus(gc: GuiContext): String {
            // If the DNS server measurement is null, default to "0.0.0.0".
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.PRIMARY_DNS_0) == null) {
                // The DNS server shown is built from the primary DNS octets, with the same
                // first-octet rule.
                return "0.0.0.0"
            }

            // Retrieve and format the DNS server values from measurements.
            return gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_0).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_1).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_2).getDisplayMeasurement().displayValue() + "." +
                    gc.getCurrentMeasurements().getMeasure(LdmUris.PRIMARY_DNS_3).getDisplayMeasurement().displayValue()
        }

        /**
         * Gets the DHCP values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun dhcpFieldBus(gc: GuiContext): String {
            // Display value of the DHCP measure, or "0" when it is missing; callers compare the
            // result with "1" and "0".
            var dhcp = ""

            // Default to "0" when there is no DHCP measurement, otherwise use its display value.
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.DHCP) == null) {
               return "0"
            } else {
                dhcp = gc.getCurrentMeasurements().getMeasure(LdmUris.DHCP).getDisplayMeasurement().displayValue()
            }
            return dhcp
        }

        /**
         * Gets the device name values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun deviceName(gc: GuiContext): String {
            // BACnet device name display value, or "-" when it is missing.
            var deviceName = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.MIXIT_BACNET_DEVICE_NAME) == null) {
                return "-"
            } else {
                deviceName = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NAME).getDisplayMeasurement().displayValue()
            }
            return deviceName
        }

        /**
         * Gets the device location values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun deviceLocation(gc: GuiContext): String {

            // BACnet device location display value, or "-" when it is missing.
            var deviceLocation = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.MIXIT_BACNET_DEVICE_LOCATION) == null) {
                return "-"
            } else {
                deviceLocation = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_LOCATION).getDisplayMeasurement().displayValue()
            }
            return deviceLocation
        }

        /**
         * Gets the foreign device register time value for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun portForeignRegisterNumber(gc: GuiContext): String {
            // Foreign register time display value, or "-" when it is missing; shown as the
            // re-register time row.
            var portForeignRegNo = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_REGISTER_TIME) == null) {
                return "-"
            } else {
                portForeignRegNo = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_REGISTER_TIME).getDisplayMeasurement().displayValue()
            }
            return portForeignRegNo
        }

        /**
         * Gets the foreign device setting mode values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun portForeignDeviceSettingsMode(gc: GuiContext): String {
            // Foreign device setting enable display value, or "0" when it is missing.
            var foreignDeviceMode = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_DEVICE_SETTING_ENABLE) == null) {
                return "0"
            } else {
                foreignDeviceMode = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_DEVICE_SETTING_ENABLE).getDisplayMeasurement().displayValue()
            }
            return foreignDeviceMode
        }

        /**
         * Gets the custom device object instance values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun portCustomDeviceObjectInstance(gc: GuiContext): String {
            // Custom device object instance flag; "0" when it is missing, and getDataList shows
            // activated only for "1".
            var objetcInstance = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT) == null) {
                return "0"
            } else {
                objetcInstance = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BACNET_DEVICE_NO_SELECT).getDisplayMeasurement().displayValue()
            }
            return objetcInstance
        }

        /**
         * Gets the udp foreign port number values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun foreignUDPPortNumber(gc: GuiContext): String {
            // Reads the foreign UDP port number measure, which feeds the BACnet IP summary, while
            // foreignUDPPort below reads the foreign UDP port measure for the foreign-device rows;
            // both give "-" when missing.
            var port = ""

            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_UDP_PORT_NUMBER) == null) {
                return "-"
            } else {
                port = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_UDP_PORT_NUMBER).getDisplayMeasurement().displayValue()
            }
            return port
        }

        /**
         * Gets the foreign udp port values for the field bus connection
         *
         * @param gc The GuiContext containing LDM URIs.
         */
        fun foreignUDPPort(gc: GuiContext): String {
            // Local UDP port of the foreign device settings, or "-" when it is missing.
            var localPort = ""
            if (Utils.getDisplayMeasrementValue(gc, LdmUris.FOREIGN_UDP_PORT) == null) {
                return "-"
            } else {
                localPort = gc.getCurrentMeasurements().getMeasure(LdmUris.FOREIGN_UDP_PORT).getDisplayMeasurement().displayValue()
            }
            return localPort
        }
    }

}
