/*
 * Callbacks through which guidance widgets report selections and analytics, show popups, snackbars
 * and exit prompts, and fetch drawables by media id.
 */
package com.obnefen.r10k.gui.guidance

import android.graphics.drawable.Drawable

interface GuidanceDelegate {
    fun onSelectOption()

    fun trackGuidanceAction(currentOntology: String, nextOntology: String, buttonOntology: String)

    fun showPopup(popupId: Int?)

    fun showSnackbar(snackbarId: Int?)

    fun showExitPopup()

    fun getDrawable(mediaId: Int): Drawable?

    fun getProjectDrawable(): Drawable?
}
