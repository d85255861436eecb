/*
 * Declares one catalog of string constants whose values are event names for taps, switch changes
 * and a few app operations, so callers pass a shared value instead of typing the literal. The
 * Kotlin name is only a handle: the string value is what a caller passes on, so renaming a
 * constant changes nothing recorded, while editing a value starts a new event name. The comment
 * headings group entries for the reader only; nothing in code enforces the grouping or keeps
 * values unique. Several values differ from their constant names or repeat another constant's
 * value, so always check the value, not the name.
 */
package com.obnefen.adobeanalytics

/**
 * TrackingEvent has no properties or functions of its own and only hosts the companion object, so
 * an instance carries no state and each constant is read through the class name, as in
 * TrackingEvent.okClicked.
 */
class TrackingEvent {
    /**
     * Every entry is a const val String, so Kotlin copies the literal into each caller at compile
     * time and Java sees it as a static final field of TrackingEvent; changing a value therefore
     * needs callers rebuilt, and the values can serve as when branches or annotation arguments.
     */
    companion object {
            /***
        Common Events
         */
        const val okClicked = "okClicked"
        /**
         * The value is written with an inner capital D, as "upDateClicked"; String equality in
         * Kotlin is case-sensitive, so "updateClicked" would not match it, and it is unrelated to
         * the updateWith... entries further down.
         */
        const val upDateClicked = "upDateClicked"
        const val notNowClicked = "notNowClicked"
        const val noClicked = "noClicked"
        const val yesClicked = "yesClicked"
        const val doNotShowThisMessageAgainClicked = "doNotShowThisMessageAgainClicked"
        /**
         * cancelClicked, cancelButtonClicked and cancelSetupClicked hold three different values,
         * as do saveClicked and saveButtonClicked, so choosing between them decides which event
         * name a cancel or save tap is recorded under.
         */
        const val cancelClicked = "cancelClicked"
        const val abortClicked = "abortClicked"
        const val resetClicked = "resetClicked"
        const val lockClicked = "lockClicked"
        const val crossClicked = "crossClicked"
        const val closeClicked = "closeClicked"
        const val undoArrowClicked = "undoArrowClicked"
        const val redoArrowClicked = "redoArrowClicked"
        const val measuredClicked = "measuredClicked"

        /***
         * PUMP EVENT : PUMP IMAGE CLICKED
         */
        const val pumpImageCLicked = "pumpImageCLicked"

        /***
         *
         * HOME EVENTS
         */

        const val applicationsClicked = "applicationsClicked"
        const val productsClicked = "productsClicked"
        const val myFilesClicked = "myFilesClicked"

        /***
         * AUTO CONTROL EVENTS
         */
        const val levelControlClicked = "levelControlClicked"
        const val temperatureControllerClicked = "temperatureControllerClicked"
        const val valveStatusClicked = "valveStatusClicked"
        /**
         * Switch changes are modelled as two constants, one ending in Enabled and one in Disabled,
         * not as one name plus a state; the caller must choose by the new switch state, for
         * example true selects autoReturnAfterSettingSwitchEnabled and false selects
         * autoReturnAfterSettingSwitchDisabled.
         */
        const val autoReturnAfterSettingSwitchEnabled = "autoReturnAfterSettingSwitchEnabled"
        const val autoReturnAfterSettingSwitchDisabled = "autoReturnAfterSettingSwitchDisabled"
        const val pumpSetPointClicked = "pumpSetPointClicked"
        const val heatingTempControlClicked = "heatingTempControlClicked"
        const val coolingTempControlClicked = "coolingTempControlClicked"

        /***  INFORMATION
         */
        const val settingsClicked = "settingsClicked"
        const val multiPumpSettingsClicked = "multiPumpSettingsClicked"
        const val standardConfigurationClicked = "standardConfigurationClicked"
        const val otherSettingsClicked = "otherSettingsClicked"
        const val fittedModulesClicked = "fittedModulesClicked"
        const val confirmClicked = "confirmClicked"
        const val manualValveControlClicked = "manualValveControlClicked"
        const val operatingModeClicked = "operatingModeClicked"
        /**
         * timeDisplayed and dateDisplayed report something shown rather than tapped, so a test for
         * the Clicked suffix does not pick out every event in this catalog.
         */
        const val timeDisplayed = "timeDisplayed"
        const val dateDisplayed = "dateDisplayed"

        /*** DATA BOOKLETS
         */
        const val factoryResetClicked = "factoryResetClicked"
        const val lastScreenClicked = "lastScreenClicked"
        const val serviceClicked = "serviceClicked"
        const val controlClicked = "controlClicked"

        /****
         *ADVANCED
         */
        const val levelSensorClicked = "levelSensorClicked"
        const val advancedLevelControlClicked = "advancedLevelControlClicked"
        const val advancedTemperatureControlClicked = "advancedTemperatureControlClicked"
        const val upgradesClicked = "upgradesClicked"
        const val multiPumpProfileSelectionClicked = "multiPumpProfileSelectionClicked"
        const val advancedPressureBoostingClicked = "advancedPressureBoostingClicked"
        const val internalTemperatureSensorClicked = "internalTemperatureSensorClicked"
        const val setPointClicked = "setPointClicked"
        const val flowLimitClicked = "flowLimitClicked"
        /**
         * This value differs from advancedTemperatureControlClicked only in letter case
         * ("advancedtemperaturecontrolClicked" against "advancedTemperatureControlClicked");
         * because comparison is case-sensitive they are two separate event names.
         */
        const val advancedtemperaturecontrolClicked = "advancedtemperaturecontrolClicked"
        const val setUserDefinedSpeedClicked = "setUserDefinedSpeedClicked"
        const val pumpStatusClicked = "pumpStatusClicked"
        const val motorBearingMonitoringClicked = "motorBearingMonitoringClicked"
        const val numberOfPointsInInfluenceTableClicked = "numberOfPointsInInfluenceTableClicked"
        /**
         * Input numbering is mixed: inputOne and inputTwo spell the number as a word, while input3
         * and input4 use digits. Building "input" + 1 + "DurationTimerClicked" gives
         * "input1DurationTimerClicked", which equals none of these values, so reference the
         * constant directly instead of composing the string.
         */
        const val inputOneFunctionClicked = "inputOneFunctionClicked"
        const val inputTwoFunctionClicked = "inputTwoFunctionClicked"
        const val inputOneDurationTimerClicked = "inputOneDurationTimerClicked"
        const val inputTwoDurationTimerClicked = "inputTwoDurationTimerClicked"
        const val input3ActivationDelayClicked = "input3ActivationDelayClicked"
        const val input3DurationTimerClicked = "input3DurationTimerClicked"
        const val input4DurationTimerClicked = "input4DurationTimerClicked"
        /**
         * The value leaves out "During" and reads "signalRelay1ActivatedClicked", the same shape
         * as signalRelay2ActivatedClicked further down; recorded data shows that value, not this
         * constant's name.
         */
        const val signalRelay1ActivatedDuringClicked = "signalRelay1ActivatedClicked"
        const val powerOnDelayClicked = "powerOnDelayClicked"
        const val reconfigureClicked = "reconfigureClicked"
        const val ecoFunctionsClicked = "ecoFunctionsClicked"


        /***
         * ADVANCED SETTINGS
         */
        const val dryRunningProtectionClicked = "dryRunningProtectionClicked"
        /**
         * Unlike its neighbours, this value begins with an upper-case O and has no Clicked suffix,
         * so it is recorded exactly as "OverHeatProtectionFunction".
         */
        const val overHeatProtectionFunction = "OverHeatProtectionFunction"
        /**
         * Holds "allowedNumberOfRestartClicked", the same value as
         * dryRunAllowedNumberOfRestartClicked in the special-function group, so events sent
         * through either constant carry one identical name and cannot be told apart.
         */
        const val allowedNumberOfRestartClicked = "allowedNumberOfRestartClicked"
        const val thermalPowerLimitClicked = "thermalPowerLimitClicked"
        const val supplyFlowLimitClicked = "supplyFlowLimitClicked"
        /**
         * The value is "pt100/1000Input1Clicked", with a slash and an extra "100" that the
         * constant name lacks; pt1000Input2Clicked follows the same pattern with Input2.
         */
        const val pt1000Input1Clicked = "pt100/1000Input1Clicked"
        const val pt1000Input2Clicked = "pt100/1000Input2Clicked"
        const val ioTerminalsSelectionEvent = "ioTerminalsSelectionEvent"
        const val extnalSetpointFunctionClicked = "extnalSetpointFunctionClicked"
        const val frostProtectionSwitchEnabled = "frostProtectionSwitchEnabled"
        const val returnTempLimitSwtichEnabled = "returnTempLimitSwtichEnabled"
        const val floorOverHeatProtectionSwitchEnabled = "floorOverHeatProtectionSwitchEnabled"
        const val thermalPowerLimitSwitchEnabled = "thermalPowerLimitSwitchEnabled"
        const val supplyFlowLimitSwitchEnabled = "supplyFlowLimitSwitchEnabled"
        const val dryRunningSwitchEnabled = "dryRunningSwitchEnabled"
        const val noFlowDetectionSwitchEnabled = " noFlowDetectionSwitchEnabled"
        const val ignoreControlSourceWarningSwitchEnabled =
            "ignoreControlSourceWarningSwitchEnabled"
        const val warmWeatherShutdownSwitchEnabled = " warmWeatherShutdownSwitchEnabled"
        const val frostProtectionSwitchDisabled = "frostProtectionSwitchDisabled"
        const val returnTempLimitSwtichDisabled = "returnTempLimitSwtichDisabled"
        const val floorOverHeatProtectionSwitchDisabled = "floorOverHeatProtectionSwitchDisabled"
        const val thermalPowerLimitSwitchDisabled = "thermalPowerLimitSwitchDisabled"
        const val supplyFlowLimitSwitchDisabled = "supplyFlowLimitSwitchDisabled"
        const val dryRunningSwitchDisabled = "dryRunningSwitchDisabled"
        const val noFlowDetectionSwitchDisabled = " noFlowDetectionSwitchDisabled"
        const val ignoreControlSourceWarningSwitchDisabled =
            "ignoreControlSourceWarningSwitchDisabled"
        const val warmWeatherShutdownSwitchDisabled = " warmWeatherShutdownSwitchDisabled"
        const val washNCleaningClicked = "washNCleaningClicked"
        const val freeupSpaceButtonClicked = "freeupSpaceButtonClicked"
        const val saveButtonClicked = "saveButtonClicked"
        const val cancelButtonClicked = "cancelButtonClicked"
        const val useDHCPSwitchEnabled = "useDHCPSwitchEnabled"
        const val setAStaticIPAddressClicked = "setAStaticIPAddressClicked"
        const val useDHCPSwitchDisabled = "useDHCPSwitchDisabled"
        const val cloudConnectionSettingsClicked = "cloudConnectionSettingsClicked"
        const val fieldConnectionSettingsClicked = "fieldConnectionSettingsClicked"
        const val maxNumberOfBlockedPumpRestartsClicked =
            "maxNumberOfBlockedPumpRestartsClicked"
        /**
         * The value starts with upper-case letters, "IPSettingsClicked", while the constant name
         * starts with lower-case ip.
         */
        const val ipSettingsClicked = "IPSettingsClicked"
        const val noSetLaterClicked = "noSetLaterClicked"
        const val noStartTheSetupClicked = "noStartTheSetupClicked"


        /***
         * PUMP PROTECTION
         */
        const val fileTransfer = "transferFileSDCardtoAppStorage"
        const val controlPump1Clicked = "controlPump1Clicked"
        const val controlPump2Clicked = "controlPump2Clicked"
        const val motorProtectionPump1Clicked = "motorProtectionPump1Clicked"
        const val motorProtectionPump2Clicked = "motorProtectionPump2Clicked"
        const val pump1Clicked = "pump1Clicked"
        const val pump2Clicked = "pump2Clicked"
        /**
         * voltageDetectionTimeClicked holds "detectionTimeClicked" and
         * voltageDetectionThresholdClicked holds "detectionThresholdClicked", the same values as
         * detectionTimeClicked and detectionThresholdClicked in the dual-pump group, so each pair
         * produces one shared event name.
         */
        const val voltageDetectionTimeClicked = "detectionTimeClicked"
        const val voltageDetectionThresholdClicked = "detectionThresholdClicked"
        const val signalDetectionTimeClicked = "signalDetectionTimeClicked"
        const val overAndUnderVoltageDetectionClicked = "overAndUnderVoltageDetectionClicked"
        const val unpairMIXITClicked = "unpairMIXITClicked"
        const val antiSeizingClicked = "antiSeizingClicked"


        /***
         * PUMP INFORMATION
         */
        const val signatureClicked = "signatureClicked"
        const val modeClicked = "modeClicked"
        const val eraseSignatureClicked = "eraseSignatureClicked"
        const val saveClicked = "saveClicked"
        const val userConfigLogToggleButtonDisable = " userConfigLogToggleButtonDisable"
        const val userConfigLogToggleButtonEnable = " userConfigLogToggleButtonEnable"
        const val createNewLogClicked = "createNewLogClicked"
        /**
         * Holds "deleteButtonClicked", identical to deleteButtonClicked in the common group; a
         * when over event names that lists both constants as separate branches only ever reaches
         * the first, since branches are tested in order.
         */
        const val deleteLogClicked = "deleteButtonClicked"
        const val userConfigurableLogClicked = "userConfigurableLogClicked"

        const val wrongConfigurationClicked = "wrongConfigurationClicked"
        /**
         * The value is just "reConfigure", with no Clicked suffix, so it is separate from
         * reconfigureClicked ("reconfigureClicked") in the advanced group despite the
         * near-identical names.
         */
        const val reConfigureClicked = "reConfigure"
        const val resetDelayClicked = "resetDelayClicked"
        const val differentialTempLimitSwitchEnabled = "differentialTempLimitSwitchEnabled"
        const val differentialTempLimitSwitchDisabled = "differentialTempLimitSwitchDisabled"

        const val internalSensorFaultClicked = "internalSensorFaultClicked"
        const val dryRunningLevelClicked = "dryRunningLevelClicked"
        const val automaticAlarmResetClicked = "automaticAlarmResetClicked"

        const val warmWeatherShutdownClicked = "warmWeatherShutdownClicked"
        const val maxNumberOfRestartsClicked = "maxNumberOfRestartsClicked"
        const val soldarelGuidanceClicked = "soldarelGuidanceClicked"
        const val assistedFaultAdviceClicked = "assistedFaultAdviceClicked"
        const val alarmWarningSettingsClicked = "alarmWarningSettingsClicked"
        const val boilerFeedClicked = "boilerFeedClicked"
        /**
         * The value "warning77RelaySettings" carries no Clicked suffix, although the constant name
         * ends in Clicked.
         */
        const val warning77RelaySettingsClicked = "warning77RelaySettings"

        /***
         * PERFORMANCE GRAPHS
         */
        const val operatingRangeClicked = "operatingRangeClicked"
        const val trendDataClicked = "trendDataClicked"
        const val trendRunTimeMonthsClicked = "trendRunTimeMonthsClicked"
        const val externalInputValue1Clicked = "externalInputValue1Clicked"
        const val externalInputValue2Clicked = "externalInputValue2Clicked"
        const val nowClicked = "nowClicked"

        /***
         * PERFORMANCE INFO
         */
        const val chatAgentAvailability = "chatAgentAvailability"

        /*** PREDEFINED SETPOINT
         */
        const val addNewProjectClicked = "addNewProjectClicked"

        /***
         * SPECIAL FUNCTION
         */
        const val assistClicked = "assistClicked"
        const val frequencyClicked = "frequencyClicked"
        const val directTemperatureControlHeatingClicked =
            "directTemperatureControlHeatingClicked"
        const val directTemperatureControlCoolingClicked =
            "directTemperatureControlCoolingClicked"
        const val sendClicked = "sendClicked"
        const val sendRequestClicked = "sendRequestClicked"
        const val dryRunAllowedNumberOfRestartClicked = "allowedNumberOfRestartClicked"
        const val dryRunningPowerLimitClicked = "dryRunningPowerLimitClicked"
        const val geniBusAddressClicked = "geniBusAddressClicked"

        // TROUBLESHOOTING
        const val helpClicked = "helpClicked"
        const val helpTitleClicked = "helpTitleClicked"
        /***  COMMUNICATION LOG
         */
        const val communicationLogClicked = "communicationLogClicked"

        /*** LANGUAGE PACK
         */
        const val updateWithGoRemoteClicked = "updateWithGoRemoteClicked"
        const val updateWithGoLinkClicked = "updateWithGoLinkClicked"

        /*** REPORTS */
        const val downloadCloudReportClicked = "downloadCloudReportClicked"
        const val uploadLocalReportClicked = "uploadLocalReportClicked"
        const val createReportClicked = "createReportClicked"
        const val deleteCloudReportClicked = "deleteCloudReportClicked"
        const val deleteLocalReportClicked = "deleteLocalReportClicked"

        /*** UNITS
         */
        const val unitsClicked = "unitsClicked"
        const val unitsDisplayClicked = "unitsDisplayClicked"

        /*** NOTIFICATION
         */
        const val notificationClicked = "notificationClicked"

        /*** AUTOMATIC TEST RUN
         */
        const val automaticTestRunClicked = "automaticTestRunClicked"
        const val durationTimerModeClicked = "durationTimerModeClicked"
        const val echoScheduleClicked = "echoScheduleClicked"

        /*** DUAL PUMP SETTING
         */
        const val pulseFlowmeterClicked = "pulseFlowmeterClicked"
        /**
         * The mi301 prefix exists only in the Kotlin name; the value is "DongleIconClicked". The
         * MI301 dialog constants further down drop the prefix from their values in the same way.
         */
        const val mi301DongleIconClicked = "DongleIconClicked"
        const val detectionThresholdClicked = "detectionThresholdClicked"
        const val detectionTimeClicked = "detectionTimeClicked"
        const val unlockUpgradeClicked = "unlockUpgradeClicked"
        /**
         * The values drop the word voltage: "detectionSwitchEnabled" and
         * "detectionSwitchDisabled".
         */
        const val voltageDetectionSwitchEnabled = "detectionSwitchEnabled"
        const val voltageDetectionSwitchDisabled = "detectionSwitchDisabled"
        const val unlockPackageClicked = "unlockPackageClicked"
        /**
         * These two values, "switchEnabled" and "switchDisabled", name no setting at all, so the
         * recorded name on its own does not say which switch was changed.
         */
        const val setAutomaticallySwitchEnabled = "switchEnabled"
        const val setAutomaticallySwitchDisabled = "switchDisabled"
        const val alarmLimitClicked = "alarmLimitClicked"
        const val warningLimitClicked = "warningLimitClicked"
        const val minValueClicked = "minValueClicked"
        const val maxValueClicked = "maxValueClicked"
        const val detectionDelayClicked = "detectionDelayClicked"
        const val alarmsAndWarningsClicked = "alarmsAndWarningsClicked"
        const val interPumpDelayClicked = "interPumpDelayClicked"

        const val configNumberClicked = "configNumberClicked"

        /*** PUMP SETTING
         */
        const val advancedClicked = "advancedClicked"

        /*** WARNING AND ALARM CODES
         */
        const val warningCodeClicked = "warningCodeClicked"
        const val alarmCodeClicked = "alarmCodeClicked"

        /*** PARAMETER LIST
         */
        const val startLevelP1Clicked = "startLevelP1Clicked"
        const val startLevelP2Clicked = "startLevelP2Clicked"
        const val controllerClicked = "controllerClicked"
        const val digitalInput1Clicked = "digitalInput1Clicked"
        const val digitalInput2Clicked = "digitalInput2Clicked"
        const val signalRelay1Clicked = "signalRelay1Clicked"
        const val signalRelay2Clicked = "signalRelay2Clicked"
        const val analogInput1Clicked = "analogInput1Clicked"
        const val mainsPowerConnectionClicked = "mainsPowerConnectionClicked"
        const val monitoringClicked = "monitoringClicked"
        const val stateClicked = "stateClicked"
        const val boilerClicked = "boilerClicked"

        /**
         * DRY RUNNINGS PROTECTION
         */
        const val manualStartClicked = "manualStartClicked"
        /**
         * Both the constant name and its value start with an upper-case A, unlike most entries in
         * this catalog.
         */
        const val AutoClicked = "AutoClicked"
        const val forcedStartTimeClicked = "forcedStartTimeClicked"
        const val forcedLocalModeClicked = "forcedLocalModeClicked"
        const val dryRunDetectionClicked = "dryRunDetectionClicked"

        /**
         * Holds "retryTimeClicked", the same value as dryRunRetryTimeClicked in the further-events
         * group, so both constants yield one event name.
         */
        const val retryTimeClicked = "retryTimeClicked"

        /**
         * REPORTS
         */
        const val unpairClicked = "unpairClicked"

        const val connectClicked = "connectClicked"

        /**
         * GO REMOTE
         */
        const val skipClicked = "skipClicked"
        const val upgradeMixitClicked = "upgradeMixitClicked"

        /**
         * Pump pause time
         */

        const val pumpPauseTimeClicked = "pumpPauseTimeClicked"
        /**
         * SERVICE BOOKLETS
         */
        const val servicePartsClicked = "servicePartsClicked"


        /**
         * INSTALLATION PAGE
         */
        const val mixitNameClicked = "mixitNameClicked"

        const val setupInfluenceTableClicked = "setupInfluenceTableClicked"

        const val nextClicked = "nextClicked"

        const val productBrochureClicked = "productBrochureClicked"
        const val installationsAndOperationsManualClicked = "installationsAndOperationsManualClicked"

        const val specificationsClicked = "specificationsClicked"
        const val serviceInstructionsClicked ="serviceInstructionsClicked"
        const val nextButtonClicked = "nextButtonClicked"

        const val noFlowTimeDelayClicked = "noFlowTimeDelayClicked"

        /**
         * To support Mobile side
         */
        const val getClassIdForBigData = "getClassIdForBigData"
        const val getClass9RoutingValueForBigData = "getClass9RoutingValueForBigData"
        const val sendBigDataReport = "sendBigDataReport"
        const val settingsShown = "settingsShown"
        /**
         * OkClicked differs from okClicked only in the case of its Kotlin name; both hold
         * "okClicked", so either produces the same recorded event, and a when listing both reaches
         * only the first.
         */
        const val OkClicked = "okClicked"
        const val saveFreeMonitoringData = "saveFreeMonitoringData"
        const val saveJSONBigDataReport = "saveJSONBigDataReport"
        const val yesSkipTheSetupClicked = "yesSkipTheSetupClicked"

        /**
         * Time Schedule
         */
        const val schedulingSwitchEnabled = "schedulingEnabled"
        /**
         * Both scheduling switch values leave out the word Switch: "schedulingEnabled" and
         * "schedulingDisabled".
         */
        const val schedulingSwitchDisabled = "schedulingDisabled"


        const val scanQRClicked = "scanQRClicked"
        const val noFlowDetectionClicked ="noFlowDetectionClicked"


        /**
         * DUAL PUMP
         */
        const val assistedMultipumpSetupClicked = "assistedMultipumpSetupClicked"


        const val noPredefinedSetpointActiveClicked = "noPredefinedSetpointActiveClicked"

        const val temperatureInfluenceClicked = "temperatureInfluenceClicked"
        const val pumpNameClicked = "pumpNameClicked"
        const val readTermsAndConditionClicked = "readTermsAndConditionClicked"
        const val iAcceptTheTermsAndConditionClicked = "iAcceptTheTermsAndConditionClicked"
        const val reEnterDetails = "reEnterDetails"
        const val connectUpgradeClicked ="connectUpgradeClicked"
        const val dynamicUpgradeClicked ="dynamicUpgradeClicked"
        const val setpointInfluence1Clicked ="setpointInfluence1Clicked"
        const val setpointInfluence2Clicked ="setpointInfluence2Clicked"
        const val goRemoteLockSwitchDisabled ="goRemoteLockSwitchDisabled"
        const val goRemoteLockSwitchEnabled ="goRemoteLockSwitchEnabled"
        const val setupClicked ="setupClicked"

        /**
         * Magna3 wifi Struxure wifi  settings
         *
         */
        const val go2SupportedDeviceFound ="go2SupportedDeviceFound"
        /**
         * The value "doBackgroundCloudSync" differs from the constant name doBackgroundWork and
         * has no Clicked suffix.
         */
        const val doBackgroundWork ="doBackgroundCloudSync"

        const val userConfigurableLogsClicked ="userConfigurableLogsClicked"
        const val doneButtonClicked ="doneButtonClicked"
        const val resetAlarmClicked = "resetAlarmClicked"

        /** Client mivo200*/
        const val directGeniSwitchEnabled = "directGeniSwitchEnabled"
        const val directGeniSwitchDisabled = "directGeniSwitchDisabled"
        const val mixitDisplayLockSwitchEnabled = "mixitDisplayLockSwitchEnabled"
        const val mixitDisplayLockSwitchDisabled = "mixitDisplayLockSwitchDisabled"

        /**
         * The values begin with a minus or a plus sign ("-1Clicked", "+1Clicked "), not with the
         * words minusOne and plusOne, and must be matched character for character.
         */
        const val minusOneClicked ="-1Clicked"
        const val plusOneClicked ="+1Clicked "
        /**
         * The value ends in a lower-case c, "productInfoclicked", so it does not equal
         * "productInfoClicked" under case-sensitive comparison.
         */
        const val productInfoClicked ="productInfoclicked"
        const val iO242Clicked ="iO242Clicked"
        const val leActionClicked ="leActionClicked"
        const val lC231IOTerminalsClicked ="lC231IOTerminalsClicked"
        const val connectionCodeClicked ="connectionCodeClicked"
        const val connectivitySettingsClicked ="connectivitySettingsClicked"
        const val extendedTheWarrantyClicked ="extendedTheWarrantyClicked"

        /**
         * Reconfigure popup
         */
        const val applicationandhydraulicsClicked ="applicationandhydraulicsClicked"

        // To Support Android End
        const val summaryToggleEnabled= "summaryToggleEnabled"
        /**
         * includeDetailedDataInReportSwitchEnabled and Disabled are distinct from the
         * includeDetailedDataInCsvSwitch pair further down; the two pairs never share a value.
         */
        const val includeDetailedDataInReportSwitchEnabled ="includeDetailedDataInReportSwitchEnabled"
        const val summaryToggleDisabled= "summaryToggleDisabled"
        const val includeDetailedDataInReportSwitchDisabled ="includeDetailedDataInReportSwitchDisabled"
        const val newReportClicked= "newReportClicked"

        const val saveScheduleClicked = "saveScheduleClicked"

        const val emailClicked = "emailClicked"
        const val printClicked = "printClicked"
        /**
         * The value is singular, "storeSettingClicked", while recallSettingsClicked below keeps
         * the plural in its value.
         */
        const val storeSettingsClicked = "storeSettingClicked"
        const val recallSettingsClicked = "recallSettingsClicked"

        //Client
        const val twinPumpModeClicked = "twinPumpModeClicked"
        const val adjustHeatCurveClicked = "adjustHeatCurveClicked"
        const val resetHeatCurveClicked = "resetHeatCurveClicked"
        const val customiseHeatCurveClicked = "customiseHeatCurveClicked"

        // B2H
        const val resetButtonClicked = "resetButtonClicked"
        const val resetAlarmButtonClicked = "resetAlarmButtonClicked"
        const val frostAirTempLimitClicked = "frostAirTempLimitClicked"
        const val frostReturnTempLimitClicked ="frostReturnTempLimitClicked"

        const val highLevelClicked = "highLevelClicked"

        /**common*
         *
         */
        const val documentClicked = "documentClicked"
        const val schedulingClicked = "schedulingClicked"
        const val OffClicked = "OffClicked"


        /**
         * nextButtonTapped, nextClicked and nextButtonClicked are three different values, so the
         * same kind of forward step can be recorded under three names depending on which constant
         * a caller picks.
         */
        const val nextButtonTapped = "nextButtonTapped"
        const val backButtonClicked = "backButtonClicked"
        const val valueSelected = "valueSelected"
        const val deleteButtonClicked = "deleteButtonClicked"
        const val redoClicked = "redoClicked"
        const val undoClicked = "undoClicked"
        const val applicationSettingsClicked = "applicationSettingsClicked"
        const val geniViewClicked = "geniViewClicked"


        const val setClicked = "setClicked"
        const val highWaterStopDelayLevelClicked = "highWaterStopDelayLevelClicked"

        const val maxNumberOfStartsHoursClicked = "maxNumberOfStartsHoursClicked"

        const val limitClicked = "limitClicked"

        const val rampsClicked = "rampsClicked"
        const val temperatureSensorClicked = "temperatureSensorClicked"

        const val beginClicked = "beginClicked"
        const val activateClicked = "activateClicked"

        /**
         * MI301
         */
        const val mi301DongleConnectDialogOkClicked ="DongleConnectDialogOkClicked"
        const val mi301DongleConnectDialogCancelClicked ="DongleConnectDialogCancelClicked"
        const val mi301DongleInformationDialogUpdateClicked="DongleInformationDialogUpdateClicked"
        const val mi301DongleInformationDialogMandatoryUpdateclicked="DongleInformationDialogMandatoryUpdateclicked"
        const val mi301DongleInformationDialogOkClicked ="DongleInformationDialogOkClicked"
        const val mi301DongleFirmwareStartClicked ="DongleFirmwareStartClicked"
        const val mi301DongleFirmwareSuccessDialogOkClicked ="DongleFirmwareSuccessDialogOkClicked"
        const val mi301DongleFirmwareFailiureDialogOkClicked ="DongleFirmwareFailiureDialogOkClicked"
        const val mi301MI301V02DongleListClicked ="MI301V02DongleListClicked"

        /**
         * Further events
         */
        const val actionClicked = "actionClicked"
        const val activateManualValveControlClicked = "activateManualValveControlClicked"
        const val alarmClicked = "alarmClicked"
        const val alarmMaxValueClicked = "alarmMaxValueClicked"
        const val alarmMinValueClicked = "alarmMinValueClicked"
        const val alternationClicked = "alternationClicked"
        const val analogInput2Clicked = "analogInput2Clicked"
        const val analogInput3Clicked = "analogInput3Clicked"
        const val applicationClicked = "applicationClicked"
        const val applicationTypeClicked = "applicationTypeClicked"
        const val applicationWidgetClicked = "applicationWidgetClicked"
        const val averagePeriodClicked = "averagePeriodClicked"
        const val backClicked = "backClicked"
        const val backToscanQRTapped = "backToscanQRTapped"
        const val balancingLimitersClicked = "balancingLimitersClicked"
        const val buttonsOnProductClicked = "buttonsOnProductClicked"
        const val buzzerSettingClicked = "buzzerSettingClicked"
        /**
         * buzzerSettingClicked and buzzerSettingsClicked differ by a single s and are separate
         * values; the same holds for coilPreAndFrostProtectionClicked and
         * coilPreheatAndFrostProtectionClicked just below.
         */
        const val buzzerSettingsClicked = "buzzerSettingsClicked"
        const val calculateClicked = "calculateClicked"
        const val cancelSetupClicked = "cancelSetupClicked"
        const val clearSetupClicked = "clearSetupClicked"
        const val coilPreAndFrostProtectionClicked = "coilPreAndFrostProtectionClicked"
        const val coilPreheatAndFrostProtectionClicked = "coilPreheatAndFrostProtectionClicked"
        const val coilPreheatSwitchAndTemperatureClicked = "coilPreheatSwitchAndTemperatureClicked"
        const val coilPreheatSwitchDisabled = "coilPreheatSwitchDisabled"
        const val coilPreheatSwitchEnabled = "coilPreheatSwitchEnabled"
        const val configureTempreatureSensorClicked = "configureTempreatureSensorClicked"
        const val continueSetupClicked = "continueSetupClicked"
        const val controlModeClicked = "controlModeClicked"
        const val controlModeTabSelected = "controlModeTabSelected"
        const val coolingTowerClicked = "coolingTowerClicked"
        const val createLogClicked = "createLogClicked"
        const val createProjectClicked = "createProjectClicked"
        const val customDeviceObjectInstanceSwitchDisabled = "customDeviceObjectInstanceSwitchDisabled"
        const val customDeviceObjectInstanceSwitchEnabled = "customDeviceObjectInstanceSwitchEnabled"
        const val dataBookletClicked = "dataBookletClicked"
        const val dateAndTimeClicked = "dateAndTimeClicked"
        const val dayListItemClicked = "dayListItemClicked"
        const val decreaseSetPointClicked = "decreaseSetPointClicked"
        const val designationClicked = "designationClicked"
        const val digitalInputOutput3Clicked = "digitalInputOutput3Clicked"
        const val digitalInputOutput4Clicked = "digitalInputOutput4Clicked"
        const val dismissClicked = "dismissClicked"
        const val displayUnitsClicked = "displayUnitsClicked"
        const val dryRunRetryTimeClicked = "retryTimeClicked"
        const val durationTimeClicked = "durationTimeClicked"
        const val emailReportClicked = "emailReportClicked"
        const val emailToSoldarelReportClicked = "emailToSoldarelReportClicked"
        const val endUserLicenseAgreementClicked = "endUserLicenseAgreementClicked"
        const val energyMonitoringClicked = "energyMonitoringClicked"
        const val extendedWarrantyClicked = "extendedWarrantyClicked"
        const val externalTemperatureSensorClicked = "externalTemperatureSensorClicked"
        const val feedbackSensorClicked = "feedbackSensorClicked"
        const val finishClicked = "finishClicked"
        const val finishSetupClicked = "finishSetupClicked"
        const val firmwareClicked = "firmwareClicked"
        const val flowDutyClicked = "flowDutyClicked"
        const val forgotYouPinClicked = "forgotYouPinClicked"
        const val freeMonitoringClicked = "freeMonitoringClicked"
        const val functionClicked = "functionClicked"
        const val functionIfInputClicked = "functionIfInputClicked"
        const val functionIfOutputClicked = "functionIfOutputClicked"
        const val generalClicked = "generalClicked"
        const val geniBusClicked = "geniBusClicked"
        const val headDutyClicked = "headDutyClicked"
        const val headSetpointClicked = "headSetpointClicked"
        const val hysteresisBandClicked = "hysteresisBandClicked"
        const val includeDetailedDataInCsvSwitchDisabled = "includeDetailedDataInCsvSwitchDisabled"
        const val includeDetailedDataInCsvSwitchEnabled = "includeDetailedDataInCsvSwitchEnabled"
        const val increaseSetPointClicked = "increaseSetPointClicked"
        const val internalFaultClicked = "internalFaultClicked"
        /**
         * limit1ExceededClicked and limitExceeded1Clicked put the digit in different places and
         * hold different values; likewise for the 2 variants, so a value built from a pattern must
         * follow the exact constant chosen.
         */
        const val limit1ExceededClicked = "limit1ExceededClicked"
        const val limit2ExceededClicked = "limit2ExceededClicked"
        const val limitExceeded1Clicked = "limitExceeded1Clicked"
        const val limitExceeded2Clicked = "limitExceeded2Clicked"
        const val limitExceededWhenClicked = "limitExceededWhenClicked"
        const val listItemClicked = "listItemClicked"
        const val localSetpointTabSelected = "localSetpointTabSelected"
        const val loginClicked = "loginClicked"
        const val magna3ApplicationFilesClicked = "magna3ApplicationFilesClicked"
        const val maxNumberOfRunningPumpsClicked = "maxNumberOfRunningPumpsClicked"
        const val maxNumberOfStartsPerHoursClicked = "maxNumberOfStartsPerHoursClicked"
        const val mixitValveControlClicked = "mixitValveControlClicked"
        const val noFlowDetectionDuringOperationClicked = "noFlowDetectionDuringOperationClicked"
        const val numberClicked = "numberClicked"
        const val outdoorTemperatureThresholdClicked = "outdoorTemperatureThresholdClicked"
        const val outputSignalClicked = "outputSignalClicked"
        const val parameterClicked = "parameterClicked"
        const val personalInfoClicked = "personalInfoClicked"
        const val phoneLanguageClicked = "phoneLanguageClicked"
        const val predefineSetPointClicked = "predefineSetPointClicked"
        /**
         * Predefined setpoints exist only for indexes 1 to 7; "predefinedSetpoint" + 3 + "Clicked"
         * equals predefinedSetpoint3Clicked, but index 8 yields a string declared nowhere here.
         * predefineSetPointClicked, without the d and with a capital P, is a different value
         * again.
         */
        const val predefinedSetpoint1Clicked = "predefinedSetpoint1Clicked"
        const val predefinedSetpoint2Clicked = "predefinedSetpoint2Clicked"
        const val predefinedSetpoint3Clicked = "predefinedSetpoint3Clicked"
        const val predefinedSetpoint4Clicked = "predefinedSetpoint4Clicked"
        const val predefinedSetpoint5Clicked = "predefinedSetpoint5Clicked"
        const val predefinedSetpoint6Clicked = "predefinedSetpoint6Clicked"
        const val predefinedSetpoint7Clicked = "predefinedSetpoint7Clicked"
        const val preventDeviceSleepSwitchDisabled = "preventDeviceSleepSwitchDisabled"
        const val preventDeviceSleepSwitchEnabled = "preventDeviceSleepSwitchEnabled"
        const val proceedClicked = "proceedClicked"
        const val productionSetupClicked = "productionSetupClicked"
        const val quitSetupClicked = "quitSetupClicked"
        const val quotationsClicked = "quotationsClicked"
        const val reconfigureSetPointInputClicked = "reconfigureSetPointInputClicked"
        const val releaseNotesClicked = "releaseNotesClicked"
        const val remoteClicked = "remoteClicked"
        const val resetUserSettingsToFactoryClicked = "resetUserSettingsToFactoryClicked"
        const val returnTempLimitClicked = "returnTempLimitClicked"
        const val returnToClicked = "returnToClicked"
        const val secondsBeforeResetClicked = "secondsBeforeResetClicked"
        const val securityClicked = "securityClicked"
        const val sensorTypeClicked = "sensorTypeClicked"
        const val setpointClicked = "setpointClicked"
        const val shareReportClicked = "shareReportClicked"
        const val signalRelay2ActivatedClicked = "signalRelay2ActivatedClicked"
        /**
         * The slider pair ends in upper-case OFF and ON rather than the Disabled and Enabled
         * suffixes used by the switch pairs elsewhere.
         */
        const val sliderWidgetTurnedOFF = "sliderWidgetTurnedOFF"
        const val sliderWidgetTurnedON = "sliderWidgetTurnedON"
        const val standstillHeatingClicked = "standstillHeatingClicked"
        const val startClicked = "startClicked"
        const val startPairingClicked = "startPairingClicked"
        const val startSetupClicked = "startSetupClicked"
        const val statusClicked = "statusClicked"
        const val stopClicked = "stopClicked"
        const val stopDelayClicked = "stopDelayClicked"
        const val stopLevelClicked = "stopLevelClicked"
        const val systemNameClicked = "systemNameClicked"
        const val trendRunTimeClicked = "trendRunTimeClicked"
        const val trendStartsClicked = "trendStartsClicked"
        /**
         * The value "trendRuntimeMonthsClicked" does not contain Starts, and differs from
         * trendRunTimeMonthsClicked ("trendRunTimeMonthsClicked") only by the case of one T, so
         * the two remain distinct event names.
         */
        const val trendStartsMonthsClicked = "trendRuntimeMonthsClicked"
        const val turnOnTemporaryHeatingClicked = "turnOnTemporaryHeatingClicked"
        const val unitConfigurationClicked = "unitConfigurationClicked"
        const val unlockedClicked = "unlockedClicked"
        const val uploadClicked = "uploadClicked"
        const val videosClicked = "videosClicked"
        const val viewPDFClicked = "viewPDFClicked"
        const val warningMaxValueClicked = "warningMaxValueClicked"
        const val warningMinValueClicked = "warningMinValueClicked"
        /**
         * The last entry has no Clicked suffix; its value matches its name exactly.
         */
        const val yesSetSensorNow = "yesSetSensorNow"

    }
}
