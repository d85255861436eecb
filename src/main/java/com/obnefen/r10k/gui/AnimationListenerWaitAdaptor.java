/*
 * Swaps two signals. When the watched animation ends, turnOff is dimmed to MIN_ALPHA; 607 ms
 * later, turnOn and fadeOut are made fully opaque and fadeAnimation is started on fadeOut. kill()
 * blocks both steps, including the delayed one if it has not run yet.
 */
package com.obnefen.r10k.gui;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obnefen.r10k.R10kAndroid16;

public class AnimationListenerWaitAdaptor implements Animation.AnimationListener {

	private final ImageView turnOn;
	private final ImageView turnOff;
	private final ImageView fadeOut;
	protected Animation fadeAnimation;
	private boolean killed;
	
	private static final int MIN_ALPHA=50;
	
	public AnimationListenerWaitAdaptor(ImageView turnOn, ImageView turnOff, ImageView fadeOut, Animation fadeAnimation) {
		this.turnOn = turnOn;
		this.turnOff = turnOff;
		this.fadeOut=fadeOut;
		this.fadeAnimation = fadeAnimation;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		if (!killed) {
			R10kAndroid16.setImageAlpha(turnOff, MIN_ALPHA);
			
			// Wait before turning on the new signal
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// This is checked again after the wait, so a kill() in those 607 ms still
					// stops the swap.
					if (!killed) {
						R10kAndroid16.setImageAlpha(turnOn, 255);
						R10kAndroid16.setImageAlpha(fadeOut, 255);
						fadeOut.startAnimation(fadeAnimation);
					}
				}
			}, 607);
		}
	}

	public void kill() {
		killed = true;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
