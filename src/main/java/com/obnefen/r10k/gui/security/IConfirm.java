/*
 * Single-method listener that GOEnableDisableScreenWrapper hands to its PIN dialog.
 */
package com.obnefen.r10k.gui.security;

public interface IConfirm {

    public void onConfirm(String type);
}
