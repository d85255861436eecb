package com.soldarel.go;

import android.animation.ValueAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.ReflectionHelpers;

/**
 * In place of Robolectric's shadow of ValueAnimator, which runs an animation that repeats for ever only twice (its frames
 * would otherwise come without end while the looper idles). Where the Choreographer's frames are paced by the clock, as
 * AppDriver has them, such an animation (an animated vector drawable's) runs until it is stopped, as on the device.
 */
@Implements(ValueAnimator.class)
public class ShadowFramedValueAnimator extends ShadowValueAnimator {

    @RealObject
    private ValueAnimator animator;

    @Implementation
    @Override
    protected void setRepeatCount(int count) {
        super.setRepeatCount(count);
        if (count == ValueAnimator.INFINITE && ShadowChoreographer.isPaused()) {
            ReflectionHelpers.setField(animator, "mRepeatCount", count);
        }
    }

    @Resetter
    public static void reset() {
        ShadowValueAnimator.reset();
    }
}
