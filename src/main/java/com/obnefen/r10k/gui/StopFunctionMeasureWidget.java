/*
 * Shows a list row with a title and a column of measurement rows, sized to the number of rows, and
 * fills those rows from measurement updates. extractAttributes and addParam build the parallel
 * keyList and uriList, and cloneConfigFrom can copy them from a parent widget. showInListView must
 * run before the update and report methods, since they all read listButton. Each update may
 * rebuild the rows for a device whose family and version bytes both equal 2 when the description
 * contains the stop-function text. It may then limit the visible rows from maxRowsUri, or replace
 * the values with a disabled text when disableUri matches disabledValue.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class StopFunctionMeasureWidget extends GuiWidget {
	public static final int BASE_HEIGHT = 60;
	public static final int LINE_HEIGHT = 20;
	private ImageView indicatorImage;
	private Context context;
	/**
	 * keyList and uriList always grow together, so entry i of each belongs to value row skipLines
	 * + i.
	 */
	protected final List<String> keyList = new ArrayList<String>();
	protected final List<LdmUri> uriList = new ArrayList<LdmUri>();
	protected LdmUri disableUri;
	protected String disabledValue;
	private ViewGroup listButton;
	/**
	 * Keyed by keyList entries; "uri" is the key used for the URI given as an XML attribute.
	 */
	protected Map<String, String> unitStrings = new HashMap<String, String>();
	private final List<TextView> valueViewList = new ArrayList<TextView>();
	/**
	 * Count of leading rows used for the additional description: 1 when additionalDescriptionKey
	 * is set, else 0. Value rows start at this index.
	 */
	private int skipLines;
	private String additionalDescriptionKey = null;
	private String stopFunction="Stop function";
	private static final String FORCEUNIT_DOT = "forceunit.";
    private static final String UNITSTRING_DOT = "unitstring.";
	protected Map<String, LdmMeasureUnit> forceUnit = new HashMap<String,LdmMeasureUnit>();
	private LdmUriImpl maxRowsUri;
	/**
	 * Set by displayDisabledValue so that the first update after the disable condition clears
	 * rebuilds the normal rows once.
	 */
	private boolean displayingDisabledValue;

	public StopFunctionMeasureWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	protected void setMeasureIndicator(int idRes) {
		// Show indicator image if it exists
		if (this.indicatorImage != null) {
			if (idRes <= 0) {
				this.indicatorImage.setVisibility(View.GONE);
			} else {
				this.indicatorImage.setImageResource(idRes);
				this.indicatorImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showInListView(ViewGroup parentLayout) {
		context = parentLayout.getContext();
		listButton = inflateViewGroup(R.layout.measurewidget, parentLayout);
		indicatorImage = (ImageView) listButton.findViewById(R.id.measure_alarm_indicator);
		helpListLayout = listButton;
		TextView nameView = (TextView) listButton.findViewById(R.id.measure_title);
		setFormattedText(nameView, getTopTitle(context));
		setupEnterArrow();
		// Must be set before inflateMeasurementLines, which builds skipLines extra rows ahead of
		// the value rows.
		skipLines = additionalDescriptionKey != null ? 1 : 0;
		inflateMeasurementLines(keyList.size());
	}

	protected int getNumberOfMeasurementLines() {
		ViewGroup lines = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);

		return lines.getChildCount();
	}

	protected void addMeasurementLine() {
		ViewGroup lines = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);
		ViewGroup line = inflateViewGroup(R.layout.measurewidget_line, lines);

		valueViewList.add((TextView) line.findViewById(R.id.measure_value));
	}

	private void updateHeight(int numberOfMeasurementLines) {
		// Converts dp to pixels; for example, 3 rows at density 2.0 gives (60 + 20 * 3) * 2 = 240
		// px.
		int h = (int) ((BASE_HEIGHT + LINE_HEIGHT * numberOfMeasurementLines) * listButton.getResources().getDisplayMetrics().density);
		listButton.getLayoutParams().height = h;
	}

	protected TextView getNameView(int lineNumber) {
		ViewGroup lines = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);
		View line = lines.getChildAt(lineNumber);

		return (TextView) line.findViewById(R.id.measure_name);
	}

	protected TextView getValueView(int lineNumber) {
		ViewGroup lines = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);
		View line = lines.getChildAt(lineNumber);

		return (TextView) line.findViewById(R.id.measure_value);
	}

	protected void showMeasurementLines(int lineCount) {
		ViewGroup lines = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);
		int numberReadyWithContent;

		// Only adds rows until the container holds lineCount; existing rows are kept. Afterwards
		// the counter equals the larger of the old child count and lineCount.
		for (numberReadyWithContent = lines.getChildCount(); numberReadyWithContent < lineCount; numberReadyWithContent++) {
			addMeasurementLine();
		}

		// With 4 existing rows and lineCount 2, rows 0 and 1 are shown and rows 2 and 3 are set to
		// GONE; the height then covers 2 rows.
		for (int i = 0; i < numberReadyWithContent; i++) {
			if (i < lineCount) {
				lines.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				// hide surplus lines
				lines.getChildAt(i).setVisibility(View.GONE);
			}
		}

		updateHeight(lineCount);
	}

	protected void inflateMeasurementLines(int lineCount) {
		valueViewList.clear();

		ViewGroup lines = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);
		// Rows are rebuilt from scratch, so valueViewList and the container stay in step with each
		// other.
		lines.removeAllViews(); // BE SURE TO CLEAR!!!
		// Reads a content description of the form "listitem/<name>", as set in setupEnterArrow;
		// without one, the description is empty.
		String contentDescription = listButton.getContentDescription() != null ? listButton.getContentDescription().toString() : "";
		String[] sp = contentDescription.split("/");
		String description = sp.length > 1 ? sp[1] : "";
		GeniDevice selectedDevice = (GeniDevice) gc.getCurrentDevice();
		// Masking with 0xff reads each identifier as an unsigned byte value.
		int unit_familiy = selectedDevice.getUnit_familiy() & 0xff;
		int unit_version = selectedDevice.getUnit_version() & 0xff;

		LdmMeasure userDefined = gc.getCurrentMeasurements().getMeasure(LdmUris.USER_DEFINED);
		// On that device, when the user-defined measure is exactly 0 and this row is the
		// stop-function item, the last configured measurement gets no row.
		if(unit_familiy == 2 && unit_version == 2 && userDefined != null && userDefined.getScaledValue() == 0 && description.contains(stopFunction)){
			lineCount = lineCount -1;
		}
		// For example, with 3 keys and a description key, 4 rows are built; in the reduced case
		// above, only 3.
		for (int i = 0; i < skipLines + lineCount; i++) {
			ViewGroup line = inflateViewGroup(R.layout.measurewidget_line, lines);
			TextView nameView = (TextView) line.findViewById(R.id.measure_name);
			TextView valueView = (TextView) line.findViewById(R.id.measure_value);

			if (skipLines <= i) {
				valueViewList.add(valueView);

				// When there is a single value row, its name is hidden and the top title alone
				// labels it.
				if (lineCount == 1) {
					nameView.setVisibility(View.GONE);
				} else {
					setFormattedText(nameView, mapStringKeyToString(context, widgetName2Key(keyList.get(i - skipLines))) + ": ");
				}
			} else if (additionalDescriptionKey != null){
				nameView.setVisibility(View.GONE);
				setFormattedText(valueView, mapStringKeyToString(context, name + "." + additionalDescriptionKey));
			}
		}

		updateHeight(lines.getChildCount());
	}

	protected void setupEnterArrow() {
		if (isEnterWidget()) {
			// inflateMeasurementLines and valueNotificationAsListItem parse this text. Without an
			// enter widget it stays unset, so the stop-function check never matches.
			listButton.setContentDescription("listitem/" + name);

			listButton.setOnClickListener(v -> enterWidget());
		}
	}

	protected void showEnterArrow(boolean visible) {
		listButton.findViewById(R.id.singlemeasure_enter_arrow).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	protected void ensureParameterList() {
		// If parameter list is empty, load it from parent (the widget in the config xml):
		if (parentWidget instanceof StopFunctionMeasureWidget) {
			StopFunctionMeasureWidget parentMeasureWidget = (StopFunctionMeasureWidget) parentWidget;

			if (uriList.isEmpty()) {
				// Copies the parent's configuration only when this widget has no URIs of its own.
				cloneConfigFrom(parentMeasureWidget);
			}
		}
	}

	public void cloneConfigFrom(StopFunctionMeasureWidget groupMeasureWidget) {
		// The source widget first resolves its own parent, so configuration is inherited through a
		// chain of widgets.
		groupMeasureWidget.ensureParameterList();
		uriList.clear();
		uriList.addAll(groupMeasureWidget.uriList);
		keyList.clear();
		keyList.addAll(groupMeasureWidget.keyList);
		disableUri = groupMeasureWidget.disableUri;
		disabledValue = groupMeasureWidget.disabledValue;
		// The forceUnit map is assigned rather than copied, so both widgets refer to the same map
		// instance.
		forceUnit = groupMeasureWidget.forceUnit;
		unitStrings.clear();
		unitStrings.putAll(groupMeasureWidget.unitStrings);
	}

	protected String getAdditionalDescriptionKey() {
		return additionalDescriptionKey;
	}

	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup group) {
		super.addUrisRequiredForDisplay(group);
		for (LdmUri uri : uriList) {
			group.addChild(uri);
		}
	}

	@Override
	public void addUrisForListView(LdmValueGroup group) {
		super.addUrisForListView(group);
		if (disableUri != null) {
			group.addChild(disableUri);
		}		
	}

	@Override
	public boolean isVisibileInList() {
		boolean visibileInList = super.isVisibileInList();
		if (visibileInList) {
			LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(maxRowsUri);
			if (measure != null) {
				// A row limit of 0 or less hides the widget. A missing measure keeps the inherited
				// visibility.
				visibileInList = measure.getScaledValue() > 0;
			}
		}
		return visibileInList;
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		if (listButton == null) {
			return;
		}

		String contentDescription = listButton.getContentDescription() != null ? listButton.getContentDescription().toString() : "";
		String[] sp = contentDescription.split("/");
		String description = sp.length > 1 ? sp[1] : "";
		GeniDevice selectedDevice = (GeniDevice) gc.getCurrentDevice();
		int unit_familiy = selectedDevice.getUnit_familiy() & 0xff;
		int unit_version = selectedDevice.getUnit_version() & 0xff;

		if(unit_familiy == 2 && unit_version == 2) {
			LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.USER_DEFINED);
			// User-defined value 0 rebuilds with one row fewer (see inflateMeasurementLines);
			// value 1 rebuilds with 4 rows. Both run on every update that meets the condition.
			if (ldmMeasure != null && ldmMeasure.getScaledValue() == 0 && description.contains(stopFunction)) {
				inflateMeasurementLines(keyList.size());
			} else if (ldmMeasure != null && ldmMeasure.getScaledValue() == 1 && description.contains(stopFunction)) {
				inflateMeasurementLines(4);
			}
		}
		LdmMeasure measure = measurements.getMeasure(maxRowsUri);
		if (measure != null) {
			// The scaled value is truncated to an int; for example, 2.7 gives 2 visible rows.
			int lineCount = (int) measure.getScaledValue();
			showMeasurementLines(lineCount);
		}
		if (disableUri != null) {
			// Returns early, so value fields and the enter arrow are not refreshed while the
			// disabled state holds.
			if (isDisplayDisabled(measurements)) {
				displayDisabledValue();
				return;
			}
			if (displayingDisabledValue) {
				displayingDisabledValue = false;
				inflateMeasurementLines(keyList.size());
			}
		}
		int measureLines = getNumberOfMeasurementLines();

		for (int line = skipLines; line < measureLines; line++) {
			TextView tv = getValueView(line);
			// Row index minus skipLines is the index into keyList and uriList.
			updateMeasureValueField(line - skipLines, measurements, tv);
		}

		showEnterArrow(isEnterWidget());
	}

	protected boolean isDisplayDisabled(LdmValues measurements) {
		LdmMeasure disableMeas = measurements.getMeasure(disableUri);
		if (disableMeas != null) {
			// A value such as "#Off" matches when the measure's option name is "Off". Otherwise
			// the text is parsed as an integer and compared with the truncated scaled value, so
			// "0" matches 0.4.
			if (disabledValue.startsWith("#")) {
				return disableMeas.getLdmOptionValue() != null && disabledValue.substring(1).equals(disableMeas.getLdmOptionValue().getName());
			}
			return (int) disableMeas.getScaledValue() == Integer.parseInt(disabledValue);
		}
		return false;
	}

	protected void displayDisabledValue() {
		// Rebuilds with 2 rows. In "#" mode each row shows the disable measure's own display text,
		// or the not-active text when that measure is absent.
		inflateMeasurementLines(2);
		int measureLines = getNumberOfMeasurementLines();
		for (int line = skipLines; line < measureLines; line++) {
			TextView tv = getValueView(line);
			if (disabledValue.startsWith("#")) {
				LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(disableUri);
				if (ldmMeasure != null) {
					updateTextWidget(tv, ldmMeasure.getDisplayMeasurement());
				} else {
					updateText(tv, R.string.ov_NotActive);
				}
			} else {
				updateText(tv, R.string.ov_NotActive);
			}
		}
		displayingDisabledValue = true;
	}

	protected void updateMeasureValueField(int position, LdmValues measurements, TextView distTV) {
		if (distTV != null) {
			String widgetKey = keyList.get(position);
			// Unit overrides and unit strings are looked up by the row's key; a missing entry
			// gives null.
			updateMeasureTextView(measurements.getMeasure(uriList.get(position)), null, distTV, forceUnit.get(widgetKey), unitStrings.get(widgetKey), true);
		}
	}

	@Override
	public void extractAttributes(Attributes attributes) {
		String uriString = attributes.getValue("uri");
		if (uriString != null) {
			// The attribute URI always gets the key "uri", the key that the plain "forceunit"
			// parameter targets.
			keyList.add("uri");
			uriList.add(new LdmUriImpl(uriString));
		}
		super.extractAttributes(attributes);
	}

	@Override
	public void addParam(String paramName, String paramValue) {
		if ("reporting".equals(paramName)) {
			reportingOption = paramValue;
		} else if (paramName.equals("disableUri")) {
			disableUri = new LdmUriImpl(paramValue);
		} else if (paramName.equals("disabled")) {	
			disabledValue = paramValue;
		} else if(paramName.toLowerCase().endsWith(".fractiondigits")){
			// Ignore
		} else if (paramName.equals("additionaldescription")) {
			additionalDescriptionKey = paramValue;
		} else if ("max_rows_uri".equals(paramName)) {
			maxRowsUri = new LdmUriImpl(paramValue);
		} else if ("forceunit".equals(paramName)) {
			String[] sp = paramValue.split(";");
			// The value holds two ';'-separated parts that become the LdmMeasureUnit arguments.
			forceUnit.put("uri", new LdmMeasureUnit(sp[0], sp[1]));
		} else if (paramName.startsWith(FORCEUNIT_DOT)) {
			// 10 is the length of "forceunit.", so "forceunit.flow" yields the key "flow";
			// likewise 11 for "unitstring.".
			String key = paramName.substring(10);
			String[] sp = paramValue.split(";");
			forceUnit.put(key, new LdmMeasureUnit(sp[0], sp[1]));
		} else if (paramName.startsWith(UNITSTRING_DOT)) {
			String key = paramName.substring(11);
			unitStrings.put(key, paramValue);
		}else {
			// Any parameter not named above adds another measurement row, in the order the
			// parameters arrive.
			keyList.add(paramName);
			uriList.add(new LdmUriImpl(paramValue));
		}
	}

	@Override
	public void addValuesToReport(Report report, Context context, String reportLevel) {
		refreshContent(context);
		// Rows are reported only when the parent is a GroupWidget.
		if (parentWidget instanceof GroupWidget) {
			int measureLines = getNumberOfMeasurementLines();

			for (int line = skipLines; line < measureLines; line++) {
				ViewGroup lines = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);

				if (lines.getChildAt(line).getVisibility() == View.VISIBLE) {
					// The single-row test counts all value rows, hidden ones included, so a hidden
					// row still causes the ", name" suffix.
					String title = measureLines - skipLines == 1 ? getTopTitle(context) : getTopTitle(context) + ", " + getNameView(line).getText().toString();
					String value = getValueView(line).getText().toString();

					report.addReportValue(new ReportValue(reportLevel, title, value, ""), context);
				}
			}
		}
	}

	protected void refreshContent(Context context) {
		if (listButton == null) {
			// Builds a detached layout when the widget was never shown, so a report can be
			// produced for it.
			FrameLayout layout = new FrameLayout(context);
			layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			showInListView(layout);
			// not putting text in the fields. That is handled when we receive measurements
		}
		valueNotificationAsListItem(gc.getCurrentMeasurements());
	}

	@Override
	public void recycle() {
		super.recycle();
		valueViewList.clear();
		// Dropping the view references makes refreshContent rebuild the views on next use.
		listButton = null;
		indicatorImage = null;
	}
}
