/*
 * A text view that builds a blue fill-and-stroke Paint and a Rect when constructed, then draws
 * through the AppCompatTextView superclass's onDraw.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineView extends AppCompatTextView {

    private Rect mRect; 
    private Paint mPaint;

    public LineView(Context context, AttributeSet attrs){
        super(context, attrs);
        mRect = new Rect();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.BLUE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight() / 25;
        super.onDraw(canvas);
    }
}
