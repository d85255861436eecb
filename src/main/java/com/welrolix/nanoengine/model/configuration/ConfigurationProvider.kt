/*
 * Defines a named feature-enablement query with a fallback status; the two-argument form forwards
 * to the scoped one with no scope.
 */
package com.welrolix.nanoengine.model.configuration

import com.welrolix.sdkcore.model.StatementScope

interface ConfigurationProvider {

    fun isEnabled(name: String, defaultStatus: Boolean): Boolean =
        isEnabled(name, defaultStatus, null)

    fun isEnabled(name: String, defaultStatus: Boolean, scope: StatementScope? = null): Boolean

}
