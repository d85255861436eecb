/*
 * Drives one step of the mixer ring animation. When the watched animation ends, it hides turnOff
 * at once, then after a 10 ms post shows turnOn fully, sets fadeOut to alpha 50 and starts
 * fadeAnimation on it. kill() stops both stages.
 */
package com.obnefen.r10k.gui;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obnefen.r10k.R10kAndroid16;

public class MixerAnimationListenerWaitAdaptor implements Animation.AnimationListener {
	private final ImageView turnOn;
	private final ImageView turnOff;
	private final ImageView fadeOut;
	/**
	 * Checked both at animation end and again inside the delayed runnable, because kill may arrive
	 * during the 10 ms wait.
	 */
	private boolean killed;

	private static final int MIN_ALPHA = 0;

	protected Animation fadeAnimation;

	public MixerAnimationListenerWaitAdaptor(ImageView turnOn, ImageView turnOff, ImageView fadeOut, Animation fadeAnimation) {
		this.turnOn = turnOn;
		this.turnOff = turnOff;
		this.fadeOut = fadeOut;
		this.fadeAnimation = fadeAnimation;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (killed) {
			return;
		}

		R10kAndroid16.setImageAlpha(turnOff, MIN_ALPHA);
		// Delay triggering
		Handler h = new Handler(Looper.myLooper());
		h.postDelayed(() -> {
			if (killed) {
				// Do nothing
				return;
			}
			R10kAndroid16.setImageAlpha(turnOn, 255);
			R10kAndroid16.setImageAlpha(fadeOut, 50);

			fadeOut.startAnimation(fadeAnimation);
		}, 10);
	}

	public void kill() {
		killed = true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
