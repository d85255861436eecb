package com.obnefen.r10k.gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing, so callers override only the callbacks they
 * need.
 */
public class AnimationListenerAdaptor implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Makes the given view INVISIBLE when the animation ends.
	 */
	public static class InvisibleOnAnimationEnd extends AnimationListenerAdaptor {
		private final View view;

		public InvisibleOnAnimationEnd(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			view.setVisibility(View.INVISIBLE);
		}
	}
}
