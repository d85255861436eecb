/*
 * Shows a screen for setting a remote valve's opening in percent by slider or plus/minus buttons,
 * with animated valve drawables that preview the chosen opening. showAsRootWidget inflates the
 * layout through inflateName, which fills the slider from the device values and attaches the
 * listeners. Each value notification then calls manualValveControl, which switches between the
 * dimmed automatic view and the editable manual view based on the manual-enabled flag. A slider
 * change reveals Save, which sends the manual requested opening. The activate button either sends
 * the disable flag or goes through the AB flow check and a confirmation dialog. The fields
 * iProgressValue, requestedValue, the current animated drawable and the visibility of Save are
 * shared state across these paths.
 */
package com.obnefen.r10k.gui.mixit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManualValveControl extends GuiWidget {

	private R10kButton r10kButton;
	private TextView progressValue;
	private ImageView imgValue, progress_image, plusButton, minusButton,
			empty_valve;
	private R10kButton manualVavleControl, save;
	private SeekBar seekBar;
	/**
	 * Latest slider position as reported by onProgressChanged. Save sends this value, not
	 * requestedValue.
	 */
	private int iProgressValue;
	private RelativeLayout relativeLayout;
	/**
	 * Last opening read from the device, either manual or automatic. Deactivating with an unsaved
	 * edit moves the slider back to this value.
	 */
	private int requestedValue;
	private ViewGroup viewGroup;
	//Animated vector Drawable
	private AnimatedVectorDrawableCompat animatedVectorDrawableCompat;
	/**
	 * updateValveState picks one of the six state drawables or the default into
	 * animatedVectorDrawableCompat. On the pre-Honeycomb path none of these is created.
	 */
	private AnimatedVectorDrawableCompat avdValveControlState1, avdValveControlState2,avdValveControlState3,
			avdValveControlState4,avdValveControlState5,avdValveControlState6,avdValveControlStateDefault;
	/**
	 * Transition drawables that updateValveState uses for slider values between two states, for
	 * example 5 to 14 for 1_2.
	 */
	private AnimatedVectorDrawableCompat avdValveControlState1_2, avdValveControlState2_3,avdValveControlState3_4,
								avdValveControlState4_5,avdValveControlState5_6;
	private Context context;

	public ManualValveControl(GuiContext aContext, String title, int id) {
		super(aContext, title, id);
		for (GuiContextDelegate delegate : aContext.getListDelegate()) {

		}
	}

	@Override
	public void showAsRootWidget(ViewGroup aLayout) {
		super.showAsRootWidget(aLayout);
		// Stays empty when no product name measurement exists. name and uri are then passed on
		// unchanged.
		String name = "";
		Activity activity = (Activity) aLayout.getContext();
		context = gc.getContext();
		//Resize layout when the keyboard is shown
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// PRODUCT_NAME2 is tried first. Only when its display value is empty does the lookup fall
		// back to PRODUCT_NAME, and uri then names the one used.
		LdmUri uri = LdmUris.PRODUCT_NAME2;
		if ((gc.getCurrentMeasurements() != null)
				&& (gc.getCurrentMeasurements().getMeasure(uri) != null)) {
			name = gc.getCurrentMeasurements().getMeasure(uri)
					.getDisplayMeasurement().displayValue();
			if (name.length() == 0) {
				uri = LdmUris.PRODUCT_NAME;
				if ((gc.getCurrentMeasurements() != null)
						&& (gc.getCurrentMeasurements().getMeasure(uri) != null)) {
					name = gc.getCurrentMeasurements().getMeasure(uri)
							.getDisplayMeasurement().displayValue();
				}
			}
		}
		inflateName(aLayout, name, uri);
		TrackerUtils.getTrackerInstance().trackPage("manualValveControlShown");
	}

	private void inflateName(ViewGroup aLayout, String name, final LdmUri uri) {
		// Every findViewById below depends on this inflated group, so it must come first.
		viewGroup = inflateViewGroup(R.layout.manual_valve_control, aLayout);

		relativeLayout = (RelativeLayout) viewGroup.findViewById(R.id.valve_root_widget);
		// Uses the same id as manualVavleControl, so both fields point at one button. This field
		// is used for its text and the other for its click listener.
		r10kButton = (R10kButton) viewGroup.findViewById(R.id.manual_vavle_control);
		imgValue = (ImageView) viewGroup.findViewById(R.id.valve_status);
		progressValue = (TextView) viewGroup.findViewById(R.id.progress_value);
		minusButton = (ImageView) viewGroup.findViewById(R.id.minusBtn);
		plusButton = (ImageView) viewGroup.findViewById(R.id.plusBtn);
		empty_valve = (ImageView) viewGroup.findViewById(R.id.empty_valve);
		progress_image = (ImageView) viewGroup.findViewById(R.id.progress_image);
		save = (R10kButton) viewGroup.findViewById(R.id.save_value);
		// Hidden at start. From here on, a visible Save marks a slider value that has not been
		// sent, and activeMode and the activate button read it that way.
		save.setVisibility(View.GONE);
		manualVavleControl = (R10kButton) viewGroup
				.findViewById(R.id.manual_vavle_control);
		seekBar = (SeekBar) viewGroup.findViewById(R.id.seekBar);

		// Animated drawables are built only on Honeycomb or later. Otherwise a static blank valve
		// is shown and every animated field stays null.
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				progress_image.setImageResource(R.drawable.vector_drawable_progress);
				empty_valve.setImageResource(R.drawable.vector_drawable_valvecontrol_0);
				imgValue.setImageResource(R.drawable.vector_drawable_valvecontrol_0);
				avdValveControlState1 = AnimatedVectorDrawableCompat.create(aLayout.getContext(), R.drawable.vector_drawable_valvecontrol_state1);
				avdValveControlState2 = AnimatedVectorDrawableCompat.create(aLayout.getContext(), R.drawable.vector_drawable_valvecontrol_state2);
				avdValveControlState3 = AnimatedVectorDrawableCompat.create(aLayout.getContext(), R.drawable.vector_drawable_valvecontrol_state3);
				avdValveControlState4 = AnimatedVectorDrawableCompat.create(aLayout.getContext(), R.drawable.vector_drawable_valvecontrol_state4);
				avdValveControlState5 = AnimatedVectorDrawableCompat.create(aLayout.getContext(), R.drawable.vector_drawable_valvecontrol_state5);
				avdValveControlState6 = AnimatedVectorDrawableCompat.create(aLayout.getContext(), R.drawable.vector_drawable_valvecontrol_state6);
				avdValveControlStateDefault = AnimatedVectorDrawableCompat.create(aLayout.getContext(),R.drawable.vector_drawable_valvecontrol_0);

				avdValveControlState1_2 = AnimatedVectorDrawableCompat.create(aLayout.getContext(),R.drawable.vector_drawable_valvecontrol_state_1_2);
				avdValveControlState2_3 = AnimatedVectorDrawableCompat.create(aLayout.getContext(),R.drawable.vector_drawable_valvecontrol_state_2_3);
				avdValveControlState3_4 = AnimatedVectorDrawableCompat.create(aLayout.getContext(),R.drawable.vector_drawable_valvecontrol_state_3_4);
				avdValveControlState4_5 = AnimatedVectorDrawableCompat.create(aLayout.getContext(),R.drawable.vector_drawable_valvecontrol_state_4_5);
				avdValveControlState5_6 = AnimatedVectorDrawableCompat.create(aLayout.getContext(),R.drawable.vector_drawable_valvecontrol_state_5_6);
			} else {
				empty_valve.setImageResource(R.drawable.valve_control_blank);
				imgValue.setImageResource(R.drawable.valve_control_blank);
			}
		} catch (Exception e){
			Log.e("ManualValveControl",e.toString());
		}
		// Fills the slider before its listener is attached, so this setProgress does not reveal
		// Save. For example, with manual off and an automatic opening of 42, the valve shows state
		// 3 (35 to 44) and the text reads "42%".
		try {
			LdmMeasure isManualEnabled = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
			if ((isManualEnabled != null)) {
				// Only a scaled value of exactly 1 picks the manual requested opening here.
				// manualValveControl treats any non-zero value as on.
				if ((int) isManualEnabled.getScaledValue() == 1) {
					LdmMeasure manulRequestedValueObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING);
					if ((manulRequestedValueObject != null)) {
						int currentValue = (int) manulRequestedValueObject.getScaledValue();
						requestedValue = currentValue;
						updateValveState(requestedValue, true);
						seekBar.setProgress(requestedValue);
						progressValue.setText("" + requestedValue + "%");
					}
				}else {
					LdmMeasure requestedOpeningObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_REQUESTED_VALVE_OPENING);
					if ((requestedOpeningObject != null)) {
						int currentValue = (int) requestedOpeningObject.getScaledValue();
						requestedValue = currentValue;
						updateValveState(requestedValue, true);
						seekBar.setProgress(requestedValue);
						progressValue.setText("" + requestedValue + "%");
						if(animatedVectorDrawableCompat.isRunning()){
							animatedVectorDrawableCompat.stop();
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			Log.e("ManualValveControl",e.toString());
		}

		// Runs before the listeners are attached, so the setProgress calls in activeMode or
		// deactivatedMode do not show Save on first display.
		manualValveControl();

		//Slider Logic
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so this runs for drags, for the plus and minus buttons and
				// for programmatic setProgress when the value changes. Each change starts the
				// preview animation and shows Save; for example, 70 starts the 4_5 transition.
				progressValue.setText( "" +progress + "%");
				iProgressValue = progress;
				updateValveState(progress, false);
				save.setVisibility(View.VISIBLE);

			}
		});

		//Manual Valve Control Logic
		manualVavleControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TrackerUtils.getTrackerInstance().trackEvent("activateManualValveControlClicked");
				// A flag of 0 goes to the activation path with its AB flow check, and 1 sends the
				// disable. Any other value, or a missing measure, does nothing.
				LdmMeasure openingObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
				if ((openingObject != null)) {
					int currentValue = (int) openingObject.getScaledValue();
					if (currentValue == 0) { // If OFF
						handlingActivateManualValve();
					} else if (currentValue == 1) { //If ON
						enableDisableValve(0);
						// With an unsaved edit, the slider returns to the last device value. That
						// setProgress fires the listener and shows Save again, so Save is hidden
						// after it.
						if(save.isShown()){
							seekBar.setProgress(requestedValue);
							if(animatedVectorDrawableCompat.isRunning()){
								animatedVectorDrawableCompat.stop();
							}
							save.setVisibility(View.GONE);
						}

						// Reapplies the mode from the current measurements.
						// valueNotificationAsRootWidget calls this again on each update, so the
						// screen follows the flag as the device reports it.
						manualValveControl();
					}
				}
			}
		});

		// Logic for SAVE
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the preview animation from the last slider change if it is still running,
				// then freezes the drawable on the chosen state and writes the slider value as the
				// manual requested opening.
				if(animatedVectorDrawableCompat.isRunning()){
					animatedVectorDrawableCompat.stop();
				}
				// isStop true sets the drawable for this value without starting it.
				updateValveState(iProgressValue, true);
				//Send Manual Requested Opening value
				updateValueInManualRequestedOpening(iProgressValue);
				// The value is tracked as a float string, so 70 is sent as "70.0".
				TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("saveClicked","value",String.valueOf((float)iProgressValue));
				// Save is visible whenever it can be clicked, so this hides it and marks the edit
				// as sent.
				if(save.isShown()){
					save.setVisibility(View.GONE);
				}else{
					save.setVisibility(View.VISIBLE);
				}
			}
		});


		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SeekBar.setProgress clamps to the bar's range, so minus at 0 stays at 0. Each
				// real step goes through onProgressChanged like a drag.
				seekBar.setProgress(seekBar.getProgress() - 1);
			}
		});

		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seekBar.setProgress(seekBar.getProgress() + 1);
			}
		});
		// setOnClickListener makes a view clickable again. This repeats, after the listeners are
		// attached, the clickable state that manualValveControl set earlier: only a present,
		// non-zero flag allows the buttons.
		LdmMeasure enabledObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
		boolean manualOn = (enabledObject != null) && ((int) enabledObject.getScaledValue() != 0);
		plusButton.setClickable(manualOn);
		minusButton.setClickable(manualOn);
	}

	/**
	 * getParentUris fills the map with parent entries and setLdmRequest adds the value. Each map
	 * entry then becomes one object in a single request set. Callers pass the int slider value,
	 * which widens to float.
	 */
	private void updateValueInManualRequestedOpening(float iProgressValue) {
		HashMap<String, GeniClass10ValueType> requestedUriValues = new HashMap<String, GeniClass10ValueType>();
		getParentUris(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING, requestedUriValues);
		setLdmRequest(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING, requestedUriValues,iProgressValue);

		final LdmRequestSet requests = new LdmRequestSet();
		for (Map.Entry<String, GeniClass10ValueType> e : requestedUriValues.entrySet()) {
			requests.setObject(new LdmUriImpl(e.getKey()), e.getValue());
		}
		requests.setNoPiggyBackPoll(true);
		// When the set is delivered, the whole GUI is enabled again two seconds later. The Handler
		// on the main looper makes that call run on the main thread whatever thread delivered()
		// runs on.
		GuiContext.RequestSetStatusAdapter requestAdaptor = new GuiContext.RequestSetStatusAdapter() {
			@Override
			public void delivered() {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> {
					gc.setDisableEntireGui(false);
				}, 2000);
			}
		};
		gc.sendRequestSet(requests, requestAdaptor);
	}

	/**
	 * Ten-point bands choose the drawable: 0 to 4 is state 1, 5 to 14 is transition 1_2, and so on
	 * up to 95 or more for state 6. Only negative values reach the default. With isStop false the
	 * drawable is shown and started; with true it is only shown.
	 */
	private void updateValveState(int iProgressValue, boolean isStop) {
			if(iProgressValue >= 0 && iProgressValue < 5){ // state 1
				animatedVectorDrawableCompat = avdValveControlState1;
			} else if (iProgressValue >= 5 && iProgressValue < 15){
				animatedVectorDrawableCompat = avdValveControlState1_2;
			} else if (iProgressValue >= 15 && iProgressValue < 25){
				animatedVectorDrawableCompat = avdValveControlState2; // state 2
			} else if (iProgressValue >= 25 && iProgressValue < 35 ){
				animatedVectorDrawableCompat = avdValveControlState2_3;
			} else if (iProgressValue >= 35 && iProgressValue < 45){
				animatedVectorDrawableCompat = avdValveControlState3; // state3
			} else if (iProgressValue >= 45 && iProgressValue < 55){
				animatedVectorDrawableCompat = avdValveControlState3_4;
			} else if (iProgressValue >= 55 && iProgressValue < 65){
				animatedVectorDrawableCompat = avdValveControlState4; //state4
			} else if (iProgressValue >= 65 && iProgressValue < 75){
				animatedVectorDrawableCompat = avdValveControlState4_5;
			}  else if (iProgressValue >= 75 && iProgressValue < 85){
				animatedVectorDrawableCompat = avdValveControlState5; //state5
			}  else if (iProgressValue >= 85 && iProgressValue < 95){
				animatedVectorDrawableCompat = avdValveControlState5_6;
			}else if (iProgressValue >= 95){
				animatedVectorDrawableCompat = avdValveControlState6; //state6
			} else{
				animatedVectorDrawableCompat = avdValveControlStateDefault;
			}
			android.util.Log.e("PROGRESSVALUES", "VA::::"+iProgressValue);
			if(animatedVectorDrawableCompat != null && isStop == false){
				imgValue.setImageDrawable(animatedVectorDrawableCompat);
				animatedVectorDrawableCompat.start();
			} else if(animatedVectorDrawableCompat != null){
				// ImageView skips setImageDrawable when given the drawable it already holds.
				// Clearing it first makes the same drawable be applied again.
				imgValue.setImageDrawable(null);
				imgValue.setImageDrawable(animatedVectorDrawableCompat);
			}

	}

	/**
	 * Adds MIXIT_MAIN as a child and registers each URI this screen reads, so their values arrive
	 * in the measurements used above.
	 */
	@Override
	public void addUrisForRootWidget(LdmValueGroup aGroup) {
		super.addUrisForRootWidget(aGroup);

		aGroup.addChild(LdmUris.MIXIT_MAIN);
		List<LdmUri> uris = new ArrayList<LdmUri>();
		uris.add(LdmUris.PRODUCT_NAME);
		uris.add(LdmUris.PRODUCT_NAME2);
		uris.add(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING);
		uris.add(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
		uris.add(LdmUris.MIXIT_REQUESTED_VALVE_OPENING);
		uris.add(LdmUris.MIXIT_AB_FLOW_PARENT);
		addUriList(aGroup, uris);
		uris.clear();
	}

	@Override
	public App getAppKind() {
		return GuiWidget.App.REMOTE;
	}

	/**
	 * Each value notification reapplies the manual or automatic view from the latest enabled flag.
	 */
	@Override
	public void valueNotificationAsRootWidget(LdmValues aValues,
			RefreshKind refreshKind) {
		aValues.getMeasure(LdmUris.ALARM_CODE);
		manualValveControl();

	}

	// Creating an dialog box
	protected void showDialog() {
		TrackerUtils.getTrackerInstance().trackPage("manuallyControlValveAlertShown");
		final R10kDialog m = gc.createDialog();
		m.setTitle(R.string.activate_manual_valve_control_dialog_title);
		m.setText(R.string.manually_control_valve_dialog_message);
		m.setCenterButton2Text(R.string.general_cancel);
		m.setCenterButtonText(R.string.general_active);
		m.showCrossCloseImage();
		m.setTextAtCenter();
		m.setButtonBackground(Color.rgb(221, 2, 40));
		m.setButtonTextColor(Color.WHITE);
		m.setButtonTextSize(16);
		m.setTextSize(14);

		m.setCenterButton2Listener(() -> {
			TrackerUtils.getTrackerInstance().trackEvent("cancelClicked");
			m.hide();
		});

		// Before enabling manual mode, the current automatic requested opening is copied into the
		// manual requested opening, so the valve starts from where it already is. The copy goes
		// with the enable in one write of the object: a second write sent at once is dropped
		// while the first holds the GUI.
		m.setCenterButtonListener(() -> {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				TrackerUtils.getTrackerInstance().trackEvent("activateClicked");
				LdmMeasure openingObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_REQUESTED_VALVE_OPENING);
				if(openingObject != null){
					float progressValueForRequestedOpening = (float)openingObject.getScaledValue();
					setLdmRequest(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING, new HashMap<>(), progressValueForRequestedOpening);
				}
				// The controls are brightened and enabled right away, before the device reports
				// the new flag.
				relativeLayout.setAlpha(1.0f);
				relativeLayout.setEnabled(true);
				// Send Command to turn ON
				enableDisableValve(1);
				manualValveControl();

			}
			m.hide();
		});
		m.setCloseListener(() -> {
			TrackerUtils.getTrackerInstance().trackEvent("crossClicked");
			m.hide();
		});
		m.show();
	}

	/**
	 * A missing flag or 0 gives the deactivated view, and any other value gives the active view.
	 */
	public void manualValveControl(){
		// Read current state
		LdmMeasure openingObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED);
		if ((openingObject != null)) {
			int currentValue = (int) openingObject.getScaledValue();
			if (currentValue == 0) { // If OFF
				deactivatedMode();
			} else { //If ON
				activeMode();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					relativeLayout.setAlpha(1.0f);
					relativeLayout.setEnabled(true);
					seekBar.setClickable(true);
					// Returning false lets the SeekBar handle touches again, undoing the consuming
					// listener set in deactivatedMode.
					seekBar.setOnTouchListener((v, event) -> false);
				}
				plusButton.setClickable(true);
				minusButton.setClickable(true);
				r10kButton.setText(R.string.deactivate_manual_valve_control);

			}
		} else {
			deactivatedMode();
		}
	}

	/**
	 * Shows the automatic requested opening read-only. The drawable is started and then stopped if
	 * it is still running, so the state is shown without a lasting animation.
	 */
	private void deactivatedMode(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LdmMeasure requestedOpeningObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_REQUESTED_VALVE_OPENING);
			if ((requestedOpeningObject != null)) {
				int currentValue = (int) requestedOpeningObject.getScaledValue();
				requestedValue = currentValue;
				updateValveState(requestedValue, false);
				seekBar.setProgress(requestedValue);
				progressValue.setText("" + requestedValue + "%");
				// setProgress above may have fired the listener and shown Save, so Save is hidden
				// after it.
				save.setVisibility(View.GONE);
				if(animatedVectorDrawableCompat.isRunning()){
					animatedVectorDrawableCompat.stop();
				}
			}
			// ViewGroup.setEnabled does not pass down to child views. Dragging is blocked by the
			// touch listener below, which consumes every event.
			relativeLayout.setAlpha(0.2f);
			relativeLayout.setEnabled(false);
			seekBar.setClickable(false);
			seekBar.setOnTouchListener((v, event) -> true);
		}
		plusButton.setClickable(false);
		minusButton.setClickable(false);
		r10kButton.setText(R.string.activate_manual_valve_control);
	}

	/**
	 * Overwrites the slider with the manual requested opening only while Save is hidden. This
	 * keeps a value notification from wiping out an unsent edit.
	 */
	private void activeMode(){
		//Updating seekbar value with the previous value from Manual Control Opening
		LdmMeasure manualRequestedOpeningObject = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING);
		if ((manualRequestedOpeningObject != null) && (save.getVisibility() == View.GONE)) {
			int currentValue = (int) manualRequestedOpeningObject.getScaledValue();
			updateValveState(currentValue, true);
			seekBar.setProgress(currentValue);
			progressValue.setText("" + currentValue + "%");
			// setProgress above fires the listener when the value changes, which shows Save. This
			// hides it again because the value came from the device.
			save.setVisibility(View.GONE);
			if(animatedVectorDrawableCompat.isRunning()){
				animatedVectorDrawableCompat.stop();
			}
		}
	}

	/********************* UTILITIES ***********************/
	public void enableDisableValve(int enableDisableFlag){
		HashMap<String, GeniClass10ValueType> requestedUriValues = new HashMap<String, GeniClass10ValueType>();
		getParentUris(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED, requestedUriValues);
		setLdmRequest(LdmUris.MIXIT_MANUAL_VALVE_CONTROL_ENABLED, requestedUriValues,enableDisableFlag);
		final LdmRequestSet requests = new LdmRequestSet();
		for (Map.Entry<String, GeniClass10ValueType> e : requestedUriValues.entrySet()) {
			requests.setObject(new LdmUriImpl(e.getKey()), e.getValue());
		}
		gc.sendRequestSet(requests, null);
	}

	/**
	 * Returns true only when the measure exists and its scaled value is exactly 1.
	 */
	protected boolean isABFlowEnable(){
		LdmMeasure abFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_AB_FLOW_BOOL_UPDATE);
		if(abFlow != null) {
			if((int) abFlow.getScaledValue() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The confirmation dialog is shown only when AB flow is enabled. Otherwise an alert explains
	 * why manual control cannot start.
	 */
	protected void handlingActivateManualValve(){
		if(isABFlowEnable()){
			showDialog();
		} else {
			missingAbFlowAlert();
		}

	}

   //Alert AB Flow
   protected void missingAbFlowAlert() {

      // Cannot be cancelled by back press or an outside touch. Only the close image or the OK
      // button dismisses it.
      final Dialog dialog = new Dialog(gc.getContext());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(false);
      dialog.setContentView(R.layout.alert_short_circuit_stop);

      Window window = dialog.getWindow();
      window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      TextView textViewValue2 = (TextView) dialog.findViewById(R.id.tv_popup_title);
      TextView textViewContent = (TextView) dialog.findViewById(R.id.txt_description);
      ImageView imageView = (ImageView) dialog.findViewById(R.id.img_popup_close);
      ImageView imageViewContent = (ImageView) dialog.findViewById(R.id.img_short_circuit);
      // The shared alert layout's image is hidden, and only its title, text and button are used.
      imageViewContent.setVisibility(View.GONE);
      Button btnContinueSetup = (Button) dialog.findViewById(R.id.btn_continue_setup);
      btnContinueSetup.setText(R.string.general_ok);

      textViewValue2.setText(R.string.ab_flow_enable_title);
      textViewContent.setText(R.string.ab_flow_enable_desc);

      final View.OnClickListener onClick;
      // One listener serves both the close image and the OK button, so either one only dismisses
      // the dialog.
      onClick = v -> dialog.dismiss();
      dialog.show();

      imageView.setOnClickListener(onClick);
      btnContinueSetup.setOnClickListener(onClick);
   }
}
