/*
 * Computes a proportional-pressure setpoint from a working point that the user types as flow and
 * head. A fifth-degree QH polynomial is built from coefficient measurements, and flow is stepped
 * upward from the user's flow until a slope test against that point passes. The curve head found
 * there is shown as the setpoint on the QH curve view. On success, head, flow and setpoint are
 * stored in fields that the step wrapper passes to a summary widget on the next step. The widget
 * also shows actual and set values in a list view and adds them to reports, using its own
 * SetpointLogic.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class QHCurveCalculWidget extends EditorWidget {
    private TextView actualValueListWidget;
    protected LdmOptionValue controlMode;
    public QHCurveCulateView qhCurveView;
    private TextView setValueListWidget;
    private SetpointLogic setpointLogicForListView;
    private ViewGroup topFrame;
    /**
     * Gate for advancing: calculateSetpoint(true) sets it just before calling handleOkClicked,
     * which clears it and moves on. Focus changes and failed calculations reset it.
     */
    boolean isSetPointCalculated = false;
    final double NO_OF_SAMPLE = 100.0d;
    /**
     * Results of the last calculation. getWidget of step2_wrapper reads them, so they must be set
     * before the wrapper is started.
     */
    double Head_value = 0.0d;
    double Flow_value = 0.0d;
    double SetPoint_value = 0.0d;
    /**
     * Final step (5 of 5) of the pump setup assist. It has no header and leaves the Next button to
     * the hosting code.
     */
    final AssistWidgetAbstraction step2_wrapper = new AssistWidgetAbstraction(this.gc, this.name, getId()) {
        @Override
        public int widgetTitleResId(Resources resources) {
            return R.string.assist_pumpsetup_title;
        }

        @Override
        public int totalNumberOfSteps() {
            return 5;
        }

        @Override
        public GuiWidget getWidget() {
            // The fields are read through the outer instance when this runs, not when the wrapper
            // is built, so the summary gets the latest calculated values.
            GuiWidget assistWidget = this.gc.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVE);
            return new QHCurveCalculSummaryWidget(this.gc, assistWidget.getName(), assistWidget.getId(), QHCurveCalculWidget.this.Head_value, QHCurveCalculWidget.this.Flow_value, QHCurveCalculWidget.this.SetPoint_value);
        }

        @Override
        public int widgetNumber() {
            return 5;
        }

        @Override
        public boolean handlesNextButton() {
            return false;
        }

        @Override
        public boolean isHeaderVisible() {
            return false;
        }

        @Override
        public boolean isLastWidget() {
            return true;
        }
    };

    public QHCurveCalculWidget(GuiContext gc, String name, int resourceId) {
        super(gc, name, resourceId);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup rootGroup) {
        QHCurveCulateView qHCurveCulateView = this.qhCurveView;
        if (qHCurveCulateView != null) {
            // Setpoint URIs are polled only once showAsRootWidget has created the curve view; the
            // four URIs below are always requested.
            qHCurveCulateView.getSetpointLogic().pollKnownUris(this.gc.getCurrentMeasurements(), rootGroup);
        }
        rootGroup.addChild(LdmUris.PUMP_H);
        rootGroup.addChild(LdmUris.PUMP_Q);
        rootGroup.addChild(LdmUris.NIGHTREDUCESTATUS);
        rootGroup.addChild(LdmUris.TEMPERATUREINFLUENCESTATUS);
    }

    @Override
    public void addUrisForListView(LdmValueGroup rootGroup) {
        ensureSetpointLogicForListView();
        this.setpointLogicForListView.pollKnownUris(this.gc.getCurrentMeasurements(), rootGroup);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        if (this.setValueListWidget != null) {
            ensureSetpointLogicForListView();
            // Texts are rewritten only when update reports a change. Nothing happens before
            // showInListView has created the value views.
            if (this.setpointLogicForListView.update(values)) {
                SetpointWidget.updateListViewValueTexts(this.setpointLogicForListView, values, this.actualValueListWidget, this.setValueListWidget);
            }
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
        reflectControlMode();
        // A manual refresh rebuilds the curve from measurements only while the view has a touch
        // listener; points are updated on every notification.
        if (refreshKind == RefreshKind.MANUAL && this.qhCurveView.getOnTouchListener() != null) {
            this.qhCurveView.prepareFromMeasurements(values);
        }
        this.qhCurveView.updatePoints(values);
        updateIcons(values);
    }

    private void updateIcons(LdmValues values) {
        if (LdmUtils.isTrue(values, LdmUris.MENUITEM_UPE_Enablesetup2) && LdmUtils.isTrue(values, LdmUris.MENUITEM_UPE_Enablesetup4)) {
            LdmUtils.isTrue(values, LdmUris.MENUITEM_UPE_NightReduction);
        }
        LdmUtils.isAllowedModeForTempInfl(values);
    }

    @Override
    public void showInListView(ViewGroup listLayout) {
        super.showInListView(listLayout);
        super.showMeasurementLines(2);
        this.actualValueListWidget = super.getValueView(0);
        this.setValueListWidget = super.getValueView(1);
        Context context = this.actualValueListWidget.getContext();
        setFormattedText(super.getNameView(0), String.valueOf(mapStringKeyToString(context, "setpoint.actual.value")) + ": ");
        setFormattedText(super.getNameView(1), String.valueOf(mapStringKeyToString(context, "setpoint.set.value")) + ": ");
        ensureSetpointLogicForListView();
    }

    private void ensureSetpointLogicForListView() {
        // Despite the name, a new SetpointLogic is built on every call from the current device and
        // measurements, so each poll and notification uses one matching them.
        this.setpointLogicForListView = SetpointLogic.create(this.gc.getCurrentDevice(), this.gc.getCurrentMeasurements());
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        return super.getShowAsRootHelpMap(context);
    }

    @Override
    public void showAsRootWidget(ViewGroup parentView) {
        this.topFrame = inflateViewGroup(R.layout.qhcalculatedwidget, parentView);
        super.showAsRootWidget(this.topFrame);
        this.qhCurveView = (QHCurveCulateView) this.topFrame.findViewById(R.id.qhcurve_view);
        this.qhCurveView.setGuiContext(this.gc);
        ((TextView) this.topFrame.findViewById(R.id.set_point_lbl)).setVisibility(8);
        ((Button) this.topFrame.findViewById(R.id.set_point_button_pp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes a successful calculation advance to the summary step.
                QHCurveCalculWidget.this.calculateSetpoint(true);
            }
        });
    }

    /**
     * If the measurements lack Q max or H max, nothing is shown or changed. Unparsable input
     * throws, is caught, and shows the error dialog. The setpoint is only displayed when both text
     * fields hold numbers.
     */
    public void calculateSetpoint(boolean onNext) {
        try {
            EditText Q_Wp = (EditText) this.topFrame.findViewById(R.id.q_wp);
            EditText H_Wp = (EditText) this.topFrame.findViewById(R.id.h_wp);
            TextView setpoint_value = (TextView) this.topFrame.findViewById(R.id.set_point_value);
            TextView setpt_lbl = (TextView) this.topFrame.findViewById(R.id.set_point_lbl);
            setpt_lbl.setVisibility(8);
            setpoint_value.setVisibility(8);
            LdmValues values = this.gc.getCurrentMeasurements();
            if (values != null && values.getMeasure(LdmUris.Q_MAX_PROP) != null && values.getMeasure(LdmUris.ASSIST_PROPORTIONAL_H_MAX) != null) {
                String pressure = "NA";
                double H_user = 0.0d;
                double Q_user = 0.0d;
                // Ends true only if both fields are non-empty. An empty head field clears it even
                // when flow was entered.
                boolean useruse = false;
                if (!Q_Wp.getText().toString().equalsIgnoreCase("")) {
                    Q_user = Double.valueOf(Q_Wp.getText().toString()).doubleValue();
                    useruse = true;
                }
                if (!H_Wp.getText().toString().equalsIgnoreCase("")) {
                    H_user = Double.valueOf(H_Wp.getText().toString()).doubleValue();
                } else {
                    useruse = false;
                }
                double Q_MAX = values.getMeasure(LdmUris.Q_MAX_PROP).getScaledValue();
                values.getMeasure(LdmUris.ASSIST_PROPORTIONAL_H_MAX).getScaledValue();
                // The flow step is one hundredth of Q max; for example, Q max 10 gives steps of
                // 0.1 starting at Q_user + 0.1.
                double i = Q_MAX / 100.0d;
                double Q_start = Q_user;
                double y_q;
                // Step from the working point towards Q max until the line through it reaches half the curve head
                do {
                    Q_start += i;
                    y_q = poly_calc(Q_start, values);
                    // Passing Q max without meeting the condition marks the search as failed.
                    // Example: Q_user 2, H_user 5, and a curve head of 8 at Q 4 give slope 1.5 × 4
                    // − 8/2 = 2, which is not below zero, so the loop stops at Q 4 with head 8.
                    if (Q_start > Q_MAX) {
                        pressure = "Failed";
                        break;
                    }
                } while (((y_q - H_user) / (Q_start - Q_user)) * Q_start - y_q / 2.0d < 0.0d);
                // "NA" means the loop stopped before passing Q max.
                if (pressure.equalsIgnoreCase("na")) {
                    // Formats with two to four decimals, for example 3.14159 becomes "3.1416". It
                    // is used as a fallback when the localized text can't be parsed.
                    DecimalFormat sip = new DecimalFormat("0.00##");
                    String pressure2 = sip.format(y_q);
                    this.Head_value = H_user;
                    this.Flow_value = Q_user;
                    // Without both inputs, head and flow are still stored, but no setpoint is
                    // shown and the gate flag is unchanged.
                    if (useruse) {
                        setFormattedText(setpoint_value, this.qhCurveView.getSetpointLogic().getLocalizedValueString(setpoint_value.getContext(), y_q));
                        String sip_value = this.qhCurveView.getSetpointLogic().getLocalizedValueString(this.qhCurveView.getContext(), y_q);
                        // The whole string must be digits, a dot and digits. Anything else, such
                        // as a comma separator or a unit suffix, uses the DecimalFormat path
                        // instead.
                        boolean matches = Pattern.matches("([0-9]*)\\.([0-9]*)", sip_value);
                        if (matches) {
                            this.SetPoint_value = Double.parseDouble(sip_value);
                        } else {
                            // Parsing with the same format that produced the text gives back the
                            // rounded value, and the text view shows that plain number.
                            this.SetPoint_value = sip.parse(pressure2).doubleValue();
                            setpoint_value.setText(pressure2);
                        }
                        reflectControlMode();
                        this.qhCurveView.updateQHCurve(this.SetPoint_value);
                        setpt_lbl.setVisibility(0);
                        setpoint_value.setVisibility(0);
                        // handleOkClicked sees the flag and advances, so the button and OK share
                        // the same path.
                        if (onNext) {
                            this.isSetPointCalculated = true;
                            handleOkClicked();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Reached only when the search passed Q max.
                showErrorDialog();
                this.isSetPointCalculated = false;
            }
        } catch (Exception e) {
            // Covers number parsing errors from the text fields and any other exception during the
            // calculation.
            showErrorDialog();
            this.isSetPointCalculated = false;
        }
    }

    public void showErrorDialog() {
        final R10kDialog dialog = this.gc.createDialog();
        dialog.setText(R.string.assist_pumpsetup_proportionalpressure_errormessage);
        dialog.setTitle(R.string.gsc_download_libary_no_internet_title);
        dialog.setYesButtonText(R.string.general_ok);
        // The OK button only closes the dialog; the flag reset is done by the caller.
        dialog.setYesListener(() -> dialog.hide());
        dialog.show();
    }

    /**
     * Returns 0 when the measurements or the coefficient are absent, so a missing coefficient
     * contributes no term.
     */
    private static double getCoefficient(LdmValues values, LdmUri coeffUri) {
        if (values == null || values.getMeasure(coeffUri) == null) {
            return 0.0d;
        }
        return values.getMeasure(coeffUri).getScaledValue();
    }

    private static double poly_calc(double Q_in, LdmValues values) {
        if (values == null) {
            return 0.0d;
        }
        // The coefficients carry the raw bits of a float
        double k0 = Float.intBitsToFloat((int) (long) getCoefficient(values, LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K0));
        double k1 = Float.intBitsToFloat((int) (long) getCoefficient(values, LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K1));
        double k2 = Float.intBitsToFloat((int) (long) getCoefficient(values, LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K2));
        double k3 = Float.intBitsToFloat((int) (long) getCoefficient(values, LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K3));
        double k4 = Float.intBitsToFloat((int) (long) getCoefficient(values, LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K4));
        double k5 = Float.intBitsToFloat((int) (long) getCoefficient(values, LdmUris.ASSIST_PROPORTIONAL_PRESSURE_K5));
        // Evaluates k5·Q⁵ + … + k1·Q + k0 directly with Math.pow for each term.
        double poly = (k5 * Math.pow(Q_in, 5.0d)) + (k4 * Math.pow(Q_in, 4.0d)) + (k3 * Math.pow(Q_in, 3.0d)) + (k2 * Math.pow(Q_in, 2.0d)) + (k1 * Math.pow(Q_in, 1.0d)) + k0;
        return poly;
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        QHCurveCulateView qHCurveCulateView = this.qhCurveView;
        if (qHCurveCulateView != null) {
            qHCurveCulateView.stopDutypointAnim();
        }
        // Clearing the cached mode makes reflectControlMode rebuild the curve on the next focus.
        this.controlMode = null;
        this.isSetPointCalculated = false;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        this.isSetPointCalculated = false;
        if (this.qhCurveView != null) {
            this.qhCurveView.startDutypointAnim();
            // Runs after the view's pending UI work. Calculating with false shows the setpoint for
            // any values already entered without advancing.
            this.qhCurveView.post(() -> {
                reflectControlMode();
                calculateSetpoint(false);
            });
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        QHCurveCulateView qHCurveCulateView = this.qhCurveView;
        if (qHCurveCulateView != null) {
            qHCurveCulateView.recycle();
            this.qhCurveView = null;
        }
        this.topFrame.removeAllViews();
    }

    private void reflectControlMode() {
        LdmValues values = this.gc.getCurrentMeasurements();
        // Rebuilds only when a control mode is reported and differs from the cached one.
        if (values.getMeasure(LdmUris.CONTROLMODE) != null && values.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue() != null && !values.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().equals(this.controlMode) && this.qhCurveView != null) {
            this.qhCurveView.prepareFromMeasurements(values);
            // The mode is cached only once the view is ready, so an unready view is retried on the
            // next call.
            if (this.qhCurveView.isready()) {
                this.qhCurveView.updateAxisLabels();
                enableButtons();
                this.controlMode = values.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue();
            }
        }
    }

    private void enableButtons() {
        this.qhCurveView.getSetpointLogic();
    }

    @Override
    public void addValuesToReport(Report report, Context ctxt, String startRepetitionId) {
        // Refreshes first so the list texts copied below are current; each list view present adds
        // one report row.
        refreshContent(ctxt);
        if (this.actualValueListWidget != null) {
            String headline = getTopTitle(ctxt) + ", " + ctxt.getString(R.string.setpoint_actual_value);
            String valueFromList = this.actualValueListWidget.getText().toString();
            report.addReportValue(new ReportValue(startRepetitionId, headline, valueFromList, ""), ctxt);
        }
        if (this.setValueListWidget != null) {
            String headline2 = getTopTitle(ctxt) + ", " + ctxt.getString(R.string.setpoint_set_value);
            String valueFromList2 = this.setValueListWidget.getText().toString();
            report.addReportValue(new ReportValue(startRepetitionId, headline2, valueFromList2, ""), ctxt);
        }
    }

    @Override
    public void handleOkClicked() {
        if (this.isSetPointCalculated) {
            this.isSetPointCalculated = false;
            super.handleOkClicked();
            this.gc.startNextWidget(this.step2_wrapper);
            return;
        }
        // Without a prior calculation, OK runs one, and on success it calls back here with the
        // flag set.
        calculateSetpoint(true);
    }

    @Override
    protected boolean isEnterWidget() {
        return true;
    }

    @Override
    public boolean isSwipeSupported() {
        return false;
    }
}
