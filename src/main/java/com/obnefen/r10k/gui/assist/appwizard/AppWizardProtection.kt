/*
 * Lists the protection setups the wizard can offer. Each carries string ids for its name, title
 * and description, plus a drawable id. The secondary constructors reuse the name as the title and
 * default imageId to 0. As a result, NO_FLOW_STOP is the only entry with a title of its own, and
 * only FAN_CONTROL and LOW_LEVEL_ALARM carry a picture.
 */
package com.obnefen.r10k.gui.assist.appwizard

import com.soldarel.go.R

/**
 * List of general protection setups. Is used to determain what the protection is needed for.
 */
enum class AppWizardProtection(val protectionName: Int, val title: Int, val description: Int, val imageId: Int) {
    OPEN_BY_PASS_VALVE(R.string.appwizard_protection_OpenSpillBackLine, R.string.appwizard_protection_OpenByPassValve_description),
    BOILERFEED_OVER_TEMPERATURE(R.string.appwizard_protection_OverTemperature, R.string.appwizard_protection_BoilerFeedOverTemperature_description),
    CAVITATION(R.string.appwizard_protection_Cavitation, R.string.appwizard_protection_Cavitation_description),
    /**
     * Carries 0 in place of a description string id; NO_ADDITIONAL_SETUP does the same.
     */
    NONE_OF_THEABOVE(R.string.appwizard_protection_NoProtection, 0),
    /**
     * The only entry using the primary constructor, with a title string separate from its name.
     */
    NO_FLOW_STOP(R.string.appwizard_protection_NoFlowStop, R.string.appwizard_protection_NoFlowStop_Title, R.string.appwizard_protection_NoFlowStop_description, 0),
    NO_FLOW_STOP_WITH_SWITCH(R.string.appwizard_protection_NoFlowStopWithSwitch, R.string.appwizard_protection_NoFlowStopWithSwitch_description),
    /**
     * Shares its name string with BOILERFEED_OVER_TEMPERATURE, so only the description tells the
     * two apart.
     */
    PRESSURE_BOOSTING_OVER_TEMPERATURE(R.string.appwizard_protection_OverTemperature, R.string.appwizard_protection_PressureBoostingOverTemperature_description),
    DRY_RUN(R.string.appwizard_protection_DryRun, R.string.appwizard_protection_DryRun_description),
    /**
     * Three-argument form: name, description and drawable; the title repeats the name.
     */
    FAN_CONTROL(R.string.appwizard_protection_FanControl, R.string.appwizard_protection_FanControl_description, R.drawable.fan_control),
    LOW_LEVEL_ALARM(R.string.appwizard_protection_LowLevelAlarm, R.string.appwizard_protection_LowLevelAlarm_description, R.drawable.low_level_alarm),
    NO_ADDITIONAL_SETUP(R.string.appwizard_protection_NoAdditionalSetup, 0);

    /**
     * The first argument fills both protectionName and title, and imageId becomes 0.
     */
    constructor(title: Int, description : Int) : this(title, title, description, 0)

    constructor(title: Int, description: Int, imageId: Int) : this(title, title, description, imageId)

}
