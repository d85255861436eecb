/*
 * Callback for a back-key press, with one method to implement.
 */
package com.obnefen.r10k.gui.mixit.license;

public interface OnKeyEvent {
    void OnBackKey();
}
