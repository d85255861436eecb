/*
 * Single-method callback that receives a boolean checked state.
 */
package com.obnefen.r10k.gui.initialsetup;

public interface IMotorProtection {

    public void onSetupValue(boolean isChecked);

}
