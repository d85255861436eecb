/*
 * Callback told whether a slider dialog closed with a positive result.
 */
package com.obnefen.r10k.gui;

public interface SliderCallback {
    void onDialogClosed(boolean positiveResult);
}
