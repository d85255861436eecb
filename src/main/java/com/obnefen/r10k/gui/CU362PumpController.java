/*
 * Binds one pump's pit inside a multi-pit layout, chosen by PumpIdentity, and redraws its
 * expressive icon and side walls from stored state whenever update runs. setAlarmState only stores
 * the alarm, running and no-contact values, so a redraw needs a later update call, directly or
 * through setMode or setInstalled. update draws nothing while mode is null, which it is until
 * setMode is called. setupClickHandler, hideLeftPillar, hideRightPillar and setWaveImageResource
 * all use the pit view found in the constructor.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;

/**
 * Controller class that represents a single pump pit in the multi-pit layout.
 */
public class CU362PumpController {

	/**
	 * Each value selects the view seg_autoadapt_multipit_pitN and the label "N" in the
	 * constructor, with N running from 1 to 6.
	 */
	public enum PumpIdentity {
		P1, P2, P3, P4, P5, P6
	};

	private ViewGroup multi_pit_layout;

	// --- MULTI-PIT ---
	private ViewGroup expressive_icon_multi;

	private CU362PitController.Mode mode;

	/**
	 * Starts as true; setInstalled stores it and isInstalled reports it.
	 */
	private boolean installed = true;

	private ExpressiveIconContainer.AlarmState alarmState = ExpressiveIconContainer.AlarmState.OK;
	private boolean noContact;
	/**
	 * Starts as true, so the icon is drawn as running until setAlarmState says otherwise.
	 */
	private boolean isRunning = true;

	private ExpressiveIconContainer eic_multi;

	/**
	 * The target widget is looked up through gc.findWidgetById on each click, not when the handler
	 * is set up.
	 */
	protected void setupClickHandler(final GuiContext gc, final GuiContext.WIDGET_ID id) {
		View.OnClickListener moreInfoViewClicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(gc.findWidgetById(id));
			}
		};
		multi_pit_layout.setOnClickListener(moreInfoViewClicker);
	}

	public CU362PumpController(ViewGroup parent, PumpIdentity identity) {
		switch (identity) {
		case P1:
			multi_pit_layout =
					(ViewGroup) parent.findViewById(R.id.seg_autoadapt_multipit_pit1);

			setPumpLabel(multi_pit_layout, "1");
			break;
		case P2:
			multi_pit_layout =
					(ViewGroup) parent.findViewById(R.id.seg_autoadapt_multipit_pit2);

			setPumpLabel(multi_pit_layout, "2");
			break;
		case P3:
			multi_pit_layout =
					(ViewGroup) parent.findViewById(R.id.seg_autoadapt_multipit_pit3);

			setPumpLabel(multi_pit_layout, "3");
			break;
		case P4:
			multi_pit_layout =
					(ViewGroup) parent.findViewById(R.id.seg_autoadapt_multipit_pit4);

			setPumpLabel(multi_pit_layout, "4");
			break;
		case P5:
			multi_pit_layout =
					(ViewGroup) parent.findViewById(R.id.seg_autoadapt_multipit_pit5);

			setPumpLabel(multi_pit_layout, "5");
			break;
		case P6:
			multi_pit_layout =
					(ViewGroup) parent.findViewById(R.id.seg_autoadapt_multipit_pit6);

			setPumpLabel(multi_pit_layout, "6");
			break;
		}

		// The icon container is looked up inside this pit's view, so each of the six controllers
		// drives its own icon.
		expressive_icon_multi =
				(ViewGroup) multi_pit_layout.findViewById(R.id.seg_autoadapt_expr_icon);

		eic_multi = new ExpressiveIconContainer();
		eic_multi.init(expressive_icon_multi);
		// The center state is set once here; update only changes the start/stop display.
		eic_multi.setCenterState(GuiContext.CONNECT.IR);
	}

	private void setPumpLabel(ViewGroup multi_pit_layout, String label) {
		((TextView) multi_pit_layout.findViewById(R.id.seg_autoadapt_pump_number)).setText(label);
	}

	public void update() {
		if (mode == CU362PitController.Mode.MULTI_PIT) {
			// For example, noContact true forces the ALARM state, stops the animation and hides
			// the icon, whatever alarmState and isRunning hold.
			boolean show_moving_or_animating =
					!noContact && isRunning;

			eic_multi.updateStartStop(noContact ? ExpressiveIconContainer.AlarmState.ALARM : alarmState,
					show_moving_or_animating, true);

			// Every update makes both walls visible again, so hideLeftPillar and hideRightPillar
			// must be called after the last update to stay in effect.
			multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_left_wall).setVisibility(View.VISIBLE);
			multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_right_wall).setVisibility(View.VISIBLE);

			if (noContact)
				expressive_icon_multi.setVisibility(View.INVISIBLE);
			else
				expressive_icon_multi.setVisibility(View.VISIBLE);

		}
	}

	public void setMode(CU362PitController.Mode multiPit) {
		this.mode = CU362PitController.Mode.MULTI_PIT;
		update();
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
		update();
	}

	public boolean isInstalled() {
		return installed;
	}

	/**
	 * Only stores the values; the icon keeps its old look until update runs.
	 */
	public void setAlarmState(ExpressiveIconContainer.AlarmState alarmState, boolean isRunning, boolean noContact) {
		this.alarmState = alarmState;
		this.isRunning = isRunning;
		this.noContact = noContact;
	}

	public void setWaveImageResource(int id) {
		// The wave view is looked up on each call inside this pit's layout.
		ImageView wave = (ImageView) multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_waves);

		wave.setImageResource(id);
	}

	/**
	 * Adds no entries to the help map.
	 */
	public void addToShowAsRootHelpMap(HelpOverlayContents help) {
		isInstalled();
	}

	/**
	 * Stays hidden only until the next update, which makes both walls visible again.
	 */
	public void hideLeftPillar() {
		multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_left_wall).setVisibility(View.INVISIBLE);
	}

	public void hideRightPillar() {
		multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_right_wall).setVisibility(View.INVISIBLE);
	}

	public void setWaterLevel(LdmMeasure pifWaterLevelMeasure) {
	}
}
