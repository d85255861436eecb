package com.obnefen.r10k.gui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * raw_val runs opposite to the value, like screen Y: 0 is max_val and range_val is min_val. E.g.
 * min 0, max 10, cur 7 gives raw_val 3.
 */
public class SetpointSliderVertical implements SetpointSlider {

	private float touch_px;
	private float raw_val; // sometimes not bound by min/max unless exposed to a value that may be outside ie., in
							// getValue()
	private float touch_val;
	private float min_val; // minimum and maximum setpoint-bound in real units (not necesarilly bound by raw_val).
	private float range_val;
	private float range_px;
	private final SetpointSlider.onValueChangedListener listener;
	private final float step;

	private float overshootTop, overshootBottom;
	private GlideTimerTask glideTimerTask;

	public SetpointSliderVertical(onValueChangedListener listener, float min_val, float max_val, float cur_val, float step,
	        int drag_range_display_pixels) {

		this.listener = listener;
		this.min_val = min_val;
		this.step = step;

		range_val = max_val - min_val;
		raw_val = max_val - cur_val;
		range_px = drag_range_display_pixels;

		int forpix = (int) val2px(raw_val);
		listener.onValueChanged(getValue(), forpix);

	}

	@Override
	public boolean onTouch(View v, MotionEvent m) {

		final float dy = m.getRawY(); // raw screen Y, in pixels

		final int action = m.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			touch_px = dy;
			touch_val = raw_val;
			// Lets the first move pass the one-pixel check unless it lands within a pixel of -10.
			ldy = -10;
			speedSampleAt = 0;
			if (glideTimerTask != null) {
				glideTimerTask.cancel();
				glideTimerTask = null;
			}
		} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float rawDy = dy - touch_px;
			if (Math.abs(rawDy - ldy) >= 1) { // Refuse to take subpixel steps
				long now = SystemClock.uptimeMillis();
				// Determine speed
				if (speedSampleAt > 0) {
					long delta = now - speedSampleAt;
					if (delta > 20) {
						// Speed is in pixels per 20 ms, upward positive, resampled at most every
						// 20 ms with the old speed halved; e.g. 10 px up in 40 ms adds 5.
						speed = (speed / 2f) + (speedSampleY - rawDy) * 20f / (float) delta;
						speedSampleAt = now;
						speedSampleY = rawDy;
					}
				} else {
					speedSampleAt = now;
					speedSampleY = rawDy;
				}
				ldy = rawDy;
				float valDiff = px2val(rawDy);
				internalMoveTo(touch_val + valDiff);
			}
			if (action == MotionEvent.ACTION_UP) {
				// Starts on every release: out of range it springs back, in range it coasts on the
				// measured speed.
				glideTimerTask = new GlideTimerTask(); // slide the last bit
			}
		}

		return true;
	}

	private float ldy;

	private float speed = 0;
	private float speedSampleY;
	private long speedSampleAt = 0;

	private Timer timer = new Timer();

	/**
	 * @param inc number of steps to increase the value by. 0 snaps to the closest step.
	 */
	@Override
	public void move(int inc) {
		float new_val = step * (Math.round(raw_val / step) - inc);
		internalMoveTo(new_val);
		if (new_val < 0)
			glideTimerTask = new GlideTimerTask();
		else if (new_val > range_val)
			glideTimerTask = new GlideTimerTask();
	}

	/**
	 * moves the slider to the given raw value, bounded by the overshoot.
	 * 
	 */
	private void internalMoveTo(float new_val) {

		// Both overshoots stay 0 until their setters run, so the plain range applies by default.
		if (new_val < -overshootTop)
			new_val = -overshootTop;
		if (new_val > range_val + overshootBottom)
			new_val = range_val + overshootBottom;
		raw_val = new_val;

		int forpix = (int) val2px(raw_val);
		listener.onValueChanged(getValue(), forpix);
	}

	private float px2val(float pix) {
		return step * Math.round(px2valExact(pix) / step);
	}

	private float px2valExact(float pix) {
		return pix / range_px * range_val;
	}

	private float val2px(float val) {
		return val / range_val * range_px;
	}

	public float getValue() {
		return toVal(raw_val);
	}

	private float toVal(float val) {
		return min_val + range_val - val;
	}

	public void setOvershootPixelsTop(float overshootPixelsTop) {
		overshootTop = px2valExact(overshootPixelsTop);
	}

	public void setOvershootPixelsBottom(float overshootPixelsBottom) {
		overshootBottom = px2valExact(overshootPixelsBottom);
	}

	public void ready() {
		this.move(0);
	}

	@Override
	public void moveToTarget(double targetValue) {
		raw_val = (float) (min_val + range_val - targetValue);
		this.ready();
	}

	public float getOvershootBottomValue() {
		return toVal(range_val + overshootBottom / 2.1f);
	}

	public float getOvershootTopValue() {
		return toVal(-overshootTop / 2.1f);
	}

	private class GlideTimerTask extends TimerTask {

		public GlideTimerTask() {
			timer.schedule(this, 30, 30);
		}

		@Override
		public void run() {
			if (raw_val < 0) { // We're over the top. Return to the top
				float max = -overshootTop / 2;
				// Beyond half the overshoot the first target is that halfway point; inside it, the
				// edge itself.
				movetowardsTarget(raw_val < max ? max : 0);
			} else if (raw_val > range_val) {
				float max = range_val + overshootBottom / 2;
				movetowardsTarget(raw_val <= max ? range_val : max);
			} else { // we're within bounds. Keep drifting
				// Speed becomes a stepped value shift truncated to int; it loses 3 per tick and
				// the glide ends when its sign flips.
				int forpix = (int) px2val(speed);
				if (forpix != 0) {
					internalMoveTo(raw_val - forpix);
					if (speed > 0) {
						speed -= 3f;
						if (speed < 0)
							killGlideTask();
					} else {
						speed += 3f;
						if (speed > 0)
							killGlideTask();
					}
				} else { // no movement left: stop and snap to the closest step
					killGlideTask();
					move(0);
				}
			}
		}

		private void killGlideTask() {
			this.cancel();
			timer.purge();
		}

		// Interpolate curVal towards Target value
		private void movetowardsTarget(float targetVal) {
			float curVal = raw_val;
			// A quarter of the remaining distance per tick; within a pixel it lands exactly on the
			// target, and stops once that target is inside the range.
			float r = (targetVal - curVal) / 4f;

			if (val2px(Math.abs(r)) <= 1) {
				internalMoveTo(targetVal);
				if (targetVal >= 0 && targetVal <= range_val)
					killGlideTask();
			} else {
				internalMoveTo(raw_val + r);
			}
		}
	}
}
