/*
 * Holds the fixed strings and numbers used by the MGE multistage initial-setup screens. These are
 * option keys, unit labels, sensor range labels, widget names and a sensor range. Every value is a
 * compile-time constant, so it is inlined where it is used.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

object MgeMultiStageConstants {
    const val OPTION_SETPOINT_INFLUENCE      = "ReferenceInfluence"
    const val OPTION_LINEAR                  = "ref_att_liniear"
    const val OPTION_LINEAR_STOP             = "ref_att_liniear_stop"
    const val OPTION_FEEDBACK_SENSOR         = "FeedbackSensor"
    const val OPTION_OTHER                   = "OtherSensor"
    const val OPTION_TEMPERATURE_1           = "RemoteMediumTemperature1"
    const val OPTION_DISCHARGE_PRESSURE      = "PumpOutletPressure"
    const val OPTION_BAR         = "bar"
    const val OPTION_CELCIUS     = "oC"
    const val OPTION_PERCENTAGE  = "%"

    /**
     * Sensor range labels are compared as plain strings, so their spelling and case must match the
     * values they are checked against.
     */
    const val SENSOR_0_5V        = "0-5V"
    const val SENSOR_0_5_3_5V    = "0_5-3_5V"
    const val SENSOR_0_10V       = "0-10V"
    const val SENSOR_0_20mA      = "0-20mA"

    const val MGE_WIDGET_NAME    = "multistagecore"
    const val MGE_INITIAL_SETUP  = "Multistage_Initial_Setup"

    /**
     * The heating and cooling values are the same number with opposite sign, and both are kept as
     * strings rather than numbers.
     */
    const val MGE_APPLICATION_HEATING_K_P    = "0.5"
    const val MGE_APPLICATION_COOLING_K_P    = "-0.5"

    const val MGE_LINEAR_FUNCTION    = "Linear function"
    const val MGE_LINEAR_STOP_FUNC   = "Linear with Stop"

    /**
     * These bounds are Doubles, so a Float or Int comparison needs an explicit conversion.
     */
    const val SENSOR_MIN_EXTERNAL_CONTROLLED = 0.0
    const val SENSOR_MAX_EXTERNAL_CONTROLLED = 100.0
}
