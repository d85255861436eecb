/*
 * Draws a two-series bar chart on a Canvas, one slot per entry, with index 0 in the rightmost
 * slot. The caller supplies the two data lists and a chart type. The type picks the slot cap, the
 * label format, the value read (starts or runtime) and the bar layout: side by side or stacked.
 * Each onDraw pass sizes the slots and grid, derives a rounded Y step from the visible maxima,
 * then paints borders, labels, grid lines and bars. All paints are shared and restyled per line by
 * drawLine.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Histogram2dView extends View {
    /**
     * Number of horizontal grid lines, giving seven intervals between baseline and top.
     */
    private static final double STEP_SIZE = 8;
    /**
     * Pixel height of one grid interval, pixel width of one slot, and the baseline y; onDraw
     * recomputes all three on every pass.
     */
    private double mConstHeight, mConstWidth = 0, mStartY;
    /**
     * Margins in pixels. A value of zero means "not yet computed" to updatePosition.
     */
    private double marginTop = 0, marginLeft = 0, marginRight = 0, marginBottom = 0;
    /**
     * Data units per grid interval, so the top grid line stands for seven times this value.
     */
    private int mStepValueY = 2;
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mInnerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    /**
     * Makes the first onDraw rerun updatePosition once the view has a width.
     */
    private boolean isFirst = true;
    /**
     * Slots drawn this pass. It keeps its previous value if the pump 1 list is null.
     */
    private int dataLength;
    private Histogram2dWidget.Type type;
    /**
     * Index 0 is drawn in the rightmost slot, and higher indices move left.
     */
    private ArrayList<Histogram2DGraphData> histogramDataPump1List;
    private ArrayList<Histogram2DGraphData> histogramDataPump2List;

    public Histogram2dView(Context context) {
        super(context);
        init();
    }

    public Histogram2dView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Histogram2dView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * None of these setters requests a redraw, so data set after layout appears only on the next
     * draw.
     */
    public void setType(Histogram2dWidget.Type type) {
        this.type = type;
    }

    public void setHistogramDataPump2List(ArrayList<Histogram2DGraphData> histogramDataPump2List) {
        this.histogramDataPump2List = histogramDataPump2List;
    }

    public void setHistogramDataPump1List(ArrayList<Histogram2DGraphData> histogramDataList) {
        this.histogramDataPump1List = histogramDataList;

    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        // Inner grid lines are dashed as 15 px on, 15 px off.
        float[] intervals = new float[]{15.0f, 15.0f};
        DashPathEffect effect = new DashPathEffect(intervals, 0);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mInnerLinePaint.setStyle(Paint.Style.STROKE);
        mInnerLinePaint.setPathEffect(effect);
        // Text size is in pixels, and drawLine also uses it as the bar stroke width.
        mTextPaint.setTextSize(30);
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.textWhite));
        updatePosition();
    }

    /**
     * Fills only margins still at zero. getPx scales by view width, so calls before layout leave
     * them at zero, and once set they are not changed again.
     */
    private void updatePosition() {
        if ((int) marginTop == 0) {
            marginTop = getPx(13);
        }
        if ((int) marginBottom == 0) {
            marginBottom = getPx(15);
        }
        if ((int) marginLeft == 0) {
            marginLeft = getPx(20);
        }
        if ((int) marginRight == 0) {
            marginRight = getPx(15);
        }
    }


    /**
     * Any exception thrown while drawing is caught and logged with its message, and the rest of
     * the pass is skipped.
     */
    @Override
    protected void onDraw(Canvas mCanvas) {
        super.onDraw(mCanvas);
        try {
            if (isFirst) {
                updatePosition();
                isFirst = false;
            }
            if (histogramDataPump1List != null) {
                dataLength = histogramDataPump1List.size();
            }
            // Caps the slots at 21 for day types and 12 for all others.
            if (type == Histogram2dWidget.Type.START_DAYS || type == Histogram2dWidget.Type.RUNTIME_DAYS)
                dataLength = Math.min(dataLength, 21);
            else
                dataLength = Math.min(dataLength, 12);

            // Subtracting marginRight twice puts the rightmost slot, at marginLeft + dataLength *
            // width, one margin inside the right border. For example, a 1080 px width with margins
            // 72 and 54 over 12 slots gives 75 px per slot.
            mConstWidth = (getWidth() - marginLeft - (marginRight * 2)) / dataLength;
            mConstHeight = (getHeight() - marginBottom - marginTop) / (STEP_SIZE - 1);
            mStartY = getHeight() - marginBottom;

            // Seven intervals must reach the tallest value, so the maximum is split by 7 and
            // rounded up to a tidy step.
            mStepValueY = (int) getStepRangeValue(getMaxValueYAxis(), (int) (STEP_SIZE - 1));
            // Equals marginTop after rounding, the top of the plot area.
            float startY = Math.round(mStartY - (STEP_SIZE - 1) * mConstHeight);
            drawLine(mCanvas, marginLeft, mStartY, marginLeft, startY, mLinePaint, LineType.LINE_TYPE_WHITE_MARGIN);
            drawLine(mCanvas, getWidth() - marginRight, mStartY, getWidth() - marginRight, startY, mLinePaint, LineType.LINE_TYPE_WHITE_MARGIN);

            drawXLabels(mCanvas);
            drawYLabels(mCanvas);
            drawYLines(mCanvas);
            drawXLines(mCanvas);

            // Pixels per data unit. For example, a 560 px plot with step 6 gives 560 / 42 ≈ 13.3.
            double yScaledSize = (getHeight() - marginBottom - marginTop) / ((double) (mStepValueY * (STEP_SIZE - 1)));
            if (type == Histogram2dWidget.Type.START_DAYS || type == Histogram2dWidget.Type.START_MONTHS)
                drawDoubleBar(mCanvas, yScaledSize);
            else if (type == Histogram2dWidget.Type.RUNTIME_DAYS || type == Histogram2dWidget.Type.RUNTIME_MONTHS)
                drawSingleBar(mCanvas, yScaledSize);

        } catch (Exception e) {
            Log.d("Error on draw", e.getMessage());
        }

    }

    /**
     * Returns a rounded step. The quotient is rounded up and truncated to an integer; below 10 it
     * is kept, from 10 to 24 it is raised to a multiple of 5, and from 25 up it is rounded up at
     * its leading digit. Examples: 40/7 gives 6, 80/7 gives 12 and then 15, and 500/7 gives 72 and
     * then 80. Zero or negative input ends at 1, since any result below 1 is returned as 1.
     */
    public static float getStepRangeValue(double yAxisMaxvalue, int stepSize) {
        float yAxisMaxValue = 1;
        double axisStepSize = Math.ceil(yAxisMaxvalue / (float) stepSize);
        axisStepSize = (int) axisStepSize;
        //re-mapping the y-axis
        if (axisStepSize < 0.1)
            yAxisMaxValue = (float) 0.1;
        else if (axisStepSize < 0.2)
            yAxisMaxValue = (float) 0.2;
        else if (axisStepSize < 0.3)
            yAxisMaxValue = (float) 0.3;
        else if (axisStepSize < 0.5)
            yAxisMaxValue = (float) 0.5;
        else if (axisStepSize < 1)
            yAxisMaxValue = 1;
        else if (axisStepSize < 10)
            yAxisMaxValue = (int) axisStepSize;
        else if (axisStepSize < 25) {
            // A value that is not a multiple of 5 is raised to the next multiple of 5 (11 becomes
            // 15) and multiples of 5 stay, because isZero is true only for a remainder of 0.
            yAxisMaxValue = (int) axisStepSize;
            float myInt = (yAxisMaxValue % 5);
            if (!isZero(myInt)) {
                yAxisMaxValue = yAxisMaxValue + (5 - myInt);
            }
        } else {
            // Divides by 10 until the value is at most 10, tracking the power of ten, so 72 leaves
            // myInt at 10.
            float size = (int) axisStepSize;
            float myInt = 1;
            while (size > 10) {
                size = size / 10;
                myInt = myInt * 10;
            }
            // Rounds up to a whole count of that power, so 72 becomes 8 tens, that is 80.
            size = (int) Math.ceil(axisStepSize / myInt);
            yAxisMaxValue = (float) (myInt * size);
        }
        return (float) (isZero(yAxisMaxValue) ? 1 : yAxisMaxValue);
    }

    /**
     * Starts bars stand side by side, so the larger single maximum suffices. Runtime bars are
     * stacked, and the sum of both maxima covers any stack. Other types give 0.
     */
    private int getMaxValueYAxis() {
        int maxList1 = 0;
        int maxList2 = 0;
        if (histogramDataPump1List != null && !histogramDataPump1List.isEmpty())
            maxList1 = getMax(histogramDataPump1List, type);

        if (histogramDataPump2List != null && !histogramDataPump2List.isEmpty()) {
            maxList2 = getMax(histogramDataPump2List, type);
        }

        int val = 0;
        if (type == Histogram2dWidget.Type.START_DAYS || type == Histogram2dWidget.Type.START_MONTHS)
            val = maxList1 > maxList2 ? maxList1 : maxList2;
        else if (type == Histogram2dWidget.Type.RUNTIME_DAYS || type == Histogram2dWidget.Type.RUNTIME_MONTHS)
            val = maxList1 + maxList2;
        return val;
    }


    /**
     * Scans only the first dataLength entries, matching what is drawn. Runtime is truncated to
     * int. Returns Integer.MIN_VALUE if nothing is scanned.
     */
    private int getMax(List<Histogram2DGraphData> list, Histogram2dWidget.Type type) {
        int value = Integer.MIN_VALUE;
        if (type == Histogram2dWidget.Type.START_DAYS || type == Histogram2dWidget.Type.START_MONTHS) {
            int length = Math.min(dataLength, list.size());
            for (int i = 0; i < length; i++) {
                if (list.get(i).getStarts() > value) {
                    value = list.get(i).getStarts();
                }
            }

        } else if (type == Histogram2dWidget.Type.RUNTIME_DAYS || type == Histogram2dWidget.Type.RUNTIME_MONTHS) {
            int length = Math.min(dataLength, list.size());
            for (int i = 0; i < length; i++) {
                if (list.get(i).getRuntime() > value) {
                    value = (int) list.get(i).getRuntime();
                }
            }

        }
        return value;
    }

    private void drawXLabels(Canvas mCanvas) {

        for (int i = 0; i < dataLength; i++) {
            String text;
            if (type == Histogram2dWidget.Type.START_MONTHS || type == Histogram2dWidget.Type.RUNTIME_MONTHS) {
                // Month label is today minus getDays() months, formatted as short month and
                // two-digit year.
                text = DateFormat.format("MMM,yy", DateTime.now().minusMonths(histogramDataPump1List.get(i).getDays()).toDate()).toString();
            } else {
                // For day types, slot 0 shows the localized "today" string and the others show
                // their day count.
                if (i == 0) {
                    text = getContext().getString(R.string.datetime_today);
                } else {
                    text = String.valueOf(histogramDataPump1List.get(i).getDays());
                }
            }
            // Centers the label under its slot. x shrinks as i grows, so labels run right to left.
            double x = marginLeft + (dataLength - i) * mConstWidth - mTextPaint.measureText(text) / 2;
            // Once a label falls left of the plot, every later one does too, so the loop stops.
            if (x + mTextPaint.getTextSize() < marginLeft)
                break;
            // Baseline halfway down the bottom margin.
            mCanvas.drawText(text, (float) x, (float) (getHeight() - marginBottom / 2), mTextPaint);
        }

    }

    private void drawYLabels(Canvas mCanvas) {
        for (int i = 0; i < STEP_SIZE; i++) {
            String text = i * mStepValueY + "";
            // Adding half the text size lowers each label so it sits centered on its grid line.
            float y = (float) (mStartY + mTextPaint.getTextSize() / 2 - i * mConstHeight);
            mCanvas.drawText(text, 0, y, mTextPaint);
        }
    }

    /**
     * Pump 1 bars are drawn first, 3 getPx units left of the slot, and pump 2 bars are drawn over
     * them at the slot itself. Both are stroked as wide as the text.
     */
    public void drawDoubleBar(Canvas mCanvas, double yScaledSize) {
        for (int i = 0; i < dataLength; i++) {
            double x = marginLeft + (dataLength - i) * mConstWidth;
            // x is largest at i = 0, so this check ends the loop only when the first slot already
            // lies past the right border.
            if (x > getWidth() - marginRight)
                break;
            if (histogramDataPump1List != null && !histogramDataPump1List.isEmpty() && histogramDataPump1List.size() > i) {
                float runtimeHeight = histogramDataPump1List.get(i).starts;
                float y = (float) (mStartY - (runtimeHeight * yScaledSize));
                drawLine(mCanvas, x - getPx(3), mStartY, x - getPx(3), y, mLinePaint, LineType.LINE_TYPE_THICK_GREEN_BAR);
            }
        }
        for (int i = 0; i < dataLength; i++) {
            double x = marginLeft + (dataLength - i) * mConstWidth;
            if (x > getWidth() - marginRight)
                break;
            if (histogramDataPump2List != null && !histogramDataPump2List.isEmpty() && histogramDataPump2List.size() > i) {
                double runtimeHeight = histogramDataPump2List.get(i).starts;
                double y = mStartY - (runtimeHeight * yScaledSize);
                drawLine(mCanvas, x, mStartY, x, y, mLinePaint, LineType.LINE_TYPE_THICK_BLUE_BAR);
            }
        }
    }

    /**
     * Stacks pump 2 runtime on top of pump 1 runtime in one bar per slot. For example, at 10 px
     * per unit, runtimes 5 and 3 give green from 0 to 50 px and blue from 50 to 80 px above the
     * baseline.
     */
    public void drawSingleBar(Canvas mCanvas, double yScaledSize) {
        for (int i = 0; i < dataLength; i++) {
            double x = marginLeft + (dataLength - i) * mConstWidth;
            if (x > getWidth() - marginRight)
                break;
            // Stays 0 when pump 1 has no entry here, so pump 2's top is then measured from the
            // baseline alone.
            double startHeight = 0;
            // top of the pump 1 bar, where the stacked pump 2 bar starts
            double barTop;
            if (histogramDataPump1List != null && !histogramDataPump1List.isEmpty() && histogramDataPump1List.size() > i) {
                startHeight = (yScaledSize * histogramDataPump1List.get(i).getRuntime());
                barTop = mStartY - startHeight;
                drawLine(mCanvas, x, mStartY, x, barTop, mLinePaint, LineType.LINE_TYPE_THICK_GREEN_BAR);
            } else {
                barTop = 0;
            }
            if (histogramDataPump2List != null && !histogramDataPump2List.isEmpty() && histogramDataPump2List.size() > i) {
                double runtimeHeight = histogramDataPump2List.get(i).getRuntime();
                double y = mStartY - ((startHeight + yScaledSize * runtimeHeight));
                drawLine(mCanvas, x, barTop, x, y, mLinePaint, LineType.LINE_TYPE_THICK_BLUE_BAR);
            }
        }

    }

    /**
     * Horizontal grid lines: the baseline and top are solid white borders, and the inner ones are
     * thin. All use the undashed paint.
     */
    void drawYLines(Canvas mCanvas) {
        for (int i = 0; i < STEP_SIZE; i++) {
            double startX = marginLeft;
            double stopX = getWidth() - marginRight;
            double startY = mStartY - i * mConstHeight;
            double stopY = mStartY - i * mConstHeight;

            LineType lineType = LineType.LINE_TYPE_LIGHT_WHITE;
            if (i == 0 || i == STEP_SIZE - 1)
                lineType = LineType.LINE_TYPE_WHITE_MARGIN;

            drawLine(mCanvas, startX, startY, stopX, stopY, mLinePaint, lineType);
        }
    }

    /**
     * Dashed verticals from baseline to marginTop appear only at slot boundaries that are
     * multiples of 8, for example boundaries 8 and 16 of 21 slots.
     */
    void drawXLines(Canvas mCanvas) {
        for (int i = 1; i <= dataLength; i++) {
            double startX = marginLeft + mConstWidth * i;
            double stopX = startX;
            double startY = mStartY;
            double stopY = marginTop;
            if ((int) (i % STEP_SIZE) == 0)
                drawLine(mCanvas, startX, startY, stopX, stopY, mInnerLinePaint, LineType.LINE_TYPE_GRAY_DOTTED);
        }
    }


    /**
     * Restyles the given shared paint on every call, setting both color and width, so no earlier
     * call's style carries over. Widths are raw pixels, and bar widths follow the text size.
     */
    void drawLine(final Canvas mCanvas, final double startX, final double startY, final double stopX, final double stopY, final Paint paint
            , final LineType lineType) {
        getResources();
        switch (lineType) {
            case LINE_TYPE_GRAY:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.textLightGrey));
                paint.setStrokeWidth(1f);
                break;
            case LINE_TYPE_LIGHT_GRAY:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.textLightGrey));
                paint.setStrokeWidth(0.5f);
                break;
            case LINE_TYPE_LIGHT_WHITE:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.textWhite));
                paint.setStrokeWidth(0.5f);
                break;
            case LINE_TYPE_WHITE_DOTTED:
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(0.5f);
                break;
            case LINE_TYPE_WHITE_MARGIN:
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1f);
                break;
            case LINE_TYPE_GRAY_DOTTED:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.textLightGrey));
                paint.setStrokeWidth(1f);
                break;
            case LINE_TYPE_THICK_BLUE_BAR:
                paint.setARGB(255, 0, 158, 227);
                paint.setStrokeWidth(mTextPaint.getTextSize());
                break;
            case LINE_TYPE_THICK_GREEN_BAR:
                paint.setARGB(255, 74, 162, 44);
                paint.setStrokeWidth(mTextPaint.getTextSize());
                break;
            case LINE_TYPE_THIN_BLUE_BAR:
                paint.setARGB(255, 0, 158, 227);
                paint.setStrokeWidth(mTextPaint.getTextSize() / 2);
                break;
            case LINE_TYPE_THIN_GREEN_BAR:
                paint.setARGB(255, 74, 162, 44);
                paint.setStrokeWidth(mTextPaint.getTextSize() / 2);
                break;
            default:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.textLightGrey));
                paint.setStrokeWidth(0.75f);
                break;
        }
        Path path = new Path();
        path.moveTo((float) startX, (float) startY);
        paint.setAntiAlias(true);
        // With the control point equal to the start, the quadratic curve is a straight segment.
        path.quadTo((float) startX, (float) startY, (float) stopX, (float) stopY);
        mCanvas.drawPath(path, paint);
    }


    /**
     * Chosen by each drawLine caller to pick color and stroke width.
     */
    private enum LineType {
        LINE_TYPE_WHITE_MARGIN,
        LINE_TYPE_WHITE_DOTTED,
        LINE_TYPE_LIGHT_WHITE,
        LINE_TYPE_GRAY,
        LINE_TYPE_LIGHT_GRAY,
        LINE_TYPE_GRAY_DOTTED,
        LINE_TYPE_THICK_BLUE_BAR,
        LINE_TYPE_THICK_GREEN_BAR,
        LINE_TYPE_THIN_BLUE_BAR,
        LINE_TYPE_THIN_GREEN_BAR
    }


    /**
     * Scales by view width, not density: px = dp × width in dp ÷ 100. For example, with a 1080 px
     * width at density 3, 20 gives 72. The result is 0 before layout.
     */
    private float getPx(float dp) {
        float px = dp * (getWidth() / density) / 100;
        return px;
    }


    /**
     * The cast binds before the multiply, so this is true when the value truncates to 0, that is
     * when its magnitude is below 1.
     */
    private static boolean isZero(double num) {
        return (int) num * 1000 == 0;
    }
}
