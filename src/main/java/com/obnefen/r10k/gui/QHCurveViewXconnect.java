/*
 * Draws a pump's head–flow diagram as a quarter circle of radius GRAPH_HEIGHT around an axis
 * origin, together with the setpoint line, the actual-value shadow, a pulsing duty point, grey
 * restricted bands and readout boxes, each chosen by the active control mode. A SetpointLogic
 * supplies ranges, mode flags and values. setGuiContext creates it, prepareFromMeasurements copies
 * its range into greyMin, greyMax and the all-the-way flags, and updatePoints refreshes the duty
 * point and actual value, then redraws on the UI thread. onDraw clamps targetValue, installs a
 * SetpointSlider on touchView (so setTouchView must come before drawing), and branches per mode.
 * Slider moves feed updateQHCurve and a 30 ms timer fades the value line, while a second timer
 * pulses the duty point.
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
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupGuiContextDelegateXconnect;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom view. All geometry is measured from the canvas point (AXIS_ORIGO_X, H - AXIS_ORIGO_Y),
 * which is the centre of the quarter circle; y grows downward, so heights above the origin are
 * subtracted from that point.
 */
class QHCurveViewXconnect extends View {
    /**
     * Tag passed to every Log call in this view.
     */
    private static final String LOG = "QHCurveView";
    /**
     * Display density factor from the resources. Every XHDPI_* reference size is multiplied by
     * density/2, so at density 2 the reference numbers are used as pixels unchanged.
     */
    private double density;
    /**
     * Single listener handed to every slider this view builds; it hops to the UI thread and feeds
     * the new value into updateQHCurve.
     */
    private SetpointSlider.onValueChangedListener onvalueChangedListener;
	/**
	 * Slider currently attached to touchView. It stays null until the first onDraw finds a known
	 * control mode.
	 */
	private SetpointSlider setpointSlider = null;
	/**
	 * Control mode option the current slider was built for; setupSetpointSlider compares against
	 * it to decide whether to rebuild.
	 */
	private LdmOptionValue controlMode = null;
	
    /**
     * Reference width in pixels at density 2; onMeasure uses it as the measured width after
     * scaling.
     */
    private static final int XHDPI_W = 640;
    /**
     * Reference radius of the quarter circle at density 2; scaled into GRAPH_HEIGHT.
     */
    private static final int XHDPI_GRAPH_HEIGHT = 410;
    /**
     * Reference x of the axis origin at density 2; the space left of it holds the value box and
     * y-axis readouts.
     */
    private static final int XHDPI_AXIS_ORIGO_X = 116;
    
    /**
     * Reference heights of the bands reserved above and below the usable range when that range
     * does not reach the top or bottom of the curve.
     */
    private static final int XHDPI_WAYUP_EXTRA = 60;
    private static final int XHDPI_WAYDOWN_EXTRA = 64;
    
    /**
     * Starts as the reference layout height in onMeasure and grows to fill any larger measured
     * height.
     */
    private int H; //Height of the view
    /**
     * Width set in onMeasure from the reference width; the width spec is not consulted.
     */
    private int W; //Width of the view
    /**
     * Radius of the quarter circle in pixels after density scaling.
     */
    private int GRAPH_HEIGHT;
    /**
     * Distance of the origin from the bottom edge; canvas y of the origin is H - AXIS_ORIGO_Y,
     * recomputed as baseCanvasY in each drawing method.
     */
    private int AXIS_ORIGO_Y;
	private int AXIS_ORIGO_X;
    /**
     * Scaled band heights; they are subtracted from GRAPH_HEIGHT in getInternalHeight when the
     * matching all-the-way flag is false.
     */
    private int WAYUP_EXTRA;
    private int WAYDOWN_EXTRA;
    
	/**
	 * True only when the setpoint range minimum fraction is exactly 0.0; then no lower band is
	 * reserved and no minimum readout is drawn.
	 */
	private boolean allTheWayDown;
	/**
	 * True only when the range maximum fraction is exactly 1.0; then no upper band is reserved and
	 * the plain maximum readout is used.
	 */
	private boolean allTheWayUp;

    /**
     * Bitmaps decoded in setupQHCurveView and released in recycle. Drawing after recycle
     * dereferences null fields, so recycle must be the last call on the view.
     */
    private Bitmap qhcurve_eye_RawBitmap;
    private Bitmap qhcurve_logo_autoAdapt,qhcurve_logo_autoFlow;
    /**
     * Axis label layouts inflated without a parent; they are never shown directly, only rendered
     * into bitmaps by getBitmapFromView.
     */
    private ViewGroup qh_xaxis_label_and_unit_frame, qh_yaxis_label_and_unit_frame;
    private ViewGroup qhcurve_yaxis_readout_vg;
    private TextView qh_xaxis_unit, qh_yaxis_label, qh_yaxis_unit;
    /**
     * Snapshots of the label frames produced by updateAxisLabels; drawing code skips them while
     * null.
     */
    private Bitmap qh_xaxis_label_and_unit_bitmap, qh_yaxis_label_and_unit_bitmap, qh_axis_bitmap;
    /**
     * Y-axis readouts for the range minimum and maximum. After updateAxisLabels at most one of
     * qh_yaxis_max and qh_yaxis_max_limited is non-null, chosen by allTheWayUp.
     */
    private Bitmap qh_yaxis_min = null;
    private Bitmap qh_yaxis_max = null;
    private Bitmap qh_yaxis_max_limited = null;
    /**
     * Extra space above the graph: one third of any measured height beyond the reference layout
     * height.
     */
    private double TOP_PADDING = 0d;
	/**
	 * View that receives the slider as its touch listener; setupSetpointSlider dereferences it
	 * once a control mode is known.
	 */
	private ViewGroup touchView;
	
    private Bitmap qhcurve_point_RawBitmap, 
                        qhcurve_graph_restricted_curve_bottom_RawBitmap,
                        qhcurve_graph_restricted_curve_top_RawBitmap, 
                        qhcurve_graph_bg_curve_RawBitmap, 
                        qhcurve_graph_bg_noncurved_RawBitmap,
                        qhcurve_graph_restricted_noncurve_RawBitmap,
                        qhcurve_dutypoint_RawBitmap,
                        qhcurve_readout_flowlimit,
                        qhcurve_stop_RawBitmap;
	
	// Used in the drawing of grey area below and above curve for proportional presure.
    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
    
    /**
     * Supplies the UI thread, measurements, delegate and connection state; null until
     * setGuiContext, and the slider listener and onDraw both dereference it.
     */
    private GuiContext gc;

	/**
	 * Current alpha of the setpoint line. FadeTimerTask walks it toward lineAlphaTarget, which
	 * updateQHCurve and onDraw set to 255 inside the range and 0 outside it.
	 */
	private int lineAlpha = 255;
	private int lineAlphaTarget = 255;
	/**
	 * Each java.util.Timer runs its tasks on its own background thread, so the tasks reach the
	 * view only through gc.runOnUiThread or postInvalidate.
	 */
	private Timer fadeTimer = new Timer();
	private Timer dutypointAnimTimer = new Timer();
	/**
	 * Non-null only while a fade is running; the slider listener checks it to avoid scheduling a
	 * second fade.
	 */
	private FadeTimerTask fadeTimerTask = null;
	private DutyPointAnimTimerTask dutypointAnimTimerTask;
	
	/**
	 * Display range of the setpoint from setpointLogic. Every position ratio divides by greyMax -
	 * greyMin, so the two must differ.
	 */
	private double greyMax;
	private double greyMin;
	private Resources resources;
	/**
	 * Chooses proportional drawing: a second line from proportionalY and halved line opacity.
	 */
	private boolean isProportionalMode;
	/**
	 * Fraction of the setpoint used for the proportional line, kept between 0.1 and 0.9 by
	 * updatePoints, otherwise 0.5.
	 */
	private double proportionalRatio;

	private double constrainedValue; // Value restricted to be between greyMin and GreyMax
	/**
	 * Last requested setpoint; unlike constrainedValue it may lie outside greyMin..greyMax and
	 * drives the value box text.
	 */
	private double targetValue;

	/**
	 * Duty point stored by addDutyPoint, both scaled by 10 in updatePoints. Both being zero means
	 * no duty point, and drawing and animation then skip it.
	 */
	private double duty_q;
	private double duty_h;
	/**
	 * Duty point marker alpha, bounced between 0 and 255 by DutyPointAnimTimerTask in the
	 * direction held by dutypointAlphaDir.
	 */
	private int dutypointAlpha = 255;
	private float dutypointAlphaDir = 1.0f;
	
	/**
	 * Actual value from setpointLogic.getDomain_cur_val, drawn as a grey shadow under the
	 * setpoint.
	 */
	private float ref_act_value;
	/**
	 * Shared stroke colour for actual-value shadows and for the min or max mode arcs.
	 */
	private static final int COLOR_CURRENT_VALUE = 0xAAAAAAAA;
	private static final int DUTYPOINT_FADEIN_TIME = 1000;
	/**
	 * Sets the duty point alpha step: 255f/10 = 25.5 per tick; the int compound assignment
	 * truncates, so 255 falls to 229 on the first tick, and a full sweep takes about ten 100 ms
	 * ticks.
	 */
	private static final int DUTYPOINT_REDRAWS_PR_SEC = 10; 
	
	/**
	 * Mock in the layout editor; otherwise created by setGuiContext. Every drawing and update path
	 * dereferences it.
	 */
	private SetpointLogic setpointLogic;
	/**
	 * Result of the last prepareFromMeasurements update, exposed through isready.
	 */
	private boolean isReady=false;
    
    /**
     * Each run moves lineAlpha 20 toward lineAlphaTarget, clamping at the target, and redraws;
     * once equal it clears fadeTimerTask and cancels itself. A fade from 255 to 0 takes 13 steps
     * (down to 15, then clamped to 0), about 390 ms at the 30 ms period.
     */
    private class FadeTimerTask extends TimerTask {
        @Override
        public void run()
        {
            if(lineAlpha < lineAlphaTarget)
            {
            	lineAlpha += 20;
            	if(lineAlpha > lineAlphaTarget)
            		lineAlpha = lineAlphaTarget;
            	// The task runs on the Timer thread, so the redraw is posted to the UI thread.
            	draw();
            }
            else if(lineAlpha > lineAlphaTarget)
            {
            	lineAlpha -= 20;
            	if(lineAlpha < lineAlphaTarget)
            		lineAlpha = lineAlphaTarget;
            	draw();
            }
            else
            {
            	// Cleared before cancel so the next slider change sees no running fade and can
            	// schedule a fresh task.
            	fadeTimerTask = null;
            	cancel();
            }
        }
        
        protected void draw()
        {
        	// Re-running updateQHCurve with the unchanged targetValue recomputes lineAlphaTarget
        	// and invalidates, so the new lineAlpha is painted.
        	QHCurveViewXconnect.this.gc.runOnUiThread(new Runnable() {

				@Override
				public void run() {
                	QHCurveViewXconnect.this.updateQHCurve(QHCurveViewXconnect.this.targetValue);	
				}});
        }

    }
	
    
    /**
     * Inflation constructor; all three constructors finish through setupQHCurveView.
     */
    public QHCurveViewXconnect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupQHCurveView(context);
    } //qh attribute set constructor
    
    public QHCurveViewXconnect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupQHCurveView(context);
    } //qh attribute set constructor
    
    public QHCurveViewXconnect(Context context) {
        super(context);
        setupQHCurveView(context);
    }

    /**
     * Decodes every bitmap, inflates the label layouts and builds the slider listener. gc is still
     * null here; the listener reads it only when a value arrives.
     */
    private void setupQHCurveView(Context context) {
    	
        // In the layout editor a mock logic in flow-adapt mode stands in, since no GuiContext
        // exists.
        if(isInEditMode())
        {
            setpointLogic = new MockSetpointLogic();
        }

        // greyMin and greyMax still hold their default 0 at this point.
        Log.w(LOG, "greyMin: " + greyMin + ", greyMax: " + greyMax);

        resources = context.getResources();
        density = resources.getDisplayMetrics().density;

        //Find the graph background
        qhcurve_graph_bg_curve_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_bg);
		//Find the non-curved graph background
		qhcurve_graph_bg_noncurved_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_bg_noncurved);
        //Find the restricted non-curved background
		qhcurve_graph_restricted_noncurve_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_restricted_bg_noncurved);
        //Find the top restricted curve
        qhcurve_graph_restricted_curve_top_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_restricted_top_bg);
        //Find the bottom restricted curve
        qhcurve_graph_restricted_curve_bottom_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_restricted_bottom_bg);
        
        //Find the point of interest
        qhcurve_point_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_point);
        
        //Dutypoint
        qhcurve_dutypoint_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_duty_point);
        
        //Value readout box
        qhcurve_eye_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qh_eye);
        qhcurve_readout_flowlimit = BitmapFactory.decodeResource(resources, R.drawable.qh_q_eye);
        qhcurve_stop_RawBitmap = BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph_stop);
        qhcurve_logo_autoAdapt = BitmapFactory.decodeResource(resources, R.drawable.qh_logo_autoadapt);
        qhcurve_logo_autoFlow= BitmapFactory.decodeResource(resources, R.drawable.qh_logo_flowadapt);
        qh_axis_bitmap= BitmapFactory.decodeResource(resources, R.drawable.qhcurve_qh_graph);
        
		//Axis Readouts
		qhcurve_yaxis_readout_vg = (ViewGroup)GuiWidget.inflateOrphanView(R.layout.qhcurve_yaxis_readout, context);
		qhcurve_yaxis_readout_tv = (TextView)qhcurve_yaxis_readout_vg.findViewById(R.id.qhcurve_ylabel_textview);

        qh_xaxis_label_and_unit_frame = (ViewGroup)GuiWidget.inflateOrphanView(R.layout.qhcurve_x_axis_label_and_unit,context);
        qh_xaxis_unit = (TextView)qh_xaxis_label_and_unit_frame.findViewById(R.id.qhcurve_xlabel_unit_right);
        qh_yaxis_label_and_unit_frame = (ViewGroup)GuiWidget.inflateOrphanView(R.layout.qhcurve_topunit_frame,context);
        qh_yaxis_label = (TextView)qh_yaxis_label_and_unit_frame.findViewById(R.id.qhcurve_ylabel);
        qh_yaxis_unit = (TextView)qh_yaxis_label_and_unit_frame.findViewById(R.id.qhcurve_ylabel_unit_top);

		// Runs on the UI thread. For devices matched by LdmUtils.isMagna1 it drops values at or
		// beyond either overshoot bound; otherwise it applies the value and starts a fade when the
		// alpha must change and no fade is running.
		onvalueChangedListener = new SetpointSlider.onValueChangedListener() {
			@Override
			public void onValueChanged(final float value, int pixelValue)
			{
                gc.runOnUiThread(new Runnable() {
                    public void run()
                    {
                    
                        //Ignore values beyond the overshoot limits on Magna1 pumps.
                        if(LdmUtils.isMagna1(gc.getCurrentMeasurements()))
                        {
						// Both bounds are inclusive, so a value exactly on an overshoot bound is
						// also dropped.
						if(value >= setpointLogic.getOvershootTopValue() || value <= setpointLogic.getOvershootBottomValue())
                        		return;
                        }
                        
                        updateQHCurve(value);
                        // updateQHCurve has just set lineAlphaTarget for the new value, so this
                        // compares against the fresh target.
                        if(lineAlpha != lineAlphaTarget && fadeTimerTask == null) 
                        {
                            // Removes cancelled tasks from the timer queue before adding the new
                            // fade task.
                            fadeTimer.purge();
                            fadeTimerTask = new FadeTimerTask();
                            // First run after 30 ms, then every 30 ms until the task cancels
                            // itself.
                            fadeTimer.schedule(fadeTimerTask, 30, 30);
                        }
                    }
                });
			}
		};
    }
	
	
	/**
	 * Scales the reference sizes by density/2 and lays out vertically. Example at density 2 with a
	 * measured height of 834: H starts at 410+60+64 = 534, TOP_PADDING = 100, H becomes
	 * 534+100+200 = 834, AXIS_ORIGO_Y = 834-(60+100+410) = 264, so the origin sits at canvas y 570
	 * and the top of the circle at y 160.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		GRAPH_HEIGHT = (int)(XHDPI_GRAPH_HEIGHT * density / 2);
		WAYUP_EXTRA =  (int)(XHDPI_WAYUP_EXTRA * density / 2);
		WAYDOWN_EXTRA = (int)(XHDPI_WAYDOWN_EXTRA * density / 2);
		
		W = (int)(XHDPI_W * density / 2);
		H = GRAPH_HEIGHT + WAYUP_EXTRA + WAYDOWN_EXTRA;
		AXIS_ORIGO_X = (int)(XHDPI_AXIS_ORIGO_X * density / 2);
		// Only a taller measured height adds padding: one third goes above the graph and the
		// remaining two thirds are added to H below.
		if(measuredHeight > H)
		{
			TOP_PADDING = (int)((measuredHeight - H)/3f);
			// The right side is evaluated with H before the addition, so H ends at roughly the
			// measured height, short by integer rounding.
			H += TOP_PADDING + (measuredHeight - H)*2/3;
		}
		// Places the origin so that WAYUP_EXTRA, TOP_PADDING and the full circle fit above it.
		AXIS_ORIGO_Y = H - (int)(WAYUP_EXTRA + TOP_PADDING + GRAPH_HEIGHT);
		setMeasuredDimension(W, H);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * The pulse runs only for the two radio connection states; in any other state the duty point
	 * keeps its current alpha.
	 */
	private void dutypointStartAnim()
	{
		switch(gc.getCurrentConnectionState())
		{
		case RADIO_DIRECT:
		case RADIO_LIST:
			dutypointAnimTimer.purge();
			dutypointAnimTimerTask = new DutyPointAnimTimerTask();
			// First tick after 100 ms, then every 100 ms, matching the ten redraws per second in
			// DUTYPOINT_REDRAWS_PR_SEC.
			dutypointAnimTimer.schedule(dutypointAnimTimerTask, 100, 100);
			break;
		default:
		}
	}
	
	/**
	 * Cancels any pulse and restores full opacity, so a stopped duty point is drawn solid.
	 */
	private void dutypointStopAnim()
	{
		if(dutypointAnimTimerTask != null)
		{
			dutypointAnimTimerTask.cancel();
			dutypointAnimTimerTask = null;
		}
		dutypointAlpha = 255;
	}
	
	/**
	 * Steps dutypointAlpha by 25.5 per tick and reverses at 0 and 255, giving a triangular pulse.
	 */
	private class DutyPointAnimTimerTask extends TimerTask {
		@Override
		public void run()
		{
			// No duty point is present, so the alpha is left as it is and no redraw is requested.
			if(duty_h == 0d && duty_q == 0d) {
				return;
			}
			
			dutypointAlpha += dutypointAlphaDir * (255f/(DUTYPOINT_REDRAWS_PR_SEC)) ;
			if(dutypointAlpha > 255) {
				dutypointAlpha = 255;
				dutypointAlphaDir = -1f;
			} else if(dutypointAlpha < 0) {
				dutypointAlpha = 0;
				dutypointAlphaDir = 1f;
			}
			
            // postInvalidate is the variant callable from the Timer thread.
            postInvalidate();
		}
		
	}
	
	/**
	 * For XConnect devices the logic is built with gc and the view is prepared and labelled at
	 * once; for other devices only the logic is created, so prepareFromMeasurements and
	 * updateAxisLabels must follow before drawing.
	 */
	public void setGuiContext(GuiContext gc)
	{
		// Measurements are read from the passed context before the field is assigned.
		LdmValues values = gc.getCurrentMeasurements();
		this.gc = gc;
		
		if(LdmUtils.isXConnect(values))
		{
			this.setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), values,gc);
			prepareFromMeasurements(values);
			updateAxisLabels();
		} else {
			setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), values);
		}
	}
    /**
     * Copies range, mode and target from setpointLogic into fields used by drawing. A failed
     * update leaves every earlier field value in place and only clears isReady.
     */
    public void prepareFromMeasurements(LdmValues measurements)
    {

		if(!setpointLogic.update(measurements))
    	{
    		isReady = false;
    		return;
    	}

    	isReady = true;
		// Use the control mode selected in the application when a delegate is present.
        InitialSetupGuiContextDelegateXconnect delegate = (InitialSetupGuiContextDelegateXconnect) gc.getDelegate();
		if (delegate == null)
		{
			isProportionalMode = setpointLogic.isProportionalPressureMode();
		} else
        {
            // Exact string match on the delegate's control mode, the same strings onDraw branches
            // on.
            isProportionalMode = delegate.getControlMode().equals("Proportional pressure");
        }

        greyMin = setpointLogic.getDisplay_min();
        greyMax = setpointLogic.getDisplay_max();

        // Exact floating-point comparisons: a fraction of 0.0001 still counts as restricted and
        // reserves the band.
        allTheWayDown = setpointLogic.getRangeMinFraction() == 0.0;
        allTheWayUp = setpointLogic.getRangeMaxFraction() == 1.0;
        
        

        // Resets targetValue to the logic's target, discarding any unsent slider value.
        targetValue = setpointLogic.getTargetValue();
    }

    //get the current pump meassurements 
    public void updatePoints(LdmValues measurements)
    {
    	// A failed update leaves all drawn state untouched.
    	if(!setpointLogic.update(measurements))
    	{
    		return;
    	}

        LdmMeasure measureQ = null;
        Double q = 0d;

		// Only XConnect supplies a flow value. For other devices measureQ is looked up but q stays
		// 0, so the duty point sits on the y axis at height h.
		if (LdmUtils.isXConnect((measurements))) {
			measureQ = measurements.getMeasure(LdmUris.XCONNECT_ESTIMATE_FLOW_RATE);
			if (measureQ != null) {
				q = measureQ.getScaledValue();
			}
		} else {
			measureQ = measurements.getMeasure(LdmUris.PUMP_Q);
		}


		// The controlled measure is taken in pascals and converted to metres of head.
		Double currentMeasurement = setpointLogic.getControlledMeasure(measurements);
    	// Update duty point
    	Double h = UnitConversion.convertValue("Pa", "m", currentMeasurement.doubleValue());
        boolean invalidate = false;
        
        //Find a duty point and update (if values are present):
        if(measureQ != null && h != null) {
            // Rounds head to one decimal before scaling by 10: 3.14159 m becomes 3.1 and is stored
            // as 31.0.
            h = Math.round(h*10)/10.0;
            addDutyPoint(q*10.0, h*10);
            invalidate = true;
        } else{                    
            // Without a flow measure the duty point is set to (0, 0), which the draw and animation
            // code treat as absent.
            addDutyPoint(0d, 0d);
        }

        //Update proportional mode data
        LdmMeasure measureP = measurements.getMeasure(LdmUris.ProportionalPressureInfluence);
		// A percent unit is divided by 100, other units by their maximum: 40 % gives 0.4, while 95
		// % gives 0.95, which falls outside 0.1..0.9 and is replaced by 0.5.
		if (measureP != null) {
			if ("%".equals(measureP.getUnit().getShortName())) {
				proportionalRatio = measureP.getScaledValue() / 100;
			} else {
				proportionalRatio = measureP.getScaledValue() / measureP.getMaxScaledValue();
			}
			Log.d(LOG, "proportionalRatio=" + proportionalRatio + " From pump");

			if (proportionalRatio < 0.1 || 0.9 < proportionalRatio) {
				Log.w(LOG, "proportionalRatio=" + proportionalRatio + " From pump out of bounds, using 50% instead.");
				proportionalRatio = 0.5;
			}
		} else {
			proportionalRatio = 0.5;
		}

		//Find the current value and update that accordingly
		float domain_cur_val = (float) setpointLogic.getDomain_cur_val();
		// float comparison of the new actual value against the last one; only a change forces a
		// redraw.
		if (ref_act_value != domain_cur_val)
		{
			ref_act_value = domain_cur_val;
			invalidate = true;
		}

		if (invalidate) {
			// updateQHCurve calls invalidate, which must run on the UI thread, so it is posted
			// there.
			gc.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateQHCurve(targetValue);
				}
			});
		}
    }
    
    
    
    //Renders the given view into a new bitmap.
    public Bitmap getBitmapFromView(View view)
    {
	    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
	                 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	    Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
		view.draw(c);
	    return b;
    }
  
    /**
     * Draws the min and max readout bitmaps right-aligned to the y axis and vertically centred on
     * their level. Nothing is drawn in auto-adapt, flow-adapt or constant-flow mode.
     */
    private void drawYAxisIndicators(Canvas canvas)
    {
        int baseCanvasY = H - AXIS_ORIGO_Y;
        int baseCanvasX = AXIS_ORIGO_X;
		
		if(!setpointLogic.isAutoAdaptMode() && !setpointLogic.isFlowAdaptMode() && !setpointLogic.isConstantFlowMode())
		{
	        // The minimum sits at the top edge of the lower restricted band, whose height comes
	        // from the bottom band bitmap.
	        if(!isAllTheWayDown() && qh_yaxis_min != null)
                canvas.drawBitmap(qh_yaxis_min, baseCanvasX - qh_yaxis_min.getWidth(),  baseCanvasY 
						                	- qhcurve_graph_restricted_curve_bottom_RawBitmap.getHeight() - qh_yaxis_min.getHeight()/2 , null);
	        
	        // When the range reaches the top, the maximum sits at the top of the circle; otherwise
	        // at the lower edge of the top restricted band.
	        if(isAllTheWayUp())
	        {
	            if(qh_yaxis_max != null)
	                canvas.drawBitmap(qh_yaxis_max, baseCanvasX - qh_yaxis_max.getWidth(),  baseCanvasY - GRAPH_HEIGHT 
	                        - qh_yaxis_max.getHeight()/2 , null);
	        } 
	        else 
	        {
	            if(qh_yaxis_max_limited != null)
	                canvas.drawBitmap(qh_yaxis_max_limited, baseCanvasX - qh_yaxis_max_limited.getWidth(),  baseCanvasY - GRAPH_HEIGHT 
	                        + qhcurve_graph_restricted_curve_top_RawBitmap.getHeight() - qh_yaxis_max_limited.getHeight()/2 , null);
	        }
		}
    }

    /**
     * Rebuilds the axis label bitmaps from setpointLogic: unit text, min and max readouts, axis
     * letter and the optional x unit. It has to run again whenever the mode or range changes,
     * because drawing only uses the cached bitmaps.
     */
    public void updateAxisLabels()
    {
    	String y_unit;
    
		if(this.setpointLogic.isAutoAdaptMode() || this.setpointLogic.isFlowAdaptMode()) {
    		// Adapt modes show no y scale, so all readouts are dropped and the unit hidden.
    		qh_yaxis_max_limited = qh_yaxis_max = qh_yaxis_min = null;
            qh_yaxis_unit.setVisibility(View.INVISIBLE);
    	} else {
    		
    		if(this.setpointLogic.isConstantOtherValue())
    		{
    			GuiWidget.updateText(qh_yaxis_unit, R.string.ov_ConstantOtherValue);
    		} else
            {
                // An empty unit becomes the key "curve_no", and "rpm" is shown as "%";
                // mapUnitString then turns the key into display text.
                y_unit = setpointLogic.getDisplayMeasurement_cur_val() != null ? setpointLogic.getDisplayMeasurement_cur_val().displayUnit() : "";
                if("".equals(y_unit))
                    y_unit = "curve_no";
                qh_yaxis_unit.setVisibility(View.VISIBLE);
                if(y_unit.equals("rpm"))
                    y_unit = "%";

    			GuiWidget.setFormattedText(qh_yaxis_unit, GuiWidget.mapUnitString(qh_yaxis_unit.getContext(), y_unit));
            }
        
    		DisplayMeasurement y_value_min = this.setpointLogic.getDisplayValue(this.setpointLogic.getDisplay_min());
    		DisplayMeasurement y_value_max = this.setpointLogic.getDisplayValue(this.setpointLogic.getDisplay_max());
    		
    		String y_min_str = y_value_min != null ? y_value_min.displayValue() : null;
    		String y_max_str = y_value_max != null ? y_value_max.displayValue() : null;
            
            // The one readout TextView is set and snapshotted before its next change, so each
            // bitmap keeps its own text; reordering these steps would copy the wrong value.
            if(isAllTheWayDown())
            {
                qh_yaxis_min = null;
            } 
            else 
            {
                GuiWidget.setFormattedText(qhcurve_yaxis_readout_tv, "" + y_min_str);
                qh_yaxis_min = getBitmapFromView(qhcurve_yaxis_readout_vg);
            }
            
            // Exactly one of the two maximum bitmaps is built, matching the choice made in
            // drawYAxisIndicators.
            if(isAllTheWayUp())
            {
                qh_yaxis_max_limited = null;
                GuiWidget.setFormattedText(qhcurve_yaxis_readout_tv, "" + y_max_str);
                qh_yaxis_max = getBitmapFromView(qhcurve_yaxis_readout_vg);
            } 
            else 
            {
                GuiWidget.setFormattedText(qhcurve_yaxis_readout_tv, "" + y_max_str);
                qh_yaxis_max_limited = getBitmapFromView(qhcurve_yaxis_readout_vg);
                qh_yaxis_max = null;
            }            
    	}
		// Temperature mode is labelled "T", the other-value mode "?", and every other mode "H".
		if(this.setpointLogic.isConstantTemperatureMode())
		{
            qh_yaxis_label.setText("T");
		}
		else if (this.setpointLogic.isConstantOtherValue())
		{
			qh_yaxis_label.setText("?");
		}
		else // If nothing else, use head (also for invalid control modes.)
		{
            qh_yaxis_label.setText("H");
		}
            
        // The x-axis unit is shown only in flow-adapt mode and is taken from the current display
        // measurement, or left empty.
        if(this.setpointLogic.isFlowAdaptMode())
        {
            qh_xaxis_unit.setVisibility(View.VISIBLE);
            String xUnit = "";
            if(setpointLogic.getDisplayMeasurement_cur_val() != null)
            {
                DisplayMeasurement x_value_max = this.setpointLogic.getDisplayMeasurement_cur_val();
                xUnit = x_value_max.displayUnit();
            }
			GuiWidget.setFormattedText(qh_xaxis_unit, GuiWidget.mapUnitString(qh_xaxis_unit.getContext(), xUnit));
        } else {
            qh_xaxis_unit.setVisibility(View.INVISIBLE);
        }
        // The frames are snapshotted last so the bitmaps include every text and visibility change
        // made above.
        qh_yaxis_label_and_unit_bitmap = getBitmapFromView(qh_yaxis_label_and_unit_frame);
        qh_xaxis_label_and_unit_bitmap = getBitmapFromView(qh_xaxis_label_and_unit_frame);
    	
	}
    
    /**
     * Stores the already-scaled duty point; drawDutyPoint and the pulse task read these fields.
     */
    private void addDutyPoint(double x, double y)
    {
        duty_q = x;
        duty_h = y;
    }

	/**
	 * Returns the slider attached to touchView, or null before the first onDraw with a known mode.
	 */
	public SetpointSlider getOnTouchListener()
	{
		return setpointSlider;
	}
	
	/**
	 * Builds and attaches a slider only when the control mode is known and differs from the one
	 * the current slider was built for. A new slider captures greyMin, greyMax and targetValue as
	 * they are at that moment.
	 */
	private void setupSetpointSlider()
	{
		if(setpointLogic.getControlMode() != null  && setpointLogic.getControlMode().getLdmOptionValue() != null)
		{
			if(setpointLogic.getControlMode().getLdmOptionValue().equals(controlMode) && setpointSlider != null)
			{
				return;
			}
			
			// Flow modes get a horizontal slider; every other mode gets a vertical one.
			if(setpointLogic.isFlowAdaptMode() || setpointLogic.isConstantFlowMode()) 
			{
				setpointSlider = setupHorizontalSlideListener();
			}
			else 
			{
				setpointSlider = setupVerticalSlideListener();
			}
			controlMode = setpointLogic.getControlMode().getLdmOptionValue();
			
			touchView.setOnTouchListener(setpointSlider);
		}
	}
	
	/**
	 * The horizontal slider spans the internal height plus 8 reference pixels, 4 dp.
	 */
	private SetpointSlider setupHorizontalSlideListener()
	{
		int drawHeight = (int) (getInternalHeight() + 8*density/2);
		float stepSize = (float)setpointLogic.getStepSize();
		SetpointSliderHorizontal horizontalSetPointSlider =  new SetpointSliderHorizontal(onvalueChangedListener, (float)greyMin, (float)greyMax, (float)targetValue, stepSize, drawHeight);
		return horizontalSetPointSlider;
	}
	
	/**
	 * Builds a vertical slider whose overshoot zones are 1.5 times the band when the range reaches
	 * that end and 3 times otherwise. At density 2: top 90 or 180 px, bottom 96 or 192 px.
	 */
	private SetpointSlider setupVerticalSlideListener()
	{
		int drawHeight = getInternalHeight();
		float stepSize = (float)setpointLogic.getStepSize();
		SetpointSliderVertical verticalSetPointSlider =  new SetpointSliderVertical(onvalueChangedListener, (float)greyMin, (float)greyMax, (float)targetValue, stepSize, drawHeight);
		if(allTheWayUp)
		{
			verticalSetPointSlider.setOvershootPixelsTop((int)(1.5*WAYUP_EXTRA));
		} 
		else 
		{
			verticalSetPointSlider.setOvershootPixelsTop(3*WAYUP_EXTRA);
		}
		if(allTheWayDown)
		{
			verticalSetPointSlider.setOvershootPixelsBottom((int)(1.5 * WAYDOWN_EXTRA));
		} else 
		{
			verticalSetPointSlider.setOvershootPixelsBottom(3 * WAYDOWN_EXTRA);
		}
		// The slider's overshoot values are copied back into setpointLogic as the max and min mode
		// thresholds, so they have to be read after both overshoot sizes are set and before ready.
		setpointLogic.setMaxModeValue(verticalSetPointSlider.getOvershootTopValue());
		setpointLogic.setMinModeValue(verticalSetPointSlider.getOvershootBottomValue());
		verticalSetPointSlider.ready();
		return verticalSetPointSlider;
	}
	
	/**
	 * Records the requested value and clamps it into greyMin..greyMax, then picks the line alpha
	 * target and requests a redraw.
	 */
	public void updateQHCurve(double value)
	{

		targetValue = value;
        if(value > greyMax)
            constrainedValue = greyMax;
        else if(value < greyMin)
            constrainedValue = greyMin;
        else 
            constrainedValue = value;

        // Fade the value line when the value lies outside the allowed range
        if((int)(constrainedValue * greyMax) == (int)(value * greyMax))
            lineAlphaTarget = 255;
        else
        	lineAlphaTarget = 0;

		invalidate();
	}

	/**
	 * Repeats the clamp because prepareFromMeasurements can change targetValue without calling
	 * updateQHCurve. It then sets up the slider, draws the shared axis parts and branches. With a
	 * delegate the branch follows its control mode string; without one it follows setpointLogic
	 * flags in this order: open loop, adapt, temperature, constant flow, proportional, and finally
	 * constant pressure.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
    	
        if(targetValue > greyMax)
            constrainedValue = greyMax;
        else if(targetValue < greyMin)
            constrainedValue = greyMin;
        else
            constrainedValue = targetValue;

        // Fade the value line when the value lies outside the allowed range
        if((int)(constrainedValue * greyMax) == (int)(targetValue * greyMax))
            lineAlphaTarget = 255;
        else
        	lineAlphaTarget = 0;
		// Needs touchView to be set once setpointLogic reports a control mode.
		setupSetpointSlider();
        //Canvas offset
		int baseCanvasY = H - AXIS_ORIGO_Y;
		int baseCanvasX = AXIS_ORIGO_X;
        
        // Scaled lower band height, used as the radius of the smallest arc drawn for min mode and
        // the bottom overshoot.
        int radius = (int)(XHDPI_WAYDOWN_EXTRA * density/2);
        drawYAxisIndicators(canvas);
        
        drawAxisLabelsAndUnits(canvas);
        
        // The axis bitmap is shifted 1.5 dp left and 1 dp down so it lines up with the origin.
        canvas.drawBitmap(qh_axis_bitmap, (int)(baseCanvasX - 1.5*density), (int) (baseCanvasY - qh_axis_bitmap.getHeight() + 1 * density), null);

		InitialSetupGuiContextDelegateXconnect delegate = (InitialSetupGuiContextDelegateXconnect)gc.getDelegate();
		if (delegate != null) {
			// Use the control mode selected in the application
			String delegateControlMode = delegate.getControlMode();
			// Constant pressure chosen in the application: full curve, bitmap bands for restricted
			// ends, status arcs, value projections and box, with no duty point in this branch.
			if(delegateControlMode.equals("Constant pressure"))
			{
				CircleInfo circle;
				canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
				if(!allTheWayUp)
					canvas.drawBitmap(qhcurve_graph_restricted_curve_top_RawBitmap, baseCanvasX, baseCanvasY - GRAPH_HEIGHT, null);
				
				if(!allTheWayDown)
					canvas.drawBitmap(qhcurve_graph_restricted_curve_bottom_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_restricted_curve_bottom_RawBitmap.getHeight(), null);
				
                if(setpointLogic.isStopped())
                    canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
                else if(setpointLogic.isMinMode())
                    drawOpenLoopCircle(canvas, radius, COLOR_CURRENT_VALUE, 1);
                else if(setpointLogic.isMaxMode())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 2);

                // 0xFFffffff - (lineAlpha << 24) gives white whose alpha is 255 - lineAlpha:
                // invisible when lineAlpha is 255 and opaque when it is 0, so the bottom arc
                // appears as the value line fades out.
                if(targetValue <= setpointLogic.getOvershootBottomValue())
                    drawOpenLoopCircle(canvas, radius, (0xFFffffff - (lineAlpha << 24 )), 1);

                // A target at or above the top overshoot thickens the outer arc to width 2;
                // otherwise it is drawn at width 1.
                if(targetValue >= setpointLogic.getOvershootTopValue())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xFFffffff, 2);
                else 
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);			
                
				drawValues(canvas, ref_act_value, true);
				drawValues(canvas, constrainedValue, false);
				// The box follows the unclamped target ratio, so it can sit above or below the
				// drawn range.
				circle = getCircleInfo((targetValue - greyMin)/(greyMax - greyMin));
				drawValueBox(canvas, circle.inter_y);
			}
			else if(delegateControlMode.equals("Proportional pressure"))
			{
				CircleInfo circle;
				canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
				// Grey areas mark the restricted top/bottom of the curve
                if(!allTheWayUp)
                    drawMaximumGreyArea(canvas);
                
                if(!allTheWayDown)
                    drawMinimumGreyArea(canvas);
                
                // Draw the stop sign
                if(setpointLogic.isStopped())
                    canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
                else if(setpointLogic.isMinMode())
                    drawOpenLoopCircle(canvas, radius, COLOR_CURRENT_VALUE, 1);
                else if(setpointLogic.isMaxMode())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 2);

                if(targetValue <= setpointLogic.getOvershootBottomValue())
                    drawOpenLoopCircle(canvas, radius, (0xFFffffff - (lineAlpha << 24 )), 1);

                if(targetValue >= setpointLogic.getOvershootTopValue())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xFFffffff, 2);
                else 
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);
                
				drawValues(canvas, ref_act_value, true);
				drawDutyPoint(canvas);
				drawValues(canvas, constrainedValue, false);

                circle = getCircleInfo((targetValue - greyMin)/(greyMax - greyMin));
				drawValueBox(canvas, circle.inter_y);
			}
			else if(delegateControlMode.equals("Constant curve"))
			{
				// Open-loop curve: the curve is drawn as an arc whose radius comes from the
				// clamped value, and the background bitmap is shrunk into the square of that
				// radius.
				int openLoopRadius = getOpenLoopScaledSize(constrainedValue, true);
				// Compares the float actual value with the double setpoint; the grey shadow arc
				// appears only when they differ and the pump is not in hand mode.
				if(ref_act_value != constrainedValue && !setpointLogic.isHandMode())
				{
					drawOpenLoopCircle(canvas, getOpenLoopScaledSize(ref_act_value, true), COLOR_CURRENT_VALUE, 1);
				}
				if(!setpointLogic.isHandMode())
				{
					Rect src = new Rect(0,0,qhcurve_graph_bg_curve_RawBitmap.getWidth(),qhcurve_graph_bg_curve_RawBitmap.getHeight());
					RectF dest = new RectF(baseCanvasX,baseCanvasY-openLoopRadius, baseCanvasX+openLoopRadius, baseCanvasY);
					canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, src, dest, new Paint(Paint.FILTER_BITMAP_FLAG));
				}
				if(setpointLogic.isStopped())
				{
					canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
				} else if(setpointLogic.isMinMode())
				{
					drawOpenLoopCircle(canvas, radius, COLOR_CURRENT_VALUE, 1);
				} else if(setpointLogic.isMaxMode())
				{
					drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 3);
				}
				if(!setpointLogic.isHandMode())
					drawOpenLoopCircle(canvas, openLoopRadius, (lineAlpha << 24 )|0xFFFFFF, 1);
				drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);
				
				if(targetValue <= setpointLogic.getOvershootBottomValue())
					drawOpenLoopCircle(canvas, radius, 0xffffffff, 1);
				else if(targetValue >= setpointLogic.getOvershootTopValue())
					drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 2);
				
				// The box radius is not clamped, so the readout can move past the drawn arc.
				drawValueBox(canvas, getOpenLoopScaledSize(targetValue,false));
			}
		} else {

			// Without a delegate the mode comes from setpointLogic; this first branch repeats the
			// constant-curve drawing for any open-loop mode.
			if(setpointLogic.isAnyOpenLoopMode())
			{
				int openLoopRadius = getOpenLoopScaledSize(constrainedValue, true);
				if(ref_act_value != constrainedValue && !setpointLogic.isHandMode())
				{
					drawOpenLoopCircle(canvas, getOpenLoopScaledSize(ref_act_value, true), COLOR_CURRENT_VALUE, 1);
				}
				if(!setpointLogic.isHandMode())
				{
					Rect src = new Rect(0,0,qhcurve_graph_bg_curve_RawBitmap.getWidth(),qhcurve_graph_bg_curve_RawBitmap.getHeight());
					RectF dest = new RectF(baseCanvasX,baseCanvasY-openLoopRadius, baseCanvasX+openLoopRadius, baseCanvasY);
					canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, src, dest, new Paint(Paint.FILTER_BITMAP_FLAG));
				}
				if(setpointLogic.isStopped())
				{
					canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
				} else if(setpointLogic.isMinMode())
				{
					drawOpenLoopCircle(canvas, radius, COLOR_CURRENT_VALUE, 1);
				} else if(setpointLogic.isMaxMode())
				{
					drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 3);
				}
				if(!setpointLogic.isHandMode())
					drawOpenLoopCircle(canvas, openLoopRadius, (lineAlpha << 24 )|0xFFFFFF, 1);
				drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);
				
				if(targetValue <= setpointLogic.getOvershootBottomValue())
					drawOpenLoopCircle(canvas, radius, 0xffffffff, 1);
				else if(targetValue >= setpointLogic.getOvershootTopValue())
					drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 2);
				
				drawValueBox(canvas, getOpenLoopScaledSize(targetValue,false));
			} 
			else if(setpointLogic.isFlowAdaptMode() || setpointLogic.isAutoAdaptMode())
			{

				// Both adapt modes show a shaded slice between 15 % and 55 % of the radius;
				// auto-adapt always shows the full slice, flow-adapt cuts it at the clamped
				// setpoint.
				SetpointLogic logic = setpointLogic;
				double domainValueRatio;

				domainValueRatio = 1.0d;
				if(!logic.isAutoAdaptMode()) {
					domainValueRatio = (constrainedValue - greyMin)/(greyMax - greyMin);
				}

				canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
				int radiusCircleTop = (int)(baseCanvasY - 0.125f * GRAPH_HEIGHT);
				// With GRAPH_HEIGHT 410 the 15 % point is at height 62, x 405, and the 55 % point
				// at height 226, x 342.
				CircleInfo circleTop = getRawCircleInfo(0.15d);
				CircleInfo circleBottom = getRawCircleInfo(0.55d);
		 
				int circleTop_canvas_y = baseCanvasY - circleTop.inter_y;
				int circleTop_canvas_x = baseCanvasX + circleTop.inter_x;
				// Cut position relative to the axis: (405 + 2 dp) × ratio, so at density 2 a ratio
				// of 0.5 gives 204.
				int left_point_canvas_x = (int)((circleTop.inter_x + 4 * density/2) * domainValueRatio);
				int circleBottom_canvas_y = baseCanvasY - circleBottom.inter_y;
				int circleBottom_canvas_x = baseCanvasX + circleBottom.inter_x;
				int circleTop_canvas_opacity = 0xffffffff;
				
				Paint mPaint = new Paint();
			    mPaint.setShader( new RadialGradient(baseCanvasX, baseCanvasY, GRAPH_HEIGHT, 0x806D6D6D, 0x80B4BFC3,
			   		Shader.TileMode.REPEAT));
	
			    // The 15 % point is passed as drawSlicePath's circleBottom and the 55 % point as
			    // its circleTop.
			    canvas.drawPath(drawSlicePath(circleTop, circleBottom, left_point_canvas_x), mPaint);

			    // Two boundary lines start on the y axis at the 15 % height: one runs level to the
			    // circle, the other rises to the 55 % circle point.
			    canvas.drawLine(baseCanvasX, circleTop_canvas_y, circleTop_canvas_x, circleTop_canvas_y, makeLinePaint(circleTop_canvas_opacity,1));
			    canvas.drawLine(baseCanvasX, circleTop_canvas_y, circleBottom_canvas_x, circleBottom_canvas_y, makeLinePaint(circleTop_canvas_opacity,1));
			    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);
				if(setpointLogic.isStopped())
				{
					canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
				}
			    if(logic.isFlowAdaptMode())
			    {
				    // The readout x follows the unclamped target, while the flow point and its
				    // connecting line follow the clamped cut position.
				    int readout_canvas_x =  baseCanvasX + (int)((circleTop.inter_x + 4 * density/2) * (targetValue - greyMin) / (greyMax - greyMin)) - (int)(2 * density/2);
				    int readout_canvas_y = radiusCircleTop + (int)(10 * density/2);
				    int flow_point_canvas_x = baseCanvasX + left_point_canvas_x - (int)(2 * density/2);
				    // Height on the circle at the cut x, from y = R·√(1 - (x/R)²), plus 1 dp.
				    int flow_point_canvas_y = baseCanvasY - (int)(GRAPH_HEIGHT * Math.sqrt(1-((float)left_point_canvas_x/(float)GRAPH_HEIGHT)*((float)left_point_canvas_x/(float)GRAPH_HEIGHT)) + 2 * density/2);
				    
				    canvas.drawLine(flow_point_canvas_x, flow_point_canvas_y, readout_canvas_x, readout_canvas_y, makeLinePaint(0xffFFFFFF,1));
				    
	                float flow_readout_canvas_x = readout_canvas_x - qhcurve_readout_flowlimit.getWidth()/2;
	                
	                // The readout bitmap top sits 60 dp above the origin in both flow modes.
	                float flow_readout_canvas_y = (float)baseCanvasY - (float)(120.0*density/2.0);
	                
	                canvas.drawBitmap(qhcurve_readout_flowlimit, flow_readout_canvas_x, flow_readout_canvas_y, null);
	                
	                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	                paint.setColor(Color.BLACK);
	                paint.setTextSize((float)(18.0*density));
	                paint.setTextAlign(Paint.Align.RIGHT);
	                paint.setTypeface(Typeface.SANS_SERIF);

	                DecimalFormat f = new DecimalFormat();
	                // Min and max fraction digits are equal, so the value always shows exactly the
	                // digits setpointLogic asks for.
	                f.setMaximumFractionDigits(setpointLogic.getFractionDigits());
	                f.setMinimumFractionDigits(setpointLogic.getFractionDigits());
	                canvas.drawText(f.format(constrainedValue), flow_readout_canvas_x + qhcurve_readout_flowlimit.getWidth()/2 - (float)(14.0*density/2.0), (float)baseCanvasY - (float)(36.0*density/2.0), paint);
	                
	                Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		            labelPaint.setTextSize((float)(12.0*density));
		            labelPaint.setTypeface(Typeface.SANS_SERIF);
		            labelPaint.setColor(Color.BLACK);
	                labelPaint.setTextAlign(Paint.Align.RIGHT);
	                
	                float text_x = readout_canvas_x + (int)(16.0 * density/2);
	                float text_y = (float)baseCanvasY - (float)(90.0 * density/2);
	    			
	                // "FLOW" is right-aligned and "LIMIT" left-aligned at the same x, so the two
	                // words meet at text_x with the second in italic.
	                canvas.drawText("FLOW", text_x, text_y, labelPaint);
	                
	                labelPaint.setTextAlign(Paint.Align.LEFT);
	                labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
	                canvas.drawText("LIMIT", text_x, text_y, labelPaint);
			    }
		        Paint mP = new Paint(Paint.ANTI_ALIAS_FLAG);
			    Bitmap b;
				//Paint logo
			    if(logic.isFlowAdaptMode())
			    {
			    	b = qhcurve_logo_autoFlow;
			    } else
			    {
			    	b = qhcurve_logo_autoAdapt;
			    }
			    canvas.drawBitmap(b, baseCanvasX + (int)(20 * density/2), baseCanvasY - GRAPH_HEIGHT + (int)(30 * density/2), mP);
			} 
			else if(setpointLogic.isConstantTemperatureMode())
			{
				// Temperature mode uses a square, non-curved background: GRAPH_HEIGHT tall and as
				// wide as the curve bitmap, with bands of the same heights as the curve band
				// bitmaps.
				Paint alphaPaint2 = new Paint(Paint.FILTER_BITMAP_FLAG);
				Rect src = new Rect(0,0,qhcurve_graph_bg_noncurved_RawBitmap.getWidth(),qhcurve_graph_bg_noncurved_RawBitmap.getHeight());
				RectF dest = new RectF(baseCanvasX,baseCanvasY - GRAPH_HEIGHT, qhcurve_graph_bg_curve_RawBitmap.getWidth() + baseCanvasX, baseCanvasY);
				
				canvas.drawBitmap(qhcurve_graph_bg_noncurved_RawBitmap, src, dest, alphaPaint2);
				if(!allTheWayUp)
				{
					Rect srcRestricted = new Rect(0,0,qhcurve_graph_restricted_noncurve_RawBitmap.getWidth(),qhcurve_graph_restricted_noncurve_RawBitmap.getHeight());
					RectF destRestricted = new RectF(baseCanvasX, baseCanvasY - GRAPH_HEIGHT, GRAPH_HEIGHT + baseCanvasX, baseCanvasY - GRAPH_HEIGHT + qhcurve_graph_restricted_curve_top_RawBitmap.getHeight());
					canvas.drawBitmap(qhcurve_graph_restricted_noncurve_RawBitmap, srcRestricted, destRestricted, alphaPaint2);
				}	
				if(!allTheWayDown)
				{
					Rect srcRestricted = new Rect(0,0,qhcurve_graph_restricted_noncurve_RawBitmap.getWidth(),qhcurve_graph_restricted_noncurve_RawBitmap.getHeight());
					RectF destRestricted = new RectF(baseCanvasX, baseCanvasY - qhcurve_graph_restricted_curve_bottom_RawBitmap.getHeight(), GRAPH_HEIGHT + baseCanvasX, baseCanvasY);
					canvas.drawBitmap(qhcurve_graph_restricted_noncurve_RawBitmap, srcRestricted, destRestricted, alphaPaint2);
				}
				// The actual and clamped setpoint are drawn as horizontal lines rather than
				// projections onto the curve.
				drawValuesAsConstantLine(canvas, ref_act_value, true);
				drawValuesAsConstantLine(canvas, constrainedValue, false);
				CircleInfo info = getCircleInfo((targetValue - greyMin)/(greyMax - greyMin));
				drawValueBox(canvas, info.inter_y);
                if(setpointLogic.isStopped())
                {
                    canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
                }
			}
			else if(setpointLogic.isConstantFlowMode())
			{

		        // Constant flow: a vertical-style flow limit is drawn from the circle down toward
		        // the axis at the target's flow ratio, with a FLOW LIMIT readout.
		        canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
		        
		        double flowRatio = (targetValue - greyMin) / (greyMax - greyMin);
		        
		        // Unclamped, so a target above greyMax places the flow point past the circle edge,
		        // where the square root below has a negative argument.
		        int readout_x_relative = (int) ((GRAPH_HEIGHT + 4 * density/2) * flowRatio);
		        
                Paint line_paint = makeLinePaint(0xffFFFFFF,1);
                
                drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);
				if(setpointLogic.isStopped())
				{
					canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
				}
		        int flow_point_canvas_x = baseCanvasX + readout_x_relative - (int)(2 * density/2);
		        int flow_point_canvas_y = baseCanvasY - (int)(GRAPH_HEIGHT * Math.sqrt(1-((float)readout_x_relative/(float)GRAPH_HEIGHT)*((float)readout_x_relative/(float)GRAPH_HEIGHT)));
		        int readout_x = baseCanvasX + (int)((GRAPH_HEIGHT + 4 * density/2) * (targetValue - greyMin) / (greyMax - greyMin)) - (int)(2 * density/2);
		    
		        float limit;
		        
		        // The ratio is capped at 1 from above only.
		        if((targetValue - greyMin)/(greyMax - greyMin) > 1.0d)
		        	limit = 1.0f;
				else 
		        	limit = (float) ((targetValue - greyMin)/(greyMax - greyMin));

		        int flow_limit_canvas_x = baseCanvasX +(int)((GRAPH_HEIGHT + 4 * density/2) * limit) - (int)(2 * density/2);
		        // A fixed 30 px above the origin, without density scaling.
		        int flow_limit_canvas_y = baseCanvasY - 30;

		        // Strict bounds: the connecting line is hidden when the clamped value sits exactly
		        // on the display min or max.
		        if(constrainedValue > setpointLogic.getDisplay_min() && constrainedValue < setpointLogic.getDisplay_max())
			        canvas.drawLine(flow_point_canvas_x, flow_point_canvas_y, flow_limit_canvas_x, flow_limit_canvas_y, line_paint);
		        
		        float flow_readout_canvas_x = readout_x - qhcurve_readout_flowlimit.getWidth()/2;
                
                float flow_readout_canvas_y = (float)baseCanvasY - (float)(120.0*density/2.0);

                canvas.drawBitmap(qhcurve_readout_flowlimit, flow_readout_canvas_x, flow_readout_canvas_y, null);
                
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setTextSize((float)(18.0*density));
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTypeface(Typeface.SANS_SERIF);

                DecimalFormat f = new DecimalFormat();
                f.setMaximumFractionDigits(setpointLogic.getFractionDigits());
                f.setMinimumFractionDigits(setpointLogic.getFractionDigits());
                
                float text_x = flow_readout_canvas_x + qhcurve_readout_flowlimit.getWidth()/2 - (float)(30.0*density/2.0);
                float text_y = (float)baseCanvasY - (float)(36.0*density/2.0);
                
	                //Calculate cursize
                String valString = setpointLogic.getLocalizedValueString(getContext(),targetValue);
                
                // The font shrinks with text length: 4 characters give 16, 5 give 14, more give
                // 12, and up to 3 keep 18, each times density.
                if(valString.length() == 4)
                	paint.setTextSize((float)(16.0*density));
                else if (valString.length() == 5)
                	paint.setTextSize((float)(14.0*density));
                else if (valString.length() > 5)
                	paint.setTextSize((float)(12.0*density));
	            canvas.drawText(valString, text_x, text_y, paint);
		    	
            	Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	    	labelPaint.setTextSize((float)(12.0*density));
    	        labelPaint.setTypeface(Typeface.SANS_SERIF);
            	labelPaint.setColor(Color.BLACK);

            	labelPaint.setTextAlign(Paint.Align.RIGHT);
            	
            	text_x = readout_x + (int)(16 * density/2);
            	text_y = (float)baseCanvasY - (float)(90.0 * density/2);

            	canvas.drawText("FLOW", text_x, text_y, labelPaint);
            	
            	labelPaint.setTextAlign(Paint.Align.LEFT);
            	labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
            	canvas.drawText("LIMIT", text_x, text_y, labelPaint);
			}

			else if(setpointLogic.isProportionalPressureMode())
			{
				// Proportional pressure: grey areas replace the band bitmaps, and the duty point
				// is drawn between the shadow and the setpoint projections.
				CircleInfo circle;
				canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
				// Grey areas mark the restricted top/bottom of the curve
                if(!allTheWayUp)
                    drawMaximumGreyArea(canvas);
                
                if(!allTheWayDown)
                    drawMinimumGreyArea(canvas);
                
                // Draw the stop sign
                if(setpointLogic.isStopped())
                    canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
                else if(setpointLogic.isMinMode())
                    drawOpenLoopCircle(canvas, radius, COLOR_CURRENT_VALUE, 1);
                else if(setpointLogic.isMaxMode())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 2);

                if(targetValue <= setpointLogic.getOvershootBottomValue())
                    drawOpenLoopCircle(canvas, radius, (0xFFffffff - (lineAlpha << 24 )), 1);

                if(targetValue >= setpointLogic.getOvershootTopValue())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xFFffffff, 2);
                else 
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);
                
                
				drawValues(canvas, ref_act_value, true);
				drawDutyPoint(canvas);
				drawValues(canvas, constrainedValue, false);
				

                circle = getCircleInfo((targetValue - greyMin)/(greyMax - greyMin));
				drawValueBox(canvas, circle.inter_y);
			}
			else // Default constant pressure, aka. !isProportionalMode 
			{
				// Fallback for any remaining mode: drawn like constant pressure, but with the duty
				// point.
				CircleInfo circle;
				canvas.drawBitmap(qhcurve_graph_bg_curve_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_bg_curve_RawBitmap.getHeight(), null);
				if(!allTheWayUp)
					canvas.drawBitmap(qhcurve_graph_restricted_curve_top_RawBitmap, baseCanvasX, baseCanvasY - GRAPH_HEIGHT, null);
				
				if(!allTheWayDown)
					canvas.drawBitmap(qhcurve_graph_restricted_curve_bottom_RawBitmap, baseCanvasX, baseCanvasY - qhcurve_graph_restricted_curve_bottom_RawBitmap.getHeight(), null);
				
                if(setpointLogic.isStopped())
                    canvas.drawBitmap(qhcurve_stop_RawBitmap, baseCanvasX - qhcurve_stop_RawBitmap.getWidth()/2, baseCanvasY - qhcurve_stop_RawBitmap.getHeight()/2, null);
                else if(setpointLogic.isMinMode())
                    drawOpenLoopCircle(canvas, radius, COLOR_CURRENT_VALUE, 1);
                else if(setpointLogic.isMaxMode())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, COLOR_CURRENT_VALUE, 2);

                if(targetValue <= setpointLogic.getOvershootBottomValue())
                    drawOpenLoopCircle(canvas, radius, (0xFFffffff - (lineAlpha << 24 )), 1);

                if(targetValue >= setpointLogic.getOvershootTopValue())
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xFFffffff, 2);
                else 
                    drawOpenLoopCircle(canvas, GRAPH_HEIGHT, 0xffffffff, 1);			
                
	            drawValues(canvas, ref_act_value, true);
				drawDutyPoint(canvas);
				drawValues(canvas, constrainedValue, false);
				circle = getCircleInfo((targetValue - greyMin)/(greyMax - greyMin));
				drawValueBox(canvas, circle.inter_y);
			}
		}
	}
    
    /**
     * Builds a closed shape starting on the y axis at circleBottom's height and cut at x =
     * left_point_to_x from the axis. It has three shapes: a full arc from circleTop to
     * circleBottom when the cut is past circleBottom's x; the arc down to the cut and then
     * straight down when the cut lies between both x values; otherwise a triangle under the line
     * from the start to circleTop.
     */
    private Path drawSlicePath(CircleInfo circleBottom, CircleInfo circleTop, float left_point_to_x)
    {

        		Path mPath = new Path();
        		int baseCanvasY = H - AXIS_ORIGO_Y;
        		int baseCanvasX = AXIS_ORIGO_X;
        		mPath.moveTo(baseCanvasX,	baseCanvasY - circleBottom.inter_y);

                  // Bounds of the full circle of radius GRAPH_HEIGHT centred on the origin, as
                  // arcTo requires.
                  RectF rect = new RectF(baseCanvasX - GRAPH_HEIGHT,	baseCanvasY - GRAPH_HEIGHT, baseCanvasX + GRAPH_HEIGHT, baseCanvasY + GRAPH_HEIGHT);
                  if(circleBottom.inter_x <= left_point_to_x)
                  {
                	  // Full arc between both intersections
                        double tan_top = Math.atan((float)circleTop.inter_y / (float)circleTop.inter_x);
                        double tan_bottom = Math.atan((float)circleBottom.inter_y / (float)circleBottom.inter_x);
                        double circle_arc = tan_top - tan_bottom;

                        mPath.lineTo(baseCanvasX + circleTop.inter_x,	baseCanvasY - circleTop.inter_y);
                        mPath.arcTo(rect, 90 - (float) radianToDegress(tan_top) + 270, (float) radianToDegress(circle_arc));
                  }
                  else 
                  {
                	  if(circleTop.inter_x <= left_point_to_x && left_point_to_x <= circleBottom.inter_x)
                	  {
                		  // Transition arc/radial line
                          double tan_top = Math.atan((float)circleTop.inter_y / (float)circleTop.inter_x);
                          // Angle at which the circle reaches the cut x, so the arc stops exactly
                          // above the cut.
                          double angle_bottom_short = Math.acos(left_point_to_x / GRAPH_HEIGHT);
                          double circle_arc = tan_top - angle_bottom_short;

                          mPath.lineTo(baseCanvasX + circleTop.inter_x,	baseCanvasY - circleTop.inter_y);
                          mPath.arcTo(rect, 90 - (float) radianToDegress(tan_top) + 270, (float) radianToDegress(circle_arc));
                          mPath.lineTo(baseCanvasX + left_point_to_x,	baseCanvasY - circleBottom.inter_y);
                	  }
                	  else 
                	  {
                		  // Straight line
                		  float point_f = baseCanvasX + left_point_to_x; 
                		  // Slope of the line from the start point to circleTop, then its canvas y
                		  // at the cut x: the triangle's top corner.
                		  float c0point_f = (float)(circleTop.inter_y - circleBottom.inter_y)/(float)(circleTop.inter_x);
                		  float c1point_f = (float)(baseCanvasY -circleBottom.inter_y) - (float)(left_point_to_x)*c0point_f;
                		  mPath.lineTo(point_f, c1point_f);
                		  mPath.lineTo(point_f, baseCanvasY - circleBottom.inter_y);
                	  }
                  }
                  
                  // Closing returns to the starting point on the y axis.
                  mPath.close();
                  
                  return mPath;
	}

		
	//Draw x and y axis labels
	private void drawAxisLabelsAndUnits(Canvas canvas) 
    {
        
        int baseCanvasY = H - AXIS_ORIGO_Y;
        int baseCanvasX = AXIS_ORIGO_X;
        
        if(qh_yaxis_label_and_unit_bitmap != null)
        {
        	canvas.drawBitmap(qh_yaxis_label_and_unit_bitmap, (float)(baseCanvasX - 10*density), (float)(baseCanvasY - GRAPH_HEIGHT - qh_yaxis_label_and_unit_bitmap.getHeight()), null);
        }
        
        if(qh_xaxis_label_and_unit_bitmap != null)
        	canvas.drawBitmap(qh_xaxis_label_and_unit_bitmap, (float)(baseCanvasX + (GRAPH_HEIGHT)), (float)(baseCanvasY - qh_xaxis_label_and_unit_bitmap.getHeight()/2), null);
        
    }
	/**
	 * Draws a quarter circle around the origin from 269.5° sweeping 91°, so the stroke reaches
	 * half a degree past both axes and leaves no gap at either end.
	 */
	private void drawOpenLoopCircle(Canvas theCanvas, int radius, int color, double linewidth)
	{
        int baseCanvasY = H - AXIS_ORIGO_Y;
        int baseCanvasX = AXIS_ORIGO_X;
		theCanvas.drawArc(new RectF(baseCanvasX - radius, baseCanvasY - radius, baseCanvasX + radius, baseCanvasY + radius), 269.5f, 91f, false, makeLinePaint(color, linewidth));
	}
	
	private Paint makeLinePaint(int color, double linewidth)
    {
        // Stroke width is 2 × linewidth × density, so width 1 is 4 px at density 2.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE); 
        paint.setColor(color);
		paint.setStrokeWidth((float)(2.0*linewidth*density));
        return paint;
    }

    /**
     * Maps a value to a radius inside the usable range and adds the lower band when one is
     * reserved. Example with greyMin 0, greyMax 10, value 5, GRAPH_HEIGHT 410 and both bands
     * reserved: internal 286, 0.5×286+0.4 = 143.4 becomes 143, plus 64 gives 207.
     */
    private int getOpenLoopScaledSize(double quantity, boolean limitToBound)
    {
		double radiusRatio = (quantity - greyMin)/(greyMax - greyMin);
		// Without clamping, values outside the range give radii below the band or past the top of
		// the range.
		if(limitToBound) {
			if(radiusRatio < 0d)
				radiusRatio = 0d;
			else if(radiusRatio > 1d) 
				radiusRatio = 1d;
		}
		int radius = (int)((radiusRatio * getInternalHeight()) + 0.4);
		radius += allTheWayDown ? 0 : WAYDOWN_EXTRA;
		return radius;
    }
	
	/**
	 * Usable radius left after reserving the bands: 410 - 64 - 60 = 286 at density 2 when both
	 * ends are restricted.
	 */
	private int getInternalHeight()
	{
		int graphInternalRadius = GRAPH_HEIGHT;
		if(!allTheWayDown)
			graphInternalRadius -= WAYDOWN_EXTRA;
		if(!allTheWayUp)
			graphInternalRadius -= WAYUP_EXTRA;
		return graphInternalRadius;
	}
	
	/**
	 * Draws the duty point as an L-shaped staircase: a line from the y axis at its height, a line
	 * up from the x axis when flow is positive, and the marker centred on the corner with the
	 * pulsing alpha.
	 */
	private void drawDutyPoint(Canvas canvas)
	{
		// Draw nothing if both q and h is 0
		if(duty_h == 0d && duty_q == 0d)
			return;
		
		final int baseCanvasX = AXIS_ORIGO_X;
		// Holds the raw distance from the bottom, so H - baseCanvasY below is the origin's canvas
		// y.
		final int baseCanvasY = AXIS_ORIGO_Y;
		// duty_q is multiplied by GRAPH_HEIGHT as stored, with no greyMin/greyMax normalisation;
		// only the height goes through duty_h_to_pixels.
		final int q_x = (int)( duty_q * GRAPH_HEIGHT);
        final int h_y = duty_h_to_pixels(duty_h);
        
        Paint  paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF4E8063);
        // Stroke width 0 draws a one-pixel hairline.
        paint.setStrokeWidth(0);

        canvas.drawLine(baseCanvasX, H - baseCanvasY - h_y, baseCanvasX + q_x, H - baseCanvasY - h_y, paint);
        //Vertical stair
        if(duty_q > 0d)
            canvas.drawLine(baseCanvasX + q_x, H - baseCanvasY, baseCanvasX + q_x, H - baseCanvasY - h_y, paint);

        int alphaWidth = qhcurve_dutypoint_RawBitmap.getWidth();
        Paint alphaPaint = new Paint();

        alphaPaint.setAlpha(dutypointAlpha);
        canvas.drawBitmap(qhcurve_dutypoint_RawBitmap, baseCanvasX + q_x - alphaWidth/2, H - baseCanvasY - h_y - qhcurve_dutypoint_RawBitmap.getHeight()/2, alphaPaint);
	}
	
	
	/**
	 * Converts a head value to a pixel height on the same scale as getCircleInfo. Example with
	 * greyMin 2, greyMax 10, internal height 286 and band 64: h 6 gives 143+64 = 207, h 12 is
	 * capped at 286+64 = 350, and h 1 falls into the band at 64×(1/2) = 32.
	 */
	private int duty_h_to_pixels(double h)
    {
    	double ratio = (h - greyMin)/(greyMax - greyMin);
    	int graphInternalRadius = getInternalHeight();
		int newRadius = (int)(ratio * graphInternalRadius);

    	// Below the range the height is interpolated inside the lower band by h/greyMin, and only
    	// when a band exists and h is positive; otherwise it stays on the axis.
    	if(ratio < 0d)
    	{
    		if(!allTheWayDown && h > 0d)
    		{
    			if(greyMin > 0d) // Guard against division by zero
    				newRadius = (int)(WAYDOWN_EXTRA * (h/greyMin));
    			else
    				newRadius = 0;
    		}
    		else
        		newRadius = 0;
    	}
    	else
    	{
    		// Above the range the height is capped at the top of the usable range.
    		if(ratio > 1d)
    			newRadius = graphInternalRadius;
    		
    		if(!allTheWayDown)
    			newRadius += WAYDOWN_EXTRA;
    	}

    	return newRadius;
    }
    
    /**
     * Geometry of one value: inter_y is its height above the origin, inter_x is where that height
     * meets the circle, and proportionalY is where the proportional line meets the y axis.
     */
    private static class CircleInfo
	{
		int inter_y;
		int proportionalY;
		int inter_x;
	}
    
	
	/**
	 * Unlike getCircleInfo, the height is a plain fraction of the full radius, with no band
	 * offsets and no proportional line.
	 */
	protected CircleInfo getRawCircleInfo(double quantity)
	{
		int graphInternalRadius = GRAPH_HEIGHT;
		CircleInfo pInfo;
		pInfo = new CircleInfo();
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values.
		pInfo.inter_y = (int)(quantity * graphInternalRadius +.5d);
		pInfo.inter_x = (int)(calculateCircleIntersectionX(pInfo.inter_y) + .5d);
		return pInfo;
	}

	
	/**
	 * quantity is a fraction of the range, 0 at greyMin and 1 at greyMax. In proportional mode the
	 * y-axis end comes from setpoint × proportionalRatio: with greyMin 1, greyMax 9, ratio 0.5 and
	 * quantity 0.5, the setpoint is 5, the proportional value 2.5 gives 286×1.5/8 rounded to 54
	 * plus 64 = 118, while inter_y is 143+64 = 207.
	 */
	protected CircleInfo getCircleInfo(double quantity)
	{
        int graphInternalRadius = getInternalHeight();
        CircleInfo pInfo;
            pInfo = new CircleInfo();
            
            pInfo.inter_y = (int)(quantity * graphInternalRadius +.5d);
            if(!allTheWayDown)
            	pInfo.inter_y += WAYDOWN_EXTRA;
            
            if(isProportionalMode)
            {
                double targetVal = (quantity * (greyMax-greyMin) + greyMin);
                double currentProportionalVal =  targetVal * proportionalRatio;
                
                //Calculate height in relation to minimum value
                if(currentProportionalVal >= greyMin) {
                    pInfo.proportionalY = (int)(graphInternalRadius * (currentProportionalVal - greyMin) / (greyMax - greyMin) +.5d);
                    if(!allTheWayDown)
	                	pInfo.proportionalY += WAYDOWN_EXTRA;
                } else { 
                	// A proportional value below greyMin is placed inside the lower band; when
                	// greyMin is not positive, proportionalY keeps its default 0.
                	if(greyMin > 0d) {
                		pInfo.proportionalY = (int)(WAYDOWN_EXTRA * (currentProportionalVal/greyMin) +.5d);
                	}
                }

                
            } else {
            	pInfo.proportionalY = pInfo.inter_y;
            }
            
            // Heights at or above the radius give x 0, putting the point on the y axis.
            pInfo.inter_x = (int)(calculateCircleIntersectionX(pInfo.inter_y) + .5d);
        
        return pInfo;
	}
	
	
    /**
     * Draws a value as a horizontal line across the circle's width at its height, using the same
     * scaling and opacity rules as drawValueProjections.
     */
    private void drawValuesAsConstantLine(Canvas theCanvas, double value, boolean isShadow)
    {
    	double pct = (value - greyMin) / (greyMax - greyMin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint alphaPaint = new Paint();

        paint.setStyle(Paint.Style.STROKE); 
        // Width 0 is a one-pixel hairline; only the non-shadow line outside proportional mode is 2
        // px.
        paint.setStrokeWidth(isProportionalMode ? 0 : (isShadow ? 0 : 2));
        
        int baseCanvasY = H - AXIS_ORIGO_Y;
        int baseCanvasX = AXIS_ORIGO_X;
        
        // Proportional mode halves the line opacity so the separate proportional line stands out.
        int pOpacity = isProportionalMode ? lineAlpha/2 : lineAlpha;
        int opacity = lineAlpha;
        alphaPaint.setAlpha(isShadow ? 170 : opacity);
        
        paint.setColor(isShadow ? COLOR_CURRENT_VALUE : (pOpacity << 24 ) | 0xFFFFFF);
        int line_y = (int)(pct * getInternalHeight() +.5d);
        if(!allTheWayDown)
        	line_y += WAYDOWN_EXTRA;
        theCanvas.drawLine(baseCanvasX, baseCanvasY - line_y, baseCanvasX + GRAPH_HEIGHT, baseCanvasY - line_y, paint);
    }
    
    /**
     * Draws projections only when the value lies strictly between the overshoot bounds; at or
     * beyond either bound this method draws nothing, and onDraw's overshoot arcs show the state
     * instead.
     */
    private void drawValues(Canvas theCanvas, double value, boolean isShadow)
    {
        double pct = (value - greyMin) / (greyMax - greyMin);
        
        CircleInfo pInfo = getCircleInfo(pct);
        
        CircleInfo  pInfoTop, pInfoBottom;
        
        if(value >= setpointLogic.getOvershootTopValue())
        {
            pInfoTop = getCircleInfo(1d);
        } else if(value <= setpointLogic.getOvershootBottomValue())
        {
            pInfoBottom = getCircleInfo(0d);
        } else {
            drawValueProjections(theCanvas, pInfo, isShadow, pInfo.inter_y);
        }
    }

    /**
     * Draws the value readout at the left edge, its top 19 dp above the given height, with the
     * localized unclamped target right-aligned at 45 dp and its baseline 6 dp below that height.
     */
    private void drawValueBox(Canvas theCanvas, int inter_y)
    {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float canvas_x = 0;
         
        float canvas_y = (float)(H - AXIS_ORIGO_Y - inter_y - 38.0*density/2.0);
        theCanvas.drawBitmap(qhcurve_eye_RawBitmap, canvas_x, canvas_y, null);
        paint.setColor(Color.BLACK);
        paint.setTextSize((float)(18.0*density));
        paint.setTypeface(Typeface.SANS_SERIF);

        paint.setTextAlign(Paint.Align.RIGHT);
        
        
        String valString = setpointLogic.getLocalizedValueString(getContext(),targetValue);
        
        if(valString.length() == 4)
        	paint.setTextSize((float)(16.0*density));
        else if (valString.length() == 5)
        	paint.setTextSize((float)(14.0*density));
        else if (valString.length() > 5)
        	paint.setTextSize((float)(12.0*density));
            
        
        theCanvas.drawText(valString, (float)(90.0 * density/2.0), (float)(H - AXIS_ORIGO_Y - inter_y) + (float)(12.0*density/2.0), paint);
    }
	
	/**
	 * Draws a line from the y axis to the value's point on the curve and a marker offset 10 dp up
	 * and left of that point; shadows use a fixed marker alpha of 170.
	 */
	private void drawValueProjections(Canvas theCanvas, CircleInfo pInfo, boolean isShadow, int inter_y)
    {
        final int pixel = (int)(20 * density/2);
        Bitmap qhcurve_point_RawBitmap = this.qhcurve_point_RawBitmap;
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint alphaPaint = new Paint();

        paint.setStyle(Paint.Style.STROKE); 
        paint.setStrokeWidth(isProportionalMode ? 0 : (isShadow ? 0 : 2));
        
        int baseCanvasY = H - AXIS_ORIGO_Y;
        int baseCanvasX = AXIS_ORIGO_X;
        
        int pOpacity = isProportionalMode ? lineAlpha/2 : lineAlpha;
        int opacity = lineAlpha;
        alphaPaint.setAlpha(isShadow ? 170 : opacity);
        
        paint.setColor(isShadow ? COLOR_CURRENT_VALUE : (pOpacity << 24 ) | 0xFFFFFF);
        theCanvas.drawLine(baseCanvasX, baseCanvasY - inter_y, baseCanvasX + pInfo.inter_x, baseCanvasY - pInfo.inter_y, paint);
        theCanvas.drawBitmap(qhcurve_point_RawBitmap, -pixel + (baseCanvasX + pInfo.inter_x), -pixel + baseCanvasY - pInfo.inter_y, alphaPaint);

        // In proportional mode a thicker line joins proportionalY on the y axis to the curve
        // point, and a second marker is placed on the axis.
        if(isProportionalMode)
        {
            paint.setStrokeWidth(3);
            paint.setColor(!isShadow ? (opacity << 24 ) | 0xFFFFFF : COLOR_CURRENT_VALUE); 
            int prop_inter_y = pInfo.proportionalY;
            theCanvas.drawLine(baseCanvasX, baseCanvasY - prop_inter_y, baseCanvasX + pInfo.inter_x, baseCanvasY - pInfo.inter_y, paint);
            
            theCanvas.drawBitmap(qhcurve_point_RawBitmap, -pixel + baseCanvasX, -pixel + baseCanvasY - prop_inter_y, alphaPaint);
        }
    }
    
	/**
	 * Fills the region above the maximum's proportional line up to the top of the circle, then
	 * strokes the boundary line in a lighter grey.
	 */
	private void drawMaximumGreyArea(Canvas theCanvas)
	{
        
        int baseCanvasY = H - AXIS_ORIGO_Y;
        int baseCanvasX = AXIS_ORIGO_X;
		
		CircleInfo pInfo = getCircleInfo(1d);
		
		rect.left = baseCanvasX - GRAPH_HEIGHT;
		rect.top = H-AXIS_ORIGO_Y-GRAPH_HEIGHT;
		rect.right = AXIS_ORIGO_X+GRAPH_HEIGHT;
		rect.bottom = H-AXIS_ORIGO_Y+GRAPH_HEIGHT;
		
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(78, 81, 83)); 
		paint.setStyle(Paint.Style.FILL);  
		
		path.reset();
		path.moveTo(baseCanvasX, baseCanvasY - pInfo.proportionalY);
		path.lineTo(baseCanvasX + pInfo.inter_x, baseCanvasY - pInfo.inter_y);
		float angle = (float)Math.atan((double)pInfo.inter_y / pInfo.inter_x);
		// Starts at the maximum's angle and sweeps counter-clockwise by (90 - angle) to 12
		// o'clock; closing then runs down the y axis back to the start.
		path.arcTo(rect, -radianToDegress(angle), -(90 - radianToDegress(angle)));
		path.close();
		theCanvas.drawPath(path, paint);
		
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(168, 168, 168)); 
		paint.setStrokeWidth(2);
		theCanvas.drawLine(baseCanvasX, baseCanvasY - pInfo.proportionalY, baseCanvasX + pInfo.inter_x, baseCanvasY - pInfo.inter_y, paint);
	}
	
	/**
	 * Fills the region from the origin up to the minimum's proportional line and out to the
	 * circle, then strokes that boundary line.
	 */
	private void drawMinimumGreyArea(Canvas theCanvas)
	{
		
        int baseCanvasY = H - AXIS_ORIGO_Y;
        int baseCanvasX = AXIS_ORIGO_X;
		
		CircleInfo pInfo = getCircleInfo(0d);
		
		rect.left = baseCanvasX - GRAPH_HEIGHT;
		rect.top = H-AXIS_ORIGO_Y-GRAPH_HEIGHT;
		rect.right = AXIS_ORIGO_X+GRAPH_HEIGHT;
		rect.bottom = H-AXIS_ORIGO_Y+GRAPH_HEIGHT;
		
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(78, 81, 83)); 
		paint.setStyle(Paint.Style.FILL);  
		
		path.reset();
		path.moveTo(baseCanvasX, baseCanvasY);
		path.lineTo(baseCanvasX, baseCanvasY - pInfo.proportionalY);
		path.lineTo(baseCanvasX + pInfo.inter_x, baseCanvasY - pInfo.inter_y);
		float angle = (float)Math.atan((double)pInfo.inter_y / pInfo.inter_x);
		// Sweeps clockwise from the minimum's angle down to 0°, the point where the circle meets
		// the x axis; closing then runs back along the x axis to the origin.
		path.arcTo(rect, -radianToDegress(angle), radianToDegress(angle));
		path.close();
		theCanvas.drawPath(path, paint);
		
		
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(168, 168, 168)); 
		paint.setStrokeWidth(2);
		theCanvas.drawLine(baseCanvasX, baseCanvasY - pInfo.proportionalY, baseCanvasX + pInfo.inter_x, baseCanvasY - pInfo.inter_y, paint);
	}
    private float radianToDegress(double rad)
    {
    	// Converts radians to degrees for the Path and Canvas arc APIs.
    	return (float)((rad*360)/(2*Math.PI));
    }
    
	/**
	 * x where a horizontal line at height y meets the circle, √(R² - y²); 0 at or above the
	 * radius. With R 410 and y 207 it gives about 353.9.
	 */
	private double calculateCircleIntersectionX(double y)
	{
		double r2m2 = GRAPH_HEIGHT * GRAPH_HEIGHT - y * y;
		return ((r2m2 > 0d) ?  Math.sqrt(r2m2) : 0d);
	}
  

	
	public double getConstrainedValue()
	{
		return constrainedValue;
	}
	
	/**
	 * Flow-adapt mode sends the clamped value; every other mode sends the raw target, which may
	 * lie outside greyMin..greyMax.
	 */
	public double getValueToSendToPump()
	{
		if(setpointLogic.isFlowAdaptMode())
		{
			return constrainedValue;
		} else {
			return targetValue;
		}
	}

	
	public double getGreyMin()
	{
		return greyMin;
	}
	
	public double getGreyMax()
	{
		return greyMax;
	}
	
	public boolean isProportionalMode()
	{
		return isProportionalMode;
	}
	
	public boolean isAllTheWayDown()
	{
		return allTheWayDown;
	}
	
	public boolean isAllTheWayUp()
	{
		return allTheWayUp;
	}
	
	public boolean isready()
	{
		return isReady;
	}
	
	/**
	 * Recycles every decoded bitmap and any cached label bitmap, and drops both timers.
	 * Timer.purge only removes cancelled tasks, and later fade or pulse scheduling would hit a
	 * null timer, so this must be the last call.
	 */
	public void recycle()
	{
		qhcurve_point_RawBitmap.recycle();
        qhcurve_point_RawBitmap = null;

        qhcurve_graph_restricted_curve_top_RawBitmap.recycle();
        qhcurve_graph_restricted_curve_top_RawBitmap = null;


        qhcurve_graph_restricted_curve_bottom_RawBitmap.recycle();
        qhcurve_graph_restricted_curve_bottom_RawBitmap = null;
        
        
        qhcurve_graph_bg_curve_RawBitmap.recycle();
        qhcurve_graph_bg_curve_RawBitmap = null;
        
        qhcurve_graph_bg_noncurved_RawBitmap.recycle();
        qhcurve_graph_bg_noncurved_RawBitmap = null;
        qhcurve_graph_restricted_noncurve_RawBitmap.recycle();
        qhcurve_graph_restricted_noncurve_RawBitmap = null;
        qhcurve_readout_flowlimit.recycle();
        qhcurve_readout_flowlimit = null;
        qhcurve_stop_RawBitmap.recycle();
        qhcurve_stop_RawBitmap = null;
        
        qhcurve_eye_RawBitmap.recycle();
        qhcurve_eye_RawBitmap = null;
        qhcurve_dutypoint_RawBitmap.recycle();
        qhcurve_dutypoint_RawBitmap = null;
        qhcurve_logo_autoAdapt.recycle();
        qhcurve_logo_autoAdapt = null;
        qhcurve_logo_autoFlow.recycle();
        qhcurve_logo_autoFlow = null;
        
        if(qh_xaxis_label_and_unit_bitmap != null)
        {
        	qh_xaxis_label_and_unit_bitmap.recycle();
            qh_xaxis_label_and_unit_bitmap = null;
        }
        if(qh_yaxis_label_and_unit_bitmap != null)
        {
        	qh_yaxis_label_and_unit_bitmap.recycle();
            qh_yaxis_label_and_unit_bitmap = null;
        }
		if(qh_yaxis_min != null)
        {
			qh_yaxis_min.recycle();
			qh_yaxis_min = null;
        }
		if(qh_yaxis_max_limited != null)
        {
			qh_yaxis_max_limited.recycle();
			qh_yaxis_max_limited = null;
        }
		if(qh_yaxis_max != null)
        {
			qh_yaxis_max.recycle();
			qh_yaxis_max = null;
        }
		if(qh_axis_bitmap != null)
		{
			qh_axis_bitmap.recycle();
			qh_axis_bitmap = null;
		}
		
		fadeTimer.purge();
		fadeTimer = null;
		dutypointAnimTimer.purge();
		dutypointAnimTimer = null;
	}

	public SetpointLogic getSetpointLogic() {
		return setpointLogic;
	}

	/**
	 * Value at the full scale: display max divided by the max fraction. For example, 8 at a
	 * fraction of 0.8 gives 10.
	 */
	public double topValue() {
		return this.setpointLogic.getDisplay_max() / this.setpointLogic.getRangeMaxFraction();
	}

	/**
	 * Must be set before the first onDraw that finds a control mode, because the slider is
	 * attached to this view.
	 */
	public void setTouchView(ViewGroup topFrame) {
		this.touchView = topFrame;
	}

	public void startDutypointAnim()
	{
		dutypointStartAnim();
	}
	
	public void stopDutypointAnim()
	{
		dutypointStopAnim();
	}
	
	
	/**
	 * Fixed answers for the layout editor preview: flow-adapt mode, no setpoint request, display
	 * values in metres, and an actual value of 5.
	 */
	private class MockSetpointLogic extends SetpointLogic
	{

		@Override
		public void pollKnownUris(LdmValues measurements, LdmValueGroup uris)
		{

		}

		@Override
		public boolean isFlowAdaptMode()
		{
			return true;
		}

		@Override
		protected LdmRequestSet prepareSetpointRequest(LdmValues measurements, double value)
		{
			return null;
		}

		@Override
		public DisplayMeasurement makeDisplayValue(double value)
		{
			return new DisplayMeasurement("m", value);
		}

		@Override
		public DisplayMeasurement getActualValue(Context context)
		{
			return new DisplayMeasurement("m", 5d);
		}

		@Override
		public Double getControlledMeasure(LdmValues measurements) { return null; }

	}

	/**
	 * The readout text inside qhcurve_yaxis_readout_vg, rewritten before each snapshot in
	 * updateAxisLabels.
	 */
	private TextView qhcurve_yaxis_readout_tv;

}
