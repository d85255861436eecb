/*
 * Shows the bundled release notes full-screen. showAsRootWidget adds a WebView to the root layout
 * and loads into it, as HTML, the text that loadReleaseNotesFile reads from the classpath resource
 * /ReleaseNotes-gp.txt. Any failure while reading yields an empty page rather than an error.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obnefen.r10k.Log;

import java.io.InputStream;

public class ReleaseNotesWidget extends GuiWidget {
	public static final String TAG = "ReleaseNotesWidget";

	public ReleaseNotesWidget(GuiContext gc, String name, int widgetId) {
		super(gc, name, widgetId);
	}

	@Override
	public void showAsRootWidget(final ViewGroup rootLayout) {

		final Context context = rootLayout.getContext();

		// Create a web-view for the entire screen.
		WebView webView = new WebView(context);
		rootLayout.addView(webView);

		// Load the content from the release-notes file.
		String readMeText = loadReleaseNotesFile();
		// A null base URL leaves relative links in the notes with no base to resolve against.
		webView.loadDataWithBaseURL(null, readMeText, "text/html", "utf-8", null);
	}

	@Override
	public App getAppKind() {
		return App.GENERAL;
	}

	// Loads the release-notes resource into a string.
	private String loadReleaseNotesFile() {
		InputStream is = ReleaseNotesWidget.class
				.getResourceAsStream("/ReleaseNotes-gp.txt");
		// Reads at most 128000 bytes, and anything past that is dropped; a missing resource makes
		// read throw, and the catch turns that into an empty string.
		int bufSize = 128 * 1000;
		byte[] buf = new byte[bufSize];
		int on = 0;
		try {
			while (on < bufSize) {
				int n = is.read(buf, on, bufSize - on);
				if (n <= 0)
					break;
				on += n;
			}
			return new String(buf, 0, on, "UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "Could not load release-notes file!", e);
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.w(TAG, "Could not close release-notes file!", e);
				}
			}
		}
	}
}
