/*
 * Draws red outlines over rectangular hotspots on a zoomable image and reports taps that land
 * inside them. Hotspot corners are parsed as integers and multiplied by getScaleFactor, which is
 * the parent's factor divided by inSampleSize. Drawing pushes the scaled corners through the image
 * matrix into view space. Taps go the other way: the touch point is pulled back through the
 * inverted matrix into the same scaled space. Until both the hotspots and the click listener are
 * set, taps do nothing.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.obnefen.caps.responses.Hotspot;

import java.util.List;

public class CapsExplodedViewPinchMeView extends R10kPinchMeView {
    private OnListItemClicked<Hotspot> onListItemClicked;
    private List<Hotspot> hotspots;

    /**
     * Reused for every tap instead of allocating a new matrix; each tap overwrites it with the
     * inverse of the current image matrix.
     */
    private Matrix inverseTouch = new Matrix();
    /**
     * Divides the parent's scale factor: a parent factor of 2 with a sample size of 4 gives 0.5,
     * and the default 1 leaves the factor unchanged.
     */
    private int inSampleSize = 1;

    public CapsExplodedViewPinchMeView(Context context) {
        super(context);
    }

    public CapsExplodedViewPinchMeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapsExplodedViewPinchMeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onHotSpotClicked(OnListItemClicked<Hotspot> onListItemClicked) {
        this.onListItemClicked = onListItemClicked;
    }

    @Override
    protected void handleClick(float x, float y) {
        if (onListItemClicked != null) {
            if (hotspots != null && hotspots.size() != 0) {
                final float[] touch = new float[]{x, y};
                Matrix m = getImageMatrix();
                m.invert(inverseTouch);
                inverseTouch.mapPoints(touch);
                for (Hotspot h : hotspots) {
                    // hotspots with malformed coordinates are skipped
                    try {
                        final int x1 = Integer.parseInt(h.getX1());
                        final int y1 = Integer.parseInt(h.getY1());
                        final int x2 = Integer.parseInt(h.getX2());
                        final int y2 = Integer.parseInt(h.getY2());
                        float scaleFactor = getScaleFactor();
                        // Built in scaled image space without the image matrix, because the touch
                        // point was already mapped back; hotspot 10,20,30,40 at scale 0.5 becomes
                        // 5,10,15,20.
                        RectF r = new RectF(x1 * scaleFactor, y1 * scaleFactor, x2 * scaleFactor, y2 * scaleFactor);

                        // Every hotspot that contains the point fires the callback, so a tap on
                        // overlapping hotspots reports each of them.
                        if (r.contains(touch[0], touch[1])) {
                            onListItemClicked.onItemClicked(h);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        super.onDraw(canvas);
        // Drawn after the image so the outlines sit on top of it.
        drawHotSpots(canvas, hotspots);
        canvas.restore();
    }

    public void setHotspots(List<Hotspot> h) {
        hotspots = h;
    }

    private void drawHotSpots(Canvas canvas, List<Hotspot> hotSpotList) {
        if (canvas == null || hotSpotList == null) {
            return;
        }
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.RED);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(2f);

        for (Hotspot h : hotSpotList) {
            // hotspots with malformed coordinates are skipped
            try {
                final float x1 = Integer.parseInt(h.getX1());
                final float y1 = Integer.parseInt(h.getY1());
                final float x2 = Integer.parseInt(h.getX2());
                final float y2 = Integer.parseInt(h.getY2());
                float scaleFactor = getScaleFactor();
                float points[] = new float[]{
                        x1 * scaleFactor, y1 * scaleFactor,
                        x2 * scaleFactor, y2 * scaleFactor};
                // Maps both corners into view coordinates so the outlines follow the current pan
                // and zoom.
                getImageMatrix().mapPoints(points);
                RectF r = new RectF(points[0], points[1], points[2], points[3]);
                canvas.drawRoundRect(r, 5, 5, rectPaint);
            } catch (Exception e) {
            }
        }
    }

    public void setInSampleSize(int i) {
        this.inSampleSize = i;
    }

    @Override
    public float getScaleFactor() {
        return super.getScaleFactor() / inSampleSize;
    }
}
