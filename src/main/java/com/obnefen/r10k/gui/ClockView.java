/*
 * Draws the labels 6, 12, 18 and 24 around the view's center as the quarter marks of a 24-hour
 * dial. The text is 14sp and semi-transparent; no hands or ticks are drawn.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClockView extends View {
    private static final int[] numbers = {6, 12, 18, 24};
    private int height;
    private int width;
    private Paint paint;
    private boolean isInit;
    private int fontSize;
    private int radius;
    private final Rect rect = new Rect();

    public ClockView(Context context) {
        super(context);
        radius = fontSize = height = width = 0;
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = fontSize = height = width = 0;
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = fontSize = height = width = 0;
    }

    /**
     * Sizes are captured on the first onDraw, once the view has been laid out, and are not
     * recomputed after that. The radius keeps a 50 px margin inside the shorter side.
     */
    private void initClock() {
        this.height = getHeight();
        this.width = getWidth();
        fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        radius = Math.min(height, width) / 2 - 50;
        paint = new Paint();
        paint.setColor(Color.parseColor("#59ffffff"));
        isInit = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInit) {
            initClock();
        }
        drawNumeral(canvas);
    }

    private void drawNumeral(Canvas canvas) {
        paint.setTextSize(fontSize);

        for (int number : numbers) {
            String tmp = String.valueOf(number);
            paint.getTextBounds(tmp, 0, tmp.length(), rect);
            // 24-hour dial: each hour spans PI / 12, with 6 at angle zero
            double angle = Math.PI / 12 * (number - 6);
            // Labels sit at radius / 2.5 from the center and are shifted by half their text bounds
            // so they are centered. For a 400 x 400 view, radius is 150 and the distance is 60: 6
            // lands right of center, 12 below (screen y grows downward), 18 left and 24 above.
            int x = (int) (width / 2.0 + Math.cos(angle) * radius / 2.5 - rect.width() / 2);
            int y = (int) (height / 2.0 + Math.sin(angle) * radius / 2.5 + rect.height() / 2);
            canvas.drawText(tmp, x, y, paint);
        }
    }
}
