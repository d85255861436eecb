/*
 * Builds the setup page where the user picks how the second pump's mains supply is connected.
 * showAsRootWidget shows a default wiring picture and reads pump 2's reconfigurable phase measure.
 * It sorts the measure's options highest first, adds one labelled radio row per option and
 * preselects the row equal to the current reading. A click on a label or a button calls
 * selectOption, which leaves only that row checked, records the option value under the pump 2
 * phase URI in the setup delegate's motor map, and changes the picture. Rows and the picture view
 * are created while the page is built and reused by every later click.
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

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialSetupScreen3Pump2UI extends GuiWidget {

	/**
	 * Sorted row index to radio button; keys are 0 to n-1 without gaps, which lets selectOption
	 * walk them by index.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private ImageView image;
	private InitialSetupGuiContextDelegate gcd;
	public InitialSetupScreen3Pump2UI(GuiContext gc, String fullyQualifiedWidgetName, int widgetId) {
		super(gc, fullyQualifiedWidgetName, widgetId);
		// Takes the first delegate of the setup type; it must be set before selectOption runs,
		// since each selection writes through it.
		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if (delegate instanceof InitialSetupGuiContextDelegate) {
				gcd = (InitialSetupGuiContextDelegate) delegate;
				break;
			}
		}
	
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		ViewGroup cio2 = super.makeScrollView(rootLayout);
		
		{// connection image for pump 2

			ViewGroup loadableViewGroup = inflateViewGroup(R.layout.initialsetup_widget, cio2);
			image = (ImageView) loadableViewGroup.findViewById(R.id.r10k_image_1);
			
			image.setImageResource(R.drawable.lclcd_phase_neutral);
		}// End connection image for pump 2

		LdmMeasure measure1 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE);
		
		// No measure or no options leaves just the default picture and an empty checkViews map.
		if (measure1 == null) {
			return;
		}
		
		List<LdmOptionValue> availableOptions = measure1.getAvailableOptions();
		
 	    if (availableOptions == null || availableOptions.isEmpty()) {
 	    	return;
 	    }
 	    
 	    compare(availableOptions);
 	    
 	    for (int i = 0; i < availableOptions.size(); ++i) {
 	        
 	       final int position = i;
 	       final LdmOptionValue selectedOption = availableOptions.get(position);
 	       
 	       {
	 	       ViewGroup loadableViewGroup = inflateViewGroup(R.layout.cio_widget, cio2);
	 	       TextView textView = (TextView) loadableViewGroup.findViewById(R.id.measure_title);
	 	       final RadioButton rb = (RadioButton) loadableViewGroup.findViewById(R.id.measure_radio);
	 	       textView.setText(mapOptionValueToString(loadableViewGroup.getContext(), selectedOption));
	 	       
	 	       textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					selectOption(position, rb, selectedOption);
					
				}
			});
			
	 	      rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectOption(position, rb, selectedOption);
						
					}
				});
	
	 	      if (selectedOption != null) {
	 	    	  int value = selectedOption.getValue();
	 	    	  // Matches on the reading truncated to int, e.g. 1.0 matches value 1. Only rows 0
	 	    	  // to i-1 are in checkViews yet, so the uncheck loop covers those and this row is
	 	    	  // put right after.
	 	    	  if (value == (int) measure1.getScaledValue()) {
	 	    		  selectOption(i, rb, selectedOption);
	 	    	  }
	 	      }
	 	      
	 	      checkViews.put(i, rb);  
 	       }
 	    }
	}
	
	
	// sorts the options by value, highest first
	private void compare(List<LdmOptionValue> availableOptions) {
		Collections.sort(availableOptions, new Comparator<LdmOptionValue>() {
			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				// Larger values come first: 4, 2, 3 sort to 4, 3, 2, and ties return 0 and keep
				// their order.
				return lhs.getValue() < rhs.getValue() ? 1 : (lhs.getValue() > rhs.getValue()  ? -1 : 0);  
			}  
		});
	}
	
	public void selectOption(int position, RadioButton rb, LdmOptionValue selectedOption) {
		// The loop reaches every row because keys are consecutive from 0; the put below stores the
		// same button again under its position.
		for (int j = 0; j < checkViews.size(); ++j) {
		    RadioButton radioButton = checkViews.get(j);
		    radioButton.setChecked(false);
		}
		rb.setChecked(true);
	    checkViews.put(position, rb);
	    
	    gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_PHASE.getUri(), (float) selectedOption.getValue());
	    
	    // The picture depends on the sorted position, not on the option value, so the
	    // highest-valued option always gets the first connection picture.
	    MainConnection connection = MainConnection.getStatusFromInt(position); 
	    switch(connection){
		case LCLCD_3_PHASE :
			image.setImageResource(R.drawable.lclcd_3_phase);
			break;
		case LCLCD_3_PHASE_n: 
			image.setImageResource(R.drawable.lclcd_3_phase_n);
			break;
		case LCLCD_3_PHASE_l1n: 
			image.setImageResource(R.drawable.lclcd_1_phase_l1_n);
			break;
		case LCLCD_3_PHASE_l2n: 
			image.setImageResource(R.drawable.lclcd_1_phase_l2_n);
			break;
		}
	}
	

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

}
