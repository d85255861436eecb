/*
 * Chains animations. When the watched animation starts, opaqueView is made fully opaque; when it
 * ends, targetAnimation is started on animationView, either at once or after a delay posted on the
 * current thread's looper. kill() sets a flag that blocks both the alpha change and any start not
 * yet done, which is how a chain is cut off. The single-view constructors use one view for both
 * roles.
 */
package com.obnefen.r10k.gui;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obnefen.r10k.R10kAndroid16;

public class AnimationListenerFadeAdaptor implements Animation.AnimationListener {

	protected ImageView opaqueView;
	protected ImageView animationView;
	protected Animation targetAnimation;
	protected boolean killed;
	/**
	 * Delay in milliseconds; zero or less starts the target animation at once.
	 */
	private long delayBeforeTargetAnimnation = 0;
	
	public AnimationListenerFadeAdaptor(ImageView alphaFullView, ImageView animationView, Animation targetAnimation) {
		this.animationView = animationView;
		this.opaqueView=alphaFullView;
		this.targetAnimation = targetAnimation;
		
	}
	
	public AnimationListenerFadeAdaptor(ImageView view, Animation targetAnimation) {
		this.animationView = view;
		this.opaqueView=view;
		this.targetAnimation = targetAnimation;
	}
	
	public AnimationListenerFadeAdaptor(ImageView view, Animation targetAnimation, long delayBeforeTargetAnimnation) {
		this.animationView = view;
		this.opaqueView=view;
		this.targetAnimation = targetAnimation;
		this.delayBeforeTargetAnimnation = delayBeforeTargetAnimnation;
	}
	
	public AnimationListenerFadeAdaptor(ImageView alphaFullView, ImageView animationView, Animation targetAnimation, long delayBeforeTargetAnimnation) {
		this.animationView = animationView;
		this.opaqueView=alphaFullView;
		this.targetAnimation = targetAnimation;
		this.delayBeforeTargetAnimnation = delayBeforeTargetAnimnation;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (delayBeforeTargetAnimnation >0) {
			// The flag is checked again when the delay runs out, so a kill() during the wait still
			// cancels the start.
			Handler handler = new Handler(Looper.myLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!killed) {
						delayedStart();
					}
				}
			}, delayBeforeTargetAnimnation);
		} else {
			if (!killed) {
				delayedStart();
			}
		}
	}

	/**
	 * Subclasses can override this to change what happens once the delay is over.
	 */
	protected void delayedStart() {
		animationView.startAnimation(targetAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (opaqueView!= null && !killed) {
			R10kAndroid16.setImageAlpha(opaqueView, 255);
		}
	}

	public void kill() {
		killed = true;
	}
}
