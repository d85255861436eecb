/*
 * Builds a service report from wizard JSON data and the connected device's measurements, writes it
 * as a JSON file, and later renders it to PDF, with a second English copy and, for some device
 * families, a CSV. A constructor gathers reporter info, signature, photos and DCD values into one
 * JSON root, writes the JSON file and records the current locale; a null jsonRoot marks a failed
 * build. generateV2 or generateV2WithoutConnect must then be called to render the PDFs, switching
 * the stored locale preference to English for the second pass and back afterwards. The wizard
 * object sits inside the root, so changes made during rendering show in both.
 */
package com.obnefen.r10k.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.obnefen.cloud.CloudManager;
import com.obnefen.feedback.DeviceModel;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniCSVReport;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.r10k.report.pdf.ReportV2GeneratorPDF;
import com.obnefen.r10k.reportv3.MixitReportJson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R10kReportV2 {
	/**
	 * Last JSON text serialized by a constructor: in the Mixit branch it is the wizard data alone,
	 * otherwise the whole root.
	 */
	String text = null;
	private static final String TAG = "ReportGenerator";
	/**
	 * Root passed to the PDF renderer; set to null when a constructor's JSON build throws, which
	 * makes both generate methods return null. The render methods replace it with the English-pass
	 * root.
	 */
	private JSONObject jsonRoot;
	/**
	 * Name shared by the .json, .pdf and .csv outputs, built from the reporter's title, name and
	 * service report ID.
	 */
	private final String baseFilename;
	private final FileManager fm;
	private GuiContext guiContext;
	private final boolean isTemp;
	/**
	 * The caller's wizard object itself, which both constructors put under "Report" outside the
	 * Mixit case, so edits through either reference reach the other.
	 */
	private JSONObject wizGBJSONData;
	private final Context context;
	private ReportDataHolder mReportHolder;
	JSONArray image;
	/**
	 * Locale of the print
	 */
	public Locale active;
	/**
	 * Shared by all instances: the first render that switches to English clears it, and nothing in
	 * this class sets it back, so later renders in the same process skip the switch.
	 */
	public static boolean isGBLocale = true;
	/**
	 * Device state used for the GeniState entry and the CSV; only the first constructor sets it.
	 */
	GeniDeviceState devState;

	/**
	 * Builds the full report from live measurements as well as the wizard data.
	 */
	public R10kReportV2(final GuiContext gc, final Context context, final GeniDeviceState deviceState, final JSONObject wizardJSONData) {
		this.context = context;
		guiContext = gc;
		this.isTemp = false;
		devState = deviceState;
		wizGBJSONData = wizardJSONData;

		String name="",title="",id="";
		// Fields are read name, title, ID in that order, so if one is missing the catch leaves it
		// and every later one empty.
		try {
			name = wizardJSONData.getJSONObject("ReporterInfo").getString("Name");
			title= wizardJSONData.getJSONObject("ReporterInfo").getString("Title");
			id =wizardJSONData.getJSONObject("ReporterInfo").getString("ServiceReportID");


		} catch (JSONException e) {
			e.printStackTrace();
		}

		fm = gc.getFileManager();
		if (isTemp) {
			cleanTempDir(fm);
		}

		baseFilename = CloudManager.generateFileNameWithoutSpecialChar(title, name, id);

		jsonRoot = new JSONObject();
		// Getting signature object from ReportHolder class
		mReportHolder=ReportDataHolder.getInstance();
		JSONObject signJson= mReportHolder.getReportSignature();
		String[] imagesPath=mReportHolder.getReportImages();
        Log.d("R10kReportV2", " imagePath are "+imagesPath);
		// Photos is set only when paths exist; otherwise any Photos the caller supplied stays as
		// is.
		if(imagesPath!=null){
			image=ReportDataHolder.getPhotoJSONArray(imagesPath);
			Log.d("R10kReportV2", " image is "+image);
			try {
				wizardJSONData.put("Photos", image);
			} catch (JSONException e) {
				android.util.Log.e("Error", e.getMessage());
			}
		}
		// Add DCD values to the report
		LdmValue ldmValue = gc.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
		JSONObject tempObject;
		if (ldmValue instanceof GeniClass10ValueType190) {
			GeniClass10ValueType190 dcdClass = (GeniClass10ValueType190) ldmValue;
			JSONArray array = new JSONArray();
			for (int i = 0; i < 100; i++) {
				DCDValues values = dcdClass.getParsed(i);
				if (values != null) {
					tempObject = new JSONObject();
					try {
						tempObject.put("dcd_id", "DCD " + i);
						tempObject.put("values", values.toString());
						array.put(tempObject);
					} catch (JSONException e) {
						android.util.Log.e("Error", e.getMessage());
					}
				}
			}
			if (array.length() > 0) {
				try {
					wizardJSONData.put("DCD-values", array);
				} catch (JSONException e) {
					android.util.Log.e("Error", e.getMessage());
				}
			}
		}


		// dcd values end

		try {
			// Mixit devices get the wizard data alone as the JSON file, with Photos removed and
			// named from the holder's title, author and service ID rather than baseFilename;
			// jsonRoot stays an empty object.
			if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
				jsonRoot = new JSONObject();
				wizardJSONData.remove("Photos");
				new MixitReportJson().getReportJson(guiContext,context,devState,wizardJSONData);

				text= wizardJSONData.toString(0);
				String name1=CloudManager.generateFileNameWithoutSpecialChar(mReportHolder.getReportTitle(), mReportHolder.getReportAuthor(), mReportHolder.getReportServiceReportID());
        		writeJSONReport(fm,text,name1,isTemp);
				active = context.getResources().getConfiguration().locale;
			} else {
				wizardJSONData.put("Signature", signJson);
				DeviceModel model = new DeviceModel();
				// RO-Link devices skip product info, device state, DCD and histogram data, so
				// their root holds only Report and possibly PumpDetails.
				if (!LdmUtils.isROLink(gc.getCurrentMeasurements())) {
					model.addCurrentProductInformation(gc, context, wizardJSONData);
					jsonRoot.put("GeniState", GeniDeviceStateJSON.toJson(deviceState, gc, ""));
					// addDCDstate writes into the jsonRoot field, which here is the object built
					// above.
					addDCDstate(gc);
					R10kReportAddHistogramData addHistogram=new R10kReportAddHistogramData();
					addHistogram.addHistogram3dData(gc,jsonRoot);

					if(LdmUtils.isXConnect(gc.getCurrentMeasurements())){
						R10kReportAddGEP40HistogramData addGEP40Histogram=new R10kReportAddGEP40HistogramData();
						addGEP40Histogram.addHistogram3dData(gc,jsonRoot);
					}
				}
				// addReport returns the wizard object it was given, so Report is that same object,
				// not a copy.
				jsonRoot.put("Report", addReport(gc, context, wizardJSONData));
				addPumpDetails(gc);
				text = jsonRoot.toString(0);
				if(text!=null){
					// Written to the report directory as baseFilename.json; generatePDFReportV2
					// and generatePDFReportV2WithoutConnect later overwrite this same file.
					writeJSONReport(fm,text,baseFilename,isTemp);
					// The locale is captured only after the JSON is written; the generate methods
					// read it and get that far only when jsonRoot is non-null.
					active = context.getResources().getConfiguration().locale;
				}
			}

		} catch (JSONException e) {
			jsonRoot = null;
			Log.d(TAG, "failed to generate report", e);
		}
	}

	/**
	 * Builds the report from wizard data that already carries device parts, without reading
	 * measurements; devState is left null.
	 */
	public R10kReportV2(final GuiContext gc, final Context context, final JSONObject wizardJSONData) {
		this.context = context;
		guiContext = gc;
		this.isTemp = false;
		wizGBJSONData = wizardJSONData;

		String name = "", title = "", id = "";
		try {
			name = wizardJSONData.getJSONObject("ReporterInfo").getString("Name");
			title= wizardJSONData.getJSONObject("ReporterInfo").getString("Title");
			id =wizardJSONData.getJSONObject("ReporterInfo").getString("ServiceReportID");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		fm = gc.getFileManager();
		if (isTemp) {
			cleanTempDir(fm);
		}
		baseFilename = CloudManager.generateFileNameWithoutSpecialChar(title, name, id);

		Log.d("Report"," baseFilename "+baseFilename);

		jsonRoot = new JSONObject();
		//copy values from geni report parts
		try {
			// optJSONArray returns null when "DCD-values" is missing, so no key is added and the
			// GeniState copy still runs.
			jsonRoot.put("DCD-values",wizardJSONData.optJSONArray("DCD-values"));

			// GeniState is copied only when it is present and is an object.
			if(wizardJSONData.optJSONObject("GeniState")!= null){
				jsonRoot.put("GeniState", wizardJSONData.optJSONObject("GeniState"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}


		// Getting signature object from ReportHolder class
		mReportHolder=ReportDataHolder.getInstance();
		JSONObject signJson= mReportHolder.getReportSignature();
		String[] imagesPath=mReportHolder.getReportImages();

		if(imagesPath!=null){
			image=ReportDataHolder.getPhotoJSONArray(imagesPath);
			try {
				wizardJSONData.put("Photos", image);
			} catch (JSONException e) {
				Log.e("Error", e.getMessage());
			}
		}
		try {

			wizardJSONData.put("Signature", signJson);
			// The wizard object itself becomes Report, with no addReport pass.
			jsonRoot.put("Report", wizardJSONData);
			text = jsonRoot.toString(0);
			if(text!=null){
				writeJSONReport(fm,text,baseFilename,isTemp);
				active = context.getResources().getConfiguration().locale;
			}
            Log.d("Report", " wizardJSONData write ");


		} catch (JSONException e) {
			jsonRoot = null;
			Log.d("Report", " exception ");
			Log.d(TAG, "failed to generate report", e);
		}
	}

	/**
	 * Returns the PDF file name alone, without its directory, or null when the constructor failed.
	 */
	public String generateV2() {
		if (jsonRoot == null) {
			Log.d(TAG, "jsonRoot is null, not generating report");
			return null;
		}
		return generatePDFReportV2(fm, baseFilename, jsonRoot, context, isTemp, guiContext);
	}

	/**
	 * Renders root into the V2 report directory, rebuilds the root for English, rewrites the JSON
	 * file and renders it again into the GB directory, optionally writes a CSV, and restores the
	 * locale on every exit. Both PDFs get the same file name.
	 */
	private String generatePDFReportV2(final FileManager fm, String baseFilename, final JSONObject root, final Context context, final boolean isTemp, final GuiContext guiContext) {
		final String filename = baseFilename + ".pdf";
		final File file;
		JSONObject gbRoot;
		File tempDir;
		if (isTemp) {
			tempDir = fm.getReportTempDir();
		} else {
			tempDir = fm.getReportV2Dir();
		}
		tempDir.mkdirs();
		file = new File(tempDir, filename);

		ReportV2GeneratorPDF geniReport = new ReportV2GeneratorPDF();
		geniReport.generate(root, file.getAbsolutePath(), context, R10KPreferences.isReportGeniData());

		// Only the language part is kept, so the restores below write e.g. "de" rather than
		// "de_DE".
		String languageCode = active.getLanguage();
		// Switches only while the static flag is set, the language isn't en and the country isn't
		// US: de_DE switches, en_GB and es_US do not.
		if (isGBLocale && !languageCode.equals("en") && !active.getCountry().equals("US")) {
			isGBLocale = false;
			updateLocale(context.getResources(), guiContext, "en_US");
		}

		// The English pass reuses wizGBJSONData, which is also the "Report" object inside root. So
		// the English rebuild and the cleared Notes and Photos below also reach root, after its
		// PDF was rendered. The JSON file keeps Notes and Photos because it is serialized before
		// they are cleared.
		jsonRoot = new JSONObject();
		try {
			DeviceModel model = new DeviceModel();
			// Unlike the constructor, product info goes into the new root here. jsonRoot must
			// already be reassigned, since addDCDstate writes into the field.
			if (!LdmUtils.isROLink(guiContext.getCurrentMeasurements())) {
				model.addCurrentProductInformation(guiContext, context, jsonRoot);
				jsonRoot.put("GeniState", GeniDeviceStateJSON.toJson(devState, guiContext, ""));
				addDCDstate(guiContext);
			}
			jsonRoot.put("Report", addReport(guiContext, context, wizGBJSONData));
			String report = jsonRoot.toString(0);
			gbRoot = jsonRoot.getJSONObject("Report");
			gbRoot.put("Notes", "");
			gbRoot.put("Photos", new JSONArray());
			// Overwrites the constructor's JSON file at the same path.
			writeJSONReport(fm, report, baseFilename, isTemp);
		} catch (JSONException e) {
			// On failure the locale is restored and jsonRoot set to null, so the GB PDF falls back
			// to the original root.
			updateLocale(context.getResources(), guiContext, languageCode);
			jsonRoot = null;
			Log.d(TAG, "failed to generate report", e);
		}
		if (isTemp) {
			tempDir = fm.getReportTempDir();
		} else {
			tempDir = fm.getGBReportV2Dir();
		}
		tempDir.mkdirs();
		File gbFile = new File(tempDir, filename);

		try {
			// A RuntimeException only skips this PDF; the method still returns the name.
			new ReportV2GeneratorPDF().generate(jsonRoot != null ? jsonRoot : root, gbFile.getAbsolutePath(), context, R10KPreferences.isReportGeniData());
		} catch (RuntimeException e) {
			updateLocale(context.getResources(), guiContext, languageCode);
			Log.d("GuiContext", "generatePDFReport - No GB report generated", e);
		}
		// A CSV is written only for user level 1000 or above, a device isMagna accepts and the CSV
		// preference on; it uses the original root, and a CSV failure still returns the PDF name.
		if(R10KPreferences.getCurrentUserLevel() >= 1000 && isMagna()){
			if(R10KPreferences.isReportGeniCSVData()) {
				String CSVfilename = baseFilename + ".csv";
				File geniCSVReportfile = null;
				Log.d(TAG, "isTemp:::::::::::::::" + isTemp);
				if (isTemp) {
					tempDir = fm.getReportTempDir();
				} else {
					tempDir = fm.getCSVReportDir();
				}

				tempDir.mkdirs();
				Log.d(TAG, "getAbsolutePath:::::::::::::::" + tempDir.getAbsolutePath());

				geniCSVReportfile = new File(tempDir, CSVfilename);
				try {

					new GeniCSVReport(guiContext, geniCSVReportfile, root, devState);
					// Each return restores the locale itself, since it exits before the restore at
					// the end.
					updateLocale(context.getResources(), guiContext, languageCode);
					return filename;
				} catch (Exception e) {
					Log.d(TAG, "Exception :" + e.getMessage());
					updateLocale(context.getResources(), guiContext, languageCode);
					return filename;
				}
			}
		}
		updateLocale(context.getResources(), guiContext, languageCode);

		return filename;
	}

	/**
	 * Like generateV2, but also returns null when the GB PDF fails.
	 */
	public String generateV2WithoutConnect() {
		String pdfFilename = null;
		if (jsonRoot == null) {
			Log.d(TAG, "jsonRoot is null, not generating report");
			return null;
		}
		pdfFilename = generatePDFReportV2WithoutConnect(fm, baseFilename, jsonRoot, context, isTemp, guiContext);
        Log.d(TAG, "jsonRoot pdfFilename name "+pdfFilename);
		return pdfFilename;
	}

	/**
	 * The English pass rebuilds nothing: it wraps wizGBJSONData in a new root, clears only Notes
	 * and rewrites the JSON file. Both PDFs render the original root, which shares that Report
	 * object, so the GB PDF has empty Notes while the JSON file, serialized first, keeps them.
	 */
	private String generatePDFReportV2WithoutConnect(final FileManager fm, String baseFilename, final JSONObject root, final Context context, final boolean isTemp, final GuiContext guiContext) {
		final String filename = baseFilename + ".pdf";
		final File file;
		JSONObject gbRoot;
		Log.d("Report", "  filename "+filename);
		File tempDir;
		if (isTemp) {
			tempDir = fm.getReportTempDir();
		} else {
			tempDir = fm.getReportV2Dir();
		}
		tempDir.mkdirs();
		file = new File(tempDir, filename);
		Log.d("Report", "  generate start here ");
		ReportV2GeneratorPDF geniReport = new ReportV2GeneratorPDF();
		geniReport.generate(root, file.getAbsolutePath(), context, R10KPreferences.isReportGeniData());
		Log.d("Report", "  generate end here ");
		String languageCode = active.getLanguage();
		if (isGBLocale && !languageCode.equals("en") && !active.getCountry().equals("US")) {
			isGBLocale = false;
			updateLocale(context.getResources(), guiContext, "en_US");
		}
		jsonRoot = new JSONObject();
		try {
			jsonRoot.put("Report", wizGBJSONData);
			String report = jsonRoot.toString(0);
			Log.d("Report", "  generate text value  "+report);
			gbRoot = jsonRoot.getJSONObject("Report");
			gbRoot.put("Notes", "");
			writeJSONReport(fm, report, baseFilename, isTemp);
			Log.d("Report", "  writeJSONReport with out connect ");
		} catch (JSONException e) {
			jsonRoot = null;
			Log.d("Report", "  failed to generate report ");
			Log.d(TAG, "failed to generate report", e);
			updateLocale(context.getResources(), guiContext, languageCode);
		}
		if (isTemp) {
			tempDir = fm.getReportTempDir();
		} else {
			tempDir = fm.getGBReportV2Dir();
		}
		tempDir.mkdirs();
		File gbFile = new File(tempDir, filename);
		Log.d("Report", "  gbFile  "+gbFile);
		try {
			Log.d("Report", "  generate start  ");
			// Any Exception here restores the locale and returns null, though the first PDF was
			// already written.
			new ReportV2GeneratorPDF().generate(root, gbFile.getAbsolutePath(), context, R10KPreferences.isReportGeniData());
			Log.d("Report", "  generate end filename "+filename);
		} catch (Exception e) {
			Log.d("Report", "  generatePDFReport - No GB report generated ");
			Log.d("GuiContext", "generatePDFReport - No GB report generated", e);
			updateLocale(context.getResources(), guiContext, languageCode);
			return null;
		}
		updateLocale(context.getResources(), guiContext, languageCode);

		return filename;
	}

	/**
	 * Deletes each direct entry of the temp report directory; a null listing (missing directory or
	 * I/O error) does nothing, and a non-empty subdirectory fails to delete, which is only logged.
	 */
	private void cleanTempDir(final FileManager fm) {
		final File tempDir = fm.getReportTempDir();
		final String[] filenames = tempDir.list();
		if (filenames == null) {
			return;
		}
		File file;
		boolean deleted;
		for (int i = 0; i < filenames.length; i++) {
			file = new File(tempDir, filenames[i]);
			deleted = file.delete();
			Log.d(TAG, "file deleted " + deleted);
		}
	}

	/**
	 * Stores the code under userpref.locale, commits it, then calls the application's updateLocale
	 * with the resources; any exception is logged and swallowed, so rendering goes on in whatever
	 * locale is set.
	 */
	public void updateLocale(Resources resources, GuiContext guiContext, String languageCode) {
		try {
			Log.e(TAG, "updateLocale:" + languageCode);
			SharedPreferences.Editor editor = guiContext.getSharedPreferences().edit();
			editor.putString("userpref.locale", languageCode);
			R10KPreferences.commitPreference(editor);
			R10KApplication.updateLocale(resources);
		} catch (Exception e) {
			Log.e(TAG, "updateLocale ex:" + e.getMessage());
		}
	}

	public String generate(boolean b) {
		return null;
	}

	/**
	 * Unlike the constructor loop, probes slots 0 to 103 and keys each entry "id"; it writes into
	 * the current jsonRoot field and adds DCD-values only when some slot parsed.
	 */
	private void addDCDstate(final GuiContext guiContext) throws JSONException {
		final LdmValue ldmValue = guiContext.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
		DCDValues values;
		JSONObject tempObject;
		if (ldmValue instanceof GeniClass10ValueType190) {
			GeniClass10ValueType190 dcdClass = (GeniClass10ValueType190) ldmValue;
			JSONArray array = new JSONArray();
			for (int i = 0; i < 104; i++) {
				values = dcdClass.getParsed(i);
				if (values != null) {
					tempObject = new JSONObject();
					tempObject.put("id", "DCD " + i);
					tempObject.put("values", values.toString());
					array.put(tempObject);
				}
			}
			if (array.length() > 0) {
				jsonRoot.put("DCD-values", array);
			}
		}
	}

	/**
	 * Adds PumpDetails only for devices LdmUtils.isMagna1 accepts; otherwise the root has no such
	 * key.
	 */
	private void addPumpDetails(final GuiContext guiContext) throws JSONException {
		if(LdmUtils.isMagna1(guiContext
				.getCurrentMeasurements())){
			jsonRoot.put("PumpDetails","Magna1");
		}
	}

	/**
	 * The main-screen widget adds its parts to a Report, then the dynamic parts go into
	 * jsonReport, which is returned itself; with no widget it comes back unchanged.
	 */
	private JSONObject addReport(final GuiContext guiContext, final Context context, final JSONObject jsonReport) throws JSONException {
		Report reportParts = new Report(guiContext);
		final GuiWidget widget = guiContext.getPumpMainScreenWidget();
		if (widget != null) {
			widget.addToReport(reportParts, context, "");
			reportParts.addDynamicReportParts(guiContext, context, jsonReport);
		}
		return jsonReport;
	}

	/**
	 * Writes the text as UTF-8, replacing any earlier file of that name; the stream is closed even
	 * if the write fails, and any exception yields null.
	 */
	private File writeJSONReport(final FileManager fm, final String report, String baseFilename, final boolean isTemp) {
		final String filename = baseFilename + ".json";
		FileOutputStream fos = null;
		try {
			File tempDir;
			if (isTemp) {
				tempDir = fm.getReportTempDir();
			} else {
				tempDir = fm.getReportDir();
			}
			tempDir.mkdirs();
			File tmpFile = new File(tempDir, filename);

			fos = new FileOutputStream(tmpFile);
			try {
				fos.write(report.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
			return tmpFile;
		} catch (Exception e) {
			Log.e(TAG, "failed to write report " + e.getMessage(), e);
			return null;
		}
	}

	private boolean isMagna() {
		boolean IsMagnaFamily = false;
		GeniDevice geniDevice = ((GeniDevice) guiContext.getCurrentDevice());
		if (geniDevice != null) {
			// Only the low eight bits are kept, so each value compares in 0 to 255.
			int unit_family = (geniDevice.getUnit_familiy() & 0xff);
			int unit_type = (geniDevice.getUnit_type() & 0xff);
			// && binds tighter than ||: family 0x1 matches only with type 0xa, 0xb or 0x2, while
			// family 0x26 matches any type; e.g. family 0x1 with type 0x3 gives false.
			if ((unit_family == 0x1) && ((unit_type == 0xa) || (unit_type == 0xb) || (unit_type == 0x2) ) || (unit_family == 0x26)) {
				IsMagnaFamily = true;
			}
		}

		return IsMagnaFamily;
	}

}
