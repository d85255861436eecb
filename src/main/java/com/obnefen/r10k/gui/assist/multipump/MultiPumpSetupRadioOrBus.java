/*
 * Shows the assist step where the user picks radio or bus as the multi-pump channel on a wheel.
 * Radio is always item 0. Bus becomes item 1 only when this is not an MGE multistage setup and
 * LdmUtils.isRedWolfProduct is false for the current measurements. Callers read the choice
 * afterwards through the two isSelected methods.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiPumpSetupRadioOrBus extends AssistStep {

	private final boolean isMgeMultistageSetup;

	public MultiPumpSetupRadioOrBus(GuiContext gc, String name,
			int widgetType, boolean mgeMultistageSetup) {
		super(gc, name, widgetType);
		this.isMgeMultistageSetup = mgeMultistageSetup;
	}
	
	private WheelView wheelView;
	
	@Override
	public void showAsRootWidget(ViewGroup content) {
		Context context = content.getContext();
		ViewGroup rootView = inflateViewGroup(R.layout.assist_multipump_choose_setup_type, content);
		GuiWidget.updateText((TextView)rootView.findViewById(R.id.assist_text_title), R.string.assist_multipumpsetup_select_radio_or_bus_descr);
		
		ViewGroup wheelHolder = (ViewGroup)rootView.findViewById(R.id.assist_wheel_container);
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.string.assist_multipumpsetup_channel_radio);
		// When either check fails, the wheel holds radio alone, so bus cannot be chosen.
		if (!isMgeMultistageSetup && !LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
			ids.add(R.string.assist_multipumpsetup_channel_bus);
		}
		WheelView.StringResourseWheelWidgetAdapter adapter = new WheelView.StringResourseWheelWidgetAdapter(context, ids);
		wheelView = new WheelView();
		wheelView.setAdapter(adapter);
		wheelView.inflateInto(wheelHolder, 240);
		TrackerUtils.getTrackerInstance().trackPage("multiPumpSetupRadioOrBusShown");
	}
	
	@Override
	protected int getAssistTitleId() {
		return R.string.assist_multipumpsetup_select_radio_or_bus_title;
	}

	
	public boolean isSelectedChannelRadio() {
		// False until showAsRootWidget has created the wheel.
		return wheelView != null && wheelView.getSelectedItemIndex() == 0;
	}
	
	public boolean isSelectedChannelBus() {
		// True only when index 1, the bus entry, is selected; when radio is the only entry, no
		// index 1 exists.
		return wheelView.getSelectedItemIndex() == 1;
	}

}
