/*
 * Draws a pseudo-3D bar chart of time counters on an Android canvas, with one bar for each pair of
 * values from two parameter grids. The grid and the counters come from one of three sources. The
 * first two are a QH set and a QP set, each made of an X range, a Y range and a counter object,
 * and each is used when its Y range reports X-connect. The third is a GeniClass10Type103 object
 * holding parameter limits and its own counters. onSizeChanged sets the screen origin and scale,
 * and onDraw runs drawAllElements. drawAllElements finds the grid size and the tallest counter,
 * picks an hour scale, then paints the floor, the three axes and the bars. Every point passes
 * through projectionOfXYZ, which applies a fixed rotation matrix and the shared origin fields.
 * saveHistogramWithFilePath reuses the same drawing on an offscreen bitmap and writes it out as a
 * PNG.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.geni.GeniClass10Type103;
import com.obnefen.r10k.ldm.geni.GeniClass10Type289;
import com.obnefen.r10k.ldm.geni.GeniClass10Type290;
import com.obnefen.r10k.ldm.geni.GeniMeasure;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * World coordinates: x runs along parameter 1 in steps of SPACING_X, z runs along parameter 0 in
 * steps of SPACING_Z, and y is bar height. Each bar is one grid unit wide in x and z. x and z are
 * multiplied by SCALING before projection, while y is passed in pixels straight from MAX_HEIGHT.
 */
public class Histogram3dView extends View
{
	// Basic transformation angles.
	private final float Y_AXIS_ROTATION_ANGLE = -45.0f;
	/**
	 * Both angles are turned into radians once, and initTransformationMatrix uses them to build
	 * the fixed projection matrix.
	 */
	private final float Y_AXIS_ROTATION = (float) Math.toRadians(Y_AXIS_ROTATION_ANGLE);
	private final float X_AXIS_ROTATION_ANGLE = -20.0f;
	private final float X_AXIS_ROTATION = (float) Math.toRadians(X_AXIS_ROTATION_ANGLE);
	/**
	 * Screen position of the world origin, set by configureGraphSize. Both stay 0 until the first
	 * onSizeChanged, so a draw before layout projects around the top-left corner.
	 */
	private float BOTTOM_OFFSET = 0;
	private float LEFT_MARGIN = 0;
	/**
	 * This placeholder is replaced in each constructor by the product identity × Rx × Ry.
	 */
	private float[][] projectionTransformMatrix = new float[3][3];
  
	// Measurements, loaded from resources
	private float SCALING;
	/**
	 * These are in grid units, and they become pixels only after multiplication by SCALING.
	 * SCALING itself is first read from resources and may later be overwritten by
	 * configureGraphSize.
	 */
	private float SPACING_X;
	private float SPACING_Z;
	/**
	 * Pixel height of the top of the hour scale. A bar whose counter equals the full scale reaches
	 * exactly this height.
	 */
	private float MAX_HEIGHT;
	private float AXIS_DISTANCE;
	private float AXIS_TICK_LENGTH;
	private float AXIS_TICK_WIDTH;
	private float AXIS_WIDTH;
  
	// Density and axis labels
	private float density;
	/**
	 * Index 0 names the parameter-0 axis, 1 the parameter-1 axis and 2 the hour axis.
	 * getAxisUnitLabel also matches names "Q", "H" and "P" to choose units for QH and QP data.
	 */
	private String[] axisLabelNames = new String[3];
	
	// Holds the content
	private GeniClass10Type103 data = null;
	/**
	 * The X and Y ranges give the grid size and the tick values. The matching QH or QP counter
	 * object holds one counter for each grid cell.
	 */
	private GeniClass10Type289 qhxData = null;
	private GeniClass10Type289 qhyData = null;
	private GeniClass10Type289 qpxData = null;
	private GeniClass10Type289 qpyData = null;
	private GeniClass10Type290 qhdata = null;
	private GeniClass10Type290 qpdata = null;
	
	/**
	 * The ordinal is used as the bar's x slot in drawBox, so the order of these constants sets bar
	 * positions as well as colours.
	 */
	private enum ThreeDGraphBlockColor {
		BlueThreeDGraphBlockColor,
		RedThreeDGraphBlockColor,
		YellowThreeDGraphBlockColor,
		GreenThreeDGraphBlockColor,
		NoneThreeDGraphBlockColor
	};
	
	/**
	 * Each constructor builds the matrix first and then reads the dimension resources. Only the
	 * order relative to drawing matters, and both are done before any draw can happen.
	 */
	public Histogram3dView(Context context) {
		super(context);
		initTransformationMatrix();
		initConstantsFromResources();
	}
	
	public Histogram3dView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTransformationMatrix();
		initConstantsFromResources();
	}
	
	
	public Histogram3dView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTransformationMatrix();
		initConstantsFromResources();
	}
	
	/**
	 * The matrix depends only on the two constant angles, so it is computed once per view.
	 */
	private void initTransformationMatrix() {
		double xRot = X_AXIS_ROTATION;
		double yRot = Y_AXIS_ROTATION;
		
		projectionTransformMatrix = getTransformationMatrix(xRot, yRot);
	}
	
	/**
	 * getDimension returns values already converted to pixels for the current display. density is
	 * kept separately to size the exported bitmap and its labels in dp.
	 */
	private void initConstantsFromResources() {
		Resources res = getResources();
	    SCALING = res.getDimension(R.dimen.threed_scaling);
	    SPACING_X = res.getDimension(R.dimen.threed_spacing_x);
	    SPACING_Z = res.getDimension(R.dimen.threed_spacing_z);
	    MAX_HEIGHT = res.getDimension(R.dimen.threed_max_height);
	    AXIS_DISTANCE = res.getDimension(R.dimen.threed_axis_distance);
	    AXIS_TICK_LENGTH = res.getDimension(R.dimen.threed_axis_tick_length);
	    AXIS_TICK_WIDTH = res.getDimension(R.dimen.threed_axis_tick_width);
	    AXIS_WIDTH = res.getDimension(R.dimen.threed_axis_width);
	    density = res.getDisplayMetrics().density;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The live graph uses 66% of the smaller fitting dimension. The export path calls the same
		// method with 80%.
		configureGraphSize(w, h, 0.66f);
	}
	
	/**
	 * Fits a 4:3 box into the view and places the origin at that box's bottom edge. Portrait
	 * example, 1080×1920 at 0.66: w = 712.8, h = 534.6, BOTTOM_OFFSET = 534.6 and LEFT_MARGIN =
	 * 183.6 + 40 = 223.6. Landscape example, 1920×1080: h = 712.8, SCALING = 89.1, w = 950.4 and
	 * LEFT_MARGIN = 524.8.
	 */
	private void configureGraphSize(int total_w, int total_h, float percentageOfTotal) {
		float h = 0;
		float w = 0;
		
		if (total_w < total_h) {
			w = (float)total_w*percentageOfTotal;
			h = w / (4.00f/3.00f);
		} else {
			h = (float)total_h*percentageOfTotal;
			// SCALING follows the size only in this branch. In the portrait branch the resource
			// value read in the constructor stays in use.
			SCALING = h / 8.0f;
			w = h * (4.00f/3.00f);
		}
		
		
		BOTTOM_OFFSET = h;
		// The extra 40 px pushes the origin right of centre to leave room for the right-aligned
		// labels that drawParameter0 and drawTime draw to its left.
		LEFT_MARGIN = ((float)total_w - w) / 2.0f + 40.0f;
	}
	
	/**
	 * Joins the stored axis name with its unit in parentheses, for example "H (…)". Any axis other
	 * than 0 or 2 is treated as axis 1.
	 */
	private String getFullAxisLabelText(int axis) {
		String axisLabelText = "";
		if (axis == 2) {
			String axisUnitLabel = getAxisUnitLabel(2, axisLabelNames[2]);
			axisLabelText = axisLabelNames[2] + " " + axisUnitLabel;
		} else if (axis == 0) {
			axisLabelText = axisLabelNames[0] + " " + getAxisUnitLabel(0, axisLabelNames[0]);
		} else {
			axisLabelText = axisLabelNames[1] + " " + getAxisUnitLabel(1, axisLabelNames[1]);
		}
		
		return axisLabelText;
	}
	
	/**
	 * Stores the names without invalidating the view, so the new text shows on the next draw.
	 */
	public void setAxisParameterNameLabels(String xLabel, String yLabel, String hours) {
		axisLabelNames[0] = xLabel;
		axisLabelNames[1] = yLabel;
		axisLabelNames[2] = hours;
	}
	
	/**
	 * Renders an export image of fixed dp size and writes it to filePath as a PNG. The title and
	 * the three axis captions appear only here, never in onDraw.
	 */
	public void saveHistogramWithFilePath(String title, String filePath, Context context) {
	    // Calculate size
	    int w = (int)(360.0f * density);
	    int h = (int)(320.0f * density);
	    
	    // Temporarily overwrites the same fields onDraw uses; they are restored after drawing.
	    // The graph is sized against the height minus 80 dp, leaving room for labels.
	    // At density 2 this gives a 720×640 px bitmap, SCALING 48, LEFT_MARGIN 144 and
	    // BOTTOM_OFFSET 384.
	    final float savedScaling = SCALING;
	    final float savedBottomOffset = BOTTOM_OFFSET;
	    final float savedLeftMargin = LEFT_MARGIN;
	    configureGraphSize(w, h - (int)(80.0f * density), 0.80f);
	    
	    // Prepare bitmap and canvas
	    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
	    // Sets only the bitmap's density metadata; pixel content is not changed. RGB_565 has no
	    // alpha, so the white erase gives the opaque background.
	    bitmap.setDensity(240);
	    bitmap.eraseColor(Color.WHITE);
	    
	    final Canvas bitmapCanvas = new Canvas(bitmap);
	    
	    // Draw the actual histogram
	    drawAllElements(bitmapCanvas, true);
	    // The captions below use fixed dp positions and not projectionOfXYZ, so restoring the live
	    // sizing before drawing them does not move them.
	    SCALING = savedScaling;
	    BOTTOM_OFFSET = savedBottomOffset;
	    LEFT_MARGIN = savedLeftMargin;
	    
	    // Draw labels
	    drawExportAxisLabels(bitmapCanvas, 2, new Point((int)(10.0f*density), (int) (40.0f*density)), Paint.Align.LEFT);
	    drawExportAxisLabels(bitmapCanvas, 0, new Point((int)(170.0f*density), h - (int)(45.0f*density)), Paint.Align.LEFT);
	    drawExportAxisLabels(bitmapCanvas, 1, new Point(w - (int) (10.0f*density), h - (int)(135.0f*density)), Paint.Align.RIGHT);
	    drawExportTitleLabel(bitmapCanvas, 1, new Point(w / 2, 0), title);
	    
	    // FileOutputStream replaces any existing file. Failures are only logged and the method
	    // returns normally, and the bitmap is recycled on both paths, so it cannot be reused
	    // afterwards.
	    try (FileOutputStream fos = new FileOutputStream(filePath)) {
	      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    } catch (Exception e) {
	      Log.e("testSaveView", "Exception: " + e.toString());
	    } finally {
	      bitmap.recycle();
	    }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		drawAllElements(canvas, false);
	}

	/**
	 * Shared by onDraw and the export. forReport only switches label colours to black. With no
	 * data source set, both counts stay 0, so no bars or parameter ticks are drawn and the hour
	 * scale falls back to 8 h.
	 */
	private void drawAllElements(Canvas canvas, boolean forReport) {
		// How many columns?
		int numberOfLimits0 = 0;
		int numberOfLimits1 = 0;
	
		// QH X-connect is checked first, then QP, then the Type103 limits. In the X-connect cases
		// the matching X range must also be set, because its size is read without a null check.
		if ((getQHYData() != null) && (getQHYData().getRangeInfo().isXconnect())) {
			numberOfLimits0 = getQHXData().getRangeInfo().getRangeSize();
			numberOfLimits1 = getQHYData().getRangeInfo().getRangeSize();
		} else if ((getQPYData() != null) && (getQPYData().getRangeInfo().isXconnect())) {
			numberOfLimits0 = getQPXData().getRangeInfo().getRangeSize();
			numberOfLimits1 = getQPYData().getRangeInfo().getRangeSize();
		} else if (getData() != null) {
			GeniClass10Type103.ParameterInfo pi0 = getData().getParameterInfo(0);
			GeniClass10Type103.ParameterInfo pi1 = getData().getParameterInfo(1);
		
			numberOfLimits0 = pi0.getNumberOfLimits();
			numberOfLimits1 = pi1.getNumberOfLimits();
		}
	
		// How many hours?
		long maxSeconds = 0L;
	
		// Scans every cell with the same index order as drawColumns to find the largest counter.
		// That maximum fixes the hour scale for all bars.
		for (int i = numberOfLimits1 - 1; i >= 0; i--) {
			for (int j = 0; j < numberOfLimits0; j++) {
				long tmpSeconds = getCounterSeconds(j, i);
	    	
				maxSeconds = Math.max(maxSeconds, tmpSeconds);
			}
		}
    
		// Handle that duration is shown in hours and fractions of an hour.
		float seconds = (float)maxSeconds;
		float minutes = seconds / 60.0f;
		float hours = minutes / 60.0f;
    
		float hoursRoundedUpToNextMultipleOfEight = hours;
    
		// Despite the name, hours is only raised to a minimum of 8 and not rounded. Anything under
		// 8 h draws on an 8 h scale.
		if (hoursRoundedUpToNextMultipleOfEight < 8.0f) {
			hoursRoundedUpToNextMultipleOfEight = 8.0f;
		}
    
		// Hours per tick. For 50 h: ceil(50/8) = 7. For 65 h: ceil(65/8.0) = 9. For 8 h or less:
		// 1.
		float autoScaledIntervalsThreeDGraph = (float)Math.max(1, Math.ceil(hoursRoundedUpToNextMultipleOfEight/8.0));
		float totalIntervalsThreeDGraph = (float)Math.ceil(hoursRoundedUpToNextMultipleOfEight / autoScaledIntervalsThreeDGraph);
		
		// For 50 h the tick count is ceil(50/7) = 8, and for 65 h it is ceil(65/9) = 8.
		// hours/ceil(hours/8) never exceeds 8, so this clamp gives 8 ticks in these cases, and the
		// scale tops at 56 h and 72 h.
		if (totalIntervalsThreeDGraph <= 8.0f) {
			totalIntervalsThreeDGraph = 8.0f;
		}
		
		// Full scale in seconds is this value times the tick count. For 50 h that is 7 × 3600 × 8
		// = 201600 s.
		float numberOfSecondsInEachInterval = autoScaledIntervalsThreeDGraph * 60.0f * 60.0f;
		
		//
		// Drawing the graph
		//
	  
		// Draw flat surface
		drawFloor(canvas, numberOfLimits0, numberOfLimits1);
	  
		// Draw axes
		drawParameter0(canvas, numberOfLimits0, numberOfLimits1, forReport);
		// There is no depth test, so draw order decides what covers what. Floor and axes come
		// first, and bars come last so they paint over them.
		drawParameter1(canvas, numberOfLimits0, numberOfLimits1, forReport);
		drawTime(canvas, totalIntervalsThreeDGraph, autoScaledIntervalsThreeDGraph, forReport);
	  
		// Draw columns of the figures
		drawColumns(canvas, numberOfLimits0, numberOfLimits1, totalIntervalsThreeDGraph, numberOfSecondsInEachInterval);
  }
	
	/**
	 * i is the parameter-0 index and j the parameter-1 index, matching the swapped arguments at
	 * the call sites. In X-connect mode the counters are laid out parameter-0 major. With a Y
	 * range size of 4, cell (2, 1) reads counter 2 × 4 + 1 = 9. Milliseconds are cut to whole
	 * seconds.
	 */
	private long getCounterSeconds(int i, int j) {
		if ((getQHYData() != null) && (getQHYData().getRangeInfo().isXconnect())) {
			return getQHData().getCounterInfo().getCounterMillis(i * getQHYData().getRangeInfo().getRangeSize() + j) / 1000L;
		} else if ((getQPYData() != null) && (getQPYData().getRangeInfo().isXconnect())) {
			return getQPData().getCounterInfo().getCounterMillis(i * getQPYData().getRangeInfo().getRangeSize() + j) / 1000L;
		} else {
			// Type103 counters are parameter-1 major, with a stride of one more than the
			// parameter-0 limit count. With 3 limits, cell (2, 1) reads counter 1 × 4 + 2 = 6.
			long seconds = getData().getCounterInfo().getCounterMillis(j * (getData().getParameterInfo(0).getNumberOfLimits() + 1) + i) / 1000L;
		
			return seconds;
		}
	}
	
	/**
	 * Fills one flat quad at height 0 that spans every bar slot plus the axis margin on all sides.
	 * Despite the local names, x and z are the world x extents and y and w are the world z
	 * extents.
	 */
	private void drawFloor(Canvas canvas, int numberOfLimits0, int numberOfLimits1) {
		float z = (-AXIS_DISTANCE - (AXIS_WIDTH / 2.0f));
		float x = (1.0f + (numberOfLimits1 - 1) * SPACING_X + AXIS_DISTANCE + AXIS_WIDTH);
		float y = (-AXIS_DISTANCE - AXIS_WIDTH);
		float w = (1.0f + (numberOfLimits0 - 1) * SPACING_Z + AXIS_DISTANCE + AXIS_WIDTH);
		float scale = SCALING;
	
		Canvas ctx = canvas;
		// Corners are passed in the order drawBox needs for its path to run round the edge instead
		// of crossing itself.
		Point backLeft   = projectionOfXYZ(z*scale, 0.0f, y*scale);
		Point backRight  = projectionOfXYZ(x*scale, 0.0f, y*scale);
		Point frontLeft  = projectionOfXYZ(z*scale, 0.0f, w*scale);
		Point frontRight = projectionOfXYZ(x*scale, 0.0f, w*scale);
	
		drawBox(ctx, backLeft, backRight, frontLeft, frontRight, ContextCompat.getColor(getContext(), R.color.threed_floor));
	}
	
	/**
	 * Draws the parameter-0 axis as a bar along z just outside the x = 0 edge. Its ticks are at z
	 * = −0.25 spacing for the lowest value and at each bar's far z edge. Labels are right-aligned
	 * at the tick's outer end, one text height lower.
	 */
	private void drawParameter0(Canvas canvas, int numberOfLimits0, int numberOfLimits1, boolean forReport) {
		// Parameter
		int color = ContextCompat.getColor(getContext(), R.color.threed_parameter_axis_color);
		int colorLabel = forReport ? Color.BLACK : ContextCompat.getColor(getContext(), R.color.threed_parameter_axis_label_color);
		
		float x0 = -AXIS_DISTANCE - AXIS_WIDTH;
		float x1 = -AXIS_DISTANCE;
		float y0 = -AXIS_DISTANCE - AXIS_WIDTH;
		float y1 = AXIS_DISTANCE + (1 + (numberOfLimits0-1) * SPACING_Z) + AXIS_WIDTH;
		float scale = SCALING;
	
		Point backLeft   = projectionOfXYZ(x0*scale, 0.0f, y0*scale);
		Point backRight  = projectionOfXYZ(x1*scale, 0.0f, y0*scale);
		Point frontLeft  = projectionOfXYZ(x0*scale, 0.0f, y1*scale);
		Point frontRight = projectionOfXYZ(x1*scale, 0.0f, y1*scale);
	
		Canvas ctx = canvas;
		drawBox(ctx, backLeft, backRight, frontLeft, frontRight, color);
	
		Paint p = new Paint();
		float textSize = getResources().getDimension(R.dimen.threed_label_font_size);
		p.setAntiAlias(true);
		p.setTextSize(textSize);
		p.setTextAlign(Paint.Align.RIGHT);
		
		List<Double> displayedXconnectValues = null;
		
		// In X-connect mode the range values must hold numberOfLimits0 + 1 entries: index 0 labels
		// the first tick and indices 1..n label the rest. The last value also drives the rounding
		// of every label.
		if ((getQHXData() != null) && (getQHXData().getRangeInfo().isXconnect())) {
			displayedXconnectValues = getQHXData().getRangeInfo().getRangeValuesDouble(numberOfLimits0);
    	} else if ((getQPXData() != null) && (getQPXData().getRangeInfo().isXconnect())) {
    		displayedXconnectValues = getQPXData().getRangeInfo().getRangeValuesDouble(numberOfLimits0);
    	}
		
		// Draw tick
		float x = -AXIS_DISTANCE - AXIS_WIDTH - AXIS_TICK_LENGTH;
		// The lowest-value tick sits a quarter spacing before the first bar, so it marks where the
		// range starts.
		float z0 = -AXIS_TICK_WIDTH/2.0f + (-0.25f) * SPACING_Z;
		float z1 = AXIS_TICK_WIDTH/2.0f + (-0.25f) * SPACING_Z;
		x0 = -AXIS_DISTANCE - AXIS_WIDTH/2.0f;
		float y = 0.0f;
	
		Point txt = projectionOfXYZ(x*scale, y, z0*scale);
		Point tlft = projectionOfXYZ(x*scale, y, z1*scale);
		Point bcen = projectionOfXYZ(x0*scale, y, z0*scale);
		Point brgt = projectionOfXYZ(x0*scale, y, z1*scale);
	
		ctx = canvas;
		drawBox(ctx, txt, bcen, tlft, brgt, color);
		
		String axisLabelZero = "";
		if((getQHXData() != null) && (getQHXData().getRangeInfo().isXconnect())
			|| ((getQPXData() != null) && (getQPXData().getRangeInfo().isXconnect()))){
			// The X-connect test here uses the X ranges, while drawAllElements uses the Y ranges,
			// so both must agree for the sizes and labels to match.
			axisLabelZero = getAxisLimitLabelZeroxConnect(displayedXconnectValues.get(0), displayedXconnectValues.get(numberOfLimits0));
		}else{
			axisLabelZero = getAxisLimitLabelZero(0);
		}
		
		p.setColor(colorLabel);
		canvas.drawText(axisLabelZero, txt.x, txt.y + textSize, p);
	
		// Draw ticks
		if((getQHXData() != null) && (getQHXData().getRangeInfo().isXconnect())
				|| ((getQPXData() != null) && (getQPXData().getRangeInfo().isXconnect()))){
			// Tick i sits at (i − 1) × SPACING_Z + 1, the far edge of bar i − 1, and takes range
			// value i as its label.
			for(int i=1; i<=numberOfLimits0; i++){
	  				
				x = -AXIS_DISTANCE - AXIS_WIDTH - AXIS_TICK_LENGTH;
				z0 = -AXIS_TICK_WIDTH / 2.0f + (i - 1) * SPACING_Z + 1;
				z1 = AXIS_TICK_WIDTH / 2.0f + (i - 1) * SPACING_Z + 1;
				x0 = -AXIS_DISTANCE - AXIS_WIDTH / 2.0f;
				y = 0.0f;
	
				Point txt_x = projectionOfXYZ(x*scale, y, z0*scale);
				Point tlft_x = projectionOfXYZ(x*scale, y, z1*scale);
				Point bcen_x = projectionOfXYZ(x0*scale, y, z0*scale);
				Point brgt_x = projectionOfXYZ(x0*scale, y, z1*scale);
	
				ctx = canvas;
				drawBox(ctx, txt_x, bcen_x, tlft_x, brgt_x, color);
	  			
				String xconnectAxisLabel = getXConnectAxisLimitLabelDouble(0, (displayedXconnectValues.get(i)), displayedXconnectValues.get(numberOfLimits0));
					
				p.setColor(colorLabel);
				canvas.drawText(xconnectAxisLabel, txt_x.x, txt_x.y + textSize, p);
	  		
			}
		}else{
			// Limit i labels the far edge of bar i, giving n + 1 labels in total with the
			// lowest-value label.
			for (int i = 0; i < numberOfLimits0; i++) {	
				// Draw tick
				x = -AXIS_DISTANCE - AXIS_WIDTH - AXIS_TICK_LENGTH;
				z0 = -AXIS_TICK_WIDTH / 2.0f + i * SPACING_Z + 1;
				z1 = AXIS_TICK_WIDTH / 2.0f + i * SPACING_Z + 1;
				x0 = -AXIS_DISTANCE - AXIS_WIDTH / 2.0f;
				y = 0.0f;
	
				Point txt_x = projectionOfXYZ(x*scale, y, z0*scale);
				Point tlft_x = projectionOfXYZ(x*scale, y, z1*scale);
				Point bcen_x = projectionOfXYZ(x0*scale, y, z0*scale);
				Point brgt_x = projectionOfXYZ(x0*scale, y, z1*scale);
	
				ctx = canvas;
				drawBox(ctx, txt_x, bcen_x, tlft_x, brgt_x, color);
	  			
				String axisLabel = getAxisLimitLabel(0,i);
					
				p.setColor(colorLabel);
				canvas.drawText(axisLabel, txt_x.x, txt_x.y + textSize, p);
			}
		}

		}
	
	/**
	 * Formats the lowest limit using the largest limit's magnitude to choose precision. If that
	 * magnitude is under 1, up to 2 decimals are kept and nothing is rounded. Above 200, values
	 * are floored to tens (137 → 130). Above 100, they are rounded to fives (137 → 135). Otherwise
	 * they are rounded to an integer. Math.rint rounds halves to even, so 2.5 → 2.
	 */
	protected String getAxisLimitLabelZero(int axisIndex)
	{
		GeniClass10Type103.ParameterInfo pi = getData().getParameterInfo(axisIndex);

		GeniMeasure measure = pi.getLimitMeasureZero();

		int decimalDigits = 0;
		double value = measure.getDisplayMeasurement().scaledValue;

		double maxValue = Math.abs(pi.getLimitMeasure(pi.getNumberOfLimits() - 1).getDisplayMeasurement().scaledValue);

		if (maxValue < 1.0) {
			decimalDigits = 2;
		} else {
			if (maxValue > 200) {
				value = Math.floor(value / 10) * 10;
			} else if (maxValue > 100) {
				value = Math.rint(value / 5) * 5;
			} else {
				value = Math.rint(value);
			}
		}

		// A no-pattern DecimalFormat follows the default locale's decimal separator. Grouping is
		// turned off, so 1250 prints as "1250".
		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(decimalDigits);
		f.setMinimumFractionDigits(0);
		f.setGroupingUsed(false);

		return f.format(value);
	}

	/**
	 * Same rounding rules as getAxisLimitLabelZero, but the last range value is used as the
	 * maximum as given, without taking its absolute value. Unboxing means both arguments must be
	 * non-null.
	 */
	protected String getAxisLimitLabelZeroxConnect(Double xConnectionValueZero, Double xConnectionValueLast)
	{
		int decimalDigits = 0;
		double value = xConnectionValueZero;

		double maxValue = xConnectionValueLast;

		if (maxValue < 1.0) {
			decimalDigits = 2;
		} else {
			if (maxValue > 200) {
				value = Math.floor(value / 10) * 10;
			} else if (maxValue > 100) {
				value = Math.rint(value / 5) * 5;
			} else {
				value = Math.rint(value);
			}
		}

		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(decimalDigits);
		f.setMinimumFractionDigits(0);
		f.setGroupingUsed(false);

		return f.format(value);
	}

	/**
	 * Same rounding and format as the lowest-value label, applied to limit limitIndex. The maximum
	 * is still taken from the last limit.
	 */
	protected String getAxisLimitLabel(int axisIndex, int limitIndex)
	{
		GeniClass10Type103.ParameterInfo pi = getData().getParameterInfo(axisIndex);

		GeniMeasure measure = pi.getLimitMeasure(limitIndex);

		int decimalDigits = 0;
		double value = measure.getDisplayMeasurement().scaledValue;

		double maxValue = Math.abs(pi.getLimitMeasure(pi.getNumberOfLimits() - 1).getDisplayMeasurement().scaledValue);

		if (maxValue < 1.0) {
			decimalDigits = 2;
		} else {
			if (maxValue > 200) {
				value = Math.floor(value / 10) * 10;
			} else if (maxValue > 100) {
				value = Math.rint(value / 5) * 5;
			} else {
				value = Math.rint(value);
			}
		}

		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(decimalDigits);
		f.setMinimumFractionDigits(0);
		f.setGroupingUsed(false);

		return f.format(value);
	}

	/**
	 * The "0.0" pattern always prints exactly one decimal, so 57.34 gives "57.3". With a maximum
	 * over 200, 137.2 becomes 130 and prints "130.0". At 100 or below the value is not rounded
	 * before formatting.
	 */
	protected String getXConnectAxisLimitLabelDouble(int axisIndex, double xconnectValue, double xconnectValueLast){
		double value = xconnectValue;
		
		double maxValue = xconnectValueLast;
		
		if (maxValue>200) {
    		value = Math.floor(value/10)*10;
    	}else if (maxValue>100) {
			value = Math.rint(value/5)*5;
    	}
		
		DecimalFormat f = new DecimalFormat("0.0");
		f.setGroupingUsed(false);

		return f.format(value);
	}
	
	/**
	 * Integer version used for parameter-1 ticks. The under-1 branch is only reached when the last
	 * value is 0 or less, and an int value then prints without decimals anyway.
	 */
	protected String getXConnectAxisLimitLabel(int axisIndex, int xconnectValue, int xconnectValueLast){
		int decimalDigits = 0;
		double value = xconnectValue;
		
		double maxValue = xconnectValueLast;
		
		if (maxValue < 1.0) {
			decimalDigits = 2;
		} else {
			if (maxValue>200) {
				value = Math.floor(value/10)*10;
	    	}else if (maxValue>100) {
	    		value = Math.rint(value/5)*5;
	    	}else{
	    		value = Math.rint(value);
	    	}
		}
		
		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(decimalDigits);
		f.setMinimumFractionDigits(0);
		f.setGroupingUsed(false);

		return f.format(value);
	}
	
	/**
	 * Returns the unit in parentheses. When Type103 data is set, it wins here even if
	 * drawAllElements chose X-connect data. For QH and QP data the unit depends on the axis name:
	 * "Q" gives flow, "H" head and "P" power, and any other name gives "()". Axis 2 always maps
	 * "h".
	 */
	public String getAxisUnitLabel(int axisIndex, String axisString)
	{
		String unitText = "";
		String unit = "";
		String unitHours = "h";
		
		if (axisIndex < 2) {
			if (getData() != null) {
				GeniClass10Type103.ParameterInfo pi = getData().getParameterInfo(axisIndex);
			
				GeniMeasure measure = pi.getLimitMeasure(0);
			
				unit = "";
    	    
				// A limit without a display measurement leaves unit empty before mapping.
				if (measure.getDisplayMeasurement() != null) {
					unit = measure.getDisplayMeasurement().displayUnit();
				}
				unitText = GuiWidget.mapUnitString(getContext(),unit);
				
			} else if (getQHData() != null){
				// axisString is dereferenced here, so setAxisParameterNameLabels must have
				// supplied a non-null name for this axis.
				if(axisString.equals("Q")){
			
					unit = getQHData().getCounterInfo().getPreferUnit(UnitClass.FLOW);
    	 	 		unitText = GuiWidget.mapUnitString(getContext(), unit);
				}
				if(axisString.equals("H")){
		    	  	unit = getQHData().getCounterInfo().getPreferUnit(UnitClass.HEAD_DISTANCE);
		    	  	unitText = GuiWidget.mapUnitString(getContext(), unit);
				}
			} else if(getQPData() != null){
				if(axisString.equals("Q")){
					unit = getQPData().getCounterInfo().getPreferUnit(UnitClass.FLOW);
    	 	 		unitText = GuiWidget.mapUnitString(getContext(), unit);
				}
				if(axisString.equals("P")){
    	  			unit = getQPData().getCounterInfo().getPreferUnit(UnitClass.POWER);
    	  			unitText = GuiWidget.mapUnitString(getContext(), unit);
				}
			}
			
	    
		} else {
			unitText = GuiWidget.mapUnitString(getContext(),unitHours);
		}
		
		String axisText = "(" + unitText + ")";
	
		return axisText;
	}
  
	/**
	 * Draws the parameter-1 axis as a bar along x, just past the front z edge of the last
	 * parameter-0 row. Its ticks point further out in z by AXIS_TICK_LENGTH. Labels use the
	 * default left alignment and sit 1.4 text heights below the tick's inner end.
	 */
	private void drawParameter1(Canvas canvas, int numberOfLimits0, int numberOfLimits1, boolean forReport) {
		// Parameter 1
		int color = ContextCompat.getColor(getContext(), R.color.threed_parameter_axis_color);
		int colorLabel = forReport ? Color.BLACK : ContextCompat.getColor(getContext(), R.color.threed_parameter_axis_label_color);
		float x0 = -AXIS_DISTANCE - AXIS_WIDTH;
		float x1 = 1 + (numberOfLimits1 - 1) * SPACING_X + AXIS_DISTANCE + AXIS_WIDTH;
		// (n0 − 1) × SPACING_Z + 1 is the front edge of the last bar row, and the axis starts
		// AXIS_DISTANCE beyond it.
		float y0 = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE;
		float y1 = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE + AXIS_WIDTH;
		float scale = SCALING;
		Point backLeft = projectionOfXYZ(x0*scale, 0.0f, y0*scale);
		Point frontLeft = projectionOfXYZ(x0*scale, 0.0f, y1*scale);
		Point backRight = projectionOfXYZ(x1*scale, 0.0f, y0*scale);
		Point frontRight = projectionOfXYZ(x1*scale, 0.0f, y1*scale);
	
		Canvas ctx = canvas;
		drawBox(ctx, backLeft, frontLeft, backRight, frontRight, color);
	
		// Paint label
		Paint p = new Paint();
		float textSize = getResources().getDimension(R.dimen.threed_label_font_size);
		p.setAntiAlias(true);
		p.setTextSize(textSize);
		
		p.setColor(colorLabel);
		
		// Integer range values, which need numberOfLimits1 + 1 entries. Index 0 labels the
		// lowest-value tick and the last entry sets the rounding.
		List<Integer> displayedXconnectValues = null;
		
		if ((getQHYData() != null) && (getQHYData().getRangeInfo().isXconnect())) {
    		displayedXconnectValues = getQHYData().getRangeInfo().getRangeValues(numberOfLimits1);
    	} else if ((getQPYData() != null) && (getQPYData().getRangeInfo().isXconnect())) {
    		displayedXconnectValues = getQPYData().getRangeInfo().getRangeValues(numberOfLimits1);
    	}
		
		// Draw tick mark
		float x0_x = -0.25f * SPACING_X - AXIS_TICK_WIDTH/2.0f;
		float x1_x = -0.25f * SPACING_X + AXIS_TICK_WIDTH/2.0f;
		float z = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE + AXIS_WIDTH/2.0f;
		float z2 = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE + AXIS_WIDTH + AXIS_TICK_LENGTH;
		float y_x = 0.0f;
	
		Point txt = projectionOfXYZ(x0_x*scale, y_x, z*scale);
		Point tlft = projectionOfXYZ(x0_x*scale, y_x, z2*scale);
		Point bcen = projectionOfXYZ(x1_x*scale, y_x, z*scale);
		Point brgt = projectionOfXYZ(x1_x*scale, y_x, z2*scale);

		ctx = canvas;
		drawBox(ctx, txt, tlft, bcen, brgt, color);	
			
		String axisLabelZero = "";
		if ((getQHYData() != null) && (getQHYData().getRangeInfo().isXconnect()) || ((getQPYData() != null) && (getQPYData().getRangeInfo().isXconnect()))) {
      		axisLabelZero = getAxisLimitLabelZeroxConnect(displayedXconnectValues.get(0).doubleValue(), displayedXconnectValues.get(numberOfLimits1).doubleValue());
		}else{
			axisLabelZero = getAxisLimitLabelZero(1);
		}
		// Labels drop 1.4 text heights, compared with 1.0 on the parameter-0 axis, because ticks
		// here point toward the viewer and down the screen.
		canvas.drawText(axisLabelZero, txt.x, txt.y + textSize * 1.40f, p);
		
		// Draw ticks
		if ((getQHYData() != null) && (getQHYData().getRangeInfo().isXconnect()) || ((getQPYData() != null) && (getQPYData().getRangeInfo().isXconnect()))) {
			// Tick i sits at the right x edge of bar slot i − 1, and its label is range value i.
			for (int i = 1; i <= numberOfLimits1; i++) {
				// Draw tick mark
	    		x0_x = (i - 1) * SPACING_X + 1 - AXIS_TICK_WIDTH/2.0f;
	    		x1_x = (i - 1) * SPACING_X + 1 + AXIS_TICK_WIDTH/2.0f;
	    		z = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE + AXIS_WIDTH/2.0f;
	    		z2 = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE + AXIS_WIDTH + AXIS_TICK_LENGTH;
	    		y_x = 0.0f;
    	
	    		Point txt_x = projectionOfXYZ(x0_x*scale, y_x, z*scale);
	    		Point tlft_x = projectionOfXYZ(x0_x*scale, y_x, z2*scale);
	    		Point bcen_x = projectionOfXYZ(x1_x*scale, y_x, z*scale);
	    		Point brgt_x = projectionOfXYZ(x1_x*scale, y_x, z2*scale);
	    		
	    		
	    		ctx = canvas;
	    		drawBox(ctx, txt_x, tlft_x, bcen_x, brgt_x, color);
	    		String xConnectAxisLabel = getXConnectAxisLimitLabel(1, displayedXconnectValues.get(i), displayedXconnectValues.get(numberOfLimits1));
				
				canvas.drawText(xConnectAxisLabel, txt_x.x, txt_x.y + textSize * 1.40f, p);
			}
		} else {	
	    	for (int i = 0; i < numberOfLimits1; i++) {
	    		// Draw tick mark
	    		x0_x = i * SPACING_X + 1 - AXIS_TICK_WIDTH/2.0f;
	    		x1_x = i * SPACING_X + 1 + AXIS_TICK_WIDTH/2.0f;
	    		z = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE + AXIS_WIDTH/2.0f;
	    		z2 = (numberOfLimits0 - 1) * SPACING_Z + 1 + AXIS_DISTANCE + AXIS_WIDTH + AXIS_TICK_LENGTH;
	    		y_x = 0.0f;
    	
	    		Point txt_x = projectionOfXYZ(x0_x*scale, y_x, z*scale);
	    		Point tlft_x = projectionOfXYZ(x0_x*scale, y_x, z2*scale);
	    		Point bcen_x = projectionOfXYZ(x1_x*scale, y_x, z*scale);
	    		Point brgt_x = projectionOfXYZ(x1_x*scale, y_x, z2*scale);
	    		
	    		
	    		ctx = canvas;
	    		drawBox(ctx, txt_x, tlft_x, bcen_x, brgt_x, color);
	    		
	    		String axisLabel = getAxisLimitLabel(1, i);
				
	    		
	    		canvas.drawText(axisLabel, txt_x.x, txt_x.y + textSize * 1.40f, p);
	    	} 
		}
	}
  
	/**
	 * Title is drawn at 24 dp and centred on textPosition. The baseline sits one text height below
	 * the given y so that y can be the top of the image.
	 */
	private void drawExportTitleLabel(Canvas canvas, int axisIndex, Point textPosition, String title) {
		float textSize = (density * 24.0f);
		Paint p = makeExportLabelPaint(textSize, Paint.Align.CENTER);
    
		Point txt = textPosition;
		String axisLabel = title;
		canvas.drawText(axisLabel, txt.x, txt.y + textSize, p);
	}
  
	/**
	 * Builds the shared export text style: black, anti-aliased and aligned as asked.
	 */
	private Paint makeExportLabelPaint(float textSize, Paint.Align alignment) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(textSize);
		p.setColor(Color.BLACK);
		p.setTextAlign(alignment);
    
		return p;
	}
  
	/**
	 * Axis captions are drawn at 16 dp, with the baseline one text height below textPosition.
	 */
	private void drawExportAxisLabels(Canvas canvas, int axisIndex, Point textPosition, Paint.Align alignment) {
		float textSize = (density * 16.0f);
		Paint p = makeExportLabelPaint(textSize, alignment);
    
		Point txt = textPosition;
		String axisLabel = getFullAxisLabelText(axisIndex);
		canvas.drawText(axisLabel, txt.x, txt.y + textSize, p);
	}

	/**
	 * Draws the vertical hour axis at the back-left corner of the floor, with totalIntervals + 1
	 * labels placed evenly from 0 to MAX_HEIGHT.
	 */
	private void drawTime(Canvas canvas, float totalIntervalsThreeDGraph, float autoScaledIntervalsThreeDGraph, boolean forReport) {
		// Time
		int colorLabel = forReport ? Color.BLACK : ContextCompat.getColor(getContext(), R.color.threed_parameter_axis_label_color);
		float x0_cur = -AXIS_DISTANCE - AXIS_WIDTH;
		float x1_cur = -AXIS_DISTANCE;
		float y0_cur = -AXIS_DISTANCE - AXIS_WIDTH;
		// The bar rises 20% above full scale, so the top label is not at the very end of the axis.
		// This is a pixel height and is not scaled by SCALING.
		float y1_cur = MAX_HEIGHT + (0.20f) * MAX_HEIGHT;
		float scale = SCALING;
	
		Point frontLeft = projectionOfXYZ(x0_cur*scale, 0.0f, y0_cur*scale);
		Point frontRight = projectionOfXYZ(x1_cur*scale, 0.0f, y0_cur*scale);
		Point backLeft = projectionOfXYZ(x0_cur*scale, y1_cur, y0_cur*scale);
		Point backRight = projectionOfXYZ(x1_cur*scale, y1_cur, y0_cur*scale);
	
		Canvas ctx = canvas;
		drawBox(ctx, frontLeft, frontRight, backLeft, backRight, ContextCompat.getColor(getContext(), R.color.threed_parameter_time_axis_color));
	
		float textSize = getResources().getDimension(R.dimen.threed_label_font_size);
		Paint p = new Paint();
		// FILL_AND_STROKE makes this text slightly heavier than the parameter labels.
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setAntiAlias(true);
		p.setTextSize(textSize);
		p.setColor(colorLabel);
		p.setTextAlign(Paint.Align.RIGHT);
		// With 7 hours per tick and 8 ticks the labels read 0, 7, …, 56. Each sits at height
		// MAX_HEIGHT × i / 8, 4 dp left of the bar and raised half a text height.
		for (int i = 0; i <= totalIntervalsThreeDGraph; i++) {
			Point txt = projectionOfXYZ(x0_cur*scale, MAX_HEIGHT * i/totalIntervalsThreeDGraph, y0_cur*scale);
			// The cast binds before the multiplication, and the per-tick value is integer-valued
			// from ceil, so no fraction is lost.
			String axisLabel = "" + (int)autoScaledIntervalsThreeDGraph * i;
			canvas.drawText(axisLabel, txt.x - 4.0f * density, txt.y - textSize / 2.0f, p);
		}
	}
	
	/**
	 * Row i takes its colour and x slot from getColorFromInt(i). Indices 0–3 map to their own
	 * slot, and every index of 4 or more maps to None, which puts those rows in slot 4 with colour
	 * 0.
	 */
	private void drawColumns(Canvas canvas, int numberOfLimits0, int numberOfLimits1, float totalIntervalsThreeDGraph, float numberOfSecondsInEachInterval) {
		// Rows are painted from the highest index down and cells from z = 0 up. Later bars paint
		// over earlier ones where their projections overlap.
		for (int i = numberOfLimits1 - 1; i >= 0; i--) {
			ThreeDGraphBlockColor blockColor = getColorFromInt(i);
	  	
			for (int j = 0; j < numberOfLimits0; j++) {
				long counterSeconds = getCounterSeconds(j, i);
	    	
				boolean shouldDraw = true;
				float numberOfSeconds = (float)counterSeconds;
				// Height is a fraction of full scale: a 50 h counter on the 56 h scale reaches
				// 50/56 ≈ 0.89 × MAX_HEIGHT.
				float height = MAX_HEIGHT * (numberOfSeconds/(numberOfSecondsInEachInterval*totalIntervalsThreeDGraph));
	    	
				drawBox(canvas, blockColor, j, height, shouldDraw);
			}
		}
	}
  
	/**
	 * Fills the same four-point path as drawBox, but with a linear gradient from color to color2.
	 * The flag only chooses the gradient direction; no alpha is applied. CLAMP holds the end
	 * colours beyond the two gradient points.
	 */
	private void drawBoxInContext(Canvas canvas, Point left_bottom, Point left_top, Point right_bottom, Point right_top, int color, int color2, boolean translucent)
	{
		Path path = new Path();
		path.moveTo(left_bottom.x, left_bottom.y);
		path.lineTo(left_top.x, left_top.y);
		path.lineTo(right_top.x, right_top.y);
		path.lineTo(right_bottom.x, right_bottom.y);
		path.close();
	  
		Point c0;
		Point c1;
	    
	    // Vertical gradient when set, horizontal otherwise
	    if (translucent) {
	    	c0 = new Point(left_bottom.x, left_bottom.y);
	    	c1 = new Point(left_bottom.x, right_top.y);
	    } else {
	    	c0 = new Point(left_bottom.x, left_bottom.y);
	    	c1 = new Point(right_bottom.x, left_bottom.y);
	    }
	    
	    Paint myPaint = new Paint();
	    myPaint.setAntiAlias(true);
	    
	    // For vertical gradients, the end points run from the first corner's y to the opposite top
	    // corner's y at a fixed x. For horizontal gradients, they run from the first corner's x to
	    // the third corner's x at a fixed y.
	    LinearGradient gradient = new LinearGradient(c0.x, c0.y, c1.x, c1.y, color, color2, Shader.TileMode.CLAMP);
	    
	    myPaint.setShader(gradient);
	    canvas.drawPath(path, myPaint);
	}
  
	/**
	 * The path visits left_bottom, left_top, right_top, then right_bottom. Callers must pass
	 * corners so this sequence walks the quad's edge, or the fill will self-intersect.
	 */
	private void drawBox(Canvas canvas, Point left_bottom, Point left_top, Point right_bottom, Point right_top, int color) {
		Path path = new Path();
		path.moveTo(left_bottom.x, left_bottom.y);
		path.lineTo(left_top.x, left_top.y);
		path.lineTo(right_top.x, right_top.y);
		path.lineTo(right_bottom.x, right_bottom.y);
		path.close();
	  
		Paint myPaint = new Paint();
	    myPaint.setAntiAlias(true);
		myPaint.setColor(color);
	  
	    canvas.drawPath(path, myPaint);    
	}
  
	/**
	 * close() adds the return segment over the same line, so a plain two-point stroke results. The
	 * 0.8 width is in pixels, not dp.
	 */
	private void drawLine(Canvas canvas, Point a, Point b, int color) {
		Path path = new Path();
		path.moveTo(a.x, a.y);
		path.lineTo(b.x, b.y);
		path.close();
  
		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		myPaint.setAntiAlias(true);
		myPaint.setStrokeWidth(0.80F);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setColor(color);
  
		canvas.drawPath(path, myPaint);
	}
	
	/**
	 * Draws one bar spanning x from slot × SPACING_X to + 1, z from i × SPACING_Z to + 1, and y
	 * from 0 to height in pixels. The faces are the x = x0 side, the z = z1 front and the top,
	 * followed by three edge lines.
	 */
	private void drawBox(Canvas canvas, ThreeDGraphBlockColor blockColor, float i, float height, boolean shouldDraw) {
		final float h = shouldDraw ? height : 0.0f;
    
		int colorTop0 = topColorStartForBlockColor(blockColor);
		int colorTop1 = topColorEndForBlockColor(blockColor);
		int colorLeft0 = leftColorStartForBlockColor(blockColor);
		int colorLeft1 = leftColorEndForBlockColor(blockColor);
		int colorRight0 = rightColorStartForBlockColor(blockColor);
		int colorRight1 = rightColorEndForBlockColor(blockColor);
		int colorLeftLine = leftLineColorForBlockColor(blockColor);
		int colorRightLine = rightLineColorEndForBlockColor(blockColor);
		int colorVerticalLine = verticalLineColorForBlockColor(blockColor);
		
		// The x slot comes from the colour's ordinal, not from a separate index.
		final float x0 = ((float)(blockColor.ordinal()) * SPACING_X)*SCALING;
		final float x1 = ((float)(blockColor.ordinal()) * SPACING_X + 1.0f)*SCALING;
    
		final float offset = 0.0f;
    
		final float y0 = offset;
		// Only x and z are multiplied by SCALING; bar height stays in pixels like MAX_HEIGHT.
		final float y1 = h;
    
		final float z0 = (i)*SPACING_Z*SCALING;
		final float z1 = (i*SPACING_Z + 1.0f)*SCALING;
	    
		Point left_top_back = projectionOfXYZ(x0, y1, z0);
		Point left_bottom_back = projectionOfXYZ(x0, y0, z0);
		Point left_top_front = projectionOfXYZ(x0, y1, z1);
		Point left_bottom_front = projectionOfXYZ(x0, y0, z1);
    
		Point right_top_back = projectionOfXYZ(x1, y1, z0);
		Point right_top_front = projectionOfXYZ(x1, y1, z1);
		Point right_bottom_front = projectionOfXYZ(x1, y0, z1);
    
		// A zero-second cell skips the side face but still draws a flat front face and a top quad
		// at floor level, so empty cells show as a coloured tile on the floor.
		if (h > 0) {
			drawBoxInContext(canvas, left_bottom_back, left_top_back, left_bottom_front, left_top_front, colorLeft0, colorLeft1, true); 
		}
    
		if (shouldDraw) {
			drawBoxInContext(canvas, left_bottom_front, left_top_front, right_bottom_front, right_top_front, colorRight0, colorRight1, true);
		}
		
		// Corners are passed so the path runs back-left, back-right, front-right, front-left, with
		// a horizontal gradient across the top.
		drawBoxInContext(canvas, left_top_back, right_top_back, left_top_front, right_top_front, colorTop0, colorTop1, false);   
    
		if (shouldDraw) {
			drawLine(canvas, left_top_front, right_top_front, colorRightLine);
			drawLine(canvas, left_top_back, left_top_front, colorLeftLine);
			drawLine(canvas, left_top_front, left_bottom_front, colorVerticalLine);
		}
		
	}

	/**
	 * Each of these colour lookups maps the four block colours to their resource colour. None
	 * falls through to 0, which is fully transparent as an ARGB int.
	 */
	private int topColorStartForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_start_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_start_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_start_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_start_green);  
		}
		
		return 0;
	}
  
	private int topColorEndForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_end_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_end_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_end_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_top_block_end_green);  
		}
	
		return 0;
	}
  
	private int leftColorStartForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_start_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_start_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_start_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_start_green);  
		}
	
		return 0;
	}
  
	private int leftColorEndForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_end_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_end_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_end_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_block_end_green);  
		}
	
		return 0;
	}
  
	private int rightColorStartForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_start_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_start_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_start_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_start_green);  
		}
	
		return 0;
	}
  
	private int rightColorEndForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_end_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_end_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_end_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_block_end_green);  
		}
	
		return 0;
	}
  
	private int leftLineColorForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_line_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_line_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_line_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_left_line_green);  
		}
	
		return 0;
	}
  
	private int rightLineColorEndForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_line_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_line_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_line_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_right_line_green);  
		}
	
		return 0;
	}
  
	private int verticalLineColorForBlockColor(ThreeDGraphBlockColor blockColor) {
		switch(blockColor) {
		case BlueThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_vertical_line_blue);
		case RedThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_vertical_line_red);
		case YellowThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_vertical_line_yellow);
		case GreenThreeDGraphBlockColor:
			return ContextCompat.getColor(getContext(), R.color.threed_vertical_line_green);  
		}
	
		return 0;
	}
  
	/**
	 * Any index outside 0–3, including negative ones, gives None.
	 */
	private ThreeDGraphBlockColor getColorFromInt(int i) {
		switch(i) {
		case 0:
			return ThreeDGraphBlockColor.BlueThreeDGraphBlockColor;
		case 1:
			return ThreeDGraphBlockColor.RedThreeDGraphBlockColor;
		case 2:
			return ThreeDGraphBlockColor.YellowThreeDGraphBlockColor;
		case 3:
			return ThreeDGraphBlockColor.GreenThreeDGraphBlockColor;
		}
	
		return ThreeDGraphBlockColor.NoneThreeDGraphBlockColor;
	}
  
	/**
	 * An orthographic projection: the third matrix row is ignored. With the −20° and −45° angles,
	 * screenX = LEFT_MARGIN + 0.707x + 0.707z and screenY = BOTTOM_OFFSET − (0.242x + 0.940y −
	 * 0.242z). So (100, 0, 0) lands 70 px right and 24 px up from the origin. y is subtracted
	 * because canvas y grows downward.
	 */
	private Point projectionOfXYZ(float x, float y, float z) {
		float[][] tm = projectionTransformMatrix;
    
		int screenX = (int)LEFT_MARGIN + (int)(tm[0][0] * x + tm[0][1] * y + tm[0][2] * z);
		int screenY = (int)BOTTOM_OFFSET - (int)(tm[1][0] * x + tm[1][1] * y + tm[1][2] * z);

		return new Point(screenX, screenY);
	}	
  
	/**
	 * Row 0 of I·Rx·Ry is Ry's row 0, [cos θy, 0, −sin θy]. Row 1 is [sin θx sin θy, cos θx, sin
	 * θx cos θy]. These two rows are all that projectionOfXYZ reads.
	 */
	private float[][] getTransformationMatrix(double rotationX, double rotationY) {
		return multiplyAB(multiplyAB(getIdentityMatrix(), getRotationMatrixX(rotationX)), getRotationMatrixY(rotationY));
	}
  
	private float[][] getIdentityMatrix() {
		float[][] I = new float[3][3];
	    
		I[0][0] = 1.0f;
		I[1][0] = 0.0f;
		I[2][0] = 0.0f;
		
		I[0][1] = 0.0f;
		I[1][1] = 1.0f;
		I[2][1] = 0.0f;
	    
		I[0][2] = 0.0f;
		I[1][2] = 0.0f;
		I[2][2] = 1.0f;
	    
		return I;
	}
  
	/**
	 * Rotation about x, indexed [row][column], with sin at [1][2] and −sin at [2][1].
	 */
	private float[][] getRotationMatrixX(double theta) {
		float[][] Rx = new float[3][3];
	    
		Rx[0][0] = 1.0f;
		Rx[1][0] = 0.0f;
		Rx[2][0] = 0.0f;
	    
		Rx[0][1] = 0.0f;
		Rx[1][1] = (float)Math.cos(theta);
		Rx[2][1] = -(float)Math.sin(theta);
	    
		Rx[0][2] = 0.0f;
		Rx[1][2] = (float)Math.sin(theta);
		Rx[2][2] = (float)Math.cos(theta);
	    
		return Rx;
	}

	/**
	 * Rotation about y, with sin at [2][0] and −sin at [0][2].
	 */
	private float[][] getRotationMatrixY(double theta) {
		float[][] Ry = new float[3][3];
	    
		Ry[0][0] = (float)Math.cos(theta);
		Ry[1][0] = 0.0f;
		Ry[2][0] = (float)Math.sin(theta);
	    
		Ry[0][1] = 0.0f;
		Ry[1][1] = 1.0f;
		Ry[2][1] = 0.0f;
	    
		Ry[0][2] = -(float)Math.sin(theta);
		Ry[1][2] = 0.0f;
		Ry[2][2] = (float)Math.cos(theta);
	    
		return Ry;
	}
  
	/**
	 * The result is rA × rB, and k runs to rB, so both inputs are treated as square matrices of
	 * B's size. For the 3×3 matrices here this is the ordinary product.
	 */
	private float[][] multiplyAB(float[][] A, float[][] B) {
		int rA = A.length;
		int rB = B.length;
	    
		float[][] C = new float[rA][rB];
	    	
		for (int i = 0; i < rA; i++) {
			for (int j = 0; j < rB; j++) {
				for (int k = 0; k < rB; k++) {
					C[i][j] = C[i][j] + A[i][k]*B[k][j];
				}
			}
		}
			
		return C;
	}
  
	/**
	 * Each setter stores the reference and calls invalidate(), so the view redraws on the next
	 * frame. Getters are used everywhere in drawing, so a source set to null drops out of the
	 * source choice on that redraw.
	 */
	public void setData(GeniClass10Type103 data) {
		this.data = data;
		
		invalidate();
	}
	
	public GeniClass10Type103 getData() {
		return data;
	}
	
	/**
	 * X ranges supply parameter-0 tick values and, in X-connect mode, the parameter-0 grid size.
	 */
	public void setQHXData(GeniClass10Type289 data) {
		qhxData = data;
		
		invalidate();
	}
	
	public GeniClass10Type289 getQHXData() {
		return qhxData;
	}

	/**
	 * Y ranges decide X-connect mode for grid size and counters, and supply parameter-1 tick
	 * values.
	 */
	public void setQHYData(GeniClass10Type289 data) {
		qhyData = data;
		
		invalidate();
	}
	
	public GeniClass10Type289 getQHYData() {
		return qhyData;
	}
	
	public void setQPXData(GeniClass10Type289 data) {
		qpxData = data;
		
		invalidate();
	}
	
	public GeniClass10Type289 getQPXData() {
		return qpxData;
	}

	public void setQPYData(GeniClass10Type289 data) {
		qpyData = data;
		
		invalidate();
	}
	
	public GeniClass10Type289 getQPYData() {
		return qpyData;
	}
	
	/**
	 * Counter objects give the per-cell milliseconds read by getCounterSeconds and the preferred
	 * units read by getAxisUnitLabel.
	 */
	public void setQHData(GeniClass10Type290 data) {
		qhdata = data;
		
		invalidate();
	}

	public GeniClass10Type290 getQHData() {
		return qhdata;
	}
	
	public void setQPData(GeniClass10Type290 data) {
		qpdata = data;
		
		invalidate();
	}
	
	public GeniClass10Type290 getQPData() {
		return qpdata;
	}
}
