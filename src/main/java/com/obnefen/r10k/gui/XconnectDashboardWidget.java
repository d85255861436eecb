/*
 * Drives the pump dashboard screen. It inflates the layout and wires the operating mode, control
 * mode, setpoint, stop/start, product info and alarm areas, then redraws their texts, icons and
 * start/stop state from the measurements on each value notification. When the pump is running and
 * no venting or scheduling dialog applies, the stop frame starts a chain that reads one device
 * object and writes it back: getResponse, then initializeFromApdu, then createSetRequest, then
 * setResponse. While that chain runs, the static operatingModeRefreshStatus flag holds back
 * operating mode updates. A separate pump venting path reads the venting status and remaining
 * time, shows a banner and runs a one-second countdown on a Timer whose handle is also stored in
 * the GuiContext. Device replies arrive through LdmGeniTelegramResponse callbacks, and several of
 * them post their view work through gc.runOnUiThread.
 */
package com.obnefen.r10k.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.initialsetup.xconnect.PumpVentingHelper;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.gui.mode.OperatingModeGridWidget;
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
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XconnectDashboardWidget extends DashboardWidget {
	/**
	 * PumpVentingHelper.pumpVentingStatus() and byte 7 of the venting status replies are compared
	 * with this value, and equality is treated as venting being active everywhere in the class.
	 */
	private static final int pumpVentingStatusValue = 0x6f;
	private ViewGroup root;
	private TextView unitType;
	private View controlmodeClickArea;
	private View setpointClickArea;
	private View operatingmodeClickArea;
	private ViewGroup list;
	/**
	 * Created in showAsRootWidget; the click listeners, the setpoint button setup and every value
	 * notification read it, so it must exist before addTopPart and addControls run.
	 */
	private SetpointLogic sl;

	private LinearLayout automaticNight;
	private LinearLayout forcedLocalMode;
	private TextView controlledFrom;
	private TextView alarmLog;

	private TextView controlmode_button_top_text;
	private TextView controlmode_button_bottom_text;
	private ImageView controlmode_button_gfx;
	private View controlmode_grey_overlay;

	private TextView operatingModeButtonTopText;
	private TextView operatingModeButtonBottomText;
	private ImageView operatingModeButtonGfx;

	private TextView setpoint_button_top_text;
	private TextView setpoint_button_bottom_text;
	private TextView setpoint_button_center_text;

	private View stopFrame;
	private TextView stopText;
	private LinearLayout linearLayoutPumpVent;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * seconds is the countdown shown in the banner and loses one per timer tick; tempSec keeps the
	 * value seconds had after the last notification, so valueNotificationAsRootWidget can tell a
	 * real jump in the device value from the normal drift between ticks.
	 */
	private long seconds, tempSec;
	private TextView tvTimeOut, tvDialogDescription;
	/**
	 * Static, so every instance shares it: false while a stop write is pending, which freezes the
	 * operating mode button; setResponse, the other-type branch of getResponse and the venting
	 * paths set it back to true.
	 */
	private static boolean operatingModeRefreshStatus = true;
	private Context context;
	/**
	 * Set once a venting countdown has been shown; while it is false, each value notification
	 * calls pumpVentingStatusInitial again.
	 */
	private boolean pumpVentingStatus = false;
	private ScrollView scrollView;
	/**
	 * Handed back by the venting dialog callback together with tvDialogDescription; refresh
	 * dismisses it when the banner is hidden, and displayTimeText writes the minutes and seconds
	 * into the description view.
	 */
	private Dialog mDialog;

	public XconnectDashboardWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);

		UnitConversion.setupXConnectPrecision();

		// Created before any view is wired, because setupSetpointButton reads it at once and the
		// click listeners read it later.
		this.sl = SetpointLogic.create(gc.getCurrentDevice(),
				gc.getCurrentMeasurements(), gc);

		root = inflateViewGroup(R.layout.xconnect_dashboard_widget, rootLayout);
		context = root.getContext();
		// Kept for displayTime, which scrolls to the top whenever the venting banner appears.
		scrollView = (ScrollView) root.findViewById(R.id.scrollViewDashBoard);
		addTopPumpVenting(root);
		addTopPart(root);
		addReadOuts(root);
		addControls(root);
		addBottomInfoBar(root);
		// Hides the banner, then shows it one second later if the measurements already report
		// venting; it needs the views looked up above and scrollView.
		pumpVentingStatusInitial();

		// Store this layout for help overlay display later
		helpRootLayout = root;

		// Inflate list + footer
		list = (ViewGroup) root.findViewById(R.id.dashboard_list);
		inflateIntoDashboardList(list);

		GeniDevice gd = (GeniDevice) gc.getCurrentDevice();
		if (gd != null) {
			// Masking with 0xFF keeps only the low 8 bits of the unit family, so the stored value
			// is between 0 and 255.
			R10KPreferences.setClearUnitSettingMagna(gd.getUnit_familiy()
					& 0xFF);
		}

		checkDateTimeUpdate();
		// The countdown starts from the remaining time in the cached measurements; tempSec takes
		// the same value as the baseline for the drift check in valueNotificationAsRootWidget.
		seconds = pumpVentingRemainingTime();
		tempSec = seconds;
		TrackerUtils tracker = TrackerUtils.getTrackerInstance();
		tracker.trackPage("dashboardShown");
	}

	private void addTopPumpVenting(final ViewGroup root) {
		linearLayoutPumpVent = (LinearLayout) root.findViewById(R.id.layout_venting);
		tvTimeOut = (TextView) root.findViewById(R.id.tvTimeOut);
		// Opens the venting dialog with the current countdown; the callback stores the dialog and
		// its description view so later ticks can update the text and refresh can dismiss the
		// dialog.
		linearLayoutPumpVent.setOnClickListener(view -> new PumpVentingHelper(gc).pumpVentingDialog(context, seconds, (tvDialogDescription, mDialog) -> {
			this.tvDialogDescription = tvDialogDescription;
			this.mDialog = mDialog;
		}));

	}

	/**
	 * Each navigation target is looked up once here; if this product has no widget for it, the
	 * click listener is not set and the view stays inert.
	 */
	public void addTopPart(final ViewGroup root) {

		super.expressiveIconContainer.init(root);
		expressiveIconContainer.setCenterState(gc.getCurrentConnectionState());

		alarmLog = ((TextView) root.findViewById(R.id.dashboard_alarm_log));

		unitType = (TextView) root
				.findViewById(R.id.pumphomescreen_productinfo_unittype);

		ImageView productInfoSmallimage = ((ImageView) root
				.findViewById(R.id.pumphomescreen_productinfo_smallimage));
		final GuiWidget productInfoWidgetOrNullById = gc
				.findWidgetOrNullById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION);
		if (productInfoWidgetOrNullById != null) {
			productInfoSmallimage.setOnClickListener(v -> {
				TrackerUtils tracker = TrackerUtils.getTrackerInstance();
				tracker.trackAdobeScreenState("pumpNameClicked","productInformationWidgetNavigate");
				gc.enterGuiWidget(productInfoWidgetOrNullById);
			});

			productInfoSmallimage.setImageResource(PumpUtil.getPictureId(gc
					.getCurrentMeasurements(), gc.getSwitchDevicePreference()));
		}

		GuiWidget alarmsAndWarningsWidget = gc
				.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
		if (alarmsAndWarningsWidget != null) {
			root.findViewById(R.id.dashboard_soldarel_eye)
					.setOnClickListener(v -> {
						TrackerUtils tracker = TrackerUtils
								.getTrackerInstance();
						tracker.trackAdobeScreenState("alarmClicked","alarmWarningWidgetNavigate");
						gc.enterGuiWidget(alarmsAndWarningsWidget);
					});
		}

		stopFrame = root.findViewById(R.id.dashboard_stop_frame);
		stopText = (TextView) root.findViewById(R.id.dashboard_stop_text);
		// When stopped, a click opens the operating mode screen if it exists. When running, the
		// venting override dialog comes first if venting is active, then the schedule override
		// dialog if the scheduling flag is set; only when neither applies does the stop write
		// start.
		stopFrame.setOnClickListener(view -> {
			if (sl.isStopped()) {
				if (gc.findWidgetOrNullById(GuiContext.WIDGET_ID.OPERATINGMODE) != null) {
					TrackerUtils tracker = TrackerUtils.getTrackerInstance();
					tracker.trackAdobeScreenState("stopClicked","deactivateScheduling");
					gc.enterGuiWidget(gc
							.findWidgetById(GuiContext.WIDGET_ID.OPERATINGMODE));
				}
			} else if (!sl.isStopped()) {
				TrackerUtils tracker = TrackerUtils.getTrackerInstance();
				tracker.trackAdobeScreenState("startClicked","activateScheduling");
				PumpVentingHelper pumpVentingHelperActual = new PumpVentingHelper(gc);
				if(pumpVentingHelperActual.pumpVentingStatus() == pumpVentingStatusValue) {
					pumpVentingHelperActual.pumpVentingOverRideDialog(view.getContext());
				} else if ((LCLCDClass10Data.getUINT8Boolean(
						gc.getCurrentMeasurements(),
						LdmUris.GEP40_SCHEDULING_MAIN, 4, 0))) {
					overrideScheduleDialog();
				} else {

					// The flag is cleared before the read so value notifications leave the
					// operating mode button alone until the write back is acknowledged;
					// getResponse carries the chain on.
					gc.runOnUiThread(() -> {
						operatingModeRefreshStatus = false;
						gc.readGeniClass10(0x56, 0x06, getResponse);
					});

				}
			}
		});
	}

	/**
	 * The control mode and operating mode areas get listeners only when their widgets exist; the
	 * setpoint area always gets one and chooses its target at click time.
	 */
	private void addControls(ViewGroup root) {
		controlmodeClickArea = root
				.findViewById(R.id.dashboard_controlmode_include);
		setpointClickArea = root.findViewById(R.id.dashboard_setpoint_include);
		operatingmodeClickArea = root
				.findViewById(R.id.dashboard_operatingmode_include);

		setupControlModeButton(controlmodeClickArea);
		setupSetpointButton(setpointClickArea);
		setupOperatingModeButton(operatingmodeClickArea);

		if (gc.findWidgetOrNullById(GuiContext.WIDGET_ID.OPERATINGMODE) != null) {
			operatingmodeClickArea.setOnClickListener(v -> {
				TrackerUtils tracker = TrackerUtils.getTrackerInstance();
				tracker.trackEvent("operatingModeClicked");
				gc.enterGuiWidget(gc
						.findWidgetById(GuiContext.WIDGET_ID.OPERATINGMODE));
			});
		}

		if (gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) != null) {
			controlmodeClickArea.setOnClickListener(v -> {
				TrackerUtils tracker = TrackerUtils.getTrackerInstance();
				tracker.trackEvent("controlModeClicked");
				// The lookup above already showed the widget exists, so the cast result is used
				// directly; navigateDashboard(true) is set on it before it is entered.
				ControlModeGridWidget cm = ((ControlModeGridWidget) gc
						.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE));
				cm.navigateDashboard(true);
				gc.enterGuiWidget(cm);
			});
		}

		setpointClickArea.setOnClickListener(view -> {
			// In auto-adapt mode no setpoint screen is entered; a warning with a single OK button
			// is shown instead.
			if (sl.isAutoAdaptMode()) {
				final R10kDialog dialog = gc.createDialog();
				dialog.setText(view.getContext().getResources()
						.getString(R.string.popup_Autoadapt_setpoint_warning));
				dialog.setTitle(R.string.Warning);
				dialog.setYesButtonText(R.string.general_ok);
				dialog.setYesListener(() -> {
					TrackerUtils tracker = TrackerUtils.getTrackerInstance();
					tracker.trackAdobeEndState("yesClicked","setPointDialogClose");
					dialog.hide();
				});
				dialog.show();
			} else {

				TrackerUtils tracker = TrackerUtils.getTrackerInstance();
				tracker.trackAdobeScreenState("setPointClicked","setPointWidgetNavigate");
				// The QHCURVEXCONNECT screen is preferred when it exists and is visible in the
				// list, otherwise SETPOINT is tried; if that one is missing or hidden too, the
				// click does nothing.
				GuiWidget set = this.gc
						.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVEXCONNECT);
				if (set == null || !set.isVisibileInList()) {
					set = this.gc
							.findWidgetOrNullById(GuiContext.WIDGET_ID.SETPOINT);
				}

				if (set != null && set.isVisibileInList()) {
					this.gc.enterGuiWidget(set);
				}
			}
		});
	}

	private void addBottomInfoBar(ViewGroup root) {
		controlledFrom = (TextView) root
				.findViewById(R.id.dashboard_controlled_from_text);
		// Only this class can reach this private view, and it never sets it visible again, so the
		// line stays hidden.
		controlledFrom.setVisibility(View.GONE);

		automaticNight = (LinearLayout) root.findViewById(R.id.night);
		forcedLocalMode = (LinearLayout) root.findViewById(R.id.forced_mode_layout);

	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		HelpOverlayContents help = new HelpOverlayContents();
		help.put(operatingmodeClickArea, R.string.helptitle_dashboard_operatingmode, R.string.help_dashboard_operatingmode);
		help.put(setpointClickArea, R.string.helptitle_dashboard_setpoint, R.string.help_dashboard_setpoint);
		help.put(controlmodeClickArea, R.string.helptitle_dashboard_controlmode, R.string.help_dashboard_controlmode);
		help.put(controlledFrom, R.string.helptitle_dashboard_controlled_from, R.string.help_dashboard_controlled_from);

		help.put(root.findViewById(R.id.pumphomescreen_expressive_help_frame), R.string.helptitle_dashboard_expressive, R.string.help_dashboard_expressive);
		help.put(root.findViewById(R.id.pumphomescreen_productinfo_smallimage), R.string.helptitle_dashboard_pumptype, R.string.help_dashboard_pumptype);
		help.put(root.findViewById(R.id.dashboard_alarm_log), R.string.helptitle_dashboard_alarms, R.string.help_dashboard_alarms);

		help.put(root.findViewById(R.id.pumphomescreen_numberframe_left), R.string.helptitle_dashboard_readouts, R.string.help_dashboard_readouts);
		help.put(root.findViewById(R.id.pumphomescreen_numberframe_right), R.string.helptitle_dashboard_readouts, R.string.help_dashboard_readouts);

		help.put(root.findViewById(R.id.dashboard_stop_frame), R.string.helptitle_dashboard_stop, R.string.help_dashboard_stop);
		return help;
	}

	/**
	 * Without an operating mode widget all three parts are hidden. A user-defined mode hides the
	 * icon and shows "-" as the bottom text; otherwise the icon stays visible and
	 * valueNotificationAsRootWidget fills in the bottom text.
	 */
	private void setupOperatingModeButton(View button) {
		operatingModeButtonTopText = (TextView) button
				.findViewById(R.id.dashboard_button_include_top_text);
		operatingModeButtonBottomText = (TextView) button
				.findViewById(R.id.dashboard_button_include_bottom_text);
		operatingModeButtonGfx = (ImageView) button
				.findViewById(R.id.dashboard_button_include_center_gfx);
		GuiWidget widget = gc
				.findWidgetOrNullById(GuiContext.WIDGET_ID.OPERATINGMODE);
		if (widget != null) {
			if (LdmUtils.isUserDefinedOperatingMode(gc)) {
				operatingModeButtonGfx.setVisibility(View.INVISIBLE);
				setFormattedText(operatingModeButtonTopText, widget.getTopTitle(button.getContext()));
				operatingModeButtonBottomText.setText("-");
			} else {
				operatingModeButtonGfx.setVisibility(View.VISIBLE);
				setFormattedText(operatingModeButtonTopText, widget.getTopTitle(button.getContext()));
			}
		} else {
			// no OM widget for this product
			operatingModeButtonTopText.setVisibility(View.INVISIBLE);
			operatingModeButtonBottomText.setVisibility(View.INVISIBLE);
			operatingModeButtonGfx.setVisibility(View.INVISIBLE);
		}
	}

	private void setupSetpointButton(View button) {
		setpoint_button_top_text = (TextView) button
				.findViewById(R.id.dashboard_button_include_top_text);
		setpoint_button_bottom_text = (TextView) button
				.findViewById(R.id.dashboard_button_include_bottom_text);
		setpoint_button_center_text = (TextView) button
				.findViewById(R.id.dashboard_button_include_center_text);

		updateSetpointButtonTopText(sl, setpoint_button_top_text);
	}

	/**
	 * Picks the widget with the same QHCURVEXCONNECT-then-SETPOINT rule as the setpoint click.
	 * Flow-adapt mode replaces the title with the flow limit label. The views changed are the
	 * setpoint button fields, and topTextView only supplies the context.
	 */
	private void updateSetpointButtonTopText(SetpointLogic sl,
			TextView topTextView) {
		GuiWidget widget = this.gc
				.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVEXCONNECT);
		if (widget == null || !widget.isVisibileInList()) {
			widget = this.gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SETPOINT);
		}
		if (widget != null) {
			setpoint_button_center_text.setVisibility(View.VISIBLE);
			if (sl.isFlowAdaptMode()) {
				GuiWidget.updateText(setpoint_button_top_text,R.string.wn_FLOWLIMIT);
			}  else {
				GuiWidget.setFormattedText(setpoint_button_top_text, widget.getTopTitle(topTextView.getContext()));
			}
		} else {
			setpoint_button_top_text.setVisibility(View.INVISIBLE);
			setpoint_button_bottom_text.setVisibility(View.INVISIBLE);
			setpoint_button_center_text.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the fixed parts are set here; the icon and mode text change on each value notification,
	 * and hand mode toggles the grey overlay.
	 */
	private void setupControlModeButton(View button) {
		controlmode_button_top_text = (TextView) button
				.findViewById(R.id.dashboard_button_include_top_text);
		controlmode_button_bottom_text = (TextView) button
				.findViewById(R.id.dashboard_button_include_bottom_text);
		controlmode_button_gfx = (ImageView) button
				.findViewById(R.id.dashboard_button_include_center_gfx);

		controlmode_button_top_text.setText(R.string.wn_Control_Mode);
		controlmode_button_gfx.setVisibility(View.VISIBLE);

		controlmode_grey_overlay = button
				.findViewById(R.id.dashboard_button_include_grey_overlay);
	}

	/**
	 * The dialog is shown only if it is not already showing. No hides it; Yes sends the deActivate
	 * write and then hides it.
	 */
	private void overrideScheduleDialog() {
		final R10kDialog dialog = gc.createDialog();
		dialog.setTitle(R.string.general_title_override_scheduling);
		dialog.setText(R.string.scheduling_off_alertmessage);
		dialog.setYesButtonText(R.string.general_deactivate);
		dialog.setNoButtonText(R.string.general_cancel);

		if (!dialog.isShowing()) {
			TrackerUtils tracker = TrackerUtils.getTrackerInstance();
			tracker.trackAdobeScreenState("overrideScheduleDialogShown","overrideScheduleDialogShown");
			dialog.show();
		}
		dialog.setNoButtonText(R.string.general_cancel);
		dialog.setNoListener(() -> {
			TrackerUtils tracker = TrackerUtils.getTrackerInstance();
			tracker.trackAdobeScreenState("cancelClicked","overrideScheduleDialogClose");
			dialog.hide();
		});

		dialog.setYesButtonText(R.string.general_deactivate);
		dialog.setYesListener(() -> {
			TrackerUtils tracker = TrackerUtils.getTrackerInstance();
			tracker.trackAdobeScreenState("yesClicked","deactivateScheduling");
			deActivate();
			dialog.hide();
		});
	}

	/**
	 * Updates the two cached values in place through updateDataValueToParent and sends them in one
	 * request set. Index 0 gets the scheduling update and index 1 the operation mode update, so
	 * the list order decides which arguments each value receives.
	 */
	private void deActivate() {
		List<LdmUri> uriList = new ArrayList<>();
		uriList.add(LdmUris.GEP40_SCHEDULING_MAIN);
		uriList.add(LdmUris.XCONNECT_OPERATION_MODE);

		LdmRequestSet rs = new LdmRequestSet();
		for (int i = 0; i < uriList.size(); i++) {

			LdmValue value = this.gc.getCurrentMeasurements().getValue(
					uriList.get(i));
			GeniClass10ValueType type = (GeniClass10ValueType) value;

			if (value != null) {
				if (i == 0)
					type.updateDataValueToParent(0x04, 0, 0L, 1);
				else
					type.updateDataValueToParent(0x01, 0, 1L, 8);
			}

			rs.setObject(uriList.get(i), type);
		}

		// Sent without a piggy-back poll, and the status listener ignores delivery, so nothing
		// here reacts to the result.
		rs.setNoPiggyBackPoll(true);

		// Provide request set with status observer
		GuiContext.RequestSetStatusAdapter listener = new GuiContext.RequestSetStatusAdapter() {
			@Override
			public void delivered() {
				// Noop
			}
		};

		gc.sendRequestSet(rs, listener);
	}

	private void disableNightSetback() {
		automaticNight.setVisibility(View.GONE);
	}

	private void disableForcedMode() {
		forcedLocalMode.setVisibility(View.GONE);
	}
	/**
	 * For unit family 1, the rotation counts as clockwise only when it reads "CW". For any other
	 * family it counts as clockwise unless it reads "CCW", so a missing or different value gives
	 * true.
	 */
	private boolean isRunningCW(LdmValues measures) {
		if (measures.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue() == 1)
			return LdmUtils.hasValue(measures, LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CW");
		else
			return !LdmUtils.hasValue(measures, LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CCW");
	}

	@Override
	public void valueNotificationAsRootWidget(
			LdmValues value, RefreshKind kind) {

		// A manual refresh rebuilds the dashboard list before the fields are redrawn.
		if (RefreshKind.MANUAL.equals(kind)) {
			inflateIntoDashboardList(list);
		}
		// Resyncs the local countdown only when the device value differs by more than 3 seconds.
		// With tempSec 100, a reading of 95 gives a difference of 5 and seconds becomes 95. A
		// reading of 99 gives 1, and the local countdown keeps running.
		long currentTime = pumpVentingRemainingTime();
		long diff = currentTime - tempSec;
		if (diff < 0) {
			diff = tempSec - currentTime;
		}
		if (diff > 3) {
			seconds = currentTime;
		}
		tempSec = seconds;

		updateNumberFields(value);
		
		// Both info bar entries are hidden again on every notification.
		disableNightSetback();
		disableForcedMode();

		// A placeholder widget stands in when the product has none, so the control mode button
		// still gets an icon and text.
		ControlModeGridWidget cm = (ControlModeGridWidget) gc
				.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
		if (cm == null) {
			// NullPointer dodge to avoid deeper problems below
			cm = new ControlModeGridWidget(gc, "n/a",0);
		}

		if (cm != null) {
			int id = cm.getSelectedResourceId();
			controlmode_button_gfx.setImageResource(id);
			String controlModeString = cm
					.getModeDisplayString(controlmode_button_bottom_text.getContext());
			setFormattedText(controlmode_button_bottom_text, controlModeString);
		}

		// Skipped while a stop write is pending, so the button keeps its last state until the flag
		// returns to true.
		if (operatingModeRefreshStatus) {
			OperatingModeGridWidget opm = (OperatingModeGridWidget) gc
					.findWidgetOrNullById(GuiContext.WIDGET_ID.OPERATINGMODE);
			if (opm != null) {
				if (LdmUtils.isUserDefinedOperatingMode(gc)) {
					operatingModeButtonGfx.setVisibility(View.INVISIBLE);
					operatingModeButtonTopText.setVisibility(View.VISIBLE);
					operatingModeButtonBottomText.setText("-");
					operatingModeButtonBottomText.setVisibility(View.VISIBLE);
				} else {
					int id = opm.getSelectedResourceId();
					operatingModeButtonGfx.setImageResource(id);
					setFormattedText(operatingModeButtonBottomText, opm.getModeDisplayString(operatingModeButtonBottomText.getContext()));
					operatingModeButtonTopText.setVisibility(View.VISIBLE);
					operatingModeButtonBottomText.setVisibility(View.VISIBLE);
				}
			}
		}

		// The setpoint button is redrawn only when sl.update(value) returns true; otherwise it
		// keeps its previous texts.
		if (sl.update(value)) {

			// normal logic
			DisplayMeasurement dm = sl.getDisplayMeasurement_cur_val();

			// No number is shown in auto-adapt mode, or in flow-adapt mode while the flow limit
			// reads "Disabled"; the branches below then take over.
			if (sl.isAutoAdaptMode() || (sl.isFlowAdaptMode() && LdmUtils.hasValue(value, flowlimit_uri, "Disabled"))) {
				dm = null;
			}

			if (dm != null && (this.gc.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVEXCONNECT) != null || this.gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SETPOINT) != null)) {
				updateTextWidget(setpoint_button_center_text, dm,false);


				// An rpm setpoint is labelled with the mapped "%" unit string; any other unit is
				// mapped as it stands.
				if (dm.displayUnit() != null && dm.displayUnit().equalsIgnoreCase("rpm")) {
					setFormattedText(setpoint_button_bottom_text,mapUnitString(setpoint_button_bottom_text.getContext(), "%"));
				} else {
					setFormattedText(setpoint_button_bottom_text,mapUnitString(setpoint_button_bottom_text.getContext(), dm.displayUnit()));
				}
				updateSetpointButtonTopText(sl, setpoint_button_top_text);
			} else if (sl.isAutoAdaptMode()) {
				setpoint_button_center_text.setText(getAutoAdaptSpannableText(setpoint_button_center_text.getContext()));
				setFormattedText(setpoint_button_bottom_text, "");
				updateSetpointButtonTopText(sl, setpoint_button_top_text);
			} else {
				updateTextWidget(setpoint_button_center_text, DisplayMeasurement.INVALID_DISPLAYMEASUREMENT, false);
				setFormattedText(setpoint_button_bottom_text, "");
				updateSetpointButtonTopText(sl, setpoint_button_top_text);

			}
		}

		if (sl.isHandMode()) {
			controlmode_grey_overlay.setVisibility(View.VISIBLE);
			controlmodeClickArea.setClickable(false);
		} else {
			controlmode_grey_overlay.setVisibility(View.GONE);
			controlmodeClickArea.setClickable(true);
		}

		// The stop frame is always clickable here. Its label reads START while stopped and STOP
		// otherwise, uppercased.
		stopFrame.setClickable(true);
		stopText.setTextColor(ContextCompat.getColor(context, R.color.textWhite));

		if (sl.isStopped()) {
			stopText.setText(context.getString(R.string.ov_start).toUpperCase());
		} else {
			stopText.setText(context.getString(R.string.general_stop).toUpperCase());
		}
		updateNumberFields(value);

		Context ctx = alarmLog.getContext();
		LdmMeasure m_alarm = value.getMeasure(LdmUris.ALARM_CODE);

		setFormattedText(unitType,getCurrentDeviceName(unitType.getContext()));

		ExpressiveIconContainer.AlarmState as = calculateCurrentalarmState(value);

		LdmMeasure m_warning = value.getMeasure(LdmUris.WARNING_CODE);
		// A non-zero alarm code takes precedence over the warning code; when both are zero or
		// missing, the no-warning text is shown.
		if (m_alarm != null && m_alarm.getScaledValue() != 0) {
			setFormattedText(alarmLog, getAlarmCodeText(value,ctx, LdmUris.ALARM_CODE, true, true));
		} else if (m_warning != null && m_warning.getScaledValue() != 0) {
			setFormattedText(alarmLog, getAlarmCodeText(value,ctx,LdmUris.WARNING_CODE, false, true));
		} else {
			setFormattedText(alarmLog, ctx.getString(R.string.dashboard_nowarningoralarm));
		}
		// Motor speed, when present, decides alone: any non-zero speed counts as running. Without
		// it, the operation mode option name is used.
		boolean running = false;
		LdmMeasure m_motor_speed = value.getMeasure(LdmUris.MOTOR_SPEED);
		if (m_motor_speed == null) {

			LdmMeasure m_operation_mode = value
					.getMeasure(LdmUris.XCONNECT_OPERATION_MODE);
			if (m_operation_mode != null
					&& m_operation_mode.getLdmOptionValue() != null) {
				// In the ALARM state running stays false. In WARNING and OK it is true unless the
				// operation mode is named "Stop", and any other state counts as running.
				if (as != ExpressiveIconContainer.AlarmState.ALARM) {
					if (as == ExpressiveIconContainer.AlarmState.WARNING) {
						// yellow warnings
						running = !"Stop".equals(m_operation_mode
								.getLdmOptionValue().getName());
					} else if (as != ExpressiveIconContainer.AlarmState.OK) {
						running = true;
					} else {
						// alarm state ok
						running = !"Stop".equals(m_operation_mode
								.getLdmOptionValue().getName());
					}
				}
			}
		} else {
			running = m_motor_speed.getScaledValue() != 0;
		}
		// A pending firmware update rebuilds the list so its entry can appear.
		if(isFirmwareUpdateAvailable()) {
			inflateIntoDashboardList(list);
		}
		// Keeps re-checking venting on each notification until a countdown has been shown.
		if(!pumpVentingStatus) {
			pumpVentingStatusInitial();
		}
		// The expressive icon is updated last, from the alarm state, the running flag and the
		// rotation direction worked out above.
		super.expressiveIconContainer.updateStartStop(as, running, isRunningCW(value));
	}

	public SpannableString getAutoAdaptSpannableString(Context ctx) {
		return getAutoAdaptSpannableText(ctx);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup smartUriSpace) {
		super.addUrisForRootWidget(smartUriSpace);
		smartUriSpace.addChild(LdmUris.GEP40_SCHEDULING_MAIN);
		smartUriSpace.addChild(LdmUris.XCONNECT_PUMP_VENTING_REMAINING_TIMEOUT);
		smartUriSpace.addChild(LdmUris.XCONNECT_PUMP_VENTING_CONTROL);
		smartUriSpace.addChild(LdmUris.USER_STRING_1);
		smartUriSpace.addChild(LdmUris.XCONNECT_POWER_SPEED_PARENT);

		addUriList(smartUriSpace, uriList);


		List<LdmUri> readOnlyuriList = new ArrayList<>();
		readOnlyuriList.add(LdmUris.ALARM_CODE);
		readOnlyuriList.add(LdmUris.WARNING_CODE);
		readOnlyuriList.add(LdmUris.XCONNECT_CONTROLMODE);
		readOnlyuriList.add(LdmUris.XCONNECT_OPERATION_MODE);
		readOnlyuriList.add(LdmUris.XCONNECT_ESTIMATE_FLOW_RATE);
		readOnlyuriList.add(LdmUris.MOTOR_SPEED);
		readOnlyuriList.add(LdmUris.XCONNECT_POWER);
		readOnlyuriList.add(LdmUris.XCONNECT_HEAD);
		readOnlyuriList.add(LdmUris.XCONNECT_NIGHTREDUCESTATUS);
		readOnlyuriList.add(LdmUris.GEP40_CONSTANT_SPEED_SETPOINT);
		readOnlyuriList.add(LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT);
		readOnlyuriList.add(LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT);
		readOnlyuriList.add(LdmUris.GEP40_CONSTANT_SPEED_MAX);
		readOnlyuriList.add(LdmUris.GEP40_CONSTANT_SPEED_MiN);
		readOnlyuriList.add(LdmUris.GEP40_CONSTANT_PRESURE_MAX);
		readOnlyuriList.add(LdmUris.GEP40_CONSTANT_PRESURE_MiN);
		readOnlyuriList.add(LdmUris.GEP40_PROPOTIONAL_PRESURE_MAX);
		readOnlyuriList.add(LdmUris.GEP40_PROPOTIONAL_PRESURE_MiN);
		readOnlyuriList.add(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY);
		readOnlyuriList.add(LdmUris.GEP40_DATETIME);
		readOnlyuriList.add(LdmUris.GEP40_ACTUAL_DATETIME);
		readOnlyuriList.add(LdmUris.GEP40_DAYLIGHTSAVINGTIME);
		readOnlyuriList.add(LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_READ);
		readOnlyuriList.add(LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE);
		readOnlyuriList.add(LdmUris.XCONNECT_RESULTING_SET_POINT);
		addUriList(smartUriSpace,readOnlyuriList);

		readOnlyuriList.clear();

		// The setpoint logic uris are added explicitly so the dashboard polls them
		if (sl != null)
			sl.pollKnownUris(this.gc.getCurrentMeasurements(), smartUriSpace);
	}

	/**
	 * Adds the uris required for dashboard display.
	 */
	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup smartUriSpace) {
		// Adds only the operation mode and the two venting control source values to what the
		// superclass requires for display.
		super.addUrisRequiredForDisplay(smartUriSpace);

		List<LdmUri> list = new ArrayList<LdmUri>();
		list.add(LdmUris.XCONNECT_OPERATION_MODE);
		list.add(LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_READ);
		list.add(LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE);
		addUriList(smartUriSpace, list);

		list.clear();
	}
	@Override
	public void refresh(boolean isPumpVentingLayoutShouldShow)
	{
		if(linearLayoutPumpVent != null)
		{
			if(isPumpVentingLayoutShouldShow)
			{
				Handler mDelay = new Handler(Looper.getMainLooper());
				mDelay.postDelayed(() -> gc.readGeniClass10(0x56, 0x08, responseInitial), 1500);
			}
			else
			{
				linearLayoutPumpVent.setVisibility(View.GONE);
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
			}
		}
	}
	/**
	 * The banner is hidden first, so it stays hidden unless the cached status equals
	 * pumpVentingStatusValue. After one second a non-negative remaining time shows it and starts
	 * the countdown.
	 */
	private void pumpVentingStatusInitial() {
		linearLayoutPumpVent.setVisibility(View.GONE);
		int value = new PumpVentingHelper(gc).pumpVentingStatus();
		Log.e("test_value_refresh", String.valueOf(value));
		if(value == pumpVentingStatusValue) {
			Handler mDelay = new Handler(Looper.getMainLooper());
			mDelay.postDelayed(() -> {
				seconds = pumpVentingRemainingTime();
				Log.e("test_seconds_refresh", String.valueOf(seconds));
				if (seconds >= 0) {
					gc.runOnUiThread(() -> {
						operatingModeRefreshStatus = true;
						pumpVentingStatus = true;
						displayTime();
					});
				}
			}, 1000);
		}
	}

	/**
	 * Starts a timer only when the GuiContext holds none, so only one countdown runs across
	 * dashboard instances. The daemon timer fires its first tick at once and then every 1000 ms.
	 */
	private void displayTime() {
		Log.e("test_timer_response", String.valueOf(gc.getTimer() == null));
		linearLayoutPumpVent.setVisibility(View.VISIBLE);
		scrollView.scrollTo(0, 0);
		if (gc.getTimer() == null) {
			timerTask = new displayText();
			timer = new Timer(true); // Daemon
			gc.setTimer(timer);
			long delay = 0;
			timer.schedule(timerTask, delay, 1000);
		}
	}
	/**
	 * With seconds at 125, a tick makes it 124, and 124 / 60 + 1 gives 3, shown as "03 mins left".
	 * The dialog gets 2 and 4 through hourConvert, joined as minutes:seconds. At 1 the tick shows
	 * "01"; at 0 each tick shows "00" and reads the status again, and a negative value does
	 * nothing.
	 */
	private void displayTimeText() {
		if (seconds > 0) {
			seconds = seconds - 1;
			long dispPumpTime = (seconds / 60) + 1;
			String timer;
			if (dispPumpTime < 10) {
				timer = "0" + dispPumpTime;
			} else {
				timer = String.valueOf(dispPumpTime);
			}
			tvTimeOut.setText(context.getResources().getString(R.string.wn_pumpventing) + "  (" + timer + " mins left)");
			if (tvDialogDescription != null) {
				long secDialog = seconds % 60;
				long minDialog = seconds / 60;
				String hrDialog = PumpVentingHelper.hourConvert((int) secDialog);
				String minDialog2 = PumpVentingHelper.hourConvert((int) minDialog);
				tvDialogDescription.setText(minDialog2 + ":" + hrDialog);
			}
		} else if (seconds == 0) {
			tvTimeOut.setText(context.getResources().getString(R.string.wn_pumpventing) + "  (00 mins left)");
			gc.readGeniClass10(0x56, 0x08, responseZero);
		}


	}
	/**
	 * Answers the status read made while the countdown sits at zero. When byte 7 no longer equals
	 * the active value, the timer stops, the GuiContext is told, and the completion dialog
	 * appears. Otherwise nothing changes, and the next tick reads again.
	 */
	private final LdmGeniTelegramResponse responseZero = new LdmGeniTelegramResponse() {
		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int SubId) {

			for (int i = 0; i < reqApduList.size(); i++) {
				GeniAPDU replyApdu = replyApduList.get(i);

				if (replyApdu.getAcknowledgeCode() == 0) {
					int byte7 = replyApdu.getDataByte(7);
					if(byte7 != pumpVentingStatusValue)
					{
						stopCountDownTimer(true);
						gc.setPumpVentingTimeStatus(false);
						pumpVentingCompleteDialog(context);
					}

				}
			}
		}

	};
	/**
	 * The dialog cannot be cancelled by back or outside taps; only the dismiss icon or OK closes
	 * it. A null context shows nothing.
	 */
	private  void pumpVentingCompleteDialog(Context context) {
		if(context != null) {
			Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_image_with_one_button);
			ImageView imageView = (ImageView) dialog.findViewById(R.id.r10k_dialog_dismiss);
			TextView textViewTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
			TextView textViewDescription = (TextView) dialog.findViewById(R.id.r10k_dialog_des);
			Button dialogOkButton = (Button) dialog.findViewById(R.id.dialog_ok);
			textViewTitle.setText(context.getResources().getString(R.string.xconnect_pump_venting_complete_title));
			textViewDescription.setText(context.getResources().getString(R.string.xconnect_pump_venting_complete_description));
			dialogOkButton.setText(context.getResources().getString(R.string.general_ok));
			imageView.setOnClickListener(view -> dialog.dismiss());
			dialogOkButton.setOnClickListener(view -> dialog.dismiss());

			dialog.show();
		}
	}
	/**
	 * Uses the cached measurement, unlike responseTime, which takes the remaining time from a
	 * direct read reply.
	 */
	private int pumpVentingRemainingTime() {
		LdmValues measures = gc.getCurrentMeasurements();
		return LCLCDClass10Data.getUINT16(measures, LdmUris.XCONNECT_PUMP_VENTING_REMAINING_TIMEOUT, 2, 0);
	}
	@Override
	public void stopCountDownTimer(boolean value) {
		if (timer != null && timerTask != null) {
			timer.cancel();
			timerTask.cancel();
			timer = null;
			timerTask = null;
			gc.setTimer(null);
		}

	}
	@Override
	public void onGainingFocus() {
		super.onGainingFocus();

		Handler mDelay = new Handler(Looper.getMainLooper());
		mDelay.postDelayed(() -> {
			if (new PumpVentingHelper(gc).pumpVentingStatus() != pumpVentingStatusValue) {
				// Venting is not active: hide the banner and stop the timer
				linearLayoutPumpVent.setVisibility(View.GONE);
				stopCountDownTimer(true);
			}
		},1000);
	}

	/**
	 * Runs on the timer's background thread, so each tick is handed to the UI thread, where
	 * displayTimeText touches the views and seconds.
	 */
	private class displayText extends TimerTask {
		@Override
		public void run() {
			gc.runOnUiThread(() -> displayTimeText());
		}
	}

	/**
	 * First reply in the refresh chain. When byte 7 equals the active status, it reads the
	 * remaining time with responseTime; otherwise it clears the flag and hides the banner directly
	 * from the callback.
	 */
	private final LdmGeniTelegramResponse responseInitial = new LdmGeniTelegramResponse() {

		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int SubId) {

			for (int i = 0; i < reqApduList.size(); i++) {
				GeniAPDU replyApdu = replyApduList.get(i);

				if (replyApdu.getAcknowledgeCode() == 0) {
					int byte7 = replyApdu.getDataByte(7);
					Log.e("test_value_response", String.valueOf(byte7));
					if(byte7 == pumpVentingStatusValue) {
						gc.readGeniClass10(0x56, 0x65, responseTime);
					}
					else
					{
						pumpVentingStatus = false;
						linearLayoutPumpVent.setVisibility(View.GONE);
					}

				}
			}
		}


	};
	private final LdmGeniTelegramResponse responseTime = new LdmGeniTelegramResponse() {

		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int SubId) {

			for (int i = 0; i < reqApduList.size(); i++) {
				GeniAPDU replyApdu = replyApduList.get(i);

				if (replyApdu.getAcknowledgeCode() == 0) {
					// The remaining time is big-endian in bytes 9 and 10: 0x01 and 0x2C give 300.
					// Byte 9 is not masked, so a high byte of 0x80 or more gives a negative value
					// and takes the branch that hides the banner.
					seconds = (replyApdu.getDataByte(9) << 8) | (replyApdu.getDataByte(10) & 0xFF);
					Log.e("test_seconds_response", String.valueOf(seconds));
					if(seconds >= 0) {
						gc.runOnUiThread(() -> {
							pumpVentingStatus = true;
							operatingModeRefreshStatus = true;
							displayTime();
						});
					}
					else
					{
						pumpVentingStatus = false;
						linearLayoutPumpVent.setVisibility(View.GONE);
					}

				}
			}
		}

	};
	private final LdmGeniTelegramResponse getResponse = new LdmGeniTelegramResponse() {

		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int SubId) {

			// Only the first reply APDU is looked at. Bytes 1 and 2 form the object type, so 0x01
			// and 0x2F give 0x12F, the only type that is written back.
			if (reqApduList != null && reqApduList.size() > 0) {
				GeniAPDU replyApdu = replyApduList.get(0);
				if (replyApdu.getAcknowledgeCode() == 0) {
					int object_Type = (((replyApdu.getDataByte(1) & 0xFF) << 8) | (replyApdu.getDataByte(2) & 0xFF));
					if (object_Type == 0x12F) {
						initializeFromApdu(replyApdu);
					} else {
						// Any other type cannot be written back, so the read is not repeated and
						// operating mode refreshes resume.
						gc.runOnUiThread(() -> operatingModeRefreshStatus = true);
 					}
				}
			}
		}
	};
	/**
	 * The reply holds the type in bytes 1 and 2, the version in byte 3, a 24-bit length in bytes 4
	 * to 6, and the data from byte 7 on; length bytes 00 00 10 give 16. The same header is written
	 * back to 0x56/0x06 with the data copied, except the second byte.
	 */
	private void initializeFromApdu(GeniAPDU apdu) {
		int object_Type = (((apdu.getDataByte(1) & 0xFF) << 8) | (apdu.getDataByte(2) & 0xFF));
		int object_Version = apdu.getDataByte(3) & 0xFF;
		int object_Length = ((apdu.getDataByte(4) & 0xFF) << 16) | ((apdu.getDataByte(5) & 0xFF) << 8) | (apdu.getDataByte(6) & 0xFF);

		if (object_Version == 0 && (object_Length == 0 || object_Type == 0)) {
			// no object to write back
		} else {
			Class10DataObject dataObject = new Class10DataObject(0x56, 0x06);
			dataObject.setObjectLength(object_Length);
			dataObject.setObjectVersion(object_Version);
			dataObject.setObjectType(object_Type);

			byte[] objectDataBytes = dataObject.getObjectDataBytes();

			try {
				for (int i = 0; i < object_Length; i++) {
					if (i == 1) {
						// the second data byte is always written as 1
						objectDataBytes[i] = (byte) 0x01;
					} else {
						objectDataBytes[i] = apdu.getDataByte(7 + i);
					}
				}
			} catch (Exception ex) {
				// stop copying; send what has been copied so far
			}
			createSetRequest(0x56, 0x06,
					object_Type, object_Version, object_Length, objectDataBytes);
		}
	}
	/**
	 * Builds the APDU as a 9-byte header (class, 2-byte sub id, 2-byte type, version, 3-byte
	 * length) followed by at most 46 data bytes. An object length of 60 gives a 55-byte array
	 * whose header still states 60.
	 */
	private void createSetRequest(int classNumber, int subId, int objectType,
								  int objectVersion, int objectLength, byte[] objectBytes) {
		try {
			List<GeniTelegram> list = new ArrayList<>();
			byte commandCode = 0x27;
			byte deviceType = 0x20;
			byte protocol = (byte) 0xF8;

			// The device handle of the current device replaces the default device type when one is
			// connected.
			if (gc.hasCurrentDevice()) {
				deviceType = ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
			}

			int apduLength = objectLength > 46 ? 46 : objectLength;

			byte[] apduBytes = new byte[1 + 2 + 6 + apduLength];
			apduBytes[0] = (byte) classNumber;
			apduBytes[1] = (byte) (subId >> 8);
			apduBytes[2] = (byte) subId;
			apduBytes[3] = (byte) (objectType >> 8);
			apduBytes[4] = (byte) objectType;
			apduBytes[5] = (byte) objectVersion;
			apduBytes[6] = (byte) (objectLength >> 16);
			apduBytes[7] = (byte) (objectLength >> 8);
			apduBytes[8] = (byte) objectLength;

			if (objectBytes != null) {
				try {
					// System.arraycopy checks bounds before copying, so an objectBytes shorter
					// than apduLength leaves the payload as the zeros a new array starts with, and
					// the header is still sent.
					System.arraycopy(objectBytes, 0, apduBytes, 9, apduLength);
				} catch (Exception ex) {

				}
			}

			GeniBuilder builder = new GeniBuilder(commandCode, protocol,
					deviceType);

			builder.addAPDU(10, 2, apduBytes);
			list.add(builder.close().asTelegram());

			// The reply reaches setResponse through Class10StatusHandler, which passes the sub id
			// along.
			Class10StatusHandler handler = new Class10StatusHandler(setResponse,	subId);
			gc.sendDirectTelegrams(list, handler, 1000);

		} catch (Exception e) {
			// Any failure while building or sending is rethrown unchecked to the caller on the UI
			// thread.
			throw new RuntimeException(e);
		}
	}
	/**
	 * An acknowledge code of 0 in any reply resumes operating mode refreshes; a rejected write
	 * leaves them paused.
	 */
	private final LdmGeniTelegramResponse setResponse = new LdmGeniTelegramResponse() {
		@Override
		public void onGeniAPDUResponse(List<GeniAPDU> reqApduList,
									   List<GeniAPDU> replyApduList, int subId) {
			for (int i = 0; i < reqApduList.size(); i++) {
				GeniAPDU replyApdu = replyApduList.get(i);
				if (replyApdu.getAcknowledgeCode() == 0) {
					operatingModeRefreshStatus = true;
				}
			}
		}
	};

	/**
	 * Adapts the request status callbacks for one direct telegram. Only geniReply forwards
	 * anything, and the other callbacks just log; telegramTimedOut returns false.
	 */
	private class Class10StatusHandler implements LdmRequestSetStatusHandler {

		private final LdmGeniTelegramResponse response;
		private final int subId;
		String TAG = "Class10StatusHandler";

		public Class10StatusHandler(LdmGeniTelegramResponse response, int subId) {

			this.response = response;
			this.subId = subId;
		}

		@Override
		public void requestCompleted() {
			com.obnefen.r10k.Log.d(TAG, "requestCompleted");
		}

		@Override
		public void requestTimedOut() {
			com.obnefen.r10k.Log.d(TAG, "requestTimedOut");
		}

		@Override
		public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
			com.obnefen.r10k.Log.d(TAG, "telegramRejected");
		}

		@Override
		public boolean telegramTimedOut(GeniTelegram request) {
			com.obnefen.r10k.Log.d(TAG, "telegramTimedOut");
			return false;
		}

		@Override
		public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply,
									  LdmValues measures, boolean internallyIntrepred) {
			// Requests and replies are paired by index, because every response callback reads
			// replyApduList at the request positions; differing counts throw before any callback
			// runs.
			List<GeniAPDU> requestList = request.parseAsApduList();
			List<GeniAPDU> replyList = reply.parseAsApduList();

			if (requestList.size() != replyList.size()) {
				throw new IllegalStateException(
						"Request and reply does not have same number of APDUs. Mismatched reply?");
			}

			response.onGeniAPDUResponse(requestList, replyList, subId);

			// Always returns null after the callback has run.
			return null;
		}
	}

	/**
	 * Two-argument callback that hands over the venting dialog's description view and the dialog
	 * itself.
	 */
	public interface DialogTextViewDescription {
		void onCall(TextView tvDialogDescription, Dialog mDialog);
	}
}
