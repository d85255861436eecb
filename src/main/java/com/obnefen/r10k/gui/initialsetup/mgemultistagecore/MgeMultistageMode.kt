/*
 * Lists the control modes offered in the multistage setup. Each mode pairs string resource ids for
 * its headings and description with the controlMode string that is matched against the device's
 * control mode option values.
 */
package com.obnefen.r10k.gui.initialsetup.mgemultistagecore

import com.soldarel.go.R

/**
 * Declaration order matters because MultistageControlModeScreen uses each entry's ordinal as its
 * row position and radio-button key.
 */
enum class MgeMultistageMode(val title: Int, val description: Int, val controlMode: String, val signalTypeTitle: Int, val setpointTitle: Int) {
    ConstantPressure(R.string.ov_ConstantPressure, R.string.constant_pressure_description, "ConstantPressure", R.string.signal_and_sensor_range_in_bar, R.string.wn_Setpoint),
    ConstantTemperature(R.string.ov_ConstantTemperature, R.string.constant_temperature_description, "ConstantTemperature", R.string.signal_and_sensor_range_in_celcius, R.string.wn_Setpoint),
    ConstantCurve(R.string.external_controlled, R.string.constant_curve_description, "ConstantCurve", R.string.select_signal_type, R.string.constant_curve_setpoint_title);
}
