/*
 * Shows the bus cable wiring screen: it inflates the wiring layout and fills its text view with
 * the cable connection string as HTML. showAsRootWidget passes true to the NextDisability as soon
 * as it runs, so Next does not wait on any input here.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;

public class SetpointBusConnection5UI extends GuiWidget {
	
	private MixitGuiContextDelegate gcd;
	private NextDisability nextDisability;
	private int id;

	public SetpointBusConnection5UI(GuiContext gc, String name, int id, NextDisability INextDisable) {
		super(gc, name, id);
		this.id = id;
		this.nextDisability = INextDisable;	
		for(GuiContextDelegate temp: gc.getListDelegate()){
			if(temp instanceof MixitGuiContextDelegate){
				gcd = (MixitGuiContextDelegate) temp;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup container) {
		super.showAsRootWidget(container);
		container = super.makeScrollView(container);
		nextDisability.setNextDisability(true);
		final Context context = container.getContext();
		container = super.makeScrollView(container);
		ViewGroup wiringContainer  = inflateViewGroup(R.layout.assist_wiring, container);
		
		ImageView img1 = (ImageView) wiringContainer.findViewById(R.id.image3);
		
		TextView mixitcableinfo = (TextView) wiringContainer.findViewById(R.id.textView44);
		String mixitcableinfotext = container.getResources().getString(R.string.mixit_cable_connection);
		// HTML rendering does not treat plain newlines as line breaks, so each one is turned into
		// <br/> to keep the string's lines.
		mixitcableinfotext = mixitcableinfotext.replace("\n", "<br/>");
		
		setHTML(mixitcableinfo, mixitcableinfotext);
	}

	
	@Override
	public String getTopTitle(Context context) {
		// Uses the same title choice as the address step: only the name
		// Fieldbus_connection_settings gets the fieldbus title.
		if(name.equals("Fieldbus_connection_settings"))
			  return context.getString(R.string.wn_Fieldbus_connection_settings);
		else  
		  return context.getString(R.string.ov_setpoint_from_bus_connection);
	
	}
	@Override
	public App getAppKind() {
		return null;
	}

}
