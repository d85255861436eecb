/*
 * Shows one numeric field for the volume per pulse, filled in from the device's current maximum
 * measure, and writes the edited value back into the shared CIO data of the CIOGuiContextDelegate
 * found in the constructor. The base unit comes from the delegate's CIO data list, and the
 * presentation unit comes from the CIO data stored by an earlier step. The field shows the stored
 * value converted to the presentation unit and divided by ten, and displayValue converts it back
 * and multiplies by ten. displayValue runs once when the screen is built and again after each
 * keyboard OK, so the shared data is refreshed from the field's text at both points.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CIOPulseInputScreen3UI extends GuiWidget {

	/**
	 * Receives true from this screen both when the screen is shown and after each keyboard OK.
	 */
	private NextDisability iNextDisable;
	/**
	 * Told when the numeric keyboard opens and closes.
	 */
	private KeyboardVisibility iKeyborad;
	/**
	 * One CIOData object, reused and filled by displayValue on every update.
	 */
	private final CIOData cio = new CIOData();
	/**
	 * Set in showAsRootWidget to exactly two fraction digits with no grouping, so 1234.5 is shown
	 * as "1234.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat();
	/**
	 * Unit code taken from the delegate's CIO data list. It stays empty if no entry holds a base
	 * unit value.
	 */
	private String baseUnit = "";
	/**
	 * Unit name taken from the CIO data stored by the previous step. It stays empty if that data
	 * is null.
	 */
	private String presentationUnit = "";
	private CIOGuiContextDelegate gcd;

	public CIOPulseInputScreen3UI(GuiContext gc, String name, int id, KeyboardVisibility keyboard,NextDisability nextDisability) {
		super(gc, name, id);
		this.iKeyborad= keyboard;
		this.iNextDisable = nextDisability;
		// Uses the first CIOGuiContextDelegate in the list. If there is none, gcd stays null.
		List<GuiContextDelegate> listD = gc.getListDelegate();
		for (GuiContextDelegate ader : listD) {
			if (ader instanceof CIOGuiContextDelegate){
				gcd = (CIOGuiContextDelegate) ader;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayoutParam) {
		super.showAsRootWidget(rootLayoutParam);
		ViewGroup rootLayout = super.makeScrollView(rootLayoutParam);
		final Context ctx = rootLayout.getContext();
		ViewGroup ng = inflateViewGroup(R.layout.numbers_widget, rootLayout);
		Button ok = (Button) ng.findViewById(R.id.general_ok_button);
		// The layout's own OK button is hidden because the numeric keyboard's OK commits the
		// value.
		ok.setVisibility(View.GONE);
		ViewGroup numbers = (ViewGroup) ng.findViewById(R.id.numbers_widget_number_frame);
		inflateViewGroup(R.layout.numbers_1number_fragment, numbers);
		ViewGroup minFrame = (ViewGroup) numbers.findViewById(R.id.numbers_left);
		TextView numbers_unit = (TextView)minFrame.findViewById(R.id.numbers_unit);
		TextView additional_description = (TextView)minFrame.findViewById(R.id.additional_description);
		additional_description.setText(ctx.getString(R.string.ov_volume_per_pulse));
		additional_description.setTextColor(Color.parseColor("#FFFFFF"));
		numbers_unit.setText(gcd.getSelectedUnit());
		final R10kEditText editText = (R10kEditText) minFrame.findViewById(R.id.numbers_value);
		final TextView numbers_value_min_label = (TextView) minFrame.findViewById(R.id.numbers_value_min_label);
		final TextView numbers_value_max_label = (TextView) minFrame.findViewById(R.id.numbers_value_max_label);
		// The min/max labels and values from the shared layout are not used on this screen.
		numbers_value_min_label.setVisibility(View.INVISIBLE);
		numbers_value_max_label.setVisibility(View.INVISIBLE);
		TextView numbers_value_min = (TextView) minFrame.findViewById(R.id.numbers_value_min);
		TextView numbers_value_max = (TextView) minFrame.findViewById(R.id.numbers_value_max);
		numbers_value_min.setVisibility(View.INVISIBLE);
		numbers_value_max.setVisibility(View.INVISIBLE);
		iNextDisable.setNextDisability(true);
		KeyboardManager keyboardManager = gc.getKeyboardManager();
		keyboardManager.setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
		// Scans every entry and keeps the base unit from the last entry that has a value under the
		// base-unit URI. A failing entry is logged and the loop goes on.
		List<CIOData> list=gcd.getCIODataList();
		for(CIOData cioData:list){
			try{
				Map<String, Float> mp=cioData.getUriKeyValue();
				Float value=mp.get(gcd.getGroup().getBaseUnitUri ());
				if(value!=null)
					baseUnit=UnitConversion.getLCLCDSPUnits(value.intValue());
			}catch(Exception e){
				Log.e("Error", e.getMessage());
			}
		}
		IOUtils.Groups group = gcd.getGroup();
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setGroupingUsed(false);
		CIOData cioData =gcd.getCIOData();
		if(cioData!=null)
			presentationUnit = cioData.getValue();
		LdmUriImpl maxUri = new LdmUriImpl(group.getMaxUri());
		LdmMeasure maxMeasure = gc.getCurrentMeasurements().getMeasure(maxUri);
		if (maxMeasure != null) {
			// Converts the device value from the base unit into the presentation unit. A null
			// result means no conversion was found, and the device's own display value is shown
			// unchanged.
			Double siValue = UnitConversion.convertValue(baseUnit, presentationUnit, maxMeasure.getScaledValue());
			if(siValue == null){
				editText.setText(decimalFormat.format(maxMeasure.getDisplayMeasurement().scaledValue));
			}else{
				try {
					// Divides by ten to undo the times-ten scaling that displayValue applies
					// before storing. For example, a converted 125.0 becomes 12.5 before it is
					// rounded and formatted as "12.50".
					double scaledValue=siValue/10.0;
					int roundoff=UnitConversion.getFractionDigit(presentationUnit);
					DisplayMeasurement dm=UnitConversion.roundedLcLcdDisplayMeasure(scaledValue, presentationUnit, roundoff);
					editText.setText(decimalFormat.format(dm.scaledValue));
				} catch (Exception e) {
					// If the fraction-digit lookup or the rounding throws, it rounds again with
					// zero digits.
					int roundOff =0;
					DisplayMeasurement dm=UnitConversion.roundedLcLcdDisplayMeasure(siValue/10.0, presentationUnit, roundOff);
					editText.setText(decimalFormat.format(dm.scaledValue));
				}
			}
		}
		cio.setKey(ctx.getString(R.string.ov_volume_per_pulse));
		// Stores the prefilled text at once, so the shared data holds a value even if the user
		// never edits the field.
		displayValue(editText.getTextView().getText().toString().trim());
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAndBindKeyboard(editText);
			}
		});
	}


	/**
	 * Binds the shared numeric keyboard to this field each time the field is tapped.
	 */
	private void showAndBindKeyboard(final R10kEditText editText) {
		final KeyboardManager keyboardManager = gc.getKeyboardManager();
		keyboardManager.attachToTextView(editText.getTextView());
		KeyboardNumericView keyboard = keyboardManager.getKeyboard();
		// Cancel is hidden, so OK is the only way the keyboard ends an edit.
		keyboard.hideKey(R.id.keyboard_number_cancel);
		keyboard.setOnOkay(() -> {
			// Parses the typed text, formats it again to two decimals, and stores the result, so
			// the field and the shared data hold the same normalized text.
			float value =parseDecimalValue(editText.getTextView().getText().toString(), decimalFormat);
			editText.setText(decimalFormat.format(value));
			displayValue(editText.getTextView().getText().toString().trim());
			keyboardManager.hideKeyboard();
			iKeyborad.setKeyboardVisible(false);
			iNextDisable.setNextDisability(true);
		});
		iKeyborad.setKeyboardVisible(true);
	}


	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
	
	@Override
	public void onLoosingFocus(){
		super.onLoosingFocus();
		// Detaches the keyboard so it no longer types into this field after the screen loses
		// focus.
		gc.getKeyboardManager().detach();
		iKeyborad.setKeyboardVisible(false);
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		gc.updateActionBarTitle(getName());
	}

	/**Stores the entered value, converted to the base unit, in the CIO data*/
	private void displayValue(String selectedValueStr){
		// Parses with a new default DecimalFormat, not the two-digit field. If the text is empty
		// or cannot be parsed, the error is logged and the cio object is still published below
		// with its earlier contents.
		try {
			DecimalFormat decimalFormat = new DecimalFormat();
			float selectedValue = Objects.requireNonNull(decimalFormat.parse(selectedValueStr)).floatValue();
			cio.setValue(String.valueOf(selectedValue));
			// The minimum is always stored as zero.
			cio.setUriKeyValue(gcd.getGroup().getMinUri(),0f);
			/* Convert selecteValue to baseUnit from presentationUnit and multiply by 10 to get the exact value by moving to one decimal point*/
			Double valueInBaseUnit = UnitConversion.convertValue(presentationUnit, baseUnit, selectedValue);
			// Falls back to the typed value when no unit conversion exists. For example, "2.50"
			// whose conversion gives 2.5 is stored as 25.0 under the max URI.
			float value = valueInBaseUnit != null ? valueInBaseUnit.floatValue() : selectedValue;
			cio.setUriKeyValue(gcd.getGroup().getMaxUri(),  value*10 );
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		// Runs even after a failure, so the delegate always ends up holding this cio object.
		gcd.setCIOData(cio);
	}
}
