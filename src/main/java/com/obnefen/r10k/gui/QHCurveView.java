/*
 * Draws a pump's QH control diagram as an Android View, with a quarter circle of radius
 * GRAPH_HEIGHT as the curve, grey bands for the unreachable parts of the range, the setpoint line
 * or circle, a pulsing duty point and value readouts. setGuiContext creates the SetpointLogic.
 * prepareFromMeasurements copies the range bounds and target from it, updatePoints copies the duty
 * point, proportional ratio and actual value, and updateAxisLabels renders the label bitmaps.
 * Touch input reaches a SetpointSlider that onDraw installs on touchView; its listener calls
 * updateQHCurve, which clamps the target and sets a line alpha that FadeTimerTask steps toward
 * from a background Timer. onDraw picks one drawing branch from the first matching SetpointLogic
 * mode, so setGuiContext and setTouchView have to run before the view is drawn.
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

/**
 * Graphical display of the QH curve for pumps, including the flow adapt,
 * constant flow and auto adapt modes.
 * Features:
 * - Visualize QH curve
 * - Range limits
 * - Set point updates based on user input, and the controlled measure from setpoint logic.
 * - Touch interaction for changing set point
 */
public class QHCurveView extends View {
	private static final String LOG = "QHCurveView";
	/**
	 * The XHDPI_* sizes are pixel values at density 2, and onMeasure scales each one by density/2.
	 * At density 3, for example, GRAPH_HEIGHT becomes 410 * 1.5 = 615.
	 */
	private static final int XHDPI_WAYUP_EXTRA = 60;
	private static final int XHDPI_WAYDOWN_EXTRA = 64;
	private static final int XHDPI_GRAPH_HEIGHT = 410;
	private static final int XHDPI_AXIS_ORIGO_X = 116;
	private static final int XHDPI_W = 640;
	/**
	 * AXIS_ORIGO_Y is measured up from the bottom edge, so every drawing method puts the origin at
	 * canvas y = H - AXIS_ORIGO_Y.
	 */
	private int AXIS_ORIGO_X, AXIS_ORIGO_Y;
	/**
	 * GRAPH_HEIGHT is both the length of each axis and the radius of the curve. WAYUP_EXTRA and
	 * WAYDOWN_EXTRA are bands kept above and below the usable range when the range does not reach
	 * that end of the scale.
	 */
	private int GRAPH_HEIGHT, WAYUP_EXTRA, WAYDOWN_EXTRA;
	private int W, H;
	private int activeHeight;
	private static final int COLOR_CURRENT_VALUE = 0xaaaaaaaa;
	private double density;
	private int pointOnAxis=0;
	/**
	 * lineAlpha is the current 0-255 alpha of the setpoint line, and lineAlphaTarget is the alpha
	 * it fades toward. updateQHCurve and onDraw set the target to 255 when clamping leaves the
	 * value unchanged and to 0 when the value is clamped. Both are read and written under the
	 * view's monitor by the slider listener and FadeTimerTask.
	 */
	private int lineAlpha = 255, lineAlphaTarget = 255;
	/**
	 * Each Timer runs its tasks on its own background thread, so the tasks only change fields and
	 * hand the redraw to the UI thread through postInvalidate or runOnUiThread.
	 */
	private Timer fadeTimer = new Timer();
	private Timer dutypointAnimTimer = new Timer();
	/**
	 * Non-null only while a fade is running; the task sets this to null when it finishes, and the
	 * listener starts a new fade only while it is null.
	 */
	private FadeTimerTask fadeTimerTask = null;
	private DutyPointAnimTimerTask dutypointAnimTimerTask;
	private boolean isReady = false;
	private boolean isProportionalMode;

	/**
	 * Fraction of the setpoint head at which the proportional-pressure line meets the y axis. It
	 * is kept within 0.1-0.9 and falls back to 0.5.
	 */
	private double proportionalRatio;

	/**
	 * These bitmaps are decoded once in setupQHCurveView and freed by recycle.
	 */
	private Bitmap qhcurve_graph_bg_curve_RawBitmap,
					qhcurve_graph_bg_noncurved_RawBitmap,
					qhcurve_graph_restricted_noncurve_RawBitmap,
					qhcurve_graph_restricted_curve_top_RawBitmap,   
					qhcurve_graph_restricted_curve_bottom_RawBitmap,   
					qhcurve_graph_restricted_curve_right_RawBitmap, 
					qhcurve_graph_restricted_curve_left_RawBitmap, 
					qhcurve_point_RawBitmap,
					qhcurve_dutypoint_RawBitmap,qhcurve_eye_RawBitmap,
					qh_axis_bitmap, qhcurve_stop_RawBitmap; 
	/**
	 * Readout bitmaps rendered by updateAxisLabels, where null means the readout is not drawn. At
	 * most one of qh_yaxis_max and qh_yaxis_max_limited is non-null: the first when the range
	 * reaches the top, the second otherwise.
	 */
	private Bitmap qh_yaxis_min=null, qh_yaxis_max=null, qh_yaxis_max_limited=null;
	private Bitmap qhcurve_logo_autoFlow;
	private Bitmap qhcurve_logo_autoAdapt;
	private Bitmap qh_xaxis_label_and_unit_bitmap;
	private Bitmap qh_yaxis_label_and_unit_bitmap;

	/**
	 * The inflated layouts are never attached to a window. They serve only as templates whose
	 * current text is rendered to bitmaps by getBitmapFromView.
	 */
	private ViewGroup qhcurve_yaxis_readout_vg;
	private TextView qhcurve_yaxis_readout_tv;
	private TextView qh_yaxis_unit;
	private TextView qh_yaxis_label;
	private TextView qh_xaxis_unit;

	private ViewGroup qh_xaxis_label_and_unit_frame;
	private ViewGroup qh_yaxis_label_and_unit_frame;

	/**
	 * Part of any extra height given by the parent that is placed above the graph, as set in
	 * onMeasure.
	 */
	private double TOP_PADDING = 0;

	/**
	 * Display-unit bounds of the adjustable range. A value v maps to the fraction (v - greyMin) /
	 * (greyMax - greyMin) of the usable height.
	 */
	private double greyMin;
	private double greyMax;
	/**
	 * duty_q is the flow as a fraction of maximum flow, and duty_h is the controlled measure. Both
	 * at 0 means there is no duty point to draw.
	 */
	private double duty_q;
	private double duty_h;

	/**
	 * True only when the range fraction lies exactly at 0 (or, for allTheWayUp, exactly at 1), in
	 * which case the matching band is left out.
	 */
	private boolean allTheWayDown;
	private boolean allTheWayUp;
	/**
	 * The setpoint as last set, possibly outside [greyMin, greyMax]. constrainedValue holds the
	 * clamped copy.
	 */
	private double targetValue;
	/**
	 * Opacity of the duty-point bitmap, pulsed by DutyPointAnimTimerTask. dutypointAlphaDir is +1
	 * or -1 and gives the direction of the next step.
	 */
	private int dutypointAlpha=255;
	private float dutypointAlphaDir=1;

	// How many redraws pr second the dutypoint animation should run.
	private static final int DUTYPOINT_REDRAWS_PR_SEC =10;
	// The total time used fading in the dutypoint when it appears.
	private static final int DUTYPOINT_FADEIN_TIME = 1000; // ms

	/**
	 * Semi-transparent grey used for the actual-value shadow and for the min/max mode circles.
	 */
	private static final int COLOR_SHADOW_CURVE = 0xaaaaaaaa;

	/**
	 * Rebuilt by setupSetpointSlider only when the control mode changes, so the slider's state
	 * survives ordinary redraws.
	 */
	private SetpointSlider setpointSlider=null;
	private com.obnefen.r10k.ldm.LdmOptionValue controlMode=null;
	/**
	 * Scratch objects reused by drawMaximumGreyArea and drawMinimumGreyArea, which reset them
	 * before each use.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private Path path = new Path();
	/**
	 * The setpoint logic's current domain value, drawn as a grey shadow behind the setpoint.
	 * updatePoints compares it with the new value to decide whether a redraw is needed.
	 */
	private float ref_act_value;
	private Resources resources;
	private SetpointLogic setpointLogic;
	private double constrainedValue;
	private GuiContext gc;
	/**
	 * Shared by the horizontal and vertical sliders, which call it with each new value.
	 */
	private SetpointSlider.onValueChangedListener onvalueChangedListener;
	private ViewGroup touchView;

	private Bitmap qhcurve_readout_flowlimit;


	/**
	 * Pixel offsets from the origin. inter_y is the height, inter_x is the matching point on the
	 * curve, and proportional_inter_y is where the proportional line starts on the y axis.
	 */
	private static class CircleInfo {
		int proportional_inter_y;
		int inter_x;
		int inter_y;
	}

	/**
	 * Every constructor passes its arguments to View and then runs the same setup.
	 */
	public QHCurveView(Context context) {
		super(context);
		setupQHCurveView(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public QHCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupQHCurveView(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public QHCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupQHCurveView(context);
	}

	/**
	 * Initialise the view. This will load all bitmaps and draw needed
	 * resources.
	 * 
	 * @param context
	 */
	private void setupQHCurveView(Context context) {
		// In the layout editor there is no GuiContext, so a mock supplies fixed answers. Outside
		// edit mode setpointLogic stays null until setGuiContext runs.
		if (this.isInEditMode())
			setpointLogic=new MockSetpointLogic();

	    Log.w(LOG,"greyMin: " + greyMin + ", greyMax: " + greyMax);

		resources = context.getResources();

		// display density, used to scale the graph
		density = resources.getDisplayMetrics().density; 
		
		qhcurve_graph_bg_curve_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_bg);
		qhcurve_graph_bg_noncurved_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_bg_noncurved);
		qhcurve_graph_restricted_noncurve_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_restricted_bg_noncurved);
		qhcurve_graph_restricted_curve_top_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_restricted_top_bg);
		qhcurve_graph_restricted_curve_bottom_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_restricted_bottom_bg);
		qhcurve_graph_restricted_curve_right_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qh_right_constflow);
		qhcurve_graph_restricted_curve_left_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qh_left_constflow);
		qhcurve_point_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_point);
		qhcurve_dutypoint_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_duty_point);
		qhcurve_eye_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qh_eye);
		qhcurve_readout_flowlimit = BitmapFactory.decodeResource(resources, R.drawable.qh_q_eye);
		qhcurve_stop_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_stop);
		qhcurve_logo_autoAdapt = BitmapFactory.decodeResource(resources, R.drawable.qh_logo_autoadapt);
		qhcurve_logo_autoFlow = BitmapFactory.decodeResource(resources, R.drawable.qh_logo_flowadapt);
		qh_axis_bitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph);

		
		// Setup the quick reference tooltip resources
		qhcurve_yaxis_readout_vg = (ViewGroup) GuiWidget.inflateOrphanView(R.layout.qhcurve_yaxis_readout, context);
		qhcurve_yaxis_readout_tv = (TextView) qhcurve_yaxis_readout_vg.findViewById(R.id.qhcurve_ylabel_textview);
		
		// Setup the QH axis labels for framing
		qh_xaxis_label_and_unit_frame = (ViewGroup) GuiWidget.inflateOrphanView(R.layout.qhcurve_x_axis_label_and_unit, context);
		qh_xaxis_unit = (TextView) qh_xaxis_label_and_unit_frame.findViewById(R.id.qhcurve_xlabel_unit_right);
		qh_yaxis_label_and_unit_frame = (ViewGroup) GuiWidget.inflateOrphanView(R.layout.qhcurve_topunit_frame, context);
		qh_yaxis_label = (TextView) qh_yaxis_label_and_unit_frame.findViewById(R.id.qhcurve_ylabel);
		qh_yaxis_unit = (TextView) qh_yaxis_label_and_unit_frame.findViewById(R.id.qhcurve_ylabel_unit_top);
		
		// The slider may report values from any thread, so the work is posted to the UI thread.
		// This needs gc, which setGuiContext sets.
		onvalueChangedListener = new SetpointSlider.onValueChangedListener() {		
			@Override
			public void onValueChanged(final float value, final int waydown_extra) {
				// On Magna1, values at or beyond the overshoot limits are ignored
				gc.runOnUiThread(() -> {
                    if (!LdmUtils.isMagna1(gc.getCurrentMeasurements()) || ((value < setpointLogic.getOvershootTopValue()) && (value > setpointLogic.getOvershootBottomValue()))) {
                        updateQHCurve(value);
                        // updateQHCurve has just recomputed lineAlphaTarget. If it now differs
                        // from lineAlpha and no fade is running, a fade task runs every 30 ms. The
                        // lock keeps this check from racing with FadeTimerTask clearing the field,
                        // and purge drops cancelled tasks from the timer queue.
                        synchronized (QHCurveView.this) {
                            if (lineAlpha != lineAlphaTarget && fadeTimerTask == null) {
                                fadeTimer.purge();
                                fadeTimerTask = new FadeTimerTask();
                                fadeTimer.schedule(fadeTimerTask, 30, 30);
                            }
                        }
                    }
                });
			}
		};
	} 

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width spec is not read, so the width is always W. The height grows only when the
		// parent offers more than the graph needs.
		int H_given = MeasureSpec.getSize(heightMeasureSpec);
		this.GRAPH_HEIGHT = (int) (XHDPI_GRAPH_HEIGHT * (density/2));
		this.WAYUP_EXTRA = (int) (XHDPI_WAYUP_EXTRA * (density/2));
		this.WAYDOWN_EXTRA = (int) (XHDPI_WAYDOWN_EXTRA * (density/2));
		this.W = (int) (XHDPI_W * (density/2));
		// At density 2 this gives H = 410 + 60 + 64 = 534.
		this.H = GRAPH_HEIGHT + WAYUP_EXTRA + WAYDOWN_EXTRA;
		this.activeHeight = H;

		this.AXIS_ORIGO_X = (int) (XHDPI_AXIS_ORIGO_X * (density/2));

		TOP_PADDING = 0;
		// Worked example at density 2 with 834 px offered: extra = 300, TOP_PADDING = 100, and H =
		// 534 + 100 + 200 = 834.
		if (H_given > H) {
			// a third of the extra space goes above the graph, the rest below
			int extra = H_given - H;
			TOP_PADDING = extra / 3.0;
			H = (int) (H + (TOP_PADDING + extra * 2 / 3));
		}
		// In the same example AXIS_ORIGO_Y = 834 - (60 + 100 + 410) = 264, so the origin is at
		// canvas y 570 = TOP_PADDING + WAYUP_EXTRA + GRAPH_HEIGHT.
		this.AXIS_ORIGO_Y = H - (int) (WAYUP_EXTRA + TOP_PADDING + GRAPH_HEIGHT);
		setMeasuredDimension(W, H);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
		  super.onSizeChanged(w, h, oldw, oldh); 
	}
	
	private void dutypointStartAnim(){
		// The animation only runs on radio connections.
		switch (gc.getCurrentConnectionState()) {
			case RADIO_DIRECT :
			case RADIO_LIST : {
				// Any earlier pulse task is cancelled first so that only one runs. The new one
				// starts after 100 ms and repeats every 1000 / 10 = 100 ms.
				if (dutypointAnimTimerTask != null) {
					dutypointAnimTimerTask.cancel();
				}
				dutypointAnimTimer.purge();
				dutypointAnimTimerTask = new DutyPointAnimTimerTask();
				dutypointAnimTimer.schedule(dutypointAnimTimerTask, 100, 1000 / DUTYPOINT_REDRAWS_PR_SEC);
				break;
			}
			default : break;
		}
	}

	private void dutypointStopAnim(){
		if (dutypointAnimTimerTask != null) {
			dutypointAnimTimerTask.cancel();
			dutypointAnimTimerTask = null;
		}
		// Full opacity, so a non-animated duty point is drawn solid.
		dutypointAlpha = 255;
	}

	public void setGuiContext(GuiContext gc) {
		LdmValues vals = gc.getCurrentMeasurements();
		this.gc = gc;

		// Replaces any mock logic with one built for the current device.
		this.setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), vals);

		// For other connections the range and labels stay unset until prepareFromMeasurements and
		// updateAxisLabels are called.
		if (LdmUtils.isXConnect(vals)) {
			// XConnect values are prepared right away
			prepareFromMeasurements(vals);
			updateAxisLabels();
		}
	}

	/**
	 * Calculates relative sizes of elements in the QH view, based on LDM measurement values.
	 * Must be run before updatePoints(LdmValues) can be run successfully.
	 * If the setpoint logic could not be updated, the view is marked as not ready.
	 * 
	 * @param vals
	 */
	public void prepareFromMeasurements(LdmValues vals) {
		// On failure only isReady changes; the range fields keep their earlier values.
		boolean updated = setpointLogic.update(vals);
		if (!updated) {
			isReady = false;
			return;
		} else {
			isReady = true;
		}

		isProportionalMode = setpointLogic.isProportionalPressureMode();

		this.greyMin = setpointLogic.getDisplay_min();
		this.greyMax = setpointLogic.getDisplay_max();

		// Exact comparisons, so the bottom band disappears only when the fraction is exactly 0,
		// and the top band only when it is exactly 1.
		allTheWayDown = setpointLogic.getRangeMinFraction() == 0;
		allTheWayUp 	= setpointLogic.getRangeMaxFraction() == 1;
		
		targetValue = setpointLogic.getTargetValue();
	}

	/**
	 * Updates the QH graph from new measurements, and schedules a redraw
	 * when the duty point or the actual value changed.
	 * 
	 * @param vals
	 */
	public void updatePoints(LdmValues vals) {
		// A failed update leaves the duty point and ratio as they were and does not touch isReady.
		if(!setpointLogic.update(vals)) return;
		LdmMeasure actual_Q = null;
		if(LdmUtils.isXConnect(vals)){
			actual_Q = vals.getMeasure(LdmUris.XCONNECT_ESTIMATE_FLOW_RATE);
		} else
		     actual_Q = vals.getMeasure(LdmUris.PUMP_Q);	
		
		// Compared against greyMin and greyMax in duty_h_to_pixels, so it is placed on the same
		// scale as the setpoint.
		Double actual_H = setpointLogic.getControlledMeasure(vals);
		
		LdmMeasure max_Q = vals.getMeasure( LdmUris.Q_MAX_PROP );
		// Falls back to the general maximum when the proportional one is missing or not positive,
		// so the flow fraction below never divides by a zero or negative value.
		if ( max_Q == null || max_Q.getScaledValue() <= 0 )
		{
			max_Q = vals.getMeasure( LdmUris.Q_MAX_GENERAL );
		}
		
		boolean needs_redrawing = false;

		LdmMeasure stopLimitMeasure = vals.getMeasure(LdmUris.MENUITEM_UPE_LowFlowValuesIgnored);
		// If flow or the controlled measure is missing, the point is set to (0, 0), which
		// drawDutyPoint treats as nothing to draw.
		if ((actual_Q != null) && (actual_H != null)) {
			boolean isLowFlowValuesIgnoreActive = (stopLimitMeasure != null && stopLimitMeasure.getScaledValue() > 0)? true : false;
			
			if(isLowFlowValuesIgnoreActive && LdmUtils.isQvalueBelowThreshold(vals)) 
				addDutyPoint(0, 0);
			else {
                double q;
                if(max_Q != null){
                    // For example, 12 over a maximum of 40 gives q = 0.3, drawn at 0.3 *
                    // GRAPH_HEIGHT along the x axis.
                    q = actual_Q.getScaledValue() / max_Q.getScaledValue();
                } else {
                    // Without any max flow measure the flow position is unknown, so only the
                    // head is shown.
                    q = 0;
                }
				addDutyPoint(q, actual_H);
				needs_redrawing=true;
			}
		} else {
			addDutyPoint(0, 0);
		}
		
		LdmMeasure proportionalPressureInfluence= vals.getMeasure(LdmUris.ProportionalPressureInfluence);
		if ( proportionalPressureInfluence != null )
		{
			// A percentage is divided by 100 (50 % gives 0.5); any other unit is divided by the
			// measure's maximum (3 of 6 gives 0.5).
			if ( "%".equals(proportionalPressureInfluence.getUnit().getShortName()))
			{
				proportionalRatio = proportionalPressureInfluence.getScaledValue() / 100;
			}
			else
			{
				proportionalRatio = proportionalPressureInfluence.getScaledValue() / proportionalPressureInfluence.getMaxScaledValue();
			}
			Log.d(LOG,"proportionalRatio=" + proportionalRatio + " From pump");
			// Ratios outside 0.1-0.9 are replaced by 0.5, which is also the value used when the
			// pump sends no influence measure.
			if ( proportionalRatio < 0.1 || 0.9 < proportionalRatio )
			{
				Log.w(LOG,"proportionalRatio=" + proportionalRatio + " From pump out of bounds, using 50% instead.");
				proportionalRatio = 0.5;
			}
		}
		else
		{
			proportionalRatio = 0.5;
		}

		float ref_act_value_new = (float) setpointLogic.getDomain_cur_val();
		// A change in the actual value alone is enough to trigger a redraw.
		if (this.ref_act_value != ref_act_value_new) {
			this.ref_act_value = ref_act_value_new;
			needs_redrawing=true;
		}
		
		if (needs_redrawing) {
			// updateQHCurve re-clamps the current target and calls invalidate, which has to run on
			// the UI thread.
			gc.runOnUiThread(()->updateQHCurve(targetValue));
		}
	}

	public Bitmap getBitmapFromView(View view) {
		// Layout params are set because measure needs them on a view that was never attached.
		// Measuring with UNSPECIFIED lets the view take its natural size, and the bitmap is
		// created at exactly that size.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view
				.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.draw(c);
		return b;
	}

	private void drawYAxisIndicators(Canvas theCanvas) {
		// origo
		int origo_y = H - AXIS_ORIGO_Y;
		int origo_x = AXIS_ORIGO_X; 
		
		if (setpointLogic.isAutoAdaptMode() || setpointLogic.isFlowAdaptMode()){
			// no y-axis indicators in the adapt modes
		} else	if (setpointLogic.isConstantFlowMode()){
			if(null != qh_yaxis_min){
				theCanvas.drawBitmap(qh_yaxis_min, origo_x + qh_yaxis_min.getWidth() -15, origo_y,null);
			}
			if(null != qh_yaxis_max_limited){
				theCanvas.drawBitmap(qh_yaxis_max_limited, origo_x+GRAPH_HEIGHT - qh_yaxis_max_limited.getWidth() - 25 , origo_y, null);
			}
		}else{
			// No min readout is drawn when the range reaches the bottom or no bitmap has been
			// rendered.
			if (isAllTheWayDown() || null == qh_yaxis_min) {
			} else {
				// Centred vertically on the top edge of the bottom restricted band, and
				// right-aligned against the y axis.
				theCanvas.drawBitmap(qh_yaxis_min, origo_x - qh_yaxis_min.getWidth(), origo_y - qhcurve_graph_restricted_curve_bottom_RawBitmap.getHeight() - qh_yaxis_min.getHeight()/2, null);
			}

			if (isAllTheWayUp()) {
				if (null != qh_yaxis_max) {
					theCanvas.drawBitmap(qh_yaxis_max, origo_x - qh_yaxis_max.getWidth(), origo_y - GRAPH_HEIGHT - qh_yaxis_max.getHeight()/2, null);
				}
			} else if (null != qh_yaxis_max_limited) {
				// Centred on the lower edge of the top restricted band rather than on the axis
				// top.
				theCanvas.drawBitmap(qh_yaxis_max_limited, origo_x - qh_yaxis_max_limited.getWidth(), origo_y - GRAPH_HEIGHT + qhcurve_graph_restricted_curve_top_RawBitmap.getHeight() - qh_yaxis_max_limited.getHeight()/2, null);
			}
		}
	}

	private float radianToDegress(double r) {
		  // For example, Math.PI / 4 gives 45.
		  return (float) (r * 360.0 / (2.0 * Math.PI));
	}

	/**
	 *  Manages labels on the graph
	 */
	public void updateAxisLabels(){

		// Compared with the strings "UC_Default_Units" and "UC_US_Units" below.
		String capachoice = gc.getCapsContext().getUnits().toString();
		
		// Y-axis label that changes with readings
		if (setpointLogic.isAutoAdaptMode() || setpointLogic.isFlowAdaptMode()){
			// Hide Y-axis indicators, unit and bitmaps
			qh_yaxis_max_limited = null;
			qh_yaxis_max = null;
			qh_yaxis_min = null;
			qh_yaxis_unit.setVisibility(View.INVISIBLE);
		} else {
			// setup label unit based on pump
			if (setpointLogic.isConstantOtherValue()) {
				GuiWidget.updateText(qh_yaxis_unit, R.string.ov_ConstantOtherValue);
			} else {
				String ystring;
				if (setpointLogic.getDisplayMeasurement_cur_val() != null) {
					// If it is Estimate flow value don't get the unit because it is set by default to rpm and should be percentage. 
					if (LdmUtils.isXConnect(gc.getCurrentMeasurements()) && setpointLogic.getDisplayMeasurement_cur_val().displayUnit().equalsIgnoreCase("rpm")){
						ystring = "%";
					} else {
						ystring = setpointLogic.getDisplayMeasurement_cur_val().displayUnit();
					}
				} else {
					ystring = "";
				}
				
				// An empty unit is replaced by the key "curve_no" before it goes to mapUnitString.
				if ("".equals(ystring)) ystring="curve_no";
				// Constant flow forces a head unit: "m" for default units and "ft" for any other
				// unit choice.
				if (setpointLogic.isConstantFlowMode()){ 
					if(capachoice.equals("UC_Default_Units"))
						 ystring = "m" ;
					else
						ystring = "ft";
				}
				
				qh_yaxis_unit.setVisibility(View.VISIBLE);
				GuiWidget.setFormattedText(qh_yaxis_unit, GuiWidget.mapUnitString(qh_yaxis_unit.getContext(), ystring));
			}
			String min, max;

			// Must run after prepareFromMeasurements, because both the values and the all-the-way
			// flags come from it.
			min = setpointLogic.getDisplayValue( setpointLogic.getDisplay_min()).displayValue();
			max = setpointLogic.getDisplayValue( setpointLogic.getDisplay_max()).displayValue();
	
			if (isAllTheWayDown()) {
				qh_yaxis_min = null;
			} else {
				// One TextView is reused for every readout, so each bitmap must be rendered right
				// after its text is set; the order of these calls matters.
				GuiWidget.setFormattedText(qhcurve_yaxis_readout_tv,min+"");
				qh_yaxis_min = getBitmapFromView(qhcurve_yaxis_readout_vg);
			}

			// The max readout is always rendered, into exactly one of the two fields, and
			// drawYAxisIndicators picks its position from which field is set.
			if (isAllTheWayUp()) {
				qh_yaxis_max_limited = null;
				GuiWidget.setFormattedText(qhcurve_yaxis_readout_tv,max+"");
				qh_yaxis_max = getBitmapFromView(qhcurve_yaxis_readout_vg);
			} else {
				GuiWidget.setFormattedText(qhcurve_yaxis_readout_tv,max+"");
				qh_yaxis_max_limited = getBitmapFromView(qhcurve_yaxis_readout_vg);
				qh_yaxis_max = null;
			}
		}
		
		// Y-axis measure title
		if (setpointLogic.isConstantTemperatureMode()){
			qh_yaxis_label.setText("T");
		}else if (setpointLogic.isConstantOtherValue()) {
			qh_yaxis_label.setText("?");
		}else{
			qh_yaxis_label.setText("H");
		}
				
		// X-axis unit
		if (setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()) {
			qh_xaxis_unit.setVisibility(View.VISIBLE);
			
			String ystring = (setpointLogic.getDisplayMeasurement_cur_val() != null)? setpointLogic.getDisplayMeasurement_cur_val().displayUnit() : "" ;
					
			if(setpointLogic.isConstantFlowMode() && capachoice.equals("UC_US_Units")){
							ystring = "gpm";
			}
			GuiWidget.setFormattedText(qh_xaxis_unit, GuiWidget.mapUnitString(qh_xaxis_unit.getContext(), ystring));

		} else {
			qh_xaxis_unit.setVisibility(View.INVISIBLE);
		}
		
		// Rendered last, after all texts and visibilities are final. INVISIBLE children keep their
		// space, so the frame bitmap keeps the same size.
		qh_yaxis_label_and_unit_bitmap = getBitmapFromView( qh_yaxis_label_and_unit_frame );
		qh_xaxis_label_and_unit_bitmap = getBitmapFromView( qh_xaxis_label_and_unit_frame );
	}

	private void addDutyPoint(double q, double h) {
		this.duty_q = q;
		this.duty_h = h;
	}

	public SetpointSlider getOnTouchListener() {
		// Returns null until the first onDraw builds a slider.
		return setpointSlider;
	}

	/**
	 * Called on every onDraw. With no control mode known it returns and keeps any earlier slider.
	 * Otherwise it builds a horizontal slider for the flow modes and a vertical one for all
	 * others.
	 */
	private void setupSetpointSlider() {
		LdmOptionValue optionSelected;
		
		if(setpointLogic.getControlMode() == null || setpointLogic.getControlMode().getLdmOptionValue() == null) return;
		
		optionSelected = setpointLogic.getControlMode().getLdmOptionValue();
		
		// equals against the last mode, so a redraw in the same mode keeps the existing slider and
		// its touch state.
		if (!optionSelected.equals(controlMode) || setpointSlider==null){
			if (setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()){
				setpointSlider = setupHorizontalSlideListener();
			}else{
				setpointSlider = setupVerticalSlideListener();
			}				
			this.controlMode = optionSelected;
			// touchView comes from setTouchView and must be set before the first draw reaches this
			// line.
			touchView.setOnTouchListener(this.setpointSlider);
		}
	}

	private SetpointSlider setupHorizontalSlideListener() {
	    // The slider spans the usable height plus 4 dp. At density 2 with both bands: 410 - 64 -
	    // 60 + 8 = 294 px.
	    int SCREEN_HEIGHT = getInternalHeight() + (int)((8*density)/2);
		float stepSize = (float) setpointLogic.getStepSize();
		
		if (setpointLogic.isConstantFlowMode()){
			// These are static fields, shared by every SetpointSliderHorizontal.
			SetpointSliderHorizontal.isConstantFlow = true;
		}
		
		if (setpointLogic.isFlowAdaptMode()){
			SetpointSliderHorizontal.isFlowAdapt = true;
		}
		
		SetpointSliderHorizontal s_Horizontal_onTouchListener = new SetpointSliderHorizontal (
				onvalueChangedListener, (float)greyMin, (float) greyMax, (float) targetValue,
				stepSize, SCREEN_HEIGHT);
		
		// The slider's overshoot limits are handed to setpointLogic, whose overshoot values onDraw
		// and drawValues then compare the target against.
		setpointLogic.setMinModeValue(s_Horizontal_onTouchListener.getOvershootLeftValue());
		setpointLogic.setMaxModeValue(s_Horizontal_onTouchListener.getOvershootRightValue());
		
		// Only the constant-flow horizontal slider is marked ready here.
		if (setpointLogic.isConstantFlowMode())
			s_Horizontal_onTouchListener.ready();
		
		return s_Horizontal_onTouchListener;
	}

	private SetpointSlider setupVerticalSlideListener() {
	    int SCREEN_HEIGHT = getInternalHeight();
		float stepSize = (float) setpointLogic.getStepSize();
		
		SetpointSliderVertical s_Vertical_onTouchListener = new SetpointSliderVertical(
				onvalueChangedListener,(float)greyMin, (float) greyMax, (float) targetValue, stepSize, SCREEN_HEIGHT
		);

		// The drag zone past each end of the range is 1.5 bands when the range reaches that end
		// and 3 bands otherwise; at density 2 the top zone is 90 or 180 px.
		if(allTheWayUp){
			s_Vertical_onTouchListener.setOvershootPixelsTop( (int) (WAYUP_EXTRA*1.5));
		} else {
			s_Vertical_onTouchListener.setOvershootPixelsTop( WAYUP_EXTRA*3);
		}
		if(allTheWayDown){
			s_Vertical_onTouchListener.setOvershootPixelsBottom((int) (WAYDOWN_EXTRA*1.5));
		}else{
			s_Vertical_onTouchListener.setOvershootPixelsBottom(WAYDOWN_EXTRA*3);
		}

		// Top maps to the max mode value and bottom to the min, the reverse of the horizontal
		// slider's call order.
		setpointLogic.setMaxModeValue( s_Vertical_onTouchListener.getOvershootTopValue());
		setpointLogic.setMinModeValue( s_Vertical_onTouchListener.getOvershootBottomValue());

		// Marked ready only after both overshoot zones are set.
		s_Vertical_onTouchListener.ready();
			
		return s_Vertical_onTouchListener;
	}
	
	public void updateQHCurve(double value) {
		// The value is kept unclamped in targetValue so the readout can follow a drag past the
		// range, while constrainedValue holds the clamped copy used for the line.
		this.constrainedValue = targetValue = value;
		if (targetValue > greyMax) {
			constrainedValue = greyMax;
		} else {
			if (targetValue < greyMin) {
				constrainedValue = greyMin;
			} else {
				constrainedValue = targetValue;
			}
		}
		// Example with greyMin 1 and greyMax 10: value 12 clamps to 10, and 100 != 120 gives
		// target alpha 0, so the line fades out. Value 5 gives 50 == 50, so the target alpha is
		// 255.
		if (((int) (greyMax * constrainedValue)) == (int) (greyMax * targetValue)) {
			lineAlphaTarget = 255;
		} else {
			lineAlphaTarget = 0;
		}
		invalidate();
	}

	/**
	 * Builds the filled region between the y axis, the chord from the y axis at ci0's height to
	 * ci1 on the curve, and the curve, cut off at x_limit pixels right of the origin. ci0 is lower
	 * on the curve and further right than ci1.
	 */
	private Path drawSlicePath(CircleInfo ci0, CircleInfo ci1, float x_limit) {
		Path p = new Path();
		int ORIGO_Y = (H - AXIS_ORIGO_Y);
		int ORIGO_X = AXIS_ORIGO_X;
		
		p.moveTo(ORIGO_X, ORIGO_Y - ci0.inter_y);
		// Bounding box of the full circle around the origin, as arcTo requires.
		RectF rect = new RectF(ORIGO_X-GRAPH_HEIGHT, ORIGO_Y -GRAPH_HEIGHT, ORIGO_X+ GRAPH_HEIGHT, ORIGO_Y+ GRAPH_HEIGHT);
		
		// Whole slice: at density 2 ci0 = (405, 62) and ci1 = (342, 226), so x_limit 409 reaches
		// this case. Android angles run clockwise from +x, so the start 360 - angle0 is ci1, and
		// sweeping angle0 - angle1 runs down the curve to ci0.
		if (ci0.inter_x <= x_limit){
			double angle0 = Math.atan((float) ci1.inter_y / ci1.inter_x);
			double angle1 = Math.atan((float) ci0.inter_y / ci0.inter_x);
			double angleDelta = angle0 - angle1;
			p.lineTo(ORIGO_X+ci1.inter_x, ORIGO_Y -ci1.inter_y);
			p.arcTo(rect, 270f+(90f-radianToDegress(angle0)), radianToDegress(angleDelta));
		} else
		if (ci1.inter_x <= x_limit && x_limit <= ci0.inter_x){

			double angle0 = Math.atan((float) ci1.inter_y / ci1.inter_x);
			double angleDelta = angle0 - Math.acos(x_limit/(GRAPH_HEIGHT));
			p.lineTo(ORIGO_X+ci1.inter_x, ORIGO_Y -ci1.inter_y);
			p.arcTo(rect, 270f+(90f-radianToDegress(angle0)), radianToDegress(angleDelta));
			
			p.lineTo(ORIGO_X + x_limit, ORIGO_Y - ci0.inter_y);
			
		} else {
			// The limit lies left of ci1, so the region is a triangle under the chord. The chord
			// height at x_limit is ci0.inter_y + x_limit * slope; for example, x_limit 204 gives
			// 62 + 204 * 164 / 342 ≈ 160.
			double slope = (float) (ci1.inter_y - ci0.inter_y) / (ci1.inter_x + 0);
			p.lineTo(ORIGO_X + x_limit, (float) (ORIGO_Y - ci0.inter_y) - (float) (x_limit * slope));
			p.lineTo(ORIGO_X + x_limit, ORIGO_Y - ci0.inter_y);
		}
		p.close();
		return p;
	}

	@Override
	protected void onDraw(Canvas theCanvas) {
		super.onDraw(theCanvas);
		// Repeats the clamp and alpha choice of updateQHCurve, so a draw reflects the current
		// targetValue even without that call.
		this.constrainedValue = targetValue;
		if (targetValue > greyMax) {	
			constrainedValue = greyMax;
		} else {
			if (targetValue < greyMin) {
				constrainedValue = greyMin;
			} else {
				constrainedValue = targetValue;
			}
		}
		if (((int) (greyMax * constrainedValue)) == (int) (greyMax * targetValue)) {
			lineAlphaTarget = 255;
		} else {
			lineAlphaTarget = 0;
		}
		
		setupSetpointSlider();
		
		final int ORIGO_Y = (H - AXIS_ORIGO_Y);
		final int ORIGO_X = AXIS_ORIGO_X;
	    
		// Radius of the small circle used for the minimum and bottom-overshoot marks, 32 dp.
		final int bubbleSize = (int) (64*density/2);
		
    	drawYAxisIndicators(theCanvas);
		drawAxisLabelsAndUnits(theCanvas);

		theCanvas.drawBitmap(qh_axis_bitmap, (int) (ORIGO_X-1.5*density), (int) (ORIGO_Y-qh_axis_bitmap.getHeight()+1*density), null);
		
		// Checked before the other modes; the first matching branch decides the whole picture.
		if (setpointLogic.isAnyOpenLoopMode()) {
			// Bounded to the range, so the drawn radius stays within the scale.
			int radius = getOpenLoopScaledSize(constrainedValue, true);
			if (ref_act_value!=constrainedValue){
				if (!setpointLogic.isHandMode())
	    			drawOpenLoopCircle(theCanvas, getOpenLoopScaledSize(ref_act_value, true), COLOR_SHADOW_CURVE, 1);
			}
			if (!setpointLogic.isHandMode()){
				Rect src = new Rect(0, 0, qhcurve_graph_bg_curve_RawBitmap.getWidth(), qhcurve_graph_bg_curve_RawBitmap.getHeight());
				// The curved background is scaled into a radius × radius square, so the filled
				// area grows and shrinks with the setpoint.
				RectF dst = new RectF(ORIGO_X, ORIGO_Y - radius,ORIGO_X+radius,ORIGO_Y);
				theCanvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
			}

			if(setpointLogic.isStopped()){
				theCanvas.drawBitmap(qhcurve_stop_RawBitmap, ORIGO_X-qhcurve_stop_RawBitmap.getWidth()/2, ORIGO_Y-qhcurve_stop_RawBitmap.getHeight()/2, null);
			}else if (setpointLogic.isMinMode()) { // minimum oploop line
				drawOpenLoopCircle(theCanvas, bubbleSize, COLOR_SHADOW_CURVE, 1);
			}else if (setpointLogic.isMaxMode()) {
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, COLOR_SHADOW_CURVE, 3);
			}

			if (!setpointLogic.isHandMode())
				drawOpenLoopCircle(theCanvas, radius, (lineAlpha << 24) | 0xFFFFFF, 1);

			drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 1);
			
			// Past an overshoot limit, the matching end circle is redrawn in white, thicker at the
			// top.
			if (targetValue <= setpointLogic.getOvershootBottomValue())
				drawOpenLoopCircle(theCanvas, bubbleSize, 0xFFFFFFFF, 1);
			else if(targetValue >= setpointLogic.getOvershootTopValue())
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 2);
			
			// Unbounded radius, so the value box follows the target past the range ends.
			drawValueBox  (theCanvas, getOpenLoopScaledSize(targetValue, false));
		} else if(setpointLogic.isFlowAdaptMode() || setpointLogic.isAutoAdaptMode()){
			Bitmap bm=null;
			
			bm = qhcurve_graph_bg_curve_RawBitmap;
			theCanvas.drawBitmap(bm, ORIGO_X, ORIGO_Y - bm.getHeight(), null);
			double proportion;
			if(setpointLogic.isAutoAdaptMode()){
				// Auto adapt always fills the whole slice; flow adapt fills up to the clamped
				// setpoint's fraction of the range.
				proportion=1;
			}else{
				proportion = (constrainedValue - greyMin) / (greyMax - greyMin);
			}
			int bubbleTopHeight = (int) (ORIGO_Y-GRAPH_HEIGHT*0.125f);
			
			// Fractions of the full GRAPH_HEIGHT, bands not counted: at density 2 these are (405,
			// 62) and (342, 226).
			final CircleInfo ci = getRawCircleInfo(0.15); //Position of small circle

			final CircleInfo ci1 = getRawCircleInfo(0.55); //Bigger circle

			final int ci_inter_y = ORIGO_Y -ci.inter_y;
			final int _bubbleSize4 = ci.inter_x + ORIGO_X;
			// x limit of the filled slice. At density 2 and proportion 0.5 it is (405 + 4) * 0.5 =
			// 204.
			final int _bubbleSizeHalf = (int) ((ci.inter_x+4*density/2)*proportion);
			final int _bubbleSizeQuad = ORIGO_Y-ci1.inter_y;
			final int _bubbleSize = ORIGO_X+ci1.inter_x;
			
			Paint p = new Paint();
			int grey = 0x806D6D6D;
			int dark_grey = 0x80B4BFC3;
			// REPEAT tiles the gradient beyond the radius.
			p.setShader(new RadialGradient(ORIGO_X,ORIGO_Y,GRAPH_HEIGHT,
					grey,
					dark_grey,
					Shader.TileMode.REPEAT));
			
			theCanvas.drawPath(drawSlicePath(ci, ci1, _bubbleSizeHalf), p);
			
			final Paint strokePaint = makeLinePaint(0xFFFFFFFF, 1);
			
			// The horizontal edge at the small circle's height and the sloped chord that bounds
			// the slice.
			theCanvas.drawLine(ORIGO_X, ci_inter_y, _bubbleSize4, ci_inter_y, strokePaint);
			theCanvas.drawLine(ORIGO_X, ci_inter_y, _bubbleSize, _bubbleSizeQuad, strokePaint);
			
			drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 1);
			
			if(setpointLogic.isStopped()){
				theCanvas.drawBitmap(qhcurve_stop_RawBitmap, ORIGO_X-qhcurve_stop_RawBitmap.getWidth()/2, ORIGO_Y-qhcurve_stop_RawBitmap.getHeight()/2, null);
			}
			
			if (setpointLogic.isFlowAdaptMode()){
				// flow limit line from the curve down to the readout
				final int quad = (int) (2*density/2);
				// y0 here is an x coordinate: the slice edge minus 1 dp.
				final int y0 = ORIGO_X+_bubbleSizeHalf-quad;
				final int y1 = GRAPH_HEIGHT;
				// point on the circle above the slice edge
				float p0 = (float)_bubbleSizeHalf/(float)y1;
				double p01 = Math.sqrt(1.0f-(p0*p0));
				final int y0_extra = (int) (y1*p01+2*density/2);

				// Uses the unclamped target, so the readout follows a drag past the limit while
				// the top of the line stays on the clamped slice edge.
				int x0 = (int) ((ci.inter_x + 4*density/2) * (targetValue-greyMin)/(greyMax-greyMin)) + ORIGO_X - quad;
				theCanvas.drawLine(y0, ORIGO_Y - y0_extra, x0, bubbleTopHeight + (int) (10*density/2), strokePaint);
				
				theCanvas.drawBitmap(qhcurve_readout_flowlimit, x0 - (qhcurve_readout_flowlimit.getWidth()/2) , (float) (H - AXIS_ORIGO_Y) - (float) (120*density/2), null);
				 
				Paint paintNum = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintNum.setColor(Color.BLACK);
				paintNum.setTextSize((float) (18*density));
				paintNum.setTextAlign(Paint.Align.RIGHT);
				paintNum.setTypeface(Typeface.SANS_SERIF);
				DecimalFormat formatter = new DecimalFormat();
				
				formatter.setMaximumFractionDigits(setpointLogic.getFractionDigits());
				// Equal min and max fraction digits give a fixed number of decimals.
				formatter.setMinimumFractionDigits(setpointLogic.getFractionDigits());
	            
				float read_x = x0 + (qhcurve_readout_flowlimit.getWidth()/2) - (float) (14*density/2);
				float read_y = (float) (H-AXIS_ORIGO_Y) - (float) (36*density/2);

				theCanvas.drawText(formatter.format(constrainedValue), read_x, read_y, paintNum);
				
				paintNum = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintNum.setTextSize((float) (12*density));
				paintNum.setTypeface(Typeface.SANS_SERIF);
				paintNum.setColor(Color.BLACK);
				paintNum.setTextAlign(Paint.Align.RIGHT);
				float label_y = (float) (H-AXIS_ORIGO_Y) - (float) (90*density/2);
				float label_x = x0 + (int) (16*density/2);
				// "FLOW" is right-aligned and "LIMIT" left-aligned at the same x, so the two words
				// meet at label_x.
				theCanvas.drawText("FLOW", label_x, label_y, paintNum);
				paintNum.setTextAlign(Paint.Align.LEFT);
				paintNum.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
				theCanvas.drawText("LIMIT", label_x, label_y, paintNum);
			}
			
			Paint logo_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bm=qhcurve_logo_autoAdapt;
			if(setpointLogic.isFlowAdaptMode()) bm = qhcurve_logo_autoFlow;
			theCanvas.drawBitmap(bm, ORIGO_X + (int) (20*density/2), ORIGO_Y- GRAPH_HEIGHT  + (int) (30*density/2), logo_paint);
			
		} else if (setpointLogic.isConstantTemperatureMode()){
			Paint bgCurvePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			Rect src = new Rect(0, 0, qhcurve_graph_bg_noncurved_RawBitmap.getWidth(), qhcurve_graph_bg_noncurved_RawBitmap.getHeight());
			// The non-curved background is stretched to GRAPH_HEIGHT tall and as wide as the
			// curved background bitmap.
			RectF dst = new RectF(ORIGO_X,ORIGO_Y - GRAPH_HEIGHT, ORIGO_X+qhcurve_graph_bg_curve_RawBitmap.getWidth(), ORIGO_Y);
			theCanvas.drawBitmap(qhcurve_graph_bg_noncurved_RawBitmap,src,dst,bgCurvePaint);
			
			if(!allTheWayUp) {
				src = new Rect(0, 0, qhcurve_graph_restricted_noncurve_RawBitmap.getWidth(), qhcurve_graph_restricted_noncurve_RawBitmap.getHeight());
				// One bitmap serves both bands, scaled to the height of the top band here and of
				// the bottom band below.
				dst = new RectF(ORIGO_X,ORIGO_Y - GRAPH_HEIGHT, ORIGO_X+GRAPH_HEIGHT, ORIGO_Y-GRAPH_HEIGHT+qhcurve_graph_restricted_curve_top_RawBitmap.getHeight());
				theCanvas.drawBitmap(qhcurve_graph_restricted_noncurve_RawBitmap,src,dst,bgCurvePaint);
			}
			
			if(!allTheWayDown) {
				src = new Rect(0, 0, qhcurve_graph_restricted_noncurve_RawBitmap.getWidth(), qhcurve_graph_restricted_noncurve_RawBitmap.getHeight());
				dst = new RectF(ORIGO_X,ORIGO_Y - qhcurve_graph_restricted_curve_bottom_RawBitmap.getHeight(), ORIGO_X+GRAPH_HEIGHT, ORIGO_Y);
				theCanvas.drawBitmap(qhcurve_graph_restricted_noncurve_RawBitmap,src,dst,bgCurvePaint);
			}
			
			// Shadow line for the actual value first, then the setpoint line on top.
			drawValuesAsConstantLine(theCanvas, ref_act_value, true);
			drawValuesAsConstantLine(theCanvas, constrainedValue, false);
			double proportion = (targetValue - greyMin) / (greyMax - greyMin);
			
			// The box is placed from the unclamped target's fraction.
			drawValueBox (theCanvas, getCircleInfo( proportion ).inter_y);
			
			if(setpointLogic.isStopped()){
				theCanvas.drawBitmap(qhcurve_stop_RawBitmap, ORIGO_X-qhcurve_stop_RawBitmap.getWidth()/2, ORIGO_Y-qhcurve_stop_RawBitmap.getHeight()/2, null);
			} 

		} else if(setpointLogic.isConstantFlowMode()){
			theCanvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, ORIGO_X, ORIGO_Y -qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
			if(!allTheWayUp) { 
				// The right band is drawn when the range does not reach the top, and the left band
				// when it does not reach the bottom; in this mode the range runs along x.
				theCanvas.drawBitmap(qhcurve_graph_restricted_curve_right_RawBitmap, GRAPH_HEIGHT + ORIGO_X - qhcurve_graph_restricted_curve_right_RawBitmap.getWidth(), ORIGO_Y - qhcurve_graph_restricted_curve_right_RawBitmap.getHeight(), null);
			}
			
			if(!allTheWayDown) {
				theCanvas.drawBitmap(qhcurve_graph_restricted_curve_left_RawBitmap, ORIGO_X, ORIGO_Y - qhcurve_graph_restricted_curve_left_RawBitmap.getHeight(), null);
			}
			
			
			if (targetValue >= setpointLogic.getOvershootTopValue())
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 2);
			else
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 1);
			
			if(setpointLogic.isStopped()){
				theCanvas.drawBitmap(qhcurve_stop_RawBitmap, ORIGO_X-qhcurve_stop_RawBitmap.getWidth()/2, ORIGO_Y-qhcurve_stop_RawBitmap.getHeight()/2, null);
			} else if (setpointLogic.isMinMode()) { // minimum oploop line
				drawOpenLoopCircle(theCanvas, bubbleSize, COLOR_SHADOW_CURVE, 1);
			}else if (setpointLogic.isMaxMode()) {
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, COLOR_SHADOW_CURVE, 2);
			}
			
			if (targetValue <= setpointLogic.getOvershootBottomValue())
				drawOpenLoopCircle(theCanvas, bubbleSize, (255 - lineAlpha) << 24 | 0xFFFFFF, 1);
				
			
			drawValues(theCanvas, ref_act_value, true);
			drawValues(theCanvas, this.constrainedValue, false);
			double proportion = (targetValue - greyMin) / (greyMax - greyMin);
			// Here the flow fraction gives an x offset from the origin.
			int set_point_f = getFlowCircleInfo(proportion).inter_x;
            float set_point_f_with_offset = set_point_f;
            
			// inter_x plus 20 px, measured from the view's left edge rather than from the origin.
			theCanvas.drawBitmap(qhcurve_readout_flowlimit, set_point_f_with_offset+20, (float) (H - AXIS_ORIGO_Y) - (float) (120*density/2), null);

			Paint paintNum = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNum.setColor(Color.BLACK);
			paintNum.setTextSize((float) (18*density));
			paintNum.setTextAlign(Paint.Align.RIGHT);
			paintNum.setTypeface(Typeface.SANS_SERIF);
			DecimalFormat formatter = new DecimalFormat();
			
			formatter.setMaximumFractionDigits(setpointLogic.getFractionDigits());
			formatter.setMinimumFractionDigits(setpointLogic.getFractionDigits());

			float read_x = set_point_f_with_offset + (qhcurve_readout_flowlimit.getWidth()/2) + (float) (30*density/2);
			float read_y = (float) (H-AXIS_ORIGO_Y) - (float) (36*density/2);
			

			String target_readable = setpointLogic.getLocalizedValueString(getContext(), targetValue);

			// Shorter fonts for longer strings: 4 characters use 16 × density, 5 use 14, more than
			// 5 use 12, and anything else keeps 18.
			if(target_readable.length()==4){
				paintNum.setTextSize((float) (16*density));
			}else if(target_readable.length()==5){
				paintNum.setTextSize((float) (14*density));
			}else if(target_readable.length()>5){
				paintNum.setTextSize((float) (12*density));
			}

			theCanvas.drawText(target_readable, read_x, read_y, paintNum);
			
			paintNum = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNum.setTextSize((float) (12*density));
			paintNum.setTypeface(Typeface.SANS_SERIF);
			paintNum.setColor(Color.BLACK);
			paintNum.setTextAlign(Paint.Align.RIGHT);
			float y0 = (float) (H-AXIS_ORIGO_Y) - (float) (90*density/2);
			theCanvas.drawText("FLOW", (qhcurve_readout_flowlimit.getWidth()/2) + set_point_f_with_offset, y0, paintNum);
			paintNum.setTextAlign(Paint.Align.LEFT);
			paintNum.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
			theCanvas.drawText("LIMIT", set_point_f_with_offset + (qhcurve_readout_flowlimit.getWidth()/2) , y0, paintNum);
			
		} else if (setpointLogic.isProportionalPressureMode()){
			theCanvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, ORIGO_X, ORIGO_Y - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);

			/* Draw grey min and max areas */
			if (!allTheWayUp)
				drawMaximumGreyArea(theCanvas);

			if (!allTheWayDown)
				drawMinimumGreyArea(theCanvas);
			
			if(setpointLogic.isStopped()){
				theCanvas.drawBitmap(qhcurve_stop_RawBitmap, ORIGO_X-qhcurve_stop_RawBitmap.getWidth()/2, ORIGO_Y-qhcurve_stop_RawBitmap.getHeight()/2, null);
			} else if (setpointLogic.isMinMode()) { // minimum oploop line
				drawOpenLoopCircle(theCanvas, bubbleSize, COLOR_SHADOW_CURVE, 1);
			}else if (setpointLogic.isMaxMode()) {
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, COLOR_SHADOW_CURVE, 2);
			}
			
			if (targetValue <= setpointLogic.getOvershootBottomValue())
				drawOpenLoopCircle(theCanvas, bubbleSize, (255 - lineAlpha) << 24 | 0xFFFFFF, 1);
				
			if (targetValue >= setpointLogic.getOvershootTopValue())
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 2);
			else
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 1);

			// Draw order: actual-value shadow, duty point, then the setpoint on top. XConnect
			// connections show no duty point.
			drawValues(theCanvas, ref_act_value, true);
			if (!LdmUtils.isXConnect(gc.getCurrentMeasurements()) )
				drawDutyPoint(theCanvas);
			drawValues(theCanvas, this.constrainedValue, false);
			
			double proportion = (targetValue - greyMin) / (greyMax - greyMin);
			drawValueBox (theCanvas, getCircleInfo(proportion).inter_y);
		
		} else {
			// Default branch: the curved background with bitmap bands at the top and bottom
			// instead of computed grey areas.
			theCanvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, ORIGO_X, ORIGO_Y - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
			if(!allTheWayUp) theCanvas.drawBitmap(qhcurve_graph_restricted_curve_top_RawBitmap, ORIGO_X, ORIGO_Y - GRAPH_HEIGHT, null);
			if(!allTheWayDown) theCanvas.drawBitmap(qhcurve_graph_restricted_curve_bottom_RawBitmap, ORIGO_X, ORIGO_Y - qhcurve_graph_restricted_curve_bottom_RawBitmap.getHeight(), null);


			if(setpointLogic.isStopped()){
				theCanvas.drawBitmap(qhcurve_stop_RawBitmap, ORIGO_X-qhcurve_stop_RawBitmap.getWidth()/2, ORIGO_Y-qhcurve_stop_RawBitmap.getHeight()/2, null);
			} else if (setpointLogic.isMinMode()) { // minimum oploop line
				drawOpenLoopCircle(theCanvas, bubbleSize, COLOR_SHADOW_CURVE, 1);
			}else if (setpointLogic.isMaxMode()) {
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, COLOR_SHADOW_CURVE, 2);
			}
			
			if (targetValue <= setpointLogic.getOvershootBottomValue())
				drawOpenLoopCircle(theCanvas, bubbleSize, (255 - lineAlpha) << 24 | 0xFFFFFF, 1);
				
			if (targetValue >= setpointLogic.getOvershootTopValue())
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 2);
			else
				drawOpenLoopCircle(theCanvas, GRAPH_HEIGHT, 0xFFFFFFFF, 1);

			drawValues(theCanvas, ref_act_value, true);
			if (!LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
				drawDutyPoint(theCanvas);
			}
			drawValues(theCanvas, this.constrainedValue, false);
			double proportion = (targetValue - greyMin) / (greyMax - greyMin);
			drawValueBox (theCanvas, getCircleInfo(proportion).inter_y);
		}
	}

	private void drawAxisLabelsAndUnits(Canvas theCanvas) {
		// origo
		int origo_y = H - AXIS_ORIGO_Y;
		int origo_x = AXIS_ORIGO_X; 
		
		if(null != qh_yaxis_label_and_unit_bitmap){
			// The y label sits above the axis top, shifted 10 × density left of the axis; the x
			// label sits past the axis end, centred on the x axis.
			theCanvas.drawBitmap(qh_yaxis_label_and_unit_bitmap, (float) (origo_x-10*density), origo_y - GRAPH_HEIGHT - qh_yaxis_label_and_unit_bitmap.getHeight(), null);
		}
		
		if(null != qh_xaxis_label_and_unit_bitmap){
			theCanvas.drawBitmap(qh_xaxis_label_and_unit_bitmap, origo_x+GRAPH_HEIGHT, origo_y - qh_xaxis_label_and_unit_bitmap.getHeight()/2, null);
		}
	}

	private void drawOpenLoopCircle(Canvas theCanvas, int bubbleSize,
			int onColor, double b) {
		// Sweeps 269.5° to 360.5° around the origin, a quarter circle from straight up to the
		// right. The half degree of overlap at each end makes the arc meet both axes.
		theCanvas.drawArc(
				// rect
				new RectF(
					  AXIS_ORIGO_X-bubbleSize, ((float) (H - AXIS_ORIGO_Y))+-bubbleSize, //left top
					  AXIS_ORIGO_X+bubbleSize, ((float) (H - AXIS_ORIGO_Y))+bubbleSize   // right bottom
				),
				// start/sweep
				269.5f, 91, 
				// useCenter
				false, 
				// paint
				makeLinePaint(onColor, b));
	}

	private Paint makeLinePaint(int color, double scale) {
		Paint paint;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		// Scale 1 at density 2 gives a 4 px stroke.
		paint.setStrokeWidth((float) (2 * scale * density));
		return paint;
	}

	/**
	 * Gets the projected bubble size, scaled to the currently supported range.
	 * 
	 * @param value the value to project
	 * @param boundTo if set, the value is capped to the range
	 * @return the radius in pixels
	 */
	private int getOpenLoopScaledSize(double value, boolean boundTo) {
		double proportion = (value - greyMin) / (greyMax - greyMin);
		if (boundTo){
			if (proportion < 0){
				proportion = 0;
			} else if (proportion > 1){
				proportion = 1;
			}
		}
		// Density 2 with both bands, greyMin 0, greyMax 10 and value 5: 286 * 0.5 + 0.4 = 143.4,
		// truncated to 143, plus 64 gives 207. Unbounded, value 12 gives 343 + 64 = 407.
		int bubbleSize = (int) ((double) (getInternalHeight()) * proportion + 0.4);
		return (isAllTheWayDown()) ? bubbleSize : bubbleSize + WAYDOWN_EXTRA;
	}

	private int getInternalHeight() {
		// Usable height for the range: GRAPH_HEIGHT less whichever bands are present, for example
		// 410 - 64 - 60 = 286 at density 2.
		int bubbleSizeMax = GRAPH_HEIGHT;
		if (!allTheWayDown)
			bubbleSizeMax -= WAYDOWN_EXTRA;
		if (!allTheWayUp)
			bubbleSizeMax -= WAYUP_EXTRA;
		return bubbleSizeMax;
	}

	/**
	 * Paints the current duty point, with a projection to the h and q axis.
	 * 
	 * @param c
	 */
	private void drawDutyPoint(Canvas c) {
		// (0, 0) is the value set when no valid point exists.
		if (duty_h == 0 && duty_q == 0) {
			return;
		}
		int x = (int) (duty_q * (double) GRAPH_HEIGHT);
		int y = duty_h_to_pixels(duty_h);

		// Now we start drawing
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFF4E8063);
		// Width 0 draws a one-pixel hairline.
		p.setStrokeWidth(0);
		
		c.drawLine(AXIS_ORIGO_X + 0, (H - AXIS_ORIGO_Y) - y, AXIS_ORIGO_X + x, (H - AXIS_ORIGO_Y) - y, p);
		// The vertical projection is drawn only for positive flow, so a point with unknown flow
		// shows just the head line.
		if (duty_q > 0) {
			c.drawLine(AXIS_ORIGO_X + x, (H - AXIS_ORIGO_Y) + 0, AXIS_ORIGO_X + x, (H - AXIS_ORIGO_Y) - y, p);
		}
		int halfW = qhcurve_dutypoint_RawBitmap.getWidth() / 2;
		Paint alphaPaint = new Paint();
		alphaPaint.setAlpha(dutypointAlpha);
		// Centred on the point, with the pulsing alpha.
		c.drawBitmap(qhcurve_dutypoint_RawBitmap, AXIS_ORIGO_X + x - halfW, (H - AXIS_ORIGO_Y) - y - qhcurve_dutypoint_RawBitmap.getHeight() / 2, alphaPaint);
	}

	/**
	 * Converts the h value of the duty point, which can be
	 * either Head or Temperature, to pixels.
	 * 
	 * When the Duty Point h value is above the current scale height, the result
	 * is capped to the top of the scale. When below the current scale, the
	 * result is scaled into the lower extra area, or 0.
	 * 
	 * @param h
	 *            Height (h value from pump)
	 * @return The height on the graph.
	 */
	private int duty_h_to_pixels(double h) {
		double proportion = (h - greyMin) / (greyMax - greyMin);
		int bubbleSize = getInternalHeight();
		int y = 0;
		if (proportion < 0) {
			// With greyMin 2 and greyMax 10, h = 1 lands in the bottom band at 64 * 1 / 2 = 32 px.
			// When there is no band or greyMin is not positive, y stays 0.
			if (!isAllTheWayDown() && h > 0 && greyMin > 0) {
				y = (int) (WAYDOWN_EXTRA * h / greyMin);
			}
		} else {
			int pixels = (proportion > 1) ? bubbleSize : (int) ((double) bubbleSize * proportion);
			// With the same range, h = 6 gives 0.5 * 286 = 143, plus the 64 px band, so 207.
			y = (isAllTheWayDown()) ? pixels : pixels + WAYDOWN_EXTRA;
		}
		return y;
	}

	protected CircleInfo getRawCircleInfo(double value) {
		CircleInfo c = new CircleInfo();
		double Y = GRAPH_HEIGHT;
		// Rounded to the nearest pixel: 0.55 of 410 gives 226, and the curve x at that height is
		// 342.
		c.inter_y = (int) (Y * value + 0.5);
		c.inter_x = (int) (calculateCircleIntersectionX(c.inter_y) + 0.5);
		return c;
	}

	/**
	 * Use getCircleInfo for QH Curves
	 * Use getFlowCircleInfo for QFlow curves
	 * @param value - %0 - %1
	 * @return the height of the value and its intersection with the curve.
	 */
	protected CircleInfo getCircleInfo(double value) {
		// Both branches use the usable height.
		int bubbleSize = isProportionalMode ? getInternalHeight() : getInternalHeight();

		CircleInfo c = new CircleInfo();
		c.inter_y = (int) (bubbleSize * value + 0.5);
		if (!isAllTheWayDown())
			c.inter_y = c.inter_y + WAYDOWN_EXTRA;

		if (isProportionalMode){
			// The value's display height scaled by proportionalRatio. With greyMin 2, greyMax 10,
			// value 0.5 and ratio 0.5: h = 3, giving 286 * 1 / 8 + 0.5 → 36, plus 64 = 100.
			double h = greyMin + value * (greyMax - greyMin);
			h *= proportionalRatio;
			if ( h >= greyMin )
			{
				c.proportional_inter_y = (int) (bubbleSize
						* (h - greyMin)
						/ (greyMax - greyMin) + 0.5);
				if (!isAllTheWayDown())
					c.proportional_inter_y = c.proportional_inter_y
							+ WAYDOWN_EXTRA;
			}
			else if ( 0 < greyMin )
			{
				c.proportional_inter_y = (int) (    ( h / greyMin ) * WAYDOWN_EXTRA + 0.5);
			}
		}
		else
		{
			c.proportional_inter_y = c.inter_y;
		}
		// The curve point at that height; from a height of R or more it is 0, the axis.
		c.inter_x = (int) (calculateCircleIntersectionX(c.inter_y) + 0.5);
		return c;
	}

	private void drawValuesAsConstantLine(Canvas g, double currentValue, boolean shadow) {
		double proportion = (currentValue - greyMin) / (greyMax - greyMin);
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint alphaPaint = new Paint();

		strokePaint.setStyle(Paint.Style.STROKE);
		// A hairline in proportional mode and for the shadow, 2 px otherwise.
		strokePaint.setStrokeWidth((isProportionalMode) ? 0 : (shadow ? 0 : 2));

		int x = AXIS_ORIGO_X;
		int y = AXIS_ORIGO_Y;
		// Halved alpha in proportional mode, so the flat line stays dimmer than the proportional
		// line.
		int lineAlpha_temp = (isProportionalMode) ? (lineAlpha / 2) : lineAlpha;
		alphaPaint.setAlpha((shadow) ? 170 : lineAlpha);
		strokePaint.setColor((shadow) ? COLOR_SHADOW_CURVE : (lineAlpha_temp << 24) | 0xFFFFFF);
		
		int height = (int) (getInternalHeight() * proportion + 0.5);
		if (!isAllTheWayDown()) {
			height += WAYDOWN_EXTRA;
		}
		// A horizontal line across the full graph width at the value's height; constant
		// temperature has no curve to meet.
		g.drawLine(x, H - y - height, x + GRAPH_HEIGHT, H - y - height, strokePaint);
	}

	private void drawValues(Canvas g, double currentValue, boolean shadow) {
		double proportion = (currentValue - greyMin) / (greyMax - greyMin);
		// May be outside 0-1, in which case the point lies beyond the range.
		final CircleInfo ci = getCircleInfo(proportion);
		
		// At or past either overshoot value, no projection is drawn for this value.
		if(currentValue >= setpointLogic.getOvershootTopValue())
			getCircleInfo(1);
		else if (currentValue <= setpointLogic.getOvershootBottomValue())
			getCircleInfo(0);
		else {
			if (setpointLogic.isConstantFlowMode())
				drawValueFlowProjections(g, getFlowCircleInfo(proportion), shadow);
			else
				drawValueProjections(g, ci, shadow, ci.inter_y);
		}
	}

	/**
	 * Use getCircleInfo for QH Curves
	 * Use getFlowCircleInfo for QFlow curves
	 * @param value - %0 - %1
	 * @return the x position of the value and its intersection with the curve.
	 */
	protected CircleInfo getFlowCircleInfo(double value) {
		int bubbleSize = getInternalHeight();

		CircleInfo c = new CircleInfo();
		// Same mapping as getCircleInfo, with the axes swapped: the fraction gives x, and the
		// curve supplies the height.
		c.inter_x = (int) (bubbleSize * value + 0.5);
		
		if (!isAllTheWayDown())
			c.inter_x = c.inter_x + WAYDOWN_EXTRA;

		if (isProportionalMode){
			double h = greyMin + value * (greyMax - greyMin);
			h *= proportionalRatio;
			if ( h >= greyMin )
			{
				c.proportional_inter_y = (int) (bubbleSize
						* (h - greyMin)
						/ (greyMax - greyMin) + 0.5);
				if (!isAllTheWayDown())
					c.proportional_inter_y = c.proportional_inter_y
							+ WAYDOWN_EXTRA;
			}
			else if ( 0 < greyMin )
			{
				c.proportional_inter_y = (int) (    ( h / greyMin ) * WAYDOWN_EXTRA + 0.5);
			}
		}
		else
		{
			// Without proportional mode this simply mirrors inter_x.
			c.proportional_inter_y = c.inter_x;
		}
		
		// Pythagoras is symmetric, so the same helper returns the curve height for an x.
		c.inter_y = (int) (calculateCircleIntersectionX(c.inter_x) + 0.5);
		return c;
		
	}

	private void drawValueBox  (Canvas g, int height){
		float x0 = 0;
		// half the height of the readout bitmap
		float halfEye = (float) (38*density/2);
		// The readout bitmap sits at the left edge, centred on the given height (19 dp
		// half-height).
		g.drawBitmap(qhcurve_eye_RawBitmap, x0, H - AXIS_ORIGO_Y - height - halfEye, null);
		
		Paint paintNum = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintNum.setColor(Color.BLACK);
		paintNum.setTextSize((float) (18*density));
		paintNum.setTypeface(Typeface.SANS_SERIF);
		paintNum.setTextAlign(Paint.Align.RIGHT);
		
		// Shows the unclamped target, so the box reads what the user is dragging to.
		String target_readable = setpointLogic.getLocalizedValueString(getContext(), targetValue);
		
		if(target_readable.length()==4){
			paintNum.setTextSize((float) (16*density));
		}else if(target_readable.length()==5){
			paintNum.setTextSize((float) (14*density));
		}else if(target_readable.length()>5){
			paintNum.setTextSize((float) (12*density));
		}
		// Right-aligned 45 dp from the left edge, nudged 6 dp down to sit inside the bitmap.
		g.drawText(target_readable, (float) (90*density/2), (float) (H - AXIS_ORIGO_Y - height) + (float) (12*density/2), paintNum);
	}

	private void drawValueFlowProjections(Canvas g, CircleInfo ci, boolean shadow) {
		int size = (int) (20*density/2);
		Bitmap dot_bitmap = qhcurve_point_RawBitmap;
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint alphaPaint = new Paint();

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth((isProportionalMode) ? 0 : (shadow ? 0 : 2));
		
		int x = AXIS_ORIGO_X;
		int y = AXIS_ORIGO_Y;
		int lineAlpha_temp = (isProportionalMode) ? (lineAlpha / 2) : lineAlpha;
		alphaPaint.setAlpha((shadow) ? 170 : lineAlpha);
		strokePaint.setColor((shadow) ? COLOR_SHADOW_CURVE : (lineAlpha_temp << 24) | 0xFFFFFF);

		int height = ci.inter_y;

		// height line
		g.drawLine(x+ci.inter_x, H - y, x+ci.inter_x, H - y - height, strokePaint);
		// The dot is drawn 10 dp up and left of the curve point.
		g.drawBitmap(dot_bitmap, x - size + ci.inter_x, H - size - y - height, alphaPaint);

	}

	private void drawValueProjections(Canvas g, CircleInfo ci, boolean shadow, int height2) {
		int size = (int) (20*density/2);
		Bitmap dot_bitmap = qhcurve_point_RawBitmap;
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint alphaPaint = new Paint();

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth((isProportionalMode) ? 0 : (shadow ? 0 : 2));
		
		int x = AXIS_ORIGO_X;
		int y = AXIS_ORIGO_Y;
		int lineAlpha_temp = (isProportionalMode) ? (lineAlpha / 2) : lineAlpha;
		alphaPaint.setAlpha((shadow) ? 170 : lineAlpha);
		strokePaint.setColor((shadow) ? COLOR_SHADOW_CURVE : (lineAlpha_temp << 24) | 0xFFFFFF);

		int height = ci.inter_y;

		// From the y axis at height2 to the curve. Callers pass ci.inter_y, so the line is
		// horizontal.
		g.drawLine(x, H - y - height2, x + ci.inter_x, H - y - height, strokePaint);
		g.drawBitmap(dot_bitmap, x - size + ci.inter_x, H - size - y - height, alphaPaint);
		// Adds a thicker, full-alpha sloped line from the proportional start on the y axis to the
		// curve point, with a dot at that start.
		if (isProportionalMode){
			strokePaint.setStrokeWidth(3);
			strokePaint.setColor((shadow) ? COLOR_SHADOW_CURVE : (lineAlpha << 24) | 0xFFFFFF);
			height = ci.proportional_inter_y;

			// proportional line, with its point on the y-axis
			g.drawLine(x, H - y - height, x + ci.inter_x, H - y - ci.inter_y, strokePaint);
			g.drawBitmap(dot_bitmap, x - size, H - size - y - height, alphaPaint);
		}

	}

	private void drawMaximumGreyArea(Canvas g) {
		// The region above the top of the range: from the y-axis start to the curve point at
		// fraction 1, then counter-clockwise along the arc up to the top of the y axis, and closed
		// back down the axis.
		final CircleInfo ci = getCircleInfo(1);
		final int y0 = H - AXIS_ORIGO_Y;
		final int x0 = AXIS_ORIGO_X;

		this.rect.top = (float) y0 - GRAPH_HEIGHT;
		this.rect.left = (float) x0 - GRAPH_HEIGHT;
		this.rect.bottom = (float) y0 + GRAPH_HEIGHT;
		this.rect.right = (float) x0 + GRAPH_HEIGHT;
		
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(78, 81, 83));
		paint.setStyle(Paint.Style.FILL);
		path.reset();
		path.moveTo(x0, y0 - ci.proportional_inter_y);
		path.lineTo(x0 + ci.inter_x, y0 - ci.inter_y);
		float angle = (float) Math.atan((double) ci.inter_y / ci.inter_x);
		// Starts at the curve point's angle and sweeps -(90 - angle) degrees to 270°, the top of
		// the circle.
		path.arcTo(rect, -radianToDegress(angle), -(90f-radianToDegress(angle)));
		
		path.close();
		g.drawPath(path, paint);

		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(168, 168, 168));
		paint.setStrokeWidth(2);
		
		// A light border is drawn over the filled edge.
		g.drawLine(x0, y0 - ci.proportional_inter_y, x0 + ci.inter_x, y0 - ci.inter_y, paint);
	}

	private void drawMinimumGreyArea(Canvas g) {
		// The region below the range: from the origin up the y axis, out to the curve point at
		// fraction 0, clockwise along the arc to the x axis, and closed back along it.
		final CircleInfo ci = getCircleInfo(0);
        final int y0 = H - AXIS_ORIGO_Y;
        final int x0 = AXIS_ORIGO_X;
        
		this.rect.top = y0 - GRAPH_HEIGHT;
		this.rect.left = x0 - GRAPH_HEIGHT;
		this.rect.bottom = y0 + GRAPH_HEIGHT;
		this.rect.right = x0 + GRAPH_HEIGHT;
		
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(78, 81, 83));
		paint.setStyle(Paint.Style.FILL);
		path.reset();
		path.moveTo(x0, y0);
		path.lineTo(x0, y0 - ci.proportional_inter_y);
		path.lineTo(x0 + ci.inter_x, y0 - ci.inter_y);
		float angle = (float) Math.atan((double) ci.inter_y / ci.inter_x);
		// Sweeps +angle from that point down to 0°, the end of the x axis.
		path.arcTo(this.rect, -radianToDegress(angle), radianToDegress(angle));
		
		path.close();
		g.drawPath(path, paint);

		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(168, 168, 168));
		paint.setStrokeWidth(2);
		
		g.drawLine(x0, y0 - ci.proportional_inter_y, x0 + ci.inter_x, y0 - ci.inter_y, paint);
	}

	/**
	 * Given Y, what is X on the curve (a circle with radius GRAPH_HEIGHT)?
	 * 
	 * Pythagoras: x = sqrt(r^2 - y^2)
	 */
	private double calculateCircleIntersectionX(double y_pos) {
		
		double A = GRAPH_HEIGHT;
		double Y = y_pos;
		double val_in_sqrt = (A * A) - Y * Y;
		// Heights at or beyond the radius give 0 instead of the square root of a negative number.
		return (val_in_sqrt > 0) ? Math.sqrt(val_in_sqrt) : 0;
	}

	private class DutyPointAnimTimerTask extends TimerTask {
		@Override
		public void run() {
			// Skipped while there is no duty point, so the alpha stays where it was.
			if (duty_h == 0 && duty_q == 0){
				return;
			}
			// Each tick moves 25.5 alpha. Starting at 255 with direction +1, the first tick clamps
			// and turns downward, and later ticks go 229, 203 and so on. At 10 ticks per second
			// one full pulse takes about two seconds.
			float alphaChange =  dutypointAlphaDir * 255f/10.0f;
			dutypointAlpha  = ((int)(dutypointAlpha + alphaChange));
			if (dutypointAlpha > 255){
				dutypointAlpha = 255;
				dutypointAlphaDir = -1;
			} else if (dutypointAlpha < 0){
				dutypointAlpha = 0;
				dutypointAlphaDir = 1;
			}
			// postInvalidate, because this runs on the Timer thread.
			postInvalidate();
		}
	}

	private class FadeTimerTask extends TimerTask {
		protected void draw() {
			// Recomputes the clamp and alpha target, then invalidates on the UI thread.
			gc.runOnUiThread(()->updateQHCurve(targetValue));			
		}

		@Override
		public void run() {
			synchronized (QHCurveView.this) {
			if (lineAlpha < lineAlphaTarget) {
				// Steps of 20 every 30 ms, so a full 255 to 0 fade takes 13 ticks, about 390 ms.
				lineAlpha = lineAlpha + 20;
				if (lineAlpha > lineAlphaTarget) {
					lineAlpha = lineAlphaTarget;
				}
				draw();
			} else if (lineAlpha > lineAlphaTarget) {
				lineAlpha = lineAlpha - 20;
				if (lineAlpha < lineAlphaTarget) {
					lineAlpha = lineAlphaTarget;
				}
				draw();
			} else {
				// At the target the field is cleared under the same lock the listener uses, so the
				// next change can start a fresh fade.
				fadeTimerTask = null;
				cancel();
			}
			}
		}
	}

	/**
	 * @return the target value capped to the grey range.
	 */
	public double getConstrainedValue() {
		// Set by the latest updateQHCurve or onDraw.
		return constrainedValue;
	}

	/**
	 * Returns the value which should be sent to the pump.
	 * 
	 * @return the capped value in flow adapt and constant flow modes,
	 *         otherwise the target value.
	 */
	public double getValueToSendToPump() {
		if (setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()){ 
			return constrainedValue; // makes sure we comply with the flow restriction viewed.
		} else {
			// Modes other than the two flow modes send the unclamped target.
			return targetValue;
		} 
	}

	/**
	 * Returns the lowest value of the QH-Curve view
	 * 
	 * @return the display minimum of the setpoint logic.
	 */
    public double getGreyMin() {
        // Set by prepareFromMeasurements; 0 before it succeeds.
        return this.greyMin;
    }

	/**
	 * Returns the highest value of the QH-Curve view.
	 * 
	 * @return the display maximum of the setpoint logic.
	 */
    public double getGreyMax() {
        return this.greyMax;
    }

	/**
	 * Has the QH-Curve detected proportional pressure mode.
	 * 
	 * @return  true, if proportional mode is active.
	 */
    public boolean isProportionalMode() {
		return isProportionalMode;
	}

	/**
	 * Does the range reach all the way down.
	 * When set, no lower grey area is drawn.
	 * @return
	 */
    public boolean isAllTheWayDown() {
		return allTheWayDown;
	}

	/**
	 * Does the range reach all the way up.
	 * When set, no upper grey area is drawn.
	 * 
	 * @return
	 */
    public boolean isAllTheWayUp() {
		return allTheWayUp;
	}

	/**
	 * Is the QHCurveView ready to paint.
	 * 
	 * @return
	 */
	public boolean isready() {
		return isReady;
	}

	/**
	 * Recycles the bitmaps and releases the timers.
	 */
	public void recycle() {
		// Drawing after this would dereference the nulled bitmaps, and the timers are cancelled
		// and nulled, so the view must not be used again.
		qhcurve_point_RawBitmap.recycle(); qhcurve_point_RawBitmap = null;
		qhcurve_graph_restricted_curve_top_RawBitmap.recycle();qhcurve_graph_restricted_curve_top_RawBitmap = null;
		qhcurve_graph_restricted_curve_bottom_RawBitmap.recycle();qhcurve_graph_restricted_curve_bottom_RawBitmap = null;
		qhcurve_graph_bg_curve_RawBitmap.recycle();qhcurve_graph_bg_curve_RawBitmap = null;
		qhcurve_eye_RawBitmap.recycle();qhcurve_eye_RawBitmap = null;
		qhcurve_dutypoint_RawBitmap.recycle(); qhcurve_dutypoint_RawBitmap = null;
		qhcurve_logo_autoAdapt.recycle(); qhcurve_logo_autoAdapt = null;
		qhcurve_logo_autoFlow.recycle(); qhcurve_logo_autoFlow = null;

		if(null != qh_xaxis_label_and_unit_bitmap){ qh_xaxis_label_and_unit_bitmap.recycle(); qh_xaxis_label_and_unit_bitmap = null;}
		if(null != qh_yaxis_label_and_unit_bitmap){ qh_yaxis_label_and_unit_bitmap.recycle(); qh_yaxis_label_and_unit_bitmap = null;}
		if(null != qh_yaxis_min){ qh_yaxis_min.recycle(); qh_yaxis_min = null;}
		if(null != qh_yaxis_max_limited){ qh_yaxis_max_limited.recycle(); qh_yaxis_max_limited = null;}
		if(null != qh_yaxis_max){ qh_yaxis_max.recycle(); qh_yaxis_max = null;}
		if(null != qh_axis_bitmap){qh_axis_bitmap.recycle();qh_axis_bitmap = null;}
		
		fadeTimer.cancel(); fadeTimer = null;
		dutypointAnimTimer.cancel(); dutypointAnimTimer = null;
	}

	public SetpointLogic getSetpointLogic() {
		return setpointLogic;
	}

	public double topValue() {
		// The full-scale value: a display max of 8 at a range max fraction of 0.8 gives 10.
		return setpointLogic.getDisplay_max()/setpointLogic.getRangeMaxFraction();
	}

	public void setTouchView(ViewGroup topFrame) {
		// Receives the slider's touch listener; it must be set before the first onDraw builds the
		// slider.
		this.touchView = topFrame;
	}

	/**
	 * Fake SetPointLogic that is used when the real Setpoint logic is unavailable (such as when the View is in edit mode)
	 */
	private class MockSetpointLogic extends SetpointLogic {
		@Override
		protected LdmRequestSet prepareSetpointRequest(LdmValues vals, double display_value) {
			return null;
		}
		@Override
		public boolean isFlowAdaptMode() {
			return  true;
		}
		@Override
		public void pollKnownUris(LdmValues info, LdmValueGroup uriSet) {
			
		}
		@Override
		public DisplayMeasurement makeDisplayValue(double inter_val) {
			return new DisplayMeasurement("m",inter_val);
		}
		@Override
		public Double getControlledMeasure(LdmValues info) {
			return null;
		}
		@Override
		public DisplayMeasurement getActualValue(Context context) {
			return new DisplayMeasurement("m",5.0);
		}
		
	}  

	public void startDutypointAnim(){
		// Needs gc, because the animation runs only for the radio connection states.
		dutypointStartAnim();
	}

	public void stopDutypointAnim(){
		dutypointStopAnim();
	}
}
