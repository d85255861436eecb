/*
 * Shows a three-entry wheel (Off, On, Auto) for one pump, preselects the entry from the current
 * measurements, and sends the matching stop, start or auto command when the wheel's set action or
 * the OK button is used. The title passed in picks the pump: it is compared with the localized
 * wn_Pump_1 to wn_Pump_6 strings, both in showAsRootWidget to choose the index for checkState and
 * in handleSetClicked to choose the command. showAsRootWidget must run first, because
 * handleSetClicked and getShowAsRootHelpMap read rootLayout and wheelView, which only it assigns.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.gsc.PropertyInfo;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

public class CU362PumpControlAdapter extends GuiWidget {

	/**
	 * Both arrays are indexed by pump number minus one (p1 at index 0 to p6 at index 5), so
	 * checkState's pumpnumber must be 0 to 5 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static final LdmUri[] pumpControl = { new LdmUriImpl("/cu36x/p1/mode_and_connect/pump_control_source"),  new LdmUriImpl("/cu36x/p2/mode_and_connect/pump_control_source"), new LdmUriImpl("/cu36x/p3/mode_and_connect/pump_control_source"), new LdmUriImpl("/cu36x/p4/mode_and_connect/pump_control_source"), new LdmUriImpl("/cu36x/p5/mode_and_connect/pump_control_source"), new LdmUriImpl("/cu36x/p6/mode_and_connect/pump_control_source")};
	private static final LdmUri[] pumpRunning = { new LdmUriImpl("/cu36x/p1/mode_and_connect/pumping_mode"),  new LdmUriImpl("/cu36x/p2/mode_and_connect/pumping_mode"), new LdmUriImpl("/cu36x/p3/mode_and_connect/pumping_mode"), new LdmUriImpl("/cu36x/p4/mode_and_connect/pumping_mode"), new LdmUriImpl("/cu36x/p5/mode_and_connect/pumping_mode"), new LdmUriImpl("/cu36x/p6/mode_and_connect/pumping_mode")};
	
	public static final LdmUri CU362_CMD_AUTO_P1  	= new LdmUriImpl("/cu36x/CMD_AUTO_P1");
	public static final LdmUri CU362_CMD_AUTO_P2  	= new LdmUriImpl("/cu36x/CMD_AUTO_P2");
	public static final LdmUri CU362_CMD_AUTO_P3  	= new LdmUriImpl("/cu36x/CMD_AUTO_P3");
	public static final LdmUri CU362_CMD_AUTO_P4  	= new LdmUriImpl("/cu36x/CMD_AUTO_P4");
	public static final LdmUri CU362_CMD_AUTO_P5  	= new LdmUriImpl("/cu36x/CMD_AUTO_P5");
	public static final LdmUri CU362_CMD_AUTO_P6  	= new LdmUriImpl("/cu36x/CMD_AUTO_P6");

	public static final LdmUri CU362_CMD_START_P1  	= new LdmUriImpl("/cu36x/CMD_START_P1");
	public static final LdmUri CU362_CMD_START_P2  	= new LdmUriImpl("/cu36x/CMD_START_P2");
	public static final LdmUri CU362_CMD_START_P3  	= new LdmUriImpl("/cu36x/CMD_START_P3");
	public static final LdmUri CU362_CMD_START_P4  	= new LdmUriImpl("/cu36x/CMD_START_P4");
	public static final LdmUri CU362_CMD_START_P5  	= new LdmUriImpl("/cu36x/CMD_START_P5");
	public static final LdmUri CU362_CMD_START_P6  	= new LdmUriImpl("/cu36x/CMD_START_P6");

	public static final LdmUri CU362_CMD_STOP_P1  	= new LdmUriImpl("/cu36x/CMD_STOP_P1");
	public static final LdmUri CU362_CMD_STOP_P2  	= new LdmUriImpl("/cu36x/CMD_STOP_P2");
	public static final LdmUri CU362_CMD_STOP_P3  	= new LdmUriImpl("/cu36x/CMD_STOP_P3");
	public static final LdmUri CU362_CMD_STOP_P4  	= new LdmUriImpl("/cu36x/CMD_STOP_P4");
	public static final LdmUri CU362_CMD_STOP_P5  	= new LdmUriImpl("/cu36x/CMD_STOP_P5");
	public static final LdmUri CU362_CMD_STOP_P6  	= new LdmUriImpl("/cu36x/CMD_STOP_P6");

	private ViewGroup rootLayout;
	private int selectedItem;
	private WheelView wheelView;
	/**
	 * The order here is the wheel index mapping that checkState and handleSetClicked rely on:
	 * index 0 means stop, 1 means start and 2 means auto.
	 */
	private String[] pumpStatus ={"Off","On","Auto"};	
	private String title;
	/** Entries shown in the wheel */
	private List<String> pumpControlPra;

	/**
	 * The title is kept for the pump matching described above; the wheel list starts empty and is
	 * filled in showAsRootWidget.
	 */
	public CU362PumpControlAdapter(GuiContext gc, String name, int id, String title,
			OnListItemClicked<Integer> callback) {

		super(gc, name, id);		
		this.title = title;
	this.pumpControlPra = new ArrayList<String>();
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public String getTopTitle(Context ctx) {
		return title;
	}

	/**
	 * Show this widget as root view.
	 * 
	 * @param rootLayout
	 */
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {

		this.rootLayout = rootLayout;
		// Clearing first keeps a second call from appending the three labels again and showing six
		// entries.
		pumpControlPra.clear();
		for(int i=0;i<3;i++){
			pumpControlPra.add(pumpStatus[i]);
		}	
		this.wheelView = new WheelView();
		// The adapter takes the filled list, so the labels must be added before this line.
		WheelView.StringUntranslatedWheelWidgetAdapter adapter = new WheelView.StringUntranslatedWheelWidgetAdapter(rootLayout.getContext(), this.pumpControlPra);

		wheelView.setAdapter(adapter);

		// wheelwidget_horizontal and general_ok_button only exist after this inflation, so the
		// lookups below must come after it.
		inflateViewGroup(R.layout.wheelwidget, rootLayout);

		// Inflate the wheel
		LinearLayout wheelParent = (LinearLayout) rootLayout.findViewById(R.id.wheelwidget_horizontal);
		wheelView.inflateInto(wheelParent, 240);

		String title = this.title;
		// A title that matches none of the six strings leaves selectedItem at its previous value,
		// which is 0 (Off) on the first call.
		LdmValues values = this.gc.getCurrentMeasurements();

		if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_1)))
			selectedItem =
					checkState(
							values.getMeasure(LdmUris.CU362_PUMP1_CONTROLlEDBY),
							values.getMeasure(LdmUris.CU362_PUMP1_STATUS), 0);
		else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_2)))
			selectedItem =
					checkState(
							values.getMeasure(LdmUris.CU362_PUMP2_CONTROLlEDBY),
							values.getMeasure(LdmUris.CU362_PUMP2_STATUS), 1);
		else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_3)))
			selectedItem =
					checkState(
							values.getMeasure(LdmUris.CU362_PUMP2_CONTROLlEDBY),
							values.getMeasure(LdmUris.CU362_PUMP2_STATUS), 2);
		else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_4)))
			selectedItem =
					checkState(
							values.getMeasure(LdmUris.CU362_PUMP3_CONTROLlEDBY),
							values.getMeasure(LdmUris.CU362_PUMP3_STATUS), 3);
		else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_5)))
			selectedItem =
					checkState(
							values.getMeasure(LdmUris.CU362_PUMP4_CONTROLlEDBY),
							values.getMeasure(LdmUris.CU362_PUMP4_STATUS), 4);

		else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_6)))
			selectedItem =
					checkState(
							values.getMeasure(LdmUris.CU362_PUMP5_CONTROLlEDBY),
							values.getMeasure(LdmUris.CU362_PUMP5_STATUS), 5);

		// Preselects the state read from the device, so confirming without turning the wheel
		// resends the current mode.
		wheelView.setSelectedItem(selectedItem);
		// The wheel's own set action and the OK button both end in handleSetClicked, so they send
		// the same command.
		wheelView.setSetHandler(new Runnable() {

			@Override
			public void run() {
				handleSetClicked(); 
			}
		});

		// Inflate the OK-button.
		rootLayout.findViewById(R.id.general_ok_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wheelView.setSelectedItem(wheelView.getSelectedItemIndex());
				handleSetClicked();		
			}
		});

	}

	/**
	 * Returns true only when the measure exists, has an option value, and that option's name is
	 * exactly "PumpRunning"; a missing measure or option counts as not running.
	 */
	private boolean isRunning(LdmUri LdmKey) {
		LdmMeasure measure =
				gc.getCurrentMeasurements().getMeasure(LdmKey);
		if (measure != null && measure.getLdmOptionValue() != null) {

			String opt =
					measure.getLdmOptionValue()
							.getName();
			if ("PumpRunning".equals(opt)) {
				return true;
			}
		}
		return false;
	}

	// Wheel index: 0 = Off, 1 = On, 2 = Auto
	private int checkState(LdmMeasure powerWattMeasure,
			LdmMeasure speedMeasure, int pumpnumber) {

		// Reads the measurements again through gc rather than using the measures passed in, so the
		// result reflects whatever gc holds at the time of the call.
		boolean autoDirection =
				LdmUtils.hasValue(gc.getCurrentMeasurements(),
						pumpControl[pumpnumber], "Automatic");
		boolean isRunning = isRunning(pumpRunning[pumpnumber]);

		return 
				autoDirection?2:isRunning?1:0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onBackPressed() {
		// Leaves without sending a command; returning true reports the back press as handled.
		gc.widgetFinished();
		return true;
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {

		HelpOverlayContents help = new HelpOverlayContents();

		help.put(rootLayout.findViewById(R.id.general_ok_button), R.string.helptitle_ok_button,  R.string.help_ok_button);

		help.put(rootLayout.findViewById(R.id.wheelwidget_horizontal), R.string.helptitle_pump_control_mode, R.string.help_pump_control_mode);
		return help;
	}

	/**
	 * Sends the start, stop or auto command for this pump, depending on the
	 * selected wheel entry.
	 */
	private void handleSetClicked() {

		// The index is read when the click happens, not taken from selectedItem, so it reflects
		// the user's last wheel position.
		int index = wheelView.getSelectedItemIndex();
		LdmRequestSet set = new LdmRequestSet();


		if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_1))){
			if(index == 1){
				set.sendCommand(CU362_CMD_START_P1);
				gc.sendRequestSetThenFinish(set);
			}else if(index == 0){
				set.sendCommand(CU362_CMD_STOP_P1);
				gc.sendRequestSetThenFinish(set);
			}else {	set.sendCommand(CU362_CMD_AUTO_P1);
			gc.sendRequestSetThenFinish(set);
			}

		}else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_2))){
			if(index == 1){
				set.sendCommand(CU362_CMD_START_P2);
				gc.sendRequestSetThenFinish(set);
			}else if(index == 0){
				set.sendCommand(CU362_CMD_STOP_P2);
				gc.sendRequestSetThenFinish(set);
			}else{	set.sendCommand(CU362_CMD_AUTO_P2);
			gc.sendRequestSetThenFinish(set);
			}

		}
		else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_3))){
			if(index == 1){
				set.sendCommand(CU362_CMD_START_P3);
				gc.sendRequestSetThenFinish(set);
			}
			else if(index == 0){
				set.sendCommand(CU362_CMD_STOP_P3);	
				gc.sendRequestSetThenFinish(set);
			}
			else {	set.sendCommand(CU362_CMD_AUTO_P3);
			gc.sendRequestSetThenFinish(set);
			}

		}else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_4))){
			if(index == 1){
				set.sendCommand(CU362_CMD_START_P4);
				gc.sendRequestSetThenFinish(set);
			}
			else if(index == 0){
				set.sendCommand(CU362_CMD_STOP_P4);					
				gc.sendRequestSetThenFinish(set);
			}
			else {	set.sendCommand(CU362_CMD_AUTO_P4);
			gc.sendRequestSetThenFinish(set);
			}

		}else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_5))){
			if(index == 1){
				set.sendCommand(CU362_CMD_START_P5);
				gc.sendRequestSetThenFinish(set);
			}
			else if(index == 0){
				set.sendCommand(CU362_CMD_STOP_P5);		
				gc.sendRequestSetThenFinish(set);
			}
			else {	set.sendCommand(CU362_CMD_AUTO_P5);
			gc.sendRequestSetThenFinish(set);
			}

		}else if(title.equals(rootLayout.getResources().getString(R.string.wn_Pump_6))){
			if(index == 1){
				set.sendCommand(CU362_CMD_START_P6);	
				gc.sendRequestSetThenFinish(set);
			}
			else if( index == 0){
				set.sendCommand(CU362_CMD_STOP_P6);	
				gc.sendRequestSetThenFinish(set);
			}
			else {	set.sendCommand(CU362_CMD_AUTO_P6);
			gc.sendRequestSetThenFinish(set);
			}

		}



	}

	/**
	 * Only forwards its arguments to the ParameterValueWheelViewAdapter constructor and adds no
	 * behaviour of its own.
	 */
	public static class UnitStringWheelWidgetAdapter extends WheelView.ParameterValueWheelViewAdapter {

		public UnitStringWheelWidgetAdapter(Context ctx, List<PropertyInfo> values) {
			super(ctx, values);

		}
	}
}
