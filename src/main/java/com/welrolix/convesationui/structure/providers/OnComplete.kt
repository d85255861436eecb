package com.welrolix.convesationui.structure.providers

/**
 * Receives a result.
 */
typealias OnComplete<T> = (T) -> Unit
