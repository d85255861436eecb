package com.obnefen.r10k;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obnefen.r10k.gui.GuiContext;

/**
 * A wrapper class with methods that must only be called on API version 17 or higher.
 * It is safe to call more than one method in this class in a row.
 */
public class R10kAndroid17 {

	/**
	 * The annotation does not guard at runtime. Callers must check that the SDK level is at least
	 * 17.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean hasAnyCamera(GuiContext gc) {
		return gc.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

  private R10kAndroid17() {
  }

}
