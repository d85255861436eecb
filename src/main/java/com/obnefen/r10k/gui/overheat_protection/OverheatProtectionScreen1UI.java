/*
 * Builds the first overheat-protection setup screen: an image plus one radio row for each
 * available option of the pump's write-menu measure, sorted by option value. The delegate's hint
 * picks the pump for every lookup: "overheat1" means pump 1, any other hint means pump 2. Picking
 * a row unchecks the rest, swaps the image by row position and controller type, makes the image
 * open a picture viewer, sets the Next flag to true, and records the row position and option value
 * in the delegate's two maps under the pump's write-menu URI. The wrapper later reads that value
 * to choose the next step.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.gui.CapsPictureViewerWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverheatProtectionScreen1UI  extends GuiWidget {

	     private ImageView image;
	     /**
	      * Drawable id of the image last chosen by selectOption; the image's click listener reads
	      * it when clicked, so the viewer shows the current picture.
	      */
	     private int imgRes;
	 
	     private ViewGroup viewGroup;
	 
	     /**
	      * measured is the pump's write-menu measure read when the screen is shown; measuredValues
	      * is filled only by setDisableValues.
	      */
	     private LdmMeasure measured, measuredValues;
	 
	     /**
	      * Radio buttons keyed by row index from 0; selectOption walks keys 0..size-1, so the keys
	      * must stay contiguous.
	      */
	     private Map<Integer,RadioButton> checkViews = new HashMap<Integer,RadioButton>();
	 
	private NextDisability INextDisable;
	private OverheatProtectionGuiContextDelegate gcd;
 
	public OverheatProtectionScreen1UI(GuiContext gc, String name, int id,NextDisability nextDisable) {
		super(gc, name, id);
		this.INextDisable= nextDisable;
		// The delegate's hint is read with equals, so it must be set before this widget is shown.
		gcd = (OverheatProtectionGuiContextDelegate)gc.getDelegate();
		
	}
	
	@Override
	public void showAsRootWidget(ViewGroup parent)
	{
		super.showAsRootWidget(parent);
		ViewGroup scrollView = super.makeScrollView(parent);
		// The Next flag starts false and only becomes true once an option is selected.
		INextDisable.setNextDisability(false);
		 
	    image = (ImageView) inflateViewGroup(R.layout.initialsetup_widget, scrollView).findViewById(R.id.r10k_image_1);
	    
	    LdmValues values = gc.getCurrentMeasurements();
	    if(gcd.getHint().equals("overheat1")) {
	    	image.setImageResource(R.drawable.lclcd_overheat_protection1_disabled);
	    	   measured = values.getMeasure(LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1);
	    } else {
	    	image.setImageResource(R.drawable.lclcd_overheat_protection2_disabled);
	    	   measured = values.getMeasure(LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2);
	    }

	    // With no measure or no options, only the image is shown.
	    if(measured != null ){
	        List<LdmOptionValue> optionValues  = measured.getAvailableOptions();
	        if(optionValues != null && !optionValues.isEmpty()){
	            // Sorting makes row index follow option value: values 5 and 2 become rows 0 (value
	            // 2) and 1 (value 5).
	            compare(optionValues);
	            for(int i = 0 ; i<optionValues.size();i++){
	                final LdmOptionValue selectedOption = optionValues.get(i);
	                final int position = i;
	                // Each option inflates its own row into the scroll view.
	                viewGroup = inflateViewGroup(R.layout.cio_widget, scrollView);
	                TextView title = (TextView) viewGroup.findViewById(R.id.measure_title);
	                final RadioButton rb = (RadioButton) viewGroup.findViewById(R.id.measure_radio);
	                title.setText(mapOptionValueToString(viewGroup.getContext(), selectedOption));
	     
	                // set onClick to the selected Radio Button
	                title.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        selectOption(position,rb,selectedOption);
	                    }
	                });
	     
	                rb.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        selectOption(position,rb,selectedOption);
	                    }
	                });
	     
	                // select previously selected option
	                if(selectedOption!=null && selectedOption.getValue() == (int)measured.getScaledValue() ){
	                    // Restores the stored choice: a scaled value of 1.0 truncates to 1 and
	                    // selects the option with value 1. This also sends the tracking event, and
	                    // the row is added to checkViews only after this call.
	                    selectOption(i,rb,selectedOption);
	                }
	                checkViews.put(i,rb);
	            }
	        }
	    }
	}
	 
	/**
	 * Applies a selection: tracks it, unchecks every row, picks the image, wires the viewer, sets
	 * Next and stores the choice in the delegate.
	 */
	private void selectOption(int position , RadioButton rb, final LdmOptionValue selectedOption) {
		TrackerUtils.getTrackerInstance().trackEvent("OverHeatProtectionFunction:" + selectedOption.getName());
	    for(int i = 0 ; i<checkViews.size();i++){
	        checkViews.get(i).setChecked(false);
	    }
	     
	    // Row 0, the lowest value after sorting, shows temperature images; any other row shows
	    // temperature-and-moisture images. A modular or SP controller gets the motor_protection
	    // drawables, any other controller the overheat_protection ones.
	    if(position == 0){
	    	if(gcd.getHint().equals("overheat1")) {
	    		if( LdmUtils.isLCLCDModular( gc.getCurrentMeasurements() ) || LdmUtils.isSPController( gc.getCurrentMeasurements() ) ){
	    			image.setImageResource(R.drawable.lclcd_motor_protection1_temperature);
	    			imgRes= R.drawable.lclcd_motor_protection1_temperature;
	    		}else{
	    			image.setImageResource(R.drawable.lclcd_overheat_protection1_temp);
	    			imgRes = R.drawable.lclcd_overheat_protection1_temp;
	    		}
	    	}else{
	    		if( LdmUtils.isLCLCDModular( gc.getCurrentMeasurements() ) || LdmUtils.isSPController( gc.getCurrentMeasurements() ) ){
	    			image.setImageResource(R.drawable.lclcd_motor_protection2_temperature);
	    			imgRes= R.drawable.lclcd_motor_protection2_temperature;
	    		}else{
	    			image.setImageResource(R.drawable.lclcd_overheat_protection2_temp);
	    			imgRes = R.drawable.lclcd_overheat_protection2_temp;
	    		}
	    	}
	    }else{
	        if(gcd.getHint().equals("overheat1")) {
	        	if( LdmUtils.isLCLCDModular( gc.getCurrentMeasurements() ) || LdmUtils.isSPController( gc.getCurrentMeasurements() ) ){
	        		image.setImageResource(R.drawable.lclcd_motor_protection1_temperature_moisture);
	        		imgRes= R.drawable.lclcd_motor_protection1_temperature_moisture;
	        	}else{
	        		image.setImageResource(R.drawable.lclcd_overheat_protection1_temp_moist);
	        		imgRes = R.drawable.lclcd_overheat_protection1_temp_moist;
	        	}
	        } else {
	        	if( LdmUtils.isLCLCDModular( gc.getCurrentMeasurements() ) || LdmUtils.isSPController( gc.getCurrentMeasurements() ) ){
	        		image.setImageResource(R.drawable.lclcd_motor_protection2_temperature_moisture);
	        		imgRes= R.drawable.lclcd_motor_protection2_temperature_moisture;
	        	}else{
	        		image.setImageResource(R.drawable.lclcd_overheat_protection2_temp_moist);
	        		imgRes = R.drawable.lclcd_overheat_protection2_temp_moist;
	        	}
	        }
	    }
	    // The listener is set again on every selection; it opens a picture viewer with the help
	    // text for this widget's name and the current imgRes.
	    image.setOnClickListener(new View.OnClickListener() {
	         
	            @Override
	            public void onClick(View v) {
	         	  String htmlOrHelp = mapStringKeyToString(gc.getContext(), widgetName2Key(name));
	         
	                  CapsPictureViewerWidget pictureWidget = new CapsPictureViewerWidget(gc, htmlOrHelp, 1000, imgRes);
	        		
	                  gc.enterGuiWidget(pictureWidget);
	     
	            }
	        });
	 
	    INextDisable.setNextDisability(true);
	    rb.setChecked(true);
	    checkViews.put(position, rb);
	    // Example: picking row 1 whose option value is 1 stores 1.0 in both maps; the selected map
	    // holds the value the wrapper branches on.
	    if(gcd.getHint().equals("overheat1")) {
	    	gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1.getUri(), (float) position);
	    	gcd.getSelectedMotorUriKeyValue().put(LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1.getUri(), (float) selectedOption.getValue());
	    }else {
	    	gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2.getUri(), (float) position);
	    	gcd.getSelectedMotorUriKeyValue().put(LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2.getUri(), (float) selectedOption.getValue());
	    }
	}
	
	/**
	 * Reads the pump's moisture-detection-available measure, which must be present, truncates its
	 * scaled value to a byte and clears bits 4 and 5. Example: 63 (0x3F) gives 15 (0x0F); 0xB0
	 * gives 0x80, which returns as -128 because the byte is sign-extended.
	 */
	private int setDisableValues() {
		byte  previous_value;
		byte  disableValue;
        if(gcd.getHint().equals("overheat1")) {
        	measuredValues = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_MOISTUREDETECTIONAVAILABLE1);
        }else {
        	measuredValues = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_MOISTUREDETECTIONAVAILABLE2);
        }
        previous_value = (byte)measuredValues.getScaledValue();
        // Clear bits 4 and 5
        disableValue  = (byte)(previous_value & (byte) ~(1 << 4));
        disableValue = (byte)(disableValue & (byte) ~(1 << 5));
        
        return disableValue;
	}
	/**
	 * Sets bit bitpos in currentval and narrows to a byte: 15 with bitpos 4 gives 31, while 0 with
	 * bitpos 7 gives -128.
	 */
	private int setEnableValues(int currentval ,int bitpos) {
		byte  enableValue;
		
		enableValue  = (byte)(currentval | (1 << bitpos));
         
        return enableValue;
	}
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	/**
	 * Sorts the list in place by ascending getValue; Collections.sort is stable, so equal values
	 * keep their order.
	 */
	private void compare(List<LdmOptionValue> optionValues) {
		Collections.sort(optionValues, new Comparator<LdmOptionValue>(){
		
		@Override
		public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
			return lhs.getValue() < rhs.getValue() ? -1 : lhs.getValue() > rhs.getValue() ? 1 : 0;
		}});
		
	}
		
}
