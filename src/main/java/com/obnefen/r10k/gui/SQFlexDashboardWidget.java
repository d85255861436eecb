/*
 * Builds the dashboard screen for an SQFlex pump and keeps it current with live measurements.
 * showAsRootWidget creates the setpoint logic, inflates the layout and wires the top area,
 * readouts, bottom bar and dashboard list, storing the views in fields.
 * valueNotificationAsRootWidget reads those fields, so it relies on showAsRootWidget having run
 * first. On each notification it refreshes the number fields, the alarm or warning text, the
 * start/stop icon with rotation direction, and the "controlled from" line. addUrisForRootWidget
 * lists the URIs to poll, adding the setpoint logic's URIs only once sl exists.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;

/**
 * Shows a live overview of the pump's output and other interesting data
 */
public class SQFlexDashboardWidget extends DashboardWidget {

	private TextView alarm_log;
	private TextView unit_type;

	private TextView controlledFrom;
	private SetpointLogic sl;

	private View stopFrame;
	private TextView stopText;

	public SQFlexDashboardWidget(GuiContext gc, String title, int id) {
        super(gc, title, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup vg) {
		super.showAsRootWidget(vg);
		// sl is created here, so addUrisForRootWidget polls its URIs only after this method has
		// run; before that sl is null and is skipped.
		sl = SetpointLogic.create(gc.getCurrentDevice(),
				gc.getCurrentMeasurements());

		// root is kept because getShowAsRootHelpMap looks up its help targets inside it.
		root = inflateViewGroup(R.layout.sqflex_dashboard_widget, vg);
		this.setSQFlex(true);
		addTopPart(root);

		addReadOuts(root);
		addBottomInfoBar(root);

		helpRootLayout = root;
		// list is kept so a MANUAL refresh can inflate into it again.
		list = (ViewGroup) root.findViewById(R.id.dashboard_list);
		inflateIntoDashboardList(list);
	}

	private ViewGroup root;

	private ViewGroup list;

	public void addTopPart(ViewGroup root) {

		// init must bind the container to root before its centre state can be set.
		expressiveIconContainer.init(root);
		expressiveIconContainer.setCenterState(gc.getCurrentConnectionState());

		alarm_log = (TextView) root.findViewById(R.id.dashboard_alarm_log);

		unit_type = (TextView) root
				.findViewById(R.id.pumphomescreen_productinfo_unittype);

		ImageView pumpImage = (ImageView) root
				.findViewById(R.id.pumphomescreen_productinfo_smallimage);
		pumpImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION));
			}
		});
		pumpImage.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(),
				gc.getSwitchDevicePreference()));

		// This uses the OrNull lookup, so when no alarms widget is registered the eye view gets no
		// click listener at all.
		final GuiWidget alarmLogWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
		if(alarmLogWidget != null) {
			View eye = root.findViewById(R.id.dashboard_soldarel_eye);
			eye.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gc.enterGuiWidget(alarmLogWidget);
				}
			});
		}

		stopFrame = root.findViewById(R.id.dashboard_pumpcontrol_sqflex);
		stopFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a fresh selector widget instead of reusing one.
				GuiWidget widget = makeSelectorWidget();
				gc.enterGuiWidget(widget);
			}
		});

		stopText = (TextView) root.findViewById(R.id.dashboard_pumpcontrol_text_sqflex);
		stopText.setText(stopText.getText().toString());
	}

	/**
	 * Builds the widget opened from the stop frame, giving it this widget's id plus one.
	 */
	protected GuiWidget makeSelectorWidget() {
		return new SqflexStopWidget(gc, "Dashboard", getId()+1);
	}

	private void addBottomInfoBar(ViewGroup vg) {
		this.controlledFrom = (TextView) vg
				.findViewById(R.id.dashboard_controlled_from_text);
	}

	/**
	 * Pairs on-screen views with help title and body strings; both readout frames share the same
	 * texts.
	 */
	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		HelpOverlayContents hoc = new HelpOverlayContents();

		hoc.put(controlledFrom, R.string.helptitle_dashboard_controlled_from,
				R.string.help_dashboard_controlled_from);
		hoc.put(root.findViewById(R.id.pumphomescreen_expressive_help_frame),
				R.string.helptitle_dashboard_expressive, R.string.help_dashboard_expressive);
		hoc.put(root
				.findViewById(R.id.pumphomescreen_productinfo_smallimage),
				R.string.helptitle_dashboard_pumptype, R.string.help_dashboard_pumptype);
		hoc.put(root.findViewById(R.id.dashboard_alarm_log),
				R.string.helptitle_dashboard_alarms, R.string.help_dashboard_alarms);
		hoc.put(root.findViewById(R.id.pumphomescreen_numberframe_left),
				R.string.helptitle_dashboard_readouts, R.string.help_dashboard_readouts);
		hoc.put(root.findViewById(R.id.pumphomescreen_numberframe_right),
				R.string.helptitle_dashboard_readouts, R.string.help_dashboard_readouts);
		hoc.put(root.findViewById(R.id.dashboard_pumpcontrol_sqflex),
				R.string.helptitle_dashboard_stop, R.string.help_dashboard_stop);
		return hoc;
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues m, RefreshKind rk) {
		// Only a MANUAL refresh rebuilds the dashboard list; any other refresh kind updates the
		// existing fields in place.
		if (RefreshKind.MANUAL.equals(rk)) {
			inflateIntoDashboardList(list);
		}

		updateNumberFields(m);

		Context ctx = alarm_log.getContext();

		LdmMeasure alarm_code = m.getMeasure(LdmUris.ALARM_CODE);

		TextView unittype = unit_type;
		setFormattedText(unittype, getCurrentDeviceName(unittype.getContext()));

		ExpressiveIconContainer.AlarmState as = calculateCurrentalarmState(m);


		LdmMeasure warning_code = m.getMeasure(LdmUris.WARNING_CODE);
		// An alarm wins over a warning, and a scaled value of 0 means none. Example: alarm 0 and
		// warning 5 selects the warning text, passed with false as the first flag.
		if (alarm_code != null && alarm_code.getScaledValue() != 0)
		{
			setFormattedText(alarm_log,GuiWidget.getAlarmCodeText(m, ctx, LdmUris.ALARM_CODE, true, true));
		}
		else if (warning_code != null && warning_code.getScaledValue() != 0)
		{
			setFormattedText(alarm_log,GuiWidget.getAlarmCodeText(m, ctx, LdmUris.WARNING_CODE, false, true));
		}
		else
		{
			setFormattedText(alarm_log,ctx.getString(R.string.dashboard_nowarningoralarm));
		}

		boolean isRun = LdmUtils.isPumpRunning(m);

		expressiveIconContainer.updateStartStop(as, isRun,isRunningCW(m));

		LdmMeasure sourceToSetMode = m
				.getMeasureOrNoData(LdmUris.SOURCETOSETMODE);

		// When this measure is null the "controlled from" text keeps its previous value; a measure
		// without an option value shows a fixed placeholder.
		if (sourceToSetMode != null)
		{

			LdmOptionValue olv = sourceToSetMode.getLdmOptionValue();
			if (olv != null)
			{
				String ctxText = ctx
						.getString(R.string.dashboard_controlledfrom);
				setFormattedText(controlledFrom, ctxText + ": " + mapOptionValueToString(ctx, olv));
			}
			else
			{
				setFormattedText(controlledFrom, "Controlled from: -");
			}
		}
	}

	/**
	 * Family 1 counts as clockwise only when CW is explicitly reported. Every other family counts
	 * as clockwise unless CCW is reported, so a family 2 pump with no direction value returns
	 * true.
	 */
	private boolean isRunningCW(LdmValues m) {
		LdmMeasure unitFamily = m.getMeasure(LdmUris.UNIT_FAMILY);
		if (unitFamily.getScaledValue() == 1) {
			return LdmUtils.hasValue(m, LdmUris.MOTOR_DIRECTION_OF_ROTATION,
					"CW");
		} else {
			return !LdmUtils.hasValue(m, LdmUris.MOTOR_DIRECTION_OF_ROTATION,
					"CCW");
		}
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup r) {
		super.addUrisForRootWidget(r);
		r.addChild(LdmUris.ALARM_CODE);
		r.addChild(LdmUris.WARNING_CODE);
		r.addChild(LdmUris.MOTOR_DIRECTION_OF_ROTATION);
		r.addChild(LdmUris.MOTOR_SPEED);

		// uriList is inherited; its entries are added after the fixed alarm, warning, direction
		// and speed URIs.
		for (LdmUri uri : this.uriList) {
			r.addChild(uri);
		}

		if (sl != null) {
			sl.pollKnownUris(gc.getCurrentMeasurements(), r);
		}
		r.addChild(flowlimit_uri);
	}

	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup r) {
		super.addUrisRequiredForDisplay(r);
	}
}
