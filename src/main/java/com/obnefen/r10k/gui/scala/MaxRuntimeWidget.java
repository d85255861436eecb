/*
 * Edits the pump's maximum running time: a switch turns the limit on or off, and a numeric field
 * holds the time in minutes, from 10 to 300. showAsRootWidget seeds both controls from the current
 * measurements, converting stored seconds to minutes, and wires the field to the shared numeric
 * keyboard. checkValueWithinLimit validates the field and, in the initial setup flow, passes the
 * values to the setup delegate. handleOkClick is reachable only outside that flow and writes the
 * values back in seconds through WriteDataUtil.
 */
package com.obnefen.r10k.gui.scala;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupGuiContextDelegateScala;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

public class MaxRuntimeWidget extends GuiWidget {
	
	/**
	 * Inclusive limits in minutes, checked by checkValueWithinLimit and shown beside the field.
	 */
	private static final int MIN_VALUE = 10;
	private static final int MAX_VALUE = 300;
	/**
	 * Used when no runtime is stored or the stored one gives 0 whole minutes.
	 */
	private static final int DEFAULT_VALUE = 30;
	private ToggleButton tb;
	private R10kEditText runTimeTextView;
	/**
	 * Set up in showAsRootWidget for whole numbers with no grouping.
	 */
	private final DecimalFormat df = new DecimalFormat();
	private InitialSetupGuiContextDelegateScala gcd;
	private boolean isInitialSetupFlow;

	public MaxRuntimeWidget(GuiContext guiContext, String debugName, int selfId) {
		super(guiContext, debugName, selfId);
		for (GuiContextDelegate delegate : guiContext.getListDelegate()) {
			if(delegate instanceof InitialSetupGuiContextDelegateScala){
				gcd = (InitialSetupGuiContextDelegateScala) delegate;
				break;
			}
		}
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
	
	/**
	 * Read in showAsRootWidget and checkValueWithinLimit, so it must be set before the widget is
	 * shown.
	 */
	public void setInitialSetupFlow(boolean isInitialSetupFlow)
	{
		this.isInitialSetupFlow = isInitialSetupFlow;
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		super.showAsRootWidget(parent);
		final ViewGroup layout = inflateViewGroup(R.layout.initialsetup_scala_max_runtime, parent);
		
		// Switch
		tb = (ToggleButton) layout.findViewById(R.id.maxruntime_switch);
		// Any nonzero stored value turns the switch on. With no measurement the switch keeps its
		// inflated state.
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MAX_RUNNNING_TIME_ENABLED);
		if(measure != null)
		{
			int value = (int) measure.getScaledValue();
			if(value == 0)
			{
				tb.setChecked(false);
			}
			else
			{
				tb.setChecked(true);
			}
		}
		
		
		// The listener reads runTimeTextView, which is only assigned further down. It is attached
		// after the initial setChecked calls, so it cannot run before that assignment.
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				runTimeTextView.setEnabled(isChecked);
			}
		});
		final ViewGroup content = (ViewGroup) layout.findViewById(R.id.numbers_widget_number_frame);
		inflateViewGroup(R.layout.numbers_1number_fragment, content);
		final ViewGroup numbers_left = (ViewGroup)content.findViewById(R.id.numbers_left);

		runTimeTextView = (R10kEditText) numbers_left.findViewById(R.id.numbers_value);
		final TextView tvUnit = (TextView) numbers_left.findViewById(R.id.numbers_unit);
		tvUnit.setText(R.string.unit_min);
	
	
		
	
		int runTime = 0;
		measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MAX_RUNNNING_TIME);
		if(measure != null)
		{
			// The cast binds before the division, so the stored seconds divide as integers: 1800
			// gives 30 and 1799 gives 29. Anything under 60 gives 0 and falls back to the default.
			runTime = (int) measure.getScaledValue() / 60;
		}
		
		runTime = (runTime == 0) ? DEFAULT_VALUE : runTime;
		
		runTimeTextView.setText(String.valueOf(runTime));
			
	
		// The field is editable only while the limit is switched on.
		runTimeTextView.setEnabled(tb.isChecked());
		
		// formatting

		df.setMaximumFractionDigits(0);
		df.setMinimumFractionDigits(0);
		df.setGroupingUsed(false);
		
	
		runTimeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gc.getKeyboardManager().attachToTextView(runTimeTextView.getTextView());

			}
		});
		final TextView tvMin = (TextView) numbers_left.findViewById(R.id.numbers_value_min);
		tvMin.setText(df.format(MIN_VALUE));

		final TextView tvMax = (TextView) numbers_left.findViewById(R.id.numbers_value_max);
		tvMax.setText(df.format(MAX_VALUE));
		

		gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
		final KeyboardNumericView numericKeyboard = gc.getKeyboardManager().getKeyboard();

		// On OK the typed text is parsed and rewritten as a whole number. If parsing throws, the
		// text stays as typed and the error is logged. The keyboard hides in both cases.
		numericKeyboard.setOnOkay(() -> {
			String value = runTimeTextView.getTextView().getText().toString();
			try {
				float convertedValue = parseDecimalValue(value, df);
				runTimeTextView.setText(df.format(convertedValue));
			} catch (Exception e) {
				Log.e("Error",e.getMessage());
			}
			gc.getKeyboardManager().hideKeyboard();
		});
		numericKeyboard.setMin(MIN_VALUE);
		numericKeyboard.setMax(MAX_VALUE);
		final Button ok = (Button) layout.findViewById(R.id.general_ok_button);
		if(isInitialSetupFlow)
		{
			ok.setVisibility(View.GONE);
		}
		else
		{
			ok.setVisibility(View.VISIBLE);
		
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					handleOkClick();
				}
			});
		}	
		TrackerUtils.getTrackerInstance().trackAdobeScreenState("maxRunTimeWidgetShown", "maxRunTimeWidgetNavigated");
	}


	private void handleOkClick() {		
		// The range check runs whether or not the limit is switched on.
		if(checkValueWithinLimit()){

			TrackerUtils.getTrackerInstance().trackAdobeStartState("okClicked", "dataSetToPump");

			double runtimeInMins = parseDecimalValue(runTimeTextView.getTextView().getText().toString(), df);
			final  LinkedHashMap<LdmUri, Float> dataInput = new LinkedHashMap<LdmUri, Float>();
			// Minutes are sent as seconds, so 45 becomes 2700.
			dataInput.put(LdmUris.MAX_RUNNNING_TIME, (float) (runtimeInMins*60));
			dataInput.put(LdmUris.MAX_RUNNNING_TIME_ENABLED, (float)(tb.isChecked() ? 1 : 0)) ;

			WriteDataUtil.writeDataToPump(gc, dataInput, new WriteDataUtil.DataWriteCallBack() {

				@Override
				public void onSuccess() {
					gc.widgetFinished();
				}

				@Override
				public void onFailure() {
					Toast.makeText(gc.getContext(), gc.getContext().getString(R.string.firmware_update_failed_title), Toast.LENGTH_LONG).show();
				}
			});
		}
		else
		{
			Toast.makeText(R10kHomeScreen.getInstance(), R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Parses the field and accepts it only if 10 <= value <= 300, so 9.5 fails and 300 passes; any
	 * exception gives false. In the setup flow, an accepted value and the switch state are also
	 * stored on the delegate, with the value in minutes.
	 */
	public boolean checkValueWithinLimit()
	{
		boolean isWithinLimit = false;
		try {
			String value = runTimeTextView.getTextView().getText().toString();

			float previousValue = parseDecimalValue(value,df);

			if(((float) MIN_VALUE <= previousValue) && ((float) MAX_VALUE >= previousValue)) {

				if(isInitialSetupFlow)
				{
					gcd.setRunTimeEnabled(tb.isChecked());
					gcd.setRunTime(previousValue);
				}
				isWithinLimit = true;
			}else {
				isWithinLimit = false;
			}
		} catch (Exception e) {
		}
		return isWithinLimit;
	}
}
