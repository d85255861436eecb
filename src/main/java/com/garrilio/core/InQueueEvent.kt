package com.garrilio.core

import com.welrolix.sdkcore.model.StatementScope

class InQueueEvent(val position: Int, val enableCancel: Boolean, scope: StatementScope): StateEvent("in_queue", scope){

    /** The editable label of the event. */
    var positionBranded: String? = null
    /**
     * Both labels stay null until assigned after construction.
     */
    var cancelWaitBranded: String? = null
}
