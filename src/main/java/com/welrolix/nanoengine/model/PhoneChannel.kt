package com.welrolix.nanoengine.model

/**
 * A channel that offers a call to [phoneNumber].
 */
class PhoneChannel : NRChannel() {

    var phoneNumber: String? = null

    override fun getChannelType(): Int {
        return Channels.PhoneNumber
    }
}
