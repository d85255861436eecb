/*
 * Form callback: completion with the form, or onCancel with its type.
 */
package com.welrolix.convesationui.bold.ui

import com.garrilio.bold.boldchat.visitor.api.Form
import com.welrolix.sdkcore.utils.Completion

interface FormListener: Completion<Form?> {
    fun onCancel(formType: String?)
}
