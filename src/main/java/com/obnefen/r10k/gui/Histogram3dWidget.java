/*
 * Shows a 3D histogram read from the current measurements at a configured data URI, and can export
 * it as a CSV file plus a PNG image attached to an email, or add the image to a report. addParam
 * must supply "uri" and the two axis keys before use, because showAsRootWidget, the CSV builder
 * and the label code all read dataUri and axisLabelNames. updateHistogramView fills a
 * Histogram3dView from whichever data type is present: the on-screen view on each value
 * notification, or a newly created view for export and reporting. insertTexts then labels the axis
 * buttons from that view. If the data is absent and isReport is false, a one-off poll request is
 * sent for it.
 */
package com.obnefen.r10k.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.StreamUtils;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10Type103;
import com.obnefen.r10k.ldm.geni.GeniClass10Type289;
import com.obnefen.r10k.ldm.geni.GeniClass10Type290;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.Report3dHistogram;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Histogram3dWidget extends GuiWidget {
	
	/**
	 * Prepended to the "axis-0" and "axis-1" parameter values to form the string keys that
	 * mapStringKeyToString resolves into axis names.
	 */
	private static final String KEY_PREFIX = "histogram3d.";
	private Histogram3dView histogramView;
	private Button parameter0Button;
	private Button parameter1Button;
	private Button timeButton;
	private Button exportButton;
	/**
	 * Assigned only from the "uri" parameter in addParam; every lookup of the histogram data in
	 * the current measurements uses this key.
	 */
	private LdmUriImpl dataUri;
	/**
	 * Index 0 holds the "axis-0" parameter and labels parameter0Button; index 1 holds "axis-1" and
	 * labels parameter1Button.
	 */
	private String[] axisLabelNames = new String[2];
	public Context context;

	/**
	 * When true, showAsRootWidget does not request missing histogram data.
	 */
	private boolean isReport = false;
	private static final String TAG = "Histogram3dWidget";
	/**
	 * Fixed name in the picture temp directory, so each export overwrites the previous CSV, and
	 * sendEmail rebuilds the same path to attach it.
	 */
	private static final String CSV_FILE_NAME = "histogram.csv";

	public Histogram3dWidget(GuiContext gc, String widgetName, int flags) {
		super(gc, widgetName, flags);
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defaultActionBar) {
		defaultActionBar.hide(true);
		return defaultActionBar;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		ViewGroup viewGroup = inflateViewGroup(R.layout.histogram3d_widget, parent);
		super.showAsRootWidget(viewGroup);
		context = viewGroup.getContext();
		histogramView = (Histogram3dView) viewGroup.findViewById(R.id.histogram_3d_view);
		parameter0Button = (Button) viewGroup.findViewById(R.id.histogram_text_flow_axis);
		parameter1Button = (Button) viewGroup.findViewById(R.id.histogram_text_head_axis);
		timeButton = (Button) viewGroup.findViewById(R.id.histogram_text_time_axis);
		exportButton = (Button) viewGroup.findViewById(R.id.histogram_export_btn);
		// Export does nothing for an XConnect measurement set, and shows the storage dialog
		// instead of exporting when external storage is unavailable.
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Export only if the device is not xconnect
				if (!LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
					boolean isExternalStorageAvailable = FileManager.isExternalStorageAvailable();
					if (isExternalStorageAvailable) {				
						exportData(v.getContext());
					} else {
						FileManager.storageNotAvailableDialog(gc, null).show();
					}
				}
			}
		});

		// poll the measurements when the widget is not created from reporting and the data is missing
		if (!this.isReport) {	
			// Polls only when the value is missing, so data already in the current measurements is
			// not requested again.
			if (!gc.getCurrentMeasurements().containsKey(dataUri)) {				
				requestMeasurementData();
			}
		}

		// A no-op listener makes the root view clickable, so taps on its empty areas are consumed
		// here rather than reaching views behind it.
		viewGroup.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {}
		});
	}

	@Override public boolean isVisibileInList() {
		// Keeps the widget out of lists until the histogram value has arrived.
		return super.isVisibileInList() && gc.getCurrentMeasurements().containsKey(dataUri);
	}

	protected void exportData(Context context) {
		// A null result means the data is not a two-parameter Type103 histogram; in that case no
		// file, image or email is produced.
		String export = makeCSVdata(context);
		if (export != null) {
			// Write the CSV file to disk.
			FileManager fm = new FileManager(context);
			File csvDir = fm.getPictureTempDir();
			File csvFile = new File(csvDir, CSV_FILE_NAME);
			StreamUtils.writeTextToFile(csvFile, export);

			// create a histogram graphical report
			String histogramFilePath = createReportingFilePathStringFromWidgetName(context);
			// The image is rendered from a separate view instance filled from the same
			// measurements, so the displayed view is not touched.
			Histogram3dView histogramView = new Histogram3dView(context);
			updateHistogramView(histogramView);
			histogramView.saveHistogramWithFilePath(getTopTitle(context), histogramFilePath, context);


			// Use the update File path to send email
			sendEmail(context, histogramFilePath);
		}
	}


	// Send csv file and histogram as mail
	private void sendEmail(Context context, String filePath) {
		// Rebuilds the CSV path exactly as exportData does. Each of the two files is attached only
		// if it exists, and no intent is sent when neither does.
		FileManager fm = new FileManager(context);
		File csvDir = fm.getPictureTempDir();		
		File csvFile = new File(csvDir, CSV_FILE_NAME);

		ArrayList<Uri> allUris = new ArrayList<Uri>();
		ArrayList<String> filePaths = new ArrayList<String>();

		filePaths.add(csvFile.getAbsolutePath());
		filePaths.add(filePath);

		for (String toFile : filePaths) {
			addIfFileExists(toFile,allUris);
		}

		if (!allUris.isEmpty()) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, allUris);
			emailIntent.setType("message/rfc822");
			SharedPreferences settings = R10KApplication.getSharedPreferencesSingleton();
			String savedMail = settings.getString("userinfo.email", null);
			// The recipient is prefilled only when a non-blank userinfo.email has been saved.
			if (savedMail != null && savedMail.trim().length() > 0) {
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{savedMail});
			}
			String title = getTopTitle(context);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			// The tracking event is recorded before the chooser starts; a missing email client is
			// only logged.
			try {
				AdobeTracker.getInstance().trackAdobeSendEmail();
				gc.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.general_email)));
			} catch (ActivityNotFoundException ex) {
				Log.d(TAG, "No email clients found... ignoring");
			}
		}
	}

	private void addIfFileExists(String path,ArrayList<Uri> results) {
		File toFile = new File(path);
		if (toFile.exists()) {
			// Files are shared as content URIs through the GenericFileProvider authority rather
			// than as raw file paths.
			results.add(GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", toFile));
		}
	}

	/**
	 * Emits a header of "param1;param0;hours" and then one row for each tick pair, with param1 in
	 * the outer loop. For example, 3 limits on param1 and 4 on param0 give 12 data rows. Returns
	 * null unless the value is Type103 with exactly two parameters.
	 */
	private String makeCSVdata(Context context)
	{
		LdmValue value = gc.getCurrentMeasurements().getValue(dataUri);

		if (value instanceof GeniClass10Type103) {
			GeniClass10Type103 data = (GeniClass10Type103) value;
			if (data.getNumberOfParameters() != 2) {
				return null;
			}

			GeniClass10Type103.ParameterInfo param0 = data.getParameterInfo(0);
			GeniClass10Type103.ParameterInfo param1 = data.getParameterInfo(1);
			int param0TickCount = param0.getNumberOfLimits();
			int param1TickCount = param1.getNumberOfLimits();

			StringBuilder result = new StringBuilder();
			DecimalFormat decimalFormat = new DecimalFormat();

			// assemble axes labels
			String param0Name = mapStringKeyToString(context, KEY_PREFIX + axisLabelNames[0]);
			// The unit in each header comes from limit 0 of that parameter only.
			String param0Unit = " (" +  mapUnitString(context, param0.getLimitMeasure(0).getDisplayMeasurement().displayUnit()) + ")";
			String param0Label = param0Name + param0Unit;
			String param1Name = mapStringKeyToString(context, KEY_PREFIX + axisLabelNames[1]);
			String param1Unit = " (" +  mapUnitString(context, param1.getLimitMeasure(0).getDisplayMeasurement().displayUnit()) + ")";
			String param1Label = param1Name + param1Unit;
			// The third column header is the localized hours unit, matching the values converted
			// below.
			String hours = mapUnitString(context, "h");

			// creating the CSV header.
			result.append(param1Label).append(";").append(param0Label).append(";").append(hours).append("\n");

			// loop through unique combinations of param0/param1 ticks.
			for (int param1Tick = 0; param1Tick < param1TickCount; ++param1Tick) {
				String param1Value = param1.getLimitMeasure(param1Tick).getDisplayMeasurement().displayValue();
				for (int param0Tick = 0; param0Tick < param0TickCount; ++param0Tick) {
					String param0Value = param0.getLimitMeasure(param0Tick).getDisplayMeasurement().displayValue();
					long counterSeconds = getCounterSeconds(data, param0Tick, param1Tick);
					// Seconds are converted to fractional hours before formatting, so 5400 s is
					// written as 1.5.
					result.append(param1Value).append(";").append(param0Value).append(";").append(decimalFormat.format((counterSeconds / 60.0 / 60.0))).append("\n");
				}
			}
			return result.toString();
		}
		return null;
	}

	private long getCounterSeconds(GeniClass10Type103 data, int param0Tick, int param1Tick) {
		GeniClass10Type103.ParameterInfo param0Info = data.getParameterInfo(0);

		// Counters are stored in rows of (param0 limits + 1) entries, one row per param1 tick.
		// With 4 param0 limits, tick (param0 2, param1 3) reads index 3*5+2 = 17. Integer division
		// drops leftover milliseconds, so 5400999 ms becomes 5400 s.
		long millis = data.getCounterInfo().getCounterMillis(param1Tick * (param0Info.getNumberOfLimits() + 1)	+ param0Tick);
		long seconds = millis / 1000;
		return seconds;
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
		// Each value notification redraws the on-screen view from the latest measurements.
		updateHistogramView(histogramView);
	}

	/**
	 * Type103 data goes to setData. Type290 data goes to the QH or QP setters, together with its X
	 * and Y range values, depending on which XConnect bin URI dataUri matches. Any other value
	 * leaves the view and the labels unchanged.
	 */
	private void updateHistogramView(Histogram3dView histogramView) {
		// New histogram. (large).
		LdmValue value = gc.getCurrentMeasurements().getValue(dataUri);

		if (value instanceof GeniClass10Type103) {
			// display found data.
			histogramView.setData((GeniClass10Type103) value);
			insertTexts(histogramView);
		}

		// New histogram. (small)
		if (value instanceof GeniClass10Type290) {

			// Compares the raw URI strings, so a Type290 value at any other URI sets nothing.
			if (dataUri.getUri().equals(LdmUris.XCONNECT_HISTOGRAM_3D_QH_BIN_OBJ.getUri())) {
				histogramView.setQHData((GeniClass10Type290) value);

				// Set xData (x ticking)
				GeniClass10Type289 qhXdata = (GeniClass10Type289) gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_HISTOGRAM_3D_QH_XRANGE);
				histogramView.setQHXData(qhXdata);

				// Set yData (y ticking)
				GeniClass10Type289 qhYdata = (GeniClass10Type289) gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_HISTOGRAM_3D_QH_YRANGE);
				histogramView.setQHYData(qhYdata);

				insertTexts(histogramView);
			}

			if (dataUri.getUri().equals(LdmUris.XCONNECT_HISTOGRAM_3D_QP_BIN_OBJ.getUri())) {
				histogramView.setQPData((GeniClass10Type290) value);

				// Set xData (x ticking)
				GeniClass10Type289 qpXdata = (GeniClass10Type289) gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_HISTOGRAM_3D_QP_XRANGE);
				histogramView.setQPXData(qpXdata);

				// Set yData (y ticking)
				GeniClass10Type289 qpYdata = (GeniClass10Type289) gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_HISTOGRAM_3D_QP_YRANGE);
				histogramView.setQPYData(qpYdata);

				insertTexts(histogramView);
			}
		}
	}

	@Override
	public boolean isEnforceLandscapeOrientation() {
		return true;
	}

	@Override
	public void addParam(String key, String value) {
		// "uri" sets the data key, "axis-0" and "axis-1" set the label keys, and every other key
		// is passed to the superclass.
		if ("uri".equals(key)) {
			this.dataUri = new LdmUriImpl(value);
		} else if ("axis-0".equals(key)) {
			axisLabelNames[0] = value;
		} else if ("axis-1".equals(key)) {
			axisLabelNames[1] = value;
		} else {
			super.addParam(key, value);
		}
	}
	
	/**
	 * Adds nothing; the root widget relies on existing measurements or on requestMeasurementData
	 * for the histogram value.
	 */
	@Override
	public void addUrisForRootWidget(LdmValueGroup valueGroup) {
	}

	@Override
	public void addReportingExtraPolls(LdmValueGroup vg) {
		// Adds dataUri only when it is missing, so reports do not re-poll data that is already
		// present.
		if (!gc.getCurrentMeasurements().containsKey(dataUri)) {
			vg.addChild(dataUri);
		}
	}

	/**
	 * Axis indices 0, 1 and 2 feed parameter0Button, parameter1Button and timeButton. The view
	 * also receives the names without units, and the time name keeps a trailing space.
	 */
	private void insertTexts(Histogram3dView h) {
		String timeUnit = h.getAxisUnitLabel(2, "t");
		String timeAxisName = h.getContext().getString(R.string.histogram3d_time) + " " + timeUnit;
		String timeAxisNameNoUnit = h.getContext().getString(R.string.histogram3d_time) + " ";
		setFormattedText(timeButton, timeAxisName);

		// For example, an "axis-0" value of "flow" is looked up under the key "histogram3d.flow".
		String param0 = mapStringKeyToString(h.getContext(), KEY_PREFIX	+ axisLabelNames[0]);
		String param0Unit = h.getAxisUnitLabel(0, param0);
		String param0LabelText = param0 + " " + param0Unit;
		setFormattedText(parameter0Button, param0LabelText);

		String param1 = mapStringKeyToString(h.getContext(), KEY_PREFIX + axisLabelNames[1]);
		String param1Unit = h.getAxisUnitLabel(1, param1);
		String param1LabelText = param1 + " " + param1Unit;
		setFormattedText(parameter1Button, param1LabelText);

		h.setAxisParameterNameLabels(param0, param1, timeAxisNameNoUnit);
	}

	private String createReportingFilePathStringFromWidgetName(Context context) {
		String widgetTitle = getTopTitle(context);
		// Whitespace and slashes are stripped so the title becomes a single file name, e.g. "Pump
		// Speed / Hz" becomes "PumpSpeedHz.png". Widgets with the same title write to the same
		// file.
		widgetTitle = widgetTitle.replaceAll("\\s+", "");
		widgetTitle = widgetTitle.replaceAll("/", "");
		widgetTitle = widgetTitle + ".png";
		FileManager rm =  gc.getFileManager();
		File picDir = rm.getPictureDir();
		File imagePath = new File(picDir, widgetTitle);
		return imagePath.getPath();
	}

	@Override
	public void addValuesToReport(Report report, Context context,
			String pageName) {
		// Renders into a new view and adds a report entry only if one of the three data sets was
		// filled; otherwise the report is left unchanged.
		Histogram3dView histogramView = new Histogram3dView(context);
		updateHistogramView(histogramView);
		if (histogramView.getData() != null || histogramView.getQHData() != null || histogramView.getQPData() != null) {
			String histogramTitle = Histogram3dWidget.this.getTopTitle(histogramView.getContext());
			String pngFilePath = createReportingFilePathStringFromWidgetName(context);
			histogramView.saveHistogramWithFilePath(histogramTitle,pngFilePath,context);
			Report3dHistogram reportingObject = new Report3dHistogram(histogramTitle, pngFilePath);
			report.add3dHistogram(reportingObject);
		}
	}
	
	@Override
	public void recycle() {
		//null references to the views to allow the GC to clean it up
		histogramView = null;
		parameter0Button = null;
		parameter1Button = null;
		timeButton = null;
	}

	/**
	 * Add an extra LdmRequestSet for polling histogram data for the current
	 * measurement in cases where it is missing and polling of it can not be 
	 * guaranteed.
	 */
	private void requestMeasurementData() {
		LdmRequestSet requestSet = new LdmRequestSet();
		LdmValueGroupImpl group = new LdmValueGroupImpl();
		// Reuses addReportingExtraPolls, so the poll group contains dataUri only while it is still
		// missing.
		addReportingExtraPolls(group);
		requestSet.setPollGroup(group);
		requestSet.setNoPiggyBackPoll(true);
		gc.sendRequestSet(requestSet, null);
	}
}
