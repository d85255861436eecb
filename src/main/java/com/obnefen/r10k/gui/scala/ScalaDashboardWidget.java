/*
 * Drives the pump home dashboard: it builds the view tree, fills it from the GuiContext's current
 * measurements, and refreshes it on each value notification. showAsRootWidget must run first,
 * because it caches the views that the update methods later write to, including the twin-pump
 * control views that exist only when the shared static twin flag is set. The stop button writes
 * the Scala operating mode, or offers to switch scheduling off first. A separate Class 10 path
 * reads an object for data id 86 and sub id 6, copies it with data byte 1 forced to 1, and sends
 * it back as a SET telegram whose reply is only logged.
 */
package com.obnefen.r10k.gui.scala;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.DashboardWidget;
import com.obnefen.r10k.gui.ExpressiveIconContainer;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.PumpUtil;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.Class10DataObject;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ScalaDashboardWidget extends DashboardWidget
{
	
	/**
	 * Reply handler for the Class 10 read. Data bytes 1–2 form a big-endian value; 303 starts the
	 * copy-and-write path, and any other value with acknowledge code 0 re-issues the same read
	 * (86, 6) on the UI thread with this same handler. That retry repeats until 303 arrives or the
	 * acknowledge code is non-zero.
	 */
	private final LdmGeniTelegramResponse getResponse=new LdmGeniTelegramResponse()
	{
		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int subId)
		{
			// Only the first reply is read. The request list is checked for emptiness here, while
			// Class10StatusHandler already ensures both lists have the same size.
			if (reqApduList != null && !reqApduList.isEmpty()) {
				GeniAPDU replyApdu = replyApduList.get(0);
				Log.e("replyApdu++++)))+++++",replyApdu.toString());
				if (replyApdu.getAcknowledgeCode() == 0) {
					// Same bytes and shift that initializeFromApdu decodes as the object type. For
					// example, bytes 0x01 and 0x2F give 0x012F = 303.
					int ack_code=((replyApdu.getDataByte(1) & 0xFF) << 8 | (replyApdu.getDataByte(2) & 0xFF));
					if (ack_code==303)
						initializeFromApdu(replyApdu);
					else
						gc.runOnUiThread(() -> gc.readGeniClass10(86, 6, getResponse));
				}
			}
		}
	};
	/**
	 * Reply handler for the SET telegram built in createSetRequest. It only logs data bytes 7 and
	 * 8 of each reply that has acknowledge code 0, so the outcome does not change any state.
	 */
	private final LdmGeniTelegramResponse setResponse=new LdmGeniTelegramResponse()
	{

		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int subId)
		{

			for (int i_replies = 0; i_replies < reqApduList.size(); i_replies++) {
				GeniAPDU replyApdu = replyApduList.get(i_replies);
				if (replyApdu.getAcknowledgeCode() == 0)
				{
					byte r_reply_value1 = replyApdu.getDataByte(7);
					byte r_reply_value2 = replyApdu.getDataByte(8);
					Log.e("r_reply_value1",String.valueOf(r_reply_value1));
					Log.e("r_reply_value2",String.valueOf(r_reply_value2));
				}

			}
		}
	};

	/**
	 * Compared with GEP40_OPERATION_MODE in updateBanner and with SCALA_OPERATING_MODE in
	 * updatePumpRunningStatus. OPERATING_NORMAL's value 0 is the one the start click writes.
	 */
	public static final int OPERATING_STOP = 1;
	private static final int OPERATING_NORMAL = 0;
	/**
	 * Control-source values for which updateBanner shows the "stopped by" banner, each with its
	 * own text and image.
	 */
	public static final int CONTROL_SOURCE_CLOCK_SCHEDULER = 101;
	public static final int CONTROL_SOURCE_EXTERNAL_IO = 4;
	private static final String ERROR_TAG = "ScalaDashboardWidget";

	/**
	 * Static, so one value is shared by every instance and by any class calling the accessors.
	 * showAsRootWidget sets it only when the multi-pump mode measure exists; otherwise the earlier
	 * value stays.
	 */
	private static boolean isScalaTwinPump;

	public static boolean isScalaTwinPump()
	{
		return isScalaTwinPump;
	}

	public static void setScalaTwinPump(boolean isScalaTwinPump)
	{
		ScalaDashboardWidget.isScalaTwinPump = isScalaTwinPump;
	}
	
	private ViewGroup root, list;

	private TextView unitType;
	private TextView alarmLog;
	private TextView stopText;

	private LinearLayout dashboardBanner;
	private TextView bannerText;
	private ImageView bannerImage;
	private View controlmodeClickArea;
	private View operatingmodeClickArea;
	private ImageView controlmodeButtonGfx;
	private TextView controlmodeButtonBottomText;
	private ImageView operatingmodeButtonGfx;
	private TextView operatingmodeButtonTopText;
	private TextView operatingmodeButtonBottomText;
	private Context context;

	public ScalaDashboardWidget(GuiContext gc, String resId, int menuResId)
	{
		super(gc, resId, menuResId);
	}

	/**
	 * Returns the first alternation widget found, checking ALTERNATION, then
	 * NO_OF_STARTS_ALTERNATION, RUNTIME_ALTERNATION and NO_ALTERNATION in turn. addControls uses
	 * it both to decide whether to attach the click listener and, at click time, to pick the
	 * target.
	 */
	public static GuiWidget getAlternationWidget(GuiContext gc)
	{
		GuiWidget currentAlternationWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALTERNATION);
		if (currentAlternationWidget == null)
		{
			currentAlternationWidget = gc.findWidgetById(GuiContext.WIDGET_ID.NO_OF_STARTS_ALTERNATION);
		}
		if (currentAlternationWidget == null)
		{
			currentAlternationWidget = gc.findWidgetById(GuiContext.WIDGET_ID.RUNTIME_ALTERNATION);
		}
		if (currentAlternationWidget == null)
		{
			currentAlternationWidget = gc.findWidgetById(GuiContext.WIDGET_ID.NO_ALTERNATION);
		}
		return currentAlternationWidget;
	}

	@Override
	public void showAsRootWidget(final ViewGroup rootLayout)
	{
		super.showAsRootWidget(rootLayout);

		// The context must be set before addTopPart, which reads it for the stop label colour.
		root = inflateViewGroup(R.layout.scala1_dashboard_widget, rootLayout);
		context = root.getContext();

		LdmValues ldmValues = gc.getCurrentMeasurements();
		LdmMeasure ldmMeasure = ldmValues.getMeasure(LdmUris.SCALA_MULTI_PUMP_MODE);
		if(ldmMeasure!=null) {
			int controlModeValue = (int) ldmMeasure.getScaledValue();
			// Multi-pump mode values 1 to 5 count as twin. For example, 0 and 6 both give single.
			ScalaDashboardWidget.setScalaTwinPump(controlModeValue > 0 && controlModeValue < 6);
		}
		addTopPart(root);

		// The banner views are looked up in the outer rootLayout, not in root. They must be
		// assigned before updateBanner, which writes to them without null checks.
		dashboardBanner = (LinearLayout) rootLayout.findViewById(R.id.dashboard_banner);
		bannerText = (TextView) rootLayout.findViewById(R.id.dashboard_banner_text);
		bannerImage = rootLayout.findViewById(R.id.dashboard_banner_image);
		ImageView rightArrow = (ImageView) rootLayout.findViewById(R.id.right_arrow);
		rightArrow.setVisibility(View.GONE);
		updateBanner();

		LinearLayout controlsOptionLayout = root.findViewById(R.id.controlsOptionLayout);
		// addControls runs only in twin mode, so in single mode the control-mode and alternation
		// button fields stay unset. updateDataForTwinPump and the help map rely on the same flag
		// to avoid them.
		if(ScalaDashboardWidget.isScalaTwinPump()) {
			controlsOptionLayout.setVisibility(View.VISIBLE);
			addControls(root);
		}
		else {
			controlsOptionLayout.setVisibility(View.GONE);
		}

		helpRootLayout = root;
		list = root.findViewById(R.id.dashboard_list);
		inflateIntoDashboardList(list);
		GeniDevice pump = (GeniDevice) gc.getCurrentDevice();
		if(pump != null)
			R10KPreferences.setClearUnitSettingMagna(0xff & pump.getUnit_familiy());
		checkDateTimeUpdate();
		// Adobe Tracking
		TrackerUtils.getTrackerInstance().trackPage("dashboardShown");
	}

	@Override
	public void addValuesToReport(Report report, Context ctx, String screenName) {
		// Makes sure list content and current values exist even when the dashboard was never shown
		// as root, then reports the system configuration as Twin or Single from the static flag.
		refreshContent(ctx);
		try{
			ReportValue rv;
			String name = ctx.getResources().getString(R.string.ov_system_configuration);
			String resultString;
			if(ScalaDashboardWidget.isScalaTwinPump())
				resultString = ctx.getResources().getString(R.string.ov_Twin);
			else
				resultString = ctx.getResources().getString(R.string.ov_Single);
			rv = new ReportValue("", name, resultString, " ");
			report.addReportValue(rv,ctx);
		}catch (Exception e){
			Log.d("Report",Objects.requireNonNull(e.getLocalizedMessage()));
		}

	}

	/**
	 * When no root view exists yet, a detached full-size FrameLayout is used as a host so that
	 * showInListView can build its list-item views. The current measurements are then pushed
	 * through them.
	 */
	private void refreshContent(Context ctx) {
		if (root == null) {
			FrameLayout dummy = new FrameLayout(ctx);
			dummy.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			showInListView(dummy);
		}
		this.valueNotificationAsListItem(gc.getCurrentMeasurements());
	}

	/**
	 * The banner is shown only when both measures are present, operation mode is 1 and control
	 * source is 101 or 4. For example, mode 1 with source 4 gives the external-input text and
	 * image, and mode 0 hides it. If either measure is missing, the visibility is left as it was.
	 */
	private void updateBanner() {
		LdmMeasure operationModeMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_OPERATION_MODE);
		LdmMeasure controlSourceMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_CONTROL_SOURCE);
		if (operationModeMeasure != null && controlSourceMeasure != null) {
			int opMode = (int) operationModeMeasure.getScaledValue();
			if (opMode == OPERATING_STOP) {
				int scheduleMode = (int) controlSourceMeasure.getScaledValue();
				if ((scheduleMode == CONTROL_SOURCE_CLOCK_SCHEDULER) || (scheduleMode == CONTROL_SOURCE_EXTERNAL_IO)) {
					dashboardBanner.setVisibility(View.VISIBLE);
					if (scheduleMode == CONTROL_SOURCE_CLOCK_SCHEDULER) {
						bannerText.setText(gc.getContext().getString(R.string.banner_cal_timer));
						bannerImage.setImageDrawable(ContextCompat.getDrawable(gc.getContext(), R.drawable.banner_calendar));
					} else {
						bannerText.setText(gc.getContext().getString(R.string.banner_ext_input));
						bannerImage.setImageDrawable(ContextCompat.getDrawable(gc.getContext(), R.drawable.invalid_name));
					}

				} else {
					dashboardBanner.setVisibility(View.GONE);
				}
			} else {
				dashboardBanner.setVisibility(View.GONE);
			}
		}
	}

	private void addTopPart(final ViewGroup root) {

		// Sets up the expressive icon, then the product image, alarm and stop controls. Each
		// navigation listener is attached only when its target widget exists, so the product image
		// keeps its layout default otherwise.
		expressiveIconContainer.initForGep40(root, gc);
		expressiveIconContainer.setCenterState(gc.getCurrentConnectionState());

		alarmLog = root.findViewById(R.id.dashboard_alarm_log);
		unitType = root.findViewById(R.id.pumphomescreen_productinfo_unittype);

		ImageView productInfoSmallImage = root.findViewById(R.id.pumphomescreen_productinfo_smallimage);
		final GuiWidget pioWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION);
		if (pioWidget!=null){
			productInfoSmallImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Adobe Tracking
					TrackerUtils.getTrackerInstance().trackAdobeScreenState("pumpNameClicked","productInformationWidgetNavigate");
					gc.enterGuiWidget(pioWidget);
				}
			});
			int pictureId = PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference());
			productInfoSmallImage.setImageResource(pictureId);
		}

		final GuiWidget alarmAndWarnings = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
		if (alarmAndWarnings != null)
		{
			final View alarmLog = root.findViewById(R.id.dashboard_soldarel_eye);
			alarmLog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Adobe Tracking
					TrackerUtils.getTrackerInstance().trackAdobeScreenState("alarmClicked","alarmWarningWidgetNavigate");
					gc.enterGuiWidget(alarmAndWarnings);
				}
			});
		}

		final View stop = root.findViewById(R.id.dashboard_stop_frame);
		stopText = root.findViewById(R.id.dashboard_stop_text);

		stopText.setTextColor(ContextCompat.getColor(context ,R.color.textWhite));
		stop.setClickable(true);
		stop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Adobe Tracking
				TrackerUtils.getTrackerInstance().trackEvent("stopClicked");
				// Position (4, 0) of the scheduling object is the one deActivate overwrites with
				// 0. While getUINT8Boolean reports it as true, the click opens the override dialog
				// instead of writing the operating mode.
				if(LCLCDClass10Data.getUINT8Boolean(gc.getCurrentMeasurements(),LdmUris.GEP40_SCHEDULING_MAIN,
						4, 0)) {
					overrideScheduleDialog();
				} else {
					TrackerUtils.getTrackerInstance().trackEvent("startClicked");
					HashMap<LdmUri, Float> stopScala= new HashMap<>();
					// The direction comes from the label that updatePumpRunningStatus sets. A
					// START label (pump in mode 1) writes 0.0 to start it, and anything else
					// writes 1.0 to stop it. Both callbacks are empty, so the label changes only
					// on a later value notification.
					if(stopText.getText().toString().equalsIgnoreCase(context.getString(R.string.ov_start).toUpperCase())) {
						stopScala.put(LdmUris.SCALA_OPERATING_MODE, 0.0f);
					}
					else
						stopScala.put(LdmUris.SCALA_OPERATING_MODE, 1.0f);
					WriteDataUtil.writeDataToPump(gc,stopScala, new WriteDataUtil.DataWriteCallBack()
					{

						@Override
						public void onFailure() {}


						@Override
						public void onSuccess()
						{}
					});
				}
			}
		});

	}
	
	/**
	 * Makes both twin-pump buttons visible and caches their inner views. Each click listener is
	 * attached only if its target widget can be found now.
	 */
	private void addControls(ViewGroup root)
	{
		controlmodeClickArea = root.findViewById(R.id.dashboard_controlmode_include);
		operatingmodeClickArea = root.findViewById(R.id.dashboard_operatingmode_include);
		controlmodeClickArea.setVisibility(View.VISIBLE);
		operatingmodeClickArea.setVisibility(View.VISIBLE);
		
		setupControlModeButton(controlmodeClickArea);
		setupOperatingModeButton(operatingmodeClickArea);
		
		if (getAlternationWidget(gc) != null)
		{
			operatingmodeClickArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Adobe Tracking
					TrackerUtils.getTrackerInstance().trackAdobeScreenState("alternationClicked","operatingModeWidgetNavigate");
					// The alternation widget is looked up again at click time, not taken from the
					// check above.
					gc.enterGuiWidget(getAlternationWidget(gc));
				}
			});
		}
		
		if (gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) != null)
		{
			controlmodeClickArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Adobe Tracking
					TrackerUtils.getTrackerInstance().trackAdobeScreenState("twinPumpModeClicked","controlModeWidgetNavigate");
					ControlModeGridWidget controlModeWidget = (ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
					// Called before entering the widget. The control-mode widget is given true
					// here, with no shown effect on this class.
					controlModeWidget.navigateDashboard(true);
					gc.enterGuiWidget(controlModeWidget);
				}
			});
		}
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		HelpOverlayContents helpMap = new HelpOverlayContents();
		// The two control areas are added only in twin mode, since they are assigned only there.
		// The remaining entries read from root, so showAsRootWidget must already have run.
		if (isScalaTwinPump)
		{
			helpMap.put(operatingmodeClickArea,R.string.helptitle_dashboard_operatingmode ,R.string.help_dashboard_operatingmode );
			helpMap.put(controlmodeClickArea,R.string.helptitle_dashboard_controlmode ,R.string.help_dashboard_controlmode );
		}
		
		helpMap.put(root.findViewById(R.id.pumphomescreen_expressive_help_frame),R.string.helptitle_dashboard_expressive ,R.string.help_dashboard_expressive );
		helpMap.put(root.findViewById(R.id.pumphomescreen_productinfo_smallimage),R.string.helptitle_dashboard_pumptype ,R.string.help_dashboard_pumptype );
		helpMap.put(root.findViewById(R.id.dashboard_alarm_log),R.string.helptitle_dashboard_alarms ,R.string.help_dashboard_alarms );

		helpMap.put(root.findViewById(R.id.dashboard_stop_frame),R.string.helptitle_dashboard_stop ,R.string.help_scala_dashboard_stop );

		return helpMap;
	}
	
	/**
	 * Only caches the views. updateAlternationDetails fills the texts and image on each twin-pump
	 * update.
	 */
	private void setupOperatingModeButton(View v)
	{
		operatingmodeButtonTopText = v.findViewById(R.id.dashboard_button_include_top_text);
		operatingmodeButtonBottomText = v.findViewById(R.id.dashboard_button_include_bottom_text);
		operatingmodeButtonGfx = v.findViewById(R.id.dashboard_button_include_center_gfx);
	}
	
	/**
	 * Sets the fixed top label and shows the image area. updateDataForTwinPump supplies the image
	 * and bottom text.
	 */
	private void setupControlModeButton(View v)
	{
		TextView topText = v.findViewById(R.id.dashboard_button_include_top_text);
		controlmodeButtonBottomText = v.findViewById(R.id.dashboard_button_include_bottom_text);
		controlmodeButtonGfx = v.findViewById(R.id.dashboard_button_include_center_gfx);
		
		topText.setText(R.string.wn_twin_pump_mode);
		controlmodeButtonGfx.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The dialog is shown before its listeners are attached. Yes switches scheduling off through
	 * deActivate and then hides the dialog; No only hides it.
	 */
	private void overrideScheduleDialog(){
		TrackerUtils.getTrackerInstance().trackAdobeScreenState("overrideScheduleDialogShown","overrideScheduleDialogShown");
		final R10kDialog dialog =  gc.createDialog();
		dialog.setTitle(R.string.general_title_override_scheduling);
		dialog.setText(R.string.scheduling_off_alertmessage);
		dialog.setYesButtonText(R.string.general_deactivate);
		dialog.setNoButtonText(R.string.general_cancel);
		if (!dialog.isShowing()) dialog.show();

		dialog.setNoButtonText(R.string.general_cancel);
		dialog.setNoListener(() ->
		{
			TrackerUtils.getTrackerInstance().trackAdobeScreenState("cancelClicked","overrideScheduleDialogClose");
			dialog.hide();
		});
		dialog.setYesButtonText(R.string.general_deactivate);
		dialog.setYesListener(() ->
		{
			TrackerUtils.getTrackerInstance().trackAdobeScreenState("yesClicked","deactivateScheduling");
			deActivate();
			dialog.hide();
		});
	}
	/**
	 * Builds a request set holding the scheduling object, with position (4, 0) set to 0L.
	 * Piggy-back polling is turned off, and the delivery callback does nothing.
	 */
	private void deActivate() {
		List<LdmUri> uris = new ArrayList<LdmUri>();
		uris.add(LdmUris.GEP40_SCHEDULING_MAIN);
		LdmRequestSet requestSet = new LdmRequestSet();
		for(int i=0;i<uris.size();i++) {
			LdmValue ldmvalue = gc.getCurrentMeasurements().getValue(uris.get(i));
			GeniClass10ValueType value = (GeniClass10ValueType) ldmvalue;
			// The value is updated only when it is present, yet it is put into the request set in
			// both cases.
			if (ldmvalue != null) {
				value.updateDataValueToParent(4, 0, 0L, 1);
			}
			requestSet.setObject(uris.get(i),value);
		}
		requestSet.setNoPiggyBackPoll(true);
		GuiContext.RequestSetStatusAdapter scheduleLog = new GuiContext.RequestSetStatusAdapter()
		{
			@Override
			public void delivered() {}
		};
		gc.sendRequestSet(requestSet, scheduleLog);
	}

	/**
	 * For unit family 1 the pump counts as clockwise only if the direction explicitly reads "CW".
	 * For every other family it counts as clockwise unless it reads "CCW", so a missing direction
	 * value gives false for family 1 and true otherwise.
	 */
	private boolean isRunningCW(LdmValues ldmValues)
	{
		if (ldmValues.getMeasure(LdmUris.UNIT_FAMILY) != null && (int) ldmValues.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue() == 1)
		{
			return LdmUtils.hasValue(ldmValues, LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CW");
		}
		else
		{
			return !LdmUtils.hasValue(ldmValues, LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CCW");
		}
	}
	
	@Override
	public void valueNotificationAsRootWidget(LdmValues ldmValues,RefreshKind refreshKind)
	{
		// Null notifications are ignored. A manual refresh, or an available firmware update,
		// re-inflates the dashboard list before and after the field updates.
		if (ldmValues == null)
		{
			return;
		}
		if(RefreshKind.MANUAL.equals(refreshKind)) {
			inflateIntoDashboardList(list);
		}
		updateNumberFields(ldmValues);

		// The twin-pump views are updated only in twin mode, because addControls did not set them
		// up otherwise.
		if (ScalaDashboardWidget.isScalaTwinPump()) {
			updateDataForTwinPump();
		}

		updateNumberFields(ldmValues);
		updateAlarmLogStatus(ldmValues);
        if(isFirmwareUpdateAvailable()){
            inflateIntoDashboardList(list);
        }
		updateBanner();
		updatePumpRunningStatus();
	}

	/**
	 * Shows START while SCALA_OPERATING_MODE is 1 (stopped) and STOP for any other value. If the
	 * measure is missing, the label keeps its previous text; the stop click handler reads this
	 * label.
	 */
	private void updatePumpRunningStatus() {
		LdmMeasure operatingMode = gc.getCurrentMeasurements().getMeasure(LdmUris.SCALA_OPERATING_MODE);
		if (operatingMode != null) {
			int opMode = (int) operatingMode.getScaledValue();
			if (opMode == OPERATING_STOP) {
				stopText.setText(context.getString(R.string.ov_start).toUpperCase());
			} else {
				stopText.setText(context.getString(R.string.general_stop).toUpperCase());
			}
		}
	}

	/**
	 * Alarm text takes priority over warning text, which takes priority over the "no warning or
	 * alarm" string. The same values then decide the start/stop state and rotation shown by the
	 * expressive icon.
	 */
	private void updateAlarmLogStatus(LdmValues ldmValues)
	{
		Context ctx = alarmLog.getContext();
		LdmMeasure alarmCode = ldmValues.getMeasure(LdmUris.ALARM_CODE);
		setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));
		ExpressiveIconContainer.AlarmState currentalarmState = calculateCurrentalarmState(ldmValues);
		LdmMeasure warningcode = ldmValues.getMeasure(LdmUris.WARNING_CODE);
		boolean isStart=false;
		if ((alarmCode!=null && ((int)alarmCode.getScaledValue()) != 0))
		{
			setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(ldmValues, ctx ,LdmUris.ALARM_CODE,true,true));
		}
		else if (warningcode!=null && ((int)warningcode.getScaledValue()) != 0)
		{
			setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(ldmValues, ctx ,LdmUris.WARNING_CODE,false,true));
		}
		else
		{
			setFormattedText(alarmLog, ctx.getString(R.string.dashboard_nowarningoralarm));
		}

		// Calculate start/stop
		LdmMeasure motorSpeed = ldmValues.getMeasure(LdmUris.MOTOR_SPEED);
		// A present motor speed decides alone: for example, 0 gives stopped and 1500 gives
		// running. Without it, the system mode option name is used.
		if (motorSpeed == null) {
			LdmMeasure systemMode = ldmValues.getMeasure(LdmUris.SCALA_SYSTEM_MODE);
			if (systemMode != null)
			{
				if (systemMode.getLdmOptionValue() != null)
				{
					// In alarm state isStart stays false. In warning or OK state the pump counts
					// as running unless the option is named "Stop", and any other alarm state
					// counts as running.
					if (currentalarmState != ExpressiveIconContainer.AlarmState.ALARM)
					{
						if (currentalarmState == ExpressiveIconContainer.AlarmState.WARNING)
						{
							isStart = "Stop".equals(systemMode.getLdmOptionValue().getName()) == false;
						}
						else if (currentalarmState != ExpressiveIconContainer.AlarmState.OK)
						{
							isStart = true;
						}
						else
						{
							isStart = "Stop".equals(systemMode.getLdmOptionValue().getName()) == false;
						}
					}
				}
			}
		} else {
			isStart = (int) motorSpeed.getScaledValue() != 0;
		}

		if (ldmValues != null) {
			this.expressiveIconContainer.updateStartStop(currentalarmState, isStart, isRunningCW(ldmValues));
		}
	}
	
	/**
	 * When no control-mode widget is registered, a temporary one is created only to obtain the
	 * current icon and mode text for the button.
	 */
	private void updateDataForTwinPump()
	{
		ControlModeGridWidget controlModeWidget = (ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
		
		if (controlModeWidget == null)
		{
			// is not available. Create it and update the icon.
			controlModeWidget = new ControlModeGridWidget(gc, "n/a", 0);
		}
		int resourceId = controlModeWidget.getSelectedResourceId();
		controlmodeButtonGfx.setImageResource(resourceId);

		setFormattedText(controlmodeButtonBottomText, controlModeWidget.getModeDisplayString(controlmodeButtonBottomText.getContext()));
		updateAlternationDetails();
	}
	
	/**
	 * Compares the current alternation type with localized strings to choose the bottom text. A
	 * type matching none of the four strings leaves the bottom text unchanged.
	 */
	private void updateAlternationDetails()
	{
		String alternationType = AlternationOptionListWidget.getCurrentAlternationType(gc);
		operatingmodeButtonGfx.setImageResource(R.drawable.scala_alternation);
		operatingmodeButtonTopText.setText(R.string.wn_Alternation);
		// "No alternation" makes the image INVISIBLE, so it keeps its layout space, and uses the
		// type string itself as the bottom text.
		if (!alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_no_alternation)))
		{
			operatingmodeButtonGfx.setVisibility(View.VISIBLE);
			if (alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_on_both)))
			{
				LdmMeasure alternationValue = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_RUN_TIME);
				String alternationDetail = "";

				if (alternationValue != null)
				{
					alternationDetail = AlternationRunTimeWidget.getAlternationRuntimeWithUnit(gc, alternationValue.getScaledValue());
				}
				
				alternationValue = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_STARTS);
				if (alternationValue != null)
				{
					// In "on both" mode the lines are joined with a newline. For example, runtime
					// text R with 12 starts gives "R\n12 starts", and trim removes the leading
					// newline when the runtime measure is missing.
					alternationDetail += "\n" + ((int)(alternationValue.getScaledValue())) + " " + gc.getContext().getString(R.string.ov_starts);
				}
				
				operatingmodeButtonBottomText.setText(alternationDetail.trim());
			}
			else if (alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_runtime)))
			{
				LdmMeasure alternationValue = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_RUN_TIME);
				String alternationDetail = "";

				if (alternationValue != null)
				{
					alternationDetail = AlternationRunTimeWidget.getAlternationRuntimeWithUnit(gc, alternationValue.getScaledValue());
				}
				
				operatingmodeButtonBottomText.setText(alternationDetail.trim());
			}
			else if (alternationType.equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_starts)))
			{
				LdmMeasure alternationValue = gc.getCurrentMeasurements().getMeasure(LdmUris.ALTERNATION_STARTS);
				String alternationDetail = "";

				if (alternationValue != null)
				{
					alternationDetail = ((int)(alternationValue.getScaledValue())) + " " + gc.getContext().getString(R.string.ov_starts);
				}
				
				operatingmodeButtonBottomText.setText(alternationDetail.trim());
			}
		}
		else
		{
			operatingmodeButtonGfx.setVisibility(View.INVISIBLE);
			operatingmodeButtonBottomText.setText(alternationType);
		}
	}
	
	/**
	 * Registers the values polled while the dashboard is root. These include the ones read by
	 * updateBanner, the stop click, the alarm and twin-pump updates, and the inherited uriList.
	 */
	@Override
	public void addUrisForRootWidget(LdmValueGroup group)
	{
		super.addUrisForRootWidget(group);
		group.addChild(LdmUris.GEP40_SCHEDULING_MAIN);
		group.addChild(LdmUris.USER_STRING_1);
		addUriList(group, uriList);
		List<LdmUri> tmp = new ArrayList<LdmUri>();
		tmp.add(LdmUris.ALARM_CODE);
		tmp.add(LdmUris.WARNING_CODE);
		tmp.add(LdmUris.SCALA_CONTROLMODE);
		tmp.add(LdmUris.SCALA_SYSTEM_MODE);
		tmp.add(LdmUris.CYCLING_ALARM);
		
		tmp.add(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY);
		tmp.add(LdmUris.GEP40_DATETIME);
		tmp.add(LdmUris.GEP40_ACTUAL_DATETIME);

		tmp.add(LdmUris.ALTERNATION_RUN_TIME);
		tmp.add(LdmUris.ALTERNATION_STARTS);

		tmp.add(LdmUris.EXTERNAL_INPUT_ENABLED);
		tmp.add(LdmUris.EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED);
		tmp.add(LdmUris.RUN_ON_INPUT_ENABLED);
		tmp.add(LdmUris.GEP40_SOLDAREL_EYE_MODE);

		tmp.add(LdmUris.GEP40_CONTROL_SOURCE);
		tmp.add(LdmUris.GEP40_OPERATION_MODE);

		addUriList(group, tmp);
		tmp.clear();
	}
	
	/**
	 * Adds the alternation and external-input values to the set required for display, on top of
	 * the inherited ones.
	 */
	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup group)
	{
		super.addUrisRequiredForDisplay(group);
		
		List<LdmUri> tmp = new ArrayList<LdmUri>();
		tmp.add(LdmUris.ALTERNATION_RUN_TIME);
		tmp.add(LdmUris.ALTERNATION_STARTS);

		tmp.add(LdmUris.EXTERNAL_INPUT_ENABLED);
		tmp.add(LdmUris.EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED);
		tmp.add(LdmUris.RUN_ON_INPUT_ENABLED);

		addUriList(group, tmp);
	}

	/**
	 * Bridges a request-set status callback to an LdmGeniTelegramResponse. Timeouts and rejections
	 * are only logged, and each reply is parsed into APDU lists and forwarded along with the
	 * stored sub id.
	 */
	private class Class10StatusHandler implements LdmRequestSetStatusHandler {
		private static final String ERROR_TAG = "Class10StatusHandler";
		private final LdmGeniTelegramResponse response;
		private final int subId;

		private Class10StatusHandler(LdmGeniTelegramResponse response, int subId) {
			this.response = response;
			this.subId = subId;
		}

		@Override
		public void requestCompleted() {
			com.obnefen.r10k.Log.d(ERROR_TAG, "requestCompleted");
		}


		@Override
		public void requestTimedOut() {
			com.obnefen.r10k.Log.d(ERROR_TAG, "requestTimedOut");
		}

		@Override
		public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
			com.obnefen.r10k.Log.d(ERROR_TAG, "telegramRejected");
		}

		@Override
		public boolean telegramTimedOut(GeniTelegram genitelegram) {
			com.obnefen.r10k.Log.d(ERROR_TAG, "telegramTimedOut");
			return false;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues unused, boolean noPolls) {

			List<GeniAPDU> reqApduList = request.parseAsApduList();
			List<GeniAPDU> replyApduList = reply.parseAsApduList();
			Log.e("r_request",request.toString());
			Log.e("r_reply_geni",reply.toString());
			Log.e("r_reqapdu",reqApduList.toString());
			Log.e("r_replyapdu",replyApduList.toString());
			// The response handlers index reply APDUs by request position, so a count mismatch is
			// thrown here before they run.
			if (reqApduList.size() != replyApduList.size()) {
				throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
			}
			response.onGeniAPDUResponse(reqApduList, replyApduList, subId);
			return null;
		}
	}
	/**
	 * Decodes the reply header: bytes 1–2 are the big-endian object type, byte 3 the version, and
	 * bytes 4–6 a 24-bit length. Object data starts at byte 7. For example, length bytes 0x00,
	 * 0x01, 0x2C give 300.
	 */
	private void initializeFromApdu(GeniAPDU replyApdu){
		int objectType=(replyApdu.getDataByte(1) & 0xFF) << 8 | (replyApdu.getDataByte(2) & 0xFF);
		int objectVersion=(replyApdu.getDataByte(3) & 0xFF);
		int objectDataLenght=(replyApdu.getDataByte(4) & 0xFF) << 16
				| (replyApdu.getDataByte(5) & 0xFF) << 8
				| (replyApdu.getDataByte(6) & 0xFF);
		// A version-0 reply with zero length or zero type is treated as empty, and nothing is
		// written back.
		if(objectVersion==0 && (objectDataLenght==0 || objectType==0))
			return;
		// Same data id (0x56 = 86) and sub id (6) as the read issued by getResponse.
		final int DATAID=0x56;
		final int slaveId=0x06;


		Class10DataObject value=new Class10DataObject(DATAID, slaveId);

		value.setObjectLength(objectDataLenght);
		value.setObjectVersion(objectVersion);
		value.setObjectType(objectType);

		byte[] objData = value.getObjectDataBytes();
		// Copy the object data from the reply, forcing the byte at index 1 to 1
		for (int i = 0; i < objectDataLenght; i++) {

			try
			{
				// Index 1 is set to 1 instead of being copied. Every other index i takes reply
				// data byte i + 7.
				if(i==1){
					objData[i]=1;
				}
				else{
					byte newValue = replyApdu.getDataByte(i + 7);
					objData[i] = newValue;
				}
			}
			catch(Exception ex)
			{
				// On the first exception the copy stops, and the remaining bytes keep whatever
				// getObjectDataBytes returned.
				Log.d(ERROR_TAG,Objects.requireNonNull(ex.getLocalizedMessage()));
				break;
			}
		}


		createSetRequest(DATAID, slaveId,objectType, objectVersion, objectDataLenght,objData);
	}
	/**
	 * Builds one Class 10 telegram holding the object header and at most 46 object bytes, then
	 * sends it directly with a status handler that forwards the reply to setResponse. Any
	 * exception is rethrown wrapped in a RuntimeException.
	 */
	private void createSetRequest(int dataId, int subId,int object_type,int object_verison,int objectDataLenght,byte[] udm) throws RuntimeException{

		try {
			List<GeniTelegram> geniTelegramList = new ArrayList<>();
			// 0x20 is used as the device handle only when no current device is set.
			byte devHandle = (byte) 0x20;
			if(gc.hasCurrentDevice()){
				devHandle = ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
			}

			final int MAX_APDU_FILL_LENGTH = 46;
			int copyLength = MAX_APDU_FILL_LENGTH;
			// The copy is capped at 46 bytes while the header still carries the full length. For
			// example, length 300 sends 46 bytes labelled 300, and length 20 sends all 20.
			if (objectDataLenght <= MAX_APDU_FILL_LENGTH) {
				copyLength = objectDataLenght;
			}

			// Header: data id, sub id, object type, object version, object length
			final int INDEX_OF_FIRST_BYTE=9;
			// The header is nine bytes: data id, two-byte sub id, two-byte type, version and
			// three-byte length, all big-endian. For example, sub id 6 is written as 0x00, 0x06.
			byte[] ldmReqApduData= new byte[INDEX_OF_FIRST_BYTE + copyLength];
			ldmReqApduData[0] = (byte) dataId;
			ldmReqApduData[1] = (byte) (subId >> 8);
			ldmReqApduData[2] = (byte) subId;
			ldmReqApduData[3] = (byte) (object_type >> 8);
			ldmReqApduData[4] = (byte) object_type;
			ldmReqApduData[5] = (byte) object_verison;
			ldmReqApduData[6] = (byte) (objectDataLenght >> 16);
			ldmReqApduData[7] = (byte) (objectDataLenght >> 8);
			ldmReqApduData[8] = (byte) objectDataLenght;

			if(udm!=null) {
				try {
					// If udm is shorter than copyLength, arraycopy throws before copying anything.
					// The error is logged and the payload bytes stay zero, as Java arrays start
					// zeroed.
					System.arraycopy(udm, 0, ldmReqApduData, INDEX_OF_FIRST_BYTE, copyLength);
				} catch (Exception ex) {
					Log.d(ERROR_TAG,Objects.requireNonNull(ex.getLocalizedMessage()));
				}
			}

			GeniBuilder ldmGeniBuilder = new GeniBuilder((byte) 39, (byte) -8, devHandle);
			// Class 10 SET APDU
			ldmGeniBuilder.addAPDU(10, 2, ldmReqApduData);
			GeniTelegram ldmGenitelegram = ldmGeniBuilder.close().asTelegram();

			geniTelegramList.add(ldmGenitelegram);

			// The sub id passed to the handler is the same one written into header bytes 1–2.
			LdmRequestSetStatusHandler statushandler = new Class10StatusHandler(setResponse, subId);
			gc.sendDirectTelegrams(geniTelegramList, statushandler,1000);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
}
