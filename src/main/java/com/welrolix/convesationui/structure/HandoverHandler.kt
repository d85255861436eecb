/*
 * A base for chat UI handlers in the handover scope. It is always active, counts as live chat and
 * enables every feature, and subclasses supply the rest.
 */
package com.welrolix.convesationui.structure

import android.content.Context
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.sdkcore.model.StatementScope

abstract class HandoverHandler(context: Context): BaseChatUIHandler(context){

    override val isActive: Boolean = true

    override val scope: StatementScope = StatementScope.HandoverScope

    override fun isEnabled(featureName: String): Boolean {
        return true
    }

    override val isLiveChat: Boolean = true
}
