/*
 * Shows a security setting that is off or on in one of two option modes, and writes the chosen
 * mode back as a class 10 value. On display, the widget reads the current scaled value at ldmUri
 * (the first entry of uriList when there is one). A value of 0 means off and hides the options, 1
 * selects the first option, and 2 selects the second. The toggle and the radio rows only change
 * newValue and the static isHMIEnabled flag. The button with the cancel id sends newValue in a
 * request set. Once the request is delivered, the whole GUI is disabled for Delay milliseconds,
 * and then the widget recycles itself and finishes.
 */
package com.obnefen.r10k.gui.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityWidget extends MeasureWidget {

	private ToggleButton mToggleSwitch;
	/**
	 * Maps the ordinal of each SettingsOperaton constant to its radio button, so keys run from 0
	 * to the number of constants minus one.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private LinearLayout optionContainer;
	private int newValue = 0;
	private LdmUri ldmUri = LdmUris.LCLCD_HMI_SECURITY;
	
	private Handler handler;
	
	/**
	 * Static fields are shared by every SecurityWidget instance and keep their values between
	 * showings.
	 */
	public static boolean isGOEnabled=true;
	public static boolean isHMIEnabled =true;
	public static SubScreen Screen = SubScreen.HMI;
	public static int MAX_GO_PASSWORD_ATTEMPT = 5;
	public static int MAX_GO_PASSWORD_ATTEMPT_COUNTER = 0;
	public static int Delay = 2000;
	
	

	public SecurityWidget(GuiContext _gc, String nameOfWidget, int nameResource) {
		super(_gc, nameOfWidget, nameResource);
	}


	@Override
	public void showAsRootWidget(ViewGroup parent) {
		super.showAsRootWidget(parent);
		// The handler is created here, so the delayed finish posted in setClass10Value relies on
		// this method having run first.
		handler = new Handler(Looper.getMainLooper());
		Screen = SubScreen.HMI;
		final Context ctx = parent.getContext();
		
		final ViewGroup ioContainer = inflateViewGroup(R.layout.security_layout, parent);
		final Button cancelButton = (Button) ioContainer.findViewById(R.id.connect_progress_cancel_button);
	
		
		if (uriList != null && !uriList.isEmpty()) {
			ldmUri = uriList.get(0);
		}
		LdmValues measure = gc.getCurrentMeasurements();
		LdmMeasure modes = measure.getMeasure(ldmUri);
		// When no measurement exists at ldmUri, no listeners or option rows are set up.
		if(modes!=null)
		{
			int ioMode = (int) modes.getScaledValue();
			optionContainer=(LinearLayout) ioContainer.findViewById(R.id.security_option_layout);
			mToggleSwitch = (ToggleButton) parent.findViewById(R.id.r10k_initial_switch);
			mToggleSwitch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToggleButton tb = (ToggleButton)v;
					if(tb.isChecked()){
						newValue=1;
						updateUI(newValue);
						optionContainer.setVisibility(View.VISIBLE);
					}else{
						newValue=0;	
						updateUI(newValue);
						optionContainer.setVisibility(View.GONE);
					}
					
				}
			});
			
			CIOClass.SettingsOperaton[] optn=CIOClass.SettingsOperaton.values();
			// Rows are inflated in ordinal order, so the row at position i belongs to the constant
			// with ordinal i.
			for (int i = 0; i < optn.length; i++) {
				inflateIOCategory(optionContainer,ctx,optn[i].name().toString(),i);
			}
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mToggleSwitch.isChecked()){
						isHMIEnabled = true;
					}else{
						isHMIEnabled = false;
						
					}
					LdmRequestSet class10 = new LdmRequestSet();
					LdmValues currValues = gc.getCurrentMeasurements();
					LdmValue value= currValues.getValue(ldmUri);
					if(value instanceof GeniClass10ValueType) {
						GeniClass10ValueType class10value = (GeniClass10ValueType) value;
						// The current value is updated in place with newValue before being placed
						// into the request set.
						class10value.updateDataValueToParent(0, 0, newValue, 8);
						
						class10.setObject(ldmUri, class10value);
						class10.setNoPiggyBackPoll(true);
						setClass10Value(class10);
					}
					
		}
			});
			// This runs after the option rows exist, because updateUI reads checkViews entries 0
			// and 1.
			updateUI(ioMode);
		}
		
	}
	
	void updateUI(int val)
	{
		if(val==0){
			optionContainer.setVisibility(View.GONE);
			mToggleSwitch.setChecked(false);
		}
		else 	if(val==1)
		{
			// The toggle is checked before selectOption is called, because selectOption derives
			// newValue from the toggle state. This gives 1 here and 2 below, rather than 0.
			mToggleSwitch.setChecked(true);
			selectOption(0,checkViews.get(0),CIOClass.SettingsOperaton.Settings_only.name());
			optionContainer.setVisibility(View.VISIBLE);
		}else if(val==2)
		{
			mToggleSwitch.setChecked(true);
			selectOption(1,checkViews.get(1),CIOClass.SettingsOperaton.Settings_and_operation.name());
			optionContainer.setVisibility(View.VISIBLE);
		}
		
	}

	private void inflateIOCategory(final ViewGroup parent, final Context context, final String key,final int position) {	
		final ViewGroup ioContainer = inflateViewGroup(R.layout.cio_widget, parent);
		TextView moduleId = (TextView) ioContainer.findViewById(R.id.measure_title);
		final RadioButton  rb=(RadioButton) ioContainer.findViewById(R.id.measure_radio);

		moduleId.setText(mapStringKeyToString(context, "ov."+key));
		
	
		checkViews.put(position, rb);
		
		ioContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectOption(position,rb,key);
			}
		});
		rb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectOption(position,rb,key);
			}
		});
	}

	private void selectOption(final int position, final RadioButton rb, final String optionkey) {
		// Any key other than the first option's name is treated as the second option.
		if(optionkey.equals(CIOClass.SettingsOperaton.Settings_only.name())){
			if(mToggleSwitch.isChecked()){
			newValue=1;
			isHMIEnabled = true;	
		}else {
			newValue=0;
			isHMIEnabled = false;
		}
			
		}else{
			if(mToggleSwitch.isChecked()){
				newValue=2;
				isHMIEnabled = true;
			}else {
				newValue=0;
				isHMIEnabled = false;}
		}
		
		// Clears every radio button by ordinal key and then checks only the chosen one, so the
		// rows behave as a single-choice group.
		for(int i=0;i<checkViews.size();i++){
			checkViews.get(i).setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(position, rb);
	}
	
	
	
	public enum SubScreen{
		HMI,
		GO
	}


	@Override
	public GuiWidget.App getAppKind() {
		return GuiWidget.App.REMOTE;
	}
	
	/**
	 * When the value at uri has a parent URI, the new value is merged into one parent value per
	 * parent URI, cached in context10ValueTypes under the URI string. On first use, that parent
	 * value is taken from the current measurements. In this branch ldmRequest is not changed, so
	 * the caller must add the cached parent values itself. Without a parent, the value is updated
	 * and set on ldmRequest directly. Values that are not class 10 leave the request unchanged.
	 */
	protected LdmRequestSet setLdmRequest(LdmRequestSet ldmRequest, HashMap<String, GeniClass10ValueType> context10ValueTypes, LdmUri uri, float value) {
		
		LdmValues currMeasures = gc.getCurrentMeasurements();
		LdmValue currValue = currMeasures.getValue(uri);
		
		if (currValue instanceof GeniClass10ValueType) {
			GeniClass10ValueType class10value = (GeniClass10ValueType) currValue;
			LdmUri ldmUriForRequest = class10value.getParentUri();

			if (ldmUriForRequest != null) {
				
				GeniClass10ValueType classValue = context10ValueTypes.get(ldmUriForRequest.getUri());
				
				if(classValue == null){
					classValue = (GeniClass10ValueType)currMeasures.getValue(ldmUriForRequest);
					classValue.updateValueInParentUri(value, class10value.getExpression());
					context10ValueTypes.put(ldmUriForRequest.getUri(), classValue);
				}
				else{
					classValue.updateValueInParentUri(value, class10value.getExpression());
				}
		
			}
			else {
				
				class10value.updateDataValue(value);
				
			
				ldmRequest.setObject(uri, class10value);
			}
		}

		return ldmRequest;
	}
	
	protected void setClass10Value(LdmRequestSet ldmRequest) {

		GuiContext.RequestSetStatusAdapter callBackObject = new GuiContext.RequestSetStatusAdapter() {
			
			@Override
			public void delivered() {
				
				// Input stays blocked until runnable re-enables it after Delay milliseconds (2000
				// by default).
				gc.setDisableEntireGui(true);
				handler.postDelayed(runnable, Delay);

			}
			
		};

		
		gc.sendRequestSet(ldmRequest, callBackObject);
	}
	
	private Runnable runnable = () -> {
		gc.setDisableEntireGui(false);
		recycle(); 
		gc.widgetFinished();
		
		
	};
	}
