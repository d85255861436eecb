/*
 * Builds a service report for the connected device. The constructor gathers product information,
 * device state, DCD entries, histogram grids and the wizard's report sections into one JSON tree
 * and writes it to a .json file. generate() renders that tree to a PDF. It then rebuilds a second
 * tree, switching to en_US when the locale is neither English nor US, renders that tree to a PDF
 * in the GB directory, and may also write a CSV. The constructor must run first, because
 * generate() relies on jsonRoot and on the locale saved in active, while the static isGBLocale
 * flag guards the locale switch across instances.
 */
package com.obnefen.r10k.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;

import com.obnefen.cloud.CloudManager;
import com.obnefen.feedback.DeviceModel;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.exception.UnknownDeviceException;
import com.obnefen.r10k.geni.GeniCSVReport;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.r10k.ldm.geni.GeniMappingParser;
import com.obnefen.r10k.ldm.impl.LogicalMappingDeviceDescription;
import com.obnefen.r10k.ldm.impl.LogicalMappingParser;
import com.obnefen.r10k.ldm.impl.LogicalMappingParserCSV;
import com.obnefen.r10k.report.pdf.ReportGeneratorPDF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R10kReport
{
	private static final String TAG = "ReportGenerator";

	private final Context context;

	private final String baseFilename;

	/**
	 * Holds the first tree until generatePDFReport replaces it with the second; null means
	 * building a tree failed.
	 */
	private JSONObject jsonRoot;

	private final FileManager fm;

	private GuiContext guiContext;

	private final boolean isTemp; // When true, reports are written to the
									// temp report dir

	private JSONObject wizGBJSONData;

	/**
	 * This is static, so it stays cleared for all instances while the locale is switched to en_US
	 * for the GB report. It is set again once the saved locale has been restored.
	 */
	public static boolean isGBLocale = true;

	GeniDeviceState devState;

	/**
	 * Builds and saves the JSON tree at once; on any JSONException jsonRoot becomes null and
	 * active stays unset, so generate() then returns null.
	 */
	public R10kReport(GuiContext guiContext, Context context,
			GeniDeviceState state, JSONObject wizardJson)
	{
		this.context = context;
		this.guiContext = guiContext;
		this.isTemp = false;
		devState = state;
		wizGBJSONData = wizardJson;

		String titleName = "";
		String title = "";
		String serviceRID = "";
		try {
			// The GUI is disabled before the wizard fields are read; a missing ReporterInfo key
			// stops reading there, so that field and any later ones stay empty strings in the file
			// name.
			guiContext.setDisableEntireGui(true);
			titleName = wizardJson.getJSONObject("ReporterInfo").getString(
					"Name");
			title = wizardJson.getJSONObject("ReporterInfo").getString("Title");
			serviceRID = wizardJson.getJSONObject("ReporterInfo").getString(
					"ServiceReportID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.fm = guiContext.getFileManager();

		baseFilename = CloudManager.generateFileNameWithoutSpecialChar(title,
				titleName, serviceRID);

		this.jsonRoot = new JSONObject();

		try {
			new DeviceModel().addCurrentProductInformation(guiContext, context,
					jsonRoot);

			jsonRoot.put("GeniState",
					GeniDeviceStateJSON.toJson(devState, guiContext, "PDF"));
			// addDCDstate writes into the jsonRoot field itself rather than taking the tree as an
			// argument, so the field must be assigned first.
			addDCDstate(guiContext);

			new R10kReportAddHistogramData().addHistogram3dData(guiContext,
					jsonRoot);

			// The XConnect histograms use the same qht and qpt keys, so when present they replace
			// the grids just added.
			if (LdmUtils.isXConnect(guiContext.getCurrentMeasurements())) {
				new R10kReportAddGEP40HistogramData().addHistogram3dData(
						guiContext, jsonRoot);
			}

			// addReport passes the wizard object to the report sections and returns that same
			// object, which becomes the Report node.
			jsonRoot.put("Report", addReport(guiContext, context, wizardJson));

			writeJSONReport(fm, jsonRoot.toString(0), baseFilename, isTemp);

			// Saved only after every step above succeeded; generatePDFReport reads it to decide
			// whether to switch the locale.
			active = context.getResources().getConfiguration().locale; // Save
																		// the
																		// current
																		// Locale.

		} catch (JSONException e) {
			jsonRoot = null;
			Log.d(TAG, "failed to generate report", e);
		}
	}

	/**
	 * Collects the parsed DCD entries at indices 0 to 103 into a DCD-values array of id and values
	 * strings, such as id DCD 5; null entries are skipped, and the key is left out when none
	 * remain or the DCD value is not of type 190.
	 */
	private void addDCDstate(GuiContext gc) throws JSONException
	{
		LdmValue dcdVal = gc.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
		if (dcdVal instanceof GeniClass10ValueType190)
		{
			JSONArray dcdHolder = null;
			GeniClass10ValueType190 dcdValType190 = (GeniClass10ValueType190) dcdVal;
			dcdHolder = new JSONArray();

			for (int i = 0; i <= 103; i++)
			{
				DCDValues dcdValues = dcdValType190.getParsed(i);

				if (dcdValues != null)
				{
					JSONObject dcdJSONObject = new JSONObject();
					dcdJSONObject.put("id", "DCD " + i);
					dcdJSONObject.put("values", dcdValues.toString());
					dcdHolder.put(dcdJSONObject);
				}
			}
			if (dcdHolder.length() > 0)
			{
				jsonRoot.put("DCD-values", dcdHolder);
			}

		}
	}

	public Locale active;

	/**
	 * Returns only the PDF's file name, not its path, or null when the constructor failed or the
	 * first PDF could not be rendered.
	 */
	public String generate()
	{
		if (jsonRoot == null) {
			Log.d(TAG, "jsonRoot is null, not generating report");
			return null;
		}

		return generatePDFReport(fm, baseFilename, jsonRoot, context, isTemp,
				guiContext);
	}

	public String generate(boolean flushCache)
	{
		return null;
	}

	/**
	 * Deletes each entry directly under the temp report dir; a null list means the dir is missing
	 * or unreadable, and non-empty subdirectories are not descended into, so they stay.
	 */
	private void cleanTempDir(FileManager fm)
	{
		File reportTempDir = fm.getReportTempDir();
		String[] list = reportTempDir.list();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			boolean delete = new File(reportTempDir, list[i]).delete();
			Log.d(TAG, "file deleted " + delete);
		}
	}

	/**
	 * Registers the GCID parser, then parses the bundled classpath CSV for the connected unit's
	 * family, type and version; a missing resource throws UnknownDeviceException, and the parse
	 * time in milliseconds is logged.
	 */
	@SuppressWarnings("unused")
	private LogicalMappingDeviceDescription parseCSVMappingfile(
			GuiContext guiContext) throws IOException
	{

		LogicalMappingParser.registerMappingParser("GCID",
				new GeniMappingParser());

		String fileName = "/csv/AllLogicalMappings.csv";
		InputStream is = LogicalMappingParser.class
				.getResourceAsStream(fileName);

		if (is == null) {
			throw new UnknownDeviceException(
					String.format("Missing file %s", "AllLogicalMappings.csv"));
		}
		long currentMS = SystemClock.uptimeMillis();

		LogicalMappingParserCSV parserCSV = new LogicalMappingParserCSV();
		LogicalMappingDeviceDescription logicalMapping = parserCSV.parse(is,
				guiContext.getGeniDeviceState().getUnitFamily(), guiContext
						.getGeniDeviceState().getUnitType(), guiContext
						.getGeniDeviceState().getUnitVersion(), "/mobilitygrf");

		Log.d(TAG, "logicalMapping :: " + logicalMapping.toString());
		Log.d(TAG, "LogicalMappingParserCSV().parse took "
				+ (SystemClock.uptimeMillis() - currentMS));
		return logicalMapping;
	}

	/**
	 * Produces up to three files sharing baseFilename: the main PDF, the GB PDF and, optionally, a
	 * CSV; a RuntimeException on the main PDF returns null and skips the rest.
	 */
	private String generatePDFReport(FileManager fm, String baseFilename,
			JSONObject root, Context ctx, boolean isTemp,
			GuiContext guiContext)
	{

		String filename = baseFilename + ".pdf";

		// ================PDF GEN=================================
		File dir;
		if (isTemp) {
			dir = fm.getReportTempDir();
		}
		else {
			dir = fm.getReportDir();
		}

		dir.mkdirs();

		File file = new File(dir, filename);

		try {
			new ReportGeneratorPDF().generate(root, file.getAbsolutePath(),
					ctx, R10KPreferences.isReportGeniData());
		} catch (RuntimeException re) {
			Log.d("GuiContext", "No PDF generated", re);
			return null;
		}
		// PDF with GB parameters

		String language = active.getLanguage();
		String savedLocale = null;
		// Switches only when the language is not en and the country is not US, so de_DE switches
		// while en_GB and es_US do not; the flag is cleared so another report started during the
		// switch does not switch again.
		if (isGBLocale && !language.equals("en")
				&& !active.getCountry().equals("US")) {
			isGBLocale = false; // to avoid recursion of changing the locale

			// The locale to restore comes from the stored preference, falling back to the saved
			// active locale.
			savedLocale = guiContext.getSharedPreferences().getString(
					"userpref.locale", active.toString());
			updateLocale(ctx.getResources(), guiContext, "en_US");
		}

		// The second tree omits product information and histograms and serialises the state with
		// an empty format instead of PDF; its JSON is written under the same name and dir as the
		// first, replacing that file.
		jsonRoot = new JSONObject();
		try {
			jsonRoot.put("GeniState", GeniDeviceStateJSON.toJson(devState,
					guiContext, ""));
			addDCDstate(guiContext);
			jsonRoot.put("Report", addReport(guiContext, ctx, wizGBJSONData));
			writeJSONReport(fm, jsonRoot.toString(0), baseFilename, isTemp);

		} catch (JSONException e) {
			jsonRoot = null;
			Log.d(TAG, "failed to generate report", e);
		}
		// In temp mode this PDF goes to the same dir with the same name as the first, replacing
		// it.
		if (isTemp) {
			dir = fm.getReportTempDir();
		}
		else {
			dir = fm.getGBReportDir();
		}

		dir.mkdirs();

		File f = new File(dir, filename);

		// A failure here is only logged, and the main PDF's name is still returned.
		try {
			new ReportGeneratorPDF().generate(jsonRoot, f.getAbsolutePath(),
					ctx, R10KPreferences.isReportGeniData());
		} catch (RuntimeException re) {
			Log.d("GuiContext", "generatePDFReport - No GB report generated",
					re);
		}
		// The locale is restored only if this call switched it, and only then is the flag set
		// again.
		if (savedLocale != null) {
			updateLocale(ctx.getResources(), guiContext, savedLocale);
			isGBLocale = true;
		}
		Log.d(TAG, "User :"
				+ (R10KPreferences.getCurrentUserLevel() >= 1000) + " isMagna:"
				+ isMagna() + " isReportGeniData:"
				+ R10KPreferences.isReportGeniData());
		// The CSV is written only for user level 1000 or higher, a device matched by isMagna and
		// the Geni data preference on; it is built from the second tree.
		if ((R10KPreferences.getCurrentUserLevel() >= 1000 && isMagna() && R10KPreferences
				.isReportGeniData()))

		{

			String filenameCSV = baseFilename + ".csv";

			if (isTemp) {
				dir = fm.getReportTempDir();
			}
			else {
				dir = fm.getCSVReportDir();
			}
			dir.mkdirs();

			File fcsv = new File(dir, filenameCSV);

			try {
				new GeniCSVReport(guiContext, fcsv, jsonRoot, devState);

			} catch (Exception e) {
				Log.d(TAG, "Exception :" + e.getMessage());
			}
		}
		return filename;
	}

	/**
	 * Masks family and type to their low byte, so family 0x0126 counts as 38; matches family 1
	 * with type 2, 10 or 11, or any type of family 38, and returns false when there is no current
	 * device.
	 */
	private boolean isMagna()
	{
		GeniDevice currentDevice = (GeniDevice) guiContext.getCurrentDevice();
		if (currentDevice != null) {
			int familyType = currentDevice.getUnit_familiy() & 0x00ff;
			int unitType = currentDevice.getUnit_type() & 0x00ff;
			if ((familyType == 1 && (unitType == 10 || unitType == 11 || unitType == 2))
					|| familyType == 38) {
				return true;
			}

		}

		return false;
	}

	/*
	 * Stores the given locale as user preference and applies it.
	 */

	public void updateLocale(Resources resource, GuiContext guiContext,
			String language)
	{
		// Errors are only logged, so report generation goes on in whatever locale is already
		// active.
		try {
			SharedPreferences.Editor editor = guiContext.getSharedPreferences().edit();
			editor.putString("userpref.locale", language);
			R10KPreferences.commitPreference(editor);
			R10KApplication.updateLocale(resource);
		} catch (Exception e) {
			Log.e(TAG, "Update loc:" + e.getMessage());
		}
	}

	/**
	 * The Magna1 and RedWolf flags are set independently, so both can be true; the main screen
	 * widget adds its part before the dynamic parts.
	 */
	public JSONObject addReport(GuiContext guiContext, Context context,
			JSONObject jsonRoot) throws JSONException
	{
		final Report report = new Report(guiContext);
		if (LdmUtils.isMagna1(guiContext.getCurrentMeasurements())) {
			report.setMagna1(true);
		}

		if (LdmUtils.isRedWolfProduct(guiContext.getCurrentMeasurements())) {
			report.setMagna3(true);
		}
		guiContext.getPumpMainScreenWidget().addToReport(report, context, "");

		report.addDynamicReportParts(guiContext,context,jsonRoot);

		return jsonRoot;
	}

	/**
	 * Writes the JSON as UTF-8, truncating any file of the same name; returns the file, or null
	 * after logging any exception, and the stream is closed even when the write fails.
	 */
	private File writeJSONReport(FileManager fm, String json,
			String baseFilename, boolean isTemp)
	{
		String filename = baseFilename + ".json";
		try {
			File dir;
			if (isTemp) {
				dir = fm.getReportTempDir();
			}
			else {
				dir = fm.getReportDir();
			}
			dir.mkdirs();
			File f = new File(dir, filename);
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(json.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return f;
		} catch (Exception e) {
			Log.e(TAG, "failed to write report " + e.getMessage(), e);
		}
		return null;
	}

	
}
