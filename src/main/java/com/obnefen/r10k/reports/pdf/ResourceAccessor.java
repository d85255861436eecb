/*
 * Declares what the PDF generator may ask of its host platform: localized strings, scaled sizes, a
 * font, a context, a temp file and section images.
 */
package com.obnefen.r10k.reports.pdf;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public interface ResourceAccessor {

	public String getString(String key);

	public int sp2px(float size);

	public Typeface getFont();

	public Context getContext();

	/**
	 * Create temp file for report PDF
	 * @return File
	 */
	public File createFile(String localFile);

	/**
	 * Returns an image resource ID for a named report section.
	 */
	public int getReportImage(String location);

}
