/*
 * Builds a single-choice list of level-sensor terminals and writes the chosen terminal's ID to the
 * widget's URIs when OK is pressed. showAsRootWidget walks the entries from getLevelSensorList and
 * adds one radio row for each entry whose family and short-name code match a known case. Rows are
 * numbered 0, 1, 2… in checkViews. rowListIndex records, for each row, the index of the list entry
 * that produced it. selectOption keeps exactly one row checked. handleOkClicked uses rowListIndex
 * to turn the checked row back into a list entry, so both maps must come from the same
 * showAsRootWidget pass.
 */
package com.obnefen.r10k.gui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LevelSensor extends EditorWidget implements IOEnumValues {

	/**
	 * Radio buttons keyed by row number, which runs from 0 without gaps in the order rows are
	 * added.
	 */
	private final Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	/**
	 * Entries from the latest getLevelSensorList call; entries that produced no row are kept, so
	 * list indices and row numbers differ.
	 */
	ArrayList<GuiWidget.AvailableLevelTerminalURI> list = new ArrayList<AvailableLevelTerminalURI>();
	/**
	 * Position n holds the list index of row n. Example: rows for entries 0 and 2 only give [0,
	 * 2].
	 */
	private final ArrayList<Integer> rowListIndex = new ArrayList<Integer>();

	public LevelSensor(GuiContext gc, String nm, int i) {
		super(gc, nm, i);

	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		ensureParameterList();

		ViewGroup workArea = inflateViewGroup(R.layout.radiowidget, rootLayout);
		LinearLayout horizontalLayout = (LinearLayout) workArea
				.findViewById(R.id.radiowidget_horizontal);
		// Rows are inflated into this scrollable area, not directly into workArea.
		ViewGroup contentArea = super.makeScrollView(horizontalLayout);

		// The page title is looked up in rootLayout and made visible only when Title is non-empty.
		if (!TextUtils.isEmpty(Title)) {
			TextView titleTextView = (TextView) rootLayout
					.findViewById(R.id.radio_page_title);
			titleTextView.setVisibility(LinearLayout.VISIBLE);
			titleTextView.setText(mapStringKeyToString(
					 workArea
					.getContext(), Title));
		}

		list = getLevelSensorList();
		rowListIndex.clear();
		int cCount = 0;
		for (int i = 0; i < list.size(); i++) {
			int rowsBefore = cCount;
			// Family 49 rows use the IO_241 prefix and family 50 rows the IO_242 prefix. A
			// short-name code of 0 or 1 chooses the second label, and any other code adds no row
			// for the entry.
			if (list.get(i).getParentUnitFamily() == 49) {
				int position = list.get(i).getIndex();
				if (list.get(i).getShortName() == 0) {
					String s1 = mapStringKeyToString(rootLayout.getContext(),
							"wn.IO_241");
					String s2 = mapStringKeyToString(rootLayout.getContext(),
							"CIO.title");
					// The index is shown 1-based, so getIndex() 0 gives a label ending in " 1".
					String s = s1 + " - " + s2 + " " + ++position;
					inflateIOCategory(contentArea, s, cCount++);
				} else if (list.get(i).getShortName() == 1) {
					String s1 = mapStringKeyToString(rootLayout.getContext(),
							"wn.IO_241");
					String s2 = mapStringKeyToString(rootLayout.getContext(),
							"AI.title");
					String s = s1 + " - " + s2 + " " + ++position;
					inflateIOCategory(contentArea, s, cCount++);
				}
			} else if (list.get(i).getParentUnitFamily() == 50) {
				int position = list.get(i).getIndex();
				if (list.get(i).getShortName() == 0) {
					String s1 = mapStringKeyToString(rootLayout.getContext(),
							"wn.IO_242");
					String s2 = mapStringKeyToString(rootLayout.getContext(),
							"ADI.title");
					String s = s1 + " - " + s2 + " " + ++position;
					inflateIOCategory(contentArea, s, cCount++);
				} else if (list.get(i).getShortName() == 1) {
					String s1 = mapStringKeyToString(rootLayout.getContext(),
							"wn.IO_242");
					String s2 = mapStringKeyToString(rootLayout.getContext(),
							"AI.title");
					String s = s1 + " - " + s2 + " " + ++position;
					inflateIOCategory(contentArea, s, cCount++);
				}
			}
			// IO terminals of unit families 48 and 46
			else if (list.get(i).getParentUnitFamily() == 48
					|| list.get(i).getParentUnitFamily() == 46) {
				// Only for the LC/LCD 23x series
				if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
					int position = list.get(i).getIndex();
					if (list.get(i).getShortName() == 0) {
						StringBuilder textString = new StringBuilder();
						if (list.get(i).getParentUnitFamily() == 46) {
							textString.append(mapStringKeyToString(
									rootLayout.getContext(),
									"wn.LC_232_IO_terminals"));
						} else {
							textString.append(mapStringKeyToString(
									rootLayout.getContext(),
									"wn.LC_231_IO_terminals"));
						}

						String s2 = mapStringKeyToString(
								rootLayout.getContext(), "CIO.title");

						String s = textString.append(" - ").append(s2 + " ")
								.append(++position).toString();

						inflateIOCategory(contentArea, s, cCount++);
					} else if (list.get(i).getShortName() == 1) {
						StringBuilder textString = new StringBuilder();
						if (list.get(i).getParentUnitFamily() == 46) {
							textString.append(mapStringKeyToString(
									rootLayout.getContext(),
									"wn.LC_232_IO_terminals"));
						} else {
							textString.append(mapStringKeyToString(
									rootLayout.getContext(),
									"wn.LC_231_IO_terminals"));
						}
						String s2 = mapStringKeyToString(
								rootLayout.getContext(), "AI.title");
						String s = textString.append(" - ").append(s2 + " ")
								.append(++position).toString();
						inflateIOCategory(contentArea, s, cCount++);
					}
				}
			}
			// An entry is recorded only when it added a row, so rowListIndex keeps one entry per
			// row, in row order.
			if (cCount > rowsBefore) {
				rowListIndex.add(i);
			}
		}

		workArea.findViewById(R.id.general_ok_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						LevelSensor.this.handleOkClicked();
					};
				});
		// The value returned for the first URI is looked up among the recorded list indices; its
		// position there is the row number. With -1 nothing is preselected. uriList must hold at
		// least one URI here.
		int num = rowListIndex.indexOf(getSelectedItemPositionLevelSensor(list, uriList.get(0)));
		if (num != -1) {
			selectOption(num, checkViews.get(num));
		}
		this.helpRootLayout = workArea;

	}

	/**
	 * Each row is stored under the given number, and both the row view and its radio button select
	 * it.
	 */
	private void inflateIOCategory(ViewGroup parent, String label,
			final int position) {
		ViewGroup view = inflateViewGroup(R.layout.cio_widget, parent);
		TextView txt = (TextView) view.findViewById(R.id.measure_title);
		final RadioButton rb = (RadioButton) view.findViewById(R.id.measure_radio);
		txt.setText(label);
		checkViews.put(position, rb);
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				selectOption(position, rb);
			}
		});
		rb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				selectOption(position, rb);
			}
		});
	}

	/**
	 * Unchecks the rows keyed 0 to size-1, which relies on keys having no gaps, then checks rb.
	 * Any exception is only logged.
	 */
	private void selectOption(int position, RadioButton rb) {
		try {
			for (int i = 0; i < checkViews.size(); i++) {
				checkViews.get(i).setChecked(false);
			}
			rb.setChecked(true);
			checkViews.put(position, rb);
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}

	}

	/**
	 * The same terminal ID is written to every URI in uriList.
	 */
	@Override
	public void handleOkClicked() {
		super.handleOkClicked();
		TrackerUtils.getTrackerInstance().trackEvent("okClicked");
		// For each URI, the first checked row wins. That row's key is mapped back to its entry in list.
		// If no row is checked, nothing is written.
		for (LdmUri uri : uriList) {
			for (int i = 0; i < checkViews.size(); i++) {
				if (checkViews.get(i).isChecked()) {
					setClass10Value(uri, list.get(rowListIndex.get(i)).getTerminalId());
					break;
				}
			}
		}

	}

	/**
	 * Adds the level-measure provider object and the sensor ID URIs to the parent class's URIs for
	 * this widget.
	 */
	@Override
	public void addUrisForRootWidget(LdmValueGroup group) {
		super.addUrisForRootWidget(group);
		group.addChild(LdmUris.LCLCD_PROVIDERS_OF_LEVEL_MEASURES_OBJ);
		group.addChild(LdmUris.LCLCD_SENSOR_ID);
	}
}
