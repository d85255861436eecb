/*
 * Draws a draggable five-point setpoint graph: a grid of six horizontal lines labelled 100 down to
 * 0, five vertical lines labelled -20 to 20, and a gradient line joining five points whose heights
 * come from SetPointUtil.SETPOINT_VALUES. Each draw first runs setDefaultValues to derive the grid
 * spacing and the stLimit/endLimit pixel range from the canvas size. Then drawFivePointGraph
 * places every point with SetPoint, which maps a value of 0 to 100 linearly onto that range. Touch
 * events passed to handleTouchEvents pick the point under the finger on ACTION_DOWN; on
 * ACTION_MOVE calcNewPoint clamps the new height and calculateDisplayValue writes the matching
 * value back into the shared map before invalidate triggers a redraw. Because the map is read back
 * on every draw, the map, not the point fields, decides where the points end up.
 */
package com.obnefen.r10k.gui.mixit.setpoint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;

import java.text.DecimalFormat;
import java.util.Objects;

/**
 * Measured at half the height offered by its parent; grid and point state lives in instance
 * fields, while the touch position and drag offsets are static.
 */
public class LineGraphView extends View {

    /**
     * Static, so shared by every instance: x and y hold the latest touch position read by
     * detectTouchPoint, and dy to dy5 hold each point's vertical offset from the finger at
     * ACTION_DOWN, so a dragged point keeps that gap instead of jumping to the finger.
     */
    private static float dy, dy2, dy3, dy4, dy5, x, y;
    /**
     * Number of equal columns the width is split into; vertical lines sit at columns 1 to 5, so
     * the points lie between one sixth and five sixths of the width.
     */
    private final int horizontalLines = 6;
    /**
     * Only 3 enables the five-point defaults, drawing and point storage; any other value skips
     * them, and calcNewPoint then only writes a value without moving a point.
     */
    public static int GRAPH_TYPE = 3;
    /**
     * The move flags are set on ACTION_DOWN for each point whose touch box contains the finger;
     * setDefault alone starts true and is cleared on the first draw so default positions are
     * placed once.
     */
    private boolean twoPoint1Move, twoPoint2Move, fivePoint1Move, fivePoint2Move, fivePoint3Move, fivePoint4Move, fivePoint5Move, setDefault = true;
    /**
     * Given in dp and turned into pixels in setupGraph; lineCorrectionX spaces the bottom labels
     * and titles from the grid, and lineCorrectiony is 0 dp, so it stays 0 after conversion.
     */
    private int lineCorrectionX = 10, lineCorrectiony = 0;
    private Paint paint, paintGrid, linearLine;
    private Context mContext;
    private int bmpWidth, bmpHeight;
    private float canvasWidth, curveSlope;
    /**
     * Screen positions of the five points; x values are rebuilt from the width on each draw and y
     * values from SETPOINT_VALUES through SetPoint.
     */
    private float fivePoint1x, fivePoint1y, fivePoint2x, fivePoint2y, fivePoint3x, fivePoint3y, fivePoint4x, fivePoint4y, fivePoint5x, fivePoint5y;
    private float lineHeight;
    /**
     * Pixel y of the top grid line (value 100) and of the bottom grid line (value 0); every
     * dragged point height is clamped between them.
     */
    private float stLimit, endLimit;
    private int lineGapSpaceVertical;
    /**
     * Row gap between horizontal lines, in the density-scaled units of setDefaultValues; drawing
     * divides it back with convertPixelsToDp.
     */
    private int lineGapSpaceHorizontal;
    private int topMargin = 10;
    private int fivePointBottomMargin = 75;
    private int leftMargin = 20;
    private int rightMargin = 20;
    private Paint paintTxt;
    private int yaxisTextPos = 95;
    private boolean isLinearCurve;
    /**
     * The top title is drawn only while this equals DEFAULT; disableHeader can set any other
     * string to hide it.
     */
    private String headerVisible = "DEFAULT";
    /**
     * Rows of space added above the grid, and the number of rows the height is divided into;
     * setShortGraphView switches between 0 with 7 and 1.2 with 10.
     */
    private float lineGapOffset = 0;
    private int lineGapSpaceDivisor = 7;


    public LineGraphView(Context context) {
        super(context);
        setupGraph(context);
    }

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGraph(context);
    }

    public LineGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupGraph(context);
    }

    public LineGraphView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setupGraph(context);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 10 dp at 480 dpi gives 30 px; the Context
     * is used only to reach the display metrics.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Shared by all constructors; it converts each dp field to pixels in place, so running it
     * twice on one instance would scale the values again.
     */
    private void setupGraph(Context context) {
        mContext = context;
        paint = new Paint();
        paintGrid = new Paint();
        linearLine = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        topMargin = (int) convertDpToPixel(topMargin, mContext);
        fivePointBottomMargin = (int) convertDpToPixel(fivePointBottomMargin, mContext);
        leftMargin = (int) convertDpToPixel(leftMargin, mContext);
        rightMargin = (int) convertDpToPixel(rightMargin, mContext);
        yaxisTextPos = (int) convertDpToPixel(yaxisTextPos, mContext);
        lineCorrectionX = (int) convertDpToPixel(lineCorrectionX, mContext);
        lineCorrectiony = (int) convertDpToPixel(lineCorrectiony, mContext);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(ContextCompat.getColor(mContext, R.color.go_merge_grey_text));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(convertDpToPixel(10, mContext));
        // paintTxt refers to the same Paint object as paint, so the white fill set next also
        // applies to the left labels and axis lines drawn with paint.
        paintTxt = paint;
        paintTxt.setStyle(Paint.Style.FILL);
        paintTxt.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paintGrid.setColor(ContextCompat.getColor(mContext, R.color.graph_line_strok_background));

        linearLine.setStrokeWidth(6);
        linearLine.setAntiAlias(true);
        linearLine.setStrokeCap(Paint.Cap.SQUARE);
        linearLine.setStrokeJoin(Paint.Join.ROUND);
        linearLine.setStyle(Paint.Style.FILL_AND_STROKE);

        int redColor = ContextCompat.getColor(mContext, R.color.heat_crve_graph_red);
        int yellowColor = ContextCompat.getColor(mContext, R.color.heat_crve_graph_yellow);
        int greenColor = ContextCompat.getColor(mContext, R.color.heat_crve_graph_green);
        int blueColor = ContextCompat.getColor(mContext, R.color.heat_crve_graph_blue);
        // Vertical gradient over the view height: the curve is red above 55% of the height, blends
        // to yellow by 70%, green by 80% and blue from 90% down, so a point's color follows its
        // height on screen.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{redColor, yellowColor, greenColor, blueColor}, new float[]{0.55f, 0.7f, 0.8f, 0.9f}, Shader.TileMode.REPEAT);
        Path path = new Path();
        linearLine.setShader(linearGradient);
        canvas.drawPath(path, linearLine);
        // Each step is wrapped so a failure, such as a missing or non-numeric value in
        // SETPOINT_VALUES, is logged and the rest of that step is skipped instead of ending the
        // draw with an exception.
        try {
            setDefaultValues(canvas);
        } catch (Exception ex) {
            Log.e("Error", String.valueOf(ex.getMessage()));
        }
        if (GRAPH_TYPE == 3) {
            try {
                drawFivePointGraph(canvas);
            } catch (Exception ex) {
                Log.e("Error", String.valueOf(ex.getMessage()));
            }
        }

    }

    /**
     * Draws back to front: grid and labels first, then the curve and dots on top, with points
     * positioned from the current SETPOINT_VALUES. It relies on setDefaultValues having just set
     * canvasWidth, the row gap and the limits for this canvas.
     */
    private void drawFivePointGraph(Canvas canvas) {
        float horiLineSpace = 0;
        horiLineSpace = canvasWidth / horizontalLines;

        int lineTxtValue = 100;

        // x positions are recomputed every draw from the width, so dragging only ever changes y.
        // With a 1080 px canvas at 2x density, canvasWidth is 2160 and a column is 360, and
        // converting back puts the first point at 180 px and the fifth at 900 px.
        fivePoint1x = convertPixelsToDp(horiLineSpace, mContext);
        fivePoint2x = convertPixelsToDp(horiLineSpace * 2, mContext);
        fivePoint3x = convertPixelsToDp(horiLineSpace * 3, mContext);
        fivePoint4x = convertPixelsToDp(horiLineSpace * 4, mContext);
        fivePoint5x = convertPixelsToDp(horiLineSpace * 5, mContext);


        // Six rows labelled 100, 80, 60, 40, 20 and 0 from top to bottom; row i sits at (i +
        // lineGapOffset) times the row gap, so row 1 matches stLimit and row 6 matches endLimit.
        // The bottom row uses paint as the axis, the others the lighter grid paint.
        for (int i = 1; i <= 6; i++) {
            String text1 = String.valueOf(lineTxtValue);
            canvas.drawText(text1, convertPixelsToDp(horiLineSpace / 2.6f, mContext), convertPixelsToDp((i + lineGapOffset) * lineGapSpaceHorizontal, mContext), paint);
            if (i == 6) {
                canvas.drawLine(convertPixelsToDp(horiLineSpace, mContext) - lineCorrectiony, convertPixelsToDp((i + lineGapOffset) * lineGapSpaceHorizontal, mContext), convertPixelsToDp(horiLineSpace * 5, mContext), convertPixelsToDp((i + lineGapOffset) * lineGapSpaceHorizontal, mContext), paint);
            } else {
                canvas.drawLine(convertPixelsToDp(horiLineSpace, mContext) - lineCorrectiony, convertPixelsToDp((i + lineGapOffset) * lineGapSpaceHorizontal, mContext), convertPixelsToDp(horiLineSpace * 5, mContext), convertPixelsToDp((i + lineGapOffset) * lineGapSpaceHorizontal, mContext), paintGrid);
            }

            lineTxtValue = lineTxtValue - 20;
        }
        // Vertical lines run from the top row to the bottom row; the first uses paint as the y
        // axis.
        canvas.drawLine(fivePoint1x, convertPixelsToDp((1 + lineGapOffset) * lineGapSpaceHorizontal, mContext), fivePoint1x, convertPixelsToDp(lineHeight, mContext), paint);
        canvas.drawLine(fivePoint2x, convertPixelsToDp((1 + lineGapOffset) * lineGapSpaceHorizontal, mContext), fivePoint2x, convertPixelsToDp(lineHeight, mContext), paintGrid);
        canvas.drawLine(fivePoint3x, convertPixelsToDp((1 + lineGapOffset) * lineGapSpaceHorizontal, mContext), fivePoint3x, convertPixelsToDp(lineHeight, mContext), paintGrid);
        canvas.drawLine(fivePoint4x, convertPixelsToDp((1 + lineGapOffset) * lineGapSpaceHorizontal, mContext), fivePoint4x, convertPixelsToDp(lineHeight, mContext), paintGrid);
        canvas.drawLine(fivePoint5x, convertPixelsToDp((1 + lineGapOffset) * lineGapSpaceHorizontal, mContext), fivePoint5x, convertPixelsToDp(lineHeight, mContext), paintGrid);

        // Outdoor labels sit 1.5 times lineCorrectionX below the bottom grid line, one under each
        // column.
        canvas.drawText((String.valueOf(-20)), fivePoint1x, convertPixelsToDp(lineHeight, mContext) + (lineCorrectionX * 1.5f), paintTxt);
        canvas.drawText(String.valueOf(-10), fivePoint2x, convertPixelsToDp(lineHeight, mContext) + (lineCorrectionX * 1.5f), paintTxt);
        canvas.drawText(String.valueOf(0), fivePoint3x, convertPixelsToDp(lineHeight, mContext) + (lineCorrectionX * 1.5f), paintTxt);
        canvas.drawText(String.valueOf(10), fivePoint4x, convertPixelsToDp(lineHeight, mContext) + (lineCorrectionX * 1.5f), paintTxt);
        canvas.drawText(String.valueOf(20), fivePoint5x, convertPixelsToDp(lineHeight, mContext) + (lineCorrectionX * 1.5f), paintTxt);

        if (headerVisible.equals("DEFAULT")) {
            canvas.drawText(mContext.getResources().getString(R.string.graph_title), fivePoint3x - 60, convertPixelsToDp((lineGapSpaceHorizontal * (1 + lineGapOffset) - (lineCorrectionX * 4)), mContext), paintTxt);
        }
        // Axis titles append the unit from SetPointUtil; the setpoint title sits at the left above
        // the grid, and the outdoor title sits under the fourth column below the labels.
        canvas.drawText(mContext.getResources().getString(R.string.wn_summary_setpoint) + "(" + SetPointUtil.getInstance().getUnitDegree() + ")", convertPixelsToDp(lineGapSpaceVertical - lineCorrectionX, mContext), convertPixelsToDp(lineGapSpaceHorizontal * (1 + lineGapOffset) - (lineCorrectionX * 4), mContext), paintTxt);
        canvas.drawText(mContext.getResources().getString(R.string.wn_title_graph_outdoor) + "(" + SetPointUtil.getInstance().getUnitDegree() + ")", fivePoint4x, convertPixelsToDp(lineHeight, mContext) + (lineCorrectionX * 3.5f), paintTxt);

        // Points are reloaded from the map on every draw, so a dragged point snaps to the whole
        // value calculateDisplayValue stored; keys 1 to 5 must hold integer strings or the draw
        // stops here.
        SetPoint(1, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(1))));
        SetPoint(2, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(2))));
        SetPoint(3, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(3))));
        SetPoint(4, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(4))));
        SetPoint(5, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(5))));
        // Segments and dots share the gradient paint, so their color depends on their height.
        canvas.drawLine(fivePoint1x, fivePoint1y, fivePoint2x, fivePoint2y, linearLine);
        canvas.drawLine(fivePoint2x, fivePoint2y, fivePoint3x, fivePoint3y, linearLine);
        canvas.drawLine(fivePoint3x, fivePoint3y, fivePoint4x, fivePoint4y, linearLine);
        canvas.drawLine(fivePoint4x, fivePoint4y, fivePoint5x, fivePoint5y, linearLine);
        canvas.drawCircle(fivePoint1x, fivePoint1y, 7, linearLine);
        canvas.drawCircle(fivePoint2x, fivePoint2y, 7, linearLine);
        canvas.drawCircle(fivePoint3x, fivePoint3y, 7, linearLine);
        canvas.drawCircle(fivePoint4x, fivePoint4y, 7, linearLine);
        canvas.drawCircle(fivePoint5x, fivePoint5y, 7, linearLine);

        // The slope is printed with at most one decimal, so 2.0 shows as 2 and 1.27 as 1.3, placed
        // 20 px right of and below the fifth point.
        if (isLinearCurve) {
            DecimalFormat df = new DecimalFormat("#.#");
            canvas.drawText(df.format(curveSlope), fivePoint5x + 20, fivePoint5y + 20, paintTxt);
        }
    }


    /**
     * Runs on every draw, recomputing spacing and limits from the current canvas size and the
     * short-view settings. The canvas size is scaled up by density and results are scaled back, so
     * drawn positions land near plain fractions of the canvas. A 700 px high canvas at 2x density
     * gives canvasHeight 1400, a row gap of 200 with divisor 7, stLimit 100, lineHeight 1200 and
     * endLimit 600.
     */
    private void setDefaultValues(Canvas canvas) {
        // in the onDraw() method
        float canvasHeight = convertDpToPixel(canvas.getHeight(), mContext);

        // in the onDraw() method
        this.canvasWidth = convertDpToPixel(canvas.getWidth(), mContext);

        lineGapSpaceHorizontal = (int) canvasHeight / lineGapSpaceDivisor; //Horizontal line gap space formula
        lineGapSpaceVertical = (int) canvasWidth / horizontalLines; //Vertical line gap space formula
        stLimit = convertPixelsToDp(lineGapSpaceHorizontal * (1 + lineGapOffset), mContext); //top Margin
        // lineHeight stays in scaled units and is converted wherever it is drawn.
        lineHeight = (6 + lineGapOffset) * lineGapSpaceHorizontal;  //height 6 line + offset
        endLimit = convertPixelsToDp(lineHeight, mContext); //Bottom Margin
        if (GRAPH_TYPE == 3) {
            // Only the first draw sets default positions, and the y values are then replaced from
            // SETPOINT_VALUES; setDefault is cleared before parsing, so a parse failure keeps the
            // defaults and is not retried.
            if (setDefault) {
                setDefault = false;
                fivePoint1x = convertPixelsToDp(lineGapSpaceVertical, mContext);
                fivePoint2x = convertPixelsToDp(lineGapSpaceVertical * 2, mContext);
                fivePoint3x = convertPixelsToDp(lineGapSpaceVertical * 3, mContext);
                fivePoint4x = convertPixelsToDp(lineGapSpaceVertical * 4, mContext);
                fivePoint5x = convertPixelsToDp(lineGapSpaceVertical * 5, mContext);
                fivePoint1y = convertPixelsToDp(lineGapSpaceHorizontal, mContext);
                fivePoint2y = convertPixelsToDp((lineGapSpaceHorizontal * 6) + 3, mContext); //Added 3 to set point below the line.
                fivePoint3y = convertPixelsToDp((lineGapSpaceHorizontal * 6) + 3, mContext); //Added 3 to set point below the line.
                fivePoint4y = convertPixelsToDp((lineGapSpaceHorizontal * 6) + 3, mContext); //Added 3 to set point below the line.
                fivePoint5y = convertPixelsToDp((lineGapSpaceHorizontal * 6) + 3, mContext); //Added 3 to set point below the line.
                SetPoint(1, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(1))));
                SetPoint(2, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(2))));
                SetPoint(3, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(3))));
                SetPoint(4, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(4))));
                SetPoint(5, Integer.parseInt(Objects.requireNonNull(SetPointUtil.SETPOINT_VALUES.get(5))));
            }
        }
    }

    @SuppressLint({"DrawAllocation", "WrongCall"})
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the full offered width but only half the offered height, whatever the spec mode;
        // for a size of 1400 the view measures 700 high.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec) / 2);

    }

    /**
     * Inverse of convertDpToPixel; 30 px at 480 dpi gives 10.
     */
    public float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Uses the event's coordinates in this view, in which the points are stored.
     */
    public void handleTouchEvents(MotionEvent event) {
        // Only down and move are handled; this is not an onTouchEvent override, so events reach it
        // only when other code passes them in. Flags from the last down stay set after the finger
        // lifts, until the next down resets them.
        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                fivePoint1Move = false;
                fivePoint2Move = false;
                fivePoint3Move = false;
                fivePoint4Move = false;
                fivePoint5Move = false;
                // Offsets are captured before any movement, so a point moves relative to where it
                // was touched; touching 10 px below a point at 350 and then moving to 300 puts it
                // at 290.
                dy = event.getY() - fivePoint1y;
                dy2 = event.getY() - fivePoint2y;
                dy3 = event.getY() - fivePoint3y;
                dy4 = event.getY() - fivePoint4y;
                dy5 = event.getY() - fivePoint5y;
                // More than one flag can be set if touch boxes overlap, and every flagged point
                // then moves.
                fivePoint1Move = detectTouchPoint(fivePoint1x, fivePoint1y);
                fivePoint2Move = detectTouchPoint(fivePoint2x, fivePoint2y);
                fivePoint3Move = detectTouchPoint(fivePoint3x, fivePoint3y);
                fivePoint4Move = detectTouchPoint(fivePoint4x, fivePoint4y);
                fivePoint5Move = detectTouchPoint(fivePoint5x, fivePoint5y);
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                if (fivePoint1Move) {
                    // The cast to int drops the fraction before clamping.
                    calcNewPoint(1, (int) (y - dy));
                }
                if (fivePoint2Move) {
                    calcNewPoint(2, (int) (y - dy2));
                }
                if (fivePoint3Move) {
                    calcNewPoint(3, (int) (y - dy3));
                }
                if (fivePoint4Move) {
                    calcNewPoint(4, (int) (y - dy4));
                }
                if (fivePoint5Move) {
                    calcNewPoint(5, (int) (y - dy5));
                }
                // The redraw picks up the value just stored in the map.
                invalidate();
                break;
        }
    }

    /**
     * Tests the static touch position against a box: x from point_x minus bmpWidth up to point_x
     * plus half bmpWidth, and y from bmpHeight below the point to twice bmpHeight plus 20 below
     * it. x and y must already hold the current event's position.
     */
    private boolean detectTouchPoint(float point_x, float point_y) {
        return ((x >= point_x - bmpWidth) && (x < (point_x - (bmpWidth / 2.0f)) + bmpWidth)) && (y >= point_y + bmpHeight) && y < (point_y + bmpHeight + bmpHeight + 20);
    }

    /**
     * Clamps the proposed y to the grid range, so with limits 100 and 600 a y of 40 becomes 100
     * and 650 becomes 600. In five-point mode it stores y for the given point before converting;
     * otherwise only the value is written.
     */
    private void calcNewPoint(int pointPos, int np) {
        int newPoint = np;
        if (newPoint < stLimit) {
            newPoint = (int) stLimit;
        } else if (newPoint > endLimit) {
            newPoint = (int) endLimit;
        }
        if (GRAPH_TYPE == 3) {
            switch (pointPos) {
                case 1:
                    fivePoint1y = newPoint;
                    calculateDisplayValue(fivePoint1y);
                    break;
                case 2:
                    fivePoint2y = newPoint;
                    calculateDisplayValue(fivePoint2y);
                    break;
                case 3:
                    fivePoint3y = newPoint;
                    calculateDisplayValue(fivePoint3y);
                    break;
                case 4:
                    fivePoint4y = newPoint;
                    calculateDisplayValue(fivePoint4y);
                    break;
                case 5:
                    fivePoint5y = newPoint;
                    calculateDisplayValue(fivePoint5y);
                    break;
            }
        } else {
            switch (pointPos) {
                case 1:
                    calculateDisplayValue(newPoint);
                    break;
                case 2:
                    calculateDisplayValue(newPoint);
                    break;
            }
        }
    }

    /**
     * Turns a y into a whole value from 0 at endLimit to 100 at stLimit, rounding down. With
     * limits 100 and 600, y 352 gives 248 over 5, so 49.6 floors to 49, and the next draw places
     * the point at 355.
     */
    private void calculateDisplayValue(float val) {
        double canvasValue = endLimit - val;
        double average = (endLimit - stLimit) / 100;
        double wValue = Math.floor(canvasValue / average);
        int pointIndex = 0;
        // The map key comes from the move flags, not from the point just moved: the first set flag
        // in order 1 to 5 wins, and with none set the value goes under key 0.
        if (twoPoint1Move || fivePoint1Move) {
            pointIndex = 1;
        } else if (twoPoint2Move || fivePoint2Move) {
            pointIndex = 2;
        } else if (fivePoint3Move) {
            pointIndex = 3;
        } else if (fivePoint4Move) {
            pointIndex = 4;
        } else if (fivePoint5Move) {
            pointIndex = 5;
        }
        int wDisplayValue = (int) wValue;
        SetPointUtil.SETPOINT_VALUES.put(pointIndex, String.valueOf(wDisplayValue));
    }

    /**
     * Inverse of calculateDisplayValue: value 0 maps to endLimit and 100 to stLimit, linearly, so
     * with limits 100 and 600 a value of 50 gives y 350. Values outside 0 to 100 are not clamped
     * and land beyond the grid. Positions 5 and 6 both set the fifth point, and other positions
     * change nothing.
     */
    public void SetPoint(int position, int oValue) {
        double screenValue = (endLimit - stLimit) / 100;
        double screenOValue = oValue;
        screenValue = screenValue * screenOValue;
        double newy = endLimit - screenValue;
        if (position == 1) {
            fivePoint1y = (float) newy;
        } else if (position == 2) {
            fivePoint2y = (float) newy;
        } else if (position == 3) {
            fivePoint3y = (float) newy;
        } else if (position == 4) {
            fivePoint4y = (float) newy;
        } else if (position == 5) {
            fivePoint5y = (float) newy;
        } else if (position == 6) {
            fivePoint5y = (float) newy;
        }

    }

    /**
     * Any string other than DEFAULT hides the top title; no redraw is requested here.
     */
    public void disableHeader(String line) {
        headerVisible = line;
    }

    /**
     * Shown only while setLinearCurve(true) is in effect; the value appears on the next draw.
     */
    public void setCurveSlope(float curveSlope) {
        this.curveSlope = curveSlope;
    }

    public void setLinearCurve(boolean linearCurve) {
        isLinearCurve = linearCurve;
    }


    /**
     * The short view divides the height into 10 rows and shifts the grid down by 1.2 rows; at 700
     * px and 2x density that gives a row gap of 140, stLimit 154 and endLimit 504. The change
     * applies on the next draw, because setDefaultValues recomputes the limits each time.
     */
    public void setShortGraphView(boolean isShortView) {
        if (isShortView) {
            lineGapOffset = 1.2f;
            lineGapSpaceDivisor = 10;
        } else {
            lineGapOffset = 0;
            lineGapSpaceDivisor = 7;
        }
    }

}
