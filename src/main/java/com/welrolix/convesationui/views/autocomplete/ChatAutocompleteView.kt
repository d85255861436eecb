package com.welrolix.convesationui.views.autocomplete

import com.welrolix.sdkcore.utils.systemLineSeparator

/**
 * Falls back to "\n" when systemLineSeparator is null.
 */
internal fun String.endsWithNewLine(): Boolean = endsWith(systemLineSeparator ?: "\n")
