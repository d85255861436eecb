package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.R10kReportV2;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportAlarm;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MP204WarningWidget extends MeasureWidget {

	/**
	 * Each bit of the three warning bytes maps to one warning code, at index byte * 8 + bit, so
	 * the table holds 3 * 8 = 24 entries. A -1 marks a bit that has no code and is skipped. For
	 * example, bit 1 of the second byte gives index 9, which is code 64.
	 */
	private static final int[] warningBruttoList = { 32, 40, 48, 56, 111, -1,
			-1, -1, 20, 64, 71, -1, 112, 113, 21, -1, 123, 124, 120, 91, 175,
			12, 26, -1 };

	private LdmUri[] warningUris;

	public MP204WarningWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
		// The three slots are filled by addParam from "uri1" to "uri3". A slot whose parameter
		// never arrives stays null.
		warningUris = new LdmUri[3];
	}

	/**
	 * Gets the current active warning codes.
	 * 
	 * @param measurements
	 *            The current measurements in the system.
	 * @return A list of warning codes.
	 */
	private List<Integer> getWarningCodes(LdmValues measurements) {
		byte[] warningBrutto = measureWarnings(measurements);

		List<Integer> retval = new ArrayList<Integer>();

		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < 8; ++j) {
				// The mask with 0xFF keeps a byte with the top bit set from sign-extending before
				// the shift. Bit 0 is the least significant bit.
				if ((((warningBrutto[i] & 0xFF) >> j) & 1) == 1) {
					int warning = warningBruttoList[(i * 8) + j];

					// This drops the -1 slots, so only mapped bits produce a code. Codes come out
					// in table order, not by severity.
					if (warning > 0) {
						retval.add(warning);
					}
				}
			}
		}

		return retval;
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		updateViews(getWarningCodes(measurements));
	}

	/**
	 * Gets a warning code string based on the warning code.
	 * 
	 * @param context
	 *            The context to use.
	 * @param code
	 *            The warning code.
	 * @param showCodeNumber
	 *            If True the warning number is displayed first: <code>code: Warning Text</code>.
	 *            Otherwise: <code>Warning Text</code>.
	 * @return The warning code text.
	 */
	private String getMP204WarningCodeText(Context context, int code,
			boolean showCodeNumber) {
		DecimalFormat df = new DecimalFormat();
		// Codes are padded to three digits to match the resource keys, so code 20 becomes
		// "warningcode.020".
		df.setMinimumIntegerDigits(3);
		df.setMaximumFractionDigits(0);

		String strKey = "warningcode." + df.format(code);
		String retval;

		// Special cases for codes 064 and 071.
		if (code == 64) {
			retval = mapStringKeyToString(context, "mp204.warningcode064");
		} else if (code == 71) {
			retval = mapStringKeyToString(context, "mp204.warningcode071");
		} else {
			retval = mapStringKeyToString(context, strKey);
		}

		// A code of 0 never gets the number prefix, even when showCodeNumber is true.
		if (code != 0 && showCodeNumber) {
			retval = code + ": " + retval;
		}

		return retval;
	}

	/**
	 * Updates the views based on a list of warning codes;
	 * 
	 * @param warningCodes
	 *            The warning codes.
	 */
	private void updateViews(List<Integer> warningCodes) {

		// One line is shown per active warning, so an empty list shows no lines.
		super.showMeasurementLines(warningCodes.size());

		for (int i = 0; i < warningCodes.size(); ++i) {

			// The warning text goes in the value view alone, and the name column stays hidden.
			super.getNameView(i).setVisibility(View.GONE);

			TextView theOtherView = super.getValueView(i);

			// Put the warning somewhere.
			setFormattedText(theOtherView,
					""
							+ getMP204WarningCodeText(theOtherView.getContext(),
									warningCodes.get(i), false));

		}

	}

	/**
	 * Gets bytes representing a bitmask which indicates the warning state.
	 * 
	 * @param measures
	 *            The measures/values to get the code from.
	 * @return The warning bytes (3).
	 */
	private byte[] measureWarnings(LdmValues measures) {
		byte[] warningBrutto = new byte[3];
		for (int i = 0; i < 3; ++i) {
			// The cast keeps only the low 8 bits of the scaled value. Those are the bits that
			// getWarningCodes tests.
			warningBrutto[i] = (byte) measures.getMeasure(warningUris[i])
					.getScaledValue();
		}
		return warningBrutto;
	}

	@Override
	public void addUrisForListView(LdmValueGroup valueGroup) {
		valueGroup.addChildren(this.warningUris);
	}

	@Override
	public void addParam(String type, String param) {
		if ("uri1".equalsIgnoreCase(type)) {
			this.warningUris[0] = new LdmUriImpl(param);
		} else if ("uri2".equalsIgnoreCase(type)) {
			this.warningUris[1] = new LdmUriImpl(param);
		} else if ("uri3".equalsIgnoreCase(type)) {
			this.warningUris[2] = new LdmUriImpl(param);
		}
	}

	@Override
	public void addValuesToReport(Report report, Context context,
			String sectionTitle) {
		// The report text below is read back from the value views, so the content is refreshed
		// before they are read.
		refreshContent(context);
		List<Integer> warningCodes = getWarningCodes(gc
				.getCurrentMeasurements());
		for (int i = 0; i < warningCodes.size(); i++) {
			ReportAlarm reportValue = new ReportAlarm(sectionTitle,
					getNameViewValue(i, context), getValueView(i).getText()
							.toString(), "", "",
					ReportAlarm.ReportAlarmCategory.WARNING);

			report.addReportAlarm(reportValue);
		}
	}

	/**
	 * A single line is labelled with the top title alone. Otherwise the line's name is appended.
	 * When the report locale is not GB and the name view carries a tag, the tag is used as a
	 * string key to look up the English text.
	 */
	private String getNameViewValue(int i, Context context) {
		if (getNumberOfMeasurementLines() == 1) {
			return getTopTitle(context);
		} else if (getNameView(i).getTag() != null) {
			if (!R10kReportV2.isGBLocale) {
				int id = mapStringKeyToResId(getNameView(i).getResources(),
						getNameView(i).getTag().toString());
				String englishString = R10KApplication
						.getEnglishStringResources(id);
				return getTopTitle(context) + ", " + englishString;
			} else {
				return getTopTitle(context) + ", "
						+ getNameView(i).getText().toString();
			}
		} else {
			return getTopTitle(context) + ", "
					+ getNameView(i).getText().toString();
		}
	}
}
