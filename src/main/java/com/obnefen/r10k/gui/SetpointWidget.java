/*
 * Shows and edits a pump setpoint in two forms: a list row with actual and set values, and a full
 * screen with a vertical slider, plus and minus buttons and an OK button. A SetpointLogic built
 * from the current device and measurements supplies the URIs to poll, the display range, the step
 * and the formatted values, and it is refreshed on each notification. On the full screen,
 * ensureTouchListener builds a SetpointSliderVertical from that logic, and the slider's callback
 * updates the large number and the push-down padding on the UI thread. OK passes the slider value
 * to sendToPump, which writes a clamped class-10 value for Mixit measurements and otherwise sends
 * a request set prepared by the logic. The shared field sliderTouchListener is null whenever no
 * slider is active; it is cleared on a manual refresh and, for non-Mixit devices, when focus is
 * lost.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.text.NumberFormat;
import java.text.ParseException;

public class SetpointWidget extends EditorWidget {

    /**
     * Slider travel in dp. Multiplied by density it becomes the scroll range in pixels handed to
     * the slider, and it also sets the upper clamp for the ghost padding.
     */
    private static final int DRAG_RANGE_DP = 110;
    /**
     * Base bottom padding in dp under the push-down frame; the slider's visual pixels are added on
     * top of it, so at the bottom of the travel the padding equals this offset.
     */
    private static final int OFFSET = 48;
    /**
     * Extra dp allowed past each end of the drag range. The slider gets it as top and bottom
     * overshoot, and the values at those overshoot ends become the max and min mode values in
     * SetpointLogic.
     */
    private static final int OVERSHOOT = 40;
    /**
     * The three flags below are set only by configureForAssist. The two hide flags are read in
     * showAsRootWidget, and finishWhenSendingRequest is read when a request is sent.
     */
    private boolean hideControlModeButton;
    private boolean hideOperModeButton;
    private boolean finishWhenSendingRequest;

    /**
     * Null means no live slider. ensureTouchListener builds one only while this is null, so
     * setting it to null forces a rebuild and makes the plus and minus buttons do nothing until
     * then.
     */
    private SetpointSliderVertical sliderTouchListener;
    private ViewGroup touchableFrame;
    private View sliderPushDown;
    private SetpointLogic setpointLogic;
    private TextView actualValueRoot, setValueView;
    private TextView actualValueList, setValueList;
    private View controlModeButton;
    private View operModeButton;
    private View sliderPlus;
    private View sliderMinus;
    private TextView maxView;
    private TextView minView;
    private TextView unitView;
    private Context context;
    private FrameLayout sliderScroll;
    private View sliderSet;
    private View ghostView;
    private TextView ghostLargeNum;
    private TextView ghostSmallNum;
    private View sliderHandle;
    /**
     * When true, showAsRootWidget makes the OK button invisible; the button keeps its click
     * listener.
     */
    private boolean isOkDisabled = false;
    /**
     * Assigned only by the four-argument constructor; with the three-argument constructor it stays
     * 0, so the special title branch in getTopTitle cannot apply.
     */
    private int widgetId;
    /**
     * Read in setAppTypeHeatingStatus during showAsRootWidget, so it must be set before the Mixit
     * screen is shown to have any effect.
     */
    private boolean isFromTurnOnHeating;

    /**
     * Leaves widgetId at 0 and isOkDisabled false, so the OK button stays visible and getTopTitle
     * defers to the superclass.
     */
    public SetpointWidget(GuiContext gc, String name, int widgetId) {
        super(gc, name, widgetId);
    }

    public SetpointWidget(GuiContext gc, String name, int widgetId, boolean isOkDisabled) {
        super(gc, name, widgetId);
        this.widgetId = widgetId;
        this.isOkDisabled = isOkDisabled;
    }

    /**
     * Creates the logic on first use, so polling works even when neither show method has run yet;
     * the logic then adds the URIs it knows to the group being registered.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup urisToRegister) {
        if (setpointLogic == null)
            setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
        setpointLogic.pollKnownUris(gc.getCurrentMeasurements(), urisToRegister);
    }

    /**
     * While a slider exists, only a MANUAL refresh rebuilds it. Clearing the field lets
     * ensureTouchListener start from fresh measurements, and every other refresh kind leaves the
     * slider and its current value alone. Without a slider, each notification tries to build one;
     * if setpointLogic.update returns false, the field stays null and the next notification tries
     * again.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
        if (sliderTouchListener != null) {
            if (refreshKind == RefreshKind.MANUAL) {
                sliderTouchListener = null;
                // Runs after the slider is dropped but before the rebuild, so the ghost copies the
                // texts and push-down padding left over from the old slider.
                updateGhost();
                ensureTouchListener();
                updateLastValue();
            }
        } else {
            if (!LdmUtils.isMixit(measurements)) {
                updateGhost();
            }
            ensureTouchListener();
            updateLastValue();
        }
    }

    /**
     * Moves the live slider to the given value and does nothing when there is none, for example
     * after a non-Mixit widget has lost focus.
     */
    public void updateTempSetpointValue(double actualValue) {
        if (sliderTouchListener != null)
        {
            TrackerUtils.getTrackerInstance().trackPage("setpointShown");
            sliderTouchListener.moveToTarget(actualValue);
        }
    }

    /**
     * Builds a dialog whose reset and close buttons both only hide it; the cross also calls
     * gc.widgetFinished before hiding, which leaves the widget.
     */
    private void pause_setpoint_input() {
        final R10kDialog dialog = gc.createDialog();

        dialog.setTitle(R.string.pause_setpoint_input_title);
        dialog.setText(R.string.pause_setpoint_input_message);

        dialog.setCenterButton1Text(R.string.setpoint_reset_button); //reset
        dialog.setCenterButtonText(R.string.general_close); //close
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButton2TextStyle(Typeface.BOLD);
        dialog.setButtonTextSize(16);
        dialog.setCenterButton1Listener(new Runnable() {
            @Override
            public void run() {
                dialog.hide();
            }
        });

        dialog.setCenterButtonListener(new Runnable() {
            @Override
            public void run() {
                dialog.hide();
            }
        });

        dialog.setCloseListener(new Runnable() {
            @Override
            public void run() {
                gc.widgetFinished();
                dialog.hide();
            }
        });

        dialog.show();

    }

    /**
     * The logic is recreated on every show. For Mixit, the setpoint source value is cast to int,
     * so a scaled value such as 0.5 counts as 0. Source 0 gives a single set-value row. Any other
     * source leaves setValueList as it was, so list notifications skip their update if it was
     * never assigned.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void showInListView(ViewGroup root) {
        super.showInListView(root);
        setpointLogic = SetpointLogic.create(gc.getCurrentDevice(),
                gc.getCurrentMeasurements());

        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {

            LdmMeasure m = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE);
            int value = (int) m.getScaledValue();
            if (value == 0) {
                showMeasurementLines(1);
                setValueList = super.getValueView(0);
                setFormattedText(getNameView(0), mapStringKeyToString(setValueList.getContext(), "wn.Setpoint") + ": ");
            } else {

                // Swallow clicks so the widget cannot be entered
                listButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });

            }

        } else {

            showMeasurementLines(2);
            actualValueList = super.getValueView(0);
            setValueList = super.getValueView(1);
            Context c = actualValueList.getContext();
            setFormattedText(getNameView(0), mapStringKeyToString(c, "setpoint.actual.value") + ": ");
            setFormattedText(getNameView(1), mapStringKeyToString(c, "setpoint.set.value") + ": ");
        }

    }

    @Override
    // Returns a map associating controls and described functionality.
    // Used for rendering the ? section.
    public HelpOverlayContents getShowAsRootHelpMap(Context c) {

        HelpOverlayContents hm = super.getShowAsRootHelpMap(c);

        hm.put(sliderMinus, R.string.helptitle_qhcurve_minus, R.string.help_qhcurve_minus);
        hm.put(sliderPlus, R.string.helptitle_qhcurve_plus, R.string.help_qhcurve_plus);
        hm.put(sliderSet, R.string.helptitle_qhcurve_set, R.string.help_qhcurve_set);
        hm.put(controlModeButton, R.string.helptitle_qhcurve_controlmode, R.string.help_qhcurve_controlmode);
        hm.put(operModeButton, R.string.helptitle_qhcurve_operatingmode, R.string.help_qhcurve_operatingmode);
        hm.put(sliderHandle, R.string.helptitle_qhcurve_slider, R.string.help_qhcurve_slider);

        return hm;
    }

    /**
     * Besides the logic's own URIs, Mixit needs MIXIT_SETPOINT_SOURCE because showInListView reads
     * it to pick the row layout.
     */
    @Override
    public void addUrisForListView(LdmValueGroup values) {
        if (setpointLogic == null)
            setpointLogic = SetpointLogic.create(gc.getCurrentDevice(),
                    gc.getCurrentMeasurements());
        setpointLogic.pollKnownUris(gc.getCurrentMeasurements(), values);

        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            values.addChild(LdmUris.MIXIT_SETPOINT_SOURCE);
        }
    }

    /**
     * Texts are refreshed only once a set-value view exists and only when setpointLogic.update
     * reports a change, so an unchanged poll leaves the previous text in place.
     */
    @Override
    public void valueNotificationAsListItem(LdmValues measurements) {
        if (setValueList != null) {
            if (setpointLogic == null)
                setpointLogic = SetpointLogic.create(gc.getCurrentDevice(),
                        gc.getCurrentMeasurements());

            if (setpointLogic.update(measurements))
            {

                updateListViewValueTexts(setpointLogic, measurements, actualValueList, setValueList);
            }

        }
    }

    /**
     * The actual-value view shows a mode word, checked in the order Min, Max, Stop, Manual, so a
     * logic that reports both min and max mode shows Min. Only when no mode applies does it show
     * the logic's actual value. The set-value view always shows the current display measurement.
     */
    public static void updateListViewValueTexts(SetpointLogic spl, LdmValues measurements,
                                                TextView actualList, TextView setpointList) {

        if (actualList != null) {

            Context c = actualList.getContext();

            // Some translation rules. Different from bus values on first value
            if (spl.isMinMode()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Min"));

            } else if (spl.isMaxMode()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Max"));

            } else if (spl.isStopped()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Stop"));

            } else if (spl.isHandMode()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Manual"));

            } else {

                updateTextWidget(actualList, spl.getActualValue(c));
            }
        }

        if (setpointList != null) {

            updateTextWidget(setpointList, spl.getDisplayMeasurement_cur_val());
        }

    }


    /**
     * Same mode order as the four-argument version, but when no mode applies the actual-value view
     * also shows the current display measurement, the same text as the set-value view;
     * ensureTouchListener uses this form for the root screen.
     */
    public static void updateListViewValueTexts(SetpointLogic spl, LdmValues measurements,
                                                TextView actualList, TextView setpointList, int family) {

        if (actualList != null) {

            Context c = actualList.getContext();

            // Some translation rules. Different from bus values on first value
            if (spl.isMinMode()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Min"));

            } else if (spl.isMaxMode()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Max"));

            } else if (spl.isStopped()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Stop"));

            } else if (spl.isHandMode()) {

                setFormattedText(actualList, mapOptionValueToString(c, "Manual"));

            } else {

                updateTextWidget(actualList, spl.getDisplayMeasurement_cur_val());
            }
        }

        if (setpointList != null) {

            updateTextWidget(setpointList, spl.getDisplayMeasurement_cur_val());
        }
    }


    /**
     * Order matters here: the logic must exist before setAppTypeHeatingStatus reads it, and
     * sliderHandle plus the text views must be looked up before ensureTouchListener, which reads
     * density from sliderHandle and writes into those views.
     */
    @Override
    public void showAsRootWidget(ViewGroup root) {
        setpointLogic = SetpointLogic.create(gc.getCurrentDevice(),
                gc.getCurrentMeasurements());

        ViewGroup wlayout;

        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {

            wlayout = inflateViewGroup(R.layout.local_fixed_setpoint, root);
            TrackerUtils.getTrackerInstance().trackPage("localFixedSetPointShown");
            setAppTypeHeatingStatus();
        } else {
            wlayout = inflateViewGroup(R.layout.setpointwidget, root);
            TrackerUtils.getTrackerInstance().trackPage("setpointShown");
        }

        touchableFrame = (ViewGroup) wlayout.findViewById(R.id.setpoint_touch_frame);
        super.showAsRootWidget(wlayout);

        context = wlayout.getContext();
        sliderScroll = (FrameLayout) wlayout.findViewById(R.id.sliderscrollview);

        sliderHandle = wlayout.findViewById(R.id.setpoint_slider_handle);
        sliderPushDown = wlayout.findViewById(R.id.setpoint_sliderframe_pushdown);

        LinearLayout operModebottomLayout = (LinearLayout) wlayout.findViewById(R.id.oper_modebottom_layout);
        // The bottom operating-mode strip is hidden for Mixit and MGE multistage core
        // measurements; the layout may lack it, hence the null check.
        if (operModebottomLayout != null && (LdmUtils.isMixit(gc.getCurrentMeasurements()) || LdmUtils.isMgeMultistageCore(gc.getCurrentMeasurements())))
            operModebottomLayout.setVisibility(View.GONE);

        actualValueRoot = (TextView) wlayout.findViewById(R.id.setpoint_slider_smallnumber);
        setValueView = (TextView) wlayout.findViewById(R.id.setpoint_slider_largenumber);
        unitView = (TextView) wlayout.findViewById(R.id.setpoint_slider_unit);
        minView = (TextView) wlayout.findViewById(R.id.setpoint_sliderframe_label_min);
        maxView = (TextView) wlayout.findViewById(R.id.setpoint_sliderframe_label_max);
        ghostLargeNum = (TextView) wlayout.findViewById(R.id.setpoint_slider_ghost_largenumber);
        ghostSmallNum = (TextView) wlayout.findViewById(R.id.setpoint_slider_ghost_smallnumber);
        ghostView = wlayout.findViewById(R.id.setpoint_slider_ghost);

        // Clears any earlier slider so ensureTouchListener builds a new one from the logic created
        // above.
        sliderTouchListener = null;
        ensureTouchListener();

        sliderMinus = wlayout.findViewById(R.id.setpoint_slider_minus);
        sliderMinus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Passes -1 or 1 to the slider; a click is ignored while no slider exists.
                if (sliderTouchListener != null) {
                    TrackerUtils.getTrackerInstance().trackEvent("decreaseSetPointClicked");
                    sliderTouchListener.move(-1);
                }
            }
        });

        sliderPlus = wlayout.findViewById(R.id.setpoint_slider_plus);
        sliderPlus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (sliderTouchListener != null) {
                    TrackerUtils.getTrackerInstance().trackEvent("increaseSetPointClicked");
                    sliderTouchListener.move(1);
                }
            }
        });

        sliderSet = wlayout.findViewById(R.id.general_ok_button);
        sliderSet.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("setClicked", "value", "setPointValueSet");
                handleOkClicked();        // generic handling
            }
        });

        if (isOkDisabled) {
            sliderSet.setVisibility(View.INVISIBLE);
        }

        controlModeButton = wlayout.findViewById(R.id.qhcurve_controlmode_button);
        // The control-mode button is shown only when assist mode has not hidden it and a
        // control-mode widget is registered; the click handler casts that widget to
        // ControlModeGridWidget.
        if (hideControlModeButton || gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE) == null) {
            controlModeButton.setVisibility(View.INVISIBLE);
        } else {
            controlModeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    TrackerUtils.getTrackerInstance().trackPageWithParam("controlModeClicked", "controlModeWidgetNavigate");
                    ControlModeGridWidget widget = ((ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE));
                    widget.navigateDashboard(false);
                    gc.enterGuiWidget(widget);
                }
            });
        }


        operModeButton = wlayout.findViewById(R.id.qhcurve_operatingmode_button);
        // The operating-mode button has the same rule, and its click re-fetches the widget with
        // findWidgetById.
        if (hideOperModeButton
                || gc.findWidgetOrNullById(GuiContext.WIDGET_ID.OPERATINGMODE) == null) {
            operModeButton.setVisibility(View.INVISIBLE);
        } else {
            operModeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    TrackerUtils.getTrackerInstance().trackAdobeScreenState("operatingModeClicked",
                            "operatingModeWidgetNavigate");
                    gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.OPERATINGMODE));
                }
            });
        }

    }

    /**
     * App type 0, or an earlier setFromTurnOnHeating(true), marks the logic as heating; type 1
     * marks it as cooling; any other type leaves the status as the logic already had it.
     */
    private void setAppTypeHeatingStatus() {

        MixitGuiContextDelegate gDelegate = Utils.getInstance().gcdDelegate(gc, null);
        int appType = Utils.getInstance().getApplicationAreaTypeValue(gDelegate, gc);

        if (isFromTurnOnHeating || appType == 0) {
            setpointLogic.setHeatingTypeStatus(true);
        } else if (appType == 1) {
            setpointLogic.setHeatingTypeStatus(false);
        }

    }

    public void setFromTurnOnHeating(boolean fromTurnOnHeating) {
        isFromTurnOnHeating = fromTurnOnHeating;
    }


    /**
     * Requires showAsRootWidget to have run, because both mode buttons are dereferenced. For
     * non-Mixit devices the slider is dropped, so later notifications rebuild it. For the saver
     * unit, precision is first reset to the default and then set up for the saver.
     */
    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        if (!LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            sliderTouchListener = null; // prevent us from changing the value in the background
        }
        if (!LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            controlModeButton.setEnabled(false);
            operModeButton.setEnabled(false);
        }
        if (isSaver()) {
            UnitConversion.setupDefaultPrecision();
            UnitConversion.setupPrecisionForSaver();
        }
    }


    /**
     * Re-enables the mode buttons that onLoosingFocus disabled for non-Mixit devices and sets up
     * saver precision again for the saver unit.
     */
    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        if (!LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            controlModeButton.setEnabled(true);
            operModeButton.setEnabled(true);
        }
        if (isSaver()) {
            UnitConversion.setupSaverPrecision();
        }
    }

    /**
     * Positions the ghost marker at the slider's last pushed-down height. For example, density 2
     * gives offset 96 px, so the padding is clamped to 16..396 px (96 - 80, 96 + 220 + 80), the
     * slider's overshoot scaled by density.
     */
    private void updateGhost() {

        // Needs sliderHandle, so it can only run after showAsRootWidget.
        float density = this.sliderHandle.getResources().getDisplayMetrics().density;

        final int offset = (int) (OFFSET * density);
        if (isSaver()) {
            DisplayMeasurement dm = setpointLogic.getDisplayMeasurement_cur_val();
            if (dm != null) {
                setFormattedText(ghostSmallNum, dm.displayValue());
            }
            // For the saver unit, the small ghost gets the current display value and the large
            // ghost copies the set-value text as currently shown.
            setFormattedText(ghostLargeNum, setValueView.getText().toString());
        } else if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            // Show the current value with its unit on both ghost labels
            DisplayMeasurement dm = setpointLogic.getDisplayMeasurement_cur_val();
            if (dm != null) {
                String unit = mapUnitString(context, dm.displayUnit());
                setFormattedText(ghostSmallNum, dm.displayValue() + unit);
                setFormattedText(ghostLargeNum, dm.displayValue() + unit);
            }
        } else {
            // The old large ghost text is copied to the small ghost before the large ghost is
            // overwritten, so the previous set value moves down one label; swapping these two
            // lines would show the same text twice.
            setFormattedText(ghostSmallNum, ghostLargeNum.getText().toString());
            setFormattedText(ghostLargeNum, setValueView.getText().toString());
        }

        // The ghost follows the push-down padding last set by the slider callback, clamped to the
        // overshoot band described above.
        int currentPaddingBottom = this.sliderPushDown.getPaddingBottom();

        int paddingBottom;
        final int overshoot = (int) (OVERSHOOT * density);

        if (currentPaddingBottom < offset - overshoot) {
            paddingBottom = offset - overshoot;
        } else if (currentPaddingBottom > offset + DRAG_RANGE_DP * density + overshoot) {
            paddingBottom = (int) (offset + DRAG_RANGE_DP * density + overshoot);
        } else {
            paddingBottom = currentPaddingBottom;
        }

        // The left padding is a fixed 16 dp; only the top padding tracks the slider.
        ghostView.setPadding((int) (16 * density), paddingBottom, 0, 0);

    }

    /**
     * For the saver unit with a metre unit, the actual-value view gets the logic's domain value
     * with two decimals below 10 and one decimal otherwise, e.g. 9.876 becomes 9.88 and 12.34
     * becomes 12.3, formatted in the default locale. For other non-Mixit devices it copies the
     * large ghost text, i.e. the set value from before this refresh. Mixit views are left
     * unchanged here.
     */
    private void updateLastValue() {
        DisplayMeasurement dm = setpointLogic.getDisplayMeasurement_cur_val();
        if (dm != null) {

            String unit = "";

            if (dm.getShortUnitOrNull() != null) {

                unit = dm.getShortUnitOrNull().toString();
            }

            if (isSaver() && unit.trim().equalsIgnoreCase("m")) {
                Double domain_cur_val = setpointLogic.getDomain_cur_val();
                if (domain_cur_val < 10)
                    setFormattedText(actualValueRoot, String.format("%3.2f", domain_cur_val));
                else
                    setFormattedText(actualValueRoot, String.format("%3.1f", domain_cur_val));
            } else if (!LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                setFormattedText(actualValueRoot, ghostLargeNum.getText().toString());
            }
        }
    }

    /**
     * Builds the slider only when none exists and setpointLogic.update accepts the current
     * measurements; otherwise the field stays null and the plus, minus and touch input stay inert.
     */
    public void ensureTouchListener() {
        if (sliderTouchListener != null)
            return;

        LdmValues measurements = gc.getCurrentMeasurements();
        if (setpointLogic.update(measurements)) {

            final float density = sliderHandle.getResources().getDisplayMetrics().density;

            final int offset = (int) (OFFSET * density);
            // The unit family is read without a null check, so the measurements must contain
            // UNIT_FAMILY here.
            int family = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
            DisplayMeasurement dm = setpointLogic.getDisplayMeasurement_cur_val();

            updateListViewValueTexts(setpointLogic, measurements, actualValueRoot, setValueView, family);

            String unit = "";

            if (dm != null)
                unit = dm.displayUnit();

            // Mixit shows a fixed temperature label from the home screen's resources, and other
            // devices map the display unit of the current value, which is empty when there is no
            // display measurement.
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                setFormattedText(unitView, R10kHomeScreen.getInstance().getResources().getString(R.string.ov_TEMPERATURE));

            } else {
                setFormattedText(unitView, mapUnitString(unitView.getContext(), unit));
            }

            // The slider may report from a non-UI thread, so both the text and the padding updates
            // are posted to the UI thread. The padding is the base offset plus the slider's visual
            // pixels.
            SetpointSlider.onValueChangedListener listener = new SetpointSlider.onValueChangedListener() {

                public void onValueChanged(final float absoluteValue,
                                           final int visualPixels) {
                    gc.runOnUiThread(new Runnable() {

                        public void run() {
                            updateCurrentValue(absoluteValue);
                            sliderPushDown.setPadding(0, 0, 0, offset + visualPixels);
                        }
                    });

                }
            };

            // At density 2, for example, the range is 220 px, and the overshoot below is 80 px at
            // each end.
            final int scrollRange = (int) (DRAG_RANGE_DP * density);

            float drag_min = (float) setpointLogic.getDisplay_min();
            float drag_max = (float) setpointLogic.getDisplay_max();
            float drag_currentValue = (float) setpointLogic.getTargetValue();

            float dragStep = (float) setpointLogic.getStepSize();

            GeniDevice g = ((GeniDevice) gc.getCurrentDevice());
            // The device's unit bytes are masked to 0..255 so that signed values compare correctly
            // with 6 and 1.
            int unitFam = (int) (g.getUnit_familiy() & 0xFF);
            int unitType = (int) (g.getUnit_type() & 0xFF);

            // Only for unit family 6 and type 1 is the logic's step replaced by the range-based
            // step from getDragStepForCU300.
            if (unitFam == 6 && unitType == 1) {
                dragStep = (float) getDragStepForCU300(dragStep);
            }

            sliderTouchListener = new SetpointSliderVertical(listener, drag_min, drag_max,
                    drag_currentValue, dragStep, scrollRange);
            int overshoot = (int) (OVERSHOOT * density);
            sliderTouchListener.setOvershootPixelsTop(overshoot);
            sliderTouchListener.setOvershootPixelsBottom(overshoot);
            // The overshoot must be set before these reads, and the slider's overshoot end values
            // are stored in the logic as its max and min mode values; ready() is called last,
            // after all configuration.
            setpointLogic.setMaxModeValue(sliderTouchListener.getOvershootTopValue());
            setpointLogic.setMinModeValue(sliderTouchListener.getOvershootBottomValue());
            sliderTouchListener.ready();
            // Mixit attaches the touch listener to the scroll frame, and other devices attach it
            // to the whole touch frame.
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                sliderScroll.setOnTouchListener(sliderTouchListener);
            } else {
                touchableFrame.setOnTouchListener(sliderTouchListener);
            }

            // The min and max labels show the display range; Mixit appends a space and the mapped
            // unit to each.
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                setFormattedText(minView, setpointLogic.getDisplayValue(drag_min).displayValue() + " " + mapUnitString(minView.getContext(), setpointLogic.getDisplayValue(drag_min).displayUnit()));
                setFormattedText(maxView, setpointLogic.getDisplayValue(drag_max).displayValue() + " " + mapUnitString(maxView.getContext(), setpointLogic.getDisplayValue(drag_max).displayUnit()));
            } else {
                setFormattedText(minView, setpointLogic.getDisplayValue(drag_min).displayValue());
                setFormattedText(maxView, setpointLogic.getDisplayValue(drag_max).displayValue());
            }

        }
    }

    /**
     * Clamps to the logic's overshoot bottom and top, then writes a class-10 value: REF_ACT when
     * the application area type is 0, otherwise the Mixit cooling local setpoint. For example,
     * with an overshoot top of 70, a value of 75 is written as 70.
     */
    private void setSliderValues(double value) {

        if (value < setpointLogic.getOvershootBottomValue()) {
            value = setpointLogic.getOvershootBottomValue();
        } else if (value > setpointLogic.getOvershootTopValue()) {
            value = setpointLogic.getOvershootTopValue();
        }

        TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "setpointValue", String.valueOf(value));
        if (Utils.getApplicationAreaType(gc) == 0) {
            setClass10Value(LdmUris.REF_ACT, (float) value);
        } else {
            setClass10Value(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT, (float) value);
        }

    }

    /**
     * Re-parses the display min and max with the device locale so the range is measured in display
     * units. If a parse fails, the error is logged and whichever bound failed keeps its raw value.
     */
    private double getDragStepForCU300(float dragStep) {
        float drag_min = (float) setpointLogic.getDisplay_min();
        float drag_max = (float) setpointLogic.getDisplay_max();
        NumberFormat numberFormat = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);

        try {

            drag_min = numberFormat.parse(setpointLogic.getDisplayValue(drag_min).displayValue()).floatValue();
            drag_max = numberFormat.parse(setpointLogic.getDisplayValue(drag_max).displayValue()).floatValue();


        } catch (ParseException e) {
            Log.d("CU300", "Error in getDragStepForCU300: " + e.getMessage());
        }

        String yAxisUnit = setpointLogic.getYAxisUnit();
        float range = drag_max - drag_min;

        // Metres use 0.1 up to a range of 10 and 1 above it. Feet use 0.06096 up to a range of 30
        // and 0.1524 above it. Any other unit keeps the incoming step; e.g. a 0 to 8 m range gives
        // 0.1.
        if (yAxisUnit.equals("m") && range <= 10) {
            dragStep = 0.1f;
        } else if (yAxisUnit.equals("m") && range > 10) {
            dragStep = 1;
        } else if (yAxisUnit.equals("ft") && range <= 30) {
            dragStep = 0.06096f;
        } else if (yAxisUnit.equals("ft") && range > 30) {
            dragStep = 0.1524f;
        }

        return dragStep;
    }

    /**
     * Tracks the event as heating or cooling before the bus-control check, so a blocked send is
     * still tracked.
     */
    private void sendToPump(double value) {

        if (setpointLogic.isAppTypeHeating()) {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "heatingLocalFixedSetpoint", String.valueOf(value));
        } else {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "coolingLocalFixedSetpoint", String.valueOf(value));
        }

        // Nothing is sent when blockIfBusControlled returns true.
        if (blockIfBusControlled(touchableFrame.getContext())) {

            return;
        }

        // Mixit values are clamped to the display range first and then again to the overshoot
        // limits in setSliderValues. For example, with a display range of 20 to 60, a value of 65
        // becomes 60.
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {

            float drag_min = (float) setpointLogic.getDisplay_min();
            float drag_max = (float) setpointLogic.getDisplay_max();

            if (value < drag_min) {

                value = drag_min;
            } else if (value > drag_max) {

                value = drag_max;
            }

            setSliderValues(value);
        } else {

            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "Name", Utils.toCamelCase(name));
            LdmRequestSet rq = setpointLogic.PrepareRequestForPump(gc.getCurrentMeasurements(),
                    value);

            // Assist mode sends and finishes the widget in one step; otherwise the request is sent
            // with a null second argument and the widget stays open.
            if (finishWhenSendingRequest) {
                gc.sendRequestSetThenFinish(rq);
            } else {
                gc.sendRequestSet(rq, null);
            }
        }
    }

    /**
     * With no device, the unit family and type stay 0, so the CU300 branch cannot match. If there
     * is no current display measurement, the large number is not updated at all.
     */
    public void updateCurrentValue(float value) {

        int unitFam = 0;
        int unitType = 0;
        GeniDevice g = ((GeniDevice) gc.getCurrentDevice());

        if (g != null) {
            unitFam = (int) (g.getUnit_familiy() & 0xFF);
            unitType = (int) (g.getUnit_type() & 0xFF);
        }

        String unitLabel;
        DisplayMeasurement dm = setpointLogic.getDisplayMeasurement_cur_val();

        if (dm != null) {
            if (dm.getShortUnitOrNull() != null) {
                unitLabel = dm.getShortUnitOrNull().toString().trim();
            } else {
                unitLabel = "";
            }

            // The formatter is chosen in this order: unit family 6 and type 1, then the saver unit
            // with metres, then Mixit with its unit, and finally the plain localized value.
            if (unitFam == 6 && unitType == 1) {
                setFormattedText(setValueView, setpointLogic.getLocalizedValueStringCU300(setValueView.getContext(), value));
            } else if (isSaver() && unitLabel.equalsIgnoreCase("m")) {

                setFormattedText(setValueView, setpointLogic.getLocalizedValueStringSaver(setValueView.getContext(), value));
            } else if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                setFormattedText(setValueView, setpointLogic.getLocalizedValueUnitString(setValueView.getContext(), value));
            } else {
                setFormattedText(setValueView, setpointLogic.getLocalizedValueString(setValueView.getContext(), value));
            }
        }
    }

    /**
     * refreshContent runs first so the list texts are current, and a row is added only for each
     * list view that exists; e.g. Mixit with source 0 yields only the set-value row.
     */
    @Override
    public void addValuesToReport(Report r, Context c, String subtitleLine2) {
        refreshContent(c);


        if (actualValueList != null) {

            String path = getTopTitle(c) + ", " + c.getString(R.string.setpoint_actual_value);
            String value = actualValueList.getText().toString();
            r.addReportValue(new ReportValue(subtitleLine2, path, value, ""), c);
        }

        if (setValueList != null) {

            String path = getTopTitle(c) + ", " + c.getString(R.string.setpoint_set_value);
            String value = setValueList.getText().toString();
            r.addReportValue(new ReportValue(subtitleLine2, path, value, ""), c);
        }
    }

    @Override
    protected boolean isEnterWidget() {
        return true;
    }

    /**
     * Must be called before showAsRootWidget, which reads the hide flags; the finish flag is read
     * later, when a request is sent.
     */
    public void configureForAssist() {
        hideControlModeButton = true;
        hideOperModeButton = true;
        finishWhenSendingRequest = true;
    }

    /**
     * Without a slider, the logic's display minimum is sent instead of a slider value.
     */
    @Override
    public void handleOkClicked() {
        super.handleOkClicked();
        if (sliderTouchListener != null) {
            double value = sliderTouchListener.getValue();

            sendToPump(value);

        } else {
            sendToPump(setpointLogic.getDisplay_min());
        }

    }

    /**
     * Requires a live slider, since its value is read before anything else, and returns -1 when
     * the device is bus-controlled. Mixit values get the same double clamp as in sendToPump, and
     * other values are returned unchanged. Nothing is sent to the pump.
     */
    public double getSetPointValue() {
        double value = sliderTouchListener.getValue();

        if (blockIfBusControlled(touchableFrame.getContext())) {

            return -1;
        }

        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {

            float drag_min = (float) setpointLogic.getDisplay_min();
            float drag_max = (float) setpointLogic.getDisplay_max();

            if (value < drag_min) {

                value = drag_min;
            } else if (value > drag_max) {

                value = drag_max;
            }

            if (value < setpointLogic.getOvershootBottomValue()) {
                value = setpointLogic.getOvershootBottomValue();
            } else if (value > setpointLogic.getOvershootTopValue()) {
                value = setpointLogic.getOvershootTopValue();
            }

        }

        return value;
    }

    /**
     * A missing measure counts as 0xFF, which cannot match; only unit family 2 with unit type 7
     * counts as the saver unit.
     */
    private boolean isSaver() {
        LdmMeasure m;

        m = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        int unitFamily = (m != null) ? (int) m.getScaledValue() : 0xFF;

        m = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
        int unitType = (m != null) ? (int) m.getScaledValue() : 0xFF;

        return (unitFamily == 2 && unitType == 7);
    }

    /**
     * For widget id 92, the initial-setup title is kept when the widget's name equals it; any
     * other name gets the local fixed setpoint title.
     */
    @Override
    public String getTopTitle(Context context) {

        if (widgetId == 92) {
            if(name.equals(context.getString(R.string.wn_Initial_setup))) {
                return context.getString(R.string.wn_Initial_setup);
            }
            return context.getString(R.string.wn_Local_fixed_setpoint);
        } else {
            return super.getTopTitle(context);
        }
    }

}
