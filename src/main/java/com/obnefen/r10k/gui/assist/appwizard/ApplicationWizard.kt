/*
 * Lists the application types the wizard offers. Each type carries a title resource, a description
 * resource and a control-mode string, and the wizard flow is keyed on the chosen type.
 */
package com.obnefen.r10k.gui.assist.appwizard

import com.soldarel.go.R

/**
 * An enum class to denote different types of ApplicationWizard
 */

enum class ApplicationWizard(val title: Int, val description: Int, val controlMode: String) {
    BOILER_FEED(R.string.appwizard_boilerFeedtitle, R.string.appwizard_boilerFeedDescriptiontext, "ConstantLevel"),
    HEATING(R.string.appwizard_directtemperaturecontrolheatingtitle, R.string.appwizard_directtemperaturecontrolDescriptiontext, "ConstantTemperature"),
    /**
     * COOLING uses the same description and control mode as HEATING and differs only in its title.
     */
    COOLING(R.string.appwizard_directtemperaturecontrolcoolingtitle, R.string.appwizard_directtemperaturecontrolDescriptiontext, "ConstantTemperature"),
    /**
     * COOLING_TOWER has an empty control-mode string, unlike every other entry.
     */
    COOLING_TOWER(R.string.appwizard_directtempctrlcoolingtowertitle, R.string.appwizard_directtempctrlcoolingtowerDesctext, ""),
    WASH_N_CLEAN(R.string.wn_washncleaning, R.string.appwizard_washingncleaningDescriptiontext, "ConstantPressure")
}
