/*
 * Lets the user edit a cool-down time in minutes for one of two settings, chosen by whether the
 * delegate's hint equals "overheat1". showAsRootWidget reads the current value in seconds from the
 * live measurements and rounds it up to whole minutes for display. It also seeds the delegate's
 * motor URI map with the raw seconds. The numeric keyboard's OK handler turns the typed minutes
 * back into seconds and overwrites that same map entry, which the summary step later reads. The
 * keyboard-visibility and next-disability callbacks come from the wrapper and are toggled as the
 * field gains and loses the keyboard.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.text.DecimalFormat;

public class OverheatProtectionScreen2UI extends GuiWidget implements IOEnumValues{
	/**
	 * Delegate shared across the wizard steps; it holds the hint and the URI-to-value map that
	 * this screen writes.
	 */
	private OverheatProtectionGuiContextDelegate gcd;
	
	private NextDisability INextDisable;
	private KeyboardVisibility IKeyborad;
	
	/**
	 * Cool-down in whole minutes, rounded up from the seconds read at show time; it drives the
	 * range check and the field's initial text.
	 */
	private float time;
	/**
	 * Configured in showAsRootWidget before any use; the same instance formats the display and
	 * parses the keyboard entry.
	 */
	private DecimalFormat df = new DecimalFormat();
	
	public OverheatProtectionScreen2UI(GuiContext gc, String name, int id, KeyboardVisibility IKeyborad, NextDisability INextDisable) {
		super(gc, "Cool down time", id);
		this.INextDisable = INextDisable;
		this.IKeyborad = IKeyborad;
		this.gcd = (OverheatProtectionGuiContextDelegate)gc.getDelegate();
	}
	
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		
		rootLayout.getContext();
		
		ViewGroup scroll = super.makeScrollView(rootLayout);

		gc.updateActionBar();
		
		final ViewGroup numbersWidget = inflateViewGroup(R.layout.numbers_widget, scroll);

		Button main_button = (Button)numbersWidget.findViewById(R.id.general_ok_button);
		main_button.setVisibility(View.GONE);
		
		final R10kEditText textView;
		
		final ViewGroup numbers_widget_frame = (ViewGroup)numbersWidget.findViewById(R.id.numbers_widget_number_frame);
		inflateViewGroup(R.layout.numbers_1number_fragment, numbers_widget_frame);
		LdmUri key;
		if(gcd.getHint().equals("overheat1")) {
			key = LdmUris.LCLCD_MOTOR_PROTECTION1_COOL_DOWN;
			
			// Seconds from the measurement, or -1 when it is absent. For 150 s the whole minutes
			// are 2 with a 30 s remainder, so time becomes 3; 120 s stays 2; -1 truncates to 0
			// with remainder -1, so time is 0.
			float sec = getNominalPumpCurrent(key.getUri());
			int integer = (int)(sec/60);
			time = (int)(sec/60);
			
			if((int)sec%60 > 0)
				time = integer + 1;
			
			//Save the raw value with initial cool down time
			gcd.getMotorUriKeyValue().put(key.getUri(), sec);
		} else {
			key = LdmUris.LCLCD_MOTOR_PROTECTION2_COOL_DOWN;
			
			float sec = getNominalPumpCurrent(key.getUri());
			int integer = (int)(sec/60);
			time = (int)(sec/60);
			
			if((int)sec%60 > 0)
				time = integer + 1;
			
			//Save the raw value with initial cool down time
			gcd.getMotorUriKeyValue().put(key.getUri(), sec);
		}

		final ViewGroup numbers_left = (ViewGroup)numbers_widget_frame.findViewById(R.id.numbers_left);
		
		final LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(key);
		final TextView unitView = (TextView) numbers_left.findViewById(R.id.numbers_unit);
		
		// With a measure, the minimum and maximum fraction digits are both set to the measure's
		// maximum, so values always show that many decimals; without one, only whole numbers show.
		// Grouping is off in both cases, so the text carries no separators when it is parsed back.
		if (measure != null) {
			df.setMaximumFractionDigits(measure.getDisplayMeasurement()
					.getMaximumFractionDigits());
			df.setMinimumFractionDigits(measure.getDisplayMeasurement()
					.getMaximumFractionDigits());
			df.setGroupingUsed(false);

		} else {
			df.setMaximumFractionDigits(0);
			df.setMinimumFractionDigits(0);
			df.setGroupingUsed(false);
			
		}

		unitView.setText("min");
		textView = (R10kEditText) numbers_left.findViewById(R.id.numbers_value);
		
		// Tapping the field attaches the shared numeric keyboard to it, shows the keyboard and
		// calls setNextDisability(false) while editing.
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gc.getKeyboardManager().attachToTextView(textView.getTextView());
				IKeyborad.setKeyboardVisible(true);
				INextDisable.setNextDisability(false);

			}
		});
		((TextView) numbers_left.findViewById(R.id.numbers_value_min)).setText(
				df.format(0));
		((TextView) numbers_left.findViewById(R.id.numbers_value_max)).setText(
				df.format(128));
		// Uses the same inclusive 0–128 bounds as the min/max labels and the keyboard limits set
		// below; the initial minutes decide the first setNextDisability call.
		if ((int) time >= 0
				&& 128 >= (int) time) {
			INextDisable.setNextDisability(true);
		}else{
			INextDisable.setNextDisability(false);
		}
		
		// The numeric type has to be active before getKeyboard, so that the OK handler is set on
		// that keyboard.
		gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);

		KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();

		keyboard.setOnOkay(() -> {
				
				String timeEntry = textView.getTextView().getText().toString();
				float inputValue;
				
				try {
					// A parse failure is logged and treated as 0, which then stores 0 seconds.
					inputValue = parseDecimalValue(timeEntry, df);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					inputValue = 0f;
					
				}
				
				// Converts minutes back to seconds, e.g. an entry of 2 stores 120; unlike the
				// display, no rounding applies here.
				inputValue = 60 * inputValue;
				if (gcd.getHint().equals("overheat1")) {
					gcd.getMotorUriKeyValue().put(
							LdmUris.LCLCD_MOTOR_PROTECTION1_COOL_DOWN.getUri(), inputValue);
				}else{
					gcd.getMotorUriKeyValue().put(
							LdmUris.LCLCD_MOTOR_PROTECTION2_COOL_DOWN.getUri(), inputValue);
							
				}
				// Undoes what the field's click listener did: the keyboard is hidden, its
				// visibility is reported false, and setNextDisability(true) is called.
				gc.getKeyboardManager().hideKeyboard();
				IKeyborad.setKeyboardVisible(false);
				INextDisable.setNextDisability(true);
		});
		
		LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(key);

		keyboard.setMin(0);
		keyboard.setMax(128);
		// Configured only when the measure exists; otherwise the keyboard keeps just the 0–128
		// limits.
		if (measurement != null) {
			keyboard.originalMeasure(textView.getTextView(),
					measurement.getDisplayMeasurement(), true);
		}

		// The initial text is written after the keyboard setup and uses df, so its decimals match
		// the measure.
		textView.setText(df.format(time));		
	}
	
	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		gc.updateActionBar();
		gc.getKeyboardManager().detach();
		IKeyborad.setKeyboardVisible(false);
	}
	
	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		gc.updateActionBar();
	}
	
	/**
	 * Reads the scaled value of the given measure
	 * @return The scaled value, or -1 if the measure is unavailable
	 */
	private float getNominalPumpCurrent(String lldm) {
		
		LdmUri key = new LdmUriImpl(lldm);
		// -1 marks a missing measure; showAsRootWidget turns it into 0 minutes but stores -1 in
		// the map.
		float value = -1;

		LdmMeasure displayMeasurement = gc.getCurrentMeasurements().getMeasure(key);
		if (displayMeasurement != null) {
			value = (float) displayMeasurement.getScaledValue();
		}
		return value;
	}
	
	@Override
	public App getAppKind() {
		
		return App.REMOTE ;
	}
}
