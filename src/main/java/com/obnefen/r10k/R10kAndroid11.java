package com.obnefen.r10k;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * A wrapper class with methods that must only be called on API version 11 or higher.
 * It is safe to call more than one method in this class in a row.
 */
public class R10kAndroid11 {
  /**
   * No instances; all members are static.
   */
  private R10kAndroid11() {
  }
  
  /**
   * Disables hardware supported screen drawing to avoid layout bugs.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void disableHardwareAccelerationToAvoidBugs(final View rootLayout)
  {
    // Software layer for the whole view tree. The null paint keeps default drawing.
    rootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }
  
  /**
   * TargetApi only silences lint. Each caller must check that the SDK level is at least 11, or
   * these View calls fail on older devices.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setScaleX(View _view, float _scaleX)
  {
    _view.setScaleX(_scaleX);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setTranslateX(View _view, float _x)
  {
    _view.setTranslationX(_x);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setTranslateY(View _view, float _y)
  {
    _view.setTranslationY(_y);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setPivotX(View _view, float _pivotX)
  {
    _view.setPivotX(_pivotX);
  }
  
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setScaleY(View _view, float _scaleY)
  {
    _view.setScaleY(_scaleY);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static void setAlpha(View _view, float _alpha)
  {
    _view.setAlpha(_alpha);
  }
}
