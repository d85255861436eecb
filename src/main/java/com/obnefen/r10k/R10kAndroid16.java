package com.obnefen.r10k;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

/**
 * A wrapper class with methods that must only be called on API version 16 or higher.
 * It is safe to call more than one method in this class in a row.
 */
public class R10kAndroid16 {

  private R10kAndroid16() {
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void setBackground(View view, Drawable background) {
    view.setBackground(background);
  }

  /**
   * Alpha from 0 (transparent) to 255 (opaque).
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void setImageAlpha(ImageView view, int alpha) {
    view.setImageAlpha(alpha);
  }
}
