package com.obnefen.r10k.reportv3

import android.content.Context
import android.util.Log
import com.soldarel.go.R
import com.obnefen.feedback.DeviceModel
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.ScheduleHelper
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.calendar.CalendarUtils
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmMeasure
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.report.ReportDataHolder
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import com.obnefen.r10k.reportv3.model.ReportTextModel
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class ReportJsonFormatter {

    private fun setAverageVolumeValue(
        m: LdmMeasure,
        volumeMeasure: LdmMeasure?, dataList: ArrayList<RecyclerViewItems>,
        key: String
    ) {
        val displayMeasurement: DisplayMeasurement = m.displayMeasurement
        try {
            // A NaN on either measure gives "-". volumeMeasure must not be null here; if it is,
            // the throw is caught below and no row is added.
            if (!displayMeasurement.scaledValue.isNaN() && !volumeMeasure!!.getScaledValue()
                    .isNaN()
            ) {
                val ispNaN: Boolean
                ispNaN = displayMeasurement.displayValue().length > 0 || !displayMeasurement
                    .displayValue().equals("", ignoreCase = true)
                val unit: String
                // Only a short unit of "oC" (any case) selects the Celsius label. Every other
                // unit, including a null one, is shown as Fahrenheit.
                if (displayMeasurement.getShortUnitOrNull().equals("oC", ignoreCase = true)) {
                    unit = R10KApplication.getInstance().getResources()
                        .getString(R.string.ov_oC)
                } else {
                    unit = R10KApplication.getInstance().getResources()
                        .getString(R.string.ov_oF)
                }
                val value: String?
                if (displayMeasurement.displayValue().toDouble() != 0.0 && displayMeasurement
                        .displayValue().toDouble() != -0.0 && volumeMeasure.getScaledValue() != 0.0 && volumeMeasure
                        .getScaledValue() != -0.0
                ) {
                    if (ispNaN) {
                        // The result is rounded to a whole number before the unit is appended,
                        // e.g. "120" / 4.0 gives "30" plus the unit.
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
            // Failures are only logged, so dataList may end up with no entry for key.
            val message: String? = e.message
            if (message != null) Log.e("Error", message)
        }
    }

    private fun getEcoScheduleStatus(gc: GuiContext) =
        LCLCDClass10Data.getUINT8Boolean(
            gc.currentMeasurements, LdmUris.GEP40_SCHEDULING_MAIN, 4, 0
        )

    private fun formValue(
        productCode1: String, productCode2: String,
        productCode3: String, productCode4: String
    ) =
        "$productCode1.$productCode2.$productCode3.$productCode4"

    private fun getWarmWeatherStatus(gc: GuiContext, context: Context): String {
        val m: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_WARM_WEATHER_MODE)
        val enabeld: Int = m.getScaledValue().toInt()
        val value: String
        // Only 1 and 0 have labels; any other scaled value gives an empty string.
        value = when (enabeld) {
            1 -> context.getResources().getString(R.string.ov_activated)
            0 -> context.getResources().getString(R.string.ov_deactivated)
            else -> ""
        }
        return value
    }

    private fun getEcoPeriodValue(gc: GuiContext, context: Context): String {
        val operatingMode: LdmMeasure? = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_OPERATION_MODE)
        val setpoint: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT)
        // The setpoint option name is mapped through an "ov." string key to get its display text.
        val setupoint: String = GuiWidget.mapStringKeyToString(
            context,
            "ov." + setpoint.getLdmOptionValue().name
        )
        // A missing operating mode counts as mode 0, so the setback text with the setpoint is
        // shown.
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
        val setpoint: LdmMeasure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT)
        val setupoint: String = GuiWidget.mapStringKeyToString(
            context,
            "ov." + setpoint.getLdmOptionValue().name
        )
        val scheduleValue: String
        // Event codes 1, 2 and 3 map to off, normal and setback. Any other code still returns
        // "Action: " followed by nothing.
        scheduleValue = when (scheduleEvent) {
            1 -> context.getResources().getString(R.string.ecoschedule_mixit_off)
            2 -> context.getResources().getString(R.string.ov_Normal) + " " + setupoint
            3 -> context.getResources().getString(R.string.temperature_setback) + " " + setupoint
            else -> ""
        }
        return "Action: $scheduleValue"
    }

    private fun getIntervals(gc: GuiContext, startingIntervalIndex: Int): String {
        val scheduleHelper = ScheduleHelper(gc)
        val scheduleUris: List<LdmUri?> = scheduleHelper.getScheduleIntervalsMixit()
        val intervalBuilder = StringBuilder()
        var isEndTimeSame: Boolean
        for (i in scheduleUris.indices) {
            // Each schedule URI is read at the same offsets relative to startingIntervalIndex: the
            // first byte, then start and end as minute/fraction pairs at +2..+5.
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
            // These doubles are used only to compare start and end. The displayed text formats the
            // fraction through minConvert instead.
            val startTime = (minute.toString() + "." + fractionMinute.toString()).toDouble()
            val endTime = (endMinute.toString() + "." + endFractionMinute.toString()).toDouble()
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
            // Every kept interval ends with a line break, so a non-empty result ends in a newline.
            // The result is empty when every interval is skipped.
            intervalBuilder.appendLine()
        }
        return intervalBuilder.toString()
    }

    @Throws(JSONException::class)
    fun getHeaderJson(context: Context): JSONObject {
        val headerJSON = JSONObject()
        val instance = ReportDataHolder.getInstance()
        // Without a report title the header is returned as an empty object, with no title, image
        // or data rows.
        if (instance.reportTitle != null) {
            headerJSON.put("reportTitle", context.getString(R.string.report_header_mixit))
            headerJSON.put(
                "productImage",
                imageToBase64(context, R.drawable.mixit_report_product_img)
            )
            val jsonArray = JSONArray()
            val reportTitle = context.getString(R.string.report_title)
            // Rows are added in display order: title, date, author, optional report ID, language.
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
            // The service report ID row is included only from user level 1000 upward.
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

    @Throws(JSONException::class)
    fun getSetupInfoJson(gc: GuiContext, context: Context): JSONArray {
        val setupInfo = JSONObject()
        val jsonArray = JSONArray()
        DeviceModel().addCurrentProductInformation(gc, context, setupInfo)

        // If the product information has no "SetupInfo" object, the result is an empty array.
        if (setupInfo.has("SetupInfo")) {
            val appInfo = setupInfo.getJSONObject("SetupInfo")
            val appVersion = context.getString(R.string.general_app_version)
            // getString throws JSONException if "App version" is absent. The other fields use
            // optString, which gives "" for a missing key.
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

    @Throws(JSONException::class)
    private fun addClass9Datas(
        gc: GuiContext, context: Context,
        parameterList: JSONArray,
        routingInfo: Map<String, String>?
    ) {
        gc.setDisableEntireGui(false)
        val productType = context.getString(R.string.report_product_type)
        // routingInfo must be non-null; the !! throws before any row is added.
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
        // The production code row follows the three class 9 rows and is written even when its
        // values are unknown.
        getProductionCodeValue(
            routingInfo, "productinfo.production_code_year",
            "productinfo.production_code_week", context, parameterList
        )
    }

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
        if (routingInfo.containsKey("productinfo.configuration_code_1") &&
            routingInfo.containsKey("productinfo.configuration_code_2") &&
            routingInfo.containsKey("productinfo.configuration_code_3") &&
            routingInfo.containsKey("productinfo.configuration_code_4")
        ) {
            val routing_1 = routingInfo["productinfo.configuration_code_1"]!!
            val routing_2 = routingInfo["productinfo.configuration_code_2"]!!
            val routing_3 = routingInfo["productinfo.configuration_code_3"]!!
            val routing_4 = routingInfo["productinfo.configuration_code_4"]!!
            // All four configuration codes must be present and none may be "-". They are joined
            // with no separator, e.g. "12", "34", "56", "78" give "12345678"; otherwise the row
            // shows "-".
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
            // Any failure, including a null routingInfo, still adds a row, so the row is always
            // present with "-" as its fallback.
            parameterList.put(getTextJsonObject(tranlationStr, "-"))
        }
    }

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
                        val weekFormat: String = productionCodeWeekVal.padStart(2, '0')
                        parametersList.put(
                            getTextJsonObject(
                                productCodeText, productionYear +
                                        weekFormat
                            )
                        )
                    } else {
                        // A known year with an unknown week still yields a code, with the week
                        // shown as "00", e.g. "1900".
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

}
