package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The running mixer's icons: one fade hands over to the next, in either direction. */
@RunWith(RobolectricTestRunner.class)
public class MixerIconContainerTest {

    @Test
    public void counterClockwiseMixerGoesOnAfterTheFirstFade() {
        // frames come at their times on the clock, as on the device (not all at once, which an endless chain never ends)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout top = new FrameLayout(context);
        int[] ids = {R.id.cu362_mixer_icon_1, R.id.cu362_mixer_icon_2, R.id.cu362_mixer_icon_3, R.id.cu362_mixer_icon_4,
                R.id.cu362_mixer_icon_5, R.id.cu362_mixer_icon_6, R.id.cu362_mixer_icon_7, R.id.cu362_mixer_icon_8};
        for (int id : ids) {
            ImageView icon = new ImageView(context);
            icon.setId(id);
            top.addView(icon);
        }
        MixerIconContainer mixer = new MixerIconContainer();
        mixer.init(top);
        mixer.updateStartStop(MixerIconContainer.AlarmState.OK, true, false);

        // when the first fade (on icon 1) ends, the step hides icon 3 and starts the next fade on icon 2
        ImageView next = top.findViewById(ids[1]);
        for (int frame = 0; frame < 300 && next.getImageAlpha() != 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(50, next.getImageAlpha());
        assertEquals(0, ((ImageView) top.findViewById(ids[2])).getImageAlpha());
    }
}
