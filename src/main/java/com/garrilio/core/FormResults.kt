/*
 * Result whose data is the form type string, with an optional error.
 */
package com.garrilio.core

import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

class FormResults(formType: String, error: NRError? = null): DataStructure<String>(formType, error) {
    val formType: String
        get() = data as String
}
