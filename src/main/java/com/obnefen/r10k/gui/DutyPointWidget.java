/*
 * Lets the user enter a flow (Q) and head (H) duty point, shows device limits beside each field
 * and a curve graph, and runs a setpoint-calculator exchange with the pump. showAsRootWidget
 * builds the two fields and then calls callValues, which reads control mode, QH curve limits and
 * polynomial values from the current measurements to build the graph and the min/max labels. The
 * calculate button writes the Q/H input and, once it is delivered, polls the calculator output:
 * status 1 polls again, 2 draws the setpoint and arms R10KApplication.sendCommandCheck, and 3
 * shows a warning. That static flag gates sendValues and sendAssistBack, and each of them clears
 * it when the reply arrives. Typed text becomes numbers through getRevConValue, and numbers become
 * shown text through getConValue.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.ArrayList;
import java.util.List;

public class DutyPointWidget extends NumbersWidget {
	/**
	 * Created in callValues only when curve limits and polynomial values are both usable;
	 * otherwise it stays null, so the focus and recycle hooks check for null.
	 */
	DutyPointView graphView;
	ScrollView scroll;
	/**
	 * Replaced with a new SetpointLogic on every addUrisForListView call.
	 */
	private SetpointLogic setpointLogicForListView;
	/**
	 * Null until showAsRootWidget runs; getRevConValue and every getDolubleValue call pass it, so
	 * conversions need the view to have been inflated first.
	 */
	private Context context = null;
	/**
	 * Index 0 of this list and the min/max lists is the flow field, and index 1 is the head field;
	 * showAsRootWidget fills them and clearState empties them.
	 */
	protected List<TextView> unitViewList = new ArrayList<TextView>();
	protected List<TextView> minViewList = new ArrayList<TextView>();
	protected List<TextView> maxViewList = new ArrayList<TextView>();
	private Button calculateSetPoint;
	private int checkValue = 0;
	/**
	 * When 1, callValues keeps the constructor's control mode instead of reading the device, a
	 * status-2 reply sets command instead of showing OK, and handleOkClicked sends nothing.
	 */
	private int referenceId = 0;
	/**
	 * Only 0 and 1 lead to a graph; callValues picks the constant- or proportional-pressure limits
	 * by this value.
	 */
	private int controlMode = 0;;
	Button okButton = null;
	/**
	 * Holds at most one entry, built in callValues; the graph and labels read index 0.
	 */
	ArrayList<QHCurveLimits> aQHCurveLimits = null;
	/**
	 * Value written by sendValues: 1 after OK or a status-2 reply with referenceId not 0, and 0
	 * after sendIgnoreCommand.
	 */
	private int command = 0;
	LinearLayout layout = null;
	/**
	 * With this constructor referenceId stays 0, so callValues always takes the control mode from
	 * the device.
	 */
	public DutyPointWidget(GuiContext gc, String txt_refId, int unitId) {
		super(gc, txt_refId, unitId);
	}
	/**
	 * Passing referenceId 1 makes control the mode used for the limits and for the calculator
	 * input.
	 */
	public DutyPointWidget(GuiContext gc, String txt_refId, int unitId, int referenceId, int control) {
		super(gc, txt_refId, unitId);
		this.referenceId = referenceId;
		this.controlMode = control;
	}
	/**
	 * GeniUnitTable index for every flow conversion; the next field is the index for head.
	 */
	private int unitIndexQ = 23;
	private int unitIndexH = 25;

	/**
	 * Looks up the device's unit-family measure and builds a display measurement in the preferred
	 * unit, passing 5 as the decimal-point argument. It then forces one fraction digit, so every
	 * min/max label and clamped value shows a single decimal.
	 */
	private DisplayMeasurement getConValue(double curveDecodedValue, int curveDeviceUnitTableIndexQH) {

		LdmMeasure unitFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
		DisplayMeasurement  dispConvMes = UnitConversion.makeDisplayMeasurementUsingPreferredUnit(gc.getCurrentDevice(),GeniUnitTable.getLdmMeasureUnit(curveDeviceUnitTableIndexQH), curveDecodedValue, 5/*curveDeviceDemicalPointQH*/,unitFamily);
		dispConvMes.setFractionDigits(1);
		return dispConvMes;
	}

	/**
	 * Same as getConValue, but it builds the measurement in the table unit named by its short name
	 * and passes the view context. Callers use its scaledValue when sending and its displayValue
	 * when comparing against limits.
	 */
	private DisplayMeasurement getRevConValue(double curveEncodedValue, int curveDeviceUnitTableIndexQH) {
		LdmMeasure unitFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
		DisplayMeasurement  dispRevConvMes = UnitConversion.makeDisplayMeasurementUsingUnit(gc.getCurrentDevice(),GeniUnitTable.getLdmMeasureUnit(curveDeviceUnitTableIndexQH), curveEncodedValue,  5/*curveDeviceDemicalPointQH*/,unitFamily,GeniUnitTable.getLdmMeasureUnit(curveDeviceUnitTableIndexQH).getShortName(),context);
		dispRevConvMes.setFractionDigits(1);
		return dispRevConvMes;
	}
	


	/**
	 * Adds the URIs that callValues and getAValue read: control mode, calculator input, the six K
	 * coefficients, Q max and H max. The flow and speed URIs are chosen by whether the device is a
	 * multipump.
	 */
	@Override
	public void addUrisForRootWidget(LdmValueGroup loadThisGroup) {
		//LOAD DATA
		super.addUrisForRootWidget(loadThisGroup);

		loadThisGroup.addChild(LdmUris.CONTROLMODE);
		loadThisGroup.addChild(LdmUris.DUTYPOINT_SETPOINTCALCULATORINPUT);
		loadThisGroup.addChild(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K0);
		loadThisGroup.addChild(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K1);
		loadThisGroup.addChild(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K2);
		loadThisGroup.addChild(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K3);
		loadThisGroup.addChild(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K4);
		loadThisGroup.addChild(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K5);
		loadThisGroup.addChild(LdmUris.Q_MAX_GENERAL);
		loadThisGroup.addChild(LdmUris.ASSIST_PROPORTIONAL_H_MAX);
		if(LdmUtils.isMagna3Multipump(gc))
		{
			loadThisGroup.addChild(LdmUris.MAGNA3_MULTI_FLOW);
			loadThisGroup.addChild(LdmUris.MAGNA3_MULTI_SPEED);
		}
		else
		{
			loadThisGroup.addChild(LdmUris.MAGNA3_SINGLE_FLOW);
			loadThisGroup.addChild(LdmUris.MAGNA3_SINGLE_SPEED);
		}
	}

	/**
	 * Rebuilds the setpoint logic and lets it add the URIs it knows to the group.
	 */
	@Override
	public void addUrisForListView(LdmValueGroup loadThisGroup) 
	{
		ensureSetpointLogicForListView();
		setpointLogicForListView.pollKnownUris(gc.getCurrentMeasurements(), loadThisGroup);			
	}
	private void ensureSetpointLogicForListView() {
		setpointLogicForListView = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		// The context must be stored before any conversion below, because getRevConValue passes it
		// on.
		ViewGroup viewGroup = this.inflateViewGroup(R.layout.dutypoint_widget, rootLayout);
		context = viewGroup.getContext();
		scroll = (ScrollView) viewGroup.findViewById(R.id.scroll);
		// Returning true consumes every touch, so the user cannot scroll by hand; scrolling
		// happens only through the posted fullScroll calls.
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Resets the shared flag so that no send armed on an earlier screen can go out before a
		// new calculation succeeds.
		R10KApplication.sendCommandCheck = false;
		
		// Empties the lists before refilling them, so that after a second inflation indices 0 and
		// 1 point at the new views.
		clearState();
		
		layout = (LinearLayout) viewGroup.findViewById(R.id.lout_dutypoint_graph);
		
	
		ViewGroup numberFrame = (ViewGroup) viewGroup.findViewById(R.id.numbers_widget_number_frame);
		inflateViewGroup(R.layout.numbers_2number_fragment, numberFrame);
		// Pass 0 builds the left (flow) field and pass 1 builds the right (head) field, matching
		// the list indices used everywhere else.
		for(int i =0; i < 2; i++)
		{
			// A final copy of the index, so the click listener can capture it.
			final int focusField = i;
			ViewGroup numFrame = (ViewGroup) numberFrame.findViewById((i == 0) ? R.id.numbers_left : R.id.numbers_right );
			R10kEditText editView = (R10kEditText) numFrame.findViewById(R.id.numbers_value);
			editView.setText("");
			editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setKeyboardFocus(focusField, true/* isEnable */);
				}
			});
			numbersViewValueViews.add( editView.getTextView() );
			TextView numbersUnitView = (TextView) numFrame.findViewById(R.id.numbers_unit);
			unitViewList.add(numbersUnitView);
			TextView minView = (TextView) numFrame.findViewById(R.id.numbers_value_min);
			minViewList.add(minView);
			minView.setText("");
			TextView maxView = (TextView) numFrame.findViewById(R.id.numbers_value_max);
			maxViewList.add(maxView);
			maxView.setText("");
			
			editView.getTextView().setTextSize(24);
			// The unit label is reached as the first child of the edit view's first child.
			LinearLayout childControl = (LinearLayout) editView.getChildAt(0);
			TextView unitViewLabel = (TextView) childControl.getChildAt(0);
			unitViewLabel.setVisibility(View.VISIBLE);
			unitViewLabel.setTextSize(24);
			// Computed on both passes, but only the flow pass uses it; the head pass converts with
			// the H index instead.
			DisplayMeasurement dispConvMes = getConValue(0.0,unitIndexQ);
			if(i == 0)
			{
				String unitName =dispConvMes.displayUnit();
				unitViewLabel.setText(GuiWidget.mapUnitString(context,unitName));
			}
			else
			{
				DisplayMeasurement dispConvMesH = getConValue(0.0,unitIndexH);
				String unitName = dispConvMesH.displayUnit();

				unitViewLabel.setText(GuiWidget.mapUnitString(context,unitName));
			}
		}
		
		// Overwrites the unit views with fixed captions; the real units sit on the labels inside
		// the edit views.
		unitViewList.get(0).setText("Flow(Q)");
		unitViewList.get(1).setText("Head(H)");
		// Must run after the loop, because it writes the min/max labels by list index.
		callValues();
		keyboardNumericView= createKeyboardView();
		// On keyboard OK the keyboard is closed, the view scrolls to the top and both fields are
		// clamped to their limits.
		keyboardNumericView.setOnOkay(() -> 
		{
			gc.getKeyboardManager().onBackPressed();
			moveScreenDown();
			validateMinMax();
		});
		okButton = (Button) viewGroup.findViewById(R.id.general_ok_button);
		// Hidden until a calculation returns status 2 while referenceId is 0.
		okButton.setVisibility(View.GONE);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Acts only when the keyboard is closed. It sets command 1 so that handleOkClicked
				// sends a confirming command.
				if (keyboardNumericView != null && !keyboardNumericView.isAttached()) {
					command = 1;
					handleOkClicked();
				}
			}
		});
	
		calculateSetPoint = (Button) viewGroup.findViewById(R.id.general_calculate_setpoint);
		calculateSetPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) 
			{
				// Nothing is sent unless both fields hold complete numbers.
				if(getCheckValid())
				{
					try
					{
						// Head and flow text are parsed and converted, then their scaledValue is
						// narrowed to float for the calculator input value.
						DisplayMeasurement displyHdutyPoint=getRevConValue(UnitConversion.getDolubleValue(context, numbersViewValueViews.get(1).getText().toString()),unitIndexH);

						DisplayMeasurement displayQdutyPoint=getRevConValue(UnitConversion.getDolubleValue(context, numbersViewValueViews.get(0).getText().toString()),unitIndexQ);
						float Q_DUTYPOINT = (float) displayQdutyPoint.scaledValue;
						float H_DUTYPOINT = (float) displyHdutyPoint.scaledValue;

						// Builds the write value from flow, head and the active control mode, and
						// turns off the piggyback poll.
						GeniClass10ValueType47 sendPumpRecSetpoint = new GeniClass10ValueType47(geniDevice, LdmUris.DUTYPOINT_SETPOINTCALCULATORINPUT, Q_DUTYPOINT, H_DUTYPOINT, controlMode);
						LdmRequestSet moSetSetpointRequest= new LdmRequestSet();
						moSetSetpointRequest.setObject(sendPumpRecSetpoint.getModelNode(), sendPumpRecSetpoint);
						moSetSetpointRequest.setNoPiggyBackPoll(true);
						GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {
							
							@Override
							public void delivered() {
								try {
									// Waits one second after delivery before the first status
									// poll. If interrupted, it restores the interrupt flag and
									// skips the poll.
									Thread.sleep (1000);
									getStatusofSetSetpoint();
									
								}catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
								
							}
						};

						gc.sendRequestSet(moSetSetpointRequest,callback);
					}
					catch(Exception e)
					{
						// Any parse or conversion failure is logged, and no request is sent.
						Log.e("calculateSetPoint:", "Exception:" + e.getMessage());	
					}
				}
				
			}
		});
	}



	/**
	 * Clamps head first, then flow, to the min/max labels. A field or label that is blank or only
	 * "-" counts as "0". Each of value, min and max goes through getRevConValue, and its
	 * displayValue is parsed again for the comparison. A value above max is replaced by max, and a
	 * value at or below min is replaced by min, each shown through getConValue. For example, a max
	 * label of 8.0 and a typed 9.5 leave 8.0 in the field. An exception during the head part skips
	 * the flow part too.
	 */
	private void validateMinMax() {
		try
		{

			/*Direyct checking Y values*/
			String YValueStoredPrv=numbersViewValueViews.get(1).getText().toString();
			if("-".equalsIgnoreCase(numbersViewValueViews.get(1).getText().toString()))
				YValueStoredPrv = "0";
			if(YValueStoredPrv.trim().length() <= 0)
				YValueStoredPrv = "0";

			String minDutyValueSP =  minViewList.get(1).getText().toString();
			if("-".equalsIgnoreCase(minViewList.get(1).getText().toString()))
				minDutyValueSP = "0";
			if(minDutyValueSP.trim().length() <= 0)
				minDutyValueSP = "0";
			
			String maxDutyValueSP =  maxViewList.get(1).getText().toString();
			if("-".equalsIgnoreCase(maxViewList.get(1).getText().toString()))
				maxDutyValueSP = "0";
			if(maxDutyValueSP.trim().length() <= 0)
				maxDutyValueSP = "0";
			
			DisplayMeasurement  displayYValueSP=getRevConValue(UnitConversion.getDolubleValue(context, YValueStoredPrv.trim()),unitIndexH);
			DisplayMeasurement  minYValue=getRevConValue(UnitConversion.getDolubleValue(context, minDutyValueSP.trim()),unitIndexH);
			DisplayMeasurement  maxYValue=getRevConValue(UnitConversion.getDolubleValue(context, maxDutyValueSP.trim()),unitIndexH);

			// Because the test for min uses <=, a value exactly equal to min is rewritten with the
			// same number, in getConValue's format.
			if(UnitConversion.getDolubleValue(context, displayYValueSP.displayValue())> UnitConversion.getDolubleValue(context, maxYValue.displayValue()))
			{
				DisplayMeasurement  dispConvMesYmin = getConValue(UnitConversion.getDolubleValue(context, maxYValue.displayValue()), unitIndexH);
				numbersViewValueViews.get(1).setText(dispConvMesYmin.displayValue());
				
			}
			else if(UnitConversion.getDolubleValue(context, displayYValueSP.displayValue())<= UnitConversion.getDolubleValue(context, minYValue.displayValue()))
			{
				DisplayMeasurement  dispConvMesYmax = getConValue(UnitConversion.getDolubleValue(context, minYValue.displayValue()), unitIndexH);
				numbersViewValueViews.get(1).setText(dispConvMesYmax.displayValue());
				
			}



			/*Direyct checking X values*/
			String flowValueStoredPrv=numbersViewValueViews.get(0).getText().toString();
			if("-".equalsIgnoreCase(numbersViewValueViews.get(0).getText().toString()))
				flowValueStoredPrv = "0";
			if(flowValueStoredPrv.trim().length() <= 0)
				flowValueStoredPrv = "0";

			String minFlowValueSP =  minViewList.get(0).getText().toString();
			if("-".equalsIgnoreCase(minViewList.get(0).getText().toString()))
				minFlowValueSP = "0";
			if(minFlowValueSP.trim().length() <= 0)
				minFlowValueSP = "0";
			
			String maxFlowValueSP =  maxViewList.get(0).getText().toString();
			if("-".equalsIgnoreCase(maxViewList.get(0).getText().toString()))
				maxFlowValueSP = "0";
			if(maxFlowValueSP.trim().length() <= 0)
				maxFlowValueSP = "0";
			
			DisplayMeasurement  minXValue=getRevConValue(UnitConversion.getDolubleValue(context, minFlowValueSP.toString()),unitIndexQ);
			DisplayMeasurement  displayFlowValueSP=getRevConValue(UnitConversion.getDolubleValue(context, flowValueStoredPrv.toString()),unitIndexQ);
			DisplayMeasurement  maxXValue=getRevConValue(UnitConversion.getDolubleValue(context, maxFlowValueSP.toString()),unitIndexQ);
			
			if(UnitConversion.getDolubleValue(context, displayFlowValueSP.displayValue())>  UnitConversion.getDolubleValue(context, maxXValue.displayValue()))
			{
				DisplayMeasurement  dispConvMesXmin = getConValue(UnitConversion.getDolubleValue(context, maxXValue.displayValue()),unitIndexQ);
				numbersViewValueViews.get(0).setText(dispConvMesXmin.displayValue());	
			}
			else if(UnitConversion.getDolubleValue(context, displayFlowValueSP.displayValue())<= UnitConversion.getDolubleValue(context, minXValue.displayValue()))
			{
				DisplayMeasurement  dispConvMesXmax = getConValue(UnitConversion.getDolubleValue(context, minXValue.displayValue()),unitIndexQ);
				numbersViewValueViews.get(0).setText(dispConvMesXmax.displayValue());
				
			}
		}
		catch(Exception e)
			{
				android.util.Log.e("Err", "Exception "+e.getMessage());
			}

		}

	/**
	 * Unless referenceId is 1, controlMode is replaced by the device's CONTROLMODE value. Only
	 * modes 0 and 1 go on to read limits, and mode 0 uses the constant-pressure limits while mode
	 * 1 uses the proportional ones. The graph and labels are built only when the limits value is a
	 * GeniClass10ValueType47, the Q max, H max and Q at H max are all above 0, and getAValue
	 * returns all coefficients.
	 */
	private void callValues()
	{
		LdmMeasure controlModeMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE);
		if(referenceId != 1)
		{
			controlMode = (int) controlModeMeasure.getScaledValue();
		}
		if(controlMode == 0 || controlMode==1) 
		{
			LdmValue qhCurveData = null;
			
			if(controlMode == 0)
			{
				qhCurveData = gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_QHCURVELIMITSFORCONSTPRESS);
			}
			else
			{
				qhCurveData = gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_QHCURVELIMITSFORPROPPRESS);
			}
			
			
			

			LdmValue setPointInputData = gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_SETPOINTCALCULATORINPUT);
			if(qhCurveData!= null && setPointInputData!=null)
			{
				// The user duty point is copied from the calculator input value, cast the same way
				// as the limits.
				if(qhCurveData instanceof com.obnefen.r10k.ldm.geni.GeniClass10ValueType47)
				{
					aQHCurveLimits = new ArrayList<QHCurveLimits>();
					QHCurveLimits aQHCurveData = new QHCurveLimits();
					aQHCurveData.setH_duty_point_min(((GeniClass10ValueType47 )qhCurveData).getH_duty_point_min());
					aQHCurveData.setH_duty_point_max(((GeniClass10ValueType47 )qhCurveData).getH_duty_point_max());
					aQHCurveData.setQ_duty_point_min(((GeniClass10ValueType47 )qhCurveData).getQ_duty_point_min());
					aQHCurveData.setQ_duty_point_max(((GeniClass10ValueType47 )qhCurveData).getQ_duty_point_max());
					aQHCurveData.setQ_at_h_duty_point_max(((GeniClass10ValueType47 )qhCurveData).getQ_at_h_duty_point_max());
					aQHCurveData.setH_setpoint_min(((GeniClass10ValueType47 )qhCurveData).getH_setpoint_min());
					aQHCurveData.setH_duty_point_max_at_q_duty_point_min(((GeniClass10ValueType47 )qhCurveData).getH_duty_point_max_at_q_duty_point_min());
					aQHCurveData.setQ_duty_point_user(((GeniClass10ValueType47 )setPointInputData).getQ_duty_point_user());	
					aQHCurveData.setH_duty_point_user(((GeniClass10ValueType47 )setPointInputData).getH_duty_point_user());
					
					aQHCurveLimits.add(aQHCurveData);
				}


			}
			if(aQHCurveLimits!= null && aQHCurveLimits.get(0).q_duty_point_max>0 && aQHCurveLimits.get(0).h_duty_point_max>0 && aQHCurveLimits.get(0).q_at_h_duty_point_max>0)
			{
				R10KApplication.sendCommandCheck = false;
				if(getAValue()!=null)
				{
					// The graph gets the live value views and the scroll view, so it shares the
					// same fields the user edits.
					graphView= new DutyPointView(context,gc,layout,getAValue(),aQHCurveLimits,controlMode,numbersViewValueViews,scroll);
					layout.addView(graphView);

					// The min/max labels are filled here, and validateMinMax and getCheckValid
					// later read them.
					DisplayMeasurement  dispConvMesLowerXLimit = getConValue(aQHCurveLimits.get(0).q_duty_point_min,unitIndexQ);
					minViewList.get(0).setText(dispConvMesLowerXLimit.displayValue());

					DisplayMeasurement  dispConvMesLowerYLimit = getConValue(aQHCurveLimits.get(0).h_duty_point_min, unitIndexH);
					minViewList.get(1).setText(dispConvMesLowerYLimit.displayValue());

					DisplayMeasurement  dispConvMesUpperXLimit = getConValue(aQHCurveLimits.get(0).q_duty_point_max,unitIndexQ);
					maxViewList.get(0).setText(dispConvMesUpperXLimit.displayValue());

					DisplayMeasurement  dispConvMesUpperYLimit = getConValue(aQHCurveLimits.get(0).h_duty_point_max, unitIndexH);
					maxViewList.get(1).setText(dispConvMesUpperYLimit.displayValue());

					if(graphView == null)
					{
						calculateSetPoint.setVisibility(View.GONE);
					}
				}
			}
		}	
	}

	/**
	 * Clears the send flag and hides OK while a result is pending. It then sends a poll-only
	 * request for the calculator output, and the reply is handled in delivered.
	 */
	private void getStatusofSetSetpoint()
	{
		try
		{
			R10KApplication.sendCommandCheck = false;
			okButton.setVisibility(View.INVISIBLE);
			LdmValueGroupImpl pollGroup = new LdmValueGroupImpl();	
			
			pollGroup.addChild(LdmUris.DUTYPOINT_SETPOINTCALCULATOROUTPUT);
			LdmRequestSet moStatusSetSetpointRequest = new LdmRequestSet();
			moStatusSetSetpointRequest.setPollGroup(pollGroup);
			moStatusSetSetpointRequest.setNoPiggyBackPoll(true);

			GuiContext.RequestSetStatusAdapter statusCallback = new GuiContext.RequestSetStatusAdapter() {

				@Override
				public void delivered() {
					try
					{
						LdmValue value = gc.getCurrentMeasurements().getValue(LdmUris.DUTYPOINT_SETPOINTCALCULATOROUTPUT);
						GeniClass10ValueType47 getUserIOSetSetpoint = (GeniClass10ValueType47)value;
					
						// Status 1 repeats the poll immediately, for as long as the device reports
						// 1. Status 2 accepts the point, and status 3 shows the out-of-area
						// warning. Any other value does nothing.
						int qh_input_out_of_area = getUserIOSetSetpoint.getCalculationStatus();

						checkValue = 0;
						
						// On acceptance, referenceId 0 shows OK for the user to confirm, and other
						// referenceIds set command 1 directly; both cases arm the shared send
						// flag.
						if(qh_input_out_of_area==2)
						{
							if(referenceId == 0)
							{
								okButton.setVisibility(View.VISIBLE);
							}
							else
							{
								command = 1;
							}
							checkValue =1;
							
							R10KApplication.sendCommandCheck = true;
							
							// Draws the accepted user Q and H, and the calculated H at Q min, each
							// passed through fomateDouble with 0, together with the numbers parsed
							// from both fields.
							graphView.drawSetPoint(graphView.fomateDouble(getUserIOSetSetpoint.getQ_duty_point_user(),0),graphView.fomateDouble(getUserIOSetSetpoint.getH_duty_point_user(),0),graphView.fomateDouble(getUserIOSetSetpoint.getH_setpoint_calculated_at_q_duty_point_min(),0),  ""+UnitConversion.getDolubleValue(context, numbersViewValueViews.get(0).getText().toString()),""+UnitConversion.getDolubleValue(context, numbersViewValueViews.get(1).getText().toString()));
						}
						else if(qh_input_out_of_area==3)
						{
							 showDialog();
						}
						else if(qh_input_out_of_area==1)
						{
							// Calculation still running: poll again
							getStatusofSetSetpoint();
						}
			
					}
					catch(Exception e)
					{
						Log.e("calculateSetPoint:", "Exception:" + e.getMessage());	
					}
					
				}
			};
			gc.sendRequestSet(moStatusSetSetpointRequest,statusCallback);
		}
		catch(Exception e)
		{
			Log.e("calculateSetPoint:", "Exception:" + e.getMessage());	
		}
		
		
	}
	
	/**
	 * Both fields must be non-empty and must not end in "." or "-". For example, "12." and "-"
	 * fail, while "-3" passes. Any exception gives false.
	 */
	private boolean getCheckValid()
	{
		boolean isValid =false;
		try
		{
			String qDutyValue = numbersViewValueViews.get(0).getText().toString();
			String hDutyValue =numbersViewValueViews.get(1).getText().toString();
			if(qDutyValue.length() > 0 && !qDutyValue.endsWith(".") && hDutyValue.length() > 0 && !hDutyValue.endsWith(".") && !qDutyValue.endsWith("-") && !hDutyValue.endsWith("-"))
			{
				isValid =true;
			}
		}
		catch(Exception e)
		{
			Log.e("getCheckValid:", "Exception:" + e.getMessage());	
		}
		return isValid;

	}
	/**
	 * Returns nine values: K0 to K5 at indices 0 to 5, Q max at 6, H max at 7, and Q max again at
	 * 8. It returns null if any of the eight measures is missing.
	 */
	private double[] getAValue()
	{
		double[] aValue= null;
		LdmMeasure meas0 = gc.getCurrentMeasurements().getMeasure(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K0);
		LdmMeasure meas1 = gc.getCurrentMeasurements().getMeasure(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K1);
		LdmMeasure meas2 = gc.getCurrentMeasurements().getMeasure(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K2);
		LdmMeasure meas3 = gc.getCurrentMeasurements().getMeasure(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K3);
		LdmMeasure meas4 = gc.getCurrentMeasurements().getMeasure(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K4);
		LdmMeasure meas5 = gc.getCurrentMeasurements().getMeasure(LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K5);
		LdmMeasure measQmax = gc.getCurrentMeasurements().getMeasure(LdmUris.Q_MAX_GENERAL);
		LdmMeasure measHmax = gc.getCurrentMeasurements().getMeasure(LdmUris.ASSIST_PROPORTIONAL_H_MAX);
		if(meas0 != null && meas1 != null && meas2 != null && meas3 != null && meas4 != null && meas5 != null && measQmax != null && measHmax != null)
		{
			aValue=new double[9];
			aValue[0] = meas0.getScaledValue();
			aValue[1] = meas1.getScaledValue();
			aValue[2] = meas2.getScaledValue();
			aValue[3] = meas3.getScaledValue();
			aValue[4] = meas4.getScaledValue();
			aValue[5] = meas5.getScaledValue();
			aValue[6] = measQmax.getScaledValue();
			aValue[7] = measHmax.getScaledValue();
			aValue[8] = aValue[6];
		}
		
		
		return aValue;
	}

	/**
	 * Attaches the keyboard to the chosen field and updates the range fields for it. The scroll to
	 * the bottom is posted even when the index is out of range.
	 */
	protected void setKeyboardFocus(int focusIndexField, boolean isShow) {
		if (isShow) {
			if (numbersViewValueViews != null && numbersViewValueViews.size() > focusIndexField) {
				TextView view = numbersViewValueViews.get(focusIndexField);
				gc.getKeyboardManager().attachToTextView(view);
				updateRangeFields(focusIndexField);
			}
			scroll.post(()-> scroll.fullScroll(ScrollView.FOCUS_DOWN));
		} else {
			gc.getKeyboardManager().detach();
		}
	}


	/**
	 * If the keyboard is open, every field up to keyList's size that is blank gets the keyboard
	 * minimum minus 1.0. Its range view is reset, and then validateMinMax clamps that value when
	 * it is at or below the shown minimum. The view then scrolls to the top, and the keyboard
	 * manager's answer is returned.
	 */
	@Override
	public boolean onBackPressed() {
		if (keyboardNumericView.isAttached()) {
			for(int i =0 ; i< keyList.size(); i++){
				if (numbersViewValueViews != null && numbersViewValueViews.size() > i) {
					TextView view = numbersViewValueViews.get(i);
					if(view.getText().toString().trim().length() <=0){
						view.setText(String.valueOf(keyboardNumericView.min - 1.0));
					}
					resetMinMaxView(view,i);
				}
			}
			validateMinMax();
		}
		moveScreenDown();
		return gc.getKeyboardManager().onBackPressed(); 
	}

	/**
	 * Closes an open keyboard, scrolls to the top and, unless referenceId is 1, sends the current
	 * command.
	 */
	@Override
	public void handleOkClicked() {
		if (keyboardNumericView.isAttached() ){
			gc.getKeyboardManager().onBackPressed();
		}
		moveScreenDown();
		if(referenceId != 1)
			sendValues();
	}
	/**
	 * Sends only after a status-2 result has armed the flag, and the reply clears the flag again.
	 * It uses sendRequestSetThenFinish, where sendAssistBack uses sendRequestSet.
	 */
	private void sendValues()
	{
		if(R10KApplication.sendCommandCheck)	{
			GeniClass10ValueType47 sendPumpRecSetpoint = new GeniClass10ValueType47(geniDevice, LdmUris.DUTYPOINT_COMMANDFORSETPOINTCALCULATOR, command);

			LdmRequestSet moSetSetpointRequest= new LdmRequestSet();
			moSetSetpointRequest.setObject(sendPumpRecSetpoint.getModelNode(), sendPumpRecSetpoint);
			moSetSetpointRequest.setNoPiggyBackPoll(true);
			GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {
				

				@Override
				public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues originalReply , boolean devOnline)
				{
					R10KApplication.sendCommandCheck = false;
				}
				
			};

			gc.sendRequestSetThenFinish(moSetSetpointRequest,callback);
		}
	}
	/**
	 * Like sendValues, but it always writes command 0 and sends through plain sendRequestSet.
	 */
	public void sendAssistBack() {
		if(R10KApplication.sendCommandCheck)	{
		GeniClass10ValueType47 sendPumpRecSetpoint = new GeniClass10ValueType47(geniDevice, LdmUris.DUTYPOINT_COMMANDFORSETPOINTCALCULATOR, 0);

		LdmRequestSet moSetSetpointRequest= new LdmRequestSet();
		moSetSetpointRequest.setObject(sendPumpRecSetpoint.getModelNode(), sendPumpRecSetpoint);
		moSetSetpointRequest.setNoPiggyBackPoll(true);

		GuiContext.RequestSetStatusAdapter callback = new GuiContext.RequestSetStatusAdapter() {
			

			@Override
			public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues originalReply , boolean devOnline)
			{
				R10KApplication.sendCommandCheck = false;
			}
			
		};

		gc.sendRequestSet(moSetSetpointRequest,callback);
		}
		
	
	}


	//Graph Data
	public class QHCurveLimits {

		/*duty point limits*/
		double h_duty_point_min=0.0;
		/**
		 * callValues builds the graph only when this value, q_duty_point_max and
		 * q_at_h_duty_point_max are all above 0.
		 */
		double h_duty_point_max=0.0;
		/**
		 * Shown as the flow minimum label; h_duty_point_min serves as the head minimum.
		 */
		double q_duty_point_min=0.0;
		double q_duty_point_max=0.0;
		double q_at_h_duty_point_max=0.0;


		/*pump setpoint limits*/
		double h_setpoint_min=0.0;
		double h_duty_point_max_at_q_duty_point_min=0.0;


		/*duty point user*/
		double q_duty_point_user=0.0;
		/**
		 * Copied from the calculator input value, not from the limits value.
		 */
		double h_duty_point_user=0.0;

		public double getH_duty_point_min() {
			return h_duty_point_min;
		}
		public void setH_duty_point_min(double h_duty_point_min) {
			this.h_duty_point_min = h_duty_point_min;
		}
		public double getH_duty_point_max() {
			return h_duty_point_max;
		}
		public void setH_duty_point_max(double h_duty_point_max) {
			this.h_duty_point_max = h_duty_point_max;
		}
		public double getQ_duty_point_min() {
			return q_duty_point_min;
		}
		public void setQ_duty_point_min(double q_duty_point_min) {
			this.q_duty_point_min = q_duty_point_min;
		}
		public double getQ_duty_point_max() {
			return q_duty_point_max;
		}
		public void setQ_duty_point_max(double q_duty_point_max) {
			this.q_duty_point_max = q_duty_point_max;
		}
		public double getQ_at_h_duty_point_max() {
			return q_at_h_duty_point_max;
		}
		public void setQ_at_h_duty_point_max(double q_at_h_duty_point_max) {
			this.q_at_h_duty_point_max = q_at_h_duty_point_max;
		}
		public double getH_setpoint_min() {
			return h_setpoint_min;
		}
		public void setH_setpoint_min(double h_setpoint_min) {
			this.h_setpoint_min = h_setpoint_min;
		}
		public double getH_duty_point_max_at_q_duty_point_min() {
			return h_duty_point_max_at_q_duty_point_min;
		}
		public void setH_duty_point_max_at_q_duty_point_min(
				double h_duty_point_max_at_q_duty_point_min) {
			this.h_duty_point_max_at_q_duty_point_min = h_duty_point_max_at_q_duty_point_min;
		}
		public double getQ_duty_point_user() {
			return q_duty_point_user;
		}
		public void setQ_duty_point_user(double q_duty_point_user) {
			this.q_duty_point_user = q_duty_point_user;
		}
		public double getH_duty_point_user() {
			return h_duty_point_user;
		}
		public void setH_duty_point_user(double h_duty_point_user) {
			this.h_duty_point_user = h_duty_point_user;
		}

	}

	/**
	 * Dropping the keyboard view makes showAsRootWidget create a fresh one. Clearing the four
	 * lists keeps index 0 as flow and index 1 as head after a second inflation.
	 */
	@Override
	protected void clearState() {
		keyboardNumericView = null;
		numbersViewValueViews.clear();
		unitViewList.clear();
		minViewList.clear();
		maxViewList.clear();
	}

	private void showDialog() {
		R10kDialog warningDialog = gc.createDialog();
		warningDialog.setTitle(R.string.Warning);
		warningDialog.setText(R.string.the_selected_dutypoint_is_outside_the_performence_area);
		warningDialog.setYesButtonText(R.string.general_ok);
		warningDialog.show();
		// The listener is attached after show, and the OK button only hides the dialog.
		warningDialog.setYesListener(() -> warningDialog.hide());
	}

	/**
	 * Posted so the scroll runs on the view's thread after pending layout.
	 */
	public void moveScreenDown() {
		scroll.post(()-> scroll.fullScroll(ScrollView.FOCUS_UP));
	}

	/**
	 * Sets command 0 and goes through the OK path, so with the flag armed the device gets 0
	 * instead of 1.
	 */
	public void sendIgnoreCommand() {		
		command=0;
		handleOkClicked();
	}

	@Override
	public boolean isKeyboardEnabled() {
		// Always false for this widget.
		return false;
	}

	/**
	 * Stops the graph animation while the widget is out of focus; onGainingFocus restarts it.
	 */
	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();
		if(graphView != null)
			graphView.stopDutypointAnim();
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		if(graphView != null)
			graphView.startDutypointAnim();
	}

	@Override
	public void recycle() {
		super.recycle();

		if( graphView != null)
			graphView.recycle();
	}
	/**
	 * Scales a value by 0.9f. The float is widened to double, so 50 gives about 44.9999988 rather
	 * than exactly 45.
	 */
	public static double getPercentage(double value) {
		float paddingPercentage = 0.9f;
		value = (value * paddingPercentage);
		return value;
	}
}
