/*
 * Draws a 24-hour wheel of schedule arcs held in dataList. The user adds an arc by tapping the
 * ring while fewer than four exist, resizes an arc by dragging its thumbs, and deletes one by
 * dragging a thumb into the top-left delete area. onTouchEvent feeds a GestureDetector, whose
 * confirmed tap calls createSchedule, and routes down, move and up to touchDown, touchMove and
 * touchUp. touchDown stores the grabbed schedule's index, angles and neighbour limit in fields
 * that the move handlers read and insertSchedule updates; touchUp ends the drag and performs any
 * armed removal. Angles are degrees clockwise from the top, and onDraw rotates the canvas by -90°
 * so drawArc matches.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.ScheduleCircularModel;
import com.obnefen.r10k.ScheduleUtils;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CircleSlider extends View {

    /**
     * Hour labels drawn by drawNumeral; its angle formula puts 24 at the top, 6 at the right, 12
     * at the bottom and 18 on the left.
     */
    private final static int[] numbers = new int[]{6, 12, 18, 24};
    private final static String ERROR_TAG = "Slider:Exception";
    private final static String DEFAULT_TEXT = "default";
    private final static String DEFAULT_TEXT_NEW = "new";
    private final static String DEFAULT_TEXT_OLD = "old";
    private final static String DEFAULT_TEXT_START = "start";
    private final static String DEFAULT_TEXT_END = "end";
    /**
     * String form of the float -0.0 that getCircleRadian yields for a touch exactly below the
     * centre; the drag handlers compare against it to ignore that point.
     */
    private final static String DEFAULT_NEGATIVE_ANGLE = "-0.0";
    /**
     * Half-width of a newly tapped arc: a tap at 90° on an empty wheel gives 67.5° to 112.5°.
     */
    private static final float DEFAULT_ARC_CREATE_INTERVAL = 22.5F;
    private static final float DEFAULT_INITIAL_TEXT_SIZE = 25f;
    private static final float DEFAULT_TIME_TEXT_SIZE = 15F;
    /**
     * Tolerance passed to ScheduleUtils.scheduleCircle in touchDown when deciding whether a thumb
     * was grabbed.
     */
    private static final float DEFAULT_DRAG_TOUCH = 40F;
    private static final float DEFAULT_ROTATION_ANGLE = -90F;
    /**
     * Offset between a schedule's stored angles and its drawn ones: arc and thumbs are drawn from
     * start+7.5 to end-7.5, and times are computed from those inset angles.
     */
    private static final float DEFAULT_DIFFERENCE_ANGLE = 7.5F;
    /**
     * Gap left between a new arc and an existing schedule it would otherwise touch, used in
     * scheduleCreate.
     */
    private static final float DEFAULT_NEAREST_ANGLE = 2F;
    /**
     * Bounds for schedule angles: new arcs are clamped to 1..359, and a dragged thumb with a
     * neighbour limit must stay strictly inside this range.
     */
    private static final float DEFAULT_MAX = 359F;
    private static final float DEFAULT_MIN = 1F;
    /**
     * Fixed arcs for a first tap near the top: at or above 337.5° it becomes 315..359, at or below
     * 22.5° it becomes 1..45, so the first arc never spans 0°.
     */
    private static final float DEFAULT_MIN_ANGLE_END_INIT = 45F;
    private static final float DEFAULT_MAX_START_ANGLE_INIT = 315F;
    private static final float DEFAULT_CIRCLE_BUTTON_RADIUS = 15f;
    private final RectF rectF = new RectF();
    private final Rect rect = new Rect();
    private final GestureDetector touchDetector;
    /**
     * Delete-area state: READY while a finger is down (plain delete icon), ACTIVE while it is over
     * the top-left area (highlighted icon, deletion can be armed), NOTACTIVE after release.
     */
    DelState currentDelState;
    private GuiContext gc;
    private Context context;
    private int width;
    private int height;
    private float mCircleCenterX;
    private float mCircleCenterY;
    /**
     * All radii here are set in onMeasure from the width; taps count only in the band
     * radiusCircleInner..radiusCircleOuter, which is mCircleRadius plus or minus
     * mCircleButtonRadius.
     */
    private float mCircleRadius;
    private float mCircleButtonRadius;
    private float mNumberRadius;
    /**
     * Distance of the latest tap or move from the centre, set by setRadius before each band test.
     */
    private float touchRadius;
    private float mSeekCircleRadius;
    private Paint mCircleButtonPaint;
    private Paint mCirclePaint;
    private Paint mSliderPaint;
    private Paint mInitialTextPaint;
    private Paint mTimeTextPaint;
    private Paint mNumberPaint;
    private Paint mSeekCirclePaint;
    /**
     * it represents a single schedule's data value
     */
    private int startHour, startMin, endHr, endMin;
    /**
     * currentArc is the index of the schedule being dragged; removeSchedule and
     * removeScheduleColor name the schedule touchUp would delete and its colour while held;
     * tempOffset carries the last drawn schedule's offset into newly created models.
     */
    private int day, tempOffset, nearStartAngle1, nearEndAngle1, nearStartAngle2, nearEndAngle2, currentArc, scheduleColor, initialColorSchedule, removeSchedule, removeScheduleColor;
    /**
     * startAngle and endAngle hold the dragged schedule's angles; startAngle1 and endAngle1 are
     * the neighbour limits a drag must not cross, 0 meaning none; the touchAngle and minDistance
     * values are scratch results of searchNearestScheduleCreate.
     */
    private float minDistance1, minDistance2, touchAngleStart, touchAngleEnd, touchAngleStartNear, touchAngleEndNear, startAngle, endAngle, startAngle1, endAngle1, radiusCircleOuter, radiusCircleInner, diffStart, diffEnd, diffTest;
    private String period;
    /**
     * Marker flags: flagStart is 1 when a start edge was found or is dragged, flagEnd 2 for an end
     * edge, flagStart1 3 and flagEnd1 4 when a second-nearest neighbour was recorded; 0 means
     * unset.
     */
    private int flagStart, flagEnd, flagStart1, flagEnd1;
    /**
     * Schedules on the wheel, re-sorted by insertSchedule after every edit; currentArc and
     * removeSchedule are positions in this sorted list.
     */
    private List<ScheduleCircularModel> dataList = new ArrayList<>();
    /**
     * Set only while a thumb is dragged far enough into the delete area with the state ACTIVE;
     * touchUp removes the schedule at removeSchedule when it is true.
     */
    private boolean removeScheduleOrNot = false;
    private String mStartTime = "";

    public CircleSlider(Context context) {
        this(context, null);
    }

    public CircleSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CircleSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a confirmed single tap, not a drag, creates a schedule; all raw events still reach
        // the handlers in onTouchEvent.
        touchDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                createSchedule(e.getX(), e.getY());
                return true;
            }
        });
        currentDelState = DelState.NOTACTIVE;
        this.context = context;
        // Colour of new arcs depends on the product check; it is also the colour a held arc
        // returns to when it leaves the delete zone.
        if (ScheduleMeasureWidget.isMixitProduct()) {
            initialColorSchedule = ContextCompat.getColor(context, R.color.schedule_off);
        } else {
            initialColorSchedule = ContextCompat.getColor(context, R.color.schedule_on);
        }
        initialize();
    }

    /**
     * Chooses which thumb onDraw paints last and so on top: true draws the start thumb over the
     * end thumb.
     */
    private boolean mThumbCircle = true;
    /**
     * Which thumb the current drag holds; touchDown sets one of these and touchUp clears it.
     */
    private boolean endCircle = false;
    private boolean startCircle = false;
    private String mEndTime = "";

    /**
     * Converts sp and dp sizes to pixels. Both ring paints use a stroke of two button radii plus
     * diffTest (4dp), so at density 3 the stroke is 2*45+12 = 102 px, a little wider than the 90
     * px band used for touch tests.
     */
    private void initialize() {
        float initialTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_INITIAL_TEXT_SIZE, getContext().getResources().getDisplayMetrics());
        float timeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TIME_TEXT_SIZE, getContext().getResources().getDisplayMetrics());
        float numberTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mCircleButtonRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CIRCLE_BUTTON_RADIUS, getContext().getResources().getDisplayMetrics());
        diffTest = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics());
        // scheduleColor copies initialColorSchedule, so the constructor must set that colour
        // before it calls initialize.
        scheduleColor = initialColorSchedule;

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setAntiAlias(true);
        if (ScheduleMeasureWidget.isMixitProduct()) {
            mCirclePaint.setColor(ContextCompat.getColor(context, R.color.schedule_on));
        } else {
            mCirclePaint.setColor(ContextCompat.getColor(context, R.color.schedule_circle));
        }
        mCirclePaint.setTextAlign(Paint.Align.CENTER);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2.0f * mCircleButtonRadius + diffTest);

        mSliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSliderPaint.setAntiAlias(true);
        mSliderPaint.setColor(scheduleColor);
        mSliderPaint.setStyle(Paint.Style.STROKE);
        mSliderPaint.setStrokeCap(Paint.Cap.ROUND);
        mSliderPaint.setStrokeWidth(2.0f * mCircleButtonRadius + diffTest);

        mInitialTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInitialTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mInitialTextPaint.setAntiAlias(true);
        mInitialTextPaint.setStrokeWidth(0);
        mInitialTextPaint.setTextSize(initialTextSize);
        mInitialTextPaint.setTextAlign(Paint.Align.CENTER);

        mTimeTextPaint = new Paint();
        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setColor(Color.WHITE);
        mTimeTextPaint.setStrokeWidth(0);
        mTimeTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimeTextPaint.setTextSize(timeTextSize);

        mCircleButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleButtonPaint.setAntiAlias(true);
        mCircleButtonPaint.setColor(ContextCompat.getColor(context, R.color.circle_button));
        mCircleButtonPaint.setStyle(Paint.Style.FILL);
        mCircleButtonPaint.setStrokeWidth(0);

        mNumberPaint = new Paint();
        mNumberPaint.setColor(ContextCompat.getColor(getContext(), R.color.schedule_text_color));
        mNumberPaint.setTextSize(numberTextSize);

        mSeekCirclePaint = new Paint();
        mSeekCirclePaint.setAntiAlias(true);
        mSeekCirclePaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry derives from the width only: with width 1080 the ring radius is about 327 px,
        // the tick ring 251 px and the numeral ring 183 px; the height only moves the centre.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        mCircleCenterX = (float) (width / 2.0);
        mCircleCenterY = (float) (height / 2.0);
        mCircleRadius = (width / 3.3f);
        mSeekCircleRadius = (width / 4.3f);
        mNumberRadius = width / 5.9f;
        // Band limits used by createSchedule to accept taps and by removeSchedule to measure how
        // far a thumb was pulled off the ring.
        radiusCircleOuter = (float) (mCircleRadius + mCircleButtonRadius);
        radiusCircleInner = (float) (mCircleRadius - mCircleButtonRadius);

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Delete icons are painted first so the wheel draws over them; each call decodes a fresh
        // bitmap and recycles it after drawing.
        addDeleteImage(canvas);
        addHighDeleteImage(canvas);
        canvas.save();
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mCircleRadius, mCirclePaint);
        canvas.save();
        drawNumeral(canvas);
        drawSeekCircle(canvas);
        drawLine(canvas);
        // Arcs use the ring circle as their bounding box, so they lie on the ring's centreline.
        rectF.set((float) (mCircleCenterX - mCircleRadius), (float) (mCircleCenterY - mCircleRadius), (float) (mCircleCenterX + mCircleRadius), (float) (mCircleCenterY + mCircleRadius));
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                // The hint is shown while the wheel is empty, or while it holds one schedule and
                // the delete state is NOTACTIVE.
                if (dataList.size() < 2 && currentDelState == DelState.NOTACTIVE) {
                    setTextEmpty(canvas, mTimeTextPaint);
                }
                canvas.save();
                //for rotating a circle by 90 degree left side
                canvas.rotate(DEFAULT_ROTATION_ANGLE, mCircleCenterX, mCircleCenterY);
                // The schedule marked for removal gets removeScheduleColor only while a thumb is
                // held, so after release it is drawn in the normal colour again.
                if (i == removeSchedule) {
                    if (!endCircle && !startCircle) {
                        mSliderPaint.setColor(scheduleColor);
                    } else {
                        mSliderPaint.setColor(removeScheduleColor);
                    }
                } else {
                    mSliderPaint.setColor(scheduleColor);
                }
                ScheduleCircularModel scheduleCircularModel = dataList.get(i);
                // tempOffset keeps the last drawn schedule's offset; insertSchedule copies it into
                // new models.
                tempOffset = scheduleCircularModel.getOffset();
                drawSchedule(scheduleCircularModel, canvas);
                // Draw order decides which thumb ends up on top; see mThumbCircle.
                if (mThumbCircle) {
                    drawScheduleCircle(canvas, scheduleCircularModel.getEndAngleTemp(), scheduleCircularModel.getStartAngleTemp());
                } else {
                    drawScheduleCircle(canvas, scheduleCircularModel.getStartAngleTemp(), scheduleCircularModel.getEndAngleTemp());
                }
                // Called after drawScheduleCircle restored its rotation, so the time text is drawn
                // upright.
                drawScheduleTime(canvas, i, scheduleCircularModel);
                canvas.restore();
                canvas.save();
                canvas.restore();
            }
        } else {
            setTextEmpty(canvas, mTimeTextPaint);
        }

    }

    /**
     * Draws from the smaller of the two inset angles with a positive sweep, so either order of
     * start and end gives the same arc. The trailing restore and save drop the -90° rotation that
     * onDraw applied, leaving an unrotated layer for the thumbs.
     */
    private void drawSchedule(ScheduleCircularModel scheduleCircularModel, Canvas canvas) {
        float sweepAngle = (scheduleCircularModel.getEndAngleTemp() - scheduleCircularModel.getStartAngleTemp());
        if (sweepAngle > 0) {
            canvas.drawArc(rectF, scheduleCircularModel.getStartAngleTemp(), sweepAngle, false, mSliderPaint);
        } else {
            sweepAngle = (scheduleCircularModel.getStartAngleTemp() - scheduleCircularModel.getEndAngleTemp());
            canvas.drawArc(rectF, scheduleCircularModel.getEndAngleTemp(), sweepAngle, false, mSliderPaint);
        }
        canvas.restore();
        canvas.save();
    }

    /**
     * Each thumb is drawn at the top of the ring after rotating the unrotated canvas by its angle,
     * which matches the clockwise-from-top convention of getCircleRadian. The restore and save
     * between the two keep the rotations from adding up, and the second angle is painted on top.
     */
    private void drawScheduleCircle(Canvas canvas, float angle, float angle1) {
        canvas.rotate(angle, mCircleCenterX, mCircleCenterY);
        canvas.drawCircle(mCircleCenterX, (getMeasuredHeight() / 2 - mCircleRadius), mCircleButtonRadius, mCircleButtonPaint);
        canvas.restore();
        canvas.save();
        canvas.rotate(angle1, mCircleCenterX, mCircleCenterY);
        canvas.drawCircle(mCircleCenterX, (getMeasuredHeight() / 2 - mCircleRadius), mCircleButtonRadius, mCircleButtonPaint);
        canvas.restore();
        canvas.save();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event so it can recognise taps, while the same events still
        // drive the drag logic; returning true keeps move and up events coming.
        this.touchDetector.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        // getActionMasked already strips the pointer index, so this is the plain action code;
        // other actions, cancel included, fall through the switch unhandled.
        int motionEvent = event.getAction() & event.getActionMasked();
        switch (motionEvent) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y, mCircleRadius);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y, mCircleRadius);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
        }
        return true;
    }

    /**
     * Ends a drag: resets the delete state, releases the held thumb, and removes the schedule at
     * index removeSchedule if deletion was armed. Arming needs removeScheduleOrNot, which
     * removeSchedule sets only while the state was ACTIVE.
     */
    private void touchUp() {
        currentDelState = DelState.NOTACTIVE;
        if (dataList != null && !dataList.isEmpty()) {
            if (startCircle && isEnabled()) {
                startCircle = false;
                invalidate();
            } else if (endCircle && isEnabled()) {
                endCircle = false;
                invalidate();
            }
            if (dataList.size() != removeSchedule && removeScheduleOrNot) {
                // removeSchedule is an int, so this removes by position.
                dataList.remove(removeSchedule);
                removeScheduleOrNot = false;
                invalidate();
            }
        }
    }

    private void touchMove(int x, int y, float circleRadius1) {
        // The delete area lies left of and above cx - cx/3.5, and both tests use the horizontal
        // centre; width 1080 gives a threshold near 386 px on each axis.
        if ((x < mCircleCenterX - (mCircleCenterX / 3.5)) && (y < mCircleCenterX - (mCircleCenterX / 3.5))) {
            currentDelState = DelState.ACTIVE;
        } else {
            currentDelState = DelState.READY;
        }
        if (dataList != null && !dataList.isEmpty()) {
            if (endCircle && isEnabled()) {
                // The held thumb moves only while ScheduleUtils.scheduleCircle accepts the point
                // for radiusCircleOuter plus 1.5 button radii, but the delete check below runs on
                // every move.
                if (ScheduleUtils.scheduleCircle(x, y, circleRadius1, mCircleCenterX, mCircleCenterY, endAngle, (float) (radiusCircleOuter + (mCircleButtonRadius * 1.5)))) {
                    touchMoveEnd(x, y);
                }
                // Resetting the colour first means an arc that leaves the delete zone stops
                // showing the delete colour.
                removeScheduleColor = initialColorSchedule;
                removeSchedule(x, y, currentArc);
            } else if (startCircle && isEnabled()) {
                if (ScheduleUtils.scheduleCircle(x, y, circleRadius1, mCircleCenterX, mCircleCenterY, startAngle, (float) (radiusCircleOuter + (mCircleButtonRadius * 1.5)))) {
                    touchMoveStart(x, y);
                }
                removeScheduleColor = initialColorSchedule;
                removeSchedule(x, y, currentArc);
            }
        }
    }

    private void touchDown(int x, int y, float circleRadius1) {
        currentDelState = DelState.READY;
        if (dataList != null && !dataList.isEmpty()) {
            // dragSchedule finds the schedule and edge under the finger and fills startAngle,
            // endAngle and currentArc; if it finds no edge, both angles stay at the 0 it set, and
            // no thumb is grabbed.
            dragSchedule((float) Math.toDegrees(getCircleRadian(x, y)));
            float scheduleEndAngle = endAngle;
            if (scheduleEndAngle != 0 || startAngle != 0) {
                // The end thumb is tested first, so when both thumbs are within DEFAULT_DRAG_TOUCH
                // the end wins.
                if (ScheduleUtils.scheduleCircle(x, y, circleRadius1, mCircleCenterX, mCircleCenterY, scheduleEndAngle, DEFAULT_DRAG_TOUCH) && isEnabled()) {
                    endCircle = true;
                    mThumbCircle = false;
                } else if (ScheduleUtils.scheduleCircle(x, y, circleRadius1, mCircleCenterX, mCircleCenterY, startAngle, DEFAULT_DRAG_TOUCH) && isEnabled()) {
                    startCircle = true;
                    mThumbCircle = true;
                }
            }
        }
    }

    /**
     * Moves the start of schedule currentArc to the touch angle by comparing inset angles. For a
     * schedule 60..120 (inset 67.5..112.5), a touch at 100 gives 107.5 < 112.5, so the start
     * becomes 100. A touch at 110 gives 117.5 > 112.5: nothing is stored, and the drag is handed
     * to the end thumb.
     */
    private void touchMoveStart(int x, int y) {
        float angle = (float) Math.toDegrees(getCircleRadian(x, y));
        if (!(String.valueOf(angle)).equals(DEFAULT_NEGATIVE_ANGLE)) {
            float startAngle1 = angle + DEFAULT_DIFFERENCE_ANGLE;
            float endAngle1 = endAngle - DEFAULT_DIFFERENCE_ANGLE;
            // An end below 7.5° would give a negative inset end, so it is mirrored; an end of 5
            // gives 2.5.
            if (endAngle1 < 0) {
                endAngle1 = DEFAULT_DIFFERENCE_ANGLE - endAngle;
            }
            // Clearing flagEnd makes dragScheduleSwap refresh only the previous-neighbour limit.
            flagEnd = 0;
            dragScheduleSwap();
            // With no previous neighbour (limit 0) any angle is accepted; otherwise the touch must
            // pass that neighbour's end by a quarter of diffTest and lie strictly between 1 and
            // 359.
            if (getEndAngle1() == 0 || (angle > (getEndAngle1() + 0.25f * diffTest) && (angle > DEFAULT_MIN && angle < DEFAULT_MAX))) {
                float difference = (endAngle1 - startAngle1);
                try {
                    if (difference < 0) {
                        difference = (startAngle1 - endAngle1);
                    }
                    // Inset angles less than 1° apart still count as a valid start move, so the
                    // arc can shrink to almost nothing without swapping thumbs.
                    if (Math.floor(difference) == 0) {
                        insertSchedule(angle, endAngle, currentArc, DEFAULT_TEXT_OLD, DEFAULT_TEXT_START);
                        mThumbCircle = true;
                        flagStart = 1;
                        invalidate();
                    } else if (startAngle1 < endAngle1) {
                        insertSchedule(angle, endAngle, currentArc, DEFAULT_TEXT_OLD, DEFAULT_TEXT_START);
                        mThumbCircle = true;
                        flagStart = 1;
                        invalidate();
                    } else if (startAngle1 > endAngle1) {
                        // Net effect of these assignments: the end thumb becomes the held one and
                        // is drawn on top, so later moves go to touchMoveEnd.
                        boolean circleTemp = startCircle;
                        startCircle = endCircle;
                        endCircle = circleTemp;
                        startCircle = false;
                        endCircle = true;
                        mThumbCircle = false;
                        flagEnd = 2;
                        invalidate();
                    }
                } catch (Exception e) {
                    // Any exception here is logged under ERROR_TAG, and the move event is
                    // otherwise ignored.
                    Log.e(ERROR_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Mirrors touchMoveStart for the end thumb. The touch angle minus 7.5 is compared with the
     * stored start plus 7.5, the limit is the next neighbour's start held in startAngle1, and
     * dragging the end below the start hands the drag to the start thumb.
     */
    private void touchMoveEnd(int x, int y) {
        float angle = (float) Math.toDegrees(getCircleRadian(x, y));
        if (!(String.valueOf(angle)).equals(DEFAULT_NEGATIVE_ANGLE)) {
            float startAngle1 = startAngle + DEFAULT_DIFFERENCE_ANGLE;
            float endAngle1 = angle - DEFAULT_DIFFERENCE_ANGLE;
            if (endAngle1 < 0) {
                endAngle1 = DEFAULT_DIFFERENCE_ANGLE - angle;
            }
            flagStart = 0;
            dragScheduleSwap();
            // && binds tighter than ||, so with no next neighbour the angle is accepted without
            // the 1..359 check; otherwise it must stay a quarter of diffTest below the neighbour's
            // start and inside that range.
            if (getStartAngle1() == 0 || (getStartAngle1() - 0.25 * diffTest) > angle && (angle > DEFAULT_MIN && angle < DEFAULT_MAX)) {
                float difference = (endAngle1 - startAngle1);
                try {
                    if (difference < 0) {
                        difference = (startAngle1 - endAngle1);
                    }
                    if (Math.floor(difference) == 0) {
                        insertSchedule(startAngle, angle, currentArc, DEFAULT_TEXT_OLD, DEFAULT_TEXT_END);
                        // Unlike the branch below, this one leaves the start thumb drawn on top.
                        mThumbCircle = true;
                        flagEnd = 2;
                        invalidate();
                    } else if (startAngle1 < endAngle1) {
                        insertSchedule(startAngle, angle, currentArc, DEFAULT_TEXT_OLD, DEFAULT_TEXT_END);
                        mThumbCircle = false;
                        flagEnd = 2;
                        invalidate();
                    } else if (startAngle1 > endAngle1) {
                        boolean circleTemp = endCircle;
                        endCircle = startCircle;
                        startCircle = circleTemp;
                        startCircle = true;
                        endCircle = false;
                        mThumbCircle = true;
                        flagStart = 1;
                        invalidate();
                    }
                } catch (Exception e) {
                    Log.e(ERROR_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * The mode string picks the work. new adds a model at currentArcTemp, built from the given
     * angles, the times from setTime, day and tempOffset. old with start or end rewrites one edge
     * of the model at that index and refreshes its times, hour and minute fields and period. Each
     * path re-sorts dataList and leaves startAngle and endAngle equal to the edited schedule's
     * stored angles.
     */
    private void insertSchedule(float mStartAngle1, float endAngle1, int currentArcTemp, String singleScheduleData, String stringTouchThumb) {
        try {
            if (singleScheduleData.equals(DEFAULT_TEXT_NEW)) {
                startAngle = mStartAngle1;
                endAngle = endAngle1;
                // Times come from the inset angles, so an arc stored as 67.5..112.5 is timed from
                // 75° to 105°.
                setTime((float) Math.toRadians(startAngle + DEFAULT_DIFFERENCE_ANGLE), (float) Math.toRadians(endAngle - DEFAULT_DIFFERENCE_ANGLE));
                dataList.add(currentArcTemp, new ScheduleCircularModel(day, 1, startHour, startMin, endHr, endMin, startAngle, endAngle, startAngle + DEFAULT_DIFFERENCE_ANGLE, endAngle - DEFAULT_DIFFERENCE_ANGLE, period, tempOffset, DEFAULT_TEXT));
                // The sort can move the new model away from currentArcTemp; callers pass 0 for an
                // empty list or the list size, both valid for add.
                Collections.sort(this.dataList);
            } else if (singleScheduleData.equals(DEFAULT_TEXT_OLD)) {
                if (stringTouchThumb.equals(DEFAULT_TEXT_START)) {
                    ScheduleCircularModel scheduleCircularModel = dataList.get(currentArcTemp);
                    scheduleCircularModel.setStartAngle(mStartAngle1);
                    scheduleCircularModel.setStartAngleTemp(mStartAngle1 + DEFAULT_DIFFERENCE_ANGLE);
                    // Only one edge changes, but both times are recomputed, so the hour and minute
                    // fields copied below match setTime's result.
                    setTime((float) Math.toRadians(scheduleCircularModel.getStartAngleTemp()), (float) Math.toRadians(scheduleCircularModel.getEndAngleTemp()));
                    scheduleCircularModel.setStartHour(startHour);
                    scheduleCircularModel.setStartMin(startMin);
                    scheduleCircularModel.setEndHour(endHr);
                    scheduleCircularModel.setEndMin(endMin);
                    scheduleCircularModel.setTouchThumb(stringTouchThumb);
                    scheduleCircularModel.setPeriod(period);
                    startAngle = scheduleCircularModel.getStartAngle();
                    endAngle = scheduleCircularModel.getEndAngle();
                    dataList.set(currentArcTemp, scheduleCircularModel);
                    Collections.sort(dataList);
                } else if (stringTouchThumb.equals(DEFAULT_TEXT_END)) {
                    ScheduleCircularModel scheduleCircularModel = dataList.get(currentArcTemp);
                    scheduleCircularModel.setEndAngle(endAngle1);
                    scheduleCircularModel.setEndAngleTemp(endAngle1 - DEFAULT_DIFFERENCE_ANGLE);
                    setTime((float) Math.toRadians(scheduleCircularModel.getStartAngleTemp()), (float) Math.toRadians(scheduleCircularModel.getEndAngleTemp()));
                    scheduleCircularModel.setStartHour(startHour);
                    scheduleCircularModel.setStartMin(startMin);
                    scheduleCircularModel.setEndHour(endHr);
                    scheduleCircularModel.setEndMin(endMin);
                    scheduleCircularModel.setTouchThumb(stringTouchThumb);
                    scheduleCircularModel.setPeriod(period);
                    startAngle = scheduleCircularModel.getStartAngle();
                    endAngle = scheduleCircularModel.getEndAngle();
                    dataList.set(currentArcTemp, scheduleCircularModel);
                    Collections.sort(dataList);
                }
            }
        } catch (Exception e) {
            // An out-of-range index or a failed time parse in setTime ends here and is only
            // logged.
            Log.e(ERROR_TAG, e.getMessage());
        }
    }

    private float getCircleRadian(float x, float y) {
        // Returns the touch angle in radians, clockwise from straight up. atan gives an angle
        // without a quadrant, so the branches add π for points below the centre and 2π for the
        // upper-left quarter. Straight up gives 0, right of centre π/2, and lower-left lies
        // between π and 3π/2. A point exactly below the centre yields -0.0, and one exactly left
        // of it gives -π/2.
        float radian = (float) Math.atan((x - mCircleCenterX) / (mCircleCenterY - y));
        if (x > mCircleCenterX && y > mCircleCenterY || x < mCircleCenterX && y > mCircleCenterY) {
            radian = (float) (radian + Math.PI);
        } else if (x < mCircleCenterX && y < mCircleCenterY) {
            radian = (float) (radian + 2 * Math.PI);
        }
        return radian;
    }

    private void drawScheduleTime(Canvas canvas, int i, ScheduleCircularModel scheduleCircularModel) {
        // Zero-pads each part, so 5 h 0 min becomes 05.00; the label and time appear only for the
        // schedule being dragged, and only the held edge's time is shown.
        String startHours = scheduleCircularModel.getStartHour() < 10 ? "0" + scheduleCircularModel.getStartHour() : scheduleCircularModel.getStartHour() + "";
        String startMinutes = scheduleCircularModel.getStartMin() < 10 ? "0" + scheduleCircularModel.getStartMin() : String.valueOf(scheduleCircularModel.getStartMin());
        String endHours = scheduleCircularModel.getEndHour() < 10 ? "0" + scheduleCircularModel.getEndHour() : scheduleCircularModel.getEndHour() + "";
        String endMinutes = scheduleCircularModel.getEndMin() < 10 ? "0" + scheduleCircularModel.getEndMin() : String.valueOf(scheduleCircularModel.getEndMin());
        mStartTime = startHours + "." + startMinutes;
        mEndTime = endHours + "." + endMinutes;
        if (i == currentArc) {
            if (endCircle) {
                // The label wording depends on a check of the current measurements through gc, so
                // gc must already be set.
                if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                    canvas.drawText(context.getResources().getString(R.string.wn_eco_period_stops), mCircleCenterX, mCircleCenterY - 45f, mTimeTextPaint);
                } else {
                    canvas.drawText(context.getResources().getString(R.string.wn_Pump_stops_at), mCircleCenterX, mCircleCenterY - 45f, mTimeTextPaint);
                }
                // An offset of font height / 1.75 below the centre places the large time text
                // under the label drawn 45 px above the centre.
                canvas.drawText(mEndTime, mCircleCenterX, (float) (mCircleCenterY +ScheduleUtils.getFontHeight(mInitialTextPaint) / 1.75f), mInitialTextPaint);
            } else if (startCircle) {
                if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                    canvas.drawText(context.getResources().getString(R.string.wn_eco_period_starts), mCircleCenterX, mCircleCenterY - 45f, mTimeTextPaint);
                } else {
                    canvas.drawText(context.getResources().getString(R.string.wn_Pump_starts_at), mCircleCenterX, mCircleCenterY - 45f, mTimeTextPaint);
                }
                canvas.drawText(mStartTime, mCircleCenterX, (float) (mCircleCenterY + ScheduleUtils.getFontHeight(mInitialTextPaint) / 1.75f), mInitialTextPaint);
            }
        }
    }

    /**
     * draws the hint text telling the user how to add a period
     *
     * @param canvas    canvas to draw on
     * @param textPaint paint used for the hint text
     */
    private void setTextEmpty(Canvas canvas, Paint textPaint) {
        canvas.drawText("Tap somewhere", mCircleCenterX, mCircleCenterY - 40f, textPaint);
        canvas.drawText("on the wheel", mCircleCenterX, mCircleCenterY, textPaint);
        canvas.drawText("to add a period", mCircleCenterX, mCircleCenterY + 40f, textPaint);
    }

    private void drawLine(Canvas canvas) {
        // 6.28319 is about 2π, so sin is near 0 and cos near 1, and the point is the top of the
        // ring; the 10 px line across the band's width there marks where 0° and 360° meet.
        double radianTwoPie = 6.28319;
        float x1 = (float) (mCircleCenterX + (mCircleRadius) * Math.sin(radianTwoPie));
        float y1 = (float) (mCircleCenterY - (mCircleRadius) * Math.cos(radianTwoPie));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, R.color.scheduling_row_background));
        paint.setStrokeWidth(10);
        canvas.drawLine(x1, y1 - (mCircleButtonRadius * 2f + diffTest) / 2, x1, y1 + (mCircleButtonRadius * 2f + diffTest) / 2, paint);

    }

    /**
     * it create a schedule when we click on the circular wheel
     *
     * @param x xaxis points
     * @param y yaxis points
     */

    private void createSchedule(float x, float y) {
        // Taps count only inside the ring band, and only while fewer than four schedules exist.
        float startAngle1;
        float endAngle1;
        setRadius(x, y);
        double radian = getCircleRadian(x, y);
        float angle = (float) Math.toDegrees(radian);
        if (touchRadius >= radiusCircleInner && touchRadius <= radiusCircleOuter) {
            if (dataList != null && dataList.size() < 4) {
                if (dataList.isEmpty()) {
                    // First schedule: taps near the top get the fixed arcs, and any other tap is
                    // centred on its angle; a tap at 200° gives 177.5..222.5.
                    if (radian >= Math.toRadians(337.5)) {
                        startAngle1 = DEFAULT_MAX_START_ANGLE_INIT;
                        endAngle1 = DEFAULT_MAX;
                    } else if (radian <= Math.toRadians(22.5)) {
                        startAngle1 = DEFAULT_MIN;
                        endAngle1 = DEFAULT_MIN_ANGLE_END_INIT;
                    } else {
                        startAngle1 = (float) Math.toDegrees(radian) - DEFAULT_ARC_CREATE_INTERVAL;
                        endAngle1 = (float) Math.toDegrees(radian) + DEFAULT_ARC_CREATE_INTERVAL;
                    }
                    insertSchedule(startAngle1, endAngle1, 0, DEFAULT_TEXT_NEW, DEFAULT_TEXT);
                    invalidate();
                } else {
                    // On a non-empty wheel, the nearest schedule edge decides the side. A nearest
                    // start places the new arc before that schedule, a nearest end after it, and
                    // the tap must lie outside that schedule's range.
                    searchNearestScheduleCreate(angle);
                    if ((flagStart == 1 && flagEnd1 == 4) || flagStart == 1) {
                        if ((angle > touchAngleStart && angle > touchAngleEnd) || (angle < touchAngleStart && angle < touchAngleEnd)) {
                            scheduleCreate(angle, touchAngleStart, touchAngleEnd, touchAngleStartNear, touchAngleEndNear, DEFAULT_TEXT_START);
                            invalidate();
                        }
                    } else if ((flagEnd == 2 && angle > touchAngleStart && angle > touchAngleEnd) || (angle < touchAngleStart && angle < touchAngleEnd)) {
                        scheduleCreate(angle, touchAngleStart, touchAngleEnd, touchAngleStartNear, touchAngleEndNear, DEFAULT_TEXT_END);
                        invalidate();
                    }
                }
            }
        }
    }


    private void initSearchValues() {
        // Clears all scratch results so each search starts from zero; a 0 in the near angles means
        // no neighbour.
        touchAngleStart = 0;
        touchAngleEnd = 0;
        touchAngleStartNear = 0;
        touchAngleEndNear = 0;
        flagStart = 0;
        flagEnd = 0;
        flagStart1 = 0;
        flagEnd1 = 0;
        nearStartAngle1 = 0;
        nearEndAngle1 = 0;
        nearStartAngle2 = 0;
        nearEndAngle2 = 0;
        minDistance1 = 0;
        minDistance2 = 0;
        diffStart = 0;
        diffEnd = 0;
    }

    private void dragSchedule(float angle) {
        // A touch within the first 15° of the schedule containing it selects the start edge, and
        // one within the last 15° selects the end edge; the touch angle becomes that edge's angle,
        // and the other edge keeps its stored value. A touch in the middle stops the search with
        // nothing selected. For a schedule 60..120, a touch at 70 gives flagStart 1, startAngle 70
        // and endAngle 120.
        if (!(String.valueOf(angle)).equals(DEFAULT_NEGATIVE_ANGLE)) {
            startAngle = 0;
            endAngle = 0;
            // These near angles are zeroed here and passed on, so the dragScheduleStart and
            // dragScheduleEnd calls clear both neighbour limits.
            touchAngleStartNear = 0;
            touchAngleEndNear = 0;
            flagStart = 0;
            flagEnd = 0;
            for (int i = 0; i < dataList.size(); i++) {
                ScheduleCircularModel scheduleCircularModel = dataList.get(i);
                float scheduleStartAngle = scheduleCircularModel.getStartAngle();
                float scheduleEndAngle = scheduleCircularModel.getEndAngle();
                if (angle >= scheduleStartAngle && angle <= scheduleEndAngle) {
                    if (angle >= scheduleStartAngle && angle <= (scheduleStartAngle + 15.0F)) {
                        flagStart = 1;
                        dragScheduleStart(angle, scheduleCircularModel.getEndAngle(), i, touchAngleStartNear, touchAngleEndNear);
                    } else if (angle <= scheduleEndAngle && angle >= (scheduleEndAngle - 15.0F)) {
                        flagEnd = 2;
                        dragScheduleEnd(scheduleCircularModel.getStartAngle(), angle, i, touchAngleStartNear, touchAngleEndNear);
                    } else {
                        break;
                    }
                }
            }
            // Next the neighbour limit is recorded: the previous schedule's end when a start was
            // taken, the next schedule's start when an end was taken, each only if it lies outside
            // the selected range. Neighbours are read at currentArc minus or plus 1 in the sorted
            // list.
            if (dataList.size() > 1) {
                if (flagStart == 1 && currentArc != 0) {
                    ScheduleCircularModel scheduleCircularModel1 = dataList.get(currentArc - 1);
                    if (scheduleCircularModel1.getEndAngle() < startAngle && scheduleCircularModel1.getEndAngle() < endAngle) {
                        insertValues(0, scheduleCircularModel1.getEndAngle());
                    }
                }
                if (flagEnd == 2 && (currentArc + 1) < dataList.size()) {
                    ScheduleCircularModel scheduleCircularModel2 = dataList.get(currentArc + 1);
                    if (scheduleCircularModel2.getStartAngle() > startAngle && scheduleCircularModel2.getStartAngle() > endAngle) {
                        insertValues(scheduleCircularModel2.getStartAngle(), 0);
                    }
                }
            }
        }
    }

    /**
     * Reruns the neighbour lookup from the end of dragSchedule on each move, using the current
     * flags, so the limit follows the edge being dragged.
     */
    private void dragScheduleSwap() {
        if (dataList.size() > 1) {
            if (flagStart == 1 && currentArc != 0) {
                ScheduleCircularModel scheduleCircularModel1 = dataList.get(currentArc - 1);
                if (scheduleCircularModel1.getEndAngle() < startAngle && scheduleCircularModel1.getEndAngle() < endAngle) {
                    insertValues(0, scheduleCircularModel1.getEndAngle());
                }
            }
            if (flagEnd == 2 && (currentArc + 1) < dataList.size()) {
                ScheduleCircularModel scheduleCircularModel2 = dataList.get(currentArc + 1);
                if (scheduleCircularModel2.getStartAngle() > startAngle && scheduleCircularModel2.getStartAngle() > endAngle) {
                    insertValues(scheduleCircularModel2.getStartAngle(), 0);
                }
            }
        }
    }

    /**
     * Builds a 45° arc centred on the tap, trims it against the nearest schedule and its
     * neighbour, and appends it. With touchThumb start and a schedule 90..135, a tap at 80 gives
     * 57.5..102.5; since 80 is within 22.5° of 90, the end is cut to 88, giving 57.5..88. The
     * parameters shadow the startAngle and endAngle fields.
     */
    private void scheduleCreate(float angle, float startAngle, float endAngle, float startAngle1, float endAngle1, String touchThumb) {
        float startAngle2 = angle - DEFAULT_ARC_CREATE_INTERVAL;
        float endAngle2 = angle + DEFAULT_ARC_CREATE_INTERVAL;
        if (touchThumb.equals(DEFAULT_TEXT_START)) {
            if (startAngle2 < DEFAULT_MIN) {
                startAngle2 = DEFAULT_MIN;
            }
            float differenceStart = angle - startAngle;
            // Negating values below 1 makes this work as an absolute value for the 22.5 test
            // below.
            if (differenceStart < 1) {
                differenceStart = startAngle - angle;
            }
            if (differenceStart > DEFAULT_ARC_CREATE_INTERVAL) {
                endAngle2 = angle + DEFAULT_ARC_CREATE_INTERVAL;
            } else {
                endAngle2 = startAngle - DEFAULT_NEAREST_ANGLE;
            }
            // endAngle1 is the second-nearest schedule's end recorded by
            // searchNearestScheduleCreate; a tap within 22.5° of it moves the start 2° past that
            // end.
            if (endAngle1 != 0) {
                differenceStart = angle - endAngle1;
                if (differenceStart < 1) {
                    differenceStart = endAngle1 - angle;
                }
                if (!(differenceStart > DEFAULT_ARC_CREATE_INTERVAL)) {
                    startAngle2 = endAngle1 + DEFAULT_NEAREST_ANGLE;
                }
            }
        } else if (touchThumb.equals(DEFAULT_TEXT_END)) {
            // Mirrors the start side: clamp the end to 359, start 2° after the nearest end when
            // the tap is close to it, and pull the end 2° before a close neighbour's start.
            if (endAngle2 > DEFAULT_MAX) {
                endAngle2 = DEFAULT_MAX;
            }
            float differenceEnd = angle - endAngle;
            if (differenceEnd < 1) {
                differenceEnd = endAngle - angle;
            }
            if (differenceEnd > DEFAULT_ARC_CREATE_INTERVAL) {
                startAngle2 = angle - DEFAULT_ARC_CREATE_INTERVAL;
            } else {
                startAngle2 = endAngle + DEFAULT_NEAREST_ANGLE;
            }
            if (startAngle1 != 0) {
                differenceEnd = angle - startAngle1;
                if (differenceEnd < 1) {
                    differenceEnd = startAngle1 - angle;
                }
                if (!(differenceEnd > DEFAULT_ARC_CREATE_INTERVAL)) {
                    endAngle2 = startAngle1 - DEFAULT_NEAREST_ANGLE;
                }
            }
        } else {
            startAngle2 = startAngle;
            endAngle2 = endAngle;
        }
        // Appended at the end of the list; the sort in insertSchedule then places it.
        insertSchedule(startAngle2, endAngle2, dataList.size(), DEFAULT_TEXT_NEW, DEFAULT_TEXT);
    }

    private void dragScheduleEnd(float startAngle2, float endAngle2, int i, float touchAngleStartNear, float touchAngleEndNear) {
        // Records the selected index and angles for an end drag, with endAngle2 being the touch
        // angle, and sets both neighbour limits from the passed values, which dragSchedule passes
        // as 0.
        currentArc = 0;
        currentArc = i;
        startAngle = startAngle2;
        endAngle = endAngle2;
        setStartAngle1(touchAngleStartNear);
        setEndAngle1(touchAngleEndNear);
    }

    private void dragScheduleStart(float startAngle2, float endAngle2, int i, float touchAngleStartNear, float touchAngleEndNear) {
        // Same stores as dragScheduleEnd, but here startAngle2 is the touch angle and endAngle2
        // the schedule's stored end.
        currentArc = 0;
        currentArc = i;
        startAngle = startAngle2;
        endAngle = endAngle2;
        setStartAngle1(touchAngleStartNear);
        setEndAngle1(touchAngleEndNear);
    }

    /**
     * get start time & end time
     *
     * @param mArcStartRadian  for schedule starting point
     * @param mArcEndRadian    for schedule ending point
     */
    private void setTime(float mArcStartRadian, float mArcEndRadian) {
        // ScheduleUtils keeps the converted times in static state. getTime's result is split on a
        // space, and its first two parts are parsed as hour and minute, so any other format
        // throws, and insertSchedule catches it. period has no zero padding: 5, 0, 7, 0 gives 5.0
        // - 7.0.
        ScheduleUtils.setStartTime(mArcStartRadian);
        ScheduleUtils.setEndTime(mArcEndRadian);
        mStartTime = ScheduleUtils.getTime(ScheduleUtils.getStartTime());
        mEndTime = ScheduleUtils.getTime(ScheduleUtils.getEndTime());
        String[] mEndTimes = mEndTime.split(" ");
        String[] mStartTimes = mStartTime.split(" ");
        startHour = Integer.valueOf(mStartTimes[0]);
        startMin = Integer.valueOf(mStartTimes[1]);
        endHr = Integer.valueOf(mEndTimes[0]);
        endMin = Integer.valueOf(mEndTimes[1]);
        period = startHour + "." + startMin + " - " + endHr + "." + endMin;
    }

    /**
     * Next neighbour's start, the upper limit for end drags; 0 means none.
     */
    private float getStartAngle1() {
        return startAngle1;
    }

    private void setStartAngle1(float startAngle1) {
        this.startAngle1 = startAngle1;
    }

    /**
     * Previous neighbour's end, the lower limit for start drags; 0 means none.
     */
    private float getEndAngle1() {
        return endAngle1;
    }

    private void setEndAngle1(float touchAngleEndNear) {
        endAngle1 = touchAngleEndNear;
    }

    private void removeSchedule(float x, float y, int currentArc) {
        // Arms deletion when the finger is more than 2.5 button radii beyond the outer edge or
        // inside the inner edge; between those distances and the band it disarms and restores the
        // normal colour, and inside the band nothing changes. With R 327 px and a 45 px button,
        // arming needs a distance over 484 px or under 169 px.
        setRadius(x, y);
        if ((int) touchRadius > radiusCircleOuter) {
            if ((int) touchRadius > ((int) (radiusCircleOuter + (mCircleButtonRadius * 2.5)))) {
                deleteScheduleInitial(ContextCompat.getColor(context, R.color.schedule_delete), currentArc, true);
            } else {
                deleteScheduleInitial(initialColorSchedule, currentArc, false);
            }
            invalidate();
        } else if (touchRadius < radiusCircleInner) {
            if ((int) touchRadius < ((int) (radiusCircleInner - (mCircleButtonRadius * 2.5)))) {
                deleteScheduleInitial(ContextCompat.getColor(context, R.color.schedule_delete), currentArc, true);
            } else {
                deleteScheduleInitial(initialColorSchedule, currentArc, false);
            }
            invalidate();
        }

    }

    /**
     * @param color    colour of the slider move beyond the schedule circle
     * @param position currently deleting position of a schedule
     * @param valid    contain true or false
     */
    private void deleteScheduleInitial(int color, int position, boolean valid) {
        // Updates are ignored unless the finger is in the top-left delete area.
        if (currentDelState == DelState.ACTIVE)
            updateRemoveScheduleValue(color, position, valid);
    }

    private void updateRemoveScheduleValue(int scheduleColor, int position, boolean valid) {
        this.removeScheduleColor = scheduleColor;
        this.removeSchedule = position;
        this.removeScheduleOrNot = valid;
    }

    /**
     * set x,y axis radius in touch event
     *
     * @param x xaxis point
     * @param y yaxis point
     */
    private void setRadius(float x, float y) {
        // Euclidean distance from the wheel centre.
        touchRadius = (float) Math.sqrt(Math.pow(x - mCircleCenterX, 2) + Math.pow(y - mCircleCenterY, 2));
    }

    private void emptyValues() {
        // Clears the recorded neighbour angles but leaves the limits startAngle1 and endAngle1 as
        // they are.
        touchAngleStartNear = 0;
        touchAngleEndNear = 0;
    }

    private void insertValues(float touchAngleStartNear, float touchAngleEndNear) {
        // Stores a neighbour both as the scratch near angles and as the drag limits.
        this.touchAngleStartNear = touchAngleStartNear;
        this.touchAngleEndNear = touchAngleEndNear;
        setStartAngle1(touchAngleStartNear);
        setEndAngle1(touchAngleEndNear);
    }

    /**
     * @return to get an list of all schedule data
     */
    public List<ScheduleCircularModel> getDataList() {
        // Returns the live list, so changes the caller makes affect the wheel.
        return dataList;
    }

    /**
     * set an list of all schedule created on this wheel
     *
     * @param data create list of sachedule
     */
    public void setDataList(List<ScheduleCircularModel> data) {
        // Stores the reference without redrawing, and all later edits go to this list. A null list
        // is tolerated: onDraw shows the hint, and the touch handlers and createSchedule skip
        // their work.
        this.dataList = data;
    }

    public void setGuiContext(GuiContext gc) {
        // gc is read by drawScheduleTime while a thumb is held.
        this.gc = gc;
    }

    public void setDay(int day) {
        // Stored into each schedule created afterwards.
        this.day = day;
    }

    private void searchNearestScheduleCreate(float angle) {
        // Matches the two smallest values from ScheduleUtils.getDistance against each schedule's
        // absolute distances to its start and end, using Float.compare. The schedule owning the
        // nearest edge sets touchAngleStart and touchAngleEnd plus flagStart 1 or flagEnd 2. One
        // owning only the second-nearest edge is recorded as neighbour with flagStart1 3 or
        // flagEnd1 4. When one schedule owns both, the loop records it and stops. At least two
        // distances are needed, as index 1 is read.
        float differenceStart = 0;
        float differenceEnd = 0;
        initSearchValues();
        List<Float> newList = ScheduleUtils.getDistance(angle, dataList);
        Collections.sort(newList);
        minDistance1 = newList.get(0);
        minDistance2 = newList.get(1);
        for (int i = 0; i < dataList.size(); i++) {
            differenceStart = angle - dataList.get(i).getStartAngle();
            differenceEnd = angle - dataList.get(i).getEndAngle();
            if (differenceStart < 0) {
                differenceStart = dataList.get(i).getStartAngle() - angle;
            }
            if (differenceEnd < 0) {
                differenceEnd = dataList.get(i).getEndAngle() - angle;
            }
            nearStartAngle1 = Float.compare(minDistance1, differenceStart);
            nearEndAngle1 = Float.compare(minDistance1, differenceEnd);
            nearStartAngle2 = Float.compare(minDistance2, differenceStart);
            nearEndAngle2 = Float.compare(minDistance2, differenceEnd);
            if ((nearStartAngle1 != 0 || nearEndAngle2 != 0) && (nearEndAngle1 != 0 || nearStartAngle2 != 0)) {
                if (nearStartAngle1 == 0) {
                    touchAngleStart = dataList.get(i).getStartAngle();
                    touchAngleEnd = dataList.get(i).getEndAngle();
                    flagStart = 1;
                    // A neighbour already recorded is kept; otherwise stale near angles are
                    // cleared.
                    if (flagStart1 != 3 && flagEnd1 != 4) {
                        emptyValues();
                    }
                } else if (nearEndAngle1 == 0) {
                    touchAngleStart = dataList.get(i).getStartAngle();
                    touchAngleEnd = dataList.get(i).getEndAngle();
                    flagEnd = 2;
                    if (flagStart1 != 3 && flagEnd1 != 4) {
                        emptyValues();
                    }
                } else if (nearStartAngle2 == 0) {
                    flagStart1 = 3;
                    insertValues(dataList.get(i).getStartAngle(), dataList.get(i).getEndAngle());
                } else if (nearEndAngle2 == 0) {
                    flagEnd1 = 4;
                    insertValues(dataList.get(i).getStartAngle(), dataList.get(i).getEndAngle());
                }
            } else {
                if (nearStartAngle1 == 0) {
                    touchAngleStart = dataList.get(i).getStartAngle();
                    touchAngleEnd = dataList.get(i).getEndAngle();
                    flagStart = 1;
                } else if (nearEndAngle1 == 0) {
                    touchAngleStart = dataList.get(i).getStartAngle();
                    touchAngleEnd = dataList.get(i).getEndAngle();
                    flagEnd = 2;
                }
                break;
            }
        }
    }

    private void drawNumeral(Canvas canvas) {
        canvas.save();
        for (int number : numbers) {
            String tmp = String.valueOf(number);
            mNumberPaint.getTextBounds(tmp, 0, tmp.length(), rect);
            // π/12·(n−6) gives 6 at 0 (right), 12 at π/2 (bottom, as y points down), 18 at π
            // (left) and 24 at 3π/2 (top); the text bounds centre each label on its point.
            double angle = Math.PI / 12 * (number - 6);
            int x = (int) (width / 2.0F + Math.cos(angle) * mNumberRadius - rect.width() / 2);
            int y = (int) (height / 2.0F + Math.sin(angle) * mNumberRadius + rect.height() / 2);
            canvas.drawText(tmp, x, y, mNumberPaint);
        }
        canvas.restore();

    }

    private void drawSeekCircle(Canvas canvas) {
        // Draws 24 ticks, one every 15°, on the tick ring. The canvas is moved to the centre; for
        // each tick it is rotated by i·15°, shifted up to the ring and scaled to 40% before the
        // small rectangle is drawn. The save and restore around each tick keep the transforms from
        // adding up.
        float roundWidth = 0.15f * mSeekCircleRadius;
        float rectWidth = roundWidth / 5;
        float rectHeight = roundWidth / 2;
        float translateY = mSeekCircleRadius - rectHeight;
        RectF rectF = new RectF();
        rectF.set(-rectWidth / 2, -roundWidth / 2, rectWidth / 2, rectHeight);
        canvas.save();
        canvas.translate(mCircleCenterX, mCircleCenterY);
        for (int i = 0; i < 24; i++) {
            canvas.save();
            canvas.rotate(i * 15);
            canvas.translate(0, -translateY);
            if (i < 0) {
                mSeekCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.schedule_text_color));
            } else {
                canvas.scale(0.4f, 0.4f);
                mSeekCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.schedule_text_color));
            }
            canvas.drawRect(rectF, mSeekCirclePaint);
            canvas.restore();
        }
        canvas.restore();
    }

    private void addDeleteImage(Canvas canvas) {
        Bitmap deleteIcon = null;
        BitmapFactory.Options bmOptions;
        bmOptions = new BitmapFactory.Options();
        // Shows the plain icon while a touch is down (READY), or whenever the product check is
        // true, with its top-left 1.25 ring radii up and left of the centre. Its y position uses
        // the horizontal centre, as the delete-area test in touchMove does.
        if (ScheduleMeasureWidget.isMixitProduct() || currentDelState == DelState.READY) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.delete, bmOptions);
        }
        if (deleteIcon != null) {
            canvas.drawBitmap(deleteIcon, mCircleCenterX - (mCircleRadius / 4 + mCircleRadius), mCircleCenterX - (mCircleRadius + mCircleRadius / 4), mInitialTextPaint);
            deleteIcon.recycle();
        }
    }

    private void addHighDeleteImage(Canvas canvas) {
        Bitmap deleteIcon = null;
        BitmapFactory.Options bmOptions;
        bmOptions = new BitmapFactory.Options();
        // The highlighted icon is drawn only in the ACTIVE state, 1.5 ring radii up and left of
        // the centre.
        if (currentDelState == DelState.ACTIVE) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.delete_highlight, bmOptions);
        }
        if (deleteIcon != null) {
            canvas.drawBitmap(deleteIcon, mCircleCenterX - (mCircleRadius / 2 + mCircleRadius), mCircleCenterX - (mCircleRadius + mCircleRadius / 2), mInitialTextPaint);
            deleteIcon.recycle();
        }
    }
    enum DelState {NOTACTIVE, READY, ACTIVE}
}
