/*
 * Maps a horizontal drag onto a setpoint between min_val and min_val + range_val, snapped to step,
 * and reports each value with its pixel offset to the listener. A touch down records the start x
 * and stops any glide. Move and up events turn the drag offset into an exact value, allowing an
 * overshoot past either end. On up the value is committed to cur_pix and a GlideTimerTask starts.
 * Every 30 ms on the Timer thread, that task pulls an out-of-range value back toward the nearest
 * bound, so cur_pix is shared between the touch and timer threads.
 */
package com.obnefen.r10k.gui;

import android.view.MotionEvent;
import android.view.View;

import com.obnefen.r10k.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SetpointSliderHorizontal implements SetpointSlider {

	private float start_x;
	private float cur_pix;
	private float min_val;
	private float range_val;
	private int range_px;
	private final onValueChangedListener valuechanged;
	private final float step;
	public static boolean isConstantFlow = false;
	public static boolean isFlowAdapt = false;

	private float overshootLeft, overshootRight;
	private GlideTimerTask glideTimerTask;
	private Timer timer = new Timer();

	public SetpointSliderHorizontal(onValueChangedListener valuechanged, float min_val, float max_val, float cur_val, float step,
	        int drag_range_display_pixels) {

		this.valuechanged = valuechanged;
		this.min_val = min_val;
		this.step = step;

		range_val = max_val - min_val;
		range_px = drag_range_display_pixels;

		cur_pix = val2pix(pix2valClosestStep(val2pix(cur_val)));

		// Overshoot on each side is a sixth of the drag width, snapped to a step and stored as a
		// value offset; for example, 200 px with range 10 and step 0.5 gives 33.3 px, 3 steps,
		// 1.5.
		float overshootPx = drag_range_display_pixels / 6f;
		overshootLeft = pix2valClosestStep(overshootPx) - min_val;
		overshootRight = pix2valClosestStep(overshootPx) - min_val;
		valuechanged.onValueChanged(getValue(), (int) cur_pix);

	}

	private float getValue() {
		return pix2valClosestStep(cur_pix);
	}

	@Override
	public void move(int inc) {
		float val = pix2valClosestStep(cur_pix) + inc * step;

		internalMoveTo(val);
		// The new task checks the bounds on its first tick and cancels itself if the value is
		// already in range.
		glideTimerTask = new GlideTimerTask();

	}

	@Override
	public void moveToTarget(double targetValue) {
		cur_pix = val2pix(pix2valClosestStep(val2pix((float) targetValue)));
		this.move(0);
	}

	public void ready() {
		this.move(0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent m) {

		final int ACTION = m.getAction();

		if (ACTION == MotionEvent.ACTION_DOWN) {
			start_x = m.getX();
			if (glideTimerTask != null) {
				glideTimerTask.cancel();
				glideTimerTask = null;
			}
		} else if (ACTION == MotionEvent.ACTION_MOVE || ACTION == MotionEvent.ACTION_UP) {
			float dx = m.getX() - start_x;

			// cur_pix is not updated during MOVE, so each event measures from the touch-down point
			// against the last committed position.
			float new_val = pix2valExact(cur_pix + dx);
			new_val = boundValueWithOvershoot(new_val);

			float forpix = val2pix(new_val);
			valuechanged.onValueChanged(new_val, (int) forpix);

			if (ACTION == MotionEvent.ACTION_UP) {
				internalMoveTo(new_val); // Snap to position
				glideTimerTask = new GlideTimerTask(); // slide the last bit
			}
		}

		return true;
	}

	public void internalMoveTo(float new_val) {

		cur_pix = val2pix(boundValueWithOvershoot(new_val));

		float val = getValue();

		Log.d("HorizontalSlider", "cur_pix=" + cur_pix + "  value=" + val);
		valuechanged.onValueChanged(val, (int) cur_pix);
	}

	private float boundValueWithOvershoot(float new_val) {
		float min_value_with_overshoot = this.min_val - overshootLeft;
		if (new_val < min_value_with_overshoot)
			new_val = min_value_with_overshoot;
		float max_value_with_overshoot = this.min_val + range_val + overshootRight;
		if (new_val > max_value_with_overshoot)
			new_val = max_value_with_overshoot;
		return new_val;
	}

	private float boundValueAbsolute(float new_val) {
		if (new_val < this.min_val)
			new_val = this.min_val;
		float max_value_with_overshoot = this.min_val + range_val;
		if (new_val > max_value_with_overshoot)
			new_val = max_value_with_overshoot;
		return new_val;
	}

	private float pix2valClosestStep(float x) {

		// f is the whole number of steps in the range; the pixel is rounded to the nearest of f
		// equal divisions, so 66 px of 200 with 20 steps gives round(6.6)=7 and a value of 3.5.
		double f = Math.floor(range_val / step);

		long pix_targ = Math.round(x * f / range_px);

		float retval = (float) (min_val + range_val * pix_targ / f);

		return retval;
	}

	private float pix2valExact(float x) {
		return min_val + (range_val * x / (float) range_px);
	}

	private float val2pix(float val) {
		return range_px * (val - min_val) / range_val;
	}

	private float toVal(float pix) {
		return min_val + range_val - pix;
	}

	// Returns the value at the scaled left overshoot
	public float getOvershootLeftValue() {
		return toVal(range_val + overshootLeft / ((float) 3 / 2));
	}

	// Returns the value at the scaled right overshoot
	public float getOvershootRightValue() {
		return toVal(-overshootRight / ((float) 3 / 2));
	}

	private class GlideTimerTask extends TimerTask {

		public GlideTimerTask() {
			timer.schedule(this, 30, 30);
		}

		@Override
		public void run() {
			// While constant flow is on, each tick does nothing and the task keeps running until a
			// touch down cancels it.
			if (isConstantFlow) { // Ignore drift if auto regulation is turned
				// ON
			} else {
				float curVal = getValue();

				if (curVal < min_val) {
					movetowardsTarget(min_val);
				} else if (curVal > min_val + range_val) {
					movetowardsTarget(min_val + range_val);
				} else {
					killGlideTask();
				}
			}
		}

		private void killGlideTask() {
			this.cancel();
			// purge drops cancelled tasks from the shared timer's queue.
			timer.purge();
		}

		// Interpolate curVal towards Target value
		private void movetowardsTarget(float targetVal) {
			float curVal = pix2valExact(cur_pix);
			// Each tick closes a fifth of the gap; once that fifth is one pixel or less, the value
			// snaps to the bounded, step-aligned target and the task stops.
			float r = (targetVal - curVal) / 5;

			if (Math.abs(range_px * r / range_val) <= 1) {
				internalMoveTo(pix2valClosestStep(val2pix(boundValueAbsolute(targetVal))));
				killGlideTask();
			} else {
				internalMoveTo(curVal + r);
			}
		}
	}
}
