package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages a fixed set of views (e.g. the date and the time picker). UpdateView replaces the view
 * of one page; after notifyDataSetChanged the pager shows the new one.
 */
public class DateTimePagerAdapter extends PagerAdapter {

	private final View[] views;

	public DateTimePagerAdapter(View[] views) {
		this.views = views;
	}

	public void UpdateView(FrameLayout view, int position) {
		views[position] = view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position];
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] == object) {
				return i;
			}
		}
		// A page whose view was replaced by UpdateView is rebuilt.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
