/*
 * Shows a setpoint editor built around a Q-H curve in two forms: a two-line list item with actual
 * and set values, and a full-screen layout with a QHCurveView, plus/minus/OK buttons, mode buttons
 * and status icons. As a list item, it builds a SetpointLogic from the current device and
 * measurements, polls that logic's URIs and rewrites the two value texts when the logic reports a
 * change. As a root widget, showAsRootWidget inflates the layout and wires the listeners.
 * Measurement notifications then refresh the control mode, curve points and icons, and OK sends
 * the curve's value to the pump as a request set. The controlMode field caches the last applied
 * control mode so the curve is rebuilt only on a change, and the static R10KApplication.checkValue
 * flag decides whether skipWidgetOnReturn skips this widget.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

public class QHCurveWidget extends EditorWidget {

    private String goGuidance = "goGuidance";

    /**
     * Stays null until showInListView runs; valueNotificationAsListItem and addValuesToReport
     * check it before use.
     */
    private TextView actualValueListWidget;
    private TextView setValueListWidget;
    /**
     * Replaced by a new instance on every ensureSetpointLogicForListView call, so it always
     * reflects the device and measurements current at that moment.
     */
    private SetpointLogic setpointLogicForListView;

    private RelativeLayout loutDutypointCalculator;
    private ImageView dutyPointCalculator;
    private ImageView night_duty_icon;
    private ImageView temp_influence_icon;

    // This is used when showing this widget as root layout
    private ViewGroup topFrame;
    /**
     * Set in showAsRootWidget and set back to null in recycle, so holders must check it for null.
     */
    public QHCurveView qhCurveView;
    private View slider_set;
    private View slider_minus;
    private View slider_plus;
    private TextView setpointvisibility;
    private View controlModeButton;
    private View operModeButton;
    private View graph_helpframe;
    private ViewGroup touchframe;

    /**
     * These three flags are set only by configureForAssist and read later by showAsRootWidget and
     * sendToPump.
     */
    private boolean hideControlModeButton;
    private boolean hideOperModeButton;
    private boolean finishWhenSendingRequest;
    /**
     * Last control mode option that reflectControlMode applied to the curve; null forces the next
     * call to rebuild the curve.
     */
    protected LdmOptionValue controlMode ;


    public QHCurveWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    protected boolean  isEnterWidget(){
        return true;
    }

    @Override
    public boolean skipWidgetOnReturn(){
        // The shared flag is set true when the duty point calculator icon is tapped, and set false
        // when showAsRootWidget wires either mode button.
        return R10KApplication.checkValue;
    }

    @Override
    public boolean isSwipeSupported() {
        return false;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup uriList) {
        // The curve's own URIs are added only after showAsRootWidget has created the view. The
        // fixed URIs below feed the points, the two status icons and the control mode checks.
        if(qhCurveView!=null){
            qhCurveView.getSetpointLogic().pollKnownUris(gc.getCurrentMeasurements(), uriList);
        }
        uriList.addChild(LdmUris.PUMP_H);
        uriList.addChild(LdmUris.PUMP_Q);
        uriList.addChild(LdmUris.NIGHTREDUCESTATUS);
        uriList.addChild(LdmUris.TEMPERATUREINFLUENCESTATUS);
        uriList.addChild(LdmUris.MAGNA1_CONTROLMODE);
        uriList.addChild(LdmUris.MAGNA1_DI);
    }

    @Override
    public void addUrisForListView(LdmValueGroup uriList) {
        // Rebuilds the logic first, so the polled URIs match the current device and measurements.
        ensureSetpointLogicForListView();
        setpointLogicForListView.pollKnownUris(gc.getCurrentMeasurements(), uriList);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues data) {
        // Notifications that arrive before showInListView has created the value views are ignored.
        if (setValueListWidget != null) {
            ensureSetpointLogicForListView();
            // The texts are rewritten only when update reports that something changed.
            if ( setpointLogicForListView.update(data) ) {
                SetpointWidget.updateListViewValueTexts(setpointLogicForListView, data, actualValueListWidget, setValueListWidget);
            }
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues data,RefreshKind rk) {
        // Runs first, so that a control mode change re-prepares the curve before its points are
        // updated.
        reflectControlMode();
        // On a MANUAL refresh with an active touch listener, the curve is re-prepared and its
        // marker moved back to the logic's target value.
        if(rk== RefreshKind.MANUAL&&qhCurveView.getOnTouchListener()!=null) {
            qhCurveView.prepareFromMeasurements(data);

            qhCurveView.getOnTouchListener().moveToTarget(qhCurveView.getSetpointLogic().getTargetValue());
        }
        qhCurveView.updatePoints(data);
        // Status icons are handled only for non-Magna1 data; for Magna1 they stay hidden.
        if(!LdmUtils.isMagna1(data)) {
            updateIcons(data);
        }
    }

    /**
     * Redraws the curve for a temporary head value and records a page view with the name
     * GO_GUIDANCE.
     */
    public void updateTempQHCurveValue(double tempH) {
        qhCurveView.updateQHCurve(tempH);
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("setPointWidgetShown", "Name", "GO_GUIDANCE");

    }

    private void updateIcons(LdmValues data) {
        // The night duty icon is shown only when all three menu item flags are true; otherwise it
        // keeps the GONE state set in showAsRootWidget.
        if (LdmUtils.isTrue(data, LdmUris.MENUITEM_UPE_Enablesetup2)
                && LdmUtils.isTrue(data, LdmUris.MENUITEM_UPE_Enablesetup4)
                && LdmUtils.isTrue(data, LdmUris.MENUITEM_UPE_NightReduction)) {
            updateIcon(night_duty_icon, data.getMeasure(LdmUris.NIGHTREDUCESTATUS), R.drawable.qh_night_duty_off, R.drawable.qh_night_duty);
        }

        if(LdmUtils.isAllowedModeForTempInfl(data)){
            updateIcon(temp_influence_icon, data.getMeasure(LdmUris.TEMPERATUREINFLUENCESTATUS), R.drawable.qh_temp_influence_off, R.drawable.qh_temp_influence);

        }
    }

    /**
     * Always makes the icon visible. The on image is used only when the option name equals
     * "Enabled"; a null measure or option falls through to the off image.
     */
    private void updateIcon(ImageView img, LdmMeasure m, int offImageRes, int onImageRes) {
        img.setVisibility(View.VISIBLE);

        final LdmOptionValue state = m != null ? m.getLdmOptionValue() : null;

        if (state != null && state.getName().equals("Enabled")) {
            img.setImageResource(onImageRes);
        }
        else {
            img.setImageResource(offImageRes);
        }
    }

    // Implement EditorWidget ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void showInListView(ViewGroup attachHere) {
        super.showInListView(attachHere);

        super.showMeasurementLines(2);

        actualValueListWidget = getValueView(0);
        setValueListWidget = getValueView(1);
        Context context =actualValueListWidget.getContext();
        // Apply nice looking formatting style
        setFormattedText(getNameView(0), mapStringKeyToString(context, "setpoint.actual.value") + ": ");
        setFormattedText(getNameView(1), mapStringKeyToString(context, "setpoint.set.value") + ": ");

        // For Magna1 only the set value text remains visible, without labels.
        if(LdmUtils.isMagna1(gc.getCurrentMeasurements())) {
            actualValueListWidget.setVisibility(View.GONE);
            getNameView(0).setVisibility(View.GONE);
            getNameView(1).setVisibility(View.GONE);
        }

        ensureSetpointLogicForListView();
        TrackerUtils.getTrackerInstance().trackPage("setpointShown");
    }


    private void ensureSetpointLogicForListView() {
        // Creates a fresh logic from the current device and measurements each time, replacing any
        // previous instance.
        setpointLogicForListView = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
    }

    @Override
    public void showAsRootWidget(ViewGroup attachHere) {
        // topFrame is assigned inside the call and kept for sendToPump's context and for recycle.
        super.showAsRootWidget(topFrame = inflateViewGroup(R.layout.qhcurveadjustwidget, attachHere));

        setpointvisibility = (TextView)topFrame.findViewById(R.id.txt_setpoint_visibility);
        qhCurveView = (QHCurveView) topFrame.findViewById(R.id.qhcurve_view);
        qhCurveView.setGuiContext(gc);

        night_duty_icon = (ImageView)topFrame.findViewById(R.id.qhcurve_night_duty_icon);
        // Both icons start hidden; updateIcons reveals them when their conditions hold.
        night_duty_icon.setVisibility(View.GONE);
        night_duty_icon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.NIGHT_DUTY));
            }
        });

        temp_influence_icon = (ImageView)topFrame.findViewById(R.id.qhcurve_temp_influence_icon);
        temp_influence_icon.setVisibility(View.GONE);
        temp_influence_icon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.TEMPERATURE_INFLUENCE));
            }
        });

        // ok
        slider_set = topFrame.findViewById(R.id.general_ok_button);
        slider_set.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // For Magna1 outside proportional pressure, OK only finishes the widget without
                // sending; reflectControlMode hides the curve in that case.
                if(LdmUtils.isMagna1(gc.getCurrentMeasurements()) && !LdmUtils.isProportionalPressure(gc.getCurrentMeasurements())){
                    gc.widgetFinished();
                }else {
                    handleOkClicked();
                }
                TrackerUtils.getTrackerInstance().trackEvent("okClicked");
            }
        });
        // minus
        slider_minus = topFrame.findViewById(R.id.setpoint_slider_minus);
        slider_minus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("decreaseSetPointClicked");
                // The touch listener may be null, so the step is skipped; move receives -1 here
                // and +1 in the plus handler.
                if(qhCurveView.getOnTouchListener()!=null){
                    qhCurveView.getOnTouchListener().move(-1);
                }
            }
        });
        // plus
        slider_plus = topFrame.findViewById(R.id.setpoint_slider_plus);
        slider_plus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("increaseSetPointClicked");

                if(qhCurveView.getOnTouchListener()!=null){
                    qhCurveView.getOnTouchListener().move(1);
                }
            }
        });
        // control mode
        controlModeButton = topFrame.findViewById(R.id.qhcurve_controlmode_button);

        // INVISIBLE rather than GONE keeps the button's layout space when assist mode is set or no
        // CONTROLMODE widget is registered.
        if (hideControlModeButton ||
                gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) == null) {
            controlModeButton.setVisibility(View.INVISIBLE);
        }
        else {
            R10KApplication.checkValue = false;
            controlModeButton.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    // Calls navigateDashboard(false) on the grid widget before entering it.
                    ControlModeGridWidget widget = (ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
                    widget.navigateDashboard(false);
                    gc.enterGuiWidget(widget);
                }
            });
        }

        // operating mode
        operModeButton = topFrame.findViewById(R.id.qhcurve_operatingmode_button);

        if (hideOperModeButton ||
                gc.findWidgetOrNullById(GuiContext.WIDGET_ID.OPERATINGMODE) == null) {
            operModeButton.setVisibility(View.INVISIBLE);
        } else {
            R10KApplication.checkValue = false;
            operModeButton.setOnClickListener(new View.OnClickListener(){
                @Override  public void onClick(View v) {
                    gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.OPERATINGMODE));
                }
            });
        }

        loutDutypointCalculator = (RelativeLayout) topFrame.findViewById(R.id.lout_dutypoint_calculator);

        // The calculator icon gets a listener only for RedWolf products whose control mode, from
        // checkRequiredMode, allows a duty point as setpoint; onGainingFocus decides the layout's
        // visibility.
        if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())){
            if (LdmUtils.checkDutyPointAsSetpoint(gc, checkRequiredMode())) {
                dutyPointCalculator = (ImageView) topFrame.findViewById(R.id.img_dutypoint_calculator_icon);
                dutyPointCalculator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        R10KApplication.checkValue = true;
                        // A new calculator widget with a fixed name and id is created on each tap,
                        // after the flag is set so skipWidgetOnReturn reports true.
                        DutyPointWidget widget = new DutyPointWidget(gc,"Setpoint calculator", 518518);
                        gc.enterGuiWidget(widget);
                    }
                });
            }
        }

        graph_helpframe = topFrame.findViewById(R.id.qhcurve_graph_helpframe);
        touchframe = (ViewGroup) topFrame.findViewById(R.id.qhcurve_topframelayout);
        // Hands the touch frame to the curve view as its touch area.
        qhCurveView.setTouchView(touchframe);
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        // Return a map of views to explanation strings for context help
        HelpOverlayContents help = super.getShowAsRootHelpMap(context);
        // Each entry pairs a view with a help title and help text resource.
        help.put(slider_minus, R.string.helptitle_qhcurve_minus, R.string.help_qhcurve_minus);
        help.put(slider_plus, R.string.helptitle_qhcurve_plus, R.string.help_qhcurve_plus);
        help.put(slider_set, R.string.helptitle_qhcurve_set, R.string.help_qhcurve_set);
        help.put(controlModeButton, R.string.helptitle_qhcurve_controlmode, R.string.help_qhcurve_controlmode);
        help.put(operModeButton, R.string.helptitle_qhcurve_operatingmode, R.string.help_qhcurve_operatingmode);
        help.put(night_duty_icon, R.string.helptitle_qhcurve_night_duty, R.string.help_qhcurve_night_duty);
        help.put(temp_influence_icon, R.string.helptitle_qhcurve_temp_infl, R.string.help_qhcurve_temp_infl);
        help.put(graph_helpframe, R.string.helptitle_qhcurve_slider, R.string.help_qhcurve_slider);

        return help;
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Clearing controlMode makes reflectControlMode rebuild the curve when focus returns.
        qhCurveView.stopDutypointAnim();
        controlMode = null;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();

        qhCurveView.startDutypointAnim();
        // View.post queues the refresh on the UI thread, so it runs after the current message has
        // been handled.
        qhCurveView.post(new Runnable() {
            @Override
            public void run() {
                reflectControlMode();
            }
        });

        if (loutDutypointCalculator != null) {
            // Repeats the showAsRootWidget test, so the calculator layout shows or hides as
            // measurements change between focus gains.
            if (LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()) && LdmUtils.checkDutyPointAsSetpoint(gc, checkRequiredMode())) {
                loutDutypointCalculator.setVisibility(View.VISIBLE);
            } else {
                loutDutypointCalculator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        qhCurveView.recycle();
        // After this, the null checks in addUrisForRootWidget, reflectControlMode and
        // handleOkClicked skip the curve.
        qhCurveView = null;
        topFrame.removeAllViews();
    }


    /**
     * Reads XCONNECT_CONTROLMODE for XConnect data and CONTROLMODE otherwise; the cast truncates,
     * so a scaled 3.0 gives 3 and 2.9 gives 2.
     */
    private int checkRequiredMode() {
        LdmValues data = gc.getCurrentMeasurements();

        int cmValue = LdmUtils.isXConnect(data) ? (int) data.getMeasure(LdmUris.XCONNECT_CONTROLMODE).getScaledValue() //
                : (int) data.getMeasure(LdmUris.CONTROLMODE).getScaledValue();

        return cmValue;
    }

    private void reflectControlMode() {
        LdmValues data = gc.getCurrentMeasurements();
        // Acts only when the CONTROLMODE option exists and differs from the cached one. If isready
        // is false, controlMode stays unchanged, so the next notification retries.
        if(data.getMeasure(LdmUris.CONTROLMODE)!=null&&data.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue()!=null&&!data.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().equals(controlMode)) {
            if(qhCurveView!=null) {
                qhCurveView.prepareFromMeasurements(data);
                if(qhCurveView.isready()){
                    qhCurveView.setVisibility(View.VISIBLE);
                    setpointvisibility.setVisibility(View.GONE);
                    qhCurveView.updateAxisLabels();
                    enableButtons();
                    controlMode = data.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue();
                }
            }
        }else if(LdmUtils.isMagna1(data)&&!LdmUtils.isProportionalPressure(data)){
            qhCurveView.setVisibility(View.GONE);
            slider_minus.setVisibility(View.INVISIBLE);
            slider_plus.setVisibility(View.INVISIBLE);
            setpointvisibility.setVisibility(View.VISIBLE);
        }
    }

    private void enableButtons() {

        // In auto adapt mode the setpoint cannot be stepped or sent from here, so all three
        // buttons are hidden.
        if (qhCurveView.getSetpointLogic().isAutoAdaptMode()) {
            // if autoAdapt mode, just disable buttons
            slider_minus.setVisibility(View.INVISIBLE);
            slider_plus.setVisibility(View.INVISIBLE);
            slider_set.setVisibility(View.INVISIBLE);
        } else {
            slider_minus.setVisibility(View.VISIBLE);
            slider_plus.setVisibility(View.VISIBLE);
            slider_set.setVisibility(View.VISIBLE);
        }
    }



    private void sendToPump(double value) {
        // When bus control blocks the change, nothing is sent and the widget stays open.
        if ( blockIfBusControlled(topFrame.getContext()) )
            return;

        LdmRequestSet req = qhCurveView.getSetpointLogic().PrepareRequestForPump(gc.getCurrentMeasurements(), value);
        // In assist configuration the widget finishes after sending; otherwise the request is sent
        // with no callback.
        if ( finishWhenSendingRequest )
            gc.sendRequestSetThenFinish(req);
        else
            gc.sendRequestSet(req,null);
    }

    @Override public void addValuesToReport(Report report, Context context, String group) {
        // Refreshes first so the list texts hold current values before they are copied into the
        // report.
        refreshContent(context);
        if ( actualValueListWidget != null ) {
            String caption = getTopTitle(context) + ", " + context.getString(R.string.setpoint_actual_value);
            // For non-Magna1 the caption is the widget title plus the label. For Magna1 only the
            // label is used, and the set value is captioned with wn_Setpoint.
            ReportValue value = (!LdmUtils.isMagna1(gc.getCurrentMeasurements()))?new ReportValue(group, caption, actualValueListWidget.getText().toString(), ""):new ReportValue(group, context.getString(R.string.setpoint_actual_value), actualValueListWidget.getText().toString(), "");
            report.addReportValue(value, context);
        }
        if ( setValueListWidget != null ) {
            String caption = getTopTitle(context) + ", " + context.getString(R.string.setpoint_set_value);
            ReportValue value = (!LdmUtils.isMagna1(gc.getCurrentMeasurements()))?new ReportValue(group, caption, setValueListWidget.getText().toString(), ""):new ReportValue(group, context.getString(R.string.wn_Setpoint), setValueListWidget.getText().toString(), "");
            report.addReportValue(value, context);
        }
    }


    /**
     * Must be called before showAsRootWidget, because that method reads the hide flags when it
     * wires the buttons.
     */
    public void configureForAssist() {
        hideControlModeButton = true;
        hideOperModeButton = true;

        finishWhenSendingRequest = true;
    }

    @Override public void handleOkClicked(){
        super.handleOkClicked();
        // After recycle the view is null, so nothing is sent, although super.handleOkClicked has
        // already run.
        if(qhCurveView !=null){
            double value = qhCurveView.getValueToSendToPump();
            // Magna1 values go through getMaxMinValue before sending; other devices receive the
            // curve's value unchanged.
            sendToPump(LdmUtils.isMagna1(gc.getCurrentMeasurements())?qhCurveView.getSetpointLogic().getMaxMinValue(value):value);
        }
    }
}
