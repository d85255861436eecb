/*
 * Lets the user pick where the Mixit setpoint comes from, shown as one radio row per option the
 * pump offers for MIXIT_SETPOINT_SOURCE. The outdoor-sensor option is dropped unless the
 * application area type is 0. The option that matches the current value is pre-checked. Picking a
 * row writes its value under both the heating and the cooling setpoint-source keys of the Mixit
 * delegate's map and enables Next; the wrapper later reads that map to choose the next step. When
 * the current source is 2, a delayed class 10 read is scheduled, and its handler reads the
 * protocol measure. setControlModeValues writes control modes for the commissioning flow and is
 * called by the wrapper before moving on.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setpoint Input Setup Type Ui 
 * 
 */
public class SetpointInputSetupUI extends GuiWidget{

	private NextDisability iNextDisable;
	/**
	 * Maps each row's list index to its radio button, which lets selectOption clear all rows by
	 * index from 0 up to the size.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	/**
	 * Captured once in showAsRootWidget; the class 10 response handler compares against this
	 * snapshot rather than re-reading the measure.
	 */
	private LdmMeasure measured;
	private Context context;
	private TextView tvDescription;
	private MixitGuiContextDelegate gcd;
	private boolean mFirstTime;
	private LdmMeasure communicationProtocol;
	
	/**
	 * 
	 * @param gc
	 * @param name
	 * @param id
	 * @param iNextDisable
	 *            Reference for disabling next button.
	 */
	public SetpointInputSetupUI(GuiContext gc, String name, int id,
			NextDisability iNextDisable, boolean firsttime) {
		super(gc, name, id);
		this.iNextDisable = iNextDisable;
		mFirstTime = firsttime;
		List<GuiContextDelegate> list = gc.getListDelegate();
		for (GuiContextDelegate guiContextDelegate : list) {
			if (guiContextDelegate instanceof MixitGuiContextDelegate) {
				gcd = (MixitGuiContextDelegate) guiContextDelegate;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		// Next stays disabled until a row matches the current value or the user picks one.
		iNextDisable.setNextDisability(false);
		
		context = gc.getContext();
		ViewGroup viewGroup = inflateViewGroup(R.layout.mixit_setpoints_ui,
				rootLayout);

		TextView title = (TextView) viewGroup.findViewById(R.id.header_title);
		tvDescription = (TextView) viewGroup.findViewById(R.id.tv_description);
		LinearLayout table = (LinearLayout) viewGroup.findViewById(R.id.homescreen_scrollablelayout);
		
		title.setText(R.string.title_setpoint_input_setup_type);
		measured = gc.getCurrentMeasurements().getMeasure(
				LdmUris.MIXIT_SETPOINT_SOURCE);
		
		// A current source of 2 schedules the delayed class 10 read in setup().
		if (measured != null && (int) measured.getScaledValue() == 2) {
			setup();
		} 
		if (measured != null) {
			List<LdmOptionValue> availableOptions = measured
					.getAvailableOptions();

			availableOptions = filterOutdoorTemperatureOptions(availableOptions);
			// Creating views dynamically
			if (availableOptions != null && !availableOptions.isEmpty()) {
				for (int i = 0; i < availableOptions.size(); i++) {
					LdmOptionValue ldmOptionValue = availableOptions.get(i);
					// Each option gets its own cio_widget row added to the scrollable table, in
					// list order.
					ViewGroup findViewById = inflateViewGroup(
							R.layout.cio_widget, table);
					TextView tvTitle = (TextView) findViewById
							.findViewById(R.id.measure_title);
					final RadioButton rb = (RadioButton) findViewById
							.findViewById(R.id.measure_radio);
					String optionValue = mapOptionValueToString(
							findViewById.getContext(), ldmOptionValue);
					tvTitle.setText(optionValue);
					final int index = i;
					// The title and the radio button both route to selectOption with the same
					// index, so tapping either one selects the row.
					tvTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectOption(index, rb, ldmOptionValue);
						}

					});
					rb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectOption(index, rb, ldmOptionValue);
						}
					});

					// The option value is compared with the int-cast scaled value, so a scaled 2.0
					// matches the option whose value is 2; the match also stores that value under
					// both source keys and enables Next.
					if (ldmOptionValue != null
							&& ldmOptionValue.getValue() == (int) measured
									.getScaledValue()) {
						rb.setChecked(true);
						iNextDisable.setNextDisability(true);
						gcd.getUriKeyValue().put(
								LdmUris.MIXIT_SETPOINT_SOURCE.getUri(),
								(float) ldmOptionValue.getValue());
						gcd.getUriKeyValue().put(LdmUris.MIXIT_COOLING_SETPOINT_SOURCE.getUri(), (float) ldmOptionValue.getValue());
					} else {
						rb.setChecked(false);
					}

					checkViews.put(i, rb);
				}
			}
			
			 // The description only becomes visible for area type 2, and its text is set only by
			 // setTextBasedOnSelection when a row is picked.
			 if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 2) {
					 tvDescription.setVisibility(View.VISIBLE);
				}
			TrackerUtils.getTrackerInstance().trackPage("chooseSetPointInputTypeShown");
		}
		
		// Only on a first-time visit: if the stored application type is 2 and the area type is 0,
		// the feedback-sensor step is started through Utils.
		if (gcd != null && mFirstTime) {
			Float connectStatus = gcd.getUriKeyValue().get(
					LdmUris.MIXIT_APPLICATION_TYPE.getUri());
			int areaType = Utils.getInstance().getApplicationAreaTypeValue(gcd, gc);
			if (connectStatus != null && connectStatus == 2
					&& areaType == 0) {
				Utils.mixItFeedbackSensor(gc, id, gcd);
			}
			
		}
		// Runs on every show, whether or not the setpoint-source measure was present.
		Utils.getInstance().getCascadeTpModeStatus(gc, true);
		
	}
	
	private void setTextBasedOnSelection(int optionValue){
		// Source value 2 gets the fieldbus description; every other value gets the
		// combined-setpoint one.
		if(optionValue == 2){
			tvDescription.setText(context.getString(R.string.combined_fieldbus_description));
		}else{
			tvDescription.setText(context.getString(R.string.combined_setpoint_description));
		}
	}
	
	/**
	 * Removes the outdoor temperature sensor option unless the application
	 * area type is 0.
	 */
	private List<LdmOptionValue> filterOutdoorTemperatureOptions(List<LdmOptionValue> availableOptions) {
		// Area type 0 gets back the same list object, unchanged; any other area type gets a new
		// list without entries whose trimmed name equals "outdoor_temp_sensor" ignoring case, so "
		// OUTDOOR_TEMP_SENSOR" is dropped too.
		if (Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0) {
			return availableOptions;
		}
		List<LdmOptionValue> retValues = new ArrayList<>();
		for (LdmOptionValue ldmOptionValue : availableOptions) {

			if (!ldmOptionValue.getName().trim().equalsIgnoreCase("outdoor_temp_sensor")) {
				retValues.add(ldmOptionValue);
			}
		}
		return retValues;
	}

	
	public void selectOption(int index, RadioButton rb,
			LdmOptionValue optionValue) {
		// uncheck all
		for (int i = 0; i < checkViews.size(); i++) {
			RadioButton rbLocal = checkViews.get(i);
			if (rbLocal != null)
				rbLocal.setChecked(false);
		}

		// The picked button is checked after the clearing loop, so exactly one row ends up
		// checked.
		rb.setChecked(true);
		checkViews.put(index, rb);

		setTextBasedOnSelection(optionValue.getValue());
		// The same value goes under both the heating and the cooling setpoint-source keys, so the
		// two always agree after a pick.
		gcd.getUriKeyValue().put(
				LdmUris.MIXIT_SETPOINT_SOURCE.getUri(),
				(float) optionValue.getValue());
		gcd.getUriKeyValue().put(LdmUris.MIXIT_COOLING_SETPOINT_SOURCE.getUri(), (float) optionValue.getValue());
		iNextDisable.setNextDisability(true);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup mGrp) {
		super.addUrisForRootWidget(mGrp);
		mGrp.addChild(LdmUris.MIXIT_SETPOINT_SOURCE);
		mGrp.addChild(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
		mGrp.addChild(LdmUris.MIXIT_BACNET_CFG_PARENT);
		mGrp.addChild(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
		mGrp.addChild(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues mixit,
			RefreshKind guiRefreshRequest) {
		super.valueNotificationAsRootWidget(mixit, guiRefreshRequest);
	}
	
	public void pullLdmUri() {
		
		// Reads the protocol measure from the current measurements and logs it, then issues the
		// same class 10 read as setup() but with no response handler.
		communicationProtocol = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
		android.util.Log.d("Soldarel MIXIT", "MixitG4 >>>>>>>>>> "+(int)communicationProtocol.getScaledValue());
		gc.readGeniClass10(0x60, 0x0140,null);
	}
	
	private void setup() {
		// Two nested posts on the main looper, of 1500 ms and then 1000 ms, send the read about
		// 2.5 seconds after the widget is shown.
		Handler h0 = new Handler(Looper.getMainLooper());
		h0.postDelayed(new Runnable() {
			@Override
			public void run() {
				Handler h = new Handler(Looper.getMainLooper());
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						gc.readGeniClass10(0x60, 0x0140,class10PairingResponse);
						
							
					}
				}, 1000);
			}

		}, 1500);
	}
	
	/**
	 * Reply entries are read at the same index as the request entries, so the reply list must be
	 * at least as long as the request list; each acknowledge code of 0 calls pullLdmUri while the
	 * captured source is still 2.
	 */
	private LdmGeniTelegramResponse class10PairingResponse= new LdmGeniTelegramResponse() {
		
		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> requestAPDUList, List<GeniAPDU> replyAPDUList, int address) {
			for(int i=0;i<requestAPDUList.size();i++)
			{
				if(replyAPDUList.get(i).getAcknowledgeCode()==0)
				{
					Log.d("GuiWidget", "Protocol MeasureValues()--" + gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL).getScaledValue());
		
							   if((int)measured.getScaledValue() == 2){
							    	pullLdmUri();
							    }
				}
				
			}
			
		}
	};
	
	public void setControlModeValues(){
		// Uses the delegate returned by Utils.gcdDelegate, not the field found in the constructor.
		MixitGuiContextDelegate gcd = Utils.getInstance().gcdDelegate(gc, null);
		int applicationAreaTypeValue = Utils.getInstance().getApplicationAreaTypeValue(gcd, gc);
		// Only the "commissioning" flow writes anything. With TP mode 3, area type 2 writes
		// CONTROLMODE 2, area type 0 writes 2 or 0 depending on whether the application type is 2,
		// and area type 1 writes the cooling control mode 2.
		if(Utils.getInstance().getTPMode() == 3 && name!=null && name.equals("commissioning")){
			if(applicationAreaTypeValue == 2){
				setClass10Value(LdmUris.CONTROLMODE, 2.0f, false, null);
			}else if(applicationAreaTypeValue == 0 ){
				if(Utils.getInstance().getApplicationTypeValue(gcd, gc) == 2.0f ){
					setClass10Value(LdmUris.CONTROLMODE, 2.0f, false, null);
				}else{
					setClass10Value(LdmUris.CONTROLMODE, 0.0f, false, null);
				}
			}else if(applicationAreaTypeValue == 1){
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2.0f, false, null);
			}
		}else if(name!=null && name.equals("commissioning")){
			// Without TP mode 3, area type 0 maps the application type to a control mode through
			// Utils, while area types 1 and 2 write 8 to the cooling or the heating control mode.
			if(Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 0 && gcd.getUriKeyValue() != null){
				float applicationTypeValue = Utils.getInstance().getApplicationTypeValue(gcd, gc);
				setClass10Value(LdmUris.CONTROLMODE, Utils.getInstance().getControlModeValue(applicationTypeValue), false, null);
			}else if(Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 1){
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 8.0f, false, null);
			}else if(Utils.getInstance().getApplicationAreaTypeValue(gcd, gc) == 2){
				setClass10Value(LdmUris.CONTROLMODE, 8.0f, false, null);

			}

		}
	}

	@Override
	public App getAppKind() {
		return null;
	}

}
