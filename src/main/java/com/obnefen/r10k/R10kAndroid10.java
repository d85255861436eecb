package com.obnefen.r10k;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;

/**
 * A wrapper class with methods that must only be called on API version 10 or higher.
 * It is safe to call more than one method in this class in a row.
 */
public class R10kAndroid10 {

  private R10kAndroid10() {
  }

  /**
   * Writes the preferences to memory at once and to disk in the background.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  public static void applyPreferences(SharedPreferences.Editor edit) {
    edit.apply();
  }

  /**
   * Holds the home screen in portrait, following the sensor, until a widget asks for another
   * orientation.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  public static void onCreate(Activity homeScreen) {
    homeScreen.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  }
}
