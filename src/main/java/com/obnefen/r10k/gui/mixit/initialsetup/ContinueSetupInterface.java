/*
 * Single-method callback interface; implementers respond to a continue-setup click.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

public interface ContinueSetupInterface {
    void onContinueSetupClick();
}
