/*
 * Holds string keys naming free-monitoring screens and entry points, plus a prefix string.
 * CLOUD_CONNECTION_SETTINGS_SCREEN is passed to FreeMonitoringSetup when the Ethernet check on
 * entry fails.
 */
package com.obnefen.r10k.gui.freemonitoring

object FreeMonitoringConstants {
    const val INITIAL_SETUP_SCREEN: String = "InitialSetupScreen"
    const val CLOUD_CONNECTION_SETTINGS_SCREEN: String = "CloudConnectionSettings"
    const val FROM_SETPOINT_NON_UPGRADE: String = "SetpointNonUpgrade"
    const val FROM_SETPOINT_UPGRADE: String = "SetpointUpgrade"
    const val FROM_OTHERSETTINGS_NON_UPGRADE: String = "OthersettingsNonUpgrade"
    const val FROM_OTHERSETTINGS_UPGRADE: String = "OthersettingsUpgrade"
    const val UPGRADE_SCREEN: String = "UpgradeScreen"
    const val FREEMONITORING_PREFIX = "FreeMonitoring_"
}
