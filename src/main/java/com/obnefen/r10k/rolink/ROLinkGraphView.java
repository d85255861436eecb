/*
 * Draws a graph onto the canvas handed to onDraw, using one of two layouts picked by the unit
 * family the caller sets. For family 55 with a data object, it derives y and x step sizes from the
 * measured values and the sample count, converts each sample to step units and plots dots over a
 * dashed grid with rounded-background axis labels. For family 46 with log data, it plots a
 * connected line against timestamps, with three value steps and date labels. onDraw must run first
 * in each pass: it stores the canvas in mCanvas, refreshes the measured size and, on the first
 * pass only, the plotting extents, and every drawing helper reads those shared fields. Sizes come
 * from getPx, which takes a percentage of the view width divided by the display density.
 */
package com.obnefen.r10k.rolink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.gui.Histogram2dView;
import com.obnefen.r10k.gui.userconfigurablelogs.LogData;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType305;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class ROLinkGraphView extends SurfaceView {

    private Canvas mCanvas;
    /**
     * Cleared and rebuilt on every draw that has data. In family 55 both coordinates are in step
     * units from the base values; in family 46 x is a timestamp and y the raw sample.
     */
    private ArrayList<ROGraphDataPoint> mDataPointList = new ArrayList<ROGraphDataPoint>();
    /**
     * Data units per grid division; each family-55 draw overwrites both defaults before any label
     * reads them.
     */
    private float mStepValueX = 10, mStepValueY = 10; //Step size
    private String mTitleText; // Graph Title
    private String mXUnitText; // X Axis Unit
    private String mYUnitText; // Y Axis Unit
    /**
     * Values at each axis origin; the label helpers add multiples of the step to them, and family
     * 55 resets both on every draw.
     */
    private float mBaseValueX = 410, mBaseValueY = 410; // base value
    /**
     * When true, family 55 draws the lowest y label at the origin corner.
     */
    private boolean isOrigainValue = true;
    private boolean isShowXAxisUnit = true, isShowYAxisUnit = true;
    private boolean isShowXAxisLable = true, isShowYAxisLable = true;
    /**
     * Read once in init; getPx divides the width by it.
     */
    private float density;
	
	/**
	 * Used by getPx and updatePosition. They hold 1200 until onDraw replaces them with the view
	 * size, so margins computed in init, or by the setters before the first draw, scale against
	 * 1200.
	 */
	private int measuredWidth=1200;
	private int measuredHeight=1200;
	/**
	 * A margin of zero means unset: updatePosition replaces it with a default.
	 */
	private float marginTop=0.0f;
	private float marginLeft=0.0f;
	private float marginRight=0.0f;
	private float marginBottom=0.0f;
	/**
	 * Derived as the measured size minus both margins; drawing uses them as the x of the right
	 * edge and the y of the baseline.
	 */
	private float availableWidth;
    private float availableHeight;
    
    /**
     * Selects the layout in drawGraph: 55 or 46, and any other value plots nothing.
     */
    private int unitFamily;
    private LogData currentLogData;
    
    /**
     * drawSPGraph recolors these paints and switches them to fill-and-stroke, and those settings
     * stay on the shared paints for later draws.
     */
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mInnerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDrawLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextBgPaint = new Paint();
    private Paint mDrawLinePaintHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    
    private static String TAG = "ROLinkGraphView";
    /**
     * Grid scale for family 55: getPx(mConstWidth) is the pixel length of one step.
     */
    private float mConstWidth=0.0f;

    private GeniClass10ValueType305 mData;
	/**
	 * Limits the updatePosition call in onDraw to the first pass.
	 */
	private boolean isFirst=true;
    
    public ROLinkGraphView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ROLinkGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ROLinkGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

	public ROLinkGraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Only empties the list; both drawing paths clear and rebuild it themselves when they have
     * data.
     */
    public void clearDataPoint() {
        mDataPointList.clear();
    }
 
    /**
     * Stores the data only; no redraw is requested, so it shows on the next onDraw.
     */
    public void setData(GeniClass10ValueType305 data) {
        this.mData = data;
    }
 

    public boolean isOrigainValue() {
        return isOrigainValue;
    }

    public void setOrigainValue(boolean isOrigainValue) {
        this.isOrigainValue = isOrigainValue;
    }

    public boolean isShowXAxisUnit() {
        return isShowXAxisUnit;
    }

    public void setShowXAxisUnit(boolean isShowXAxisUnit) {
        this.isShowXAxisUnit = isShowXAxisUnit;
    }

    public boolean isShowYAxisUnit() {
        return isShowYAxisUnit;
    }

    public void setShowYAxisUnit(boolean isShowYAxisUnit) {
        this.isShowYAxisUnit = isShowYAxisUnit;
    }

    public float getMarginTop() {
        return marginTop;
    }

    /**
     * The argument is a width percentage converted by getPx at the current measuredWidth.
     * availableWidth and availableHeight change only in updatePosition, which onDraw calls on the
     * first pass alone.
     */
    public void setMarginTop(float marginTop) {
        this.marginTop = getPx(marginTop); 
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = getPx(marginLeft);
    }

    public float getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = getPx(marginRight);
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = getPx(marginBottom);
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String titleText) {
        this.mTitleText = titleText;
    }

    public String getXAxisUnit() {
        return mXUnitText;
    }

    private void setXAxisUnit(String XUnitText) {
        this.mXUnitText = XUnitText;
    }

    public String getYAxisUnit() {
        return mYUnitText;
    }

    private void setYAxisUnit(String YUnitText) {
        this.mYUnitText = YUnitText;
    }

    public void setShowXAxisLable(boolean value) {
        this.isShowXAxisLable = value;
    }

    public void setShowYAxisLable(boolean value) {
        this.isShowYAxisLable = value;
    }

    /**
     * Runs before any layout, so the default margins it sets through updatePosition are computed
     * against the 1200 default width.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        density = getResources().getDisplayMetrics().density;

        mTitleText = ""; 
        mXUnitText = "";
        mYUnitText = ""; 
        
        // 5 px dash, 5 px gap, shared by both grid paints.
        float effects[] = { 5, 5 };
        DashPathEffect pf = new DashPathEffect(effects, 0);

        mLinePaint.setARGB(55, 0, 0, 0);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setStyle(Style.STROKE);
        mLinePaint.setPathEffect(pf);

        mInnerLinePaint.setARGB(55, 0, 0, 0);
        mInnerLinePaint.setStrokeWidth(2);
        mInnerLinePaint.setStyle(Style.STROKE);
        mInnerLinePaint.setPathEffect(pf);

        mDrawLinePaint.setStyle(Style.STROKE);

        mDrawLinePaintHighlight.setStyle(Style.STROKE);

        mTextBgPaint.setStyle(Style.FILL);
        mTextBgPaint.setARGB(255, 244, 244, 245);
        mTextBgPaint.setAntiAlias(true);

        mTextPaint.setARGB(255, 93, 104, 111); 

        mTitlePaint.setTextSize(50);

        mDrawLinePaint.setStyle(Style.STROKE);
        mLinePaint.setStyle(Style.STROKE);
        mInnerLinePaint.setStyle(Style.STROKE);
        mDrawLinePaintHighlight.setStyle(Style.STROKE);
        
        mDrawLinePaint.setStrokeWidth(2);
        mDrawLinePaintHighlight.setStrokeWidth(2);

        mDrawLinePaint.setARGB(255, 0, 101, 227);
        // Same blue at low alpha, drawn under the solid dot as a halo in drawPoint.
        mDrawLinePaintHighlight.setARGB(50, 0, 101, 227);

        mTextPaint.setTextSize(26); //26 px


        // All margins are still zero here, so all four defaults apply.
        updatePosition();
    }
    
    /**
     * Fills each margin still at zero with a default width percentage, then derives the extents.
     * With width and height 1200 and density 2, getPx(x) is 6x: left 144, right 45, top 150,
     * bottom 6, availableWidth 1011, availableHeight 1044.
     */
    private void updatePosition(){
    	Log.d(TAG, "Setp : updatePosition  marginTop :"+marginTop);
    	if(marginTop==0)
    	{
			marginTop=getPx(25);
    	}
    	if(marginBottom==0)
    	{
			marginBottom=getPx(1);
    	}
    	if(marginLeft==0)
    	{
			marginLeft=getPx(24);
    	}
    	if(marginRight==0)
    	{
			marginRight=getPx(7.5f);
   
    	}
    	availableWidth = measuredWidth - (marginRight + marginLeft); //Actual Graph Width
    	availableHeight = measuredHeight - (marginBottom + marginTop); //Actual Graph Height
    	
    }

    /**
     * Returns val percent of the width divided by density; with width 1080 and density 2,
     * getPx(10) is 10 * 540 / 100 = 54. Being linear in val lets drawGraph chain it.
     */
    private float getPx(float val){
    	float Width=0.0f;
    	Width=((val*(measuredWidth/density)))/100;
    	return Width;
    }
    /**
     * Picks a rounded y step splitting the range into about twelve divisions. arg is range/12, pw
     * a power of ten one below arg's magnitude, and the step is arg rounded up to a multiple of
     * pw. For 0..100, arg is 8.33 and pw comes out 0; since arg is above 6, pw becomes 5 and the
     * step is ceil(1.67) * 5 = 10. For 0..1000 the step is 90; for 0..12 it is 1.
     */
    private float getStepValue(float minVal, float maxVal){

    	double step=0.0d;
    	float dStepValue;
    		float deno = 12.0f; //(Y)
    		float arg = (maxVal - minVal) / deno;
    		float tmp = (float) Math.ceil(Math.log10(arg));
    		float pw = tmp - 1;
    		if (pw ==0 && arg <= 5) {
    			pw = (float) Math.pow(10, pw);;
    		}else if (pw ==0 && arg > 6)
    		{
    			pw = 5;
    		}
    		else {
    			pw = (float) Math.pow(10, pw);
    		}

    		double temp=0.0d;
    		temp=arg/pw;
    		
    		step=Math.ceil(temp);
    		dStepValue=(float) step*pw;

    		return dStepValue;
    }
    /**
     * Same rounding with ten divisions over 0..sampleCount: 100 samples give step 10, and 50 give
     * 5. A count of zero makes arg 0, log10 negative infinity and pw 0, so the result is NaN.
     */
    private float getStepValueX(float minVal, float maxVal){
    	
    	
    	double step=0.0d;
    	float dStepValue;
    	float deno=10.0f;//(X)
    	float arg = (maxVal - minVal) / deno;
		float tmp = (float) Math.ceil(Math.log10(arg));
		float pw = tmp - 1;
		if (pw == 0 && arg <= 5) {
			pw = (float) Math.pow(10, pw);;
		} else if (pw == 0 && arg > 6) {
			pw = 5;
		} else {
			pw = (float) Math.pow(10, pw);
		}
		
		double temp=0.0d;
		temp=arg/pw;
		
		step=Math.ceil(temp);
		dStepValue=(float) step*pw;
		
    	return dStepValue;
    }

    private void drawGraph(Canvas canvas) {
    	
    	getHolder().setFormat(PixelFormat.RGBA_8888);
    	
    	canvas.drawARGB(0, 255, 55, 55);
    	// Family 55 needs setData and family 46 needs setDataSPGraphElement; otherwise nothing is
    	// plotted.
    	if(unitFamily==55 && mData != null){
    
		
		//Const Width
		mConstWidth = (availableWidth-marginLeft) /getPx(10); //Actual Graph width devide by total
        //axis size
		//Const Height
		float constHeight = getPx(20);
		
		// offsets of the label background relative to the label text
		float deltaLeft=getPx(3);
		float deltaTop=getPx(8);
		
		float aixsLableLength=getPx(21);
		
		float consHeightCustomAxis=getPx(10);
		
		ArrayList<Float> MeasuredData = mData.getDataArray();
		float maxVal=100,minVal=0;

		// Empty data keeps the 0..100 default range. Otherwise the top is raised to at least 12,
		// and equal min and max drop the bottom to 0, so the range passed to getStepValue is
		// positive.
		if(MeasuredData.isEmpty())
		{
			minVal=0;
		}else
		{
			maxVal = (float) Collections.max(MeasuredData);
			if(maxVal<12)
			{
				maxVal=12;
				}else
				{
					maxVal = (float) Collections.max(MeasuredData);
					}

			minVal = (float) Collections.min(MeasuredData);
			if(minVal==maxVal)
			{
				minVal=0;
			}
		}
		
		// The x range is 0..sampleCount from the data object, not the list size.
		mStepValueY= getStepValue(minVal,maxVal);
		mStepValueX=getStepValueX(0.0f, mData.getSampleCount());
		
		mBaseValueX=0.0f;
		mBaseValueY=0.0f;
		
		float opMaxVal;
		float opMinVal=0.0f;
		
		// set zero line one step below the min value
		opMinVal=minVal-mStepValueY;
		// The base sits one step below the minimum, floored to 0 when that falls under 1. With min
		// 50 and max 100 the step is 5, so the base is 45.
		if(opMinVal<1){
			mBaseValueY=0;
		}else{
			mBaseValueY=opMinVal;
		}
		
		opMaxVal=maxVal+mStepValueY;
		// With a positive step, opMaxVal exceeds maxVal, so the loop runs once and recomputes the
		// step over base..max. In the example, 45..100 gives arg 4.58 and step 5.
		while(opMaxVal>maxVal ){
			if(!(opMaxVal<maxVal)){
				mStepValueY= getStepValue(mBaseValueY,maxVal); // recalculate stepvalue
				break;
			}else{
				mStepValueY= getStepValue(mBaseValueY,opMaxVal); // recalculate stepvalue
				opMaxVal=maxVal+mStepValueY;
			}
		}
		
		// The y unit is the short name the unit table returns for the data's unit code.
		setYAxisUnit(GeniUnitTable.getLdmMeasureUnit(mData.getmGENI_unit()).getShortName());
		
		mDataPointList.clear();
		
		double dT;
		for (int i = 0; i < MeasuredData.size(); i++) {
            // Converts each sample to step units: the index over the x step, and (value - base)
            // over the y step. With base 45 and step 5, a value of 80 becomes 7, the seventh grid
            // line.
            dT = (i - mBaseValueX) / mStepValueX;
            // Going through Float.toString gives the float's shortest decimal, so 0.1f becomes 0.1
            // rather than 0.10000000149011612.
            String strCurrFlowValue= Float.toString(MeasuredData.get(i));
            double valueDouble=Double.parseDouble(strCurrFlowValue); // convert the string into a number
            double dC = (float) (valueDouble - mBaseValueY) / mStepValueY;
            ROGraphDataPoint dataPoint = new ROGraphDataPoint(dT, dC);
            mDataPointList.add(i, dataPoint);
        }
		
		Log.d(TAG,mData.toString());
		Log.d(TAG,"Max :"+maxVal+" Min :"+minVal);
		// Draw title text
        if (mTitleText != null && !this.mTitleText.equals("") && this.mTitleText.length() != 0) {
            // Roughly centers the title: half the canvas width minus getPx applied twice to the
            // character count.
            int w = (int) (mCanvas.getWidth() / 2 - getPx(getPx(mTitleText.length())));
            int h = (int) (marginTop + (mTitlePaint.descent() + mTitlePaint.ascent()) / 2 - getPx(3));
            mCanvas.drawText(mTitleText, w, h, mTitlePaint);
        }
    //	Draw X Unit
        if (isShowXAxisUnit && mXUnitText != null && !mXUnitText.equals("") && mXUnitText.length() != 0) {
            mCanvas.drawText(mXUnitText, (availableWidth - getPx(10)), availableHeight + 
            		getPx(15), mTextPaint); 
        }

        //Draw Y unit
        if (isShowYAxisUnit && mYUnitText != null && !mYUnitText.equals("") && mYUnitText.length() != 0) {
            mCanvas.drawText(mYUnitText, marginLeft - getPx(26), marginTop-getPx(5), mTextPaint);
        }
        
        // The x axis runs along the baseline from the left margin to availableWidth; the y axis
        // goes from the baseline up to marginTop.
        drawCustomLine(mCanvas, marginLeft-getPx(0), availableHeight, (availableWidth), availableHeight, mLinePaint);
       drawCustomLine(mCanvas, marginLeft, availableHeight, (marginLeft), marginTop, mLinePaint);
        
       if (isOrigainValue)
       {
		if (isShowYAxisLable) // check is enable show y axis lable.
           {
			float xS=marginLeft-getPx(25);
			float yS=availableHeight+getPx(3);
			// The label background is a rounded box offset by deltaLeft and deltaTop from the text
			// position.
			drawAxisValue(mCanvas, xS-deltaLeft, yS-deltaTop, xS+aixsLableLength-deltaLeft,
					yS+consHeightCustomAxis-deltaTop);
			
			// The value has a trailing space under 100, so the trimmed length picks the indent:
			// one character shifts right by getPx(5), two by getPx(3), three by none.
			int textLength=getYAxisValue(0).trim().length();
			
			if(textLength==3)
			{
			mCanvas.drawText(getYAxisValue(0), xS+getPx(0), yS, mTextPaint);
			}else if(textLength==2)
			{
			mCanvas.drawText(getYAxisValue(0), xS+getPx(3), yS, mTextPaint);
			}else
			{	
			mCanvas.drawText(getYAxisValue(0), xS+getPx(5), yS, mTextPaint);
			}	
           }
       }

        // Serves only as an upper bound on grid indices 1..49.
        final int FONT_SIZE=50;
        for (int i = 1; i < FONT_SIZE; i++) {
            // Because getPx is linear, getPx(mConstWidth) equals (availableWidth - marginLeft) /
            // 10, so ten steps span the width at any size. In the 1200 example that is 86.7 px, so
            // indices 1 to 10 fit between baseline 1044 and top 150.
            float startX = (marginLeft + getPx(mConstWidth) * i);
            float startY = ((availableHeight) - (getPx(mConstWidth) * i));
			
            // Everything in this block, vertical lines and x labels included, is drawn only for
            // indices whose horizontal line lies strictly between marginTop and the baseline.
            if(startY<availableHeight && startY> marginTop){
	            drawCustomLine(mCanvas, marginLeft-getPx(0), startY, (availableWidth), startY, mInnerLinePaint);
	            
	            if (isShowYAxisLable) // check is enable show y axis lable.
	            {
	            	
	    			float xS=marginLeft-getPx(25);
	    			float yS=startY+getPx(3);
	    			drawAxisValue(mCanvas, xS-deltaLeft, yS-deltaTop, xS+aixsLableLength-deltaLeft,
	    					yS+consHeightCustomAxis-deltaTop);
	    			
	    			// Label i is base + i * step, matching the data mapping, so a value lands on
	    			// the line bearing its label.
	    			int textLength=getYAxisValue(i).trim().length();
	    			
	    			// The indent follows the trimmed length: three characters start getPx(25) left
	    			// of the margin, up to two start getPx(22) left, and longer ones getPx(2)
	    			// left.
	    			if(textLength==3)
	    			{
	    				 mCanvas.drawText(getYAxisValue(i).trim(), marginLeft - getPx(25), startY + getPx(3),
	            				 mTextPaint);
	    			}else if(textLength<=2)
	    			{
	    				 mCanvas.drawText(getYAxisValue(i).trim(), marginLeft - getPx(22), startY + getPx(3),
	            				 mTextPaint);
	    			}else
	    			{	
	    				 mCanvas.drawText(getYAxisValue(i).trim(), marginLeft - getPx(2), startY + getPx(3),
	         				 mTextPaint);
	    			}	
	            }
	            	
	            // Vertical lines are kept strictly inside the left margin and availableWidth.
	            if (startX > marginLeft && startX < (availableWidth)) 
	            {
	                drawCustomLine(mCanvas, startX, (availableHeight), startX, marginTop, mInnerLinePaint);
	            }
	            
	            if (isShowXAxisLable) // check is enable show x axis lable.
	            {
	                // X labels go only on odd indices; with step 10 that is 10, 30, 50.
	                if ((i % 2) != 0) {
	                    
	        			float xS=startX-getPx(6);
	        			float yS=(availableHeight)+getPx(12);
	        			drawAxisValue(mCanvas, xS-deltaLeft, yS-deltaTop, xS+aixsLableLength-deltaLeft,
	        					yS+consHeightCustomAxis-deltaTop);
	        			
	           			mCanvas.drawText(getXAxisValue(i),startX - getPx(6), (availableHeight)+getPx(12),
	        					mTextPaint);
	                	
	                    
	                }
	            }
	            
            }
	            
	        }
        
        // An exception is logged and ends plotting of the remaining points.
        try {
            for (int i = 0; i < mDataPointList.size(); i++) {
                drawPoint(mCanvas, (float) mDataPointList.get(i).getX(), (float) mDataPointList.get(i).getY());
            }
        } catch (Exception e) {
            Log.e(TAG,"Exception :"+e.getMessage());
        }
    	}else if (unitFamily == 46 && currentLogData != null){
    		drawSPGraph();
     	}
    }
    
    /**
     * The family-46 layout restyles the shared paints and maps each sample to a time and value. It
     * scales three y steps to fill availableHeight and divides availableWidth by the sample count,
     * then draws labels, grid lines and connecting segments.
     */
    private void drawSPGraph(){
    	
    	// set color to Graph Tags
    	mDrawLinePaint.setStyle(Style.FILL_AND_STROKE);
        mLinePaint.setStyle(Style.FILL_AND_STROKE);
        mInnerLinePaint.setStyle(Style.FILL_AND_STROKE);
        mDrawLinePaintHighlight.setStyle(Style.FILL_AND_STROKE);
        
        mInnerLinePaint.setColor(Color.rgb(230,230,230));
        mLinePaint.setColor(Color.rgb(229,229,229));
        mDrawLinePaint.setColor(Color.rgb(28,90,149));
        mDrawLinePaintHighlight.setColor(Color.rgb(17,73,123));
        
        mTextPaint.setColor(Color.rgb(51,51,51));
        
        mDrawLinePaint.setStrokeWidth(6);
        mDrawLinePaintHighlight.setStrokeWidth(6);

        //set graph text size 20
        mTextPaint.setTextSize(20); 
        
    	//SP Graph
    	ArrayList<Float> MeasuredData = currentLogData.getLogSampleData();
    	
    	// The paint changes above apply even when this check skips plotting for null or empty
    	// samples.
    	if(MeasuredData != null && !MeasuredData.isEmpty()){
    		double dT;
    		int arrlen = 3;
    		float minVal, maxVal;
    		float width = 0;
    		float height = 0;
    		float mStepValueY = 0;
    		mDataPointList.clear();
		    for (int i = 0; i < MeasuredData.size(); i++) {
		    	
		        // x is the log start plus interval times index; it is later multiplied by 1000 as
		        // milliseconds, so it is handled as seconds.
		        dT = (currentLogData.getLogTimeStamp() + (currentLogData.getLogSampleInterval()*i));
		        double dC = Double.valueOf(MeasuredData.get(i));
		        ROGraphDataPoint dataPoint = new ROGraphDataPoint(dT, dC);
		        mDataPointList.add(i, dataPoint);
		    }
		    
    		minVal = Collections.min(MeasuredData);
    		maxVal = Collections.max(MeasuredData);
    		// This local step shadows the field; it comes from the top value with three divisions
    		// and 0 as the bottom.
    		mStepValueY = Histogram2dView.getStepRangeValue((maxVal - 0), arrlen);
    		// height is pixels per data unit, so three steps fill availableHeight. With step 10
    		// and availableHeight 900, that is 30 px per unit, and a value of 20 sits at y 300.
    		// width is pixels per sample.
    		height = availableHeight/(mStepValueY * arrlen);
    		width = availableWidth/mDataPointList.size();
		    
    		// This axis runs from the baseline to y 0, the top of the view, not to marginTop.
    		drawCustomLine(mCanvas,
        			marginLeft,
    				availableHeight, 
    				marginLeft,  //Top
    				0, mLinePaint);
    		
    		//start draw y axis
    		for(int i=0; i<=arrlen; i++)
    		{
    			float ypos = 0;
    			// value is measured only for vertical centering; the drawn text always uses one
    			// decimal.
    			String value = String.format("%.0f", mStepValueY*i);
    			if(mStepValueY < 1)
    			{
    				value = String.format("%.01f", ((mStepValueY*i)));
    			}
    			Rect bounds = new Rect();
				mTextPaint.getTextBounds(value, 0, value.length(), bounds);
				// Label i sits i thirds up availableHeight, level with the value step * i on the
				// data scale, lowered by half its text height. The top label drops another half so
				// it stays inside.
				ypos = availableHeight - ((availableHeight * i)/arrlen) + (bounds.height()/2.0f);
								
				if(i == arrlen)
				{
					ypos = ypos + (bounds.height()/2);
				}
    				
    			mCanvas.drawText(String.format("%.01f", (mStepValueY*i)), 
				6, ypos ,  mTextPaint);
    		}
    		// Six divisions give seven lines, so every second line meets one of the three y
    		// labels.
    		int lineCount = 6;
    		//Start drawing the horizontal lines from base line to top
    		for (int i = 0; i <= lineCount; i++) {
                final float startX = marginLeft;
                final float startY = availableHeight - ((availableHeight * i)/lineCount);
                drawCustomLine(mCanvas,
                		startX, 
            			startY, 
            			(startX + availableWidth),  //Top
            			startY, mInnerLinePaint);
            }

			try{
				for(int i = 0; i<mDataPointList.size() ; i++){
		    		// Time labels mark the first, middle ((n-1)/2) and last index; with 5 samples
		    		// these are 0, 2 and 4. The first is left-aligned at its point, the middle
		    		// centered and the last right-aligned to end at its point.
		    		if(i == 0 ||
	    				i == (mDataPointList.size() -1) ||
        					i == (((mDataPointList.size() -1) / 2))){
		    				Calendar cal = Calendar.getInstance();
		    				// x is truncated to int seconds, then widened to milliseconds with
		    				// 1000L. It is formatted as short date and medium time in UTC, using
		    				// the default locale.
		    				cal.setTimeInMillis(((int)mDataPointList.get(i).getX())*1000L);
							DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							String dateFormatted = formatter.format(cal.getTime());
							Rect bounds = new Rect();
							mTextPaint.getTextBounds(dateFormatted, 0, dateFormatted.length(), bounds);
							
							float xpos = ((marginLeft + (width * i)));
							if(i == ((mDataPointList.size() -1) / 2)){
								xpos = ((marginLeft + (width * i)) - (bounds.width()/2.0f));
							}else if (i == (mDataPointList.size() -1)){
								xpos = ((marginLeft + (width * i)) - bounds.width());
							}
							
							mCanvas.drawText(formatter.format(cal.getTime()),xpos
													,  (availableHeight  + getPx(11)), mTextPaint);
		    		}
		    		
		    		// Each point but the last joins its successor. The last x is marginLeft +
		    		// (n-1) * width, one width short of the right end.
		    		if(i != (mDataPointList.size() - 1)){
		    			mCanvas.drawLine(
		            			marginLeft + (i * width),
		        				(availableHeight - ((float) mDataPointList.get(i).getY() * height)), 
		        				marginLeft + ((i+1) * width),  //Top
		        				(availableHeight - ((float)mDataPointList.get(i+1).getY() * height)), mDrawLinePaintHighlight);
		    		}
			        
				}
			}catch (Exception e) {
	            Log.e(TAG,"Exception :"+e.getMessage());
	        }
    	}
    	
    }
    

		/**
		 * Fills a 15 px corner-radius box in the label background color; callers draw it before
		 * the text so the text sits on top.
		 */
		private void drawAxisValue(Canvas canvas, float xStart, float yStart, float xStop, float yStop) {

		    RectF rect = new RectF(xStart, yStart, xStop, yStop);
			int cornerRadiusMarginPX=15;

		    canvas.drawRoundRect (rect, cornerRadiusMarginPX, cornerRadiusMarginPX, mTextBgPaint);

		}
    
		/**
		 * The quadratic control point equals the start, so the path traces a straight segment;
		 * stroking a path lets the paint's dash effect apply. It also turns the paint's
		 * anti-aliasing on.
		 */
		private void drawCustomLine(final Canvas canvas,
				final float startX,
				final float startY,
				final float stopX,
				final float stopY, final Paint paint)
		{
			final Path path = new Path();
		    path.moveTo(startX, startY);
		    paint.setAntiAlias(true);
		    path.quadTo(startX, startY, stopX, stopY);

		    canvas.drawPath(path , paint);
		     
		}

        /**
         * The canvas and size must be stored before updatePosition and drawGraph, which both read
         * them. The extents track the real size only from the first pass; later size changes leave
         * them as they are.
         */
        @Override
        protected void onDraw(Canvas canvas) {
        	Log.d(TAG, "Setp : onDraw marginTop :"+marginTop);
         	mCanvas = canvas;
            measuredWidth=getWidth();
        	measuredHeight=getHeight();
			
        	 if (isFirst) {
        		 updatePosition();
            	isFirst=false;
				}
        	
        	drawGraph(canvas);
        	
            super.onDraw(canvas);
        }


    // return X Axis Value and update string to valid format to display on UI.
    private String getXAxisValue(int i) {
    	
        // Label for grid index i: the base plus i steps, rounded by roundToStep, or "0" for index
        // 0 with a zero base. Values under 100 get a trailing space and larger ones come back
        // trimmed; with step 10, i = 3 gives "30 ".
        StringBuilder labelText = new StringBuilder();
        // skip the zero base value. 
        if (mBaseValueX != 0) {
            labelText.append(roundToStep(mBaseValueX + (mStepValueX * i), mStepValueX));
            
        } else if (i != 0) {
            labelText.append(roundToStep((mStepValueX * i), mStepValueX));
        } else {
            labelText.append(0);
        }
            
        if(Float.parseFloat(labelText.toString())<100){
            
            return labelText.toString().trim() + " ";
        }
        else if(Float.parseFloat(labelText.toString())<10)
        {
	          return " "+labelText.toString().trim() + " ";
       }else
       {
       	return labelText.toString().trim();
       }
    }

 // return Y Axis Value and update string to valid format to display on UI.
    private String getYAxisValue(int i) {
    	
        // Same as the x label, using the y base and step: base 45, step 5, i = 2 gives "50 ". The
        // trailing space is why callers trim before measuring length.
        StringBuilder labelText = new StringBuilder();
        // skip the zero base value. 
        if (mBaseValueY != 0) {
            labelText.append(roundToStep(mBaseValueY + (mStepValueY * i), mStepValueY));
            
        } else if (i != 0) {
            labelText.append(roundToStep((mStepValueY * i), mStepValueY));
        } else {
            labelText.append(0);
        }
            
        if(Float.parseFloat(labelText.toString())<100)
        {
            return labelText.toString().trim() + " ";
        }else if(Float.parseFloat(labelText.toString())<10)
        {
          return " "+labelText.toString().trim() + " ";
        }else
        {
        	return labelText.toString().trim();
        }
    }
    
	 
    
    // A fractional step (0.5 for a narrow range) keeps its decimals in the labels; a whole step
    // rounds them to whole numbers.
    private static String roundToStep(float value, float step) {
        if (step < 1) {
            // MathContext(6) rounds the widened float, so 0.1f (0.100000001490116...) strips to
            // 0.1 and gives one decimal. Passing value through Float.toString avoids the same
            // binary tail.
            int decimals = new BigDecimal(step, new MathContext(6)).stripTrailingZeros().scale();
            return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        }
        // Steps of 1 or more round to a whole number, so 44.6 gives "45".
        return String.valueOf(Math.round(value));
    }

    /**
     * Draws a radius-6 halo in the translucent paint with a radius-3 dot over it. By linearity,
     * getPx(mConstWidth * x) is x grid spacings. Both paints are left set to FILL on the shared
     * objects.
     */
    private void drawPoint(final Canvas canvas, final float x,
            final float y) {
        mDrawLinePaintHighlight.setStyle(Style.FILL);
        mDrawLinePaint.setStyle(Style.FILL);
        canvas.drawCircle(marginLeft + getPx(mConstWidth * x),
                (availableHeight) - getPx(mConstWidth * y), 6, mDrawLinePaintHighlight);
        canvas.drawCircle(marginLeft + getPx(mConstWidth * x),
                (availableHeight) - getPx(mConstWidth * y), 3, mDrawLinePaint);
        
    }

    /**
     * Uses the same mapping as drawPoint; after setting both paints to STROKE it draws the segment
     * first with the translucent paint, then with the solid one.
     */
    private void drawLines(final Canvas canvas, final float x, final float y,
            final float xStop, final float yStop) {
        mDrawLinePaintHighlight.setStyle(Style.STROKE);
        mDrawLinePaint.setStyle(Style.STROKE);
        
        canvas.drawLine (
        		marginLeft+getPx(mConstWidth * x),
        		(availableHeight)-getPx(mConstWidth * y),
        		marginLeft+getPx(mConstWidth * xStop),
        		(availableHeight)-getPx(mConstWidth * yStop),
        		mDrawLinePaintHighlight);
        
        canvas.drawLine(
        		marginLeft + getPx(mConstWidth * x),
        		(availableHeight)-  getPx(mConstWidth * y),
        		marginLeft+ getPx(mConstWidth * xStop),
        		(availableHeight)-  getPx(mConstWidth * yStop), mDrawLinePaint);
    }
    
    /**
     * Only stores the family; the layout changes on the next onDraw.
     */
    public void setUnitFamily(int unitfamily)
    {
    	this.unitFamily= unitfamily;
    }

	
	/**
	 * Supplies the samples, start time and interval that drawSPGraph reads on the next draw.
	 */
	public void setDataSPGraphElement(LogData data)
	{
		this.currentLogData = data;
	}
}
