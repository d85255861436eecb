/*
 * Lets the user draw with a finger onto an offscreen ARGB bitmap that is recreated at the view's
 * size in onSizeChanged. Touch events build a smoothed Path of quadratic segments. commitToBitmap
 * paints the pending path onto the bitmap and restarts it at the last segment end, and it runs on
 * every onDraw as well as on finger up. onDraw then copies the bitmap to the screen. getSignature
 * hands out that same bitmap, clear erases it, and recycle frees it.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SignatureView extends View {

    /**
     * Smallest move, as |dx| + |dy| in pixels, that adds a curve segment; a move of 0.05 in x and
     * 0.03 in y (sum 0.08) is ignored.
     */
    private static final float TOUCH_TOLERANCE = 0.1f;

    private final int backgroundcolor = Color.TRANSPARENT;

    /**
     * Last raw touch point; touch_move uses it as the control point of the next quadratic segment.
     */
    private float mX, mY;

    /**
     * End of the last segment (a midpoint); commitToBitmap restarts the pending path here so the
     * stroke stays continuous.
     */
    private float lpx;
    private float lpy;

    private Path mPath;

    private Paint mPaint;

    private boolean isDrawing = false;
    /**
     * Uptime in milliseconds of the last partial invalidate, used by maybeInvalidate to throttle
     * redraws.
     */
    private long lastRedraw = 0;

    private List<Path> totalPath = new ArrayList<>();

    /**
     * Null until the first onSizeChanged and again after recycle; mCanvas draws into it.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPaint;

    public SignatureView(Context context) {
        super(context);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(false);
        mPaint.setColor(ContextCompat.getColor(context, android.R.color.black));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(7);

        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    public synchronized void clear() {
        if (mBitmap != null) {
            mBitmap.eraseColor(0x0);
        }
        if (totalPath != null) {
            totalPath.clear();
        }
        invalidate();
    }

    /**
     * Returns the live offscreen bitmap itself, or null before the first size change or after
     * recycle.
     */
    public synchronized Bitmap getSignature() {
        return mBitmap;
    }

    @Override
    protected synchronized void onSizeChanged(int painterWidth, int painterHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(painterWidth, painterHeight, oldWidth, oldHeight);

        // A new blank bitmap replaces the old one on every size change, so strokes drawn before a
        // resize are not carried over.
        mBitmap = Bitmap.createBitmap(painterWidth, painterHeight, Bitmap.Config.ARGB_8888);
        mBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
        mBitmap.eraseColor(backgroundcolor); // The bitmap is transparent
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Committing here makes the in-progress stroke visible during the throttled redraws of a
        // move, not only after finger up.
        commitToBitmap();
        if (canvas != null)
            if (mBitmap != null)
                if (mBitmapPaint != null)
                    canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    private void touch_start(float x, float y) {
        mX = x;
        lpx = x;

        mY = y;
        lpy = y;

        mPath.rewind();
        mPath.moveTo(lpx, lpy);
    }

    private void touch_move(float x, float y) {
        double dx = Math.abs((double) x - mX);
        double dy = Math.abs((double) y - mY);

        if (dx + dy >= TOUCH_TOLERANCE) {
            // The segment ends halfway between the previous and the new raw point; from (10,20) to
            // (14,28) the curve has control point (10,20) and ends at (12,24), which rounds the
            // corners.
            lpx = (float) (((double) x + mX) / 2.0);
            lpy = (float) (((double) y + mY) / 2.0);

            mPath.quadTo(mX, mY, lpx, lpy);

            mX = x;
            mY = y;
        }

    }

    private void touch_up() {
        // Curves end at midpoints, so a straight line closes the stroke at the last raw point.
        mPath.lineTo(mX, mY);

        // commit the path to our offscreen
        commitToBitmap();
    }

    private synchronized void commitToBitmap() {
        // commit the path to our offscreen
        if (mBitmap != null) {
            mCanvas.drawPath(mPath, mPaint);
        }

        // kill this so we don't double draw
        Path forever = new Path(mPath);
        totalPath.add(forever);
        mPath.rewind();
        mPath.moveTo(lpx, lpy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                maybeInvalidate();
                isDrawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                maybeInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                isDrawing = false;
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    private void maybeInvalidate() {
        long curr = SystemClock.uptimeMillis();
        // 1000 / 25 = 40 ms, so at most about 25 partial redraws per second, each limited to the
        // pending path's bounds rounded outward to whole pixels.
        if (curr - lastRedraw > 1000 / 25) {
            RectF bounds = new RectF();
            mPath.computeBounds(bounds, false);
            Rect roundedBounds = new Rect();
            bounds.roundOut(roundedBounds);
            invalidate(roundedBounds);
            lastRedraw = curr;
        }
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
