/*
 * Shows a pump's setpoint on a QH curve view and lets the user change it, also supplying the
 * setpoint's actual and chosen values as list rows and report entries. As root widget,
 * showAsRootWidget inflates the layout and wires the buttons. Measurement notifications then
 * rebuild the curve through reflectControlMode when the control mode changes and refresh the
 * night-duty and temperature-influence icons. OK takes the curve's value through SetpointLogic
 * into a request set sent to the pump, unless bus control or pump venting blocks it. In list view,
 * a separate SetpointLogic is rebuilt from current measurements to fill the two value rows.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupGuiContextDelegateXconnect;
import com.obnefen.r10k.gui.initialsetup.xconnect.PumpVentingHelper;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

/**
 * Gui widget for viewing the actual setpoint.
 */
public class QHCurveWidgetXconnect extends EditorWidget {

    /**
     * Curve view found in the inflated layout; it is null before showAsRootWidget and again after
     * recycle, so only handleOkClicked, handleInitialSetupNext, reflectControlMode and
     * addUrisForRootWidget check it first.
     */
    public QHCurveViewXconnect qhCurveViewXconnect;

    /**
     * List-row text views from showInListView; they stay null until then, which makes
     * valueNotificationAsListItem and addValuesToReport skip their work.
     */
    private TextView actualValueListWidget;
    private TextView setValueListWidget;
    private ViewGroup topFrame;
    private ViewGroup touchframe;
    private View slider_set;
    private View slider_plus;
    private View slider_minus;
    private View controlModeButton;
    private ImageView dutyPointCalculator;
    private RelativeLayout loutDutypointCalculator;
    private View operModeButton;
    private ImageView night_duty_icon;
    private ImageView temp_influence_icon;
    /**
     * SetpointLogic used only for list rows, separate from the one owned by the curve view;
     * ensureSetpointLogicForListView replaces it before each use.
     */
    private SetpointLogic setpointLogicForListView;
    /**
     * Control mode option value last applied to the curve; reflectControlMode rebuilds the curve
     * when the measured mode differs from it, and onLoosingFocus clears it to force a rebuild on
     * the next refresh.
     */
    protected LdmOptionValue controlMode;
    private TextView setpointvisibility;
    private FrameLayout frameLayout;

    private View graph_helpframe;

    /**
     * The hide flags and finishWhenSendingRequest are set only by configureForAssist. Most are
     * read in showAsRootWidget, so they must be set before it runs; hideNightModeButton is read in
     * updateIcons and finishWhenSendingRequest in sendToPump.
     */
    private boolean hideControlModeButton;

    private boolean hideOperModeButton;

    private boolean finishWhenSendingRequest;

    private boolean hideOkButton;
    private boolean hideNightModeButton;

    /**
     * Venting status code that, when PumpVentingHelper reports it, makes sendToPump show the
     * venting override dialog instead of sending the setpoint.
     */
    private static final int pumpVentingStatusValue = 111;

    public QHCurveWidgetXconnect(GuiContext gc, String name, int nameResId) {
        super(gc, name, nameResId);
    }

    @Override
    protected boolean isEnterWidget() {
        return true;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        // Shared application flag: showAsRootWidget clears it when a mode button is shown, and the
        // duty point calculator click sets it, so the value depends on which of these ran last.
        return R10KApplication.checkValue;
    }

    /**
     * Builds the poll set for root display: the curve's own SetpointLogic URIs when the view
     * exists, plus control mode, status flags, the three setpoints with their min/max and parents,
     * and the resulting setpoint. GEP40_CONSTANT_SPEED_MAX must stay here because
     * getResultSetPointValue divides by it.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup urins) {
        if (qhCurveViewXconnect != null) {
            qhCurveViewXconnect.getSetpointLogic().pollKnownUris(gc.getCurrentMeasurements(), urins);
        }

        urins.addChild(LdmUris.XCONNECT_CONTROLMODE);

        urins.addChild(LdmUris.XCONNECT_NIGHTREDUCESTATUS);
        urins.addChild(LdmUris.TEMPERATUREINFLUENCESTATUS);
        urins.addChild(LdmUris.GEP40_CONSTANT_SPEED_SETPOINT);
        urins.addChild(LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT);
        urins.addChild(LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT);
        urins.addChild(LdmUris.GEP40_CONSTANT_SPEED_MAX);
        urins.addChild(LdmUris.GEP40_CONSTANT_SPEED_MiN);
        urins.addChild(LdmUris.GEP40_CONSTANT_PRESURE_MAX);
        urins.addChild(LdmUris.GEP40_CONSTANT_PRESURE_MiN);
        urins.addChild(LdmUris.GEP40_PROPOTIONAL_PRESURE_MAX);
        urins.addChild(LdmUris.GEP40_PROPOTIONAL_PRESURE_MiN);

        urins.addChild(LdmUris.GEP40_CONSTANT_SPEED_SETPOINT_PARENT);
        urins.addChild(LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT_PARENT);
        urins.addChild(LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT_PARENT);

        urins.addChild(LdmUris.XCONNECT_RESULTING_SET_POINT);

    }

    @Override
    public void addUrisForListView(LdmValueGroup valueGroup) {
        // Recreates the list-view logic first so that the polled URIs match the current device and
        // measurements.
        ensureSetpointLogicForListView();
        setpointLogicForListView.pollKnownUris(gc.getCurrentMeasurements(), valueGroup);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues gp) {
        // Runs only once showInListView has created the rows; the text is rewritten only when
        // update reports a change.
        if (setValueListWidget != null) {
            ensureSetpointLogicForListView();
            if (setpointLogicForListView.update(gp)) {
                updateListViewValueText(setpointLogicForListView, gp, actualValueListWidget, setValueListWidget);
            }
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
        // Called on every notification; reflectControlMode itself exits early unless the mode
        // changed or Magna1 handling applies.
        reflectControlMode();

        // A manual refresh with an active touch listener re-prepares the curve and moves the
        // marker to the logic's target, so the marker sits at the pump's setpoint rather than
        // where the model placed it.
        if (rk == RefreshKind.MANUAL && qhCurveViewXconnect.getOnTouchListener() != null) {

            // this means the setpoint und throttle line must be
            // updated
            qhCurveViewXconnect.prepareFromMeasurements(measurements);
            // this is necessary because the qh model gives eventually
            // another value for the preferred setpoint than the pump gives
            qhCurveViewXconnect.getOnTouchListener().moveToTarget(qhCurveViewXconnect.getSetpointLogic().getTargetValue());
        }

        qhCurveViewXconnect.updatePoints(measurements);

        // Magna1 devices get no night-duty or temperature-influence icons; those icons start as
        // GONE in showAsRootWidget and become visible only here.
        if (!(LdmUtils.isMagna1(measurements))) {
            updateIcons(measurements);
        }
    }

    /**
     * Night duty icon is considered only when setup2, setup4 and NightReduction are all true and
     * the widget is not in assist mode. Its status comes from the XConnect URI on XConnect devices
     * and from NIGHTREDUCESTATUS otherwise.
     */
    private void updateIcons(LdmValues measurements) {
        // Check whether night_reduction requirements are met.
        if ((LdmUtils.isTrue(measurements, LdmUris.MENUITEM_UPE_Enablesetup2))
                && (LdmUtils.isTrue(measurements, LdmUris.MENUITEM_UPE_Enablesetup4))
                && (LdmUtils.isTrue(measurements, LdmUris.MENUITEM_UPE_NightReduction))) {
            if (!hideNightModeButton) {
            updateIcon(night_duty_icon, measurements.getMeasure(LdmUtils.isXConnect(measurements)
                    ? LdmUris.XCONNECT_NIGHTREDUCESTATUS : LdmUris.NIGHTREDUCESTATUS), R.drawable.qh_night_duty_off,
                    R.drawable.qh_night_duty);
            }
        }

        if (LdmUtils.isAllowedModeForTempInfl(measurements)) {
            updateIcon(temp_influence_icon, measurements.getMeasure(LdmUris.TEMPERATUREINFLUENCESTATUS),
                    R.drawable.qh_temp_influence_off, R.drawable.qh_temp_influence);
        }

    }

    /**
     * Makes the icon visible and picks the enabled drawable only when the measure's option name is
     * exactly "Enabled". A null measure, a null option or any other name gives the disabled
     * drawable.
     */
    private void updateIcon(ImageView icon, LdmMeasure measure, int iconDisabledResId, int iconEnabledResId) {
        icon.setVisibility(View.VISIBLE);
        if ((measure != null) && (measure.getLdmOptionValue() != null)
                && (measure.getLdmOptionValue().getName().equals("Enabled"))) {
            icon.setImageResource(iconEnabledResId);
        } else {
            icon.setImageResource(iconDisabledResId);
        }
    }

    @Override
    public void showInListView(ViewGroup viewGroup) {
        // Two measurement lines: index 0 is the actual setpoint, index 1 the chosen setpoint.
        super.showInListView(viewGroup);
        super.showMeasurementLines(2);
        actualValueListWidget = super.getValueView(0);
        setValueListWidget = super.getValueView(1);

        Context c = actualValueListWidget.getContext();
        setFormattedText(getNameView(0), mapStringKeyToString(c, "setpoint.actual.value") + ": ");
        setFormattedText(getNameView(1), mapStringKeyToString(c, "chosen.setpoint.value") + ": ");
        // On Magna1 only the chosen value text remains visible; both name labels and the actual
        // value are hidden.
        if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            actualValueListWidget.setVisibility(View.GONE);
            getNameView(0).setVisibility(View.GONE);
            getNameView(1).setVisibility(View.GONE);
        }

        ensureSetpointLogicForListView();
    }

    /**
     * Creates a new SetpointLogic from the current device and measurements on every call rather
     * than reusing the old one, so each list update starts from the latest state.
     */
    private void ensureSetpointLogicForListView() {
        setpointLogicForListView = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        // Adds help entries for the slider buttons, mode buttons, icons and graph area, all of
        // which are assigned in showAsRootWidget, to the base help map.
        HelpOverlayContents helpMap = super.getShowAsRootHelpMap(context);

        helpMap.put(slider_minus, R.string.helptitle_qhcurve_minus, R.string.help_qhcurve_minus);
        helpMap.put(slider_plus, R.string.helptitle_qhcurve_plus, R.string.help_qhcurve_plus);
        helpMap.put(slider_set, R.string.helptitle_qhcurve_set, R.string.help_qhcurve_set);

        helpMap.put(controlModeButton, R.string.helptitle_qhcurve_controlmode, R.string.help_qhcurve_controlmode);
        helpMap.put(operModeButton, R.string.helptitle_qhcurve_operatingmode, R.string.help_qhcurve_operatingmode);

        helpMap.put(night_duty_icon, R.string.helptitle_qhcurve_night_duty, R.string.help_qhcurve_night_duty);

        helpMap.put(temp_influence_icon, R.string.helptitle_qhcurve_temp_infl, R.string.help_qhcurve_temp_infl);
        helpMap.put(graph_helpframe, R.string.helptitle_qhcurve_slider, R.string.help_qhcurve_slider);
        return helpMap;
    }

    @Override
    public void showAsRootWidget(final ViewGroup viewGroup) {
        // Inflates the XConnect layout into topFrame before the base call, so every later
        // findViewById in this method searches the new layout.
        super.showAsRootWidget(topFrame = inflateViewGroup(R.layout.qhcurveadjustwidgetxconnect, viewGroup));
        frameLayout = (FrameLayout) topFrame.findViewById(R.id.bottomButton);
        setpointvisibility = (TextView) topFrame.findViewById(R.id.txt_setpoint_visibility);
        qhCurveViewXconnect = (QHCurveViewXconnect) topFrame.findViewById(R.id.qhcurve_view);
        // The curve view needs the GuiContext before reflectControlMode or a notification prepares
        // it from measurements.
        qhCurveViewXconnect.setGuiContext(gc);

        night_duty_icon = (ImageView) topFrame.findViewById(R.id.qhcurve_night_duty_icon);
        night_duty_icon.setVisibility(View.GONE);
        night_duty_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.NIGHT_DUTY));
            }
        });

        temp_influence_icon = (ImageView) topFrame.findViewById(R.id.qhcurve_temp_influence_icon);
        temp_influence_icon.setVisibility(View.GONE);
        temp_influence_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.TEMPERATURE_INFLUENCE));
            }
        });

        slider_set = topFrame.findViewById(R.id.general_ok_button);
        // In assist mode OK is invisible and gets no listener; handleOkClicked can still be
        // reached through the overridden entry point.
        if (hideOkButton){
            slider_set.setVisibility(View.INVISIBLE);
        }else {
        slider_set.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                TrackerUtils.getTrackerInstance().trackEvent("okClicked");
                // Magna1 devices outside proportional pressure just close the widget without
                // sending, which matches reflectControlMode hiding the curve in that case.
                if (LdmUtils.isMagna1(gc.getCurrentMeasurements()) && (!LdmUtils.isProportionalPressure(gc.getCurrentMeasurements()))) {
                    gc.widgetFinished();
                } else {
                    handleOkClicked();
                }}
        });
        }
        slider_minus = topFrame.findViewById(R.id.setpoint_slider_minus);
        slider_minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (qhCurveViewXconnect.getOnTouchListener() != null) {
                    TrackerUtils.getTrackerInstance().trackEvent("decreaseSetPointClicked");
                    // Step size depends on the mode: 1 unit per tap in constant-curve mode and 10
                    // units otherwise, e.g. two minus taps move the marker by -20 in pressure
                    // modes.
                    if(LdmUtils.isConstantCurveXConnect(gc.getCurrentMeasurements())){
                        qhCurveViewXconnect.getOnTouchListener().move(-1);
                    }else {
                    qhCurveViewXconnect.getOnTouchListener().move(-10);
                }}
            }
        });

        slider_plus = topFrame.findViewById(R.id.setpoint_slider_plus);
        slider_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (qhCurveViewXconnect.getOnTouchListener() != null) {
                    TrackerUtils.getTrackerInstance().trackEvent("increaseSetPointClicked");
                    if(LdmUtils.isConstantCurveXConnect(gc.getCurrentMeasurements())){
                        qhCurveViewXconnect.getOnTouchListener().move(1);
                    }else {
                    qhCurveViewXconnect.getOnTouchListener().move(10);
                }}
            }
        });

        controlModeButton = topFrame.findViewById(R.id.qhcurve_controlmode_button);
        // The button is hidden when assist mode asks for it or when no control mode widget is
        // registered; the click handler casts that widget to ControlModeGridWidget.
        if (hideControlModeButton || (gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) == null)) {
            controlModeButton.setVisibility(View.INVISIBLE);
        } else {
            R10KApplication.checkValue = false;
        controlModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                TrackerUtils.getTrackerInstance().trackEvent("controlModeClicked");
                    ControlModeGridWidget widget = (ControlModeGridWidget) gc
                            .findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
                widget.navigateDashboard(false);
                gc.enterGuiWidget(widget);
            }
        });
        }

        operModeButton = topFrame.findViewById(R.id.qhcurve_operatingmode_button);
        if (hideOperModeButton || (gc.findWidgetOrNullById(GuiContext.WIDGET_ID.OPERATINGMODE) == null)) {
            // No operating mode widget available (or hidden) - the button
            // should be invisible
            operModeButton.setVisibility(View.INVISIBLE);
        } else {
            R10KApplication.checkValue = false;
            operModeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    TrackerUtils.getTrackerInstance().trackEvent("operatingModeClicked");
                    gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.OPERATINGMODE));
                }
            });

        }

        // Duty point calculator for red-wolf products
        loutDutypointCalculator = (RelativeLayout) topFrame.findViewById(R.id.lout_dutypoint_calculator);
        // The control mode is read once here to decide whether the calculator icon gets a click
        // handler; onGainingFocus reads it again to show or hide the surrounding layout.
        int checkRequiredMode = checkRequiredMode();
        if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())
                && LdmUtils.checkDutyPointAsSetpoint(gc, checkRequiredMode)) {
            dutyPointCalculator = (ImageView) topFrame.findViewById(R.id.img_dutypoint_calculator_icon);
            dutyPointCalculator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    R10KApplication.checkValue = true;
                    // Opens a new DutyPointWidget each time, after setting the application flag
                    // returned by skipWidgetOnReturn.
                    DutyPointWidget dutyPoint = new DutyPointWidget(gc, "Setpoint calculator", 518518);
                    gc.enterGuiWidget(dutyPoint);
                }
            });

        }

        graph_helpframe = topFrame.findViewById(R.id.qhcurve_graph_helpframe);
        touchframe = (ViewGroup) topFrame.findViewById(R.id.qhcurve_topframelayout);

        // The curve view takes its touch input from the larger frame, not only from its own
        // bounds.
        qhCurveViewXconnect.setTouchView(touchframe);
        
        // During XConnect initial setup the bottom button bar is removed, and
        // handleInitialSetupNext stores the value instead of OK sending it.
        if (gc.getDelegate() instanceof InitialSetupGuiContextDelegateXconnect) {
            InitialSetupGuiContextDelegateXconnect initialSetupContextDelegate = (InitialSetupGuiContextDelegateXconnect) gc.getDelegate();
            if ((initialSetupContextDelegate != null)) {
                // Initial setup hides the bottom bar.
                frameLayout.setVisibility(View.GONE);
            }
        }
        TrackerUtils.getTrackerInstance().trackPage("setpointShown");

    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Stops the duty point animation and clears the cached control mode, so the next
        // reflectControlMode rebuilds the curve.
        qhCurveViewXconnect.stopDutypointAnim();
        controlMode = null;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        qhCurveViewXconnect.startDutypointAnim();
        // reflectControlMode is posted to the view's message queue, so it runs later on the UI
        // thread instead of during this focus callback.
        qhCurveViewXconnect.post(new Runnable() {

            public void run() {
                reflectControlMode();
            }
        });
        // Calculator layout visibility is worked out again on each focus, because the product type
        // or control mode may have changed while the widget was away.
        if (loutDutypointCalculator != null && LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())
                && LdmUtils.checkDutyPointAsSetpoint(gc, checkRequiredMode())) {
            loutDutypointCalculator.setVisibility(View.VISIBLE);
        } else {
            if (loutDutypointCalculator != null) {
                loutDutypointCalculator.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void recycle() {
        super.recycle();
        // The curve view is recycled before being nulled; null checks elsewhere depend on this
        // field being cleared.
        qhCurveViewXconnect.recycle();
        qhCurveViewXconnect=null;
        topFrame.removeAllViews();

    }

    /**
     * Returns the control mode's scaled value truncated to int, e.g. 3.0 gives 3. It reads the
     * XConnect URI on XConnect devices and CONTROLMODE otherwise.
     */
    private int checkRequiredMode() {
        LdmValues mesasurements = gc.getCurrentMeasurements();
        double controlModeScaledValue;
        if(LdmUtils.isXConnect(mesasurements)){
            controlModeScaledValue = mesasurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE).getScaledValue();
        }else{
        controlModeScaledValue = mesasurements.getMeasure(LdmUris.CONTROLMODE).getScaledValue();
        }
        return (int) controlModeScaledValue;

    }

    private void reflectControlMode() {
        LdmValues currentMeasurements = gc.getCurrentMeasurements();
        // Rebuilds only when CONTROLMODE has an option value that differs from the cached one. The
        // cache is set only after the view reports ready, so an unready view is tried again on the
        // next call.
        if ((currentMeasurements.getMeasure(LdmUris.CONTROLMODE) != null)
                && (currentMeasurements.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue() != null)
                && (!currentMeasurements.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().equals(controlMode))) {
            if (qhCurveViewXconnect != null) {
                qhCurveViewXconnect.prepareFromMeasurements(currentMeasurements);
                // Only a ready view is shown. Showing it hides the "setpoint not visible" text,
                // refreshes the axis labels and sets the slider buttons for the mode.
                if (qhCurveViewXconnect.isready()) {
                    qhCurveViewXconnect.setVisibility(View.VISIBLE);
                    setpointvisibility.setVisibility(View.GONE);
                    qhCurveViewXconnect.updateAxisLabels();
                    enableButtons();
                    if(LdmUtils.isXConnect(currentMeasurements)){
                    controlMode = currentMeasurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE)
                            .getLdmOptionValue();}
                    else{
                        controlMode = currentMeasurements.getMeasure(LdmUris.CONTROLMODE)
                                .getLdmOptionValue();
                    }
                }
            }
            // The rebuild path always returns here, ready or not, so the Magna1 hiding below runs
            // only when the mode is unchanged or unavailable.
            return;
        }
        // Magna1 outside proportional pressure has no adjustable curve: the view and the
        // plus/minus buttons are hidden and the text is shown instead.
        if (LdmUtils.isMagna1(currentMeasurements) && (!LdmUtils.isProportionalPressure(currentMeasurements))) {
            qhCurveViewXconnect.setVisibility(View.GONE);
            slider_minus.setVisibility(View.INVISIBLE);
            slider_plus.setVisibility(View.INVISIBLE);
            setpointvisibility.setVisibility(View.VISIBLE);
        }
    }

    private void enableButtons() {
        // Auto-adapt mode sets the setpoint itself, so minus, plus and OK are hidden; otherwise
        // all three are shown again, which also undoes an earlier hide.
        if (qhCurveViewXconnect.getSetpointLogic().isAutoAdaptMode()) {
            slider_minus.setVisibility(View.INVISIBLE);
            slider_plus.setVisibility(View.INVISIBLE);
            slider_set.setVisibility(View.INVISIBLE);
        } else {
            slider_minus.setVisibility(View.VISIBLE);
            slider_plus.setVisibility(View.VISIBLE);
            slider_set.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Nothing is sent under bus control, and a venting status of pumpVentingStatusValue opens the
     * override dialog instead. Otherwise the request set comes from the curve's logic, and in
     * assist mode sending also finishes the widget.
     */
    private void sendToPump(double pq) {
        Context ctx = topFrame.getContext();
        if (blockIfBusControlled(ctx)) {
            return;
        }

        PumpVentingHelper ventingHelper = new PumpVentingHelper(gc);
        if (ventingHelper.pumpVentingStatus() == pumpVentingStatusValue) {
            ventingHelper.pumpVentingOverRideDialog(topFrame.getContext());
        } else {
            LdmRequestSet requestSet = qhCurveViewXconnect.getSetpointLogic().PrepareRequestForPump(gc.getCurrentMeasurements(), pq);
            if (finishWhenSendingRequest) {
                gc.sendRequestSetThenFinish(requestSet);
            } else {
                gc.sendRequestSet(requestSet, null);
            }
        }
    }

    @Override
    public void addValuesToReport(Report report, Context c, String prefix) {

        // Refreshes content first so the list-row text views hold current values before their text
        // is copied into the report.
        refreshContent(c);
        String title;
        String description;
        String value;
        if (actualValueListWidget != null) {
            title = getTopTitle(c) + ", " + c.getString(R.string.setpoint_actual_value);
            value = actualValueListWidget.getText().toString();
            description = "";
            ReportValue reportValue;
            // For Magna1 the actual-value title is used alone, without the widget's top title
            // prefix.
            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                title = c.getString(R.string.setpoint_actual_value);
                reportValue = new ReportValue(prefix, title, value, description);
            } else {
                reportValue = new ReportValue(prefix, title, value, description);
            }
            report.addReportValue(reportValue, c);
        }
        if (setValueListWidget != null) {
            title = getTopTitle(c) + ", " + c.getString(R.string.chosen_setpoint_value);
            value = setValueListWidget.getText().toString();
            ReportValue reportValue;
            description = "";
            // For Magna1 the chosen value is reported under the plain setpoint title.
            if (LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
                title = c.getString(R.string.wn_Setpoint);
                reportValue = new ReportValue(prefix, title, value, description);

            } else {
                reportValue = new ReportValue(prefix, title, value, description);
            }
            report.addReportValue(reportValue, c);
        }
    }

    /**
     * Prepares the widget for the assist flow: the mode buttons, night icon and OK are hidden, and
     * a successful send finishes the widget. Call it before showAsRootWidget.
     */
    public void configureForAssist() {
        hideControlModeButton = true;
        hideOperModeButton = true;
        finishWhenSendingRequest = true;
        hideNightModeButton=true;
        hideOkButton = true;
    }

    @Override
    public void handleOkClicked() {
        super.handleOkClicked();
        // Without a curve view, for example after recycle, only the base handling runs and nothing
        // is tracked or sent.
        if (qhCurveViewXconnect != null) {
            TrackerUtils.getTrackerInstance().trackAdobeEndState("okClicked", "setPointValueSet");
            sendToPump(qhCurveViewXconnect.getValueToSendToPump());
        }

    }

    /**
     * First row: Min, Max, Stop and Manual are checked in that order and the first match is shown
     * as a label. Otherwise the resulting setpoint with its unit is shown in constant-curve,
     * constant-pressure and proportional-pressure modes, and the auto-adapt text in any other
     * mode.
     */
    private void updateListViewValueText(SetpointLogic spl, LdmValues gp, TextView valueWidget,
            TextView valueWidget1) {
        if (valueWidget != null) {
            Context c = valueWidget.getContext();
            if (spl.isMinMode()) {
                String What = GuiWidget.mapOptionValueToString(c, "Min");
                setFormattedText(valueWidget, What);
            } else if (spl.isMaxMode()) {
                String What = GuiWidget.mapOptionValueToString(c, "Max");
                setFormattedText(valueWidget, What);
            } else if (spl.isStopped()) {
                String What = GuiWidget.mapOptionValueToString(c, "Stop");
                setFormattedText(valueWidget, What);
            } else if (spl.isHandMode()) {
                String What = GuiWidget.mapOptionValueToString(c, "Manual");
                setFormattedText(valueWidget, What);
            } else {
                double scaledValue = getResultSetPointValue(gp);
                String displayUnit = getResultSetPointUnit(gp, scaledValue);
                
                DisplayMeasurement res = GuiWidget.getDisplayMeasurement(gc.getCurrentMeasurements(), LdmUris.XCONNECT_RESULTING_SET_POINT);
                // Uses the computed value and unit but takes the fraction digit count from the
                // resulting setpoint's display settings.
                DisplayMeasurement measure = new DisplayMeasurement(displayUnit, scaledValue, res.getMaximumFractionDigits());
                
                LdmMeasure  controlModeVal = gp.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
                if(LdmUtils.isConstantCurveMode(controlModeVal) || LdmUtils.isConstantPressureMode(controlModeVal) || LdmUtils.isProportionalPressureMode(controlModeVal)){
                    setFormattedText(valueWidget,  measure.displayValue() + " " + displayUnit);
                }else{
                    valueWidget.setText(GuiWidget.getAutoAdaptSpannableText(c));
                }
            }
        }
        // Second row shows the logic's current display value in the same three modes, and the
        // auto-adapt text otherwise.
        if (valueWidget1 != null) {
            
            LdmMeasure  controlModeVal=gp.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
            if(LdmUtils.isConstantCurveMode(controlModeVal) || LdmUtils.isConstantPressureMode(controlModeVal) || LdmUtils.isProportionalPressureMode(controlModeVal)){
            updateTextWidget(valueWidget1, spl.getDisplayMeasurement_cur_val());
            
            }else{
                
                valueWidget1.setText(GuiWidget.getAutoAdaptSpannableText(valueWidget1.getContext()));
            }
        }
    }

    /**
     * Gives "%" for constant curve, the resulting setpoint's display unit for either pressure
     * mode, and "" for other modes. It returns null when the control mode measure is absent.
     */
    private String getResultSetPointUnit(LdmValues gp, double scaledValue) {
        LdmMeasure  resultSetpoint=gp.getMeasure(LdmUris.XCONNECT_RESULTING_SET_POINT);
        LdmMeasure  controlModeVal=gp.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
        String displayUnit=null;

        if(controlModeVal!=null){
            
            if(LdmUtils.isConstantCurveMode(controlModeVal)){
                displayUnit= "%";
            }
            else if(LdmUtils.isConstantPressureMode(controlModeVal)){
                displayUnit=resultSetpoint.getDisplayMeasurement(scaledValue).displayUnit();
            }
            else if(LdmUtils.isProportionalPressureMode(controlModeVal)){
                
                displayUnit=resultSetpoint.getDisplayMeasurement(scaledValue).displayUnit();
            }
            else{
                displayUnit="";
            }
        }
        return displayUnit;
    }

    /**
     * Returns 0 when the control mode or the resulting setpoint is missing. Otherwise it starts
     * from the setpoint truncated to int and then converts it by mode.
     */
    private double getResultSetPointValue(LdmValues gp) {
        double scaledValue=0;
        LdmMeasure  controlModeVal=gp.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
        LdmMeasure  resultSetpoint=gp.getMeasure(LdmUris.XCONNECT_RESULTING_SET_POINT);

      
        if(controlModeVal!=null && resultSetpoint!=null){
            scaledValue = (int) resultSetpoint.getScaledValue();
            if(LdmUtils.isConstantCurveMode(controlModeVal)){
                // Worked example: a resulting setpoint of 1500 with a maximum speed of 3000 gives
                // 1500 / 3000 * 100 = 50 percent.
                double setpointRanger0to100 = scaledValue;
                // get maximum speed from device.
                double maxPumpSpeed = gp.getMeasure(LdmUris.GEP40_CONSTANT_SPEED_MAX).getScaledValue();
                // express the setpoint as a percentage of the maximum speed
                scaledValue = ((setpointRanger0to100 / maxPumpSpeed) * 100);
            }
            else if(LdmUtils.isConstantPressureMode(controlModeVal)){
                // Both pressure modes convert the Pa value to metres of head before display.
                scaledValue = UnitConversion.convertValue("Pa", "m", scaledValue);
               
                }
            else if(LdmUtils.isProportionalPressureMode(controlModeVal)){
                scaledValue = UnitConversion.convertValue("Pa", "m", scaledValue);
            }
          
        }
        return scaledValue;
    }
    
    
    /**
     * During initial setup the chosen value is handed to the setup delegate rather than sent to
     * the pump, and still only when not bus controlled. The cast assumes the delegate is the
     * XConnect setup delegate.
     */
    public void handleInitialSetupNext() {
		if (qhCurveViewXconnect != null) {
			Context ctx = topFrame.getContext();
			if (blockIfBusControlled(ctx)) {
				return;
			}
			InitialSetupGuiContextDelegateXconnect initialSetupContextDelegate = (InitialSetupGuiContextDelegateXconnect) gc
					.getDelegate();
			if ((initialSetupContextDelegate != null)) {
				initialSetupContextDelegate.setValueSetPoint(qhCurveViewXconnect
						.getValueToSendToPump());

			}

		}
	}
    @Override
    public boolean isSwipeSupported() {
        // Swipe navigation is disabled, presumably so that drags on the curve move the setpoint.
        return false;
    }
}
