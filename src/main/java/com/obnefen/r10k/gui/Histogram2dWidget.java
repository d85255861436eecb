/*
 * Draws a pump's operation history as a landscape 2D histogram, showing starts or runtime per day
 * or per month, with a second pump series when a twin pump is present, and can export the data.
 * addParam sets the type, axis label keys and data URI; showAsRootWidget inflates the layout,
 * binds the views and polls the data URI if the current measurements lack it. getHistogramData
 * decodes the raw record block from the current measurements into a gap-free list indexed from
 * zero, and both drawing and CSV export read that list. Export writes a CSV to the temp picture
 * directory, then sendEmail attaches that CSV and, if it exists, a PNG named after the widget
 * title.
 */
package com.obnefen.r10k.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.StreamUtils;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.report.Report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Histogram2dWidget extends GuiWidget {

	private Histogram2dView histogramView;

	private Type type;
	private LdmUriImpl dataUri;
	/**
	 * Index 0 holds the key suffix for the left (value) axis label and index 1 the suffix for the
	 * bottom axis; both are filled by addParam "axis-0" and "axis-1".
	 */
	private String[] axisLabelNames = new String[2];
	private TextView leftText;
	private TextView bottomText;
	private TextView pump1Textview;
	private TextView pump2Textview;

	private boolean isReport = false;
	/**
	 * Built once so that exportData (which writes the file) and sendEmail (which looks it up) use
	 * the same name.
	 */
	private String csvFileName;
	private static final String TAG = "Histogram3dWidget";
	private static final String KEY_PREFIX = "histogram2d.";
	private static final String MAIL_SUBJECT = "Trend data";

	public enum Type {
		RUNTIME_DAYS, START_DAYS, RUNTIME_MONTHS, START_MONTHS;
	}

	public Histogram2dWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);

		// Slashes are removed so the title stays a single path segment but spaces are kept, e.g.
		// title "Starts/day" gives "Trend data_Startsday.csv".
		csvFileName = MAIL_SUBJECT + "_" + getTopTitle(gc.getContext()).replaceAll("/", "") + ".csv";
	}

	@Override
	public boolean isEnforceLandscapeOrientation() {
		return true;
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		defBar.hide(true);
		return defBar;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup contentFrame) {
		contentFrame = inflateViewGroup(R.layout.histogram2d_widget, contentFrame);

		super.showAsRootWidget(contentFrame);

		histogramView = (Histogram2dView) contentFrame.findViewById(R.id.histogram_2d_view);
		leftText = (TextView) contentFrame.findViewById(R.id.leftText);
		bottomText = (TextView) contentFrame.findViewById(R.id.bottomText);
		pump1Textview = (TextView) contentFrame.findViewById(R.id.pump1Text);
		pump2Textview = (TextView) contentFrame.findViewById(R.id.pump2Text);

		Button exportBtn = (Button) contentFrame.findViewById(R.id.histogram_export_btn);
		exportBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When LdmUtils.isXConnect reports true for the current measurements, the click
				// does nothing.
				if (!LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
					if (FileManager.isExternalStorageAvailable()) {
						exportData(v.getContext());
					} else {
						FileManager.storageNotAvailableDialog(gc, null).show();
					}
				}
			}
		});

		// With a twin pump, both the second legend text and its colour swatch are made visible.
		if (ScalaDashboardWidget.isScalaTwinPump()) {
			pump2Textview.setVisibility(View.VISIBLE);
			View pump2Color = contentFrame.findViewById(R.id.pump2TextColor);
			pump2Color.setVisibility(View.VISIBLE);
		}

		// The poll is sent only when the data URI is not yet among the current measurements; once
		// it arrives, valueNotificationAsRootWidget redraws.
		if(!isReport && !gc.getCurrentMeasurements().containsKey(dataUri)) {
			requestMeasurementData();
		}
		// Registering a listener makes the frame clickable, so taps on its background are consumed
		// here.
		contentFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public boolean isVisibileInList() {
		// The widget stays out of lists until its data URI has been received.
		return super.isVisibileInList() && gc.getCurrentMeasurements().containsKey(dataUri);
	}

	private void exportData(Context context) {
		String csvData = makeExportCSVData(context);

		// A null result means pump 1 had no records, so nothing is written and no mail is offered.
		if (csvData != null) {
			String fileName = csvFileName;
			FileManager fileManager = new FileManager(context);
			File exportDirectory = fileManager.getPictureTempDir();
			File outputFile = new File(exportDirectory, fileName);
			StreamUtils.writeTextToFile(outputFile, csvData);

			// The PNG lives in the picture directory, not the temp directory, and sendEmail
			// attaches it only if a file already exists at that path.
			String imagePath = createReportingFilePathStringFromWidgetName(context);

			Histogram2dView hist2dView = new Histogram2dView(context);
			updateHistogramView(hist2dView);

			sendEmail(context, imagePath);
		}
	}

	private void sendEmail(Context context, String imagePath) {
		FileManager fileManager = new FileManager(context);
		File exportDirectory = fileManager.getPictureTempDir();

		ArrayList<Uri> uris = new ArrayList<Uri>();
    String csvFile = new File(exportDirectory, csvFileName).getAbsolutePath();
		addIfFileExists(csvFile, uris);
    addIfFileExists(imagePath, uris);

		// The CSV is added first, then the PNG; missing files are skipped, and when neither exists
		// no intent is started.
		if (!uris.isEmpty()) {
			final Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			String email = R10KApplication.getSharedPreferencesSingleton().getString("userinfo.email", null);
			// The stored address pre-fills the recipient only when it is non-blank; otherwise the
			// user enters one.
			if (email != null && email.trim().length() > 0) {
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			}

			mailIntent.putExtra(Intent.EXTRA_SUBJECT, MAIL_SUBJECT);
			mailIntent.setType("message/rfc822");

			try {
				AdobeTracker.getInstance().trackAdobeSendEmail();
				gc.startActivity(Intent.createChooser(mailIntent, context.getResources().getString(R.string.general_email)));
			} catch (ActivityNotFoundException e) {
				Log.d(TAG, "No email clients found... ignoring");
			}
		}
	}

	private void addIfFileExists(String filePath, ArrayList<Uri> uris) {
    File myFile = new File(filePath);
    if (myFile.exists()) {
      // The authority must match a FileProvider declared in the manifest, otherwise getUriForFile
      // throws IllegalArgumentException.
      uris.add(FileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", myFile));
    }
  }

	/**
	 * Output is semicolon-separated: a header line, then one row per index. For example, with a
	 * twin pump, 2 pump-1 entries and 3 pump-2 entries, the rows are "0;a;b", "1;a;b" and
	 * "2;0.0;b".
	 */
	private String makeExportCSVData(Context context) {
		String ret = null;

		List<Histogram2DGraphData> dataPump1 = new ArrayList<Histogram2DGraphData>();
		List<Histogram2DGraphData> dataPump2 = new ArrayList<Histogram2DGraphData>();

		if (type == Type.START_DAYS || type == Type.RUNTIME_DAYS) {
			dataPump1 = getHistogramData(new LdmUriImpl("/gep40/operation_history_motor_one_month_daily_obj/pump1"));
			if (ScalaDashboardWidget.isScalaTwinPump()) {
				dataPump2 = getHistogramData(new LdmUriImpl("/gep40/operation_history_motor_one_month_daily_obj/pump2"));
			}
		} else if (type == Type.START_MONTHS || type == Type.RUNTIME_MONTHS) {
			dataPump1 = getHistogramData(new LdmUriImpl("/gep40/operation_history_motor_two_years_monthly_obj/pump1"));
			if (ScalaDashboardWidget.isScalaTwinPump()) {
				dataPump2 = getHistogramData(new LdmUriImpl("/gep40/operation_history_motor_two_years_monthly_obj/pump2"));
			}
		}

		if (!dataPump1.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			// axisLabelNames[0] prefixes each data column header, and axisLabelNames[1] heads the
			// first (index) column.
			String dataAxisStr = mapStringKeyToString(context, KEY_PREFIX + axisLabelNames[0]);
			String headerDaysStr = mapStringKeyToString(context, KEY_PREFIX + axisLabelNames[1]);
			sb.append(headerDaysStr).append(";");

			if (type == Type.START_DAYS || type == Type.START_MONTHS) {
				appendStartDataHeader(context, dataAxisStr, sb);
				appendStartsData(sb, dataPump1, dataPump2);

			} else if (type == Type.RUNTIME_DAYS || type == Type.RUNTIME_MONTHS) {
				appendRuntimeDataHeader(context, dataAxisStr, sb);
				appendRuntimeData(sb, dataPump1, dataPump2);

			}
			ret = sb.toString();
		}

		return ret;
	}

	private void appendStartDataHeader(Context context, String dataAxisStr, StringBuilder sb) {
		sb.append(dataAxisStr).append(" ");

		// Starts header for pump 1
		sb.append(mapStringKeyToString(context, KEY_PREFIX + "p1"));

		// Append header for pump 2
		if (ScalaDashboardWidget.isScalaTwinPump()) {
			sb.append(";");
			sb.append(dataAxisStr).append(" ");
			sb.append(mapStringKeyToString(context, KEY_PREFIX + "p2"));
		}
		sb.append("\n");
	}

	private void appendStartsData(StringBuilder sb, List<Histogram2DGraphData> dataPump1, List<Histogram2DGraphData> dataPump2) {
		// The shorter list is padded with 0.0. Without a twin pump, dataPump2 is empty, so the row
		// count equals the size of pump 1. Because getHistogramData returns a list with no gaps,
		// the row index equals the day or month number.
		int loopSize = Math.max(dataPump1.size(), dataPump2.size());
		for (int i = 0; i < loopSize; i++) {
			sb.append(i).append(";");

			if (dataPump1.size() > i) {
				sb.append(dataPump1.get(i).getStarts());
			}
			else {
				sb.append(0.0);
			}

			// The pump 2 column is written under the same condition as its header, so every row
			// keeps the header's column count.
			if (ScalaDashboardWidget.isScalaTwinPump()) {
				sb.append(";");
				if (dataPump2.size() > i) {
					sb.append(dataPump2.get(i).getStarts());
				}
				else {
					sb.append(0.0);
				}
			}
			sb.append("\n");
		}
	}

	private void appendRuntimeDataHeader(Context context, String dataAxisStr, StringBuilder sb) {
		sb.append(dataAxisStr).append(" ");

		// Append header for pump 1
		sb.append(mapStringKeyToString(context, KEY_PREFIX + "p1hrs"));

		// Append header for pump 2
		if (ScalaDashboardWidget.isScalaTwinPump()) {
			sb.append(";");

			sb.append(dataAxisStr).append(" ");
			sb.append(mapStringKeyToString(context, KEY_PREFIX + "p2hrs"));
		}
		sb.append("\n");
	}

	private void appendRuntimeData(StringBuilder sb, List<Histogram2DGraphData> dataPump1, List<Histogram2DGraphData> dataPump2) {
		// Same padding rule as for starts; runtime values are hours as floats.
		int loopSize = Math.max(dataPump1.size(), dataPump2.size());
		for (int i = 0; i < loopSize; i++) {
			sb.append(i).append(";");

			if (dataPump1.size() > i) {
				sb.append(dataPump1.get(i).getRuntime());
			}
			else {
				sb.append(0.0);
			}

			if (ScalaDashboardWidget.isScalaTwinPump()) {
				sb.append(";");

				if (dataPump2.size() > i) {
					sb.append(dataPump2.get(i).getRuntime());
				}
				else {
					sb.append(0.0);
				}
			}
			sb.append("\n");
		}
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
		updateHistogramView(histogramView);
	}

	private void updateHistogramView(Histogram2dView hView) {
		insertTexts(hView);

		// Day types read the one-month daily object and month types read the two-year monthly
		// object; when type is null, only the labels and the type are set.
		if (type == Type.START_DAYS || type == Type.RUNTIME_DAYS) {
			updatePump1Data(hView, "/gep40/operation_history_motor_one_month_daily_obj/pump1");
			if (ScalaDashboardWidget.isScalaTwinPump()) {
				updatePump2Data(hView, "/gep40/operation_history_motor_one_month_daily_obj/pump2");
			}
		} else if (type == Type.START_MONTHS || type == Type.RUNTIME_MONTHS) {
			updatePump1Data(hView, "/gep40/operation_history_motor_two_years_monthly_obj/pump1");
			if (ScalaDashboardWidget.isScalaTwinPump()) {
				updatePump2Data(hView, "/gep40/operation_history_motor_two_years_monthly_obj/pump2");
			}
		}

		hView.setType(type);
	}

	private void updatePump1Data(Histogram2dView hView, String pump1Uri) {
		ArrayList<Histogram2DGraphData> histogramDataPump1 = getHistogramData(new LdmUriImpl(pump1Uri));
		// An empty list leaves whatever list the view already holds unchanged.
		if (!histogramDataPump1.isEmpty()) {
			hView.setHistogramDataPump1List(histogramDataPump1);
		}
	}

	private void updatePump2Data(Histogram2dView hView, String pump2Uri) {
		ArrayList<Histogram2DGraphData> histogramDataPump2 = getHistogramData(new LdmUriImpl(pump2Uri));
		if (!histogramDataPump2.isEmpty()) {
			hView.setHistogramDataPump2List(histogramDataPump2);
		}
	}

	/**
	 * Block layout: a uint16 record count at offset 4, then 7-byte records from offset 6. Each
	 * record holds the day as a uint8 at +0, the starts as a uint16 at +1 and the runtime in
	 * seconds as a uint32 at +3. For example, record 2 reads offsets 20, 21 and 23.
	 */
	private ArrayList<Histogram2DGraphData> getHistogramData(LdmUri dataObj) {
		LdmValues measurements = gc.getCurrentMeasurements();
		int operationTimes = LCLCDClass10Data.getUINT16(measurements, dataObj, 4, 0);

		ArrayList<Histogram2DGraphData> histogramDataList = new ArrayList<Histogram2DGraphData>();

		// A count of zero or less returns an empty list, which callers treat as "no data".
		if (operationTimes > 0) {
			// ArrayMap orders keys by hash, and an Integer's hash is its value, so for uint8 days
			// the last key is the largest. When two records share a day, the later one replaces
			// the earlier.
			ArrayMap<Integer, Histogram2DGraphData> tempHistogramData = new ArrayMap<Integer, Histogram2DGraphData>();

			// Each record is 7 bytes: day (uint8), starts (uint16), runtime in seconds (uint32)
			for (int i = 0; i < operationTimes; i++) {
				int days = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), dataObj, 6 + i * 7, 0);
				int starts = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), dataObj, 7 + i * 7, 0);
				int runtimeHours = LCLCDClass10Data.getUINT32(gc.getCurrentMeasurements(), dataObj, 9 + i * 7, 0);

				Histogram2DGraphData histogramData = new Histogram2DGraphData();
				histogramData.setDays(days);
				// Seconds are converted to hours, e.g. 5400 becomes 1.5.
				histogramData.setRuntime((float) (runtimeHours / (60.0 * 60.0)));
				histogramData.setStarts(starts);

				tempHistogramData.put(days, histogramData);
			}
			int firstKey = tempHistogramData.keyAt(tempHistogramData.size() - 1);
			// Fills every index from 0 to the largest day, inserting zero entries for gaps;
			// records for days 0 and 3 yield four entries with 1 and 2 zeroed.
			for (int i = 0; i <= firstKey; i++) {
				if (tempHistogramData.containsKey(i)) {
					histogramDataList.add(tempHistogramData.get(i));
				} else {
					histogramDataList.add(getEmptyHistogramData(i));
				}
			}
		}
		return histogramDataList;
	}

	private Histogram2DGraphData getEmptyHistogramData(int i) {
		Histogram2DGraphData histogramData = new Histogram2DGraphData();
		histogramData.setDays(i);
		histogramData.setRuntime((float)0.0);
		histogramData.setStarts(0);
		return histogramData;
	}

	@Override
	public void addParam(String key, String value) {
		if ("uri".equals(key)) {
			dataUri = new LdmUriImpl(value);
		} else if ("axis-0".equals(key)) {
			axisLabelNames[0] = value;
		} else if ("axis-1".equals(key)) {
			axisLabelNames[1] = value;
		} else if ("type".equals(key)) {
			// valueOf throws IllegalArgumentException unless the value exactly matches a constant
			// name such as "START_DAYS".
			type = Type.valueOf(value);
		} else {
			super.addParam(key, value);
		}
	}

	@Override
	public void addReportingExtraPolls(LdmValueGroup group) {
		// Only a missing URI is added, so data already present is not polled again.
		if(!gc.getCurrentMeasurements().containsKey(dataUri)) {
			group.addChild(dataUri);
		}
	}

	private void insertTexts(Histogram2dView hView) {
		Context context = hView.getContext();

		// Label keys are "histogram2d." plus the configured suffix, resolved through
		// mapStringKeyToString.
		String leftStrKey = KEY_PREFIX + axisLabelNames[0];
		String leftStr = mapStringKeyToString(context, leftStrKey);
		setFormattedText(leftText, leftStr);

		String bottomStrKey = KEY_PREFIX + axisLabelNames[1];
		String bottomStr = mapStringKeyToString(context, bottomStrKey);
		setFormattedText(bottomText, bottomStr);

		// Runtime types use the "p1hrs"/"p2hrs" legend keys and start types use "p1"/"p2"; a null
		// type sets no legend text.
		if (type == Type.RUNTIME_DAYS || type == Type.RUNTIME_MONTHS) {
			String pump1Str = mapStringKeyToString(context, KEY_PREFIX+ "p1hrs");
			String pump2Str = mapStringKeyToString(context, KEY_PREFIX + "p2hrs");
			setFormattedText(pump1Textview, pump1Str);
			setFormattedText(pump2Textview, pump2Str);
		} else if (type == Type.START_DAYS || type == Type.START_MONTHS) {
			String pump1Str = mapStringKeyToString(context, KEY_PREFIX + "p1");
			String pump2Str = mapStringKeyToString(context, KEY_PREFIX + "p2");
			setFormattedText(pump1Textview, pump1Str);
			setFormattedText(pump2Textview, pump2Str);
		}
	}

	private String createReportingFilePathStringFromWidgetName(Context context) {
		// Strips all whitespace and slashes, e.g. "Run time / month" becomes "Runtimemonth.png".
		String topTitle = getTopTitle(context).replaceAll("\\s+", "").replaceAll("/", "");
		topTitle += ".png";

		FileManager fileManager = gc.getFileManager();
		File outDir = fileManager.getPictureDir();
		File myFile = new File(outDir, topTitle);
		return myFile.getPath();
	}

	@Override
	public void addValuesToReport(Report report, Context context, String grpName) {
		Histogram2dView hist2dView = new Histogram2dView(context);
		updateHistogramView(hist2dView);
	}

	@Override
	public void recycle() {
		histogramView = null;
		leftText = null;
		bottomText = null;
	}

	// -------------------------------------------------------------------------
	// Helper methods

	private void requestMeasurementData() {
		// Reuses addReportingExtraPolls, so the poll group contains the data URI only when it is
		// absent.
		LdmRequestSet reqSet = new LdmRequestSet();
		LdmValueGroupImpl group = new LdmValueGroupImpl();
		addReportingExtraPolls(group);
		reqSet.setPollGroup(group);
		reqSet.setNoPiggyBackPoll(true);
		gc.sendRequestSet(reqSet, null);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup group) {
		// No URIs to add.
	}
}
