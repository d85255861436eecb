package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells (isScrolling) whether any R10kScrollView is being scrolled: from the
 * touch down until the finger is lifted and the content has stopped moving. The home screen skips
 * its value refresh meanwhile.
 */
public class R10kScrollView extends ScrollView {

	/** How long after the last scroll change the content counts as stopped. */
	private static final long SCROLL_SETTLE_MILLIS = 100;

	private static boolean touching;
	private static boolean moving;

	private final Runnable scrollStopped = () -> moving = false;

	public R10kScrollView(Context context) {
		super(context);
	}

	public R10kScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public R10kScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static boolean isScrolling() {
		return touching || moving;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touching = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		moving = true;
		removeCallbacks(scrollStopped);
		postDelayed(scrollStopped, SCROLL_SETTLE_MILLIS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollStopped);
		moving = false;
		touching = false;
		super.onDetachedFromWindow();
	}
}
