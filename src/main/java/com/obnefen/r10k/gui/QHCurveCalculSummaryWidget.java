/*
 * Editor widget that shows a calculated flow/head summary and lets the user send a setpoint to the
 * pump. The head, flow and setpoint numbers are fixed when the widget is built and are only
 * formatted for display. As a root widget it inflates a layout holding a QHCurveCulateView;
 * measurement notifications refresh that view's points and re-prepare the chart when the control
 * mode changes. The remembered control mode is cleared when focus is lost, so the chart is rebuilt
 * when focus returns. In the list view a separate SetpointLogic fills an actual-value line and a
 * set-value line, and those lines are also copied into reports.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.text.DecimalFormat;

public class QHCurveCalculSummaryWidget extends EditorWidget {

    public QHCurveCulateView qhCurveView;
    /**
     * The last control mode the chart was prepared for; null forces the next reflectControlMode to
     * prepare it again.
     */
    protected LdmOptionValue controlMode;
    private SetpointLogic setpointLogicForListView;
    private TextView actualValueListWidget;
    private TextView setValueListWidget;
    private ViewGroup topFrame;
    /**
     * Display-only values supplied by the constructor; nothing in this class changes them
     * afterwards.
     */
    double headValue = 0.0;
    double flowValue = 0.0;
    double setPointValue = 0.0;
    final double NO_OF_SAMPLE = 100;


    public QHCurveCalculSummaryWidget(GuiContext gc, String titleStringKey, int titleIconId,double headValue, double flowValue, double setPointValue) {
        super(gc, titleStringKey, titleIconId);
        this.headValue = headValue;
        this.flowValue = flowValue;
        this.setPointValue = setPointValue;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup pollItem) {
        // Setpoint-specific URIs are polled only after showAsRootWidget has created the curve
        // view; the four fixed URIs are polled in every case.
        if (qhCurveView != null)
            qhCurveView.getSetpointLogic().pollKnownUris(gc.getCurrentMeasurements(), pollItem);

        pollItem.addChild(LdmUris.PUMP_H);
        pollItem.addChild(LdmUris.PUMP_Q);
        pollItem.addChild(LdmUris.NIGHTREDUCESTATUS);
        pollItem.addChild(LdmUris.TEMPERATUREINFLUENCESTATUS);
    }

    @Override
    public void addUrisForListView(LdmValueGroup e) {
        // Each call replaces the list SetpointLogic with one built from the current device and
        // measurements.
        ensureSetpointLogicForListView();
        setpointLogicForListView.pollKnownUris(gc.getCurrentMeasurements(), e);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues measurements) {
        // Does nothing until showInListView has created the value views. The texts are rewritten
        // only when the logic reports that its values changed.
        if (setValueListWidget != null) {
            ensureSetpointLogicForListView();
            if (setpointLogicForListView.update(measurements)) {
                SetpointWidget.updateListViewValueTexts(setpointLogicForListView, measurements, actualValueListWidget, setValueListWidget);
            }
        }
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
        if (qhCurveView != null) {

            reflectControlMode();

            // On a manual refresh the chart is re-prepared and the touch handle moved to the
            // current target, but only when a touch listener is attached.
            if (refreshKind == RefreshKind.MANUAL) {
                if (qhCurveView.getOnTouchListener() != null) {
                    qhCurveView.prepareFromMeasurements(measurements);
                    qhCurveView.getOnTouchListener().moveToTarget(qhCurveView.getSetpointLogic().getTargetValue());
                }
            }
            qhCurveView.updatePoints(measurements);
            updateIcons(measurements);
        }
    }

    private void updateIcons(LdmValues measurements) {
        if (LdmUtils.isTrue(measurements, LdmUris.MENUITEM_UPE_Enablesetup2)
                && LdmUtils.isTrue(measurements, LdmUris.MENUITEM_UPE_Enablesetup4)) {
            LdmUtils.isTrue(measurements, LdmUris.MENUITEM_UPE_NightReduction);
        }
        LdmUtils.isAllowedModeForTempInfl(measurements);
    }

    @Override
    public void showInListView(ViewGroup rootView) {
        super.showInListView(rootView);

        //Setup for list view
        super.showMeasurementLines(2);
        actualValueListWidget = super.getValueView(0);
        setValueListWidget = super.getValueView(1);

        //List related text must be set
        Context cx = actualValueListWidget.getContext();
        setFormattedText(getNameView(0), mapStringKeyToString(cx, "setpoint.actual.value") + ": ");
        setFormattedText(getNameView(1), mapStringKeyToString(cx, "setpoint.set.value") + ": ");

        //Create SetpointLogic for the list view
        ensureSetpointLogicForListView();
    }

    /**
     * Builds a new instance on every call rather than reusing an existing one, so the logic always
     * reflects the current device.
     */
    private void ensureSetpointLogicForListView() {
        setpointLogicForListView = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context cx) {
        return super.getShowAsRootHelpMap(cx);
    }


    @Override
    public void showAsRootWidget(ViewGroup rootView) {

        // topFrame is assigned inside the call so the later lookups, sendToPump and recycle can
        // use the inflated layout.
        super.showAsRootWidget(topFrame = inflateViewGroup(R.layout.qhcalculatedsummarywidget, rootView));
        qhCurveView = (QHCurveCulateView) topFrame.findViewById(R.id.qhcurve_view);
        qhCurveView.setGuiContext(gc);

        TextView flow_value = (TextView) topFrame.findViewById(R.id.flow_value);
        TextView head_value = (TextView) topFrame.findViewById(R.id.head_value);
        TextView set_point_value = (TextView) topFrame.findViewById(R.id.setpoint_value);

        // Shows at least two and at most four decimals, e.g. 3.5 becomes "3.50" and 1.23456
        // becomes "1.2346".
        DecimalFormat df = new DecimalFormat("0.00##");

        String heaVal = df.format(headValue);
        String flowVal = df.format(flowValue);
        String setPointVal = df.format(setPointValue);

        flow_value.setText(flowVal);
        head_value.setText(heaVal);
        set_point_value.setText(setPointVal);

        reflectControlMode();
        qhCurveView.updatePoints(gc.getCurrentMeasurements());
        // The measured points are drawn first, then the curve for the setpoint passed to the
        // constructor.
        qhCurveView.updateQHCurve(setPointValue);

        //Button bar setup
        Button sendSetpointButton = (Button) topFrame.findViewById(R.id.set_point_button_pp);
        sendSetpointButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (qhCurveView != null) {
                    sendToPump(qhCurveView.getValueToSendToPump());
                }
            }
        });

        //Go through the normal procedure for updating list info.
        //This will ensure immediate setpoint values in listview also when in root widget
        valueNotificationAsListItem(gc.getCurrentMeasurements());
    }


    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        if (qhCurveView != null) {
            qhCurveView.stopDutypointAnim();

            //Reset the remembered control mode
            controlMode = null;
        }
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        if (qhCurveView != null) {
            qhCurveView.startDutypointAnim();

            // Posted so the check runs later on the UI thread, after the animation has started.
            qhCurveView.post(() -> reflectControlMode());
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        if (qhCurveView != null) {
            qhCurveView.recycle();
            qhCurveView = null;
            topFrame.removeAllViews();
        }
    }

    /**
     * This method reflects changes to the control mode
     * by preparing the chart again.
     */
    private void reflectControlMode() {
        LdmValues currentMeasurements = gc.getCurrentMeasurements();

        // The chart is re-prepared only when a control mode value exists and differs from the
        // remembered one. The mode is stored only once the view reports ready, so a view that is
        // not ready tries again on the next notification.
        if (currentMeasurements.getMeasure(LdmUris.CONTROLMODE) != null
                && currentMeasurements.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue() != null
                && !currentMeasurements.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().equals(controlMode)
        ) {
            if (qhCurveView != null) {
                qhCurveView.prepareFromMeasurements(currentMeasurements);
                if (qhCurveView.isready()) {
                    qhCurveView.updateAxisLabels();
                    enableButtons();
                    controlMode = currentMeasurements.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue();
                }
            }
        }
    }

    private void enableButtons() {
        qhCurveView.getSetpointLogic();
    }

    private void sendToPump(double valueToSendToPump) {
        // When the device is under bus control, nothing is sent and the widget stays open.
        if (blockIfBusControlled(topFrame.getContext())) {
            return;
        }
        if (qhCurveView != null) {
            SetpointLogic setpointLogic = qhCurveView.getSetpointLogic();
            LdmRequestSet request = setpointLogic.PrepareRequestForPump(gc.getCurrentMeasurements(), valueToSendToPump);
            // The request is built from the current measurements, sent, and then the delegate is
            // popped before the widget reports that it has finished.
            gc.sendRequestSet(request, null);
            //this widget is finished, so pop delegate and call widgetFinished
            gc.popDelegate();
            gc.widgetFinished();
        }
    }


    @Override
    protected boolean isEnterWidget() {
        return true;
    }
    @Override
    public boolean isSwipeSupported() {
        return false;
    }

    @Override
    public void addValuesToReport(Report report, Context cx, String groupName) {
        // Content is refreshed first so the report reads current texts; each line is added only if
        // the list view created it, and its unit is left empty.
        refreshContent(cx);
        if (actualValueListWidget != null) {
            String entryName = getTopTitle(cx) + ", " + cx.getString(R.string.setpoint_actual_value);
            String entryValue = actualValueListWidget.getText().toString();
            report.addReportValue(new ReportValue(groupName, entryName, entryValue, "") , cx);
        }
        if (setValueListWidget != null) {
            String entryName = getTopTitle(cx) + ", " + cx.getString(R.string.setpoint_set_value);
            String entryValue = setValueListWidget.getText().toString();
            report.addReportValue(new ReportValue(groupName, entryName, entryValue, ""), cx);
        }
    }
}
