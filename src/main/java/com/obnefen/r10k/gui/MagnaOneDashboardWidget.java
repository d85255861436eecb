/*
 * Builds and refreshes a pump dashboard shown as the root screen. showAsRootWidget inflates the
 * layout, creates the setpoint logic, wires the top part (product image, alarm button, optional
 * master/slave badge) and the bottom bar, then fills the dashboard list. Each
 * valueNotificationAsRootWidget call then updates the badge, the number fields, the alarm or
 * warning text and the expressive icon's start/stop state, picking a multi-pump system path or a
 * single-pump path. addUrisForRootWidget declares the measurement URIs to poll, and the views
 * cached in fields by showAsRootWidget must exist before any notification arrives.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;

public class MagnaOneDashboardWidget extends DashboardWidget
    
{
	// the layout containing the root view of this widget
	private ViewGroup root;
	/**
	 * Dashboard list container found after inflation; it is filled again on every manual refresh.
	 */
	private ViewGroup list;
	private TextView unitType;
	
	/**
	 * Shows one alarm or warning text, chosen by priority in valueNotificationAsRootWidget, or the
	 * no-warning-or-alarm string.
	 */
	private TextView alarmLog;

	/**
	 * Hidden during setup and only ever set to GONE again by the notification code here.
	 */
	private TextView stopText;

	private TextView controlledFrom;
	/**
	 * These badge views stay null unless the pump was multi-pump when addTopPart ran, so every
	 * later use null-checks them.
	 */
	private ImageView imgMasterSlave;
	private TextView txtMasterSlave;
	private LinearLayout statusLayout;	
	
	/**
	 * Null until showAsRootWidget runs; addUrisForRootWidget skips its URIs while it is null.
	 */
	private SetpointLogic sl;

	public MagnaOneDashboardWidget(GuiContext gc, String name, int widgetId)
	{
		super(gc, name, widgetId);
	}

    @Override
    public void showAsRootWidget(ViewGroup rootFrame)
    {
    	super.showAsRootWidget(rootFrame);
		
    	// Created before the layout so that its pollKnownUris can add setpoint URIs on the next
    	// poll request.
    	sl = SetpointLogic.create( this.gc.getCurrentDevice(), 
    			this.gc.getCurrentMeasurements() );

		ViewGroup layout = inflateViewGroup(R.layout.pump_magna_one_dashboard_widget, rootFrame);
		root = layout;

		addTopPart(root);
		addReadOuts(root);

		addBottomInfoBar(root);

		helpRootLayout = root;

		list = (ViewGroup) root.findViewById(R.id.dashboard_list);
		inflateIntoDashboardList(list);

		TrackerUtils.getTrackerInstance().trackPage("dashboardShown");
    }

	public void addTopPart(ViewGroup topLayout)
	{
		// The container must be initialised with the inflated layout before its center state can
		// be set.
		expressiveIconContainer.init(topLayout);
		expressiveIconContainer.setCenterState(gc.getCurrentConnectionState());

		alarmLog = (TextView) topLayout.findViewById(R.id.dashboard_alarm_log);

		unitType = (TextView) topLayout.findViewById(R.id.pumphomescreen_productinfo_unittype);
		
		ImageView productImage = (ImageView) topLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage);
		GuiWidget productInformation = this.gc.findWidgetOrNullById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION);
		// The image only becomes clickable and gets a device picture when a product information
		// widget exists; otherwise it keeps the layout's default.
		if (productInformation != null)
		{
			// A final copy lets the anonymous click listener capture the widget reference.
			final GuiWidget finalProductInformation = productInformation;
			productImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MagnaOneDashboardWidget.this.gc.enterGuiWidget(finalProductInformation);
					TrackerUtils.getTrackerInstance().trackEvent("productInfoclicked");
				}
			});
			productImage.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference()));
		}

		final GuiWidget alarmsAndWarnings = this.gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
		// The alarm button only gets a click handler when an alarms-and-warnings widget exists.
		if (alarmsAndWarnings != null)
		{
			View alarmButton = topLayout.findViewById(R.id.dashboard_soldarel_eye);
			alarmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MagnaOneDashboardWidget.this.gc.enterGuiWidget(alarmsAndWarnings);
					TrackerUtils.getTrackerInstance().trackEvent("alarmsAndWarningsClicked");
				}
			});
		}

		stopText = (TextView) topLayout.findViewById(R.id.dashboard_stop_text);
		stopText.setVisibility(View.GONE);

		// For multi-pump setups the status row is shown; status 1 marks this pump master, 2 slave,
		// and any other value leaves the row's default content.
		if(LdmUtils.isMagna1MultiPump(this.gc.getCurrentMeasurements()))
		{
			statusLayout = (LinearLayout)topLayout.findViewById(R.id.pumphomescreen_multipump_status);
			statusLayout.setVisibility(View.VISIBLE);
			imgMasterSlave = (ImageView) topLayout.findViewById(R.id.img_multipump_status);
			txtMasterSlave = (TextView) topLayout.findViewById(R.id.txt_multipump_status);
			int status = LdmUtils.isMagna1MasterOrSlave(gc);
			if(status == 1)
			{
				imgMasterSlave.setImageResource(R.drawable.ic_status_master);
				txtMasterSlave.setText(R.string.listpumps_master);
			}
			else if(status == 2)
			{
				imgMasterSlave.setImageResource(R.drawable.ic_status_slave);
				txtMasterSlave.setText(R.string.listpumps_slave);
			}
		}
	}

	private void addBottomInfoBar(ViewGroup topLayout)
	{
		controlledFrom = (TextView) topLayout.findViewById(R.id.dashboard_controlled_from_text);
	}

    /**
     * Builds help bubbles anchored on views inside root, so showAsRootWidget must have run first;
     * both readout frames share one title and text, and the master/slave bubble is added only for
     * multi-pump setups.
     */
    @Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx)
    {
    	HelpOverlayContents speechBubbles = new HelpOverlayContents();

		speechBubbles.put(root.findViewById(R.id.pumphomescreen_expressive_help_frame),
				          R.string.helptitle_dashboard_expressive, 
				          R.string.help_dashboard_expressive);
		
		speechBubbles.put(root.findViewById(R.id.pumphomescreen_productinfo_smallimage),
				          R.string.helptitle_dashboard_pumptype, 
				          R.string.help_dashboard_pumptype);
		
		speechBubbles.put(root.findViewById(R.id.dashboard_alarm_log),
				          R.string.helptitle_dashboard_alarms, 
				          R.string.help_dashboard_alarms);
		
		speechBubbles.put(root.findViewById(R.id.pumphomescreen_numberframe_left),
				          R.string.helptitle_dashboard_readouts, 
				          R.string.help_dashboard_readouts);
		
		speechBubbles.put(root.findViewById(R.id.pumphomescreen_numberframe_right),
				          R.string.helptitle_dashboard_readouts, 
				          R.string.help_dashboard_readouts);

		
		if (LdmUtils.isMagna1MultiPump(gc.getCurrentMeasurements())) {
			speechBubbles.put(root.findViewById(R.id.dashboard_stop_frame),
					R.string.helptitle_dashboard_masterorslave,
					R.string.help_dashboard_masterorslave);
		}
		
		TrackerUtils.getTrackerInstance().trackEvent("helpTitleClicked");

		return speechBubbles;
	}

    @Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refresh)
	{
    	// A manual refresh rebuilds the list contents instead of only updating values.
    	if (RefreshKind.MANUAL.equals(refresh))
    	{
    		// remember to inflate the stuff again
    		inflateIntoDashboardList(list);
    	}


		// The badge is refreshed on every notification because master/slave status can change; a
		// status other than 1 or 2, or a non-multi-pump reading, hides the badge and the stop
		// text.
		if (LdmUtils.isMagna1MultiPump(this.gc.getCurrentMeasurements())) {
			int status = LdmUtils.isMagna1MasterOrSlave(gc);
			if ((imgMasterSlave != null) && (txtMasterSlave != null)) {
				if (status == 1) {
					imgMasterSlave.setVisibility(View.VISIBLE);
					txtMasterSlave.setVisibility(View.VISIBLE);
					imgMasterSlave.setImageResource(R.drawable.ic_status_master);
					txtMasterSlave.setText(R.string.listpumps_master);
				} else if (status == 2) {
					imgMasterSlave.setVisibility(View.VISIBLE);
					txtMasterSlave.setVisibility(View.VISIBLE);
					imgMasterSlave.setImageResource(R.drawable.ic_status_slave);
					txtMasterSlave.setText(R.string.listpumps_slave);
				}
				else
				{
					imgMasterSlave.setVisibility(View.GONE);
					txtMasterSlave.setVisibility(View.GONE);
					stopText.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			if ((imgMasterSlave != null) && (txtMasterSlave != null))
			{
				imgMasterSlave.setVisibility(View.GONE);
				txtMasterSlave.setVisibility(View.GONE);
				stopText.setVisibility(View.GONE);
			}
		}
    	
    	// Number fields are updated before the alarm text and icon, independent of which path
    	// follows.
    	updateNumberFields(measurements);

		// Uses the alarm view's context for strings, which relies on addTopPart having found the
		// view.
		final Context ctx = alarmLog.getContext();

		// Stays 0 when the mode measure is missing, which sends control to the single-pump path.
		int systemMode = 0;
		LdmMeasure measurent = measurements.getMeasure(LdmUris.IS_MAGNA1_MAGNA3_SAVER_MULTIPUMP);
		if(measurent != null)
		{
			systemMode = (int) measurent.getScaledValue();
		}

		// The system path is taken only with the PREFER_SYSTEM preference and mode 1, 2 or 5; for
		// example mode 2 with any other preference uses the single-pump path.
		if (gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM && (systemMode ==1 ||systemMode ==2 || systemMode == 5))
		{
			final ExpressiveIconContainer.AlarmState currentalarmState;
			final boolean isMultiSpeed;				
			
			if(systemMode ==1 ||systemMode ==2 || systemMode == 5)
			{
				currentalarmState = calculateAlarmWarningStateMAGNA(measurements);
				isMultiSpeed = isMultiSpeedMAGNA(measurements);
				setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));
				
				LdmMeasure measurementWarning = measurements.getMeasure(LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE1);
				LdmMeasure measurementAlarm =  measurements.getMeasure(LdmUris.MAGNA1_MULTIPUMP_ALARMCODE1);
				LdmMeasure measurementWarning2 = measurements.getMeasure(LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE2);
				LdmMeasure measurementAlarm2 =  measurements.getMeasure(LdmUris.MAGNA1_MULTIPUMP_ALARMCODE2);
				
	        	// Priority is alarm 1, alarm 2, warning 1, warning 2, then none; the boolean
	        	// passed to getAlarmCodeText is true for alarm codes and false for warning codes.
	        	if (isValidMeasurement(measurementAlarm))
	        	{
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.MAGNA1_MULTIPUMP_ALARMCODE1, true, true));
				}
	        	else if(isValidMeasurement(measurementAlarm2))
	        	{
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.MAGNA1_MULTIPUMP_ALARMCODE2, true, true));
				}
	        	else if(isValidMeasurement(measurementWarning))
	        	{
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE1, false, true));
				}
	        	else if(isValidMeasurement(measurementWarning2))
	        	{
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE2, false, true));
				}
	        	else
				{
					setFormattedText(alarmLog, ctx.getString(R.string.dashboard_nowarningoralarm));
				}				
			}
			else 
			{
				currentalarmState = calculateAlarmWarningState(measurements);
				isMultiSpeed = isMultiSpeed(measurements);
				setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));

				LdmMeasure measurementWarning = measurements.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE1);
				LdmMeasure measurementAlarm =  measurements.getMeasure(LdmUris.MULTIPUMP_ALARMCODE1);
				
				// The alarm code wins over the warning code; a missing measure or a scaled value
				// of 0 counts as no code.
				if (measurementAlarm != null && measurementAlarm.getScaledValue() != 0)
				{
					
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.MULTIPUMP_ALARMCODE1, true, true));
				}
				else if (measurementWarning != null && measurementWarning.getScaledValue() != 0)
				{
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.MULTIPUMP_WARNINGCODE1, false, true));
				}
				else
				{
					setFormattedText(alarmLog, ctx.getString(R.string.dashboard_nowarningoralarm));
				}	
			}
			
		
			// The icon gets the combined alarm state, whether any pump is running and the rotation
			// direction.
			this.expressiveIconContainer.updateStartStop(currentalarmState, isMultiSpeed, isRunningCW(measurements));
		}
		else
		{

			// Single-pump path: reads the pump's own alarm and warning codes.
			LdmMeasure measurementAlarm = measurements.getMeasure(LdmUris.ALARM_CODE);
			setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));

	    	final ExpressiveIconContainer.AlarmState currentalarmState = calculateCurrentalarmState(measurements);
			LdmMeasure measurementWarning = measurements.getMeasure(LdmUris.WARNING_CODE);

	        // Same priority rule as the multi-pump path: a non-zero alarm code is shown before a
	        // non-zero warning code.
	        if (measurementAlarm != null && measurementAlarm.getScaledValue() != 0)
	        {
				setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.ALARM_CODE, true, true));
	        }
	        else if (measurementWarning != null && measurementWarning.getScaledValue() != 0)
	        {
				setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, ctx, LdmUris.WARNING_CODE, false, true));
	        }
	        else
	        {
				setFormattedText(alarmLog, ctx.getString(R.string.dashboard_nowarningoralarm));
	        }

	        // Here isMultiSpeed is just whether motor speed is non-zero; a missing speed measure
	        // yields false, and a speed of 0.0 also yields false.
	        LdmMeasure running = measurements.getMeasure(LdmUris.MOTOR_SPEED);
			boolean isMultiSpeed = false;
			if (running != null)
			{
				isMultiSpeed = (running.getScaledValue() == 0.0) ? false : true;
	        }

			this.expressiveIconContainer.updateStartStop(currentalarmState, isMultiSpeed, isRunningCW(measurements));
		}
		
	}
	
    /**
     * Returns true when pump 1 or pump 2 has both a valid availability and a valid speed measure;
     * the speed URIs depend on isMagna1, the availability URIs do not.
     */
    private boolean isMultiSpeedMAGNA(LdmValues measurements) {
    	LdmMeasure availabe1 = measurements
    			.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
    	LdmMeasure availabe2 = measurements
    			.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2);
    	
    	LdmMeasure speed1;
    	LdmMeasure speed2;
    	
    	if(!LdmUtils.isMagna1(measurements))
    	{
        	speed1 = measurements.getMeasure(LdmUris.MAGNA_MULTIPUMP_SPEED1);
        	speed2 = measurements.getMeasure(LdmUris.MAGNA_MULTIPUMP_SPEED2);
    	}
    	else
    	{
        	speed1 = measurements.getMeasure(LdmUris.MAGNA1_MULTIPUMP_SPEED1);
        	speed2 = measurements.getMeasure(LdmUris.MAGNA1_MULTIPUMP_SPEED2);
    	}
   	
		if (isValidMeasurement(availabe1) && isValidMeasurement(speed1))
			return true;
		if (isValidMeasurement(availabe2) && isValidMeasurement(speed2))
			return true;
		
		return false;
	}

	/**
	 * Checks four pump slots in order and returns true at the first slot whose availability and
	 * speed are both present and non-zero; for example available1 = 0 with speed1 = 1500 is
	 * skipped, then available2 = 1 with speed2 = 1200 returns true.
	 */
	private boolean isMultiSpeed(LdmValues measurements)
	{
    	LdmMeasure availabe1 = measurements.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
    	LdmMeasure availabe2 = measurements.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2); 
    	LdmMeasure availabe3 = measurements.getMeasure(LdmUris.MULTIPUMP_AVAIABLE3);
    	LdmMeasure availabe4 = measurements.getMeasure(LdmUris.MULTIPUMP_AVAIABLE4);   
    	
    	LdmMeasure speed1 = measurements.getMeasure(LdmUris.MULTIPUMP_SPEED1);
    	LdmMeasure speed2 = measurements.getMeasure(LdmUris.MULTIPUMP_SPEED2); 
    	LdmMeasure speed3 = measurements.getMeasure(LdmUris.MULTIPUMP_SPEED3);
    	LdmMeasure speed4 = measurements.getMeasure(LdmUris.MULTIPUMP_SPEED4);
    	
		if(availabe1 != null && availabe1.getScaledValue() != 0)
		{
			if(speed1 != null && speed1.getScaledValue() != 0)
				return true;
		}
		
		if(availabe2 != null && availabe2.getScaledValue() != 0)
		{
			if(speed2 != null && speed2.getScaledValue() != 0)
				return true;
		}
		if(availabe3 != null && availabe3.getScaledValue() != 0)
		{
			if(speed3 != null && speed3.getScaledValue() != 0)
				return true;
		}
		
		if(availabe4 != null && availabe4.getScaledValue() != 0)
		{
			if(speed4 != null && speed4.getScaledValue() != 0)
				return true;
		}
		return false;
	}

	/**
	 * With unit family 1 the result is true only when rotation reports "CW"; for any other or
	 * missing family it is true unless rotation reports "CCW", so a missing direction counts as
	 * clockwise only in that case.
	 */
	private boolean isRunningCW(LdmValues measurements)
	{
		LdmMeasure mUnitFamily = measurements.getMeasure(LdmUris.UNIT_FAMILY);
		
    	if(mUnitFamily != null && mUnitFamily.getScaledValue() == 1.0)
    	{
    		return LdmUtils.hasValue(measurements, LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CW");
    	}
    	else
    	{
    		return (LdmUtils.hasValue(measurements, LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CCW") == false) ? true : false;
    	}
 	}

    /**
     * Adds base URIs first, then fixed alarm and control URIs, this widget's own uriList entries,
     * setpoint logic URIs when available, and finally flow, power and multi-pump URIs read by the
     * notification paths.
     */
    @Override
	public void addUrisForRootWidget(LdmValueGroup uriList)
    {
        super.addUrisForRootWidget( uriList );

		uriList.addChild(LdmUris.ALARM_CODE);
		uriList.addChild(LdmUris.WARNING_CODE);
		
		uriList.addChild(LdmUris.MOTOR_DIRECTION_OF_ROTATION);
		uriList.addChild(LdmUris.MOTOR_SPEED);
		uriList.addChild(LdmUris.SOURCETOSETMODE);
		uriList.addChild(LdmUris.CONTROLMODE);
		uriList.addChild(LdmUris.STATUS_FORCED_MODE);
		uriList.addChild(LdmUris.NIGHTREDUCESTATUS);

		uriList.addChild(LdmUris.MAGNA1_CONTROLMODE);		
		uriList.addChild(LdmUris.MAGNA1_DI);

		// Entries in the inherited uriList field are copied into the request.
		for (LdmUri uri : this.uriList)
        {
            uriList.addChild( uri );
        }
		
		// Before showAsRootWidget has created the setpoint logic, no setpoint URIs are requested.
		if ( this.sl != null )
		{
			this.sl.pollKnownUris( this.gc.getCurrentMeasurements(), uriList );
		}
		
		uriList.addChild(flowlimit_uri);
		uriList.addChild(LdmUris.PUMP_Q_LOWFLOW);
		uriList.addChild(LdmUris.PUMP_Q);
		// The multi-pump alarm, warning and speed codes must be polled so the system path and
		// isMultiSpeedMAGNA have data to read.
		uriList.addChild(LdmUris.MAGNA1_MULTIPUMP_ALARMCODE1);
		uriList.addChild(LdmUris.MAGNA1_MULTIPUMP_ALARMCODE2);
		uriList.addChild(LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE1);
		uriList.addChild(LdmUris.MAGNA1_MULTIPUMP_WARNINGCODE2);
		uriList.addChild(LdmUris.MAGNA1_MULTIPUMP_SPEED1);
		uriList.addChild(LdmUris.MAGNA1_MULTIPUMP_SPEED2);
		uriList.addChild(LdmUris.MAGNA1_FLOW);
		uriList.addChild(LdmUris.MAGNA1_HEAD);
		
		uriList.addChild(LdmUris.MAGNA3_MULTI_SPEED);
		uriList.addChild(LdmUris.MAGNA1_POWER);
		uriList.addChild(LdmUris.MAGNA1_SYSTEM_ENERGY_CONSUMITION);
		
		uriList.addChild(LdmUris.MAGNA1_ESTIMATED_FLOWRATE);
		uriList.addChild(LdmUris.MAGNA1_HEAD_NEW);
		uriList.addChild(LdmUris.MAGNA1_POWER_CONSUMITION);
		uriList.addChild(LdmUris.MAGNA1_ENERGY_CONSUMITION);
    }
	
}
