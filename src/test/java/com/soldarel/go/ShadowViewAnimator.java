package com.soldarel.go;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * In place of Robolectric's shadow of ViewAnimator (the home screen's flipper), which keeps a displayed child of its own
 * that removing a view does not move: the flipper then shows the wrong screen once a screen below the top one is
 * removed (a skipped screen). With this one, ViewAnimator's own code runs, as on the device.
 */
@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends ShadowViewGroup {
}
