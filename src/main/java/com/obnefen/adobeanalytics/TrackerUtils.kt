/*
 * Turns on-screen widget names into analytics calls. Each lookup method in the companion matches
 * its string argument exactly, case and spaces included, against a fixed table. On a match it gets
 * a tracker from getTrackerInstance and sends one call, or two in the application wizard path; on
 * no match it sends nothing. Every lookup method returns its argument unchanged either way, so a
 * caller can wrap a title in the call and keep using the value. No state is kept between calls,
 * and the TrackerUtils wrapper only forwards Tracker members to whatever
 * AdobeTracker.getInstance() returns.
 */
package com.obnefen.adobeanalytics

import kotlin.jvm.JvmStatic

/**
 * Kotlin class delegation ("by tracker") generates every Tracker member as a forward to the
 * constructor argument, so a TrackerUtils holds nothing besides that reference. The constructor is
 * private, so instances come only from getTrackerInstance in the companion, which builds a new
 * wrapper on each call; two results are therefore distinct wrapper objects.
 */
class TrackerUtils private constructor(tracker: Tracker) : Tracker by tracker {
    companion object {

        /**
         * The tracker is looked up on every call rather than held in a field, so each branch below
         * makes one getInstance() call and uses whatever AdobeTracker.getInstance() returns at
         * that moment. Callers hold the result as a TrackerUtils, which passes every Tracker call
         * on to it.
         */
        @JvmStatic
        fun getTrackerInstance(): TrackerUtils {
            // The cast is a plain Kotlin "as" to a non-null type, so it throws if getInstance()
            // returns null or an object that does not implement Tracker. Nothing is caught here,
            // so that exception reaches whichever lookup method asked for the tracker, before its
            // tracking call is made.
            return TrackerUtils(AdobeTracker.getInstance() as Tracker)
        }

        /** The same as getTrackerInstance(), for Kotlin callers that read it as a property. */
        val trackerInstance: TrackerUtils
            @JvmName("trackerInstance") get() = getTrackerInstance()

        //------------------------ Product List Items Clicked Events ---------------
        @JvmStatic
        fun adobeTrackListItemClickEvent(widgetName: String): String {
            // The match is exact and case-sensitive, so "performance" or "Performance " fall
            // through to else. A match sends one trackPage with a fixed ...Shown key that is not
            // derived from the title: "Performance" sends "statusShown" and "Upgrades" sends
            // "upgradeMixitShown". adobeTrackItemClicked accepts the same eight titles but sends
            // events instead.
            when (widgetName) {
                "Alarms and warnings" -> getTrackerInstance().trackPage("alarmsAndWarningsShown")
                "Advanced" -> getTrackerInstance().trackPage("advancedShown")
                "Monitoring" -> getTrackerInstance().trackPage("monitoringShown")
                "Performance" -> getTrackerInstance().trackPage("statusShown")
                "Scheduling" -> getTrackerInstance().trackPage("schedulingShown")
                "Upgrades" -> getTrackerInstance().trackPage("upgradeMixitShown")
                "Settings" -> getTrackerInstance().trackPage("settingsShown")
                "Assist" -> getTrackerInstance().trackPage("assistShown")
                else -> return widgetName
            }
            // This line is reached only after a matched branch has sent its call. The else branch
            // returns the same value early, so the result is always widgetName and gives no sign
            // of whether anything was tracked.
            return widgetName
        }

        /**
         * This method accepts the same eight titles as adobeTrackListItemClickEvent, but each
         * match sends trackEvent with a ...Clicked key instead of a page. For instance,
         * "Performance" sends "statusClicked". A caller that wants both the page and the click
         * recorded has to call both methods.
         */
        @JvmStatic
        fun adobeTrackItemClicked(widgetName: String): String {
            // The event keys are separate literals from the page keys in the method above.
            // "Upgrades" sends "upgradesClicked" here but "upgradeMixitShown" there, so changing
            // one table leaves the other as it was.
            when (widgetName) {
                "Alarms and warnings" -> getTrackerInstance().trackEvent("alarmsAndWarningsClicked")
                "Advanced" -> getTrackerInstance().trackEvent("advancedClicked")
                "Monitoring" -> getTrackerInstance().trackEvent("monitoringClicked")
                "Performance" -> getTrackerInstance().trackEvent("statusClicked")
                "Scheduling" -> getTrackerInstance().trackEvent("schedulingClicked")
                "Upgrades" -> getTrackerInstance().trackEvent("upgradesClicked")
                "Settings" -> getTrackerInstance().trackEvent("settingsClicked")
                "Assist" -> getTrackerInstance().trackEvent("assistClicked")
                else -> return widgetName
            }
            return widgetName
        }

        /**
         * Settings titles map either to a single trackEvent or to a trackEventWithParam whose
         * second argument is one of a few shared names, most often "numberWidgetNavigate" or
         * "wheelWidgetNavigated". For example, "Hysteresis band" sends ("hysteresisBandClicked",
         * "numberWidgetNavigate"), while "Firmware" sends only "firmwareClicked".
         */
        @JvmStatic
        fun adobeTrackSettingsClickEvent(widgetName: String): String {
            // Keys are compared exactly as written, so "Number of points in influence table "
            // matches only a title that has the same trailing space. Some keys are identifiers
            // rather than titles, such as "service_assisted_config_title" and
            // "coilPreAndFrostProtectionShown". The same title can lead to a different call in
            // another method: "Dry-run detection" sends the event "dryRunDetectionClicked" here,
            // but the page "dryRunDetectionShown" in adobeTrackListItemSettingClickEvent.
            when (widgetName) {
                "Manual valve control" -> getTrackerInstance().trackEvent("manualValveControlClicked")
                "Signal relay 1 activated during" -> getTrackerInstance().trackEvent("signalRelay1ActivatedClicked")
                "Internal fault" -> getTrackerInstance().trackEvent("internalFaultClicked")
                "Settpoint influence 1" -> getTrackerInstance().trackEventWithParam("setpointInfluence1Clicked", "numberWidgetNavigate")
                "Setup influence table" -> getTrackerInstance().trackEventWithParam("setupInfluenceTableClicked", "setupInfluenceTableNavigate")
                "Factoryreset" -> getTrackerInstance().trackEvent("factoryResetClicked")
                "Output signal" -> getTrackerInstance().trackEventWithParam("outputSignalClicked", "wheelWidgetNavigated")
                "No predefined setpoint active" -> getTrackerInstance().trackEventWithParam("noPredefinedSetpointActiveClicked", "wheelWidgetNavigated")
                "LE-Action" -> getTrackerInstance().trackEventWithParam("leActionClicked", "wheelWidgetNavigated")
                "Limit exceeded when" -> getTrackerInstance().trackEventWithParam("limitExceededWhenClicked", "wheelWidgetNavigated")
                "Measured" -> getTrackerInstance().trackEventWithParam("measuredClicked", "wheelWidgetNavigated")
                "Over and under voltage detection" -> getTrackerInstance().trackEvent("overAndUnderVoltageDetectionClicked")
                "Hysteresis band" -> getTrackerInstance().trackEventWithParam("hysteresisBandClicked", "numberWidgetNavigate")
                "Dry_run_protection" -> getTrackerInstance().trackEventWithParam("dryRunningProtectionClicked", "wheelWidgetNavigated")
                "Dry-run detection" -> getTrackerInstance().trackEvent("dryRunDetectionClicked")
                "Reset delay" -> getTrackerInstance().trackEventWithParam("resetDelayClicked", "numberWidgetNavigate")
                "Connectivity settings" -> getTrackerInstance().trackEvent("connectivitySettingsClicked")
                "Dry-running power limit" -> getTrackerInstance().trackEventWithParam("dryRunningPowerLimitClicked", "numberWidgetNavigate")
                "Firmware" -> getTrackerInstance().trackEvent("firmwareClicked")
                "Function if output" -> getTrackerInstance().trackEventWithParam("functionIfOutputClicked", "wheelWidgetNavigated")
                "Input 4 duration timer" -> getTrackerInstance().trackEventWithParam("input4DurationTimerClicked", "input4DurationTimerNavigate")
                "Duration timer mode" -> getTrackerInstance().trackEventWithParam("durationTimerModeClicked", "wheelWidgetNavigated")
                "Warning 77 relay settings" -> getTrackerInstance().trackEvent("warning77RelaySettings")
                "Unpair MIXIT" -> getTrackerInstance().trackEvent("unpairMIXITClicked")
                "Lock" -> getTrackerInstance().trackEvent("lockClicked")
                "Mode" -> getTrackerInstance().trackEventWithParam("modeClicked", "wheelWidgetNavigated")
                "Limit" -> getTrackerInstance().trackEventWithParam("limitClicked", "numberWidgetNavigate")
                "Input 3 duration timer" -> getTrackerInstance().trackEventWithParam("input3DurationTimerClicked", "input3DurationTimerNavigate")
                "MIXIT name" -> getTrackerInstance().trackEvent("mixitNameClicked")
                "Input 3 activation delay" -> getTrackerInstance().trackEventWithParam("input3ActivationDelayClicked", "numberWidgetNavigate")
                "Input 2 duration timer" -> getTrackerInstance().trackEventWithParam("inputTwoDurationTimerClicked", "wheelWidgetNavigated")
                "GENIbus" -> getTrackerInstance().trackEvent("geniBusClicked")
                "Setpoint influence 2" -> getTrackerInstance().trackEventWithParam("setpointInfluence2Clicked", "numberWidgetNavigate")
                "Notification" -> getTrackerInstance().trackEventWithParam("notificationClicked", "notificationWidgetNavigate")
                "Detection delay" -> getTrackerInstance().trackEventWithParam("detectionDelayClicked", "numberWidgetNavigate")
                "Duration time" -> getTrackerInstance().trackEventWithParam("durationTimeClicked", "numberWidgetNavigate")
                "Input 1 duration timer" -> getTrackerInstance().trackEventWithParam("inputOneDurationTimerClicked", "wheelWidgetNavigated")
                "Signal relay 2 activated during" -> getTrackerInstance().trackEvent("signalRelay2ActivatedClicked")
                "Number of points in influence table " -> getTrackerInstance().trackEventWithParam("numberOfPointsInInfluenceTableClicked", "numberWidgetNavigate")
                "Function if input" -> getTrackerInstance().trackEventWithParam("functionIfInputClicked", "wheelWidgetNavigated")
                "Function" -> getTrackerInstance().trackEventWithParam("functionClicked", "wheelWidgetNavigated")
                "service_assisted_config_title" -> getTrackerInstance().trackEvent("serviceClicked")
                "coilPreAndFrostProtectionShown" -> getTrackerInstance().trackEvent("coilPreheatAndFrostProtectionClicked")
                "Input 2 function" -> getTrackerInstance().trackEventWithParam("inputTwoFunctionClicked", "wheelWidgetNavigated")
                "Action" -> getTrackerInstance().trackEventWithParam("actionClicked", "actionWidgetNavigate")
                "Internal sensor fault" -> getTrackerInstance().trackEvent("internalSensorFaultClicked")
                "Input 1 function" -> getTrackerInstance().trackEventWithParam("inputOneFunctionClicked", "wheelWidgetNavigated")
                "Predefined setpoint 1" -> getTrackerInstance().trackEventWithParam("predefinedSetpoint1Clicked", "numberWidgetNavigate")
                "Predefined setpoint 2" -> getTrackerInstance().trackEventWithParam("predefinedSetpoint2Clicked", "numberWidgetNavigate")
                "Predefined setpoint 3" -> getTrackerInstance().trackEventWithParam("predefinedSetpoint3Clicked", "numberWidgetNavigate")
                "Predefined setpoint 4" -> getTrackerInstance().trackEventWithParam("predefinedSetpoint4Clicked", "numberWidgetNavigate")
                "Predefined setpoint 5" -> getTrackerInstance().trackEventWithParam("predefinedSetpoint5Clicked", "numberWidgetNavigate")
                "Predefined setpoint 6" -> getTrackerInstance().trackEventWithParam("predefinedSetpoint6Clicked", "numberWidgetNavigate")
                "Predefined setpoint 7" -> getTrackerInstance().trackEventWithParam("predefinedSetpoint7Clicked", "numberWidgetNavigate")
                "External input value 1" -> getTrackerInstance().trackEventWithParam("externalInputValue1Clicked", "numberWidgetNavigate")
                "External input value 2" -> getTrackerInstance().trackEventWithParam("externalInputValue2Clicked", "numberWidgetNavigate")
                else -> return widgetName
            }
            return widgetName
        }

        /**
         * This method mixes both kinds of call. Most titles send a page; for example, "Pump 1"
         * sends trackPage("pump1Shown"). Some titles send an event, and "Release Notes" and "eula"
         * use trackEventsAndParam with "document" as the second argument. "time" goes through
         * trackPage even though its key ends in "Clicked".
         */
        @JvmStatic
        fun adobeTrackListItemSettingClickEvent(widgetName: String): String {
            // Two keys start with a space, " Other settings" and " Eco functions". No trim is
            // done, so a title without that leading space is not matched. Some inputs share an
            // outcome: "detectionTimeShown" and "overAndUnderVoltageDetectionTimeShown" both send
            // ("detectionTimeClicked", "numberWidgetNavigate"). "dryRunDetectionThresholdShown"
            // and "detectionThresholdsShown" send the same event name with different second
            // arguments.
            when (widgetName) {
                "Internal temperature sensor" -> getTrackerInstance().trackEvent("internalTemperatureSensorClicked")
                "Warm weather shutdown" -> getTrackerInstance().trackPage("warmWeatherShutdownShown")
                " Other settings" -> getTrackerInstance().trackPage("otherSettingsShown")
                " Eco functions" -> getTrackerInstance().trackPage("ecoFunctionsShown")
                "Pump 1" -> getTrackerInstance().trackPage("pump1Shown")
                "Pump 2" -> getTrackerInstance().trackPage("pump2Shown")
                "coil_preheat_and_frost_protection" -> getTrackerInstance().trackPage("coilPreAndFrostProtectionShown")
                "Release Notes" -> getTrackerInstance().trackEventsAndParam("releaseNotesClicked", "document")
                "Adjust heat curve" -> getTrackerInstance().trackEvent("adjustHeatCurveClicked")
                "Control pump 1" -> getTrackerInstance().trackPage("ControlPump1Shown")
                "Alarm/warning settings" -> getTrackerInstance().trackPage("alarmWarningSettingsShown")
                "Temperature controller" -> getTrackerInstance().trackEvent("temperatureControllerClicked")
                "Outdoor temperature threshold" -> getTrackerInstance().trackEvent("outdoorTemperatureThresholdClicked")
                "updateWithGoRemote" -> getTrackerInstance().trackEvent("updateWithGoRemoteClicked")
                "Coil preheat temperature" -> getTrackerInstance().trackEvent("coilPreheatSwitchAndTemperatureClicked")
                "External temperature sensor" -> getTrackerInstance().trackEvent("externalTemperatureSensorClicked")
                "Cloud_connection_settings" -> getTrackerInstance().trackEvent("cloudConnectionSettingsClicked")
                "High water stop delay level" -> getTrackerInstance().trackPage("After-rundelay,highlevelShown")
                "Sensor type" -> getTrackerInstance().trackPage("SensortypeShown")
                "Auto alarm reset" -> getTrackerInstance().trackPage("automaticAlarmResetShown")
                "LC 231 IO terminals" -> getTrackerInstance().trackPage("LC231IOterminalsShown")
                "allowedNumberOfRestartShown" -> getTrackerInstance().trackEventWithParam("allowedNumberOfRestartClicked", "numberWidgetNavigate")
                "Signal detection time" -> getTrackerInstance().trackPage("signaldetectiontimeShown")
                "Valve status" -> getTrackerInstance().trackEvent("valveStatusClicked")
                "Application type" -> getTrackerInstance().trackPage("ApplicationtypeShown")
                "Thermal power limit" -> getTrackerInstance().trackEvent("thermalPowerLimitClicked")
                "Over and under voltage detection" -> getTrackerInstance().trackPage("overAndUnderVoltageDetectionShown")
                "Frost air temp. limit" -> getTrackerInstance().trackEvent("frostAirTempLimitClicked")
                "detectionTimeShown" -> getTrackerInstance().trackEventWithParam("detectionTimeClicked", "numberWidgetNavigate")
                "return_temp_limit" -> getTrackerInstance().trackEvent("returnTempLimitClicked")
                "Dry-run detection" -> getTrackerInstance().trackPage("dryRunDetectionShown")
                "Connectivity settings" -> {
                    // The braces only wrap this single call, so the branch behaves like the
                    // one-line branches around it.
                    getTrackerInstance().trackPage("connectivitySettingsShown")
                }
                "Firmware" -> getTrackerInstance().trackPage("firmwareShown")
                "dryRunDetectionThresholdShown" -> getTrackerInstance().trackEventWithParam("detectionThresholdClicked", "dryRunThresholdWidgetNavigate")
                "Eco schedule" -> getTrackerInstance().trackPage("echoScheduleShown")
                "Balancing limiters" -> getTrackerInstance().trackPage("balancingLimitersShown")
                "Supply flow limit" -> getTrackerInstance().trackEvent("supplyFlowLimitClicked")
                "Level Control" -> getTrackerInstance().trackPage("LevelControlShown")
                "eula" -> getTrackerInstance().trackEventsAndParam("endUserLicenseAgreementClicked", "document")
                "time" -> getTrackerInstance().trackPage("timeClicked")
                "Motor protection pump 1" -> getTrackerInstance().trackPage("MotorProtectionpump1Shown")
                "Fieldbus_connection_settings" -> getTrackerInstance().trackEvent("fieldConnectionSettingsClicked")
                "trenddata" -> getTrackerInstance().trackPage("trendDataShown")
                "stopDelayShown" -> getTrackerInstance().trackPage("stopDelayShown")
                "detectionThresholdsShown" -> getTrackerInstance().trackEventWithParam("detectionThresholdClicked", "voltageDetectionThresholdWidgetNavigate")
                "No Flow Detection" -> getTrackerInstance().trackPage("noFlowDetectionShown")
                "updateWithGoLink" -> getTrackerInstance().trackEvent("updateWithGoLinkClicked")
                "IP_settings" -> getTrackerInstance().trackEvent("IPSettingsClicked")
                "Pump status" -> getTrackerInstance().trackEvent("pumpStatusClicked")
                "Pump setpoint" -> getTrackerInstance().trackPage("pumpSetPointShown")
                "Average period" -> getTrackerInstance().trackEvent("averagePeriodClicked")
                "Dry running level" -> getTrackerInstance().trackPage("Dry-runninglevelShown")
                "Start level P2" -> getTrackerInstance().trackPage("StartlevelP2Shown")
                "Application settings" -> getTrackerInstance().trackPage("applicationSettingsShown")
                "energyMonitoringShown" -> getTrackerInstance().trackPage("energyMonitoringShown")
                "User settings reset" -> getTrackerInstance().trackPage("factoryResetShown")
                "overAndUnderVoltageDetectionTimeShown" -> getTrackerInstance().trackEventWithParam("detectionTimeClicked", "numberWidgetNavigate")
                "Setpoint" -> getTrackerInstance().trackPage("setpointShown")
                "Level sensor" -> getTrackerInstance().trackPage("Levelsensorshown")
                "Configurable input/output 1" -> getTrackerInstance().trackPage("summaryShown")
                "Mains Power connection" -> getTrackerInstance().trackPage("mainsPowerConnectionShown")
                "retryTimeShown" -> getTrackerInstance().trackEventWithParam("retryTimeClicked", "numberWidgetNavigate")
                "Application and hydraulics" -> getTrackerInstance().trackEvent("applicationandhydraulicsClicked")
                "Frost return temp. limit" -> getTrackerInstance().trackEvent("frostReturnTempLimitClicked")
                "Temperature sensor" -> getTrackerInstance().trackPage("temperatureSensorShown")
                "Stop delay time" -> getTrackerInstance().trackPage("stopdelaytimeShown")
                else -> return widgetName
            }
            // The result is the unchanged title whether a page, an event or nothing was sent.
            return widgetName
        }

        /**
         * This method covers eleven titles, and each sends a single ...Clicked event. Ten of them
         * also appear in adobeTrackListItemSettingClickEvent as page calls. "Energy monitoring"
         * does not, because that method matches the key "energyMonitoringShown" instead.
         */
        @JvmStatic
        fun adobeTrackOnListItemClickedEvent(widgetName: String): String {
            // Event keys pair with the page keys of adobeTrackListItemSettingClickEvent only by
            // convention. "Eco schedule" sends "echoScheduleClicked" here, next to the page
            // "echoScheduleShown" there. "Setpoint" sends "setpointClicked" here, while
            // adobeTrackClickEvent sends "setPointClicked" for the same title, with a different
            // case.
            when (widgetName) {
                "Warm weather shutdown" -> getTrackerInstance().trackEvent("warmWeatherShutdownClicked")
                " Other settings" -> getTrackerInstance().trackEvent("otherSettingsClicked")
                " Eco functions" -> getTrackerInstance().trackEvent("ecoFunctionsClicked")
                "coil_preheat_and_frost_protection" -> getTrackerInstance().trackEvent("coilPreAndFrostProtectionClicked")
                "Eco schedule" -> getTrackerInstance().trackEvent("echoScheduleClicked")
                "Balancing limiters" -> getTrackerInstance().trackEvent("balancingLimitersClicked")
                "No Flow Detection" -> getTrackerInstance().trackEvent("noFlowDetectionClicked")
                "Pump setpoint" -> getTrackerInstance().trackEvent("pumpSetPointClicked")
                "Application settings" -> getTrackerInstance().trackEvent("applicationSettingsClicked")
                "Energy monitoring" -> getTrackerInstance().trackEvent("energyMonitoringClicked")
                "Setpoint" -> getTrackerInstance().trackEvent("setpointClicked")
                else -> return widgetName
            }
            return widgetName
        }

        /* Tracks the trimmed page, with a `Shown` suffix when addShown is set,
        * then tracks the trimmed action as an event.
        * */
        fun adobePageAction(page: String, action: String, addShown: Boolean) {
            // The addShown flag alone decides the suffix, and nothing checks whether page already
            // ends in "Shown". The callers below therefore pass false for keys that already carry
            // the suffix. For example, ("coolingtempcontrol", ..., true) tracks the page
            // "coolingtempcontrolShown".
            if (addShown) {
                // The trim runs before the suffix is appended, so " abc " becomes "abcShown".
                // Inner spaces are kept.
                getTrackerInstance().trackPage(page.trim() + "Shown")
            } else {
                // With addShown false, the page is sent as given apart from removed leading and
                // trailing whitespace.
                getTrackerInstance().trackPage(page.trim())
            }
            // This runs whatever addShown was, so each call sends exactly two tracker calls, page
            // first and the trimmed event second. Each of the two fetches its own wrapper through
            // getTrackerInstance().
            getTrackerInstance().trackEvent(action.trim())
        }

        /**
         * Each match makes two tracker calls: the page key, with "Shown" appended unless the key
         * already ends in it, then the action event. "directBoilerFeedShown" and "selectInputShown" both
         * send "boilerClicked" and differ only by page.
         */
        @JvmStatic
        fun adobeTrackApplicationWizardEvent(widgetName: String): String {
            // Each branch passes its own matched key as the page argument, so the tracked page is
            // always the widget name, with "Shown" added only where the branch passes true. The
            // eight keys without the suffix pass true and the five ending in "Shown" pass false,
            // so no page ends in "Shown" twice.
            when (widgetName) {
                "coolingtempcontrol" -> {
                    // For example, "coolingtempcontrol" sends trackPage("coolingtempcontrolShown")
                    // and then trackEvent("coolingTempControlClicked"), and the method returns
                    // "coolingtempcontrol".
                    adobePageAction("coolingtempcontrol", "coolingTempControlClicked", true)
                }
                "advancedpressureboosting" -> {
                    adobePageAction("advancedpressureboosting", "advancedPressureBoostingClicked", true)
                }
                "advancedtemperaturecontrolShown" -> {
                    // Passing false keeps the page as "advancedtemperaturecontrolShown". With
                    // true, the page would become "advancedtemperaturecontrolShownShown".
                    adobePageAction("advancedtemperaturecontrolShown", "directTemperatureControlHeatingClicked", false)
                }
                "heatingtempcontrol" -> {
                    adobePageAction("heatingtempcontrol", "heatingTempControlClicked", true)
                }
                "advancedlevelControl" -> {
                    adobePageAction("advancedlevelControl", "advancedLevelControlClicked", true)
                }
                "washncleaning" -> {
                    adobePageAction("washncleaning", "washNCleaningClicked", true)
                }
                "advancedtemperaturecontrol" -> {
                    // "advancedtemperaturecontrol" and "advancedtemperaturecontrolShown" are
                    // separate keys. This one gets "Shown" appended, so both branches track the
                    // same page name, "advancedtemperaturecontrolShown", while sending different
                    // events.
                    adobePageAction("advancedtemperaturecontrol", "advancedTemperatureControlClicked", true)
                }
                "ApplicationWizard" -> {
                    adobePageAction("ApplicationWizard", "applicationWidgetClicked", true)
                }
                "coolingtower" -> {
                    adobePageAction("coolingtower", "coolingTowerClicked", true)
                }
                "directTemperatureControlHeatingShown" -> {
                    adobePageAction("directTemperatureControlHeatingShown", "advancedtemperaturecontrolClicked", false)
                }
                "directBoilerFeedShown" -> {
                    adobePageAction("directBoilerFeedShown", "boilerClicked", false)
                }
                "selectInputShown" -> {
                    adobePageAction("selectInputShown", "boilerClicked", false)
                }
                "directTemperatureControlCoolingShown" -> {
                    adobePageAction("directTemperatureControlCoolingShown", "directTemperatureControlCoolingClicked", false)
                }
                else -> return widgetName
            }
            // As in the other lookups, the name is returned unchanged. A wizard name not listed
            // above returns early, with neither a page nor an event sent.
            return widgetName
        }

        /**
         * This is the largest table, and it uses four kinds of call: trackPage, trackEvent,
         * trackEventWithParam and trackAdobeScreenState. Here trackAdobeScreenState takes two
         * strings, such as ("trendStartsClicked", "trendStartsGraphShown") for the trend_ keys or
         * ("retryTimeClicked", "numberWidgetNavigate") for number entries. Several titles also
         * appear in other methods with a different call: "Internal temperature sensor" sends a
         * page here but an event in adobeTrackListItemSettingClickEvent.
         */
        @JvmStatic
        fun adobeTrackClickEvent(widgetName: String): String {
            // Display titles and identifiers are matched in one table, so similar inputs stay
            // distinct. "Limit exceeded 2" sends trackEventWithParam("limit2ExceededClicked",
            // "limit2ExceededNavigate"), while "limitExceeded2" sends only
            // trackEvent("limit2ExceededClicked"). Arguments go to the tracker exactly as written,
            // trailing spaces included, as in "digitalInput/Output3Navigate ".
            when (widgetName) {
                "Internal temperature sensor" -> getTrackerInstance().trackPage("internalTemperatureSensorShown")
                "Limit exceeded 1" -> getTrackerInstance().trackEventWithParam("limit1ExceededClicked", "limit1ExceededNavigate")
                "Limit exceeded 2" -> getTrackerInstance().trackEventWithParam("limit2ExceededClicked", "limit2ExceededNavigate")
                "GENI bus address" -> getTrackerInstance().trackEvent("geniBusAddressClicked")
                "Geni View" -> getTrackerInstance().trackEventWithParam("geniViewClicked", "geniViewWidgetNavigate")

                "Number" -> getTrackerInstance().trackPage("numberShown")
                "Read Pump Profile" -> getTrackerInstance().trackEvent("storeSettingClicked")
                "Pt100/1000 input 1" -> getTrackerInstance().trackEventWithParam("pt100/1000Input1Clicked", "pt100/1000Input1Navigate")
                "Pt100/1000 input 2" -> getTrackerInstance().trackEventWithParam("pt100/1000Input2Clicked", "pt100/1000Input2Navigate")
                "Control pump 1" -> getTrackerInstance().trackEvent("controlPump1Clicked")
                "Control pump 2" -> getTrackerInstance().trackEvent("controlPump2Clicked")
                "Controller" -> getTrackerInstance().trackEvent("controllerClicked")
                "unitconfig" -> getTrackerInstance().trackEvent("unitConfigurationClicked")
                "twin_pump_mode" -> getTrackerInstance().trackPage("twinpumpModeShown")
                "Digital input 1" -> getTrackerInstance().trackEventWithParam("digitalInput1Clicked", "digitalInput1Navigate")
                "Digital input 2" -> getTrackerInstance().trackEventWithParam("digitalInput2Clicked", "digitalInput2Navigate")
                "External temperature sensor" -> getTrackerInstance().trackPage("externalTemperatureSensorShown")
                "recallSettingShown" -> getTrackerInstance().trackEvent("recallSettingsClicked")
                "assistedmultipumpsetup" -> getTrackerInstance().trackEvent("assistedMultipumpSetupClicked")
                "High water stop delay level" -> getTrackerInstance().trackEvent("highWaterStopDelayLevelClicked")
                "Sensor type" -> getTrackerInstance().trackEvent("sensorTypeClicked")
                "Myfiles" -> getTrackerInstance().trackEventWithParam("myFilesClicked", "myFilesWidgetNavigate")
                "LC 231 IO terminals" -> getTrackerInstance().trackEvent("lC231IOTerminalsClicked")
                "Buttons on pump" -> getTrackerInstance().trackEvent("buttonsOnProductClicked")
                "Application" -> getTrackerInstance().trackEventWithParam("applicationClicked", "applicationWidgetNavigate")
                "Signal detection time" -> getTrackerInstance().trackEvent("signalDetectionTimeClicked")
                "Fitted Module" -> getTrackerInstance().trackEvent("fittedModulesClicked")
                "Application type" -> getTrackerInstance().trackEvent("applicationTypeClicked")
                "No Flow Detection During Operation" -> getTrackerInstance().trackAdobeScreenState("noFlowDetectionDuringOperationClicked", "numberWidgetNavigate")
                "Standard_Configuration" -> getTrackerInstance().trackEventWithParam("standardConfigurationClicked", "standardConfigurationWidgetNavigate")
                "Pump pause time" -> getTrackerInstance().trackAdobeScreenState("pumpPauseTimeClicked", "pumpPauseTimeWidgetNavigate")
                "MinMaxFrequency" -> getTrackerInstance().trackEventWithParam("operatingRangeClicked", "numberWidgetNavigate")
                "Service" -> getTrackerInstance().trackEventWithParam("serviceClicked", "serviceWidgetNavigate")
                "AutoReset" -> getTrackerInstance().trackPage("autoResetShown")
                "Dry_run_protection" -> getTrackerInstance().trackEventWithParam("dryRunningProtectionClicked", "dryRunningProtectionNavigate")
                "trend_starts" -> getTrackerInstance().trackAdobeScreenState("trendStartsClicked", "trendStartsGraphShown")
                "assistedfaultadvice" -> getTrackerInstance().trackEvent("assistedFaultAdviceClicked")
                "Max_number_of_starts_per_hours" -> getTrackerInstance().trackEvent("maxNumberOfStartsHoursClicked")
                "Max number of restarts" -> getTrackerInstance().trackEvent("maxNumberOfRestartsClicked")
                "limitExceeded1" -> getTrackerInstance().trackEvent("limitExceeded1Clicked")
                "limitExceeded2" -> getTrackerInstance().trackEvent("limit2ExceededClicked")
                "external_input" -> getTrackerInstance().trackPage("externalInputShown")
                "Level Control" -> getTrackerInstance().trackEvent("levelControlClicked")
                "Undo" -> getTrackerInstance().trackEvent("undoClicked")
                "automaticAlarmReset" -> getTrackerInstance().trackEvent("automaticAlarmResetClicked")
                "Ramps" -> getTrackerInstance().trackEventWithParam("rampsClicked", "numberWidgetNavigate")
                "antiSeizing" -> getTrackerInstance().trackEvent("antiSeizingClicked")
                "iO242" -> getTrackerInstance().trackEvent("iO242Clicked")
                "Multi pump settings" -> getTrackerInstance().trackEvent("multiPumpSettingsClicked")
                "Motor protection pump 1" -> getTrackerInstance().trackEvent("motorProtectionPump1Clicked")
                "Motor protection pump 2" -> getTrackerInstance().trackEvent("motorProtectionPump2Clicked")
                "trend_runtime" -> getTrackerInstance().trackAdobeScreenState("trendRunTimeClicked", "trendRunTimeGraphShown")
                "Alarm limit" -> getTrackerInstance().trackAdobeScreenState("alarmLimitClicked", "alarmLimitWidgetNavigate")
                "Motor bearing monitoring" -> getTrackerInstance().trackEventWithParam("motorBearingMonitoringClicked", "wheelWidgetNavigated")
                "Standstill heating" -> getTrackerInstance().trackEventWithParam("standstillHeatingClicked", "wheelWidgetNavigated")
                "pump1Widget" -> getTrackerInstance().trackEvent("pump1Clicked")
                "stopDelayShown" -> getTrackerInstance().trackPage("stopDelayShown")
                "MaxRuntime" -> getTrackerInstance().trackPage("maxRuntimeShown")
                "No Flow Detection" -> getTrackerInstance().trackEvent("noFlowDetectionClicked")
                "Buzzer settings" -> getTrackerInstance().trackEvent("buzzerSettingsClicked")
                "Analog_input_1" -> getTrackerInstance().trackEvent("analogInput1Clicked")
                "Analog_input_2" -> getTrackerInstance().trackEvent("analogInput2Clicked")
                "Analog_input_3" -> getTrackerInstance().trackEvent("analogInput3Clicked")
                "systemName" -> getTrackerInstance().trackEvent("systemNameClicked")
                "Operating_Mode" -> getTrackerInstance().trackEvent("operatingModeClicked")
                "Retry time" -> getTrackerInstance().trackAdobeScreenState("retryTimeClicked", "numberWidgetNavigate")
                "External setpoint function" -> getTrackerInstance().trackEvent("extnalSetpointFunctionClicked")
                "Warning limit" -> getTrackerInstance().trackAdobeScreenState("warningLimitClicked", "warningLimitWidgetNavigate")
                "Dry running level" -> getTrackerInstance().trackEvent("dryRunningLevelClicked")
                "Security" -> getTrackerInstance().trackEvent("securityClicked")
                "Radio key" -> getTrackerInstance().trackEventWithParam("connectionCodeClicked", "connectionCodeWidgetNavigate")
                "Start level P1" -> getTrackerInstance().trackEvent("startLevelP1Clicked")
                "Start level P2" -> getTrackerInstance().trackEvent("startLevelP2Clicked")
                "trend_runtime_months" -> getTrackerInstance().trackAdobeScreenState("trendRunTimeMonthsClicked", "trendRunTimeMonthsGraphShown")
                "soldarel_guidance" -> getTrackerInstance().trackEventWithParam("soldarelGuidanceClicked", "soldarelGuidanceWidgetNavigate")
                "Automatic_test_run" -> getTrackerInstance().trackEvent("automaticTestRunClicked")
                "highLevelwidget" -> getTrackerInstance().trackEvent("highLevelClicked")
                "Allowed Number Of Restart" -> getTrackerInstance().trackAdobeScreenState("allowedNumberOfRestartClicked", "numberWidgetNavigate")
                "No Flow Timer Delay" -> getTrackerInstance().trackAdobeScreenState("noFlowTimeDelayClicked", "numberWidgetNavigate")
                "pump2Widget" -> getTrackerInstance().trackEvent("pump2Clicked")
                "Night duty" -> getTrackerInstance().trackPage("automaticNightSetbackShown")
                "unitsDisplay" -> getTrackerInstance().trackEvent("unitsDisplayClicked")
                "set_user_defined_speed" -> getTrackerInstance().trackEventWithParam("setUserDefinedSpeedClicked", "numberWidgetNavigate")
                "assistedpumpsetup" -> getTrackerInstance().trackPage("assistedPumpSetupShown")
                "Radio communication" -> getTrackerInstance().trackEventWithParam("numberClicked", "numberWidgetNavigate")
                "Alternation" -> getTrackerInstance().trackPage("alternationShown")
                "Write Profile to Pump" -> getTrackerInstance().trackPage("Write Profile to Pump")
                "Setpoint" -> getTrackerInstance().trackEvent("setPointClicked")
                "Level sensor" -> getTrackerInstance().trackEvent("levelSensorClicked")
                "Predefined setpoint" -> getTrackerInstance().trackEventWithParam("predefineSetPointClicked", "predefineSetPointNavigate")
                "user_configurable_logs" -> getTrackerInstance().trackEvent("userConfigurableLogsClicked")
                "stopLevel" -> getTrackerInstance().trackEvent("stopLevelClicked")
                "Digital in/output 3" -> getTrackerInstance().trackEventWithParam("digitalInputOutput3Clicked", "digitalInput/Output3Navigate ")
                "Digital in/output 4" -> getTrackerInstance().trackEventWithParam("digitalInputOutput4Clicked", "digitalInput/Output4Navigate ")
                "Pulse flow meter" -> getTrackerInstance().trackEventWithParam("pulseFlowmeterClicked", "pulseFlowMeterNavigate")
                "Mains Power connection" -> getTrackerInstance().trackEvent("mainsPowerConnectionClicked")
                "Configuration_number" -> getTrackerInstance().trackEventWithParam("configNumberClicked", "configNumberShWidgetNavigate")
                "Date and time" -> getTrackerInstance().trackEvent("dateAndTimeClicked")
                "maxNumberOfBlockedPumpRestartsWidget" -> getTrackerInstance().trackEvent("maxNumberOfBlockedPumpRestartsClicked")
                "CyclingAlarm" -> getTrackerInstance().trackPage("cyclingAlarmShown")
                "trend_starts_months" -> getTrackerInstance().trackAdobeScreenState("trendRuntimeMonthsClicked", "trendStartsMonthsGraphShown")
                "Log View" -> getTrackerInstance().trackEventWithParam("communicationLogClicked", "communicationLogShown")
                "Stop delay time" -> getTrackerInstance().trackPage("stopDelayClicked")
                "Signal relay 1" -> getTrackerInstance().trackEventWithParam("signalRelay1Clicked", "wheelWidgetNavigated")
                "Signal relay 2" -> getTrackerInstance().trackEventWithParam("signalRelay2Clicked", "wheelWidgetNavigated")
                else -> return widgetName
            }
            // Unmatched names take the else branch and return at once. Matched names return here
            // after their single call, so the result is always the argument.
            return widgetName
        }

        /**
         * Control mode labels follow the same contract as the widget lookups: an exact match sends
         * one trackEvent, and the input is returned unchanged. Only four labels are listed, so any
         * other mode, including a differently cased one, sends nothing.
         */
        @JvmStatic
        fun controlModeClickEvent(controlMode: String): String {
            when (controlMode) {
                "Control Mode" -> getTrackerInstance().trackEvent("controlModeClicked")
                "Flow dutypoint" -> getTrackerInstance().trackEvent("flowDutyClicked")
                "Head_setpoint" -> getTrackerInstance().trackEvent("headSetpointClicked")
                "Head dutypoint" -> getTrackerInstance().trackEvent("headDutyClicked")
                else -> return controlMode
            }
            return controlMode
        }
    }
}
