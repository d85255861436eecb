/*
 * Lets the user pick the presentation unit for a pulse input. The unit list depends on the
 * function stored on the previous step: 514 lists flow-rate units and 515 reverse-flow-rate units.
 * The function is read from the delegate's CIOData list, rows are inflated from
 * getSPCIOUnitsPulseInput, and the unit already in the current measurements is preselected. Each
 * selection writes the unit label and its code under the presentation-unit URI into a screen-owned
 * CIOData. It then hands that CIOData to the delegate and records the label as the selected unit.
 */
package com.obnefen.r10k.gui.io;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This represents pulse type unit screen UI
 */
public class CIOPulseInputScreen2UI extends GuiWidget implements IOEnumValues{
    private final Map<Integer, RadioButton> checkViews = new HashMap<>();
	private CIOGuiContextDelegate gcd;
	private final CIOData cio = new CIOData();
	private final NextDisability iNextDisable;
	
	public CIOPulseInputScreen2UI(GuiContext gc, String id, int layoutId, NextDisability iNextDisable) {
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
		iNextDisable.setNextDisability(false);// disable next button
		// Stays -1 when the list is empty or every lookup fails; -1 matches no case below, so no
		// rows are shown.
		float cioFunction = -1f;
		// take the function of the first entry that has one
		for(CIOData cio : gcd.getCIODataList()){
			// An entry whose lookup throws is logged and skipped; the first entry read without an
			// exception ends the loop.
			try {
				cioFunction = cio.getUriKeyValue().get(gcd.getGroup().getFunctionUri());
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				continue;
			}
			break;
		}
		// Truncates to int, so a stored 514.0 chooses the flow-rate list.
		switch ((int)cioFunction) {
		case 514:// flow rate
			List<String> getSPCIOUnitsFlowRate = getSPCIOUnitsPulseInput(CIOClass.UnitClassSPPulseInput.FLOWRATE);
				for(int i = 0; i< getSPCIOUnitsFlowRate.size();i++){
	        		inflateIOCategorySP(scrollView, getSPCIOUnitsFlowRate.get(i), i, CIOClass.UnitClassSPPulseInput.FLOWRATE);
	            }
				// The decoded row must be below the list size, because get is called with it
				// directly.
				int posFlowRate = getSelectedItemPositionSP(CIOClass.UnitClassSPPulseInput.FLOWRATE);
				if(posFlowRate != -1){
					selectOptionSP(posFlowRate, checkViews.get(posFlowRate), getSPCIOUnitsFlowRate.get(posFlowRate), CIOClass.UnitClassSPPulseInput.FLOWRATE);
				}
			break;
			
		case 515:// reverse flow rate
			List<String> getSPCIOUnitsReverseFlowRate = getSPCIOUnitsPulseInput(CIOClass.UnitClassSPPulseInput.REVERSEFLOWRATE);
			for(int i = 0; i< getSPCIOUnitsReverseFlowRate.size();i++){
        		inflateIOCategorySP(scrollView, getSPCIOUnitsReverseFlowRate.get(i), i, CIOClass.UnitClassSPPulseInput.REVERSEFLOWRATE);
            }
			int posReverseFlowRate = getSelectedItemPositionSP(CIOClass.UnitClassSPPulseInput.REVERSEFLOWRATE);
			if(posReverseFlowRate != -1){
				selectOptionSP(posReverseFlowRate,checkViews.get(posReverseFlowRate), getSPCIOUnitsReverseFlowRate.get(posReverseFlowRate), CIOClass.UnitClassSPPulseInput.REVERSEFLOWRATE);
			}
			break;
		}
		// Runs after any preselection above, so a preselected selectOptionSP passes cio to
		// setCIOData before this key is set.
		cio.setKey(context.getString(R.string.wn_Unit));
    }

    
    /**
     * Inflate UI features
     * 
     * @param ln_container
     */
    private void inflateIOCategorySP(ViewGroup ln_container, final String mode, final int id, final CIOClass.UnitClassSPPulseInput type){
		//--------------------------
		// select pulse type input
		//--------------------------
    	ViewGroup pulseTypeSystemGroup = inflateViewGroup( R.layout.cio_widget,ln_container);
    	TextView tvcio = pulseTypeSystemGroup.findViewById(R.id.measure_title);
    	final RadioButton rbcio = pulseTypeSystemGroup.findViewById(R.id.measure_radio);
    	tvcio.setText(mode);
		checkViews.put(id, rbcio);
		
		// The row and its radio share one handler, so a tap on either selects the same entry.
		pulseTypeSystemGroup.setOnClickListener(v -> selectOptionSP(id, rbcio, mode, type));
                
		rbcio.setOnClickListener(v -> selectOptionSP(id,rbcio, mode, type));
    }
    
    private void selectOptionSP(int id, RadioButton rb, String mode, CIOClass.UnitClassSPPulseInput type) {
    	// Relies on keys 0..n-1, as inflated in list order.
    	for(int i=0; i< checkViews.size(); i++){
    		checkViews.get(i).setChecked(false);
    	}
        iNextDisable.setNextDisability(true);
		rb.setChecked(true);
		checkViews.put(id, rb);
		cio.setValue(mode);
		// Row 2 maps to 32780; a row beyond 3 gives -1, stored as -1f.
		int pos = getSelectedPositionItemSP(id, type);
    	cio.setUriKeyValue(gcd.getGroup().getPresentationUnitUri(), (float) pos);// presentation unit
    	gcd.setCIOData(cio);
    	// Stores the displayed label, not the code, as the selected unit.
    	gcd.setSelectedUnit(mode);// unit for flow is selected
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

    /**
     * Decodes the stored presentation unit as 17 to 0, 32778 to 1, 32780 to 2 and 32782 to 3 for
     * either type; other values, or a missing measure, give -1.
     */
    private int getSelectedItemPositionSP(CIOClass.UnitClassSPPulseInput type){
		LdmUriImpl uri = new LdmUriImpl(gcd.getGroup().getPresentationUnitUri());// presentation unit
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
		if(measure != null){
			int pos = (int)measure.getScaledValue();
			switch (type) {
			case FLOWRATE:
				switch (pos) {
	                case 17:
	                	return 0;
		            case 32778:
		            	return 1;
		            case 32780:
		            	return 2;
		            case 32782:
		            	return 3;
		        }
				// Unmatched codes break out and fall through to -1.
				break;
			case REVERSEFLOWRATE:
				switch (pos) {
                    case 17:
                        return 0;
                    case 32778:
                        return 1;
                    case 32780:
                        return 2;
                    case 32782:
                        return 3;
                 }
			break;
			}
		}
		return -1;
	}
	
	/**
	 * Inverse of getSelectedItemPositionSP; both types use the same four codes.
	 */
	private int getSelectedPositionItemSP(int pos, CIOClass.UnitClassSPPulseInput type){
		
		switch (type) {
		case FLOWRATE:
			switch (pos) {
	            case 0:
	            	return 17;
	            case 1:
	            	return 32778;
	            case 2:
	            	return 32780;
	            case 3:
	            	return 32782;
            }
		break;
		case REVERSEFLOWRATE:
			switch (pos) {
                case 0:
                    return 17;
                case 1:
                	return 32778;
                case 2:
                	return 32780;
                case 3:
                	return 32782;
			}
		break;
		}
		return -1;
	}
}
