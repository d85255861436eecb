/*
 * Abstracts the font, localised strings, images and output file a PDF report needs, with Android
 * and desktop implementations.
 */
package com.obnefen.r10k.report.pdf;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;

public interface ResourceAccessor {
	
	public BaseFont getBaseFont();
	
	public java.io.File createFile(String fileName);
	
	public Image getImage(String url);
	public Image getFooterLogo(String postfix);
	public String getString(String key);
	
	public Image getReportInfoImage(String info);

}
