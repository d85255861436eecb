/*
 * Turns a report JSON object into the flat, ordered list of RecyclerViewItems that the report's
 * RecyclerView shows, one model per row. Each function appends to the caller's list instead of
 * returning a new one. Row order therefore equals call order: header, groups, appendix and footer
 * appear in whatever sequence the caller invokes them. Several decisions compare JSON text with
 * localized strings from the context. An entry matches only when its text equals the string for
 * the current locale.
 */
package com.obnefen.r10k.reportv3

import android.content.Context

import com.soldarel.go.R
import com.obnefen.r10k.reportv3.model.FooterModel
import com.obnefen.r10k.reportv3.model.HeaderModel
import com.obnefen.r10k.reportv3.model.RecyclerViewItems
import com.obnefen.r10k.reportv3.model.ReportGroupTitleModel
import com.obnefen.r10k.reportv3.model.ReportSubGroupTitleModel
import com.obnefen.r10k.reportv3.model.ReportTextBinaryModel
import com.obnefen.r10k.reportv3.model.ReportTextImageModel
import com.obnefen.r10k.reportv3.model.ReportTextModel
import com.obnefen.r10k.reportv3.model.ReportTextSignatureModel

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless; every function works only on its arguments.
 */
object ReportJsonParser {

    fun parseHeaderData(
        jsonObject: JSONObject,
        recyclerViewItems: ArrayList<RecyclerViewItems>
    ) {
        // reportHeader is required, and the !! throws if it is missing. The title row is added
        // first; optString gives an empty title when reportTitle is absent.
        jsonObject.optJSONObject("reportHeader")!!.let {
            it.optString("reportTitle").toString().let {
                recyclerViewItems.add(HeaderModel(it))
            }
            if (it.has("data")) {
                it.optJSONArray("data")!!.let {
                    for (i in 0 until it.length()) {
                        // Each data entry becomes one text/value row in array order, with absent
                        // fields read as empty strings.
                        val dataObj = it.optJSONObject(i)
                        val text = dataObj.optString("text").toString()
                        val value = dataObj.optString("value").toString()
                        recyclerViewItems.add(ReportTextModel(text, value))
                    }
                }
            }
        }
    }

    fun parseGroupsData(
        context: Context,
        jsonObject: JSONObject,
        recyclerViewItems: ArrayList<RecyclerViewItems>,
        warrantyInfo: Boolean
    ) {
        // A report without dataGroups adds no rows here.
        if(jsonObject.has("dataGroups")){
            jsonObject.optJSONArray("dataGroups")!!.let {
                for (m in 0 until it.length()) {
                    val dataGroupsObj = it.optJSONObject(m)
                    val groupTitle = dataGroupsObj.optString("groupTitle").toString()
                    // Every group adds its title row before any of its subgroup rows, even when
                    // the title is empty.
                    recyclerViewItems.add(ReportGroupTitleModel(groupTitle))
                    if (dataGroupsObj.has("subGroups")) {
                        dataGroupsObj.optJSONArray("subGroups").let {
                            for (n in 0 until it.length()) {
                                val subGroupObj = it.optJSONObject(n)
                                // An empty subGroupTitle adds no title row, but that subgroup's
                                // data rows are still added.
                                if (subGroupObj.optString("subGroupTitle").toString().isNotEmpty()) {
                                    val subGroupTitle = subGroupObj.optString("subGroupTitle").toString()
                                    recyclerViewItems.add(
                                        ReportSubGroupTitleModel(subGroupTitle)
                                    )
                                }
                                val dataObj = subGroupObj.optJSONArray("data")
                                   // A subgroup without a data array adds only its title row.
                                   dataObj?.let {
                                       for (j in 0 until dataObj.length()) {
                                           val dataDynamicObj = dataObj.optJSONObject(j)
                                           val text =
                                               dataDynamicObj.optString("text").toString()
                                           // Schematics and head-curve entries become binary rows
                                           // built from the "binary" field, and their "value" is
                                           // ignored.
                                           if (text == context.getString(R.string.system_schematics) ||
                                               text == context.getString(R.string.head_curve)
                                           ) {
                                               val binary = dataDynamicObj.optString("binary")
                                               recyclerViewItems.add(
                                                   ReportTextBinaryModel(
                                                       text, binary
                                                   )
                                               )
                                           } else if (text == context.getString(R.string.wn_Wiring)) {
                                               // A Wiring entry is shown as a subgroup title row
                                               // with no value.
                                               recyclerViewItems.add(ReportSubGroupTitleModel(text))
                                           } else {
                                               val value =
                                                   dataDynamicObj.optString("value").toString()
                                               // For the two pump-details subgroups, warrantyInfo
                                               // decides whether the warranty-related rows are
                                               // kept.
                                               val subGroupTitleWarrantyData = subGroupObj.optString("subGroupTitle").toString()
                                               @Suppress("DEPRECATION")
                                               if (subGroupTitleWarrantyData == context.getString(R.string.productinfo_Pump_details) ||
                                                   subGroupTitleWarrantyData == context.getString(R.string.productinfo_Pump2_details)
                                               ) {
                                                   // When warrantyInfo is true, every pump-detail row
                                                   // is kept as text/value.
                                                   if (warrantyInfo) {
                                                       recyclerViewItems.add(
                                                           ReportTextModel(
                                                               text, value
                                                           )
                                                       )
                                                   } else {
                                                       // When warrantyInfo is false, rows whose text
                                                       // matches warranty lifecycle, warranty available,
                                                       // maintenance service or images fall into the empty
                                                       // block and are dropped. For example, a pump row
                                                       // "Warranty available" disappears while "Model"
                                                       // stays.
                                                       if (text == context.getString(R.string.report_warranty_lifecycle) ||
                                                           text == context.getString(R.string.report_warranty_available) ||
                                                           text == context.getString(R.string.report_maintenance_service) ||
                                                           text == context.getString(R.string.general_images)
                                                       ) {

                                                       } else {
                                                           recyclerViewItems.add(
                                                               ReportTextModel(
                                                                   text, value
                                                               )
                                                           )
                                                       }
                                                   }
                                               } else {
                                                   // Subgroups other than the pump-details ones keep
                                                   // every plain entry as a text/value row.
                                                   recyclerViewItems.add(
                                                       ReportTextModel(
                                                           text, value
                                                       )
                                                   )
                                               }
                                           }
                                       }
                                   }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds a single logo row; calling this last makes it the list's final row.
     */
    fun parseFooterData(recyclerViewItems: ArrayList<RecyclerViewItems>) {
        recyclerViewItems.add(FooterModel(R.drawable.reporting_pdf_footer_logo_soldarel_new))
    }

    fun parseAppendixData(
        jsonRoot: JSONObject,
        recyclerViewItems: ArrayList<RecyclerViewItems>
    ) {
        // When appendix exists, it must contain a signature object, which becomes one signature
        // row from its text and binary fields.
        if (jsonRoot.has("appendix")) {
            jsonRoot.optJSONObject("appendix")!!.let {
                val signature = it.optJSONObject("signature")
                val text = signature.optString("text").toString()
                val binary = signature.optString("binary").toString()
                recyclerViewItems.add(ReportTextSignatureModel(text, binary))
            }
        }
    }

    /**
     * Adds one image row per entry of appendix.images, in array order. It adds nothing when there
     * is no appendix or no images array.
     */
    fun parseImageData(
        jsonRoot: JSONObject,
        recyclerViewItems: ArrayList<RecyclerViewItems>
    ) {
        if (jsonRoot.has("appendix")) {
            jsonRoot.optJSONObject("appendix")!!.let {
                it.optJSONArray("images")?.let {
                    for (l in 0 until it.length()) {
                        val imageObject = it.optJSONObject(l)
                        val text = imageObject.optString("text").toString()
                        val binary = imageObject.optString("binary").toString()
                        recyclerViewItems.add(ReportTextImageModel(text, binary))
                    }
                }
            }
        }
    }

}
