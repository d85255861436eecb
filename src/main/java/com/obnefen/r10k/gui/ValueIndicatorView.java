/*
 * Draws a horizontal bar split into colored zones by four limits, each a fraction from 0 to 1 of
 * the bar width, and lets the user drag handles to move those limits. onDraw maps the limits to
 * pixels. It paints red and yellow zones inward from each end with white between them, and places
 * top handles for limits 1 and 2 and bottom handles for limits 0 and 3. onTouchEvent picks a
 * handle on press, then moves and clamps its limit while dragging, redraws, and hands the shared
 * limits array to the listener. The visibility array has one flag per limit and decides which
 * zones and handles exist.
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

public class ValueIndicatorView extends View
{
	private float scale;

	public ValueIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		Resources res = context.getResources();
		
		// With density 2 scale is 1, so HANDLE_RADUS_XHDPI applies unchanged; at density 3 the
		// touch radius becomes 120 px.
		scale = res.getDisplayMetrics().density / 2;
				
		loadBitmaps(context);
		
		// The fixed height stacks the bottom handle, top handle, bar and label bitmaps, so the
		// bitmaps must be loaded before this line.
		view_height = vindicator_handle_bottom.getHeight() + vindicator_handle_top.getHeight() + vindicator_scale_yellow_middle.getHeight() + vindicator_temp_label_bg_right.getHeight();
		
		// Horizontal inset in px on each side of the colored bar; it is not scaled by density.
		this.left_right_margin_px = 5 * 8;
	}
	
	public void setValueListener(ValueIndicatorListener valueListener)
	{
		this.valueListener = valueListener;
	}
	
	@Override
	protected void onMeasure(int width_spec, int height_spec) 
	{
		super.onMeasure(width_spec, height_spec);
		
	    // Width comes from the parent's spec as usual, but height is always the bitmap-derived
	    // view_height whatever height_spec says.
	    super.setMeasuredDimension(super.getMeasuredWidth(), view_height);
	}
	
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int view_width = this.getWidth();
		
		// Geometry is recomputed on each draw from the current width and bitmap sizes;
		// onTouchEvent and selectHandle rely on the values set by the latest draw.
		this.red_end_left = this.left_right_margin_px;
		this.colored_height = vindicator_scale_yellow_middle.getHeight();
		this.colored_width = view_width - 2 * this.red_end_left;
		this.handle_height = vindicator_handle_top.getHeight();
		this.handle_width = vindicator_handle_top.getWidth();
		// Offset of the handle row from the top of the view; the touch y and the band positions
		// are measured from it.
		this.top_off = vindicator_temp_label_bg_right.getHeight() - this.handle_height;
		
		// Draw valueindicator scale
		int lim_pxs[] = new int[this.limits.length];
		for (int i = 0 ; i < this.limits.length; ++i)
		{
			// Example: width 440 gives colored_width 360, so limit 0.25 maps to 0.25*360+40 = 130
			// px.
			lim_pxs[i] = (int)(this.limits[i] * this.colored_width) + this.red_end_left;
		}
		
		// Tracks the right edge of the last visible left zone, so a hidden zone is skipped and the
		// next zone starts where the previous one ended.
		int end_left[] = 
		{
			this.red_end_left
		};
		
		// Draw the three color zones

		// Red left
		if (this.visibility[0])
		{
			drawColorBandAbs	(
									canvas, 
									end_left[0], 
									lim_pxs[0] - 1, 			// We subtract one, because edges overlap
									Color.RED
								);
			
			end_left[0] = lim_pxs[0];
		}
		
		// Yellow left
		if (this.visibility[1])
		{
			drawColorBandAbs	(
									canvas, 
									end_left[0], 
									lim_pxs[1] - 1, 
									Color.YELLOW
								);
			end_left[0] = lim_pxs[1];
		}
		
		// Right zones are drawn from the bar's right end inward, so end_right tracks the left edge
		// of the last visible right zone.
		int end_right = this.red_end_left + this.colored_width;
	
		// Red right
		if (this.visibility[3])
		{
			drawColorBandAbs	(
									canvas, 
									lim_pxs[3] - 0,				// We do NOT subtract one !
									end_right, 
									Color.RED
								);
			end_right = lim_pxs[3];
		}
	
		// Yellow right
		if (this.visibility[2])
		{
			drawColorBandAbs	(
									canvas, 
									lim_pxs[2], 
									end_right - 1, 
									Color.YELLOW
								);
			end_right = lim_pxs[2];
		}
	
		// White in the middle region
		drawColorBandAbs	(
								canvas, 
								end_left[0], 
								end_right - 1, 
								Color.WHITE
							);
	
		
		// Draw handles
		Bitmap bmp = null;
		
		if (this.visibility[0])
		{
			bmp = vindicator_handle_bottom;
			// Bottom handles sit 10 px below the bar and top handles 10 px above the handle row,
			// each centered on its limit's pixel.
			canvas.drawBitmap(bmp, lim_pxs[0] - 1 - this.handle_width / 2,  this.top_off + this.handle_height + colored_height + 10, null);
		}
		
		if (this.visibility[1])
		{
			bmp = vindicator_handle_top;
			canvas.drawBitmap(bmp, lim_pxs[1] - this.handle_width / 2, this.top_off - 10, null);
		}
		
		if (this.visibility[2])
		{
			bmp = vindicator_handle_top;
			canvas.drawBitmap(bmp, lim_pxs[2] - this.handle_width / 2, this.top_off - 10, null);
		}
		
		if (this.visibility[3])
		{
			bmp = vindicator_handle_bottom;
			canvas.drawBitmap(bmp, lim_pxs[3] - this.handle_width / 2,  this.top_off + this.handle_height + colored_height + 10, null);
		}
	}
	
	// Event handling
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		// y is made relative to the handle row so it can be compared with the handle centers.
		int y = (int) event.getY() - this.top_off;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Top handles 1 and 2 are tried first, with y measured from their vertical center.
			// Only if neither is close enough are bottom handles 0 and 3 tried; their center lies
			// one handle height, plus the bar height, plus half a handle lower.
			this.dragHandle = this.selectHandle(x, 1, 2, y - this.handle_height / 2);

			if (this.dragHandle == -1)
			{
				this.dragHandle = this.selectHandle(x, 0, 3, y - (this.handle_height + this.colored_height + (int)(this.handle_height * 0.5)));
			}

			if (this.dragHandle != -1)
			{
				// The press point and the value at press are kept, so each move sets an absolute
				// value instead of adding up deltas.
				this.start_px = x;
				this.start_val = this.limits[this.dragHandle];
			}
		}
		
		else if (event.getAction() == MotionEvent.ACTION_MOVE && this.dragHandle != -1)
		{
			float new_val; 
			float max, min;
			
			// Example: colored_width 360 and a 36 px move give 0.1, so a start of 0.3 becomes 0.4
			// before clamping.
			float offset_fract = (float)(x - this.start_px) / this.colored_width;
			new_val = this.start_val + offset_fract;
			
			// Limit handle drag to neighbors
			max = 1.f;
			min = 0.f;

			// A handle cannot pass its left neighbor's value, visible or not; the right neighbor
			// bounds it only when visible, otherwise the cap is 1.
			if (this.dragHandle > 0)
			{
				min = this.limits[this.dragHandle - 1];
			}
			if (this.dragHandle < 3 && this.visibility[this.dragHandle + 1])
			{
				max = this.limits[dragHandle + 1];
			}
			
			// NaN means no barrier. When one is set, handles 2 and 3 stay at or above it and
			// handles 0 and 1 stay at or below it.
			if (!Float.isNaN(norm_barrier))
			{
				if (this.dragHandle > 1)
				{
					min = Math.max(min, norm_barrier);
				}
				else
				{
					max = Math.min(max, norm_barrier);
				}
			}
			
			
			if (new_val < min)
			{
				new_val = min;
			}
			if (new_val > max)
			{
				new_val = max;
			}
			
			this.limits[dragHandle] = new_val;

			if (this.valueListener != null)
			{
				// The listener receives the view's own limits array, not a copy, along with the
				// index that changed.
				this.valueListener.onLimitsChanged(this.limits, this.dragHandle);
			}
			
			this.invalidate();
		}
		
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			this.dragHandle = -1;
		}
		
		// Consuming every event, including the press, keeps the move and release events of the
		// gesture coming to this view.
		return true;
	}
	
	// Some accessors
	public float getLimit(int idx)
	{
		return this.limits[idx];
	}
	
	public void setLimits(float value, int idx)
	{
		// Values outside [0,1] are logged and ignored, leaving the old limit; unlike dragging,
		// this does not check the neighbors' order.
		if ((0 <= value) && (value <= 1))
		{
			this.limits[idx] = value;
		}
		else
		{
			Log.d("ValueIndicatorView", "limit idx: " + idx + " not in [0,1] interval: " + value);
		}
	}

	
	/**
	 * Returns l_idx, r_idx or -1. Example with scale 1: the threshold is 80*80 = 6400, and a touch
	 * 30 px from the nearer handle and 40 px off its center gives 900+1600 = 2500, which selects
	 * it.
	 */
	public int selectHandle(int i_x, int l_idx, int r_idx, int i_yn)
	{		
		/*
		 * Determine which handle should respond to some touch event, from
		 * distances to l_idx & r_idx, or none.
		 */
				
		int half_handle_width = this.handle_width / 2;
		// Reference points are shifted half a handle outward: left of the left handle's limit and
		// right of the right handle's limit.
		int i_lx = (int)(this.limits[l_idx] * this.colored_width + this.red_end_left - half_handle_width);
		int i_rx = (int)(this.limits[r_idx] * this.colored_width + this.red_end_left + half_handle_width);
		
		int	dist_l = Math.abs(i_lx - i_x);
		int	dist_r = Math.abs(i_rx - i_x);
		int dist_x;
		
		// The left handle wins when it is visible and strictly nearer, or when the right one is
		// hidden; a tie goes to the right handle.
		if (this.visibility[l_idx] && (dist_l < dist_r || !this.visibility[r_idx]))
		{
			dist_x = dist_l;
		}
		else if (this.visibility[r_idx])
		{
			dist_x = dist_r;
			// l_idx is reused to hold the chosen index.
			l_idx = r_idx;
		}
		else
		{
			return -1;		// None visible
		}
		
		float dist = dist_x * dist_x + i_yn * i_yn;
		
		if (dist < HANDLE_RADUS_XHDPI * HANDLE_RADUS_XHDPI * this.scale * this.scale)
		{
			return l_idx;
		}
		
		return -1;
	}
	
	// Private constructor helper; load bitmaps
	
	private void loadBitmaps(Context context)
	{
		Resources res = context.getResources();
		
		this.vindicator_scale_red_left = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_red_left);
		
		this.vindicator_scale_red_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_red_right);
		this.vindicator_scale_red_middle = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_red_middle);
		
		this.vindicator_scale_yellow_left = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_yellow_left);
		this.vindicator_scale_yellow_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_yellow_right);
		this.vindicator_scale_yellow_middle = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_yellow_middle);
	
		this.vindicator_scale_white_left = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_white_left);
		this.vindicator_scale_white_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_white_right);
		this.vindicator_scale_white_middle = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_color_white_middle);
		
		this.vindicator_handle_top = BitmapFactory.decodeResource(res, R.drawable.valueindicator_yellow_top);
		this.vindicator_handle_bottom = BitmapFactory.decodeResource(res, R.drawable.valueindicator_red_bottom);
		
		this.vindicator_temp_label_bg_right = BitmapFactory.decodeResource(res, R.drawable.vindicator_track_currenttemp);
	}
		
	private Bitmap getLeft(Color c)
	{
		Bitmap ret = null;
		
		switch (c)
		{
			case RED:
				ret = this.vindicator_scale_red_left;
				break;
			case YELLOW:
				ret = this.vindicator_scale_yellow_left;
				break;
			case WHITE:
				ret = this.vindicator_scale_white_left;
				break;
		}
		
		return ret;
	}

	private Bitmap getRight(Color c)
	{
		Bitmap ret = null;
		
		switch (c)
		{
			case RED:
				ret = this.vindicator_scale_red_right;
				break;
			case YELLOW:
				ret = this.vindicator_scale_yellow_right;
				break;
			case WHITE:
				ret = this.vindicator_scale_white_right;
				break;
		}
		
		return ret;
	}

	private Bitmap getMiddle(Color c)
	{
		Bitmap ret = null;
		
		switch (c)
		{
			case RED:
				ret = this.vindicator_scale_red_middle;
				break;
			case YELLOW:
				ret = this.vindicator_scale_yellow_middle;
				break;
			case WHITE:
				ret = this.vindicator_scale_white_middle;
				break;
		}
		
		return ret;
	}

	/**
	 * Takes start and end x in px and passes their difference as the band width.
	 */
	private void drawColorBandAbs(Canvas canvas, int x_start_px, int x_end_px, Color c)
	{
		drawColorBandRel(canvas, x_start_px, x_end_px - x_start_px, c);
	}
	
	/**
	 * Draws a band as a left cap, a stretched middle and a right cap, each bitmap scaled into its
	 * rectangle between the handle row and the bar bottom.
	 */
	private void drawColorBandRel(Canvas canvas, int x_start_px, int x_bar_width, Color c)
	{
		float widths_mult = 1.0f;
		
		// Bars narrower than 11 px shrink both 5 px caps in proportion. For example, width 8 gives
		// a factor of about 0.73 and caps of about 3.6 px, leaving about 0.7 px for the middle.
		if (11 > x_bar_width)
		{
			widths_mult = x_bar_width / 11.0f;
		}
			
		float yf_start = this.top_off + this.handle_height;
		float yf_end = this.top_off + this.handle_height + this.colored_height;
		
		float xf_start = x_start_px;
		float xf_end = xf_start + x_bar_width;

		float leftEndLim = xf_start + 5 * widths_mult;
		
		Paint p = new Paint();
		
		RectF r_dest = new RectF(xf_start, yf_start, leftEndLim, yf_end);
		
		Bitmap bmp = this.getLeft(c);
		
		if (bmp != null)
		{
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), r_dest, p);
		}
		
		float rightBegLim = (xf_end - 5 * widths_mult);
		
		// The middle slice is skipped when the caps meet or overlap.
		if (rightBegLim - leftEndLim > 0.0f)
		{
			r_dest = new RectF(leftEndLim, yf_start, rightBegLim, yf_end);
			bmp = getMiddle(c);
			
			if (bmp != null)
			{
				canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), r_dest, p);
			}
		}

		r_dest = new RectF(rightBegLim, yf_start, xf_end, yf_end);
		bmp = getRight(c);
		
		if (bmp != null)
		{
			canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), r_dest, p);
		}
	}
	
	public void setVisibility(boolean[] visibility)
	{
		// Keeps the caller's array itself, so later changes to it show on the next draw; index i
		// governs limit i and its zone.
		this.visibility = visibility;
	}
	
	public int getColorBarMarginPx()
	{
		return this.left_right_margin_px;
	}
	
	public void setNormBarrier(float barrier)
	{
		if ((0 <= barrier) && (barrier <= 1))
		{
			this.norm_barrier = barrier;
		}
		else
		{
			Log.d("ValueIndicatorView", "norm barrier not in [0,1] interval: " + barrier);
		}
	}
	
	// Hidden fields
	
	private Bitmap vindicator_handle_top, vindicator_handle_bottom;
	private Bitmap vindicator_scale_red_left, vindicator_scale_red_middle, vindicator_scale_red_right;
	private Bitmap vindicator_scale_yellow_left, vindicator_scale_yellow_middle, vindicator_scale_yellow_right;
	private Bitmap vindicator_scale_white_left, vindicator_scale_white_middle, vindicator_scale_white_right;
	private Bitmap vindicator_temp_label_bg_right;
	private int view_height, colored_height, colored_width, red_end_left, handle_height, handle_width, top_off;
	/**
	 * NaN means no barrier between the left and right handles.
	 */
	private float norm_barrier = Float.NaN;
	
	private int left_right_margin_px;

	/**
	 * Fractions of the colored width, in order: left red end, left yellow end, right yellow start,
	 * right red start.
	 */
	private float[] limits = { 0.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * By default only the right yellow and red zones and their handles are shown.
	 */
	private boolean[] visibility = { false, false, true, true };
	
	private enum Color
	{
		RED,
		YELLOW,	
		WHITE
	}
	
	private ValueIndicatorListener valueListener;

	/**
	 * dragHandle is -1 when no handle is being dragged; it is set on press and cleared on release.
	 */
	private int start_px, dragHandle;
	private float start_val;

	/**
	 * Touch radius in px at density 2, scaled by scale in selectHandle.
	 */
	private static final float HANDLE_RADUS_XHDPI = 80.0f;
	private static final String TAG = "ValueIndicatorView";

	public interface ValueIndicatorListener
	{
		public void onLimitsChanged(float limits[], int editedLimitIdx);
	}
}
