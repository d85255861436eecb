/*
 * Edits the number of pump starts for alternation, a whole number from 1 to 100, and writes it
 * unscaled to the ALTERNATION_STARTS measure. It reuses the run-time screen's layout with the
 * switch row hidden and no unit, pre-fills from the measure or 1.0, and lets the numeric keyboard
 * reformat entries to whole numbers. Outside the setup flow, OK validates, writes and on success
 * only finishes the widget. In the setup flow, checkValueWithinLimit stores the count on the setup
 * delegate. setInitialSetupFlow must be called before the widget is shown.
 */
package com.obnefen.r10k.gui.scala;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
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
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

public class AlternationStartsWidget extends GuiWidget {

	private static final double MAX_VALUE = 100.0;
	private static final double MIN_VALUE = 1.0;

	private R10kEditText startsTextView;
	/**
	 * Default-locale format, changed in showAsRootWidget to zero fraction digits without grouping,
	 * so 12.0 prints as "12".
	 */
	private DecimalFormat df = new DecimalFormat();
	
	private boolean isInitialSetupFlow = false;
	/**
	 * First InitialSetupGuiContextDelegateScala among the context's delegates, or null when none
	 * exists.
	 */
	private InitialSetupGuiContextDelegateScala gcd;
	
	public AlternationStartsWidget(GuiContext gc, String name, int parentKey) {
		super(gc, name, parentKey);
		
		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if (delegate instanceof InitialSetupGuiContextDelegateScala) {
				gcd = (InitialSetupGuiContextDelegateScala) delegate;
				break;
			}

		}
	
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
	
	public void setInitialSetupFlow(boolean flag) {
		isInitialSetupFlow = flag;
	}
	
	@Override
	public void addUrisForListView(LdmValueGroup group) {
		super.addUrisForListView(group);
	}
	
	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);

		ViewGroup layout = inflateViewGroup(
				R.layout.initialsetup_scala_max_runtime, root);

		RelativeLayout switchLayout = (RelativeLayout) layout
				.findViewById(R.id.maxruntime_switch_layout);
		switchLayout.setVisibility(View.GONE);

		ViewGroup numbersLayout = (ViewGroup) layout
				.findViewById(R.id.numbers_widget_number_frame);

		inflateViewGroup(R.layout.numbers_1number_fragment, numbersLayout);

		ViewGroup leftSideLayout = (ViewGroup) numbersLayout
				.findViewById(R.id.numbers_left);

		startsTextView = (R10kEditText) leftSideLayout
				.findViewById(R.id.numbers_value);
		TextView unitLabel = ((TextView) leftSideLayout
				.findViewById(R.id.numbers_unit));
		// A start count has no unit, so the label is blanked.
		unitLabel.setText("");

		LdmMeasure runTime = gc.getCurrentMeasurements().getMeasure(
				LdmUris.ALTERNATION_STARTS);
		if (runTime != null) {
			// Shown via Double.toString, for example "12.0", until a keyboard OK reformats it.
			startsTextView.setText(Double.toString(runTime.getScaledValue()));
		} else {
			startsTextView.setText(Double.toString(1.0));
		}
		// With no fraction digits, DecimalFormat's default half-even rounding applies when
		// formatting, so 2.5 displays as "2".
		df.setMaximumFractionDigits(0);
		df.setMinimumFractionDigits(0);

		df.setGroupingUsed(false);

		startsTextView
				.setOnClickListener(clickedView -> gc.getKeyboardManager()
						.attachToTextView(
								startsTextView.getTextView()));

		TextView alternationMinValue = (TextView) leftSideLayout
				.findViewById(R.id.numbers_value_min);
		alternationMinValue.setText(df.format(MIN_VALUE));

		TextView alternationMaxValue = (TextView) leftSideLayout
				.findViewById(R.id.numbers_value_max);
		alternationMaxValue.setText(df.format(MAX_VALUE)); 

		gc.getKeyboardManager().setActiveKeyboard(
				KeyboardManager.Type.NUMERIC_KEYBOARD);
		KeyboardNumericView keyboard = gc
				.getKeyboardManager().getKeyboard();
		// Reparses and redraws the entry as a whole number; on a parse exception it logs and
		// leaves the text, then hides the keyboard either way.
		keyboard.setOnOkay(() -> {
			String editTextVal = startsTextView.getTextView()
					.getText().toString();
			try {
				double runTimeVal = parseDecimalValue(editTextVal, df);

				startsTextView.setText(df.format(runTimeVal));
			} catch (Exception e) {

				Log.e("Error", e.getMessage());
			}
			gc.getKeyboardManager().hideKeyboard();
		});

		keyboard.setMin(MIN_VALUE);
		keyboard.setMax(MAX_VALUE);
		final Button okButton = (Button) layout
				.findViewById(R.id.general_ok_button);

		if (isInitialSetupFlow) {
			okButton.setVisibility(View.GONE);

		} else {
			okButton.setVisibility(View.VISIBLE);
			okButton.setOnClickListener(clickedView -> handleOkClick());
		}

		if(!isInitialSetupFlow){
			TextView headerTitle = (TextView) layout.findViewById(R.id.header_title);
			headerTitle.setText(R.string.wn_Alternation_starts);
			headerTitle.setVisibility(View.VISIBLE);
		}
	}
	
	private void handleOkClick() {
		if (checkValueWithinLimit()) {

			String editTextVal = startsTextView.getTextView().getText()
					.toString();
			// The cast truncates toward zero, so 12.7 is written as 12.0.
			int runTimeVal = (int) parseDecimalValue(editTextVal, df);
			LinkedHashMap<LdmUri, Float> measurements = new LinkedHashMap<LdmUri, Float>();

			measurements.put(LdmUris.ALTERNATION_STARTS,
					(float) runTimeVal);
			WriteDataUtil.writeDataToPump(gc, measurements,
					new WriteDataUtil.DataWriteCallBack() {

						@Override
						public void onSuccess() {

							// Unlike the run-time screen, success only closes this widget.
							gc.widgetFinished();
						}

						@Override
						public void onFailure() {
							Toast.makeText(gc.getContext(), gc.getContext().getString(R.string.firmware_update_failed_title), Toast.LENGTH_LONG).show();
						}
						
					});
			
		} else {
			Toast.makeText(R10kHomeScreen.getInstance(),
					R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Truncation happens before the inclusive range test, so 0.9 becomes 0 and fails while 100.9
	 * becomes 100 and passes. Any exception yields false, and in the setup flow the truncated
	 * count goes to the delegate.
	 */
	public boolean checkValueWithinLimit() {
		boolean isFieldWithinRange = false;
		try {
			String editTextVal = startsTextView.getTextView().getText()
					.toString();
			
			int runTimeVal = (int) parseDecimalValue(
					editTextVal, df);
			
			if (MIN_VALUE <= runTimeVal && MAX_VALUE >= runTimeVal) {
				
				// data is captured here for initial setup flow
				if (gcd != null && isInitialSetupFlow)
					gcd.setNoOfStarts(runTimeVal);
			
				isFieldWithinRange = true;
			}

		} catch (Exception e) {
			// Do nothing

		}

		return isFieldWithinRange;
	}
	
	
}
