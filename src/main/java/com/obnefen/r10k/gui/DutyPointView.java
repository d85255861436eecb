/*
 * Draws a pump QH chart on a Canvas: the pump curve, given as a fifth-degree polynomial, the
 * allowed duty point polygon, the axes, and markers for a chosen duty point and a reported set
 * point. The user picks a duty point either by tapping inside the allowed range or by typing Q and
 * H into two text views. Both paths end in the pixel fields x and y that onDraw reads, and a tap
 * also rewrites the text views so the two stay in step. Data values map to pixels through qSample
 * and hSample, which onDraw recomputes from the view size, so every pixel conversion depends on
 * the latest draw. drawSetPoint adds the set point line and freezes the duty point marker; a Timer
 * task pulses an alpha once startDutypointAnim schedules it, and recycle releases the bitmaps and
 * the timer.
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
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DutyPointView extends View implements View.OnTouchListener{
	
	/**
	 * Reads the curve description from aValue: indices 0 to 5 are polynomial coefficients, 6 and 7
	 * are the axis maxima, and 8 is the last Q of the drawn curve. It fills the two text views
	 * from the user duty point of the first limits entry and only then attaches the input
	 * watchers, so filling the fields at start does not move the marker. Touches are taken from
	 * the enclosing node rather than from this view.
	 */
	public DutyPointView(Context context, GuiContext gc, LinearLayout node, double[] aValue, ArrayList<DutyPointWidget.QHCurveLimits> aQHCurveLimits, double controlMode, List<TextView> numbersViewValueViews, ScrollView scroll) {
		super(context);
		this.context = context;
        Resources r = context.getResources();
        density = context.getResources().getDisplayMetrics().density;
        Log.e("density ==>",density+"");
        // Text sizes use the scaled density, which follows the user font scale; the plain density
        // is only logged.
        density = context.getResources().getDisplayMetrics().scaledDensity;        
        // 70 dp in pixels splits into margins. For example, at 480 dpi 70 * 3 = 210 px, so
        // reduceHeight is 105 and halfReduceHeight is 52 after integer division.
        fullReduceHeight = (int) convertDpToPixel(70);
        reduceHeight = fullReduceHeight/2;
        halfReduceHeight = reduceHeight/2;
		this.gc = gc;
		this.aValue = aValue;
		this.controlMode = controlMode;
		this.aQHCurveLimits = aQHCurveLimits;
		this.numbersViewValueViews = numbersViewValueViews;
		this.scroll = scroll;
		maxQ = (float) aValue[6];
		maxH = (float) aValue[7];
		// The fixed curve runs from Q 0 to aValue[8]; it is sampled once here and reused on every
		// draw.
		activePoints = calEnableCurveValue(0, (float)aValue[8]);
		node.setOnTouchListener(DutyPointView.this);
		Bitmap b = BitmapFactory.decodeResource(r, R.drawable.qh_eye);
		// The bitmap behind the set point label is stretched to the margin width plus 30 px but
		// keeps its own height.
		sizeBitmap = Bitmap.createScaledBitmap(b, reduceHeight+30, b.getHeight(), false);
		iconPlus = BitmapFactory.decodeResource(r , R.drawable.qhcurve_qh_duty_point);
		
		// Values are compared after rounding to one decimal, so a user point that lies outside a
		// limit only within that rounding still counts as inside. An out-of-range point shows "-"
		// instead of a number.
		if((fomateDouble(aQHCurveLimits.get(0).q_duty_point_user, 1) < fomateDouble(aQHCurveLimits.get(0).q_duty_point_min, 1)) 
				|| (fomateDouble(aQHCurveLimits.get(0).q_duty_point_user, 1) > fomateDouble(aQHCurveLimits.get(0).q_duty_point_max, 1))) {
			numbersViewValueViews.get(0).setText("-");
        } else {
        	DisplayMeasurement dp =  getConValue(aQHCurveLimits.get(0).q_duty_point_user, unitIndexQ);
        	numbersViewValueViews.get(0).setText(dp.displayValue());
        }
		if((fomateDouble(aQHCurveLimits.get(0).h_duty_point_user, 1) < fomateDouble(aQHCurveLimits.get(0).h_duty_point_min, 1)) 
				|| (fomateDouble(aQHCurveLimits.get(0).h_duty_point_user, 1) > fomateDouble(aQHCurveLimits.get(0).h_duty_point_max, 1))) {
			numbersViewValueViews.get(1).setText("-");
        } else {
        	DisplayMeasurement dp =  getConValue(aQHCurveLimits.get(0).h_duty_point_user, unitIndexH);
        	numbersViewValueViews.get(1).setText(dp.displayValue());
        }
		// Both watchers receive the full list, because each one reads both fields whenever either
		// changes.
		numbersViewValueViews.get(0).addTextChangedListener(new DecimalInputTextWatcher(numbersViewValueViews.get(0), 1, numbersViewValueViews));
		numbersViewValueViews.get(1).addTextChangedListener(new DecimalInputTextWatcher(numbersViewValueViews.get(1), 1, numbersViewValueViews));
		getPlusValue();
		getFlowHeadMinMaxValue();
	}
	
	/**
	 * Stores the duty point limits as their displayed text parses back, in the preferred units and
	 * one decimal, so onTouch can compare a tapped point with them in the form the user sees. Each
	 * limit falls back to 0 on any exception; a max of 0 then rejects every positive tap.
	 */
	private void getFlowHeadMinMaxValue() {
		try {
			DisplayMeasurement disQ =  getConValue(aQHCurveLimits.get(0).q_duty_point_min, unitIndexQ);
			String minQ = disQ.displayValue();
			flowMin = (float) UnitConversion.getDolubleValue(context, minQ);
		} catch (Exception e) {
			flowMin = 0;
		}
		try {
			DisplayMeasurement disH =  getConValue(aQHCurveLimits.get(0).h_duty_point_min, unitIndexH);
			String minH = disH.displayValue();
			headMin = (float) UnitConversion.getDolubleValue(context, minH);
		} catch (Exception e) {
			headMin = 0;
		}
		
		try {
			DisplayMeasurement disQ =  getConValue(aQHCurveLimits.get(0).q_duty_point_max, unitIndexQ);
			String maxQ = disQ.displayValue();
			flowMax = (float) UnitConversion.getDolubleValue(context, maxQ);
		} catch (Exception e) {
			flowMax = 0;
		}
		try {
			DisplayMeasurement disH =  getConValue(aQHCurveLimits.get(0).h_duty_point_max, unitIndexH);
			String maxH = disH.displayValue();
			headMax = (float) UnitConversion.getDolubleValue(context, maxH);
		} catch (Exception e) {
			headMax = 0;
		}
	}
	
	/**
	 * Uses the system display metrics and rounds to whole pixels. For example, 70 dp at 320 dpi
	 * gives 70 * 2 = 140.
	 */
	private float convertDpToPixel(float dp){
	    float px = Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));       
	    return px;
	}
		
	/**
	 * Margins around the plot: fullReduceHeight is the total inset per axis, and reduceHeight is
	 * the offset of the plot origin from the left and top edges.
	 */
	private int reduceHeight, fullReduceHeight, halfReduceHeight;
	/**
	 * Plot size in pixels, set at the start of every onDraw.
	 */
	private float height = 0 , width = 0;
	Context context;
	GuiContext gc;
	private float maxQ, maxH;
	private float qSample;
	private float hSample;
	/**
	 * The axis minimums stay 0, so a data value v maps to reduceHeight + v * qSample horizontally
	 * and to reduceHeight + height - v * hSample vertically.
	 */
	private int minQ = 0, minH = 0;
	/**
	 * x and y hold the current duty point in view pixels, with 0 meaning none has been picked. cx
	 * and cy keep the copy taken by drawSetPoint for the green marker.
	 */
	private float x = 0, y = 0, cx = 0, cy = 0;
	private double aValue[];
	private float plusQValue = 0, plusHValue = 0;
	/**
	 * -1 marks that no set point has been received; onDraw draws the set point only once
	 * qatH_Setpoint_Calc is 0 or more.
	 */
	private float h_Setpoint_Calc = -1,qatH_Setpoint_Calc = -1, h_setpoint_calculated_at_q_duty_point_min = -1;
	private ArrayList<DutyPointWidget.QHCurveLimits> aQHCurveLimits;
	private double controlMode;
    private ArrayList<ActivePoint> activePoints;
    private List<TextView> numbersViewValueViews;
    private Bitmap sizeBitmap;
    private double density;
    private ScrollView scroll;
    
    /**
     * Indexes into GeniUnitTable for the Q and H units, passed to every conversion.
     */
    private final int unitIndexQ = 23;
    private final int unitIndexH = 25;
    
    /**
     * Duty point limits in display units and one decimal, filled by getFlowHeadMinMaxValue.
     */
    private float flowMin, flowMax, headMin, headMax;
    
    @Override
	protected void onDraw(Canvas canvas) {
    	// Scales are recomputed from the current view size. For example, a 770 px wide view with a
    	// 210 px inset leaves a width of 560; with maxQ 8, qSample is 70 px per unit.
    	height = getHeight() - fullReduceHeight;
        width = getWidth() - fullReduceHeight;
        qSample = width /(maxQ - minQ);
        hSample = height /(maxH - minH);
        // The first pass uses a transparent fill, so only the second, white stroke pass shows;
        // each pass also redraws the axes.
        drawFullCurve(canvas, 0);
        drawFullCurve(canvas, 1);
        drawPoly(canvas, Color.BLACK);
        // The orange marker needs a picked point that lies inside the plot rectangle, to the right
        // of and below the origin margin.
        if(x != 0 && y != 0) {
        	if(x > reduceHeight && x <= reduceHeight + width 
        			&& y < reduceHeight + height && y >= reduceHeight) {
        		drawOrangeLine(canvas);
        	}
        }
        if(qatH_Setpoint_Calc >= 0){
        	drawSetPointCurve(canvas);        	
        }
	}
    
    /**
     * Draws the frozen duty point in green, with guide lines to both axes. It then draws the set
     * point line in white from the H axis at h_Setpoint_Calc across to qatH_Setpoint_Calc. In
     * control mode 1 that line bends down to the H computed at the minimum duty flow, which gives
     * a sloped second segment and a third circle.
     */
    private void drawSetPointCurve(Canvas canvas) {
    	Paint pentagonPaint = new Paint();
    	pentagonPaint.setStyle(Paint.Style.STROKE);
    	pentagonPaint.setStrokeWidth(4);
    	pentagonPaint.setColor(0xff22b14c);
    	
    	Path pathRight = new Path();
    	pathRight.moveTo(reduceHeight + 0, cy);
    	pathRight.lineTo(cx, cy);
    	pathRight.lineTo(cx, reduceHeight + height);
    	canvas.drawPath(pathRight, pentagonPaint);
    	
    	pentagonPaint.setStyle(Paint.Style.FILL);
    	canvas.drawCircle(cx, cy, 15, pentagonPaint);
    	
    	setTextPaint(pentagonPaint, "Duty point", Color.WHITE);

    	canvas.drawText("Duty point", cx + 30, cy + 50, pentagonPaint);
    	
    	
    	Paint setPoint = new Paint();
     	setPoint.setStyle(Paint.Style.STROKE);
     	setPoint.setStrokeWidth(4);
     	setPoint.setColor(Color.WHITE);
     	
     	Path setPointPath = new Path();
     	setPointPath.moveTo(reduceHeight + 0, reduceHeight + height - (h_Setpoint_Calc * hSample));
     	setPointPath.lineTo(reduceHeight + (qatH_Setpoint_Calc * qSample), reduceHeight + height - (h_Setpoint_Calc * hSample));

     	if(controlMode == 0x01) {
     		setPointPath.lineTo(reduceHeight + (float)aQHCurveLimits.get(0).q_duty_point_min * qSample, reduceHeight + height - (h_setpoint_calculated_at_q_duty_point_min * hSample));
     	}
     	canvas.drawPath(setPointPath, setPoint);
     	
     	setPoint.setStyle(Paint.Style.FILL);
     	canvas.drawCircle(reduceHeight + 0, reduceHeight + height - (h_Setpoint_Calc * hSample), 15, setPoint);
    	canvas.drawCircle(reduceHeight + (qatH_Setpoint_Calc * qSample), reduceHeight + height - (h_Setpoint_Calc * hSample), 15, setPoint);
    	if(controlMode == 0x01) {
    		canvas.drawCircle(reduceHeight + (float)aQHCurveLimits.get(0).q_duty_point_min * qSample, reduceHeight + height - (h_setpoint_calculated_at_q_duty_point_min * hSample), 15, setPoint);
    	}

    	setTextPaint(setPoint, "Set point", Color.WHITE);

     	canvas.drawText("Set point", reduceHeight + (qatH_Setpoint_Calc * qSample) + 30, reduceHeight + height - (h_Setpoint_Calc * hSample) + 10, pentagonPaint);
     	drawValueBox(canvas);
    }
    
     /**
      * Draws the same shape as the green marker but at the live x and y, so it follows taps and
      * typed values while the green marker stays where drawSetPoint put it.
      */
     private void drawOrangeLine(Canvas canvas) {
     	Paint pentagonPaint = new Paint();
     	pentagonPaint.setStyle(Paint.Style.STROKE);
     	pentagonPaint.setStrokeWidth(4);
     	pentagonPaint.setColor(0xffff7f27);
     	
     	Path pathRight = new Path();
     	pathRight.moveTo(reduceHeight + 0, y);
     	pathRight.lineTo(x, y);
     	pathRight.lineTo(x, reduceHeight + height);
     	canvas.drawPath(pathRight, pentagonPaint);
     	
     	pentagonPaint.setStyle(Paint.Style.FILL);
     	canvas.drawCircle(x, y, 15, pentagonPaint);
     	
     	setTextPaint(pentagonPaint,"Duty point", Color.WHITE);
     	
     	canvas.drawText("Duty point", x + 30, y + 50, pentagonPaint);
     	pentagonPaint.setColor(0xffff7f27);
     }
    
    /**
     * state 1 strokes the curve in white, and state 0 uses a transparent fill. A new path is built
     * on each call from the cached activePoints.
     */
    private void drawFullCurve(Canvas canvas, int state) {
    	Paint curevPaint = new Paint();
    	curevPaint.setStrokeWidth(4);
    	if(state == 1) {
        	curevPaint.setStyle(Paint.Style.STROKE);
        	curevPaint.setColor(Color.WHITE);
        } else {
        	curevPaint.setStyle(Paint.Style.FILL);
        	curevPaint.setColor(Color.TRANSPARENT);
        }
    	drawXYLine(canvas, Color.WHITE);
        Path pathLeft = new Path();
        
        for(int i=0 ; i<activePoints.size() ; i++ ) {
        	drawCurve(canvas, activePoints.get(i).getQ(), activePoints.get(i).getH(), Color.WHITE, curevPaint, i, pathLeft);
        }
    }
    
    /**
     * Draws the Q axis along the plot bottom and the H axis from the view top down to the bottom,
     * with arrowheads at the top of H and the right end of Q. It labels the axis ends with maxQ
     * and maxH converted to the preferred units.
     */
    private void drawXYLine(Canvas canvas,int textColor) {
    	Paint xyPaint = new Paint();
    	xyPaint.setStyle(Paint.Style.STROKE);
    	xyPaint.setStrokeWidth(4);
    	xyPaint.setColor(textColor);
    	Path ratePath = new Path();
    	ratePath.moveTo(reduceHeight + 0, reduceHeight + height);
    	ratePath.lineTo(fullReduceHeight + width, reduceHeight + height);
    	canvas.drawPath(ratePath, xyPaint);

    	DisplayMeasurement dpQ =  getConValue(maxQ, unitIndexQ);
    	setTextPaint(xyPaint,dpQ.displayValue(), Color.WHITE);
    	
    	xyPaint.setStyle(Paint.Style.FILL);
    	canvas.drawText(""+ dpQ.displayValue(), reduceHeight + width, reduceHeight + height + xyPaint.getTextSize() + 10, xyPaint); 
    	
    	DisplayMeasurement dpH =  getConValue(maxH, unitIndexH);
    	setTextPaint(xyPaint,dpH.displayValue(), Color.WHITE);
    	
    	canvas.drawText(""+ dpH.displayValue(), 0 + halfReduceHeight - xyPaint.getTextSize(), reduceHeight, xyPaint);
    
    	canvas.drawText("Q", (fullReduceHeight + width) - xyPaint.getTextSize(), reduceHeight + height - xyPaint.getTextSize() - 10, xyPaint);
    	
    	canvas.drawText("H", 0 + halfReduceHeight - 10, xyPaint.getTextSize(),  xyPaint);
    	
    	xyPaint.setStyle(Paint.Style.STROKE);
    	Path rightPath = new Path();
    	rightPath.moveTo(reduceHeight + 0, 0);
    	rightPath.lineTo(reduceHeight + 0, reduceHeight + height);
    	canvas.drawPath(rightPath, xyPaint);
    	
    	Path topAngle = new Path();
    	topAngle.moveTo(halfReduceHeight + halfReduceHeight/2, halfReduceHeight/2);
    	topAngle.lineTo(reduceHeight + 0, 0);
    	topAngle.lineTo(reduceHeight + halfReduceHeight - halfReduceHeight/2, halfReduceHeight/2);
    	canvas.drawPath(topAngle, xyPaint);
    	
    	Path bottomAngle = new Path();
    	bottomAngle.moveTo(fullReduceHeight - halfReduceHeight/2 + width, height + halfReduceHeight + halfReduceHeight/2);
    	bottomAngle.lineTo(fullReduceHeight + width, reduceHeight + height);
    	bottomAngle.lineTo(fullReduceHeight - halfReduceHeight/2 + width, reduceHeight + height + halfReduceHeight/2);
    	canvas.drawPath(bottomAngle, xyPaint);
    }
    
    /**
     * Appends one curve sample to the shared path, starting the path with moveTo at index 0, and
     * draws the whole path so far; samples must therefore arrive in order from index 0. Example:
     * with qSample 70, hSample 20, height 400 and reduceHeight 105, a sample at Q 2, H 5 lands at
     * (245, 405).
     */
    private void drawCurve(Canvas canvas, float catchq , float cathight ,int textColor, Paint curevPaint, int index, Path pathLeft) {
    	float x = catchq * qSample + 0;
        float y = height - cathight * hSample;
        if(index == 0) {
        	pathLeft.moveTo(reduceHeight + x,  reduceHeight + y);
        } else {
        	pathLeft.lineTo(reduceHeight + x,  reduceHeight + y);
        }
        canvas.drawPath(pathLeft, curevPaint);
    }
    
    /**
     * Evaluates H at flow x1 as a fifth-degree polynomial whose coefficients are aValue[0] to
     * aValue[5], lowest power first. For example, coefficients 10, 0, -0.1 and zeros give H(5) =
     * 10 - 0.1 * 25 = 7.5.
     */
    private float calHPolValue(float x1) {
        return (float) (aValue[0] + aValue[1] * x1 + aValue[2] * Math.pow(x1, 2) + aValue[3] * Math.pow(x1, 3) + aValue[4] * Math.pow(x1,4) + aValue[5] * Math.pow(x1,5));
    }
    
    /**
     * Paints the allowed area twice with one Paint, first filled dark and then outlined in white,
     * so the outline sits on top of the fill.
     */
    private void drawPoly(Canvas canvas, int col) { 
        Paint paint = new Paint();
        drawStrokewithBackgroundPoly(paint, canvas, 1);
        drawStrokewithBackgroundPoly(paint, canvas, 0);
    }

    /**
     * Builds the allowed duty point polygon from the first limits entry. It starts on the curve at
     * q_at_h_duty_point_max and h_duty_point_max, follows curve samples up to q_duty_point_max,
     * then goes down to h_setpoint_min and back along the bottom and left side to the start. The
     * polygon's region is rebuilt on every call and kept in region.
     */
    private void drawStrokewithBackgroundPoly(Paint paint, Canvas canvas, int state) {
        if(state == 0) {
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setColor(Color.WHITE);
        	paint.setStrokeWidth(4);
        } else {
        	paint.setStyle(Paint.Style.FILL);
        	paint.setColor(0xff222628);
        	paint.setStrokeWidth(4);
        }
    	Path pathPolygon = new Path();
        // In control mode 0 the bottom and left edges are straight, at h_setpoint_min and
        // q_duty_point_min, and the first curve sample is skipped because the start point already
        // sits at that Q.
        if(controlMode == 0.0) {
        	pathPolygon.moveTo((float)aQHCurveLimits.get(0).q_at_h_duty_point_max * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_duty_point_max * hSample + reduceHeight);
	        ArrayList<ActivePoint> setPoints = calEnableCurveValue(aQHCurveLimits.get(0).q_at_h_duty_point_max, aQHCurveLimits.get(0).q_duty_point_max);
	        for(int j=1 ; j<setPoints.size() ; j++) {
	        	pathPolygon.lineTo(setPoints.get(j).getQ() * qSample + reduceHeight, height - setPoints.get(j).getH() * hSample + reduceHeight);
	        }
	        pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_duty_point_max * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_setpoint_min * hSample + reduceHeight);
        	pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_duty_point_min * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_setpoint_min * hSample + reduceHeight);
        	pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_duty_point_min * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_duty_point_max * hSample + reduceHeight);
        	pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_at_h_duty_point_max * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_duty_point_max * hSample + reduceHeight);
        	canvas.drawPath(pathPolygon, paint);        
        } else {
        	pathPolygon.moveTo((float)aQHCurveLimits.get(0).q_at_h_duty_point_max * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_duty_point_max * hSample + reduceHeight);
	        ArrayList<ActivePoint> setPoints = calEnableCurveValue(aQHCurveLimits.get(0).q_at_h_duty_point_max, aQHCurveLimits.get(0).q_duty_point_max);
	        for(int j=0 ; j<setPoints.size() ; j++) {
	        	pathPolygon.lineTo(setPoints.get(j).getQ() * qSample + reduceHeight, height - setPoints.get(j).getH() * hSample + reduceHeight);
	        }
	        pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_duty_point_max * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_setpoint_min * hSample + reduceHeight);
        	pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_duty_point_min * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_duty_point_min * hSample + reduceHeight);
        	pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_duty_point_min * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_duty_point_max_at_q_duty_point_min * hSample + reduceHeight);
        	pathPolygon.lineTo((float)aQHCurveLimits.get(0).q_at_h_duty_point_max * qSample + reduceHeight, height - (float)aQHCurveLimits.get(0).h_duty_point_max * hSample + reduceHeight);
        	canvas.drawPath(pathPolygon, paint);
        }
        // setPath needs a clip region; the polygon's own bounds, truncated to ints, serve as that
        // clip.
        RectF pathPolyRect = new RectF();
        pathPolygon.computeBounds(pathPolyRect, true);
        region = new Region();
        region.setPath(pathPolygon, new Region((int)pathPolyRect.left, (int)pathPolyRect.top, (int)pathPolyRect.right, (int)pathPolyRect.bottom));
    }
    Region region;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    // Every touch event, not only the press, posts a scroll of the enclosing ScrollView back
	    // to its top.
	    scroll.post(new Runnable() {
	        @Override
	        public void run() {
	            scroll.fullScroll(View.FOCUS_UP);
	        }
	    });
	    
	    // Only the press is handled. The pixel is turned back into Q and H by inverting the plot
	    // mapping: with reduceHeight 105 and qSample 70, a tap at x 245 gives (245 - 105) / 70 =
	    // 2.
	    if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
	        float qpts = (event.getX()/qSample - reduceHeight/qSample);
            float hpts = (height/hSample - event.getY()/hSample + reduceHeight/hSample);
            // The tapped values go through the same display conversion and rounding as the stored
            // limits, so the range test compares values in the same units and precision.
            float qDisp = (float) UnitConversion.getDolubleValue(context, getConValue(qpts, unitIndexQ).displayValue());
            float hDisp = (float) UnitConversion.getDolubleValue(context, getConValue(hpts, unitIndexH).displayValue());
            if(qDisp <= flowMax && qDisp >= flowMin && hDisp <=headMax && hDisp >=headMin) {
            	// A second test keeps the point strictly inside the plot rectangle. The pixel
            	// position is then stored rounded to one decimal, and the fields receive the
            	// tapped values, which their watchers see as new input.
            	if((fomateDouble(event.getX(), 1) != 0 && fomateDouble(event.getY(), 1) != 0) && (fomateDouble(event.getX(), 1) > reduceHeight && fomateDouble(event.getX(), 1) < reduceHeight + width
            			&& fomateDouble(event.getY(), 1) < reduceHeight + height && fomateDouble(event.getY(), 1) > reduceHeight)) {
        			x = fomateDouble(event.getX(), 1);
        			y = fomateDouble(event.getY(), 1);
        			DisplayMeasurement dpq =  getConValue((qpts), unitIndexQ);
        			numbersViewValueViews.get(0).setText(dpq.displayValue());
        			DisplayMeasurement dph =  getConValue((hpts), unitIndexH);
                	numbersViewValueViews.get(1).setText(dph.displayValue());
        		}
            }
	    }    
    	// The event is always consumed, so the node's own touch handling never runs.
    	return true;
	}

  	/**
  	 * Samples the curve from beginQ to endQ at the step from getInterval, keeping Q and H rounded
  	 * to two decimals; the end test also compares rounded values. If beginQ equals endQ the step
  	 * is 0 and one point is returned; if beginQ rounds above endQ, the list is empty.
  	 */
  	private ArrayList<ActivePoint> calEnableCurveValue(double beginQ, double endQ)
    {
        ArrayList<ActivePoint> setPoints = new ArrayList<ActivePoint>();
        double xInterval = getInterval( beginQ, endQ );
        for(double x = beginQ; fomateDouble(x,0) <= fomateDouble(endQ, 0) ; x = x + xInterval )
        {
        	ActivePoint temp = new ActivePoint();
        	temp.setQ(fomateDouble(x, 0));
            // H is evaluated at the unrounded x, while the stored Q is rounded.
            temp.setH(fomateDouble(calHPolValue((float)x), 0));
            setPoints.add(temp);
            // A zero or negative step would never advance x, so the loop stops after the first
            // point.
            if(xInterval <= 0) {
            	break;
            }
        }
        return setPoints;
    }
	
  	/**
  	 * Rounds by way of text: type 0 formats with up to two decimals and any other type with one,
  	 * then UnitConversion.getDolubleValue parses the string back. DecimalFormat rounds half-even
  	 * by default, so 2.25 with type 1 becomes 2.2, and 3.14159 with type 0 becomes 3.14.
  	 */
  	float fomateDouble(double value, int type) {
  		DecimalFormat decimalFormat = null;
  		if(type == 0) {
  			decimalFormat = new DecimalFormat("#.##");
  		} else {
  			decimalFormat = new DecimalFormat("#.#");
  		}
    	return (float) UnitConversion.getDolubleValue(context, decimalFormat.format(value));
	}
	/**
	 * This is used to display set point on curve 
	 */
	public void drawSetPoint(double setpoint_calc, double setpoint_qatHDuty, double setpoint_calculated_at_q_duty_point_min, String qValue, String hValue) {
		// Stores the three set point values rounded to two decimals. If no duty point has been
		// picked, one is placed from the qValue and hValue strings, which Float.valueOf must
		// parse, using the scales of the latest draw; the result is then frozen into cx and cy.
		h_Setpoint_Calc = fomateDouble(setpoint_calc, 0);
  		qatH_Setpoint_Calc = fomateDouble(setpoint_qatHDuty, 0);
  		h_setpoint_calculated_at_q_duty_point_min = fomateDouble(setpoint_calculated_at_q_duty_point_min, 0);
  		if(x == 0 && y == 0) {
  			x = fomateDouble(Float.valueOf(qValue) * qSample + reduceHeight, 1);
	    	y = fomateDouble(height - Float.valueOf(hValue) * hSample + reduceHeight, 1);
  		}
  		cx = x;
  		cy = y;
    	invalidate();
	}
	
	/**
	 * Maps a Q and H pair to pixels, rounded to one decimal, and requests a redraw. With qSample
	 * 70 and reduceHeight 105, Q 2 gives x 245.
	 */
	private void calculateValue(double qPts, double hPts) {
		x = fomateDouble((float)(qPts * qSample + reduceHeight), 1);
		y = fomateDouble((float)(height - hPts * hSample + reduceHeight), 1);
		
    	invalidate();
	}
	
	/**
	 * Wraps a raw value of the unit at index in a DisplayMeasurement in the user's preferred unit
	 * of the current unit family, shown with one fraction digit. Its displayValue text is what the
	 * fields and axis labels show.
	 */
	private DisplayMeasurement getConValue(double value, int index) {
		LdmMeasure topicGroupUnitFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
		DisplayMeasurement dpQ = UnitConversion.makeDisplayMeasurementUsingPreferredUnit(
    			gc.getCurrentDevice(), GeniUnitTable.getLdmMeasureUnit(index) , value, 5, topicGroupUnitFamily);
    	dpQ.setFractionDigits(1);
    	return dpQ;
	}
	
	/**
	 * Works like getConValue but builds the measurement in the unit named by the index's own short
	 * name instead of the preferred unit. The watcher passes typed field values through it before
	 * mapping them to pixels.
	 */
	private DisplayMeasurement getRevConValue(double value, int index) {
		LdmMeasure topicGroupUnitFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
		DisplayMeasurement dpQ =  UnitConversion.makeDisplayMeasurementUsingUnit(gc.getCurrentDevice(), GeniUnitTable.getLdmMeasureUnit(index), value, 5, topicGroupUnitFamily, GeniUnitTable.getLdmMeasureUnit(index).getShortName(), context);
    	dpQ.setFractionDigits(1);
    	return dpQ;
	}
	
	/**
	 * Runs on the Timer thread every 100 ms and does nothing while both pulse values are 0.
	 * Otherwise it moves dutypointAlpha by 255 / 10 per tick and bounces at 0 and 255. The int
	 * field takes the truncated sum: going down from 255, it reads 229, then 203. postInvalidate
	 * is used because this thread is not the UI thread.
	 */
	private class DutyPointAnimTimerTask extends TimerTask {
		@Override
		public void run() {
			if(plusQValue == 0 && plusHValue == 0) {
				return;
			}
			float temp = 255.0f;			
			dutypointAlpha += (temp * dutypointAlphaDir) / DUTYPOINT_REDRAWS_PR_SEC;
			if(dutypointAlpha > 255) {
				dutypointAlpha = 255;
				dutypointAlphaDir = -1.0f; 
			} else if(dutypointAlpha < 0) {
				dutypointAlpha = 0;
				dutypointAlphaDir = 1.0f;
			} 
			postInvalidate();
		}
	}
	
	/**
	 * Draws the bitmap at the left edge, centred on the set point line, and writes the set point H
	 * with its unit over it in black, with the text baseline on that line.
	 */
	private void drawValueBox(Canvas canvas) {
        if (sizeBitmap != null) {
            canvas.drawBitmap(sizeBitmap, 0, reduceHeight + height - (h_Setpoint_Calc * hSample) - (sizeBitmap.getHeight() / 2), null);            
            Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            DisplayMeasurement dph =  getConValue(h_Setpoint_Calc, unitIndexH);
            String qpts = dph.displayValue()+" "+ dph.displayUnit();
            setTextPaint(valuePaint, qpts, Color.BLACK);
            canvas.drawText(qpts, 5, reduceHeight + height - (h_Setpoint_Calc * hSample) , valuePaint);
        }
    }
	
	/**
	 * Sets the colour, a sans-serif typeface and a text size that shrinks as the string grows: 14
	 * for under 4 characters, 12 for exactly 4, 10 for 5 and 8 for more, each times the scaled
	 * density. For example, "12.5" at scaled density 2 gives 24 px.
	 */
	private void setTextPaint(Paint valuePaint, String qpts, int color) {
		valuePaint.setColor(color);
		valuePaint.setTypeface(Typeface.SANS_SERIF);
		if(qpts.length() < 4) {
			valuePaint.setTextSize((float)(density * 14));
        } else if(qpts.length() == 4) {
        	valuePaint.setTextSize((float)(density * 12));
        } else if(qpts.length() == 5) {
        	valuePaint.setTextSize((float)(density * 10));
        } else if(qpts.length() > 5) {
        	valuePaint.setTextSize((float)(density * 8));
        }
	}
	
	private Bitmap iconPlus;
	private int dutypointAlpha = 255;

	private float dutypointAlphaDir = 1.0f;
	/**
	 * The tick period is DUTYPOINT_FADEIN_TIME / 10, which is 100 ms. Ten ticks a second match
	 * DUTYPOINT_REDRAWS_PR_SEC, so a full fade between 0 and 255 takes about one second.
	 */
	private final static int DUTYPOINT_FADEIN_TIME = 1000;
	private final static int DUTYPOINT_REDRAWS_PR_SEC = 10;
	private DutyPointAnimTimerTask dutypointAnimTimerTask;
	/**
	 * One Timer exists per view, created with the view; its thread lives until recycle cancels it.
	 */
	private Timer dutypointAnimTimer = new Timer();
	/**
	 * Reads flow and speed for the pulse from the multi-pump or single-pump measures, as chosen by
	 * LdmUtils.isMagna3Multipump. Both measures must be present; otherwise the values stay as they
	 * were, 0 at first, and the pulse task keeps returning early.
	 */
	private void getPlusValue() {
		if(LdmUtils.isMagna3Multipump(gc)) {
			LdmMeasure dpFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MAGNA3_MULTI_FLOW);
			LdmMeasure dpH = gc.getCurrentMeasurements().getMeasure(LdmUris.MAGNA3_MULTI_SPEED);
			if(dpFlow != null && dpH != null) {
				plusQValue = LdmUtils.fomateDouble(dpFlow.getScaledValue());
				plusHValue = LdmUtils.fomateDouble(dpH.getScaledValue());
			}
		} else {
			LdmMeasure dpFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MAGNA3_SINGLE_FLOW);
			LdmMeasure dpH = gc.getCurrentMeasurements().getMeasure(LdmUris.MAGNA3_SINGLE_SPEED);
			if(dpFlow != null && dpH != null) {
				plusQValue = LdmUtils.fomateDouble(dpFlow.getScaledValue());
				plusHValue = LdmUtils.fomateDouble(dpH.getScaledValue());
			}
		}
	}
	
	public void startDutypointAnim() {
		dutypointStartAnim();
	}
	
	public void stopDutypointAnim() {
		dutypointStopAnim();
	}
	
	/**
	 * Schedules a task only in the RADIO_DIRECT and RADIO_LIST connection states; other states
	 * leave the animation off. purge first drops cancelled tasks from the timer queue. After
	 * recycle the timer is cancelled, and Timer.schedule then throws IllegalStateException.
	 */
	private void dutypointStartAnim() {
		switch(gc.getCurrentConnectionState()) {
		case RADIO_DIRECT:
		case RADIO_LIST:
			dutypointAnimTimer.purge();
			dutypointAnimTimerTask = new DutyPointAnimTimerTask();
			dutypointAnimTimer.schedule(dutypointAnimTimerTask, DUTYPOINT_FADEIN_TIME/10, DUTYPOINT_FADEIN_TIME/10);
			break;
		}
	}
	
	/**
	 * Cancels the current task, if there is one, and restores full alpha.
	 */
	private void dutypointStopAnim() {
		if(dutypointAnimTimerTask != null) {
			dutypointAnimTimerTask.cancel();
			dutypointAnimTimerTask = null;
		}
		dutypointAlpha = 255;
	}
	
	/**
	 * Ends the animation's timer thread. The fields are nulled after recycling, so a second call
	 * throws NullPointerException. drawValueBox skips drawing once sizeBitmap is null.
	 */
	public void recycle() {
			dutypointAnimTimer.cancel();
			sizeBitmap.recycle();
			sizeBitmap = null;
			iconPlus.recycle();
			iconPlus = null;
	}
	
	/**
	 * One sampled curve point in data units, as produced by calEnableCurveValue.
	 */
	public class ActivePoint {
		float q;
		float h;
		
		public float getQ() {
			return q;
		}
		public void setQ(float q) {
			this.q = q;
		}
		public float getH() {
			return h;
		}
		public void setH(float h) {
			this.h = h;
		}
	}
	
	 /**
	  * Watches one of the two fields but reacts to the pair. After an insertion it reads both
	  * texts, treats "-" as 0, and when both parse to valid numbers it moves the duty point
	  * through getRevConValue and calculateValue.
	  */
	 public class DecimalInputTextWatcher implements TextWatcher {
		private int mDigitsAfterZero;
		private String mPreviousQValue = "";
		private String mPreviousHValue = "";
		private boolean sendValue = false;
		List<TextView> numbersViewValueViews;

		/**
		 * The watcher always reads from the list, with index 0 for Q and index 1 for H.
		 */
		public DecimalInputTextWatcher(TextView editText, int digitsAfterZero, List<TextView> numbersViewValueViews) {
			mDigitsAfterZero = digitsAfterZero;
			this.numbersViewValueViews = numbersViewValueViews;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only insertions, where count is above 0, are handled, so deleting characters never
			// moves the point. The whole field text is parsed and turned back into a string, so
			// "3" becomes "3.0", which isValid then checks.
			if (count > 0) {
		        String text = "" + UnitConversion.getDolubleValue(context, s.toString());
		        if(isValid(text)) {
		        	TextView editQ = numbersViewValueViews.get(0);
		        	TextView editH = numbersViewValueViews.get(1);
		        	// Both the Q and the H field are checked
		        	String existingQ = "";
		        	String existingH = "";
		        	if(!"".equalsIgnoreCase(editQ.getText().toString())) {
		        		existingQ = editQ.getText().toString();
		        	}
		        	if(!"".equalsIgnoreCase(editH.getText().toString())) {
		        		existingH = editH.getText().toString();
		        	}
		        	// A "-" placeholder counts as 0, so a field left at "-" still lets the other
		        	// field move the point.
		        	String quickCheckQ = "0";
		        	String quickCheckH = "0";
		        	if("-".equalsIgnoreCase(editQ.getText().toString())) {
		        		quickCheckQ = "0";
		        	} else {
		        		quickCheckQ = editQ.getText().toString();
		        	}
		        	if("-".equalsIgnoreCase(editH.getText().toString())) {
		        		quickCheckH = "0";
		        	} else {
		        		quickCheckH = editH.getText().toString();
		        	}
		        	
		        	// The previous-value fields keep their initial empty string in this code, so
		        	// any nonempty field sets sendValue.
		        	if(quickCheckQ.toString().length() <= 0) {
		        		
		        	} else {
		        		if(!quickCheckQ.equals("-") && !quickCheckQ.equalsIgnoreCase(mPreviousQValue)) {
			        		sendValue = true;
			        	}
		        	}
		        	if(quickCheckH.toString().length() <= 0) {
		        		
		        	} else {
		        		if(!quickCheckH.equals("-") && !quickCheckH.equalsIgnoreCase(mPreviousHValue)){
			        		sendValue = true;
			        	}
		        	}
		        	// Both fields must hold valid numbers with at most mDigitsAfterZero decimals.
		        	// Any conversion failure is logged, and the point stays where it was.
		        	if(sendValue && isValid(""+UnitConversion.getDolubleValue(context, quickCheckQ)) && isValid(""+UnitConversion.getDolubleValue(context, quickCheckH)))  {	 
		        		sendValue = false;
		        		try {
		        			DisplayMeasurement disH =  getRevConValue(UnitConversion.getDolubleValue(context, quickCheckH), unitIndexH);
		             		DisplayMeasurement disQ =  getRevConValue(UnitConversion.getDolubleValue(context, quickCheckQ), unitIndexQ);
		        			calculateValue(UnitConversion.getDolubleValue(context, disQ.displayValue()), UnitConversion.getDolubleValue(context, disH.displayValue()));
		        		} catch (Exception e) {
		        			android.util.Log.e("Err","Exception "+e.getMessage());
		        		}
		        	}
		        	
		        }
		    }
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * The pattern accepts digits with an optional point and up to mDigitsAfterZero decimals,
		 * an empty string (the empty alternative between the two bars), or a lone point. With one
		 * decimal, "12.5" passes while "12.55" and "-1.0" fail, so negative values never move the
		 * point.
		 */
		private boolean isValid(String text) {
			Pattern pattern = Pattern.compile("[0-9]*((\\.[0-9]{0," + mDigitsAfterZero + "})?)||(\\.)?");
			Matcher matcher = pattern.matcher(text);
			return matcher.matches();
		}
	}
	
	/**
	 * Gives the sampling step for a span of b - a: spans under 2 use 10 steps, spans under 5 use
	 * 20, and larger spans use 50. For example, 1 gives 0.1, 4 gives 0.2 and 10 gives 0.2. Equal
	 * ends give 0 and a reversed span gives a negative step, which calEnableCurveValue stops on.
	 */
	private double getInterval(double a, double b) {
		double diff = (b-a);
		return  diff/ (diff < 2 ? 10: (diff <5 ? 20 : 50));
	}
}
