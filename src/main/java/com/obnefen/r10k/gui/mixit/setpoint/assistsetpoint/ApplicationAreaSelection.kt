/*
 * Lists the three application areas, each with a text key and a numeric code equal to its ordinal.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint

enum class ApplicationAreaSelection(val applicationArea: String, val applicationType: Float) {
    Heating("caps.application.HEATING",0f),
    Cooling("ov.Cooling",1f),
    Combined("ov.Combined",2f)
}
