/*
 * Supplies a PDF report generator with its font, strings, images and output file from Android app
 * resources. Strings and the font are looked up by name within the given package. Footer and
 * report-info images come from a name-to-resource-id map, which callers fill through
 * setImageResource before asking for those images. Resource-backed images are decoded to a Bitmap
 * and re-encoded as PNG bytes for iText, while getImage loads from the path part of a URI.
 */
package com.obnefen.r10k.report.pdf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class AndroidResourceAccessor implements ResourceAccessor {

	/**
	 * Maps image names such as "footer_logo_<postfix>" or "report_title" to Android resource ids;
	 * only setImageResource fills it.
	 */
	private Map<String, Integer> imageResources = new HashMap<String, Integer>();
	private String packageName;
	private Resources res;

	public AndroidResourceAccessor(Resources res, String packageName) {
		this.packageName = packageName;
		this.res = res;
	}

	public Image getImage(String url) {
		try {
			String rawPath = URI.create(url).getRawPath();

			return com.lowagie.text.Image.getInstance(rawPath);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setImageResource(String name, int res_id) {
		imageResources.put(name, res_id);
	}

	public Image getFooterLogo(String postfix) {
		return getStaticImage(imageResources.get("footer_logo_" + postfix));
	}

	/**
	 * Decodes the resource into a Bitmap and recompresses it as PNG at quality 100, so iText
	 * receives PNG bytes whatever the resource's own encoding.
	 */
	private Image getStaticImage(int rValue) {
		Image png;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			Bitmap bitmap = BitmapFactory.decodeResource(res, rValue);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			png = com.lowagie.text.Image.getInstance(stream.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return png;
	}

	@Override
	public String getString(String key) {
		String result;
		
		try {
			// getIdentifier yields 0 when no string of that name exists, and getString(0) then
			// throws NotFoundException, so a missing key lands in the fallback below.
			result = res.getString(getStringResource(key));
		} catch (Resources.NotFoundException e) {
			Log.d("getString", "String resource with key: " + key + " not found", e);
			// A missing key comes back as "#key#", e.g. "histogram3d.q" becomes "#histogram3d.q#",
			// so the gap shows in the rendered PDF instead of stopping it.
			result = "#" + key + "#";
		}

		return result;
	}

	private int getStringResource(String name) {
		return res.getIdentifier(name, "string", packageName);
	}

	public BaseFont getBaseFont() {
		try {
			int roboto = res.getIdentifier("soldarel_the_sans_semi_light", "raw", packageName);
			InputStream inputStream = res.openRawResource(roboto);
			byte[] buffer;
			try {
				buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
			} finally {
				inputStream.close();
			}

			// The font is embedded from the loaded bytes with Identity-H encoding, so glyphs
			// outside a single-byte code page can be written.
			return BaseFont.createFont("soldarel_the_sans_semi_light.ttf", BaseFont.IDENTITY_H, true, false, buffer, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public File createFile(String fileName) {
		// fileName is not used: every report goes to the same Soldarel/R10000/report-tmp.pdf on
		// external storage and replaces the last one.
		File root = Environment.getExternalStorageDirectory();

		File path = new File(root, "Soldarel");
		File path2 = new File(path, "R10000");
		return new File(path2, "report-tmp.pdf");
	}

	@Override
	public Image getReportInfoImage(String info) {

		Image image = null;
		// An unknown info value falls through every branch and returns null.
		if (info.equals("title"))
			image = getStaticImage(imageResources.get("report_title"));
		else if (info.equals("date"))
			image = getStaticImage(imageResources.get("report_date"));
		else if (info.equals("author"))
			image = getStaticImage(imageResources.get("report_author"));
		else if (info.equals("number"))
			image = getStaticImage(imageResources.get("report_number"));
		return image;
	}

	private Image loadImage(InputStream is) {
		try {
			byte[] d = Util.toByteArray(is);
			return com.lowagie.text.Image.getInstance(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Image loadImageFromFile(String file) {
		try {
			return loadImage(new FileInputStream(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
