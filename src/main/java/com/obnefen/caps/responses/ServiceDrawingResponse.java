/*
 * Builds a drawing response from an XML element whose closing name the caller passes in, keeping
 * extension and size as raw strings and the hotspots as a list of Hotspot objects. The text of a
 * data element is Base64-decoded and written to a view.dat file while parsing is still going on.
 * Constructing an instance therefore has a file side effect, and only the file's absolute path is
 * kept. Any field whose element never appears stays null.
 */
package com.obnefen.caps.responses;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.obnefen.caps.parser.Parser;
import com.obnefen.caps.parser.XmlPullParserLoop;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains exploded view drawings to display to the user.
 *
 */
public class ServiceDrawingResponse {

	private static final String TAG = "ServiceDrawingResponse";
	/**
	 * Holds the absolute path of the written view.dat, not the drawing bytes, and is null if no
	 * data element was parsed.
	 */
	private String dataFileName;
	private String extension;
	private String size;
	private List<Hotspot> hotspots;
	/**
	 * Set by writeDataToSD to the target folder, and only that method reads it.
	 */
	private File root;

	public ServiceDrawingResponse(XmlPullParser xpp, final String tag) throws XmlPullParserException, IOException {
		new XmlPullParserLoop(xpp, tag) {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				String name = xpp.getName();
				if(name.equals("data")) {					
					// Decoding and writing happen here, inside the parse, so an IOException from
					// storage ends the whole constructor.
					dataFileName = parseAndDecodeData(xpp.nextText());
				} else if (name.equals("extension")) {
					extension = xpp.nextText();
				} else if (name.equals("size")) {
					size = xpp.nextText();
				} else if (name.equals("hotspots")) {
					hotspots = parseHotSpots(xpp, "hotspots");
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();
	}

	/**
	 * Always writes to the same view.dat, so each call overwrites the previous drawing. In
	 * production the file goes to external storage, elsewhere to the app's private files dir. Both
	 * use the same Soldarel/R10000/exploded_view_data subpath.
	 */
	private String writeDataToSD(byte[] decodedData) throws IOException {
		OutputStream out = null;

		Context context = R10KApplication.getInstance();
		if(CloudUtils.IS_PROD) {
			String state = Environment.getExternalStorageState();
			// Only the production branch checks storage state; any state other than mounted stops
			// the write with an IOException that carries the state string.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				root = Environment.getExternalStorageDirectory();
				root = new File(root, "Soldarel");
				root = new File(root, "R10000");
				root = new File(root, "exploded_view_data");
			} else {
				throw new IOException("External storage is not mounted: " + state);
			}
		} else {
			root = context.getFilesDir();
			root = new File(root, "Soldarel");
			root = new File(root, "R10000");
			root = new File(root, "exploded_view_data");
		}

		// Create folders:
		root.mkdirs();

		// The returned path is built from this File; a failure to open it for writing is thrown.
		File logFile = new File(root, "view.dat");

		try {
			out = new FileOutputStream(logFile);
			out.write(decodedData);
			out.close();
			
		} catch (java.io.FileNotFoundException e) {
			Log.e(TAG, e.toString());
			throw e;
		} finally {
			// Runs when the write throws, so the file handle is still released before the
			// exception leaves the method.
			if(out != null) {
				out.close();
			}
		}

		return logFile.getAbsolutePath();
	}

	private String parseAndDecodeData(String nextText) throws IOException {
		// Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which
		// is not caught here, and in that case nothing is written.
		byte[] decodedData = Base64.decode(nextText, Base64.DEFAULT);
		return writeDataToSD(decodedData);
	}

	/**
	 * Creates one Hotspot per hotspot element up to the stopping tag, and returns an empty list,
	 * never null, when none appear.
	 */
	private List<Hotspot> parseHotSpots(XmlPullParser xpp, String stoppingTagName) throws XmlPullParserException, IOException {
		final List<Hotspot> hotspots = new ArrayList<Hotspot>();
		new XmlPullParserLoop(xpp, stoppingTagName) {
			@Override
			protected void parseLoop() throws XmlPullParserException, IOException {
				if(xpp.getName().equals("hotspot")) {
					Hotspot hotspot = new Hotspot(xpp);
					hotspots.add(hotspot);
				} else {
					Parser.unhandledTag(TAG, xpp);
				}
			}
		}.parse();

		return hotspots;
	}
	
	public String getDataFileName() {
		return dataFileName;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public List<Hotspot> getHotspots() {
		return hotspots;
	}
	
	public String getSize() {
		return size;
	}

}
