/*
 * Edits the alternation run time in hours, bounded to 0.5–100, and writes it to the pump in
 * seconds. showAsRootWidget fills the field from the ALTERNATION_RUN_TIME measure, converting it
 * with getAlternationRuntimeValue, or uses 100.0 when the measure is absent. It also sets df to
 * exactly one decimal and wires the numeric keyboard to reformat entries. Outside the setup flow,
 * OK validates with checkValueWithinLimit, writes hours times 3600, and on success finishes; when
 * alternationType is the combined option it then opens AlternationStartsWidget. In the setup flow,
 * checkValueWithinLimit itself stores the rounded value on the setup delegate. setInitialSetupFlow
 * and setAlternationType must be called before the widget is shown.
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
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;

public class AlternationRunTimeWidget extends GuiWidget {

	private R10kEditText runTimeTextView;

	/**
	 * Configured in showAsRootWidget to exactly one fraction digit without grouping; it formats
	 * the labels and keyboard results and is passed to parseDecimalValue.
	 */
	private DecimalFormat df = new DecimalFormat("#.#");

	/**
	 * Bounds in hours, shown as the min/max labels, handed to the keyboard, and checked
	 * inclusively in checkValueWithinLimit.
	 */
	private static final double MAX_VALUE = 100.0;
	private static final double MIN_VALUE = 0.5;

	private boolean isInitialSetupFlow = false;
	/**
	 * Localized alternation name from the option screen; with the empty default, a successful save
	 * does not continue to the starts screen.
	 */
	private String alternationType = "";
	
	/**
	 * Same lookup as on the option screen: first matching delegate or null.
	 */
	private InitialSetupGuiContextDelegateScala gcd;
	
	public AlternationRunTimeWidget(GuiContext gc, String name, int parentKey) {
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
	
	public void setAlternationType (String type) {
		alternationType = type;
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
		// The shared layout's switch row is not used here; only the number field is shown.
		switchLayout.setVisibility(View.GONE);

		ViewGroup numbersLayout = (ViewGroup) layout
				.findViewById(R.id.numbers_widget_number_frame);

		inflateViewGroup(R.layout.numbers_1number_fragment, numbersLayout);

		ViewGroup leftSideLayout = (ViewGroup) numbersLayout
				.findViewById(R.id.numbers_left);

		runTimeTextView = (R10kEditText) leftSideLayout
				.findViewById(R.id.numbers_value);
		TextView unitLabel = ((TextView) leftSideLayout
				.findViewById(R.id.numbers_unit));
		unitLabel.setText(gc.getContext().getResources()
				.getString(R.string.unit_hrs));

		// The measure holds seconds; for example 7200 becomes 2.0 and the field reads "2.0".
		LdmMeasure runTime = gc.getCurrentMeasurements().getMeasure(
				LdmUris.ALTERNATION_RUN_TIME);
		if (runTime != null) {
			runTimeTextView.setText(Double.toString(getAlternationRuntimeValue(runTime.getScaledValue())));

		} else {
			runTimeTextView.setText(Double.toString(100.0));
		}

		// This runs after the initial text is set, so that text comes from Double.toString rather
		// than df; the labels below do use df, giving 0.5 and 100.0 with the locale's separator.
		df.setMaximumFractionDigits(1);
		df.setMinimumFractionDigits(1);

		df.setGroupingUsed(false);

		runTimeTextView
				.setOnClickListener(clickedView -> gc.getKeyboardManager()
						.attachToTextView(
								runTimeTextView.getTextView()));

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
		// On keyboard OK the entry is reparsed and redrawn with one decimal; if parsing throws,
		// the error is logged and the text stays as typed. The keyboard is hidden in both cases.
		keyboard.setOnOkay(() -> {
			String editTextVal = runTimeTextView.getTextView()
					.getText().toString();
			try {
				double runTimeVal = parseDecimalValue(editTextVal, df);

				runTimeTextView.setText(df.format(runTimeVal));
			} catch (Exception e) {

				Log.e("Error",e.getMessage());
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
			headerTitle.setText(R.string.wn_Alternation_runtime);
			headerTitle.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Divides seconds by 3600 and rounds through the "#.#" pattern with DecimalFormat's default
	 * half-even rounding; for example 4000 gives 1.111…, formatted as "1.1", parsed as 1.1.
	 * Returns 0.0 if parsing fails.
	 */
	public static double getAlternationRuntimeValue(double alternationRunTimeValue) { 

		double alternationRunTime = 0.0;

		try {

			DecimalFormat pattern = new DecimalFormat("#.#");
			char separator = DecimalFormatSymbols.getInstance()
					.getDecimalSeparator();
			String decimalSeparator = Character.toString(separator).trim(); 

			// Double.parseDouble accepts only a dot, so a comma separator from the default locale
			// is replaced first.
			if (decimalSeparator.equalsIgnoreCase(","))
				alternationRunTime = Double.parseDouble(pattern.format(
						alternationRunTimeValue / 3600).replaceAll(",", "."));
			else
				alternationRunTime = Double.parseDouble(pattern
						.format(alternationRunTimeValue / 3600));

		} catch (NumberFormatException e) {
			// ignore
		}

		return alternationRunTime;

	}
	
	/**
	 * For example 7200 seconds gives "2.0", a space, and the localized hours unit.
	 */
	public static String getAlternationRuntimeWithUnit(GuiContext gc, double alternationRunTimeValue) {
		return getAlternationRuntimeValue(alternationRunTimeValue) + " " + gc.getContext().getString(R.string.unit_hrs);
	}

	private void handleOkClick() {
		// Invalid or out-of-range input shows the number-error toast and writes nothing.
		if (checkValueWithinLimit()) {

			String editTextVal = runTimeTextView.getTextView().getText()
					.toString();
			double runTimeVal = parseDecimalValue(editTextVal, df);
			LinkedHashMap<LdmUri, Float> measurements = new LinkedHashMap<LdmUri, Float>();

			// Hours are converted back to seconds, for example 1.5 becomes 5400.0.
			measurements.put(LdmUris.ALTERNATION_RUN_TIME,
					(float) (runTimeVal * 3600));

			WriteDataUtil.writeDataToPump(gc, measurements,
					new WriteDataUtil.DataWriteCallBack() {

						@Override
						public void onSuccess() {

							// Finished before the next widget is entered, as on the option screen.
							gc.widgetFinished();
                            // Only alternation on both continues to the starts setting.
                            if (alternationType.equalsIgnoreCase(gc.getContext().getString(
                                    R.string.ov_alternation_on_both))) {
                                AlternationStartsWidget fragment = new AlternationStartsWidget(gc,
                                        name, GuiContext.WIDGET_ID.ALTERNATION_RUNTIME.hashCode());
                                fragment.setInitialSetupFlow(false);
                                gc.enterGuiWidget(fragment);
                               
							}
                            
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
	 * Any parse exception makes it return false. The range test is inclusive, so 0.5 and 100 pass.
	 * In the setup flow the delegate receives the value rounded to one decimal, for example 2.46
	 * becomes round(24.6) = 25, then 2.5.
	 */
	public boolean checkValueWithinLimit() {

		boolean isFieldWithinRange = false;
		try {
			String editTextVal = runTimeTextView.getTextView().getText()
					.toString();
			
			double runTimeVal = parseDecimalValue(
					editTextVal, df);
			
			if (MIN_VALUE <= runTimeVal && MAX_VALUE >= runTimeVal) {
				
				// data is captured here for initial setup flow
				if (gcd != null && isInitialSetupFlow)
					gcd.setAlternationRuntime(Math.round(runTimeVal * 10) / 10d);
			
				isFieldWithinRange = true;
			}

		} catch (Exception e) {
			// Do nothing

		}

		return isFieldWithinRange;
	}

}
