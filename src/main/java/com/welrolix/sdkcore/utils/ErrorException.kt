package com.welrolix.sdkcore.utils

/**
 * Carries an [NRError] through code that throws.
 */
class ErrorException(val error: NRError) : Exception(error.toString())
