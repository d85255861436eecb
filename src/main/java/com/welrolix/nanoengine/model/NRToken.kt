package com.welrolix.nanoengine.model

/**
 * An encoded token of a bot answer, decoded in place.
 */
class NRToken {
    var token: String? = null
}
