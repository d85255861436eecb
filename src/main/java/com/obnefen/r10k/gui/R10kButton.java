package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kAndroid16;

/**
 * This is a button widget (extends TextView) to allow automatic resizing of text.
 * It also allows having a drawable as foreground, drawn completely in the middle of
 * the button and a background which has a state_pressed state which is just a gray
 * version of the default state.
 */
public class R10kButton extends R10kAutoResizeTextView {
	private static final String TAG = "R10kButton";

	private int foregroundId;
	private int initialRepeatDelay = 500;
	private int repeatDelay;
	private int backgroundBaseId = 0;
	private boolean useParentHitArea;
	private View parent = null;
	private Handler handler = null;

	public R10kButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public R10kButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.r10kButton);
		int backgroundId = a.getResourceId(0, 0);
		int foregroundId = a.getResourceId(1, 0);
		useParentHitArea = a.getBoolean(3, false);
		// A negative repeatDelay disables the repeated press.
		setRepeatDelay(
				a.getInteger(2, -1)
		);

		// The button always shows the text in the middle - basic button.
		setGravity(Gravity.CENTER);
		if (backgroundId != 0) {
			setBackgroundBase(backgroundId);
		}
		if (foregroundId != 0) {
			setForeground(foregroundId);
		}
		if (useParentHitArea) {
			// Extend hit area to span the parent hit area.
			setupTouchDelegate();
		}

		a.recycle(); // always recycle TypedArrays obtained using obtainStyledAttributes().
	}

	private void setupTouchDelegate() {
		// Posted so it runs after the button is attached and laid out; before that getParent() may
		// be null and the parent's visible rect would be empty.
		post(() -> {
			if (View.class.isInstance(getParent())) {
						parent = (View) getParent();
						Rect parentRect = new Rect();
						Point pt = new Point();
						parent.getGlobalVisibleRect(parentRect, pt);
						// TouchDelegate bounds are in the parent's own coordinates, so the global
						// rect is shifted by its origin, giving (0, 0, width, height) when fully
						// visible.
						parentRect.offset(-pt.x, -pt.y);

						TouchDelegate touchDelegate = new TouchDelegate(parentRect,	this); // this=R10kButton
						parent.setTouchDelegate(touchDelegate);
					}
				}
		);
	}

	/**
	 * Set the delay between button's repeated press.
	 * @param repeatDelay in millis.
	 */
	public void setRepeatDelay(int repeatDelay) {
		this.repeatDelay = repeatDelay;

		// Zero counts as enabled and repeats with no pause; only negative values skip installing
		// the listener.
		if (repeatDelay > -1) {
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					// Created lazily on the main looper, so updateTask always runs on the UI
					// thread.
					if (handler == null) {
						handler = new Handler(Looper.getMainLooper());
					}

					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						Log.d(TAG, "ACTION_DOWN");
						R10kButton.this.setPressed(true);
						// One click fires at once on touch down, and the first repeat follows
						// after initialRepeatDelay. The pending task is removed first so a second
						// down cannot start a second repeat chain.
						R10kButton.this.performClick();
						handler.removeCallbacks(updateTask);
						handler.postDelayed(updateTask, initialRepeatDelay);
						// Returning true consumes the event, so the view's own onTouchEvent never
						// turns ACTION_UP into a second click.
						return true;
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						Log.d(TAG, "ACTION_UP");
						// When the finger is released from the button,
						// you set the pressed state (background) as false...
						R10kButton.this.setPressed(false);
						// ...and stop the repeating updateTask.
						handler.removeCallbacks(updateTask);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						Log.d(TAG, "ACTION_MOVE");
						// Leaving the area stops repeating for the rest of the gesture; moving
						// back in does not restart it.
						if (!insideViewBounds(event.getRawX(), event.getRawY())) {
							R10kButton.this.setPressed(false);
							handler.removeCallbacks(updateTask);
						}
						return true;
					}

					return false;
				} // end onTouch

			});
		}
	}

	/**
	 * Check if the coordinates are inside the button's
	 * view bounds or not.
	 * @param rawX raw x-coordinates.
	 * @param rawY raw y-coordinates.
	 * @return true if the point lies inside the visible rect of the parent, or of the button when there is no parent.
	 */
	private boolean insideViewBounds(float rawX, float rawY) {
		Rect viewRect = new Rect();

		// parent is set only by setupTouchDelegate, so with an extended hit area the whole parent
		// counts as inside.
		if (parent != null) {
			parent.getGlobalVisibleRect(viewRect);
		} else {
			getGlobalVisibleRect(viewRect);
		}

		return viewRect.contains((int)rawX, (int)rawY);
	}

	/** Repeats the click while the button is held down. */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			R10kButton.this.performClick();
			// Reschedules itself, so the chain stops only through removeCallbacks.
			handler.postDelayed(this, repeatDelay);
		}
	};

	/**
	 * Set the drawable drawn on top of the background.
	 * 
	 * @param foregroundId R.drawable id
	 */
	public void setForeground(int foregroundId) {
		// Same id returns early and skips rebuilding the bitmaps.
		if (this.foregroundId == foregroundId)
			return;
		this.foregroundId = foregroundId;
		updateDrawable();
	}

	/**
	 * Gray mapping used as default.
	 * 
	 * @return a matrix halving the color channels and keeping alpha.
	 */
	public static ColorMatrix getDefaultGrayMatrix() {
		final ColorMatrix colorMatrix = new ColorMatrix();
		// Halves R, G and B and leaves alpha, e.g. (200, 100, 40, 255) becomes (100, 50, 20, 255).
		colorMatrix.set(new float[] {
				0.5f,          0,          0,    0,           0,
				0, 0.5f,          0,    0,           0,
				0,          0, 0.5f,    0,           0,
				0,          0,          0,    1f, 0 });
		return colorMatrix;
	}

	/** 
	 * Set the actual drawable for the button.
	 */
	private void updateDrawable() {
		Resources res = getContext().getResources();

		Drawable normal = backgroundBaseId == 0 ? null : res.getDrawable(backgroundBaseId);
		Drawable foreground = foregroundId == 0 ? null : res.getDrawable(foregroundId);

		// Returns null for resources that are not bitmaps, and for id 0. The method then returns
		// without setting any background, so a foreground alone is never shown.
		Bitmap normalBitmap = BitmapFactory.decodeResource(getResources(), backgroundBaseId);
		if (normalBitmap == null) {
			Log.d(TAG, "failed to load backgroundBase: " + backgroundBaseId);
			return;
		}

		// Mutable copy that is turned gray below.
		Bitmap grayCopy = normalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Create a copy of the bitmap.
		Bitmap normalCopy = normalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Retrieve the nine patch chunk.
		byte[] chunk = normalBitmap.getNinePatchChunk();
		// if not ninepatch, use normal bitmap.
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			normal = new NinePatchDrawable(getResources(), normalCopy, chunk, new Rect(), null);
		}
		// recycle normal if not in edit mode.
		if (!isInEditMode()) {
			// Both copies were taken above, so they stay usable after the source is recycled.
			normalBitmap.recycle();
		}

		/* create gray version of the normal button */
		ColorMatrix colorMatrix = getDefaultGrayMatrix();

		// Create a matrix paint, assign it the color matrix.
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		Canvas c = new Canvas(grayCopy);
		// Draws the bitmap onto itself through the gray filter, darkening it in place.
		c.drawBitmap(grayCopy, 0, 0, paint);

		Drawable pressed = null;
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			pressed = new NinePatchDrawable(getResources(), grayCopy, chunk, new Rect(), null);
		} else {
			pressed = new BitmapDrawable(res, grayCopy);
			((BitmapDrawable) pressed).setTargetDensity(res.getDisplayMetrics().densityDpi);
		}

		if (foreground != null) {
			Drawable[] layers = {pressed, foreground};
			pressed = new LayerDrawable(layers);
			Drawable[] layers2 = {normal, foreground};
			normal = new LayerDrawable(layers2);
		}

		StateListDrawable result = new StateListDrawable();
		// StateListDrawable picks the first matching entry, so the wildcard must stay last. The
		// disabled state reuses the gray pressed look.
		result.addState(new int[] { android.R.attr.state_pressed }, pressed);
		result.addState(new int[] { -android.R.attr.state_enabled }, pressed);
		result.addState(StateSet.WILD_CARD, normal);

		R10kAndroid16.setBackground(this, result);
		// The new background may bring different padding, so the size is measured again.
		requestLayout();
		invalidate();
	}

	public void setBackgroundBase(int resource) {
		if (this.backgroundBaseId == resource)
			return;
		this.backgroundBaseId = resource;
		updateDrawable();
	}
}
