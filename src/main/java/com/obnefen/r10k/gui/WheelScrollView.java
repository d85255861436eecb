/*
 * A ScrollView over one ViewGroup whose fixed-height children are list items with filler entries
 * at both ends; it snaps its scroll position onto whole items. The selected index is stored until
 * the first measure, which scrolls to it once; after that setSelectedItem scrolls at once. With
 * setSnapTo, releasing a touch scrolls to the nearest item and notifies the OnSnapListener.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class WheelScrollView extends ScrollView {

	private int elmHeight;
	private int offset = 0;
	private int selected;
	private boolean scrolled = false;

	public WheelScrollView(Context context) {
		super(context);
	}

	public WheelScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOffset(int off) {
		// Takes dp and stores px; this value is added to every scroll target.
		this.offset = (int) (off * getResources().getDisplayMetrics().density);
	}

	public int getElmHeight() {
		// Prefer the measured height of the first item, fall back to the preset value
		if (((ViewGroup) (getChildAt(0))).getChildAt(0).getMeasuredHeight() != 0) {
			return ((ViewGroup) getChildAt(0)).getChildAt(0).getMeasuredHeight();
		} else {
			return elmHeight;
		}
	}

	public void setElmHeight(int height) {
		elmHeight = (int) (height * getResources().getDisplayMetrics().density);
	}

	public void setSnapTo() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only release and cancel are consumed; returning false for other events lets the
				// scroll view scroll as usual.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					scrollToClosestItem();
					return true;
				}

				return false;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The scrolled flag makes this run only on the first measure, once the items have sizes.
		if (!scrolled) {
			scrolled = true;
			scrollToItem(selected);
		}
	}

	public int getSelectedItemIndex() {
		ViewGroup child = ((ViewGroup) getChildAt(0));
		if (child.getChildCount() == 0) {
			return 0;
		}
		int h = child.getChildAt(0).getHeight();
		if (h == 0)
			return 0;

		// Rounds scrollY to the nearest item. For example, h 50 and scrollY 170 give (170+25)/50 =
		// 3, which is clamped to 1..count-6 and returned as 2.
		int index = (getScrollY() + h / 2) / h;
		
		if (index < 1) {
			index = 1;
		} else if (index > child.getChildCount() - 6){
			index = child.getChildCount() - 6;
		}
		return index - 1;
	}

	protected void scrollToClosestItem() {
		scrollToItem(getSelectedItemIndex());
	}
	
	public void scrollToItem(final int item) {
		final ViewGroup child = ((ViewGroup) getChildAt(0));
		if (child.getChildCount() == 0) {
			return;
		}
		
		int eleHeight = getElmHeight();
		
		int topChiledIndex = item + 1;
		
		if(topChiledIndex < 1){
			topChiledIndex = 1;
		} else if ( topChiledIndex > child.getChildCount() - 6){
			topChiledIndex = child.getChildCount() - 6;
		}
		
		// Example: item 2 with height 50 and offset 0 targets 3*50 = 150.
		final int target = topChiledIndex * eleHeight + offset;	// Note: not selectable indices at beginning/end of list
		Log.d("WhhelScrool","scrolling to: " + target + " topChiledIndex: " + topChiledIndex + " eleHeight: " + eleHeight + ", offset: " + offset  );
		// Posting runs the scroll after pending layout; the listener gets the requested item, not
		// the clamped one.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(0, target);
				if(snapListener!=null){
					snapListener.onSnap(item);
				}
			}
		});
	}

	public View getItemAt(int index) {
		
		ViewGroup child = ((ViewGroup) getChildAt(0));
		
		// Returns null when there are fewer than 6 children or when index is past count-7.
		if(child.getChildCount()-6<0 || child.getChildCount() - 7 < index){
			Log.d("View","returning null + child count: " + child.getChildCount());
			return null;
		}
		
		return child.getChildAt(index+3);	// Note: three first are space filler
	}

	public void setSelectedItem(int index) {
		selected = index;
		// Before the first measure the index is only stored, and onMeasure scrolls to it later.
		if (scrolled) {
			scrollToItem(selected);
		}
	}
	
	private OnSnapListener snapListener;
	
	interface OnSnapListener{
		void onSnap(int index);
	}
	
	public void setOnSnapListener(OnSnapListener snapListener){
		this.snapListener = snapListener;
	}
}
