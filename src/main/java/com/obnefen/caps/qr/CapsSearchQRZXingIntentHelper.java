package com.obnefen.caps.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for creating and parsing intents for starting the zxing qrcode reader
 */
public class CapsSearchQRZXingIntentHelper {

	/**
	 * The request code used when starting the scan activity
	 */
	public static final int REQUEST_CODE = 49374;

	/**
	 * Package of the scanner app that the download dialog sends the user to in the store.
	 */
	private static final String QR_PACKAGE = "com.google.zxing.client.android";
	private static final String BSPLUS_PACKAGE = "com.srowen.bs.android";

	private static final String PRODUCT_INFORMATION_URL_PATTERN = "^.*net.vendor.example/qr/\\w/([^&/]+)$";
	private static final String WEB_CAPS_URL_PATTERN = "^https?://.*productnumber=([^&/]+)(&.*)?$";

	/**
	 * Scanner packages accepted as intent targets; the first one the package manager lists wins.
	 */
	protected static final Collection<String> TARGET_ALL_KNOWN = list(QR_PACKAGE, BSPLUS_PACKAGE, "com.srowen.bs.android.simple");

	/**
	 * Call this from an Activity when starting the zxing QR intent.<br>
	 * The result of this intent will give an IntentResult with the idstring.
	 * 
	 * @param gc
	 *            the context to start the activity from.<br>
	 *            important: This activity must implement onActivityResult with
	 *            presence of {@link #REQUEST_CODE}
	 */
	public static void getIdStringFromQRReader(GuiContext gc, Context appContext) {
		// Both the action and the DEFAULT category are needed, because the lookup uses
		// MATCH_DEFAULT_ONLY and only lists activities that declare DEFAULT.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.addCategory("android.intent.category.DEFAULT");

		// restrict the intent to a known scanner app; otherwise offer the download dialog
		String targetPackage = findTargetAppPackage(intent, gc);
		if (targetPackage == null) {
			showDownloadDialog(gc);
		} else {
			// Pinning the package stops a chooser or an unknown app from handling the scan.
			intent.setPackage(targetPackage);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			// Any failure to start, for example the app being removed after the lookup, falls back
			// to the download dialog.
			try {
				gc.startActivityForResult(intent, REQUEST_CODE);
			} catch (Exception e) {
				// if we encounter this action is not supported. Pop
				// up a download window
				showDownloadDialog(gc);
			}
		}
	}

	/**
	 * Parsing the result of any activity started using #getIdStringFromQRReader
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return an IntentResult with barcode data in #getContents
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {

		// if its the correct request code
		if (requestCode == REQUEST_CODE) {
			// Requests with a matching code but a non-OK result get an empty IntentResult, so only
			// foreign request codes yield null.
			if (resultCode == Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
				byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
				// Integer.MIN_VALUE marks a missing extra, so an absent orientation becomes null
				// rather than 0.
				int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
				Integer orientation = intentOrientation == Integer.MIN_VALUE ? null : intentOrientation;
				String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				return new IntentResult(contents, formatName, rawBytes, orientation, errorCorrectionLevel);
			}
			return new IntentResult();
		} else {
			return null;
		}
	}

	/**
	 * Extracts the contents found by the QR reader and parses it to extract the
	 * product idstring part. The urls this method can understand are either
	 * product information QR links ending in /qr/&lt;char&gt;/&lt;id&gt; or web
	 * CAPS links carrying a productnumber parameter.
	 * 
	 * @param result
	 *            an IntentResult from {@link #parseActivityResult(int, int, Intent)}
	 * @return the idstring coded into the URL
	 */
	public static String getIDStringFromActivityResult(IntentResult result) {
		if (result != null && result.getContents() != null) {

			// Patterns are anchored with ^ and $, so find() only succeeds when the whole contents
			// match, and matching ignores case. Product information links are tried before CAPS
			// links. For example ".../qr/i/96281498" yields "96281498".
			Pattern productInfoPattern = Pattern.compile(PRODUCT_INFORMATION_URL_PATTERN, Pattern.CASE_INSENSITIVE);
			Matcher hit = productInfoPattern.matcher(result.getContents());
			if (hit.find()) {
                return hit.group(1);
            }

			Pattern capsPattern = Pattern.compile(WEB_CAPS_URL_PATTERN, Pattern.CASE_INSENSITIVE);
			hit = capsPattern.matcher(result.getContents());
			if (hit.find()) {
                return hit.group(1);
            }
		}

		// Null result, null contents, or no matching pattern.
		return null;
	}

	/**
	 * Find the name of the first app that can recieve our intent. Recognized
	 * apps are some of zXing or the BS-plus app.
	 * 
	 * @param intent
	 *            the intent we want to deliver
	 * @param ctx
	 *            the context to startup from
	 * @return null or the name of a recognized package.
	 */
	private static String findTargetAppPackage(Intent intent, GuiContext ctx) {
		PackageManager pm = ctx.getPackageManager();
		// The first matching package in the package manager's order is returned, even if several
		// known scanners are installed.
		List<ResolveInfo> availableApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (availableApps != null) {
			for (ResolveInfo availableApp : availableApps) {
				String packageName = availableApp.activityInfo.packageName;

				if (TARGET_ALL_KNOWN.contains(packageName)) {
					return packageName;
				}
			}
		} else {
			Log.w("CapsSeachQRZXingIntent", "No known apps for intent");
		}
		return null;
	}

	private static void showDownloadDialog(final GuiContext gc) {
		R10kDialog dialog = gc.createDialog();
		dialog.setText(R.string.caps_qrreader_not_installed);
		dialog.setTitle(R.string.Warning);
		dialog.setYesButtonText(R.string.general_ok);
		dialog.setNoButtonText(R.string.general_cancel);
        // OK opens the store page for the zxing scanner only, and cancel just closes the dialog.
        dialog.setYesListener(() -> {
            Intent targetAppIntent = new Intent(Intent.ACTION_VIEW);
            targetAppIntent.setData(Uri.parse("market://details?id=" + QR_PACKAGE));
            gc.startActivity(targetAppIntent);
        });
		dialog.show();
	}

	/**
	 * Like Arrays.asList(T...) but produces an immutable Collection
	 * 
	 * @param values
	 *            initials
	 * @return an immutable collection of 'values' in varargs
	 */
	private static Collection<String> list(String... values) {
		// Lookups are linear scans, which is fine for the three entries in TARGET_ALL_KNOWN.
		return Collections.unmodifiableCollection(Arrays.asList(values));
	}

}
