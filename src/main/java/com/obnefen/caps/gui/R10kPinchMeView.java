package com.obnefen.caps.gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that the user can zoom with two fingers and move with one. The image is first fitted
 * into the view; it can be zoomed up to MAX_ZOOM times that size and not below it. A single tap is
 * handed to {@link #handleClick(float, float)} in view coordinates; map them into the image with
 * the inverse of {@link #getImageMatrix()}.
 */
public class R10kPinchMeView extends ImageView {

    /**
     * Receives single taps, in view coordinates.
     */
    public interface onClickedEvent {
        void click(float x, float y);
    }

    private static final float MAX_ZOOM = 5f;
    private static final long FIT_ANIMATION_MS = 300;

    private Matrix matrix;
    private float fitScale = 1f;
    private boolean animateWhenReady;
    private onClickedEvent clickHandler;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public R10kPinchMeView(Context context) {
        super(context);
        init(context);
    }

    public R10kPinchMeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public R10kPinchMeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getCurrentScale();
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * detector.getScaleFactor()));
                float factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepImageInView();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepImageInView();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleClick(e.getX(), e.getY());
                return true;
            }
        });
        fitImage(false);
    }

    public void setOnClickHandler(onClickedEvent handler) {
        this.clickHandler = handler;
    }

    /**
     * Called for a single tap at x, y in view coordinates. Passes it on to the click handler.
     */
    protected void handleClick(float x, float y) {
        if (clickHandler != null) {
            clickHandler.click(x, y);
        }
    }

    /**
     * How many drawn units one pixel of the bitmap takes before any zoom: the density scaling the
     * view applies to the bitmap it shows, 1 when it shows none.
     */
    public float getScaleFactor() {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null && b.getWidth() > 0 && d.getIntrinsicWidth() > 0) {
                return (float) d.getIntrinsicWidth() / b.getWidth();
            }
        }
        return 1f;
    }

    /**
     * Fits the image into the view as soon as the view has its size, now when it already has.
     * With animate, the image zooms into place.
     */
    public void startAnimationWhenReady(boolean animate) {
        animateWhenReady = animate;
        if (getWidth() > 0 && getHeight() > 0) {
            fitImage(animate);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called by the ImageView constructor, before init has run.
        if (matrix != null) {
            fitImage(false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage(animateWhenReady);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void fitImage(boolean animate) {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        final int dw = d.getIntrinsicWidth();
        final int dh = d.getIntrinsicHeight();
        fitScale = Math.min((float) vw / dw, (float) vh / dh);
        if (animate) {
            animateWhenReady = false;
            ValueAnimator animator = ValueAnimator.ofFloat(fitScale / 2, fitScale);
            animator.setDuration(FIT_ANIMATION_MS);
            animator.addUpdateListener(a -> setCentered((Float) a.getAnimatedValue(), dw, dh));
            animator.start();
        } else {
            setCentered(fitScale, dw, dh);
        }
    }

    private void setCentered(float scale, int dw, int dh) {
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        setImageMatrix(matrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centres the image along a side where it is smaller than the view, and otherwise keeps the
     * view covered by it.
     */
    private void keepImageInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = 0;
        float dy = 0;
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
