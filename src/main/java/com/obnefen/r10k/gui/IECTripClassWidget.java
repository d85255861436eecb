/*
 * Lets the user pick an IEC trip class on a wheel and writes the selected wheel index as the
 * scaled value of the first URI, then finishes. Entry 0 is the pump label and entries 1 upward are
 * class numbers, so each wheel index equals the class number it writes. Value notifications select
 * the wheel item matching the current value, and list display shows the pump text for 0 and "class
 * N" for any other value.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.List;

public class IECTripClassWidget extends EditorWidget {
	private WheelView wheelView;

	public IECTripClassWidget(GuiContext gc, String widgetName, int flags) {
		super(gc, widgetName, flags);
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		ensureParameterList();

		Context context = parent.getContext();
		ViewGroup insertViewHere = inflateViewGroup(R.layout.wheelwidget, parent);
		LinearLayout wheelWidget = (LinearLayout) insertViewHere.findViewById(R.id.wheelwidget_horizontal);

		List<String> names = createTripClassNames(context.getResources());
		wheelView = new WheelView();
		WheelView.StringUntranslatedWheelWidgetAdapter adapter = new WheelView.StringUntranslatedWheelWidgetAdapter(context, names);
		wheelView.setAdapter(adapter);
		wheelView.inflateInto(wheelWidget, 240);
		// Both the wheel's set handler and the OK button go through handleOkClicked, so either one
		// writes the value and finishes.
		wheelView.setSetHandler(this::handleOkClicked);

		insertViewHere.findViewById(R.id.general_ok_button).setOnClickListener(view -> handleOkClicked());
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
		LdmUri uri = uriList.get(0);
		// A missing measure selects item 0, the pump entry.
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
		int value = 0;
		if (measure != null) {
			value = (int) measure.getScaledValue();
		}
		wheelView.setSelectedItem(value);
	}

	protected void setTripClass(int setValue) {
		LdmUri uri = uriList.get(0);
		LdmRequestSet requestSet = new LdmRequestSet();
		requestSet.setScaled(uri, setValue);
		gc.sendRequestSetThenFinish(requestSet);
	}

	@Override
	protected boolean isEnterWidget() {
		return true;
	}

	private List<String> createTripClassNames(Resources resources) {
		List<String> result = new ArrayList<String>();
		result.add(resources.getString(R.string.ov_Pump));

		// The loop bound is exclusive: 45 numbered classes for MP204, otherwise 39, giving 46 or
		// 40 entries including the pump label.
		int max = LdmUtils.isMP204(gc.getCurrentMeasurements()) ? 46 : 40;
		// MP204: 1 - 45
		// others: 1 - 39
		for (int i = 1; i < max; ++i) {
			result.add(i + "");
		}

		return result;
	}

	@Override
	protected void enterWidget() {
		gc.enterGuiWidget(this);
	}

	@Override
	protected void updateMeasureValueField(int idx, LdmValues values, TextView textWidget) {	
		LdmUri uri = uriList.get(idx);
		LdmMeasure measure = values.getMeasure(uri);
		if (measure != null) {
			int value = (int) measure.getScaledValue();
			String result = value == 0 ? textWidget.getContext().getResources().getString(R.string.ov_Pump) : textWidget.getContext().getResources().getString(R.string.wn_iec_class) + " " + value;
			setFormattedText(textWidget, result);
		}
	}

	@Override
	public void handleOkClicked() {
		super.handleOkClicked();
		// The selected index is sent unchanged; index 0 writes the pump setting.
		setTripClass(wheelView.getSelectedItemIndex());
	}
}
