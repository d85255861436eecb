package com.welrolix.convesationui.structure.controller

import com.garrilio.bold.boldchat.core.FormData
import com.welrolix.convesationui.bold.ui.FormListener

/**
 * Presents the chat's forms (pre-chat, post-chat, unavailability) in place of the chat's own form
 * screen; the result goes to the listener.
 */
interface FormProvider {
    fun presentForm(formData: FormData, callback: FormListener)
}
