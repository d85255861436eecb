/*
 * Screen that picks an alarm from a wheel and switches alarm simulation on or off, then sends both
 * in one request. showAsRootWidget reads the alarm options from the current measurements, sorts
 * them by value, keeps only a fixed set of codes and fills the wheel. It then moves the wheel to
 * the alarm currently set and sets the toggle from the isAlarmSimulationEnabled flag. The toggle
 * listener keeps that flag and the label current. The OK button calls sendValues, which builds
 * alarmRequest from the toggle and the wheel and sends it before finishing.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ToggleAndWheelWidget extends GuiWidget {
	private final LdmUri disableUri = new LdmUriImpl("/Alarm_Warning_Simulation/Alarm_Enable");
	private final LdmUri settingURI = new LdmUriImpl("/Alarm_Warning_Simulation/Alarm");
	private final LdmUri rawURI = new LdmUriImpl("/Alarm_Warning_Simulation/alarm_sim_activate");
	/**
	 * Created once per widget and filled by both initToggleButton and sendValues; a value set
	 * earlier stays in it unless the same uri is set again.
	 */
	protected LdmRequestSet alarmRequest = new LdmRequestSet();
	private  WheelView view;
	private R10kToggleLeftText r10kToggle;
	private  List<LdmOptionValue> options;
	
	

	public ToggleAndWheelWidget(GuiContext gc, String name, int unit) {
		super(gc, name, unit);
	}

	@Override
	public void showAsRootWidget(final ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		// The wheel must exist before getAlarmSimulationURI, which sets its adapter, and before
		// inflateInto.
		view = new WheelView();
		final ViewGroup alarmLayout = inflateViewGroup(R.layout.layout_alarm_simulation, rootLayout);
		LinearLayout linearLayout = (LinearLayout) alarmLayout.findViewById(R.id.wheelwidget_horizontal);

		getAlarmSimulationURI(linearLayout);
		view.inflateInto(linearLayout, 240);
		// Index 0 is only a default; getSelectedOption at the end moves the wheel to the alarm
		// currently set on settingURI, if that measure exists.
		view.setSelectedItem(0);
		r10kToggle = (R10kToggleLeftText) alarmLayout.findViewById(R.id.number_and_off_switch);
		final Context context = r10kToggle.getContext();
		initToggleButton(context);
		r10kToggle.setOnCheckedChangeListener(isChecked -> {
			if (isChecked) {
				isAlarmSimulationEnabled = true;
				r10kToggle.setToggleText(context.getResources().getString(R.string.ov_simulation_mode_enabled));
			} else {
				isAlarmSimulationEnabled = false;
				r10kToggle.setToggleText(context.getResources().getString(R.string.ov_simulation_mode_disabled));
			}
		});

		alarmLayout.findViewById(R.id.general_ok_button).setOnClickListener(view-> sendValues());
		getSelectedOption();
		
	}
	
	/**
	 * Sets the toggle's label and checked state from isAlarmSimulationEnabled, and records the
	 * matching Enabled or Disabled option of disableUri in alarmRequest.
	 */
	private void initToggleButton(Context context){
		
		if(isAlarmSimulationEnabled){
			alarmRequest.setOption(disableUri, LdmUtils.getOptionValueByName(this.gc.getCurrentMeasurements(), disableUri, "Enabled"));
			isAlarmSimulationEnabled = true;
			r10kToggle.setToggleText(context.getResources().getString(R.string.ov_simulation_mode_enabled));
            r10kToggle.setChecked(true);

		}else{
			isAlarmSimulationEnabled = false;
			alarmRequest.setOption(disableUri, LdmUtils.getOptionValueByName(this.gc.getCurrentMeasurements(), disableUri, "Disabled"));
            r10kToggle.setToggleText(context.getResources().getString(R.string.ov_simulation_mode_disabled));
            r10kToggle.setChecked(false);

        }
	}

	/**
	 * sends the alarm code
	 * 
	 */
	private void sendValues() {
		// When checked, this enables simulation and sets the wheel's alarm, which is skipped if no
		// option is selected. When unchecked, it disables simulation and sets the alarm setting to
		// 0.
		if(r10kToggle.isChecked()) {
			alarmRequest.setOption(disableUri, LdmUtils.getOptionValueByName(gc.getCurrentMeasurements(), disableUri, "Enabled"));
			LdmOptionValue ldmOptionValue = getSelectedOption(view.getSelectedItemIndex());
			if (ldmOptionValue != null) {
				alarmRequest.setOption(settingURI, ldmOptionValue);
			}
		}else {
			alarmRequest.setOption(disableUri, LdmUtils.getOptionValueByName(gc.getCurrentMeasurements(), disableUri, "Disabled"));
            alarmRequest.setScaled(settingURI, (double)0);
		}
        // rawURI is set to 170 on every send, whichever way the toggle is.
        alarmRequest.setScaled(rawURI, (double)170);

        gc.sendRequestSetThenFinish(alarmRequest);

	}

	/**
	 * This method fetches the available all the alarms of pump from Alarm simulation URI
	 */
	private void getAlarmSimulationURI(ViewGroup viewGroup){
		 // If the measure is absent, options stays null and the wheel gets no adapter.
		 LdmMeasure m = this.gc.getCurrentMeasurements().getMeasure(LdmUris.ALARM_SIMULATION);
	        if (m != null) {
	            options = m.getAvailableOptions();
	            compare(options);
	            filterForAllUsers();
	        	WheelView.LdmOptionValueWheelViewAdapter adapter = new WheelView.LdmOptionValueWheelViewAdapter(viewGroup.getContext(), options);
	        	view.setAdapter(adapter);  
	        }

	}
	
	/**
	 * This is to filter the alarm for all user and shows only the regular alarm
	 * 
	 */
	private void  filterForAllUsers(){
		// Only options whose value is one of these codes survive. Because sorting runs first, the
		// wheel stays in ascending order; for example, values 88, 3, 10 sort to 3, 10, 88 and
		// filter to 10, 88.
		int[] alarmCodes = {10,51,72,77,88};
		List<LdmOptionValue> alarmForAllUserList = new ArrayList<>();

		for (LdmOptionValue ldmOptionValue : options) {
			for(int i=0; i<5; i++){
				if (alarmCodes[i]==ldmOptionValue.getValue()) {
					alarmForAllUserList.add(ldmOptionValue);
					// break stops after the first matching code, so each option is added at most
					// once.
					break;
				}
			}
		}
		options=alarmForAllUserList;
	}
	
	protected LdmOptionValue getSelectedOption(int index) {
		// The index argument is replaced by the wheel's current index. The method returns null
		// when there are no options or the index falls outside the list.
		index = view.getSelectedItemIndex();
		if (options == null || index < 0 || index >= options.size()) {
			return null;
		}
		return options.get(index);
	}
	
	/**
	 * This method is used to get the alarm selected by the user , if any
	 */
	private void getSelectedOption(){
		LdmMeasure m = this.gc.getCurrentMeasurements().getMeasure(settingURI);
		if(m !=null){
			int selectedValues = getSelectedValues(m.getLdmOptionValue());
			view.setSelectedItem(selectedValues);
		}
	}
	
	/**
	 * Used to compare and get index of the selected alarm from the available options
	 * 
	 * @param valueToIntitlaze the currently selected alarm
	 * @return its index in the options, or 0 if not found
	 */
	private int getSelectedValues(LdmOptionValue valueToIntitlaze){
		// Matches by object identity, not by value. With no match, the wheel goes to index 0.
		int selectedValues =0;
		for(int i=0; i<options.size(); i++){
			if(options.get(i) == valueToIntitlaze){
				selectedValues = i;
				break;
			}
		}
		return selectedValues;
	}
	
	 /**
	  * Sorts the options by their value
	  * 
	  * @param options
	  */
	private void compare(List<LdmOptionValue> options){
		 // Sorts the given list in place, so the options field sees the new order.
		 options.sort(Comparator.comparingInt(LdmOptionValue::getValue));
	}
	
	@Override
	public App getAppKind() {
		return App.GENERAL;
	}

	@Override protected void enterWidget() {
	  	  super.enterWidget();
	    }
	 
	    @Override protected boolean isEnterWidget() {
	  	  return true;
	    }
}
