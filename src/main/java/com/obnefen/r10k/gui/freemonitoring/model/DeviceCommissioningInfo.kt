package com.obnefen.r10k.gui.freemonitoring.model

/**
 * Metadata about the commissioning process.
 *
 * @property ab_port_orientation The A/B ports orientation.
 * @property application_type The heating controller's application type.
 * @property commissioning_time The commissioning time, human readable.
 * @property connectivity_test_success Whether the connectivity test succeeded during commissioning.
 * @property heat_curve The settings of the heating curve after the commissioning process is finished.
 * @property hydraulic_configuration The hydraulic configuration of the unit.
 * @property installation_name The name of the Installation.
 * @property latitude The geographic location when device was commissioned.
 * @property longitude The geographic location when device was commissioning.
 * @property random_commissioning_number Random commissioning number.
 * @property resulting_heat_curve The resulting heat curve parameter values.
 * @property valve_left_right_variant The valve left/right variant.
 */
data class DeviceCommissioningInfo(
    val installation_name: String,
    val application_type: String,
    val valve_left_right_variant: String,
    val hydraulic_configuration: String,
    val ab_port_orientation: String,
    val heat_curve: List<List<List<Int>>>,
    val resulting_heat_curve: List<List<List<Int>>>,
    val features: List<List<Int>>,
    val latitude: String,
    val longitude: String,
    val commissioning_time: String,
    val connectivity_test_success: Boolean,
    val random_commissioning_number: String
)
