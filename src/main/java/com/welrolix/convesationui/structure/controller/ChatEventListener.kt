package com.welrolix.convesationui.structure.controller

import com.garrilio.core.StateEvent
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.ErrorListener
import com.welrolix.sdkcore.utils.NRError

/**
 * A simple listener interface used to listen to chat events.
 */
interface ChatEventListener : ErrorListener {

    /**
     * A URL link has been selected by user.
     * @param url
     */
    fun onUrlLinkSelected(url: String) {}

    /**
     * A phone number has been selected by user.
     * @param phoneNumber
     */
    fun onPhoneNumberSelected(phoneNumber: String): Unit {}

    /**
     * Forwards to the ErrorListener implementation. Like every other method here, it has a default
     * body, so implementers override only the events they need.
     */
    override fun onError(error: NRError): Unit = super.onError(error)

    /**
     * Called when engine requires upload file.
     */
    fun onUploadFileRequest() {}

    /**
     * Invoked when to provider state has been changed.
     * @param stateEvent
     */
    fun onChatStateChanged(stateEvent: StateEvent) {}

    /**
     * This method is not in use. in order to listen to account updates use AccountProvider.
     *
     * @param accountInfo
     */
    @Deprecated("This method is not in use. in order to listen to account updates use AccountProvider")
    @JvmDefault
    fun onAccountUpdate(accountInfo: AccountInfo) {}
}
