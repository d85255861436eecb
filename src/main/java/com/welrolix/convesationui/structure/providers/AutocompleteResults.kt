/*
 * Carries autocomplete suggestions together with the query they answer and an optional error.
 */
package com.welrolix.convesationui.structure.providers

import android.text.Spannable
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

class AutocompleteResults(val query: String, results: List<Spannable>, error: NRError? = null): DataStructure<List<Spannable>>(results, error)
