/*
 * Draws a filled circle sized to the smaller padded side of the view, with one line of text
 * centred on it. Each setter changes either a paint or the text, then calls invalidate so that
 * onDraw repaints with the new value.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with a short text (a day name) centred in it, used by ScheduleDayAdapter.
 */
public class CircleViewDay extends View {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String circleText = "";

	public CircleViewDay(Context context) {
		this(context, null);
	}

	public CircleViewDay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleViewDay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(Color.GRAY);
		textPaint.setColor(Color.WHITE);
		// Align.CENTER makes drawText treat its x as the middle of the text, so passing centerX
		// centres the text horizontally.
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCircleText(String text) {
		circleText = text;
		invalidate();
	}

	public void setCircleTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	/**
	 * @param size text size in pixels
	 */
	public void setCircleTextSize(float size) {
		textPaint.setTextSize(size);
		invalidate();
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float centerX = getPaddingLeft() + width / 2;
		float centerY = getPaddingTop() + height / 2;
		// The radius is half the smaller padded side: in a 100 by 60 area it is 30, so the circle
		// touches the top and bottom but not the sides.
		canvas.drawCircle(centerX, centerY, Math.min(width, height) / 2, circlePaint);
		// A null text skips only the text; the circle is still drawn.
		if (circleText != null) {
			// Centres the text vertically around the middle of the circle.
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Ascent is negative and descent positive, so with ascent -20 and descent 6 the
			// baseline lands 7 pixels below centerY.
			canvas.drawText(circleText, centerX, centerY - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}
}
