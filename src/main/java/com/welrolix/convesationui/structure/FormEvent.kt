/*
 * An event named "data" that carries FormData and the FormListener to call back. The formData
 * property gets the payload back by casting.
 */
package com.welrolix.convesationui.structure

import com.garrilio.bold.boldchat.core.FormData
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.sdkcore.utils.Event

@Suppress("PrivatePropertyName")
class FormEvent(formData: FormData, val callback: FormListener) :
    Event("data", formData) {

    val formData: FormData
        get() = data as FormData
}
