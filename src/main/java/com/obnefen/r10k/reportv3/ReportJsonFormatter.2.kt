package com.obnefen.r10k.reportv3

import android.content.Context
import android.util.Log
import com.soldarel.go.R
import com.obnefen.azure.PreferenceManager
import com.obnefen.r10k.R10KApplication
import com.obnefen.r10k.gui.AlarmWarningUtils
import com.obnefen.r10k.gui.DisplayMeasurement
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.calendar.CalendarUtils
import com.obnefen.r10k.gui.io.CIOClass
import com.obnefen.r10k.gui.mixit.MixitPIImageSettingWidget
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetPointBusConnectionSummaryUI
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data
import com.obnefen.r10k.ldm.impl.LdmUriImpl
import com.obnefen.r10k.ldm.impl.UnitConversion
import com.obnefen.r10k.report.ReportDataHolder
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import com.obnefen.r10k.reportv3.model.ReportTextBinaryModel
import com.obnefen.r10k.reportv3.model.ReportTextModel

/**
 * This builds the report rows from an ordered map of row labels to LDM uris. A row is chosen
 * mostly by key text or uri, and unreadable values fall back to "-".
 */
abstract class ReportJsonFormatter {
    /**
     * This is the log tag used by the inner catch blocks of getDataList.
     */
    private val tagInfo: String = ReportJsonFormatter::class.java.simpleName

    /**
     * Builds the report rows for every entry of [linkedHashMap]. An entry whose value
     * can't be read is added with "-".
     */
    fun getDataList(
        gc: GuiContext,
        context: Context, linkedHashMap: LinkedHashMap<String, LdmUri>
    ): ArrayList<RecyclerViewItems>  {
        val dataModelList = ArrayList<RecyclerViewItems>()
        // LinkedHashMap iterates in insertion order, so the rows follow the order in which the
        // caller put the entries. One entry can yield no row (several branches add nothing when a
        // feature is off), exactly one row, or many rows (alarms and warnings, wiring, scheduled
        // events, fieldbus settings).
        for ((key, value) in linkedHashMap.entries) {
            // Every branch runs inside this try. If a branch throws after it has already added
            // rows, those rows stay and one more row with this key and "-" is appended. A branch
            // that throws before adding anything yields exactly one "-" row for the key.
            try {
                // This uri is checked before any key comparison, so it goes to dateFromGEP40
                // whatever its key. The continue skips every other branch for this entry.
                if (value.uri == "/xconnect/date_and_time_actual_parent") {
                    dataModelList.add(dateFromGEP40(gc, key))
                    continue
                }
                // The Upgrades row is chosen by key, whatever the uri. Both package flags must
                // parse as integers, and a non-numeric display value throws so the key gets "-". A
                // flag equal to 1 enables the package, and any other number leaves its part "-".
                if (key == context.getString(R.string.wn_Upgrades)) {
                    val dynamicPackage = Integer.parseInt(
                        gc.currentMeasurements.getMeasure(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE)
                            .displayMeasurement.displayValue()
                    )
                    val mixit_dynamic_package: String =
                        if (dynamicPackage == 1) {
                            // The stored package text is put in parentheses after the label, e.g.
                            // a stored "X" gives "<mixit_dynamic text> (X)". A stored "-" gives "
                            // (-)" after the label.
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

                    val connectPackage = Integer.parseInt(
                        gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CONNECT_PKG_ENABLE)
                            .displayMeasurement.displayValue()
                    )
                    val connect_package: String =
                        if (connectPackage == 1) {
                            // The connect part uses the fixed word "CONNECT" rather than a string
                            // resource, with the stored package text in parentheses.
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
                        // If both packages are off, the row is "-". If only one is on, the row
                        // shows that one. If both are on, the dynamic text, a newline and the
                        // connect text are joined.
                        dataModelList.add(ReportTextModel(key, mixit_dynamic_package))
                    } else if (mixit_dynamic_package == "-") {
                        dataModelList.add(ReportTextModel(key, "" + connect_package))
                    } else if (connect_package == "-") {
                        // With only the dynamic package on, the text keeps a trailing newline.
                        dataModelList.add(ReportTextModel(key, "" + mixit_dynamic_package + "\n"))
                    } else {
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
                        // The six energy uris are compared ignoring case. Each is read through its
                        // own uri and rescaled here rather than in the generic branch at the end.
                        val displayMeasurement = gc.currentMeasurements.getMeasure(value).displayMeasurement
                        try {
                            val updatedUnit = R10KApplication.getInstance().resources.getString(R.string.unit_MWh)
                            // The value is divided by 1000 and kept to at most 3 fractional
                            // digits, e.g. 12345.0 becomes 12.345. It is then labelled with the
                            // unit_MWh string.
                            val scaledValue = UnitConversion.getMaxRoundedFractionValue(displayMeasurement.scaledValue / 1000.0, 3)
                            val updatedMeasure = DisplayMeasurement(updatedUnit, scaledValue, 3)
                            // A NaN reading becomes "-" instead of a number text.
                            if (!updatedMeasure.scaledValue.isNaN()) {
                                // Any non-empty display text is shown with its unit. Only an empty
                                // display text falls back to "-".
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
                            // If the exception has a message, it is only logged and no row is
                            // added for this key. If the message is null, msg!! throws, the outer
                            // catch runs and the key gets a "-" row.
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
                        // This branch needs both a last-year temperature uri and one of the six
                        // average temperature keys. A matching uri under any other key skips this
                        // branch and is handled by a later one.
                        val measure = gc.currentMeasurements.getMeasure(value)
                        val heatingVolume = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_LAST_YEAR_VOL_HEATING)
                        val coolingVolume = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_LAST_YEAR_VOL_COOLING)
                        // Heating inlet and outlet temperatures are weighted with the heating
                        // volume, and cooling ones with the cooling volume. Both volumes are read
                        // even though only one is used.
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
                        // This is the year-to-date counterpart of the last-year branch. Heating
                        // uris use the year-to-date heating volume and cooling uris use the
                        // cooling volume.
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
                        val displayMeasurement = gc.currentMeasurements.getMeasure(value).displayMeasurement
                        try {
                            // Converting m3/s to m3/h multiplies by 3600, e.g. 0.0025 m3/s becomes
                            // 9.0, which is then shown with 1 decimal.
                            val  scaledValue =   UnitConversion.convertValue (
                                R10KApplication.getInstance().resources.getString(R.string.unit_m3_s),
                                R10KApplication.getInstance().resources.getString(R.string.unit_m3_h), displayMeasurement.scaledValue)

                            // The row label keeps the measurement's own display unit. Only the
                            // number is converted.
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
                            // Same rule as the energy branch: an exception with a message only
                            // logs and adds no row, while one without a message ends in the outer
                            // "-" row.
                            Log.e(tagInfo, msg!!)
                        }
                    } else if (value.uri == "/mixit/mixingloop_pump_interface_measured_data_obj/pump_power") {
                        // The value is read from MIXIT_PUMP_POWER_CONSUMPTION, not from the
                        // entry's own uri.
                        val displayMeasurement = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_PUMP_POWER_CONSUMPTION).displayMeasurement
                        try {
                            // Converting kW to W multiplies by 1000, e.g. 1.25 kW becomes 1250. It
                            // is shown with no decimals and the unit_W label.
                            val  scaledValue =   UnitConversion.convertValue(
                                R10KApplication.getInstance().resources.getString(R.string.unit_kW),
                                R10KApplication.getInstance().resources.getString(R.string.unit_W), displayMeasurement.scaledValue)

                            val  updatedUnit =  R10KApplication.getInstance().resources.getString(R.string.unit_W)
                            val updatedMeasure = DisplayMeasurement(updatedUnit, scaledValue, 0)
                            // The NaN check is made on the converted value before any text is
                            // built, so a missing reading becomes "-".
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
                            // Same rule: an exception with a message only logs and adds no row,
                            // while one without a message ends in the outer "-" row.
                            Log.e(tagInfo, msg!!)
                        }
                    } else if (value.uri.equals(LdmUris.MIXIT_ENERGY_MONITORING_DELTA_TEMPERATURE.uri, ignoreCase = true) ||
                        value.uri.equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.uri, ignoreCase = true)
                    ) {
                        val inletTemperature = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE)
                            .displayMeasurement.displayValue()
                        val outletTemperature = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE)
                            .displayMeasurement.displayValue()
                        // If either current temperature is blank or "-", a "-" row is added
                        // without parsing.
                        if (inletTemperature != "" && inletTemperature != "-" && outletTemperature != "" && outletTemperature != "-") {
                            /**
                             * Cooling delta is outlet minus inlet, heating delta is inlet minus outlet
                             */
                            val deltaTemperature =
                                if (value.uri.equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.uri, ignoreCase = true)) {
                                    // Both readings must parse as whole numbers. A display value
                                    // such as "55.5" makes parseInt throw, and the outer catch
                                    // writes "-". For example, inlet "60" and outlet "40" give 20
                                    // for heating and -20 for cooling.
                                    Integer.parseInt(outletTemperature) - Integer.parseInt(inletTemperature)
                                } else {
                                    Integer.parseInt(inletTemperature) - Integer.parseInt(outletTemperature)
                                }
                            try {
                                // The unit is taken from the inlet measurement only. Any short
                                // unit other than exactly "oC", including null, is labelled with
                                // the ov_oF string.
                                val unit = if (gc.currentMeasurements.getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE)
                                        .displayMeasurement.shortUnitOrNull.equals("oC")) {
                                    R10KApplication.getInstance().resources.getString(R.string.ov_oC)
                                } else {
                                    R10KApplication.getInstance().resources.getString(R.string.ov_oF)
                                }
                                val deltaText = if (deltaTemperature == 0) "0 $unit" else "$deltaTemperature $unit"
                                dataModelList.add(ReportTextModel(key, deltaText))
                            } catch (e: Exception) {
                                val msg = e.message
                                // Only the unit lookup and the row creation are covered here. A
                                // parse failure of the temperatures happens above this try and
                                // reaches the outer catch instead.
                                Log.e(tagInfo, msg!!)
                            }
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (key == context.getString(R.string.productinfo_production_code) && value.uri == "MixitUnit_ProductionCode") {
                        var productionCode = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        if (productionCode.length > 4) {
                            // Takes the 4 characters that follow the first "YW", e.g.
                            // "ab12YW3456cd" gives "3456". A value longer than 4 characters with
                            // no "YW", or with fewer than 4 characters after it, throws, and the
                            // outer catch writes "-". A value of 4 characters or fewer is shown
                            // unchanged.
                            productionCode = productionCode.split(Regex("YW")).toTypedArray()[1].substring(0, 4)
                        }
                        // The row label comes from the "productinfo.production_code" string key
                        // rather than from the loop key.
                        dataModelList.add(
                            ReportTextModel(GuiWidget.mapStringKeyToString(context, "productinfo.production_code"),
                                productionCode ?: "-")
                        )
                    } else if (key == context.getString(R.string.report_product_type)) {
                        if (Utils.getInstance().parsingValveDescOptions(gc) != null &&
                            Utils.getInstance().parsingValveDescOptions(gc) != "") {
                            // The description is split on "/" and the second part is shown, e.g.
                            // "A/B/C" gives "B". Without a "/" the index throws and the row
                            // becomes "-". parsingValveDescOptions is evaluated three times here.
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
                        // The orientation value is truncated to an int and resolved against the
                        // AnalogInputScreen7 values by getAbOrientationValue.
                        val orientation = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG)
                            .scaledValue.toInt()
                        val screens = CIOClass.AnalogInputScreen7.values()
                        val orientationLabel = GuiWidget.mapStringKeyToString(context, "productinfo.Orientation")
                        dataModelList.add(ReportTextModel(orientationLabel, getAbOrientationValue(orientation, screens, context)))
                    } else if (key == context.getString(R.string.productinfo_product_number)) {
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        val productNumberLabel = GuiWidget.mapStringKeyToString(context, "productinfo.product_number")
                        // The same 8-character rule as the report product number: more than 8
                        // characters gives the first 8, otherwise "-".
                        val productNumber = if (productDetails.length > 8) productDetails.substring(0, 8) else "-"
                        dataModelList.add(ReportTextModel(productNumberLabel, productNumber))
                    } else if (key == context.getString(R.string.productinfo_product_identifications)) {
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        val identificationLabel = GuiWidget.mapStringKeyToString(context, "productinfo.product_identifications")
                        val identification = if (productDetails.length > 8) {
                            // Takes the 8 characters after the first "SN", e.g.
                            // "xxxxxxxxxSN12345678" gives "12345678". If there is no "SN" or fewer
                            // than 8 characters after it, the code throws and the row becomes "-".
                            productDetails.split("SN").toTypedArray()[1].substring(0, 8)
                        } else {
                            "-"
                        }
                        dataModelList.add(ReportTextModel(identificationLabel, identification))
                    } else if (key == context.getString(R.string.productinfo_Model)) {
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        val modelLabel = GuiWidget.mapStringKeyToString(context, "productinfo.Model")
                        val model = if (productDetails.length > 1) {
                            // Takes the single character after the first "M" anywhere in the
                            // details, e.g. "12M3" gives "3". If there is no "M", or nothing after
                            // it, the code throws and the row becomes "-".
                            productDetails.split("M").toTypedArray()[1].substring(0, 1)
                        } else {
                            "-"
                        }
                        dataModelList.add(ReportTextModel(modelLabel, model))
                    } else if (key == context.getString(R.string.productinfo_Actuator_sn)) {
                        val actuatorDetail = getActuatorDetail(gc)
                        val productDetails = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS).stringValue
                        // The value is actuatorDetail's first 8 characters, a "-", and the 8
                        // characters after its first "SN", e.g. "12345678abSN87654321" gives
                        // "12345678-87654321". If actuatorDetail has fewer than 8 characters,
                        // lacks "SN" or is too short after it, the code throws and the outer catch
                        // writes "-".
                        val actuatorSn = if (productDetails.length > 8 && actuatorDetail.length > 1) {
                            actuatorDetail.substring(0, 8) + "-" +
                                    actuatorDetail.split("SN").toTypedArray()[1].substring(0, 8)
                        } else {
                            "-"
                        }
                        dataModelList.add(ReportTextModel(key, actuatorSn))
                    } else if (key == context.getString(R.string.productinfo_product_code_actuator) && value.uri == "Actuator_ProductionCode") {
                        val actuatorDetail = getActuatorDetail(gc)
                        var actuatorCode = if (actuatorDetail.contains("YW")) {
                            // Takes the 4 characters after the first "YW" in the actuator detail.
                            // Fewer than 4 characters after it throws and gives "-".
                            actuatorDetail.split("YW").toTypedArray()[1].substring(0, 4)
                        } else {
                            "-"
                        }
                        if (actuatorCode == null && actuatorCode != "-") {
                            actuatorCode = "-"
                        }
                        dataModelList.add(ReportTextModel(key, actuatorCode))
                    } else if (key == context.getString(R.string.productinfo_Hardware_revision)) {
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
                        // The product and serial numbers are joined with "-", e.g. "A" and "B"
                        // give "A-B". The row shows "-" alone only when either is null.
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
                        // This is the first 4 characters of the valve serial number. A null or
                        // shorter value is caught here and gives "-". The row label is the
                        // productinfo_product_code_valve string, not the loop key.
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
                        addSensorTypeData(context, dataModelList, gc.currentMeasurements)
                    } else if (key == context.getString(R.string.helptitle_group_alarms_and_warnings)) {
                        // This is called before the alarm code text and the alarm logs are read
                        // for the report.
                        AlarmWarningUtils.setAlarmWarningCell(gc)
                        // An empty code text gives the alarm_noactivealarm string instead of a
                        // blank row.
                        val alarmCodeName = GuiWidget.getAlarmCodeText(gc.currentMeasurements, context, LdmUris.ALARM_CODE, true, false)
                        if (alarmCodeName.isNotEmpty()) {
                            dataModelList.add(ReportTextModel(context.getString(R.string.wn_Alarm_code), alarmCodeName.toString()))
                        } else {
                            dataModelList.add(
                                ReportTextModel(context.getString(R.string.wn_Alarm_code),
                                    context.getString(R.string.alarm_noactivealarm))
                            )
                        }
                        // A null log list makes !! throw after the alarm code row has been added.
                        // The outer catch then appends "-" under this key, and the warning rows
                        // are not produced. Each log pair's second element must also be non-null.
                        AlarmWarningUtils.getGEP40AlarmLogs(gc)!!.forEach {
                            // The text is the description, then "On: ..." and "Off: ..." lines,
                            // each only when that date is non-empty. The Off line gets no trailing
                            // newline. The row label is the entry's type, not the loop key.
                            val alarmText = StringBuilder()
                            alarmText.appendLine(it.second!!.description)
                            if (it.second!!.appearDate.isNotEmpty()) {
                                alarmText.appendLine("On: " + it.second!!.appearDate)
                            }
                            if (it.second!!.disappearDate.isNotEmpty()) {
                                alarmText.append("Off: " + it.second!!.disappearDate)
                            }
                            dataModelList.add(ReportTextModel(it.second!!.type, alarmText.toString()))
                        }

                        // An empty warning code text gives the warningcode_000 string. The warning
                        // log rows then follow in the same format as the alarm rows.
                        val warnCodeName = GuiWidget.getAlarmCodeText(gc.currentMeasurements, context, LdmUris.WARNING_CODE, false, false)
                        if (warnCodeName.isNotEmpty()) {
                            dataModelList.add(ReportTextModel(context.getString(R.string.wn_Warning_code), warnCodeName.toString()))
                        } else {
                            dataModelList.add(
                                ReportTextModel(context.getString(R.string.wn_Warning_code),
                                    context.getString(R.string.warningcode_000))
                            )
                        }
                        // A null warning log list throws after the alarm rows and the warning code
                        // row have been added. The key then gets a trailing "-" row.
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
                        val productionWeek = gc.currentMeasurements.getMeasure(LdmUris.PRODUCTION_WEEK)
                        val productionYear = gc.currentMeasurements.getMeasure(LdmUris.PRODUCTION_YEAR)
                        val week = productionWeek.scaledValue.toInt()
                        // A stored year of 0 gives "-" even if a week is present.
                        if (productionYear.scaledValue.toInt() != 0) {
                            // The year is stored as an offset from 2000, so a stored n becomes
                            // 2000 + n. The week is written without padding, e.g. week 7 is "7".
                            val year = (productionYear.scaledValue + 2000).toInt()
                            dataModelList.add(ReportTextModel(key, "$year-$week"))
                        } else {
                            dataModelList.add(ReportTextModel(key, "-"))
                        }
                    } else if (key == context.getString(R.string.system_schematics) && value.uri.isEmpty()) {
                        val applicationType = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE)
                        val hydraulicConfig = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG)
                        // The schematic image is chosen from the application type, the hydraulic
                        // configuration and the valve variant, and added as base64 binary data.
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
                        // The head curve is only included for application area type 0 with the
                        // heat curve setpoint source (1). Otherwise no row is added. An empty
                        // stored image still adds a binary row with empty text.
                        if (Utils.getApplicationAreaType(gc) == 0 && getSetPointSourceHeatCurve(gc) == 1) {
                            val reportDataHolder = ReportDataHolder.getInstance()
                            if (reportDataHolder.imageString.isNotEmpty()) {
                                dataModelList.add(ReportTextBinaryModel(key, reportDataHolder.imageString))
                            } else {
                                dataModelList.add(ReportTextBinaryModel(key, ""))
                            }
                        }
                    } else if (value.uri == "/mixit/mixing_loop_control_user_config_obj/primary_flow_limit") {
                        // Bit0 of limiter_mode gates the heating flow limit. A value of 1 shows
                        // the limit, and any other value shows general_not_activated. The later
                        // branches use Bit2 for the thermal power limit, Bit3 for the differential
                        // temperature limit and Bit1 for the return temperature limit, in both the
                        // heating and cooling objects.
                        val limiterMode = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit0"))
                        if (limiterMode != null) {
                            if (limiterMode.scaledValue.toInt() == 1) {
                                val flowLimit = gc.currentMeasurements.getMeasure(LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/primary_flow_limit"))
                                // The limit is converted from m3/s to m3/h, e.g. 0.001 becomes
                                // 3.6, and shown with 1 decimal. The unit text comes from the
                                // measurement's display unit.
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
                    } else if (value.uri == "/mixit/mixing_loop_control_cooling_user_config_obj/primary_flow_limit") {
                        // This is the cooling counterpart, gated by Bit0 of the cooling
                        // limiter_mode.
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
                        // Bit2 gates the thermal power limit. The display value and unit are shown
                        // as read, without conversion.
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
                        // Nothing is added when getUnderFloorStatus is not 1, so the key is left
                        // out of the report. With the floor option present but
                        // getFloorHeatingStatus not 1, "not activated" is shown.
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
                        // Unlike the floor maximum temperature, this key always gets a row: "-"
                        // when the floor option is off or the value is empty.
                        if (getUnderFloorStatus(gc) == 1) {
                            val displayValue = gc.currentMeasurements.getMeasure(value).displayMeasurement.displayValue()
                            if (displayValue.isNotEmpty()) {
                                // Only the display value "30" reads as normally open. Every other
                                // non-empty value is shown as normally closed.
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
                        // The coil preheat return temperature needs heating coil status 1 for any
                        // row. With the coil present but not enabled, "not activated" is shown.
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
                        // The frost limits are shown for application area type 2 or when the
                        // heating coil status is 1. Otherwise the key is omitted. With frost
                        // protection off, "not activated" is shown.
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
                        // The cooling frost limit has no area or coil condition, so it always gets
                        // a row.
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
                        // Bit3 gates the heating differential temperature limit.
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
                        // Bit1 gates the heating return temperature limit.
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
                        // This row exists only for application type 2. Other types add no row for
                        // this key.
                        if (gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE).scaledValue.toInt() == 2) {
                            val electricConfig = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049)
                            val electricConfigEnable = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049_ENABLE)
                            val feedbackSensor = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_FEEDBACK_SENSOR_MEASUREMENT)
                            // Three conditions must hold: the config enable flag is 1, the
                            // feedback sensor measurement equals 1540, and the electric config is
                            // non-zero. Otherwise the lclcd_not_configured string is shown.
                            if (electricConfigEnable.scaledValue.toInt() == 1 &&
                                feedbackSensor.scaledValue.toInt() == 1540 &&
                                electricConfig.scaledValue.toInt() != 0) {
                                // Position -1 adds no row. Positions 0 and 1 show the sensor name
                                // alone. Positions 2 to 4 are prefixed with the air temperature
                                // sensor label, e.g. position 4 gives "<air_temp_sensor>
                                // (<ov.o4_20ma text>)".
                                if (getFeedbackSensorSignalPosition(gc) != -1) {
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
                        if (gc.currentMeasurements.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE).scaledValue.toInt() == 2) {
                            val electricConfig = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049)
                            val electricConfigEnable = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049_ENABLE)
                            val feedbackSensor = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_FEEDBACK_SENSOR_MEASUREMENT)
                            // These are the same conditions as the electrical config row, plus a
                            // known signal position. When any of them fails, no row is added here
                            // rather than "not configured".
                            if (electricConfigEnable.scaledValue.toInt() == 1 &&
                                feedbackSensor.scaledValue.toInt() == 1540 &&
                                electricConfig.scaledValue.toInt() != 0 &&
                                getFeedbackSensorSignalPosition(gc) != -1) {
                                val ext_min = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIN_2049)
                                val ext_max = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MAX_2049)
                                val setpointText = context.resources.getString(R.string.ov_setpoint_value_text_report)
                                // The raw, unscaled min and max are shown on two lines. Position 2
                                // labels them with the sensor min/max strings, position 3 with 0
                                // mA/20 mA, and position 4 with 4 mA/20 mA. Positions 0 and 1 add
                                // no row.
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
                        val prodcode =  gc.currentMeasurements.getMeasure(LdmUris.MIXIT_MIXITUNIT_PRODUCTDETAILS)
                        var productCode = "-"

                        // The product number is taken only when the details are longer than 8
                        // characters, e.g. "12345678xyz" gives "12345678". An 8-character value
                        // still gives "-".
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
                        // The display value is an option name, e.g. "Constant" is looked up as
                        // "ov.Constant". An empty display value gives "-".
                        if (measurement.displayMeasurement.displayValue().isEmpty()) {
                            dataModelList.add(ReportTextModel(key, "-"))
                        } else {
                            val enumStr = GuiWidget.mapStringKeyToString(context, "ov." + measurement.displayMeasurement.displayValue())
                            dataModelList.add(ReportTextModel(key, enumStr))
                        }
                    } else if (key == context.getString(R.string.ov_setpoint_source)) {
                        val setPointValue = getSetPointSource(gc, context)
                        dataModelList.add(ReportTextModel(key, setPointValue))
                    } else if (key == context.getString(R.string.report_multi_pump_mode)) {
                        /**
                         * Multi-pump mode value added from `getMultiPumpModeValue`
                         */
                        val pumpModeVal = getMultiPumpModeValue(context)
                        dataModelList.add(ReportTextModel(key, pumpModeVal))

                    } else if (key == context.getString(R.string.wn_Hydraulic_configuration)) {
                        // Raw, unscaled values select the texts. h_config2 picks the circuit and
                        // h_config picks the valve.
                        val h_config = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG).rawValue.toInt()
                        val h_config2 = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG2).rawValue.toInt()

                        var h_config2_String = ""
                        var h_config_String = ""
                         // h_config2 values 0 and 2 both read as injection circuit. A value
                         // outside 0 to 2 leaves the circuit text empty, and the same holds for
                         // the valve text in h_config.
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

                        // The row reads "<circuit> <report_with> <valve>". An unknown value leaves
                        // only the surrounding spaces in its place.
                        dataModelList.add(ReportTextModel(key, h_config2_String + " "+context.getString(R.string.report_with)+ " " + h_config_String))
                    } else if (key == context.getString(R.string.wn_outdoor_temp_sensor)) {
                        // The outdoor sensor row appears only with the heat curve setpoint source
                        // (1).
                        if (getSetPointSourceHeatCurve(gc) ==1 ) {
                            val ext_act_input_signal_operation = getOutDoorTempSensor(gc)

                            // Values 1 to 5 are shown as the 0-10 V sensor. Value 7 and every
                            // other value, including 0 and 6, show pt1000.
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
                        // Each weekday starts 6 interval slots after the previous one: Monday 0,
                        // Tuesday 6, up to Sunday 36. A day is listed only when eco scheduling is
                        // on and its interval text is non-empty. Its label gets the eco period
                        // value in parentheses.
                        val intervals = getIntervals(
                            gc, 0
                        )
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
                        // The action row is added only while eco scheduling is on.
                        if (getEcoScheduleStatus(gc)) {
                            val actionValue = getEcoPeriodValue(gc, context)
                            dataModelList.add(ReportTextModel(key,actionValue ))
                        }
                    } else if (key == context.getString(R.string.eco_warm_weather_shutdown)) {
                        // The warm weather shutdown row is always added, whatever its status text.
                        val actionValue = getWarmWeatherStatus(gc, context)
                            dataModelList.add(ReportTextModel(key,actionValue ))
                    } else if (key == context.getString(R.string.outdoor_threshold_period)) {
                        // The threshold row is skipped only when the status text equals the
                        // ov_deactivated string.
                        if (getWarmWeatherStatus(gc, context) != context.getString(R.string.ov_deactivated)) {
                            val  averaging =   LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/temperature_threshold")
                            val  averaging_period =   LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/averaging_period")

                            // The threshold is truncated to a whole number, e.g. 18.7 becomes 18.
                            // It is always labelled with the degree Celsius unit string, whatever
                            // the measurement's own unit.
                            val threshold =  gc.currentMeasurements.getMeasure(averaging).scaledValue.toInt()
                            val period =  gc.currentMeasurements.getMeasure(averaging_period).getLdmOptionValue().name

                            val ecoPeriodVal = GuiWidget.mapStringKeyToString(context, "ov."+period)

                            val unit = context.resources.getString(R.string.unit_degree_celsius)
                            val unitName = GuiWidget.mapUnitString(context, unit)

                            // This produces "<threshold> <unit>  in avg. for  <period text>" with
                            // two spaces on each side of the fixed words.
                            val finalVal = threshold.toString() + " " + unitName + "  in avg. for " + " " + ecoPeriodVal
                            dataModelList.add(ReportTextModel(key,finalVal ))
                        }

                    } else if (key == context.getString(R.string.helptitle_seg_pit_pump_opr_pct)) {
                        // The pump running status is shown through its option name, looked up as
                        // "ov." plus that name.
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
                            val seconds = gc.currentMeasurements.getMeasure(
                                LdmUris.MIXIT_UNIT_OPERATING_HOURS
                            )

                            // Seconds are divided by 3600 with integer division, e.g. 7199 gives
                            // "1" and 7200 gives "2".
                            val trimmedConvertedValue =
                                (Integer.parseInt(seconds.displayMeasurement.displayValue()) / 3600).toString()
                            if (trimmedConvertedValue.length > 0) {
                                dataModelList.add(ReportTextModel(key, trimmedConvertedValue))
                            } else {
                                dataModelList.add(ReportTextModel(key, "-"))
                            }
                        } catch (e: Exception) {
                            val msg = e.message
                            // A non-integer display value makes parseInt throw with a message. The
                            // message is logged and no row is added for operating time.
                            Log.e(tagInfo, msg!!)
                        }
                    } else if (key == context.getString(R.string.scheduling_events)) {
                        // The event count is the UINT8 at offset 1 of MIXIT_MAIN. A count of 0
                        // makes the loop range empty, so only the total row is added.
                        val numberOfEvents = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                            LdmUris.MIXIT_MAIN, 1, 0
                        )

                        // The total comes from getTotalScheduledEvents, not from the count above,
                        // and its row comes before the per-event rows.
                        val events = getTotalScheduledEvents(gc).toString()
                        dataModelList.add(ReportTextModel(key, events))

                        // Intervals are numbered from 1, e.g. i = 3 reads
                        // /mixit/calendar_overruled_schedule_interval3. Byte 0 is the enable flag,
                        // byte 1 the action, and offsets 2 and 6 hold the start and end as UINT32
                        // values.
                        for (i in 1..numberOfEvents) {
                            val curve_intervals_uri = LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i)
                            val isEventEnabled = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                                curve_intervals_uri, 0, 0)
                            // Disabled intervals add no row, so event labels keep their interval
                            // number and can skip, e.g. "… 1" followed by "… 3".
                            if (isEventEnabled != 0) {
                                val startTime = LCLCDClass10Data.getUINT32(gc.currentMeasurements,
                                    curve_intervals_uri, 2, 0)
                                val endTime = LCLCDClass10Data.getUINT32(gc.currentMeasurements,
                                    curve_intervals_uri, 6, 0)

                                val interval_action = LCLCDClass10Data.getUINT8(gc.currentMeasurements,
                                    curve_intervals_uri, 1,0)
                                val startDate = CalendarUtils.getInstance()
                                    .convertStringToDateReport(startTime)
                                val endDate = CalendarUtils.getInstance()
                                    .convertStringToDateReport(endTime)

                                // The event text is a Starts line, an Ends line and then the
                                // action text.
                                val schedulingEvents = ("Starts: $startDate\n" +
                                        "Ends: $endDate\n" + getSchedulingEventAction(gc, context, interval_action))

                                dataModelList.add(ReportTextModel( context.getString(R.string.scheduled_events) + " " + i  , schedulingEvents))
                            }
                        }

                    } else if (key == context.getString(R.string.dhcp)) {

                        // Status 0 shows ov_disabled and 1 shows ov_Enabled. Any other value adds
                        // a row with empty text.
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

                        // The four address parts are passed to formValue in order from part 0 to
                        // part 3. The same applies to the subnet mask, gateway and DNS rows below.
                        val finalValue = formValue(
                            ipAddress0(gc),
                            ipAddress1(gc),
                            ipAddress2(gc),
                            ipAddress3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, finalValue))

                    } else if (key == context.getString(R.string.wn_subnet_mask)) {

                        val finalSubnetMask = formValue(
                            subnetMask0(gc),
                            subnetMask1(gc),
                            subnetMask2(gc),
                            subnetMask3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, finalSubnetMask))

                    } else if (key == context.getString(R.string.wn_gateway)) {

                        val gateWayValue = formValue(
                            gateWay0(gc),
                            gateWay1(gc),
                            gateWay2(gc),
                            gateWay3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, gateWayValue))

                    } else if (key == context.getString(R.string.primary_dns)) {

                        val primaryDNSValue = formValue(
                            primaryDNS0(gc),
                            primaryDNS1(gc),
                            primaryDNS2(gc),
                            primaryDNS3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, primaryDNSValue))

                    } else if (key == context.getString(R.string.secondary_dns)) {

                        val secondaryDNSValue = formValue(
                            secondaryDNS0(gc),
                            secondaryDNS1(gc),
                            secondaryDNS2(gc),
                            secondaryDNS3(gc)
                        )
                        dataModelList.add(ReportTextModel(key, secondaryDNSValue))

                    } else if (key == context.getString(R.string.connectivity_ethernet)) {

                        // The six MAC parts are joined with ":" in order from part 0 to part 5.
                        val macAddress = macAddress0(gc) + ":" +
                                macAddress1(gc) + ":" +
                                macAddress2(gc) + ":" +
                                macAddress3(gc) + ":" +
                                macAddress4(gc) + ":" +
                                macAddress5(gc)

                        dataModelList.add(ReportTextModel(key, macAddress))

                    } else if (key == context.getString(R.string.connectivity_glow_pan)) {

                        // The high part comes first, then ":" and the low part.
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
                        // Valve capacity needs the 2_WAY measurement to equal 1. Otherwise the key
                        // is left out. An empty display value gives "-".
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

                        // Wiring always adds these three fixed rows and never a row under the
                        // Wiring key itself.
                        val terminal1 = GuiWidget.mapStringKeyToString(context, "terminal1")
                        dataModelList.add(ReportTextModel(terminal1, "A"))
                        val terminal2 = GuiWidget.mapStringKeyToString(context, "terminal2")
                        dataModelList.add(ReportTextModel(terminal2, "Y"))
                        val terminal3 = GuiWidget.mapStringKeyToString(context, "terminal3")
                        dataModelList.add(ReportTextModel(terminal3, "B"))

                    } else if (key == context.getString(R.string.wn_foreign_settings)) {

                        // The enable mode is read twice. The status row is always added, and the
                        // address, UDP port and re-register rows follow only when it is enabled.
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

                        // Only a raw setpoint source value of 2 lists the full bus settings chosen
                        // by getConfigValue (0 to 4). A config value outside 0 to 4 adds nothing.
                        if (config.rawValue.toInt() == 2) {

                           // selectedBus indexes Options1 and signalPosition indexes Options2. An
                           // out-of-range position throws, and the key then gets "-" after any
                           // rows already added.
                           val selectedBus =  getSelectedItemPosition(gc)
                            val signalPosition = getSignalPosition(gc)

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


                                // The mapped option text is compared with the literal "No parity".
                                // A match gives 2 stop bits and any other text gives 1 stop bit.
                                if (GuiWidget.mapOptionValueToString(context, SetPointBusConnectionSummaryUI.Options2.values()[signalPosition].name) == "No parity") {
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
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "dhcp"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Activated"))
                                    )
                                } else {
                                    dataModelList.add(ReportTextModel(GuiWidget.mapStringKeyToString(context, "dhcp"),
                                        GuiWidget.mapStringKeyToString(context, "ov.Deactivated"))
                                    )
                                }

                            } else if (getConfigValue(gc) == 3) {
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
                        // An entry with an empty uri that no key branch above matched is shown as
                        // "-".
                        dataModelList.add(ReportTextModel(key, "-"))
                    } else {
                        // In the generic case the row is the display value, a space and the mapped
                        // unit. An empty display value gives "-", so an empty unit alone never
                        // produces a row with only a space.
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

                // The fallback row always uses the loop key, even in branches whose own rows use
                // another label, such as the alarm, production code or fieldbus rows.
                dataModelList.add(ReportTextModel(key, "-"))
            }
        }

        return dataModelList
    }

    /**
     * The declaration order is part of the report format. getFeedbackSensorSignalPosition(gc) is
     * used directly as an index into values(), so position 0 is pt1000, 1 is ntc, 2 is o0_10v, 3
     * is o0_20ma and 4 is o4_20ma. Each name is also turned into an "ov." string key, e.g. ntc
     * becomes "ov.ntc". Reordering or renaming entries changes the text the report shows. A
     * position above 4 throws, and the key gets a "-" row from the outer catch.
     */
    private enum class FeedBackSensorOptions {
        pt1000,
        ntc,
        o0_10v,
        o0_20ma,
        o4_20ma
    }

}
