/*
 * String keys passed as the screen and button arguments of guidance tracking calls, for example
 * EDIT_SETPOINT_SCREEN with EDIT_BUTTON when the setpoint edit button is pressed.
 */
package com.obnefen.r10k.gui.guidance

object GuidanceTrackerConstants {

    // ONTOLOGY NAMES
    const val GO_GUIDANCE = "goGuidance"
    const val DASHBOARD_SCREEN = "_dashboard_screen"
    const val ASSIST_MENU_SCREEN = "_assistMenu_screen"
    const val ASSIST_MENU_GUIDANCE_BUTTON = "_assistMenuGuidance_button"
    const val CONFIGURATION_ERROR_POPUP = "_configurationError_popup"

    // STEP SCREEN
    const val CLOSE_BUTTON = "_close_button"
    const val HELP_POPUP_BUTTON = "_helpPopup_button"

    // SETPOINT_SCREEN
    const val SETPOINT_SCREEN = "_setpoint_screen"
    const val EDIT_SETPOINT_SCREEN = "_editSetpoint_screen"
    const val EDIT_BUTTON = "_edit_button"
}
