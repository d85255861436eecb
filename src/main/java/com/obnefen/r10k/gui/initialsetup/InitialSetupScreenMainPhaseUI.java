/*
 * Shows the mains power connection choices for motor protection as radio rows with a wiring
 * picture. On display it reads whether protections 1 and 2 are installed and takes the phase
 * options from protection 1, or from protection 2 when 1 is absent. It sorts them from high value
 * to low and inflates one row per option. Choosing a row unchecks the others, writes phase values
 * for both protections into the setup delegate's motor map and swaps the picture. The row matching
 * the device's current phase is selected at build time.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialSetupScreenMainPhaseUI extends GuiWidget {
	
	private ImageView image;
	/**
	 * Holds the radio button for each row position; selectOption walks it from 0 upward, so
	 * positions must stay contiguous.
	 */
	private Map<Integer, RadioButton> checkViews;
	private boolean isPump2Available;
	private boolean isPump1Available;
	/**
	 * The first InitialSetupGuiContextDelegate in the context's list; selectOption writes into its
	 * motor map, so one must be registered before a row is chosen.
	 */
	private InitialSetupGuiContextDelegate gcd;
	
	public InitialSetupScreenMainPhaseUI(GuiContext gc, String name, int id) {
		super(gc, name, id);
		checkViews = new HashMap<Integer, RadioButton>();
		isPump1Available = false;
		isPump2Available = false;
		List<GuiContextDelegate> delegates = gc.getListDelegate();
		for (GuiContextDelegate d : delegates) {
			if (d instanceof InitialSetupGuiContextDelegate) {
				gcd = (InitialSetupGuiContextDelegate) d;
				break;
			}
		}
	}
	
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		ViewGroup measurementContainer = super.makeScrollView(rootLayout);
		ViewGroup gridTable = inflateViewGroup(R.layout.initialsetup_widget, measurementContainer);
		image = (ImageView) gridTable.findViewById(R.id.r10k_image_1);
		image.setImageResource(R.drawable.lclcd_phase_neutral);
		
		LdmValues currentMeasurements = gc.getCurrentMeasurements();
		
		LdmMeasure motorProtection1Installed = currentMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_INSTALLED);
		if (motorProtection1Installed != null) {
			// Any nonzero scaled value counts as installed; a missing measure leaves the flag
			// false.
			isPump1Available = (int) motorProtection1Installed.getScaledValue() == 0 ? false : true;
			
		}
		LdmMeasure motorProtection2Installed = currentMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_INSTALLED);
		if (motorProtection2Installed != null) {
			isPump2Available = (int) motorProtection2Installed.getScaledValue() == 0 ? false : true;
		}
		
		LdmMeasure ldmMeasure = null;
		if (isPump1Available) {
			ldmMeasure = currentMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);
		} else {
			ldmMeasure = currentMeasurements.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE);
		}
		if (ldmMeasure != null) {
			List<LdmOptionValue> listItems = ldmMeasure.getAvailableOptions();
			
			if (listItems != null && !listItems.isEmpty()) {
				// Sorts in place so row positions run from the highest option value down, e.g.
				// values 0,1,2,3 are listed as 3,2,1,0.
				compare(listItems);
				for (int index = 0; index < listItems.size(); index++) {
					final int position = index; // So it can be referenced in the
												// Listener
					
					final LdmOptionValue option = listItems.get(index);
					gridTable = inflateViewGroup(R.layout.cio_widget, measurementContainer);
					TextView name = (TextView) gridTable.findViewById(R.id.measure_title);
					final RadioButton rb = (RadioButton) gridTable.findViewById(R.id.measure_radio);
					// Option value 1 gets a fixed label instead of its mapped option text.
					if (option.getValue() == 1) {
						name.setText(mapOptionValueToString(gridTable.getContext(), "phase_two_l1_l2_n"));
					} else {
						name.setText(mapOptionValueToString(gridTable.getContext(), option));
					}
					name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectOption(position, rb, option, listItems);
						}
					});
					rb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectOption(position, rb, option, listItems);
						}
					});
					// Preselection runs before this row is stored in checkViews, so the uncheck
					// loop in selectOption only touches earlier rows.
					if (option != null && option.getValue() == getPreValue()) {
						selectOption(position, rb, option, listItems);
					}
					checkViews.put(position, rb);
				}
			}
		}
		
	}
	
	/**
	 * Returns the device's current phase. With both pumps it uses protection 1's value unless that
	 * is 0, in which case it falls back to protection 2's value, or to 0 if that measure is
	 * absent; e.g. 0 and 2 give 2, while 3 and 2 give 3. With one pump only that pump's measure is
	 * read, and a missing measure gives 0.
	 */
	private int getPreValue() {
		int value = 0;
		LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);
		LdmMeasure ldmMeasure2 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE);
		if (isPump2Available && isPump1Available) {
			if (ldmMeasure == null) return 0;
			value = (int) ldmMeasure.getScaledValue() == 0 ? (ldmMeasure2 != null ? (int) ldmMeasure2.getScaledValue() : (int) ldmMeasure.getScaledValue()) : (int) ldmMeasure
					.getScaledValue();
		} else if (isPump1Available) {
			if (ldmMeasure == null) return 0;
			value = (int) ldmMeasure.getScaledValue();
		} else {
			if (ldmMeasure2 == null) return 0;
			value = (int) ldmMeasure2.getScaledValue();
		}
		return value;
	}
	
	private void compare(List<LdmOptionValue> asList) {
		Collections.sort(asList, new Comparator<LdmOptionValue>() {
			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				if (lhs.getValue() < rhs.getValue()) return 1;
				if (lhs.getValue() > rhs.getValue()) return -1;
				
				return 0;
			}
		});
	}
	
	public void selectOption(int index, RadioButton rb, LdmOptionValue option, List<LdmOptionValue> listItems) {
		for (int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(index, rb);
		LdmOptionValue ldmOptionValue = option;
		// Protection 2 always gets the chosen option's value.
		gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_PHASE.getUri(), (float) ldmOptionValue.getValue());
		// At position 2, protection 1 instead takes the value of the row after it; if no such row
		// exists, the exception is swallowed and the chosen value is kept.
		if (index == 2) {
			int nextIndex = index + 1;
			try {
				ldmOptionValue = listItems.get(nextIndex);
			} catch (Exception e) {
				
			}
		}
		gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_PHASE.getUri(), (float) ldmOptionValue.getValue());
		// The picture follows the row position, not the option value, so it relies on the
		// descending sort above.
		switch (MainConnection.getStatusFromInt(index)) {
		case LCLCD_3_PHASE:
			image.setImageResource(R.drawable.lclcd_3_phase);
			break;
		case LCLCD_3_PHASE_n:
			image.setImageResource(R.drawable.lclcd_3_phase_n);
			break;
		case LCLCD_3_PHASE_l1n:
			image.setImageResource(R.drawable.lclcd_1_phase_l1_n);
			break;
		case LCLCD_3_PHASE_l2n:
			image.setImageResource(R.drawable.lclcd_2_phase_l1_l2_n);
			break;
		default:
			break;
		}
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
}
