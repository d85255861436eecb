/*
 * Lets the user enter a pump's unit address and sends it to the pump. On show, it reads the
 * current UNITADDRESS measure, stores it in the static SetPointUtil.AssistUriKeyValue map and in
 * the Mixit delegate's URI map, and queues it in a request set. It also shows the value, limited
 * to 1..199, in a field that opens the numeric keyboard. When the keyboard's OK is pressed, the
 * typed value is parsed, stored in both maps under the same key, sent to the pump, and used to
 * enable or disable Next. Leaving the widget detaches the keyboard and enables Next again.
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
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Mixit GUI Widget for Setpoint Bus Connection, entering the unit address.
 */
public class SetpointBusConnection9UI extends GuiWidget {

	/**
	 * Created in showAsRootWidget and reused by the OK handler, so the value set at show time and
	 * the keyed-in value go into the same set.
	 */
	private LdmRequestSet requestSet;
	private Context context;
	/**
	 * Default-pattern formatter, used both for the min/max labels and for parsing and re-showing
	 * the typed value.
	 */
	private DecimalFormat df = new DecimalFormat();
	final GuiContext gc;
	private NextDisability INextDisable;
	private int id;
	/**
	 * The first MixitGuiContextDelegate in the context's delegate list; the loop below stops at
	 * the first match, and the field stays null if there is none.
	 */
	private MixitGuiContextDelegate gcd;
	public SetpointBusConnection9UI(GuiContext gc, String name, int id, NextDisability setNextDisability) {
		super(gc, name, id);
		this.gc = gc;
		this.INextDisable = setNextDisability;
		this.id = id;
		 List<GuiContextDelegate> list = gc.getListDelegate();
		 for (GuiContextDelegate guiContextDelegate : list) {
			if(guiContextDelegate instanceof MixitGuiContextDelegate){
				gcd = (MixitGuiContextDelegate) guiContextDelegate;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
        
		ViewGroup scrollView = super.makeScrollView(rootLayout);
		context = scrollView.getContext();
		ViewGroup viewGroup = inflateViewGroup(R.layout.numbers_widget, scrollView);

		Button okButton = (Button) viewGroup.findViewById(R.id.general_ok_button);
		okButton.setVisibility(View.GONE);

		ViewGroup number_frame = (ViewGroup) viewGroup.findViewById(R.id.numbers_widget_number_frame);
		inflateViewGroup(R.layout.numbers_1number_fragment, number_frame);

		ViewGroup left = (ViewGroup) number_frame.findViewById(R.id.numbers_left);
		
		requestSet = new LdmRequestSet();
		
        final R10kEditText tv_unit = (R10kEditText) left.findViewById(R.id.numbers_value);
		
        TextView mixitUnitLabel = (TextView) left.findViewById(R.id.numbers_unit);
        
		LdmValues values = gc.getCurrentMeasurements();

		// May be null when the pump has not reported the unit address; every use below is guarded
		// by a null check.
		LdmMeasure deviceMeasure = values.getMeasure(LdmUris.UNITADDRESS);
		
		if (deviceMeasure != null) {
		int val = (int) deviceMeasure.getScaledValue();
		
		// The int cast drops any fraction, so a scaled 12.0 is stored here as the string "12",
		// while the OK handler later stores String.valueOf(float), such as "12.0".
		SetPointUtil.AssistUriKeyValue.put(LdmUris.UNITADDRESS, String.valueOf(val));
		gcd.getUriKeyValue().put(LdmUris.UNITADDRESS.getUri(), (float) val);
		
		// The request gets the unrounded scaled value, not the int-cast one stored in the maps
		// above.
		requestSet.setScaled(LdmUris.UNITADDRESS,(float) deviceMeasure.getScaledValue());
		}
		if(deviceMeasure != null){
	    	// Only the shown text is limited: a reported 250 shows "199" and 0 shows "1", while
	    	// the maps and the request set keep the reported value.
	    	if(deviceMeasure.getScaledValue()>199){
	    		tv_unit.setText("199");
        	}else if(deviceMeasure.getScaledValue()<1){
	    		tv_unit.setText("1");
        	}else{
	    		tv_unit.setText(String.valueOf(deviceMeasure.getScaledValue()));
	    	}       						
	              
	    	Log.d("Show Unit Value", "Please show data ---4------>>>" + (deviceMeasure.getScaledValue()));
		}
		
       tv_unit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap on the field attaches the shared keyboard to its inner TextView, so
				// keys go into this field.
				gc.getKeyboardManager().attachToTextView(tv_unit.getTextView());
				
			}
		});
		  
      
       	TextView min = (TextView) left.findViewById(R.id.numbers_value_min);
       	min.setText(df.format(1));
		
       	TextView max = (TextView) left.findViewById(R.id.numbers_value_max);
		max.setText(df.format(199));

        
		// The numeric keyboard is made active before its view is fetched and set up below.
		gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);

		KeyboardNumericView keyboardView = gc.getKeyboardManager().getKeyboard();

		// If parsing throws, nothing is stored or sent and Next is disabled.
		keyboardView.setOnOkay(() -> {

				String vnew = tv_unit.getTextView().getText().toString();
				
				float v = 1.0F;
				try{
				
					// parseDecimalValue is called with the same formatter, and a parsed value is
					// shown again through df.format, so 12.50 is shown as "12.5".
					v = parseDecimalValue(vnew, df);
					tv_unit.setText(df.format(v));
				}catch (Exception e)
				{
					Log.e("Error",e.getMessage());
					INextDisable.setNextDisability(false);
					return;
				}
				
				gcd.getUriKeyValue().put(LdmUris.UNITADDRESS.getUri(), v);
				SetPointUtil.AssistUriKeyValue.put(LdmUris.UNITADDRESS, String.valueOf(v));
				requestSet.setScaled(LdmUris.UNITADDRESS, v);
				sendValuesToPump(requestSet);
				gc.getKeyboardManager().hideKeyboard();
				
				// Next is only enabled for a unit address within 1..199
				if (1 <= v && 199 >= v)
				{
				
					INextDisable.setNextDisability(true);
				}
				else
				{
					INextDisable.setNextDisability(false);
				}
		});
		// The keyboard limits match the 1..199 range shown in the min and max labels.
		keyboardView.setMin(1.0);
		keyboardView.setMax(199.0);
	    
	   // Next starts enabled; it is only turned off when the OK handler fails to parse the value
	   // or gets an out-of-range one.
	   INextDisable.setNextDisability(true);
	   // Sent even when the measure was null, in which case no value was set on the request set.
	   this.sendValuesToPump(requestSet);
    }
    
	/**
     * Helper method for sending a request set to the pump. The method sets the
     * noPiggyBackPoll flag to true and sends the request set with
     * sendRequestSetThenFinish.
     * 
     * @param requestSet
     */
    private void sendValuesToPump(LdmRequestSet requestSet) {
        // Disable polling for these changes. 
        requestSet.setNoPiggyBackPoll(true);
        gc.sendRequestSetThenFinish(requestSet);
    } 

	@Override
	public String getTopTitle(Context ctx) {
		// The upgrade flow passes its localized title as the widget name; any other name gets the
		// bus-connection setpoint title.
		if (name.equals(ctx.getString(R.string.mixit_connect_upgrade)))
			return ctx.getString(R.string.mixit_connect_upgrade);
		return ctx.getString(R.string.ov_setpoint_from_bus_connection);
	}

	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		// Detaches the keyboard so it no longer writes into this widget's field, and re-enables
		// Next so a disabled state is not left behind.
		gc.getKeyboardManager().detach();
		INextDisable.setNextDisability(true);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup mGrp) {
		super.addUrisForRootWidget(mGrp);
		mGrp.addChild(LdmUris.UNITADDRESS);
	}

	@Override
	public App getAppKind() {
		return null;
	}
}
