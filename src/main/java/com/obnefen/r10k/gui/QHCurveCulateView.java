/*
 * Draws a pump setpoint chart as a quarter circle of radius GRAPH_HEIGHT, laid out by the control
 * mode a SetpointLogic reports, and turns slider moves into a clamped setpoint. setGuiContext
 * creates that logic and must come first. prepareFromMeasurements then sets the grey range and the
 * range-end flags that every pixel mapping divides by, and updateAxisLabels renders label layouts
 * into bitmaps. updatePoints stores the duty point, proportional ratio and actual value, slider
 * callbacks go through updateQHCurve, and both end in a redraw. Two timers fade the setpoint lines
 * and blink the duty point, and recycle frees bitmaps and timers.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

class QHCurveCulateView extends View {

    /**
     * Fixed logic used only when isInEditMode is true. It reports the unit "m", an actual value of
     * 5 and flow adapt mode. It returns null for the controlled measure, so updatePoints records
     * no duty point, and it builds no setpoint request and polls nothing.
     */
    private class MockSetpointLogic extends SetpointLogic {

        @Override
        public DisplayMeasurement makeDisplayValue(double db) {
            return new DisplayMeasurement("m", db);
        }

        @Override
        public DisplayMeasurement getActualValue(Context context) {
            return new DisplayMeasurement("m", 5);
        }

        @Override
        public Double getControlledMeasure(LdmValues currentMeasurements) {
            return null;
        }

        @Override
        public boolean isFlowAdaptMode() {
            return true;
        }

        @Override
        protected LdmRequestSet prepareSetpointRequest(LdmValues currentMeasurements, double fraction) {
            return null;
        }

        @Override
        public void pollKnownUris(LdmValues currentMeasurements, LdmValueGroup resultValueGroup) {
        }
    }

    private static final String LOG = "QHCurveView";

    /**
     * Pixel sizes at density 2. onMeasure multiplies each by density/2, so at density 3 the width
     * of 640 becomes 960 and the graph height of 410 becomes 615.
     */
    private static final int XHDPI_W = 640;

    private static final int XHDPI_AXIS_ORIGO_X = 116;
    private static final int XHDPI_WAYUP_EXTRA = 60;
    private static final int XHDPI_WAYDOWN_EXTRA = 64;
    /**
     * AXIS_ORIGO_Y is the distance from the view's bottom edge up to the axis origin. Every
     * drawing method uses H - AXIS_ORIGO_Y as the origin's canvas y. With TOP_PADDING at 0 it
     * equals WAYDOWN_EXTRA, for example 64 at density 2.
     */
    private int AXIS_ORIGO_X;
    private int AXIS_ORIGO_Y;

    private static final int XHDPI_GRAPH_HEIGHT = 410;
    /**
     * GRAPH_HEIGHT is the radius of the quarter circle and the drawn length of the y-axis. Set by
     * onMeasure, so it is 0 until the view has been measured.
     */
    private int GRAPH_HEIGHT;

    /**
     * WAYUP_EXTRA and WAYDOWN_EXTRA are bands taken from the top and bottom of GRAPH_HEIGHT when
     * the setpoint range stops short of its ends (see getInternalHeight). H also reserves them
     * around the graph.
     */
    private int WAYUP_EXTRA;
    private int WAYDOWN_EXTRA;
    private int W;
    private int H;

    private GuiContext gc;

    private static final int DUTYPOINT_REDRAWS_PR_SEC = 10;
    private static final int DUTYPOINT_FADEIN_TIME = 1000;

    static private final int COLOR_CURRENT_VALUE = 0xaaaaaaaa;

    /**
     * targetValue clamped into [greyMin, greyMax]. The set-value lines and readouts are drawn from
     * this, while targetValue itself may lie outside the range.
     */
    private double constrainedValue;

    /**
     * targetValue is the raw setpoint from the slider or the logic. Values outside the grey range
     * select the stop, min or max overshoot drawings.
     */
    private double targetValue;
    /**
     * ref_act_value is the actual value from the logic's current domain value, drawn in a lighter
     * colour. updatePoints redraws whenever it changes.
     */
    private float ref_act_value;

    private double duty_q, duty_h; // Duty point: relative flow and head
    /**
     * greyMin and greyMax bound the adjustable display range. Every value-to-pixel mapping divides
     * by greyMax - greyMin, so equal values make those ratios infinite or NaN.
     */
    private double greyMin, greyMax;
    private boolean isProportionalMode;
    /**
     * proportionalRatio is the fraction of the set head kept at zero flow in proportional mode.
     * Kept within 0.1 to 0.9, with 0.5 used otherwise.
     */
    private double proportionalRatio;
    /**
     * allTheWayDown and allTheWayUp are true only when the range fraction is exactly 0.0 or 1.0.
     * When either is false, the matching pixel band is removed from the internal height.
     */
    private boolean allTheWayDown, allTheWayUp;
    private boolean isReady;

    private Bitmap qh_graph_bg_curve, qh_graph_bg_noncurved, qh_graph_restricted_noncurve, qh_graph_restricted_curve_top, qh_graph_restricted_curve_bottom, qh_point, qh_stop, qh_eye,
            qh_dutypoint, qh_logo_antiClockWise, qh_logo_clockWise, qh_readout_flowlimit;
    /**
     * Readout bubbles for the y-axis, rebuilt by updateAxisLabels. A null bubble is simply not
     * drawn. After an update, at most one of qh_yaxis_max and qh_yaxis_max_limited is set.
     */
    private Bitmap qh_yaxis_min = null, qh_yaxis_max = null, qh_yaxis_max_limited = null;
    private Bitmap qh_yaxis_label_and_unit_bitmap, qh_xaxis_label_and_unit_bitmap, qh_axis_bitmap;

    /**
     * One inflated bubble layout is reused for every y-axis readout: its text is set and the
     * layout is snapshotted at once, before the next text overwrites it.
     */
    private ViewGroup token_yaxis_readout;
    private TextView tv_yaxis_readout;
    private ViewGroup qh_yaxis_label_and_unit_frame;
    private ViewGroup qh_xaxis_label_and_unit_frame;
    private TextView qh_xaxis_unit, qh_yaxis_label, qh_yaxis_unit;

    private double TOP_PADDING = 0;

    private Resources resources;

    private double density;

    /**
     * Shared drawing objects used by the grey-area methods. Each use resets them first so no path
     * segments or paint settings carry over from the previous frame.
     */
    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    /**
     * lineAlpha is the current alpha of the set-value lines. FadeTimerTask moves it in steps of 20
     * toward lineAlphaTarget, which is 0 while the target lies outside the grey range and 255
     * otherwise.
     */
    private int lineAlpha = 0xff;
    private int lineAlphaTarget = 255;
    /**
     * Each java.util.Timer runs its tasks on its own background thread, not the UI thread. This is
     * why the tasks post their redraws.
     */
    private Timer fadeTimer = new Timer();
    private Timer dutypointAnimTimer = new Timer();
    /**
     * Non-null while a fade is running. The slider listener checks it so that only one fade is
     * scheduled at a time, and the task clears it when the target is reached.
     */
    private FadeTimerTask fadeTimerTask = null;

    private int dutypointAlpha = 0xff;
    /**
     * Sign of the duty point's alpha change, +1 or -1. DutyPointAnimTimerTask flips it at each end
     * of the 0 to 255 range.
     */
    private float dutypointAlphaDir = 1;

    private SetpointSlider.onValueChangedListener onvalueChangedListener;
    private SetpointSlider setpointSlider;

    private SetpointLogic setpointLogic = null;
    /**
     * The control mode the current slider was built for. setupSetpointSlider compares it so it
     * rebuilds only after the mode changes.
     */
    private LdmOptionValue controlMode = null;

    public void setTouchView(ViewGroup topFrame) {
        this.touchView = topFrame;
    }

    private ViewGroup touchView;

    /**
     * All three constructors end in setupQHCurveView, so bitmaps and label layouts exist however
     * the view is inflated.
     */
    public QHCurveCulateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupQHCurveView(context);
    }

    public QHCurveCulateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupQHCurveView(context);
    }

    public QHCurveCulateView(Context context) {
        super(context);
        setupQHCurveView(context);
    }

    /**
     * Decodes every fixed bitmap once, inflates the axis label layouts without a parent, and
     * builds the slider listener. The bitmaps are held until recycle.
     */
    private void setupQHCurveView(Context context) {

        setpointSlider = null;

        // Mock logic for the layout editor
        if (isInEditMode()) {
            this.setpointLogic = new MockSetpointLogic();
        }

        Log.w(LOG, "greyMin: " + greyMin + ", greyMax: " + greyMax);

        this.resources = context.getResources();
        DisplayMetrics dem = resources.getDisplayMetrics();

        // Display density, for example 2 on xhdpi screens. It scales every hard-coded pixel offset
        // below, mostly as n * density / 2.
        density = dem.density;

        qh_graph_bg_curve = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_graph_bg);
        qh_graph_bg_noncurved = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_graph_bg_noncurved);
        qh_graph_restricted_noncurve = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_graph_restricted_bg_noncurved);
        qh_graph_restricted_curve_top = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_graph_restricted_top_bg);
        qh_graph_restricted_curve_bottom = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_graph_restricted_bottom_bg);
        qh_point = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_point);
        qh_dutypoint = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_duty_point);
        qh_eye = BitmapFactory.decodeResource(this.resources, R.drawable.qh_eye);
        qh_readout_flowlimit = BitmapFactory.decodeResource(this.resources, R.drawable.qh_q_eye);
        qh_stop = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_graph_stop);
        qh_logo_antiClockWise = BitmapFactory.decodeResource(this.resources, R.drawable.qh_logo_autoadapt);
        qh_logo_clockWise = BitmapFactory.decodeResource(this.resources, R.drawable.qh_logo_flowadapt);
        qh_axis_bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.qhcurve_qh_graph);

        // Make bitmap for readout bubble on the Y-axis.
        token_yaxis_readout = (ViewGroup) GuiWidget.inflateOrphanView(R.layout.qhcurve_yaxis_readout, context);
        tv_yaxis_readout = (TextView) token_yaxis_readout.findViewById(R.id.qhcurve_ylabel_textview);

        qh_xaxis_label_and_unit_frame = (ViewGroup) GuiWidget.inflateOrphanView(R.layout.qhcurve_x_axis_label_and_unit, context);
        qh_xaxis_unit = (TextView) qh_xaxis_label_and_unit_frame.findViewById(R.id.qhcurve_xlabel_unit_right);

        qh_yaxis_label_and_unit_frame = (ViewGroup) GuiWidget.inflateOrphanView(R.layout.qhcurve_topunit_frame, context);
        qh_yaxis_label = (TextView) qh_yaxis_label_and_unit_frame.findViewById(R.id.qhcurve_ylabel);
        qh_yaxis_unit = (TextView) qh_yaxis_label_and_unit_frame.findViewById(R.id.qhcurve_ylabel_unit_top);

        // Slider listener. It applies each value on the UI thread through gc, so setGuiContext
        // must have been called before the slider moves. It then starts a fade if the new value
        // moved the alpha target.
        this.onvalueChangedListener = new SetpointSlider.onValueChangedListener() {
            @Override
            public void onValueChanged(final float value, final int pixelValue) {
                gc.runOnUiThread(() -> {
                    updateQHCurve(value);

                    if (lineAlpha != lineAlphaTarget && fadeTimerTask == null) { // Start fading if the alpha has not reached its target and no fade is running.
                        // purge drops cancelled tasks from the timer's queue before a new one is
                        // added.
                        fadeTimer.purge();
                        fadeTimerTask = new FadeTimerTask();
                        // Runs every 30 ms with a step of 20 alpha, so a full fade from 255 to 0
                        // takes 13 ticks, roughly 0.4 s.
                        fadeTimer.schedule(fadeTimerTask, 30, 30);
                    }
                });
            }
        };

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredH = MeasureSpec.getSize(heightMeasureSpec);

        double ratio = density / 2.; // XHDPI
        GRAPH_HEIGHT = (int) (ratio * XHDPI_GRAPH_HEIGHT);
        WAYUP_EXTRA = (int) (ratio * XHDPI_WAYUP_EXTRA);
        WAYDOWN_EXTRA = (int) (ratio * XHDPI_WAYDOWN_EXTRA);
        W =  (int) (ratio * XHDPI_W);
        H = GRAPH_HEIGHT + WAYDOWN_EXTRA + WAYUP_EXTRA;
        AXIS_ORIGO_X = (int) (ratio * XHDPI_AXIS_ORIGO_X);


        // Remove top_padding if we already are big enough without it...
        if (measuredH > H) {
            TOP_PADDING = 0;
            H += TOP_PADDING;
        }

        // Places the origin so that WAYUP_EXTRA plus the graph sit above it and WAYDOWN_EXTRA
        // stays below it. At density 2, AXIS_ORIGO_Y is 64 and the origin's canvas y is 470.
        AXIS_ORIGO_Y = H - (int) (WAYUP_EXTRA + TOP_PADDING + GRAPH_HEIGHT);

        setMeasuredDimension(W, H);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        return;
    }

    /**
     * Starts the duty point blink only for the two radio connection states. Any other state leaves
     * the point at whatever alpha it last had.
     */
    private void dutypointStartAnim() {
        // Animate the duty point only on radio connections
        switch (gc.getCurrentConnectionState()) {
            case RADIO_DIRECT:
            case RADIO_LIST:
                // Cancels any running blink task before scheduling a new one, so repeated calls
                // never stack two tasks that step the alpha twice per tick.
                if (dutypointAnimTimerTask != null) {
                    dutypointAnimTimerTask.cancel();
                }
                dutypointAnimTimer.purge();
                dutypointAnimTimerTask = new DutyPointAnimTimerTask();
                // A 100 ms period matches DUTYPOINT_REDRAWS_PR_SEC of 10, which the task uses to
                // size its alpha step.
                dutypointAnimTimer.schedule(dutypointAnimTimerTask, 100, 100);
                break;
            default:
                break;
        }
    }

    private void dutypointStopAnim() {
        if (dutypointAnimTimerTask != null) {
            dutypointAnimTimerTask.cancel();
            dutypointAnimTimerTask = null;
        }

        // Resets the alpha to opaque so the duty point is drawn fully visible once blinking stops.
        dutypointAlpha = 255;
    }

    /**
     * Stores the context used for UI-thread posting and connection state, and builds the
     * SetpointLogic for the current device. This replaces the edit-mode logic and must come before
     * any other method that reads setpointLogic or gc.
     */
    public void setGuiContext(GuiContext gc) {
        this.gc = gc;
        setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
    }



    /**
     * Loads the logic with fresh device values and caches the mode, grey range, range-end flags
     * and target. If the logic rejects the values, isReady becomes false and the previous cached
     * state stays as it was.
     */
    public void prepareFromMeasurements(LdmValues currentDeviceValues) {

        if (!setpointLogic.update(currentDeviceValues)) {
            isReady = false;
            return;
        }

        // Initialize state from measurements.
        isReady = true;
        isProportionalMode = setpointLogic.isProportionalPressureMode();
        greyMin = setpointLogic.getDisplay_min();
        greyMax = setpointLogic.getDisplay_max();

        // Exact comparisons: a range fraction of 0.001 already counts as restricted and reserves
        // the WAYDOWN_EXTRA band.
        allTheWayDown = (setpointLogic.getRangeMinFraction() == 0.0);
        allTheWayUp = (setpointLogic.getRangeMaxFraction() == 1.0);
        targetValue = setpointLogic.getTargetValue();
    }

    /**
     * Refreshes the duty point, proportional ratio and actual value from live measurements. It
     * redraws only when a duty point was placed or the actual value changed. Nothing changes if
     * the logic rejects the values.
     */
    public void updatePoints(LdmValues currentDeviceValues) {

        if (!setpointLogic.update(currentDeviceValues)) {
            return;
        }

        boolean m = false;

        LdmMeasure q = currentDeviceValues.getMeasure(LdmUris.PUMP_Q);
        Double h = setpointLogic.getControlledMeasure(currentDeviceValues);
        LdmMeasure qMax = currentDeviceValues.getMeasure(LdmUris.Q_MAX_PROP);
        // Q_MAX_PROP is used only when it is present and positive; otherwise Q_MAX_GENERAL
        // supplies the flow scale.
        if (null == qMax || 0 >= qMax.getScaledValue()) {
            qMax = currentDeviceValues.getMeasure(LdmUris.Q_MAX_GENERAL);
        }

        LdmMeasure ignoredQValues = currentDeviceValues.getMeasure(LdmUris.MENUITEM_UPE_LowFlowValuesIgnored);

        if ((null == q) || (null == h) || (null == qMax)) {
            // Not all measurements are available yet, so no duty point.
            addDutyPoint(0, 0);
            m = false;
        } else {
            // The low-flow ignore setting counts as on only when its scaled value is above 0. Even
            // then, the point is hidden only while LdmUtils reports that the flow is below its
            // threshold.
            boolean ignoreQ = (null != ignoredQValues) && (0 < ignoredQValues.getScaledValue());
            if (ignoreQ && LdmUtils.isQvalueBelowThreshold(currentDeviceValues)) {
                // We only do full ignore so no points at all when the established ignore condition is met.
                addDutyPoint(0.0, 0.0);
            } else {

                // The flow is stored relative to qMax, for example 3 of 12 gives 0.25, and
                // drawDutyPoint scales it by GRAPH_HEIGHT. The head stays in display units for
                // duty_h_to_pixels.
                addDutyPoint(q.getScaledValue() / qMax.getScaledValue(), h);
                m = true;
            }
        }

        LdmMeasure proportionalPressureInfluence = currentDeviceValues.getMeasure(LdmUris.ProportionalPressureInfluence);
        if (proportionalPressureInfluence != null) {

            // A percentage unit is divided by 100, so 40 % gives 0.4. Any other unit is divided by
            // the measure's maximum, so 3 of a maximum of 6 gives 0.5.
            if ("%".equals(proportionalPressureInfluence.getUnit().getShortName())) {
                proportionalRatio = (proportionalPressureInfluence.getScaledValue() / 100.0);
            }
            else {
                proportionalRatio = proportionalPressureInfluence.getScaledValue() / proportionalPressureInfluence.getMaxScaledValue();
            }

            Log.d(LOG, "proportionalRatio=" + proportionalRatio + " From pump");

            // Ratios outside 0.1 to 0.9 are replaced, so 0.95 becomes 0.5. A missing measure gives
            // 0.5 as well.
            if (proportionalRatio < 0.1 || 0.9 < proportionalRatio) {
                Log.w(LOG, "proportionalRatio=" + proportionalRatio + " From pump out of bounds, using 50% instead.");
                proportionalRatio = 0.5;
            }

        }
        else {
            proportionalRatio = 0.5;
        }

        float vv = (float) setpointLogic.getDomain_cur_val();
        // Float comparison against the cached actual value, so any change of the domain value
        // forces a redraw even without a duty point.
        if (ref_act_value != vv) {
            m = true;
            ref_act_value = vv;
        }

        if (m) {
            // Redraws on the UI thread through updateQHCurve with the unchanged target, which
            // refreshes constrainedValue and the alpha target before invalidate.
            gc.runOnUiThread(() -> updateQHCurve(targetValue));
        }
    }

    /**
     * Renders a layout that has no parent into a bitmap at its natural size, so label views can be
     * drawn on this view's canvas. createBitmap throws when the measured width or height is zero.
     */
    public Bitmap getBitmapFromView(final View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measured unconstrained to get the natural size.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Places the min and max readout bubbles just left of the y-axis, each centred vertically on
     * the edge of its band. In adapt and constant flow modes no bubbles are drawn.
     */
    private void drawYAxisIndicators(Canvas theCanvas) {

        final int axis_orig_y = H - AXIS_ORIGO_Y;
        final int axis_orig_x = AXIS_ORIGO_X;

        if (setpointLogic.isAutoAdaptMode() || setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()) {
            ;
        } else {

            if (!isAllTheWayDown() && qh_yaxis_min != null) {
                // The min bubble is centred on the top edge of the bottom restricted bitmap, and
                // its right edge touches the y-axis.
                theCanvas.drawBitmap(qh_yaxis_min, axis_orig_x - qh_yaxis_min.getWidth(), axis_orig_y - qh_graph_restricted_curve_bottom.getHeight() - qh_yaxis_min.getHeight() / 2, null);
            }

            if (isAllTheWayUp()) {
                if (qh_yaxis_max != null) {
                    // When the range reaches the top, the max bubble sits at the top of the axis;
                    // otherwise it sits at the lower edge of the top restricted bitmap.
                    theCanvas.drawBitmap(qh_yaxis_max, axis_orig_x - qh_yaxis_max.getWidth(), axis_orig_y - GRAPH_HEIGHT - qh_yaxis_max.getHeight() / 2, null);
                }
            } else if (qh_yaxis_max_limited != null) {
                theCanvas.drawBitmap(qh_yaxis_max_limited, axis_orig_x - qh_yaxis_max_limited.getWidth(), axis_orig_y - GRAPH_HEIGHT + qh_graph_restricted_curve_top.getHeight() - qh_yaxis_max_limited.getHeight() / 2, null);
            }
        }

    }

    /**
     * Rebuilds the axis label bitmaps from the current mode and range. It needs the grey range
     * from prepareFromMeasurements, and onDraw shows the results from the next frame on.
     */
    public void updateAxisLabels() {

        if (setpointLogic.isAutoAdaptMode() || setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()) {
            qh_yaxis_max_limited = null;
            qh_yaxis_max = null;
            qh_yaxis_min = null;

            qh_yaxis_unit.setVisibility(INVISIBLE);

        } else {

            if (setpointLogic.isConstantOtherValue()) {
                GuiWidget.updateText(qh_yaxis_unit, R.string.ov_ConstantOtherValue);
            } else {
                // An absent or empty unit becomes "curve_no" before mapUnitString, so the y-axis
                // never shows a blank unit here.
                String unit = setpointLogic.getDisplayMeasurement_cur_val() != null
                        ? setpointLogic.getDisplayMeasurement_cur_val().displayUnit()
                        : "";
                if ("".equals(unit)) unit = "curve_no";

                qh_yaxis_unit.setVisibility(VISIBLE);
                GuiWidget.setFormattedText(qh_yaxis_unit, GuiWidget.mapUnitString(qh_yaxis_unit.getContext(), unit));
            }

            String valtext_min = setpointLogic.getDisplayValue(setpointLogic.getDisplay_min()).displayValue();
            String valtext_max = setpointLogic.getDisplayValue(setpointLogic.getDisplay_max()).displayValue();

            // Each bubble is snapshotted right after its text is set, because all readouts share
            // tv_yaxis_readout. Only one of the two max bitmaps is kept, matching the allTheWayUp
            // branch in drawYAxisIndicators.
            if (this.isAllTheWayDown()) {
                qh_yaxis_min = null;
            } else {
                GuiWidget.setFormattedText(tv_yaxis_readout, valtext_min + "");
                qh_yaxis_min = getBitmapFromView(token_yaxis_readout);
            }

            if (this.isAllTheWayUp()) {
                qh_yaxis_max_limited = null;
                GuiWidget.setFormattedText(tv_yaxis_readout, valtext_max + "");
                qh_yaxis_max = getBitmapFromView(token_yaxis_readout);

            } else {
                GuiWidget.setFormattedText(tv_yaxis_readout, valtext_max + "");
                qh_yaxis_max_limited = getBitmapFromView(token_yaxis_readout);
                qh_yaxis_max = null;
            }

        }

        // The y-axis letter is T for constant temperature, ? for a constant other value and H in
        // every other mode.
        if (setpointLogic.isConstantTemperatureMode()) {
            qh_yaxis_label.setText("T");
        } else if (setpointLogic.isConstantOtherValue()) {
            qh_yaxis_label.setText("?");
        } else {
            qh_yaxis_label.setText("H");
        }

        // The x-axis unit shows only in flow adapt and constant flow modes. There the horizontal
        // slider moves along the flow axis.
        if (setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()) {
            qh_xaxis_unit.setVisibility(VISIBLE);

            String unit = setpointLogic.getDisplayMeasurement_cur_val() != null
                    ? setpointLogic.getDisplayMeasurement_cur_val().displayUnit()
                    : "";  // Empty unit while there is no value to be displayed
            GuiWidget.setFormattedText(qh_xaxis_unit, GuiWidget.mapUnitString(qh_xaxis_unit.getContext(), unit));

        } else {
            qh_xaxis_unit.setVisibility(INVISIBLE);
        }

        // Both label frames are rendered again on every call so the bitmaps match the texts set
        // above.
        qh_yaxis_label_and_unit_bitmap = getBitmapFromView(qh_yaxis_label_and_unit_frame);
        qh_xaxis_label_and_unit_bitmap = getBitmapFromView(qh_xaxis_label_and_unit_frame);
    }

    /**
     * A point of (0, 0) means no duty point: drawDutyPoint and the blink task both skip it.
     */
    private void addDutyPoint(double q, double h) {
        this.duty_q = q;
        this.duty_h = h;
    }

    /**
     * Returns null until onDraw has built a slider, and also while the logic reports no control
     * mode.
     */
    public SetpointSlider getOnTouchListener() {
        return setpointSlider;
    }

    /**
     * Called from every onDraw. It builds a new slider only when the control mode is known and
     * either differs from the one the current slider was built for or no slider exists yet.
     */
    private void setupSetpointSlider() {

        if (setpointLogic.getControlMode() == null || setpointLogic.getControlMode().getLdmOptionValue() == null) {
            return;
        }

        if (setpointLogic.getControlMode().getLdmOptionValue().equals(controlMode) && setpointSlider != null) {
            return;
        }

        if (setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()) {
            // Flow modes get a horizontal slider; all others get a vertical one.
            setpointSlider = setupHorizontalSlideListener();
        } else {
            setpointSlider = setupVerticalSlideListener();
        }

        controlMode = setpointLogic.getControlMode().getLdmOptionValue();
    }

    private SetpointSlider setupHorizontalSlideListener() {

        // 8 / 2 is integer division, so the slider height is the internal height plus 4 * density,
        // for example 286 + 8 = 294 pixels at density 2 with both ends restricted.
        int height = getInternalHeight() + (int) (8 / 2 * density);

        float stepSize = (float) setpointLogic.getStepSize();
        return new SetpointSliderHorizontal(onvalueChangedListener, (float) greyMin, (float) greyMax, (float) targetValue, stepSize, height);
    }

    /**
     * Builds the vertical slider over the internal height and gives it overshoot zones beyond both
     * ends. It then passes the slider's overshoot values to the logic as its max and min mode
     * values.
     */
    private SetpointSlider setupVerticalSlideListener() {
        int height = getInternalHeight();

        float stepSize = (float) setpointLogic.getStepSize();

        SetpointSlider sliderList = new SetpointSliderVertical(onvalueChangedListener, (float) greyMin, (float) greyMax, (float) targetValue, stepSize, height);
        // The overshoot is 1.5 bands when the range reaches that end and 3 bands when it does not.
        // At density 2 that gives 90 or 180 pixels at the top.
        if (allTheWayUp) {
            ((SetpointSliderVertical) sliderList).setOvershootPixelsTop((int)((1.5) * WAYUP_EXTRA));
        } else {
            ((SetpointSliderVertical) sliderList).setOvershootPixelsTop((int)(3 * WAYUP_EXTRA));
        }

        if (allTheWayDown) {
            ((SetpointSliderVertical) sliderList).setOvershootPixelsBottom((int)(1.5 * WAYDOWN_EXTRA));
        } else {
            ((SetpointSliderVertical) sliderList).setOvershootPixelsBottom((int)(3 * WAYDOWN_EXTRA));
        }

        // The overshoot pixels must be set before these values are read and before ready(), since
        // the overshoot values come from them.
        setpointLogic.setMaxModeValue(((SetpointSliderVertical)sliderList).getOvershootTopValue());
        setpointLogic.setMinModeValue(((SetpointSliderVertical)sliderList).getOvershootBottomValue());

        ((SetpointSliderVertical)sliderList).ready();

        return sliderList;
    }


    /**
     * Stores the new target, clamps it into the grey range, chooses the alpha target and
     * invalidates. It does not touch lineAlpha itself; FadeTimerTask moves lineAlpha toward the
     * target.
     */
    public void updateQHCurve(double value) {
        this.targetValue = value;
        double displayValue;
        if (value > greyMax) {
            displayValue = greyMax;
        } else if (value < greyMin) {
            displayValue = greyMin;
        } else {
            displayValue = value;
        }

        // Compares the truncated products. With greyMax 6 and value 6.5, 36 differs from 39, so
        // the lines fade out; any in-range value gives equal products and keeps them visible.
        if ((int) (greyMax * displayValue) != (int) (greyMax * value)) {
            lineAlphaTarget = 0x00;
        } else {
            lineAlphaTarget = 0xff;
        }

        constrainedValue = displayValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        double displayValue;
        if (targetValue > greyMax) {
            displayValue = greyMax;
        } else if (targetValue < greyMin) {
            displayValue = greyMin;
        } else {
            displayValue = targetValue;
        }

        if ((int) (greyMax * displayValue) != (int) (greyMax * targetValue)) {
            lineAlphaTarget = 0x00;
        } else {
            lineAlphaTarget = 0xff;
        }

        constrainedValue = displayValue;

        // The slider is built here, so it exists only after the first draw and takes the grey
        // range and target of that moment.
        setupSetpointSlider();

        final int axisOrigin_y = H - AXIS_ORIGO_Y;
        final int axisOrigin_x = AXIS_ORIGO_X;

        // Radius of the stop-level circle: the bottom band's height, 64 pixels at density 2.
        final int STOP_Y = (int) (XHDPI_WAYDOWN_EXTRA * density / 2);

        drawYAxisIndicators(canvas);
        drawAxisLabelsAndUnits(canvas);

        // The axis image is shifted 1.5 * density left and 1 * density down, so its corner lines
        // up with the origin the curves use.
        canvas.drawBitmap(qh_axis_bitmap, (int) (axisOrigin_x - 1.5 * density), (int) (axisOrigin_y - qh_axis_bitmap.getHeight() + 1 * density), null);

        // Draw by mode
        if (setpointLogic.isAnyOpenLoopMode()) {

            // Clamped radius for the set circle. With greyMin 2, greyMax 6, value 4 and an
            // internal height of 286, (int)(0.5 * 286 + 0.4) is 143, plus 64 for the band gives
            // 207.
            int scaledValueAsYReading = getOpenLoopScaledSize(displayValue, true);

            // Draw the old value
            if (ref_act_value != displayValue) {
                // old value
                if (setpointLogic.isHandMode()) {
                    // Not drawn in hand mode.
                } else {

                    // The actual value is drawn as a grey quarter circle only when it differs from
                    // the displayed set value, and never in hand mode.
                    drawOpenLoopCircle(canvas, getOpenLoopScaledSize(ref_act_value, true), COLOR_CURRENT_VALUE, 1);

                }
            }
            // Ghost graph for Open Loop modes

            if (setpointLogic.isHandMode()) {
                // Don't draw the ghost graph in these modes.
            } else {

                // Scales the whole curve bitmap into a square whose side is the set radius, so the
                // background shrinks and grows with the setpoint.
                Rect src = new Rect(0, 0, qh_graph_bg_curve.getWidth(), qh_graph_bg_curve.getHeight());
                RectF dest = new RectF(axisOrigin_x, axisOrigin_y - scaledValueAsYReading, axisOrigin_x + scaledValueAsYReading, axisOrigin_y);
                canvas.drawBitmap(qh_graph_bg_curve, src, dest, new Paint(Paint.FILTER_BITMAP_FLAG));

            }


            // Draw available Y-limits in all open loop modes.
            if (setpointLogic.isStopped()) {
                // Stop, min and max states are mutually exclusive here: a stopped device shows the
                // stop icon at the origin, min mode the stop-level arc and max mode a thick border
                // arc.
                canvas.drawBitmap(qh_stop, axisOrigin_x - qh_stop.getWidth() / 2, axisOrigin_y - qh_stop.getHeight() / 2, null);
            } else if (setpointLogic.isMinMode()) {
                drawOpenLoopCircle(canvas, STOP_Y, COLOR_CURRENT_VALUE, 1);
            } else if (setpointLogic.isMaxMode()) {
                drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 3);
            }

            // Draw the set value circle for Open-loop modes
            if (setpointLogic.isHandMode()) {
                // Don't draw prediction in these modes.
            } else {
                // White with lineAlpha in the alpha byte, so the set circle fades out while the
                // target is outside the grey range.
                drawOpenLoopCircle(canvas, scaledValueAsYReading, (lineAlpha << 24) | 0xffffff, 1);
            }

            // Draw outer border
            drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 1);


            // Simulate top and bottom between limits, like in closed loop modes.
            if (targetValue <= setpointLogic.getOvershootBottomValue()) {
                // At or beyond the logic's overshoot values, the stop-level arc or a double-width
                // border shows the targeted end state.
                drawOpenLoopCircle(canvas, STOP_Y, Color.WHITE, 1);
            } else if (targetValue >= setpointLogic.getOvershootTopValue()) {
                drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 2);
            }

            // Value box in all open loop modes.
            int openLoopScaledSizeWithoutClamp = getOpenLoopScaledSize(targetValue, false);
            // Uses the unclamped size so the value box keeps following the target into the
            // overshoot zones.
            this.drawValueBox(canvas, openLoopScaledSizeWithoutClamp);

        } else if (setpointLogic.isFlowAdaptMode() || setpointLogic.isAutoAdaptMode()) {

            // Adapt modes draw a shaded slice between 15 % and 55 % of the radius, cut off at x =
            // k_center. In flow adapt the slice grows with the limit; in auto adapt it is always
            // full.
            canvas.drawBitmap(qh_graph_bg_curve, axisOrigin_x, axisOrigin_y - qh_graph_bg_curve.getHeight(), null);

            double gradientRatio;
            if (setpointLogic.isAutoAdaptMode()) {

                gradientRatio = 1;

            } else {
                // Flow adapt scales the slice by the clamped value: greyMin 2, greyMax 6 and 5
                // give 0.75.
                gradientRatio = (displayValue - greyMin) / (greyMax - greyMin);
            }

            // 12.5 % of the radius above the x-axis; the flow limit pointer ends 5 * density below
            // this line.
            int control_line_y = (int) (axisOrigin_y - GRAPH_HEIGHT * 0.125f);
            // Raw circles use the full radius with no bands. At density 2 the 15 % point is y 62,
            // x 405 and the 55 % point is y 226, x 342.
            CircleInfo circle_15 = getRawCircleInfo(.15);
            CircleInfo circle_55 = getRawCircleInfo(.55);

            int sourceY = axisOrigin_y - circle_15.inter_y;
            int sourceX = axisOrigin_x + circle_15.inter_x;
            // Cut-off x of the slice. At density 2 and ratio 0.5 it is (int)((405 + 4) * 0.5) =
            // 204, which selects the straight-edged case of drawSlicePath because 204 < 342.
            int k_center = (int) ((circle_15.inter_x + 4 * density / 2) * gradientRatio);
            int h_center = axisOrigin_y - circle_55.inter_y;
            int i_center = axisOrigin_x + circle_55.inter_x;

            Paint gradientPaint = new Paint();
            // The gradient is centred on the origin with the graph radius, so the shading changes
            // with distance from the origin.
            RadialGradient shader = new RadialGradient(
                    axisOrigin_x,
                    axisOrigin_y,
                    GRAPH_HEIGHT, // radius
                    0x806d6d6d,
                    0x80b4bfc3,
                    Shader.TileMode.REPEAT);

            gradientPaint.setShader(shader);

            canvas.drawPath(drawSlicePath(circle_15, circle_55, k_center), gradientPaint);

            Paint pp = makeLinePaint(Color.WHITE, 1);

            //Bottom  "rettevinklet trekant
            canvas.drawLine(axisOrigin_x, sourceY, sourceX, sourceY, pp);
            //Left     "rettevinklet trekant
            canvas.drawLine(axisOrigin_x, sourceY, i_center, h_center, pp);

            drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 1);

            if (setpointLogic.isStopped()) {
                canvas.drawBitmap(qh_stop, axisOrigin_x - qh_stop.getWidth() / 2, axisOrigin_y - qh_stop.getHeight() / 2, null);
            }

            if (setpointLogic.isFlowAdaptMode()) {

                // The knob sits on the arc at x = k_center, lifted by density and shifted left by
                // density. The y is GRAPH_HEIGHT * sqrt(1 - (k / GRAPH_HEIGHT)^2) above the
                // origin.
                int knob_y = axisOrigin_y - (int)(GRAPH_HEIGHT * Math.sqrt(1 - ((float) k_center / GRAPH_HEIGHT) * ((float) k_center / GRAPH_HEIGHT)) + (2 * density / 2));
                int knob_x = axisOrigin_x + k_center - (int) (2 * density / 2);
                // The readout x uses the unclamped target, so the box follows the finger past the
                // ends of the range while the knob stays on the slice.
                int info_x = axisOrigin_x + (int) ((circle_15.inter_x + (4 * density) / 2) * (targetValue - greyMin) / (greyMax - greyMin)) - (int) (2 * density / 2);

                canvas.drawLine(knob_x, knob_y, info_x, control_line_y + (int) (10 * density / 2), pp);

                float read_y_shift = (float) (120 * density / 2);
                // The readout box is centred on info_x with its top 60 * density above the x-axis.
                canvas.drawBitmap(qh_readout_flowlimit, info_x - qh_readout_flowlimit.getWidth() / 2, (float) (H - AXIS_ORIGO_Y) - read_y_shift, null); // box

                Paint readouttext = new Paint(Paint.ANTI_ALIAS_FLAG);
                readouttext.setColor(Color.BLACK);
                readouttext.setTextSize((float) (18 * density));
                readouttext.setTextAlign(Paint.Align.RIGHT);
                readouttext.setTypeface(Typeface.SANS_SERIF);

                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(setpointLogic.getFractionDigits());
                df.setMinimumFractionDigits(setpointLogic.getFractionDigits());

                // The value is shown with exactly the logic's number of fraction digits and
                // right-aligned 7 * density inside the box's right edge.
                canvas.drawText(df.format(constrainedValue), info_x + qh_readout_flowlimit.getWidth() / 2 - (float) (14 * density / 2), (float) (H - AXIS_ORIGO_Y) - (float) (36 * density / 2), readouttext);

                // Text FLOW LIMIT
                Paint limittext = new Paint(Paint.ANTI_ALIAS_FLAG);
                limittext.setTextSize((float) (12 * density));
                limittext.setTypeface(Typeface.SANS_SERIF);
                limittext.setColor(Color.BLACK);
                limittext.setTextAlign(Paint.Align.RIGHT);
                float read_y = (H - AXIS_ORIGO_Y) - (float) (90 * density / 2);
                int read_x = (int) (16 * density / 2);
                // FLOW is right-aligned and LIMIT left-aligned at the same x, so the two words
                // meet 8 * density right of info_x, and only LIMIT is italic.
                canvas.drawText("FLOW", info_x + read_x, read_y, limittext);

                limittext.setTextAlign(Paint.Align.LEFT);
                limittext.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
                canvas.drawText("LIMIT", info_x + read_x, read_y, limittext);
            }

            // Flow adapt and auto adapt each get their own logo, drawn near the top of the y-axis.
            Bitmap logo = setpointLogic.isFlowAdaptMode() ? qh_logo_clockWise : qh_logo_antiClockWise;
            canvas.drawBitmap(logo, axisOrigin_x + (int) (20 * density /2), axisOrigin_y - GRAPH_HEIGHT + (int)(30 * density / 2), new Paint(Paint.ANTI_ALIAS_FLAG));

        } else {
            if (setpointLogic.isConstantTemperatureMode()) {


                // Constant temperature draws flat horizontal lines on a stretched non-curved
                // background. The restricted bands are stretched to the heights of the curved band
                // bitmaps, so both layouts share the same band edges.
                Paint noncurvepp = new Paint(Paint.FILTER_BITMAP_FLAG);
                Rect src = new Rect(0, 0, qh_graph_bg_noncurved.getWidth(), qh_graph_bg_noncurved.getHeight());
                RectF dest = new RectF(axisOrigin_x, axisOrigin_y - GRAPH_HEIGHT, axisOrigin_x + qh_graph_bg_curve.getWidth(), axisOrigin_y);
                canvas.drawBitmap(qh_graph_bg_noncurved, src, dest, noncurvepp);

                if (!allTheWayUp) {
                    Rect srcRestricted = new Rect(0, 0, qh_graph_restricted_noncurve.getWidth(), qh_graph_restricted_noncurve.getHeight());
                    RectF destRestricted = new RectF(axisOrigin_x, axisOrigin_y - GRAPH_HEIGHT, axisOrigin_x + GRAPH_HEIGHT, axisOrigin_y - GRAPH_HEIGHT + qh_graph_restricted_curve_top.getHeight());
                    canvas.drawBitmap(qh_graph_restricted_noncurve, srcRestricted, destRestricted, noncurvepp);
                }


                if (!this.allTheWayDown) {
                    Rect srcRestricted = new Rect(0, 0, qh_graph_restricted_noncurve.getWidth(), qh_graph_restricted_noncurve.getHeight());
                    RectF destRestricted = new RectF(axisOrigin_x, axisOrigin_y - qh_graph_restricted_curve_bottom.getHeight(), axisOrigin_x + GRAPH_HEIGHT, axisOrigin_y);
                    canvas.drawBitmap(qh_graph_restricted_noncurve, srcRestricted, destRestricted, noncurvepp);
                }

                // Draw actual value as line
                drawValuesAsConstantLine(canvas, ref_act_value, true);

                // Draw set value as line
                drawValuesAsConstantLine(canvas, constrainedValue, false);

                // The value box is placed by the unclamped target fraction, so it can move above
                // or below the internal range.
                CircleInfo circleInfo = getCircleInfo((targetValue - greyMin) / (greyMax - greyMin));

                drawValueBox(canvas, circleInfo.inter_y);

                if (setpointLogic.isStopped()) {
                    canvas.drawBitmap(qh_stop, axisOrigin_x - qh_stop.getWidth() / 2, axisOrigin_y - qh_stop.getHeight() / 2, null);
                }
            } else if (setpointLogic.isConstantFlowMode()) {

                // Constant flow uses a linear position along the flow axis. A line drops from the
                // knob on the arc to the x-axis, and a readout box follows the target.
                canvas.drawBitmap(qh_graph_bg_curve, axisOrigin_x, axisOrigin_y - qh_graph_bg_curve.getHeight(), null);

                double z = 2;

                double gradientRatio = (targetValue - greyMin) / (greyMax - greyMin);  // Lets be linear.

                // At density 2 and ratio 0.5, k_center is 207. kRatio 0.505 then gives a knob
                // height of (int)(410 * 0.863) = 353.
                int k_center = (int) ((GRAPH_HEIGHT + (4 * density) / 2) * gradientRatio);
                float kRatio = (float) k_center / GRAPH_HEIGHT;
                // Once k_center passes GRAPH_HEIGHT, for example 414 at ratio 1, the square root
                // is taken of a negative number. The resulting NaN casts to 0, so the knob rests
                // on the x-axis.
                int h_center = (int) (GRAPH_HEIGHT * Math.sqrt(1.0f - kRatio * kRatio));

                Paint pp = makeLinePaint(Color.WHITE, 1);
                drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 1);

                if (setpointLogic.isStopped()) {
                    canvas.drawBitmap(qh_stop, axisOrigin_x - qh_stop.getWidth() / 2, axisOrigin_y - qh_stop.getHeight() / 2, null);
                }

                int knob_y = axisOrigin_y - h_center;
                int knob_x = axisOrigin_x + k_center - (int) (z * density / 2);
                int info_x = axisOrigin_x + (int) ((GRAPH_HEIGHT + 4 * density / 2) * (targetValue - greyMin) / (greyMax - greyMin)) - (int) (z * density / 2);
                // The line ends on the x-axis, capped at the right edge of the graph
                int line_x = axisOrigin_x + (int) ((GRAPH_HEIGHT + 4 * density / 2) * (float) (gradientRatio > 1.0 ? 1.0 : gradientRatio)) - (int) (z * density / 2);

                canvas.drawLine(knob_x, knob_y, line_x, axisOrigin_y, pp);

                float read_y_shift = (float) (120 * density / 2);
                canvas.drawBitmap(qh_readout_flowlimit, (float)info_x - qh_readout_flowlimit.getWidth() / 2, (float) (H - AXIS_ORIGO_Y) - read_y_shift, null); // box

                Paint readouttext = new Paint(Paint.ANTI_ALIAS_FLAG);
                readouttext.setColor(Color.WHITE);
                readouttext.setTextSize((float) (18 * density));
                readouttext.setTextAlign(Paint.Align.RIGHT);
                readouttext.setTypeface(Typeface.SANS_SERIF);

                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(setpointLogic.getFractionDigits());
                df.setMinimumFractionDigits(setpointLogic.getFractionDigits());

                // White text here, right-aligned 15 * density inside the box, using the same digit
                // count as flow adapt.
                canvas.drawText(df.format(constrainedValue), (float) info_x + qh_readout_flowlimit.getWidth() / 2 - (float) (30 * density / 2), (float) (H - AXIS_ORIGO_Y) - (float) (36 * density / 2), readouttext);

            } else if (setpointLogic.isProportionalPressureMode()) {
                // Proportional pressure greys out the unreachable areas above the max line and
                // below the min line. It then layers the actual value, the duty point and the set
                // value.
                canvas.drawBitmap(qh_graph_bg_curve, axisOrigin_x, axisOrigin_y - qh_graph_bg_curve.getHeight(), null);

                if (!this.allTheWayUp) {
                    drawMaximumGreyArea(canvas);
                }

                if (!this.allTheWayDown) {
                    drawMinimumGreyArea(canvas);
                }

                if (setpointLogic.isStopped()) {
                    canvas.drawBitmap(qh_stop, axisOrigin_x - qh_stop.getWidth() / 2, axisOrigin_y - qh_stop.getHeight() / 2, null);
                } else if (setpointLogic.isMinMode()) {
                    drawOpenLoopCircle(canvas, STOP_Y, COLOR_CURRENT_VALUE, 1);
                } else if (setpointLogic.isMaxMode()) {
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 2);
                }

                if (targetValue <= setpointLogic.getOvershootBottomValue()) {
                    // The inverse alpha makes the stop-level arc fade in while the set lines fade
                    // out: lineAlpha 0 gives an opaque white arc.
                    drawOpenLoopCircle(canvas, STOP_Y, (0xff - lineAlpha) << 24 | 0xffffff, 1);
                }


                if (targetValue >= setpointLogic.getOvershootTopValue()) {
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 2);
                } else {
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 1);
                }

                // Drawn in this order so the set value and its knob sit above the duty point,
                // which sits above the actual value.
                drawValues(canvas, ref_act_value, true); // -- Actual value
                drawDutyPoint(canvas);
                drawValues(canvas, constrainedValue, false); // -- The set one on top

                CircleInfo circleInfo = getCircleInfo((targetValue - greyMin) / (greyMax - greyMin));
                drawValueBox(canvas, circleInfo.inter_y);
            } else {
                //draw curve mode bg
                canvas.drawBitmap(qh_graph_bg_curve, axisOrigin_x, axisOrigin_y - qh_graph_bg_curve.getHeight(), null);

                // In the remaining closed-loop modes, the restricted top and bottom bands are
                // bitmaps drawn only for the ends the range does not reach.
                if (!this.allTheWayUp) {
                    //draw curve mode restricted bg
                    canvas.drawBitmap(qh_graph_restricted_curve_top, axisOrigin_x, axisOrigin_y - GRAPH_HEIGHT, null);
                }


                if (!this.allTheWayDown) {
                    //draw curve mode restricted buttom bg
                    canvas.drawBitmap(qh_graph_restricted_curve_bottom, axisOrigin_x, axisOrigin_y - qh_graph_restricted_curve_bottom.getHeight(), null);
                }

                // Draw the stop button
                if (setpointLogic.isStopped()) {
                    canvas.drawBitmap(qh_stop, axisOrigin_x - qh_stop.getWidth() / 2, axisOrigin_y - qh_stop.getHeight() / 2, null);
                } else if (setpointLogic.isMinMode()) {
                    drawOpenLoopCircle(canvas, STOP_Y, COLOR_CURRENT_VALUE, 1);
                } else if (setpointLogic.isMaxMode()) {
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 2);
                }

                if (targetValue <= setpointLogic.getOvershootBottomValue()) {
                    drawOpenLoopCircle(canvas, STOP_Y, (0xff - lineAlpha) << 24 | 0xffffff, 1);
                }


                if (targetValue >= setpointLogic.getOvershootTopValue()) {
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 2);
                } else {
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, Color.WHITE, 1);
                }

                drawValues(canvas, ref_act_value, true); // -- Actual value
                drawDutyPoint(canvas);
                drawValues(canvas, constrainedValue, false); // -- The set one on top

                CircleInfo circleInfo = getCircleInfo((targetValue - greyMin) / (greyMax - greyMin));
                drawValueBox(canvas, circleInfo.inter_y);

            }


        }

    }

    /**
     * Builds the slice between the min and max raw circle heights, cut at x = k. The path starts
     * on the y-axis at the min height, and its shape depends on where k falls relative to the two
     * arc intersections.
     */
    private Path drawSlicePath(CircleInfo min, CircleInfo max, float k) {

        Path path = new Path();

        int axisOrigin_y = H - AXIS_ORIGO_Y;
        int axisOrigin_x = AXIS_ORIGO_X;


        final RectF rect = new RectF();

        path.moveTo(axisOrigin_x, axisOrigin_y - min.inter_y);

        int circle_15_x = min.inter_x;
        int circle_15_y = min.inter_y;

        int circle_55_x = max.inter_x;
        int circle_55_y = max.inter_y;

        rect.set(axisOrigin_x - GRAPH_HEIGHT, axisOrigin_y - GRAPH_HEIGHT, axisOrigin_x + GRAPH_HEIGHT, axisOrigin_y + GRAPH_HEIGHT);

        // When k reaches the min height's intersection, the full slice is traced: along the max
        // line, down the arc and back to the start.
        if (circle_15_x <= k) {


            double angle2 =  Math.atan((float) circle_55_y / circle_55_x);
            double angle1 =  Math.atan((float) circle_15_y / circle_15_x);

            path.lineTo(axisOrigin_x + max.inter_x, (axisOrigin_y - max.inter_y));
            // 270 + 90 - a gives the canvas angle of a point a radians above the x-axis, since
            // canvas angles run clockwise from the right. The positive sweep moves down the arc
            // toward the min point.
            path.arcTo(rect, 270 +90- radianToDegress(angle2), radianToDegress(angle2-angle1)); // Arc
        } else if (circle_55_x <= k && k <= circle_15_x) {


            // With k between the two intersections, the arc stops where the circle's x equals k,
            // then drops straight down to the min height.
            double angle2 = Math.atan((float) circle_55_y / circle_55_x);
            double angle1 = Math.acos(k / GRAPH_HEIGHT);

            path.lineTo(axisOrigin_x + max.inter_x, (axisOrigin_y - max.inter_y));
            path.arcTo(rect, 270 +90- radianToDegress(angle2), radianToDegress(angle2-angle1)); // Arc

            path.lineTo(axisOrigin_x + k, axisOrigin_y - min.inter_y);

        } else {
            // With k left of the max intersection, only a triangle under the straight line from
            // the start to the max point is filled, cut vertically at x = k.
            double v = (float) (max.inter_y - min.inter_y) / (max.inter_x - 0);
            path.lineTo(axisOrigin_x + k, axisOrigin_y - min.inter_y - (float)(k * v));
            path.lineTo(axisOrigin_x + k, axisOrigin_y - min.inter_y);
        }

        path.close();

        return path;
    }

    /**
     * Multiplies by 360 / 2π, so π/4 gives 45.
     */
    private float radianToDegress(double angle_rad) {
        return (float) (angle_rad * 360 / (2 * Math.PI));
    }

    /**
     * Places the y-axis label above the top of the axis, 10 * density left of it. The x-axis label
     * starts at the graph's right end, centred on the x-axis.
     */
    private void drawAxisLabelsAndUnits(Canvas theCanvas) {

        final int axisOrigin_y = H - AXIS_ORIGO_Y;
        final int axisOrigin_x = AXIS_ORIGO_X;

        if (qh_yaxis_label_and_unit_bitmap != null) {
            theCanvas.drawBitmap(qh_yaxis_label_and_unit_bitmap, (float) (axisOrigin_x - 10 * density), axisOrigin_y - GRAPH_HEIGHT - qh_yaxis_label_and_unit_bitmap.getHeight(), null);
        }

        if (qh_xaxis_label_and_unit_bitmap != null) {
            theCanvas.drawBitmap(qh_xaxis_label_and_unit_bitmap, axisOrigin_x + GRAPH_HEIGHT, axisOrigin_y - qh_xaxis_label_and_unit_bitmap.getHeight() / 2, null);
        }

    }

    /**
     * Draws a quarter circle of radius knob_y around the origin, from straight up to the right.
     * The sweep runs from 269.5 through 91 degrees, half a degree past each axis.
     */
    private void drawOpenLoopCircle(Canvas theCanvas, int knob_y, int color, double z) {
        int axisOrigin_y = H - AXIS_ORIGO_Y;
        int axisOrigin_x = AXIS_ORIGO_X;

        final float startAngle = 269.5f;

        final RectF rect = new RectF();

        rect.set(axisOrigin_x - knob_y, axisOrigin_y - knob_y, axisOrigin_x + knob_y, axisOrigin_y + knob_y);
        float sweepAngle = 91f;

        Paint knobPaint = makeLinePaint(color, z);

        theCanvas.drawArc(rect, startAngle, sweepAngle, false, knobPaint);
    }

    /**
     * The stroke is 2 * z * density pixels, so z 1 at density 2 gives 4 pixels.
     */
    private Paint makeLinePaint(int color, double z) {
        Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setStyle(Paint.Style.STROKE);
        knobPaint.setColor(color);
        knobPaint.setStrokeWidth((float) (2 * z * density));
        return knobPaint;
    }

    /**
     * Maps a value to a radius from the origin over the internal height, adding WAYDOWN_EXTRA when
     * the bottom band is reserved. With limit false, values outside the range give radii outside
     * the internal span.
     */
    private int getOpenLoopScaledSize(double value, boolean limit) {
        double gradientRatio = (value - greyMin) / (greyMax - greyMin);

        if (limit) {
            if (gradientRatio < 0.0) {
                gradientRatio = 0;
            } else if (gradientRatio > 1.0) {
                gradientRatio = 1;
            }
        }

        // Adding 0.4 before truncation rounds fractions from 0.6 upward, so 142.6 becomes 143
        // while 142.5 stays 142.
        int scaledSize = (int) (gradientRatio * getInternalHeight() + 0.4);

        if (!allTheWayDown) {
            scaledSize += WAYDOWN_EXTRA;
        }

        return scaledSize;
    }

    /**
     * The pixel span of the adjustable range. At density 2 with both ends restricted, 410 - 64 -
     * 60 = 286.
     */
    private int getInternalHeight() {
        int height =  GRAPH_HEIGHT;

        if (!allTheWayDown) {
            height = height - WAYDOWN_EXTRA;
        }
        if (!allTheWayUp) {
            height = height - WAYUP_EXTRA;
        }

        return height;
    }

    // Draws the duty point with its projection lines; its alpha is animated by DutyPointAnimTimerTask.
    private void drawDutyPoint(Canvas theCanvas) {

        // Exactly (0, 0) marks no duty point.
        if (duty_h == 0.0 && duty_q == 0.0)
            return;

        // Flow spans the full radius, so 0.25 gives 102 pixels at density 2, while the head uses
        // the setpoint scale of duty_h_to_pixels.
        final int qCenter = (int) ((GRAPH_HEIGHT * duty_q));
        final int hCenter = duty_h_to_pixels(duty_h);

        // Draw the projection lines
        Paint dropslice_q1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dropslice_q1.setColor(0xff4e8063);
        dropslice_q1.setStrokeWidth(0);

        int axisOrigin_y = H - AXIS_ORIGO_Y;
        int axisOrigin_x = AXIS_ORIGO_X;
        theCanvas.drawLine(axisOrigin_x + 0, axisOrigin_y - hCenter, axisOrigin_x + qCenter, axisOrigin_y - hCenter, dropslice_q1);
        // The drop line to the x-axis is drawn only for positive flow; at zero flow the point sits
        // on the y-axis.
        if (duty_q > 0) {
            theCanvas.drawLine(axisOrigin_x + qCenter, H - AXIS_ORIGO_Y + 0, axisOrigin_x + qCenter, H - AXIS_ORIGO_Y - hCenter, dropslice_q1);
        }

        final int bitmapW = qh_dutypoint.getWidth();

        final Paint paint = new Paint();
        // The blink task's alpha is applied only to the point bitmap; the projection lines stay
        // opaque.
        paint.setAlpha(dutypointAlpha);
        // The image
        theCanvas.drawBitmap(qh_dutypoint, axisOrigin_x + qCenter - bitmapW / 2, axisOrigin_y - hCenter - bitmapW / 2, paint);
    }


    /**
     * Maps a head value to pixels above the origin on the same scale as the set value. With
     * greyMin 2, greyMax 6 and an internal height of 286: 4 gives 143 + 64 = 207, and 8 stops at
     * the range top, 286 + 64 = 350.
     */
    private int duty_h_to_pixels(double h) {

        double gradientRatio = (h - greyMin) / (greyMax - greyMin);

        int internalHeight = getInternalHeight();
        int graphPixels = (int) (internalHeight * gradientRatio);

        int pixels;
        if (gradientRatio < 0) {

            // Below the range, the bottom band scales linearly: h 1 with greyMin 2 gives 64 * 1 /
            // 2 = 32 pixels. Without a band, or with non-positive values, the point sits at 0.
            if (allTheWayDown || h <= 0 || greyMin <= 0) {
                pixels = 0;
            } else {
                pixels = (int) (WAYDOWN_EXTRA * h / greyMin); // Scaling pixels/WAYDOWN_EXTRA = h/greyMin
            }

        } else if (gradientRatio > 1) {
            pixels = internalHeight;
            if (!allTheWayDown) {
                pixels += WAYDOWN_EXTRA;
            }
        } else {
            pixels = graphPixels;
            if (!allTheWayDown) {
                pixels += WAYDOWN_EXTRA;
            }
        }

        return pixels;
    }


    /**
     * Intersection of a horizontal line at relPosition of the full radius with the circle,
     * ignoring the bands. drawSlicePath relies on this because the adapt slice does not follow the
     * setpoint range.
     */
    protected CircleInfo getRawCircleInfo(double relPosition) {

        int height = GRAPH_HEIGHT;

        CircleInfo ci = new CircleInfo();
        ci.inter_y = (int) (relPosition * height + 0.5);
        ci.inter_x = (int) (calculateCircleIntersectionX(ci.inter_y) + 0.5);

        return ci;
    }

    /**
     * inter_x and inter_y give the circle point in pixels from the origin. proportionalY is where
     * the proportional line meets the y-axis.
     */
    static private class CircleInfo {
        int inter_x, inter_y;
        int proportionalY; // Proportional mode
    }

    /**
     * Like getRawCircleInfo, but relPosition spans the internal height and the point is lifted by
     * the bottom band. At density 2 with both bands, 0.5 gives y 207 and x (int)(sqrt(410² - 207²)
     * + 0.5) = 354.
     */
    protected CircleInfo getCircleInfo(double relPosition) {

        int height = getInternalHeight();


        CircleInfo ci = new CircleInfo();
        ci.inter_y = (int) (relPosition * height + 0.5);

        if (!allTheWayDown) {
            ci.inter_y += WAYDOWN_EXTRA;
        }

        if (isProportionalMode) {
            // With greyMin 2, greyMax 6, relPosition 0.5 and ratio 0.5, the proportional value is
            // 4 * 0.5 = 2, which maps to the bottom of the range at y 64. With ratio 0.4 the value
            // is 1.6, which falls inside the band at (int)(64 * 0.8 + 0.5) = 51.
            double proportionalValue = (greyMin + relPosition * (greyMax - greyMin)) * proportionalRatio;

            if (proportionalValue >= greyMin) {

                ci.proportionalY = (int) ((height * (proportionalValue - greyMin) / (greyMax - greyMin)) + 0.5);
                if (!allTheWayDown) {
                    ci.proportionalY += WAYDOWN_EXTRA;
                }

            } else if (greyMin > 0) {
                ci.proportionalY = (int) ((WAYDOWN_EXTRA * (proportionalValue / greyMin)) + 0.5);
            }
        } else {
            // Outside proportional mode the line from the y-axis is horizontal.
            ci.proportionalY = ci.inter_y;
        }

        // Computed after the band offset, so x belongs to the final y.
        ci.inter_x = (int) (calculateCircleIntersectionX(ci.inter_y) + 0.5);

        return ci;
    }

    /**
     * Draws a horizontal line across the full radius at the value's height, on the same scale as
     * getCircleInfo.
     */
    private void drawValuesAsConstantLine(Canvas theCanvas, double value, boolean isLighter) {


        double gradientRatio = (value - greyMin) / (greyMax - greyMin);

        Paint dropslicePaintLine;

        dropslicePaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        dropslicePaintLine.setStyle(Paint.Style.STROKE);
        // Stroke width 0 is a one-pixel hairline on Android. Only the set value outside
        // proportional mode gets a 2-pixel line.
        dropslicePaintLine.setStrokeWidth(isProportionalMode ? 0 : (isLighter ? 0 : 2));


        final int axisOrigin_y = H - AXIS_ORIGO_Y;
        final int axisOrigin_x = AXIS_ORIGO_X;

        final Paint alphaPaint = new Paint();

        int l = isProportionalMode ? lineAlpha / 2 : lineAlpha;


        alphaPaint.setAlpha(isLighter ? 170 : lineAlpha);
        // The actual value uses a fixed semi-transparent grey. The set value is white at
        // lineAlpha, or at half of it in proportional mode.
        dropslicePaintLine.setColor(isLighter ? 0xaaaaaaaa : (l << 24) | 0xffffff);

        int yshow = (int) ((gradientRatio * getInternalHeight()) + 0.5); // Rounded to the nearest pixel
        if (!allTheWayDown) {
            yshow += WAYDOWN_EXTRA;
        }

        theCanvas.drawLine(axisOrigin_x, axisOrigin_y - yshow, axisOrigin_x + GRAPH_HEIGHT, axisOrigin_y - yshow, dropslicePaintLine);
    }

    /**
     * Projections are drawn only when the value lies strictly between the logic's overshoot bottom
     * and top values; at or beyond either, nothing is drawn here.
     */
    private void drawValues(Canvas theCanvas, double value, boolean isLighter) {

        final CircleInfo ci = getCircleInfo((value - greyMin) / (greyMax - greyMin));
        if (value >= setpointLogic.getOvershootTopValue()) {
            getCircleInfo(1.0);
        } else if (value <= setpointLogic.getOvershootBottomValue()) {
            getCircleInfo(0);
        } else {
            drawValueProjections(theCanvas, ci, isLighter, ci.inter_y);
        }

    }

    /**
     * Draws the readout bubble at the left edge, centred on height inty. The target's localized
     * text is right-aligned at 45 * density.
     */
    private void drawValueBox(Canvas theCanvas, int inty) {

        final int axisOrigin_y = H - AXIS_ORIGO_Y;

        final float wayDown = (float) (38 * density / 2);

        theCanvas.drawBitmap(qh_eye, 0, axisOrigin_y - inty - wayDown, null);


        Paint eyetext = new Paint(Paint.ANTI_ALIAS_FLAG);
        eyetext.setColor(Color.BLACK);
        eyetext.setTextSize((float) (18 * density));
        eyetext.setTypeface(Typeface.SANS_SERIF);
        eyetext.setTextAlign(Paint.Align.RIGHT);

        String value = setpointLogic.getLocalizedValueString(getContext(), targetValue);

        // Longer strings get smaller text: up to 3 characters use 18 * density, 4 use 16, 5 use 14
        // and more use 12.
        if (value.length() == 4) {
            eyetext.setTextSize((float) (16 * density));
        } else if (value.length() == 5) {
            eyetext.setTextSize((float) (14 * density));
        } else if (value.length() > 5) {
            eyetext.setTextSize((float) (12 * density));
        }

        theCanvas.drawText(value, (float) (90 * density / 2), axisOrigin_y - inty + (float) (12 * density / 2), eyetext);
    }

    /**
     * Draws a line from the y-axis at min_y to the circle point and a knob bitmap on that point,
     * offset by 10 * density.
     */
    private void drawValueProjections(Canvas theCanvas, CircleInfo ci, boolean isLighter, int min_y) {

        final int eye_x_correct = (int) (20 * density / 2);


        Paint dropslicePaintLine;
        final Bitmap dropsliceKnobRawBitmap = qh_point;

        dropslicePaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        dropslicePaintLine.setStyle(Paint.Style.STROKE);
        dropslicePaintLine.setStrokeWidth(isProportionalMode ? 0 : (isLighter ? 0 : 2));

        int axisOrigin_y = H - AXIS_ORIGO_Y;
        int axisOrigin_x = AXIS_ORIGO_X;

        final Paint alphaPaint = new Paint();

        int l = isProportionalMode ? this.lineAlpha / 2 : this.lineAlpha;
        alphaPaint.setAlpha(isLighter ? 170 : this.lineAlpha);
        dropslicePaintLine.setColor(isLighter ? 0xaaaaaaaa : (l << 24) | 0xffffff);
        theCanvas.drawLine(axisOrigin_x, axisOrigin_y - min_y, axisOrigin_x + ci.inter_x, axisOrigin_y - ci.inter_y, dropslicePaintLine);
        theCanvas.drawBitmap(dropsliceKnobRawBitmap, axisOrigin_x - eye_x_correct + ci.inter_x, axisOrigin_y - eye_x_correct - ci.inter_y, alphaPaint);

        // Proportional mode adds a 3-pixel line from the zero-flow head on the y-axis to the
        // circle point, with a second knob on the axis.
        if (isProportionalMode) {
            dropslicePaintLine.setStrokeWidth(3);

            dropslicePaintLine.setColor(!isLighter ? (lineAlpha << 24) | 0xffffff : COLOR_CURRENT_VALUE);
            theCanvas.drawLine(axisOrigin_x, axisOrigin_y - ci.proportionalY, axisOrigin_x + ci.inter_x, axisOrigin_y - ci.inter_y, dropslicePaintLine);
            theCanvas.drawBitmap(dropsliceKnobRawBitmap, axisOrigin_x - eye_x_correct, axisOrigin_y - eye_x_correct - ci.proportionalY, alphaPaint);

        }

    }


    /**
     * Fills the area above the proportional line at the top of the range: from the y-axis along
     * the line to the circle, back up the arc and closed down the y-axis.
     */
    private void drawMaximumGreyArea(Canvas canvas) {
        CircleInfo circleInfo = getCircleInfo(1.0);

        int axisOrigin_y = H - AXIS_ORIGO_Y;
        int axisOrigin_x = AXIS_ORIGO_X;

        // Bounding rect of the circle
        this.rect.left = axisOrigin_x - GRAPH_HEIGHT;
        this.rect.top = H - AXIS_ORIGO_Y - GRAPH_HEIGHT;
        this.rect.right = AXIS_ORIGO_X + GRAPH_HEIGHT;
        this.rect.bottom = H - AXIS_ORIGO_Y + GRAPH_HEIGHT;

        //make inner filling color
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(78, 81, 83));
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        path.moveTo(axisOrigin_x , axisOrigin_y - circleInfo.proportionalY);
        path.lineTo(axisOrigin_x + circleInfo.inter_x, axisOrigin_y - circleInfo.inter_y);
        float angle = (float) Math.atan((double) circleInfo.inter_y / (double) circleInfo.inter_x);
        // The arc starts at the circle point's canvas angle -a and sweeps counterclockwise by 90 -
        // a degrees, ending straight above the origin.
        path.arcTo(this.rect, -radianToDegress(angle), -(90 - radianToDegress(angle)));
        path.close();
        canvas.drawPath(path, paint);

        //inter proportional line
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(168, 168, 168));
        paint.setStrokeWidth(2);
        canvas.drawLine(axisOrigin_x , axisOrigin_y - circleInfo.proportionalY, axisOrigin_x + circleInfo.inter_x, axisOrigin_y - circleInfo.inter_y, paint);
    }

    /**
     * Fills the area below the proportional line at the bottom of the range: up the y-axis, along
     * the line to the circle, down the arc to the x-axis and back to the origin.
     */
    private void drawMinimumGreyArea(Canvas canvas) {
        CircleInfo circleInfo = getCircleInfo(0);

        int axisOrigin_y = H - AXIS_ORIGO_Y;
        int axisOrigin_x = AXIS_ORIGO_X;

        // Bounding rect of the circle
        this.rect.left = axisOrigin_x - GRAPH_HEIGHT;
        this.rect.top = H - AXIS_ORIGO_Y - GRAPH_HEIGHT;
        this.rect.right = AXIS_ORIGO_X + GRAPH_HEIGHT;
        this.rect.bottom = H - AXIS_ORIGO_Y + GRAPH_HEIGHT;

        //make inner filling color
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(78, 81, 83));
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        path.moveTo(axisOrigin_x , axisOrigin_y);
        path.lineTo(axisOrigin_x , axisOrigin_y - circleInfo.proportionalY);
        path.lineTo(axisOrigin_x + circleInfo.inter_x, axisOrigin_y - circleInfo.inter_y);
        float angle = (float) Math.atan((double) circleInfo.inter_y / (double) circleInfo.inter_x);
        // A clockwise sweep of a degrees from -a ends on the x-axis at angle 0.
        path.arcTo(this.rect, -radianToDegress(angle), radianToDegress(angle));
        path.close();
        canvas.drawPath(path, paint);


        //inter proportional line
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(168, 168, 168));
        paint.setStrokeWidth(2);
        canvas.drawLine(axisOrigin_x , axisOrigin_y - circleInfo.proportionalY, axisOrigin_x + circleInfo.inter_x, axisOrigin_y - circleInfo.inter_y, paint);
    }

    /**
     * Returns the x where height y meets the circle of radius GRAPH_HEIGHT, or 0 once y reaches
     * the radius. With a radius of 410 and y 207 that is about 353.9.
     */
    private double calculateCircleIntersectionX(double y) {
        final double diff = GRAPH_HEIGHT * GRAPH_HEIGHT - y * y;
        return diff > 0 ? Math.sqrt(diff) : 0;
    }

    public double getConstrainedValue() {
        return constrainedValue;
    }

    /**
     * Flow adapt sends the clamped value. Every other mode sends the raw target, which may lie in
     * the overshoot zone beyond the grey range.
     */
    public double getValueToSendToPump() {
        if (setpointLogic.isFlowAdaptMode()) {
            return constrainedValue;
        } else {
            return targetValue;
        }
    }

    public double getGreyMin() {
        return greyMin;
    }

    public double getGreyMax() {
        return greyMax;
    }

    public boolean isProportionalMode() {
        return isProportionalMode;
    }

    public boolean isAllTheWayDown() {
        return allTheWayDown;
    }

    public boolean isAllTheWayUp() {
        return allTheWayUp;
    }

    public boolean isready() {
        return isReady;
    }

    /**
     * Frees every bitmap and cancels both timers. Afterwards the fields are null, so the view must
     * not draw again or receive slider changes.
     */
    public void recycle() {

        qh_point.recycle();
        qh_point = null;

        qh_graph_restricted_curve_top.recycle();
        qh_graph_restricted_curve_top = null;

        qh_graph_restricted_curve_bottom.recycle();
        qh_graph_restricted_curve_bottom = null;

        qh_graph_bg_curve.recycle();
        qh_graph_bg_curve = null;

        qh_graph_bg_noncurved.recycle();
        qh_graph_bg_noncurved = null;

        qh_graph_restricted_noncurve.recycle();
        qh_graph_restricted_noncurve = null;

        qh_stop.recycle();
        qh_stop = null;

        qh_readout_flowlimit.recycle();
        qh_readout_flowlimit = null;

        qh_eye.recycle();
        qh_eye = null;

        qh_dutypoint.recycle();
        qh_dutypoint = null;

        qh_logo_antiClockWise.recycle();
        qh_logo_antiClockWise = null;

        qh_logo_clockWise.recycle();
        qh_logo_clockWise = null;

        if(qh_xaxis_label_and_unit_bitmap != null) {
            qh_xaxis_label_and_unit_bitmap.recycle();
            qh_xaxis_label_and_unit_bitmap = null;
        }

        if(qh_yaxis_label_and_unit_bitmap != null) {
            qh_yaxis_label_and_unit_bitmap.recycle();
            qh_yaxis_label_and_unit_bitmap = null;
        }

        if(qh_yaxis_min != null) {
            qh_yaxis_min.recycle();
            qh_yaxis_min = null;
        }

        if(qh_yaxis_max_limited != null) {
            qh_yaxis_max_limited.recycle();
            qh_yaxis_max_limited = null;
        }

        if(qh_yaxis_max != null) {
            qh_yaxis_max.recycle();
            qh_yaxis_max = null;
        }


        if(qh_axis_bitmap != null) {
            qh_axis_bitmap.recycle();
            qh_axis_bitmap = null;
        }

        fadeTimer.cancel();
        fadeTimer = null;

        dutypointAnimTimer.cancel();
        dutypointAnimTimer = null;

    }

	public SetpointLogic getSetpointLogic() {
		return setpointLogic;
	}

	/**
	 * Divides the display maximum by its range fraction: a maximum of 6 at fraction 0.75 gives 8.
	 */
	public double topValue() {
	    return setpointLogic.getDisplay_max()/setpointLogic.getRangeMaxFraction();
	}

    /**
     * Blinks the duty point on the animation timer's thread. Each tick steps the alpha and posts a
     * redraw; it does nothing while there is no duty point.
     */
    private class DutyPointAnimTimerTask extends TimerTask {

        @Override
        public void run() {
            if (duty_h == 0 && duty_q == 0) {
                return;
            }

            // Each tick changes the alpha by 255 / 10 = 25.5, truncated when added to the int. A
            // sweep from 255 to 0 takes about ten ticks, roughly one second.
            final float alphaChange = ((dutypointAlphaDir * 255) / (float) DUTYPOINT_REDRAWS_PR_SEC);
            dutypointAlpha += alphaChange;

            if (dutypointAlpha > 0xff) {
                dutypointAlpha = 0xff;
                dutypointAlphaDir = -1;
            } else if (dutypointAlpha < 0) {
                dutypointAlpha = 0x00;
                dutypointAlphaDir = 1;
            }

            // postInvalidate is used because this runs on the timer thread, not the UI thread.
            postInvalidate();
        }

    }

    public void startDutypointAnim() {
        dutypointStartAnim();
    }

    public void stopDutypointAnim() {
        dutypointStopAnim();
    }

    private DutyPointAnimTimerTask dutypointAnimTimerTask;

	/**
	 * Steps lineAlpha by 20 toward lineAlphaTarget on the fade timer's thread, redrawing after
	 * each step. It clears fadeTimerTask and cancels itself once the target is reached.
	 */
	private class FadeTimerTask extends TimerTask {
        protected void draw() {
            // The redraw is posted to the UI thread through updateQHCurve, which also recomputes
            // the alpha target from the current targetValue.
            gc.runOnUiThread(() -> updateQHCurve(targetValue));
        }

        @Override
        public void run() {
            if (lineAlpha < lineAlphaTarget) {
                lineAlpha += 20;
                if (lineAlpha > lineAlphaTarget) {
                    lineAlpha = lineAlphaTarget;
                }
                draw();
            } else if (lineAlpha > lineAlphaTarget) {
                lineAlpha -= 20;
                if (lineAlpha < lineAlphaTarget) {
                    lineAlpha = lineAlphaTarget;
                }
                draw();
            } else {
                // Clearing the field lets the slider listener schedule a new fade on the next
                // change.
                fadeTimerTask = null;
                this.cancel();
            }
        }
    }

}
