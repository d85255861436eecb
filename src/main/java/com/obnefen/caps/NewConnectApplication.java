package com.obnefen.caps;

import android.content.Context;
import android.util.Log;

import com.soldarel.go.R;

/**
 * Properties for the app currents. 
 *
 */
public enum NewConnectApplication {
	/**
	 * The string resource id serves as both getId and getStringId, so two constants sharing a
	 * resource would share an id.
	 */
	APP_PRODUCTLIST(R.string.caps_application_HEATING), 
	APP_PRODUCTNEARBY(R.string.caps_application_AIRCON),
	APP_DEMOMODE(R.string.caps_application_PRESBOOS);

	private static final String TAG = "NewConnectApplication";
	private final int id;

	/**
	 * @param id
	 *            Should be the stringId value.
	 */
	NewConnectApplication(final int id) {
		this.id = id;
	}

	/**
	 * Use as caps id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Get string id for selection in list views.
	 */
	public int getStringId() {
		return id;
	}

	/**
	 * Get a display string.
	 * 
	 * @param ctx
	 *            simple context that will determine the locale.
	 * @return application name.
	 */
	public String getDisplayString(final Context ctx) {
		return ctx.getString(getId());
	}

	/**
	 * The code of the app, e.g. "PRODUCTLIST", "DEMOMODE", etc.
	 */
	public String getAppCode() {
		switch (this) {
		case APP_PRODUCTLIST:
			return "PRODUCTLIST";
		case APP_PRODUCTNEARBY:
			return "PRODUCTNEARBY";
		case APP_DEMOMODE:
			return "DEMOMODE";
		// This is only reached by a constant without its own case. Such a constant falls back to
		// its name() and logs a warning.
		default:
			Log.w(TAG, "no official appCode was provided for: " + name()
					+ " you can't expected everything to work correctly!");
			return name();
		}
	}

	/**
	 * Returns getAppCode().
	 */
	@Override
	public String toString() {
		// toString gives the app code, not name(), so string concatenation shows the code.
		return getAppCode();
	}

	/**
	 * Is this app active?
	 * 
	 * @param cctx
	 *            caps context.
	 */
	public boolean isActivated(final CapsContext cctx) {
		return cctx.isApplicationActivated(this);
	}

	/**
	 * Does this app have the provided app code?
	 */
	public boolean hasAppCode(final String appCode) {
		// The comparison is case-sensitive, and a null argument gives false.
		return getAppCode().equals(appCode);
	}

}
