/*
 * Builds the pump home screen and keeps it in step with device measurements. showAsRootWidget
 * inflates the layout, fills the view fields through the add* and setup* helpers, creates the
 * SetpointLogic held in sl, and may push the phone clock to the device.
 * valueNotificationAsRootWidget depends on those fields and, on each notification, redraws the
 * mode buttons, setpoint button, stop label, alarm line, status banners and controlled-from text
 * from the incoming LdmValues. addUrisForRootWidget lists what to poll so that data is present.
 * Taps open other widgets found through gc or send command request sets to the device.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext.WIDGET_ID;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.gui.mode.OperatingModeGridWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * View fields stay null until showAsRootWidget runs; getShowAsRootHelpMap and the value
 * notification dereference them without checks.
 */
public class PumpDashboardWidget extends DashboardWidget {
		/**
		 * Built once in showAsRootWidget and refreshed by sl.update on each notification. The
		 * click listeners read its stop, hand, auto-adapt and flow-adapt states at tap time.
		 */
		private SetpointLogic sl;

		private final String TAG = PumpDashboardWidget.class.getSimpleName();

		private TextView alarmLog;
		private View controlModeGreyOverlay;
		private TextView unitType;
		private View stopFrame;
		private TextView stopText;
		private View controlModeClickArea, setPointClickArea, operatingModeClickArea;
		private TextView controlledFrom;
		private ImageView controlModeButtonGfx, operatingModeButtonGfx, imageStatusIcon;
		private TextView controlModeButtonBottomText, setPointButtonBottomText, operatingModeButtonBottomText, operatingModeButtonTopText, setPointButtonTopText,
		setPointButtonCenterText,textStatusIcon;
		private LinearLayout automaticNight,layoutStatusIcon, forcedLocalMode;
		private TextView automaticNightSetBack,forcedLocalModeText;
		/**
		 * True while the night setback banner is visible. Together with statusOfForcedMode it
		 * picks the alignment, colour and line break of the controlled-from text.
		 */
		private boolean statusOfNightDuty = false;
		/**
		 * Keeps the clock push in showAsRootWidget to once per widget instance, even if the widget
		 * is shown as root again.
		 */
		private boolean isFirstTime = true;
		private boolean statusOfForcedMode = false;
		/**
		 * Set as soon as the multipump version dialog is built, so later notifications do not
		 * build it again.
		 */
		private boolean isPopupShown = false;
		
		/**
		 * Inflated dashboard layout. setTime reads its context and the help map looks up views in
		 * it.
		 */
		private ViewGroup root;
		/**
		 * Filled by inflateIntoDashboardList. It is refilled on manual refresh and on any
		 * notification while a firmware update is reported.
		 */
		private ViewGroup list;
	 	
		public PumpDashboardWidget(GuiContext gc, String title,
				int mainMenuResourceId) {
			super(gc, title, mainMenuResourceId);
			
		}
		
		@Override
		public void showAsRootWidget(ViewGroup viewGroup) {
			super.showAsRootWidget(viewGroup);
			
			// Built from the device and measurements current now; later changes reach it only
			// through sl.update.
			sl = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
			root = inflateViewGroup(R.layout.pump_dashboard_widget, viewGroup);
			// These helpers fill the view fields. setStatusIcon below uses layoutStatusIcon,
			// controlledFrom and imageStatusIcon from addBottomInfoBar, so it must run after this
			// sequence.
			addTopPart(root);
			addReadOuts(root);
			addControls(root);
			addBottomInfoBar(root);
			helpRootLayout = root;
			list = root.findViewById(R.id.dashboard_list);
			inflateIntoDashboardList(list);
			TrackerUtils.getTrackerInstance().trackPage( "dashboardShown");
			if (LdmUtils.isSaver(gc.getCurrentMeasurements())) {
				setStatusIcon();
				R10KPreferences.setClearUnitSettingSaver();
				if (isFirstTime) {
					isFirstTime = false;
					LdmMeasure measure = gc.getCurrentMeasurements()
							.getMeasure(
									LdmUris.SAVER_DISPLAY_STARTUP_WIZARD_E_D);
					if (measure != null) {
						// The cast truncates, so a scaled value of 1.7 also counts as 1. Only 1
						// together with an advanced board triggers setRTC.
						int isFreshDevice = (int) measure.getScaledValue();
						if (isFreshDevice == 1
								&& LdmUtils.isAdvancedBoardPresent(gc)) {
							setRTC();
						}
					}
				}
			}
			if (isMagna()) {
				if (LdmUtils.isMagna3Multipump(gc)) {
					setStatusIcon();
				}
				GeniDevice device = (GeniDevice) gc.getCurrentDevice();
				if (device != null) {
					// Masking keeps the low eight bits, so a raw -2 is stored as family 254.
					int unitFamily = device.getUnit_familiy() & 0xFF;
					R10KPreferences.setClearUnitSettingMagna(unitFamily);
				}
			}
			// Only isMagna() devices trigger the defective-product check.
			if(isMagna())
			{
				gc.checkDefectiveProduct();
			}
			// Outside demo mode, the live connection is reported with the current device name. The
			// unitType null check covers a layout without that view.
			if (!gc.isInDemoMode()) {

				if (null != unitType) {
					AdobeTracker.getInstance().trackAdobeConnectionLiveMode(
							getCurrentDeviceName(unitType.getContext()));
				}

			}
		}
		 
		/**
		 * Acts only on multipump units. A master flag of 1 shows the master icon; otherwise a
		 * slave flag of 1 shows the slave icon. Either case also hides the controlled-from text. A
		 * missing flag reads as 0, and with neither flag at 1 the views are left unchanged.
		 */
		private void setStatusIcon()
		{
			if (LdmUtils.isMultiPump(gc.getCurrentMeasurements())) {

				LdmMeasure ismaster = gc.getCurrentMeasurements().getMeasure(
						LdmUris.IS_REDWOLF_MULTIPUMP);
				LdmMeasure isslave = gc.getCurrentMeasurements().getMeasure(
						LdmUris.IS_REDWOLF_MULTI_SLAVE_PUMP);

				int checkmaster = 0, checkslave = 0;
				if (ismaster != null)
					checkmaster = (int) ismaster.getScaledValue();
				if (isslave != null)
					checkslave = (int) isslave.getScaledValue();

				

				if (checkmaster == 1) {
					layoutStatusIcon.setVisibility(View.VISIBLE);
					controlledFrom.setVisibility(View.GONE);
					imageStatusIcon
							.setImageResource(R.drawable.ic_status_master);
				} else if (checkslave == 1) {
					layoutStatusIcon.setVisibility(View.VISIBLE);
					controlledFrom.setVisibility(View.GONE);
					imageStatusIcon
							.setImageResource(R.drawable.ic_status_slave);
				}

			}
		}
		private void setRTC() {
			// Local time in seconds since 1970, including the time zone offset.
			long currentTimeInMilliseconds = new Date().getTime();
			Calendar c = Calendar.getInstance();
			TimeZone theTimeZone = c.getTimeZone();
			// getOffset takes daylight saving at that instant into account. Example: a zone one
			// hour ahead gives 3,600,000 ms. With an epoch time of 1,000,000,500 ms, the sum
			// 1,003,600,500 ms floors to 1,003,600 s.
			int msToAdd = theTimeZone.getOffset(currentTimeInMilliseconds);
			double currentTimeInSeconds = Math.floor((currentTimeInMilliseconds + msToAdd) / 1000.0);
			


			setTime(currentTimeInSeconds);

		}
		private void setTime(double secondsToSet) {
			// Clock, date format and hour format go to the device in one request set.
			LdmRequestSet set = new LdmRequestSet();

			set.setScaled(LdmUris.ROLINK_DATE_TIME, secondsToSet);
			set.setRawBits(LdmUris.SAVER_DISPLAY_SETUP_DATE_FORMAT,
					Long.valueOf(1));
			// The hour format follows the phone setting: 1 for 24-hour and 0 for 12-hour. The date
			// format is always sent as raw bits 1.
			if(DateFormat.is24HourFormat(root.getContext()))
			{
				set.setRawBits(LdmUris.SAVER_DISPLAY_SETUP_HOUR_FORMAT, Long.valueOf(1));
			}
			else
			{
				set.setRawBits(LdmUris.SAVER_DISPLAY_SETUP_HOUR_FORMAT, Long.valueOf(0));
			}
			// Every callback is empty, so delivery, rejection, cancellation and replies do not
			// change the screen. handleTimeOut answers false.
			RequestSetStatus status = new RequestSetStatus() {

				@Override
				public void cancelled() {
				}

				@Override
				public void delivered() {
				}

				@Override
				public void geniReply(GeniTelegram request,
						GeniTelegram reply, LdmValues measures,
						boolean everythingOk) {
				}

				@Override
				public boolean handleTimeOut() {
					return false;
				}

				@Override
				public void rejected() {
				}
			};

			gc.sendRequestSet(set, status);

		}

		
		/**
		 * True only for masked unit family 2 with masked unit type 7. With no current device it
		 * returns false.
		 */
		private boolean isSaver() {
			GeniDevice device = (GeniDevice) gc.getCurrentDevice();
			if (device != null) {
				int unitFamily = device.getUnit_familiy() & 0xFF;
				int unitType = device.getUnit_type() & 0xFF;
				if (unitFamily == 2 && unitType == 7)
					return true;
				else
					return false;
			} else {
				return false;
			}
		}

		
		
		/**
		 * Click handlers for the product image and the alarm icon are attached only when their
		 * target widget is registered. The product picture is set only in that case too.
		 */
		private void addTopPart(ViewGroup viewGroup) {
			expressiveIconContainer.init(viewGroup);
			expressiveIconContainer.setCenterState(gc.getCurrentConnectionState());

			alarmLog = (TextView) viewGroup.findViewById(R.id.dashboard_alarm_log);
			unitType = (TextView) viewGroup.findViewById(R.id.pumphomescreen_productinfo_unittype);

			ImageView smallimage = (ImageView) viewGroup.findViewById(R.id.pumphomescreen_productinfo_smallimage);
			GuiWidget productInfoWidget = gc.findWidgetOrNullById(WIDGET_ID.PRODUCT_INFORMATION);
			if (productInfoWidget != null) {
				smallimage.setOnClickListener(v -> {
					TrackerUtils.getTrackerInstance().trackEvent(
							"productInfoclicked");
					gc.enterGuiWidget(productInfoWidget);
				});

				// The picture depends on both the measurements and the switch-device preference.
				int resourceId = PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference());
				smallimage.setImageResource(resourceId);
			}
			
			GuiWidget alarmsWidget = gc.findWidgetOrNullById(WIDGET_ID.ALARMS_AND_WARNINGS);
			if (alarmsWidget != null) {
				View eye_bolt = viewGroup.findViewById(R.id.dashboard_soldarel_eye);

				eye_bolt.setOnClickListener(v -> {
					TrackerUtils.getTrackerInstance().trackEvent("alarmsAndWarningsClicked");
					gc.enterGuiWidget(alarmsWidget);
				});
			}

			stopFrame = viewGroup.findViewById(R.id.dashboard_stop_frame);
			stopText = (TextView) viewGroup.findViewById(R.id.dashboard_stop_text);

			// When sl reports stopped, a tap opens the operating mode widget, if one is
			// registered, rather than sending a command. Otherwise it sends CMD_STOP with no
			// status callback.
			stopFrame.setOnClickListener(v -> {
				gc.track(trackStop(v.getContext()));
				if (sl.isStopped()) {
					GuiWidget guiWidget1 = gc.findWidgetOrNullById(WIDGET_ID.OPERATINGMODE);
					if (guiWidget1 != null) {
						TrackerUtils.getTrackerInstance().trackEvent("stopClicked");
						gc.enterGuiWidget(gc.findWidgetById(WIDGET_ID.OPERATINGMODE));

					}
				} else if (!sl.isStopped()) {
					TrackerUtils.getTrackerInstance().trackEvent("startClicked");
					LdmRequestSet set = new LdmRequestSet();
					set.sendCommand(LdmUris.CMD_STOP);
					gc.sendRequestSet(set, null);
				}
			});
		}


		/**
		 * The setup* calls fill the button text and graphic fields before listeners are attached.
		 * All three click areas come from the same include layout, so each setup looks up the same
		 * ids inside its own area.
		 */
		private void addControls(ViewGroup viewGroup) {
			controlModeClickArea = viewGroup.findViewById(R.id.dashboard_controlmode_include);
			setPointClickArea = viewGroup.findViewById(R.id.dashboard_setpoint_include);
			operatingModeClickArea = viewGroup.findViewById(R.id.dashboard_operatingmode_include);

			setupControlModeButton(controlModeClickArea);
			setupSetPointButton(setPointClickArea);
			setupOperatingModeButton(operatingModeClickArea);

			if (gc.findWidgetOrNullById(WIDGET_ID.OPERATINGMODE) != null) {
				operatingModeClickArea.setOnClickListener(v -> {
					TrackerUtils.getTrackerInstance().trackEvent("operatingModeClicked");
					gc.enterGuiWidget(gc.findWidgetById(WIDGET_ID.OPERATINGMODE));

				});
			}
			if (gc.findWidgetOrNullById(WIDGET_ID.CONTROLMODE) != null) {
				// Taps are ignored in hand mode. The notification also greys out the area and
				// makes it non-clickable in that mode.
				controlModeClickArea.setOnClickListener(v -> {
					if (!sl.isHandMode()) {
						TrackerUtils.getTrackerInstance().trackEvent("controlModeClicked");
						ControlModeGridWidget controlModeWidget = (ControlModeGridWidget) gc.findWidgetOrNullById(WIDGET_ID.CONTROLMODE);
						controlModeWidget.navigateDashboard(true);
						gc.enterGuiWidget(controlModeWidget);
					}
				});
			}
			// In auto-adapt mode the tap only shows a warning dialog. Otherwise the QH curve
			// widget is preferred when it is visible in the list, the setpoint widget is the
			// fallback, and the chosen widget is entered only if it is itself visible in the list.
			setPointClickArea.setOnClickListener(v -> {

				if (sl.isAutoAdaptMode()) {
					final R10kDialog dialog = gc.createDialog();
					dialog.setText(v.getContext().getResources().getString(R.string.popup_Autoadapt_setpoint_warning));
					dialog.setTitle(R.string.Warning);
					dialog.setYesButtonText(R.string.general_ok);
					dialog.setYesListener(dialog::hide);
					dialog.show();
				} else {
					TrackerUtils.getTrackerInstance().trackEvent("setPointClicked");
					GuiWidget guiWidget = gc.findWidgetOrNullById(WIDGET_ID.QHCURVE);
					if (guiWidget == null || !guiWidget.isVisibileInList()) {
						guiWidget = gc.findWidgetOrNullById(WIDGET_ID.SETPOINT);
					}

					if (guiWidget != null && guiWidget.isVisibileInList()) {
						gc.enterGuiWidget(guiWidget);
					}
				}
			});
		}

		/**
		 * Looks up the bottom bar views that setStatusIcon and the value notification write to.
		 */
		private void addBottomInfoBar(ViewGroup viewGroup) {
			controlledFrom = (TextView) viewGroup.findViewById(R.id.dashboard_controlled_from_text);
			textStatusIcon = (TextView) viewGroup.findViewById(R.id.txt_status_icon);
			automaticNightSetBack = (TextView) viewGroup.findViewById(R.id.automatic_night);
			automaticNight = (LinearLayout) viewGroup.findViewById(R.id.night);
			layoutStatusIcon = (LinearLayout) viewGroup.findViewById(R.id.lay_status_icon);
			imageStatusIcon = (ImageView) viewGroup.findViewById(R.id.img_status_icon);
			
			forcedLocalModeText = (TextView) viewGroup.findViewById(R.id.forced_mode_text);
			forcedLocalMode = (LinearLayout) viewGroup.findViewById(R.id.forced_mode_layout);
		}

		/**
		 * Pairs each dashboard view with a help title and text. Both readout frames share the same
		 * strings. It needs root and the click areas from showAsRootWidget.
		 */
		@Override
		public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {

			HelpOverlayContents map = new HelpOverlayContents();
			map.put(operatingModeClickArea,
					R.string.helptitle_dashboard_operatingmode,
					R.string.help_dashboard_operatingmode);
			map.put(setPointClickArea, R.string.helptitle_dashboard_setpoint,
					R.string.help_dashboard_setpoint);
			map.put(controlModeClickArea,
					R.string.helptitle_dashboard_controlmode,
					R.string.help_dashboard_controlmode);
			map.put(controlledFrom,
					R.string.helptitle_dashboard_controlled_from,
					R.string.help_dashboard_controlled_from);
			map.put(root.findViewById(R.id.pumphomescreen_expressive_help_frame),
					R.string.helptitle_dashboard_expressive,
					R.string.help_dashboard_expressive);
			map.put(root.findViewById(R.id.pumphomescreen_productinfo_smallimage),
					R.string.helptitle_dashboard_pumptype,
					R.string.help_dashboard_pumptype);
			map.put(root.findViewById(R.id.dashboard_alarm_log),
					R.string.helptitle_dashboard_alarms,
					R.string.help_dashboard_alarms);
			map.put(root.findViewById(R.id.pumphomescreen_numberframe_left),
					R.string.helptitle_dashboard_readouts,
					R.string.help_dashboard_readouts);
			map.put(root.findViewById(R.id.pumphomescreen_numberframe_right),
					R.string.helptitle_dashboard_readouts,
					R.string.help_dashboard_readouts);
			map.put(root.findViewById(R.id.dashboard_stop_frame),
					R.string.helptitle_dashboard_stop,
					R.string.help_dashboard_stop);
			return map;
		}

		/**
		 * A user-defined operating mode hides the icon and shows "-" below the title. INVISIBLE
		 * keeps layout space, so the button keeps its size when its widget is absent.
		 */
		private void setupOperatingModeButton(View v) {
			operatingModeButtonTopText = (TextView) v.findViewById(R.id.dashboard_button_include_top_text);
			operatingModeButtonBottomText = (TextView) v.findViewById(R.id.dashboard_button_include_bottom_text);
			operatingModeButtonGfx = (ImageView) v.findViewById(R.id.dashboard_button_include_center_gfx);
			GuiWidget guiWidget = gc.findWidgetOrNullById(WIDGET_ID.OPERATINGMODE);
			if (guiWidget != null) {
				if(LdmUtils.isUserDefinedOperatingMode(gc))
				{
					operatingModeButtonGfx.setVisibility(View.INVISIBLE);
					setFormattedText(operatingModeButtonTopText, guiWidget.getTopTitle(v.getContext()));	
					operatingModeButtonBottomText.setText("-");

				}
				else
				{
					operatingModeButtonGfx.setVisibility(View.VISIBLE);
					setFormattedText(operatingModeButtonTopText, guiWidget.getTopTitle(v.getContext()));
					
				}
			} else {

				operatingModeButtonTopText.setVisibility(View.INVISIBLE);
				operatingModeButtonBottomText.setVisibility(View.INVISIBLE);
				operatingModeButtonGfx.setVisibility(View.INVISIBLE);
			}
		}

		private void setupSetPointButton(View v) {
			setPointButtonTopText = (TextView) v.findViewById(R.id.dashboard_button_include_top_text);
			setPointButtonBottomText = (TextView) v.findViewById(R.id.dashboard_button_include_bottom_text);
			setPointButtonCenterText = (TextView) v.findViewById(R.id.dashboard_button_include_center_text);
			updateSetPointButtonTopText(sl, setPointButtonTopText);
		}
		
		/**
		 * Uses the same QH curve or setpoint choice as the tap handler, but only checks that a
		 * widget exists. In flow-adapt mode the title is the flow limit string instead of the
		 * widget's title. The centre and bottom texts come from the fields, not from the
		 * parameters.
		 */
		private void updateSetPointButtonTopText(SetpointLogic sl, TextView setPointButtonTopText) {
			GuiWidget guiWidget = gc.findWidgetOrNullById(WIDGET_ID.QHCURVE);
			if (guiWidget == null || !guiWidget.isVisibileInList()) {
				guiWidget = gc.findWidgetOrNullById(WIDGET_ID.SETPOINT);
			}
			if (guiWidget != null) {
				setPointButtonCenterText.setVisibility(View.VISIBLE);
				if (sl.isFlowAdaptMode()) {
					GuiWidget.updateText(setPointButtonTopText, R.string.wn_FLOWLIMIT);
				} else {
					GuiWidget.setFormattedText(setPointButtonTopText, guiWidget.getTopTitle(setPointButtonTopText.getContext()));
				}
			} else {
				setPointButtonTopText.setVisibility(View.INVISIBLE);
				setPointButtonBottomText.setVisibility(View.INVISIBLE);
				setPointButtonCenterText.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * The title is fixed. The grey overlay found here is shown later, in hand mode, by the
		 * value notification.
		 */
		private void setupControlModeButton(View v) {
			TextView tv_topText = (TextView) v.findViewById(R.id.dashboard_button_include_top_text);
			controlModeButtonBottomText = (TextView) v.findViewById(R.id.dashboard_button_include_bottom_text);
			controlModeButtonGfx = (ImageView) v.findViewById(R.id.dashboard_button_include_center_gfx);
			tv_topText.setText(R.string.wn_Control_Mode);
			controlModeButtonGfx.setVisibility(View.VISIBLE);
			controlModeGreyOverlay = v.findViewById(R.id.dashboard_button_include_grey_overlay);
		}

		@Override
		public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {

			// Only a manual refresh rebuilds the dashboard list here. The other rebuild is the
			// firmware update check at the end.
			if (RefreshKind.MANUAL.equals(rk))
				inflateIntoDashboardList(list);

			// Control mode button
			{
				// Without a registered control mode widget, a temporary ControlModeGridWidget
				// supplies the icon and label, so this button gets a value in both cases.
				ControlModeGridWidget controlModeGridWidget = (ControlModeGridWidget) gc.findWidgetOrNullById(WIDGET_ID.CONTROLMODE);
				if (null == controlModeGridWidget)
					controlModeGridWidget = new ControlModeGridWidget(gc, "n/a", 0);

				int resourceId = controlModeGridWidget.getSelectedResourceId();
				controlModeButtonGfx.setImageResource(resourceId);
				setFormattedText(controlModeButtonBottomText, controlModeGridWidget.getModeDisplayString(controlModeButtonBottomText.getContext()));
			}
			// operating mode button
			{
				OperatingModeGridWidget operatingModeGridWidget = (OperatingModeGridWidget) gc.findWidgetOrNullById(WIDGET_ID.OPERATINGMODE);

				if (null != operatingModeGridWidget) {
					// Matches setupOperatingModeButton: a user-defined mode shows "-" with no
					// icon. The visibilities are set again because the setup may have hidden them.
					if(LdmUtils.isUserDefinedOperatingMode(gc))
					{
						operatingModeButtonGfx.setVisibility(View.INVISIBLE);
						operatingModeButtonTopText.setVisibility(View.VISIBLE);

						operatingModeButtonBottomText.setText("-");
						operatingModeButtonBottomText.setVisibility(View.VISIBLE);

					}
					else
					{

						int resourceId = operatingModeGridWidget.getSelectedResourceId();
						operatingModeButtonGfx.setImageResource(resourceId);
						setFormattedText(operatingModeButtonBottomText, operatingModeGridWidget.getModeDisplayString(operatingModeButtonBottomText.getContext()));
						operatingModeButtonTopText.setVisibility(View.VISIBLE);
						operatingModeButtonBottomText.setVisibility(View.VISIBLE);
					
					}

					
				}
			}

			// The setpoint button is redrawn only when sl.update returns true. Otherwise it keeps
			// its last content.
			if (sl.update(measurements)) {
				DisplayMeasurement dmsur = sl.getDisplayMeasurement_cur_val();

				
				// In flow-adapt mode with the flow limit reading "Disabled", the value is dropped.
				// This leads to the branch that shows auto-adapt text or an invalid value and
				// clears the unit.
				if (sl.isFlowAdaptMode()
						&& LdmUtils.hasValue(measurements,
								flowlimit_uri, "Disabled")) {
					dmsur = null;
				}
				if (dmsur != null
						&& (gc.findWidgetOrNullById(WIDGET_ID.QHCURVE) != null 
						|| gc.findWidgetOrNullById(WIDGET_ID.SETPOINT) != null)) {
					updateTextWidget(setPointButtonCenterText, dmsur, false);
					// setPointButtonBottomText
					String unit_type = (gc.getCapsContext().getUnits()).toString();
					if (sl.isConstantFlowMode() && unit_type.equals("UC_US_Units")) {
				
						setFormattedText(
								setPointButtonBottomText,
								mapUnitString(setPointButtonBottomText.getContext(),
										"gpm"));
					} else {
						// 255 stands in when unit family or type is missing. For example, a
						// missing family leaves 255, which is not 2, so the display measurement's
						// own unit is used.
						int unitFamily =255,unitType=255;
						LdmMeasure unitFam = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
						if(unitFam!=null)
							unitFamily = (int)unitFam.getScaledValue();
						LdmMeasure unitTpe = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
						if(unitTpe!=null)
							unitType = (int)unitTpe.getScaledValue(); 
						LdmMeasure mode = measurements.getMeasure(LdmUris.CONTROLMODE);
						// Family 2, types 4 and 6 take the unit from the sensor 1 unit code and
						// the control mode name instead of from the display measurement. In
						// ProportionalPressure with a code other than 2 or 5, and in any mode not
						// listed, the bottom text keeps its previous value. A missing sensor 1
						// unit counts as code 255, which no case lists.
						if(unitFamily==2 && (unitType==4 || unitType==6)) 
						{	
							LdmMeasure mSensor1Unit = gc.getCurrentMeasurements().getMeasure(LdmUris.Sensor1Unit);
							int mUnit = mSensor1Unit != null ? (int) mSensor1Unit.getScaledValue() : 255;
							
							switch (mode.getStringValue()) {
							case "ProportionalPressure":
								if(mUnit== 2 || mUnit==5){
									setFormattedText(setPointButtonBottomText,
											mapUnitString(setPointButtonBottomText.getContext(),
													R10KApplication.getInstance().getResources().getString(R.string.unit_metre)));
								}
						        break;
							case "ConstantPressure":
							       constantPressure(mUnit);
							       break;
							case "ConstantCurve":
								setFormattedText(setPointButtonBottomText,
										mapUnitString(setPointButtonBottomText.getContext(),
												R10KApplication.getInstance().getResources().getString(R.string.unit_percentage)));
								   break;
							}
						}
						else
						{	
						setFormattedText(setPointButtonBottomText,
								mapUnitString(setPointButtonBottomText.getContext(),
										dmsur.displayUnit()));
						}	
					}
					// The title is refreshed after the value and unit, because flow-adapt mode
					// changes it.
					updateSetPointButtonTopText(sl, setPointButtonTopText);
				} else {
					// Without a usable value, the centre shows auto-adapt text or an invalid
					// measurement, and the unit line is emptied.
					if (sl.isAutoAdaptMode()) {
						setPointButtonCenterText.setText(GuiWidget.getAutoAdaptSpannableText(setPointButtonCenterText.getContext()));
					} else {
						updateTextWidget(setPointButtonCenterText, DisplayMeasurement.INVALID_DISPLAYMEASUREMENT, false);
					}
					
					setFormattedText(setPointButtonBottomText, "");
					updateSetPointButtonTopText(sl, setPointButtonTopText);
				}
			}

			// Pairs with the hand mode check in the control mode click listener.
			if (sl.isHandMode()) {
				controlModeGreyOverlay.setVisibility(View.VISIBLE);
				controlModeClickArea.setClickable(false);
			} else {
				controlModeGreyOverlay.setVisibility(View.GONE);
				controlModeClickArea.setClickable(true);
			}
			// The stop frame is made clickable on every notification. When stopped the label
			// offers start, and otherwise stop, upper-cased with the default locale.
			stopFrame.setClickable(true);
			stopText.setTextColor(ContextCompat.getColor(stopText.getContext(), R.color.textWhite));

			if (sl.isStopped()) // STOPPED
				stopText.setText(stopText.getContext().getString(R.string.ov_start).toUpperCase());
			else // ACTIVE
				stopText.setText(stopText.getContext().getString(R.string.general_stop).toUpperCase());

			updateNumberFields(measurements);

			final Context context = alarmLog.getContext();
			boolean isMasterSlavePump = false;

			// A missing flag reads as 0. Only the values 1, 2 and 5 mark a multipump unit here.
			LdmMeasure ldmMesurement = measurements.getMeasure(LdmUris.IS_REDWOLF_MULTIPUMP);
			int master_slaveStatus = 0;
			if (ldmMesurement != null)
				master_slaveStatus = (int) ldmMesurement.getScaledValue();

					if (master_slaveStatus == 1 || master_slaveStatus == 5
							|| master_slaveStatus == 2)
						isMasterSlavePump = true;

			// The system-wide alarm and running state is shown only when the preference is
			// PREFER_SYSTEM and the unit is a multipump. Otherwise the single pump's own codes are
			// used.
			if (gc.getSwitchDevicePreference() == SwitchDevicePreference.PREFER_SYSTEM
					&& isMasterSlavePump) {
 				ExpressiveIconContainer.AlarmState alarmState = null;
				boolean isDeviceRunning = false;
				if ((master_slaveStatus == 1 || master_slaveStatus == 2 || master_slaveStatus == 5)) {

					alarmState = calculateAlarmWarningStateMAGNA(measurements);
					isDeviceRunning = isMultiSpeedMAGNA(measurements);
					setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));

					LdmMeasure warningCodeMultipump = measurements.getMeasure(LdmUris.MAGNA_MULTIPUMP_WARNINGCODE1);
					LdmMeasure alarmCodeMultiPump = measurements.getMeasure(LdmUris.MAGNA_MULTIPUMP_ALARMCODE1);
					LdmMeasure warningCodeMultipump2 = measurements.getMeasure(LdmUris.MAGNA_MULTIPUMP_WARNINGCODE2);
					LdmMeasure alarmCodeMultiPump2 = measurements.getMeasure(LdmUris.MAGNA_MULTIPUMP_ALARMCODE2);
 
					// Priority runs from alarm 1 to alarm 2, then warning 1 to warning 2. With
					// none valid, the no-alarm text is shown.
					if(isValidMeasurement(alarmCodeMultiPump))
					{
						setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.MAGNA_MULTIPUMP_ALARMCODE1, true, true));
					}
					else if(isValidMeasurement(alarmCodeMultiPump2))
					{
						setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.MAGNA_MULTIPUMP_ALARMCODE2, true, true));  
					}
					else if(isValidMeasurement(warningCodeMultipump))
					{
						setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.MAGNA_MULTIPUMP_WARNINGCODE1, false, true));
					}
					else if(isValidMeasurement(warningCodeMultipump2))
					{
						setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.MAGNA_MULTIPUMP_WARNINGCODE2, false, true));
					}
					else
					{
						setFormattedText(alarmLog, context.getString(R.string.dashboard_nowarningoralarm));

					}
				}
				else
				{
					alarmState = calculateAlarmWarningState(measurements);
					isDeviceRunning = isMultiSpeed(measurements);
					setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));
					LdmMeasure warningCodeMultipump = measurements.getMeasure(LdmUris.MULTIPUMP_WARNINGCODE1);
					LdmMeasure alarmCodeMultiPump = measurements.getMeasure(LdmUris.MULTIPUMP_ALARMCODE1);

					if (alarmCodeMultiPump != null && alarmCodeMultiPump.getScaledValue() != 0) {
						setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.MULTIPUMP_ALARMCODE1, true, true));
					} else if (warningCodeMultipump != null && warningCodeMultipump.getScaledValue() != 0) {
						setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.MULTIPUMP_WARNINGCODE1, false, true));
					} else {
						setFormattedText(alarmLog, context.getString(R.string.dashboard_nowarningoralarm));
					}
				}

				expressiveIconContainer.updateStartStop(alarmState, isDeviceRunning, isRunningCW(measurements));
			} else {
				// For a single pump, a non-zero alarm code wins over a non-zero warning code. A
				// missing code counts like zero.
				LdmMeasure alarmCodeMeasurement = measurements.getMeasure(LdmUris.ALARM_CODE);
				setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));
				ExpressiveIconContainer.AlarmState alarmState = calculateCurrentalarmState(measurements);
				LdmMeasure warningCodeMeasurement = measurements.getMeasure(LdmUris.WARNING_CODE);
				if (alarmCodeMeasurement != null && alarmCodeMeasurement.getScaledValue() != 0) {
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.ALARM_CODE, true, true));
				} else if (warningCodeMeasurement != null && warningCodeMeasurement.getScaledValue() != 0) {
					setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(measurements, context, LdmUris.WARNING_CODE, false, true));
				} else {
					setFormattedText(alarmLog, context.getString(R.string.dashboard_nowarningoralarm));
				}
				boolean isDeviceRunning = LdmUtils.isPumpRunning(measurements);

				expressiveIconContainer.updateStartStop(alarmState, isDeviceRunning, isRunningCW(measurements));
			}

			LdmMeasure controlledFromMeas;
			// Redwolf devices report the control source in CONTROLLED_FROM, and other devices in
			// SOURCETOSETMODE.
			if(LdmUtils.isRedwolfDevice((GeniDevice)gc.getCurrentDevice()))
				controlledFromMeas = measurements.getMeasureOrNoData(LdmUris.CONTROLLED_FROM);
			else
				controlledFromMeas = measurements.getMeasureOrNoData(LdmUris.SOURCETOSETMODE);

			LdmMeasure automatic_night = measurements.getMeasureOrNoData(LdmUris.NIGHTREDUCESTATUS);

			// The night setback banner appears only on isMagna() devices whose NIGHTREDUCESTATUS
			// scales to 1. Every other case hides it and clears statusOfNightDuty.
			if (isMagna()) {
				if (automatic_night != null) {
					int statusOfAutomaticNight = (int) automatic_night.getScaledValue();

					if (statusOfAutomaticNight == 1) {
						
						statusOfNightDuty = true;
						String strNightSetback = context.getString(R.string.ov_automatic_night_setback);
						String nightSetback="";
						
						nightSetback = strNightSetback + ": "+ context.getString(R.string.ov_nighton);
						String textHasNightSetback = context.getString(R.string.ov_nighton);
						Spannable sb = new SpannableString(nightSetback);

						// indexOf finds the first match, so only the "on" part is white. Example:
						// for "Label: On" the span covers 7 to 9. If the label itself contained
						// the "on" text, the span would land there instead.
						sb.setSpan(new ForegroundColorSpan(Color.WHITE),
								nightSetback.indexOf(textHasNightSetback), nightSetback
										.indexOf(textHasNightSetback)
										+ textHasNightSetback.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						automaticNightSetBack.setText(sb,
								TextView.BufferType.SPANNABLE);
						// setPadding takes pixels. The 28 is removed again when both banners are
						// visible.
						automaticNightSetBack.setPadding(28, 0, 0, 0);
						automaticNight.setVisibility(View.VISIBLE);

				

					} else {
						disableNightSetback();
					}
				} else {
					disableNightSetback();

				}
			} else {

				disableNightSetback();
			}

			 // Shown only for a multipump member that is a slave on an older version, and only
			 // while isPopupShown is false.
			 if(LdmUtils.isTrue(gc.getCurrentMeasurements(),LdmUris.IS_MULTI_PUMP_MEMBER) && LdmUtils.isMultipumpSlave(gc) && LdmUtils.isMultipumpolderversion(gc) && isPopupShown==false)
			 {
				 
				 R10kDialog dialog = gc.createDialog();
				 dialog.setTitle(R.string.gsc_metafile_error_dialog_title);
				 dialog.setText(R.string.wn_multi_oldfe_version);
				 dialog.setYesButtonText(R.string.Yes);
				 dialog.setNoButtonText(R.string.No);
				 if(!dialog.isShowing())
				 {
				 dialog.show();
				 }
				 isPopupShown=true;
				 dialog.setNoButtonText(R.string.No);
				 dialog.setNoListener(() -> {
								isPopupShown = true;
								dialog.hide();
				 });
				 
				 dialog.setYesButtonText(R.string.Yes);
			     // Yes sends CMD_END_MULTI_PUMP with a per-telegram timeout of 1000. Only delivery
			     // is handled: it opens a success dialog whose OK button leaves the pump.
			     dialog.setYesListener(() -> {
						LdmRequestSet set = new LdmRequestSet();
						set.sendCommand(LdmUris.CMD_END_MULTI_PUMP);
						
						GuiContext.RequestSetStatusAdapter rssa = new GuiContext.RequestSetStatusAdapter() {
							@Override
							public void delivered() {
								final R10kDialog dialog1 = gc.createDialog();
								dialog1.setTitle(R.string.assist_multipumpsetup_deactivate_success_title);
								dialog1.setText(R.string.assist_multipumpsetup_deactivate_success_description);
								dialog1.setNoButtonText(R.string.general_ok);
								dialog1.show();
								dialog1.setNoListener(gc::leavePump);
							}
						};
						
						set.setTimeoutPrTelegram(1000);
						gc.sendRequestSet(set, rssa);
						isPopupShown=true;
						dialog.hide();
					});
					
			 }
			 
			 // Builds the forced local mode banner the same way as the night setback banner, with
			 // the "on" text in white.
			 if(LdmUtils.isForcedModeEnabled(gc))
			 {
				 statusOfForcedMode=true;
				 String strNightSetback = context.getString(R.string.wn_Forced_local_mode);
					String nightSetback="";
					nightSetback = strNightSetback + ": "+ context.getString(R.string.ov_nighton);
					String textHasNightSetback = context.getString(R.string.ov_nighton);
					Spannable sb = new SpannableString(nightSetback);
					sb.setSpan(new ForegroundColorSpan(Color.WHITE),
							nightSetback.indexOf(textHasNightSetback), nightSetback
									.indexOf(textHasNightSetback)
									+ textHasNightSetback.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					forcedLocalModeText.setText(sb,
							TextView.BufferType.SPANNABLE);
					forcedLocalModeText.setPadding(28, 0, 0, 0);
					forcedLocalMode.setVisibility(View.VISIBLE);

			 }
			 else
			 {
				 disableForcedMode();
			 }
			// The flags were just refreshed above. With no banner, the text is centred in the
			// controlled-from colour; with any banner, it is start-aligned in the night setback
			// colour.
			if(statusOfForcedMode==false && statusOfNightDuty==false)
			{
				controlledFrom.setGravity(Gravity.CENTER);
				controlledFrom.setTextColor(ContextCompat.getColor(controlledFrom.getContext(),R.color.go_merge_dashboard_controlled_from_color));
			}
			else
			{
				
				controlledFrom.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				controlledFrom.setTextColor(ContextCompat.getColor(controlledFrom.getContext(),R.color.go_merge_dashboard_automatic_night_setback_color));
				
			}
			// With both banners visible, the 28-pixel indent is removed from both.
			if(statusOfForcedMode==true && statusOfNightDuty==true)
			{
				forcedLocalModeText.setPadding(0, 0, 0, 0);
				automaticNightSetBack.setPadding(0, 0, 0, 0);
			}
			
			String controlledFromTxt;
			if (controlledFromMeas != null) {
				LdmOptionValue controlledFromValue = controlledFromMeas.getLdmOptionValue();
				if (controlledFromValue != null) {
					String prefix = context.getString(R.string.dashboard_controlledfrom);
					
					 // With a banner visible, the source moves to a second line under the prefix.
					 if( statusOfNightDuty==true || statusOfForcedMode==true){
						controlledFromTxt = prefix + ": \n" + mapOptionValueToString(context, controlledFromValue);
					}else{
						controlledFromTxt=prefix + ": "+ mapOptionValueToString(context,	controlledFromValue);
					} 
				} else {
					// "- " stands in when there is no measure or no option value.
					controlledFromTxt = "- ";
				}
			} else {
				controlledFromTxt = "- ";
			}
			// The status icon row shows the same text as controlledFrom. setStatusIcon hides
			// controlledFrom when that row is used.
			setFormattedText(controlledFrom, controlledFromTxt);
			setFormattedText(textStatusIcon, controlledFromTxt); 

			// While an update is reported, the dashboard list is rebuilt on every notification.
			if(isFirmwareUpdateAvailable())
			{
				inflateIntoDashboardList(list);
			}
		}

		/**
		 * Maps sensor 1 unit codes 6 to 11 to flow or temperature unit strings; for example, 9
		 * gives unit_gpm. Any other code, including the 255 used for a missing sensor unit, falls
		 * back to the pressure unit string.
		 */
		private void constantPressure(int mUnit) {
			switch (mUnit) {
			case 6:
				setFormattedText(setPointButtonBottomText,
						mapUnitString(setPointButtonBottomText.getContext(),
								R10KApplication.getInstance().getResources().getString(R.string.unit_m3_h)));
				break;
			case 7:
				setFormattedText(setPointButtonBottomText,
						mapUnitString(setPointButtonBottomText.getContext(),
								R10KApplication.getInstance().getResources().getString(R.string.unit_m3_s)));
				break;
			case 8:
				setFormattedText(setPointButtonBottomText,
						mapUnitString(setPointButtonBottomText.getContext(),
								R10KApplication.getInstance().getResources().getString(R.string.unit_ls)));
				break;
			case 9:
				setFormattedText(setPointButtonBottomText,
						mapUnitString(setPointButtonBottomText.getContext(),
								R10KApplication.getInstance().getResources().getString(R.string.unit_gpm)));
				break;
			case 10:
				setFormattedText(setPointButtonBottomText,
						mapUnitString(setPointButtonBottomText.getContext(),
								R10KApplication.getInstance().getResources().getString(R.string.unit_degree_celsius)));
				break;
			case 11:
				setFormattedText(setPointButtonBottomText,
						mapUnitString(setPointButtonBottomText.getContext(),
								R10KApplication.getInstance().getResources().getString(R.string.unit_degree_fahren_heat)));
				break;
			default:
				setFormattedText(setPointButtonBottomText,
						mapUnitString(setPointButtonBottomText.getContext(),
								R10KApplication.getInstance().getResources().getString(R.string.unitconversion_pressure)));
				  
			  break;
			}
		}
 
		/**
		 * Must run before the alignment checks below, which read statusOfNightDuty in the same
		 * notification.
		 */
		private void disableNightSetback() {
			statusOfNightDuty = false;
			automaticNight.setVisibility(View.GONE);
		}
		/**
		 * Clears statusOfForcedMode for the same later checks.
		 */
		private void disableForcedMode() {
			statusOfForcedMode = false;
			forcedLocalMode.setVisibility(View.GONE);
		}

		/**
		 * Slot 2 is looked at only when slot 1's availability is not valid. Example: slot 1
		 * available with an invalid speed gives false, even if slot 2's speed is valid.
		 */
		public boolean isMultiSpeedMAGNA(LdmValues measurements) {
			boolean isDeviceRunning = false;
			LdmMeasure availableMultipump1 = measurements
					.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
			LdmMeasure availableMultipump2 = measurements
					.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2);

			LdmMeasure speedMultipump1 = measurements
					.getMeasure(LdmUris.MAGNA_MULTIPUMP_SPEED1);

			LdmMeasure speedMultipump2 = measurements
					.getMeasure(LdmUris.MAGNA_MULTIPUMP_SPEED2);

			if (isValidMeasurement(availableMultipump1)) {
				if (isValidMeasurement(speedMultipump1))
					isDeviceRunning = true;
			} else if (isValidMeasurement(availableMultipump2)) {
				if (isValidMeasurement(speedMultipump2))
					isDeviceRunning = true;
			}
			return isDeviceRunning;

		}

		/**
		 * The first slot with non-zero availability decides. Example: slot 1 availability 0, slot
		 * 2 availability 1 with speed 0 gives false, whatever slots 3 and 4 hold. A missing
		 * measure counts as zero.
		 */
		public boolean isMultiSpeed(LdmValues measurements) {
			boolean isDeviceRunning = false;
			LdmMeasure availableMultipump1 = measurements
					.getMeasure(LdmUris.MULTIPUMP_AVAIABLE1);
			LdmMeasure availableMultipump2 = measurements
					.getMeasure(LdmUris.MULTIPUMP_AVAIABLE2);
			LdmMeasure availableMultipump3 = measurements
					.getMeasure(LdmUris.MULTIPUMP_AVAIABLE3);
			LdmMeasure availableMultipump4 = measurements
					.getMeasure(LdmUris.MULTIPUMP_AVAIABLE4);

			LdmMeasure speedMlutipump1 = measurements
					.getMeasure(LdmUris.MULTIPUMP_SPEED1);

			LdmMeasure speedMultipump2 = measurements
					.getMeasure(LdmUris.MULTIPUMP_SPEED2);
			LdmMeasure speedMultipump3 = measurements
					.getMeasure(LdmUris.MULTIPUMP_SPEED3);
			LdmMeasure speedMultipump4 = measurements
					.getMeasure(LdmUris.MULTIPUMP_SPEED4);

			if (availableMultipump1 != null
					&& availableMultipump1.getScaledValue() != 0) {

				if (speedMlutipump1 != null
						&& speedMlutipump1.getScaledValue() != 0)
					isDeviceRunning = true;
				else
					isDeviceRunning = false;
			} else if (availableMultipump2 != null
					&& availableMultipump2.getScaledValue() != 0) {

				if (speedMultipump2 != null
						&& speedMultipump2.getScaledValue() != 0)
					isDeviceRunning = true;
				else
					isDeviceRunning = false;
			} else if (availableMultipump3 != null
					&& availableMultipump3.getScaledValue() != 0) {

				if (speedMultipump3 != null
						&& speedMultipump3.getScaledValue() != 0)
					isDeviceRunning = true;
				else
					isDeviceRunning = false;
			} else if (availableMultipump4 != null
					&& availableMultipump4.getScaledValue() != 0) {

				if (speedMultipump4 != null
						&& speedMultipump4.getScaledValue() != 0)
					isDeviceRunning = true;
				else
					isDeviceRunning = false;
			} else {
				isDeviceRunning = false;

			}
			return isDeviceRunning;

		}

		/**
		 * Family 1 counts as clockwise only when the direction reads "CW". Other families, or a
		 * missing family, count as clockwise unless it reads "CCW", so an unknown direction there
		 * gives true.
		 */
		public boolean isRunningCW(LdmValues measurements) {
			if (measurements != null
					&& measurements.getMeasure(LdmUris.UNIT_FAMILY) != null) {
				if (measurements.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue() == 1)
				{
					return LdmUtils.hasValue(measurements,
									LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CW");
				} else {
					return !LdmUtils.hasValue(measurements,
							LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CCW");
				}
			} else {
				return !LdmUtils.hasValue(measurements, LdmUris.MOTOR_DIRECTION_OF_ROTATION, "CCW");
			}
		}

		/**
		 * Lists the measurements the value notification reads. The order in which children are
		 * added does not matter to the code here.
		 */
		@Override
		public void addUrisForRootWidget(LdmValueGroup req) {
			super.addUrisForRootWidget(req);

			req.addChild(LdmUris.ALARM_CODE);
			req.addChild(LdmUris.WARNING_CODE);
			req.addChild(LdmUris.MOTOR_DIRECTION_OF_ROTATION);
			req.addChild(LdmUris.MOTOR_SPEED);
			req.addChild(LdmUris.SOURCETOSETMODE);
			req.addChild(LdmUris.CONTROLMODE);
			req.addChild(LdmUris.STATUS_FORCED_MODE);
			req.addChild(LdmUris.NIGHTREDUCESTATUS);
			req.addChild(LdmUris.MAGNA1_CONTROLMODE);
			req.addChild(LdmUris.MAGNA1_DI);
			req.addChild(LdmUris.PUMP_H);
			req.addChild(LdmUris.MOTOR_CURRENT);
			req.addChild(LdmUris.POWER_INPUT);
			req.addChild(LdmUris.REF_ACT);
			for (LdmUri uri : uriList) {
				req.addChild(uri);

			}
			// sl is null before showAsRootWidget, so until then the setpoint URIs are not polled.
			if (sl != null) {
				sl.pollKnownUris(gc.getCurrentMeasurements(), req);
			}

			req.addChild(flowlimit_uri);
			req.addChild(LdmUris.PUMP_Q_LOWFLOW);
			req.addChild(LdmUris.PUMP_Q);
			req.addChild(LdmUris.HIGH_FLOW);
			req.addChild(LdmUris.LOW_FLOW);
			req.addChild(LdmUris.FLOWRATE);
			req.addChild(LdmUris.FLOW_SATURATION);
			req.addChild(LdmUris.MULTIPUMP_FLOWRATE);

			// The family is read from the current measurements, not from req. Only family 2 also
			// polls the duty/standby items.
			final LdmValues measurements = gc.getCurrentMeasurements();
			if (measurements.getMeasure(LdmUris.UNIT_FAMILY) != null
					&& (int) measurements
							.getMeasure(LdmUris.UNIT_FAMILY)
							.getScaledValue() == 2) {

				req.addChild(LdmUris.DUTY_STANDBY_ENABLE);
				req.addChild(LdmUris.DUTY_STANDBY_DISABLE);

			}
			 
		}

		/**
		 * Adds OPERATINGMODE on top of the superclass's display set; the operating mode button
		 * state depends on it.
		 */
		@Override
		public void addUrisRequiredForDisplay(LdmValueGroup req) {
			super.addUrisRequiredForDisplay(req);

			req.addChild(LdmUris.OPERATINGMODE);
		}
	
}
