/*
 * Shows the wiring layout and swaps its terminal image according to SetPointUtil.SETPOINT_SOURCE,
 * passing false to the NextDisability on each show.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;

public class SetpointBusConnection6UI extends GuiWidget {
	private NextDisability INextDisable;


	public SetpointBusConnection6UI(GuiContext gc, String name, int id,NextDisability INextDisable) {
		super(gc, name, id);
		this.INextDisable = INextDisable;
		

	}
	@Override
	public void showAsRootWidget(ViewGroup container) {
		super.showAsRootWidget(container);
		// The context is taken from the original container before the scroll view replaces it, and
		// is used below to load the drawables.
		final Context context = container.getContext();
		container = super.makeScrollView(container);
		INextDisable.setNextDisability(false);
		ViewGroup wiringContainer  = inflateViewGroup(R.layout.assist_wiring, container);
		ImageView img1 = (ImageView) wiringContainer.findViewById(R.id.image3);
		// Source 1 picks the flow1 drawable and source 3 the flow5 drawable; any other value
		// leaves the image that the layout sets.
		if(SetPointUtil.SETPOINT_SOURCE == 1)
		{
			img1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.terminal_image3_flow1));
		}
		else if(SetPointUtil.SETPOINT_SOURCE == 3)
		{
			img1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.terminal_image3_flow5));
		}
	}
	@Override
	public App getAppKind() {
		return null;
	}

}
