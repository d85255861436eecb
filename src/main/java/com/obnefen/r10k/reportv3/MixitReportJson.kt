/*
 * Builds the JSON body of a MIXIT device report: a header, an ordered array of titled data groups,
 * an appendix and, when the matching preference is on, detailed class data. getReportJson stores
 * the GUI context, Android context and device state in fields. getGroupsJson then picks which
 * group titles apply to the unit's application area and monitoring setup, and getGroupObject turns
 * each title back into its subgroups. Each subgroup pairs a localized title with a data list that
 * getDataList builds from a MixitReportUriUtil list, and most subgroups are skipped when that list
 * comes back empty. The fields must be set before either group method runs.
 */
package com.obnefen.r10k.reportv3

import android.content.Context
import android.util.Log

import com.soldarel.go.R
import com.obnefen.r10k.geni.class9routing.Class9RoutingHelper
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.R10KPreferences
import com.obnefen.r10k.gui.mixit.util.Utils
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.geni.GeniDeviceState
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each getReportJson call overwrites the three fields below, so two reports built at the same time
 * on one instance would read each other's context and device.
 */
class MixitReportJson : ReportJsonFormatter() {
    /**
     * Set at the start of every getReportJson call and read by getGroupObject for every string
     * lookup and title comparison. Because it is lateinit, reading it before getReportJson has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Device context passed to getDataList, to the MixitReportUriUtil builders and to the Utils
     * checks. Those checks decide the application area, multi-pump and monitoring branches below.
     */
    private lateinit var gc: GuiContext
    /**
     * Holds the device state of the report currently being built, set together with the other two
     * fields.
     */
    private lateinit var deviceState: GeniDeviceState


    /**
     * Fills jsonObject in place and returns that same instance. It adds the keys reportHeader,
     * dataGroups, appendix and, conditionally, detailedClassData. A key already present under one
     * of these names is replaced, as JSONObject.put does.
     */
    override fun getReportJson(
        gc: GuiContext,
        context: Context,
        deviceState: GeniDeviceState,
        jsonObject: JSONObject
    ): JSONObject {
        // These three assignments must come before getGroupsJson. That method and getGroupObject
        // read gc and context through the fields, not through parameters.
        this.gc = gc
        this.context = context
        this.deviceState = deviceState

        // The header and appendix receive the context parameter directly, while the groups read
        // the same value back from the field set above.
        jsonObject.put("reportHeader", getHeaderJson(context))
        jsonObject.put("dataGroups", getGroupsJson())
        jsonObject.put("appendix", getAppendixJson(context))

        // Detailed class data is only added when the report preference asks for device data.
        // Otherwise the key is absent from the result, not null.
        if (R10KPreferences.isReportGeniData()) {
            jsonObject.put("detailedClassData", getDetailedReportJson(gc, deviceState))
        }

        return jsonObject
    }

    /**
     * Returns the groups in a fixed display order with at most one energy-monitoring group, so the
     * array always holds eight or nine entries. Each entry is built by getGroupObject from its
     * title alone.
     */
    private fun getGroupsJson(): JSONArray {
        val dataGroupsArray = JSONArray()
        // The empty title is the key getGroupObject uses for the unit and pump information block,
        // so the first group in the output has an empty groupTitle.
        dataGroupsArray.put(getGroupObject(""))
        dataGroupsArray.put(getGroupObject(context.getString(R.string.system_settings_title)))
        dataGroupsArray.put(getGroupObject(context.getString(R.string.system_operation)))
        //for heating--------------------------------
        if (Utils.getApplicationAreaType(gc) == 0 && Utils.checkMonitoringAvailable(gc)) {
            // Area type 0 with monitoring available selects the heating variant. For example, type
            // 1 skips this and lands on cooling, and type 2 or any other value falls through to
            // combined.
            dataGroupsArray.put(getGroupObject(context.getString(R.string.wn_Energy_monitoring_heating)))
        }
        //for cooling--------------------------------
        else if (Utils.getApplicationAreaType(gc) == 1 && Utils.checkMonitoringAvailable(gc)) {
            // Reached only when the area type is not 0 or monitoring is unavailable. If monitoring
            // is unavailable, all three conditions fail and no energy group is added.
            dataGroupsArray.put(getGroupObject(context.getString(R.string.wn_Energy_monitoring_cooling)))
        }
        //for combined--------------------------------
        else if (Utils.checkMonitoringAvailable(gc)) {
            // Any area type other than 0 or 1, such as 2, gets the combined group when monitoring
            // is available.
            dataGroupsArray.put(getGroupObject(context.getString(R.string.wn_Energy_monitoring_combined)))
        }
        // The remaining groups are added unconditionally. Whether they end up with any subgroups
        // is decided in getGroupObject.
        dataGroupsArray.put(getGroupObject(context.getString(R.string.helptitle_group_alarms_and_warnings)))
        dataGroupsArray.put(getGroupObject(context.getString(R.string.other_system_settings)))
        dataGroupsArray.put(getGroupObject(context.getString(R.string.connectivity)))
        dataGroupsArray.put(getGroupObject(context.getString(R.string.helptitle_dashboard_pumptype)))
        dataGroupsArray.put(getGroupObject(context.getString(R.string.setup_information)))
        return dataGroupsArray
    }

    /**
     * Rebuilds a group from its title by comparing it with the same localized strings
     * getGroupsJson used, so titles here and there must stay in step. Branches are tested in order
     * and the first equal string wins. A title matching no branch yields an object holding only
     * groupTitle. Most subgroups call getDataList twice: once to test for emptiness and once for
     * the value stored.
     */
    private fun getGroupObject(groupTitle: String): JSONObject {
        val groupObject = JSONObject()
        val subGroupsArray = JSONArray()
        // Reused for subgroups assembled by hand with the subGroupTitle and data keys instead of
        // through getSubGroupJsonObject.
        var subGroupObject: JSONObject
        groupObject.put("groupTitle", groupTitle)

        // mixit unit information ----------------------------------------
        if (groupTitle == "") {
            // Unit information is added without an emptiness check, so this subgroup is present
            // even when its data list is empty.
            subGroupsArray.put(
                getSubGroupJsonObject(
                    context.getString(R.string.productinfo_MIXIT_unit),
                    getDataList(gc, context, MixitReportUriUtil.getMixitUnit(context))
                )
            )

            //Pump details ----------------------------------------
            if (Utils.isMultiPump(gc)) {
                // With two pumps, pump 1 details come from singlePumpInfo with the flag false and
                // pump 2 from multiPumpInfo with the flag true. The single-pump branch makes the
                // same first call under the plain pump title.
                subGroupObject = JSONObject()
                subGroupObject.put(
                    "subGroupTitle",
                    context.getString(R.string.productinfo_Pump1_details)
                )
                subGroupObject.put(
                    "data",
                    getPumpDetails(
                        gc,
                        context,
                        Class9RoutingHelper.singlePumpInfo,
                        false
                    )
                )
                subGroupsArray.put(subGroupObject)
                // A fresh JSONObject is needed here. JSONArray.put keeps a reference, so reusing
                // the previous object would make both entries the same object, with the pump 2
                // title and data overwriting pump 1.
                subGroupObject = JSONObject()
                subGroupObject.put(
                    "subGroupTitle",
                    context.getString(R.string.productinfo_Pump2_details)
                )
                subGroupObject.put(
                    "data",
                    getPumpDetails(
                        gc,
                        context,
                        Class9RoutingHelper.multiPumpInfo,
                        true
                    )
                )
                subGroupsArray.put(subGroupObject)

            } else {
                subGroupObject = JSONObject()
                subGroupObject.put(
                    "subGroupTitle",
                    context.getString(R.string.productinfo_Pump_details)
                )
                subGroupObject.put(
                    "data",
                    getPumpDetails(
                        gc,
                        context,
                        Class9RoutingHelper.singlePumpInfo,
                        false
                    )
                )
                subGroupsArray.put(subGroupObject)
            }

            // This branch always writes subGroups, holding one unit subgroup plus one or two pump
            // subgroups.
            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.system_settings_title)) {

            // GENERAL SETTINGS ----------------------------------------Subgroup 1
            if (getDataList(
                    gc,
                    context,
                    MixitReportUriUtil.getGeneralSettings(context, gc)
                ).isNotEmpty()
            ) {
                // General settings carry an empty subgroup title and are skipped when their list
                // is empty.
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        "",
                        getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getGeneralSettings(context, gc)
                        )
                    )
                )

            }

            // HEATING (control mode) ----------------------------------------Subgroup 2 only for combined
            if (Utils.getApplicationAreaType(gc) == 2) {
                // Heating and cooling control modes are listed only for area type 2. For type 0 or
                // 1, neither subgroup appears in system settings.
                if (getDataList(
                        gc,
                        context,
                        MixitReportUriUtil.getHeatingControlMode(context, gc)
                    ).isNotEmpty()
                ) {
                    subGroupsArray.put(
                        getSubGroupJsonObject(
                            context.getString(R.string.caps_application_HEATING),
                            getDataList(
                                gc,
                                context,
                                MixitReportUriUtil.getHeatingControlMode(context, gc)
                            )
                        )
                    )
                }
            }

            // COOLING (control mode) ----------------------------------------Subgroup 3 only for combined
            if (Utils.getApplicationAreaType(gc) == 2) {
                // Same test as the heating block, repeated with the cooling control-mode list, and
                // placed after it so heating always precedes cooling.
                if (getDataList(
                        gc,
                        context,
                        MixitReportUriUtil.getCoolingControlMode(context, gc)
                    ).isNotEmpty()
                ) {
                    subGroupsArray.put(
                        getSubGroupJsonObject(
                            context.getString(R.string.wn_coolingtempcontrol),
                            getDataList(
                                gc,
                                context,
                                MixitReportUriUtil.getCoolingControlMode(context, gc)
                            )
                        )
                    )
                }
            }

            // Multi pump mode ----------------------------------------Subgroup 4 only for multi pump
            if (Utils.isMultiPump(gc)) {
                // Multi-pump mode is added for multi-pump units even when its list is empty,
                // unlike the neighbouring subgroups.
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        "",
                        getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getMultiPumpMode(context)
                        )
                    )
                )
            }

            // ECO FUNCTIONS ----------------------------------------Subgroup 5
            if (getDataList(
                    gc,
                    context,
                    MixitReportUriUtil.getEcoFunction(context, gc)
                ).isNotEmpty()
            ) {
                // Eco functions come last in system settings and are dropped when their list is
                // empty.
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        context.getString(R.string.eco_functions_title),
                        getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getEcoFunction(context, gc)
                        )
                    )
                )
            }
            // subGroups is written even if every subgroup was skipped, which gives an empty array
            // rather than a missing key.
            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.system_operation)) {
            // Unlike system settings, subGroups is only written inside this check. An empty
            // operations list leaves the group with just its title, so readers of the JSON must
            // accept a missing subGroups key.
            if (getDataList(
                    gc,
                    context,
                    MixitReportUriUtil.getSystemOperations(context, gc)
                ).isNotEmpty()
            ) {
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        "",
                        getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getSystemOperations(context, gc)
                        )
                    )
                )
                groupObject.put("subGroups", subGroupsArray)
            }
        } else if (groupTitle == context.getString(R.string.wn_Energy_monitoring_heating)) {
            // Each of the four period subgroups is dropped on its own when empty. For example,
            // with no last-year data the heating group ends up with three subgroups: current
            // values, year to date and lifetime total.
            if (getDataList(
                    gc,
                    context,
                    MixitReportUriUtil.getCurrentValues(context, gc)
                ).isNotEmpty()
            ) {
                //Current values ----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        context.getString(R.string.wn_Current_values),
                        getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getCurrentValues(context, gc)
                        )
                    )
                )
            }

            if (getDataList(gc, context, MixitReportUriUtil.getYearToDate(context, gc)).isNotEmpty()) {
                //Year to date ----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        context.getString(R.string.wn_Year_to_date),
                        getDataList(gc, context, MixitReportUriUtil.getYearToDate(context, gc))
                    )
                )
            }

            if (getDataList(gc, context, MixitReportUriUtil.getLastYear(context, gc)).isNotEmpty()) {
                //Last year----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        context.getString(R.string.wn_Last_year),
                        getDataList(gc, context, MixitReportUriUtil.getLastYear(context, gc))
                    )
                )
            }

            if (getDataList(
                    gc,
                    context,
                    MixitReportUriUtil.getLifetimeTotal(context, gc)
                ).isNotEmpty()
            ) {
                //Lifetime total ----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        context.getString(R.string.wn_Lifetime_total),
                        getDataList(gc, context, MixitReportUriUtil.getLifetimeTotal(context, gc))
                    )
                )
            }

            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.wn_Energy_monitoring_cooling)) {
            // Built the same way as the heating branch from the same four gc-based period lists;
            // only the group title differs.
            if (getDataList(gc,context,MixitReportUriUtil.getCurrentValues(context, gc)).isNotEmpty()){
                //Current values ----------------------------------------
                subGroupsArray.put(getSubGroupJsonObject(context.getString(R.string.wn_Current_values),getDataList(gc,context,MixitReportUriUtil.getCurrentValues(context, gc))))
            }

            if (getDataList(gc,context,MixitReportUriUtil.getYearToDate(context, gc)).isNotEmpty()){
                //Year to date ----------------------------------------
                subGroupsArray.put(getSubGroupJsonObject(context.getString(R.string.wn_Year_to_date),getDataList(gc,context,MixitReportUriUtil.getYearToDate(context, gc))))
            }

            if (getDataList(gc,context,MixitReportUriUtil.getLastYear(context, gc)).isNotEmpty()){
                //Last year----------------------------------------
                subGroupsArray.put(getSubGroupJsonObject(context.getString(R.string.wn_Last_year),getDataList(gc,context,MixitReportUriUtil.getLastYear(context, gc))))
            }

            if (getDataList(gc,context,MixitReportUriUtil.getLifetimeTotal(context, gc)).isNotEmpty()){
                //Lifetime total ----------------------------------------
                subGroupsArray.put(getSubGroupJsonObject(context.getString(R.string.wn_Lifetime_total),getDataList(gc,context,MixitReportUriUtil.getLifetimeTotal(context, gc))))
            }

            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.wn_Energy_monitoring_combined)) {
            // The combined period lists take only the Android context, not gc, unlike the heating
            // and cooling branches above.
            if (getDataList(gc, context, MixitReportUriUtil.getCombinedCurrentValues(context)).isNotEmpty()) {
                //Current values ----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(context.getString(R.string.wn_Current_values),
                        getDataList(gc, context, MixitReportUriUtil.getCombinedCurrentValues(context))))
            }

            if (getDataList(gc, context, MixitReportUriUtil.getCombinedYearToDate(context)).isNotEmpty()) {
                //Year to date ----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(context.getString(R.string.wn_Year_to_date),
                        getDataList(gc, context, MixitReportUriUtil.getCombinedYearToDate(context))))
            }

            if (getDataList(gc, context, MixitReportUriUtil.getCombinedLastYear(context)).isNotEmpty()) {
                //Last year----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(context.getString(R.string.wn_Last_year),
                        getDataList(gc, context, MixitReportUriUtil.getCombinedLastYear(context))))
            }

            if (getDataList(gc, context, MixitReportUriUtil.getCombinedLifetimeTotal(context)).isNotEmpty()) {
                //Lifetime total ----------------------------------------
                subGroupsArray.put(
                    getSubGroupJsonObject(context.getString(R.string.wn_Lifetime_total),
                        getDataList(gc, context, MixitReportUriUtil.getCombinedLifetimeTotal(context))))
            }

            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.helptitle_group_alarms_and_warnings)) {
            // Alarm & Warning settings
            if (getDataList(
                    gc,
                    context,
                    MixitReportUriUtil.getAlarmWarning(context)
                ).isNotEmpty()){
                // As with system operation, the group only gets a subGroups key when the alarm and
                // warning list has entries.
                subGroupsArray.put(getSubGroupJsonObject("",getDataList(gc,context,MixitReportUriUtil.getAlarmWarning(context))))
                groupObject.put("subGroups", subGroupsArray)
            }
        } else if (groupTitle == context.getString(R.string.other_system_settings)) {
            // Each when block below tests the area type on its own. The resulting order is: type 0
            // gives underfloor overheat protection, coil preheat and controller setup; type 1
            // gives frost protection and controller setup; type 2 gives frost protection and
            // controller setup. Date and time follows for every type.
            when (Utils.getApplicationAreaType(gc)) {
                0 -> {
                    //underfloor/Heating ----------------------------------------
                    if (getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getUnderFlowOverHeatProduction(context)
                        ).isNotEmpty()
                    ) {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.underfloor_overheat_protection),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getUnderFlowOverHeatProduction(context)
                                )
                            )
                        )
                    }
                }
            }

            // Type 1 adds the cooling frost protection list under the shared frost protection
            // title.
            when (Utils.getApplicationAreaType(gc)) {
                1 -> {
                    //Cooling ----------------------------------------
                    if (getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getCoolingFrostProtection(context)
                        ).isNotEmpty()
                    ) {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.wn_Frost_protection),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getCoolingFrostProtection(context)
                                )
                            )
                        )
                    }
                }
            }

            // Type 2 uses the combined frost protection list under the same title as cooling, so
            // the title alone does not tell the two apart.
            when (Utils.getApplicationAreaType(gc)) {
                2 -> {
                    //Combined ----------------------------------------
                    if (getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getCombinedFrostProtection(context)
                        ).isNotEmpty()
                    ) {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.wn_Frost_protection),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getCombinedFrostProtection(context)
                                )
                            )
                        )
                    }
                }
            }

            // Coil preheat and frost protection applies only to area type 0 and follows the
            // underfloor subgroup.
            when (Utils.getApplicationAreaType(gc)) {
                0 -> {
                    //Coil preheat frost protection ----------------------------------------
                    if (getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getCoilPreHeatFrostProduction(context)
                        ).isNotEmpty()
                    ) {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.wn_coil_preheat_and_frost_protection),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getCoilPreHeatFrostProduction(context)
                                )
                            )
                        )
                    }
                }
            }

            // The type 0 controller setup list is built with gc and is skipped when empty.
            when (Utils.getApplicationAreaType(gc)) {
                0 -> {
                    //Heating controller setup----------------------------------------
                    if (getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getHeatingControllerSetup(context, gc)
                        ).isNotEmpty()
                    ) {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.controller_setup),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getHeatingControllerSetup(context, gc)
                                )
                            )
                        )
                    }
                }
            }

            // The type 1 controller setup uses the same subgroup title as heating; only its data
            // list differs.
            when (Utils.getApplicationAreaType(gc)) {
                1 -> {
                    //Cooling controller setup ----------------------------------------
                    if (getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getCoolingControllerSetup(context, gc)
                        ).isNotEmpty()
                    ) {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.controller_setup),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getCoolingControllerSetup(context, gc)
                                )
                            )
                        )
                    }
                }
            }

            // ------------- combined controller setup ----------------------------------------
            when (Utils.getApplicationAreaType(gc)) {
                // For area type 2, the controller setup list is chosen by
                // MIXIT_COMBINED_TYPE_SELECTED, read as UINT8 from the current measurements: 0
                // picks the heating list and any other value picks the cooling list. Neither
                // choice is checked for emptiness, so this subgroup is always present for type 2.
                2 -> {
                    //Combined controller setup ----------------------------------------
                    if (LCLCDClass10Data.getUINT8(
                            gc.currentMeasurements,
                            LdmUris.MIXIT_COMBINED_TYPE_SELECTED,
                            1,
                            0
                        ) == 0
                    ) {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.controller_setup),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getHeatingControllerSetup(context, gc)
                                )
                            )
                        )
                    } else {
                        subGroupsArray.put(
                            getSubGroupJsonObject(
                                context.getString(R.string.controller_setup),
                                getDataList(
                                    gc,
                                    context,
                                    MixitReportUriUtil.getCoolingControllerSetup(context, gc)
                                )
                            )
                        )
                    }
                }
            }

            //Date and time ----------------------------------------
            if (getDataList(gc, context, MixitReportUriUtil.getDateTime(context)).isNotEmpty()) {
                // Date and time is added for every area type, including values outside 0 to 2,
                // whenever its list is not empty.
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        context.getString(R.string.helptitle_date_and_time),
                        getDataList(gc, context, MixitReportUriUtil.getDateTime(context))
                    )
                )
            }

            // subGroups is always written here, possibly as an empty array.
            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.connectivity)) {

            //Fieldbus interface ----------------------------------------
            if (getDataList(gc, context, MixitReportUriUtil.getFieldBus(context)).isNotEmpty()) {
                // The wiring and foreign-device subgroups are nested inside the fieldbus check, so
                // they appear only when fieldbus data exists. They are added without an emptiness
                // check of their own.
                subGroupsArray.put(
                    getSubGroupJsonObject(
                        context.getString(R.string.helptitle_fieldbus),
                        getDataList(
                            gc,
                            context,
                            MixitReportUriUtil.getFieldBus(context)
                        )
                    )
                )

                //Wiring fieldbus interface----------------------------------------
                if (ReportJsonFormatter.getConfigValue(gc) == 1 || ReportJsonFormatter.getConfigValue(
                        gc
                    ) == 3
                ) {
                    // Config values 1 and 3 add wiring, and 4 adds foreign-device settings. For
                    // example, a config value of 2 adds neither, and no single value adds both.
                    subGroupsArray.put(
                        getSubGroupJsonObject(
                            context.getString(R.string.wn_Wiring),
                            getDataList(gc, context, MixitReportUriUtil.getFieldBusWiring(context))
                        )
                    )
                }

                //Foreign device fieldbus interface ----------------------------------------
                if (ReportJsonFormatter.getConfigValue(gc) == 4) {
                    subGroupsArray.put(
                        getSubGroupJsonObject(context.getString(R.string.wn_foreign_settings),
                            getDataList(gc,context,MixitReportUriUtil.getForeignDeviceSettings(context)))
                    )
                }
            }

            //Cloud settings ----------------------------------------
            if (getDataList(gc, context, MixitReportUriUtil.getCloudSettings(context)).isNotEmpty()) {
                // Cloud settings are independent of the fieldbus check and are dropped only when
                // their own list is empty.
                subGroupsArray.put(getSubGroupJsonObject(context.getString(R.string.cloud_settings),
                        getDataList(gc, context, MixitReportUriUtil.getCloudSettings(context))))
            }

            // ------------- mac address Setup ----------------------------------------
            if (getDataList(gc, context, MixitReportUriUtil.getMacAddress(context)).isNotEmpty()) {
                // The MAC address subgroup is last in the connectivity group and is skipped when
                // empty.
                subGroupsArray.put(getSubGroupJsonObject(context.getString(R.string.wn_mac_address),
                        getDataList(gc, context, MixitReportUriUtil.getMacAddress(context))))
            }

            // subGroups is always written for connectivity, possibly as an empty array when all
            // three checks fail.
            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.helptitle_dashboard_pumptype)) {
            //get Mixit unit
            subGroupsArray.put(
                getSubGroupJsonObject(
                    context.getString(R.string.productinfo_MIXIT_unit),
                    getDataList(gc, context, MixitReportUriUtil.getMixitUnitProductInfo(context))
                )
            )
            // get pump details
            if (Utils.isMultiPump(gc)) {
                // Uses the same pump layout as the unit information group, but builds it with
                // getPumpDetailsProductInfo, which takes no multi-pump flag.
                subGroupObject = JSONObject()
                subGroupObject.put(
                    "subGroupTitle",
                    context.getString(R.string.productinfo_Pump1_details)
                )
                subGroupObject.put(
                    "data",
                    getPumpDetailsProductInfo(gc, context, Class9RoutingHelper.singlePumpInfo)
                )
                subGroupsArray.put(subGroupObject)

                // A new object again, for the same shared-reference reason as in the unit
                // information branch.
                subGroupObject = JSONObject()
                subGroupObject.put(
                    "subGroupTitle",
                    context.getString(R.string.productinfo_Pump2_details)
                )
                subGroupObject.put(
                    "data",
                    getPumpDetailsProductInfo(gc, context, Class9RoutingHelper.multiPumpInfo)
                )
                subGroupsArray.put(subGroupObject)

            } else {
                subGroupObject = JSONObject()
                subGroupObject.put(
                    "subGroupTitle",
                    context.getString(R.string.productinfo_Pump_details)
                )
                subGroupObject.put(
                    "data",
                    getPumpDetailsProductInfo(gc, context, Class9RoutingHelper.singlePumpInfo)
                )
                subGroupsArray.put(subGroupObject)
            }

            // Actuator
            subGroupsArray.put(
                getSubGroupJsonObject(
                    context.getString(R.string.wn_actuator),
                    getDataList(gc, context, MixitReportUriUtil.getActuator(context))
                )
            )
            //Valve
            subGroupsArray.put(
                getSubGroupJsonObject(
                    context.getString(R.string.wn_Valve),
                    getDataList(gc, context, MixitReportUriUtil.getValve(context))
                )
            )

            // The unit, pump, actuator and valve subgroups are all added without emptiness checks,
            // so this group always has four or five subgroups.
            groupObject.put("subGroups", subGroupsArray)
        } else if (groupTitle == context.getString(R.string.setup_information)) {
            // Setup information is a single hand-built subgroup with an empty title whose data
            // comes from getSetupInfoJson.
            subGroupObject = JSONObject()
            subGroupObject.put("subGroupTitle", "")
            subGroupObject.put(
                "data",
                getSetupInfoJson(gc, context)
            )
            subGroupsArray.put(subGroupObject)
            groupObject.put("subGroups", subGroupsArray)

        } else {
            // Reached for any title that matches none of the branches; the returned object then
            // holds only groupTitle.
            Log.d("TAG", "Else")
        }
        // Every group carries groupTitle. subGroups is present except for unmatched titles and for
        // system operation and alarms when their lists are empty.
        return groupObject
    }
}
