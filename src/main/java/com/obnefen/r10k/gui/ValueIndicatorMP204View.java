/*
 * Draws a horizontal threshold scale with up to four draggable handles and a warning marker, and
 * reports handle drags to a listener. Each handle sits at a fraction in [0,1] of the bar width:
 * handles 0 and 3 are red and drawn below the bar, handles 1 and 2 are yellow and drawn above it.
 * The bitmaps are loaded once in the constructor. onDraw recomputes the layout fields (bar width,
 * handle size, top offset) on every pass, and onTouchEvent reads those same fields, so hit-testing
 * relies on at least one draw having happened. A drag clamps the moved limit between its
 * neighbours and the optional norm barrier, writes it into the shared limits array, notifies the
 * listener and requests a redraw.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;

public class ValueIndicatorMP204View extends View
{
	private static final String TAG = "ValueIndicatorView";
	// touch radius of a handle, scaled by density / 2
	private static final float HANDLE_RADUS_XHDPI = 80;

	/**
	 * Receives the view's own limits array, not a copy, together with the index of the handle that
	 * moved.
	 */
	private ValueIndicatorMPListener valueListener;
	public interface ValueIndicatorMPListener
	{
		public void onLimitsChanged(float[] limits, int selected_index);
	}

	private Bitmap vindicator_scale_red_left;
	private Bitmap vindicator_scale_red_right;
	private Bitmap vindicator_scale_red_middle;
	private Bitmap vindicator_scale_yellow_left;
	private Bitmap vindicator_scale_yellow_right;
	private Bitmap vindicator_scale_yellow_middle;
	private Bitmap vindicator_scale_white_left;
	private Bitmap vindicator_scale_white_right;
	private Bitmap vindicator_scale_white_middle;
	private Bitmap vindicator_handle_bottom;
	private Bitmap vindicator_handle_top;
	private Bitmap vindicator_temp_label_bg_right;
	private Bitmap vindicator_warning;

	private Bitmap vindicator_handle_present_bottom;
	private Bitmap vindicator_handle_present_top;
	private int vindicator_handle_present_x;

	/**
	 * Replaced in the constructor by 5 dp; it is the vertical gap between the yellow row and the
	 * red row.
	 */
	private int color_handle_spacing = 10;
	private int red_end_left;
	private int colored_height;
	private int colored_height_red;
	private int colored_width;
	private int left_right_margin_px;
	private int handle_height;
	private int handle_width;
	private int top_off;
	private float indicaterX;
	private float maxScaleValue;

	private int view_height;

	/**
	 * NaN means no barrier is set; otherwise it is a fraction that upper handles cannot go below
	 * and lower handles cannot go above.
	 */
	private float norm_barrier = Float.NaN;

	/**
	 * Handle fractions in index order: 0 red lower, 1 yellow lower, 2 yellow upper, 3 red upper.
	 */
	private float[] limits = {0, 0, 0, 0};
	private boolean[] visibility = {false, false, true, true};

	/**
	 * Index of the handle being dragged, or -1 once the finger is lifted or a touch hits no
	 * handle.
	 */
	private int dragHandle;
	private int start_px;
	private float start_val;
	private boolean vindicator_handle_present_visible = false;
	private float scale;

	public ValueIndicatorMP204View(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Half the display density, so the 80-unit touch radius becomes 80 px at density 2.
		scale = context.getResources().getDisplayMetrics().density / 2;

		loadBitmaps(context);

		// Fixed view height: both handle rows, both band rows and the label bitmap stacked. This
		// needs the bitmaps, so loadBitmaps must run first.
		view_height = vindicator_handle_bottom.getHeight() + vindicator_handle_top.getHeight() + vindicator_scale_yellow_middle.getHeight() + vindicator_scale_red_middle.getHeight() + vindicator_temp_label_bg_right.getHeight();

		left_right_margin_px = (int) pxFromDp(20);

		color_handle_spacing = (int) pxFromDp(5);
	}

	public void setValueListener(ValueIndicatorMPListener listener)
	{
		this.valueListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Keeps the width the parent offers but always forces the stacked bitmap height.
		super.setMeasuredDimension(super.getMeasuredWidth(), view_height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// area setup
		int width = getWidth();
		red_end_left = left_right_margin_px;

		colored_height = vindicator_scale_yellow_middle.getHeight();
		colored_height_red = vindicator_scale_red_middle.getHeight();

		colored_width = width - left_right_margin_px * 2;

		handle_height = vindicator_handle_top.getHeight();
		handle_width = vindicator_handle_top.getWidth();

		top_off = vindicator_warning.getHeight() - handle_height;

		// absolute positions computed from relative position
		int positions[] = new int[4];
		for (int i = 0; i < limits.length; ++i)
		{
			// Converts a fraction to an absolute x. Example: limit 0.25, bar width 1000 and margin
			// 40 give 0.25*1000+40 = 290.
			positions[i] = (int) (limits[i] * colored_width) + red_end_left;
		}

		int left = red_end_left;
		int right = colored_width + red_end_left;

		// RED

		if (visibility[0])
		{
			int leftstopbottom = positions[0];
			drawColorBandAbs(canvas, left, leftstopbottom - 1, Color.RED);
		}

		// YELLOW (bottom)

		if (visibility[1])
		{
			int leftstoptop = positions[1];
			drawColorBandAbs(canvas, left, leftstoptop - 1, Color.YELLOW);
		}

		// RED (top)

		if (visibility[3])
		{
			int rightstoptop = positions[3];
			drawColorBandAbs(canvas, rightstoptop, right, Color.RED);
		}

		// YELLOW (top)

		if (visibility[2])
		{
			int rightstopbottom = positions[2];

			drawColorBandAbs(canvas, rightstopbottom, right, Color.YELLOW);

		}

		// The white band spans from the larger lower limit to the smaller upper limit. Hidden
		// handles still count here through their stored values.
		int leftstop = (positions[0] > positions[1] ? positions[0] : positions[1]);
		int rightstop = (positions[2] < positions[3] ? positions[2] : positions[3]);

		// WHITE

		drawColorBandAbs(canvas, leftstop, rightstop - 1, Color.WHITE);

		// RED, bottom
		if (visibility[0])
		{
			// While dragging, a ghost bitmap stays at the handle's starting position, drawn
			// beneath the moving handle.
			if (vindicator_handle_present_visible && dragHandle == 0)
			{
				canvas.drawBitmap(vindicator_handle_present_bottom, vindicator_handle_present_x - (handle_width / 2),
						top_off + handle_height + colored_height + color_handle_spacing * 2 + colored_height_red, null);
			}

			canvas.drawBitmap(vindicator_handle_bottom, positions[0] - 1 - (handle_width / 2),
					top_off + handle_height + colored_height + color_handle_spacing * 2 + colored_height_red, null);

		}
		// yellow, lower
		if (visibility[1])
		{
			if (vindicator_handle_present_visible && dragHandle == 1)
			{
				canvas.drawBitmap(vindicator_handle_present_top, vindicator_handle_present_x - (handle_width / 2), top_off - color_handle_spacing, null);
			}

			canvas.drawBitmap(vindicator_handle_top, positions[1] - (handle_width / 2), top_off - color_handle_spacing, null);
		}
		// yellow, higher
		if (visibility[2])
		{
			if (vindicator_handle_present_visible && dragHandle == 2)
			{
				canvas.drawBitmap(vindicator_handle_present_top, vindicator_handle_present_x - (handle_width / 2), top_off - color_handle_spacing, null);
			}

			canvas.drawBitmap(vindicator_handle_top, positions[2] - (handle_width / 2), top_off - color_handle_spacing, null);

		}

		// RED, upper
		if (visibility[3])
		{
			if (vindicator_handle_present_visible && dragHandle == 3)
			{
				canvas.drawBitmap(vindicator_handle_present_bottom, vindicator_handle_present_x - (handle_width / 2),
						top_off + handle_height + colored_height + color_handle_spacing * 2 + colored_height_red, null);
			}

			canvas.drawBitmap(vindicator_handle_bottom, positions[3] - (handle_width / 2),
					top_off + handle_height + colored_height + color_handle_spacing * 2 + colored_height_red, null);

		}

		// middle of bitmap should be placed at indicatorX
		if (maxScaleValue != 0)
		{
			// Maps indicaterX onto the bar. Example: width 1000, max 50 and value 20 give 400 px
			// plus the margin. The guard on maxScaleValue avoids dividing by zero.
			float x = (colored_width / maxScaleValue * indicaterX) + red_end_left;
			canvas.drawBitmap(vindicator_warning, x - 1 - (vindicator_warning.getWidth() / 2), top_off - color_handle_spacing - vindicator_warning.getHeight() + handle_height, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) (event.getX());
		// y is made relative to top_off, the same origin onDraw uses for the handle rows.
		int y = (int) (event.getY()) - top_off;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Tries the yellow handles above the bar first, measuring vertically from the centre
			// of the top handle row. The red handles below are tested only if no yellow handle is
			// hit.
			dragHandle = selectHandle(x, 1, 2, y - handle_height / 2);

			if (-1 == dragHandle)
			{
				// Vertical offset to the centre of the lower handle row, below both band rows and
				// the spacing.
				dragHandle = selectHandle(x, 0, 3, y - (handle_height + colored_height + (handle_height / 2) + colored_height_red + color_handle_spacing));
			}
			if (-1 != dragHandle)
			{
				// Remembers the touch x and the starting fraction so each move is computed from
				// the start of the gesture, not from the last event.
				start_px = x;
				start_val = limits[dragHandle];
			}

			vindicator_handle_present_visible = true;
			// The ghost marker is pinned at the start value for the whole drag.
			vindicator_handle_present_x = (int) (start_val * colored_width) + red_end_left;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			vindicator_handle_present_visible = true;

			if (-1 != dragHandle)
			{
				// Converts the pixel delta to a fraction. Example: bar 1000 px, moved from 300 to
				// 400, start 0.2 gives a new value of 0.3.
				float dval = (float) (x - start_px) / colored_width;

				float new_val = start_val + dval;

				float new_val_min = 0;
				float new_val_max = 1;

				if (dragHandle == 2)
				{
					// Upper handles cannot pass below either lower handle. Visibility is not
					// checked here, so hidden lower limits still bind.
					new_val_min = (limits[dragHandle - 1] > limits[dragHandle - 2]) ? limits[dragHandle - 1] : limits[dragHandle - 2];
				}
				else if (dragHandle == 3)
				{
					new_val_min = (limits[dragHandle - 3] > limits[dragHandle - 2]) ? limits[dragHandle - 3] : limits[dragHandle - 2];
				}

				// Handle 0's ceiling is the smaller of the visible limits 2 and 3. With both
				// hidden the ceiling stays 1.
				if (dragHandle == 0)
				{
					// The lower handles' ceiling is whichever visible upper limit is smaller. For
					// example, limits 2 = 0.7 and 3 = 0.9, both visible, cap handle 0 at 0.7.
					if (visibility[dragHandle + 2] && (limits[dragHandle + 2] < limits[dragHandle + 3] || !visibility[dragHandle + 3]))
					{
						new_val_max = limits[dragHandle + 2];
					}
					else
					{
						if (visibility[dragHandle + 3])
						{
							new_val_max = limits[dragHandle + 3];
						}
					}
				}
				else if (dragHandle == 1)
				{
					if (visibility[dragHandle + 1] && (limits[dragHandle + 1] < limits[dragHandle + 2] || !visibility[dragHandle + 2]))
					{
						new_val_max = limits[dragHandle + 1];
					}
					else
					{
						if (visibility[dragHandle + 2])
						{
							new_val_max = limits[dragHandle + 2];
						}
					}
				}

				// The barrier is a floor for handles 2 and 3 and a ceiling for handles 0 and 1.
				if (!Float.isNaN(norm_barrier))
				{
					if (dragHandle > 1)
						new_val_min = Math.max(new_val_min, norm_barrier);
					else
						new_val_max = Math.min(new_val_max, norm_barrier);
				}

				// The minimum is applied before the maximum, so if the range is inverted the
				// maximum wins.
				new_val = new_val < new_val_min ? new_val_min : new_val;
				new_val = new_val > new_val_max ? new_val_max : new_val;

				limits[dragHandle] = new_val;

				// notify listener about the change
				if (null != valueListener)
				{
					// Called on every move event while dragging, not only when the value changes.
					valueListener.onLimitsChanged(limits, dragHandle);
				}

				invalidate();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			vindicator_handle_present_visible = false;
			dragHandle = -1;
			invalidate();
		}

		// Always consumes the event so that the MOVE and UP events of the same gesture keep
		// arriving here.
		return true;
	}

	public float getLimit(int idx)
	{
		return limits[idx];
	}

	/**
	 * Values outside [0,1], and NaN, are only logged. This does not redraw, so callers must call
	 * invalidate themselves.
	 */
	public void setLimits(float val, int idx)
	{
		if (0. <= val && val <= 1.)
		{
			limits[idx] = val;
		}
		else
		{
			Log.d(TAG, "limit idx: " + idx + " not in [0,1] interval: " + val);
		}
	}

	/**
	 *
	 * @param touch_x
	 * @param l_idx
	 * @param r_idx
	 * @param dist_y
	 * @return index of selected handle, else -1
	 */
	public int selectHandle(int touch_x, int l_idx, int r_idx, int dist_y)
	{
		// compute limits
		// width: handle_width
		// leftmost: limit(l_idx) + this.red_end_left - handle_width/2
		// rightmost: limit(r_idx) + this.red_end_left + handle_width/2
		double face_width = handle_width / 2;
		// lmost is the left edge of the left handle and rmost the right edge of the right handle.
		// The nearer edge decides which of the two handles is tested. face_width is halved with
		// integer division before widening.
		int lmost = (int) ((limits[l_idx] * colored_width) + red_end_left - face_width);
		int rmost = (int) ((limits[r_idx] * colored_width) + red_end_left + face_width);

		int ld = Math.abs(lmost - touch_x);
		int rd = Math.abs(rmost - touch_x);

		int idx = l_idx;

		// Falls to the right handle when the left one is hidden, or when the right one is visible
		// and at least as close. Returns -1 only when both are hidden.
		if (!visibility[l_idx] || ld >= rd && visibility[r_idx])
		{
			if (!visibility[r_idx])
			{
				return -1;
			}

			ld = rd;
			idx = r_idx;
		}
		// touch radius in px
		final float face_size = HANDLE_RADUS_XHDPI * scale;

		final int ydist = dist_y;
		// Squared distance compared with the squared radius. Example: radius 80 px, dx 30 and dy
		// 40 give 2500 < 6400, so the handle is selected.
		final float handle_dist = ld * ld + ydist * ydist;
		final float norm_dist = face_size * face_size;

		return handle_dist < norm_dist ? idx : -1;
	}

	private void loadBitmaps(Context context)
	{
		//loading bitmap files
		Resources res = context.getResources();

		vindicator_scale_red_left = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_red_left);
		vindicator_scale_red_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_red_right);
		vindicator_scale_red_middle = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_red_middle);
		vindicator_scale_yellow_left = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_yellow_left);
		vindicator_scale_yellow_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_yellow_right);
		vindicator_scale_yellow_middle = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_yellow_middle);
		vindicator_scale_white_left = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_white_left);
		vindicator_scale_white_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_white_right);
		vindicator_scale_white_middle = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_white_middle);
		vindicator_handle_top = BitmapFactory.decodeResource(res, R.drawable.valueindicator_yellow_top);
		vindicator_handle_bottom = BitmapFactory.decodeResource(res, R.drawable.valueindicator_red_bottom);
		vindicator_temp_label_bg_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_currenttemp);
		vindicator_warning = BitmapFactory.decodeResource(res, R.drawable.vindicator_warning);

		vindicator_handle_present_top = BitmapFactory.decodeResource(res, R.drawable.valueindicator_ghost_top);
		vindicator_handle_present_bottom = BitmapFactory.decodeResource(res, R.drawable.valueindicator_ghost_bottom);
	}

	/**
	 * The null return is reached only if the enum gains a value not listed here; the callers skip
	 * null bitmaps.
	 */
	private Bitmap getLeft(Color c)
	{
		switch (c)
		{
		case RED:
			return vindicator_scale_red_left;
		case YELLOW:
			return vindicator_scale_yellow_left;
		case WHITE:
			return vindicator_scale_white_left;
		}
		return null;
	}

	private Bitmap getRight(Color c)
	{
		switch (c)
		{
		case RED:
			return vindicator_scale_red_right;
		case YELLOW:
			return vindicator_scale_yellow_right;
		case WHITE:
			return vindicator_scale_white_right;
		}
		return null;
	}

	private Bitmap getMiddle(Color c)
	{
		switch (c)
		{
		case RED:
			return vindicator_scale_red_middle;
		case YELLOW:
			return vindicator_scale_yellow_middle;
		case WHITE:
			return vindicator_scale_white_middle;
		}
		return null;
	}

	private enum Color
	{
		RED,
		YELLOW,
		WHITE
	}

	/**
	 *
	 * @param canvas
	 * @param left_start in px
	 * @param right in px
	 * @param c band color
	 */
	private void drawColorBandAbs(Canvas canvas, int left_start, int right, Color c)
	{
		// A right edge left of left_start gives a negative width, which is passed on unchanged.
		int width_rel = right - left_start;
		drawColorBandRel(canvas, left_start, width_rel, c);
	}

	private void drawColorBandRel(Canvas canvas, int left_start, int width_px, Color c)
	{
		float reduction_factor = 1;
		// Combined width in px of the two end caps. Bands narrower than this shrink both caps
		// proportionally.
		int border_width = 11;

		if (border_width > width_px)
		{
			// Example: a 6 px band gives a factor of 6/11. Each cap is then 5*6/11, about 2.7 px,
			// leaving about 0.5 px for the middle.
			reduction_factor = (float) width_px / (float) border_width;
		}

		float left = left_start;
		float top = top_off + handle_height;
		float bottom = top_off + handle_height + colored_height;
		float right = left_start + width_px;

		// border_width / 2 is integer division, so each full cap is 5 px rather than 5.5.
		float border_w = border_width / 2 * reduction_factor;
		float middle_left = left + border_w;
		float middle_right = right - border_w;

		if (c == Color.RED)
		{
			// Red bands sit one row lower, below the yellow row plus the spacing.
			top += colored_height_red + color_handle_spacing;
			bottom += colored_height_red + color_handle_spacing;
		}

		if (c == Color.WHITE)
		{
			// White keeps the yellow top but extends its bottom, so it covers the height of both
			// rows.
			bottom += colored_height_red + color_handle_spacing;
		}

		Paint mPaint = new Paint();

		// left
		RectF dst1_left = new RectF(left, top, middle_left, bottom);
		Bitmap scale_left = getLeft(c);
		if (scale_left != null)
		{
			canvas.drawBitmap(scale_left, new Rect(0, 0, scale_left.getWidth(), scale_left.getHeight()), dst1_left, mPaint);
		}

		// middle
		if (middle_right - middle_left > 0)
		{
			RectF dst1_middle = new RectF(middle_left, top, middle_right, bottom);
			Bitmap scale_middle = getMiddle(c);
			if (scale_middle != null)
			{
				canvas.drawBitmap(scale_middle, new Rect(0, 0, scale_middle.getWidth(), scale_middle.getHeight()), dst1_middle, mPaint);
			}
		}

		// right
		RectF dst1_right = new RectF(middle_right, top, right, bottom);
		Bitmap scale_right = getRight(c);
		if (scale_right != null)
		{
			canvas.drawBitmap(scale_right, new Rect(0, 0, scale_right.getWidth(), scale_right.getHeight()), dst1_right, mPaint);
		}
	}

	public void setVisibility(boolean[] handle_visibilities)
	{
		// Stores the caller's array itself, indexed like limits. onDraw reads indices 0 to 3, so
		// it must have at least four entries. This does not redraw.
		visibility = handle_visibilities;
	}

	/**
	 * Horizontal margin of 20 dp applied on both sides of the bar.
	 */
	public int getColorBarMarginPx()
	{
		return left_right_margin_px;
	}

	public void setNormBarrier(float val)
	{
		// Out-of-range values and NaN are only logged, so an existing barrier cannot be cleared
		// back to NaN through this method.
		if (0 <= val && val <= 1.)
		{
			norm_barrier = val;
		}
		else
		{
			Log.d(TAG, "norm barrier not in [0,1] interval: " + val);
		}
	}

	/**
	 * Value in the same units as maxScaleValue, not a fraction. It takes effect on the next draw.
	 */
	public void setIndicaterX(float value)
	{
		indicaterX = value;
	}

	public void setMaxScaleValue(float maxvalue)
	{
		maxScaleValue = maxvalue;
	}

	private float dpFromPx(float px)
	{
		float density = getContext().getResources().getDisplayMetrics().density;
		return px / density;
	}

	private float pxFromDp(float dp)
	{
		float density = getContext().getResources().getDisplayMetrics().density;
		return dp * density;
	}
}
