/*
 * Shows a wheel of option values, supplied by the subclass, centered in a full-size container, and
 * reads back the option at the wheel's selected index. showAsRootWidget must run before
 * getSelectedOptionValue, because it creates the wheel and captures the list.
 */
package com.obnefen.r10k.gui.assist;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.ldm.LdmOptionValue;

import java.util.List;

public abstract class AssistSelectOptionValue extends GuiWidget {
	private WheelView wheelView;
	private List<LdmOptionValue> visibleOptions;
	
	protected AssistSelectOptionValue(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		Context ctx = rootLayout.getContext();
		
		LinearLayout flowContainer = new LinearLayout(ctx);
		flowContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		flowContainer.setGravity(Gravity.CENTER);
		rootLayout.addView(flowContainer);
		
		
		wheelView = new WheelView();
		// The list is kept so that the selected index maps into exactly the options the adapter
		// was built from, even if getOptionValueList later returns a different list.
		visibleOptions = getOptionValueList();
		WheelView.LdmOptionValueWheelViewAdapter adapter = new WheelView.LdmOptionValueWheelViewAdapter(ctx, visibleOptions);
		wheelView.setAdapter(adapter);
		wheelView.inflateInto(flowContainer, 240);
	}

	/** 
	 * @return returns the current selected option
	 */
	public LdmOptionValue getSelectedOptionValue() {
		// An index of 2 picks visibleOptions.get(2), the third option shown.
		int selectedIndex = wheelView.getSelectedItemIndex();
		return visibleOptions.get(selectedIndex);
	}

	/**
	 * @return the options shown in the wheel view
	 */
	protected abstract List<LdmOptionValue> getOptionValueList();
	
}
