/*
 * Serves a fixed array of views as pager pages. instantiateItem adds the page's view to the
 * container and returns that view as the page key, and isViewFromObject matches a key to its view
 * by identity.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages the report lists of the reports browser. Each page's title is the String tag of its view.
 */
public class ReportsBrowserPagerAdapter extends PagerAdapter {

	private final View[] views;

	/**
	 * The array is stored, not copied, so its length fixes getCount.
	 */
	public ReportsBrowserPagerAdapter(Context context, View[] views) {
		this.views = views;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Object tag = views[position].getTag();
		// A tag that is null or not a String gives an empty title.
		return tag instanceof String ? (String) tag : "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position];
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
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
