/*
 * Slider contract: it handles touches, moves by angle or to a target value, and reports each value
 * change with its angle.
 */
package com.obnefen.r10k.gui;

import android.view.View;

public interface SetpointSlider extends View.OnTouchListener {

    void move(int angle);

    void moveToTarget(double newTarget);

    public interface onValueChangedListener {
        public void onValueChanged(float value, int angleValue);
    }

}
