/*
 * Holds a flat catalogue of string constants whose values label screens, widgets, dialogs, alerts
 * and settings, all declared as const val members of one companion object so they are read as
 * TrackingPage.name with no instance. There are no functions and no mutable state; a member
 * carries nothing but the exact text of its value, including case, spaces and punctuation. A
 * constant's name and its value are independent: many values differ from their identifiers in
 * wording, case or separators, and several distinct identifiers share one value. Members up to
 * abortUpdateDialogShown sit under topic comments, while the rest are ordered by name.
 */
package com.obnefen.adobeanalytics

/**
 * TrackingPage has no constructor parameters, properties or functions of its own, so an instance
 * would hold nothing; every member lives in the companion and is reached through the class name.
 */
class TrackingPage {
    /**
     * Each member is const val, so its String is fixed at compile time and copied into each use
     * site, and Kotlin also emits it as a static field on TrackingPage for Java callers; an edited
     * value only reaches callers once they are recompiled.
     */
    companion object {
        /**
         * Here the value repeats the identifier exactly, a common pattern in this object but not a
         * rule, so never derive a value from its identifier.
         */
        const val initialSetupShown = "initialSetupShown"
        /**
         * The Shown suffix exists only in the identifier; the value is the capitalised word
         * Controller, so a text search for controllerShown finds no stored value.
         */
        const val controllerShown = "Controller"
        const val mixitName = "MIXIT name"
        /**
         * Identifier and value share no word, so renaming either side leaves the other unchanged
         * and callers keep sending the old text.
         */
        const val connectionCodeShown = "Radio key"
        const val addNewProjectShown = "addNewProjectShown"
        const val projectsShown = "projectsShown"

        const val initialSelectUnitShown = "initialSelectUnitShown"
        const val unitsShown = "unitsShown"

        const val initialSetupSystemNameShown = "initialSetupSystemNameShown"
        /**
         * The value is initialSetupWidgetShown, which is not a form of this identifier; searching
         * the code for that text will not lead to whereIsThePumpInstalledShown.
         */
        const val whereIsThePumpInstalledShown = "initialSetupWidgetShown"
        const val initialSetupDialogShown = "initialSetupDialogShown"
        const val connectivitySettingsShown = "connectivitySettingsShown"
        const val summaryShown = "summaryShown"
        /**
         * initialSetupSummary and initialSetupSummaryShown, declared much further down, are
         * separate keys; the same split into a bare key and a Shown key recurs for
         * commissioningSummary, reconfigureSummary, connectAnalogInputCableSummary and
         * feedbackSensorSummary.
         */
        const val initialSetupSummary = "initialSetupSummary"
        const val commissioningSummary = "commissioningSummary"
        const val commissioningSummaryShown = "commissioningSummaryShown"
        const val newReportShown = "newReportShown"
        const val reportArchiveShown = "reportArchiveShown"

        /**
         * Values in this group mix separators, underscores in three and spaces in
         * radioCommunicationShown, so each value must be copied as written rather than rebuilt
         * from a pattern.
         */
        const val cloudConnectionSettings = "Cloud_connection_settings"
        const val fieldbusConnectionSettings = "Fieldbus_connection_settings"
        const val radioCommunicationShown = "Radio communication"
        const val ipSettings = "IP_settings"

        //reconfig Summery
        const val reconfigureSummary = "reconfigureSummary"
        const val reconfigureSummaryShown = "reconfigureSummaryShown"

        //configure temperature sensor summery widget
        const val temperatureSensor = "Temperature sensor"
        const val configureTemperatureSensorSummary = "configureTemperatureSensorSummary"
        const val configureTemperatureSensorSummaryShown = "configureTemperatureSensorSummaryShown"
        /**
         * internalTemperatureSensor and internalTemperatureSensorShown hold different texts, one a
         * spaced phrase and one a camelCase token, and the external and outdoor sensor keys follow
         * the same split.
         */
        const val internalTemperatureSensor = "Internal temperature sensor"
        const val externalTemperatureSensor = "External temperature sensor"

        //AppWizard Widgets

        const val appWizardWidgetShown = "appWizardWidget"
        const val appWizardSensorTypeAndFunctionsWidgetShown = "appWizardSensorTypeAndFunctionsWidgetShown"
        const val appWizardProtectionWidgetShown = "appWizardProtectionWidgetShown"
        const val appWizardInstructionWidgetShown = "appWizardInstructionWidgetShown"
        const val appWizardSelectControlModeWidgetShown = "appWizardSelectControlModeWidgetShown"
        const val appWizardSensorPlacementCalculationWidgetShown = "appWizardSensorPlacementCalculationWidgetShown"
        const val appWizardStringEditorWidgetShown = "appWizardStringEditorWidgetShown"
        const val appWizardDescriptionEditorWidgetShown = "appWizardDescriptionEditorWidgetShown"
        const val appWizardExplainStepShown = "appWizardExplainStepShown"
        const val appWizardOverTempProtectionChooseInputWidgetShown = "appWizardOverTempProtectionChooseInputWidgetShown"
        const val appWizardSummaryWidgetShown = "appWizardSummaryWidgetShown"


        //Cancel setup Alert Dialog
        const val cancelSetupAlertShown = "cancelSetupAlertShown"
        const val firstTimeSetupAlertShown = "firstTimeSetupAlertShown"

        /**
         * pumpSummaryData has no Shown or Widget suffix in name or value, unlike most neighbours.
         */
        const val pumpSummaryData = "pumpSummaryData"

        const val buttonsOnPumpShown = "Buttons on pump"
        const val resetDelayShown = "Reset delay"
        const val detectionDelayShown = "Detection delay"

        //Application Type Shown
        const val applicatiomSummery = "applicatiomSummery"
        const val applicatiomSummeryShown = "applicatiomSummeryShown"
        const val chooseSetupTypeShown = "chooseSetupTypeShown"
        /**
         * The identifier starts with an uppercase letter, unlike its neighbours; Kotlin accepts
         * this and callers must use that exact case. InitialPopupFlowBegin further down is the
         * same.
         */
        const val Warning77RelaySettings = "Warning 77 relay settings"
        /**
         * The slash is part of the value, as with the later Pt100/1000, Digital in/output and
         * Configurable input/output keys.
         */
        const val alarmWarningSettings = "Alarm/warning settings"

        const val pumpSetupShown = "pumpSetupShown"
        const val pumpSetupExplainAllControlmodesShown = "pumpSetupExplainAllControlmodesShown"
        const val pumpSetupSelectControlmodeShown = "pumpSetupSelectControlmodeShown"
        const val pumpSetupExplainSelectedControlmodeShown = "pumpSetupExplainSelectedControlmodeShown"
        const val pumpSetupSensorSetupChooseInputShown = "pumpSetupSensorSetupChooseInputShown"
        const val pumpSetupSensorSetup1Or2SensorsShown = "pumpSetupSensorSetup1Or2SensorsShown"

        const val chooseApplicationAreaTypeShown = "chooseApplicationAreaTypeShown"
        const val chooseApplicationShown = "chooseApplicationShown"

        const val multiPumpSetupWidgetShown = "multiPumpSetupWidgetShown"
        const val multiPumpSetupRadioOrBusShown = "multiPumpSetupRadioOrBusShown"
        const val slaveChooserWidgetShown = "slaveChooserWidgetShown"
        const val selectBusConnectionPumpWidgetShown = "selectBusConnectionPumpWidgetShown"
        const val confirmBusSelectionPumpWidgetShown = "confirmBusSelectionPumpWidgetShown"
        const val selectOtherPumpWidgetShown = "selectOtherPumpWidgetShown"
        const val externalSetupScalaWidgetShown = "externalSetupScalaWidgetShown"
        const val busConnectionChooserWidgetShown = "busConnectionChooserWidgetShown"

        const val settingsShown = "settingsShown"

        const val pairMixitWithAPumpShown = "pairMixitWithAPumpShown"

        const val connetUpgradeShown = "connetUpgradeShown"
        const val chatWidgetShown = "chatWidgetShown"

        const val upgradeMixitShown = "upgradeMixitShown"

        const val myFilesShown = "Myfiles"
        /**
         * ControlPump1Shown here and controlpump1 further down differ in case and spacing, so they
         * are separate keys; motorProtectionpump1Shown and motorprotectionpump1 split the same
         * way.
         */
        const val controlPump1Shown = "ControlPump1Shown"
        const val motorProtectionpump1Shown = "MotorProtectionpump1Shown"
        const val videoDocumentShown = "videoDocumentShown"
        const val documentsShown = "documentsShown"

        const val getActivationCodeShown = "getActivationCodeShown"
        const val dynamicUpgradeShown = "dynamicUpgradeShown"
        const val connectUpgradShown = "connectUpgradShown"
        const val unpairMIXITShown = "unpairMIXITShown"

        /**
         * overheatProtection_p1 holds a lowercase-led value with an underscore, while
         * overheatProtection further down holds OverheatProtection; they never compare equal.
         */
        const val  overheatProtection_p1 = "overheatProtection_p1"

        const val upgrades = "Upgrades"
        const val geniBus = "GENIbus"
        const val advancedShown = "advancedShown"
        const val setPointWidgetShown = "setPointWidgetShown"

        /**
         * wheelViewShown here and wheelWidgetShown at the end of the object are separate keys with
         * different values.
         */
        const val wheelViewShown = "wheelViewShown"
        /**
         * numberWidgetShown, numberShown and numberWidget (value Number) are three distinct keys.
         */
        const val numberWidgetShown = "numberWidgetShown"

        const val actionShown = "Action"

        /**
         * The hyphen is part of this value.
         */
        const val leActionShown = "LE-Action"
        /**
         * This value uses snake_case, unlike the camelCase values around it.
         */
        const val setUserDefinedSpeedShown = "set_user_defined_speed"
        const val manuallyControlValveAlertShown = "manuallyControlValveAlertShown"
        const val forgotYourPinAlertShown = "forgotYourPinAlertShown"
        const val connectUpgradeUnlocksAlertShown = "connectUpgradeUnlocksAlertShown"
        const val dynamicUpgradeUnlockAlertShown = "dynamicUpgradeUnlockAlertShown"
        const val unpairMIXITAlertShown = "unpairMIXITAlertShown"

        const val extendedWarrantyAlertShown = "extendedWarrantyAlertShown"
        const val unitConfigurationAlertShown = "unitConfigurationAlertShown"

        const val importantNoticeAlertShown = "importantNoticeAlertShown"
        const val freeMonitoringAlertShown = "freeMonitoringAlertShown"
        const val updateFirmwareAlertShown = "updateFirmwareAlertShown"
        const val shortCircuitStopAlertShown = "shortCircuitStopAlertShown"
        const val endChatAlertShown = "endChatAlertShown"
        const val serviceAlertShown = "serviceAlertShown"

        /**
         * advancedWidget holds Advanced, advancedShown holds advancedShown and
         * advancedLevelControlShown holds advancedlevelControl; none equals another.
         */
        const val advancedWidget = "Advanced"
        const val controlModeWidget = "Control_Mode"
        const val mainsPowerConnection = "Mains Power connection"

        /**
         * The value has a lowercase l in level and no Shown suffix, so it matches neither its
         * identifier nor advancedWidget.
         */
        const val advancedLevelControlShown = "advancedlevelControl"
        const val enterPincodeShown = "enterPincodeShown"
        const val buzzerSettingsWidget ="Buzzer settings"
        const val modeShown = "Mode"
        const val cyclingAlarmWidget = "CyclingAlarm"
        const val pumpNameWidget = "Pumpname"
        const val autoResetWidget = "AutoReset"
        /**
         * factoryResetWidget and factoryReset further down hold the same value, so nothing that
         * sees only the text can tell them apart; factoryResetShown is a separate key.
         */
        const val factoryResetWidget = "Factoryreset"
        const val settingsWidget = "Settings"

        const val pumpNameShown = "pumpNameShown"
        /**
         * maxRunTimeWidget holds MaxRuntime, while maxRunTimeWidgetShown and maxRuntimeShown in
         * the sorted block hold their own identifiers; all three differ.
         */
        const val maxRunTimeWidget = "MaxRuntime"
        const val interPumpDelayWidget = "Inter pump delay"
        const val noFlowTimerDelay = "No Flow Timer Delay"
        const val powerOnDelayWidget = "Power on delay"
        const val maxNumberOfRunningPumpsWidget = "Max number of running pumps"
        /**
         * This value joins words with underscores while the surrounding values use spaces.
         */
        const val maxNumberOfStartsPerHoursWidget = "Max_number_of_starts_per_hours"
        /**
         * noFlowDetectionWidget and noFlowDetection hold the same text, so any lookup by value
         * gets the same result for both.
         */
        const val noFlowDetectionWidget = "No Flow Detection"
        /**
         * The value is fully uppercase, unlike its neighbours, and must stay so for an exact
         * comparison to succeed.
         */
        const val flowLimitWidget = "FLOWLIMIT"
        const val warningLimitWidget = "Warning limit"
        const val alarmLimitWidget = "Alarm limit"
        const val readPumpProfileWidget = "Read Pump Profile"
        /**
         * recallSettingsShown in the sorted block holds this same value, while recallSettingShown,
         * with no s, holds recallSettingShown.
         */
        const val writeProfileToPumpWidget = "Write Profile to Pump"
        const val multiPumpProfileSelectionWidget = "Multi pump profile selection"

        const val alarmsAndWarningsWidget = "Alarms and warnings"
        const val warningLogWidget = "Warning log"
        const val alarmLogWidget = "Alarm log"
        /**
         * trendDataWidget holds trenddata in lowercase while trendDataShown holds trendDataShown;
         * they are separate keys.
         */
        const val trendDataWidget = "trenddata"
        const val trendDataShown = "trendDataShown"

        /**
         * The four graph trend keys use snake_case values, a different style from the spaced and
         * camelCase values elsewhere.
         */
        const val graphTrendStartsMonthsWidget = "trend_starts_months"
        const val graphTrendStartsWidget = "trend_starts"
        const val graphTrendRunTimeMonthsWidget = "trend_runtime_months"
        const val graphTrendRunTimeWidget = "trend_runtime"

        const val soldarelGuidance = "soldarel_guidance"
        const val lock = "Lock"

        const val temperatureController = "Temperature controller"
        const val dateAndTimeWidget = "Date and time"
        /**
         * applicationsShown holds applicationShown, while the member actually named
         * applicationShown further down holds Application; look up a member by identifier, never
         * by guessing from the text.
         */
        const val applicationsShown = "applicationShown"
        /**
         * controlMode holds Control Mode, controlModeWidget holds Control_Mode and
         * controlModeShown holds controlModeShown; the three differ only in separator and case.
         */
        const val controlMode = "Control Mode"
        /**
         * Every mi301 key drops the mi301 prefix from its value, so the value starts at Dongle.
         */
        const val mi301DongleListScreenShown = "DongleListScreenShown"
        const val noFlowDetection = "No Flow Detection"
        const val motorprotectionpump1 = "Motor protection pump 1"
        const val internalFault = "Internal fault"
        const val levelsensor = "Level sensor"
        const val controlpump1 = "Control pump 1"
        const val temporaryHeatingShown = "temporaryHeatingShown"

        const val monitoringShown = "monitoringShown"
        const val localFixedSetpointSummaryShown = "localFixedSetpointSummaryShown"
        /**
         * cloudDemoMode and demoMode in the sorted block are separate keys.
         */
        const val cloudDemoMode = "cloudDemoMode"
        const val maxNumberOfRestartsWidget = "Max number of restarts"
        /**
         * startlevelP2 holds Start level P2, while startlevelP2Shown holds StartlevelP2Shown with
         * a capital S; startlevelP1 appears only in the sorted block.
         */
        const val startlevelP2 = "Start level P2"
        const val levelControl = "Level Control"
        const val standstillHeatingShown = "Standstill heating"
        const val stopLevel= "stopLevel"
        /**
         * stopdelaytime, stopdelaytimeShown and stopDelayShown are three distinct keys that differ
         * in case and suffix.
         */
        const val stopdelaytime = "Stop delay time"

        const val stateWidget = "State"
        /**
         * pump1Widget, pump1 and pump1Shown hold three different values; the pump 2 keys follow
         * the same pattern.
         */
        const val pump1Widget = "pump1Widget"
        const val pump2Widget = "pump2Widget"
        const val pump1 = "Pump 1"
        const val pump2 = "Pump 2"
        const val pumpPauseTimeWidget = "Pump pause time"
        /**
         * unitsDisplayWidget holds unitsDisplay while displayUnitsWidget in the sorted block holds
         * Units display; these are different keys.
         */
        const val unitsDisplayWidget = "unitsDisplay"
        const val geniBusAddressWidget = "GENI bus address"

        const val soldarelGuidanceWidgetShown = "soldarelGuidanceWidgetShown"
        const val soldarelGuidanceControlModeWidgetShown = "soldarelGuidanceControlModeWidgetShown"
        const val soldarelGuidanceFinishWidgetShown = "soldarelGuidanceFinishWidgetShown"

        const val soldarelGuidanceAlertShown = "soldarelGuidanceAlertShown"

        const val feedbackSensorDialogShown = "feedbackSensorDialogShown"

        const val temperatureSensorShown = "temperatureSensorShown"
        const val operatingModeShown = "operatingModeShown"
        const val setpointShown = "setpointShown"
        const val pumpVendingShown = "pumpVendingShown"
        const val pumpVendingDialogShown = "pumpVendingDialogShown"


        const val startlevelP2Shown = "StartlevelP2Shown"


        /**
         * The value is Log View, with a space and no shared word with the identifier.
         */
        const val communicationLogShown = "Log View"
        //external temperature sensor

        const val outdoorTemperatureSensorShown = "outdoorTemperatureSensorShown"
        /**
         * outdoorTempreatureSensorShown in the sorted block differs from
         * outdoorTemperatureSensorShown by two swapped letters in both name and value, so the two
         * are distinct keys.
         */
        const val externalTemperatureSensorShown = "externalTemperatureSensorShown"

        /**
         * The value drops the widget suffix of the identifier.
         */
        const val antiSeizingwidget = "antiSeizing"

        // min max frequency
        const val rampsShown = "Ramps"
        /**
         * operatingRangeShown holds MinMaxFrequency, a value unrelated to its identifier in
         * wording.
         */
        const val operatingRangeShown = "MinMaxFrequency"

        const val internalTemperatureSensorShown = "internalTemperatureSensorShown"
        /**
         * automaticAlarmResetShown, automaticAlarmReset, autoAlarmReset (Auto alarm reset),
         * autoResetWidget (AutoReset) and autoResetShown are five separate values that differ in
         * spelling, case or spacing.
         */
        const val automaticAlarmResetShown = "automaticAlarmResetShown"

        const val factoryResetShown = "factoryResetShown"
        /**
         * The value starts with a capital A, while applicationtype in the sorted block holds the
         * spaced phrase Application type.
         */
        const val applicationtypeShown = "ApplicationtypeShown"
        const val autoResetShown = "autoResetShown"
        const val automaticAlarmReset = "automaticAlarmReset"
        //UnitSettings
        const val unitConfigWidget = "unitconfig"
        const val unitConfigurationShown = "unitConfigurationShown"

        //Motor Bearing Monitoring
        const val motorBearingMonitoringShown = "Motor bearing monitoring"

        //dryRun Protection
        const val dryRunDetection = "Dry-run detection"
        /**
         * dryRunProtectionShown further down holds this same value, so the two are
         * indistinguishable by text.
         */
        const val dryRunsProtectionShown = "Dry_run_protection"
        /**
         * The hyphen and capital D are part of this value, which otherwise resembles the spaced
         * dryrunninglevel value below.
         */
        const val dryrunninglevelShown = "Dry-runninglevelShown"
        const val dryRunDetectionShown = "dryRunDetectionShown"
        /**
         * The value is the generic retryTimeShown, with no dry-run wording, so another key reusing
         * that text could not be told apart from this one.
         */
        const val dryRunDetectionRetryTimeShown = "retryTimeShown"
        const val dryRunDetectionThresholdShown = "dryRunDetectionThresholdShown"
        /**
         * The value detectionTimeShown likewise carries no dry-run wording.
         */
        const val dryRunDetectionTimeShown = "detectionTimeShown"

        const val dryrunninglevel = "Dry running level"
        const val retryTime = "Retry time"

        const val coolingTowerShown = "coolingtower"

        /**
         * monitoring holds Monitoring while monitoringShown holds monitoringShown.
         */
        const val monitoring = "Monitoring"
        //operatingMode
        const val levelControlShown = "LevelControlShown"
        const val coolingTempControlShown = "coolingtempcontrol"
        const val heatingTempControlShown = "heatingtempcontrol"
        /**
         * advancedTemperatureControlShown holds advancedtemperaturecontrol, while the separate
         * identifier advancedtemperaturecontrolShown in the sorted block, differing only in case,
         * holds advancedtemperaturecontrolShown.
         */
        const val advancedTemperatureControlShown = "advancedtemperaturecontrol"

        /**
         * setpoint and setPointWidget further down hold the same value Setpoint; setpointShown is
         * a separate key.
         */
        const val setpoint = "Setpoint"

        //motor Protection
        const val motorprotectionpump2 = "Motor protection pump 2"

        /**
         * recallSettingShown and recallSettingsShown differ by one letter in the identifier but
         * hold unrelated values.
         */
        const val recallSettingShown = "recallSettingShown"
        const val alternationWidget = "Alternation"
        const val setupInfluenceTableShown = "Setup influence table"
        const val alternationOptionListWidgetShown = "alternationOptionListWidgetShown"
        const val  returnToWidget = "Return to"

        const val alternationShown = "alternationShown"
        const val setpointInfluence1Shown = "Settpoint influence 1"
        const val setpointInfluence2Shown = "Setpoint influence 2"
        /**
         * The value ends with a trailing space, and the space is part of the key in any exact
         * comparison.
         */
        const val numberOfPointsInInfluenceTableShown = "Number of points in influence table "

        //local Mode Shown
        const val  forcedLocalMode = "Forced local mode"

        //dry running protection
        const val dryRunningPowerLimitShown = "Dry-running power limit"

        //Wash Pump
        const val washNCleaningShown = "washncleaning"

        //settings
        const val protocolSettingsShown = "protocolSettingsShown"

        /**
         * firmwareShown holds firmwareShown, while firmware and firmwareWidget both hold Firmware.
         */
        const val firmwareShown = "firmwareShown"

        //Device Name
        const val deviceNameShown = "deviceNameShown"

        //geni setting
        const val geniViewShown = "Geni View"

        // choose circuit Type

        const val chooseCircuitTypeShown = "chooseCircuitTypeShown"
        const val chooseMIXITConfigurationShown = "chooseMIXITConfigurationShown"
        const val disconnectExistingCablesShown = "disconnectExistingCablesShown"
        const val connectAnalogInputCableToMixitShown = "connectAnalogInputCableToMixitShown"
        const val connectAnalogInputCableSummary = "connectAnalogInputCableSummary"
        const val connectAnalogInputCableSummaryShown = "connectAnalogInputCableSummaryShown"

        //direct temperature control
        const val directTemperatureControlHeatingShown = "directTemperatureControlHeatingShown"
        const val directTemperatureControlCoolingShown = "directTemperatureControlCoolingShown"

        //feedback Sensor
        const val  feedbackSensorSummaryShown = "feedbackSensorSummaryShown"
        const val  feedbackSensorSummary = "feedbackSensorSummary"

        // Frost Return Temperature Control Shown
        const val returnTempLimit = "return_temp_limit"
        const val frostAirTempLimit = "Frost air temp. limit"
        const val frostReturnTempLimit = "Frost return temp. limit"

        //pages Graph
        const val graph3dQptWidget = "graph_3d_q_p_t"
        const val graph3dQhtWidget = "graph_3d_q_h_t"

        const val numberWidget = "Number"

        //Remote
        const val remoteShown = "remoteShown"
        /**
         * fileAlertDialog holds FileMoveDialogShown, wording that differs from the identifier.
         */
        const val fileAlertDialog = "FileMoveDialogShown"

        //analog input 1,2,3 page
        const val analogInput1Shown = "Analog_input_1"
        const val analogInput2Shown = "Analog_input_2"
        const val analogInput3Shown = "Analog_input_3"

        // configuration function
        const val configNumberShown = "Configuration_number"

        // air Temprature control

        const val chooseAirTemperatureSensorForCoilShown = "chooseAirTemperatureSensorForCoilShown"

        // Alternation Shown

        const val hysteresisBandShown = "Hysteresis band"

        // Summary

        const val systemNamewidget = "systemName"
        const val configurableinputoutput1 = "Configurable input/output 1"
        const val sensorType = "Sensor type"
        const val signaldetectiontime = "Signal detection time"
        const val externalSetpointFunction = "External setpoint function"
        const val highwaterstopdelaylevel = "High water stop delay level"
        const val controlpump2 = "Control pump 2"
        const val cio1Shown = "CIO1Shown"
        const val measuredShown = "Measured"

        // Over heat Protection
        const val overheatProtection = "OverheatProtection"

        const val factoryReset = "Factoryreset"

        const val mi301DongleInformationDialogShown = "DongleInformationDialogShown"

        const val mi301DongleIconShown = "DongleIconShown"
        const val mi301DongleFirmwareUpdateScreenShown = "DongleFirmwareUpdateScreenShown"
        /**
         * This value ends in DialogShown even though the identifier does not.
         */
        const val mi301DongleUpdateFailed = "DongleFirmwareUpdateFailedDialogShown"
        const val mi301DongleFirmwareProgressScreenShown = "DongleFirmwareProgressScreenShown"
        const val successFirmwareDialogShown = "successFirmwareDialogShown"
        const val multiLicenseDialog = "MultiLicenseDialogShown"

        const val preparingRS485PortShown = "preparingRS485PortShown"
        /**
         * Same value as dryRunsProtectionShown above.
         */
        const val dryRunProtectionShown = "Dry_run_protection"
        const val digitalInOutput3Shown = "Digital in/output 3"
        const val digitalInOutput4Shown = "Digital in/output 4"
        const val functionShown = "Function"

        const val digitalInput1Shown = "Digital input 1"
        const val digitalInput2Shown = "Digital input 2"

        const val durationTimeShown = "Duration time"
        const val inputOneDurationTimerShown = "Input 1 duration timer"

        const val inputOneFunctionShown = "Input 1 function"

        const val inputTwoDurationTimerShown = "Input 2 duration timer"

        const val inputTwoFunctionShown = "Input 2 function"

        const val input3ActivationDelayShown = "Input 3 activation delay"
        const val input3DurationTimerShown = "Input 3 duration timer"

        const val durationTimerModeShown = "Duration timer mode"
        const val input4DurationTimerShown = "Input 4 duration timer"

        const val deviceLocationShown = "deviceLocationShown"
        const val valveStatus = "Valve status"

        const val automaticTestRunWidget = "Automatic_test_run"
        const val noFlowDetectionDuringOperation = "No Flow Detection During Operation"

        const val pulseFlowMeterShown = "Pulse flow meter"
        const val mi301DongleConnectionDialogShown = "DongleConnectionDialogShown"

        /**
         * levelsensorshown holds Levelsensorshown with a capital L, while levelsensor holds the
         * spaced Level sensor.
         */
        const val levelsensorshown ="Levelsensorshown"
        /**
         * warningLogShown and warningLogWidget (Warning log) are separate keys; the alarm log pair
         * splits the same way.
         */
        const val warningLogShown = "warningLogShown"
        const val alarmLogShown="alarmLogShown"
        /**
         * statusWidget holds Performance, while statusShown holds statusShown.
         */
        const val statusWidget = "Performance"
        const val warmWeatherShutdown = "Warm weather shutdown"
        const  val warmWeatherShutdownShown = "warmWeatherShutdownShown"
        /**
         * Same value as setpoint above.
         */
        const val setPointWidget = "Setpoint"
        const val updateWithGoRemote = "updateWithGoRemote"
        const val updateWithGoLink = "updateWithGoLink"

        const val eula = "eula"
        const val fittedModuleWidget = "Fitted Module"
        const val assistedFaultAdvice = "assistedfaultadvice"
        const  val assistedFaultAdviceShown = "assistedFaultAdviceShown"

        const val initialSetupSummaryShown = "initialSetupSummaryShown"

        // Date and Time
        const  val dateAndTimeShown = "dateAndTimeShown"

        // Eco Schedule
        const val echoScheduleShown = "echoScheduleShown"

        // Eco functions
        const val ecoFunctionsShown = "ecoFunctionsShown"
        /**
         * The value begins with a space, which is part of the key in any exact comparison.
         */
        const val ecoFunctions = " Eco functions"

        const val sensorSetupShown  = "sensorSetupShown"
        const val sensorLevelShown =  "sensorLevelShown"

        const val confirmClickedcreateSecurityPincodeShown =  "confirmClickedcreateSecurityPincodeShown"

        const val ecoSchedule = "Eco schedule"

        const val specificationsShown = "specificationsShown"

        const val allowedNumberOfRestart  = "Allowed Number Of Restart"

        const val InitialPopupFlowBegin  = "InitialPopupFlowBegin"

        const val allowedNumberOfRestartShown = "allowedNumberOfRestartShown"

        /**
         * timeClicked and time in the sorted block hold different values.
         */
        const val timeClicked = "timeClicked"
        const val dateAndTimeWizardShown = "dateAndTimeWizardShown"

        const val clearSetupPopupShown = "clearSetupPopupShown"
        const val createSecurityPincodePopupShown = "createSecurityPincodePopupShown"

        const val additionalProtectionPopupShown = "additionalProtectionPopupShown"
        const val chooseBusProtocolShown = "chooseBusProtocolShown"

        const val browseReportsShown = "browseReportsShown"

        /**
         * From here to the end, members appear in code-point order of their identifiers, uppercase
         * letters sorting before lowercase, so a new member keeps that order by going where its
         * identifier sorts.
         */
        const val abortUpdateDialogShown = "abortUpdateDialogShown"
        const val adjustHeatCurve = "Adjust heat curve"
        const val advancedPressureBoostingShown = "advancedpressureboosting"
        const val advancedtemperaturecontrolShown = "advancedtemperaturecontrolShown"
        /**
         * The comma and hyphen are part of this value.
         */
        const val afterrundelayhighlevelShown = "After-rundelay,highlevelShown"
        const val alarmWarningSettingsShown = "alarmWarningSettingsShown"
        const val alarmsAndWarningsShown = "alarmsAndWarningsShown"
        const val applicationAndHydraulic = "Application and hydraulics"
        const val applicationAndHydraulicsShown = "applicationAndHydraulicsShown"
        const val applicationSettings = "Application settings"
        const val applicationSettingsShown = "applicationSettingsShown"
        const val applicationShown = "Application"
        /**
         * The value is ApplicationWizard, with no Shown suffix.
         */
        const val applicationWizardShown = "ApplicationWizard"
        const val applicationtype = "Application type"
        const val assistShown = "assistShown"
        const val assistWidget = "Assist"
        const val assistedConfigurationShown = "assistedConfigurationShown"
        const val assistedMultipumpSetup = "assistedmultipumpsetup"
        const val assistedPumpSetupShown = "assistedPumpSetupShown"
        /**
         * The value has no s after pump, so it differs from the identifier, and
         * assistedPumpSetupShown and assistedPumpsSetupShown hold two separate values.
         */
        const val assistedPumpsSetup = "assistedpumpsetup"
        const val assistedPumpsSetupShown = "assistedPumpsSetupShown"
        const val autoAlarmReset = "Auto alarm reset"
        const val automaticNightSetbackShown = "automaticNightSetbackShown"
        /**
         * The value is Night duty, wording unrelated to the identifier.
         */
        const val automaticNightSetbackWidget = "Night duty"
        const val averagePeriod = "Average period"
        const val balancingLimiters = "Balancing limiters"
        const val balancingLimitersShown = "balancingLimitersShown"
        const val chooseIPAddressShown = "chooseIPAddressShown"
        const val chooseParityShown = "chooseParityShown"
        const val chooseProtectionShown = "chooseProtectionShown"
        const val chooseRangeShown = "chooseRangeShown"
        const val chooseSetPointInputTypeShown = "chooseSetPointInputTypeShown"
        const val chooseSignalTypeShown = "chooseSignalTypeShown"
        const val chooseTheABFlowDirectionShown = "chooseTheABFlowDirectionShown"
        const val chooseUDPPortNumberShown = "chooseUDPPortNumberShown"
        const val chooseValveTypeShown = "chooseValveTypeShown"
        const val coilPreAndFrostProtectionShown = "coilPreAndFrostProtectionShown"
        /**
         * coilPreheat and coilPreheatAndFrostprotection hold the same value, so they cannot be
         * told apart by text.
         */
        const val coilPreheat = "coil_preheat_and_frost_protection"
        const val coilPreheatAndFrostprotection = "coil_preheat_and_frost_protection"
        const val coilPreheatTemperature = "Coil preheat temperature"
        const val connectivitySettings = "Connectivity settings"
        const val controlModeShown = "controlModeShown"
        const val cyclingAlarmShown = "cyclingAlarmShown"
        const val dashboardShown = "dashboardShown"
        const val dayWidgetShown = "dayWidgetShown"
        const val defineApplicationStateShown = "defineApplicationStateShown"
        const val defineSensorRangeShown = "defineSensorRangeShown"
        /**
         * deleteLogPopupLaunched and deleteLogPopupShown are separate keys; the Launched suffix
         * also appears in the production setup and pump status popup keys.
         */
        const val deleteLogPopupLaunched = "deleteLogPopupLaunched"
        const val deleteLogPopupShown = "deleteLogPopupShown"
        const val demoMode = "demoMode"
        const val destinationShown = "destinationShown"
        const val directBoilerFeedShown = "directBoilerFeedShown"
        const val displayUnitsWidget = "Units display"
        const val energyMonitoring = "Energy monitoring"
        const val energyMonitoringShown = "energyMonitoringShown"
        const val enterTCPPortNumberShown = "enterTCPPortNumberShown"
        const val extendedWarrantyCompanyDetailsShown = "extendedWarrantyCompanyDetailsShown"
        const val extendedWarrantyListShown = "extendedWarrantyListShown"
        const val extendedWarrantyPriceDetailsShown = "extendedWarrantyPriceDetailsShown"
        const val extendedWarrantyRegistrationShown = "extendedWarrantyRegistrationShown"
        const val extendedWarrantyStatusShown = "extendedWarrantyStatusShown"
        const val externalInputShown = "externalInputShown"
        const val externalInputValue1Shown = "External input value 1"
        const val externalInputValue2Shown = "External input value 2"
        const val externalInputWidget = "external_input"
        const val faultAdviceStep1Shown = "faultAdviceStep1Shown"
        const val faultAdviceStep2Shown = "faultAdviceStep2Shown"
        const val favouritesShown = "favouritesShown"
        const val firmware = "Firmware"
        const val firmwareUpdateWidgetShown = "firmwareUpdateWidgetShown"
        /**
         * Same value as firmware above.
         */
        const val firmwareWidget = "Firmware"
        const val flowDutypoint = "Flow dutypoint"
        const val forcedStartTimeWidget = "Forced start time"
        /**
         * The value ends with a trailing space, which any exact comparison must include.
         */
        const val freemonitoringWidgetShown = "freemonitoringWidgetShown "
        const val frequecyShown = "frequecyShown"
        const val functionIfInputShown = "Function if input"
        const val functionIfOutputShown = "Function if output"
        const val giveYourMIXITSystemANameShown = "giveYourMIXITSystemANameShown"
        const val headDutypoint = "Head dutypoint"
        const val headSetpoint = "Head_setpoint"
        const val highLevelwidget = "highLevelwidget"
        const val iO242Widget = "iO242"
        const val instructionsAndOperationManualShown = "instructionsAndOperationManualShown"
        const val internalSensorFault = "Internal sensor fault"
        const val lastSeenShown = "lastSeenShown"
        const val lc231IOterminalsShown = "LC231IOterminalsShown"
        const val lc231IoTerminals = "LC 231 IO terminals"
        const val limitExceeded1Shown = "Limit exceeded 1"
        const val limitExceeded1widget = "limitExceeded1"
        const val limitExceeded2Shown = "Limit exceeded 2"
        const val limitExceeded2widget = "limitExceeded2"
        const val limitExceededWhenShown = "Limit exceeded when"
        const val limitShown = "Limit"
        const val localFixedSetPointShown = "localFixedSetPointShown"
        const val magna3ApplicationFilesWidget = "MAGNA3 application files"
        const val mainsPowerConnectionShown = "mainsPowerConnectionShown"
        const val manualStartWidget = "Manual start"
        const val manualValveControl = "Manual valve control"
        const val manualValveControlShown = "manualValveControlShown"
        /**
         * This value repeats the identifier and differs from maxNumberOfRestartsWidget, which
         * holds Max number of restarts.
         */
        const val maxNumberOfBlockedPumpRestartsWidget = "maxNumberOfBlockedPumpRestartsWidget"
        const val maxRunTimeWidgetShown = "maxRunTimeWidgetShown"
        const val maxRuntimeShown = "maxRuntimeShown"
        const val multiPumpSettingsWidget = "Multi pump settings"
        const val newFeatureShown = "newFeatureShown"
        const val noFlowDetectionShown = "noFlowDetectionShown"
        const val noPredefinedSetpointActiveShown = "No predefined setpoint active"
        /**
         * The Navigated suffix appears only in this identifier and its value.
         */
        const val nominalMotorCurrentFromProductNamePlateNavigated = "nominalMotorCurrentFromProductNamePlateNavigated"
        const val notificationShown = "Notification"
        const val numberShown = "numberShown"
        /**
         * operatingModeWidget holds Operating_Mode with an underscore, while operatingModeShown
         * holds operatingModeShown.
         */
        const val operatingModeWidget = "Operating_Mode"
        /**
         * The value begins with a space, so it never equals Other settings without it;
         * otherSettingsShown holds a separate camelCase value.
         */
        const val otherSettings = " Other settings"
        const val otherSettingsShown = "otherSettingsShown"
        const val outdoorTemperatureSensorSummary = "outdoorTemperatureSensorSummary"
        const val outdoorTemperatureSensorSummaryShown = "outdoorTemperatureSensorSummaryShown"
        const val outdoorTemperatureThreshold = "Outdoor temperature threshold"
        const val outdoorTempreatureSensorShown = "outdoorTempreatureSensorShown"
        const val outputSignalShown = "Output signal"
        const val overAndUnderVoltageDetection = "Over and under voltage detection"
        const val overAndUnderVoltageDetectionShown = "overAndUnderVoltageDetectionShown"
        const val overAndUnderVoltageDetectionTimeShown = "overAndUnderVoltageDetectionTimeShown"
        const val overrideScheduleDialogShown = "overrideScheduleDialogShown"
        const val personalInfoShown = "personalInfoShown"
        /**
         * The predefined setpoint keys run from 1 to 7 plus a bare Predefined setpoint key, each a
         * distinct spaced phrase.
         */
        const val predefinedSetpoint1Shown = "Predefined setpoint 1"
        const val predefinedSetpoint2Shown = "Predefined setpoint 2"
        const val predefinedSetpoint3Shown = "Predefined setpoint 3"
        const val predefinedSetpoint4Shown = "Predefined setpoint 4"
        const val predefinedSetpoint5Shown = "Predefined setpoint 5"
        const val predefinedSetpoint6Shown = "Predefined setpoint 6"
        const val predefinedSetpoint7Shown = "Predefined setpoint 7"
        const val predefinedSetpointShown = "Predefined setpoint"
        const val printReportDialogShown = "printReportDialogShown"
        const val productBroucherShown = "productBroucherShown"
        const val productInformationShown = "productInformationShown"
        /**
         * productionSetUpPopupLaunched and productionSetupWidget differ in case in the identifier
         * and hold unrelated values.
         */
        const val productionSetUpPopupLaunched = "productionSetUpPopupLaunched"
        const val productionSetupWidget = "lclcd_production_setup"
        const val pt1000Input1Shown = "Pt100/1000 input 1"
        const val pt1000Input2Shown = "Pt100/1000 input 2"
        const val pump1Shown = "pump1Shown"
        const val pump2Shown = "pump2Shown"
        const val pumpSetPoint = "Pump setpoint"
        const val pumpSetPointShown = "pumpSetPointShown"
        const val pumpStatus = "Pump status"
        const val pumpsSetupSummaryShown = "pumpsSetupSummaryShown"
        const val quiteSetupDialogShown = "quiteSetupDialogShown"
        const val quotationTextShown = "quotationTextShown"
        /**
         * Same value as writeProfileToPumpWidget, so the two keys are indistinguishable by text.
         */
        const val recallSettingsShown = "Write Profile to Pump"
        const val releaseNotes = "Release Notes"
        const val resetHeatCurveAlertShown = "resetHeatCurveAlertShown"
        const val resetUserSettingAlertShown = "resetUserSettingAlertShown"
        const val schedulingShown = "schedulingShown"
        const val schedulingWidget = "Scheduling"
        const val securityShown = "Security"
        const val selectBackupTimeWidgetShown = "selectBackupTimeWidgetShown"
        const val selectInputShown = "selectInputShown"
        const val selectSensorRangeWithMinMaxValueShown = "selectSensorRangeWithMinMaxValueShown"
        const val sensortypeShown = "SensortypeShown"
        /**
         * This value uses snake_case.
         */
        const val serviceAssistedConfigTitle = "service_assisted_config_title"
        const val serviceShown = "Service"
        const val setPumpStatusPopUpLaunched = "setPumpStatusPopUpLaunched"
        const val setpointFromFielsbusConnection = "setpointFromFielsbusConnection"
        const val setpointFromFielsbusConnectionSummary = "setpointFromFielsbusConnectionSummary"
        const val signalRelay1ActivatedShown = "Signal relay 1 activated during"
        const val signalRelay1Shown = "Signal relay 1"
        const val signalRelay2ActivatedShown = "Signal relay 2 activated during"
        const val signalRelay2Shown = "Signal relay 2"
        const val signaldetectiontimeShown = "signaldetectiontimeShown"
        const val signatureShown = "signatureShown"
        /**
         * The value uses an underscore and capital letters, unlike the identifier.
         */
        const val standardConfigurationShown = "Standard_Configuration"
        const val startlevelP1 = "Start level P1"
        const val staticIPAddressShown = "staticIPAddressShown"
        const val statusShown = "statusShown"
        const val stopDelayShown = "stopDelayShown"
        const val stopdelaytimeShown = "stopdelaytimeShown"
        const val storeSettingsShown = "storeSettingsShown"
        const val supplyFlowLimit = "Supply flow limit"
        const val temperatureInfluenceWidget = "Temperature influence"
        const val thermalPowerLimit = "Thermal power limit"
        const val time = "time"
        const val twinPumpModeWidget = "twin_pump_mode"
        const val twinpumpModeShown = "twinpumpModeShown"
        const val undoShown = "undoShown"
        const val undoWidget = "Undo"
        const val unpairMIXIT = "Unpair MIXIT"
        const val updateFirmwareDialogShown = "updateFirmwareDialogShown"
        const val userConfigurableLogsShown = "userConfigurableLogsShown"
        /**
         * userConfigurableLogsWidget holds a snake_case value, while userConfigurableLogsShown
         * holds its own identifier.
         */
        const val userConfigurableLogsWidget = "user_configurable_logs"
        const val userLogNameViewShown = "userLogNameViewShown"
        const val userLogNumberViewShown = "userLogNumberViewShown"
        const val userLogSummaryViewShown = "userLogSummaryViewShown"
        const val userSamplesCountViewShown = "userSamplesCountViewShown"
        /**
         * userSettingReset holds User settings reset, with an s the identifier lacks;
         * userSettingsResetShown holds its own identifier.
         */
        const val userSettingReset = "User settings reset"
        const val userSettingsResetShown = "userSettingsResetShown"
        const val valveIdentificationShown = "valveIdentificationShown"
        /**
         * The value detectionThresholdsShown drops the voltage wording of the identifier.
         */
        const val voltageDetectionThresholdsShown = "detectionThresholdsShown"
        /**
         * wheelWidgetShown and wheelViewShown hold different values and are separate keys.
         */
        const val wheelWidgetShown = "wheelWidgetShown"

    }
}
