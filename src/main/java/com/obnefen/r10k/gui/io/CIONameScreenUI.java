/*
 * Shows one text field for the product name and mirrors every edit into the CIOGuiContextDelegate
 * that the constructor picks from the context's delegate list. The field is prefilled with the
 * display value of the current product-name measurement, or with an empty string when that measure
 * is missing. showAsRootWidget builds the scroll view and calls inflateIOCategory. That method
 * attaches the watcher before setting the text, so the prefill itself also passes through the
 * watcher. addUrisForRootWidget adds the same product-name URI that the prefill reads.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

/**
 * Screen for entering the product name
 */
public class CIONameScreenUI extends GuiWidget {
	/**
	 * Static, so every instance shares the field inflated last; showAutoKeyBoard checks it for
	 * null because it stays null until some screen has been inflated.
	 */
	private static EditText edtPumpName;
    private NextDisability INextDisable;
	private CIOGuiContextDelegate gcd;

    public CIONameScreenUI(GuiContext gc, String id, int layoutId, NextDisability iNextDisable) {
		super(gc, id, layoutId);
        INextDisable = iNextDisable;
		   
		// get a reference to the GuiContext delegate
		for(GuiContextDelegate delegate :  gc.getListDelegate()){
			if(delegate instanceof CIOGuiContextDelegate){
				this.gcd = (CIOGuiContextDelegate)delegate;
				break;
			}
		}
    }

    /**
     * Initialize the screen
     */
	@Override
    public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		ViewGroup scrollView = super.makeScrollView(rootLayout);
        // Passes true, the value the selection screens pass once an option is chosen, since a name
        // may be kept as prefilled.
        INextDisable.setNextDisability(true);
		
		//get the measure of product name from the ldm
		LdmMeasure productName = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_PRODUCT_NAME);
		inflateIOCategory(scrollView, productName != null ?productName.getDisplayMeasurement().displayValue():"");
     }

    /**
     * Inflate UI features
     * 
     * @param ln_container
     */
    private void inflateIOCategory(ViewGroup ln_container, String mode){
		//--------------------------
		// product name
		//--------------------------
    	ViewGroup nameSystemGroup = inflateViewGroup( R.layout.r10k_text_initial_name_system,ln_container);
        edtPumpName = nameSystemGroup.findViewById(R.id.name_system_edit_text);
        edtPumpName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence assetName, int start, int before, int count) {
                // Reads the whole field rather than the changed slice, so the delegate always
                // holds the full current name.
                gcd.setProductName(edtPumpName.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Stores the prefill directly; setText below also fires the watcher added above, which
        // stores the same string again.
        gcd.setProductName(mode);
        edtPumpName.setText(mode);
    }
    
    private void showAutoKeyBoard() {
    	if(edtPumpName != null){
	    	edtPumpName.requestFocus();
	        InputMethodManager imm = (InputMethodManager) edtPumpName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // SHOW_FORCED keeps the soft keyboard open until it is closed explicitly, rather than
	        // when focus moves.
	        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    	}
	}

	@Override
    public void addUrisForRootWidget(LdmValueGroup lvg) {
        // always invoke super
        super.addUrisForRootWidget(lvg);
        // Adds the product-name URI after the superclass URIs; it is the one showAsRootWidget
        // reads to prefill the field.
        lvg.addChild(LdmUris.LCLCD_PRODUCT_NAME);
    }

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle(this.getName());
    }

}
