/*
 * When the watched animation ends, dims the animated view to alpha 50 unless killed, then lets the
 * parent start the target animation after the configured delay.
 */
package com.obnefen.r10k.gui;

import android.view.animation.Animation;
import android.widget.ImageView;

import com.obnefen.r10k.R10kAndroid16;

public class AnimationListenerFadeOutAdaptor extends AnimationListenerFadeAdaptor {

	public AnimationListenerFadeOutAdaptor(ImageView view, Animation targetAnimation,
			long delayBeforeTargetAnimnation, float waitAlpha) {
		super(view, targetAnimation, delayBeforeTargetAnimnation);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (!killed) {
			R10kAndroid16.setImageAlpha(animationView, 50);
		}
		super.onAnimationEnd(animation);
	}

}
