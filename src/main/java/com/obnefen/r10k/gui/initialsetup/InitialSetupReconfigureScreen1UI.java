/*
 * Reconfigure step one lets the user enter a sensor range minimum and maximum. Two fields use the
 * app's numeric keyboard and show the unit from the reconfigure delegate's data. showAsRootWidget
 * loads the stored min and max and picks the decimal format from the high-level measurement. It
 * then installs a keyboard OK handler that rejects min >= max, normalises both values through the
 * format and writes them back to the delegate. Keyboard-visibility and next-button callbacks come
 * from the wrapper. Losing focus detaches the keyboard and reports it hidden.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.text.DecimalFormat;

public class InitialSetupReconfigureScreen1UI extends GuiWidget implements IOEnumValues {
	private R10kEditText minNumberWidget;
	private R10kEditText maxNumberWidget;
	private ReconfigureInitialSetupGuiContextDelegate gcd;
	/**
	 * Used both to parse and to format the values, by the OK handler and by the check on first
	 * display. Its fraction digits are fixed in showAsRootWidget.
	 */
	private DecimalFormat df= new DecimalFormat();
	private KeyboardVisibility IKeyborad;
	private NextDisability INextDisable;

	public InitialSetupReconfigureScreen1UI(GuiContext gc, String name, int id,KeyboardVisibility l,NextDisability n) {
		super(gc, name, id);
		for(GuiContextDelegate d : gc.getListDelegate()){
			if(d instanceof ReconfigureInitialSetupGuiContextDelegate){
				gcd =(ReconfigureInitialSetupGuiContextDelegate) d;
				break;
			}
		}
		IKeyborad=l;
		INextDisable=n;
	}


    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        final Context context=root.getContext();
        ViewGroup rootLayout = super.makeScrollView(root);
        ViewGroup frame = inflateViewGroup(R.layout.cio_min_max_number, rootLayout);
        minNumberWidget = (R10kEditText) frame.findViewById(R.id.measure_number_upper);
        maxNumberWidget = (R10kEditText) frame.findViewById(R.id.measure_number_bottom);
        minNumberWidget.setLastUnitText(gcd.getData().getUnit());
        maxNumberWidget.setLastUnitText(gcd.getData().getUnit());


        // The high-level measure decides precision, whatever the variable is called. Its maximum
        // fraction digits become both the minimum and maximum, so with 2 digits a 5 shows as
        // "5.00".
        LdmMeasure productName = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if(productName!=null)
        {
            df.setMaximumFractionDigits(productName.getDisplayMeasurement().getMaximumFractionDigits());
                df.setMinimumFractionDigits(productName.getDisplayMeasurement().getMaximumFractionDigits());
                df.setGroupingUsed(false);

        }else{
            // Without that measure one decimal is used, so 12 becomes "12.0". Grouping is off in
            // both branches, so no thousands separators appear.
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            df.setGroupingUsed(false);
        }


        minNumberWidget.setText(gcd.getData().getMin());
        maxNumberWidget.setText(gcd.getData().getMax());


        // Activates the numeric keyboard only when none is active; an existing keyboard is reused.
        if(gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }
        final KeyboardNumericView keyboard = gc.getKeyboardManager().getKeyboard();

        // Unbounded limits mean the keyboard rejects no value itself; the min/max check is done in
        // the OK handler.
        keyboard.setMin(Double.NEGATIVE_INFINITY);
        keyboard.setMax(Double.POSITIVE_INFINITY);


        minNumberWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gc.getKeyboardManager().attachToTextView(minNumberWidget.getTextView());
				// Each tap hides the sign and cancel keys, attaches the keyboard to the tapped
				// field and reports it as visible.
				keyboard.hideKey(R.id.keyboard_number_sign);
				keyboard.hideKey(R.id.keyboard_number_cancel);
				IKeyborad.setKeyboardVisible(true);
			}
		});
		maxNumberWidget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gc.getKeyboardManager().attachToTextView(maxNumberWidget.getTextView());
				keyboard.hideKey(R.id.keyboard_number_sign);
				keyboard.hideKey(R.id.keyboard_number_cancel);
				IKeyborad.setKeyboardVisible(true);
			}
		});

        // If min >= max, a toast appears and the handler returns, leaving the keyboard open. A
        // parse exception in this first check is only logged, and the texts are then parsed again
        // below.
        keyboard.setOnOkay(()->{
			try{
				float min =parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(),df);
				float max =parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(),df);
				if(min >= max){
                    Context context12 = minNumberWidget.getTextView().getContext();
					Toast.makeText(context12,context12.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();
					return;
				}
			}catch(Exception e){
				Log.e("Error",e.getMessage());
			}
			gc.getKeyboardManager().hideKeyboard();

			float min = parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(),df);
			float max=parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(),df);
			// Storing the formatted strings normalises the input: with one decimal, "7" is saved
			// and shown again as "7.0".
			gcd.getData().setMin(df.format(min));
			gcd.getData().setMax(df.format(max));

			minNumberWidget.setText(gcd.getData().getMin());
			maxNumberWidget.setText(gcd.getData().getMax());
			IKeyborad.setKeyboardVisible(false);
		});

		// Checks the values loaded from the delegate when the screen is built. If min >= max, it
		// warns and passes false to the next-button callback.
		try{
			float min =parseDecimalValue(minNumberWidget.getTextView().getText().toString().trim(),df);
			float max =parseDecimalValue(maxNumberWidget.getTextView().getText().toString().trim(),df);
			if(min >= max){
				Toast.makeText(context,context.getString(R.string.lclcd_max_greater_min), Toast.LENGTH_LONG).show();
				INextDisable.setNextDisability(false);
			}
		}catch(Exception e){
			Log.e("Error",e.getMessage());
		}


    }


	@Override
	public App getAppKind() {
		return App.REMOTE;
	}


    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Detaches the keyboard from whichever field held it before reporting it hidden.
        gc.getKeyboardManager().detach();
		IKeyborad.setKeyboardVisible(false);
    }


    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Refreshes the action bar title with this widget's name on every focus gain.
        gc.updateActionBarTitle(getName());

    }
}
