/*
 * Sets the contract every chat handler shares, from starting and posting to ending and tearing
 * down a chat, plus a listener hook and feature checks. Most methods default to doing nothing.
 * Both provide overloads return the id unchanged and ignore any format args.
 */
package com.welrolix.convesationui.structure.handlers

import com.garrilio.core.FileUploadInfo
import com.garrilio.core.UploadResult
import com.welrolix.convesationui.structure.CustomStringProvider
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.EventListener

interface ChatHandler: EventListener, CustomStringProvider {

    val scope: StatementScope
    val isActive: Boolean
    val isLiveChat: Boolean

    fun startChat(accountInfo: AccountInfo? = null) {}

    fun post(message: ChatStatement) {}

    fun endChat(forceClose: Boolean = false) {}

    /**
     * The completion callback is optional, and the default body never invokes it.
     */
    @JvmDefault
    fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult) -> Unit)? = null) {}

    fun setListener(listener: EventListener?) {}

    fun destruct() {}

    fun isEnabled(featureName: String): Boolean

    @JvmDefault
    override fun provide(id: String): String  = id

    @JvmDefault
    override fun provide(id: String, vararg formatArgs: String): String = id


}
