/*
 * Builds the ordered label-to-URI tables that a report uses for each section of a mixing-loop
 * device, each as a LinkedHashMap whose keys are localized strings from the Context and whose
 * values are LdmUri references. Most builders are fixed lists. Others read the application area
 * from Utils.getApplicationAreaType and live measurements from the GuiContext to choose heating or
 * cooling paths and to add or drop rows. getGeneralSettings drives a chain of private helpers
 * (addLocalSetpointValue, addControlModeValues, getControlModeValues, getSelectedControlMode) and
 * the public getSetPointSource; getHeatingControlMode and getCoolingControlMode reuse the last two
 * helpers. No state is kept between calls: each builder returns a newly created map, except
 * getHeatingEnergyMonitoring, which fills and returns the map it is given.
 */
package com.obnefen.r10k.reportv3

import android.content.Context
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.impl.LdmUriImpl

/**
 * Holds no fields, so every function depends only on its parameters and on what Utils and the
 * GuiContext report at call time, and calls can be made in any order. Keys are localized labels,
 * so a put with a label already in the map replaces that row's URI but keeps the row's first
 * position, as LinkedHashMap does for re-inserted keys. Two resource ids that translate to the
 * same text in some locale would therefore collapse into one row.
 */
object MixitReportUriUtil {

    /**
     * General View - UNIT
     */
    fun getMixitUnit(context: Context): LinkedHashMap<String, LdmUri> {
        // The report order is the insertion order of this LinkedHashMap, so the five rows come out
        // exactly as written. Labels come from context.getString and so follow the Context's
        // locale, while the URIs are literals. Three URIs are product-and-production paths and one
        // is an operation-history path. The product-code entry uses a bare key with no leading
        // slash instead of a slash path.
        val generalUnitData = LinkedHashMap<String, LdmUri>()

        // 1. Product Type Number
        generalUnitData.put(
            context.getString(R.string.report_product_type),
            LdmUriImpl("/ProductAndProductionRelated/gsc_file_description")
        )

        // 2. CU362 Product No.
        generalUnitData.put(
            context.getString(R.string.report_productnumber),
            LdmUriImpl("/ProductAndProductionRelated/product_id_level_4")
        )

        // 3. CU362 Serial No.
        generalUnitData.put(
            context.getString(R.string.report_serialnumber),
            LdmUriImpl("/ProductAndProductionRelated/serial_no")
        )

        // 4. Product Code
        generalUnitData.put(
            context.getString(R.string.productinfo_production_code),
            LdmUriImpl("MixitUnit_ProductionCode")
        )

        // 5. CU360 Operating Hours
        generalUnitData.put(
            context.getString(R.string.helptitle_cu36x_operating_hours),
            LdmUriImpl("/lclcd/operation_history_controlbox_obj/operating_time")
        )

        // The map is created fresh on each call, so a caller may add rows to it without affecting
        // later calls.
        return generalUnitData
    }

    /**
     * General View - UNIT PRODUCT INFO
     */
    fun getMixitUnitProductInfo(context: Context): LinkedHashMap<String, LdmUri> {
        // Nine rows in fixed order. Six of them, product type through upgrades, are built from an
        // empty path, so only the operating-hours, GSC ID and software-version rows carry a device
        // path. The operating-hours row reuses the same URI and label as getMixitUnit, and the
        // product-type label is also shared with it.
        val generalUnitData = LinkedHashMap<String, LdmUri>()

        // 1. Product Type Number
        generalUnitData.put(
            context.getString(R.string.report_product_type),
            LdmUriImpl("")
        )

        // 2. Orientation
        generalUnitData.put(
            context.getString(R.string.productinfo_Orientation),
            LdmUriImpl("")
        )

        //3. Product No
        generalUnitData.put(
            context.getString(R.string.productinfo_product_number),
            LdmUriImpl("")
        )

        // 4. Product ID
        generalUnitData.put(
            context.getString(R.string.productinfo_product_identifications),
            LdmUriImpl("")
        )

        // 5. Model
        generalUnitData.put(
            context.getString(R.string.productinfo_Model),
            LdmUriImpl("")
        )

        // 6. Upgrades
        generalUnitData.put(
            context.getString(R.string.wn_Upgrades),
            LdmUriImpl("")
        )

        // 7. CU360 Operating Hours
        generalUnitData.put(
            context.getString(R.string.helptitle_cu36x_operating_hours),
            LdmUriImpl("/lclcd/operation_history_controlbox_obj/operating_time")
        )

        // 8. GSC ID Number
        generalUnitData.put(
            context.getString(R.string.gsc_file_id_number),
            LdmUriImpl("/ProductAndProductionRelated/gsc_file_id_string")
        )

        // 9. Software Version
        generalUnitData.put(
            context.getString(R.string.wn_SW_Version),
            LdmUriImpl("/ProductAndProductionRelated/software_name1")
        )

        return generalUnitData
    }

    /**
     * General View - ACTUATOR
     */
    fun getActuator(context: Context): LinkedHashMap<String, LdmUri> {
        // Five actuator rows in fixed order. Only the product-code row has a non-empty key, and
        // like the unit and valve production codes it is a bare name rather than a slash path. The
        // other four rows are built from an empty path but are still inserted, so their labels
        // keep their place in the order.
        val actuatorData = LinkedHashMap<String, LdmUri>()

        // 1. Actuator Serial No.
        actuatorData.put(
            context.getString(R.string.productinfo_Actuator_sn),
            LdmUriImpl("")
        )

        // 2. Product Code
        actuatorData.put(
            context.getString(R.string.productinfo_product_code_actuator),
            LdmUriImpl("Actuator_ProductionCode")
        )

        // 3. Hardware Revision
        actuatorData.put(
            context.getString(R.string.productinfo_Hardware_revision),
            LdmUriImpl("")
        )

        // 4. Application SW
        actuatorData.put(
            context.getString(R.string.productinfo_application_sw),
            LdmUriImpl("")
        )

        // 5. Bluetooth SW
        actuatorData.put(
            context.getString(R.string.productinfo_bluetooth_sw),
            LdmUriImpl("")
        )
        return actuatorData
    }

    /**
     * General View - VALVE
     */
    fun getValve(context: Context): LinkedHashMap<String, LdmUri> {
        // Three valve rows. The serial number reads the level-3 product id path, the production
        // code uses a bare key, and the pressure-sensor row is built from an empty path.
        val valveData = LinkedHashMap<String, LdmUri>()

        // 1. Valve Serial No.
        valveData.put(
            context.getString(R.string.productinfo_valve_sn),
            LdmUriImpl("/ProductAndProductionRelated/product_id_level_3")
        )

        // 2. Production Code
        valveData.put(
            context.getString(R.string.wn_Production_code),
            LdmUriImpl("Valve_Production_Code")
        )

        // 3. Pressure Sensor S/N
        valveData.put(
            context.getString(R.string.pressure_sensor_sn),
            LdmUriImpl("")
        )

        return valveData
    }

    /**
     * GENERAL SYSTEM SETTINGS VIEW
     * Application area types: 0 = heating, 1 = cooling, 2 = thermal application.
     */
    fun getGeneralSettings(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Rows are appended in report order and several are conditional, so the final row count
        // depends on the application area, the mapped setpoint source and two measurements.
        // Example, area 0 with a local fixed setpoint, both energy measures at 1.0 and raw control
        // mode 2: name, application type, hydraulic configuration, schematic, setpoint source,
        // setpoint, head curve, feedback sensor, sensor range, valve capacity, supply flow, four
        // limiters, control mode and speed, 17 rows when all labels translate to distinct texts.
        val generalSystemSettings = LinkedHashMap<String, LdmUri>()

        // 1. System Name
        generalSystemSettings.put(
            context.getString(R.string.productinfo_Installation_name),
            LdmUriImpl("/ProductAndProductionRelated/product_name2")
        )

        // 2. Application Type & Hydraulic Configuration
        if (Utils.getApplicationAreaType(gc) == 0) {
            // Area 0 reads the application type from the support-configuration object.
            generalSystemSettings.put(
                context.getString(R.string.wn_Application_type),
                LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/application_type")
            )
        } else {
            // Every area other than 0, including any value outside 0 to 2, falls to this
            // thermal-application path, so the label is the same in both branches and only the
            // source changes.
            generalSystemSettings.put(
                context.getString(R.string.wn_Application_type),
                LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_obj/thermal_application_type")
            )
        }
        // Added for every area, always from the support-configuration object, even when the
        // application type above came from the thermal-application object.
        generalSystemSettings.put(
            context.getString(R.string.wn_Hydraulic_configuration),
            LdmUriImpl("/mixit/mixing_loop_application_support_configuration_obj/hydraulic_configuration")
        )

        // 3. Schematic
        generalSystemSettings.put(
            context.getString(R.string.system_schematics),
            LdmUriImpl("")
        )

        // 4. Setpoint source
        var setpointSource = getSetPointSource(gc, context)
        // For areas 1 and 2 the setpoint-source row is left out only when the mapped source equals
        // the localized outdoor sensor text. Area 0 always gets the row, and any area
        // value other than 0, 1 or 2 gets none.
        if ((Utils.getApplicationAreaType(gc) == 1 || Utils.getApplicationAreaType(gc) == 2)
            && setpointSource != context.getString(R.string.ov_outdoor_temp_sensor)
        ) {
            // This branch and the area-0 branch below put the same label and URI; they differ only
            // in their conditions, so the row sits at this position whenever either condition
            // holds.
            generalSystemSettings.put(
                context.getString(R.string.ov_setpoint_source),
                LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source")
            )
        } else if (Utils.getApplicationAreaType(gc) == 0) {
            // Area 0 gets the setpoint-source row whatever the mapped source is, including "-" and
            // the outdoor sensor text.
            generalSystemSettings.put(
                context.getString(R.string.ov_setpoint_source),
                LdmUriImpl("/mixit/mixing_loop_setpoint_configuration_obj/setpoint_source")
            )
        }

        // 5. Setpoint value or setpoint comment
        if (setpointSource == context.getString(R.string.ov_Local_fixed_setpoint)) {
            // Runs only when the mapped source equals the localized local-fixed-setpoint text, so
            // a "-" source or any other mode adds no setpoint row. The helper picks the URI by
            // area, and for area 2 adds two rows, heating and cooling.
            addLocalSetpointValue(generalSystemSettings, gc, context)
        }
        // The outdoor-sensor row is area-0 only. For areas 1 and 2 the same outdoor source instead
        // suppresses the setpoint-source row above, so those areas show neither row.
        if (Utils.getApplicationAreaType(gc) == 0
            && setpointSource == context.getString(R.string.ov_outdoor_temp_sensor)
        ) {
            // The label is the wn_ outdoor sensor string, not the ov_ string used in the
            // comparison, and the URI is the measured outdoor temperature rather than the setpoint
            // source.
            generalSystemSettings.put(
                context.getString(R.string.wn_outdoor_temp_sensor),
                LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/outdoor_temperature")
            )
        }

        // 6. Head Curve
        generalSystemSettings.put(
            context.getString(R.string.head_curve),
            LdmUriImpl("")
        )

        // 7. Feedback Sensor & Sensor Type
        if (Utils.getApplicationAreaType(gc) == 0) {
            // Area 0 only. Both feedback rows address the same io-terminal configuration object:
            // this one its electrical configuration, the range row only its min member, so no
            // upper bound is referenced by URI.
            generalSystemSettings.put(
                context.getString(R.string.ov_FeedbackSensor),
                LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/electrical_config")
            )
            generalSystemSettings.put(
                context.getString(R.string.wn_Feedback_Sensor_range),
                LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/min")
            )
        }

        // 8. Valve Capacity
        generalSystemSettings.put(
            context.getString(R.string.wn_Valve_capacity),
            LdmUriImpl("/mixit/mixing_loop_valve_control_configuration_obj/limited_capacity")
        )

        // 9. Supply Flow
        val measurements = gc.currentMeasurements
        // Both measures come from the same currentMeasurements snapshot. Each is null-checked
        // below, so a missing measure counts as not available instead of failing.
        val energyMeasureAvailibility =
            measurements.getMeasure(LdmUris.MIXIT_ENERGY_MONITORING_AVAILABILITY)
        val dynamicPkgMeasure = measurements.getMeasure(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE)
        // The supply-flow row needs both measures present and each scaledValue exactly 1.0. A
        // missing measure, 0.0 or any other value, such as 0.999, leaves the row out.
        // getSystemOperations applies the same test to its supply-flow and thermal-power rows.
        if (dynamicPkgMeasure != null && dynamicPkgMeasure.scaledValue == 1.0
            && energyMeasureAvailibility != null && energyMeasureAvailibility.scaledValue == 1.0
        ) {
                generalSystemSettings.put(
                    context.getString(R.string.ov_SupplyFlow),
                    LdmUriImpl("/mixit/energy_monitoring_current_values_obj/flow")
                )
        }

        //Limits for heating and cooling.
        if (Utils.getApplicationAreaType(gc) == 0) { //For heating.

            //Supply Flow Limiter (m3/h)
            generalSystemSettings.put(
                context.getString(R.string.supply_flow_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/primary_flow_limit")
            )

            //Thermal Flow Limiter(kW)
            generalSystemSettings.put(
                context.getString(R.string.thermal_flow_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/thermal_power_limit")
            )

            //Return Temp Limiter(°C)
            generalSystemSettings.put(
                context.getString(R.string.return_temp_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/return_temperature_limit_heating")
            )

            //Differential Temp Limiter (Supply/Return)(°C)
            generalSystemSettings.put(
                context.getString(R.string.differential_temp_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/differential_temperature_limit")
            )

        } else if(Utils.getApplicationAreaType(gc) == 1){ //For cooling

            //Supply Flow Limiter (m3/h)
            generalSystemSettings.put(
                context.getString(R.string.supply_flow_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/primary_flow_limit")
            )

            //Thermal Flow Limiter(kW)
            generalSystemSettings.put(
                context.getString(R.string.thermal_flow_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/thermal_power_limit")
            )

            //Return Temp Limiter(°C)
            generalSystemSettings.put(
                context.getString(R.string.return_temp_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/return_temperature_limit_cooling")
            )

            //Differential Temp Limiter (Supply/Return)(°C)
            generalSystemSettings.put(
                context.getString(R.string.differential_temp_limiter),
                LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/differential_temperature_limit")
            )
        }

        //For heating and cooling
        if (Utils.getApplicationAreaType(gc) != 2) {
            // Area 2 gets no limiter rows above and no control-mode rows here. Area 0 limiters
            // come from the heating user configuration, area 1 from the cooling one. Any area
            // value other than 2, including values outside 0 to 2, passes this test, but
            // addControlModeValues then adds rows only for 0 and 1.
            addControlModeValues(generalSystemSettings, gc, context)
        }

        return generalSystemSettings
    }

    /**
     * Helper method for getGeneralSettings()
     */
    private fun addLocalSetpointValue(
        generalSystemSettings: LinkedHashMap<String, LdmUri>,
        gc: GuiContext, context: Context
    ) {
        // Only areas 0, 1 and 2 match, and the when has no else branch, so any other value adds
        // nothing. Heating setpoints read the pump ref_act path and cooling setpoints the cooling
        // local_setpoint path, so area 2 combines both under separate heating and cooling labels.
        when (Utils.getApplicationAreaType(gc)) {
            0 -> {
                generalSystemSettings.put(
                    context.getString(R.string.wn_Setpoint),
                    LdmUriImpl("/Operation/Pump/ref_act")
                )
            }
            // Area 1 puts the cooling local_setpoint path under the plain setpoint label, the same
            // label area 0 uses for ref_act.
            1 -> {
                generalSystemSettings.put(
                    context.getString(R.string.wn_Setpoint),
                    LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/local_setpoint")
                )
            }
            2 -> {
                generalSystemSettings.put(
                    context.getString(R.string.ov_setpoint_heating),
                    LdmUriImpl("/Operation/Pump/ref_act")
                )
                // Put after the heating row, so in area 2 the heating setpoint always precedes the
                // cooling setpoint in the report.
                generalSystemSettings.put(
                    context.getString(R.string.ov_setpoint_cooling),
                    LdmUriImpl("/mixit/mixing_loop_cooling_setpoint_configuration_obj/local_setpoint")
                )
            }
        }
    }

    /**
     * Helper method for getGeneralSettings()
     */
    fun getSetPointSource(gc: GuiContext, context: Context): String {
        // Turns the device's setpoint-source display text into a label that getGeneralSettings
        // compares with fixed resource strings. The rows chosen there depend on this result
        // matching those strings exactly.
        var setpointSourceRaw: String?
        var setpointSource: String
        // Precondition: MIXIT_SETPOINT_SOURCE must be present in the current measurements, because
        // the measure is dereferenced directly with no null check.
        val measure = gc.currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE)
        setpointSourceRaw = measure.displayMeasurement.displayValue()

        // The !! assertion throws a NullPointerException if displayValue() returned null, so only
        // a non-null, zero-length value takes the "-" path.
        if (setpointSourceRaw!!.length == 0) {
            // "-" is returned without mapping. getGeneralSettings then matches neither the outdoor
            // nor the local-fixed text unless one of those translates to "-".
            setpointSource = "-"
        } else {
            // displayValue() is read a second time here instead of reusing setpointSourceRaw. The
            // text gets an "ov." prefix to form a key: a display value X becomes ov.X, which
            // GuiWidget.mapStringKeyToString resolves against the Context. Its result is what the
            // callers compare.
            setpointSource = "ov." + measure.displayMeasurement.displayValue()
            setpointSource = GuiWidget.mapStringKeyToString(
                context, setpointSource)
        }

        // The result is either "-" or whatever the mapping produced for the prefixed key.
        return setpointSource
    }

    /**
     * GENERAL SYSTEM SETTINGS VIEW
     * Energy Monitoring
     */
    fun getHeatingEnergyMonitoring(
        context: Context,
        gc: GuiContext,
        energyMonitoring: LinkedHashMap<String, LdmUri>
    ): LinkedHashMap<String, LdmUri> {
        // 1. Control mode
        energyMonitoring.put(
            context.getString(R.string.wn_Pump_control_mode),
            LdmUris.CONTROLMODE
        )

        // The row is put into the caller's map and that same instance is returned, so the caller
        // sees the control-mode row even if it ignores the return value. If the map already holds
        // this label, only its URI is replaced and its position stays.
        return energyMonitoring
    }

    /**
     * GENERAL SYSTEM SETTINGS VIEW
     * Heating Limiters to show in the list
     */
    fun getHeatingControlMode(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Builds the four heating limiter rows first. It then builds a separate map holding the
        // control-mode row and its dependent values and appends it with putAll, so the
        // control-mode rows always follow the limiters.
        val heatingControlMode = LinkedHashMap<String, LdmUri>()

        // The limiters here reference LdmUris constants, whereas getGeneralSettings builds its
        // heating limiter rows from literal user-configuration paths.
        heatingControlMode.put(
            context.getString(R.string.supply_flow_limiter),
            LdmUris.MIXIT_PRIMARY_FLOW_LIMIT
        )

        heatingControlMode.put(
            context.getString(R.string.thermal_flow_limiter),
            LdmUris.MIXIT_THERMAL_POWER_LIMIT
        )

        heatingControlMode.put(
            context.getString(R.string.return_temp_limiter),
            LdmUris.MIXIT_RETURN_TEMP_LIMIT
        )

        heatingControlMode.put(
            context.getString(R.string.differential_temp_limiter),
            LdmUris.MIXIT_DIFFERENTIAL_TEMP_LIMIT
        )

        // Kept separate so the control-mode row and its values can be built by the shared helper
        // and appended as one block after the limiters.
        val controlMode = LinkedHashMap<String, LdmUri>()
        controlMode.put(
            context.getString(R.string.wn_Pump_control_mode),
            LdmUris.CONTROLMODE
        )
        // Passing 0 makes the helper read the heating CONTROLMODE measure and pick heating URIs,
        // whatever the device's actual application area is.
        getControlModeValues(gc, 0, controlMode, context)

        // putAll keeps controlMode's insertion order: the control-mode label comes first, then any
        // head, duty-point, speed or flow rows. A label already present among the limiters would
        // instead keep its earlier position and take the new URI.
        heatingControlMode.putAll(controlMode)

        return heatingControlMode
    }

    /**
     * GENERAL SYSTEM SETTINGS VIEW
     * Cooling Limiters to show in the list
     */
    fun getCoolingControlMode(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Cooling counterpart of getHeatingControlMode. The labels and order are the same, but
        // every URI is the MIXIT_COOLING_ variant, including the control-mode row.
        val coolingControlMode = LinkedHashMap<String, LdmUri>()

        coolingControlMode.put(
            context.getString(R.string.supply_flow_limiter),
            LdmUris.MIXIT_COOLING_PRIMARY_FLOW_LIMIT
        )

        coolingControlMode.put(
            context.getString(R.string.thermal_flow_limiter),
            LdmUris.MIXIT_COOLING_THERMAL_POWER_LIMIT
        )

        coolingControlMode.put(
            context.getString(R.string.return_temp_limiter),
            LdmUris.MIXIT_COOLING_RETURN_TEMP_LIMIT
        )

        coolingControlMode.put(
            context.getString(R.string.differential_temp_limiter),
            LdmUris.MIXIT_COOLING_DIFFERENTIAL_TEMP_LIMIT
        )

        val controlMode = LinkedHashMap<String, LdmUri>()
        controlMode.put(
            context.getString(R.string.wn_Pump_control_mode),
            LdmUris.MIXIT_COOLING_CONTROL_MODE
        )
        // Passing 1 makes the helper read MIXIT_COOLING_CONTROL_MODE and pick the cooling head,
        // duty-point, speed or flow URIs.
        getControlModeValues(gc, 1, controlMode, context)
        coolingControlMode.putAll(controlMode)

        return coolingControlMode
    }

    /**
     * Helper method for getGeneralSettings()
     * Add control mode values based on the selected control mode.
     */
    private fun addControlModeValues(
        generalSystemSettings: LinkedHashMap<String, LdmUri>, gc: GuiContext, context: Context
    ) {
        // Area 0 selects the heating CONTROLMODE URI. Any other value selects the cooling one,
        // although it is used below only when the area is 1.
        var controlModeUri: LdmUri =
            if (Utils.getApplicationAreaType(gc) == 0) LdmUris.CONTROLMODE
            else LdmUris.MIXIT_COOLING_CONTROL_MODE

        // Areas other than 0 and 1 add neither the control-mode row nor its values.
        if (Utils.getApplicationAreaType(gc) == 0
            || Utils.getApplicationAreaType(gc) == 1
        ) {
            generalSystemSettings.put(
                context.getString(R.string.wn_Pump_control_mode),
                controlModeUri
            )
            // The area is passed on so getControlModeValues reads the matching control-mode
            // measure: 0 picks heating URIs, 1 cooling.
            getControlModeValues(gc, Utils.getApplicationAreaType(gc), generalSystemSettings, context)
        }
    }

    /**
     * Helper method for addControlModeValues(), getHeatingControlMode() and getCoolingControlMode()
     * Add control mode values based on the selected control mode.
     */
    private fun getControlModeValues(
        gc: GuiContext, applicationArea: Int, generalSystemSettings: LinkedHashMap<String, LdmUri>,
        context: Context
    ) {
        // The mode comes from getSelectedControlMode, not from the raw device value, so it is
        // always one of 0 to 4. Mode 4 matches no branch and adds nothing, leaving only the
        // control-mode row. Any applicationArea other than 0 selects the cooling URI in every
        // branch.
        when (getSelectedControlMode(applicationArea, gc)) {
            // Constant Head Mode
            0 -> {
                // Constant head reads MIXIT_HEAD for area 0 and the cooling head setpoint
                // otherwise. This is also the branch taken when the control-mode measure is
                // missing.
                var headUri = if (applicationArea == 0) LdmUris.MIXIT_HEAD
                else LdmUris.MIXIT_COOLING_HEAD_SETPOINT

                generalSystemSettings.put(
                    context.getString(R.string.wn_Head),
                    headUri
                )
            }
            // Head and flow duty point
            1 -> {
                // Duty-point mode adds two rows, head first and then flow, both chosen by the same
                // area test.
                var headUri = if (applicationArea == 0) LdmUris.MIXIT_HEAD_DUTYPOINT
                else LdmUris.MIXIT_COOLING_HEAD_DUTYPOINT
                var flowUri = if (applicationArea == 0) LdmUris.MIXIT_FLOW_DUTYPOINT
                else LdmUris.MIXIT_COOLING_FLOW_DUTYPOINT

                generalSystemSettings.put(
                    context.getString(R.string.helptitle_head_dutypoint),
                    headUri
                )

                generalSystemSettings.put(
                    context.getString(R.string.wn_Flow_dutypoint),
                    flowUri
                )
            }
            // Constant Speed Mode
            2 -> {
                // Speed mode adds a single speed row, heating or cooling by area.
                var speedUri = if (applicationArea == 0) LdmUris.MIXIT_SPEED
                else LdmUris.MIXIT_COOLING_SPEED

                generalSystemSettings.put(
                    context.getString(R.string.wn_Speed),
                    speedUri
                )
            }
            // Constant flow mode
            3 -> {
                // Flow mode adds a single flow row. Its label is the same wn_Flow text used by the
                // current-values builders.
                var flowUri = if (applicationArea == 0) LdmUris.MIXIT_FLOW
                else LdmUris.MIXIT_COOLING_FLOW

                generalSystemSettings.put(
                    context.getString(R.string.wn_Flow),
                    flowUri
                )
            }
        }
    }

    /**
     * Helper method for getControlModeValues().
     * Gets the selected control mode.
     */
    private fun getSelectedControlMode(applicationArea: Int, gc: GuiContext): Int {
        // Starts at 255 so that, when the measure is missing, the value falls to the else branch
        // and yields 0.
        var currentValue = 255

        // Area 0 reads CONTROLMODE; any other area reads the cooling control mode.
        var controlModeUri =
            if (applicationArea == 0) LdmUris.CONTROLMODE
            else LdmUris.MIXIT_COOLING_CONTROL_MODE

        val m = gc.currentMeasurements.getMeasure(controlModeUri)
        // scaledValue is narrowed through Float to Int, which truncates toward zero. For example,
        // 8.6 gives 8 and maps to 3, 1.9 gives 1, and -0.5 gives 0, which falls to the default.
        if (m != null) currentValue = m.scaledValue.toFloat().toInt()

        // Converts the raw control-mode value into the numbering used by getControlModeValues. Raw
        // 1 and 2 keep their numbers, raw 8 becomes 3 and raw 5 becomes 4. Every other raw value,
        // such as 0, 3 or 255, returns 0.
        when (currentValue) {
            1 -> return 1
            2 -> return 2 // Constant Speed Mode
            5 -> return 4 // No additional values shown
            8 -> return 3 // Constant flow mode
            else -> return 0 // Constant Head Mode
        }
    }

    /**
     * PRODUCTION MANAGEMENT - ECO FUNCTION
     */
    fun getEcoFunction(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Eleven rows for every area, plus warm-weather shutdown for area 0. The eco-request and
        // scheduling-events rows both point to the same class10main URI under different labels,
        // and the seven weekday rows are built from an empty path.
        val ecoFunction = LinkedHashMap<String, LdmUri>()

        // 1. Eco Request
        ecoFunction.put(
            context.getString(R.string.eco_scheduling),
            LdmUriImpl("/mixit/class10main")
        )

        // 2. Monday Scheduling
        ecoFunction.put(
            context.getString(R.string.wn_Monday),
            LdmUriImpl("")
        )

        // 3. Tuesday Scheduling
        ecoFunction.put(
            context.getString(R.string.wn_Tuesday),
            LdmUriImpl("")
        )

        // 4. Wednesday Scheduling
        ecoFunction.put(
            context.getString(R.string.wn_Wednesday),
            LdmUriImpl("")
        )

        // 5. Thursday Scheduling
        ecoFunction.put(
            context.getString(R.string.wn_Thursday),
            LdmUriImpl("")
        )

        // 6. Friday Scheduling
        ecoFunction.put(
            context.getString(R.string.wn_Friday),
            LdmUriImpl("")
        )

        // 7. Saturday Scheduling
        ecoFunction.put(
            context.getString(R.string.wn_Saturday),
            LdmUriImpl("")
        )

        // 8. Sunday Scheduling
        ecoFunction.put(
            context.getString(R.string.wn_Sunday),
            LdmUriImpl("")
        )

        // 9. Scheduling Action
        ecoFunction.put(
            context.getString(R.string.eco_scheduling_action),
            LdmUriImpl("/mixit/clock_program_actions_obj/setpoint")
        )
        // 10. Warm weather shutdown(available only for heating)
        if(Utils.getApplicationAreaType(gc) == 0){
            // Inserted between scheduling action and outdoor threshold, so for other areas the
            // threshold row directly follows the action row. The threshold row is added for every
            // area, and its URI is joined from two literals into one path ending in
            // temperature_threshold.
            ecoFunction.put(
                context.getString(R.string.eco_warm_weather_shutdown),
                LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj/enable")
            )
        }

        // 11. Out door Threshold Period
        ecoFunction.put(
            context.getString(R.string.outdoor_threshold_period),
            LdmUriImpl("/mixit/outdoor_temperature_dependent_operation_config_obj" +
                                "/temperature_threshold")
        )

        // 12. Scheduling Events
        ecoFunction.put(
            context.getString(R.string.scheduling_events),
            LdmUriImpl("/mixit/class10main")
        )

        return ecoFunction
    }

    /**
     * SYSTEM OPERATIONS VIEW
     */
    fun getSystemOperations(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // The rows depend on the area and two measurements. With area 0 or 1 and both measures at
        // exactly 1.0 the view has 14 rows; area 2 adds the active-state row for 15. With either
        // measure missing or not 1.0, the supply-flow and thermal-power rows drop out.
        val systemOperations = LinkedHashMap<String, LdmUri>()
        //1. Active State
        if (Utils.getApplicationAreaType(gc) == 2) {
            // Only area 2 gets the active-state row, and it is placed first.
            systemOperations.put(
                context.getString(R.string.ov_ActiveState),
                LdmUriImpl("/mixit/mixing_loop_thermal_application_configuration_status_obj/thermal_application_status")
            )
        }

        // 2. Outdoor Temperature
        systemOperations.put(
            context.getString(R.string.wn_Outdoor_temperature),
            LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/outdoor_temperature")
        )

        // 3. Temp. Setpoint
        systemOperations.put(
            context.getString(R.string.wn_Temperature_setpoint),
            LdmUriImpl("/mixit/overall_operation_realized_request_obj/set_point")
        )

        // 4. Measured Flow Temp
        systemOperations.put(
            context.getString(R.string.measured_flow_temp),
            LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/pump_flow_temperature")
        )

        //5. Supply Temperature and 6. Return Temperature
        val measurements = gc.currentMeasurements
        // Energy availability alone decides where the supply and return temperatures come from.
        // Together with the dynamic-package measure, it also gates the flow and power rows further
        // down.
        val energyMeasureAvailibility =
            measurements.getMeasure(LdmUris.MIXIT_ENERGY_MONITORING_AVAILABILITY)
        val dynamicPkgMeasure = measurements.getMeasure(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE)

        //Supply Temperature
        if(energyMeasureAvailibility != null && energyMeasureAvailibility.scaledValue == 1.0){
            // With energy monitoring available, the supply and return rows read the
            // energy-monitoring inlet and outlet temperatures; otherwise they fall back to
            // mixing-loop values. Both labels are always present, and only their source differs.
            systemOperations.put(
                context.getString(R.string.wn_Supply_temperature),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/inlet_temperature")
            )
        } else {
            systemOperations.put(
                context.getString(R.string.wn_Supply_temperature),
                LdmUriImpl("/mixit/mixing_loop_sensor_support_measured_values_obj/supply_flow_temperature")
            )
        }

        //Return Temperature
        if(energyMeasureAvailibility != null && energyMeasureAvailibility.scaledValue == 1.0){
            systemOperations.put(
                context.getString(R.string.wn_Return_temperature),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/outlet_temperature")
            )
        } else {
            // The fallback return value is the control output's return_temp_estimate path, not a
            // sensor path like the fallback supply temperature.
            systemOperations.put(
                context.getString(R.string.wn_Return_temperature),
                LdmUriImpl("/mixit/mixing_loop_control_output_obj/return_temp_estimate")
            )
        }

        // 7. Supply Flow
        if(dynamicPkgMeasure != null && dynamicPkgMeasure.scaledValue == 1.0 &&
            energyMeasureAvailibility != null && energyMeasureAvailibility.scaledValue == 1.0
        ) {
            // Supply flow and thermal power test the same condition, so they are added together or
            // not at all. Both read the energy-monitoring current-values object.
            systemOperations.put(
                context.getString(R.string.ov_SupplyFlow),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/flow")
            )
        }

        // 8. Thermal Power
        if(dynamicPkgMeasure != null && dynamicPkgMeasure.scaledValue == 1.0 &&
            energyMeasureAvailibility != null && energyMeasureAvailibility.scaledValue == 1.0
        ) {
            systemOperations.put(
                context.getString(R.string.wn_Thermal_power),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/power")
            )
        }

        // 9. Differential Temperature
        systemOperations.put(
            context.getString(R.string.wn_Differential_temperature),
            LdmUriImpl("/mixit/mixing_loop_control_output_obj/differential_temperature")
        )

        // 10. Valve Opening
        systemOperations.put(
            context.getString(R.string.wn_Valve_opening),
            LdmUriImpl("/mixit/mixing_loop_valve_status_obj/requested_valve_opening")
        )

        // 11. Pump Flow Estimate
        systemOperations.put(
            context.getString(R.string.wn_Pump_flow_estimate),
            LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_flow")
        )

        // 12. Pump Head
        systemOperations.put(
            context.getString(R.string.pump_head),
            LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_head")
        )

        // 13. Pump Speed
        systemOperations.put(
            context.getString(R.string.pump_speed),
            LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_speed")
        )

        // 14. Pump Power
        systemOperations.put(
            context.getString(R.string.help_sqflex_power),
            LdmUriImpl("/mixit/mixingloop_pump_interface_measured_data_obj/pump_power")
        )

        // 15. Pump running status
        systemOperations.put(
            context.getString(R.string.helptitle_seg_pit_pump_opr_pct),
            LdmUriImpl("/mixit/mixingloop_pump_interface_status_data_obj/pump_running_status")
        )

        return systemOperations
    }

    /**
     * ALARMS AND WARNINGS VIEW - ALARMS AND WARNINGS LIST
     */
    fun getAlarmWarning(context: Context): LinkedHashMap<String, LdmUri> {
        // A single row under the alarms-and-warnings title, built from an empty path.
        val alarmWarning = LinkedHashMap<String, LdmUri>()

        // 1. Alarm Warning
        alarmWarning.put(
            context.getString(
                R.string.helptitle_group_alarms_and_warnings
            ), LdmUriImpl("")
        )

        return alarmWarning
    }

    /**
     * ALARMS AND WARNINGS VIEW - FLOOR HEATING UNDERFLOW OVERHEAT PROTECTION
     */
    fun getUnderFlowOverHeatProduction(context: Context): LinkedHashMap<String, LdmUri> {
        // Two rows: the floor maximum flow temperature from the heating user configuration, and
        // the external overheat indicator's electrical configuration from an io-terminal object.
        val underFlowOverHeatProduction = LinkedHashMap<String, LdmUri>()

        // 1. Max Flow Temperature
        underFlowOverHeatProduction.put(
            context.getString(
                R.string.wn_Max_flow_temperature
            ),
            LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/floor_max_temperature")
        )

        // 2. External Overheat Indicator
        underFlowOverHeatProduction.put(
            context.getString(
                R.string.wn_External_overheat_indicator
            ),
            LdmUriImpl("/lclcd/io_terminals_configuration_objs_2051/electrical_config")
        )

        return underFlowOverHeatProduction
    }

    /**
     * ALARMS AND WARNINGS VIEW - COIL PREHEAT FROST PRODUCTION
     */
    fun getCoilPreHeatFrostProduction(context: Context): LinkedHashMap<String, LdmUri> {
        // Three heating-side limits, all read from the heating user-configuration object:
        // coil-preheat return temperature, frost return limit and frost air limit.
        val coilPreHeatProduction = LinkedHashMap<String, LdmUri>()

        // 1. Coil Preheat Return Temp.
        coilPreHeatProduction.put(
            context.getString(
                R.string.helptitle_coil_preheat
            ),
            LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/coil_preheat_return_temp")
        )

        // 2. Frost Return Temp
        coilPreHeatProduction.put(
            context.getString(
                R.string.frost_return_temp
            ),
            LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/frost_return_temp_limit")
        )

        // 3. Frost Zone Air Temp
        coilPreHeatProduction.put(
            context.getString(
                R.string.frost_zone_air_temp
            ),
            LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/frost_air_temp_limit")
        )

        return coilPreHeatProduction
    }

    /**
     * ALARMS AND WARNINGS VIEW - COOLING FROST PROTECTION
     */
    fun getCoolingFrostProtection(context: Context): LinkedHashMap<String, LdmUri> {
        // One row. The frost return limit here comes from the cooling user configuration: the same
        // member name as the heating frost row in getCoilPreHeatFrostProduction, but a different
        // object.
        val CoolingFrostProtection = LinkedHashMap<String, LdmUri>()

        // 1. Frost Return Temp
        CoolingFrostProtection.put(
            context.getString(
                R.string.frost_return_temp
            ),
            LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/frost_return_temp_limit")
        )

        return CoolingFrostProtection
    }

    /**
     * ALARMS AND WARNINGS VIEW - COMBINED FROST PROTECTION
     */
    fun getCombinedFrostProtection(context: Context): LinkedHashMap<String, LdmUri> {
        // Places the heating and cooling frost return limits side by side under separate labels.
        // The single-area builders above use one frost_return_temp label and so show only one
        // side.
        val combinedFrostProtection = LinkedHashMap<String, LdmUri>()

        // 1. Heating Frost Return Temp
        combinedFrostProtection.put(
            context.getString(
                R.string.heating_frost_return_temp
            ),
            LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/frost_return_temp_limit")
        )

        // 2. Cooling Frost Return Temp
        combinedFrostProtection.put(
            context.getString(
                R.string.cooling_frost_return_temp
            ),
            LdmUriImpl("/mixit/mixing_loop_control_cooling_user_config_obj/frost_return_temp_limit")
        )

        return combinedFrostProtection
    }

    /**
     * ALARMS AND WARNINGS VIEW - CONTROLLER SETUP
     */
    fun getControllerSetup(context: Context): LinkedHashMap<String, LdmUri> {
        // Kp and Ti rows with fixed heating user-configuration paths. The heating and cooling
        // controller builders below use the same labels but get their URIs from Utils at run time.
        val controllerSetup = LinkedHashMap<String, LdmUri>()

        // 1. Regulator Kp
        controllerSetup.put(
            context.getString(
                R.string.regulator_kp
            ),
            LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/prop_gain_temp_controller")
        )

        // 2. Regulator Ti
        controllerSetup.put(
            context.getString(
                R.string.regulator_ti
            ),
            LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/integral_time_temp_controller")
        )

        return controllerSetup
    }

    /**
     * ALARMS AND WARNINGS VIEW - HEATING CONTROLLER SETUP
     */
    fun getHeatingControllerSetup(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // The URIs come from the Utils instance given the GuiContext, so which paths appear
        // depends on that call, not on a literal here.
        val heatingControllerSetup = LinkedHashMap<String, LdmUri>()

        // 1. Regulator Kp
        heatingControllerSetup.put(
            context.getString(
                R.string.regulator_kp
            ),
            Utils.getInstance().getHeatingKpUri(gc)
        )

        // 2. Regulator Ti
        heatingControllerSetup.put(
            context.getString(
                R.string.regulator_ti
            ),
            Utils.getInstance().getHeatingTiUri(gc)
        )

        return heatingControllerSetup
    }

    /**
     * ALARMS AND WARNINGS VIEW - COOLING CONTROLLER SETUP
     */
    fun getCoolingControllerSetup(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Cooling counterpart of the heating controller setup, with Kp and Ti URIs from the
        // cooling getters on the Utils instance.
        val coolingControllerSetup = LinkedHashMap<String, LdmUri>()

        // 1. Regulator Kp
        coolingControllerSetup.put(
            context.getString(
                R.string.regulator_kp
            ),
            Utils.getInstance().getCoolingKpUri(gc)
        )

        // 2. Regulator Ti
        coolingControllerSetup.put(
            context.getString(
                R.string.regulator_ti
            ),
            Utils.getInstance().getCoolingTiUri(gc)
        )

        return coolingControllerSetup
    }

    /**
     * SETTINGS AND CONFIGURATION
     */
    fun getDateTime(context: Context): LinkedHashMap<String, LdmUri> {
        // The date and time rows point to the same date_and_time_actual_parent URI, and only their
        // labels differ, so the URI alone does not tell the two rows apart.
        val DateTime = LinkedHashMap<String, LdmUri>()

        // 1. Date
        DateTime.put(
            context.getString(
                R.string.wn_Date
            ),
            LdmUriImpl("/xconnect/date_and_time_actual_parent")
        )

        // 2. Time
        DateTime.put(
            context.getString(
                R.string.report_time
            ),
            LdmUriImpl("/xconnect/date_and_time_actual_parent")
                        )
        return DateTime
    }

    /**
     * FIELD BUS
     */
    fun getFieldBus(context: Context): LinkedHashMap<String, LdmUri> {
        // A single fieldbus row built from an empty path. The wiring and foreign-device builders
        // below follow the same one-row pattern with their own labels.
        val FieldBus = LinkedHashMap<String, LdmUri>()
        FieldBus.put(
            context.getString(
                R.string.helptitle_fieldbus
            ),
            LdmUriImpl("")
        )
        return FieldBus
    }

    /**
     * FIELD BUS WIRING
     */
    fun getFieldBusWiring(context: Context): LinkedHashMap<String, LdmUri> {
        val FieldBusWiring=  LinkedHashMap<String, LdmUri>()
        FieldBusWiring.put(
            context.getString(
                R.string.wn_Wiring
            ),
            LdmUriImpl("")
        )
        return FieldBusWiring
    }

    /**
     * FOREIGN DEVICE SETTINGS
     */
    fun getForeignDeviceSettings(context: Context): LinkedHashMap<String, LdmUri> {
        val ForeignDeviceSettings = LinkedHashMap<String, LdmUri>()
        ForeignDeviceSettings.put(
            context.getString(
                R.string.wn_foreign_settings
            ),
            LdmUriImpl("")
        )
        return ForeignDeviceSettings
    }

    /**
     * CLOUD SETTINGS
     */
    fun getCloudSettings(context: Context): LinkedHashMap<String, LdmUri> {
        // Six Ethernet IPv4 rows from one communication-configuration object, in report order:
        // DHCP, address, mask, gateway, primary DNS, secondary DNS.
        val CloudSettings = LinkedHashMap<String, LdmUri>()
        //1. DHCP
        CloudSettings.put(
            context.getString(
                R.string.dhcp
            ),
            LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_use_dhcp_server")
        )
        //2. IP Address
        CloudSettings.put(
            context.getString(
                R.string.wn_ip_address
            ),
            LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_address_0")
        )
        //3. Sub Net Mask
        CloudSettings.put(
            context.getString(
                R.string.wn_subnet_mask
            ),
            LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_subnet_mask_0")
        )
        //4. Gateway
        CloudSettings.put(
            context.getString(
                R.string.wn_gateway
            ),
            LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_default_gateway_0")
        )
        //5. Primary DNS
        CloudSettings.put(
            context.getString(
                R.string.primary_dns
            ),
            LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_primary_dns_server_0")
        )
        //6. Secondary DNS
        CloudSettings.put(
            context.getString(
                R.string.secondary_dns
            ),
            LdmUriImpl("/mixit/EthernetCommunicationCfg_obj/ipv4_secondary_dns_server_0")
        )
        return CloudSettings
    }

    /**
     * Mac Address
     */
    fun getMacAddress(context: Context): LinkedHashMap<String, LdmUri> {
        // Two MAC address rows, both built from an empty path.
        val MacAddress = LinkedHashMap<String, LdmUri>()
        // 1. Glow Pan
        MacAddress.put(
            context.getString(
                R.string.connectivity_glow_pan
            ),
            LdmUriImpl("")
        )
        // 2. Ethernet
        MacAddress.put(
            context.getString(
                R.string.connectivity_ethernet
            ),
            LdmUriImpl("")
        )
        return MacAddress
    }

    /**
     * MULTIPUMP MODE
     */
    fun getMultiPumpMode(context: Context): LinkedHashMap<String, LdmUri> {
        // One row reading the multi-pump mode path, which lies outside the /mixit tree used by
        // most other builders.
        val MultiPumpMode = LinkedHashMap<String, LdmUri>()

        // 1. Multi pump mode
        MultiPumpMode.put(
            context.getString(
                R.string.report_multi_pump_mode
            ),
            LdmUriImpl("/Pump/multi/tp_mode")
        )
        return MultiPumpMode
    }

    /**
     * ENERGY AND WATER USAGE VIEW - CURRENT VALUES
     */
    fun getCurrentValues(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // The flow, inlet and outlet temperature rows are the same for every area. Area 0 picks
        // the heating delta temperature and the heating-power label. Every other area value, not
        // just 1, gets the cooling delta path and the cooling-power label.
        val currentValues = LinkedHashMap<String, LdmUri>()

        // 1. Flow
        currentValues.put(
            context.getString(
                R.string.wn_Flow
            ),
            LdmUriImpl("/mixit/energy_monitoring_current_values_obj/flow")
        )

        // 2. Inlet Temperature
        currentValues.put(
            context.getString(
                R.string.wn_Inlet_temperature
            ),
            LdmUriImpl("/mixit/energy_monitoring_current_values_obj/inlet_temperature")
        )

        // 3. Outlet Temperature
        currentValues.put(
            context.getString(
                R.string.wn_Outlet_temperature
            ),
            LdmUriImpl("/mixit/energy_monitoring_current_values_obj/outlet_temperature")
        )

        // 4. Differential Temperature
        if(Utils.getApplicationAreaType(gc) == 0){
            // The label is the same in both branches and only the URI changes, so the result
            // always has one differential-temperature row.
            currentValues.put(
                context.getString(
                    R.string.wn_Differential_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/delta_temperature")
            )
        } else {
            currentValues.put(
                context.getString(
                    R.string.wn_Differential_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/cooling_delta_temperature")
            )
        }
        // 5. Heating Power
        if(Utils.getApplicationAreaType(gc) == 0){
            // Here the URI is the same in both branches and the label changes, the reverse of the
            // differential row above.
            currentValues.put(
                context.getString(
                    R.string.wn_Heating_power
                ),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/power")
            )
        }else{
            // Cooling Power
            currentValues.put(
                context.getString(
                    R.string.wn_Cooling_power
                ),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/power")
            )
        }
        return currentValues
    }

    /**
     * ENERGY AND WATER USAGE VIEW - YEAR TO DATE VALUES
     */
    fun getYearToDate(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Four rows, each choosing between a _heating and a _cooling member of the year-to-date
        // object: area 0 takes the heating members, every other area the cooling members. The
        // volume and temperature labels stay the same across areas; only the energy label switches
        // between heating and cooling.
        val YearToDate = LinkedHashMap<String, LdmUri>()

       // 1. Volume
        if(Utils.getApplicationAreaType(gc) == 0){
            YearToDate.put(
                context.getString(
                    R.string.wn_Volume
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_heating")
            )
        } else {
            YearToDate.put(
                context.getString(
                    R.string.wn_Volume
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_cooling")
            )
        }

         // 2. Energy Heating/Cooling
        if(Utils.getApplicationAreaType(gc) == 0) {
            YearToDate.put(
                context.getString(
                    R.string.wn_Heating_energy
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/energy_heating")
            )
        } else {
            YearToDate.put(
                context.getString(
                    R.string.wn_Cooling_energy
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/energy_cooling")
            )
        }

        // 3. Average Inlet Temperature
        if(Utils.getApplicationAreaType(gc) == 0) {
            YearToDate.put(
                context.getString(
                    R.string.wn_Average_inlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_inlet_temperature_heating")
            )
        } else {
            YearToDate.put(
                context.getString(
                    R.string.wn_Average_inlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_inlet_temperature_cooling")
            )
        }

        // 4. Average Outlet Temperature
        if(Utils.getApplicationAreaType(gc) == 0) {
            YearToDate.put(
                context.getString(
                    R.string.wn_Average_outlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_outlet_temperature_heating")
            )
        } else {
            YearToDate.put(
                context.getString(
                    R.string.wn_Average_outlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_outlet_temperature_cooling")
            )
        }
        return YearToDate
    }

    /**
     * ENERGY AND WATER USAGE VIEW - LAST YEAR
     */
    fun getLastYear(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Same selection as getYearToDate, applied to the last-year object: area 0 gets the
        // heating members, any other value the cooling members, in the same four-row order.
        val LastYear = LinkedHashMap<String, LdmUri>()

        // 1. Volume
        if(Utils.getApplicationAreaType(gc) == 0) {
            LastYear.put(
                context.getString(
                    R.string.wn_Volume
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_heating")
            )
        } else {
            LastYear.put(
                context.getString(
                    R.string.wn_Volume
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_cooling")
            )
        }


        // 2. Energy Heating/Cooling
        if(Utils.getApplicationAreaType(gc) == 0) {
            LastYear.put(
                context.getString(
                    R.string.wn_Heating_energy
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/energy_heating")
            )
        } else {
            LastYear.put(
                context.getString(
                    R.string.wn_Cooling_energy
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/energy_cooling")
            )
        }

        // 3. Average Inlet Temperature
        if(Utils.getApplicationAreaType(gc) == 0) {
            LastYear.put(
                context.getString(
                    R.string.wn_Average_inlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_inlet_temperature_heating")
            )
        } else {
            LastYear.put(
                context.getString(
                    R.string.wn_Average_inlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_inlet_temperature_cooling")
            )
        }

        // 4. Average Outlet Temperature
        if(Utils.getApplicationAreaType(gc) == 0) {
            LastYear.put(
                context.getString(
                    R.string.wn_Average_outlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_outlet_temperature_heating")
            )
        } else {
            LastYear.put(
                context.getString(
                    R.string.wn_Average_outlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_outlet_temperature_cooling")
            )
        }
        return LastYear
    }

    /**
     * ENERGY AND WATER USAGE VIEW - LIFETIME TOTAL
     */
    fun getLifetimeTotal(context: Context, gc: GuiContext): LinkedHashMap<String, LdmUri> {
        // Same four-row shape, applied to the lifetime object. The temperature rows use
        // volume-weighted labels, but their paths still read the average_ members.
        val LifetimeTotal = LinkedHashMap<String, LdmUri>()

        // 1. Volume
        if(Utils.getApplicationAreaType(gc) == 0) {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Volume
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_heating")
            )
        } else {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Volume
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_cooling")
            )
        }

        // 2. Energy Heating/Cooling
        if(Utils.getApplicationAreaType(gc) == 0) {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Heating_energy
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/energy_heating")
            )
        } else {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Cooling_energy
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/energy_cooling")
            )
        }

        // 3. Volume weighted average Inlet Temperature
        if(Utils.getApplicationAreaType(gc) == 0) {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Volume_weighted_inlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_inlet_temperature_heating")
            )
        } else {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Volume_weighted_inlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_inlet_temperature_cooling")
            )
        }

        // 4. Volume weighted average Outlet Temperature
        if(Utils.getApplicationAreaType(gc) == 0) {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Volume_weighted_outlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_outlet_temperature_heating")
            )
        } else {
            LifetimeTotal.put(
                context.getString(
                    R.string.wn_Volume_weighted_outlet_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_outlet_temperature_cooling")
            )
        }
        return LifetimeTotal
    }

    /**
     * Builds current values with no area check, so heating and cooling appear together. The
     * differential row always reads delta_temperature, never the cooling delta. The heating-power
     * and cooling-power rows reference the same power URI under two labels.
     */
    fun getCombinedCurrentValues(context: Context): LinkedHashMap<String, LdmUri> {
        val currentValues = LinkedHashMap<String, LdmUri>()

        // 1. Flow
        currentValues.put(
            context.getString(
                R.string.wn_Flow
            ),
            LdmUriImpl("/mixit/energy_monitoring_current_values_obj/flow")
        )

        // 2. Inlet Temperature
        currentValues.put(
            context.getString(
                R.string.wn_Inlet_temperature
            ),
            LdmUriImpl("/mixit/energy_monitoring_current_values_obj/inlet_temperature")
        )

        // 3. Outlet Temperature
        currentValues.put(
            context.getString(
                R.string.wn_Outlet_temperature
            ),
            LdmUriImpl("/mixit/energy_monitoring_current_values_obj/outlet_temperature")
        )

        // 4. Differential Temperature
            currentValues.put(
                context.getString(
                    R.string.wn_Differential_temperature
                ),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/delta_temperature")
            )
        // 5. Heating Power
            currentValues.put(
                context.getString(
                    R.string.wn_Heating_power
                ),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/power")
            )
        // 6. Cooling Power
            currentValues.put(
                context.getString(
                    R.string.wn_Cooling_power
                ),
                LdmUriImpl("/mixit/energy_monitoring_current_values_obj/power")
            )

        return currentValues
    }

    /**
     * Eight rows pairing each heating member of the year-to-date object with its cooling
     * counterpart, heating first in each pair: volume, energy, average inlet, average outlet.
     * Nothing is conditional, so no GuiContext is needed.
     */
    fun getCombinedYearToDate(context: Context): LinkedHashMap<String, LdmUri> {
        val YearToDate = LinkedHashMap<String, LdmUri>()

        // 1. Volume Heating
        YearToDate.put(
            context.getString(
                R.string.wn_Heating_volume
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_heating")
        )
        // 2. Volume Cooling
        YearToDate.put(
            context.getString(
                R.string.wn_Cooling_volume
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/volume_cooling")
        )
        // 3. Energy Heating
        YearToDate.put(
            context.getString(
                R.string.wn_Heating_energy
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/energy_heating")
        )
        // 4. Energy Cooling
        YearToDate.put(
            context.getString(
                R.string.wn_Cooling_energy
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/energy_cooling")
        )
        // 5. Average Inlet Temperature Heating
        YearToDate.put(
            context.getString(
                R.string.wn_Average_inlet_temperature_heating
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_inlet_temperature_heating")
        )
        // 6. Average Inlet Temperature Cooling
        YearToDate.put(
            context.getString(
                R.string.wn_Average_inlet_temperature_cooling
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_inlet_temperature_cooling")
        )
        // 7. Average Outlet Temperature Heating
        YearToDate.put(
            context.getString(
                R.string.wn_Average_outlet_temperature_heating
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_outlet_temperature_heating")
        )
        // 8. Average Outlet Temperature Cooling
        YearToDate.put(
            context.getString(
                R.string.wn_Average_outlet_temperature_cooling
            ),
            LdmUriImpl("/mixit/energy_monitoring_year_to_date_values_obj/average_outlet_temperature_cooling")
        )
        return YearToDate
    }

    /**
     * Last-year counterpart of getCombinedYearToDate, with the same eight labels and order applied
     * to the last-year values object.
     */
    fun getCombinedLastYear(context: Context): LinkedHashMap<String, LdmUri> {
        val LastYear = LinkedHashMap<String, LdmUri>()

        // 1. Volume Heating
        LastYear.put(
            context.getString(
                R.string.wn_Heating_volume
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_heating")
        )

        // 2. Volume Cooling
        LastYear.put(
            context.getString(
                R.string.wn_Cooling_volume
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/volume_cooling")
        )

        // 3. Energy Heating
        LastYear.put(
            context.getString(
                R.string.wn_Heating_energy
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/energy_heating")
        )

        // 4. Energy Cooling
        LastYear.put(
            context.getString(
                R.string.wn_Cooling_energy
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/energy_cooling")
        )

        // 5. Average Inlet Temperature Heating
        LastYear.put(
            context.getString(
                R.string.wn_Average_inlet_temperature_heating
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_inlet_temperature_heating")
        )

        // 6. Average Inlet Temperature Cooling
        LastYear.put(
            context.getString(
                R.string.wn_Average_inlet_temperature_cooling
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_inlet_temperature_cooling")
        )

        // 7. Average Outlet Temperature Heating
        LastYear.put(
            context.getString(
                R.string.wn_Average_outlet_temperature_heating
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_outlet_temperature_heating")
        )

        // 8. Average Outlet Temperature Cooling
        LastYear.put(
            context.getString(
                R.string.wn_Average_outlet_temperature_cooling
            ),
            LdmUriImpl("/mixit/energy_monitoring_last_year_values_obj/average_outlet_temperature_cooling")
        )
        return LastYear
    }

    /**
     * Lifetime counterpart with the same eight-row order. As in getLifetimeTotal, the temperature
     * rows use the volume-weighted heating and cooling labels while reading the average_ members.
     */
    fun getCombinedLifetimeTotal(context: Context): LinkedHashMap<String, LdmUri> {
        val LifetimeTotal = LinkedHashMap<String, LdmUri>()

        // 1. Volume Heating
        LifetimeTotal.put(
            context.getString(
                R.string.wn_Heating_volume
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_heating")
        )

        //2. Volume Cooling
        LifetimeTotal.put(
            context.getString(
                R.string.wn_Cooling_volume
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/volume_cooling")
        )
        // 3. Energy Heating
        LifetimeTotal.put(
            context.getString(
                R.string.wn_Heating_energy
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/energy_heating")
        )

        // 4. Energy Cooling
        LifetimeTotal.put(
            context.getString(
                R.string.wn_Cooling_energy
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/energy_cooling")
        )

        // 5. Average Inlet Temperature Heating
        LifetimeTotal.put(
            context.getString(
                R.string.wn_Volume_weighted_inlet_temperature_heating
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_inlet_temperature_heating")
        )

        // 6. Average Inlet Temperature Cooling

        LifetimeTotal.put(
            context.getString(
                R.string.wn_Volume_weighted_inlet_temperature_cooling
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_inlet_temperature_cooling")
        )

        // 7. Average Outlet Temperature Heating
        LifetimeTotal.put(
            context.getString(
                R.string.wn_Volume_weighted_outlet_temperature_heating
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_outlet_temperature_heating")
        )

        // 8. Average Outlet Temperature Cooling
        LifetimeTotal.put(
            context.getString(
                R.string.wn_Volume_weighted_outlet_temperature_cooling
            ),
            LdmUriImpl("/mixit/energy_monitoring_life_time_values_obj/average_outlet_temperature_cooling")
        )
        return LifetimeTotal
    }
}
