/*
 * Draws a ring of small ticks around the view's centre, one tick per step from the minimum to the
 * maximum progress. Ticks below the progress are full size and the rest are shrunk to 40%.
 * onMeasure forces a square size, and updateDimensions turns the size into the centre, ring radius
 * and tick rectangle. The styled attributes set the range, progress, ring thickness and tick
 * shape. The enabled flag is stored locally.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.soldarel.go.R;

public class SeekCircle extends View {

    // The initialization settings
    private float mSectionRatio = 5;
    /**
     * The tick rectangle is centred on the origin so each tick can be rotated and moved into
     * place.
     */
    private final RectF mSectionRect = new RectF( );
    private int mMinProgress = 0;
    private int mMaxProgress = 24;
    private Paint mPaint = new Paint();

    private boolean mEnabled = true;


    /**
     * Without attributes the defaults apply: range 0 to 24 and progress 0.
     */
    public SeekCircle(Context context) {
        super(context);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SeekCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    // The dimensions of the view
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    private int mProgress = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(mCenterX, mCenterY);
        // Example: min 0, max 24 and progress 6 draws 24 ticks 15 degrees apart, with the first 6
        // full size. When max is not above min, progress is 0 or less and the loop draws nothing.
        int activedPortion = mProgress - mMinProgress;
        int progress = mMaxProgress - mMinProgress;
        final float angleDelta = 360;
        float angle = (angleDelta / progress);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        for (int inc = 0; inc < progress; ++inc) {
            canvas.save();

            // Rotating about the centre and then moving up by the radius puts this tick on the
            // ring at its angle; save and restore keep each tick's transform separate.
            canvas.rotate(inc * angle);
            canvas.translate(0f, -mRadius);
            if (inc < activedPortion) {
                mPaint.setColor(Color.parseColor("#59ffffff"));
            } else {
                // The scale is applied after the move, so the tick shrinks about its own centre on
                // the ring.
                canvas.scale(0.4f, 0.4f);
                mPaint.setColor(Color.parseColor("#59ffffff"));
            }
            canvas.drawRect(mSectionRect, mPaint);

            canvas.restore();
        }

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > height) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);

        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        updateDimensions(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        updateDimensions(width, height);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The minimum is clamped to 0 or more and the maximum to at least 1. Progress is clamped
        // to the range 0 to max, not to the range min to max.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeekCircle, 0, 0);
        try {
            // Retrieve the values from the TypedArray
            mMinProgress = Math.max(a.getInteger(3, 0), 0);
            mMaxProgress = Math.max(a.getInteger(2, 24), 1);
            mProgress = Math.max(Math.min(a.getInteger(4, 0), mMaxProgress), 0);
            mRingBias = a.getFloat(5, 0.15f);
            mSectionRatio = a.getFloat(6, 5f);
        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }
    }

    // Ring width as a fraction of the outer radius
    private float mRingBias = 0.15f;

    private void updateDimensions(int width, int height) {

        // Save the center location
        mCenterX = width / 2f;
        mCenterY = height / 2f;

        // Example: a 430 px square gives a biggest radius of 100. Bias 0.15 gives a ring width of
        // 15, ratio 5 gives a tick width of 3, and the tick rectangle is ±1.5 by ±7.5 at a radius
        // of 92.5.
        float biggestRadius = Math.min(width, height) / 4.3f;
        float ringWidth = biggestRadius * mRingBias;
        float sectionWidth = ringWidth / mSectionRatio;

        mRadius = (biggestRadius - ringWidth / 2f);
        mSectionRect.set(-sectionWidth / 2f, -ringWidth / 2f,
                sectionWidth / 2f, ringWidth / 2f);

    }


    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

}
