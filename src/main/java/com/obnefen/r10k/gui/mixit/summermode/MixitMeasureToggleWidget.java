/*
 * Shows MIXIT summer mode as an on/off checkbox list item with a collapsible description, and
 * sends changes as a request set. showInListView inflates the views and wires two click handlers,
 * and it must run before any refresh, because updateUI() dereferences the view fields it assigns.
 * Reading and writing use different URIs: the shown state comes from MIXIT_SUMMERMODE_STATE on
 * every value notification, while a toggle sets or clears bit 7 of MIXIT_ASSIST_SETUP_NEEDED.
 * mState carries the last known state between the two updateUI overloads.
 */
package com.obnefen.r10k.gui.mixit.summermode;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.calendar.CalendarUtils;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class MixitMeasureToggleWidget extends MeasureWidget {

	private CheckBox mToggleSwitch;
	private TextView mDescription;
	private TextView mToggleText;
	protected ViewGroup listButton;
	/**
	 * 1 means on and any other value is shown as off; when a read fails, the previous value stays,
	 * so before any successful read the switch shows off.
	 */
	private int mState = 0;


	private CalendarUtils calUtils;

	public MixitMeasureToggleWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
		calUtils = CalendarUtils.getInstance();
	}

	@Override
	public void showInListView(final ViewGroup rootLayout) {
		listButton = inflateViewGroup(R.layout.summer_mode_layout, rootLayout);

		mDescription = (TextView) listButton.findViewById(R.id.description);
		mToggleText = (TextView) listButton.findViewById(R.id.toggle_switch_name);

		final ImageView toggle_enabled_disabled = (ImageView) listButton.findViewById(R.id.toggle_hide_show);

		toggle_enabled_disabled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The description's current visibility decides the direction: a visible
				// description collapses to GONE with icon state 1, and otherwise it expands with
				// icon state 0.
				if (mDescription.getVisibility() == View.VISIBLE) {
					Animation mAnimation = AnimationUtils.loadAnimation(rootLayout.getContext(), R.anim.viewflipper_in_collapse_from_top_anim); 
					calUtils.onSlide(mDescription, mAnimation, View.GONE);
					calUtils.animateGroupIcon(toggle_enabled_disabled, 1);

				} else {
					Animation mAnimation = AnimationUtils.loadAnimation(rootLayout.getContext(), R.anim.viewflipper_in_expand_from_top_anim);  
					calUtils.onSlide(mDescription, mAnimation, View.VISIBLE);
					calUtils.animateGroupIcon(toggle_enabled_disabled, 0);
				}
			}
		});

		mToggleSwitch = (CheckBox) listButton.findViewById(R.id.toggle_switch);
		mToggleSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox toggle = (CheckBox) v;
				boolean checked = toggle.isChecked();
				// The texts change at once from the checkbox state; the next value notification
				// then overwrites them from the measured state.
				updateUI(checked);
				sendValueToPump(checked);
			}
		});

		updateUI();

	}

	private void updateUI() {
		try {
			// If this read throws, mState keeps its earlier value and the branches below redraw
			// from that.
			mState = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUMMERMODE_STATE).getScaledValue();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}

		// Only exactly 1 counts as on, so a reading of 2 shows off.
		if (mState == 1) { // on
			mToggleSwitch.setChecked(true);
			updateUI(true);
		} else { // off
			mToggleSwitch.setChecked(false);
			updateUI(false);

		}
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {

		updateUI();
	}

	@Override
	public void addUrisForListView(LdmValueGroup valueGroup) {
		// Add the measurement URIs
		super.addUrisForListView(valueGroup);
		valueGroup.addChild(LdmUris.MIXIT_SUMMERMODE_STATE);
		// The assist value is requested too because sendValueToPump reads it to keep its other
		// bits.
		valueGroup.addChild(LdmUris.MIXIT_ASSIST_SETUP_NEEDED);
	}

	private void sendValueToPump(boolean checked) {

		LdmRequestSet set = new LdmRequestSet();

		// The current value is read first so bits 0 to 6 survive the write.
		int summermodeAssistNeeded = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ASSIST_SETUP_NEEDED).getScaledValue();
		if (checked) {
			// The shift binds before the OR, so this adds 128: 0x05 becomes 0x85, and unchecking
			// gives 0x85 & 0x7F = 0x05, which also clears any bits above 7.
			summermodeAssistNeeded = summermodeAssistNeeded | 1 << 7;
		} else {
			summermodeAssistNeeded = summermodeAssistNeeded & 0x7F;
		}

		set.setScaled(LdmUris.MIXIT_ASSIST_SETUP_NEEDED, summermodeAssistNeeded);

		gc.sendRequestSet(set, null);
	}


	/**
	 * Setting mState here keeps it in step with the texts, so a later failed read still redraws
	 * the user's last choice.
	 */
	private void updateUI(boolean boolvalue) {
		if (boolvalue) {
			mState = 1;
			mToggleText.setText(R.string.wn_summerMode_on);
			mDescription.setText(R.string.wn_summerMode_enable_description);
		} else {
			mState = 0;
			mToggleText.setText(R.string.wn_summerMode_off);
			mDescription.setText(R.string.wn_summerMode_disable_description);
		}
	}
}
