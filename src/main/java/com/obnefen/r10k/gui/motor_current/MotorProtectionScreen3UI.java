/*
 * Builds the pump-connection step of the motor protection setup as one radio row per phase option
 * of the chosen pump. The shared delegate's hint picks pump 1 when it equals "motor1" and pump 2
 * otherwise, both for the measure that is read and for the URI that is written. Tapping a row's
 * title or its radio button runs selectOption. That unchecks every row, checks the tapped one,
 * sets the NextDisability callback to true and stores the option value in the delegate's motor URI
 * map.
 */
package com.obnefen.r10k.gui.motor_current;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotorProtectionScreen3UI extends GuiWidget {
	private LdmMeasure measured;
	/**
	 * Maps row index to radio button. selectOption walks keys 0 to size-1, so keys must stay
	 * contiguous from zero, as the build loop puts them.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability INextDisable;
	private MotorProtectionGuiContextDelegate gcd;
	
	public MotorProtectionScreen3UI(GuiContext gc, String name, int id, NextDisability INextDisable) {
		// The widget name is fixed here. The name argument only feeds the tracked page name, so
		// "Phase" gives "phaseshown".
		super(gc, "Pump connection", id);
		this.INextDisable=INextDisable;
		gcd = (MotorProtectionGuiContextDelegate) gc.getDelegate();
		TrackerUtils.getTrackerInstance().trackPage(name.toLowerCase() + "shown");
	}
	
	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);
		root.getContext();
		ViewGroup content = super.makeScrollView(root);
		// Starts at false. Only selectOption sets it to true.
		INextDisable.setNextDisability(false);
		LdmValues currentMeasurements = gc.getCurrentMeasurements();
		if (gcd.getHint().equals("motor1")) {
			measured = currentMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);
		} else {
			measured = currentMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE);
		}
		
		if (measured != null) {
			List<LdmOptionValue> availableOptions = measured.getAvailableOptions();
			if (availableOptions != null && !availableOptions.isEmpty()) {
				
				// Sorts the returned list in place before the rows are built, so row index i
				// matches the i-th option in that order.
				compare(availableOptions);
				for (int i = 0; i < availableOptions.size(); i++) {
						final int position = i;
						final LdmOptionValue selectedOption = availableOptions.get(i);
						ViewGroup inf = inflateViewGroup(R.layout.cio_widget, content);
						
						final TextView title = (TextView) inf.findViewById(R.id.measure_title);
						final RadioButton rb = (RadioButton) inf.findViewById(R.id.measure_radio);
						title.setText(mapOptionValueToString(inf.getContext(), selectedOption));
						
						title.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								selectOption(position, rb, selectedOption);
							}
						});
						
						rb.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								selectOption(position, rb, selectedOption);
								
							}
						});
						// Preselect the option matching the current measured value
						if (selectedOption != null) {
							// The measured value is truncated to int, so a scaled 2.7 preselects
							// the option of value 2. This runs before checkViews.put(i, rb), so
							// the unchecking loop sees only rows 0 to i-1.
							if (selectedOption.getValue() == (int) measured.getScaledValue()) {
								selectOption(i, rb, selectedOption);
							}
						}
					checkViews.put(i, rb);
				}
			}
		}
	}
	
	private void selectOption(int position, RadioButton rb, LdmOptionValue selectedOption) {
		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
			
		}
		rb.setChecked(true);
		checkViews.put(position, rb);
		INextDisable.setNextDisability(true);
		if (gcd.getHint().equals("motor1")) {
			// The value is written under the PHASE URI, not the RECONFIG_PHASE URI it was read
			// from, and as a float, so option 3 becomes 3.0f.
			gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_PHASE.getUri(), (float) selectedOption.getValue());
		} else {
			gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_PHASE.getUri(), (float) selectedOption.getValue());
		}
		
	}
	
	// Sorts the options by value, highest first
	private void compare(List<LdmOptionValue> availableOptions2) {
		Collections.sort(availableOptions2, new Comparator<LdmOptionValue>() {
			
			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				// Equal values return 0, and Collections.sort is stable, so ties keep their
				// incoming order.
				if (lhs.getValue() < rhs.getValue()) {
					return 1;
				} else if (lhs.getValue() > rhs.getValue()) {
					return -1;
				}
				return 0;
			}
		});
		
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
	
}
