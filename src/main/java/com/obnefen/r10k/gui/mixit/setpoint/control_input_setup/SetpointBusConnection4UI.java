/*
 * Shows one numeric entry field for a bus address and seeds it from the current measurement when
 * there is one. The entered address goes into the shared Mixit delegate's URI map, together with
 * fixed enable and channel values of 1. addUrisForRootWidget requests the same three URIs. The
 * numeric keyboard's OK callback parses the text, stages it, and passes true to the NextDisability
 * only for values from 1 to 247. The constructor picks the first MixitGuiContextDelegate in the
 * context's list, and showAsRootWidget dereferences it, so one is expected to be present.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.text.DecimalFormat;

public class SetpointBusConnection4UI extends GuiWidget {
	
	/**
	 * Formats the value and the min and max labels. showAsRootWidget sets its fraction digits,
	 * from the measurement or to 1 when there is none, and switches grouping off.
	 */
	private DecimalFormat df = new DecimalFormat();
	
	private NextDisability nextDisability;
	private MixitGuiContextDelegate gcd;
	
	public SetpointBusConnection4UI(GuiContext gc, String name, int id, NextDisability nextDisability) {
		super(gc, name, id);
		this.nextDisability = nextDisability; {
		// Takes the first MixitGuiContextDelegate in list order; if none exists, gcd stays null.
		for (GuiContextDelegate temp : gc.getListDelegate()) {
			if (temp instanceof MixitGuiContextDelegate) {
				gcd = (MixitGuiContextDelegate) temp;
				break;
			}
		}}
	
	}

	

	@Override
	public void showAsRootWidget(ViewGroup container) {
		super.showAsRootWidget(container);

		container = super.makeScrollView(container);

		container = inflateViewGroup(R.layout.numbers_widget, container);
		Button buttonOK = (Button) container.findViewById(R.id.general_ok_button);
		buttonOK.setVisibility(View.GONE);
		
		container = (ViewGroup) container.findViewById(R.id.numbers_widget_number_frame);		
		inflateViewGroup(R.layout.numbers_1number_fragment, container);
		
		ViewGroup numbersField = (ViewGroup) container.findViewById(R.id.numbers_left);
		
		// May be null when the address is not among the current measurements; the two branches
		// below seed the field either from it or with the default 1.
		LdmMeasure measu  =	gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MODBUS_UNITID);
		final R10kEditText keyboardText = (R10kEditText) numbersField.findViewById(R.id.numbers_value);
		TextView unit = (TextView) numbersField.findViewById(R.id.numbers_unit);
		
		
		if(measu != null)
		{
			SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_MODBUS_UNITID,measu.getStringValue());
			unit.setText(measu.getDisplayMeasurement().displayUnit());
			keyboardText.setText(measu.getDisplayMeasurement().displayValue());
			df.setMaximumFractionDigits(measu.getDisplayMeasurement().getMaximumFractionDigits());
			df.setMinimumFractionDigits(measu.getDisplayMeasurement().getMaximumFractionDigits());
			// Stages the current scaled value up front, so the map holds an address even if OK is
			// never pressed.
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_UNITID.getUri(),(float) measu.getScaledValue());
			
			
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_ENABLE.getUri(),(float) 1);
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_CHENNEL_ID.getUri(),(float) 1);
			SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_MODBUS_UNITID,String.valueOf(measu.getStringValue()));
			
			
			df.setGroupingUsed(false);
			
		}
		else
		{
			// With no measurement, the field, the staged address, enable and channel all default
			// to 1, and the formatter uses exactly one fraction digit.
			keyboardText.setText("1");
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_UNITID.getUri(), (float) 1);
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_ENABLE.getUri(), (float) 1);
			gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_CHENNEL_ID.getUri(), (float) 1);
			
			df.setMaximumFractionDigits(1);
			df.setMinimumFractionDigits(1);
			df.setGroupingUsed(false);
		}		
		keyboardText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
            	gc.getKeyboardManager().attachToTextView(keyboardText.getTextView());
            	// Runs on every tap, after attaching, so the decimal point key is hidden each time
            	// this field gets the keyboard.
            	gc.getKeyboardManager().getKeyboard().hideKey(R.id.keyboard_number_point_text);
            
			}
		});
		
		

		// With one fraction digit (no measurement) and a locale using a point, these read 1.0 and
		// 247.0; with a measurement, the digits follow its display measurement.
		TextView minText = (TextView) numbersField.findViewById(R.id.numbers_value_min);
		minText.setText(df.format(1L));
		TextView maxText = (TextView) numbersField.findViewById(R.id.numbers_value_max);
		maxText.setText(df.format(247L));
    	
	// The keyboard is made active here, before its OK callback and limits are set below.
	gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
	final KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();
	keyboard.setOnOkay(new Runnable() {
        	@Override
        	public void run() {
        		

			    String value = keyboardText.getTextView().getText().toString();
			    // If parsing throws, the error is logged, nothing is staged and Next is disabled.
			    float numberValue = 1;
				try {
					numberValue = GuiWidget.parseDecimalValue(value, df);
					// Rewrites the field with the formatted value; for example, 12 with one
					// fraction digit shows as 12.0 in a locale using a point.
					keyboardText.setText(df.format(numberValue));
				} catch (Exception e) {
					nextDisability.setNextDisability(false);
					gc.getKeyboardManager().hideKeyboard();
					Log.e("Error", e.getMessage());
					return;
				}
				
				// Staging happens before the range check, so an out-of-range entry such as 300 is
				// still written to the map and to AssistUriKeyValue; only the NextDisability call
				// differs.
				gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_UNITID.getUri(), numberValue);
				gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_ENABLE.getUri(), (float) 1);
				gcd.getUriKeyValue().put(LdmUris.MIXIT_MODBUS_CHENNEL_ID.getUri(), (float) 1);
				
				SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_MODBUS_UNITID,String.valueOf(numberValue));
				
				gc.getKeyboardManager().hideKeyboard();
				// Both bounds are inclusive: 1 and 247 pass true, while 0 or 248 pass false.
				if((1 <= numberValue) && (247 >= numberValue)){
					nextDisability.setNextDisability(true);
			        
				}else{
					nextDisability.setNextDisability(false);
				}
				gc.getKeyboardManager().hideKeyboard();
    	}
		});
		// These are the same 1 to 247 bounds as the OK check and the min and max labels; a change
		// to one needs the others changed too.
		keyboard.setMin(1);
	    keyboard.setMax(247);
		
	    // Passes true on every show, before any OK press, whatever value was seeded.
	    nextDisability.setNextDisability(true);
        	
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup reqMeasurements) {
		super.addUrisForRootWidget(reqMeasurements);
		// Requests the same three URIs that showAsRootWidget and the OK callback stage.
		reqMeasurements.addChild(LdmUris.MIXIT_MODBUS_UNITID);
		reqMeasurements.addChild(LdmUris.MIXIT_MODBUS_ENABLE);
		reqMeasurements.addChild(LdmUris.MIXIT_MODBUS_CHENNEL_ID);

		
	}
	
	@Override
	public String getTopTitle(Context context) {
		// The flow name selects the title: only the exact name Fieldbus_connection_settings gets
		// the fieldbus settings title, and every other name gets the setpoint-from-bus one.
		if(name.equals("Fieldbus_connection_settings"))
			  return context.getString(R.string.wn_Fieldbus_connection_settings);
		else  
		  	return context.getString(R.string.ov_setpoint_from_bus_connection);
	}
	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		// Detaches the keyboard and passes true, so a false left by an invalid entry is not the
		// last value when this step is left.
		gc.getKeyboardManager().detach();
		nextDisability.setNextDisability(true);


	}
	@Override
	public App getAppKind() {
		return null;
	}

}
