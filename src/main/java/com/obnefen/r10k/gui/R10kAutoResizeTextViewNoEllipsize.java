package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An R10kAutoResizeTextView that never adds an ellipsis, and whose resizing can be switched off
 * (setNoNeedsResize(true)), so the text keeps its set size.
 */
public class R10kAutoResizeTextViewNoEllipsize extends R10kAutoResizeTextView {

	private boolean noNeedsResize;

	public R10kAutoResizeTextViewNoEllipsize(Context context) {
		super(context);
	}

	public R10kAutoResizeTextViewNoEllipsize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public R10kAutoResizeTextViewNoEllipsize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNoNeedsResize(boolean noNeedsResize) {
		this.noNeedsResize = noNeedsResize;
		requestResize();
	}

	@Override
	protected boolean addsEllipsis() {
		return false;
	}

	@Override
	protected boolean resizesText() {
		return !noNeedsResize;
	}
}
