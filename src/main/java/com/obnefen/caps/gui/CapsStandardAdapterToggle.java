/*
 * Shows rows of string resource ids, each with an on/off radio pair, and keeps the positions that
 * are switched on in a list. A row click flips that row's membership and redraws the list. It then
 * sends an analytics event named from the camel-cased row title with an Enabled or Disabled
 * suffix, and passes the position to an optional callback. Callers can also set rows on or off
 * directly, which does not redraw.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.r10k.gui.mixit.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CapsStandardAdapterToggle extends CapsListAdapter<Integer> {

	private Context context;

	/**
	 * Positions that are currently on. Each appears at most once, because every add checks
	 * contains first.
	 */
	private List<Integer> toggledPositions;

	private boolean displayHeader;

	private OnListItemClicked<Integer> callback;
	
	private static final String TAG = "CapsSizingPumpAdapt";

	public CapsStandardAdapterToggle(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		toggledPositions = new ArrayList<Integer>();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.caps_standard_item_radio_botton, null);
		}
		CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, getCount(), true);

		TextView title = ((TextView) convertView.findViewById(R.id.caps_standard_item_radio_botton_title));
		RadioGroup radioGroup = (RadioGroup) convertView.findViewById(R.id.caps_standard_item_radio_botton_group);
		RadioButton radioOnButton = (RadioButton) convertView.findViewById(R.id.caps_standard_item_radio_botton_on);
		RadioButton radioOffButton = (RadioButton) convertView.findViewById(R.id.caps_standard_item_radio_botton_off);
		
		// getItem returns an Integer that unboxes to int, so the resource-id overload of setText
		// is used.
		title.setText(getItem(position));
		boolean checked = toggledPositions.contains(position);
		if (checked) {
			radioGroup.check(R.id.caps_standard_item_radio_botton_on);
		} else {
			radioGroup.check(R.id.caps_standard_item_radio_botton_off);
		}
		setProperPaddingForOnRadioBtn(radioOnButton);
		setProperSpacingForOffRadioBtn(radioOffButton);
		// The radio widgets are made non-clickable so that only the row listener changes state.
		radioGroup.setClickable(false);
		radioOnButton.setClickable(false);
		radioOffButton.setClickable(false);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleItemAt(position);
				// The title is resolved again from its resource id to build the event name.
				String titleText = context.getString(getItem(position));
				// This is read after toggleItemAt, so it reflects the state the click just
				// produced.
				if (isItemOnAt(position)) {
					// Sent only when the user toggles the row.
					TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue(Utils.toCamelCase(titleText)+ "SwitchEnabled", "widgetName", "slideInMenuSettings");
				} else {
					TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue(Utils.toCamelCase(titleText)+ "SwitchDisabled", "widgetName", "slideInMenuSettings");
				}

				if (callback != null) {
					callback.onItemClicked(position);
				}
			}
		});
		return convertView;
	}

	private void setProperPaddingForOnRadioBtn(RadioButton radioBtn) {
		float scale = radioBtn.getResources().getDisplayMetrics().density;
		// Forty density-independent pixels converted to pixels, e.g. 80 px at density 2.0.
		int padding = (int) (10 * 4 * scale);
		Log.d(TAG, "sdk: " + Build.VERSION.SDK_INT);
		radioBtn.setPadding(0, 0, padding, 0);
	}

	private void setProperSpacingForOffRadioBtn(RadioButton RadioButton) {
		float scale = RadioButton.getResources().getDisplayMetrics().density;
		// Fifteen density-independent pixels, e.g. 30 px at density 2.0.
		int rightMargin = (int) (15 * scale);
		// The cast requires the button to sit directly inside a RadioGroup.
		RadioGroup.LayoutParams radioBtnParams = (RadioGroup.LayoutParams) RadioButton.getLayoutParams();
		radioBtnParams.rightMargin = rightMargin;
		RadioButton.setLayoutParams(radioBtnParams);
	}

	public void toggleItemAt(int i) {
		Log.d(TAG, "togglings item at " + i);
		// Boxing first makes remove pick remove(Object), which deletes the value i rather than the
		// element at index i.
		Integer element = Integer.valueOf(i);
		if (toggledPositions.contains(element)) {
			toggledPositions.remove(element);
		} else {
			toggledPositions.add(element);
		}
		notifyDataSetChanged();
	}

	public void setDisplayHeader(boolean displayHeader) {
		this.displayHeader = displayHeader;
	}

	/**
	 * Only changes the stored state; rows already on screen update at the next
	 * notifyDataSetChanged. A position that is already on is ignored.
	 */
	public void setOnItemAt(int i) {
		Integer element = Integer.valueOf(i);
		if (!toggledPositions.contains(element)) {
			toggledPositions.add(element);
		}
	}

	public void setOffItemAt(int i) {
		// The cast boxes i so that remove(Object) is used. A position not in the list is left as
		// is.
		Integer element = (Integer) i;
		toggledPositions.remove(element);
	}

	public void setItemAt(int i, boolean b) {
		if (b) {
			setOnItemAt(i);
		} else {
			setOffItemAt(i);
		}
	}

	public boolean isItemOnAt(int index) {
		// index is autoboxed, so contains compares by Integer value.
		return toggledPositions.contains(index);
	}

	public void setCallback(OnListItemClicked<Integer> callback) {
		this.callback = callback;
	}

}
