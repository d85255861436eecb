package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits the view, down to a minimum size. The size set
 * through the layout or setTextSize is the largest one used. If the text does not fit even at the
 * minimum size, the lines that fit are shown and the last one ends with an ellipsis.
 */
public class R10kAutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float maxTextSize;
	private final float minTextSize;
	private float spacingMult;
	private float spacingAdd;
	private boolean needsResize = true;

	public R10kAutoResizeTextView(Context context) {
		this(context, null);
	}

	public R10kAutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public R10kAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
		spacingMult = getLineSpacingMultiplier();
		spacingAdd = getLineSpacingExtra();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
	}

	/**
	 * Whether the text ends with an ellipsis when it does not fit at the minimum size.
	 */
	protected boolean addsEllipsis() {
		return true;
	}

	/**
	 * Whether the text size follows the view's size.
	 */
	protected boolean resizesText() {
		return true;
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		requestResize();
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		spacingMult = mult;
		spacingAdd = add;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestResize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}

	/**
	 * Makes the next layout pass fit the text again.
	 */
	protected void requestResize() {
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if ((changed || needsResize) && resizesText()) {
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			resizeText(widthLimit, heightLimit);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize == 0) {
			return;
		}
		needsResize = false;
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		int textHeight = getTextHeight(text, paint, width, size);
		while (textHeight > height && size > minTextSize) {
			size = Math.max(size - 1, minTextSize);
			textHeight = getTextHeight(text, paint, width, size);
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		if (textHeight > height && addsEllipsis()) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);
			// Shows the lines that end within the available height, at least one.
			int lines = 0;
			while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= height) {
				lines++;
			}
			setMaxLines(Math.max(1, lines));
			setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	private int getTextHeight(CharSequence text, TextPaint paint, int width, float textSize) {
		paint.setTextSize(textSize);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);
		return layout.getHeight();
	}
}
