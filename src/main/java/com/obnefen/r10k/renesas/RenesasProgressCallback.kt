/*
 * Callbacks that a self-programming client raises for start, progress, success, failure and
 * errors.
 */
package com.obnefen.r10k.renesas

interface RenesasProgressCallback {
    fun onSelfProgrammerStart(size: Int)
    fun onSelfProgrammerProgress(count: Int)
    fun firmwareUpgradeSuccess()
    fun firmwareUpgradeFailed(message: String)
    fun showError(error: String)
}
