/*
 * Lets the user pick the pulse-input function from radio rows. There is one row per constant of
 * PulseInputScreen2SP on LC2X1-series devices, or of PulseInputScreen1SP otherwise. Each selection
 * rewrites one CIOData held by the screen and hands it to the CIOGuiContextDelegate. The CIOData
 * gets the label as its value and the function code, type and base unit under the group's URIs.
 * When the current function measure decodes to a row, that row is selected on show, after which
 * the group's size and type id are set.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * This represents pulse type input screen UI
 */
public class CIOPulseInputScreen1UI extends GuiWidget implements IOEnumValues{
    /**
     * Keys are row positions 0..n-1 in inflation order; selectOption walks them by index, so they
     * must stay contiguous.
     */
    private final Map<Integer, RadioButton> checkViews = new HashMap<>();
	private CIOGuiContextDelegate gcd;
	/**
	 * One CIOData per screen; every selection overwrites its fields and passes the same object to
	 * setCIOData again.
	 */
	private final CIOData cio = new CIOData();
	private final NextDisability iNextDisable;

    public CIOPulseInputScreen1UI(GuiContext gc, String id, int layoutId, NextDisability iNextDisable, IWidgetImageResource wn) {
		super(gc, id, layoutId);
		this.iNextDisable = iNextDisable;
	    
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
		Context context = rootLayout.getContext();
		ViewGroup scrollView = super.makeScrollView(rootLayout);
		iNextDisable.setNextDisability(false);
		if(LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())) {
        	for(int i = 0; i< CIOClass.PulseInputScreen2SP.values().length;i++) {
        		inflateIOCategory(scrollView, context,CIOClass.PulseInputScreen2SP.values()[i].name(), i);
            }
	     }else {
	        	for(int i = 0; i< CIOClass.PulseInputScreen1SP.values().length;i++) {
	        		inflateIOCategory(scrollView, context,CIOClass.PulseInputScreen1SP.values()[i].name(), i);
	            }
	     }
		// Set before the preselection below, so the data passed to the delegate already carries
		// its key.
		cio.setKey(context.getString(R.string.wn_Function));
		// A stored 514 selects row 0 and 515 row 1; any other value or a missing measure leaves
		// nothing selected.
		int pos = getSlectedItemPosition();
		if(pos != -1){
			selectOption(pos, checkViews.get(pos));
		}
		gcd.getGroup().setSize(16);
	    gcd.getGroup().setTypeId(238);
    }

    
    /**
     * Inflate UI features
     * 
     * @param ln_container
     */
    private void inflateIOCategory(ViewGroup ln_container, Context context, String mode, final int id){
    	
		//--------------------------
		// select pulse type input
		//--------------------------
    	ViewGroup pulseTypeSystemGroup = inflateViewGroup( R.layout.cio_widget,ln_container);
    	TextView tvcio = pulseTypeSystemGroup.findViewById(R.id.measure_title);
    	final RadioButton rbcio = pulseTypeSystemGroup.findViewById(R.id.measure_radio);
		tvcio.setText(mapStringKeyToString(context,"ov."+mode));
		checkViews.put(id, rbcio);
		pulseTypeSystemGroup.setOnClickListener(v -> selectOption(id, rbcio));
                
		rbcio.setOnClickListener(v -> selectOption(id,rbcio));
    }
    
    private void selectOption(int id, RadioButton rb) {
    	for(int i=0; i< checkViews.size(); i++){
    		checkViews.get(i).setChecked(false);
    	}
        // Passes true after a choice, the opposite of the false set when the screen is shown.
        iNextDisable.setNextDisability(true);
		rb.setChecked(true);
		// Re-stores the same button under its own key, so the map size does not change.
		checkViews.put(id, rb);
		// id indexes the option enum listed on this screen, so it must be below that enum's length.
		String v = LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())
				? CIOClass.PulseInputScreen2SP.values()[id].name()
				: CIOClass.PulseInputScreen1SP.values()[id].name();
		cio.setValue(mapStringKeyToString(rb.getContext(), "ov."+v));
		// Row 0 stores 514f and row 1 515f; any other row index would store -1f.
		cio.setUriKeyValue(gcd.getGroup().getFunctionUri(), (float) getSlectedPositionItem(id));
    	cio.setUriKeyValue(gcd.getGroup().getTypeUri(), (float) 20);
    	cio.setUriKeyValue(gcd.getGroup().getBaseUnitUri(), (float) 17);
		gcd.setCIOData(cio);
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

    private int getSlectedItemPosition(){
		LdmUriImpl uri = new LdmUriImpl(gcd.getGroup().getFunctionUri());
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
		if(measure != null){
			// The scaled value is truncated to int before matching, so 514.9 still counts as 514.
			int pos = (int)measure.getScaledValue();
			switch (pos) {
				case 514:
					return 0;
				case 515:
					return 1;
				}
		}
		return -1;
	}
	
	/**
	 * Inverse of getSlectedItemPosition for rows 0 and 1.
	 */
	private int getSlectedPositionItem(int pos){
		switch (pos) {
			case 0:
				return 514;
			case 1:
				return 515;
		}
		return -1;
	}
}
