/*
 * Base for the UI providers: overrideFactory makes the adapter, baseConfig holds the provider's
 * own styling, and setConfigure adds a caller's styling on top.
 */
package com.welrolix.convesationui.structure.providers

abstract class UIProvider<Factory, Adapter, DataElement> {

    abstract var overrideFactory: Factory

    @Suppress("LeakingThis")
    protected var baseConfig: (Adapter) -> Adapter = { it }

    private var configure: (Adapter) -> Adapter = baseConfig

    open var customize: ((adapter: Adapter, data: DataElement?) -> Adapter)? = null

    open fun setConfigure(configure: (Adapter) -> Adapter) {
        this.configure = configure
    }

    open fun getConfigure(): (Adapter) -> Adapter {
        // Returns the adapter it was given; both lambdas act on it and their return values are
        // dropped.
        return {
            baseConfig(it)
            when {
                this.baseConfig == configure -> {}
                else -> configure(it)
            }
            it
        }
    }

    internal fun revertChanges(adapter: Adapter) {
        // Reapplies the configuration only when a customize lambda is set.
        customize ?: return
        this.getConfigure().invoke(adapter)
    }
}
