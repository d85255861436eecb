/*
 * Shows an initial-setup step with one text field for naming the system, and keeps the
 * initial-setup delegate updated with the name. The constructor finds that delegate among the
 * context's delegates. showAsRootWidget reads the current product-name measurement and passes it
 * to inflateIOCategory, which attaches the text watcher before filling the field. Gaining focus
 * asks for the soft keyboard on that field.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

public class InitialSetupNameScreenUI extends GuiWidget {
	private EditText edtPumpName;
	private InitialSetupGuiContextDelegate gcd;

	public InitialSetupNameScreenUI(GuiContext gc, String name, int id) {
		super(gc, name, id);
		TrackerUtils.getTrackerInstance().trackPage("initialSetupSystemNameShown");

		for(GuiContextDelegate d : gc.getListDelegate()){
			if(d instanceof InitialSetupGuiContextDelegate){
				gcd =(InitialSetupGuiContextDelegate) d;
				// Stops at the first match, so any later delegate of the same type is ignored.
				break;
			}
		}

	}

	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);
		ViewGroup rootLayout = super.makeScrollView(root);

		// Product name:
		LdmMeasure productName = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_PRODUCT_NAME);
		// A missing measure gives an empty string instead of null, so both the field and the
		// delegate get a usable value.
		String productname = (productName != null) ? productName.getDisplayMeasurement().displayValue() : "";
		inflateIOCategory(rootLayout, productname);
	}

	public void inflateIOCategory(ViewGroup rootLayout, final String productname) {

		ViewGroup	root = inflateViewGroup(R.layout.r10k_text_initial_name_system, rootLayout);
		edtPumpName =  (EditText) root.findViewById(R.id.name_system_edit_text);
		edtPumpName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank or whitespace-only text stores "-" in the delegate. Otherwise the
				// untrimmed field text is stored, so "  Pump 1 " keeps its spaces.
				if(s.toString().trim().length()==0)
					gcd.setProductName("-");
				else
					gcd.setProductName(edtPumpName.getText().toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// The watcher is already attached, so the setText below also runs through it. A blank
		// product name therefore ends up stored as "-".
		gcd.setProductName(productname);
		edtPumpName.setText(productname);
	}

	/**
	 * Focuses the field and requests the soft keyboard with SHOW_IMPLICIT, which the system may
	 * decline. Does nothing until inflateIOCategory has created the field.
	 */
	private void showAutoKeyBoard(){
		if (edtPumpName != null) {
			edtPumpName.requestFocus();
			InputMethodManager mgr = (InputMethodManager)
					edtPumpName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(edtPumpName, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup valueGroup) {
		super.addUrisForRootWidget(valueGroup);

		// Product name of the root widget:
		valueGroup.addChild(LdmUris.LCLCD_PRODUCT_NAME);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}


	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		showAutoKeyBoard();
	}
}
