package com.obnefen.r10k;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only day wheel of the schedule list row: a ring drawn with the base paint and, on top of
 * it, one arc per schedule period in the arc colour. 12 o'clock is midnight and a full turn is 24
 * hours, as on the CircleSlider editor.
 */
public class ScheduleCircularView extends View {

    private static final float DEGREES_PER_MINUTE = 0.25F;
    /** Ring thickness as a part of the view's smaller side. */
    private static final float STROKE_FRACTION = 0.12F;

    private final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    private List<ScheduleCircularModel> list = new ArrayList<>();

    public ScheduleCircularView(Context context) {
        this(context, null);
    }

    public ScheduleCircularView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleCircularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBasePaint.setStyle(Paint.Style.STROKE);
        mBasePaint.setColor(Color.GRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(Color.WHITE);
    }

    /**
     * The periods to draw. Angles come from each period's start and end hour and minute.
     */
    public void setList(List<ScheduleCircularModel> list) {
        this.list = list;
        invalidate();
    }

    public Paint getmBasePaint() {
        return mBasePaint;
    }

    /**
     * Colour of the period arcs.
     */
    public void setColor(int color) {
        mArcPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size * STROKE_FRACTION;
        mBasePaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        float radius = (size - stroke) / 2;
        float centerX = getPaddingLeft() + width / 2;
        float centerY = getPaddingTop() + height / 2;
        rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawCircle(centerX, centerY, radius, mBasePaint);
        if (list == null) {
            return;
        }
        for (ScheduleCircularModel model : list) {
            float startAngle = (model.getStartHour() * 60 + model.getStartMin()) * DEGREES_PER_MINUTE;
            float endAngle = (model.getEndHour() * 60 + model.getEndMin()) * DEGREES_PER_MINUTE;
            float sweepAngle = endAngle - startAngle;
            if (sweepAngle <= 0) {
                continue;
            }
            // Canvas angles start at 3 o'clock, the wheel's at 12 o'clock.
            canvas.drawArc(rectF, startAngle - 90, sweepAngle, false, mArcPaint);
        }
    }
}
