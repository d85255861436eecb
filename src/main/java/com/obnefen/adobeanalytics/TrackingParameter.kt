/*
 * Holds a flat set of string constants in the companion object of TrackingParameter, with no
 * methods, state or behaviour of its own. Each const val is a compile-time constant, so Kotlin
 * copies the literal into every place that uses it, and Java callers see it as a static field on
 * TrackingParameter. Code compiled against an old value keeps that old literal until it is
 * recompiled. Values are case-sensitive and used exactly as written, including the slashes and
 * trailing spaces in some of them. The identifier and its value do not always spell the same text,
 * so callers always get the value, not the name.
 */
package com.obnefen.adobeanalytics

/**
 * The class has no instance members. Everything is reached through the companion as
 * TrackingParameter.name, so creating an instance gives access to nothing extra.
 */
class TrackingParameter {
    companion object {
        /**
         * The value is the five-letter word empty, not an empty string, so isEmpty() or isBlank()
         * on it returns false.
         */
        const val empty = "empty"
        const val alarmLimitWidgetNavigate = "alarmLimitWidgetNavigate"
        const val warningLimitWidgetNavigate = "warningLimitWidgetNavigate"
        const val dataSetToPump = "dataSetToPump"
        const val emailRegistered = "emailRegistered"
        const val noProtection = "noProtection"
        const val assistedMultipumpSetupWidgetNavigate = "assistedMultipumpSetupWidgetNavigate"
        const val dataSendToServer = "dataSendToServer"
        /**
         * Together with offline this gives one value per connection state. Nothing here links the
         * two, so the caller chooses which one applies.
         */
        const val online = "online"
        const val signalRelay2ActivatedNavigate = "signalRelay2ActivatedNavigate"
        const val pulseFlowMeterNavigate = "pulseFlowMeterNavigate"
        const val connectionCodeWidgetNavigate = "connectionCodeWidgetNavigate"
        /**
         * The value contains a slash and ends with a single space, neither of which the identifier
         * can express. Any equality check, map key or filter built on this string must include
         * both to match.
         */
        const val digitalInputOutput3Navigate = "digitalInput/Output3Navigate "
        /**
         * The value reads pt100/1000, with a slash, while the identifier keeps only pt1000.
         * pt1000Input1Navigate follows the same pattern, so searching the values for pt1000Input
         * will not find either one.
         */
        const val pt1000Input2Navigate = "pt100/1000Input2Navigate"
        const val notificationWidgetNavigate = "notificationWidgetNavigate"
        const val initialSetupAlertClose = "initialSetupAlertClose"
        const val limit1ExceededNavigate = "limit1ExceededNavigate"
        const val pt1000Input1Navigate = "pt100/1000Input1Navigate"
        const val familyTypeVersion = "familyTypeVersion"
        const val coilPreheat = "coilPreheat"
        const val pumpSetupSensorSetupChooseInputWidgetNavigate =
            "pumpSetupSensorSetupChooseInputWidgetNavigate"
        const val standardConfigurationWidgetNavigate = "standardConfigurationWidgetNavigate"
        const val pumpDashboardWidgetNavigate = "pumpDashboardWidgetNavigate"
        const val pumpPauseTimeWidgetNavigate = "pumpPauseTimeWidgetNavigate"
        const val limit1ExceededWidgetNavigate = "limit1ExceededWidgetNavigate"
        const val controlModeWidgetNavigate = "controlModeWidgetNavigate"
        const val predefineSetPointNavigate = "predefineSetPointNavigate"
        const val closeResetUserSettingPopup = "closeResetUserSettingPopup"
        const val summaryWidgetNavigate = "summaryWidgetNavigate"
        const val fieldbusConnectivity = "fieldbusConnectivity"
        const val personalInfo = "personalInfo"
        const val numberWidgetNavigate = "numberWidgetNavigate"
        const val alarmWarningWidgetNavigate = "alarmWarningWidgetNavigate"
        const val demoMode = "demoMode"
        const val reportWidgetShown = "reportWidgetShown"
        const val signalRelay1ActivatedNavigate = "signalRelay1ActivatedNavigate"
        const val resetUserSettingsToFactoryAlert = "resetUserSettingsToFactoryAlert"
        /**
         * The identifier number does not appear in the value. The value starts with an upper-case
         * N, so under case-sensitive comparison it is a different string from both
         * numberWidgetNavigate and numberWidget.
         */
        const val number = "NumberWidgetNavigate"
        const val overrideScheduleDialogShown = "overrideScheduleDialogShown"
        const val assistSetupWidgetNavigated = "assistSetupWidgetNavigated"
        const val magna1DashboardWidgetNavigate = "magna1DashboardWidgetNavigate"
        const val monitoringShown = "monitoringShown"
        const val wheelWidgetNavigated = "wheelWidgetNavigated"
        const val externalSetupScalaWidgetNavigated = "externalSetupScalaWidgetNavigated"
        /**
         * The value begins with a capital letter, as do alarmLogScreenNavigate and
         * alertAndWarningDetailsNavigate. Code that matches or builds these values must keep that
         * casing, because the other values start in lower case.
         */
        const val warningLogScreenNavigate = "WarningLogScreenNavigate"
        const val uploadFileToProduct = "uploadFileToProduct"
        const val newFeatureScreenNavigate = "newFeatureScreenNavigate"
        const val localFixedSetpointSummary = "localFixedSetpointSummary"
        const val alternation = "alternation"
        const val initialSetupWidgetNavigated = "initialSetupWidgetNavigated"
        const val chooseApplication = "chooseApplication"
        const val chooseSetupTypeWidgetNavigate = "chooseSetupTypeWidgetNavigate"
        const val pumpsSetupSummaryWidgetNavigate = "pumpsSetupSummaryWidgetNavigate"
        const val analogInput1WidgetNavigate = "analogInput1WidgetNavigate"
        const val voltageDetectionThresholdWidgetNavigate =
            "voltageDetectionThresholdWidgetNavigate"
        const val communicationLogShown = "communicationLogShown"
        const val firmwareUpdatedStarted = "firmwareUpdatedStarted"
        const val displayUnitsWidgetNavigate = "displayUnitsWidgetNavigate"
        /**
         * This value differs from firmwareUpdatedAbort and from abortUpdateAlert, so the three are
         * separate strings even though their names are close.
         */
        const val firmwareUpdateAborted = "firmwareUpdateAborted"
        /**
         * Like the input 3 value, this one contains a slash and ends with a trailing space, and
         * both are part of the string that callers receive.
         */
        const val digitalInputOutput4Navigate = "digitalInput/Output4Navigate "
        const val slaveChooserWidgetNavigate = "slaveChooserWidgetNavigate"
        const val updateFirmwareDialogShown = "updateFirmwareDialogShown"
        const val powerOnDelayWidgetNavigate = "powerOnDelayWidgetNavigate"
        const val assistedFaultAdviceWidgetNavigate = "assistedFaultAdviceWidgetNavigate"
        const val setpoint = "setpoint"
        const val geniBusAddressWidgetNavigate = "geniBusAddressWidgetNavigate"
        /**
         * Together with chatAgentAvailabefalse this gives one value per availability state. The
         * true suffix is capitalised and the false suffix is not, so appending a Boolean's
         * toString() to a common prefix produces chatAgentAvailabetrue, which matches neither
         * constant.
         */
        const val chatAgentAvailabeTrue = "chatAgentAvailabeTrue"
        const val myFilesWidgetNavigate = "myFilesWidgetNavigate"
        const val abortUpdateAlert = "abortUpdateAlert"
        const val operatingModeStop = "operatingModeStop"
        const val cloudDemoMode = "cloudDemoMode"
        const val numberWidget = "numberWidget"
        const val updateFirmwareAlert = "updateFirmwareAlert"
        const val manualStartWidgetNavigate = "manualStartWidgetNavigate"
        const val quitSetupPopupShown = "quitSetupPopupShown"
        const val initialSetupScalaWidgetNavigated = "initialSetupScalaWidgetNavigated"
        const val quitSetup = "quitSetup"
        const val extendedWarrantyStatusWidgetNavigate = "extendedWarrantyStatusWidgetNavigate"
        /**
         * The value is upper case while the identifier is lower case, so the value cannot be
         * derived from the name by its spelling alone.
         */
        const val dhcp = "DHCP"
        const val geniViewWidgetNavigate = "geniViewWidgetNavigate"
        const val extendedWarrantyPriceDetailWidgetNavigate =
            "extendedWarrantyPriceDetailWidgetNavigate"
        const val maxNumberOfRunningPumpsWidgetNavigate =
            "maxNumberOfRunningPumpsWidgetNavigate"
        const val recallSettingShown = "recallSettingShown"
        const val helpDescriptionShown = "helpDescriptionShown"
        const val initialSetupWidgetNavigatedOneScreenBack =
            "initialSetupWidgetNavigatedOneScreenBack"
        const val failedToRegisterEmail = "failedToRegisterEmail"
        const val extendedWarrantyTermAndConditionAccepted =
            "extendedWarrantyTermAndConditionAccepted"
        const val assistSetupWidgetNavigatedOneScreenBack =
            "assistSetupWidgetNavigatedOneScreenBack"
        const val schedulingWidgetShown = "schedulingWidgetShown"
        const val readTermsAndConditionPageNavigate = "readTermsAndConditionPageNavigate"
        const val applicationWidgetNavigate = "applicationWidgetNavigate"
        const val maxNumberOfStartsPerHoursWidgetNavigate =
            "maxNumberOfStartsPerHoursWidgetNavigate"
        const val pumpSetupSelectControlmodeWidgetNavigate =
            "pumpSetupSelectControlmodeWidgetNavigate"
        const val productionSetupWidgetNavigate = "productionSetupWidgetNavigate"
        const val operatingModeWidget = "operatingModeWidget"
        const val chatTerminated = "chatTerminated"
        const val successfullyConnected = "successfullyConnected"
        const val soldarelGuidanceAlertNavigate = "soldarelGuidanceAlertNavigate"
        const val securityWidgetNavigate = "securityWidgetNavigate"
        const val alertAndWarningDetailsNavigate = "AlertAndWarningDetailsNavigate"
        const val chatAgentAvailabefalse = "chatAgentAvailabefalse"
        const val limit2ExceededNavigate = "limit2ExceededNavigate"
        const val quiteSetupDialogNavigate = "quiteSetupDialogNavigate"
        const val forcedStartWidgetNavigate = "forcedStartWidgetNavigate"
        const val xConnectDashboardWidgetNavigate = "xConnectDashboardWidgetNavigate"
        const val digitalInput1Navigate = "digitalInput1Navigate"
        const val alternationOptionListWidgetNavigated = "alternationOptionListWidgetNavigated"
        const val digitalInput2Navigate = "digitalInput2Navigate"
        const val alarmAndWarningCodeShown = "alarmAndWarningCodeShown"
        const val pumpSetupExplainSelectedControlmodeWidgetNavigate =
            "pumpSetupExplainSelectedControlmodeWidgetNavigate"
        const val firmwareUpdateWidget = "firmwareUpdateWidget"
        const val alarmLogScreenNavigate = "AlarmLogScreenNavigate"
        const val controlModeWidget = "controlModeWidget"
        const val endChatDialogShow = "endChatDialogShow"
        const val extendedWarrantyAlertClose = "extendedWarrantyAlertClose"
        const val buildingConnectPro = "buildingConnectPro"
        const val resetPumps = "resetPumps"
        const val factoryResetWidgetNavigate = "factoryResetWidgetNavigate"
        const val browseReports = "browseReports"
        const val assistedPumpsSetupWidgetNavigate = "assistedPumpsSetupWidgetNavigate"
        const val dateAndTimeShown = "dateAndTimeShown"
        const val setupInfluenceTableNavigate = "setupInfluenceTableNavigate"
        const val extendedWarrantyAlertNavigate = "extendedWarrantyAlertNavigate"
        const val userConfigurableLogWidgetNavigate = "userConfigurableLogWidgetNavigate"
        /**
         * The value ends with a space, so it is not equal to the trimmed text dayWidget. It is
         * also a separate string from dayWidgetNavigate.
         */
        const val dayWidget = "dayWidget "
        const val dashBoardWidgetNavigate = "dashBoardWidgetNavigate"
        const val buzzerSettingWidgetNavigate = "buzzerSettingWidgetNavigate"
        const val oneScreenForwardNavigate = "oneScreenForwardNavigate"
        const val actionWidgetNavigate = "actionWidgetNavigate"
        const val printReport = "printReport"
        const val chatWidgetNavigate = "chatWidgetNavigate"
        const val abortFirmwareDialog = "abortFirmwareDialog"
        const val setPointWidgetNavigate = "setPointWidgetNavigate"
        const val offline = "offline"
        const val analogInput3WidgetNavigate = "analogInput3WidgetNavigate"
        const val dryRunThresholdWidgetNavigate = "dryRunThresholdWidgetNavigate"
        /**
         * This is a different string from firmwareUpdateAborted, which uses Update plus Aborted
         * rather than Updated plus Abort. Code that matches on either one will not see the other.
         */
        const val firmwareUpdatedAbort = "firmwareUpdatedAbort"
        const val updateFirmwareFail = "updateFirmwareFail"
        const val extendedWarrantyCompanyDetailWidgetNavigate =
            "extendedWarrantyCompanyDetailWidgetNavigate"
        const val slideInMenu = "slideInMenu"
        const val dayWidgetNavigate = "dayWidgetNavigate"
        const val oneScreenBackNavigate = "oneScreenBackNavigate"
        /**
         * The value ends with a single trailing space, which any code comparing or storing this
         * string must keep for it to match.
         */
        const val extnalSetpointFunctionNavigate = "extnalSetpointFunctionNavigate "
        const val scalaDashboardWidgetNavigate = "scalaDashboardWidgetNavigate"
        const val factoryResetWidget = "factoryResetWidget"
        const val activated = "activated"
        const val setPointValueSet = "setPointValueSet"
        /**
         * A Kotlin identifier cannot begin with a digit, so the name spells out the count while
         * the value starts with the digit 1. twoStopBits does the same with 2.
         */
        const val oneStopBits = "1StopBits"
        const val overrideScheduleDialogClose = "overrideScheduleDialogClose"
        const val initialSetUp = "initialSetUp"
        const val selectBackupTimeWidgetNavigate = "selectBackupTimeWidgetNavigate"
        const val analogInputValueSet = "analogInputValueSet"
        const val interPumpDelayWidgetNavigate = "interPumpDelayWidgetNavigate"
        const val setPointValueDecrease = "setPointValueDecrease"
        const val maxRunTimeWidgetNavigated = "maxRunTimeWidgetNavigated"
        const val maxRuntime = "maxRuntime"
        const val unsuccessfullyConnected = "unsuccessfullyConnected"
        const val twoStopBits = "2StopBits"
        const val activateScheduling = "activateScheduling"
        const val slideInMenuSettings = "slideInMenuSettings"
        /**
         * This is paired with activated as its opposite. Like the other pairs here, each state is
         * a separate literal, so one value is not built from the other.
         */
        const val deactivated = "deactivated"
        const val deactivateScheduling = "deactivateScheduling"
        const val returnToWidgetNavigate = "returnToWidgetNavigate"
        const val dataSaveInCloud = "dataSaveInCloud"
        const val soldarelGuidanceAlertClose = "soldarelGuidanceAlertClose"
        const val soldarelGuidanceWidgetNavigate = "soldarelGuidanceWidgetNavigate"
        const val multiPumpSetupWidgetNavigate = "multiPumpSetupWidgetNavigate"
        const val maxNumberOfRestartsWidgetNavigate =
            "maxNumberOfRestartsWidgetNavigate"
        const val serviceWidgetNavigate = "serviceWidgetNavigate"
        const val go2AppNavigate = "go2AppNavigate"
        const val trendStartsMonthsGraphShown = "trendStartsMonthsGraphShown"
        const val chatAlertDismissed = "chatAlertDismissed"
        const val setPointDialogClose = "setPointDialogClose"
        const val trendRunTimeMonthsGraphShown = "trendRunTimeMonthsGraphShown"
        const val productInformationWidgetNavigate = "productInformationWidgetNavigate"
        const val abortFirmwareDialogClose = "abortFirmwareDialogClose"
        const val analogInput2WidgetNavigate = "analogInput2WidgetNavigate"
        const val applicationWizard = "applicationWizard"
        const val automaticTestRunWidgetNavigate = "automaticTestRunWidgetNavigate"
        const val configNumberShWidgetNavigate = "configNumberShWidgetNavigate"
        const val currentDateAndTimeSetPump = "currentDateAndTimeSetPump"
        const val dateAndTimeSetPump = "dateAndTimeSetPump"
        const val dryRunningProtectionNavigate = "dryRunningProtectionNavigate"
        const val extendedWarrantyListWidgetNavigate = "extendedWarrantyListWidgetNavigate"
        const val extendedWarrantyWidgetNavigate = "extendedWarrantyWidgetNavigate"
        const val firmwareWidgetNavigate = "firmwareWidgetNavigate"
        const val frostProtection = "frostProtection"
        const val initialSetupAlertNavigate = "initialSetupAlertNavigate"
        const val input3DurationTimerNavigate = "input3DurationTimerNavigate"
        const val input4DurationTimerNavigate = "input4DurationTimerNavigate"
        const val multiPumpSettingsWidgetNavigate = "multiPumpSettingsWidgetNavigate"
        const val operatingModeWidgetNavigate = "operatingModeWidgetNavigate"
        const val pending = "pending"
        const val printReportDialog = "printReportDialog"
        const val printReportDialogClose = "printReportDialogClose"
        const val projects = "projects"
        /**
         * The value is PumpNameWidgetNavigate, with a capital P and a longer suffix than the
         * identifier, so the identifier is a shortened form of the value.
         */
        const val pumpName = "PumpNameWidgetNavigate"
        const val pumpVending = "pumpVending"
        const val pumpVentingDialog = "pumpVentingDialog"
        const val pumpVentingDialogClose = "pumpVentingDialogClose"
        const val quitSetupPopupClose = "quitSetupPopupClose"
        const val scheduleTimeSaved = "scheduleTimeSaved"
        const val selectOtherPumpWidgetNavigate = "selectOtherPumpWidgetNavigate"
        const val sendFileToEmail = "sendFileToEmail"
        const val serviceAlert = "serviceAlert"
        const val setPointValueIncrease = "setPointValueIncrease"
        const val setupSummary = "setupSummary"
        const val storeFileNameSave = "storeFileNameSave"
        /**
         * The identifier ends in Shown but the value ends in Widget. Callers receive
         * storeSettingWidget, so anything matching on text that ends in Shown will not pick up
         * this constant.
         */
        const val storeSettingShown = "storeSettingWidget"
        const val trendRunTimeGraphShown = "trendRunTimeGraphShown"
        const val trendStartsGraphShown = "trendStartsGraphShown"
        /**
         * This value is separate from updateFirmwareDialogShown and updateFirmwareAlert. Each of
         * the three is a distinct literal, so they are not interchangeable when matched.
         */
        const val updateFirmwareDialog = "updateFirmwareDialog"
    }
}
