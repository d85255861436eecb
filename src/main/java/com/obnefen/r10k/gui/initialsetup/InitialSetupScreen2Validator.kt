/*
 * Declares the check that a min/max pair is acceptable.
 */
package com.obnefen.r10k.gui.initialsetup

interface InitialSetupScreen2Validator {
    fun isValid(min: Float, max: Float): Boolean
}
