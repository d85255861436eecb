/*
 * Gathers diagnostics for a feedback email and hands them to a mail app as attachments.
 * onPreExecute fixes three file targets in the picture temp directory and deletes any left from
 * before. doInBackground writes the current device state as JSON and fetches the full log text.
 * onPostExecute captures the root view as a PNG, writes the log, attaches whichever of the three
 * files exist through a FileProvider, and starts an ACTION_SEND_MULTIPLE intent with a prefilled
 * text body. The filePaths list built in the first step is the one the last step checks, so all
 * three steps must use the same file names.
 */
package com.obnefen.r10k.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.soldarel.go.R;
import com.obnefen.feedback.DeviceModel;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.StreamUtils;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggerEmailTask extends AsyncTask<Void,Void,StringBuilder> {
	private static final String TAG = "LoggerEmailTask";

	private static final String LOG_FILE_NAME = "log.txt";
	private static final String SCREENSHOT_FILE_NAME = "screen.png";
	private static final String SNAPSHOT_FILE_NAME = "device-state.gfpss";

	// Members given in constructor:
	private View v;
	private final Context context;
	private final FileManager fileManager;
	private final GuiContext gc;
	private final GeniDevice currentDevice;

	// Internal members:
	private final ArrayList<File> filePaths;

	public LoggerEmailTask(View v, GuiContext gc, GeniDevice currentDevice) {
		this.v = v;
		this.context = v.getContext();
		this.fileManager = new FileManager(context);
		this.gc = gc;
		this.currentDevice = currentDevice;

		this.filePaths = new ArrayList<File>();
	}

	@Override
	protected void onPreExecute() {
		// Stale copies are removed first so a file from an earlier report is not attached when
		// this run does not rewrite it, for example when currentDevice is null and no snapshot is
		// saved; a failed delete is only logged.
		File dir = fileManager.getPictureTempDir();
		filePaths.add(new File(dir, LOG_FILE_NAME));
		filePaths.add(new File(dir, SCREENSHOT_FILE_NAME));
		filePaths.add(new File(dir, SNAPSHOT_FILE_NAME));

		// Delete old tmp files.
		for (File f : filePaths) {
			if (f.exists()) {
				try {
					boolean isDelete = f.delete();
					Log.d(TAG, "isDelete :" + isDelete);
				} catch (Exception e) {
					Log.e(TAG, "Ignoring failure to delete file " + f, e);
				}
			}
		}

	}

	@Override
	protected StringBuilder doInBackground(Void... params) {
		// Write device state to disk
		saveSnapshot();

		// Get full log and return it
		return Log.getStringBuilderWithFullContent();
	}

	@Override
	protected void onPostExecute(StringBuilder logStringBuilder) {
		// Take screenshot and write log to file.

		takeScreenShot(v);

		// A null log leaves no log.txt, because the old one was deleted, so only the screenshot
		// and snapshot can be attached.
		if(logStringBuilder != null) {
			File dir = fileManager.getPictureTempDir();
			StreamUtils.writeTextToFile(new File(dir, LOG_FILE_NAME), logStringBuilder.toString());
		}

		// Make mail intent.
		Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
		i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
		i.setType("message/rfc822");

		// Check all files exists and attach.
		ArrayList<Uri> attachedUris = new ArrayList<Uri>();
		for (File fp : filePaths) {
			if (fp != null && fp.exists()) {
				// FileProvider.getUriForFile throws IllegalArgumentException when the authority is
				// not a configured provider or the file lies outside its shared paths; the
				// exists() check keeps unwritten files out of the list.
				Uri uriForFile = FileProvider.getUriForFile(gc.getContext(),"com.soldarel.go.GenericFileProvider",fp);
				attachedUris.add(uriForFile);
			}
		}
		// EXTRA_STREAM is set only when at least one file exists, so the mail still opens with
		// just the text body otherwise.
		if (!attachedUris.isEmpty()) {
			i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachedUris);
		}

		// Add user information
		StringBuilder userInfo = new StringBuilder();
		if(RemoteSettingsWidget.getPackageVersion(context) != null) {
			userInfo.append("App version: " + RemoteSettingsWidget.getPackageVersion(context) + "\n");
		}
		userInfo.append("Mobile device type: " + new DeviceModel().getDeviceName() + ", Android\n");

		// Connected hardware outside demo mode gets the bug-report template with the product name;
		// every other case gets the short feedback template.
		if (gc.isHardwareConnected() && !gc.isInDemoMode()) {
			if (!GuiWidget.getCurrentDeviceName(context,
					gc.getCurrentMeasurements()).equals("")) {

				userInfo.append("Connected product: "
						+ GuiWidget.getCurrentDeviceName(context,
								gc.getCurrentMeasurements()) + " " + "\n");
			} else {
				userInfo.append("No product connected\n");
			}
			userInfo.append("MI type : MI301" + "\n\n");
			userInfo.append("Title:" + "\n\n");
			userInfo.append("Description of issue/bug: " + "\n");
			userInfo.append("(Please describe how to reproduce)" + "\n\n");
		} else {
			userInfo.append("No MI connected" + "\n\n");
			userInfo.append("Feedback description:" + "\n\n");
		}
		i.putExtra(Intent.EXTRA_TEXT, userInfo.toString());

		// Open mail client
		try {
			gc.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "No email clients found... ignoring");
		}
	}

	/**
	 * The maker is left out when the model already starts with it, and the check is
	 * case-sensitive: maker "acme", model "X1" gives "Acme X1"; maker "acme", model "acme X1"
	 * gives "Acme X1"; maker "acme", model "Acme X1" gives "Acme Acme X1".
	 */
	public String getDeviceName() {
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns "" for null or empty input and changes only the first character, e.g. "x1" becomes
	 * "X1".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Skipped when currentDevice is null; on JSONException the error is logged and no snapshot
	 * file is written, so none is attached.
	 */
	private void saveSnapshot() {
		if(currentDevice != null) {
			try {
				JSONObject deviceStateAsJSON = GeniDeviceStateJSON.toJson(currentDevice.getDeviceState(), gc, "");

				File dir = fileManager.getPictureTempDir();
				StreamUtils.writeTextToFile(new File(dir, SNAPSHOT_FILE_NAME), deviceStateAsJSON.toString());
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
			}
		}
	}

	/**
	 * The root view's drawing cache gives a bitmap of the whole window; mkdirs makes sure the temp
	 * directory exists before writing, and because PNG is lossless the quality argument 90 does
	 * not change the image.
	 */
	private void takeScreenShot(View v) {
		// Take a screenshot of the full layout

		View rootView = v.getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bitmap = rootView.getDrawingCache();


		File dir = fileManager.getPictureTempDir();
		dir.mkdirs();
		FileOutputStream fout = null;
		File imageFile = new File(dir, SCREENSHOT_FILE_NAME);
		try {
			fout = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
		} catch (Exception e) {
			android.util.Log.e("Error", e.getMessage());

		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					android.util.Log.e("Error", e.getMessage());
				}
			}
		}
	}

}
