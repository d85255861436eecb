package com.obnefen.r10k;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obnefen.r10k.gui.AnimationListenerAdaptor;

/**
 * Static helpers that pair a view animation with a visibility change.
 */
public class R10kAnimationUtils {

  private R10kAnimationUtils() {
  }

  /**
   * Fades out a view using the Android default fade-out animation.
   * 
   * @param view the view to fade out
   */
  public static void fadeOutView(final View view) {
    R10kAnimationUtils.departToInvisible(view, android.R.anim.fade_out);
  }

  /**
   * Fades in a view using the Android default fade-in animation.
   * 
   * @param view the view to fade in
   */
  public static void fadeInView(final View view) {
    R10kAnimationUtils.arriveVisible(view, android.R.anim.fade_in);
  }

  /**
   * Apply the given animation to the given view. The view is made visible when the animation
   * starts.
   * 
   * @param view the view to show
   * @param animResource the animation to apply
   */
  public static void arriveVisible(final View view, final int animResource) {
    // A fresh Animation is loaded per call, so this listener cannot displace one set by an earlier
    // call.
    final Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResource);
    animation.setAnimationListener(new AnimationListenerAdaptor() {
      @Override
      public void onAnimationStart(Animation _animation) {
        // Set at the start, so the view is shown for the whole animation even if it began
        // INVISIBLE or GONE.
        view.setVisibility(View.VISIBLE);
      }
    });

    view.startAnimation(animation);
  }

  /**
   * Apply the given animation to the given view. The view is made invisible when the animation
   * finishes.
   * 
   * @param view the view to hide
   * @param animResource the animation to apply
   */
  public static void departToInvisible(final View view, final int animResource) {
    final Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResource);
    animation.setAnimationListener(new AnimationListenerAdaptor() {
      @Override
      public void onAnimationEnd(Animation _animation) {
        // INVISIBLE rather than GONE, so the view keeps its layout space after the animation.
        view.setVisibility(View.INVISIBLE);
      }
    });

    view.startAnimation(animation);
  }

}
