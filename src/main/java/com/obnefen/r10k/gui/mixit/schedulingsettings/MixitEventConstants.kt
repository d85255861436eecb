/*
 * Holds the integer codes that tell adding an event apart from editing one.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings

object MixitEventConstants {

    val ADD_EVENT_ACTION = 1

    val EDIT_EVENT_ACTION = 2
}
