package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.LanguageMaps;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class R10kDatePicker {

	private static final String TAG = "R10kDatePicker";

	// Entries
	private WheelScrollView date;
	private WheelScrollView month;
	private WheelScrollView year;
	/**
	 * Wheel index = year - 1970, giving 81 rows.
	 */
	private static final int YEAR_START = 1970;
	private static final int YEAR_END = 2050;
	/**
	 * -1 means not computed yet; getDaysInCurrentMonth then asks time directly.
	 */
	private int daysInCurrentMonth = -1;
	Locale currentLocale = null;
	private int dateIndex;

	private Calendar time;

	/**
	 * Constructor.
	 * 
	 */
	public R10kDatePicker(Calendar initialTime) {
		// Stored by reference; wheel snaps later change this Calendar through time.set.
		this.time = initialTime;
		this.dateIndex = 0;
	}

	/**
	 * Inflates the date picker and populates it with data.
	 * 
	 * @param context
	 * 
	 * @return a {@code View} representing the {@code R10kDatePicker}.
	 */
	public View getView(final Context context, GuiContext gc) {
		// Track date displayed
		TrackerUtils.getTrackerInstance().trackEvent("dateDisplayed");

		// Inflate the view for the DatePicker
		FrameLayout label = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.date_picker, null);

		// Wheel views for the picker
		date = (WheelScrollView) label.findViewById(R.id.date_picker_scrollview_1);
		month = (WheelScrollView) label.findViewById(R.id.date_picker_scrollview_2);
		year = (WheelScrollView) label.findViewById(R.id.date_picker_scrollview_3);

		final Calendar now = Calendar.getInstance();

		// Layout frame for the date picker
		LinearLayout frame1 = (LinearLayout) date.findViewById(R.id.date_picker_frame_1);

		// Adding blanks for nicer look when scrolling
		addThreeEmptyEntries(frame1);

		// Populate the date picker with the numbers 1-31.
		// Highlights "today" by changing its colour.
		for (int i = 1; i <= 31; i++) {
			TextView entry = makeEntry(frame1, i + ".", Gravity.END | Gravity.CENTER_VERTICAL);

			// Marks today's day number whatever month is selected.
			if (now.get(Calendar.DATE) == i) {
				entry.setTextColor(ContextCompat.getColor(context, R.color.date_picker_now_color));
			}
		}

		// Adding blanks for nicer look when scrolling
		addThreeEmptyEntries(frame1);

		// Layout frame for the month picker
		LinearLayout frame2 = (LinearLayout) month.findViewById(R.id.date_picker_frame_2);

		// Fall back to the system locale when no language is chosen
		String currentLangCode = getCurrentLangCode(gc);
		// The system locale is used unless a known language code is stored. An empty preference,
		// which is also the default, means no language was chosen.
		currentLocale = label.getResources().getConfiguration().locale;
		String[] s = LanguageMaps.languageCodes;
		for (String str : s) {
			if (str.equals(currentLangCode)) {
				Log.d(TAG, "Found lang code: " + currentLangCode + " made local: " + new Locale(currentLangCode));
				currentLocale = new Locale(currentLangCode);
				break;
			}
		}
		// Month names for en_US are taken from plain en
		if (currentLocale.getLanguage().equals((new Locale("en_US")).getLanguage())){
			currentLocale = new Locale("en");
		}

		// Adding blanks for nicer look when scrolling
		addThreeEmptyEntries(frame2);

		// Populate month picker with months from Jan.-Dec.
		// Highlights "this" month by changing its colour
		try {
		for (int i = 0; i < 12; i++) {
			TextView entry = makeEntry(frame2, monthFormat(i, currentLocale), Gravity.START);

			if (now.get(Calendar.MONTH) == i) {
				entry.setTextColor(ContextCompat.getColor(context, R.color.date_picker_now_color));
			}
		}
		} catch (NullPointerException e) {
			Log.d(TAG, "Exception", e.getCause());
		}

		// Adding blanks for nicer look when scrolling
		addThreeEmptyEntries(frame2);

		// Layout frame for the year picker
		LinearLayout frame3 = (LinearLayout) year.findViewById(R.id.date_picker_frame_3);

		// Populate year picker with years from YEAR_START to YEAR_END.
		// Highlights "this" year by changing its colour
		// Adding blanks for nicer look when scrolling
		addThreeEmptyEntries(frame3);

		// Looping through all years
		for (int i = YEAR_START; i <= YEAR_END; i++) {
			TextView entry = makeEntry(frame3, i + "", Gravity.START);

			if (now.get(Calendar.YEAR) == i) {
				entry.setTextColor(ContextCompat.getColor(context, R.color.date_picker_now_color));
			}
		}

		// Adding blanks for nicer look when scrolling
		addThreeEmptyEntries(frame3);

		// Fixed height of each row in the wheels
		date.setElmHeight(37);
		month.setElmHeight(37);
		year.setElmHeight(37);

		date.setOffset(-13);
		month.setOffset(-13);
		year.setOffset(-13);

		setSnapTo();

		date.setOnSnapListener(idx -> {
			// Index is zero-based: day = idx + 1.
			dateIndex = idx; // so that the gui view preserves the indexes.
			checkAllowedDay();
		});
		month.setOnSnapListener(idx -> updateAllowedDays(idx, time.get(Calendar.YEAR)));
		// Same base as YEAR_START.
		year.setOnSnapListener(idx -> updateAllowedDays(time.get(Calendar.MONTH), idx + YEAR_START));

		scrollToTime();

		return label;
	}

	/**
	 * Calls {@code setSnapTo} on all three wheels.
	 */
	public void setSnapTo() {
		date.setSnapTo();
		month.setSnapTo();
		year.setSnapTo();
	}

	/**
	 * Clamps to the last day, e.g. index 30 (the 31st) in a 30-day month becomes 29, and the wheel
	 * scrolls to the 30th.
	 */
	private void checkAllowedDay() {
		// if the selected day is past the end of the month, select the last day
		int maxday = getDaysInCurrentMonth();
		if (dateIndex + 1 > maxday) {
			dateIndex = maxday - 1;
			date.scrollToItem(dateIndex);
		}
		time.set(Calendar.DATE, dateIndex + 1);
	}

	private void updateAllowedDays(int month, int year) {
		// The day is reset first so the lenient Calendar cannot roll over. Without it, Jan 31 with
		// the month set to February would resolve to early March and report 31 days.
		time.set(Calendar.DATE, 1);
		time.set(Calendar.MONTH, month);
		time.set(Calendar.YEAR, year);

		int maxday = time.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		setDaysInCurrentMonth(maxday);

		// Greys indices maxday..30; for February 2023 (maxday 28) that is 28, 29 and 30.
		for (int i = maxday; i < 31; i++) {
			((TextView) ((FrameLayout) date
					.getItemAt(i)).getChildAt(0)).setTextColor(
					ContextCompat.getColor(date.getContext(), R.color.textLightGrey));
		}

		// Days 1–28 exist in every month, so only indices from 28 up need restoring.
		for (int i = 28; i < maxday; i++) {
			((TextView) ((FrameLayout) date
					.getItemAt(i)).getChildAt(0)).setTextColor(
					ContextCompat.getColor(date.getContext(), R.color.textWhite));
		}
		// adjusting selected day to match the max anyway
		checkAllowedDay();
	}

	private void setDaysInCurrentMonth(int maxday) {
		daysInCurrentMonth = maxday;
	}

	public int getDaysInCurrentMonth() {
		return daysInCurrentMonth == -1 ? time
				.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
				: daysInCurrentMonth;
	}

	private static String getCurrentLangCode(GuiContext gc) {
		// "" is returned when no language has been stored.
		return gc.getSharedPreferences().getString("userpref.locale", "");
	}

	/**
	 * Add three empty entries to a given frame.
	 * 
	 * @param frame
	 *            the frame to add the empty entries to.
	 */
	private void addThreeEmptyEntries(ViewGroup frame) {
		makeEntry(frame, "");
		makeEntry(frame, "");
		makeEntry(frame, "");
	}

	public void inflateInto(ViewGroup layout, GuiContext gc) {
		layout.addView(getView(layout.getContext(), gc));
	}

	/**
	 * Make an entry in the menu. Creates an entry and adds it to the
	 * view-hierarchy.
	 * 
	 * @param frame
	 *            the frame to add the entry to.
	 * @param text
	 *            the text of the entry.
	 * @return the {@code TextView} which is the entry element.
	 */
	private TextView makeEntry(ViewGroup frame, String text) {
		return makeEntry(frame, text, Gravity.CENTER);
	}

	private TextView makeEntry(ViewGroup frame, String text, int gravity) {
		View la = GuiWidget.inflateView(R.layout.wheel_textview, frame);
		TextView item = (TextView) la.findViewById(R.id.wheel_item_text);
		item.setGravity(gravity);
		item.setText(text);
		setCheckmark(la, false);
		return item;
	}

	public Calendar getDate(Calendar date) {
		// Wheel indices map back as day = index + 1, month = index (zero-based), year = index +
		// 1970.
		int _day = this.date.getSelectedItemIndex() + 1;
		int _month = this.month.getSelectedItemIndex();
		int _year = this.year.getSelectedItemIndex() + YEAR_START;
		date.set(Calendar.DATE, _day);
		date.set(Calendar.MONTH, _month);
		date.set(Calendar.YEAR, _year);
		return date;
	}

	public void setToDate(Calendar date) {
		// Kept by reference, not copied.
		this.time = date;
		scrollToTime();
	}

	private void scrollToTime() {
		// The selection and the scroll position are set separately, each with the same index.
		dateIndex = time.get(Calendar.DATE) - 1;
		date.setSelectedItem(time.get(Calendar.DATE) - 1);
		month.setSelectedItem(time.get(Calendar.MONTH));
		year.setSelectedItem(time.get(Calendar.YEAR) - YEAR_START);

		date.scrollToItem(time.get(Calendar.DATE) - 1);
		month.scrollToItem(time.get(Calendar.MONTH));
		year.scrollToItem(time.get(Calendar.YEAR) - YEAR_START);
	}

	/**
	 * Set the visibility of the checkmark to true or false.
	 * 
	 * @param view
	 *            the {@code View} containing the checkmark.
	 * @param visibility
	 *            visibility flag.
	 */
	private void setCheckmark(View view, boolean visibility) {
		view.findViewById(R.id.wheel_item_checkmark).setVisibility(
				visibility ? View.VISIBLE : View.GONE);
	}

	public String monthFormat(int month, Locale currentLocale) {
		String monthName = "";
		if (currentLocale != null) {
			try {
				// getMonths() is indexed from 0 = January. On any failure the label stays empty.
				monthName =  DateFormatSymbols.getInstance(currentLocale).getMonths()[month];
			} catch (Exception ex) {
				Log.e("Error", ex.getMessage());
			}
		}
		return monthName;
	}

}
