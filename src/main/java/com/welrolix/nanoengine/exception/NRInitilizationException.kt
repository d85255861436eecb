package com.welrolix.nanoengine.exception

/**
 * Thrown when the bot engine is used before it was initialized.
 */
class NRInitilizationException(message: String) : Exception(message)
