package com.obnefen.r10k;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Helpers for content URIs: sharing them with the apps that handle an intent, and turning a
 * picked document into a file the app can open by path.
 */
public class UriUtils {

	private static final String TAG = "UriUtils";

	private final Context context;
	private final Uri uri;

	public UriUtils(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	/**
	 * Grants read and write access to the URI to every app that can handle the intent, and adds
	 * the grant flags to the intent itself.
	 */
	public static void grantAllUriPermissions(Context context, Intent intent, Uri uri) {
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	/**
	 * A file URI gives its own path. Content is copied into the app's cache under its display
	 * name, and the copy's path is returned; null if the content cannot be read.
	 */
	public String getFilePath() {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		File target = new File(context.getCacheDir(), getDisplayName());
		try (InputStream in = context.getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(target)) {
			if (in == null) {
				return null;
			}
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException | SecurityException e) {
			Log.e(TAG, "Unable to copy " + uri, e);
			return null;
		}
		return target.getAbsolutePath();
	}

	private String getDisplayName() {
		String name = null;
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "Unable to query " + uri, e);
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		return new File(name == null ? "picked_file" : name).getName();
	}
}
