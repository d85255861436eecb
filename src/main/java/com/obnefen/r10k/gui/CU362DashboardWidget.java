/*
 * Builds and refreshes a dashboard screen for a pit controller from measurement values.
 * showAsRootWidget inflates the layout, wires click handlers for product info, the alarm log and
 * pump control, creates a CU362PitController over the pit content view, and sets the expressive
 * icon's first state. valueNotificationAsRootWidget then takes each measurement set and recomputes
 * the alarm state, the pump running state, the device name, the alarm text and the number
 * readouts. addUrisForRootWidget lists the URIs the value group should carry, including the
 * controller's own. The view fields and controller are assigned only in showAsRootWidget, so the
 * other overrides depend on it having run first.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class CU362DashboardWidget extends DashboardWidget
{
	/**
	 * A nonzero scaled value of either code means an active alarm or warning, in both
	 * calculateCurrentalarmState and valueNotificationAsRootWidget.
	 */
	private static final LdmUri pitAlarmCode = new LdmUriImpl("/Operation/Alarm/AlarmCode");
	private static final LdmUri pitWarningCode = new LdmUriImpl("/Operation/Warning/WarningCode");
	
	/**
	 * Public constants for pit water level and depth; addUrisForRootWidget adds both to the
	 * fetched group.
	 */
	public static final LdmUri CU362_ACTUAL_WATER = new LdmUriImpl("/cu36x/pit/water_level");
	public static final LdmUri CU362_PIT_DEPTH = new LdmUriImpl("/cu36x/pit/depth");
	
	private static final LdmUri mixerPresent = new LdmUriImpl("/cu36x/pit/pumping_mode/mixer");
	private static final LdmUri mixeralarmUri = new LdmUriImpl("/cu36x/pit/pumping_mode/mixer_alarm_status");
	private static final LdmUri mixerwarningUri = new LdmUriImpl("/cu36x/pit/pumping_mode/mixer_warning_status");
	
	private ViewGroup rootLayout;
	private TextView unit_type;
	private TextView alarm_log;
	ViewGroup pit_content;
	private CU362PitController	controller;
	private ViewGroup expr_icon;
	private ViewGroup list;
	private TextView		controlledFrom;
	private View			pumpControl;

	
	public CU362DashboardWidget(GuiContext guiContext, String title, int level)
	{
		super(guiContext, title, level);
	}
		
	@Override
	public void showAsRootWidget(ViewGroup framelayout)
	{
		super.showAsRootWidget(framelayout);
		
		rootLayout = inflateViewGroup(R.layout.cu362_dashboard, framelayout);

		// Unit type field
		unit_type = (TextView) rootLayout.findViewById(R.id.pumphomescreen_productinfo_unittype);
		
		// Alarm log
		alarm_log = (TextView) rootLayout.findViewById(R.id.dashboard_alarm_log);

		// Product info field
		rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A failed product information lookup is only logged, so the user stays on the
				// dashboard; String.valueOf turns a null message into the text "null".
				try
				{
					gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION));
				}
				catch (Exception e)
				{
					android.util.Log.d("CU362Dashboard", String.valueOf(e.getMessage()));
				}
			}
		});

		// Eye icon
		final GuiWidget alarmLogWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
		// The eye icon gets a listener only when an alarms-and-warnings widget exists; otherwise
		// tapping it does nothing here.
		if(alarmLogWidget != null)
		{
			rootLayout.findViewById(R.id.dashboard_soldarel_eye).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					gc.enterGuiWidget(alarmLogWidget);
				}
			});
		}

		ImageView productType = ((ImageView) rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage));
		int picture_id = PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference());
		productType.setImageResource(picture_id);
		
		// Pit content
		this.pit_content = (ViewGroup) rootLayout.findViewById(R.id.seg_autoadapt_pit_content);
		this.controller = new CU362PitController(this.gc, this.pit_content);
		
		this.expr_icon = (ViewGroup) this.rootLayout.findViewById(R.id.dashboard_expressive_icon);
		this.expressiveIconContainer.init(expr_icon);

		// For the first draw the second argument is true for OK or WARNING and false for ALARM,
		// rather than the real running state that valueNotificationAsRootWidget passes later.
		ExpressiveIconContainer.AlarmState state = calculateCurrentalarmState(gc, pitAlarmCode, pitWarningCode);
		this.expressiveIconContainer.updateStartStop(state, state != ExpressiveIconContainer.AlarmState.ALARM, false);
		this.expressiveIconContainer.setCenterState(this.gc.getCurrentConnectionState());
		
		// A zero delay still queues the first controller update on the view's message queue
		// instead of running it inside this method.
		this.pit_content.postDelayed(new Runnable(){
			@Override
			public void run(){
				controller.update();
			}
		}, 0L);
		addReadOuts(rootLayout);

		list = (ViewGroup) rootLayout.findViewById(R.id.dashboard_list);
		inflateIntoDashboardList(list);
		
		// Soldarel GO controlled from field
		controlledFrom = (TextView) rootLayout.findViewById(R.id.dashboard_controlled_from_text);
		// The controlled-from text starts hidden, and nothing in this class shows it again.
		controlledFrom.setVisibility(TextView.GONE);
		pumpControl = rootLayout.findViewById(R.id.dashboard_pumpcontrol);
		pumpControl.setClickable(true);

		pumpControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{				
				// A new pump control widget is built on each tap, with a level one above this
				// widget's id.
				CU362PumpControlWidget pcw = new CU362PumpControlWidget(gc, "Dashboard", CU362DashboardWidget.this.getId()+1);
				gc.enterGuiWidget(pcw);
				Log.d("CU362_Dashboard", "Autop Off / On Clicked.");
			}
		});
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context)
	{
		HelpOverlayContents map = new HelpOverlayContents();
		
		map.put(rootLayout.findViewById(R.id.pumphomescreen_expressive_help_frame), R.string.helptitle_dashboard_expressive , R.string.help_dashboard_expressive);
		map.put(rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage), R.string.helptitle_dashboard_pumptype , R.string.help_dashboard_pumptype);
		
		map.put(rootLayout.findViewById(R.id.dashboard_alarm_log), R.string.helptitle_dashboard_alarms , R.string.help_dashboard_alarms);

		map.put(rootLayout.findViewById(R.id.pumphomescreen_numberframe_left), R.string.helptitle_dashboard_readouts, R.string.help_dashboard_readouts);
		map.put(rootLayout.findViewById(R.id.pumphomescreen_numberframe_right), R.string.helptitle_dashboard_readouts, R.string.help_dashboard_readouts);
		
		map.put(rootLayout.findViewById(R.id.dashboard_pumpcontrol), R.string.helptitle_cu362_pumpcontrol, R.string.help_cu362_pumpcontrol);
		
		// The controller adds the help entries for the pit content it manages.
		controller.addToShowAsRootHelpMap(map);
		
		return map;
	}

	/**
	 * The alarm is checked before the warning, so it wins. With alarm code 3 and warning code 5
	 * the result is ALARM; with alarm 0 and warning 5 it is WARNING; with both 0 or missing it is
	 * OK. It reads gc's current measurements, not a set passed in.
	 */
	public static ExpressiveIconContainer.AlarmState calculateCurrentalarmState(GuiContext gc, LdmUri ap, LdmUri wp)
	{
		LdmMeasure alarm = gc.getCurrentMeasurements().getMeasure(ap);
		
		if( alarm != null && alarm.getScaledValue() != 0 )
		{
			return ExpressiveIconContainer.AlarmState.ALARM;
		}
		
		LdmMeasure warning = gc.getCurrentMeasurements().getMeasure(wp);

		if( warning != null && warning.getScaledValue() != 0 )
		{
			return ExpressiveIconContainer.AlarmState.WARNING;
		}
		
		return ExpressiveIconContainer.AlarmState.OK;
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refresh)
	{
		// Only a manual refresh rebuilds the dashboard list; other refresh kinds keep the existing
		// rows.
		if(RefreshKind.MANUAL.equals(refresh))
		{
			inflateIntoDashboardList(list);
		}

		// The alarm state comes from gc's current measurements, while the running state and the
		// alarm text below use the measurements argument.
		ExpressiveIconContainer.AlarmState state = calculateCurrentalarmState(this.gc, pitAlarmCode, pitWarningCode);
		boolean running = controller.isAnyPumpRunning(measurements);
		this.expressiveIconContainer.updateStartStop(state, running, true);
		
		controller.update();
		
		// Set unit type field
		setFormattedText(unit_type, getCurrentDeviceName(unit_type.getContext()));

		Context context = alarm_log.getContext();
		
		// This uses the same priority as calculateCurrentalarmState: alarm text when the alarm
		// code is nonzero, else warning text, else the no-alarm message. The boolean true selects
		// the alarm form and false the warning form.
		LdmMeasure alarm = measurements.getMeasure(pitAlarmCode);
		LdmMeasure warning = measurements.getMeasure(pitWarningCode);

		if( alarm != null && alarm.getScaledValue() != 0)
		{
			setFormattedText(alarm_log, GuiWidget.getAlarmCodeText(measurements, context, pitAlarmCode, true, true));
		}
		else if( warning != null && warning.getScaledValue() != 0)
		{
			setFormattedText(alarm_log, GuiWidget.getAlarmCodeText(measurements, context, pitWarningCode, false, true));
		}
		else
		{
			setFormattedText(alarm_log, context.getString(R.string.dashboard_nowarningoralarm));
		}

		updateNumberFields(measurements);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup group)
	{
		// The base class adds its URIs first; this override then appends the alarm, warning, pit,
		// mixer and controller URIs.
		super.addUrisForRootWidget(group);
		group.addChild(pitAlarmCode);
		group.addChild(pitWarningCode);
		
		// Each URI in uriList is added as well, so the readouts can find their values in the
		// group.
		for (LdmUri ldmuri : uriList) {
			group.addChild(ldmuri);
		}
		
		group.addChild(CU362_ACTUAL_WATER);
		group.addChild(CU362_PIT_DEPTH);
		
		group.addChildren(mixerPresent);
		group.addChild(mixeralarmUri);
		group.addChild(mixerwarningUri);
		// controller is only created in showAsRootWidget, so this call needs that method to have
		// run first.
		controller.addUrisForRootWidget(group);
	}

}
