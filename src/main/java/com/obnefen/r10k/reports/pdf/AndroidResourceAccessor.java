/*
 * Android-backed accessor that gives the report generator strings, pixel sizes, a font, a temp
 * file and image IDs. Image IDs and the Context are pushed in by setter calls after construction,
 * so the caller must make those calls before generation uses getReportImage, getContext or
 * createFile.
 */
package com.obnefen.r10k.reports.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AndroidResourceAccessor implements ResourceAccessor {
	
	private Resources res;
	private String packageName;
	/**
	 * Maps fixed key names to drawable IDs, where a later put for the same name replaces the
	 * earlier ID.
	 */
	private Map<String, Integer> imageResources = new HashMap<String, Integer>();
	private Context mContext;

	public AndroidResourceAccessor(Resources res, String pkgName) {
		this.packageName = pkgName;
		this.res = res;
	}
	
	public void setImageResource(String name, int resID) {
		imageResources.put(name, resID);
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}


	@Override
	public String getString(String key) {
		try {
			// getIdentifier returns 0 for an unknown name, and getString(0) throws
			// NotFoundException.
			return res.getString(getStringResource(key));
		} catch(Resources.NotFoundException ex) {
			Log.d("getString", "String resource with key: " + key + " not found", ex);
			// A missing key comes back as a visible marker; for example, "title" yields "#title#".
			return "#"+key+"#";
		}
	}

	private int getStringResource(String nme) {
		return res.getIdentifier(nme, "string", packageName);
	}

	@Override
	public int sp2px(float sp) {
		// Adding 0.5 rounds to the nearest pixel; for example, 10 sp at a scaledDensity of 1.5
		// gives 15.5, which truncates to 15.
		return  (int) (sp * res.getDisplayMetrics().scaledDensity + 0.5f);
	}

	@Override
	public Typeface getFont() {
		return Typeface.createFromAsset(res.getAssets(), "soldarel_the_sansv2_semi_light.ttf");

	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public File createFile(String localFile)  {
		// The localFile argument is not used, so every call resolves to the same file under the
		// app's external files area.
		File folder = getContext().getExternalFilesDir("Soldarel/R10000/report-tmp.pdf");
		return new File(folder, "report-tmp.pdf");
	}

	@Override
	public int getReportImage(String location) {
		// Each known location maps to a registered key, and unboxing fails if that key was never
		// registered.
		if (location.equals("title")) {
			return imageResources.get("report_title");
		} else if (location.equals("date")) {
			return imageResources.get("report_date");
		} else if (location.equals("author")) {
			return imageResources.get("report_author");
		} else if (location.equals("number")) {
			return imageResources.get("report_number");
		} else if (location.equals("service")) {
			return imageResources.get("serviceid");
		} else if (location.equals("warranty")) {
			return imageResources.get("warranty");
		} else if (location.equals("lifecycle")) {
			return imageResources.get("lifecycle");
		} else if (location.equals("maintenance")) {
			return imageResources.get("maintenance");
		}
		// Unknown locations return 0 rather than a drawable ID.
		return 0;
	}
}
