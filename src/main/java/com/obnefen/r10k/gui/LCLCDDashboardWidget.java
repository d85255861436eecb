/*
 * Builds and refreshes the root dashboard page for a pit-level controller device. showAsRootWidget
 * inflates the layout, wires the product image, alarm eye and pump control button, and sets the
 * first alarm icon. Each later value notification re-checks the alarm and warning codes, picks the
 * filling or emptying pit layout from the application type measure, rebuilds the pit controller
 * only when that choice changes, and refreshes the unit name and alarm text. showAsRootWidget must
 * run before valueNotificationAsRootWidget, because the latter uses the views and container it
 * assigns. addUrisForRootWidget requests the measures these updates read.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.report.Report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LCLCDDashboardWidget extends DashboardWidget
{
    private ViewGroup rootLayout;
    private TextView unitType;
    private TextView alarmLog;
    private ImageView eye;
    private ViewGroup list;
    /**
     * Null until the first value notification after the page is shown, so code outside
     * valueNotificationAsRootWidget must check it before use.
     */
    private LCLCDPitController controller;
    private RelativeLayout mPitContainer;
    private Context mContext;
    /** Flag for inner layout selection. */
    private boolean isFilling = true;
    /**
     * Set on each showAsRootWidget and whenever the filling mode flips, and cleared at the end of
     * each notification, so the pit layout is inflated at most once per mode change.
     */
    private boolean isViewChangeRequired = true;

    public LCLCDDashboardWidget(GuiContext gc, String name, int widgetId)
    {
        super(gc, name, widgetId);
    }

    @Override public void showAsRootWidget(ViewGroup page)
    {
        super.showAsRootWidget(page);

        rootLayout = inflateViewGroup(R.layout.lc_lcd_dashboard, page);
        // Kept so that later value notifications can inflate the pit layouts without access to the
        // page.
        mContext = page.getContext();

        LdmValues ldm = gc.getCurrentMeasurements();

        // Only modular devices get their fitted module pages registered, and this happens each
        // time the dashboard is shown.
        if (LdmUtils.isLCLCDModular(ldm))
        {
            LCLCDFittedModules.AvailableFittedModules(gc);
        }

        // Re-arms the PIN check each time the dashboard is shown; a PIN accepted through the pump
        // control button switches it off until the next showing.
        gc.setSecurityValidation(true);
        // The pit container is freshly inflated and empty, so the first notification must inflate
        // an inner layout and create the controller.
        isViewChangeRequired = true;

        unitType = (TextView) rootLayout.findViewById(R.id.pumphomescreen_productinfo_unittype);
        alarmLog = (TextView) rootLayout.findViewById(R.id.dashboard_alarm_log);
        ImageView smallImage = (ImageView) rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage);

        smallImage.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference()));

        smallImage.setOnClickListener((View v) -> {
            TrackerUtils.getTrackerInstance().trackEvent("pumpImageCLicked");
            try {
                // The lookup happens at click time, and a failed lookup is only logged, so the
                // click then does nothing.
                GuiWidget widget = gc.findWidgetById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION);
                gc.enterGuiWidget(widget);
            } catch (IllegalArgumentException e)
            {
                Log.d(name,e.getMessage());
            }
        });

        // Locate the widget to look at on click/enter
        eye = (ImageView) rootLayout.findViewById(R.id.dashboard_soldarel_eye_image);
        eye.setVisibility(View.VISIBLE);
        View eyeIcon = rootLayout.findViewById(R.id.dashboard_soldarel_eye_expressive_icon);
        eyeIcon.setVisibility(View.GONE);

        // The eye is clickable only when the alarms and warnings widget exists; otherwise it only
        // shows the state icon.
        final GuiWidget alarmsAndWarningsWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS);
        if (alarmsAndWarningsWidget != null)
        {
            View dashboard_soldarel_eye = rootLayout.findViewById(R.id.dashboard_soldarel_eye);

            dashboard_soldarel_eye.setOnClickListener((View target) -> {
                TrackerUtils.getTrackerInstance().trackEvent("wrongConfigurationClicked");
                gc.enterGuiWidget(alarmsAndWarningsWidget);
            });
        }

        mPitContainer = (RelativeLayout) rootLayout.findViewById(R.id.seg_autoadapt_pit_content);
        // Gives the eye its icon before any notification arrives, using the same mapping as
        // valueNotificationAsRootWidget: an alarm wins over a warning.
        ExpressiveIconContainer.AlarmState alarmState = calculateCurrentAlarmState(gc, LdmUris.ALARM_CODE, LdmUris.WARNING_CODE);
        switch (alarmState){
            case ALARM:
                eye.setImageResource(R.drawable.service);
                break;
            case WARNING:
                eye.setImageResource(R.drawable.warning);
                break;
            default:
                eye.setImageResource(R.drawable.no_warnings);
                break;
        }

        // add read outs
        addReadOuts(rootLayout);

        list = (ViewGroup) rootLayout.findViewById(R.id.dashboard_list);

        inflateIntoDashboardList(list);

        TextView remoteGateway = (TextView) rootLayout.findViewById(R.id.dashboard_controlled_from_text);
        remoteGateway.setVisibility(View.GONE);

        View pumpControlButton = rootLayout.findViewById(R.id.dashboard_pumpcontrol);
        pumpControlButton.setClickable(true);
        pumpControlButton.setOnClickListener((View view) -> {

            // Tracking
            TrackerUtils.getTrackerInstance().trackEvent("controlClicked");

            // The PIN dialog appears only when validation is armed and the device is locked; in
            // every other case the control page opens directly.
            if (gc.isSecurityValidation() && isGoSecurityLocked())
            {
                PinDialog pindialog = gc.createPinDialog();
                pindialog.showDialogFromListing(1, result -> {
                    // Skip the security validation
                    gc.setSecurityValidation(false);

                    enterPumpControlWidget();
                });
                pindialog.show();
            } else
            {
                enterPumpControlWidget();
            }
        });

        checkDateTimeUpdate();
    }

    /**
     * Chooses the page from the pumps reported available: one pump opens its page directly, two
     * open a chooser built with both numbers, and none leaves the click with no effect.
     */
    private void enterPumpControlWidget()
    {
        // Single or double pump control
        ArrayList<Integer> modules = availablePumps(gc);
        if (modules.size() == 1)
        {
            applicationOnePump(modules.get(0));
        } else if (!modules.isEmpty())
        {
            LCLCDPumpControlWidget widget = new LCLCDPumpControlWidget(gc, "Control", getId() + 1, modules);

            gc.enterGuiWidget(widget);
        }
    }

    /**
     * Opens the control page for a single pump.
     * @param screenNo pump number (1 or 2)
     */
    public void applicationOnePump(int screenNo)
    {

        // Any screen number other than 1 or 2 gives an empty title, which is also used as the page
        // name.
        String title = screenNo == 1 ? rootLayout.getContext().getResources().getString(R.string.wn_Pump_1) :
                (screenNo == 2 ? rootLayout.getContext().getResources().getString(R.string.wn_Pump_2) : "");
        String name = title;
        LCLCDPumpControlAdapter controlPage = new LCLCDPumpControlAdapter(gc, title, getId() + 1, name, screenNo, null);

        gc.enterGuiWidget(controlPage);

    }

    /**
     * Returns the pump numbers in ascending order: [1], [2], [1, 2] or an empty list.
     */
    public static ArrayList<Integer> availablePumps(GuiContext gc)
    {
        ArrayList<Integer> modules = new ArrayList<Integer>();
        if (AbstractInitialSetupWidget.isPump1Available(gc))
        {
            modules.add(Integer.valueOf(1));
        }
        if (AbstractInitialSetupWidget.isPump2Available(gc))
        {
            modules.add(Integer.valueOf(2));
        }
        return modules;
    }

    @Override public HelpOverlayContents getShowAsRootHelpMap(Context ctx)
    {
        HelpOverlayContents helpMap = new HelpOverlayContents();
        helpMap.put(rootLayout.findViewById(R.id.pumphomescreen_expressive_help_frame), R.string.helptitle_dashboard_expressive, R.string.help_dashboard_expressive);
        helpMap.put(rootLayout.findViewById(R.id.pumphomescreen_productinfo_smallimage), R.string.helptitle_dashboard_pumptype, R.string.help_dashboard_pumptype);
        helpMap.put(rootLayout.findViewById(R.id.dashboard_alarm_log), R.string.helptitle_dashboard_alarms, R.string.help_dashboard_alarms);
        helpMap.put(rootLayout.findViewById(R.id.dashboard_pumpcontrol), R.string.helptitle_cu362_pumpcontrol, R.string.help_cu362_pumpcontrol);

        // The controller is assigned only in valueNotificationAsRootWidget, so the pit help is
        // added only once at least one value notification has run.
        if (controller != null)
        {
            controller.addToShowAsRootHelpMap(helpMap);
        }
        return helpMap;
    }

    /**
     * A missing measure counts as zero. The scaled value is cut to an int, so, for example, an
     * alarm code of 0.5 becomes 0 and does not count as an alarm.
     */
    protected ExpressiveIconContainer.AlarmState calculateCurrentAlarmState(GuiContext gc, LdmUri alarmCode, LdmUri warningCode)
    {
        LdmMeasure m = gc.getCurrentMeasurements().getMeasure(alarmCode);
        if (m != null && (int) m.getScaledValue() != 0)
            return ExpressiveIconContainer.AlarmState.ALARM;

        m = gc.getCurrentMeasurements().getMeasure(warningCode);
        if (m != null && (int) m.getScaledValue() != 0)
            return ExpressiveIconContainer.AlarmState.WARNING;

        return ExpressiveIconContainer.AlarmState.OK;
    }

    @Override public void valueNotificationAsRootWidget(LdmValues ldm, RefreshKind kind)
    {
        // Only a manual refresh rebuilds the dashboard list; periodic notifications reuse the rows
        // already inflated.
        if (RefreshKind.MANUAL.equals(kind)){
            inflateIntoDashboardList(list);
        }

        ExpressiveIconContainer.AlarmState alarmState = calculateCurrentAlarmState(gc, LdmUris.ALARM_CODE, LdmUris.WARNING_CODE);
        switch (alarmState){
            case ALARM:
                eye.setImageResource(R.drawable.service);
                break;
            case WARNING:
                eye.setImageResource(R.drawable.warning);
                break;
            default:
                eye.setImageResource(R.drawable.no_warnings);
                break;
        }

        // An application type of 0 selects the emptying layout and any other value selects
        // filling. A missing measure keeps the previous mode, which starts as filling. Example:
        // the mode is filling and the value becomes 0, so a view change is flagged and filling is
        // switched off.
        LdmMeasure appTypeMes = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_APPLICATION_TYPE);
        if (appTypeMes != null)
        {
            if ((int) appTypeMes.getScaledValue() == 0)
            {
                if (isFilling)
                {
                    isViewChangeRequired = true;
                }
                isFilling = false;
            } else
            {
                if ( ! isFilling)
                {
                    isViewChangeRequired = true;
                }
                isFilling = true;
            }
        }

        if (isViewChangeRequired) {

            ViewGroup innerLayout = null;
            if (isFilling) {
                innerLayout =  (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.lc_lcd_content_filling, null);
            } else {
                innerLayout =  (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.lc_lcd_content_emptying, null);
            }
            
            // Removing the old content first keeps exactly one inner layout in the container, and
            // the new controller is bound to that fresh layout and mode.
            mPitContainer.removeAllViews();
            mPitContainer.addView(innerLayout);
            controller = new LCLCDPitController(gc, this, innerLayout, isFilling);
        }

        // The controller is never null here, because the first notification after showAsRootWidget
        // always has a view change flagged.
        controller.update();
        isViewChangeRequired = false;

        setFormattedText(unitType, getCurrentDeviceName(unitType.getContext()));

        Context context = alarmLog.getContext();
        LdmMeasure alarm = ldm.getMeasure(LdmUris.ALARM_CODE);
        LdmMeasure warning = ldm.getMeasure(LdmUris.WARNING_CODE);
        // The alarm text takes precedence over the warning text, and the two getAlarmCodeText
        // calls differ only in the URI and the first flag.
        if (alarm != null && alarm.getScaledValue() != 0)
        {
            setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(ldm, context, LdmUris.ALARM_CODE, true, true));
        } else if (warning != null && warning.getScaledValue() != 0)
        {
            setFormattedText(alarmLog, GuiWidget.getAlarmCodeText(ldm, context, LdmUris.WARNING_CODE, false, true));
        } else
        {
            setFormattedText(alarmLog, context.getString(R.string.dashboard_nowarningoralarm));
        }

        updateNumberFields(ldm);
    }

    @Override public void addUrisForRootWidget(LdmValueGroup uriRequest)
    {
        super.addUrisForRootWidget(uriRequest);

        uriRequest.addChild(LdmUris.ALARM_CODE);
        uriRequest.addChild(LdmUris.WARNING_CODE);

        // uriList is inherited state; its entries are requested before the controller-specific
        // measures below.
        addUriList(uriRequest, uriList);

        final List<LdmUri> lclcdUris = new ArrayList<LdmUri>();
        lclcdUris.add(LdmUris.LCLCD_SENSOR_TYPE);
        lclcdUris.add(LdmUris.LCLCD_APPLICATION_TYPE);
        lclcdUris.add(LdmUris.LCLCD_HIGH_LEVEL);
        lclcdUris.add(LdmUris.LCLCD_START_LEVEL_P2);
        lclcdUris.add(LdmUris.LCLCD_START_LEVEL_P1);
        lclcdUris.add(LdmUris.LCLCD_STOP_LEVEL);
        lclcdUris.add(LdmUris.LCLCD_DRY_RUN_LEVEL);
        lclcdUris.add(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL);
        lclcdUris.add(LdmUris.LCLCD_DRY_RUN_DIG);
        lclcdUris.add(LdmUris.LCLCD_STOP_LEVEL_DIG);
        lclcdUris.add(LdmUris.LCLCD_START_STOP_DIG);
        lclcdUris.add(LdmUris.LCLCD_START_1_DIG);
        lclcdUris.add(LdmUris.LCLCD_START_2_DIG);
        lclcdUris.add(LdmUris.LCLCD_HIGH_LEVEL_DIG);
        lclcdUris.add(LdmUris.LCLCD_DRY_RUN_STATUS);
        lclcdUris.add(LdmUris.LCLCD_STOP_LEVEL_STATUS);
        lclcdUris.add(LdmUris.LCLCD_START_STOP_STATUS);
        lclcdUris.add(LdmUris.LCLCD_START_STOP_STATUS);
        lclcdUris.add(LdmUris.LCLCD_START_1_STATUS);
        lclcdUris.add(LdmUris.LCLCD_START_2_STATUS);
        lclcdUris.add(LdmUris.LCLCD_HIGH_LEVEL_STATUS);

        lclcdUris.add(LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ);
        lclcdUris.add(LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ);
        lclcdUris.add(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY);
        lclcdUris.add(LdmUris.ALARM_CODE);
        lclcdUris.add(LdmUris.WARNING_CODE);
        // The pump alarm, running and present URI arrays belong to the pit controller, so its
        // update has its values when this dashboard requests them.
        lclcdUris.addAll(Arrays.asList(LCLCDPitController.pumpAlarmUris));
        lclcdUris.addAll(Arrays.asList(LCLCDPitController.pumpRunningUris));
        lclcdUris.addAll(Arrays.asList(LCLCDPitController.pumpPresentUris));
        addUriList(uriRequest, lclcdUris);

        lclcdUris.clear();
    }

    @Override public void addValuesToReport(Report r, Context context, String productPictureFileName)
    {
        // Makes sure list-item views and values exist even when the dashboard was never shown as
        // the root page.
        refreshContent(context);

        // The IO terminal groups are cleared before isCIOConfigured is called and read back
        // afterwards for the report.
        if (this.getAvailableIOTerminalGroups() != null)
            this.getAvailableIOTerminalGroups().clear();

        isCIOConfigured();

        ArrayList<GuiWidget.Group> io = this.getAvailableIOTerminalGroups();
        if (io != null)
        {
            for (int i = 0; i < io.size(); i++)
            {
                r.setAddToPumpInfo(io);
            }
        }
    }

    /**
     * When rootLayout is null, the widget has never been shown as the root page. It is then shown
     * in a detached match-parent frame before the current measurements are applied as a list item.
     */
    private void refreshContent(Context context)
    {
        if (rootLayout == null)
        {
            FrameLayout mutableFrameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mutableFrameLayout.setLayoutParams(fp);
            this.showInListView(mutableFrameLayout);
        }
        this.valueNotificationAsListItem(gc.getCurrentMeasurements());
    }
}
