package com.welrolix.convesationui.structure.controller

import androidx.fragment.app.Fragment

import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

/**
 * A response structure of a call for fetching the conversation [Fragment].
 *
 * @param fragment the conversation [Fragment] substructure.
 * @param error the error that occurred if any, and, a null value in case of success.
 */
class ChatLoadResponse(fragment: Fragment?, error: NRError? = null): DataStructure<Fragment>(fragment, error) {
    /**
     * Exposes the inherited data under the fragment name. It may be null, so check error before
     * using it.
     */
    val fragment: Fragment? get() = data
}
